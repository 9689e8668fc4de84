/*
 * Root of the marshalled document. JAXB writes it as a Tree element with no namespace, holding one
 * Category element per list entry in list order. The builder fills the categories through
 * getCategories before marshalling.
 */
package com.dalmedex.icebox.remote.iceremote.components.propertyeditor.datamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "Tree", namespace = "")
@XmlType(name = "Tree")
public class PropertyEditorXMLTree 
{
  private List<PropertyEditorXMLCategory> categories;

  public PropertyEditorXMLTree()
  {
    categories = new ArrayList<PropertyEditorXMLCategory>();
  }

  @XmlElement(name = "Category")
  public List<PropertyEditorXMLCategory> getCategories()
  {
    return categories;
  }

  public void setCategories(List<PropertyEditorXMLCategory> categories)
  {
    this.categories = categories;
  }

}
