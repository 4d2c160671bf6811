/*
 * Holds the program's localized strings in one shared ResourceProperties and formats them for
 * callers. The static initializer runs first: it sends System.err and the logger to an error log
 * file or, in its place, to an in-memory tee buffer, sets the locale from the stored "language"
 * setting, then loads the base bundle. addLanguage registers further bundle paths, and
 * loadLanguage reloads every registered path in a new language. Later loads are merged over
 * earlier ones.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Locale;

public final class Resources {
   /**
    * Bytes readable from the error log right after the session header is written; 0 when no file
    * log was opened.
    */
   private static final int logSize;
   private static final ResourceProperties properties = new ResourceProperties(true);
   /**
    * The raw stream the error output goes to, either the log file or a byte buffer; null when
    * neither was set up.
    */
   private static final OutputStream internalBuffer;
   /**
    * Bundle paths loaded so far, in order; loadLanguage reloads each one.
    */
   private static String[] loadedLanguages;

   private Resources() {
   }

   public static int getLogSize() {
      return logSize;
   }

   public static OutputStream getInternalBuffer() {
      // Flushing first pushes pending error output from the print stream's buffer into the
      // returned stream.
      System.err.flush();
      return internalBuffer;
   }

   public static void addLanguage(String path) {
      boolean found = false;
      int i = 0;

      while(i < loadedLanguages.length && !(found = path.equals(loadedLanguages[i]))) {
         ++i;
      }

      // A new path is tried in the current locale's language and then in "de"; it is registered
      // only if one of these loads succeeds, and a known path is not reloaded.
      if (found || loadProperties(path, StringUtils.getLocale().getLanguage(), (String)null) || loadProperties(path, "de", (String)null)) {
         if (!found) {
            String[] newLangs = new String[loadedLanguages.length + 1];
            System.arraycopy(loadedLanguages, 0, newLangs, 0, loadedLanguages.length);
            newLangs[loadedLanguages.length] = path;
            loadedLanguages = newLangs;
         }
      }

   }

   /**
    * Quotes the first min(length, max) items and joins them with commas, putting the text of
    * "DlErrNr02" before the last; with three items this gives "a", "b" <text> "c". No items, or
    * max of 0 or less, gives an empty string.
    */
   public static String joinQuoted(String[] items, int max) {
      StringBuffer joined = new StringBuffer(128);
      int size = Math.min(items.length, max);

      if (size == 1) {
         joined.append('"').append(items[0]).append('"');
      } else if (size > 1) {
         joined.append('"').append(items[0]).append('"');

         for(int i = 1; i < size - 1; ++i) {
            joined.append(", \"").append(items[i]).append('"');
         }

         joined.append(' ').append(properties.getProperty("DlErrNr02")).append(" \"").append(items[size - 1]).append('"');
      }

      return joined.toString();
   }

   public static ResourceProperties getProperties() {
      return properties;
   }

   /**
    * The mnemonic is the first character of the property named key plus "m"; when it is missing or
    * empty, the error is logged and 0 is returned.
    */
   public static char getMnemonic(String key) {
      char result = 0;
      String text = properties.getProperty(key + 'm');
      if (text != null && text.length() > 0) {
         result = text.charAt(0);
      } else {
         Logger2.getInstance().reportError("Mnemonic for key " + key + " doesn't exist.", 4);
      }

      return result;
   }

   public static String getString(String key) {
      return properties.getProperty(key);
   }

   public static String getStringOrDefault(String key, String defaultValue) {
      return properties.getProperty(key, defaultValue);
   }

   public static String getLocalizedString(String key, String arg1, String arg2) {
      return properties.formatProperty(key, arg1, arg2);
   }

   /**
    * Only the first "%3" in the formatted text is replaced, with the argument HTML-escaped; a null
    * pattern is returned as is.
    */
   public static String getStringWithArgument(String key, String arg1, String arg2, String arg) {
      String pattern = properties.formatProperty(key, arg1, arg2);
      if (pattern != null) {
         int pos = pattern.indexOf("%3");
         if (pos > -1) {
            pattern = pattern.substring(0, pos) + properties.escapeHtml(arg) + pattern.substring(pos + 2);
         }
      }

      return pattern;
   }

   /**
    * The format is compared in lower case; unknown formats fall back to "KmFiles00" with the
    * upper-cased format as default, so "webp" yields "WEBP" when that key is absent.
    */
   public static String getImageFormatName(String format) {
      String language = StringUtils.toStringOrEmpty((Object)format).toLowerCase(StringUtils.getLocale());
      String name;
      if ("bmp".equals(language)) {
         name = properties.getProperty("KmFile04");
      } else if ("gif".equals(language)) {
         name = properties.getProperty("KmFile12");
      } else if ("png".equals(language)) {
         name = properties.getProperty("KmFile03");
      } else if ("pnm".equals(language)) {
         name = properties.getProperty("KmFile06");
      } else if ("tiff".equals(language)) {
         name = properties.getProperty("KmFile05");
      } else if ("jpg".equals(language)) {
         name = properties.getProperty("KmFile02");
      } else {
         name = getStringOrDefault("KmFiles00", language.toUpperCase(StringUtils.getLocale()));
      }

      return name;
   }

   public static void loadLanguage(String language, String sub) throws IOException {
      if (language != null && language.length() > 0) {
         // The language code is used as both language and country.
         Locale locale = new Locale(language, language);

         try {
            // If the JVM default locale may not be changed, the program's own locale is still set.
            Locale.setDefault(locale);
            StringUtils.setLocale(locale);
         } catch (SecurityException e) {
            StringUtils.setLocale(locale);
         }

         // Every registered path is tried even after a failure; the setting is stored only if all
         // succeed, while strings from paths that did load stay merged in.
         boolean allLoaded = true;

         for(int i = 0; i < loadedLanguages.length; ++i) {
            allLoaded &= loadProperties(loadedLanguages[i], language, sub);
         }

         if (allLoaded) {
            Settings.setProperty("language", language);
         } else {
            throw new IOException("Could not load the properties for language: " + language);
         }
      }

   }

   /**
    * Merges with putAll, so keys in the new file replace same-named ones and all other keys stay;
    * an IOException is logged and reported as false.
    */
   private static boolean loadProperties(String path, String language, String sub) {
      boolean loaded;
      try {
         properties.putAll(StringUtils.loadProperties(path, language, sub));
         loaded = true;
      } catch (IOException e) {
         Logger2.getInstance().logThrowable(e, 4);
         loaded = false;
      }

      return loaded;
   }

   static {
      String moveLog = Settings.getProperty("MoveLog");
      // A "MoveLog" setting of "no", in any case, disables the file log.
      String logName = moveLog != null && moveLog.toLowerCase(StringUtils.getLocale()).equals("no") ? null : Settings.resolveInBaseDir("error.log");
      int size = 0;
      OutputStream internal = null;
      if (logName != null) {
         FileInputStream input = null;

         try {
            File logFile = new File(logName);

            String dirName = logFile.getParent();
            // A directory that cannot be created is only logged; opening the file then fails and
            // is caught below.
            if (!StringUtils.fileExists(dirName) && !(new File(dirName)).mkdirs()) {
               Logger2.getInstance().logMessage("Failed to create the directory for file " + dirName, 3);
            }

            // An existing log under 131072 bytes (128 KiB) is appended to; a larger one is
            // truncated.
            boolean append = logFile.exists() && logFile.length() < 131072L;
            OutputStream output = new FileOutputStream(logFile.getAbsolutePath(), append);
            internal = output;
            // Both the logger and System.err write through this buffered stream without automatic
            // flushing, so output reaches the file on flush.
            PrintStream pstream = new PrintStream(new BufferedOutputStream(output, 1024), false);
            Logger2.getInstance().setStream(pstream);
            System.setErr(pstream);
            if (append) {
               // An empty message separates this session from the earlier entries in an appended
               // log.
               Logger2.getInstance().logMessage("", 6);
            }

            Logger2.getInstance().logMessage("Errorlog vom " + new Date(), 6);
            System.err.flush();
            // Measured after the flush so the header just written is counted.
            size = (input = new FileInputStream(logName)).available();
         } catch (SecurityException e) {
            Logger2.getInstance().logMessage(e.getMessage(), 0);
         } catch (FileNotFoundException e) {
            Logger2.getInstance().logThrowable(e, 3);
         } catch (IOException e) {
            Logger2.getInstance().logThrowable(e, 3);
         } finally {
            if (input != null) {
               try {
                  input.close();
               } catch (IOException e) {
                  Logger2.getInstance().logThrowable(e, 3);
               }
            }

         }
      }

      if (internal == null && !StringUtils.isBlank(Settings.getProperty("NoInternalBuffer"))) {
         internal = new ByteArrayOutputStream();
         TeePrintStream tstream = new TeePrintStream(internal, System.err);
         Logger2.getInstance().setStream(tstream);

         try {
            System.setErr(tstream);
         } catch (SecurityException e) {
            Logger2.getInstance().logMessage(e.getMessage(), 0);
         }
      }

      // Applies the stored language before any bundle is loaded, so addLanguage below picks that
      // language first.
      String language = Settings.getProperty("language");
      if (language != null && language.length() > 0) {
         Locale locale = new Locale(language, language);

         try {
            Locale.setDefault(locale);
            StringUtils.setLocale(locale);
         } catch (SecurityException e) {
            Logger2.getInstance().logMessage("Could not set Locale! Will use default instead.", 0);
            StringUtils.setLocale(locale);
         }
      }

      // Must be set before addLanguage, which searches and extends this array.
      loadedLanguages = new String[0];
      logSize = size;
      internalBuffer = internal;
      addLanguage("kern/resources/Konst");
   }
}
