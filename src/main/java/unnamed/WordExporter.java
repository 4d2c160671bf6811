/*
 * Drives a running Word instance over COM through Jawin to build a document. The constructor
 * initialises OLE, starts and shows Word, and adds a blank document. It caches that document's
 * Bookmarks, Hyperlinks and Paragraphs collections and builds a set of ParagraphFormat presets.
 * Callers then append styled paragraphs, fill bookmarks, add borders, header pictures and a table
 * of contents, and end with saveAndClose, which saves, quits Word and releases every cached
 * pointer through clearListener. Many steps act on Word's shared Selection, so a call that selects
 * a range must come before the call that types into it. COM failures go to handleError, which can
 * tear the exporter down.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.jawin.COMException;
import org.jawin.DispatchPtr;
import org.jawin.win32.Ole32;

/**
 * Creates a Word document, displays it and fills it with text.
 *
 */
public class WordExporter extends BackgroundTask {

	/**
	 * Boxed integer arguments shared by many COM calls. One value can fill different roles, e.g.
	 * collapseStart is passed as Collapse direction, MoveLeft unit, MoveRight extend flag and
	 * Styles.Add type, so each name fits only some of its uses.
	 */
	public static final Integer collapseStart = ExceptionFactory.getInstance().box(1);
	public static final Integer maximized = ExceptionFactory.getInstance().box(2);
	/**
	 * Used as the GoTo target in insertTableOfContents and as the view Type in insertHeaderImage.
	 */
	private static Integer goToTarget = ExceptionFactory.getInstance().box(3);
	public static final Integer endOfLine = ExceptionFactory.getInstance().box(5);

	/**
	 * Fetched once in the constructor and reused by every method. clearListener sets them to null,
	 * after which getDispatch throws for them.
	 */
	private DispatchPtr wordApp, document, bookmarks, hyperlinks, paragraphs;
	/**
	 * Presets chosen by the format index in applyStyle and applyHeadingStyle. defaultStyle,
	 * quoteStyle and footerStyle start as the very same object as normalStyle, so a field changed
	 * on one shows in the others until setStyle replaces it.
	 */
	private ParagraphFormat defaultStyle, normalStyle, headingStyle,	captionStyle, titleStyle, boldStyle, quoteStyle, footerStyle,
		bulletStyle, bulletIndentStyle;
	/**
	 * Each entry is a two-element List holding a newly created Style pointer and its Integer
	 * outline level (level + 1). applyHeadingStyle fills it and insertTableOfContents reads it.
	 */
	private List headingList;

	/**
	 * Marker placed before and after image paths in the text, later replaced by the pictures.
	 */
	private final String imageMarker;

	/**
	 * COM is initialised for the calling thread before any DispatchPtr is created. If Word cannot
	 * be started, that initialisation is undone before the error is rethrown as
	 * InstantiationException.
	 */
	public WordExporter(ErrorReporter parent, String imageMarker_) throws InstantiationException {
		super(parent);
		try{
			Ole32.CoInitialize();
		} catch(COMException e){
			throw ExceptionFactory.getInstance().wrapInstantiation(
					e, "Error while initialialize OLE-interface: ");
		}

		// replaceImageMarkers later searches the document for marker, space, path, space, marker,
		// so the marker length decides where the path is cut out.
		imageMarker = (imageMarker_ != null ? imageMarker_ : "|||||||||" + '|');
		try  {
			wordApp = new DispatchPtr("Word.Application");
			wordApp.put("WindowState", maximized);
			wordApp.put("Visible", true);
			wordApp.put("WindowState", maximized);
			wordApp.invoke("Activate");
			// ActiveDocument below then resolves to this newly added blank document.
			getDispatch(wordApp, "Documents").invoke("Add");

			document = getDispatch(wordApp, "ActiveDocument");
			bookmarks = getDispatch(document, "Bookmarks");
			hyperlinks = getDispatch(document, "Hyperlinks");
			paragraphs = getDispatch(document, "Paragraphs");
		} catch(COMException e){
			try {
				Ole32.CoUninitialize();
			} catch(COMException er){
				Logger2.getInstance().logThrowable(er, 4);
			}
			throw ExceptionFactory.getInstance().wrapInstantiation(
					e, "Error while initialialize word: ");
		}

		headingList = new ArrayList();
		normalStyle = new ParagraphFormat(3f, 0, 10f, false, 0f, 0f, false, "Arial", 0, null);
		defaultStyle = normalStyle;
		headingStyle = new ParagraphFormat(12f, 6f, 11f, true, 0f, 0f, false, "Arial", 0, null);
		captionStyle = new ParagraphFormat(3f, 0, 10f, true, 0f, 0f, true, "Arial", 0, null);
		titleStyle = new ParagraphFormat(12f, 6f, 12f, true, 0f, 0f, false, "Arial", 1, null);
		boldStyle = new ParagraphFormat(3f, 0, 10f, false, 0f, 0f, false, "Arial", 1, null);
		quoteStyle = normalStyle;
		footerStyle = normalStyle;
		// Both bullet presets carry the name of a ListFormat method that applyStyle invokes on the
		// paragraph. setIndent later moves their left indent to indent + 20.
		bulletStyle = new ParagraphFormat(3f, 0, 10f, false, 20f, 0f, false, "Arial", 0, "ApplyBulletDefault");
		bulletIndentStyle = new ParagraphFormat(3f, 0, 10f, false, 20f, 0f, false, "Arial", 0, "ApplyBulletDefault");
	}

