package net.lanmerex.icelib.events;

import net.lanmerex.icelib.main.SolutionSetting;

/**
 * One callback reports a changed setting with its index; the other refreshes a setting.
 */
public interface SolutionSettingsChangedListener
{
    /**
     * will be called when a setting is changed in the solution settings
     * @param setting
     */
    public void solutionSettingChanged(SolutionSetting setting, int settingIndex);
    
    /**
     * will be called to refresh the value and possible values of this solution setting
     */
    public void refreshSettings(SolutionSetting setting);
    
}
