/*
 * Exports a tree of menu nodes (the inherited exportTree) as a contents file, which is an HTML
 * list, a plain HTML page or XML. Alongside it go one rendered image-map page per process, an
 * optional overview map page and an optional frameset. prepare must come before run, because run
 * reads settings and options without null checks. run opens the writers and walks the tree with
 * writeTreeNode, which picks a file name for each process. Depending on settings.priority, each
 * process page is exported at once, or collected and exported later by exportPage after
 * exportLinkedPages has added the processes that parts refer to. fileCounter and frameCounter are
 * shared by all these methods, so numbered file names and frame targets do not repeat within one
 * run. run ends with release, so each run needs a fresh prepare.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs as an export worker: the inherited joinRequested flag is checked between steps, so a
 * cancelled export stops walking the tree and exporting pages but still closes its files.
 */
public class HtmlExporter extends ExportWorker
{
    /**
     * Running progress value passed to reportStatus; each visited tree node adds 1, each
     * immediately exported process page adds 24 more and each deferred page adds 25.
     */
    private int progressCount = 0;
    /**
     * Optional larger render target, preferred over scratchImage when a kind 28 summary grid is
     * rendered.
     */
    private BufferedImage image;
    /**
     * Default render target for process pages; its Graphics is used to measure a page, and a page
     * whose size differs from the configured width and height gets its own image instead.
     */
    private BufferedImage scratchImage;
    /**
     * Dialog state whose integer fields pick the output: modeIndex, index (contents format),
     * priority, level (link targets), variant (file handling) and hidden (name-based files).
     * Cleared and dropped in release.
     */
    private DialogStateInfo settings;
    ExportConfig options;
    /**
     * Counter appended to the text6 prefix for numbered file names; shared by tree pages, linked
     * pages, text pages and group pages, so each numbered name in one run is distinct.
     */
    private int fileCounter;
    /**
     * Numbers the "FrameN" link targets written when settings.level is 2; reset to 0 at the start
     * of run and increased once per written link.
     */
    private int frameCounter;
    /**
     * Passed to the page exporter for the first exported page only; exportPage sets it to false
     * afterwards.
     */
    private boolean firstInSection;
    MessageSink listener;
    /**
     * Tree searched by id when a summary grid cell refers to an existing node (buildNodeTree's
     * parentNode).
     */
    MenuTreeNode rootNode;
    /**
     * Tree searched by id for document link cells of a summary grid (buildNodeTree's linkNodes).
     */
    MenuTreeNode pageNodes;
    
    @Override
    public String getDescription() {
        if (this.settings == null || this.settings.text4 == null) {
            return Resources.getString("S1Expor02");
        }
        return Resources.getStringOrDefault("S1Expor03", this.settings.text4);
    }
    
    /**
     * Only stores the references; run and the page methods use settings, options and scratchImage
     * without checking for null, so this must be called first.
     */
    public void prepare(final DialogStateInfo settings, final ExportConfig options, final BufferedImage image, final BufferedImage scratchImage) {
        this.settings = settings;
        this.options = options;
        this.image = image;
        this.scratchImage = scratchImage;
    }
    
