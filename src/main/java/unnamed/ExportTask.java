/*
 * Exports a tree of MenuTreeNode objects depth first, starting at the inherited exportTree. Each
 * node goes to a single AsyncRequestHandler, which is built on first use and reused for the rest
 * of the walk. The node's kind picks any extra work: a text row with a catalog range, a process
 * rendered through buildDocument into a page image, a summary page image, a tagged text row, or a
 * copy of a referenced file. prepare has to run before run, because run and exportNode read
 * exportOptions and settings without null checks. release afterwards drops the image, options,
 * settings and listener, and progress reaches reportStatus as processedCount grows.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public final class ExportTask extends ExportWorker
{
    /**
     * Progress value handed to reportStatus; every visited node adds 1 and every exported process
     * adds 24 more, so it can exceed the number of nodes.
     */
    private int processedCount;

    /**
     * Set by prepare and cleared by release; its text6 is the prefix of every generated file name
     * and its text5 is the link base directory given to buildDocument.
     */
    private DialogStateInfo exportOptions;

    private ExportConfig settings;

    /**
     * Image from prepare that renderPage draws onto; for kind 28 its width and height also set the
     * page size, so prepare must supply a non-null image before such a node is reached.
     */
    private BufferedImage image;

    /**
     * Appended to text6 so each rendered page gets a distinct name; it only grows during the walk,
     * so process pages and summary pages share one numbering.
     */
    private int fileCounter;

    /**
     * Scratch total filled by countNodes, meaningful only right after exportNode resets it for a
     * kind 0 node.
     */
    private int nodeCount;

    /**
     * True until the first process is handed to the document writer; passed to docWriter.prepare,
     * so only that first process gets true.
     */
    private boolean firstItem;

    private MessageSink listener;

    /**
     * Null until the first exportNode call builds it from the listener, catalog and settingsStore;
     * that one instance then handles all later nodes.
     */
    private AsyncRequestHandler writer;

    /**
     * Keeps the parent as message sink; options, settings and image stay null and firstItem stays
     * true until prepare and the walk.
     */
    public ExportTask(final AppContext parent, final boolean processFiles)
    {
        super(parent);
        this.listener = parent;
        this.writer = null;
        this.settings = null;
        this.image = null;
        this.exportOptions = null;
        this.fileCounter = 0;
        this.firstItem = true;
    }

    /**
     * Takes the options, config and cached image for one run; the config is marked image-loaded as
     * it is stored.
     */
    public final void prepare(final DialogStateInfo options,
                            final ExportConfig config, final BufferedImage preview,
                            final BufferedImage cachedImage)
    {
        this.exportOptions = options;
        this.settings = config;
        this.settings.setImageLoaded(true);
        this.image = cachedImage;
    }

    /**
     * Falls back to the plain S1Expor02 text when there are no options or text4 is null; otherwise
     * S1Expor03 is formatted with text4.
     */
    public final String getStatusText()
    {
        final String keyName;
        final String statusText;
        keyName = this.exportOptions == null ? null :
            this.exportOptions.text4;

        if (keyName == null)
        {
            statusText = Resources.getString("S1Expor02");
        }
        else
        {
            statusText = Resources.getStringOrDefault("S1Expor03", keyName);
        }

        return statusText;
    }

    public final void run()
    {
        final String normalizedPath;
        final File dir;
        MenuTreeNode rootNode;

        // Shows the status text at totalSteps before the counter is reset for the walk.
        super.reportMessage(this.totalSteps, this.getStatusText());
        this.processedCount = 0;

        // For hidden exports the parent directory of text6 is created if missing and becomes
        // text5; a failed mkdirs is only logged at level 3 and the export goes on.
        if (this.exportOptions.hidden)
        {
            normalizedPath = StringUtils.getParentDirectory(this.exportOptions.text6);
            dir = normalizedPath == null ? null : new File(normalizedPath);

            if (dir != null && !dir.exists() && !dir.mkdirs())
            {
                Logger2.getInstance().logMessage("Failed to create the directory " +
                    dir, 3);
            }

            if (normalizedPath != null)
            {
                this.exportOptions.text5 = normalizedPath;
            }
        }

        rootNode = this.exportTree;

        // If a join was requested before the walk starts, no node is exported, but the cleanup
        // below still runs.
        if (!super.joinRequested)
        {
            // Starts at depth 1; index and the root's string are passed down unchanged to every
            // node.
            this.exportNode(rootNode, 1, this.exportOptions.index,
                StringUtils.toStringOrEmpty(rootNode));
        }

        if (this.listener != null)
        {
            // Drops the entry keyed by output directory plus file name from the listener once the
            // walk ends or stops.
            this.listener.removeValue(this.settings.getOutputDir() +
                this.settings.getFileName());
        }

        super.finishWithResult("", false); // clean up description
    }

    /**
     * Flushes the image and clears the options, then nulls settings and listener; after this, run
     * needs another prepare.
     */
    public final void release()
    {
        if (this.image != null)
        {
            this.image.flush();
            this.image = null;
        }

        if (this.exportOptions != null)
        {
            this.exportOptions.clear();
            this.exportOptions = null;
        }

        this.settings = null;
        this.listener = null;
        super.release();
    }

    /**
     * Adds one per descendant, not counting cursor itself, recursing into each child; the caller
     * must zero nodeCount first. A root with two children, one of which has three children, gives
     * 5.
     */
    private void countNodes(final MenuTreeNode cursor)
    {
        final int size;

        size = cursor == null ? 0 : cursor.getChildCount();

        for (int i = 0; i < size; ++i)
        {
            this.nodeCount++;
            this.countNodes((MenuTreeNode) cursor.getChildAt(i));
        }
    }

    /**
     * Handles one node, reports progress, then recurses into its children in order; depth grows by
     * one per level while index and lastGoodPath pass through unchanged.
     */
    private void exportNode(final MenuTreeNode node, final int depth,
                            final int index, final String lastGoodPath)
    {
        final Object locale;
        final TypedNode typedNode;
        final int nodeId;
        final int kind;
        int typeCode;
        final String tagName;
        MenuTreeNode child;

        locale = node.getUserObject();
        typedNode = (TypedNode) locale;
        // The TypedNode's depth field serves as the catalog id for getRange, insert and store.
        nodeId = ((TypedNode) locale).depth;

        if (this.writer == null)
        {
            this.writer = new AsyncRequestHandler(this.listener,
                    super.getCatalog(), this.settingsStore);
        }

        // Every node is first sent to the writer, kind 17 as its label text and any other kind as
        // the node itself, before the kind-specific step below.
        kind = node.kind;

        if (kind == 17)
        {
            this.writer.execute(typedNode.toString(), this.settings);
        }
        else
        {
            this.writer.execute(node, this.settings);
        }

        this.processedCount++;
        typeCode = 0;
        tagName = StringUtils.toTrimmedString(node.data);

        // Kinds 7 to 10 and 18 give the writer a row of label, trimmed data and catalog range; a
        // ServiceException is logged and the range slot stays null.
        if (kind == 7 || kind == 9 || kind == 8 || kind == 10
                || kind == 18)
        {
            final Object[] data;

            data = new Object[]{typedNode.toString(), tagName, null};

            try
            {
                data[2] = super.getCatalog().getRange(nodeId, 0);
            }
            catch (final ServiceException e2)
            {
                Logger2.getInstance().logThrowable(e2, 4);
            }

            this.writer.execute(data, this.settings);
        }
        else if (kind == 2 || kind == 4 || kind == 3 || kind == 5)
        {
            // Marks a process node so the status line uses S1Expor00 instead of S1Expor01.
            typeCode = 1;
            Process process2 = null;
            final Document2 processInfo4;
            final String path2;
            Process process3;
            final DocumentWriter docWriter;
            String filePath;
            boolean success2;

            try
            {
                final Result result3;

                // A failed insert is logged and leaves process2 null, which skips the rest of this
                // branch apart from a log line.
                result3 = super.getCatalog().insert(nodeId, null, true,
                        this.exportOptions.state);
                process2 = (Process) result3.data;
            }
            catch (final ServiceException e2)
            {
                Logger2.getInstance().logThrowable(e2, 4);
            }

            if (process2 == null)
            {
                Logger2.getInstance().logMessage("No process for ID: " + nodeId, 4);
            }
            else
            {
                process3 = process2;
                processInfo4 = process2.resource;
                // The name is text6, then the counter, then the settings extension; with text6
                // "out/p" and counter 3 it starts "out/p3".
                path2 = StringUtils.toStringOrEmpty(this.exportOptions.text6) +
                    (this.fileCounter++) + this.settings.getExtension();
                docWriter = this.writer;
                filePath = null;

                if (this.settings.hasGraphicExport())
                {
                    // A negative variant defers to the settings link mode; mode 2 passes no link
                    // base, and mode 0 sets the flag that follows it.
                    int linkMode = this.exportOptions.variant;

                    if (linkMode < 0)
                    {
                        linkMode = this.settings.getLinkMode();
                    }

                    try
                    {
                        final DocumentTabs docExport;
                        docExport = super.buildDocument(process3, false,
                                linkMode == 2 ? null
                                        : this.exportOptions.text5,
                                linkMode == 0,
                                this, processInfo4, this.listener,
                                !this.settings.hasOption("use-globaldata"));
                        super.writeDocumentLinks(processInfo4, docExport, this.settings);
                        // renderPage writes the page image to path2 and its name becomes filePath;
                        // an IOException or InstantiationException is logged, shown to the
                        // listener if there is one, and leaves filePath null.
                        filePath = ImageMapExporter.renderPage(docExport, this.image,
                                path2, this.settings.getWidth2(),
                                this.settings.getHeight2(), null, null,
                                0).name;
                    }
                    catch (final IOException e2)
                    {
                        Logger2.getInstance().logThrowable(e2, 2);

                        if (this.listener != null)
                        {
                            this.listener.showErrorMessage("DtError02", e2.getMessage());
                        }
                    }
                    catch (final InstantiationException e2)
                    {
                        Logger2.getInstance().logThrowable(e2, 4);

                        if (this.listener != null)
                        {
                            this.listener.showErrorMessage("DtError00", e2.getMessage());
                        }
                    }
                }

                // filePath is null when graphic export is off or rendering failed, and the writer
                // receives that through the settings.
                this.settings.setImagePath(filePath);

                if (docWriter != null)
                {
                    docWriter.prepare(process3, this.settings, this.firstItem, null, null, processInfo4);
                    docWriter.export();
                }

                this.firstItem = false;
                success2 = true;

                // The page image is deleted after the writer has exported the document; with no
                // file, success2 stays true and nothing is reported.
                if (!StringUtils.isBlank(filePath))
                {
                    final File file2;

                    file2 = new File(filePath);
                    success2 = file2.delete();
                }

                if (!success2)
                {
                    Logger2.getInstance().reportError(
                            "Could not delete " + filePath, 3);
                }

                // Counts a process as 24 extra progress steps on top of the one every node adds.
                this.processedCount += 24;
            }
        }
        else if (kind == 28)
        {
            try
            {
                final Result viewResult2;
                final DocumentTabs docExport2;
                final KeyedLookup lk;
                final String fileName;

                // Kind 28: the store result is built into a summary document and rendered at the
                // cached image's size; a ServiceException, IOException or InstantiationException
                // is logged, shown to the listener if there is one, and skips the remaining steps
                // including the delete.
                viewResult2 = super.getCatalog()
                        .store(nodeId, null);
                docExport2 = super.buildSummaryDocument(
                        (GridSection) viewResult2.data,
                        this.listener, !this.settings.hasOption(
                                "use-globaldata"));
                // Unlike process pages, no extension is added here: the name is text6 followed by
                // the counter.
                lk = ImageMapExporter.renderPage(docExport2,
                        this.image, StringUtils.toStringOrEmpty(
                                this.exportOptions.text6) +
                                (this.fileCounter++), this.image.getWidth(),
                        this.image.getHeight(), null, "#",
                        0);
                fileName = lk.name;
                // The rendered file name fills the second slot of the row, and the file is deleted
                // once the writer has been given it.
                this.writer.execute(new Object[]{
                    typedNode.toString(), fileName, null, null
                }, this.settings);

                if (!new File(fileName).delete())
                {
                    Logger2.getInstance().reportError(
                            "Could not delete " +
                                    fileName, 3);
                }

                docExport2.reset();
            }
            catch (final ServiceException e2)
            {
                Logger2.getInstance().logThrowable(e2, 2);

                if (this.listener != null)
                {
                    this.listener.showErrorMessage("DtError02",
                            StringUtils.joinWithBr(e2.messages));
                }
            }
            catch (final IOException e2)
            {
                Logger2.getInstance().logThrowable(e2, 2);

                if (this.listener != null)
                {
                    this.listener.showErrorMessage("DtError02",
                            e2.getMessage());
                }
            }
            catch (final InstantiationException e2)
            {
                Logger2.getInstance().logThrowable(e2, 4);

                if (this.listener != null)
                {
                    this.listener.showErrorMessage("DtError00",
                            e2.getMessage());
                }
            }
        }
        else if (kind == 43 && tagName != null)
        {
            // Kind 43 with data puts the trimmed data in the fourth slot, leaving the two middle
            // slots null.
            this.writer.execute(new Object[]{
                typedNode.toString(), null, null, tagName
            }, this.settings);
        }
        else if (tagName != null)
        {
            try
            {
                final String str8;
                final String name2;
                final String str6;
                final String str7;

                // str6 is text6 up to and including its last separator, e.g. "/out/a.htm" gives
                // "/out/", or empty when there is none; str7 joins the catalog description with
                // the node data.
                str8 = StringUtils.toStringOrEmpty(this.exportOptions.text6);
                str6 = str8.substring(0, str8.lastIndexOf(
                        File.separatorChar) + 1);
                name2 = super.getCatalog().getDescription2();
                str7 = name2 + tagName;

                // copy the referenced file next to the output unless it already lies below that directory
                if (this.exportOptions.variant == 0 && str6.length() == 0 ||
                        !str7.startsWith(str6))
                {
                    // Because && binds tighter than ||, the copy runs when variant is 0 with an
                    // empty str6, or when str7 does not start with str6; with an empty str6 the
                    // second test is false, since every string starts with "". A failed copy is
                    // logged at level 3.
                    StringUtils.copyFile(str7, str6 + tagName, true);
                }
            }
            catch (final IOException e2)
            {
                Logger2.getInstance().logThrowable(e2, 3);
            }
        }

        // Reported after the node's own work and before its children, so a parent's status comes
        // before its descendants'.
        super.reportStatus(this.processedCount, Resources.getStringOrDefault(typeCode != 0 ?
                "S1Expor00" : "S1Expor01", typedNode.toString()), false);

        // For a kind 0 node the count of all its descendants is stored as the settings offset
        // before any of them is exported.
        if (kind == 0)
        {
            this.nodeCount = 0;
            this.countNodes(node);
            this.settings.setOffset(this.nodeCount);
        }

        // joinRequested is checked before each child at every level, so a stop request ends the
        // walk after the node being handled.
        for (int i = 0; i < node.getChildCount() && !super.joinRequested; ++i)
        {
            child = (MenuTreeNode) node
                .getChildAt(i);
            this.exportNode(child, depth + 1, index,
                    lastGoodPath);
        }
    }
}
