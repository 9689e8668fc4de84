/*
 * Exposes a name and a description for palette items that can be searched.
 */
package net.dalmedex.icebox.palette.ui;

public interface PaletteSearchable {
	public String getName();
	
	public String getDescription();
}
