/*
 * Box action that, when triggered, starts the IceCadBootstrap singleton on the main panel's
 * solution. It is shown only while IceBoxMainPanel.useCADButton() returns true.
 */
package net.dalmedex.icecore.icecad.ice.action;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.dalmedex.icecore.icecad.ice.IceCadBootstrap;

public class ConnectToIceCadDocumentAction extends IceBoxAction
{

   public ConnectToIceCadDocumentAction()
   {
      super("Connect to DWG",null);
   }

   public void boxActionPerformed( IceBoxMainPanel panel )
   {
      IceCadBootstrap.getInstance().start(panel.getSolution());
   }
   
   public boolean isVisible() {
      return IceBoxMainPanel.useCADButton();
   }

}
