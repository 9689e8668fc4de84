/*
 * Adapts an IceAction to Swing's action mechanism. The constructor keeps the action and the
 * AppView, and each Swing event runs that action against the stored view.
 */
package net.lanmerex.icecomponents;

import java.awt.event.ActionEvent;

import net.lanmerex.appviews.AppView;
import net.lanmerex.menus.actions.IceEventAction;

public class IceSwingAction extends IceEventAction
{
	private static final long serialVersionUID = 8642041039440767132L;
	
	private final IceAction iceAction;
	private final AppView appView;
	
	public IceSwingAction(String actionName, IceAction iceAction, AppView appView)
	{
		super(actionName);
		this.iceAction = iceAction;
		this.appView = appView;
	}
	
	@Override
	public void iceEventActionPerformed(ActionEvent e)
	{
		// The ActionEvent is not used, so every trigger behaves the same no matter its source or
		// modifiers.
		iceAction.actionPerformed(appView);
	}
	
}
