/*
 * Holds one named group of entities in the property editor tree. JAXB writes it as a Category type
 * with a Name element and one Entity element per list item. The tree builder creates it, sets the
 * name, and then appends entities through the live list that getEntities returns.
 */
package com.dalmedex.icebox.remote.iceremote.components.propertyeditor.datamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Category")
public class PropertyEditorXMLCategory
{
  private List<PropertyEditorXMLEntity> entities;
  private String categoryName;
  
  public PropertyEditorXMLCategory()
  {
    entities = new ArrayList<PropertyEditorXMLEntity>();
  }
  
  @XmlElement(name = "Entity")
  public List<PropertyEditorXMLEntity> getEntities()
  {
    return entities;
  }

  public void setEntities(List<PropertyEditorXMLEntity> entities)
  {
    this.entities = entities;
  }

  @XmlElement(name = "Name")
  public String getCategoryName()
  {
    return categoryName;
  }

  public void setCategoryName(String categoryName)
  {
    this.categoryName = categoryName;
  }

}