	/**
	 * @return	name of this export task
	 */
	public final String doWork(){
		return "WordExport";
	}

	/**
	 * Drops all COM pointers and presets, then balances the constructor's CoInitialize. A failure
	 * to uninitialise is only logged, so the superclass cleanup still runs.
	 */
	public void clearListener(){
		if(headingList != null){
			headingList.clear();
			headingList = null;
		}
		hyperlinks = bookmarks = paragraphs = document = wordApp = null;
		defaultStyle = normalStyle = boldStyle
								   = headingStyle
								   = captionStyle
								   = titleStyle
								   = headingStyle
								   = quoteStyle
								   = footerStyle
								   = bulletStyle
								   = bulletIndentStyle = null;

		try{
			Ole32.CoUninitialize();
		} catch(COMException er){
			Logger2.getInstance().logThrowable(er, 4);
		}
		super.clearListener();
	}

	/**
	 * Logs the error and shuts down when Word is no longer reachable.
	 * @param ex Exception that occurred
	 */
	public void handleError(final Throwable ex) {
		// Every error is logged. Only a message containing one of two fixed error codes, while no
		// join has been requested, stops the exporter: it waits, clears all state and throws
		// IllegalStateException with the message. Otherwise the caller carries on.
		if (ex != null) {
			Logger2.getInstance().logThrowable(ex, 3);

			String msg = ex == null ? "" : StringUtils.toStringOrEmpty(ex.getMessage());
			if((msg.indexOf("800706ba") > -1) || (msg.indexOf("80010001") > -1)) {
				if(!joinRequested){
					super.awaitCompletion(false);
					clearListener();
					throw new IllegalStateException(msg);
				}
			}
		}
	}

	/**
	 * A null range is not selected, so the result is then just the current selection.
	 */
	public final DispatchPtr selectAndGetSelection(DispatchPtr range){
		if(range != null)
			range.invoke("Select");
		return getSelection();
	}

	/**
	 * Subclasses may return a different file; a returned file other than the given path is
	 * scheduled for deletion at JVM exit.
	 */
	protected String resolveImagePath(String imagePath) throws IOException {
		// Returns the path unchanged, so by default replaceImageMarkers never schedules a file for
		// deletion.
		return imagePath;
	}

