package unnamed;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.jawin.COMException;
import org.jawin.DispatchPtr;

public final class Worker extends WordExporter {

   private Hashtable bookmarks=null;
   private int bookmarkCounter=0;
   private int sectionCount=0;
   private int columnWidth=0;
   private ExportConfig options=null;
   private MessageSink messages=null;
   private Session2 context=null;
   private Runnable callback=null;
   private Map pendingTables=new HashMap();
   private List pendingItems=new ArrayList();
   private Process currentProcess=null;

   public Worker(ErrorReporter reporter) throws InstantiationException {
      super(reporter, Settings.getProperty("imagemarker"));
   }// Worker(ErrorReporter)

   /**
    * Writes one entry of the export to the Word document. Once the last expected
    * section has been written, the headers, footers and the table of contents are
    * added and the document is saved.
    *
    * @param callback stored on the first call
    * @param messages receives the error messages, stored on the first call
    * @param context the context used to resolve labels and records
    * @param obj the Process, section title or section descriptor to write
    * @param doc the document record to use for the Process (might be null)
    * @param options the export settings
    */
   public final void writeSection(Runnable callback, MessageSink messages, Session2 context, Object obj,
                                  Document2 doc, ExportConfig options) {
      Object o1;
      DocumentRecord info;
      String s;
      int index, i;
      boolean empty=false, techProcess=options.isImageLoaded(), processWritten=false, flag3;
      Font fuent;

      int spacing=options.getWordVersion()+options.getSpacingOne();
      if (sectionCount==0) {
         this.messages=messages;
         this.callback=callback;
         this.options=options;
         fuent=KernResources.parseFont((Object)this.options.getPrimaryFont(), (byte[])null);
         super.setStyle(1, new ParagraphFormat(12.0d, 6.0d, fuent.getSize(), fuent.isBold(), 0.0d, 0.0d, fuent.isItalic(), fuent.getFontName(), 1, null));
         fuent=KernResources.parseFont((Object)this.options.getSecondaryFont(), (byte[])null);
         super.setStyle(2, new ParagraphFormat(12.0d, 6.0d, fuent.getSize(), fuent.isBold(), 0.0d, 0.0d, fuent.isItalic(), fuent.getFontName(), 0, null));
         fuent=KernResources.parseFont((Object)this.options.getTertiaryFont(), (byte[])null);
         super.setStyle(3, new ParagraphFormat(this.options.getSpacingThree(), this.options.getSpacingFour(), fuent.getSize(), fuent.isBold(), this.options.getWordVersion(), -999.0d, fuent.isItalic(), fuent.getFontName(), -1, null));
         super.setStyle(0, new ParagraphFormat(3.0d, 0.0d, 10.0d, false, spacing, this.options.getLayout(), false, "Arial", this.options.getWordStyle(), null));
      }// end if
      super.setIndent(spacing);

      // number of sections to write before the document is finished
      if ((index=this.options.getOffset())==0 && this.options.hasOption("subprocesses-empty")) {
        index=1;
      }// end if

      if (obj instanceof Object[]) {
         Object[] entry=(Object[])obj;
         int length=entry.length;
         String title=StringUtils.toTrimmedString(entry[0]);
         String file=StringUtils.toTrimmedString(entry[1]);
         int level=WordExporter.getHeadingLevel(title);
         // a deeper heading keeps its level, otherwise the level is reset
         this.columnWidth=(this.columnWidth<=level ? level : 0);
         try {
            if (file == null && length > 3 && entry[3]!=null) {
               bookmarks=new Hashtable();
               bookmarks.put(createBookmark(-1, 9, (byte)0), StringUtils.toStringOrEmpty(entry[3]));
               super.writeBookmarks(bookmarks);
            } else if (file != null && length > 3) {
               // embed section
               bookmarks=new Hashtable();
               String bookmark=createBookmark(-1, -1, (byte)2);
               bookmarks.put(bookmark, file);
               formatBookmark(bookmark);
               super.writeBookmarks(bookmarks);
            } else if (file!=null) {
               //embed chapter
               super.getSelection().invoke("InsertFile", file, "");
            }// end if
         } catch (COMException cex) {
            handleError(cex);
         }// end try
         super.appendText("SectionEnde ", 9, -1);
         pendingItems.add(entry[2]==null ? title : entry[2]);
         sectionCount++;

      } else if (obj instanceof String) {
         s = StringUtils.toStringOrEmpty(obj);
         this.columnWidth=WordExporter.getHeadingLevel(s);
         super.appendText(s, -1, this.columnWidth);
         sectionCount++;

      } else if (obj instanceof MenuTreeNode) {
         s = StringUtils.toStringOrEmpty(obj);
         this.columnWidth=WordExporter.getHeadingLevel(s);
         super.appendText(s, -1, this.columnWidth);

      } else if (obj instanceof Process) {
         processWritten=true;
         bookmarks=new Hashtable();
         Process process=(Process)obj;
         this.context=context;
         Document2 document=(doc==null ? process.resource : doc);
         process.resource=document;
         pendingItems.add(process);

         if (this.options.hasOption("name-processtitle")) {
            if (index == 1) {
               super.appendText(process.name, 6, -1);

            } else if (!techProcess) {
               super.appendText("", 6, -1);
               // link the title to the cached table position or write it as a plain bookmark
               if (!insertCachedTable(document.id, process.name, columnWidth)) {
                  bookmarks.put(createBookmark(-1, 2, (byte)0), process.name);
               }// end if
            }// end if
         }// end if
         super.appendText("", 9, -1);
         if (this.options.hasOption("export-topic")) {
            empty|=writeTextIfPresent(context.formatName("Aim01"), document.topic, columnWidth+2);
         }//end if
         if (this.options.hasOption("export-applicationarea")) {
            empty|=writeTextIfPresent(context.formatName("Area00"), document.scopeText, columnWidth+2);
         }//end if
         if (this.options.hasOption("export-owner")) {
            empty|=writeTextIfPresent(context.formatName("ProOw00"), new StringBuffer().append(StringUtils.toStringOrEmpty((Object)document.processOwner)).append(StringUtils.toStringOrEmpty((Object)document.processOwnerParticipant)).append(StringUtils.toStringOrEmpty((Object)document.processOwnerUser)).toString(), columnWidth+2);
         }// end if
         empty|=writeTextIfPresent(context.formatName("Funct00"), new StringBuffer().append(StringUtils.toStringOrEmpty((Object)document.responsible)).append(StringUtils.toStringOrEmpty((Object)document.responsibleParticipant)).append(StringUtils.toStringOrEmpty((Object)document.responsibleUser)).toString(), columnWidth+2);
         if (this.options.hasOption("export-customer")) {
            empty|=writeTextIfPresent(context.formatName("ProCu00"), new StringBuffer().append(StringUtils.toStringOrEmpty((Object)document.processCustomer)).append(StringUtils.toStringOrEmpty((Object)document.processCustomerParticipant)).append(StringUtils.toStringOrEmpty((Object)document.processCustomerUser)).toString(), columnWidth+2);
         }//end if

         //write process documents
         flag3=writeDocuments(document, techProcess, context.formatName("ProDo00"), false, columnWidth+2);
         empty |= flag3 | (writeDocuments(document, techProcess, (flag3 ? "" : context.formatName("ProDo00")), true, columnWidth+2) || flag3);

         //write process resources
         flag3=writeResources(document, context.formatName("ProRe00"), false, columnWidth+2);
         empty |= flag3 | writeResources(document, (flag3 ? "" : context.formatName("ProRe00")), true, columnWidth+2);
         empty |= writeKeyFigures(document, techProcess, context.formatName("KeyFi01"), columnWidth+2);
         //write figure header
         if (empty) {
            try {
               DispatchPtr fromHere;
               if (sectionCount==0) {
                  DispatchPtr para;
                  if (index==1) {
                     para=WordExporter.getDispatch(super.getParagraphs(null), "First");
                  } else {
                     para=super.getItem(super.getParagraphs(super.getRange(super.getItem(super.getBookmarks(), 1))), 1);
                  }// end if
                  fromHere = (DispatchPtr)para.invoke("Next");
               } else {
                  int beyond = findSectionEnd(true);
                  fromHere = super.getItem(super.getParagraphs(null), beyond+5);
               }// end if
               super.selectAndGetSelection(super.getRange(fromHere));
               super.applyHeadingStyle(columnWidth+1, 7);
               super.getSelection().invoke("TypeText", new StringBuffer().append(context.formatName("CovIn00")).append('\r').toString());
            } catch (COMException cex) {
               handleError(cex);
            }// end try
         }// end if
         //write graphics
         if (this.options.hasOption("export-graphic")) {
            if (StringUtils.isBlank(options.getImagePath())) {
               super.appendText("", 9, -1);
            } else {
               super.appendText(context.formatName("Graph00"), 7, columnWidth+1);
               String bookmark=createBookmark(-1, -1, (byte)2);
               bookmarks.put(bookmark, options.getImagePath());
               super.appendText("", 9, -1);
               formatBookmark(bookmark);
            }// end if
         }// end if

         //write details from activity level
         super.appendText("", 9, -1);
         super.appendText(context.formatName("DetIn00"), 7, columnWidth+1);
         writeActivities(process, techProcess, columnWidth+2);
         // images of the current process are resolved while the bookmarks are written
         currentProcess=process;
         super.writeBookmarks(bookmarks);
         currentProcess=null;
         this.columnWidth=0;
      }//end if

      if (processWritten) {
         super.removeBookmarks(false);
         findSectionEnd(false);
         try {
            super.selectAndGetSelection(super.getRange(WordExporter.getDispatch(super.getParagraphs(null), "Last"))).invoke("InsertAfter", "\r");
         } catch (COMException cex) {
            handleError(cex);
         }// end try
         super.appendText("SectionEnde ", 9, -1);
         sectionCount++;
      }// end if

      // finish the document after the last section
      if (!techProcess || (index > 0 && sectionCount == index)) {
         findSectionEnd(false);
         // insert table of contents
         super.insertTableOfContents();
         if ((index=pendingItems.size())>0) {
            for (i=0; i<index; i++) {
               o1=pendingItems.get(i);
               // take out section marker
               removeSectionEnd();
               // section header
               if (o1 instanceof Process) {
                  info=((Process)o1).resource;
               } else if (o1 instanceof DocumentRecord) {
                  info=(DocumentRecord)o1;
               } else {
                  info=null;
               }//end if
               try {
                 DispatchPtr headers, header, selection;
                 selection=super.getItem(WordExporter.getDispatch(super.getSelection(), "Sections"), 1);
                 headers=super.getItem(WordExporter.getDispatch(selection, "Headers"), 1);
                 headers.put("LinkToPrevious", Boolean.FALSE);
                 header=super.getRange(headers);
                 header.invoke("Delete");
                 if (this.options.hasOption("export-header") && info!=null) {
                    // add properties
                    empty=(info.status == 4);
                    String number, versionText, version, exporterService, prompt;
                    number=versionText=version=exporterService="";
                    if (this.options.hasOption("export-number")) {
                       number=formatLabelText("Numbe00", info.number);
                    }//end if
                    if (this.options.hasOption("export-version")) {
                       versionText=formatLabelText("Versi00", String.valueOf(info.docVersion));
                    }//end if
                    if (this.options.hasOption("export-status")) {
                       version=formatLabelText("State00", info.statusText);
                    }//end if
                    if (this.options.hasOption("export-archiveduntil")) {
                       exporterService=formatLabelText("Archi01", StringUtils.formatDate(info.archivedUntil, true));
                    }//end if
                    if (!empty && this.options.hasOption("export-validuntil")) {
                       exporterService=formatLabelText("Valid00", StringUtils.formatDate(info.validUntil, true));
                    }//end if
                    DispatchPtr headerFont=super.getFont(header);
                    headerFont.put("Name", "Arial");
                    DispatchPtr paragraphFormat=(DispatchPtr)header.get("ParagraphFormat");
                    paragraphFormat.put("LeftIndent", new Float(0.0));
                    paragraphFormat.put("RightIndent", new Float(0.0));
                    headerFont.put("Size", ExceptionFactory.getInstance().box(10));
                    prompt=new StringBuffer().append(number).append('\t').append(versionText).append('\r')
                                            .append(version).append('\t').append(exporterService).append('\r')
                                            .append(info.title).toString();
                    header.invoke("InsertBefore", prompt);
                 }// end if
                 DispatchPtr last=WordExporter.getDispatch(super.getParagraphs(header), "Last");
                 DispatchPtr format=WordExporter.getDispatch(last, "Format");
                 format.put("Alignment", WordExporter.collapseStart);
                 super.setBorders(header, format, 0, 0, 0, 1);
                 DispatchPtr font=super.getFont(super.getRange(last));
                 font.put("Size", ExceptionFactory.getInstance().box(12));
                 font.put("Bold", Boolean.TRUE);
               } catch (COMException cex) {
                 handleError(cex);
               }// end try
               // section footer
               if (o1 instanceof Process) {
                  info=((Process)o1).resource;
               } else if (o1 instanceof DocumentRecord) {
                  info=(DocumentRecord)o1;
               } else {
                  info=null;
               }// end if
               try {
                  DispatchPtr footers, footer, selection;
                  selection=super.getItem(WordExporter.getDispatch(super.getSelection(), "Sections"), 1);
                  footers=super.getItem(WordExporter.getDispatch(selection, "Footers"), 1);
                  footers.put("LinkToPrevious", Boolean.FALSE);
                  footer=super.getRange(footers);
                  footer.invoke("Delete");
                  if (this.options.hasOption("export-header") && info!=null) {
                     // add properties
                     String creation, creationDate, edition, audit, release, validity;
                     creation=creationDate="";
                     if (this.options.hasOption("export-create")) {
                        creation=formatLabelText("Creat00", info.creator);
                        creationDate=formatLabelText("Date00", StringUtils.formatDate(info.created, true));
                     }// end if
                     edition=audit="";
                     if (this.options.hasOption("export-audit")) {
                        edition=formatLabelText("Audit00", info.auditor);
                        audit=formatLabelText("Date00", StringUtils.formatDate(info.audited, true));
                     }//end if
                     release=validity="";
                     if (this.options.hasOption("export-release")) {
                        release=formatLabelText("Relea00", info.releaser);
                        validity=formatLabelText("Date00", StringUtils.formatDate(info.released, true));
                     }//end if
                     DispatchPtr font=super.getFont(footer);
                     font.put("Size", ExceptionFactory.getInstance().box(10));
                     font.put("Name", "Arial");
                     DispatchPtr paragraphFormat=(DispatchPtr)footer.get("ParagraphFormat");
                     paragraphFormat.put("LeftIndent", new Float(0.0));
                     paragraphFormat.put("RightIndent", new Float(0.0));
                     footer.invoke("InsertBefore", new StringBuffer().append(creation).append('\t').append(creationDate).append('\r').append(edition).append('\t').append(audit).append('\r').append(release).append('\t').append(validity).toString());
                  }// end if
                  super.setBorders(null, WordExporter.getDispatch(WordExporter.getDispatch(super.getParagraphs(footer), "First"), "Format"), 0, 0, 1, 0);
                  WordExporter.getDispatch(footers, "PageNumbers").invoke("Add", WordExporter.maximized, Boolean.TRUE);
               } catch (COMException cex) {
                  handleError(cex);
               }// end try
            }// end for
            // add constant header picture
            if (!StringUtils.isBlank(this.options.getLogoPath()) && !StringUtils.isBlank(s=new StringBuffer().append(this.options.getOutputDir()).append(this.options.getLogoPath()).toString())) {
               super.insertHeaderImage(s, -1, this.options.getLogoWidth(), this.options.getLogoHeight());
            }// end if
         }// end if
         s=new StringBuffer().append(options.getOutputDir()).append(options.getFileName()).toString();
         super.saveAndClose(s);
      }// end if
   }//writeSection(Runnable, MessageSink, ProcessContext, Object, Document2, DocumentExportOptions)

