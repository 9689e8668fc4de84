package com.dalmedex.icebox.remote.iceremote.components.propertyeditor.datamodel;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One attribute of an entity as the property editor shows it: its key and current value, the
 * kind of editor box it needs, and the question and prompt that label it.
 */
@XmlType(name = "Attribute")
public class PropertyEditorXMLAttribute
{
  private String attributeKey;
  private String attributeValue;
  private String attributeProxyType;
  private String question;
  private String prompt;

  public PropertyEditorXMLAttribute()
  {
  }

  @XmlElement(name = "Key")
  public String getAttributeKey()
  {
    return attributeKey;
  }

  public void setAttributeKey(String attributeKey)
  {
    this.attributeKey = attributeKey;
  }

  @XmlElement(name = "Value")
  public String getAttributeValue()
  {
    return attributeValue;
  }

  public void setAttributeValue(String attributeValue)
  {
    this.attributeValue = attributeValue;
  }

  @XmlElement(name = "ProxyType")
  public String getAttributeProxyType()
  {
    return attributeProxyType;
  }

  public void setAttributeProxyType(String attributeProxyType)
  {
    this.attributeProxyType = attributeProxyType;
  }

  @XmlElement(name = "Question")
  public String getQuestion()
  {
    return question;
  }

  public void setQuestion(String question)
  {
    this.question = question;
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
