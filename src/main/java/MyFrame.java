/*
 * Provides the top-level window that hosts the applet, with a File menu holding Exit and About.
 * handleEvent routes window-close and menu clicks. Closing the window or choosing Exit stops the
 * owning applet and hides both windows. About lazily creates a single aboutDlg and shows that same
 * instance on every later click.
 */
import java.applet.Applet;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;

class MyFrame extends Frame
{
   aboutDlg infoDlg;
   Applet m_parent;
   
   private void initializeMenu()
   {               
      MenuBar mb = new MenuBar();      
      Menu fileMenu = new Menu("File");
      MenuItem exit = new MenuItem("Exit");
      fileMenu.add(exit);
      // AWT draws a MenuItem labelled "-" as a separator line.
      fileMenu.add(new MenuItem("-"));
      MenuItem about = new MenuItem("About");
      fileMenu.add(about);      
      mb.add(fileMenu);            
      setMenuBar(mb);
   }

   public boolean handleEvent(Event e)
   {
      if (e.id == Event.WINDOW_DESTROY)
      {
         // Stopping the applet here kills its timer and loader threads, so closing the window also
         // halts image loading.
         m_parent.stop();
         hide();
         if (infoDlg != null && infoDlg.isShowing())
            infoDlg.hide();
      }
      else if (e.target instanceof MenuItem)
      {
         String label = ((MenuItem)e.target).getLabel();
         if (label.equals("Exit"))
         {
            m_parent.stop();
            if (infoDlg != null && infoDlg.isShowing())
               infoDlg.hide();
            hide();                  
         }
         else if (label.equals("About"))
         {      
            if (infoDlg == null)
               infoDlg = new aboutDlg("About Webcam");
            infoDlg.show();   
         }
      }
      // Returning true marks every event as handled, so none reaches default handling.
      return true;
   }
   
   MyFrame(String s, Applet parent)
   {    
      super(s);      
      m_parent = parent;      
      resize(300,240);
      setResizable(false);
      initializeMenu();
   }
}
