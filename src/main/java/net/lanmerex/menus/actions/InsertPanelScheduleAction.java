/*
 * Command action that inserts a panel schedule into the given view and always returns true. Its
 * constructors differ only in whether a mnemonic and a tool tip are passed to the base action.
 */
package net.lanmerex.menus.actions;

import javax.swing.KeyStroke;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.report.panelschedule.PanelScheduleReport;

public class InsertPanelScheduleAction extends CommandIceAction {
	
	public InsertPanelScheduleAction(String name, KeyStroke stroke) {
		super(name, stroke);
	}
	
	public InsertPanelScheduleAction(String name, String mnemonic, KeyStroke stroke){
		super(name, mnemonic, stroke);
	}
	
	public InsertPanelScheduleAction(String name, String mnemonic, String toolTip, KeyStroke stroke){
		super(name, mnemonic, toolTip, stroke);
	}

	@Override
	public boolean commandActionPerformed(AppView appView) {
		PanelScheduleReport.insertPanelSchedule(appView);
		return true;
	}
}
