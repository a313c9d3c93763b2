/*
 * Paints a fixed credits panel: the whole canvas is filled black, then white text lines are
 * stepped down by the font's maximum ascent h, with a separator rule and an email line built from
 * the constructor's string.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

class MyCanvas extends Canvas
{
   String email;  
   MyCanvas(String s)
   {
      super();
      email = s;
   }
   
   private void sleep(int n)
   {
      try
      {
         Thread.sleep(n);
      }
      catch (InterruptedException e){}
   }
   
   public void paint(Graphics g)
   {      
      g.setColor(Color.black);
      g.fillRect(0, 0, size().width, size().height);
      g.setColor(Color.white);
         
      int h = getFontMetrics(getFont()).getMaxAscent();
      int y = h;
      g.drawString("Webcam Java Applet", 5, y);
      g.drawString("Author: Jordan Avery",5,y+=h);
      g.drawString("Email:  " + email, 5, y+=h);
      // Arguments evaluate left to right, so both y values are the one already moved down 2
      // pixels, which makes the rule horizontal.
      g.drawLine(2,y+=2, size().width, y); 
      g.drawString("Applet dontated to:", 5, y+=(h+2));
      g.drawString("Sample College - Department of Computing",5,y+=h);
   }
}
