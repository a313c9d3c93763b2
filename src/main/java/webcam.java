/*
 * Cycles through images fetched relative to the page, showing each over a background image with a
 * per-second countdown. All drawing goes into the offscreen m_buffer through m_workarea, and paint
 * only copies that buffer to the screen. Threads named "bgthread" and "imageLoader" enter run to
 * load the background or one frame and then stop, while the unnamed timer thread loops in
 * displayTimer forever. init must run before start, because it creates the buffer and reads the
 * parameters; start then places the applet inside a MyFrame window.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

/*
   This applet shows a background image and a series of images used as
   the "video stream", reloading the next image of the series after a
   configurable delay.
*/
public class webcam extends Applet implements Runnable
{   
   // double buffer vars
   private Graphics m_workarea;   
   /**
    * Delay in milliseconds; the "seconds" parameter replaces the 15000 default.
    */
   private int m_seconds = 15 * 1000;
   private Image m_background;
   private Image m_videoimg;          // double buffer for videoimage
   /**
    * Holds the most recently loaded frame; it becomes m_videoimg only when a countdown ends, so a
    * mid-countdown load doesn't replace the frame on screen.
    */
   private Image m_bufferimg;
   private Image m_buffer;  
   private Thread m_runner;           // timing thread
   private Thread m_bgthread;         // load background image thread
   private Thread m_videoThread;      // load video frames thread   
   private Color m_bgcolor = Color.black;
   private Color m_fgcolor = Color.white;      
   private Dimension m_size;       
   private String m_bgname;           // background image to load
   private String m_videoname;        // hyperlink name to image files
   private String m_author = "Jordan Avery (jordan.avery@mail.example)";
   private boolean m_live; //true if the video name already has an extension
   /**
    * Index appended to m_videoname for the next numbered frame; it is reset to 0 when a shown
    * frame has no width.
    */
   private int curImage;
   private MyFrame m_frame;
   
   /**
    * Kills the timer and loader threads and hides the window; start recreates both threads and
    * shows the same window again.
    */
   public void stop()
   {                   
      if (m_runner != null)
      {
         m_runner.stop();
         m_runner = null;
      }
      
      if (m_videoThread != null)
      {
         m_videoThread.stop();
         m_videoThread = null;
      }
      m_frame.hide();
   }
      
   /**
    * An interrupt just ends the wait early.
    */
   private void sleep(int mSeconds)
   {
      try
      {
         Thread.sleep(mSeconds);
      }
      catch (InterruptedException e)
      {
         return;
      }
   }
   
   public void paint(Graphics g)
   {         
      g.drawImage(m_buffer, 0, 0, this);
   }          
   
   /**
    * Parses the text as hexadecimal RGB, so "ff0000" gives 16711680, which is red; unparsable text
    * yields null.
    */
   private Color getColor(String list)
   {
      Color color = null;
      try
      {
         int n = Integer.parseInt(list, 16);
         color = new Color(n);
      }
      catch(NumberFormatException e){}                  
      return color;
   }
   
   /**
    * Uses the background image once it has loaded, otherwise fills with m_bgcolor and leaves
    * m_fgcolor selected for later text.
    */
   private void clearGraphics()
   {
      if (m_background != null)
         m_workarea.drawImage(m_background, 0, 0, this);
      else
      {
      	  m_workarea.setColor(m_bgcolor);
      	  m_workarea.fillRect(0, 0, m_size.width, m_size.height);
	      m_workarea.setColor(m_fgcolor);	      	   
	  }
   }
   
   public String[][] getParameterInfo() {
      String[][] info = {                    
         {"bgcolor", "String", "background color in standard hex values"},
         {"fgcolor", "String", "foreground color in standard hex values"},                              
         {"seconds", "int", "number of seconds to delay loading of next image"},
         {"background", "String", "name of image for background"},
         {"videoimage", "String", "name of image for loading of video"}
      };	  
      return info;
   }
      
