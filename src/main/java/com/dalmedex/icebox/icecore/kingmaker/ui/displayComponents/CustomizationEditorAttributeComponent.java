/*
 * Sets the shared contract for the attribute editors here: each one exposes its attribute and its
 * current value as a string, and accepts a change listener.
 */
package com.dalmedex.icebox.icecore.kingmaker.ui.displayComponents;

import com.dalmedex.icebox.icecore.nonvisibles.ui.attributes.AttributeDisplayComponentListener;

import net.lanmerex.icelib.main.attributes.Attribute;

public interface CustomizationEditorAttributeComponent {
	public Attribute getAttribute( );


	public String getValue( );


	public void attachListener( AttributeDisplayComponentListener listener );
}
