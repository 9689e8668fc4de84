/*
 * A menu action labelled "Flip on Y" that, when triggered, hands its panel and the rotation value
 * fixed at construction to the panel's command module to run the flip.
 */
package net.lanmerex.icebox;

import java.awt.event.ActionEvent;

import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.menus.actions.IceEventAction;

public class FlipOnYAction extends IceEventAction
{
		private float rotateRadians = 0;
		private Ice2dPanel panel2d = null;
	    
		public FlipOnYAction(float r, Ice2dPanel panel2d)
		{
			super("Flip on Y");
			rotateRadians = r;
			this.panel2d = panel2d;
		}
		 
	  /**
	   * Upon selection execute the flipOnYAction
	   * this calls the flipping action and returns
	   */
	  @Override
	  public void iceEventActionPerformed (ActionEvent ae)
	  {
		    
		  // An action built with a null panel does nothing when triggered.
		  if (panel2d != null)     
		  {
			  panel2d.getMainView2D().getCommandModule().executeFlipOnYCommand(panel2d, rotateRadians);
		  }
	  }
	 
}
