/*
 * Exposes the non-editable connection entity that building continues through; callers accept null.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

public interface ModularConnectionPathable {
	public NonEditableConnectionEntity getConnectionEntity();
}