   public final void clearListener() {
      super.clearListener();
      bookmarks=null;
      options=null;
      messages=null;
      context=null;
      callback=null;
      pendingTables=null;
      pendingItems=null;
   }// clearListener()

   /**
    * Resolves an image reference to an absolute file path. Numeric references are
    * loaded as binary data, other references are copied to a temporary file.
    *
    * @param imageId the reference to the image
    * @return the absolute path of the image to embed (a temporary file may be newly created)
    * @exception IOException when the resolution fails
    */
   protected final String resolveImagePath(String imageId) throws IOException {
      String path=null;
      File free;
      BinaryData data;
      try {
         int id=Integer.parseInt(imageId);
         if (id<0) {
            // negative ids refer to the current process
            data=currentProcess.findSubProcess(id);
         } else {
            data=(BinaryData)context.getRecord(90, id);
         }// end if
         if ((free=GuiPlatform.getInstance().saveImageBytes(data.getBytes(), new StringBuffer().append("image").append(imageId).toString(), null, true))==null) {
            throw new IOException(new StringBuffer().append("Binary data ").append(imageId).append(" is not saveable as image!").toString());
         }// end if
         path=free.getAbsolutePath();
      } catch(ServiceException sex) {
         Logger2.getInstance().logThrowable(sex, 3);
         throw ExceptionFactory.getInstance().wrapIO(sex);

      } catch(NumberFormatException nfe) {
         Logger2.getInstance().logThrowable(nfe, 0);
         String name;
         int index=imageId.lastIndexOf('/');
         if (index>-1) {
            name=imageId.substring(index+1);
         } else {
            //get file name
            name=imageId.substring(imageId.lastIndexOf(File.separatorChar)+1);
         }// end if
         int dot=name.lastIndexOf('.');
         path=File.createTempFile(dot>-1 ? name.substring(0, dot) : name, dot>-1 ? name.substring(dot) : "").getAbsolutePath();
         StringUtils.copyToFile(StringUtils.openResource(imageId), path, true);
      }// end try
      return path;
   }// resolveImagePath(String)

