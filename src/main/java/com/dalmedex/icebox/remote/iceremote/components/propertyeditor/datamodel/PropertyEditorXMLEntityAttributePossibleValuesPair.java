/*
 * Pairs one entity id with the choices the editor may offer for an attribute, marshalled as
 * EntityID and repeated PossibleValue elements. The builder adds it together with a matching
 * attribute pair and fills the list in loop order. For image attributes, each value may be base64
 * PNG text.
 */
package com.dalmedex.icebox.remote.iceremote.components.propertyeditor.datamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "EntityPossibleValuesPair")
public class PropertyEditorXMLEntityAttributePossibleValuesPair 
{
  private long entityId;
  private List<PropertyEditorXMLAttributePossibleValue> possibleValues;
  
  public PropertyEditorXMLEntityAttributePossibleValuesPair()
  {
    // Starts empty so the builder can append through getPossibleValues. An attribute without
    // choices marshals with no PossibleValue elements.
    possibleValues = new ArrayList<PropertyEditorXMLAttributePossibleValue>();
  }

  @XmlElement(name = "EntityID")
  public long getEntityId()
  {
    return entityId;
  }

  public void setEntityId(long entityId)
  {
    this.entityId = entityId;
  }

  @XmlElement(name = "PossibleValue")
  public List<PropertyEditorXMLAttributePossibleValue> getPossibleValues()
  {
    return possibleValues;
  }

  public void setPossibleValues(List<PropertyEditorXMLAttributePossibleValue> possibleValues)
  {
    this.possibleValues = possibleValues;
  }

}
