package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints components and manages the page format.
 */
public final class PrintHelper
implements Printable, Runnable {
	
	// ------------------------------------------------------------------------
	// STATIC ATTRIBUTES
	// ------------------------------------------------------------------------
		
		/** The singleton */
		private final static PrintHelper INSTANCE = new PrintHelper();
		
	
	// ------------------------------------------------------------------------
	// ATTRIBUTES
	// ------------------------------------------------------------------------
	
		/** The component to print */
		private Component m_cmpDocument = null;
		
		/** The page format */
		private PageFormat m_fmtPage = null;
	
	
	// ------------------------------------------------------------------------
	// CONSTRUCTORS & FACTORY MEHTOD
	// ------------------------------------------------------------------------
		
		/**
		 * Gets the {@link PrintHelper} instance.
		 * 
		 * @return	The {@link PrintHelper} instance
		 */
		public final static PrintHelper getInstance() {
			// The single instance holds the page format, so a format chosen in one page setup
			// dialog is reused by every later print made through getInstance().
			return INSTANCE;
		} // getInstance()
		
		/**
		 * Creates a new {@link PrintHelper}.
		 */
		private PrintHelper() {}
	
	
	// ------------------------------------------------------------------------
	// PUBLIC METHODS
	// ------------------------------------------------------------------------
		
		/**
		 * Shows the page setup dialog, in a separate thread if required.
		 */
		public final void launch() {
			// When StringUtils.shouldRunAsync() is true, the dialog runs on a new thread and this
			// returns at once. Otherwise the caller blocks until the dialog closes.
			if ( StringUtils.getJavaAtLeast14() ) (new Thread(this)).start();
            else run();
		} // launch()
		
		/**
		 * Opens a dialog to print the specified component.
		 * 
		 * @param	cmpDocument	 The component to print
		 * @param	bShowSetup	 Ignored, the print setup dialog is not shown
		 */
		public final void printComponent(Component cmpDocument, boolean bShowSetup) {
			if ( cmpDocument != null ) {
				// The component is held only while printDocument runs. print() reads it, and once
				// it is cleared print() reports NO_SUCH_PAGE. bShowSetup is ignored and false is
				// always passed.
				m_cmpDocument = cmpDocument;
				printDocument(this, false);
				m_cmpDocument = null;
			} // if
		} // printComponent()
		
		/**
		 * Opens a dialog to print the specified document.
		 * 
		 * @param	docToPrint	The document to print
		 * @param	bShowSetup	Whether to show the print setup dialog or not
		 */
		public final void printDocument(
			Printable docToPrint,
			boolean bShowSetup
		) {
			PrinterJob prjJob;
			
			// A null document yields no job, so nothing is shown or printed.
			prjJob = docToPrint == null ? null : createPrinterJob(bShowSetup);
			if ( prjJob != null ) {
				prjJob.setPrintable(docToPrint, m_fmtPage);
				if ( prjJob.printDialog() ) {
					try {
						prjJob.print();
					} catch ( PrinterException e ) {
						Logger2.getInstance().logThrowable(e, 3);
					} // try-catch
				} // if
			} // if
		} // printDocument()

		/**
		 * Builds the page format only while none is stored: the default page is switched to
		 * landscape and, if asked, offered in the page dialog. Returns null and clears the format
		 * when the default page has an imageable X of 0 or the dialog is cancelled, so a later
		 * call starts again from the default page.
		 */
		private PrinterJob createPrinterJob(boolean bShowSetup) {
			PrinterJob prjJob = PrinterJob.getPrinterJob();

			if ( (prjJob != null) && (m_fmtPage == null) ) {
				m_fmtPage = prjJob.defaultPage();
				if ( m_fmtPage.getImageableX() > 0 ) {
					m_fmtPage.setOrientation(PageFormat.LANDSCAPE);
					if ( bShowSetup ) {
						PageFormat fmtBck = m_fmtPage;
						m_fmtPage = prjJob.pageDialog(m_fmtPage);
						// PrinterJob.pageDialog returns the very object it was given when
						// cancelled, so an identical reference marks a cancel.
						if ( m_fmtPage == fmtBck ) {
							prjJob = null;
							m_fmtPage = null;
						} // if
					} // if
	            } else {
	                prjJob = null;
	                m_fmtPage = null;	
	            } // if-else
			} // if

			return prjJob;
		}
		
		/**
		 * Renders the specified document page.
		 * 
		 * @see		Printable#print(Graphics, PageFormat, int)
		 */
		@Override
		public final int print(Graphics grContext, PageFormat fmpPage, int i)
		throws PrinterException {
			double dWidthRatio, dHeightRatio, dRatio;
			int nResult;
			
			// Validate page index
			nResult = NO_SUCH_PAGE;
			// Only page 0 exists; the whole component is scaled onto one page.
			if ( (i == 0) && (m_cmpDocument != null) ) {
				// Validate context
				if ( (grContext instanceof Graphics2D) && (fmpPage != null) ) {

					// Initialize context for printing
					grContext.translate(
						(int) fmpPage.getImageableX(),
						(int) fmpPage.getImageableY()
					);

					// Calculate scaling factors
					dWidthRatio = fmpPage.getImageableWidth() / m_cmpDocument.getWidth(); 
					dHeightRatio = fmpPage.getImageableHeight() / m_cmpDocument.getHeight();
					// The smaller ratio keeps the aspect ratio and fits both sides. Example:
					// imageable 468 x 648 and component 936 x 648 give 0.5 and 1.0, so 0.5.
					dRatio = Math.min(dWidthRatio, dHeightRatio);

					// Resize the context to fit the component
					((Graphics2D) grContext).scale(dRatio, dRatio);

					// Print the component
					m_cmpDocument.paint(grContext);
					nResult = PAGE_EXISTS;
				} else {
					// A non-Graphics2D context or a null format is an error rather than a missing
					// page.
					throw new PrinterException(
						ComponentNode.translate("DlErrPr00")
					);
				} // if-else
			} // if

			return nResult;
		} // print()

		/**
		 * @see		Runnable#run()
		 */
		@Override
		public final void run() {
			PrinterJob prjJob;
            PageFormat fmtOld;

			prjJob = createPrinterJob(false);
			if ( prjJob != null ) {
				fmtOld = m_fmtPage;
				m_fmtPage = prjJob.pageDialog(m_fmtPage);
                // A cancelled dialog clears the format, so the next job rebuilds the landscape
                // default.
                if ( m_fmtPage == fmtOld ) m_fmtPage = null;
			} // if
		} // run()
	
} // PrintHelper