    /**
     * Writes text bookmarks into the Word-Document.
     * @param bMarks the keys of bMarks are the names of the bookmarks, and the values the content
     */
    public final void writeBookmarks(Hashtable bMarks) {
        // The catch encloses the whole walk, so a COM error on one bookmark, such as a key naming
        // no bookmark, skips all remaining keys and the image replacement.
        Enumeration e = bMarks.keys();
        try{
			DispatchPtr range;
        	String key;
			// Marker strings from BMrtf values. They are turned into pictures only after every
			// bookmark is written.
			List images = new ArrayList();
        	while (e.hasMoreElements()) {
                key = StringUtils.toStringOrEmpty(e.nextElement());
                String value = StringUtils.toStringOrEmpty(bMarks.get(key));
				DispatchPtr tmpBookmark = getItemByName(bookmarks, key);
				range = getDispatch(tmpBookmark, "Range");

                // The key prefix picks the handling: BMgrafik inserts the value as a picture path,
                // BMlink builds a hyperlink, and any other key types the value as text.
                if (key.startsWith("BMgrafik")) {
					insertPicture(range, value);
          		} else if (key.startsWith("BMlink")) {
					DispatchPtr linkRange = selectAndGetSelection(range);
					// Expects a value like 'Spec (v2) DocPath=spec.doc'. The text before ' (' plus
					// a space becomes the link text 'Spec ', and everything after 'DocPath='
					// becomes the target 'spec.doc'. The value must contain ' (', because its
					// index is used directly as a substring end.
					int iDocPath = value.indexOf(" (");
					String linkText = value.substring(0, iDocPath);
					linkText += ' ';

					int iReference = value.indexOf("DocPath=");
					String docPath = value.substring(iReference + 8);
					linkRange.invoke("Collapse", collapseStart);
					// With a blank target, only the text before 'DocPath=' is typed and no link is
					// made.
					if (StringUtils.isBlank(docPath)) {
						linkRange.invoke("TypeText", value.substring(0, iReference));
					} else {
						// The link text is typed, then the cursor moves back over it and forward
						// again while extending, so exactly the typed text is selected for
						// Hyperlinks.Add.
						Integer typLength = ExceptionFactory.getInstance().box(linkText.length());
						linkRange.invoke("TypeText", linkText);
						linkRange.invoke("MoveLeft", collapseStart, typLength);
						linkRange.invoke("MoveRight", collapseStart, typLength, collapseStart);
						try{
							hyperlinks.invoke("Add", getDispatch(linkRange, "Range"), docPath);
							// The bookmark range is reselected and the cursor sent to the line
							// end. The part from ' (' up to 'DocPath=', e.g. ' (v2) ', is then
							// appended after the link.
							linkRange = selectAndGetSelection(range);
							linkRange.invoke("EndKey");
							getDispatch(linkRange, "Range").invoke("InsertAfter", value.substring(iDocPath, iReference));
						} catch(COMException ex){
							handleError(ex);
						}
					}
          		} else {
					DispatchPtr bmRange = selectAndGetSelection(range);
					bmRange.invoke("Collapse", collapseStart);
					// BMrtf values are HTML. Each img tag becomes marker-wrapped path text,
					// remaining tags are stripped, and entities are unescaped only when an
					// ampersand is present.
					if (key.startsWith("BMrtf")) {
						String rtfContent = value;
						int imgStart = value.indexOf("<img ");
						// The four indexes are found in sequence, and each becomes -1 once an
						// earlier one is missing. The loop therefore runs only for a tag with a
						// src attribute, a closing quote and a later '>'.
						int srcStart = imgStart > -1 ? value.indexOf(" src=\"", imgStart + 1) : -1;
						int srcEnd = srcStart > -1 ? value.indexOf('"', srcStart + 6) : -1;
						int srcClose = srcEnd > -1 ? value.indexOf('>', srcEnd + 1) : -1;
						// replace each <img> tag by its source path enclosed in image markers
						while(srcClose > -1){
							// For '<img src="a.png">', srcStart is 4 and srcEnd is 15, so the path
							// is characters 10 to 14, 'a.png'. The tag up to its '>' at 16 is
							// replaced.
							String path = rtfContent.substring(srcStart + 6, srcEnd);
							String sub = imageMarker + ' ' + path + ' ' + imageMarker;
							rtfContent = rtfContent.substring(0, imgStart)
									   + sub
									   + rtfContent.substring(srcClose + 1);
							images.add(sub);

							// The search restarts from the string's beginning, because the
							// replacement shifts every later index.
							imgStart = rtfContent.indexOf("<img ");
							srcStart = imgStart > -1 ? rtfContent.indexOf(" src=\"", imgStart + 1) : -1;
							srcEnd = srcStart > -1 ? rtfContent.indexOf('"', srcStart + 6) : -1;
							srcClose = srcEnd > -1 ? rtfContent.indexOf('>', srcEnd + 1) : -1;
						}
						rtfContent = StringUtils.stripHtmlTags(rtfContent);
						if(rtfContent.indexOf('&') > -1){
							rtfContent = new XmlParser().unescapeXml(rtfContent);
						}
						// The trailing carriage return closes the typed text as its own paragraph.
						bmRange.invoke("TypeText", rtfContent + '\r');
					}
					else	bmRange.invoke("TypeText", value + '\r');
           		}
            }
			if (!images.isEmpty()) replaceImageMarkers(images);
        } catch(COMException ex){
			handleError(ex);
		}
    }

