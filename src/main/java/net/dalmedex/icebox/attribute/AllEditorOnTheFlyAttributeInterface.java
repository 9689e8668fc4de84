/*
 * Marker subtype of the on-the-fly attribute contract that adds no methods of its own.
 */
package net.dalmedex.icebox.attribute;

public interface AllEditorOnTheFlyAttributeInterface extends OnTheFlyAttributeInterface {

}
