/*
 * Pairs the text of a possible value with the library item it links to. getLibraryItem returns the
 * item exactly as it was passed to the constructor.
 */
package net.lanmerex.icelib.main.attributes;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;

import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;

public class LibraryLinkPossibleValue extends PossibleValue {
	
	private IceLibraryItemShell libraryitem;
	public LibraryLinkPossibleValue(String newValue,
			IceLibraryItemShell libraryitem) {
		super(newValue);
		this.libraryitem = libraryitem;
	}
	
	public IceLibraryItemShell getLibraryItem()
	{
		return libraryitem;
	}

}