	/**
	 * Each marker string is searched for in the whole document content, in list order, and a
	 * string that Find does not locate is skipped. The found text is removed and the picture is
	 * inserted in its place.
	 */
	private void replaceImageMarkers(List images){
		int count = images.size();
        DispatchPtr dp, range = getDispatch(document, "Content");
		Properties imagePaths = new Properties();
		String imagePath;

		for (int i = 0; i < count; i++){
			selectAndGetSelection(range);
			dp = getDispatch(getSelection(), "Find");

			String imageTag = StringUtils.toStringOrEmpty(images.get(i));

			if (!Boolean.TRUE.equals(dp.invoke("Execute", imageTag))) continue;
			// The marker and one space are cut from each end. With a ten-character marker, start
			// is 11, so a 28-character tag around a six-character path yields characters 11 to 16.
			int start = imageMarker.length() + 1;
			String path = imageTag.substring(start, imageTag.length() - start);

			// Each distinct path is resolved only once, and a resolved file other than the path
			// itself is scheduled for deletion at JVM exit only once.
			imagePath = imagePaths.getProperty(path);
			// An IOException while resolving leaves that marker text in the document, and the loop
			// moves on to the next one.
			try {
				if (imagePath == null) {
					imagePath = resolveImagePath(path);
					imagePaths.setProperty(path, imagePath);
					if (!imagePath.equals(path)) new File(imagePath).deleteOnExit();
				}
				// Find.Execute left the found text selected, so deleting the selection removes the
				// marker and the picture lands where it stood.
				dp = getSelection();
				dp.invoke("Delete");
				insertPicture(dp, imagePath);
			} catch (IOException ie) {
				handleError(ie);
			}
		}
    }


	public final DispatchPtr getBookmarks(){
		return bookmarks;
	}

	/**
	 * -1 stands for a null collection, so countdown loops such as removeEmptyParagraphs do
	 * nothing.
	 */
	public static int getCount(DispatchPtr dp){
		return dp == null ? -1 : StringUtils.toInt(dp.get("Count"));
	}

	/**
	 * A null parent, a missing property and a non-dispatch value all become a COMException, so
	 * callers need only one catch.
	 */
	public static DispatchPtr getDispatch(final DispatchPtr parent, final String propName){
		Object o = parent == null ? null : parent.get(propName);
		if(!(o instanceof DispatchPtr))
				throw new COMException("Invalid dispatch-pointer for " + propName + ": " + o);
		return (DispatchPtr)o;
	}

	public final DispatchPtr getFont(DispatchPtr parent){
		return getDispatch(parent, "Font");	}

	public final DispatchPtr getHyperlinks(){
		return hyperlinks;}

	/**
	 * Word collections count from 1. A non-dispatch result raises the same COMException as in
	 * getDispatch.
	 */
	public final DispatchPtr getItem(DispatchPtr parent, int index){
		Integer num = ExceptionFactory.getInstance().box(index);
		String key = "Item";
		Object o = parent == null ? null : parent.invoke(key, num);
		if(!(o instanceof DispatchPtr))
				throw new COMException("Invalid dispatch-pointer for " + key + " " + num + ": " + o);
		return (DispatchPtr)o;
	}

	/**
	 * Unlike getItem, null arguments give null instead of an exception, and the result is cast
	 * without a type check.
	 */
	public static DispatchPtr getItemByName(DispatchPtr colDp, String name){
		return colDp != null && name != null ? (DispatchPtr)colDp.invoke("Item", name) : null;
	}

	public final DispatchPtr getParagraphs(DispatchPtr docDp){
		// A null argument gives the cached Paragraphs of the main document. Otherwise the given
		// object's own Paragraphs are returned, as saveAndClose and setBorders use for a range or
		// selection.
		return docDp == null ? paragraphs : getDispatch(docDp, "Paragraphs");
	}

	public final DispatchPtr getRange(DispatchPtr parent){
		return getDispatch(parent, "Range");	}

	public final DispatchPtr getSelection(){
		return getDispatch(wordApp, "Selection");	}

	/**
	 * 1 replaces boldStyle, 2 quoteStyle and 3 footerStyle; any other value replaces defaultStyle.
	 * normalStyle is never replaced, so format 0 in applyStyle keeps it.
	 */
	public final void setStyle(int style, ParagraphFormat format){
		if (style == 1)	boldStyle = format;
		else if (style == 2) quoteStyle = format;
		else if (style == 3) footerStyle = format;
		else defaultStyle = format;
	}

