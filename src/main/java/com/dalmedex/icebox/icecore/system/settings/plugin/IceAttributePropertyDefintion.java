/*
 * Records one attribute-backed setting: its attribute id, whether changing it fires model events,
 * and whether it requires a re-solve.
 */
package com.dalmedex.icebox.icecore.system.settings.plugin;

public class IceAttributePropertyDefintion {
  
  private boolean fireModelEvents = true;
  
  private boolean requiresSolve = true;
    
  private String attributeID;

  /**
   * Takes the parameters as id, fireModelEvents, requiresSolve.
   * IceSettingsCategoryDefinition.addPropertyDefintion takes requiresSolve first and swaps the two
   * flags back when it calls here.
   */
  public IceAttributePropertyDefintion(String attributeID, boolean fireModelEvents, boolean requiresSolve){
    this.fireModelEvents = fireModelEvents;
    this.requiresSolve = requiresSolve;
    this.attributeID = attributeID;
  }
  
  public boolean isFireModelEvents() {
    return fireModelEvents;
  }

  public boolean isRequiresSolve() {
    return requiresSolve;
  }

  public String getAttributeID() {
    return attributeID;
  }
  
  
  
}
