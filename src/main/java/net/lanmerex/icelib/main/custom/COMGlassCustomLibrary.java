/*
 * Custom glass library that makes sure three named default entries exist, each with a fixed
 * thickness value.
 */
package net.lanmerex.icelib.main.custom;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;

public class COMGlassCustomLibrary extends CustomLibrary{
	/**
	 * The constructors only forward their arguments to CustomLibrary.
	 */
	public COMGlassCustomLibrary(TypeObject parent) {
		super(parent);
	}//end ctor

	public COMGlassCustomLibrary(String name,
			TypeObject parent, OptionObject assemblyRule) {
		super(name, parent, assemblyRule);
	}//end ctor

	public COMGlassCustomLibrary(String name,
			String id, TypeObject parent, OptionObject assemblyRule,
			Point3fWithUndo position) {
		super(name, id, parent, assemblyRule, position);
	}//end ctor

	/**
	 * Looks up each default by name and adds it only when missing, so repeated calls create no
	 * duplicates. The thickness attribute is written on every call, which resets an existing
	 * "Default 10mm" entry back to "10.0".
	 */
	public void validateDefaults(){
		String defaultName = "Default 6mm";
		CustomEntity customEntity = this.getCustomEntity(defaultName);
		
		if(customEntity==null)
			customEntity = this.addCustomEntity(defaultName);
		
		customEntity.modifyAttributeValue("COM_Glass_Thickness", "6.0");
		
		defaultName = "Default 10mm";
		customEntity = this.getCustomEntity(defaultName);
		
		if(customEntity==null)
			customEntity = this.addCustomEntity(defaultName);
		
		customEntity.modifyAttributeValue("COM_Glass_Thickness", "10.0");
		
		defaultName = "Default 12mm";
		customEntity = this.getCustomEntity(defaultName);
		
		if(customEntity==null)
			customEntity = this.addCustomEntity(defaultName);
		
		customEntity.modifyAttributeValue("COM_Glass_Thickness", "12.0");
	}//end method
}//end class