	/**
	 * Bullets sit 20 to the right of the given indent, and captions sit at the indent itself. For
	 * example, indent 15 gives 35 for both bullet presets and 15 for captions.
	 */
	public final void setIndent(double indent){
		bulletStyle.leftIndent = indent + 20d;
		bulletIndentStyle.leftIndent = indent + 20d;
		captionStyle.leftIndent = indent;
	}

	/**
	 * appliziert die aktuellen Einstellungen auf den übergebenen Absatz.
	 */
	public final void applyStyle(Object paragraph, int format) {
		// paragraph is either an Integer index into Paragraphs or a property name such as 'Last'.
		// The paragraph is selected first, so the numbering and font calls act on it.
		try {
			DispatchPtr paragraphs_ = getParagraphs(null), range, sel;
			DispatchPtr iter = paragraph instanceof Integer
					? getItem(paragraphs_, ((Integer)paragraph).intValue())
					: getDispatch(paragraphs_, StringUtils.toStringOrEmpty(paragraph));
			sel = selectAndGetSelection(getDispatch(iter, "Range"));

			ParagraphFormat pf = defaultStyle;
			// Formats 0 to 8 pick a preset; any other value keeps defaultStyle, which setStyle can
			// replace.
			switch (format) {
			case 0:  pf = normalStyle;  break;
			case 1:  pf = headingStyle;  break;
			case 2: pf = captionStyle; break;
			case 3:   pf = titleStyle;   break;
			case 4:  pf = bulletStyle;  break;
			case 5: pf = bulletIndentStyle;  break;
			case 6:  pf = boldStyle;  break;
			case 7:  pf = quoteStyle;  break;
			case 8:   pf = footerStyle;   break;
			}

			range = getDispatch(sel, "Font");

			// Bullet formats apply a gallery list template to the selection before the paragraph's
			// own list state is examined.
			if (format == 4) {
				applyNumbering(1, "·");
			} else if (format == 5) {
				applyNumbering(2, "o");
			}

			if (iter != null) {
				DispatchPtr listFormat = ParagraphFormat.getDispatch(ParagraphFormat.getDispatch(iter, "Range"),"ListFormat");
				Object listType = listFormat.get("ListType");
				// A paragraph already in a list of type 2 loses its numbers before the preset's
				// list method, if any, is invoked.
				if (StringUtils.toInt(listType) == 2)	listFormat.invoke("RemoveNumbers");
				if (pf.styleName != null) 	listFormat.invoke(pf.styleName);

				pf.applyParagraphFormat(ParagraphFormat.getDispatch(iter, "Format"));
			}

			pf.applyFont(range);	/* restliche Formatierungen wie Schriftart und -größe */
		} catch (COMException ex) { handleError(ex); }
	}

	/**
	 * Diese Methode fügt einen Block Text im Dokument hinzu.<br>
	 *
	 * @param text Der hinzuzufügende Text.
	 *
	 * @param num Welche Art Absatz.
	 */
	public final boolean appendText(String text, int num, int level) {
		boolean success = false;
		try {
			// Formats the last paragraph, adds a new paragraph and selects the one before it, then
			// applies the heading style for level. Finally it collapses the selection and types
			// the text. Returns false when a COM error reached handleError without it throwing.
			applyStyle("Last", num);
			insertNewParagraph(false);	/* Zeilenumbruch vor Text in gewünschtem Stil */
			DispatchPtr rang = getSelection();
			applyHeadingStyle(level, num);

			rang.invoke("Collapse", collapseStart);
			String tmp = text + '\r';
			rang.invoke("TypeText", tmp);
			success = true;
		} catch (COMException ex) { handleError(ex); }
		return success;
	}

	/**
	 * Methode fügt einen Absatzumbruch ein und wählt den vorletzten Absatz aus.
	 */
	public final boolean insertNewParagraph(boolean falteEnd) {
		// The selection's text is replaced by a carriage return, then paragraph count - 1 is
		// selected; with five paragraphs, that is item 4.
		boolean ok = false;
		try {
			DispatchPtr dp = getSelection();
			DispatchPtr rang = getDispatch(dp, "Range");
			rang.put("Text", String.valueOf('\r'));

			DispatchPtr paragraphs = getParagraphs(null);
			DispatchPtr item = getItem(paragraphs, getCount(paragraphs)-1);
			rang = getDispatch(item, "Range");
			selectAndGetSelection(rang);
			ok = true;
		} catch (COMException ex) { handleError(ex); }

		return ok;
	}