   /**
    * Also reports the error to the message sink.
    *
    * @param exception the exception or null if not known
    */
   public final void handleError(Throwable exception) {
      super.handleError(exception);
      if (exception!=null && messages!=null) {
         messages.showErrorMessage("DtError00", new StringBuffer().append(Resources.getString("DlErrWo00")).append(exception.getMessage()).toString());
      }// end if
   }// handleError(Throwable)

//----------
// INTERNALS
//----------

   private void writeActivities(Process process, boolean techProcess, int length) {
      Activity activity;
      String s;
      int count=process.childCount();
      String tables=context.formatName("Input00");
      String formula=context.formatName("Outpu00");
      for (int step=0; step<count; step++) {
         activity=process.getPart(step);
         s=StringUtils.brToSpace(StringUtils.stripHtmlTags(activity.name));
         // write activity title
         super.appendText("", 9, -1);
         super.appendText(new StringBuffer().append(context.formatName("Title03")).append(" ").append(step+1).append(": ").append(s).toString(), 2, length);
         // remember the title position for the subprocess link
         if (!techProcess && activity.getSubprocess()>0) {
            int subprocess=activity.getSubprocess();
            try {
               DispatchPtr system=super.getSelection();
               system.invoke("MoveUp", WordExporter.endOfLine, WordExporter.collapseStart, WordExporter.collapseStart);
               pendingTables.put(ExceptionFactory.getInstance().box(subprocess), super.getRange(system));
            } catch(COMException cex) {
               handleError(cex);
            }// end try
         }// end if
         // write activity aim
         if (options.hasOption("export-activityaim") && !StringUtils.isBlank(s=activity.getAim())) {
            super.appendText(context.formatName("Aim00"), 2, -1);
            super.appendText("", 9, -1);
            bookmarks.put(createBookmark(-1, 9, (byte)0), s);
         }// end if
         // write activity description
         if (options.hasOption("export-activitydescription")) {
            s=activity.getDescription();
            int p=(s==null ? -1 : s.indexOf("</p>"));
            // replace paragraph markers
            while (p>-1) {
               s=new StringBuffer().append(s.substring(0, p)).append('\n').append(s.substring(p+4)).toString();
               p=s.indexOf("</p>", p+1);
            }// end while
            if (!StringUtils.isBlank(s)) {
               super.appendText(context.formatName("Descr00"), 2, -1);
               super.appendText("", 9, -1);
               bookmarks.put(createBookmark(-1, 9, (byte)4), StringUtils.newlinesToBr(s));
            }// end if
         }// end if
         // write incoming and outgoing transitions
         if (options.hasOption("export-processflow")) {
            writeTransitions(process, "Activ00", "Activ02", step, true, -1);
            writeTransitions(process, "Activ01", "Activ03", step, false, -1);
         }// end if
         // write the custom fields enabled in the settings
         ReportSettings fields=context.getSelection().context;
         if (fields.isActive2(5)) {
            String unit=fields.getExtraText(5);
            writeLabelled(fields.getText2(5), StringUtils.formatNumber(activity.getCurrencyValue()), unit==null ? StringUtils.toStringOrEmpty((Object)activity.getCurrency()) : unit);
         }// end if
         if (fields.isActive2(6)) {
            String unit=fields.getExtraText(6);
            writeLabelled(fields.getText2(6), StringUtils.formatNumber(activity.getValue1()), unit==null ? StringUtils.toStringOrEmpty((Object)activity.getUnit1()) : unit);
         }// end if
         if (fields.isActive2(7)) {
            String unit=fields.getExtraText(7);
            writeLabelled(fields.getText2(7), StringUtils.formatNumber(activity.getValue2()), unit==null ? StringUtils.toStringOrEmpty((Object)activity.getUnit2()) : unit);
         }// end if
         if (fields.isActive2(8)) {
            writeLabelled(fields.getText2(8), StringUtils.toStringOrEmpty((Object)activity.getAdditional1()), "");
         }// end if
         if (fields.isActive2(9)) {
            writeLabelled(fields.getText2(9), StringUtils.toStringOrEmpty((Object)activity.getAdditional2()), "");
         }// end if
         // write activity functions
         if (options.hasOption("export-participants")) {
            writeFunctions(context.formatName("Parti00"), activity);
         }// end if
         // write input documents and resources
         if (options.hasOption("export-input")) {
            writeResourceList(tables, activity, false, writeDocumentList(tables, activity, false));
         }// end if
         // write output documents and resources
         if (options.hasOption("export-output")) {
            writeResourceList(formula, activity, true, writeDocumentList(formula, activity, true));
         }// end if
         if (options.hasOption("export-ims")) {
            writeIms(context.formatName("IMS01"), activity, -1);
         }//end if
      }// end for
   }// writeActivities(Process, boolean, int)

