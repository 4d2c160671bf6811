/*
 * Starts the application. parseArguments turns command-line flags into an option set and settings,
 * showSplash shows a centred splash window, and connectToRunningInstance allows only one running
 * instance by using a local port. If the port can be bound, the server socket is kept until
 * handleArguments hands it to ConfigServer.start2 and then opens or prints the named files. If the
 * port is taken, the arguments are streamed to the instance already running. The object is also
 * the Runnable for a watchdog thread; that thread shares replyStream and the object's monitor with
 * the handover.
 */
package unnamed;

import java.awt.Color;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;

public class AppLauncher implements Runnable {
   /**
    * Owner window for the splash window built in showSplash.
    */
   final JFrame frame;
   /**
    * Read by the handover in connectToRunningInstance and closed by the watchdog in run on another
    * thread, hence volatile; it is null whenever no handover is in progress.
    */
   private volatile ObjectInputStream replyStream;
   /**
    * Set only when connectToRunningInstance bound the port; handleArguments passes it on once and
    * then clears it.
    */
   private ServerSocket serverSocket;

   public AppLauncher() throws InstantiationException {
      // This is a string comparison of the version: for "1.2.2" the result is positive, so the
      // error window is shown and construction fails.
      if ("1.3.0".compareTo(System.getProperty("java.version")) > 0) {
         new VersionErrorFrame(System.getProperty("java.version")).setVisible(true);
         throw new InstantiationException();
      } else {
         this.frame = new JFrame();
         this.replyStream = null;
         this.serverSocket = null;
      }
   }

   public final void handleArguments(String[] args, Set options, AppWindow container) {
      // Needs connectToRunningInstance to have run first; clearing the field means a second call
      // starts no further server.
      if (this.serverSocket != null) {
         ConfigServer.start2(this.serverSocket, container);
         this.serverSocket = null;
      }

      int n = args == null ? 0 : args.length;
      if (n > 0) {
         boolean fullscreenOrMin = options != null && options.contains("-fullscreen");
         boolean print = options != null && options.contains("-print");
         String lastPath = null;

         for(int i = 0; i < n; ++i) {
            String arg = args[i];
            // Null entries and flags starting with '-' are skipped; an empty string counts as a
            // path.
            if (arg != null && (arg.length() <= 0 || arg.charAt(0) != '-')) {
               lastPath = arg;
               if (print) {
                  container.printFile(lastPath);
               } else if (fullscreenOrMin) {
                  // In this mode the first file that opens and yields a context is refreshed, and
                  // the break leaves any later paths unopened.
                  if (container.openFile(lastPath)) {
                     DialogWindow pv = container.getContext();
                     if (pv != null) {
                        pv.refreshContent();
                        break;
                     }
                  } else {
                     // A failed open clears lastPath, so the remembered directory comes only from
                     // a path that was opened or printed.
                     lastPath = null;
                  }
               } else if (!container.openFile(lastPath)) {
                  lastPath = null;
               }
            }
         }

         if (lastPath != null) {
            // The file name is cut only when the path has at least two separators. With "\" as
            // separator, "c:\docs\a\x.txt" becomes "c:\docs\a", then "C:\docs\a", and the stored
            // directory is its parent "C:\docs". "C:\x.txt" keeps its name and stores "C:\".
            int index = lastPath.lastIndexOf(File.separator);
            if (index != -1 && index != lastPath.indexOf(File.separator)) {
               lastPath = lastPath.substring(0, index);
            }

            // upper-case the drive letter
            if (lastPath.length() > 1 && lastPath.charAt(1) == ':') {
               lastPath = new StringBuffer().append(lastPath.substring(0, 1).toUpperCase(StringUtils.getLocale())).append(lastPath.substring(1)).toString();
            }

            DirectoryChooser.setLastDirectory((new File(lastPath)).getParent());
         }

      }
   }

