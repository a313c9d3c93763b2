/*
 * Stand-in for the applet's host (a browser's Java plug-in or an applet viewer), which no registry
 * serves for this JDK. It does the host's part and no more: the arguments are the page's <param>
 * values as name=value, the document and code base are the working folder, and every getImage
 * fetches the picture afresh. It shows the applet in its own frame, then calls init() and start();
 * closing that frame ends the program. Members that nothing calls do nothing.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class AppletViewer extends Frame implements AppletStub, AppletContext
{
   Hashtable<String, String> params = new Hashtable<String, String>();
   URL base;

   public static void main(String[] args) throws Exception
   {
      AppletViewer viewer = new AppletViewer();
      for (int i = 0; i < args.length; i++)
      {
         int eq = args[i].indexOf('=');
         viewer.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
      }
      viewer.base = new File(System.getProperty("user.dir")).toURI().toURL();

      webcam applet = new webcam();
      applet.setStub(viewer);
      viewer.add("Center", applet);
      viewer.resize(260, 240);
      viewer.show();
      applet.init();
      applet.start();
   }

   AppletViewer()
   {
      super("Applet Viewer: webcam");
   }

   public boolean handleEvent(Event e)
   {
      if (e.id == Event.WINDOW_DESTROY)
         System.exit(0);
      return super.handleEvent(e);
   }

   public String getParameter(String name)
   {
      return params.get(name);
   }

   public URL getDocumentBase()
   {
      return base;
   }

   public URL getCodeBase()
   {
      return base;
   }

   public AppletContext getAppletContext()
   {
      return this;
   }

   public Image getImage(URL url)
   {
      return Toolkit.getDefaultToolkit().createImage(url);
   }

   public boolean isActive() { return false; }
   public void appletResize(int width, int height) {}
   public AudioClip getAudioClip(URL url) { return null; }
   public Applet getApplet(String name) { return null; }
   public Enumeration<Applet> getApplets() { return null; }
   public void showDocument(URL url) {}
   public void showDocument(URL url, String target) {}
   public void showStatus(String status) {}
   public void setStream(String key, InputStream stream) {}
   public InputStream getStream(String key) { return null; }
   public Iterator<String> getStreamKeys() { return null; }
}