   private String createBookmark(int serialBookmarkId, int length, byte type) {
      String text;
      bookmarkCounter++;
      // construct new bookmark name, no need to check it for uniqueness
      switch (type) {
         case 1:
           text=new StringBuffer().append("BM").append(bookmarkCounter).append("_HL").toString();
           break;
         case 2:
           text=new StringBuffer().append("BMgrafik").append(bookmarkCounter).toString();
           break;
         case 3:
           text=new StringBuffer().append("BMlink").append(bookmarkCounter).toString();
           break;
         case 4:
           text=new StringBuffer().append("BMrtf").append(bookmarkCounter).toString();
           break;
         default:
           text=new StringBuffer().append("BM").append(bookmarkCounter).toString();
      }// end switch
      try {
         // add a new paragraph
         super.applyStyle("Last", length);
         super.insertNewParagraph(false);
         super.getBookmarks().invoke("Add", text);
         if (serialBookmarkId>-1) {
            super.applyHeadingStyle(serialBookmarkId, length);
         }// endif
      } catch (COMException cex) {
         handleError(cex);
      }// end try
      return text;
   }// createBookmark(int, int, byte)

   /**
    * Writes the key figures of a document.
    * @param document the document holding the key figures
    * @param techProcess true if the heading is written without a level
    * @param writeHeader the heading written before the first key figure
    * @param level the heading level
    * @return true if there are key figures
    */
   private boolean writeKeyFigures(Document2 document, boolean techProcess, String writeHeader, int level) {
      KeyFigureReference item;
      int count=document.countProcessParticipants(), i;
      String kennzahl;
      boolean empty=(count > 0);
      if (empty) {
         for (i=0; i<count; i++) {
            item=document.getProcessParticipant(i);
            if (item!=null) {
               if (i==0) {
                  super.appendText(writeHeader, 8, (techProcess ? -1 : level));
               }// end if
               super.appendText("", 9, -1);
               bookmarks.put(createBookmark(-1, 4, (byte)0), item.name);
               // write relevance
               if ((item.relevance)>0) {
                  switch(item.relevance) {
                     case 1:
                        kennzahl=context.formatName("Relev00");
                        break;
                     case 2:
                        kennzahl=context.formatName("Relev01");
                        break;
                     default:
                        kennzahl=context.formatName("Relev02");
                  }// end switch
                  super.appendText("", 9, -1);
                  bookmarks.put(createBookmark(-1, 5, (byte)0), new StringBuffer().append(context.formatName("Relev03")).append(": ").append(kennzahl).toString());
               }// endif
               // write target value
               super.appendText("", 9, -1);
               bookmarks.put(createBookmark(-1, 5, (byte)0), new StringBuffer().append(context.formatName("TarVa00")).append(": ").append(StringUtils.formatNumber(item.targetValue)).append(' ').append(item.unit).toString());
            }// end if
         }// end for
         super.appendText("", 9, -1);
      }// end if
      return empty;
   }// writeKeyFigures(Document2, boolean, String, int)

