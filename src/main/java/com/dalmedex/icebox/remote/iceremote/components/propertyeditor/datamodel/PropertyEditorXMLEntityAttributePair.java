/*
 * Links one entity id to the attribute shown for it, marshalled as EntityID and Attribute
 * elements. Because the id is a primitive long, a pair whose id was never set marshals it as 0.
 */
package com.dalmedex.icebox.remote.iceremote.components.propertyeditor.datamodel;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "EntityAttributePair")
public class PropertyEditorXMLEntityAttributePair
{
  private long entityId;
  private PropertyEditorXMLAttribute attribute;
  
  public PropertyEditorXMLEntityAttributePair()
  {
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

  @XmlElement(name = "Attribute")
  public PropertyEditorXMLAttribute getAttribute()
  {
    return attribute;
  }

  public void setAttribute(PropertyEditorXMLAttribute attribute)
  {
    this.attribute = attribute;
  }
}