   /**
    * Returns null for null input. Otherwise the set holds "-demo", each dash flag without '=', and
    * for "-key=value" the bare key after the value is stored in Settings: "-lang=de" adds "lang".
    * Arguments not starting with '-' are left out.
    */
   public static Set parseArguments(String[] args) {
      Set result;
      if (args == null) {
         result = null;
      } else {
         result = new HashSet();
         int i = 0;

         for(int n = args.length; i < n; ++i) {
            String arg = args[i];
            if (arg != null && arg.length() != 0) {
               if ("-demo".equals(arg)) {
                  try {
                     // If setting the property fails, the failure is only logged and the flag is
                     // still recorded.
                     System.setProperty("MoveLog", "no");
                  } catch (SecurityException e) {
                     Logger2.getInstance().logThrowable(e, 0);
                  }

                  result.add(arg);
               } else if (arg.charAt(0) == '-') {
                  int index = arg.indexOf('=');
                  // Requiring index > 0 means "-=x" has no key and is kept whole as a flag.
                  if (index > 0) {
                     String key = arg.substring(1, index);
                     String value = arg.substring(index + 1);
                     Settings.setProperty(key, value);
                     result.add(key);
                  } else {
                     result.add(arg);
                  }
               }
            }
         }
      }

      return result;
   }

   public final Window showSplash(Set options, String splashProperty, String[] splashText, boolean noIcon) {
      Window splashFrame = null;
      // Returns null when -nosplash is given; after a RuntimeException the partly built window,
      // possibly not yet shown, is still returned.
      if (options == null || !options.contains("-nosplash")) {
         try {
            splashFrame = new Window(this.frame);
            splashFrame.setBackground(Color.white);
            splashFrame.setLayout(null);
            String splashFileName = StringUtils.getResourcePath(splashProperty);
            splashFileName = StringUtils.loadResource(splashFileName, splashProperty, true);
            Image splashImg = splashFrame.getToolkit().createImage(splashFileName);
            MediaTracker mt = new MediaTracker(splashFrame);
            mt.addImage(splashImg, 0);

            try {
                // A timeout of 0 waits without limit, so the image has finished loading before the
                // panel is built and measured.
                mt.waitForID(0, 0L);
            } catch (InterruptedException e) {
                Logger2.getInstance().logThrowable(e, 3);
            }

            mt.removeImage(splashImg, 0);
            ScaledImagePanel ip = new ScaledImagePanel(splashImg, null, (byte)0, (byte)0, (byte)0);
            int height = ip.getPreferredSize().height;
            int width = ip.getPreferredSize().width;
            ip.setBounds(0, 0, width, height);
            splashFrame.add(ip);
            
            // Every text line but the last is 15 pixels tall, and the first is followed by a 10
            // pixel gap; then come the Java version line and the last text line. With three texts
            // and a 100 pixel image, the labels start at 100, 125, 140 and 155, and the window is
            // 170 high.
            if (splashText.length > 0) {
               for(int i = 0; i < splashText.length - 1; ++i) {
                  Label lab = new Label(splashText[i], 1);
                  lab.setBounds(0, height, width, 15);
                  splashFrame.add(lab);
                  height += 15 + (i == 0 ? 10 : 0);
               }

               Label lab = new Label((new StringBuffer()).append("JAVA Version ").append(System.getProperty("java.version")).toString(), 1);
               lab.setBounds(0, height, width, 15);
               height += 15;
               splashFrame.add(lab);
               lab = new Label(splashText[splashText.length - 1], 1);
               lab.setBounds(0, height, width, 15);
               height += 15;
               splashFrame.add(lab);
            }

            splashFrame.setSize(width, height);
            // Centres the window on the screen, using the size set just above.
            splashFrame.setLocation(splashFrame.getToolkit().getScreenSize().width / 2 - splashFrame.getWidth() / 2, splashFrame.getToolkit().getScreenSize().height / 2 - splashFrame.getHeight() / 2);
            splashFrame.setVisible(true);
         } catch (RuntimeException e) {
            Logger2.getInstance().logMessage((new StringBuffer()).append("Error during loading ").append(splashProperty).append('!').toString(), 3);
            Logger2.getInstance().logThrowable(e, 3);
         }
      }

      return splashFrame;
   }

