/*
 * Event naming the IceProperty that changed; the constructor casts its source, so the source must
 * be an IceProperty.
 */
package net.lanmerex.icelib.ui.userpreferences;

import java.util.EventObject;

public class PropertyChangedEvent extends EventObject {
	IceProperty property;
	public PropertyChangedEvent(Object source) {
		super(source);
		
		property = (IceProperty)source;
	}
	
	public IceProperty getIceProperty(){
		return property;
	}
	
	public String getPropertyName(){
		return property.getPropertyName();
	}
}