   /**
    * With m_live set, the same name is refetched every cycle; otherwise videoimage "cam" with
    * curImage 3 loads "cam3.jpg" and advances the index to 4. MediaTracker blocks until the load
    * finishes or fails.
    */
   private void loadNextImage()
   {      
      String imgname = "";
      
      if (m_live)
         imgname = m_videoname;
      else
         imgname = m_videoname + (curImage++) + ".jpg";
         
      MediaTracker tracker = new MediaTracker(this);               
      m_bufferimg = getImage(getDocumentBase(), imgname);              
      tracker.addImage(m_bufferimg, 0);
      try
      {
         tracker.waitForID(0);
      }
      catch (InterruptedException e){}              
      // Only the very first frame is published directly, which releases the wait loop in
      // displayTimer.
      if (m_videoimg == null)
         m_videoimg = m_bufferimg;
   }
      
   private void drawMessage(String message)
   {
      FontMetrics fm = getFontMetrics(getFont());
      int strWidth = fm.stringWidth(message);
      int strHeight = fm.getAscent();
      
      clearGraphics();
      // The baseline sits half an ascent below the middle, so with 240x180 and ascent 12 the
      // baseline is at 96.
      m_workarea.drawString(message, (m_size.width/2 - strWidth/2), (m_size.height/2 + strHeight/2));
      repaint();
   }
   
   /**
    * Skipping AWT's default clear copies the buffer without flicker.
    */
   public void update(Graphics g)
   {
      paint(g);
   }
      
   private void appletInfo() 
   {
      // Prints credits and then the getParameterInfo table, one tab-separated row per parameter.
      System.out.println("Program:  webcam.class\nAuthor: Jordan Avery\nEmail:  jordan.avery@mail.example\n\n");

      System.out.println("Parameters are:\n");
      String pinfo[][] = getParameterInfo();
            
      for (int i = 0; i < pinfo.length; i++) 
      {
         for (int j = 0; j < pinfo[i].length; j++)                              
            System.out.print("\t" + pinfo[i][j]);
         System.out.println("");
      }   
   }
   
   public void start()
   {          
      m_videoThread = new Thread(this, "imageLoader");
      m_videoThread.start();  
      
      if (m_frame == null)
         m_frame = new MyFrame("Webcam", this);      
      m_frame.show();
      // Putting the applet in the frame sizes the window 4 pixels wider and 70 taller than the
      // buffer, giving 244x250.
      m_frame.add("Center", this);
      m_frame.resize(m_size.width + 4, m_size.height + 70);
      m_frame.setResizable(false);         
      
      // When init has cleared m_author, the timer never starts and a notice is drawn instead.
      if (m_author != "")
      {
         if (m_runner == null)
         {
            m_runner = new Thread(this);
            m_runner.start();
         }  
         
         // The loader clears m_videoThread when it finishes, so a second loader starts here only
         // if the first has already completed.
         if (m_videoThread == null)
         {
            m_videoThread = new Thread(this, "imageLoader");
            m_videoThread.start();  
         }
      }
      else
         drawMessage("Must specify author credits. See Java Console");
   }      
   
   public String getAppletInfo() 
   {
      return "Programmer: Jordan Avery\njordan.avery@mail.example\n\n";
   }                        

