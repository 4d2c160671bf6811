/*
 * Recognises file extensions and filters files by image suffix. matchesExtension builds its
 * extension list once, on first use, and caches it in extensions. accept works on its own and
 * admits directories plus .gif, .png and .jpg names.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

public final class ImageFileFilter implements EmptyStrings, FileFilter {

	public ImageFileFilter(AppWindow appwindow) {
		label = null;
		settings = appwindow;
	}

	/**
	 * Returns false for a null s or when flag is true. The first such call builds the list: six
	 * document extensions, then ImagePanel's codec formats or five image fallbacks, plus five
	 * media extensions when javax.media.Manager loads. With no codecs and no such class the list
	 * holds 11 entries. Matching is exact and case-sensitive.
	 */
	public final boolean matchesExtension(String s, boolean flag) {
		boolean flag1 = false;
		if (s != null && !flag) {
			int k = extensions == null ? 0 : extensions.length;
			if (extensions == null) {
				String as[];
				int j = (as = ImagePanel.getCodecFormats()) == null ? 0
						: as.length;
				String as1[];
				int l = (as1 = new String[] { "htm", "html", "txt", "rtf", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						"mpi", "mpic" }).length; //$NON-NLS-1$ //$NON-NLS-2$
				String as2[] = new String[k = l + (j > 0 ? j : 5)];
				System.arraycopy(as1, 0, as2, 0, l);
				if (j > 0) {
					System.arraycopy(as, 0, as2, l, j);
				} else {
					as2[l] = "jpeg"; //$NON-NLS-1$
					as2[l + 1] = "jpg"; //$NON-NLS-1$
					as2[l + 2] = "jpe"; //$NON-NLS-1$
					as2[l + 3] = "gif"; //$NON-NLS-1$
					as2[l + 4] = "png"; //$NON-NLS-1$
				}
				try {
					Class.forName("javax.media.Manager"); //$NON-NLS-1$
					String as3[] = as2;
					as2 = new String[k + 5];
					System.arraycopy(as3, 0, as2, 0, k);
					as2[k] = "mp3"; //$NON-NLS-1$
					as2[k + 1] = "mpg"; //$NON-NLS-1$
					as2[k + 2] = "mpeg"; //$NON-NLS-1$
					as2[k + 3] = "mpe"; //$NON-NLS-1$
					as2[k + 4] = "avi"; //$NON-NLS-1$
					k += 5;
				} catch (ClassNotFoundException classnotfoundexception) {
					Logger2.getInstance().logThrowable(classnotfoundexception,
							0);
				}
				extensions = as2;
			}
			for (int i = 0; i < k && !(flag1 = extensions[i].equals(s)); i++) {
			}
		}
		return flag1;
	}

	public final boolean accept(File file) {
		String s;
		// Names are lowercased with StringUtils' locale first, so PHOTO.JPG passes. A null file
		// gives null and is rejected.
		if ((s = file == null ? null : StringUtils.toStringOrEmpty((Object) file.getName())
				.toLowerCase(StringUtils.getLocale())) != null
				&& (file.isDirectory() || s.endsWith(".gif") //$NON-NLS-1$
						|| s.endsWith(".png") || s.endsWith(".jpg") //$NON-NLS-1$ //$NON-NLS-2$
				)) {
			return true;
		}
		return false;
	}

	String label;
	private String extensions[];
	final AppWindow settings;

}
