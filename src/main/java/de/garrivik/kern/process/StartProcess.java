package de.garrivik.kern.process;

import java.awt.Window;
import java.io.IOException;
import java.util.Set;

import unnamed.AppLauncher;
import unnamed.AsyncLoader;
import unnamed.HostContext;
import unnamed.Logger2;

/**Entry-Point für die Applikation.
*/
public final class StartProcess
{

private StartProcess()
{
}

/**.
* @param args Argumente kommen von der Kommandozeile.
* @throws IOException bei I/O-Fehler
*/
static public void main(String args[]) throws IOException
{
  // The comparison is on strings. With at least one argument and a version string sorting before
  // "1.3.0", args[0] runs as a command and the VM exits.
  if(args!=null && args.length>=1 && "1.3.0".compareTo(
    System.getProperty("java.version"))>0)
  {
    //Java-VM hat eine niedrigere Version als 1.3.0:
    try
    {
      Runtime.getRuntime().exec(args[0]);
    }
    finally
    {
      // Exit happens even if exec throws.
      System.exit(0);
    }
    return;
  }
  final String arguments[]=args;
  try
  {
    try
    {
      // Set before the launcher is created.
      System.setProperty("MoveLog","no");
    }
    catch(SecurityException exc)
    {
      //ohne Berechtigung bleibt die Property unverändert
    }
    AppLauncher launcher=new AppLauncher();
    Set argSet=AppLauncher.parseArguments(arguments);
    if(argSet!=null)
    {
      argSet.contains("-demo");
    }
    Window splash=launcher.showSplash(argSet,"kern/process/resources/"+
      "KernProcessStart.gif",new String[]{
      "F\u00fcr Integrierte Managementsysteme","\u00a9 1998-2012 Muster AG",
      "Muster Process Version 2.6.0s (08.10.2012)",""},false);
    boolean hasActiveInstance=launcher.connectToRunningInstance(
      arguments);
    // When connectToRunningInstance returns true, no HostContext is built in this process.
    if(!hasActiveInstance)
    {
      AsyncLoader customizer=new AsyncLoader("Customizer");
      launcher.handleArguments(arguments,argSet,new HostContext(launcher,
        true,splash,customizer));
    }
    else if(splash!=null)
    {
      // handed over: the splash and its hidden owner go, so that this start ends
      splash.getOwner().dispose();
    }
  }
  catch(InstantiationException exc)
  {
    Logger2.getInstance().logThrowable(exc,3);
  }
}

}