   /**
    * Waits for the first frame, starts a loader for the next one, counts down while redrawing the
    * current frame, and then promotes the new frame. With 15000 ms it shows 15 down to 1; with
    * zero or less it swaps at once.
    */
   private void displayTimer()
   {                     
      int n = m_seconds;
      
      if (m_videoimg == null) {
        drawMessage("Loading first image...please wait");
        // Polls every 100 ms until loadNextImage sets the first frame.
        while (m_videoimg == null)
            sleep(100);
      }
           
      // The next frame downloads while the countdown runs.
      Thread loader = m_videoThread = new Thread(this, "imageLoader");
      m_videoThread.start();  
      
      while (n > 0)     
      {
         // Draws at a fixed spot near the lower right of the 240x180 buffer.
         m_workarea.drawString((n/1000) + " seconds", 160, 175);
         repaint();   
         sleep(1000);
         n-=1000;                    
         
         // Clearing and redrawing the frame erases the last count before the next one is written.
         clearGraphics();
         m_workarea.drawImage(m_videoimg, 20, 15, this);                    
      }

      // A frame still downloading when the countdown ends is waited for, not shown half-loaded.
      while (loader.isAlive())
         sleep(100);
      m_videoimg = m_bufferimg;                      
      clearGraphics();
      m_workarea.drawImage(m_videoimg, 20, 15, this);
      repaint();
   }
   
   //this thread is the timer, the background image loader and the video frame loader
   public void run()
   {
      // One run body serves three threads, which are told apart by name.
      Thread t = Thread.currentThread();
      
      //load the bg image, only once
      if (m_background == null && t.getName().equals("bgthread")) 
      {
         MediaTracker tracker = new MediaTracker(this);               
         m_background = getImage(getDocumentBase(), m_bgname);              
         tracker.addImage(m_background, 0);
         try
         {
            tracker.waitForAll();
         }
         catch (InterruptedException e){}                  
         // Stopping here keeps the background thread from reaching the timer loop.
         t.stop();
         m_bgthread = null;
      }
      
      if (t.getName().equals("imageLoader") ) {      
         loadNextImage();
         t.stop();                     
         m_videoThread = null;                           
      }
      
      // Only unnamed threads, which means the timer, get this far.
      while (true)
      {
         displayTimer();
         // A frame that failed to load reports no width, for example past the last numbered file,
         // so numbering restarts at 0.
         if (m_videoimg.getWidth(this) <= 0) {
            drawMessage("Restarting...Video");
            curImage = 0;
            sleep(2000);
         }
      }      
   }
 
   public void init()
   {
      // The buffer and its graphics must exist before clearGraphics and any drawMessage.
      m_size = new Dimension(240, 180);
      m_buffer = createImage(m_size.width, m_size.height); 
      m_workarea = m_buffer.getGraphics();                                        
      
      //get the parameters on the html document
      String bgColor;
           
      if ((bgColor = getParameter("bgcolor")) != null)        
         m_bgcolor = getColor(bgColor);
      
      String sAuthor;
      // An author parameter that is absent or differs from the built-in credit clears m_author,
      // which blocks background loading and the timer.
      if ((sAuthor = getParameter("author")) == null || sAuthor.equals(m_author) == false)
         m_author = "";
      
      String fgColor;   
      if ((fgColor = getParameter("fgcolor")) != null)
         m_fgcolor = getColor(fgColor);
      // Before the background thread starts, so the buffer takes bgcolor and fgcolor is selected.
      clearGraphics();      
                     
      String vImage;
      
      // For example, "cam" loads cam0.jpg, cam1.jpg and so on, while "cam.jpg" reloads the same
      // file each cycle.
      if ((vImage = getParameter("videoimage")) != null) {
         m_videoname = vImage;           
         //does the video name already carry an extension?
         if (m_videoname.indexOf('.') != -1)
            m_live = true;
      }
      
      String backImage;     
           
      if ((backImage = getParameter("background")) != null) {
         m_bgname = backImage;
         //only load when the author credits matched
         if (m_author != "") {                     
            m_bgthread = new Thread(this, "bgthread");
            m_bgthread.start();     
         }
      }                              
      
      String seconds;
      if ((seconds = getParameter("seconds")) != null)
      {
         try
         {
            // Converts the parameter to milliseconds; a non-numeric value keeps the default.
            m_seconds = 1000 * Integer.parseInt(seconds);
         }
         catch (NumberFormatException e){}    
      }          
          
      appletInfo(); 
   }
}
