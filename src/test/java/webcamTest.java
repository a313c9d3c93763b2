/*
 * Starts the applet as its host does, through AppletViewer.main with page parameters, and reads
 * what it shows by painting it into a picture (paint copies the buffer), or what its windows do.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class webcamTest
{
   /**
    * The credit parameter the applet expects, given as the page would give it; the credit test
    * passes another name, or no credit parameter, to show that only the notice appears then.
    */
   static final String AUTHOR = "author=Jordan Avery (jordan.avery@mail.example)";
   /**
    * Colours as 0xRRGGBB, compared through near() because the pictures pass through JPEG.
    */
   static final int GRAY = 0x808080, RED = 0xff0000, GREEN = 0x00ff00, YELLOW = 0xffff00;

   @Rule
   public TemporaryFolder folder = new TemporaryFolder();
   MyFrame frame;
   webcam applet;

   /**
    * Also called directly between the runs of the credit test, so it must leave the fields usable
    * for a second start().
    */
   @After
   public void stopApplet() throws Exception
   {
      awaitTimerAsleep();
      if (applet != null)
         applet.stop();
      // Disposes every frame, the About window included, so a later findFrame cannot pick up a
      // window from an earlier run.
      for (Frame f : Frame.getFrames())
         f.dispose();
   }

   // Writes a plain-coloured 240x180 JPEG into the test folder.
   void picture(String name, int rgb) throws Exception
   {
      BufferedImage img = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
      Graphics g = img.getGraphics();
      g.setColor(new Color(rgb));
      g.fillRect(0, 0, 240, 180);
      ImageIO.write(img, "jpg", new File(folder.getRoot(), name));
   }

   /**
    * Rewrites the caller's array in place: "videoimage=DIR/cam" becomes the temporary folder's
    * file URI followed by "cam".
    */
   void start(String... params) throws Exception
   {
      String dir = folder.getRoot().toURI().toString();
      for (int i = 0; i < params.length; i++)
         params[i] = params[i].replace("DIR/", dir);
      AppletViewer.main(params);
      findFrame();
   }

   /**
    * Keeps the last showing MyFrame in getFrames order; if none is showing, frame keeps its old
    * value.
    */
   void findFrame()
   {
      for (Frame f : Frame.getFrames())
         if (f instanceof MyFrame && f.isShowing())
            frame = (MyFrame)f;
      applet = (webcam)frame.getComponent(0);
   }

   /**
    * The 240x180 size matches the pictures that picture() writes.
    */
   BufferedImage shown()
   {
      BufferedImage img = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
      applet.paint(img.getGraphics());
      return img;
   }

   // JPEG shifts plain colours a little.
   static boolean near(int rgb, int expected)
   {
      // Shifts 0, 8 and 16 test blue, green and red; for example 0xf01010 against RED differs by
      // 15, 16 and 16, all within 24, so it counts as red.
      for (int shift = 0; shift < 24; shift += 8)
         if (Math.abs((rgb >> shift & 255) - (expected >> shift & 255)) > 24)
            return false;
      return true;
   }

   boolean frameIs(int rgb)
   {
      // The pixel one step up and left of this one is still background in the numbered-frames
      // test, so this is the picture's first pixel.
      return near(shown().getRGB(20, 15), rgb);
   }

   // True when a pixel of the message band across the middle has this colour.
   boolean messageIn(int rgb)
   {
      BufferedImage img = shown();
      // Scans rows 80 to 99 across the full width and stops at the first match.
      for (int y = 80; y < 100; y++)
         for (int x = 0; x < 240; x++)
            if (near(img.getRGB(x, y), rgb))
               return true;
      return false;
   }

   static void await(String what, BooleanSupplier done) throws Exception
   {
      // Polls every 20 ms and fails with the label once 20 seconds pass.
      for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20))
         if (System.currentTimeMillis() > end)
            fail("never saw: " + what);
   }

   // stop() kills the timer with Thread.stop, which can break AWT's event queue lock when it lands
   // inside repaint, so the tests stop the applet only while the timer sleeps.
   static void awaitTimerAsleep() throws Exception
   {
      // A thread counts if it is in a timed wait such as sleep, or if its stack does not contain
      // the timer method at all.
      await("timer asleep", () -> Thread.getAllStackTraces().entrySet().stream().allMatch(e ->
         e.getKey().getState() == Thread.State.TIMED_WAITING
            || !Arrays.toString(e.getValue()).contains("webcam.displayTimer")));
   }

   static void post(AWTEvent e)
   {
      Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
   }

   static void close(Window w)
   {
      post(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
   }

   /**
    * Index 0 is the exit item and 2 the About item; the label is sent as the action command.
    */
   void click(int item)
   {
      MenuItem mi = frame.getMenuBar().getMenu(0).getItem(item);
      post(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getLabel()));
   }

   @Test
   public void numberedFramesFollowEachOtherAndRestartAtZero() throws Exception
   {
      picture("bg.jpg", GRAY);
      picture("cam0.jpg", RED);
      picture("cam1.jpg", GREEN);
      picture("cam2.jpg", 0x0000ff);
      // The countdown draws the frame only after its first second: with seconds=1 cam0 would be
      // replaced as soon as it is drawn.
      start(AUTHOR, "background=DIR/bg.jpg", "videoimage=DIR/cam", "seconds=2");
      await("cam0", () -> frameIs(RED));
      assertTrue(near(shown().getRGB(19, 14), GRAY));
      await("cam1", () -> frameIs(GREEN));
      await("cam2", () -> frameIs(0x0000ff));
      // There is no cam3, so after cam2 the background shows with the white message before
      // numbering restarts at 0.
      await("Restarting...Video", () -> frameIs(GRAY) && messageIn(0xffffff));
      await("cam0 again", () -> frameIs(RED));
   }

   @Test
   public void liveImageIsFetchedAgainEachCycle() throws Exception
   {
      picture("live.jpg", RED);
      start(AUTHOR, "videoimage=DIR/live.jpg", "seconds=1");
      await("first picture", () -> frameIs(RED));
      File next = new File(folder.getRoot(), "next.jpg");
      picture("next.jpg", GREEN);
      // The new picture is written under another name and then renamed, so the applet never reads
      // a half-written live.jpg.
      next.renameTo(new File(folder.getRoot(), "live.jpg"));
      await("overwritten picture", () -> frameIs(GREEN));
   }

   @Test
   public void withoutTheAuthorCreditOnlyTheNoticeShows() throws Exception
   {
      picture("cam0.jpg", RED);
      // Another credit, then none at all.
      for (String author : new String[] {"author=Someone Else", "seconds=1"})
      {
         start(author, "videoimage=DIR/cam", "seconds=1", "fgcolor=ffff00");
         assertTrue(messageIn(YELLOW));
         // 2.5 s spans more than two one-second cycles, yet the notice stays and cam0 is never
         // drawn.
         Thread.sleep(2500);
         assertTrue(messageIn(YELLOW));
         assertTrue(!frameIs(RED));
         stopApplet();
      }
   }

   @Test
   public void messageAreaTakesTheColoursAndInitPrintsTheParameters() throws Exception
   {
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      // Only start() runs with System.out captured, because init() prints; the finally block
      // restores it even if start() throws.
      System.setOut(new PrintStream(printed, true));
      try
      {
         start(AUTHOR, "bgcolor=ff0000", "fgcolor=ffff00", "videoimage=DIR/missing", "seconds=1");
      }
      finally
      {
         System.setOut(out);
      }
      // The missing picture leaves the message area on show, in the red background and yellow text
      // that were given.
      await("Restarting...Video in colour", () -> near(shown().getRGB(5, 5), RED) && messageIn(YELLOW));
      assertTrue(printed.toString().contains("Author: Jordan Avery"));
      assertTrue(printed.toString().contains("\tbgcolor\tString\tbackground color in standard hex values"));
      assertTrue(printed.toString().contains("\tvideoimage\tString\tname of image for loading of video"));
   }

   @Test
   public void fileMenuOpensOneAboutWindowAndExitHidesBoth() throws Exception
   {
      start(AUTHOR);
      click(2);
      await("About window", () -> frame.infoDlg != null && frame.infoDlg.isShowing());
      aboutDlg about = frame.infoDlg;
      assertEquals("About Webcam", about.getTitle());
      assertTrue(about.getComponent(0) instanceof MyCanvas);
      close(about);
      await("About hidden", () -> !about.isShowing());
      // Closing only hides the window; it stays displayable, so the second click shows the same
      // dialog again.
      assertTrue(about.isDisplayable());
      click(2);
      await("About again", () -> about.isShowing());
      assertSame(about, frame.infoDlg);
      // Waits for the sleeping timer before exiting, as stopApplet does before stop().
      awaitTimerAsleep();
      click(0);
      await("both hidden", () -> !about.isShowing() && !frame.isShowing());
   }

   @Test
   public void closingTheWindowStopsTheAppletAndStartGoesOn() throws Exception
   {
      picture("cam0.jpg", RED);
      picture("cam1.jpg", GREEN);
      start(AUTHOR, "videoimage=DIR/cam", "seconds=1");
      await("cam0", () -> frameIs(RED));
      MyFrame closed = frame;
      awaitTimerAsleep();
      close(closed);
      await("Webcam hidden", () -> !closed.isShowing());
      // Snapshots every pixel; three seconds at seconds=1 would have moved on a running timer, so
      // an unchanged image shows it stopped.
      int[] before = shown().getRGB(0, 0, 240, 180, null, 0, 240);
      Thread.sleep(3000);
      assertTrue(Arrays.equals(before, shown().getRGB(0, 0, 240, 180, null, 0, 240)));
      // After start() the same frame is showing again, and the sequence goes on to cam1 rather
      // than restarting at cam0.
      applet.start();
      findFrame();
      assertSame(closed, frame);
      await("cam1", () -> frameIs(GREEN));
   }

   @Test
   public void secondsThatAreNoNumberKeepFifteen() throws Exception
   {
      picture("cam0.jpg", RED);
      picture("cam1.jpg", GREEN);
      // "two" is no number, so the default of fifteen seconds holds and cam0 is still shown after
      // three seconds.
      start(AUTHOR, "videoimage=DIR/cam", "seconds=two");
      await("cam0", () -> frameIs(RED));
      Thread.sleep(3000);
      assertTrue(frameIs(RED));
   }
}
