/*
 * Opens files and URLs with the desktop's default handler through JDIC. A DesktopException is
 * logged, wrapped by ExceptionFactory and rethrown through sneakyThrow, so it escapes without a
 * throws clause.
 */
package unnamed;

import java.io.File;
import java.net.URL;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;

public final class DesktopLauncher implements DocumentOpener {
   public final void loadFile(File file) {
      try {
          Desktop.open(file);
      } catch (DesktopException e) {
         Logger2.getInstance().logThrowable(e, 1);
         // The throw keyword only satisfies the compiler; sneakyThrow itself throws.
         throw sneakyThrow(ExceptionFactory.getInstance().wrapIO(e));
      }
   }

   public final void loadUrl(URL url) {
      try {
          Desktop.browse(url);
      } catch (DesktopException e) {
         Logger2.getInstance().logThrowable(e, 1);
         throw sneakyThrow(ExceptionFactory.getInstance().wrapIO(e));
      }
   }

   // rethrows the wrapped exception even if it is checked and not declared here
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
