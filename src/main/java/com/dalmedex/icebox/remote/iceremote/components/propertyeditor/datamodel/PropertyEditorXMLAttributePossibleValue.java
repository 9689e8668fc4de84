package com.dalmedex.icebox.remote.iceremote.components.propertyeditor.datamodel;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One choice for an attribute: the value sent back when it is picked (for an image attribute, a
 * base64 PNG of the choice's image), with its description and prompt.
 */
@XmlType(name = "PossibleValue")
public class PropertyEditorXMLAttributePossibleValue
{
  private String value;
  private String description;
  private String prompt;

  public PropertyEditorXMLAttributePossibleValue()
  {
  }

  @XmlElement(name = "Value")
  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  @XmlElement(name = "Description")
  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  @XmlElement(name = "Prompt")
  public String getPrompt()
  {
    return prompt;
  }

  public void setPrompt(String prompt)
  {
    this.prompt = prompt;
  }
}
