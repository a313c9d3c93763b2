/*
 * Shows a small frame with a MyCanvas credits panel in its center; closing only hides it, so it
 * can be reshown.
 */
import java.awt.Event;
import java.awt.Frame;

class aboutDlg extends Frame
{
   aboutDlg(String s)
   {
      super(s);      
      resize(200,200);
      add("Center", new MyCanvas("jordan.avery@mail.example"));      
   }

   public boolean handleEvent(Event e)
   {
      if (e.id == Event.WINDOW_DESTROY)
         hide();             
      return true;
   }
}