	public final void removeEmptyParagraphs(){
		try{
			DispatchPtr paragraphs = getParagraphs(null), rang;
			int top, i, count = top = getCount(paragraphs);

		    // Walks backwards so a deletion never shifts an index still to be visited. A range one
		    // character long, such as Start 40 and End 41, holds only its paragraph mark.
		    for(i = top; i > 0; i--){
		       	DispatchPtr item = getItem(paragraphs, i);
				rang = getDispatch(item, "Range");
				int end = StringUtils.toInt(rang.get("End"));
				int start = StringUtils.toInt(rang.get("Start"));

				if( (end - start) == 1) rang.invoke("Delete");
			}
		}  catch(COMException err){ handleError(err); }
	}

	public final void removeBookmarks(boolean linksAlso){
		try{
			DispatchPtr item;
			String name;
			int count;
			// Counts down for the same index reason. Bookmarks whose name ends in '_HL' are kept,
			// and all others are deleted.
			for(int i = count = getCount(bookmarks); i > 0; i--){
		    	item = getItem(bookmarks, i);

		        name = (String) item.get("Name");
		        if(!name.endsWith("_HL")) item.invoke("Delete");
			}
		} catch(COMException err){ handleError(err); }
	}

	public final void insertTableOfContents(){
		// Must run after the applyHeadingStyle calls, because only styles recorded in headingList
		// are registered as table-of-contents heading styles, each with its outline level.
		try {
			getSelection().invoke("GoTo", goToTarget, collapseStart);
			DispatchPtr dp = getSelection();
			// collapseStart is the Integer 1 here, so the first paragraph gets the bold preset,
			// format 6.
			applyStyle(collapseStart, 6);

			dp.invoke("GoTo", goToTarget, maximized);
			DispatchPtr dp2 = getDispatch(document, "TablesOfContents");

			DispatchPtr dp3 = getSelection();
			dp3 = getDispatch(dp3, "Range");
			dp2.invoke("Add", dp3);

			DispatchPtr toc = getItem(dp2, 1);
			DispatchPtr dp4 = getDispatch(toc, "HeadingStyles");
			dp = getSelection();
			// A break is inserted after the new table. Its font is then set to the normal preset's
			// font name.
			dp.invoke("InsertBreak", maximized);

			for(int i=0; i < headingList.size(); i++) {
				List tmpl = (List)headingList.get(i);
				DispatchPtr tmp = (DispatchPtr)tmpl.get(0);
				Integer tmpInt = (Integer)tmpl.get(1);
				dp4.invoke("Add", tmp, tmpInt);
			}

			DispatchPtr rang5 = getDispatch(toc, "Range");
			dp = getDispatch(rang5, "Font");
			dp.put("Name", normalStyle.fontName);
		} catch(COMException ex){ handleError(ex);	}
	}

	/**
	 * A selection with fewer than two paragraphs first gets two carriage returns inserted before
	 * it, and its font is set to size 10.
	 */
	public final void setBorders(DispatchPtr selection, DispatchPtr range, int color1, int color2, int type1, int type2) {
		try{
			if(selection != null){
				int count = getCount(getParagraphs(selection));
				String cr = new String(new char[] {'\r', '\r'});
				if (count < 2) {
					selection.invoke("InsertBefore", cr);
					DispatchPtr font = getDispatch(selection, "Font");
					font.put("Size", ExceptionFactory.getInstance().box(10));
				}
			}

			DispatchPtr borders = getDispatch(range, "Borders");
			String key = "LineStyle";

			// Border items -2 and -4 get line style 0, while -1 gets type1 and -3 gets type2.
			getItem(borders, -2).put(key, ExceptionFactory.getInstance().box(0));
			getItem(borders, -4).put(key, ExceptionFactory.getInstance().box(0));
			getItem(borders, -1).put(key, ExceptionFactory.getInstance().box(type1));
			getItem(borders, -3).put(key, ExceptionFactory.getInstance().box(type2));
		} catch(COMException err){ handleError(err); }
	}

