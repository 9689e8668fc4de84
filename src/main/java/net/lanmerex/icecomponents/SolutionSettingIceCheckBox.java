/*
 * Check box bound to one bit of the solution's SolutionSetting. A click runs a Command on the ice
 * console and waits; inside it the box's checked state is written into that bit. The setting
 * object reports changes back through solutionSettingChanged and refreshSettings, which keeps the
 * box in step. The box registers itself as a listener when its initial state is first requested.
 */
package net.lanmerex.icecomponents;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.events.SolutionSettingsChangedListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

@SuppressWarnings("serial")
public class SolutionSettingIceCheckBox extends IceCheckBox implements SolutionSettingsChangedListener
{
	/**
	 * Identifies the setting this box reads and writes; it is passed as the bit argument of
	 * changeSetting and getSettingValue.
	 */
	protected int solutionSettingBit;
	
	public SolutionSettingIceCheckBox(String boxText, int solutionSettingBit)
	{
		this(boxText, boxText, solutionSettingBit);
	}

	public SolutionSettingIceCheckBox(String boxText, String cadText, int solutionSettingBit)
	{
		this(boxText, cadText, compileCADMacro(cadText), solutionSettingBit);
	}

	public SolutionSettingIceCheckBox(String boxText, String cadText, String customCommand, int solutionSettingBit)
	{
		super(boxText, cadText, customCommand);
		this.solutionSettingBit = solutionSettingBit;
	}

	@Override
	public void actionPerformed(final AppView appView)
	{
		// The change is wrapped in a Command on the current solution and scheduled on the shared
		// ice console, and the call waits for it to finish.
		new Command(appView.getSolution(), true)
		{
			@Override
			protected boolean doAction() throws CommandException
			{
				// Runs inside the command, so subclasses that override commandActionPerformed also
				// get the scheduled, waited-for execution.
				SolutionSettingIceCheckBox.this.commandActionPerformed(appView);
				return true;
			}
		}.scheduleExecuteAndWait(CommandModule.getIceConsole());
	}

	protected void commandActionPerformed(AppView appView)
	{
		Solution solution = appView.getSolution();
		// Copies the box's current checked state into the bit; for example, a checked box sets it
		// to true.
		solution.getSolutionSetting().changeSetting(solutionSettingBit, isChecked(solution));
	}
	
	@Override
	public void solutionSettingChanged(SolutionSetting solutionSetting, int bit)
	{
		// Events for other bits are ignored, so one listener per box can share a single
		// SolutionSetting.
		if(solutionSettingBit == bit)
			setChecked(solutionSetting.getSettingValue(solutionSettingBit));
		
	}

	@Override
	public void refreshSettings(SolutionSetting solutionSetting)
	{
		// Unlike solutionSettingChanged, this updates the box whatever bit changed, rereading its
		// own bit.
		setChecked(solutionSetting.getSettingValue(solutionSettingBit));
	}
	
	@Override
	public boolean getInitialCheckBoxState(AppView appView)
	{
		// The listener is attached here instead of in the constructor, because only now is the
		// AppView, and so the solution, available.
		appView.getSolution().getSolutionSetting().addListener(this);
		return appView.getSolution().getSolutionSetting().getSettingValue(solutionSettingBit);
	}
	
}