   /**
    * Writes the input or output documents of a process document.
    * @param document the process document
    * @param techProcess true if the heading is written without a level
    * @param writeHeader the heading written before the first entry
    * @param outputEntries true for output, false for input documents
    * @param level the heading level
    * @return true if an entry was written
    */
   private boolean writeDocuments(Document2 document, boolean techProcess, String writeHeader, boolean outputEntries, int level) {
      int i, count=0;
      ActivityDocument entry;
      String bookmark;
      String path;
      String indiz=null;
      boolean empty=false, headerPrinted;
      if (options.hasOption("export-processdocuments")) {
         count=document.countProcessSteps();
      }// end if
      if (count > 0) {
         path=context.getDescription2();
         headerPrinted=true;
         for (i=0; i<count; i++) {
            entry=document.processSteps[i];
            if (entry!=null) {
               if (entry.output==outputEntries) {
                  if (headerPrinted) {
                     // write table header
                     super.appendText(writeHeader, 8, (techProcess ? -1 : level));
                     super.appendText(context.formatName((outputEntries ? "Outpu00" : "Input00")), 9, -1);
                     headerPrinted=false;
                  }// end if
                  super.appendText("", 9, -1);
                  bookmark=createBookmark(-1, 4, (byte)3);
                  indiz=entry.action;
                  bookmarks.put(bookmark, new StringBuffer().append(entry.title).append(" (").append(entry.type).append(",").append(entry.ims).append("); ").append(indiz==null ? "" : new StringBuffer().append(context.formatName("Actio00")).append(": ").append(indiz).toString()).append(" DocPath=").append(StringUtils.toStringOrEmpty((Object)entry.getResolvedPath(path, false))).toString());
                  empty=true;
               }// end if
            }// end if
         }// end for
         super.appendText("", 9, -1);
      }// end if
      return empty;
   }// writeDocuments(Document2, boolean, String, boolean, int)

