/*
 * Renders an XSL-FO input stream to PDF, PostScript or SVG, entirely inside the constructor. The
 * output format is picked from the type string. An identity JAXP transform streams the source into
 * the SAX handler of a new Fop, created from one FopFactory that all instances share. If any
 * argument is null, nothing happens. Failures are logged and thrown as InvocationTargetException.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FopFactory;

public final class FopRenderer
{
	private static final FopFactory fopFactory;
	
	public FopRenderer(InputStream src, OutputStream out, String type) throws InvocationTargetException
	{
		super();
		
		try
		{
			if (src == null || out == null || type == null)
			{
				// ignore
			}
			else
			{
				Logger2.getInstance().setLevel(
					Logger2.getInstance().getLevel()
				);
	
				String mimetype;
				// Lowercasing first lets "REPORT.PDF" match. Matching is by substring and tested
				// in order, so "a.ps.pdf" gives PDF.
				String lowerType = type.toLowerCase(StringUtils.getLocale());
				if (lowerType.indexOf(".pdf") > -1)
				{
					mimetype = "application/pdf";
				}
				else if (lowerType.indexOf(".ps") > -1)
				{
					mimetype = "application/postscript";
				}
				else if (lowerType.indexOf(".svg") > -1)
				{
					mimetype = "image/svg+xml";
				}
				else
				{
					throw new InvocationTargetException(new IllegalArgumentException(type), "type is not useful: " + type);
				}
	
				try
				{
					// newTransformer() without a stylesheet copies the source unchanged into FOP's
					// handler.
					TransformerFactory.newInstance().newTransformer().transform(
						new StreamSource(src),
						new SAXResult(fopFactory.newFop(mimetype, out).getDefaultHandler())
					);
				}
				catch (FOPException ex)
				{
					Logger2.getInstance().logThrowable(ex, 3);
					throw new InvocationTargetException(ex, ex.getMessage());
				}
				catch (UnsupportedOperationException ex)
				{
					// a FOP without a renderer for the type (FOP 1.1 has none for SVG)
					Logger2.getInstance().logThrowable(ex, 3);
					throw new InvocationTargetException(ex, ex.getMessage());
				}
				catch (TransformerException ex)
				{
					Logger2.getInstance().logThrowable(ex, 3);
					throw new InvocationTargetException(ex, ex.getMessage());
				}
				finally
				{
					// The shared factory's image cache is cleared after every render, whether it
					// succeeds or fails.
					fopFactory.getImageManager().getCache().clearCache();
				}
			}
		}
		catch (Throwable undeclared)
		{
			// This also catches the InvocationTargetExceptions thrown above, and rethrows each
			// throwable as the same object without wrapping it.
			throw sneakyThrow(undeclared);
		}
	}

	// Rethrows checked exceptions without declaring them on the constructor
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// T is erased, so this cast never fails at runtime and the original throwable propagates.
		throw (T)thrown;
	}

	static
	{
		// Created once when the class loads, then reused by every render.
		fopFactory = FopFactory.newInstance();
	}

}
