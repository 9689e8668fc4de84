/*
 * One-method callback whose doAction takes no arguments, so implementers keep their own context.
 */
package com.dalmedex.icebox.icecore.nonvisibles.ui.attributes;

public interface AttributeDisplayComponentListener {
	public void doAction();
}
