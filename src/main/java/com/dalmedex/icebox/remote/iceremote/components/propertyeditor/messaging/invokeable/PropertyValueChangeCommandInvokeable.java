/*
 * Handles the incoming Update Property Editor Value message. It reads the ENTITY, KEY and VALUE
 * fields and passes them to the component, which schedules the change through
 * scheduleAttributeChange. The response data is left untouched.
 */
package com.dalmedex.icebox.remote.iceremote.components.propertyeditor.messaging.invokeable;

import com.dalmedex.icebox.remote.iceremote.components.propertyeditor.PropertyEditorComponent;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class PropertyValueChangeCommandInvokeable extends AbstractCommandInvokeable
{
  public static final String TYPE = "Update Property Editor Value";

  private PropertyEditorComponent propertyEditorComponent;
  
  public PropertyValueChangeCommandInvokeable(PropertyEditorComponent propertyEditorComponent)
  {
    this.propertyEditorComponent = propertyEditorComponent;
  }
  
  public void invoke(MessageData parameters, MessageData response) throws Exception
  {
    // Entity ids arrive as a double array and are passed on in that form.
    double[] entityIds = parameters.getDoubleArray("ENTITY");
    String key = parameters.getString("KEY");
    String value = parameters.getString("VALUE");
    
    propertyEditorComponent.scheduleAttributeChange(entityIds, key, value);
  }

  public String getType()
  {
    return TYPE;
  }
}
