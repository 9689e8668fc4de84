/*
 * Declares a string comparison value that can be set, read and tested against a new string.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

public interface NodeCompareWrapper {

    public boolean equals(String newValue);

    public void setValueToCompare(String newValue);

    public String getCompareValue();
}
