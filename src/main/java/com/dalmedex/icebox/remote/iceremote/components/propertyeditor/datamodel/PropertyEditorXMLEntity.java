/*
 * Carries one entity row of the property editor tree as three lists, marshalled as repeated
 * EntityID, EntityAttributePair and EntityPossibleValuesPair elements. The builder adds one
 * attribute pair and one possible-values pair in the same step, so index i in one list matches
 * index i in the other.
 */
package com.dalmedex.icebox.remote.iceremote.components.propertyeditor.datamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Entity")
public class PropertyEditorXMLEntity
{
  private List<Long> entityIds;
  private List<PropertyEditorXMLEntityAttributePair> entityAttributePairs;
  private List<PropertyEditorXMLEntityAttributePossibleValuesPair> entityPossibleValuesPairs;

  public PropertyEditorXMLEntity()
  {
    // Lists start empty rather than null, so callers can add through the getters right away. A
    // setter replaces the list instance that the getter then returns.
    entityIds = new ArrayList<Long>();
    entityAttributePairs = new ArrayList<PropertyEditorXMLEntityAttributePair>();
    entityPossibleValuesPairs = new ArrayList<PropertyEditorXMLEntityAttributePossibleValuesPair>();
  }
  
  @XmlElement(name = "EntityID")
  public List<Long> getEntityIds()
  {
    return entityIds;
  }

  public void setEntityIds(List<Long> entityIds)
  {
    this.entityIds = entityIds;
  }

  @XmlElement(name = "EntityAttributePair")
  public List<PropertyEditorXMLEntityAttributePair> getEntityAttributePairs()
  {
    return entityAttributePairs;
  }

  public void setEntityAttributePairs(List<PropertyEditorXMLEntityAttributePair> entityAttributePairs)
  {
    this.entityAttributePairs = entityAttributePairs;
  }

  @XmlElement(name = "EntityPossibleValuesPair")
  public List<PropertyEditorXMLEntityAttributePossibleValuesPair> getEntityPossibleValuesPairs()
  {
    return entityPossibleValuesPairs;
  }

  public void setEntityPossibleValuesPairs(List<PropertyEditorXMLEntityAttributePossibleValuesPair> entityPossibleValuesPairs)
  {
    this.entityPossibleValuesPairs = entityPossibleValuesPairs;
  }

}