	/**
	 * Fügt das Bild rechtsbündig in die Kopfzeile jedes Abschnitts ein.
	 */
	public final void insertHeaderImage(String pathname, int width, int height, int color) {
		// The view Type is set on the active pane when SplitSpecial is 0, otherwise on the
		// window's view. A failure here is handled, but the picture step below still runs.
		if (!StringUtils.isBlank(pathname)) {
			try {
				DispatchPtr window = getDispatch(document, "ActiveWindow");

				DispatchPtr view = getDispatch(window, "View");
				Object split = view.get("SplitSpecial");

				if (StringUtils.toInt(split) == 0) {
					DispatchPtr activePane = getDispatch(window, "ActivePane");
					view = getDispatch(activePane, "View");
					view.put("Type", goToTarget);
				} else {
					view.put("Type", goToTarget);
				}

			} catch(COMException ex) {  handleError(ex); }

			try{
				// Usable width is page width minus both margins. Each section's first header gets
				// the picture as a shape, resized only if both sizes are positive. Its Left is set
				// so its right edge meets that width: 595 - 70 - 70 = 455, and a 100-wide picture
				// gets Left 355.
				DispatchPtr setup = getDispatch(document, "PageSetup");
				float pageWidth = StringUtils.toFloat(setup.get("PageWidth"))
						- StringUtils.toFloat(setup.get("RightMargin")) - StringUtils.toFloat(setup.get("LeftMargin"));

				DispatchPtr main = getDispatch(document, "Sections");
				int count = getCount(main);

				for (int k=0; k < count;k++){
					DispatchPtr section = getItem(main, k+1);
					int sectionItem=1;

					DispatchPtr header = getDispatch(section, "Headers");
					DispatchPtr header1 = getItem(header, sectionItem);
					DispatchPtr range = getDispatch(header1, "Range");
					DispatchPtr shapes = getDispatch(range,"InlineShapes");

					DispatchPtr shape = (DispatchPtr)shapes.invoke("AddPicture", pathname, Boolean.FALSE, Boolean.TRUE);
					shape = (DispatchPtr)shape.invoke("ConvertToShape");

					if(width > 0 && height > 0){
						shape.put("Width", new Float(width));
						shape.put("Height", new Float(height));
					}
					float picWidth = StringUtils.toFloat(shape.get("Width"));

					picWidth = pageWidth - picWidth;
					shape.put("Left", new Float(picWidth));
					shape.put("Top", new Float(0));
				}
			}  catch(COMException err){	handleError(err); }
		}
	}

	/**
	 * Blank paths are ignored. The picture goes in inline at the given range, and on failure the
	 * path is logged before handleError.
	 */
	private void insertPicture(DispatchPtr dp, String pathname){
		if(!StringUtils.isBlank(pathname)){
			try {
				dp = getDispatch(dp, "InlineShapes");
				dp.invoke("AddPicture", pathname, Boolean.FALSE, Boolean.TRUE);
			} catch(COMException ex) {
				Logger2.getInstance().logMessage("Image path on error: " + pathname, 3);
				handleError(ex);
			}
		}
	}

	/**
	 * Checks the last section's paragraphs. If each is only a carriage return, or there are none,
	 * the last paragraph is selected, extended with GoTo and deleted before saving. After SaveAs,
	 * Close and Quit, clearListener leaves every pointer null.
	 */
	public final void saveAndClose(String path){
		try{
			DispatchPtr sections = getDispatch(document, "Sections");
			int count = getCount(sections);
			DispatchPtr dp = getItem(sections, count);
			dp = getDispatch(dp, "Range");
			dp = getParagraphs(dp);
			count = getCount(dp) + 1;
			boolean emptyParagraph = true;

			for(int i = 1; i < count; i++){
				DispatchPtr item = getItem(dp, i);
				DispatchPtr range = getDispatch(item, "Range");
				emptyParagraph = "\r".equals(range.get("Text"));
				if(!emptyParagraph) break;
			}

			if(emptyParagraph){
				dp = getItem(sections, getCount(sections));
				dp = getDispatch(dp, "Range");
				dp = getParagraphs(dp);
				dp = getDispatch(dp, "Last");
				dp = selectAndGetSelection(getDispatch(dp, "Range"));

				dp.put("ExtendMode", Boolean.TRUE);

				dp.invoke("GoTo", collapseStart, maximized, maximized);
				dp.invoke("Delete");
			}
			document.invoke("SaveAs", path);
			document.invoke("Close");
			wordApp.invoke("Quit");
			clearListener();
		} catch(COMException ex){ handleError(ex); }
	}