   private boolean writeResources(Document2 document, String writeHeader, boolean input, int level) {
      int i, count=0;
      String bookmark;
      Attribute resource;
      boolean headerPrinted, empty=false;
      if (options.hasOption("export-processresources")) {
         // get resource link count
         count=document.countProcessResources();
      }// end if
      if (count > 0) {
         headerPrinted=true;
         for (i=0; i<count; i++) {
            resource=document.processResources[i];
            if (resource!=null) {
               if (resource.output==input) {
                  empty=true;
                  if (headerPrinted) {
                     super.appendText(writeHeader, 8, level);
                     super.appendText(context.formatName((input ? "Title12" : "Title11")), 9, -1);
                     headerPrinted=false;
                  }// end if
                  super.appendText("", 9, -1);
                  // write name and type
                  bookmarks.put(createBookmark(-1, 4, (byte)0), new StringBuffer().append(resource.resource).append(" (").append(resource.category).append(',').append(resource.type).append(')').toString());
                  super.appendText("", 9, -1);
                  // write amount
                  bookmarks.put(createBookmark(-1, 5, (byte)0), new StringBuffer().append(context.formatName("Amoun00")).append(": ").append(StringUtils.formatNumber(resource.quantity)).append(' ').append(resource.unit).toString());
                  // write associated functions
                  super.appendText("", 9, -1);
                  bookmark=createBookmark(-1, 5, (byte)0);
                  int functionCount;
                  if ((functionCount=resource.getReferenceCount())!=0) {
                     StringBuffer bdy=new StringBuffer(128);
                     bdy.append(context.formatName((input ? "ProRe01" : "ProRe02")));
                     bdy.append(": ");
                     bdy.append(resource.references[0]);
                     for (int j=1; j<functionCount; j++) {
                        bdy.append(", ");
                        bdy.append(resource.references[j]);
                     }// end for
                     bookmarks.put(bookmark, bdy.toString());
                  }// end if
               }// end if
            }// end if
         }// end for
         super.appendText("", 9, -1);
      }// end if
      return empty;
   }// writeResources(Document2, String, boolean, int)

   private void writeTransitions(Process process, String single, String multiple, int stepId, boolean output, int level) {
      int count;
      Transition[] edges;
      Transition transport;
      edges=ProcessDocumentWriter.getTransitions(process, stepId, output);
      count=(edges==null ? 0 : edges.length);
      for (int i=0; i<count; i++) {
         transport=edges[i];
         if (transport!=null) {
            if (transport.toActivity!=null) {
               if (transport.fromActivity!=null) {
                  if (i==0) {
                     super.appendText(context.formatName(count>1 ? multiple : single), 2, -1);
                  } else {
                     super.appendText("", 9, -1);
                  }// end if
                  bookmarks.put(createBookmark(-1, 4, (byte)0), StringUtils.brToSpace(StringUtils.stripHtmlTags((output ? transport.toActivity.getText() : transport.fromActivity.getText()))));
                  if (!output) {
                     if (!StringUtils.isBlank(StringUtils.toStringOrEmpty((Object)transport.criteria))) {
                        super.appendText("", 9, -1);
                        bookmarks.put(createBookmark(-1, 9, (byte)0), new StringBuffer().append(context.formatName("Condi01")).append(": ").append(StringUtils.toStringOrEmpty((Object)transport.criteria)).toString());
                     }// end if
                  }// end if
               }// end if
            }// end if
         }// end if
      }// end for
   }// writeTransitions(Process, String, String, int, boolean, int)