   public final boolean connectToRunningInstance(String[] args) {
      boolean result = false;
      // The port comes from the SingleApplication setting; a value outside 1 to 65535 skips the
      // check and returns false.
      int port = StringUtils.toInt((Object) Settings.getProperty("SingleApplication"));
      if (port > 0 && port < 65536) {
         try {
            // Binding succeeds only for the first instance, which keeps the socket for
            // handleArguments and returns false.
            this.serverSocket = new ServerSocket(port);
         } catch (BindException bindException) {
            // another instance already listens on the port: hand the arguments over to it
            this.serverSocket = null;

            Socket s = null;
            try {
               s = new Socket(InetAddress.getLocalHost().getHostName(), port);
               ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
               this.replyStream = new ObjectInputStream(s.getInputStream()) {
                  // the running instance only ever answers with Boolean values
                  protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                     if (!Boolean.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in reply");
                     }
                     return super.resolveClass(desc);
                  }
               };
               // Handshake: a TRUE must come back before any argument is sent.
               out.writeObject(Boolean.TRUE);
               out.flush();
               (new Thread(this)).start();
               if (Boolean.TRUE.equals(this.replyStream.readObject())) {
                  int argc = args == null ? 0 : args.length;
                  for(int i = 0; i < argc; ++i) {
                     String s2 = args[i];
                     // Each non-null argument except -nosplash, in any letter case, is sent and
                     // acknowledged one at a time; a FALSE reply stops the rest.
                     if (s2 != null && !"-nosplash".equals(s2.toLowerCase(StringUtils.getLocale()))) {
                        out.writeObject(s2);
                        out.flush();
                        if (Boolean.FALSE.equals(this.replyStream.readObject())) {
                           Logger2.getInstance().reportError((new StringBuffer()).append("Kern-Server-instance answers FALSE, when receiving: ").append(s2).toString(), 3);
                           break;
                        }
                     }
                  }

                  // FALSE ends the transfer; the final reply is read and discarded before success
                  // is reported.
                  out.writeObject(Boolean.FALSE);
                  out.flush();
                  this.replyStream.readObject();
                  result = true;
               }

               s.close();
            } catch (IOException e) {
               Logger2.getInstance().logThrowable(e, 3);
            } catch (ClassNotFoundException e) {
               Logger2.getInstance().logThrowable(e, 3);
            } finally {
               closeSocket(s);
            }
         } catch (IOException e) {
            // Any other bind failure leaves neither a server nor a handover, so false is returned.
            this.serverSocket = null;
         } catch (RuntimeException e) {
            Logger2.getInstance().logThrowable(e, 3);
         }

         // The field is cleared before the notify, so a watchdog that has not yet started waiting
         // sees null and skips the wait.
         this.replyStream = null;
         synchronized (this) {
            // the watchdog ends now, not after its 15 seconds, so that this start can end
            this.notifyAll();
         }
      }

      return result;
   }

   /**
    * Closes the socket and only logs a failure; it is called from the finally block so that every
    * exit from the handover closes the socket.
    */
   private static void closeSocket(Socket s) {
      if (s != null) {
         try {
            s.close();
         } catch (IOException e) {
            Logger2.getInstance().logThrowable(e, 3);
         }
      }
   }

   // closes the reply stream if the running instance has not finished answering after 15 seconds
   public final void run() {
      try {
         synchronized (this) {
            // not when the handover has already ended
            if (this.replyStream != null) {
               this.wait(15000L);
            }
         }
      } catch (InterruptedException e) {
         Logger2.getInstance().logThrowable(e, 3);
      }

      // Copied to a local variable so that the check and the close act on the same stream even if
      // the handover clears the field in between.
      ObjectInputStream stream = this.replyStream;
      if (stream != null) {
         try {
            stream.close();
         } catch (IOException e) {
            Logger2.getInstance().logThrowable(e, 3);
         }

         this.replyStream = null;
      }

   }
}
