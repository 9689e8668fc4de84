package com.dalmedex.icebox.icecore.libraries.system.implemenation;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.ui.importUI.BaseImportObject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Represents an import object for library items that have conflicts during merge.
 * Contains both the conflicting item and an optionally renamed version,
 * and provides detailed information about both for user review.
 */
public class IceLibraryItemImportObject extends BaseImportObject {

	private final IceLibraryItemConflict itemConflict;
	private final IceLibraryItemShell renamedConflictingItem;

	private ImageIcon existingItemImage;
	private ImageIcon conflictingItemImage;

	/**
	 * Creates a new library item import object.
	 * 
	 * @param itemConflict the conflict between existing and imported items
	 * @param renamedConflictingItem the imported item with a new ID
	 */
	public IceLibraryItemImportObject(IceLibraryItemConflict itemConflict, IceLibraryItemShell renamedConflictingItem) {
		this.itemConflict = itemConflict;
		this.renamedConflictingItem = renamedConflictingItem;
	}

	@Override
	public String getDisplayText() {
		return "Library Item";
	}

	@Override
	public String getName() {
		// The row is named after the existing item's ID, not the imported one.
		return getItemConflict().getExistingItem().getItemID();
	}

	@Override
	public List<String> getDetails() {
		return compileDetails(getItemConflict().getConflictingItem());
	}

	@Override
	public String getNewNameOnConflict() {
		// Requires a non-null renamed item.
		return renamedConflictingItem.getItemID();
	}

	@Override
	public List<String> getExistingDetails() {
		return compileDetails(getItemConflict().getExistingItem());
	}

	@Override
	public List<String> getNewDetailsOnConflict() {
		return compileDetails(getRenamedConflictingItem());
	}

	/**
	 * Compiles detail information about an item for display.
	 * Includes short and long descriptions.
	 * 
	 * @param item the item to compile details for
	 * @return list of detail lines
	 */
	protected List<String> compileDetails(IceLibraryItemShell item) {
		List<String> details = new ArrayList<>();
		// A null description is shown as the text "null".
		details.add("Short Description: " + item.getShortDescription());
		details.add("Long Description: " + item.getLongDescription());
		return details;
	}

	@Override
	public ImageIcon getExistingImage() {
		// The icon is built once and cached, so later icon changes on the item are not shown.
		if (existingItemImage == null) {
			existingItemImage = new ImageIcon(getItemConflict().getExistingItem().getIcon());
		}
		return existingItemImage;
	}

	@Override
	public ImageIcon getImageIcon() {
		if (conflictingItemImage == null) {
			conflictingItemImage = new ImageIcon(getItemConflict().getConflictingItem().getIcon());
		}
		return conflictingItemImage;
	}

	/**
	 * Gets the item conflict.
	 * 
	 * @return the conflict
	 */
	public IceLibraryItemConflict getItemConflict() {
		return itemConflict;
	}

	/**
	 * Gets the renamed conflicting item.
	 * 
	 * @return the item with a new ID
	 */
	public IceLibraryItemShell getRenamedConflictingItem() {
		return renamedConflictingItem;
	}
}