   private void writeLabelled(String label, String value, String kennzahl) {
      if (!StringUtils.isBlank(label)) {
         super.appendText(label, 2, -1);
         bookmarks.put(createBookmark(-1, 9, (byte)0), new StringBuffer().append(value).append(' ').append(kennzahl).toString());
      }// end if
   }// writeLabelled(String, String, String)

   /**
    * Writes the functions associated with an activity, grouped by function type.
    * @param header the heading to write
    * @param activity the source activity to work on
    */
   private void writeFunctions(String header, Activity activity) {
      int count;
      ActivityParticipant function;
      String text;
      boolean headerPrinted;
      if ((count=activity.getParticipantCount())>0) {
         super.appendText(header, 2, -1);
         for (int type=1; type<8; type++) {
            headerPrinted=false;
            for (int j=0; j<count; j++) {
               if ((text=(function=activity.getParticipant(j)).getData(type))!=null) {
                  if (!headerPrinted) {
                     super.appendText(context.formatName(new StringBuffer().append("Funct0").append(type).toString()), 9, -1);
                     headerPrinted=true;
                  }// end if
                  bookmarks.put(createBookmark(-1, 4, (byte)0), new StringBuffer().append(function.participant.name).append(": ").append(text.replace('\n', '\u000b')).toString());
               }// end if
            }// end for
         }// end for
      }// end if
   }// writeFunctions(String, Activity)

   /**
    * Writes the documents of an activity.
    * @param label the heading to write before the first entry
    * @param activity the activity source instance
    * @param output true to include output documents
    * @return true if an entry was written
    */
   private boolean writeDocumentList(String label, Activity activity, boolean output) {
      int i, count;
      ActivityDocument document;
      String documentPath;
      boolean empty=false;
      if ((count=activity.getTransitionCount())>0) {
         documentPath=context.getDescription2();
         for (i=0; i<count; i++) {
            if ((!(document=activity.getTransition(i)).output) || output) {
               if (!empty) {
                  super.appendText(label, 2, -1);
                  super.appendText(context.formatName("Docum00"), 9, -1);
               }// end if
               empty=true;
               bookmarks.put(createBookmark(-1, 4, (byte)3), new StringBuffer().append(StringUtils.toStringOrEmpty((Object)document.title)).append(" (").append(StringUtils.toStringOrEmpty((Object)document.type)).append(",").append(StringUtils.toStringOrEmpty((Object)document.ims)).append(") ").append("DocPath=").append(StringUtils.toStringOrEmpty((Object)document.getResolvedPath(documentPath, false))).toString());
            }// end if
         }// end for
      }// end if
      return empty;
   }// writeDocumentList(String, Activity, boolean)

   /**
    * Writes the input or output resources of an activity.
    * @param label the heading to write before the first entry
    * @param activity the activity source instance
    * @param output true for output, false for input resources
    * @param isEmpty true if the heading has already been written
    */
   private void writeResourceList(String label, Activity activity, boolean output, boolean isEmpty) {
      int i, count;
      Attribute resource;
      boolean headerFound=true;
      if ((count=activity.getParameterCount())>0) {
         for (i=0; i<count; i++) {
            if ((resource=activity.getParameter(i)).output==output) {
               if (headerFound) {
                  if (!isEmpty) {
                     super.appendText(label, 2, -1);
                  }// end if
                  super.appendText(context.formatName("Resou00"), 9, -1);
                  headerFound=false;
               }// end if
               bookmarks.put(createBookmark(-1, 4, (byte)0), new StringBuffer().append(StringUtils.toStringOrEmpty((Object)resource.resource)).append(' ').append(StringUtils.formatNumber(resource.quantity)).append(' ').append(StringUtils.toStringOrEmpty((Object)resource.unit)).toString());
            }// end if
         }// end for
      }// end if
   }// writeResourceList(String, Activity, boolean, boolean)

   /**
    * Writes the IMS entries of an activity whose type is enabled in the options.
    * @param label the heading to write before the first entry
    * @param activity the activity source instance
    * @param level not used
    */
   private void writeIms(String label, Activity activity, int level) {
      int i, count=activity.getEventCount();
      RiscActivity event;
      String option;
      boolean headerPrinted=false;
      for (i=0; i<count; i++) {
         event=activity.getEvent(i);
         switch (event.getIms()) {
            case 1:
               option="export-ims1";
               break;
            case 2:
               option="export-ims2";
               break;
            case 3:
               option="export-ims3";
               break;
            case 4:
               option="export-ims4";
               break;
            case 5:
               option="export-ims5";
               break;
            default:
               option="";
         }// end switch
         if (options.hasOption(option)) {
            if (!headerPrinted) {
               //write main heading
               super.appendText(label, 2, -1);
               super.appendText("", 9, -1);
               headerPrinted=true;
            }// end if
            writeDescription("", event.getRisc(), 4, -1);
            writeDescription("IMSTy00", event.getImsText(), 5, -1);
            writeDescription("Asses00", String.valueOf(event.getFmea()), 5, -1);
            writeDescription("Measu01", event.getAdjustmentMeasure(), 5, -1);
            writeDescription("Measu02", event.getMeasure(), 5, -1);
            writeDescription("Funct00", new StringBuffer().append(StringUtils.toStringOrEmpty((Object)event.getDescription())).append(StringUtils.toStringOrEmpty((Object)event.getTitle())).append(StringUtils.toStringOrEmpty((Object)event.getName())).toString(), 5, -1);
         }// end if
      }// end for
   }// writeIms(String, Activity, int)

