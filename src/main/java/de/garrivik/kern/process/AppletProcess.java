package de.garrivik.kern.process;

import unnamed.HostContext;

/**Entry-Point als Applet.
*/
public final class AppletProcess extends HostContext
{

}
