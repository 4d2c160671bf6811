package unnamed;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public final class StringUtils {

	/**
	 * Shared pattern dd.MM.yyyy in GMT. formatGermanDate and parseGermanDate lock on it because a
	 * SimpleDateFormat keeps mutable state while it formats or parses.
	 */
	private static final SimpleDateFormat germanDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY); //$NON-NLS-1$
	private static final SimpleDateFormat germanDateFormatAlt = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY); //$NON-NLS-1$
	private static final SimpleDateFormat isoDateFormat;
	private static final SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US); //$NON-NLS-1$
	/**
	 * Shared HH:mm:ss format in GMT. getTimeFormat hands out this same instance, so a caller
	 * should synchronize on it, as toTimeMillis does.
	 */
	private static final SimpleDateFormat timeFormat;
	/**
	 * Set by comparing java.version as a string with "1.4.0", "1.5.0" and "1.6.0". For example
	 * "1.8.0_x" sorts after all three, so all three flags become true.
	 */
	private static final boolean javaAtLeast14;
	private static final boolean javaAtLeast15;
	private static final boolean javaAtLeast16;
	private static final boolean isLinux;
	private static final boolean isWindows;
	private static Locale locale = null;
	/**
	 * Holds the value from setCacheDirectory, already ending in a separator. It stays null until
	 * that setter is called.
	 */
	private static String cacheDirectory = null;
	private static boolean transliterateUmlauts = false;
	/**
	 * Filled on first use through loadClassByName and then reused for every classpath lookup in
	 * this class.
	 */
	private static Class ownerClass;

	static {
		String version;
		boolean ja14, ja15, ja16, isLnx, isWin;
		// If either property read throws a SecurityException, the flags take the fixed defaults
		// below. With neither OS flag set, isAbsolutePath then decides by file existence.
		try {
			version = System.getProperty("java.version"); //$NON-NLS-1$
			ja14 = "1.4.0".compareTo(version) <= 0; //$NON-NLS-1$
			ja15 = "1.5.0".compareTo(version) <= 0; //$NON-NLS-1$
			ja16 = "1.6.0".compareTo(version) <= 0; //$NON-NLS-1$
			// Matched by substring on the lowercased name, so any os.name containing "windows"
			// sets isWindows. toStringOrEmpty turns a missing property into "".
			version = toStringOrEmpty(System.getProperty("os.name")).toLowerCase(Locale.getDefault()); //$NON-NLS-1$
			isLnx = version.indexOf("linux") > -1; //$NON-NLS-1$
			isWin = version.indexOf("windows") > -1; //$NON-NLS-1$
		} catch (SecurityException se) {
			// assume defaults
			ja14 = true;
			ja15 = true;
			ja16 = false;
			isLnx = false;
			isWin = false;
		}
		isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US); //$NON-NLS-1$
		timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US); //$NON-NLS-1$

		// Formatting in GMT keeps the output independent of the machine's zone: millis for
		// midnight GMT of a day format as that same day everywhere.
		germanDateFormat.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		javaAtLeast14 = ja14;
		javaAtLeast15 = ja15;
		javaAtLeast16 = ja16;
		isLinux = isLnx;
		isWindows = isWin;
	}

	/**
	 * The Linux flag requires a leading separator. The Windows flag requires a UNC prefix \\ or a
	 * drive letter followed by ":" and the separator. On any other system the path counts as
	 * absolute only if it exists.
	 */
	public static boolean isAbsolutePath(String path) {
		boolean isAbsolute;
		if (isLinux) {
			isAbsolute = !StringUtils.isBlank(path) && (path.charAt(0) == File.separatorChar);
		} else if (isWindows) {
			// Requires more than two characters: "C:\x" and "\\srv" pass, while "C:" and "C:x" do
			// not.
			isAbsolute = (path != null) && (path.length() > 2) && (((path.charAt(0) == '\\') && (path.charAt(1) == '\\')) || ((Character.toLowerCase(path.charAt(0)) >= 'a') && (Character.toLowerCase(path.charAt(0)) <= 'z') && (path.charAt(1) == ':') && (path.charAt(2) == File.separatorChar)));
		} else {
			isAbsolute = !StringUtils.isBlank(path) && fileExists(path);
		}
		return isAbsolute;
	}

	public static void setTransliterateUmlauts(boolean transliterateUmlauts) {
		StringUtils.transliterateUmlauts = transliterateUmlauts;
	}

	public static InputStream openInputStream(String url) throws IOException {
		InputStream in = null;
		String u;
		if (url != null) {
			u = url.toLowerCase(getLocale());
			if (u.startsWith("file://")) { //$NON-NLS-1$
				in = new FileInputStream(url.substring(7).replace('/', File.separatorChar));
			} else if (u.indexOf("://") == -1) { //$NON-NLS-1$
				in = new FileInputStream(url);
			} else {
				in = new URL(url).openStream();
			}
		}
		return in;
	}

	public static String getCacheDirectory() {
		return cacheDirectory;
	}

	public static void setCacheDirectory(String cacheDirectory) {
		// A null argument is stored as "". extractResourceToCache then treats it as a set
		// directory, which puts files in the working directory.
		StringUtils.cacheDirectory = ensureTrailingSeparator(cacheDirectory);
	}

	/**
	 * Copies a classpath resource to a file and returns that file's path. The result is null when
	 * the resource cannot be read and the file is not written; errors are logged, not thrown.
	 */
	public static String extractResourceToCache(String resourceName, boolean deleteOnExit) {
		String cachedFile = null;
		String path;
		InputStream in = null;
		boolean exists;
		int o;
		try {
			// The cache directory is used only when the file is to stay and a cache directory is
			// set. Otherwise the file goes to java.io.tmpdir.
			o = !deleteOnExit && (cacheDirectory != null) ? 0 : 1;
			path = ((o != 0) ? ensureTrailingSeparator(System.getProperty("java.io.tmpdir")) : cacheDirectory) //$NON-NLS-1$
					+ resourceName;
			exists = fileExists(path);
			// The resource is opened only when the file is missing, or when it is to stay and may
			// need refreshing.
			if (!exists || !deleteOnExit) {
				in = (ownerClass != null ? ownerClass : (ownerClass = loadClassByName("unnamed.StringUtils"))).getResourceAsStream('/' + resourceName); //$NON-NLS-1$
			}
			// The copy is written when the file is missing, or when it is to stay and its length
			// differs from the resource's available() count. An existing file is otherwise
			// returned as it is.
			if (!exists || (!deleteOnExit && (in != null) && (in.available() != new File(path).length()))) {
				if (in != null) {
					copyToFile(in, path, true);
					if (deleteOnExit) {
						new File(path).deleteOnExit();
					}
					cachedFile = path;
				}
			} else {
				cachedFile = path;
			}
			if (in != null) {
				in.close();
				in = null;
			}
		} catch (IOException ioe) {
			Logger2.getInstance().logThrowable(ioe, 3);
		} catch (SecurityException se) {
			Logger2.getInstance().logThrowable(se, 0);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					Logger2.getInstance().logThrowable(ioe, 3);
				}
			}
		}
		return cachedFile;
	}

	/**
	 * Both ISO helpers pass null through as null and lock on the shared format.
	 */
	public static String formatIsoDate(Date date) {
		synchronized (isoDateFormat) {
			return date == null ? null : (isoDateFormat.format(date));
		}
	}

	public static Date parseIsoDate(String date) throws ParseException {
		synchronized (isoDateFormat) {
			return date == null ? null : isoDateFormat.parse(date);
		}
	}

	public static void appendTabs(StringBuffer text, int count) {
		for (int z = 0; z < count; z++) {
			text.append('\t');
		}
	}

	public static void writeTabs(PrintWriter out, int count) {
		for (int z = 0; z < count; z++) {
			out.print('\t');
		}
	}

	/**
	 * Two nulls are equal, and two strings are compared with equals. Null matches only "": (null,
	 * "") gives true, (null, "a") gives false.
	 */
	public static boolean isSameOrEmpty(String s1, String s2) {
		boolean eq;
		if ((s1 == null) && (s2 == null)) {
			eq = true;
		} else if ((s1 != null) && (s2 != null)) {
			eq = s1.equals(s2);
		} else {
			eq = (s1 != null) && (s1.length() == 0) || (s2 != null) && (s2.length() == 0);
		}
		return eq;
	}

	public static boolean differ(String s1, String s2) {
		return !isSameOrEmpty(s1, s2);
	}

	/**
	 * The tolerance is absolute, not relative: 1.00000001 and 1.0 count as equal.
	 */
	public static final boolean isNearlyEqual(final double d1, final double d2) {
		return Math.abs(d1 - d2) < 1e-7 ? true : false;
	}

	public static String encodeUrl(String url) {
		StringBuffer buf = new StringBuffer(url);
		char[] specialChars = new char[] { '%', '!', '#', '*', '/', '?', '"' };
		String[] encodings = new String[] { "%25", "%21", "%23", "%2A", "%2F", "%3F", "%22" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		int index;
		char c;
		// '%' comes first in the table, so the '%' of codes inserted for later characters is not
		// encoded again.
		for (int z = 0; z < specialChars.length; z++) {
			index = indexOfChar(buf, specialChars[z], 0);
			while (index != -1) {
				buf.replace(index, index + 1, encodings[z]);
				// The search resumes after the three-character code just inserted.
				index = indexOfChar(buf, specialChars[z], index + 3);
			}
		}
		// blank, tab etc. to %XX
		for (int y = buf.length() - 1; y >= 0; y--) {
			c = buf.charAt(y);
			if (Character.isWhitespace(c)) {
				// Each whitespace character becomes % and two hex digits; space (32) gives "%20"
				// and tab (9) gives "%09". Walking from the end keeps the lower indexes valid
				// while the buffer grows.
				buf.replace(y, y + 1, (c < 16 ? "%0" : "%") + Integer.toString(c, 16)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return buf.toString();
	}

	public static void copyToFile(InputStream in, String fileName) throws IOException {
		copyToFile(in, fileName, true);
	}

	/**
	 * Does nothing when either argument is null. Missing parent directories are created first.
	 */
	public static void copyToFile(InputStream in, String fileName, boolean closeInputStream) throws IOException {

		if ((fileName != null) && (in != null)) {
			String parentPath = new File(fileName).getParent();
			File parent = parentPath == null ? null : new File(parentPath);
			if ((parent != null) && !parent.exists()) {
				// A failed mkdirs is only logged; the FileOutputStream below then throws when the
				// directory really is missing.
				if (!parent.mkdirs()) {
					Logger2.getInstance().logMessage("Failed to create the directory for file " + parent, 3); //$NON-NLS-1$
				}
			}

			byte[] buf = new byte[1024];
			int len;
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(fileName);
				len = in.read(buf, 0, buf.length);
				while (len != -1) {
					out.write(buf, 0, len);
					len = in.read(buf, 0, buf.length);
				}
				out.flush();
				out.close();
				out = null;
				// The input is closed only after a complete copy. If reading or writing throws,
				// only the output is closed here.
				in.close();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
	}

	/**
	 * The result says only that both names were given and the source exists. It is true even when
	 * an existing target was kept because overwrite is false.
	 */
	public static boolean copyFile(String from, String to, boolean overwrite) throws IOException {
		boolean ok;
		InputStream in;

		ok = (from != null) && (to != null) && new File(from).exists();
		if (ok && (!new File(to).exists() || overwrite)) {
			in = null;
			try {
				copyToFile(in = new FileInputStream(from), to);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
		return ok;
	}

	/**
	 * False when either name is null or either file is missing. Otherwise the sizes are compared
	 * first, then the files in 1024-byte blocks, stopping at the first differing byte.
	 */
	public static boolean filesEqual(String fileName1, String fileName2) throws IOException {
		boolean equal = false;
		if ((fileName1 != null) && (fileName2 != null) && new File(fileName1).exists() && new File(fileName2).exists()) {
			FileInputStream fis1 = null;
			FileInputStream fis2 = null;
			byte[] buf1 = new byte[1024];
			byte[] buf2 = new byte[1024];
			int len1, len2;

			try {
				fis1 = new FileInputStream(fileName1);
				fis2 = new FileInputStream(fileName2);
				equal = fis1.available() == fis2.available();
				if (equal) {
					len1 = fis1.read(buf1, 0, buf1.length);
					len2 = fis2.read(buf2, 0, buf2.length);
					while ((len1 != -1) && (len2 == len1)) {
						for (int z = 0; (z < len1) && (equal = (buf1[z] == buf2[z])); z++) {
						}
						if (equal) {
							len1 = fis1.read(buf1, 0, buf1.length);
							len2 = fis2.read(buf2, 0, buf2.length);
						} else {
							break;
						}
					}
				}
			} finally {
				if (fis1 != null) {
					fis1.close();
				}
				if (fis2 != null) {
					fis2.close();
				}
			}
		}
		return equal;
	}

	/**
	 * Writes the XML declaration naming the requested encoding at once. The writer is buffered, so
	 * output reaches the stream only on flush or close.
	 */
	public static PrintWriter createXmlWriter(OutputStream out, boolean indent, String encoding) {
		PrintWriter writer;
		try {
			writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(out, encoding)));
		} catch (UnsupportedEncodingException usee) {
			Logger2.getInstance().logThrowable(usee, 4);
			writer = new PrintWriter(out);
		}
		writer.print("<?xml version=\"1.0\" encoding=\""); //$NON-NLS-1$
		writer.print(encoding);
		writer.println("\" ?>"); //$NON-NLS-1$
		return writer;
	}

	public static byte[] readFileBytes(String filename) throws IOException {
		byte[] s = null;
		InputStream fis = null;
		try {
			s = readAllBytes(fis = new FileInputStream(filename), filename, false);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		return s;
	}

	/**
	 * Throws IOException naming messageFileName when the stream is null, which is how
	 * openResource's null result for a missing resource is reported.
	 */
	public static byte[] readAllBytes(InputStream in, String messageFileName, boolean closeStream) throws IOException {

		int len;
		byte[] s;
		byte[] b;
		byte[] buf;
		if (in == null) {
			throw new IOException("Could not open " + messageFileName + " !"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		len = 0;
		s = new byte[in.available()];
		buf = new byte[1024];
		int r = in.read(buf, 0, buf.length);
		while (r != -1) {
			// The array starts at the size available() reported and grows to exactly len + r when
			// more bytes arrive.
			if (len + r > s.length) {
				// enlarge the destination
				b = new byte[len + r];
				System.arraycopy(s, 0, b, 0, len);
				s = b;
			}
			System.arraycopy(buf, 0, s, len, r);
			len += r;
			r = in.read(buf, 0, buf.length);
		}
		if (closeStream) {
			in.close();
		}
		return s;
	}

	/**
	 * Turns both slash kinds into the local separator and appends one if missing; null gives ""
	 * without a separator. On Windows, "C:/out" gives "C:\out\".
	 */
	public static String ensureTrailingSeparator(String dir) {
		dir = (dir == null ? "" : dir.replace('/', File.separatorChar).replace('\\', File.separatorChar)); //$NON-NLS-1$
		return ((dir.length() > 0) && (dir.charAt(dir.length() - 1) != File.separatorChar)) ? (dir + File.separatorChar) : dir;
	}

	public static String ensureLeadingSeparator(String path) {
		path = (path == null ? "" : path.replace('/', File.separatorChar).replace('\\', File.separatorChar)); //$NON-NLS-1$
		// An empty or null path gives just the separator.
		return ((path.length() == 0) || (path.charAt(0) != File.separatorChar)) ? (File.separatorChar + path) : path;
	}

	// file: URL of a directory, with a trailing slash, e.g. C:\out -> file:/C:/out/
	public static String toFileUrl(String dir) {
		String path = ensureTrailingSeparator(dir).replace(File.separatorChar, '/');
		return "file:" + ((path.length() > 0) && (path.charAt(0) != '/') ? "/" : "") + path; //$NON-NLS-1$ //$NON-NLS-2$
	}

	// a file: URL as a local path (file:///x/y, file:/x/y or file://x/y give /x/y with the local
	// separator); any other text is returned unchanged
	public static String toLocalPath(String link) {
		String path = link;
		if ((link != null) && link.toLowerCase(getLocale()).startsWith("file:")) { //$NON-NLS-1$
			path = link.substring(5);
			while (path.startsWith("//")) { //$NON-NLS-1$
				path = path.substring(1);
			}
			// a drive letter needs no leading slash: /C:/x -> C:/x
			if ((path.length() > 2) && (path.charAt(0) == '/') && (path.charAt(2) == ':')) {
				path = path.substring(1);
			}
			path = path.replace('/', File.separatorChar);
		}
		return path;
	}

	// returns the parent directory with a trailing separator, or null
	public static String getParentDirectory(String canonicalPath) {
		String parentCanonicalPath = null;
		if (canonicalPath != null) {
			try {
				// File.getParent returns null for a path without a parent; ensureTrailingSeparator
				// turns that into "", so null comes only from a null argument or a
				// SecurityException.
				parentCanonicalPath = ensureTrailingSeparator(new File(canonicalPath).getParent());
			} catch (SecurityException se) {
				parentCanonicalPath = null; // return null
			}
		}
		return parentCanonicalPath;
	}

	public static boolean isBlank(String s) {
		boolean isBlank = true;
		if (s != null) {
			if (s.length() > 0) {
				// The loop stops at the first non-whitespace character. Null and "" count as
				// blank.
				for (int z = 0; (z < s.length()) && (isBlank &= Character.isWhitespace(s.charAt(z))); z++) {
				}
			}
		}
		return isBlank;
	}

	public static boolean isBlank(Object obj) {
		return isBlank(obj == null ? null : obj.toString());
	}

	public static boolean hasText(Object obj) {
		return !isBlank(obj);
	}

	public static boolean getJavaAtLeast14() {
		return javaAtLeast14;
	}

	public static boolean getJavaAtLeast15() {
		return javaAtLeast15;
	}

	public static boolean getJavaAtLeast16() {
		return javaAtLeast16;
	}

	public static boolean isLinux() {
		return isLinux;
	}

	public static boolean isWindows() {
		return isWindows;
	}

	public static void setLocale(Locale locale) {
		StringUtils.locale = locale;
	}

	// returns the Locale from setLocale(Locale) or the default Locale of the JVM
	public static Locale getLocale() {
		return locale == null ? Locale.getDefault() : locale;
	}

	/**
	 * The alpha byte is masked off and there is no zero padding: 0xFF0000FF gives "FF", not
	 * "0000FF".
	 */
	public static String toHexString(int rgb) {
		rgb &= 0x00FFFFFF;
		return Integer.toHexString(rgb).toUpperCase(getLocale());
	}

	/**
	 * Switches between yyyy-MM-dd and dd.MM.yyyy. Text that fails to parse is logged and returned
	 * unchanged, and null stays null.
	 */
	public static String convertDateFormat(String date, boolean toGermanFormat) {
		String s = date;
		try {
			if (date != null) {
				s = toGermanFormat ? formatGermanDate(parseIsoDate(s)) : formatIsoDate(parseGermanDate(s));
			}
		} catch (ParseException pe) {
			Logger2.getInstance().logThrowable(pe, 3);
		}
		return s;
	}

	public static SimpleDateFormat getTimeFormat() {
		return timeFormat;
	}

	/**
	 * Joins the elements' text with "<br>" between them; null or empty input gives "".
	 */
	public static String joinWithBr(Vector strings) {
		int len = strings == null ? 0 : strings.size();
		StringBuffer result;
		String text = "";
		if (len > 0) {
			result = new StringBuffer(64);
			result.append(strings.elementAt(0));
			for (int z = 1; z < len; z++) {
				result.append("<br>"); //$NON-NLS-1$
				result.append(strings.elementAt(z));
			}
			text = result.toString();
		}
		return text;
	}

	public static String joinWithBr(String strings[]) {
		int len = strings == null ? 0 : strings.length;
		StringBuffer result;
		String text = "";
		if (len > 0) {
			result = new StringBuffer(64);
			result.append(strings[0]);
			for (int z = 1; z < len; z++) {
				result.append("<br>"); //$NON-NLS-1$
				result.append(strings[z]);
			}
			text = result.toString();
		}
		return text;
	}

	/**
	 * Formats the date as a JDBC date escape {d 'yyyy-MM-dd'}. 0 millis gives the SQL literal
	 * NULL, and longer text is cut to its first 10 characters.
	 */
	public static String toSqlDate(long ms) {
		String date;
		date = ms == 0 ? null : formatIsoDate(new Date(ms));
		return isBlank(date) ? "NULL" : "{d '" + (date.length() > 10 ? date.substring(0, 10) : date) + "'}"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String toSqlDate(String date) {
		return isBlank(date) ? "NULL" : "{d '" + (date.length() > 10 ? date.substring(0, 10) : date) + "'}"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String formatDate(long date, boolean germanFormat) {
		String s;
		// 0 means no date and gives "" in either format.
		if (date == 0) {
			s = ""; //$NON-NLS-1$
		} else if (germanFormat) {
			s = formatGermanDate(date);
		} else {
			s = formatIsoDate(new Date(date));
		}
		return s;
	}

	public static String formatGermanDate(Date date) {
		synchronized (germanDateFormat) {
			return date == null ? "" : (germanDateFormat.format(date)); //$NON-NLS-1$
		}
	}

	public static String formatGermanDate(long date) {
		return date == 0 ? "" : formatGermanDate(new Date(date)); //$NON-NLS-1$
	}

	public static Date parseGermanDate(String date) throws ParseException {
		synchronized (germanDateFormat) {
			return date == null ? null : germanDateFormat.parse(date);
		}
	}

	/**
	 * Returns the index just after src=" of the next <img tag. In <img src="a.png"> the tag is
	 * found at 0, " src=\"" at 4, and the result 10 points at the 'a'.
	 */
	public static int indexOfImageSrc(String text, int fromIndex) {
		int index = text == null ? -1 : (text.indexOf("<img ", fromIndex)); //$NON-NLS-1$
		index = index > -1 ? (text.indexOf(" src=\"", index + 4)) : -1; //$NON-NLS-1$
		return index > -1 ? (index + 6) : -1;
	}

	public static boolean toBoolean(Object obj) {
		boolean b = false;
		if (obj instanceof Boolean) {
			b = (Boolean) obj;
		} else if (obj instanceof String) {
			b = isTrueString((String) obj);
		}
		return b;
	}

	public static boolean isTrueString(String text) {
		// Trimmed and compared case-insensitively with "true", so " TRUE " is true and "yes" is
		// false.
		return (text != null) && (text.length() > 3) && "true".equals(text.trim().toLowerCase(getLocale())); //$NON-NLS-1$
	}

	public static long toMillis(Object date) {
		return toMillis(date, false);
	}

	/**
	 * Strings are parsed as ISO dates, or German dates when germanFormat is set, and Dates give
	 * their own millis. Blank text, other types and parse errors give 0; parse errors are also
	 * logged.
	 */
	public static long toMillis(Object date, boolean germanFormat) {
		long millis = 0;
		if (date instanceof String) {
			String d = ((String) date).trim();
			if (d.length() > 0) {
				try {
					millis = germanFormat ? parseGermanDate(d).getTime() : parseIsoDate(d).getTime();
				} catch (ParseException pe) {
					Logger2.getInstance().logThrowable(pe, 3);
				}
			}
		} else if (date instanceof Date) {
			millis = ((Date) date).getTime();
		}
		return millis;
	}

	public static long parseDateMillis(String date) {
		long millis;
		String d = date == null ? "" : date.trim(); //$NON-NLS-1$
		try {
			if (d.length() > 0) {
				millis = parseGermanDate(d).getTime();
				// 0 stands for blank or unparsable input here. A date that is exactly the epoch is
				// therefore returned as 1, so it stays distinct from that case.
				if (millis == 0) {
					millis = 1;
				}
			} else {
				millis = 0;
			}
		} catch (ParseException pe) {
			millis = 0;
		}
		return millis;
	}

	public static long toTimeMillis(Object date, boolean germanFormat) {
		long millis = 0;
		if (date instanceof String) {
			String d = ((String) date).trim();
			if (d.length() > 0) {
				// Text longer than 11 characters loses the "yyyy-MM-dd " prefix, so only the time
				// is parsed. The result counts from midnight GMT: "01:00:00" gives 3600000.
				d = d.length() > 11 ? d.substring(11) : d;
				synchronized (timeFormat) {
					try {
						millis = timeFormat.parse(d).getTime();
					} catch (ParseException pe) {
						Logger2.getInstance().logThrowable(pe, 3);
					}
				}
			}
		} else if (date instanceof Date) {
			millis = ((Date) date).getTime();
		}
		return millis;
	}

	/**
	 * Blank or malformed text gives 0.0, for example "1,5", because Double accepts only a dot as
	 * the decimal point.
	 */
	public static double toDouble(Object obj) {
		double v = 0.0;
		if (obj instanceof String) {
			String s = ((String) obj).trim();
			if (s.length() > 0) {
				try {
					v = new Double(s).doubleValue();
				} catch (NumberFormatException nfe) {
					v = 0;
				}
			}
		} else if (obj instanceof Number) {
			v = ((Number) obj).doubleValue();
		}
		return v;
	}

	/**
	 * Any fraction is dropped before parsing. Values outside -128..127, such as "200", fail to
	 * parse and give -1.
	 */
	public static byte toByte(Object obj) {
		byte b = -1;
		if (obj instanceof String) {
			String s = ((String) obj).trim();
			if (s.length() > 0) {
				try {
					// strip post-comma places
					int point = s.indexOf('.');
					s = point < 0 ? s : s.substring(0, point);
					b = Byte.parseByte(s);
				} catch (NumberFormatException nfe) {
					b = -1;
				}
			}
		} else if (obj instanceof Number) {
			b = ((Number) obj).byteValue();
		}
		return b;
	}

	public static float toFloat(Object obj) {
		float v = 0;
		if (obj instanceof String) {
			String s = ((String) obj).trim();
			if (s.length() > 0) {
				try {
					v = new Float(s).floatValue();
				} catch (NumberFormatException nfe) {
					v = 0;
				}
			}
		} else if (obj instanceof Number) {
			v = ((Number) obj).floatValue();
		}
		return v;
	}

	public static int toInt(Object obj) {
		return toInt(obj, -1);
	}

	/**
	 * Text is trimmed and its fraction dropped: "12.7" gives 12 and "-3.9" gives -3. Blank or
	 * malformed text, or a value outside the int range, gives errorValue, and so do null and types
	 * other than Number.
	 */
	public static int toInt(Object obj, int errorValue) {
		int v = errorValue;

		if (obj instanceof String) {
			String s = ((String) obj).trim();
			if (s.length() > 0) {
				try {
					// strip post-comma places
					int point = s.indexOf('.');
					s = point < 0 ? s : s.substring(0, point);
					v = Integer.parseInt(s);
				} catch (NumberFormatException nfe) {
					v = errorValue;
				}
			}
		} else if (obj instanceof Number) {
			v = ((Number) obj).intValue();
		}
		return v;
	}

	/**
	 * Unlike toInt, no fraction is stripped here, so "12.5" gives -1, just as blank or malformed
	 * text does.
	 */
	public static long toLong(Object obj) {
		long v = -1;
		if (obj instanceof String) {
			String s = ((String) obj).trim();
			if (s.length() > 0) {
				try {
					v = Long.parseLong(s);
				} catch (NumberFormatException nfe) {
					v = -1;
				}
			}
		} else if (obj instanceof Number) {
			v = ((Number) obj).longValue();
		}
		return v;
	}

	public static short toShort(Object obj) {
		short v = -1;
		if (obj instanceof String) {
			String s = ((String) obj).trim();
			if (s.length() > 0) {
				try {
					v = Short.parseShort(s);
				} catch (NumberFormatException nfe) {
					v = -1;
				}
			}
		} else if (obj instanceof Number) {
			v = ((Number) obj).shortValue();
		}
		return v;
	}

	/**
	 * Null and blank values give null, and anything else gives its trimmed text.
	 */
	public static String toTrimmedString(Object obj) {
		String s;
		if (obj == null) {
			s = null;
		} else {
			s = obj.toString();
			s = isBlank(s) ? null : s.trim();
		}
		return s;
	}

	/**
	 * Splits the text at each "- " and joins the parts without separators; a part beginning with
	 * an uppercase letter gets a leading '-'. Every space left is then written as &nbsp;, so "x -
	 * Big one" gives "x-Big&nbsp;one".
	 */
	public static String dashListToHtml(String text) {
		StringBuffer buf;
		String s;
		int start, end;
		String s2 = brToSpace(text);
		text = s2;
		start = text.indexOf("- "); //$NON-NLS-1$
		if (start != -1) {
			buf = new StringBuffer(64);
			buf.append(text.substring(0, start).trim());
			end = text.indexOf("- ", start + 2); //$NON-NLS-1$
			while (end != -1) {
				s = text.substring(start + 2, end).trim();
				// insert a dash if the part begins with an uppercase character
				if ((s.length() > 0) && Character.isUpperCase(s.charAt(0))) {
					buf.append('-');
				}
				buf.append(s);
				start = end;
				end = text.indexOf("- ", start + 2); //$NON-NLS-1$
			}
			s = text.substring(start + 2).trim();
			if ((s.length() > 0) && Character.isUpperCase(s.charAt(0))) {
				buf.append('-');
			}
			buf.append(s);
			// Each space is replaced in place, and the loop then walks over the inserted "nbsp;",
			// which has no spaces.
			for (int z = 0; z < buf.length(); z++) {
				if (buf.charAt(z) == ' ') {
					buf.setCharAt(z, '&');
					buf.insert(z + 1, "nbsp;"); //$NON-NLS-1$
				}
			}
			text = buf.toString();
		}
		return text;
	}

	// removes HTML tags; br, p and hr tags are converted to spaces
	public static String stripHtmlTags(String html) {
		// Each pass removes the first <...> pair and rescans, until no '<' with a later '>' is
		// left. "a<br>b<i>c</i>" gives "a bc". A tag with attributes, such as <br class="x">, is
		// removed without a space.
		String s = html;
		int odx, cdx;
		if (s == null) {
			s = ""; //$NON-NLS-1$
		} else {
			odx = s.indexOf('<');
			cdx = s.indexOf('>', odx + 1);
			while ((odx != -1) && (cdx != -1)) {
				s = "br".equals(s.substring(odx + 1, cdx).trim().toLowerCase(getLocale())) || "/br".equals(s.substring(odx + 1, cdx).trim().toLowerCase(getLocale())) || "br/".equals(s.substring(odx + 1, cdx).trim().toLowerCase(getLocale())) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						|| "p".equals(s.substring(odx + 1, cdx).trim().toLowerCase(getLocale())) || "/p".equals(s.substring(odx + 1, cdx).trim().toLowerCase(getLocale())) || "p/".equals(s.substring(odx + 1, cdx).trim().toLowerCase(getLocale())) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						|| "hr".equals(s.substring(odx + 1, cdx).trim().toLowerCase(getLocale())) || "/hr".equals(s.substring(odx + 1, cdx).trim().toLowerCase(getLocale())) || "hr/".equals(s.substring(odx + 1, cdx).trim().toLowerCase(getLocale())) ? s.substring(0, odx) + ' ' + s.substring(cdx + 1) : s.substring(0, odx) + s.substring(cdx + 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				odx = s.indexOf('<');
				cdx = s.indexOf('>', odx + 1);
			}
		}
		return s;
	}

	/**
	 * Only the exact "<br>" is matched, in any case; "<br/>" and "<br />" are left as they are.
	 */
	public static String brToSpace(String text) {
		String s = text;
		int index;
		if (s == null) {
			s = ""; //$NON-NLS-1$
		} else {
			index = s.toLowerCase(getLocale()).indexOf("<br>"); //$NON-NLS-1$
			while (index > -1) {
				s = s.substring(0, index) + ' ' + s.substring(index + 4);
				index = s.toLowerCase(getLocale()).indexOf("<br>"); //$NON-NLS-1$
			}
		}
		return s;
	}

	/**
	 * The object's text first has its <br> tags turned into spaces, so they are not escaped into
	 * visible text.
	 */
	public static String escapeHtml(Object html, boolean escapeAll) {
		return html == null ? "" : escapeHtml(brToSpace(html.toString()), escapeAll); //$NON-NLS-1$
	}

	public static String escapeHtml(String html) {
		return escapeHtml(html, false);
	}

	public static String escapeHtml(String html, boolean escapeAll) {
		StringBuffer buf;
		char c;
		String s;
		if (html == null) {
			s = ""; //$NON-NLS-1$
		} else {
			buf = new StringBuffer(html);
			for (int z = 0; z < buf.length(); z++) {
				c = buf.charAt(z);
				// With escapeAll, characters below 32 or above 255 become numeric entities: a tab
				// gives "&#9;" and a newline gives "&#10;".
				if (escapeAll && ((c > 255) || (c < 32))) {
					buf.setCharAt(z, '&');
					buf.insert(z + 1, "#;"); //$NON-NLS-1$
					buf.insert(z + 2, String.valueOf((int) c));
					continue;
				}
				s = null;
				switch (c) {
				case '&':
					s = "amp;"; //$NON-NLS-1$
					break;
				case '<':
					s = "lt;"; //$NON-NLS-1$
					break;
				case '>':
					s = "gt;"; //$NON-NLS-1$
					break;
				case '"':
					s = "quot;"; //$NON-NLS-1$
					break;
				case '\'':
					s = "apos;"; //$NON-NLS-1$
					break;
				case '\u00ae':
					s = "#174;"; //$NON-NLS-1$
					break;
				case '\u00a9':
					s = "#169;"; //$NON-NLS-1$
					break;
				}
				// The character becomes '&' and the entity body is inserted after it. The loop
				// then passes over that body, which holds no character it would change.
				if (s != null) {
					buf.setCharAt(z, '&');
					buf.insert(z + 1, s);
				}
			}
			s = buf.toString();
		}
		return s;
	}

	// resolves the entities escapeHtml writes (&amp; &lt; &gt; &quot; &apos; &#n;)
	public static String unescapeHtml(String html) {
		return new XmlParser().unescapeXml(html);
	}

	public static String toStringOrEmpty(Object obj) {
		String str = null;
		if (obj == null) {
			str = ""; //$NON-NLS-1$
		} else {
			str = obj.toString();
			if (str == null) {
				str = ""; //$NON-NLS-1$
			}
		}
		return str;
	}

	/**
	 * Whole numbers print without ".0": 3.0 gives "3", 3.5 gives "3.5", and 1e10 goes through
	 * BigDecimal to "10000000000". Because of isNearlyEqual, 2.00000000001 also prints as "2".
	 */
	public static String formatNumber(double n) {
		return isNearlyEqual(Math.floor(n), n) ? n > 2147483647 || n < -2147483648 ? new BigDecimal(n).toString() : String.valueOf((int) n) : String.valueOf(n);
	}

	/**
	 * Breaks at the last space at or before lineLength and joins the lines with "<br>". A word
	 * longer than lineLength is cut at lineLength. "aaa bbb ccc" at 5 gives "aaa<br>bbb<br>ccc".
	 */
	public static String wrapLines(String text, int lineLength, String lineBreak) {
		String t;
		int index, z;
		StringBuffer r;
		String h = text;
		if ((text != null) && (text.length() > lineLength)) {
			t = text;
			r = new StringBuffer(128);
			// z is the starting length 0, so r.length() > z means a line was already appended and
			// a break is due.
			z = r.length();
			while (t.length() > lineLength) {
				if (r.length() > z) {
					r.append("<br>"); //$NON-NLS-1$
				}
				index = t.lastIndexOf(' ', lineLength);
				index = index == -1 ? lineLength : index;
				r.append(t.substring(0, index));
				t = t.substring(t.charAt(index) == ' ' ? index + 1 : index);
			}
			if (r.length() > z) {
				r.append("<br>"); //$NON-NLS-1$
			}
			r.append(t);
			h = r.toString();
		}
		return h;
	}

	public static String wrapText(String text) {
		return wrapLines(text, 60, null);
	}

	/**
	 * Blank text gives the SQL literal NULL. Otherwise each quote is doubled and the text quoted:
	 * it's gives 'it''s'.
	 */
	public static String toSqlString(String s) {
		if (isBlank(s)) {
			return "NULL"; //$NON-NLS-1$
		}
		int z;
		for (z = s.length() - 1; z >= 0; z--) {
			if (s.charAt(z) == '\'') {
				s = s.substring(0, z) + "''" + s.substring(z + 1); //$NON-NLS-1$
			}
		}
		return '\'' + s + '\'';
	}

	// returns a string with \n replaced by <br>
	public static String newlinesToBr(String text) {
		String s = text;
		if (s == null) {
			s = ""; //$NON-NLS-1$
		} else if (text.indexOf('\n') != -1) {
			s = newlinesToBr(new StringBuffer(text)).toString();
		}
		return s;
	}

	// converts all \n in the buffer to <br>
	public static StringBuffer newlinesToBr(StringBuffer text) {
		// Changes the given buffer in place and returns it: each '\n' becomes '<' and "br>" is
		// inserted after it, so a preceding '\r' stays.
		int index;
		index = indexOfChar(text, '\n', 0);
		while (index != -1) {
			text.setCharAt(index, '<');
			text.insert(++index, "br>"); //$NON-NLS-1$
			index = indexOfChar(text, '\n', index);
		}
		return text;
	}

	// finds the first occurrence of a character in a StringBuffer, starting at startIndex
	public static int indexOfChar(StringBuffer text, char c, int startIndex) {
		int len;
		int index = -1;
		len = text == null ? 0 : text.length();
		// A negative startIndex is treated as 0, and a null buffer gives -1.
		for (int z = Math.max(0, startIndex); z < len; z++) {
			if (text.charAt(z) == c) {
				index = z;
				break;
			}
		}
		return index;
	}

	public static String newlinesToXhtmlBr(String text) {
		String s = text;
		int index;
		if (s == null) {
			s = ""; //$NON-NLS-1$
		} else {
			index = s.indexOf('\n');
			while (index != -1) {
				s = s.substring(0, index) + "<br />" + s.substring(index + 1); //$NON-NLS-1$
				index = s.indexOf('\n');
			}
		}
		return s;
	}

	/**
	 * The match is case-insensitive, while xhtmlBrToNewline below matches only the exact "<br />".
	 */
	public static String brToNewline(String str) {
		String s = str;
		int index;
		if (s == null) {
			s = ""; //$NON-NLS-1$
		} else {
			index = s.toLowerCase(getLocale()).indexOf("<br>"); //$NON-NLS-1$
			while (index != -1) {
				s = s.substring(0, index) + '\n' + s.substring(index + 4);
				index = s.toLowerCase(getLocale()).indexOf("<br>"); //$NON-NLS-1$
			}
		}
		return s;
	}

	public static String xhtmlBrToNewline(String str) {
		String s = str;
		int index;
		if (s != null) {
			index = s.indexOf("<br />"); //$NON-NLS-1$
			while (index != -1) {
				s = s.substring(0, index) + '\n' + s.substring(index + 6);
				index = s.indexOf("<br />"); //$NON-NLS-1$
			}
		}
		return s;
	}

	/**
	 * Upper-cases the text but keeps each ß, which String.toUpperCase would turn into "SS";
	 * "straße" gives "STRAßE".
	 */
	public static String uppercaseWithSharpS(String str) {
		StringBuffer buf;
		String s = null;
		int index;
		int last;
		if (str != null) {
			index = str.indexOf('\u00df');
			last = 0;
			buf = new StringBuffer(32);
			while (index != -1) {
				buf.append(str.substring(last, index).toUpperCase(getLocale()));
				buf.append('\u00df');
				last = index + 1;
				index = str.indexOf('\u00df', last);
			}
			buf.append(str.substring(last, str.length()).toUpperCase(getLocale()));
			s = buf.toString();
		}
		return s;
	}

	/**
	 * Finds the directory around this class's class file. Errors lead to a shorter path, not an
	 * exception.
	 */
	public static String getClassDirectory() {
		String className;
		URL url;
		String path;
		int index;
		className = '/' + (ownerClass != null ? ownerClass : (ownerClass = loadClassByName("unnamed.StringUtils"))).getName().replace('.', '/') + ".class"; //$NON-NLS-1$ //$NON-NLS-2$
		// gets the url that points to the StringUtils class file
		url = (ownerClass != null ? ownerClass : (ownerClass = loadClassByName("unnamed.StringUtils"))).getResource(className); //$NON-NLS-1$
		path = ""; //$NON-NLS-1$
		if ((url != null) && ((path = url.getPath()) != null) && (path.length() > className.length())) {
			// Removes the class's path plus the character before it. For a jar,
			// "file:/x/app.jar!/unnamed/StringUtils.class" becomes "file:/x/app.jar", and cutting
			// at the last '/' leaves "file:/x". For a classes directory the result is the parent
			// of that directory.
			path = path.substring(0, path.length() - className.length() - 1);
			index = path.lastIndexOf('/');
			if (index == -1) {
				index = path.lastIndexOf(File.separatorChar);
			}
			if (index != -1) {
				path = path.substring(0, index);
			}
			if (path.startsWith("file:")) { //$NON-NLS-1$
				path = path.substring(5, path.length()).replace('/', File.separatorChar);
				path += File.separatorChar;
				// replace %20 by blanks
				index = path.indexOf("%20"); //$NON-NLS-1$
				while (index != -1) {
					path = path.substring(0, index) + ' ' + path.substring(index + 3);
					index = path.indexOf("%20"); //$NON-NLS-1$
				}
			}
		}

		if (path != null) {
			// Leading characters are dropped until the path exists, so "/C:/x/" becomes "C:/x/".
			// If nothing exists the path becomes "", and getAbsolutePath then yields the working
			// directory.
			while ((path.length() > 0) && !fileExists(path)) {
				path = path.substring(1);
			}
			try {
				path = ensureTrailingSeparator(new File(path).getAbsolutePath());
			} catch (SecurityException se) {
				// keep the path found so far
			}
		}
		return path;
	}

	/**
	 * Looks in the given directory, or the class directory when it is null. If the file is not
	 * there, the classpath resource is copied to a temporary file that is deleted on exit.
	 */
	public static String resolveResource(String resourceFileName, String directory) {
		String file;
		file = (directory == null ? getClassDirectory() : ensureTrailingSeparator(directory)) + resourceFileName;
		if (!fileExists(file)) {
			file = extractResourceToCache(resourceFileName, true);
		}
		return file;
	}

	public static boolean fileExists(String fileName) {
		boolean exists = false;
		if (fileName != null) {
			try {
				exists = new File(fileName).exists();
			} catch (SecurityException se) {
				exists = false;
			}
		}
		return exists;
	}

	/**
	 * Makes an independent copy by writing the object to bytes and reading it back. It returns
	 * null for objects that are not Serializable and when serializing fails, for example when a
	 * member is not serializable; the failure is logged.
	 */
	public static Object deepCopy(Object obj) {
		Object o = null;
		byte[] buf;
		ByteArrayOutputStream baos;
		ObjectOutputStream oos;
		if (obj instanceof Serializable) {
			try {
				buf = null;
				if (obj != null) {
					baos = new ByteArrayOutputStream();
					oos = new ObjectOutputStream(baos);
					oos.writeObject(obj);
					oos.flush();
					buf = baos.toByteArray();
					oos.close();
					baos.close();
				}
				o = deserialize(buf, false);
			} catch (IOException ioe) {
				Logger2.getInstance().logThrowable(ioe, 4);
			}
		}
		return o;
	}

	public static InputStream toInputStream(ByteArrayOutputStream baos) {
		return new ByteArrayInputStream(baos.toByteArray());
	}

	// the text as ISO-8859-1 bytes, the encoding the exported pages declare
	public static InputStream toInputStream(String text) {
		// Characters outside ISO-8859-1 are encoded as '?' by getBytes.
		try {
			return new ByteArrayInputStream(toStringOrEmpty(text).getBytes("ISO-8859-1")); //$NON-NLS-1$
		} catch (UnsupportedEncodingException usee) {
			throw new IllegalStateException(usee.getMessage());
		}
	}

	/**
	 * When compressed is set, the bytes are read through a GZIPInputStream. Null gives null, and a
	 * missing class is rethrown through ExceptionFactory.wrapIO.
	 */
	public static Object deserialize(byte[] serializedObject, boolean compressed) throws IOException {
		ByteArrayInputStream bais;
		InputStream is;
		ObjectInputStream ois;
		Object deserializedObject = null;
		if (serializedObject != null) {
			try {
				bais = new ByteArrayInputStream(serializedObject);
				is = compressed ? new GZIPInputStream(bais) : null;
				ois = new ObjectInputStream(is != null ? is : bais);
				deserializedObject = ois.readObject();
				ois.close();
				if (is != null) {
					is.close();
				}
				bais.close();
			} catch (ClassNotFoundException cnfe) {
				throw ExceptionFactory.getInstance().wrapIO(cnfe);
			}
		}
		return deserializedObject;
	}

	/**
	 * Tabs become spaces and runs of spaces collapse to one; characters unusable in file names
	 * become '_'. replaceUmlauts runs last, so "a:b  c" gives "a_b c".
	 */
	public static String sanitizeFileName(String fileName) {
		String s = fileName;
		int index;
		if (fileName != null) {
			s = s.replace('\t', ' ');
			index = s.indexOf("  "); //$NON-NLS-1$
			while (index != -1) {
				s = s.substring(0, index) + ' ' + s.substring(index + 2);
				index = s.indexOf("  "); //$NON-NLS-1$
			}
			s = replaceUmlauts(s.replace('\\', '_').replace('/', '_').replace(':', '_').replace('*', '_').replace('?', '_').replace('"', '_').replace('<', '_').replace('>', '_').replace('|', '_').replace('&', '_').replace('\'', '_'));
		}
		return s;
	}

	/**
	 * Changes text only after setTransliterateUmlauts(true). Spaces become '_', é becomes e, and
	 * each umlaut or ß becomes two letters: "Größe" gives "Groesse".
	 */
	public static String replaceUmlauts(String text) {
		String txt;
		String s;
		int z;
		char c;
		int len;
		final char[] umlauts = new char[] { '\u00e4', '\u00f6', '\u00fc', '\u00c4', '\u00d6', '\u00dc', '\u00df' };
		final String[] umlautReplacements = new String[] { "ae", "oe", "ue", "Ae", "Oe", "Ue", "ss" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		StringBuffer statsBuf;
		if (transliterateUmlauts) {
			len = text == null ? 0 : text.length();
			if (len > 0) {
				s = text.replace(' ', '_');
				s = s.replace('\u00E9', 'e');
			} else {
				s = text;
			}
			txt = s;
			statsBuf = null;
			// Walking from the end keeps the lower indexes valid after a replacement makes the
			// buffer longer.
			for (z = len - 1; z >= 0; z--) {
				c = txt.charAt(z);
				for (int x = 0; x < umlauts.length; x++) {
					if (c == umlauts[x]) {
						if (statsBuf == null) {
							statsBuf = new StringBuffer(txt);
						}
						statsBuf.replace(z, z + 1, umlautReplacements[x]);
					}
				}
			}
			txt = statsBuf == null ? txt : statsBuf.toString();
		} else {
			txt = text;
		}
		return txt;
	}

	/**
	 * Ensures exactly the leading '/' that Class.getResourceAsStream needs for a path from the
	 * classpath root: "help/x.properties" gives "/help/x.properties".
	 */
	public static String resourcePath(String filename) {
		String result;
		int slashIndex;
		slashIndex = filename.lastIndexOf('/');
		if (slashIndex == -1) {
			result = '/' + filename;
		} else {
			result = filename.charAt(0) == '/' ? filename : '/' + filename;
		}
		return result;
	}

	/**
	 * Returns null when no such resource is on the classpath.
	 */
	public static InputStream openResource(String filename) {
		Class c;

		c = ownerClass != null ? ownerClass : (ownerClass = loadClassByName("unnamed.StringUtils"));
		return c.getResourceAsStream(resourcePath(filename));
	}

	// reads the classpath resource at resourcePath (e.g. from resourcePath(String)) completely;
	// name only serves the message of the IOException thrown when there is no such resource
	public static byte[] readResource(String resourcePath, String name, boolean closeStream) throws IOException {
		return readAllBytes(openResource(resourcePath), name, closeStream);
	}

	// file name of a resource next to the program (the class directory), whether it exists or not
	public static String getResourcePath(String resourceName) {
		return getClassDirectory() + resourceName;
	}

	// the given file if it exists, else the classpath resource copied to the cache (see
	// extractResourceToCache); null if neither is there
	public static String loadResource(String fileName, String resourceName, boolean deleteOnExit) {
		return fileExists(fileName) ? fileName : extractResourceToCache(resourceName, deleteOnExit);
	}

	/**
	 * Characters above 127 become '%' followed by their char value in hex, not their UTF-8 bytes:
	 * 'ä' (228) gives "%E4". Loading continues over the inserted digits, which are all below 128.
	 */
	public static String percentEncode(String in) {
		StringBuffer buf;
		int z, value;
		String s;
		if (in == null) {
			s = ""; //$NON-NLS-1$
		} else {
			buf = new StringBuffer((in.length() * 5) / 4);
			buf.append(in);
			for (z = 0; z < buf.length(); z++) {
				value = buf.charAt(z);
				if (value > 127) {
					buf.setCharAt(z, '%');
					buf.insert(z + 1, Integer.toHexString(value).toUpperCase(getLocale()));
				}
			}
			s = buf.toString();
		}
		return s;
	}

	/**
	 * @param baseFilename
	 *            name of the file to load without ending (e.g. help/Help)
	 * @param languageISO
	 *            ISO language suffix, e.g. "de"
	 * @param webTree
	 *            path part of the URL to resolve the resource from the web dir;
	 *            can be null
	 * @return Properties
	 */
	public static Properties loadProperties(String baseFilename, String languageISO, String webTree) throws IOException {
		String filename;
		InputStream is;
		GZIPInputStream gis;
		Properties p;

		// Tried in order: the classpath resource "<base>_<lang>.properties"; when webTree is null,
		// a file of that name without its directories in the working directory; then "<name>.gz"
		// from the classpath; then webTree + "<name>.gz" as a URL. If all fail,
		// FileNotFoundException is thrown.
		filename = baseFilename + '_' + languageISO.toLowerCase(getLocale());
		is = StringUtils.openResource(filename + ".properties"); //$NON-NLS-1$
		if ((is == null) && (webTree == null)) {
			directOpen: {
				// This shortened name is also the one used for the .gz lookups below, so
				// "help/Help_de" is then searched as "Help_de.gz".
				filename = filename.substring(filename.lastIndexOf('/') + 1);
				if (StringUtils.fileExists(filename + ".properties")) { //$NON-NLS-1$
					is = new FileInputStream(filename + ".properties"); //$NON-NLS-1$
					break directOpen;
				}
				is = null;
			}
		}
		OpenStreams: {
			if (is == null) {
				gis = null;
				is = StringUtils.openResource(filename + ".gz"); //$NON-NLS-1$
				if ((is == null) && (webTree != null)) {
					is = (new URL(webTree + filename + ".gz")).openStream(); //$NON-NLS-1$
				}
				if (is == null) {
					throw new FileNotFoundException(baseFilename + " not found!"); //$NON-NLS-1$
				} else {
					p = new Properties();
					try {
						gis = new GZIPInputStream(is);
						p.load(gis);
					} finally {
						if (gis != null) {
							gis.close();
						}
						if (is != null) {
							is.close();
						}
					}
				}
				break OpenStreams;
			}
			p = new Properties();
			try {
				p.load(is);
			} finally {
				is.close();
			}
		}
		return p;
	}

	/**
	 * Two uppercase hex digits per byte. Negative bytes are shifted by 256 first, so -1 gives
	 * "FF"; null gives "".
	 */
	public static String bytesToHex(byte[] bytes) {
		int len, value;
		char[] s;
		char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		len = bytes == null ? 0 : bytes.length;
		s = new char[len * 2];
		for (int z = 0; z < len; z++) {
			value = bytes[z];
			value = value < 0 ? 256 + value : value;
			s[z * 2] = hexDigits[value / 16];
			s[z * 2 + 1] = hexDigits[value % 16];
		}
		return String.valueOf(s);
	}

	public static byte[] hexToBytes(String hex) {
		int len, index;
		String hexDigits;
		len = hex == null ? 0 : hex.length();
		// Reads pairs of digits from "0123456789ABCDEF"; an odd final character is ignored.
		byte[] bytes = new byte[len / 2];
		hexDigits = "0123456789ABCDEF"; //$NON-NLS-1$
		for (int z = 0; z < bytes.length; z++) {
			index = 16 * hexDigits.indexOf(hex.charAt(z * 2)) + hexDigits.indexOf(hex.charAt(z * 2 + 1));
			bytes[z] = (byte) (index > 127 ? index : index - 256);
		}
		return bytes;
	}

	/**
	 * Returns the first matching index, or -1 for no match or a null array; indexOfInt below works
	 * the same way.
	 */
	public static int indexOfByte(byte[] array, byte b) {
		int len, index;
		index = -1;
		len = array == null ? 0 : array.length;
		for (int z = 0; z < len; z++) {
			if (array[z] == b) {
				index = z;
				break;
			}
		}
		return index;
	}

	public static int indexOfInt(int[] array, int value) {
		int len, index;
		index = -1;
		len = array == null ? 0 : array.length;
		for (int z = 0; z < len; z++) {
			if (array[z] == value) {
				index = z;
				break;
			}
		}
		return index;
	}

	private StringUtils() {
	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError, so callers of ownerClass get no checked
	 * exception.
	 */
	private static Class loadClassByName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	// Names the process chart (ActivityDialog) calls.

	/**
	 * The start of the next image source in an HTML text (see indexOfImageSrc): the index after
	 * the opening quote of src="...", or -1.
	 */
	public static int findQuote(String text, int fromIndex) {
		return indexOfImageSrc(text, fromIndex);
	}

	/**
	 * @return the number in the text, 0 when it is none (see toInt)
	 */
	public static int parseInt(String text) {
		// Goes through toInt with its default of -1, which text that is not a number also yields.
		return toInt(text);
	}

	/**
	 * @return the text of the object, "" for null (see toStringOrEmpty)
	 */
	public static String toNonNullString(Object obj) {
		return toStringOrEmpty(obj);
	}

	/**
	 * @return the text of the object, null for null
	 */
	public static String toStringOrNull(Object obj) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * A message for a dialog: an HTML text whose line breaks are kept. Null gives "".
	 */
	public static String toHtml(String message) {
		// Escapes with escapeAll off so the newlines survive as characters for newlinesToBr, which
		// turns them into <br>.
		return "<html>" + newlinesToBr(escapeHtml(toStringOrEmpty(message))) + "</html>";
	}

	/**
	 * Same as toHtml.
	 */
	public static String formatMessage(String message) {
		return toHtml(message);
	}

	/**
	 * A name as it is shown, trimmed; "" for null.
	 */
	public static String formatName(String name) {
		return toStringOrEmpty(name).trim();
	}

	/**
	 * The text shown on a shape: trimmed, null when it is blank.
	 */
	public static String toDisplayText(String text) {
		return toTrimmedString(text);
	}

	/**
	 * The label of an arrow: trimmed, null when it is blank.
	 */
	public static String toLabel(String text) {
		return toTrimmedString(text);
	}

	/**
	 * The position code a shape keeps in its user data (a boxed number), 0 when it has none.
	 */
	public static int positionOf(Object code) {
		// Goes through toInt, so a missing or non-numeric code gives -1.
		return toInt(code);
	}
}
