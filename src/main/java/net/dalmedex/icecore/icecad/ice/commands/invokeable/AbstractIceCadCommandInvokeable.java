/*
 * Base for named-pipe command handlers that act on one IceCadIceApp. The app is passed in once at
 * construction and exposed to subclasses.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.lanmerex.icebox.IceExceptionHandler;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.exception.IceCadRecoverableException;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;

public abstract class AbstractIceCadCommandInvokeable extends AbstractCommandInvokeable {

  private final IceCadIceApp iceCadIceApp;

  public AbstractIceCadCommandInvokeable(IceCadIceApp iceCadIceApp) {
    this.iceCadIceApp = iceCadIceApp;
  }

  public IceCadIceApp getIceCadIceApp() {
    return iceCadIceApp;
  }

  /**
   * Reports the proxy's destruction to IceExceptionHandler as a recoverable exception instead of
   * throwing it.
   */
  public void proxyDestroyed() {
    IceExceptionHandler.handleRecoverableException("ICEcad .NET called proxy destroy", new IceCadRecoverableException());
  }
}
