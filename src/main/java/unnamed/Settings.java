/*
 * Keeps the application's properties in static state, filled once by the static initializer. The
 * initializer picks a base directory and sets the cache directory. It then loads conf/kern.ini
 * under the base, demo.ini in the cache directory and conf/global.ini, with later files winning,
 * and fills defaults for missing keys. Lookups check an optional override set before the main set.
 * save writes the main set, minus global keys, to demo.ini.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

public final class Settings {
    /**
     * Main set holding loaded files, global values, defaults and runtime changes; this is the set
     * that save writes out.
     */
    private static final Properties properties = new Properties();
    /**
     * Values from global.ini, kept apart so save can leave them out of the written file and put
     * them back afterwards.
     */
    private static final Properties globalProperties = new Properties();
    private static final String baseDir;
    private static Properties overrideProperties;

    public static Properties getOverrideProperties() {
        return overrideProperties;
    }

    public static boolean isOverridden(String key) {
        return (overrideProperties != null) && (key != null) && overrideProperties.containsKey(key);
    }

    /**
     * Returns true when p is null and no override set existed before. It also returns true when p
     * is non-null and none of its keys already holds a different value in the main set. For
     * example, an existing language=en with p holding language=de gives false. The entries of p
     * are then copied into the main set.
     */
    public static boolean setOverrideProperties(Properties p) {
        boolean firstCall = (overrideProperties == null);
        overrideProperties = p;
        if (p != null) {
            firstCall = true;
            for (Enumeration e = p.keys(); e.hasMoreElements(); ) {
                String key = StringUtils.toStringOrEmpty(e.nextElement());
                String oldValue = properties.getProperty(key);
                firstCall = firstCall && ((oldValue == null) || oldValue.equals(p.getProperty(key)));
            }
            properties.putAll(p);
        }
        return firstCall;
    }

    static {
        String base;
        String user;
        try {
            final String kernDir = System.getProperty("kern.dir");
            base = StringUtils.fileExists(kernDir) ? kernDir : null;
            user = StringUtils.toStringOrEmpty(System.getProperty("user.dir"));
        } catch (SecurityException ex2) {
            base = null;
            user = "";
        }
        // The next choice is the working directory, but only if the platform library file for
        // KExport sits there; System.mapLibraryName gives, for example, KExport.dll on Windows.
        if ((base == null) && (StringUtils.fileExists(StringUtils.ensureTrailingSeparator(user) + System.mapLibraryName("KExport")))) {
            base = StringUtils.ensureTrailingSeparator(user);
        }
        boolean securityManagerDenied = false;
        if (base == null) {
            // The last choice is the class directory. When it is non-blank and
            // javawebstart.version is set, the flag is raised before the security manager is
            // replaced, so it stays raised whether or not that call succeeds.
            base = StringUtils.getClassDirectory();
            try {
                if ((StringUtils.isBlank(base) == false) && (StringUtils.isBlank(System.getProperty("javawebstart.version")) == false)) {
                    securityManagerDenied = true;
                    System.setSecurityManager(null);
                }
            } catch (SecurityException se) {
                securityManagerDenied = true;
            }
        }
        baseDir = (base == null) ? "" : StringUtils.toStringOrEmpty(base);
        try {
            StringUtils.setCacheDirectory(StringUtils.ensureTrailingSeparator(System.getProperty("user.home")) + (StringUtils.isWindows() ? "Kern" : ".kern") + File.separator);
        } catch (SecurityException ex) {
            Logger2.getInstance().logThrowable(ex, 0);
        }
        overrideProperties = null;
        String path = getIniPath(false);
        if (StringUtils.fileExists(path)) {
            loadPropertiesFile(properties, path);
        }
        path = resolveInBaseDir("demo.ini");
        if (StringUtils.fileExists(path)) {
            loadPropertiesFile(properties, path);
        }
        String globalIniFile = baseDir + "conf" + File.separator + "global.ini";
        if (StringUtils.fileExists(globalIniFile)) {
            loadPropertiesFile(globalProperties, globalIniFile);
            // Copying the global values over the main set makes them win over both ini files.
            properties.putAll(globalProperties);
        }
        if (properties.containsKey("language") == false) {
            properties.setProperty("language", StringUtils.toStringOrEmpty(Locale.getDefault().getLanguage()).toLowerCase(StringUtils.getLocale()));
        }
        if (properties.containsKey("FileDir") == false) {
            properties.setProperty("FileDir", "*");
        }
        if (properties.containsKey("MoveLog") == false) {
            String ml = null;
            try {
                ml = System.getProperty("MoveLog");
                // MoveLog comes from the system property. Without one, it defaults to no only when
                // the security-manager flag was raised, and stays unset otherwise.
                if ((ml == null) && securityManagerDenied) {
                    ml = "no";
                }
            } catch (SecurityException ex1) {
                Logger2.getInstance().logThrowable(ex1, 0);
                ml = "no";
            }
            if (ml != null) {
                properties.setProperty("MoveLog", ml);
            }
        }
        if (properties.containsKey("TemplateType") == false) {
            properties.setProperty("TemplateType", "1");
        }
    }

    public static String getBaseDir() {
        return baseDir;
    }

    /**
     * A null key gives null. An override value wins, and a key missing from the override set falls
     * back to the main set.
     */
    public static String getProperty(String key) {
        String value = null;
        if ((overrideProperties != null) && (key != null)) {
            value = overrideProperties.getProperty(key);
        }
        return (value == null) && (key != null) ? properties.getProperty(key) : value;
    }

    public static String getIndexedProperty(String key, int index) {
        return properties.getProperty(indexedKey(key, index));
    }

    /**
     * Resolves against the cache directory, not baseDir, and gives null when no cache directory is
     * set.
     */
    public static String resolveInBaseDir(String fileName) {
        return StringUtils.getCacheDirectory() == null ? null : StringUtils.getCacheDirectory() + fileName;
    }

    public static void save() {
        // Saving is skipped entirely when the dontsaveini system property is true.
        if (StringUtils.toBoolean(System.getProperty("dontsaveini")) == false) {
            FileOutputStream fileOut = null;
            try {
                // Global keys are removed so they are not written, and the finally block puts them
                // back. A user value under the same key is lost this way, but the global value had
                // already replaced it at load.
                for (Enumeration e = globalProperties.keys(); e.hasMoreElements(); ) {
                    properties.remove(e.nextElement());
                }
                String d = StringUtils.getParentDirectory(getIniPath(true));
                if ((d != null) && (StringUtils.fileExists(d) == false) && (new File(d).mkdirs() == false)) {
                    Logger2.getInstance().logMessage("Failed to create the directory for file " + d, 3);
                }
                String outFile = getIniPath(true);
                if (outFile != null) {
                    fileOut = new FileOutputStream(outFile);
                    properties.store(fileOut, "Kern-ini-file");
                    fileOut.close();
                    fileOut = null;
                }
            } catch (IOException e) {
                Logger2.getInstance().logMessage("Could not save Kern.ini-File!", 3);
                Logger2.getInstance().logThrowable(e, 3);
            } finally {
                properties.putAll(globalProperties);
                if (fileOut != null) try {
                    fileOut.close();
                } catch (IOException ex) {
                    Logger2.getInstance().logThrowable(ex, 3);
                }
            }
        }
    }

    /**
     * A null value removes the key. For an overridden key the override is updated too, storing an
     * empty string for null, so getProperty then returns "" rather than null.
     */
    public static void setProperty(String key, String value) {
        if (key != null) {
            if (value == null) properties.remove(key);
            else properties.setProperty(key, value);
            if (isOverridden(key)) overrideProperties.setProperty(key, (value == null) ? "" : value);
        }
    }

    public static void setIndexedProperty(String key, int index, String value) {
        if (value == null) properties.remove(indexedKey(key, index));
        else properties.setProperty(indexedKey(key, index), value);
    }

    /**
     * The first '?' is replaced by the index, e.g. "File?" with 3 gives "File3". A key without '?'
     * comes back unchanged, and a null key throws NullPointerException.
     */
    private static String indexedKey(String key, int index) {
        int p = key.indexOf('?');
        return (p < 0) ? key : key.substring(0, p) + index + key.substring(p + 1);
    }

    /**
     * true gives the writable demo.ini in the cache directory, which may be null; false gives
     * conf/kern.ini under baseDir, which is only read at startup.
     */
    private static String getIniPath(boolean allowNull) {
        return allowNull ? resolveInBaseDir("demo.ini") : baseDir + "conf" + File.separator + "kern.ini";
    }

    /**
     * Load failures are logged, not thrown, and keys loaded later replace earlier ones in p.
     */
    private static void loadPropertiesFile(Properties p, String inFile) {
        if ((p != null) && (inFile != null)) {
            FileInputStream fileIn = null;
            try {
                fileIn = new FileInputStream(inFile);
                p.load(fileIn);
            } catch (IOException e) {
                Logger2.getInstance().logThrowable(e, 3);
            } finally {
                if (fileIn != null) try {
                    fileIn.close();
                } catch (IOException ex) {
                    Logger2.getInstance().logThrowable(ex, 3);
                }
            }
        }
    }

    private Settings() {
    }
}
