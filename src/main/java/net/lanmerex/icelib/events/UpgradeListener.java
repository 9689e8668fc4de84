/*
 * Callbacks reporting that a type, an option or an lw type was upgraded, each given three names as
 * strings.
 */
package net.lanmerex.icelib.events;

public interface UpgradeListener
{
    public void typeUpgraded(String typeUpgraded, String xmlTypeName, String upgradedType);
    
    public void optionUpgraded(String optionUpgradedName, String xmlItemName, String upgradedItem);
    
    public void lwTypeUpgraded(String upgradedType, String xmlTypeName, String upgradedItem);
}
