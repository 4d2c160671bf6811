package unnamed;

import java.util.Locale;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Language and look and feel tracker.
 *
 */
public final class LocaleLookTracker
{	//Instance variables
	private String language ;
	private LookAndFeel lookAndFeel ;
	
	//Methods
	/** Creates a new {@code LocaleLookTracker}. */
	public LocaleLookTracker()
	{
		lookAndFeel = UIManager.getLookAndFeel() ;
		language = Locale.getDefault().getLanguage() ;
	}
	
	/**
	 * Answers whether the system locale's language has changed since the last
	 * call to {@link #hasLanguageChanged()}.
	 * @return {@code true} if it has.
	 */
	public final boolean hasLanguageChanged()
	{
		String oldLang = language ;
		language = Locale.getDefault().getLanguage() ;
		return (!StringUtils.isSameOrEmpty(language, oldLang)) ;
	}
	
	/**
	 * Answers whether the system's look and feel has changed since the last
	 * call to {@link #hasLookAndFeelChanged()}.
	 * @return {@code true} if it has.
	 */
	public final boolean hasLookAndFeelChanged()
	{
		LookAndFeel oldLaf = lookAndFeel ;
		lookAndFeel = UIManager.getLookAndFeel() ;
		// Compared by identity, so installing a new instance of the same look and feel counts as a
		// change.
		return (lookAndFeel != oldLaf) ;
	}

}
