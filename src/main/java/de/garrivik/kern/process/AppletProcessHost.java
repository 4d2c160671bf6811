package de.garrivik.kern.process;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**Example host of the applet start, in place of a browser's applet plug-in (not had here): shows
* {@link AppletProcess} in a frame and gives it its code base and the applet parameters user,
* logonlanguage and configuration.location (a logon.conf relative to the code base).
* <p>Start: <code>java -cp target/classes:... de.garrivik.kern.process.AppletProcessHost folder
* [user=NAME] [logonlanguage=DE] [configuration.location=logon.conf]</code></p>
*/
public final class AppletProcessHost implements AppletStub
{

private final URL codeBase;

private final Properties parameters;

private Applet applet;

public AppletProcessHost(File folder,Properties parameters) throws MalformedURLException
{
  this.codeBase=folder.getAbsoluteFile().toURI().toURL();
  this.parameters=parameters;
}

/**Gives the applet this host as its stub and runs init and start.
*/
public Applet start(Applet applet)
{
  this.applet=applet;
  applet.setStub(this);
  applet.init();
  applet.start();
  return applet;
}

/**Arguments: the code base folder, then the parameters as name=value.
*/
public static void main(String args[]) throws MalformedURLException
{
  Properties parameters=new Properties();
  for(int i=1;i<args.length;i++)
  {
    int eq=args[i].indexOf('=');
    if(eq>0)
    {
      parameters.setProperty(args[i].substring(0,eq),args[i].substring(eq+1));
    }
  }
  AppletProcessHost host=new AppletProcessHost(new File(args.length>0 ? args[0] : "."),parameters);
  final Frame frame=new Frame("AppletProcess");
  final Applet applet=new AppletProcess();
  frame.addWindowListener(new WindowAdapter()
  {
    public void windowClosing(WindowEvent e)
    {
      applet.stop();
      applet.destroy();
      frame.dispose();
    }
  });
  frame.add(applet);
  frame.setSize(1000,700);
  frame.setVisible(true);
  host.start(applet);
  frame.validate();
}

public boolean isActive()
{
  return applet!=null;
}

public URL getDocumentBase()
{
  return codeBase;
}

public URL getCodeBase()
{
  return codeBase;
}

public String getParameter(String name)
{
  return parameters.getProperty(name);
}

public AppletContext getAppletContext()
{
  return null;
}

public void appletResize(int width,int height)
{
  applet.setSize(width,height);
}

}