    @Override
    public void run() {
        // Announces the whole step count before any file is written.
        super.reportMessage(this.totalSteps, this.getDescription());
        this.progressCount = 0;
        // With a negative modeIndex the contents name is text6 plus ".xml" for index -1 or ".html"
        // otherwise, e.g. text6 "out/p" with index 0 gives "out/p.html"; else text1 is used.
        String text = (this.settings.modeIndex < 0) ? (this.settings.text6 + ((this.settings.index == -1) ? ".xml" : ".html")) : this.settings.text1;
        // A missing text1 falls back to text3, the main page path.
        if (text == null) {
            text = StringUtils.toStringOrEmpty((Object)this.settings.text3);
        }
        String xmlFile;
        // Index 4 writes an HTML wrapper page with an applet at text and puts the tree itself in
        // an XML file of the same name. The dot must come after the last separator to count as an
        // extension, so "out/toc.html" gives "out/toc.xml" and "my.dir/toc" gives
        // "my.dir/toc.xml".
        if (this.settings.index == 4) {
            final int lastIndex = text.lastIndexOf(46);
            xmlFile = ((lastIndex != -1 && lastIndex >= text.lastIndexOf(File.separatorChar)) ? text.substring(0, lastIndex) : text) + ".xml";
            final int lastSeparator = xmlFile.lastIndexOf(File.separatorChar);
            final String directory = StringUtils.toStringOrEmpty((Object)StringUtils.getParentDirectory(xmlFile));
            try {
                // The archive goes into the XML file's directory, so the applet's relative archive
                // attribute resolves there.
                StringUtils.copyToFile(StringUtils.openResource("kern/process/resources/AWTTreeApplet.zip"), directory + "AWTTreeApplet.zip");
                final FileOutputStream out = new FileOutputStream(text);
                final PrintWriter writer = new PrintWriter(out);
                this.writeHeader(writer);
                writer.println("<br />");
                writer.println("<applet code=\"ag.kern.AWTTreeApplet\" archive=\"AWTTreeApplet.zip\" width=\"100%\" height=\"80%\">");
                writer.println("<param name=\"background\" value=\"EEEEEE\" />");
                writer.println("<param name=\"linkcolor\" value=\"0f1cab\" />");
                writer.print("<param name=\"content-file\" value=\"");
                // Only the file name is written because the wrapper page and the XML file share a
                // directory.
                writer.print((lastSeparator == -1) ? xmlFile : xmlFile.substring(lastSeparator + 1));
                writer.println("\" />");
                writer.println("</applet>");
                this.writeFooter(writer);
                writer.close();
                out.close();
            }
            catch (IOException t) {
                Logger2.getInstance().logThrowable(t, 3);
            }
        }
        else {
            // Every other format writes its contents straight to text.
            xmlFile = text;
        }
        // Priority 2 leaves the table null, so writeTreeNode exports each process page at once;
        // otherwise processes are collected here, keyed by id, and exported in the second phase
        // below.
        final Hashtable hashtable = (this.settings.priority == 2) ? null : new Hashtable();
        PrintWriter writer = null;
        FileOutputStream stream = null;
        FileOutputStream mapStream = null;
        try {
            // The contents file is only opened for modeIndex below 1; for higher values writer
            // stays null, no contents are written, but the tree is still walked and pages
            // exported.
            if (this.settings.modeIndex < 1) {
                // In hidden mode the directory of the contents file is created first; a failed
                // mkdirs is only logged, and the following FileOutputStream then throws into the
                // outer catch.
                final File contentsDir = this.settings.hidden ? new File(xmlFile).getParentFile() : null;
                if (contentsDir != null && !contentsDir.exists() && !contentsDir.mkdirs()) {
                    Logger2.getInstance().logMessage("Failed to create the directory " + contentsDir, 3);
                }
                stream = new FileOutputStream(xmlFile);
            }
            if (stream != null) {
                writer = new PrintWriter(stream);
            }
            if (writer != null) {
                // A negative index and index 4 both produce XML; the matching "</root>" is written
                // by the default branch of the closing switch further down.
                if (this.settings.index < 0 || this.settings.index == 4) {
                    writer.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>");
                    writer.println("<root>");
                }
                else {
                    // HTML formats get the page header and an opening list tag for 0 (<ul>) or 1
                    // (<ol>); 2 and 3 only get a line break. The closing switch below matches
                    // these cases.
                    this.writeHeader(writer);
                    switch (this.settings.index) {
                        case 0: {
                            writer.print("<ul>");
                            break;
                        }
                        case 1: {
                            writer.print("<ol>");
                            break;
                        }
                        default: {
                            writer.println("<br />");
                            break;
                        }
                    }
                }
            }
            // In hidden mode the contents file's directory becomes text5, the output directory
            // that name-based file names start with and that links are made relative to.
            if (this.settings.hidden) {
                final String directory = StringUtils.getParentDirectory(text);
                final File file = (directory != null) ? new File(directory) : null;
                if (file != null && !file.exists() && !file.mkdirs()) {
                    Logger2.getInstance().logMessage("Failed to create the directory " + file, 3);
                }
                if (directory != null) {
                    this.settings.text5 = directory;
                }
            }
            this.frameCounter = 0;
            PrintWriter mapWriter = null;
            // With a non-negative modeIndex and a main page path, an overview map page is started:
            // the stylesheet is copied next to it and its header, image and opening <map> are
            // written. The owner's name is used as the map image.
            if (this.settings.modeIndex > -1 && this.settings.text3 != null) {
                final String mainPage = this.settings.text3;
                final String mainDirectory = StringUtils.toStringOrEmpty((Object)StringUtils.getParentDirectory(mainPage));
                try {
                    StringUtils.copyToFile(StringUtils.openResource("kern/process/resources/kernprocess.css"), mainDirectory + "kernprocess.css");
                }
                catch (IOException t2) {
                    Logger2.getInstance().logThrowable(t2, 3);
                }
                mapStream = new FileOutputStream(mainPage);
                mapWriter = new PrintWriter(mapStream);
                this.writeHeaderWithImage(mapWriter, this.settings.owner.name, this.settings.text3);
            }
            if (this.settings.owner != null) {
                // writeExtraLines does nothing when mapWriter is null, so without a map page this
                // call writes nothing.
                writeExtraLines(mapWriter, this.settings.owner);
            }
            if (!this.joinRequested) {
                // Top-level walk at depth 1 with the chosen format; mapWriter receives the map
                // areas of the root's children, the tree's string is used as the level 3 link
                // target, and the empty map collects summary grids already written.
                this.writeTreeNode(this.exportTree, writer, mapWriter, 1, this.settings.index, hashtable, StringUtils.toStringOrEmpty(this.exportTree), new HashMap());
            }
            // Linked processes are gathered into newPages instead of the table being iterated,
            // because Hashtable's value iterator is fail-fast and would throw if the table changed
            // during the loop. They are merged afterwards, and the live values view then lets the
            // second loop export them too.
            if (hashtable != null && !hashtable.isEmpty()) {
                final Hashtable newPages = new Hashtable();
                final Collection values = hashtable.values();
                final Iterator iterator = values.iterator();
                while (iterator.hasNext()) {
                    if (this.joinRequested) {
                        break;
                    }
                    // Each collected process adds the subprocesses its parts refer to, numbering
                    // new files with the text6 prefix; priority 0 follows references through the
                    // added processes as well.
                    this.exportLinkedPages((Process)iterator.next(), hashtable, newPages, StringUtils.toStringOrEmpty((Object)this.settings.text6), this.settings.priority == 0, this.settings.state);
                }
                hashtable.putAll(newPages);
                final Iterator iterator2 = values.iterator();
                final String extension = this.options.getExtension();
                // One exporter, chosen by the file extension, serves every deferred page; its
                // lookup and link tables are cleared once all pages are done.
                final ImageMapExporter pageExporter = ExportWorker.createExporter(extension, this.listener, super.getCatalog(), this.settingsStore);
                while (iterator2.hasNext()) {
                    if (this.joinRequested) {
                        break;
                    }
                    final Process process = (Process)iterator2.next();
                    this.progressCount += 25;
                    super.reportStatus(this.progressCount, Resources.getStringOrDefault("S1Expor00", process.name), false);
                    this.exportPage(hashtable, process.exportPath, process, null, process.resource, null, pageExporter);
                }
                pageExporter.pageLookup = null;
                pageExporter.pageLinks = null;
            }
            // Closes what was opened before the walk: the list tags for 0 and 1, a break and
            // footer for 2 and 3, and the XML root for a negative index or 4.
            if (writer != null) {
                switch (this.settings.index) {
                    case 0: {
                        writer.print("</ul>");
                        this.writeFooter(writer);
                        break;
                    }
                    case 1: {
                        writer.print("</ol>");
                        this.writeFooter(writer);
                        break;
                    }
                    case 2:
                    case 3: {
                        writer.println("<br />");
                        this.writeFooter(writer);
                        break;
                    }
                    default: {
                        writer.print("</root>");
                        break;
                    }
                }
                writer.close();
            }
            if (stream != null) {
                stream.close();
            }
            // A frameset is written only for HTML-style indexes, a set frameset path and level 0:
            // the left frame shows the contents by a path relative to the frameset, the right
            // frame shows the main page.
            if (this.settings.index > -1 && this.settings.text2 != null && this.settings.level == 0) {
                final String framesetFile = this.settings.text2;
                final String relativePath = relativePath(text, framesetFile);
                final File parentFile = new File(framesetFile).getParentFile();
                if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                    Logger2.getInstance().logMessage("Failed to create the directory " + parentFile, 3);
                }
                stream = new FileOutputStream(framesetFile);
                writer = new PrintWriter(stream);
                // The title resource depends on whether the contents file name came from text6
                // (negative modeIndex).
                this.writeHtmlHead(writer, (this.settings.modeIndex < 0) ? super.getCatalog().formatName("Title10") : super.getCatalog().formatName("Title08"), false);
                writer.println("<frameset frameborder=\"0\" framespacing=\"0\" border=\"5\" cols=\"20%,*\">");
                writer.print("\t<frame name=\"Content\" frameborder=\"5\" marginwidth=\"0\" marginheight=\"0\" scrolling=\"Auto\" src=\"");
                writer.print(relativePath);
                writer.println("\">");
                writer.print("\t<frame name=\"Main\" frameborder=\"0\" marginwidth=\"0\" marginheight=\"0\" scrolling=\"Auto\" src=\"");
                String relativePath2 = null;
                if (this.settings.text3 != null) {
                    relativePath2 = relativePath(this.settings.text3, framesetFile);
                    writer.print(relativePath2);
                }
                writer.println("\">");
                writer.println("\t<noframes>");
                // Browsers without frame support get a body with a link to the contents page.
                writer.print("\t\t<body bgcolor=\"FFFFFF\">Ihr Browser unterst&uuml;tzt keine Frames. Das Inhaltsverzeichnis finden Sie auch <a href=\"");
                writer.print(relativePath);
                writer.println("\">hier.</a></body>");
                writer.println("\t</noframes>");
                writer.println("</frameset>");
                writer.println("</html>");
                // the main frame needs a page even if no overview map was written
                if (relativePath2 != null && !StringUtils.fileExists(this.settings.text3)) {
                    // The frameset is finished, so its writer is closed before the same variables
                    // are reused for an empty main page.
                    writer.close();
                    stream.close();
                    final File parentFile2 = new File(this.settings.text3).getParentFile();
                    if (parentFile2 != null && !parentFile2.exists()) {
                        if (!parentFile2.mkdirs()) {
                            Logger2.getInstance().logMessage("Failed to create the directory " + parentFile2, 3);
                        }
                    }
                    stream = new FileOutputStream(this.settings.text3);
                    writer = new PrintWriter(stream);
                    this.writeHtmlHead(writer, "LeerSeite", false);
                    writer.println("</html>");
                }
                // From here text names the frameset, so the listener's removeValue below receives
                // the frameset path instead of the contents path.
                text = framesetFile;
            }
            if (mapWriter != null) {
                try {
                    // Record 66 is only replaced when a map page was written; a service error is
                    // shown through the listener if there is one.
                    super.getCatalog().replaceRecord(66, super.getOwnerText());
                }
                catch (ServiceException exception) {
                    if (this.listener != null) {
                        this.listener.showErrorMessage("DtError08", StringUtils.joinWithBr(exception.messages));
                    }
                }
            }
        }
        catch (IOException t3) {
            // I/O errors are logged; the finally block still closes the streams and the run still
            // finishes below.
            Logger2.getInstance().logThrowable(t3, 3);
        }
        finally {
            // writeTreeNode flushed the map writer before returning, so closing the underlying
            // stream here keeps what was written to it.
            if (mapStream != null) {
                try {
                    mapStream.close();
                }
                catch (IOException t4) {
                    Logger2.getInstance().logThrowable(t4, 6);
                }
            }
            if (writer != null) {
                writer.close();
            }
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException t5) {
                    Logger2.getInstance().logThrowable(t5, 6);
                }
            }
        }
        // Finishing, notifying the listener and releasing happen whether or not the export failed;
        // after release the settings are gone, so run needs a new prepare.
        super.finishWithResult("", false);
        if (!this.joinRequested && this.listener != null) {
            this.listener.removeValue(text);
        }
        this.release();
    }
    
    @Override
    public void release() {
        // Flushes both images to free their pixel memory, clears and drops the settings, then lets
        // the base worker release its own state.
        if (this.image != null) {
            this.image.flush();
            this.image = null;
        }
        if (this.scratchImage != null) {
            this.scratchImage.flush();
            this.scratchImage = null;
        }
        if (this.settings != null) {
            this.settings.clear();
            this.settings = null;
        }
        this.options = null;
        this.listener = null;
        super.release();
    }
    
    /**
     * The context also serves as the message sink; firstInSection says whether the first exported
     * page starts a section.
     */
    public HtmlExporter(final AppContext context, final boolean firstInSection) {
        super(context);
        this.listener = context;
        this.options = null;
        this.image = null;
        this.scratchImage = null;
        this.settings = null;
        this.fileCounter = 0;
        this.frameCounter = 0;
        this.firstInSection = firstInSection;
    }
    
    /**
     * Adds to hashtable2 every process referred to by a part of process that neither table holds
     * yet, giving each a file name. The tree walk keys its table by boxed id and this method by
     * the id's string, so both forms are checked, e.g. id 17 as "17" and as boxed 17. Deleted
     * subprocesses and ids of 0 or below are skipped.
     */
    protected final void exportLinkedPages(final Process process, final Hashtable hashtable, final Hashtable hashtable2, String nextFileNamePrefix, final boolean recursive, final int revision) {
        if (process == null) {
            return;
        }
        for (int i = 0; i < process.childCount(); ++i) {
            final int targetId = process.getPart(i).isSubprocessDeleted() ? 0 : process.getPart(i).getSubprocess();
            final String key = (targetId > 0) ? String.valueOf(targetId) : null;
            if (key != null && !hashtable.containsKey(key) && !hashtable.containsKey(ExceptionFactory.getInstance().box(targetId)) && !hashtable2.containsKey(key)) {
                try {
                    // The process is loaded in the given revision; a null result skips the part.
                    final Process linkedProcess = (Process)super.getCatalog().insert(targetId, null, true, revision).data;
                    if (linkedProcess == null) {
                        continue;
                    }
                    // In hidden mode the name comes from the sanitized process name inside text5;
                    // if the path cannot be made canonical it falls back to a numbered name such
                    // as "out/p3.html" for prefix "out/p", counter 3 and ".html".
                    boolean useName = this.settings.hidden;
                    String fileName = null;
                    if (useName) {
                        fileName = this.settings.text5 + StringUtils.sanitizeFileName(linkedProcess.name) + this.options.getExtension();
                        try {
                            new File(fileName).getCanonicalFile();
                        }
                        catch (IOException t) {
                            Logger2.getInstance().logThrowable(t, 3);
                            useName = false;
                        }
                    }
                    if (!useName) {
                        fileName = nextFileNamePrefix + this.fileCounter + this.options.getExtension();
                        ++this.fileCounter;
                    }
                    linkedProcess.exportPath = fileName;
                    // The process is stored before recursing, so a chain of references that leads
                    // back to it stops at the containsKey check.
                    hashtable2.put(key, linkedProcess);
                    if (recursive) {
                        this.exportLinkedPages(linkedProcess, hashtable, hashtable2, nextFileNamePrefix, recursive, revision);
                    }
                }
                catch (ServiceException exception) {
                    // A failed load is logged and the loop continues with the next part.
                    Logger2.getInstance().logThrowable(exception, 4);
                }
            }
        }
    }
    
    /**
     * Renders one process page into an image and hands the result to imageMapExporter, which
     * writes the page itself. The frame height is saved at the start and restored at the end
     * because exporting can change it on the shared options.
     */
    protected final void exportPage(final Hashtable hashtable, final String s, final Process process, final String s2, final Document2 document2, final DocumentTabs documentTabs, final ImageMapExporter imageMapExporter) {
        this.options.setFileName(s);
        String[] links = null;
        String target = null;
        KeyedLookup keyedLookup = null;
        final short frameHeight = this.options.getFrameHeight();
        if (this.options.hasGraphicExport()) {
            // A negative variant defers to the options' link mode; mode 2 passes no directory to
            // buildDocument and mode 0 sets its file flag.
            int fileHandling = this.settings.variant;
            if (fileHandling < 0) {
                fileHandling = this.options.getLinkMode();
            }
            // Characters 2 and 3 of text7 switch process flags 4 and 8 on ('1') or off ('0'); any
            // other character, or a shorter string, leaves the flag as it is. "xx10" turns flag 4
            // on and flag 8 off.
            final String flags = this.settings.text7;
            final int flagCount = (flags == null) ? 0 : flags.length();
            final char char1 = (flagCount > 2) ? flags.charAt(2) : '-';
            if (char1 == '0' || char1 == '1') {
                process.setFlag(4, char1 == '1');
            }
            final char char2 = (flagCount > 3) ? flags.charAt(3) : '-';
            if (char2 == '0' || char2 == '1') {
                process.setFlag(8, char2 == '1');
            }
            try {
                // The directory passed is the part of s up to and including its last separator,
                // e.g. "out/p3.html" gives "out/", unless the separator is at index 0 or missing.
                final DocumentTabs pageDocument = super.buildDocument(process, false, (fileHandling != 2 && s.lastIndexOf(File.separatorChar) > 0) ? s.substring(0, s.lastIndexOf(File.separatorChar) + 1) : null, fileHandling == 0, this, document2, this.listener, !this.options.hasOption("use-globaldata"));
                this.writeDocumentLinks(document2, pageDocument, this.options);
                final String extension = this.options.getExtension();
                // The fixed-header layout is only used for ".html" output with the "use-fixheader"
                // option.
                final boolean fixHeader = ".html".equals(extension) && this.options.hasOption("use-fixheader");
                // Anchors are built from the process id, e.g. id 12 gives "#b0120".
                final String anchorPrefix = "#b0" + process.id + "0";
                final Graphics graphics = this.scratchImage.getGraphics();
                final short width = this.options.getWidth2();
                final short height = this.options.getHeight2();
                final Dimension size = new Dimension(width, height);
                // With a Graphics and a view the layout is refreshed with the page font and the
                // real page size replaces the configured default.
                if (graphics != null && pageDocument.view != null) {
                    graphics.setFont(pageDocument.getStyle().font);
                    pageDocument.refreshLayout();
                    size.width = pageDocument.getPageSize().width;
                    size.height = pageDocument.getPageSize().height;
                }
                if (graphics != null) {
                    graphics.dispose();
                }
                // a page that does not fit the default size gets its own image
                final boolean resized = size.width != this.options.getWidth2() || size.height != this.options.getHeight2();
                // Type 5 is BufferedImage.TYPE_3BYTE_BGR; the scratch image is reused when the
                // page has the default size.
                final BufferedImage renderImage = resized ? new BufferedImage(size.width, size.height, 5) : this.scratchImage;
                keyedLookup = ImageMapExporter.renderPage(pageDocument, renderImage, s, renderImage.getWidth(), renderImage.getHeight(), null, anchorPrefix, fixHeader ? 1 : 0);
                // With a fixed header a second render writes the body as "<name>_main":
                // "out/p3.html" gives "out/p3_main", and "out.d/p3" without an extension gives
                // "out.d/p3_main".
                if (fixHeader && imageMapExporter != null) {
                    final int lastIndex = s.lastIndexOf(46);
                    String mainFile = s + "_main";
                    if (lastIndex > -1 && lastIndex >= s.lastIndexOf(File.separatorChar)) {
                        mainFile = s.substring(0, lastIndex) + "_main";
                    }
                    final KeyedLookup mainPage = ImageMapExporter.renderPage(pageDocument, renderImage, mainFile, renderImage.getWidth(), renderImage.getHeight(), null, anchorPrefix, 2);
                    final String outputDir = StringUtils.ensureTrailingSeparator(this.options.getOutputDir());
                    final int lastIndex2 = mainFile.lastIndexOf(File.separatorChar);
                    final String mainDir = (lastIndex2 > -1) ? mainFile.substring(0, lastIndex2 + 1) : "";
                    // A main page outside the options' output directory is only logged, not
                    // corrected.
                    if (!StringUtils.isSameOrEmpty(StringUtils.ensureTrailingSeparator(outputDir), mainDir)) {
                        Logger2.getInstance().logMessage("Export directories are different: " + outputDir + " is not " + mainDir, 4);
                    }
                    final int dirLength = mainDir.length();
                    // The main page's name is made relative by cutting its directory, so the frame
                    // path below works from the exported page.
                    mainPage.name = mainPage.name.substring(dirLength);
                    ImageMapExporter.writeImageMapHtml(mainPage, this.options, this.buildImageMap(pageDocument, keyedLookup, hashtable, process, 2, this.options.getFileName()), mainFile + extension, anchorPrefix);
                    this.options.setFramePath(mainFile.substring(dirLength) + extension);
                }
                target = StringUtils.toStringOrEmpty((Object)keyedLookup.name);
                // Mode 1 builds links for the header part of a fixed-header page, mode 0 for an
                // ordinary page.
                links = this.buildImageMap(pageDocument, keyedLookup, hashtable, process, fixHeader ? 1 : 0, null);
                if (resized) {
                    // Only an image created for this page is flushed; the shared scratch image
                    // stays usable.
                    renderImage.flush();
                }
            }
            catch (IOException t) {
                // After a failure the page is still passed on to the exporter, with no image name,
                // lookup or links.
                Logger2.getInstance().logThrowable(t, 2);
                if (this.listener != null) {
                    this.listener.showErrorMessage("DtError02", t.getMessage());
                }
            }
            catch (InstantiationException t2) {
                Logger2.getInstance().logThrowable(t2, 4);
                if (this.listener != null) {
                    this.listener.showErrorMessage("DtError00", t2.getMessage());
                }
            }
        }
        // Target stays null when graphic export is off or rendering failed.
        this.options.setImagePath(target);
        if (imageMapExporter != null) {
            imageMapExporter.prepare(process, this.options, this.firstInSection, keyedLookup, links, document2);
            imageMapExporter.export();
            // The event records the process id and the path from process.exportPath, which may
            // differ from s when the caller passed another name.
            this.recordEvent((byte)0, process.id, process.exportPath);
        }
        // Only the first exported page of the run sees firstInSection as passed to the
        // constructor.
        this.firstInSection = false;
        this.options.setFrameHeight(frameHeight);
    }
    
    private static String relativePath(String s, String s2) {
        if (s != null && (s2.lastIndexOf(File.separatorChar) > 0 || s.lastIndexOf(File.separatorChar) > 0)) {
            String absolutePath = s;
            String file;
            if (s2.lastIndexOf(File.separatorChar) < 1) {
                // A bare file name s2 is made absolute so its directory can be compared.
                file = new File(s2).getAbsolutePath();
            }
            else {
                file = s2;
            }
            String substring;
            if (file.lastIndexOf(File.separatorChar) > 0) {
                substring = file.substring(0, file.lastIndexOf(File.separatorChar) + 1);
                if (absolutePath.lastIndexOf(File.separatorChar) < 1) {
                    absolutePath = new File(absolutePath).getAbsolutePath();
                }
            }
            else {
                substring = "";
            }
            if (absolutePath.startsWith(substring)) {
                return absolutePath.substring(substring.length());
            }
            if (!absolutePath.startsWith("file://")) {
                return "file://" + absolutePath;
            }
        }
        return s;
    }
    
    /**
     * Starts a map page: head with stylesheet, optional logo (linked when a logo link is set),
     * title row, the image str by a path relative to the page s, and an opening <map name="map1">.
     * The caller must write the areas and close the page, as writeTreeNode does at its end.
     */
    private void writeHeaderWithImage(final PrintWriter printWriter, final String str, final String s) {
        this.writeHtmlHead(printWriter, this.getCatalog().formatName("Title08"), true);
        printWriter.println("<body bgcolor=\"#D4D5E2\">");
        printWriter.println("<center>");
        final String logoPath = this.options.getLogoPath();
        if (logoPath != null) {
            final String logoLink = this.options.getLogoLink();
            if (logoLink != null) {
                printWriter.print("<a href=\"");
                printWriter.print(logoLink);
                printWriter.print("\" target=\"_blank\">");
            }
            printWriter.print("<img src=\"");
            printWriter.print(logoPath);
            printWriter.print("\" align=\"right\"");
            if (this.options.getLogoWidth() > 0) {
                printWriter.print(" width=\"");
                printWriter.print(this.options.getLogoWidth());
                printWriter.print('\"');
            }
            if (this.options.getLogoHeight() > 0) {
                printWriter.print(" height=\"");
                printWriter.print(this.options.getLogoHeight());
                printWriter.print('\"');
            }
            // A linked logo closes its anchor and suppresses the image border.
            printWriter.println((logoLink == null) ? ">" : " border=\"0\"></a>");
        }
        printWriter.println("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\">");
        printWriter.println("<tr>");
        printWriter.println("<td width=\"16\">&nbsp;</td>");
        printWriter.println("<td class=\"head_uebersicht\"><br />");
        printWriter.println(this.getCatalog().formatName("Title08"));
        printWriter.println("<br /></td>");
        printWriter.println("</tr>");
        printWriter.println("</table>");
        printWriter.print("<img src=\"");
        printWriter.print(relativePath(str, s));
        printWriter.println("\" border=\"0\" usemap=\"#map1\">");
        printWriter.println("<map name=\"map1\">");
    }
    
    /**
     * Visits one node and then its subtree. It first decides the node's link, exporting or
     * collecting process pages and writing text, summary or copied files on the way. Then it
     * writes the contents entry, recurses into the children and writes a group page for labelled
     * kind 1 nodes. Last it closes the entry and, if writer2 is set, writes the children's map
     * areas and finishes the map page. Children always get a null writer2, so only the top call
     * and kind 28 nodes write map pages.
     */
    private void writeTreeNode(final MenuTreeNode menuTreeNode, PrintWriter writer, PrintWriter writer2, final int depth, final int format, final Hashtable hashtable, final String text, final Map map) {
        ++this.progressCount;
        final byte kind = menuTreeNode.kind;
        boolean absolute = false;
        boolean ownsMap = false;
        // Kinds 2 to 5 stand for processes and are loaded from the catalog by id.
        final boolean isProcess = kind == 2 || kind == 4 || kind == 3 || kind == 5;
        final Object data = menuTreeNode.getUserObject();
        String target = StringUtils.toTrimmedString(menuTreeNode.data);
        int refId;
        // A TypedNode user object supplies the id; otherwise the node's own id is used.
        if (data instanceof TypedNode) {
            refId = ((TypedNode)data).id;
        }
        else {
            refId = menuTreeNode.id;
        }
        final String label = StringUtils.toStringOrEmpty(data);
        final String extension = this.options.getExtension();
        if (isProcess) {
            try {
                final Process process = (Process)this.getCatalog().insert(refId, null, true, this.settings.state).data;
                if (process != null) {
                    final Document2 document = process.resource;
                    // Name-based files are only used for non-XML formats in hidden mode.
                    boolean useName = format > -1 && this.settings.hidden;
                    final String outputDir = StringUtils.toStringOrEmpty((Object)this.settings.text5);
                    String fileName = null;
                    if (useName) {
                        fileName = outputDir + StringUtils.sanitizeFileName(process.name) + extension;
                        try {
                            new File(fileName).getCanonicalFile();
                        }
                        catch (IOException t) {
                            Logger2.getInstance().logThrowable(t, 3);
                            useName = false;
                        }
                    }
                    if (!useName) {
                        fileName = StringUtils.toStringOrEmpty((Object)this.settings.text6) + this.fileCounter++ + extension;
                    }
                    // Without a table (priority 2) the page is exported at once with its own
                    // exporter; otherwise the process is collected under its boxed id, the key
                    // form exportLinkedPages also checks.
                    if (hashtable == null) {
                        final ImageMapExporter pageExporter = ExportWorker.createExporter(extension, this.listener, this.getCatalog(), this.settingsStore);
                        this.exportPage(null, fileName, process, null, document, null, pageExporter);
                        pageExporter.clearListener();
                        this.progressCount += 24;
                    }
                    else {
                        process.exportPath = fileName;
                        hashtable.put(ExceptionFactory.getInstance().box(refId), process);
                    }
                    // The node keeps a link relative to the output directory for group pages and
                    // map areas, while target keeps the full path, cut to its file name below.
                    menuTreeNode.data = fileName.startsWith(outputDir) ? fileName.substring(outputDir.length()) : fileName;
                    target = fileName;
                }
            }
            catch (ServiceException exception) {
                Logger2.getInstance().logThrowable(exception, 4);
                // A process that cannot be loaded gets no link in the contents.
                target = null;
            }
        }
        else if (kind == 1) {
            // Kind 1 groups get no link here; their own page is written after their children.
            target = null;
        }
        else if (kind == 37) {
            try {
                // Kind 37 copies a referenced tree into this node before its children are counted,
                // so the copied chapters are walked as its children.
                this.expandNode(new KeyFigureDialog().buildTree(null, ((NamedLayout)this.getCatalog().execute(21, refId, null, false, false, false, false).data).getRootNode(), -1), menuTreeNode, new ArrayList(), false, this.settings.state);
            }
            catch (ServiceException exception2) {
                Logger2.getInstance().logThrowable(exception2, 2);
                if (this.listener != null) {
                    this.listener.showErrorMessage("DtError02", StringUtils.joinWithBr(exception2.messages));
                }
            }
        }
        else if (kind == 28) {
            // The map caches summary grids by id, so a grid that appears again reuses the first
            // one's page link instead of being rendered twice.
            final Object value = map.get(ExceptionFactory.getInstance().box(refId));
            if (value instanceof MenuTreeNode) {
                final MenuTreeNode menuTreeNode2 = (MenuTreeNode)value;
                target = StringUtils.toTrimmedString(menuTreeNode2.data);
            }
            else {
                try {
                    final GridSection gridSection = (GridSection)this.getCatalog().store(refId, (LockRequest)null).data;
                    final DocumentTabs documentTabs = this.buildSummaryDocument(gridSection, this.listener, !this.options.hasOption("use-globaldata"));
                    final String basePath = this.settings.text5 + StringUtils.sanitizeFileName(gridSection.name);
                    final BufferedImage image = (this.image != null) ? this.image : this.scratchImage;
                    final KeyedLookup renderPage = ImageMapExporter.renderPage(documentTabs, image, basePath, image.getWidth(), image.getHeight(), null, "#", 0);
                    // Builds child nodes for the grid's cells, with their image coordinates taken
                    // from renderPage, under this node; the child loop below then exports them.
                    buildNodeTree(documentTabs, gridSection, this.rootNode, menuTreeNode, false, renderPage, this.getCatalog(), this.pageNodes, 0);
                    map.put(ExceptionFactory.getInstance().box(refId), menuTreeNode);
                    // The grid gets its own page "<text5><sanitized name>.html"; it replaces
                    // writer2 for this node, and ownsMap makes sure it is closed at the end of
                    // this call.
                    target = basePath + ".html";
                    try {
                        final FileOutputStream out = new FileOutputStream(target);
                        writer2 = new PrintWriter(out);
                        ownsMap = true;
                        this.writeHeaderWithImage(writer2, renderPage.name, target);
                    }
                    catch (IOException t5) {
                        Logger2.getInstance().logThrowable(t5, 3);
                    }
                    writeExtraLines(writer2, renderPage);
                    menuTreeNode.data = target;
                    documentTabs.dispose();
                }
                catch (ServiceException exception3) {
                    Logger2.getInstance().logThrowable(exception3, 2);
                    if (this.listener != null) {
                        this.listener.showErrorMessage("DtError02", StringUtils.joinWithBr(exception3.messages));
                    }
                }
                catch (IOException t2) {
                    Logger2.getInstance().logThrowable(t2, 2);
                    if (this.listener != null) {
                        this.listener.showErrorMessage("DtError02", t2.getMessage());
                    }
                }
                catch (InstantiationException t3) {
                    Logger2.getInstance().logThrowable(t3, 4);
                    if (this.listener != null) {
                        this.listener.showErrorMessage("DtError00", t3.getMessage());
                    }
                }
            }
        }
        else if (kind == 43 && target != null) {
            final String outputDir2 = StringUtils.toStringOrEmpty((Object)this.settings.text5);
            final String pageTitle = StringUtils.toStringOrEmpty(menuTreeNode.getUserObject());
            String pageFile;
            if (format > -1 && this.settings.hidden) {
                pageFile = outputDir2 + StringUtils.sanitizeFileName(pageTitle) + extension;
                try {
                    new File(pageFile).getCanonicalFile();
                }
                catch (IOException t6) {
                    Logger2.getInstance().logThrowable(t6, 3);
                    pageFile = StringUtils.toStringOrEmpty((Object)this.settings.text6) + this.fileCounter++ + extension;
                }
            }
            else {
                pageFile = StringUtils.toStringOrEmpty((Object)this.settings.text6) + this.fileCounter++ + extension;
            }
            FileOutputStream out2 = null;
            PrintWriter writer3 = null;
            try {
                out2 = new FileOutputStream(pageFile);
                writer3 = new PrintWriter(out2);
                this.writeHtmlHead(writer3, pageTitle, false);
                writer3.print("<body>");
                writer3.print(StringUtils.newlinesToBr(target));
                writer3.print("</body>");
                writer3.println("</html>");
                out2.flush();
            }
            catch (IOException t7) {
                Logger2.getInstance().logThrowable(t7, 3);
            }
            finally {
                if (writer3 != null) {
                    writer3.close();
                }
                if (out2 != null) {
                    try {
                        out2.close();
                    }
                    catch (IOException t8) {
                        Logger2.getInstance().logThrowable(t8, 6);
                    }
                }
            }
            // The link is made relative to the output directory when the page lies inside it.
            if (pageFile.startsWith(outputDir2)) {
                target = pageFile.substring(outputDir2.length());
            }
            else {
                target = pageFile;
            }
        }
        else if (target != null) {
            // Any other node with data is treated as a file or URL. The directory part of text6
            // (prefixDir) is where copied files go, e.g. "out/" for "out/p".
            final String prefix = StringUtils.toStringOrEmpty((Object)this.settings.text6);
            final int prefixLength = prefix.lastIndexOf(File.separatorChar) + 1;
            final String prefixDir = prefix.substring(0, prefixLength);
            if (target.indexOf("://") < 1 || target.startsWith("file://")) {
                String source;
                if (StringUtils.isAbsolutePath(target)) {
                    source = target;
                    target = target.substring(target.lastIndexOf(File.separatorChar) + 1);
                }
                else {
                    // A relative path is resolved against the catalog's base from getDescription2.
                    source = this.getCatalog().getDescription2() + target;
                }
                // 0 copies the file next to the export, 1 links relative where possible, else links absolute
                switch (this.settings.variant) {
                    case 0: {
                        // A source already under prefixDir links relative to it; otherwise it is
                        // copied there under its file name, e.g. "/docs/a.pdf" goes to "out/a.pdf"
                        // and links as "a.pdf". A failed copy links to the source.
                        if (prefixDir.length() > 0 && source.startsWith(prefixDir)) {
                            target = source.substring(prefixDir.length());
                            break;
                        }
                        try {
                            StringUtils.copyFile(source, prefixDir + target, true);
                            break;
                        }
                        catch (IOException t9) {
                            Logger2.getInstance().logThrowable(t9, 3);
                            target = source;
                            break;
                        }
                    }
                    case 1: {
                        if (prefixDir.length() > 0 && source.startsWith(prefixDir)) {
                            target = source.substring(prefixDir.length());
                            break;
                        }
                        target = (source.startsWith("file://") ? source : ("file://" + source));
                        break;
                    }
                    default: {
                        target = (source.startsWith("file://") ? source : ("file://" + source));
                        break;
                    }
                }
                menuTreeNode.data = target;
            }
            // Marks the link as final, so it is not cut to its file name when written.
            absolute = true;
        }
        final int childCount = menuTreeNode.getChildCount();
        if (writer != null) {
            // HTML formats 0 to 3; format 2 is indented with spaces by writeListItem instead of
            // tabs.
            if (format >= 0 && format != 4) {
                if (format != 2) {
                    StringUtils.writeTabs(writer, depth);
                }
                if (target != null && !absolute) {
                    // Relative links are cut to their file name, since the contents file and the
                    // pages share a directory.
                    target = target.substring(target.lastIndexOf(File.separatorChar) + 1);
                }
                this.writeListItem(writer, format, depth, target, label, menuTreeNode, false);
                // the children's list, closed after them below
                if (childCount > 0 && (format == 0 || format == 1)) {
                    StringUtils.writeTabs(writer, depth);
                    writer.println((format == 0) ? "<ul>" : "<ol>");
                }
            }
            else {
                // XML formats write an <r> element with escaped name and path and a target chosen
                // by level; it self-closes when the node has no children and is closed after them
                // otherwise.
                StringUtils.writeTabs(writer, depth);
                writer.print("<r name=\"");
                writer.print(StringUtils.escapeHtml(label));
                if (target != null) {
                    if (!absolute) {
                        target = target.substring(target.lastIndexOf(File.separatorChar) + 1);
                    }
                    writer.print("\" path=\"");
                    writer.print(StringUtils.escapeHtml(target));
                    switch (this.settings.level) {
                        case 2: {
                            writer.print("\" target=\"Frame");
                            writer.print(this.frameCounter++);
                            break;
                        }
                        case 3:
                        case 0: {
                            writer.print("\" target=\"Main");
                            break;
                        }
                    }
                }
                writer.println((childCount > 0) ? "\">" : "\" />");
            }
        }
        super.reportStatus(this.progressCount, Resources.getStringOrDefault(isProcess ? "S1Expor00" : "S1Expor01", label), false);
        // The walk stops early once a join is requested; children get a null writer2, so map areas
        // are written only at this level.
        for (int i = 0; i < childCount && !this.joinRequested; ++i) {
            this.writeTreeNode((MenuTreeNode)menuTreeNode.getChildAt(i), writer, null, depth + 1, format, hashtable, text, map);
        }
        // A labelled kind 1 group gets a page listing all its descendants in the format count - 1.
        // This runs after its children, so their data already holds their final links.
        if (!this.joinRequested && kind == 1 && menuTreeNode.label != null) {
            String groupFile = null;
            if (format > -1 && this.settings.hidden) {
                groupFile = this.settings.text5 + StringUtils.sanitizeFileName(StringUtils.toStringOrEmpty(menuTreeNode.getUserObject())) + extension;
                try {
                    new File(groupFile).getCanonicalFile();
                }
                catch (IOException t10) {
                    Logger2.getInstance().logThrowable(t10, 3);
                    groupFile = null;
                }
            }
            if (groupFile == null) {
                groupFile = StringUtils.toStringOrEmpty((Object)this.settings.text6) + this.fileCounter + extension;
                ++this.fileCounter;
            }
            try {
                final FileOutputStream out3 = new FileOutputStream(groupFile);
                final PrintWriter writer4 = new PrintWriter(out3);
                this.writeHtmlHead(writer4, label, true);
                // The group page's node data points to it afterwards, so map areas and the
                // parent's group page link to it.
                this.writeListItem(writer4, this.settings.count - 1, 0, null, label, menuTreeNode, true);
                writer4.println("</html>");
                writer4.flush();
                writer4.close();
                final String outputDir3 = StringUtils.toStringOrEmpty((Object)this.settings.text5);
                menuTreeNode.data = (groupFile.startsWith(outputDir3) ? groupFile.substring(outputDir3.length()) : groupFile);
            }
            catch (IOException t11) {
                Logger2.getInstance().logThrowable(t11, 3);
            }
        }
        // Closes the child list for formats 0 and 1 or the <r> element for XML.
        if (writer != null && childCount > 0) {
            if (format >= 0 && format != 4) {
                if (format == 0 || format == 1) {
                    StringUtils.writeTabs(writer, depth);
                    writer.print((format == 0) ? "</ul>" : "</ol>");
                }
            }
            else {
                StringUtils.writeTabs(writer, depth);
                writer.println("</r>");
            }
        }
        // Writes the children's areas into the open map, then finishes the map page. The writer is
        // only closed when this call opened it; the caller's map stream is closed by run.
        if (writer2 != null) {
            for (int i = 0; i < childCount; ++i) {
                this.writeImageMapAreas(writer2, (MenuTreeNode)menuTreeNode.getChildAt(i), text);
            }
            writer2.println("</map>");
            writer2.println("</img>");
            writer2.println("<br />");
            writer2.println("<table bgcolor=\"EEEEEE\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\">");
            writer2.println("<tr>");
            writer2.println("<td class=\"fliesstext\">erzeugt mit&nbsp;&nbsp;<span class=\"blau_normal\">Velora<sup>&reg;</sup>&nbsp;Flow</span>&nbsp;der&nbsp;&nbsp;<a class=\"link_blau_o_abstand\" target=\"_blank\" href=\"http://www.velora.example\">Velora Software</a></td>");
            writer2.println("</tr>");
            writer2.println("</table>");
            writer2.println("</body>");
            writer2.println("</html>");
            writer2.flush();
            if (ownsMap) {
                writer2.close();
            }
        }
    }
    
    /**
     * Writes one <area> per node that has a label, which holds its coordinates; a node without a
     * label is passed through and its children are searched instead.
     */
    private void writeImageMapAreas(final PrintWriter writer, final MenuTreeNode menuTreeNode, final String str) {
        if (writer != null && menuTreeNode != null) {
            final String coords = menuTreeNode.label;
            if (coords != null) {
                writer.print("<area alt=\"");
                // The alt text is the node's text with tags stripped and then escaped.
                writer.print(StringUtils.escapeHtml(StringUtils.stripHtmlTags(StringUtils.toStringOrEmpty(menuTreeNode.getUserObject()))));
                writer.print("\" shape=\"rect\" coords=\"");
                writer.print(coords);
                final String target = StringUtils.toTrimmedString(menuTreeNode.data);
                if (target != null) {
                    writer.print("\" href=\"");
                    // Kinds 7 to 10 keep their link as it is; other links are cut to their file
                    // name.
                    // Kind 24 (a simple shape's link) keeps it too, as the contents list does.
                    if (menuTreeNode.kind == 9 || menuTreeNode.kind == 8 || menuTreeNode.kind == 7 || menuTreeNode.kind == 10 || menuTreeNode.kind == 24) {
                        writer.print(target);
                    }
                    else {
                        writer.print(target.substring(target.lastIndexOf(File.separatorChar) + 1));
                    }
                    // Level 3 links open in a window named after the stripped str and level 2 in
                    // numbered frames; other levels give no target.
                    switch (this.settings.level) {
                        case 3: {
                            writer.print("\" target=\"" + StringUtils.stripHtmlTags(str));
                            break;
                        }
                        case 2: {
                            writer.print("\" target=\"Frame");
                            writer.print(this.frameCounter++);
                            break;
                        }
                    }
                }
                writer.println("\" class=\"link_o_linie\">");
            }
            else {
                for (int childCount = menuTreeNode.getChildCount(), i = 0; i < childCount; ++i) {
                    this.writeImageMapAreas(writer, (MenuTreeNode)menuTreeNode.getChildAt(i), str);
                }
            }
        }
    }
    
    /**
     * For each relationship key with a non-blank tooltip, writes the markup stored for it in the
     * lookup. A closing "/>" becomes ">", e.g. "<area .../>" becomes "<area ...>". Order follows
     * the Hashtable's enumeration.
     */
    private static void writeExtraLines(final PrintWriter writer, final KeyedLookup keyedLookup) {
        if (writer != null && keyedLookup != null) {
            final Enumeration keys = keyedLookup.properties.keys();
            while (keys.hasMoreElements()) {
                final Object element = keys.nextElement();
                if (element instanceof Relationship && !StringUtils.isBlank(((Relationship)element).getTooltip())) {
                    String str = StringUtils.toStringOrEmpty(keyedLookup.properties.get(element));
                    if (str.endsWith("/>")) {
                        str = str.substring(0, str.length() - 2) + '>';
                    }
                    writer.println(str);
                }
            }
        }
    }
    
    /**
     * Closes the font element that writeHeader leaves open, then the body and the page.
     */
    private void writeFooter(final PrintWriter printWriter) {
        if (printWriter != null) {
            printWriter.println("</font>");
            printWriter.println("</body>");
            printWriter.println("</html>");
        }
    }
    
    /**
     * Writes head, body start, a centered title and an open font element that writeFooter closes.
     */
    private void writeHeader(final PrintWriter printWriter) {
        if (printWriter != null) {
            this.writeHtmlHead(printWriter, this.getCatalog().formatName("Expor00"), true);
            printWriter.println("<body bgcolor=\"EEEEEE\">");
            printWriter.println("<center>");
            printWriter.println("<br />");
            printWriter.print("<span class=\"head_uebersicht\">");
            printWriter.print(this.getCatalog().formatName("Expor00"));
            printWriter.println("</span>");
            printWriter.println("</center>");
            printWriter.println("<font size=\"1\" face=\"Arial, Verdana, Geneva, Helvetica, sans-serif\">");
        }
    }
    
    /**
     * Writes only the head: the title and, if asked, a stylesheet link relative to the page.
     * Callers write the body and the closing tags.
     */
    private static void writeHtmlHead(final PrintWriter printWriter, final String s, final boolean withStyleSheet) {
        printWriter.println("<html>");
        printWriter.println("<head>");
        printWriter.print("<title>Velora&reg; Flow: ");
        printWriter.print(s);
        printWriter.println("</title>");
        if (withStyleSheet) {
            printWriter.println("<link type=\"text/css\" href=\"kernprocess.css\" rel=\"stylesheet\" />");
        }
        printWriter.println("</head>");
    }
    
    /**
     * Writes one list item and, when withChildren is set, all its descendants. Items at depth 2
     * get a leading line break unless withChildren is set. Format 2 indents by depth instead of
     * using <li>, e.g. depth 3 gives two "&nbsp;&nbsp;" pairs.
     */
    private void writeListItem(final PrintWriter printWriter, final int format, final int depth, final String s, final String str, final MenuTreeNode menuTreeNode, final boolean withChildren) {
        if ((format > -1 || format != 4) && depth == 2 && !withChildren) {
            printWriter.println("<br />");
        }
        if (format == 2) {
            for (int i = 0; i < depth - 1; ++i) {
                printWriter.print("&nbsp;&nbsp;");
            }
        }
        else if (format > -1 && format != 4) {
            printWriter.print("<li>");
        }
        if (s != null) {
            printWriter.print("<a href=\"");
            printWriter.print(s);
            printWriter.print('\"');
            // Level 2 links go to numbered frames, levels 0 and 3 to the "Main" frame; other
            // levels give no target.
            switch (this.settings.level) {
                case 2: {
                    printWriter.print(" target=\"Frame");
                    printWriter.print(this.frameCounter++);
                    printWriter.print("\"");
                    break;
                }
                case 3:
                case 0: {
                    printWriter.print(" target=\"Main\"");
                    break;
                }
            }
            printWriter.print(" class=\"link_o_linie\">");
        }
        printWriter.print(str);
        if (s != null) {
            printWriter.print("</a>");
        }
        printWriter.println("<br />");
        final int childCount = withChildren ? menuTreeNode.getChildCount() : 0;
        if (childCount > 0) {
            if (format == 0 || format == 1) {
                StringUtils.writeTabs(printWriter, depth);
                printWriter.println((format == 0) ? "<ul>" : "<ol>");
            }
            for (int j = 0; j < childCount; ++j) {
                final MenuTreeNode child = (MenuTreeNode)menuTreeNode.getChildAt(j);
                // Each child links to its own data, so a child without data is written as plain
                // text.
                this.writeListItem(printWriter, format, (format > -1) ? (depth + 1) : 0, StringUtils.toTrimmedString(child.data), StringUtils.toStringOrEmpty(child.getUserObject()), child, true);
            }
            if (format == 0 || format == 1) {
                StringUtils.writeTabs(printWriter, depth);
                printWriter.println((format == 0) ? "</ul>" : "</ol>");
            }
        }
    }
    
    /**
     * Turns a summary grid into a tree under menuTreeNode. Consecutive rows with the same flow
     * link go under one group node of kind 29, each row becomes a kind 30 node, and each cell
     * whose shape carries a DataItem becomes a child of its row. Each child gets image-map
     * coordinates from keyedLookup.
     */
    public static final void buildNodeTree(final DocumentTabs documentTabs, final GridSection gridSection, final MenuTreeNode parentNode, final MenuTreeNode menuTreeNode, final boolean bold, final KeyedLookup keyedLookup, final Session2 processContext, final MenuTreeNode linkNodes, final int linkMode) throws ServiceException, IOException, InstantiationException {
        // Link mode 0 maps to document mode 0, 1 to -2, any other value to -1.
        final int documentMode = (linkMode == 0) ? 0 : ((linkMode == 1) ? -2 : -1);
        FlowLink lastFlow = null;
        MenuTreeNode groupNode = null;
        for (int i = 0; i < gridSection.childCount(); ++i) {
            final FlowLink flow = gridSection.getFlowLink(i);
            // A new group starts whenever the flow differs from the previous row, so rows with the
            // same flow that are not adjacent end up in separate groups; rows without a flow are
            // added directly.
            if (flow == null || !flow.equals(lastFlow)) {
                if (groupNode != null) {
                    menuTreeNode.add(groupNode);
                }
                groupNode = ((flow == null) ? null : new MenuTreeNode(bold ? ("<b>" + flow.name + "</b>") : flow.name, 0, (byte)29, false));
            }
            lastFlow = flow;
            // Grid rows start after the fixed rows, so with one fixed row the first section item
            // sits in row 2.
            final int row = i + 1 + documentTabs.table.getFixedRows();
            final AreaElement areaElement = (AreaElement)gridSection.itemAt(i);
            final String rowLabel = StringUtils.brToSpace(areaElement.name);
            final MenuTreeNode rowNode = new MenuTreeNode(bold ? ("<b>" + rowLabel + "</b>") : rowLabel, 0, (byte)30, false);
            for (int j = 1 + documentTabs.table.getFixedColumns(); j <= documentTabs.getColumnCount(); ++j) {
                final ImageShape imageShape = (ImageShape)documentTabs.getShape(row, j, (byte)50, (byte)50);
                if (imageShape != null) {
                    final Object payload = imageShape.userData;
                    if (payload instanceof DataItem) {
                        final DataItem dataItem = (DataItem)payload;
                        MenuTreeNode node = null;
                        // Type 4 becomes kind 37 and type 3 kind 28, both keyed by the cell's
                        // width value. Type 5 is a copy of the matching link node with a document
                        // URL. Type 0 is kind 24 with its caption as link and is skipped when the
                        // caption is blank. Other types copy the node of that id, empty for type 1
                        // and with children otherwise.
                        if (dataItem.type == 4) {
                            node = new MenuTreeNode("<b>" + StringUtils.brToSpace(dataItem.name) + "</b>", dataItem.width, (byte)37, false);
                        }
                        else if (dataItem.type == 3) {
                            node = new MenuTreeNode("<b>" + StringUtils.brToSpace(dataItem.name) + "</b>", dataItem.width, (byte)28, false);
                        }
                        else if (dataItem.type == 5) {
                            node = ((linkNodes == null) ? null : linkNodes.findById(dataItem.width, null));
                            if (node != null) {
                                node = node.cloneEmpty();
                                node.setLabel(StringUtils.brToSpace(dataItem.name));
                                final DocumentLink documentLink = processContext.getRange(dataItem.width, documentMode);
                                node.data = DocumentLink.buildUrl(processContext.getDescription2(), documentLink.systemType, documentLink.path);
                            }
                        }
                        else if (dataItem.type == 0) {
                            if (StringUtils.isBlank(dataItem.caption)) {
                                continue;
                            }
                            node = new MenuTreeNode("<b>" + StringUtils.brToSpace(dataItem.name) + "</b>", dataItem.width, (byte)24, false);
                            node.data = dataItem.caption;
                        }
                        else {
                            node = parentNode.findById(dataItem.width, null);
                            if (node != null) {
                                node = ((dataItem.type == 1) ? node.cloneEmpty() : node.cloneDeep());
                                node.setLabel(StringUtils.brToSpace(dataItem.name));
                            }
                        }
                        if (node == null) {
                            // A cell whose node cannot be found becomes a plain kind 2 node with
                            // id 0.
                            node = new MenuTreeNode(StringUtils.brToSpace(dataItem.name), 0, (byte)2, false);
                        }
                        // Coordinates are "left,top,right,bottom" from the lookup's column and row
                        // positions; right and bottom are clamped to the last entry, e.g. column 2
                        // with span 1 and row 3 with step 1 read primary[3] and secondary[4] when
                        // the arrays are long enough.
                        node.setDisplayLabel(keyedLookup.primary[j] + "," + keyedLookup.secondary[row] + "," + keyedLookup.primary[Math.min(j + dataItem.span, ((keyedLookup.primary == null) ? 0 : keyedLookup.primary.length) - 1)] + "," + keyedLookup.secondary[Math.min(row + dataItem.step, ((keyedLookup.secondary == null) ? 0 : keyedLookup.secondary.length) - 1)]);
                        rowNode.add(node);
                    }
                }
            }
            if (groupNode == null) {
                menuTreeNode.add(rowNode);
            }
            else {
                groupNode.add(rowNode);
            }
        }
        // The last open group is only added here, after the final row.
        if (groupNode != null) {
            menuTreeNode.add(groupNode);
        }
    }

    /**
     * Copies the chapters of a referenced manual (source) under the node of the reference
     * (target), so the exported contents show them; a node already in visited is not copied
     * again, so a manual that refers back to itself ends.
     */
    private void expandNode(final MenuTreeNode source, final MenuTreeNode target, final ArrayList visited, final boolean nested, final int state) {
        // Each child is added as an empty copy and then filled by the recursive call; visited is
        // checked with equals, so a node reached again through another path is not copied a second
        // time.
        if (source != null && target != null && !visited.contains(source)) {
            visited.add(source);
            for (int i = 0, n = source.getChildCount(); i < n; i++) {
                final MenuTreeNode child = (MenuTreeNode) source.getChildAt(i);
                final MenuTreeNode copy = child.cloneEmpty();
                target.add(copy);
                expandNode(child, copy, visited, true, state);
            }
        }
    }
}