   /**
    * Writes a labelled entry to the document if the text is not empty.
    * @param label key of the label, or empty for the text alone
    * @param text the text to display for this entry
    * @param level the style of the bookmark paragraph
    * @param markerId the heading level of the bookmark or -1
    */
   private void writeDescription(String label, String text, int level, int markerId) {
      if (!StringUtils.isBlank(text)) {
         bookmarks.put(createBookmark(markerId, level, (byte)0), (StringUtils.isBlank(label) ? text : new StringBuffer().append(context.formatName(label)).append(": ").append(text).toString()));
         super.appendText("", 9, -1);
      }// endif
   }// writeDescription(String, String, int, int)

   private boolean writeTextIfPresent(String label, String text, int level) {
      boolean found=!StringUtils.isBlank(text);
      if (found) {
         super.appendText("", 9, -1);
         super.appendText(label, 8, level);
         String bookmark=createBookmark(-1, 9, (byte)0);
         super.appendText("", 9, -1);
         bookmarks.put(bookmark, text);
      }// end if
      return found;
   }// writeTextIfPresent(String, String, int)

   private String formatLabelText(String label, String text) {
      return (text==null || text.length()==0 ? "" : new StringBuffer().append(context.formatName(label)).append(": ").append(text).toString());
   }// formatLabelText(String, String)

   private void formatBookmark(String fromBookmark) {
      try {
         DispatchPtr dispatch=super.selectAndGetSelection(WordExporter.getItemByName(super.getBookmarks(), fromBookmark));
         DispatchPtr format=(DispatchPtr)dispatch.get("ParagraphFormat");
         format.put("LeftIndent", new Float(0.0));
         format.put("RightIndent", new Float(0.0));
         dispatch.invoke("MoveUp", WordExporter.endOfLine, WordExporter.maximized);
         dispatch.invoke("EndKey", WordExporter.endOfLine, WordExporter.collapseStart);
         dispatch.invoke("MoveDown", WordExporter.endOfLine, WordExporter.maximized, WordExporter.collapseStart);
         super.getParagraphs(dispatch).put("KeepWithNext", Boolean.TRUE);
      } catch (COMException cex) {
         handleError(cex);
      }// end try
   }// formatBookmark(String)

   /**
    * Searches the paragraphs backwards for section end markers.
    *
    * @param locate true to return the index of the last marker, false to insert a break at each marker
    * @return the paragraph index of the marker found, otherwise -1
    */
   private int findSectionEnd(boolean locate) {
      DispatchPtr dispatch, find, selection;
      int end=-1, i;
      try {
         dispatch=super.getParagraphs(null);
         for (int i1=(i=WordExporter.getCount(dispatch)); i1>0; i1--) {
            find=super.getRange(super.getItem(dispatch, i1));
            if (StringUtils.toStringOrEmpty(find.get("Text")).indexOf("SectionEnde")>-1) {
               if (locate) {
                  end=i1;
                  break;
               }// end if
               selection=super.selectAndGetSelection(find);
               selection.invoke("InsertBreak", WordExporter.maximized);
            }// end if
         }// end for
      } catch (COMException cex) {
         handleError(cex);
      }// end try
      return end;
   }// findSectionEnd(boolean)

   private void removeSectionEnd() {
      DispatchPtr dispatch, find, selection;
      int count;
      try {
         dispatch=super.getParagraphs(null);
         count=WordExporter.getCount(dispatch)+1;
         for (int i=1; i<count; i++) {
            find=super.getRange(super.getItem(dispatch, i));
            if (((String)find.get("Text")).indexOf("SectionEnde")>-1) {
               selection=super.selectAndGetSelection(find);
               // delete the marker
               selection.invoke("EndKey", WordExporter.endOfLine, WordExporter.collapseStart);
               selection.invoke("Delete");
               selection.invoke("MoveUp", WordExporter.endOfLine, WordExporter.maximized);
               return;
            }// end if
         }// end for
      } catch (COMException cex) {
         handleError(cex);
      }// end try
   }// removeSectionEnd()

   /**
    * Links the position cached for the given key to a new bookmark holding the label.
    * The cache entry is removed.
    */
   private boolean insertCachedTable(int address, String label, int level) {
      Object object=(pendingTables==null ? null : pendingTables.remove(ExceptionFactory.getInstance().box(address)));
      boolean found=object instanceof DispatchPtr;
      if (found) {
         try {
            String bookmark=createBookmark(level, 2, (byte)1);
            bookmarks.put(bookmark, label);
            super.getHyperlinks().invoke("Add", (DispatchPtr)object, "", bookmark);
         } catch (COMException cex) {
            handleError(cex);
         }// end try
      }// end if
      return found;
   }// insertCachedTable(int, String, int)

}// Worker
