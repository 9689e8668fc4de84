/*
 * Holds a TypeObject and makes toString return that type's description, so the wrapper shows as
 * that text wherever it is displayed.
 */
package net.dalmedex.icebox.dataimport.finishmapper;

import net.lanmerex.icelib.main.TypeObject;

public class TypeWrapper {
	
	private TypeObject type;
	
	public TypeWrapper(TypeObject type) {
		this.type = type;
	}
	
	public TypeObject getType() {
		return type;
	}
	
	@Override
	public String toString() {
		return type.getDescription();
	}

}
