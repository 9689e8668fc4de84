/*
 * Declares the contract for entities whose attributes can be read and written by key as a
 * requested type, and which can report, permit and switch to a custom state.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.icelib.main.attributes.Attribute;

	public interface Customizable {

		public void setAttributeValue(String key, Object o, Class<?> c) throws Exception;
		public <E> E  getAttributeValue(String key, Class<E> c) throws IllegalArgumentException;
			
		public boolean isCustom();
		
		public void setToCustomEntity();
		
		public boolean allowCustom();
		
		public OptionObject getCurrentOption();
		
		public Attribute getAttributeObject(String key);
		
	}
