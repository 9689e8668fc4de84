/*
 * Turns a raw property string into a typed setting, trying boolean first, then integer, then
 * falling back to the plain string.
 */
package com.dalmedex.icebox.icecore.environment;

import com.dalmedex.icebox.icecore.environment.settings.IceEnvironmentSetting;

public class DefaultIceEnvironmentSettingParser implements IceEnvironmentSettingParser {

    @Override
    public IceEnvironmentSetting parse(String key, String value) {
        // Case and surrounding spaces are ignored for the boolean test only, so " TRUE " becomes
        // true.
        String lcase = value.trim().toLowerCase();
        if ("true".equals(lcase) || "false".equals(lcase)) {
            return IceEnvironmentSetting.createDefault(Boolean.parseBoolean(lcase));
        } else {
            try {
                // Parses the original value: "42" becomes an Integer, while "4.5" or "abc" fall
                // through to a String setting.
                return IceEnvironmentSetting.createDefault(Integer.parseInt(value));
            } catch (NumberFormatException nfe) {
                return IceEnvironmentSetting.createDefault(value);
            }
        }
    }

}
