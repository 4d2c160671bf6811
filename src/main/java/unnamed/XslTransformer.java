/*
 * Runs an XSLT transformation inside the constructor: the XSL stream is compiled with the default
 * TransformerFactory, and the XML stream is transformed into the given writer with the given
 * output encoding. If any stream or the writer is null, nothing happens and no error is raised.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public final class XslTransformer
{
  public XslTransformer( InputStream xmlIn, InputStream xslIn, PrintWriter out, String encoding )
    throws InvocationTargetException
  {
    if( xmlIn != null && xslIn != null && out != null )
    {
      try
      {
        Transformer transf = null;
        TransformerFactory fac = TransformerFactory.newInstance();
        // The stylesheet is compiled on every construction; nothing is cached between instances.
        transf = fac.newTransformer( new StreamSource( xslIn ) );
        if( transf != null )
        {
          // The encoding applies only to the output. The XML input is decoded by the parser from the
          // encoding it declares.
          transf.setOutputProperty( OutputKeys.ENCODING, encoding );
          transf.transform( new StreamSource( xmlIn ), new StreamResult( out ) );
        }
      }
      catch( TransformerException e )
      {
        // A failure is logged at level 3 and then rethrown as an InvocationTargetException that
        // wraps the original exception and keeps its message.
        Logger2.getInstance().logThrowable( e, 3 );
        throw new InvocationTargetException( e, e.getMessage() );
      }
    }
  }
}
