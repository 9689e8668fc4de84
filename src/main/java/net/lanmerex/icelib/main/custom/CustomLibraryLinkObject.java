/*
 * Contract for objects that name a custom library and a custom-entity key within it.
 */
package net.lanmerex.icelib.main.custom;

public interface CustomLibraryLinkObject
{
    public CustomLibrary getCustomLibrary();
    public String getCustomEntityKeyName();
    public String getCustomEntityKey();
    public void setCustomEntityKey(String customEntityKey);
}