	/**
	 * Wendet die Listenvorlage mit dem angegebenen Aufzählungszeichen auf die Auswahl an.
	  */
	private void applyNumbering(int view, String listTxt) {
		try {
			DispatchPtr listGalleries = getDispatch(wordApp, "ListGalleries");
			DispatchPtr galleries = getItem(listGalleries, 1);

			DispatchPtr listTemplates = getDispatch(galleries, "ListTemplates");
			DispatchPtr listTemplate = getItem(listTemplates, view);

			DispatchPtr listLevels = getDispatch(listTemplate, "ListLevels");
			DispatchPtr listLevel = getItem(listLevels, 1);
			listLevel.put("NumberFormat", listTxt);

			if (view == 2) {
				listLevel.put("NumberPosition", new Double(0.0d));
				listLevel.put("TextPosition", new Double(0.6d));
				listLevel.put("TabPosition", new Double(0.67d));
			}

			DispatchPtr selection = getSelection();
			DispatchPtr range = getDispatch(selection, "Range");
			DispatchPtr listFormat = getDispatch(range, "ListFormat");
			listFormat.invoke("ApplyListTemplate", listTemplate, Boolean.FALSE, collapseStart);
			if (view == 2)	listFormat.invoke("ListIndent");

		} catch (COMException ex) { handleError(ex); }
	}

	/**
	 * fügt dem Dokument einen berechneten Style für Überschriften hinzu, um mit ihm im Dokument zu arbeiten.
	 */
	public final void applyHeadingStyle(int level, int style){
    	// For level 0 or more, uses a style named 'Caption_' plus level + 1, e.g. 'Caption_1' for
    	// level 0. The style is searched by NameLocal and created only if absent. Only a new one
    	// receives the preset's formats and is recorded in headingList. A negative level reformats
    	// the style at index -1 instead. The chosen style is then set on the selection after
    	// moving it to the line end.
    	try {
 			DispatchPtr styles = getDispatch(document, "Styles");
			DispatchPtr selection = getSelection();
			selection.invoke("EndKey", endOfLine, collapseStart);

			DispatchPtr style2 = null;
			boolean styleMissing = true;
			ParagraphFormat pf = defaultStyle;

			switch(style){
			case 0:  pf = normalStyle;  break;
			case 1:  pf = headingStyle;  break;
			case 2: pf = captionStyle; break;
			case 3:   pf = titleStyle;   break;
			case 4:  pf = bulletStyle;  break;
			case 5: pf = bulletIndentStyle;  break;
			case 6:  pf = boldStyle;  break;
			case 7:  pf = quoteStyle;  break;
			case 8:   pf = footerStyle;   break;
			}

			if(-1 < level){
				String name = "Caption_" + (level+1);

				int count = getCount(styles) + 1;

				for(int j = 1; j < count; j++) {
					style2 = getItem(styles, j);
					if(name.equals(style2.get("NameLocal"))) {
						styleMissing = false;
						break;
					}
				}

				if (styleMissing) {
					styles.invoke("Add", name, collapseStart);
					style2 = getItemByName(styles, name);

					pf.applyFont(getDispatch(style2, "Font"));
					pf.applyParagraphFormat(getDispatch(style2, "ParagraphFormat"));

					List outlineLevel = new ArrayList(2);
					outlineLevel.add(style2);
					outlineLevel.add(ExceptionFactory.getInstance().box(level + 1));

					headingList.add(outlineLevel);
				} else {
					style2 = getItemByName(styles, name);
				}
			}else{
				style2 = getItem(getDispatch(document, "Styles"), -1);

				pf.applyFont(getDispatch(style2, "Font"));
				pf.applyParagraphFormat(getDispatch(style2, "ParagraphFormat"));
			}

			selection.put("Style", style2);
		}  catch(COMException err){	handleError(err); }
	}

	/**
	 * zählt die Punkte in der Nummerierung vor ". " einer Überschrift.
     */
    public static int getHeadingLevel(String heading) {
        int posStart = 0;
        int posEnd = heading.indexOf(". ");
        int tief = 0;

        if (posEnd > 0) {
            String nummer = heading.substring(posStart, posEnd);
            posStart = nummer.indexOf('.');

            while (posStart > 0) {
                posStart++;
                tief++;
                posStart = nummer.indexOf('.', posStart);
            }
        } return tief;
    }
}
