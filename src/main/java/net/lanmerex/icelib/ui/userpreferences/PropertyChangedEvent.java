package net.lanmerex.icelib.ui.userpreferences;

import java.util.EventObject;

public class PropertyChangedEvent extends EventObject {
	IceProperty property;
	public PropertyChangedEvent(Object stuff) {
		super(stuff);
		
		// The source must be an IceProperty, or this cast throws ClassCastException.
		property = (IceProperty)stuff;
	}
	
	public IceProperty getIceProperty(){
		return property;
	}
	
	public String getPropertyName(){
		return property.getPropertyName();
	}
}
