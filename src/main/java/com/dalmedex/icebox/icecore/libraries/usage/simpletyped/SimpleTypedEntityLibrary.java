/*
 * Builds a library whose content comes from a type model. A library option object supplies the id,
 * title, description and settings, and it names an item type whose possible options become the
 * library items. Loading wraps every option of that type except the template option in an item
 * shell, while new items are created from the template option and given a supplied or generated
 * id. Linking is decided by accept or reject lists in the library option, matched against an
 * entity's type and option. Merging and storage go to a merge manager and an XML storage manager
 * that call back into this class for conflict resolution, id clearing, renaming and the item list.
 */
package com.dalmedex.icebox.icecore.libraries.usage.simpletyped;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.aspects.IceLibraryEditorConfigurationProviderAspect;
import com.dalmedex.icebox.icecore.libraries.system.error.DuplicateIceLibraryItemException;
import com.dalmedex.icebox.icecore.libraries.system.error.InvalidIceLibraryItemTypeException;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.BasicIceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.IceLibraryItemConflictResolver;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.IceLibraryMergeContext;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.IgnoringLibraryItemConflictResolver;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.UserPromptingLibraryItemConflictResolver;
import com.dalmedex.icebox.icecore.libraries.system.storage.IceLibraryStorageManager;
import com.dalmedex.icebox.icecore.libraries.system.storage.IceLibraryXMLStorageManager;

import java.awt.Frame;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;

import org.apache.log4j.Logger;

public class SimpleTypedEntityLibrary extends BasicIceLibrary {

	private static Logger logger = Logger.getLogger(SimpleTypedEntityLibrary.class);
	
	/**
	 * Key in the creation parameter map whose value, turned into text with toString, becomes the
	 * new item's id.
	 */
	public static final String ITEM_ID_CREATION_PARAMETER_NAME = "ItemId";
	
	/**
	 * Source of every library setting read by attribute id; each constructor sets it once.
	 */
	private final OptionObject libraryOption;
	
	/**
	 * Type whose options are the library items; both constructors throw when it cannot be found,
	 * so it is set after construction.
	 */
	private final TypeObject itemTypeObject;
	
	/**
	 * Fails fast: a null option throws IllegalArgumentException, and an item type id that names no
	 * type object throws IllegalStateException.
	 */
	public SimpleTypedEntityLibrary(OptionObject libraryOption) {
		super();
		if(libraryOption == null) {
			throw new IllegalArgumentException("The libraryOption paameter must not be null");
		}
		this.libraryOption = libraryOption;
		String itemTypeId = this.libraryOption.getAttributeValueAsString("IceLibrary_ItemTypeId");
		itemTypeObject = Solution.typeObjectByName(itemTypeId);
		if(itemTypeObject == null) {
			throw new IllegalStateException("Cannot create Simple Typed ICE Library because item type object for ID " + itemTypeId + " is missing.");
		}
	}
	
	/**
	 * Looks up the library type by id and uses its default option as the library option, then
	 * resolves the item type the same way as the other constructor.
	 */
	@Deprecated
	public SimpleTypedEntityLibrary(String libTypeId) {
		TypeObject libTypeObject = Solution.typeObjectByName(libTypeId);
		if(libTypeObject == null) {
			throw new IllegalStateException("Cannot create Simple Typed ICE Library because the library type object for ID " + libTypeId + " is missing.");
		}
		this.libraryOption = libTypeObject.getDefaultOption();
		String itemTypeId = this.libraryOption.getAttributeValueAsString("IceLibrary_ItemTypeId");
		itemTypeObject = Solution.typeObjectByName(itemTypeId);
		if(itemTypeObject == null) {
			throw new IllegalStateException("Cannot create Simple Typed ICE Library because item type object for ID " + itemTypeId + " is missing.");
		}
	}
	
	@Override
	public String getLibraryID() {
		return libraryOption.getAttributeValueAsString("IceLibrary_Id");
	}

	@Override
	public String getLibraryTitle() {
		return libraryOption.getAttributeValueAsString("IceLibrary_Title");
	}

	@Override
	public String getDescription() {
		return libraryOption.getAttributeValueAsString("IceLibrary_Description");
	}

	/**
	 * Gives subclasses and the editor configuration aspect in this package raw access to any
	 * attribute of the library option by id.
	 */
	protected final Attribute getLibraryOptionAttribute(String attributeId) {
		return libraryOption.getAttributeObject(attributeId);
	}
	
	public TypeObject getItemType() {
		return itemTypeObject;
	}
	
	/**
	 * Without an IceLibrary_ItemTemplateOptionId attribute, the item type's default option is the
	 * template. When the attribute is present, the possible option with that id is used, and a
	 * missing match throws IllegalStateException instead of falling back.
	 */
	public OptionObject getItemTemplateOption() {
		OptionObject itemTemplateOption;
		String itemTemplateOptionId = libraryOption.getAttributeValueAsString("IceLibrary_ItemTemplateOptionId");
		if(itemTemplateOptionId != null) {
			itemTemplateOption = itemTypeObject.getPossibleOptionVector().stream()
					.filter(o -> itemTemplateOptionId.equals(o.getId()))
					.findFirst()
					.orElseThrow(() -> new IllegalStateException("Cannot find the item template option with ID " + itemTemplateOptionId));
		} else {
			itemTemplateOption = itemTypeObject.getDefaultOption();
		}
		return itemTemplateOption;
	}

	/**
	 * Adds one item for each possible option of the item type, skipping the template option by
	 * identity because it is the pattern for new items, not an item itself. Options that the base
	 * class rejects as the wrong type or as duplicates are logged and skipped, so the rest still
	 * load.
	 */
	@Override
	protected void loadDefinition(IceLibraries libraries) {
		TypeObject itemType = getItemType();
		OptionObject templateOption = getItemTemplateOption();
		for(OptionObject option : itemType.getPossibleOptionVector()) {
			if(option != templateOption) {
				SimpleTypedLibraryItemShell libraryItem = createLibraryItem(itemType, option);
				if(libraryItem != null) {
					try {
						addItem(libraryItem);
					} catch(InvalidIceLibraryItemTypeException | DuplicateIceLibraryItemException e) {
						logger.error("Failed to add the item:" + libraryItem  + " to libtary: " + this, e);
					}
				}
			} 
		}
	}
	
	/**
	 * A null id keeps whatever id the shell took from the template option.
	 */
	protected SimpleTypedLibraryItemShell createLibraryItem(String itemId, TypeObject itemType, OptionObject itemTemplateOption) {
		SimpleTypedLibraryItemShell itemShell = createLibraryItem(itemType, itemTemplateOption);
		if(itemId != null) {
			itemShell.setId(itemId);
		}
		return itemShell;
	}
	
	protected SimpleTypedLibraryItemShell createLibraryItem(TypeObject itemType, OptionObject itemTemplateOption) {
		return new SimpleTypedLibraryItemShell(itemType, itemTemplateOption);
	}
	
	/**
	 * Fills in a generated id only when the key is absent, and writes it into the caller's map, so
	 * the map must be mutable. A key present with a null value is left alone, and the item then
	 * keeps the template's id.
	 */
	@Override
	public IceLibraryItemShell createAndAddItem(Map<String, Object> parameters)	throws InvalidIceLibraryItemTypeException, DuplicateIceLibraryItemException {
		if(!parameters.containsKey(ITEM_ID_CREATION_PARAMETER_NAME)) {
			parameters.put(ITEM_ID_CREATION_PARAMETER_NAME, generateItemId());
		}
		IceLibraryItemShell newItem = createItem(parameters);
		addItem(newItem);
		return newItem;
	}

	@Override
	public IceLibraryItemShell createItem(Map<String, Object> parameters) {
		TypeObject itemType = getItemType();
		OptionObject itemTemplateOption = getItemTemplateOption();
		// Any object serves as the id through toString, e.g. an Integer 7 gives the id 7.
		Object itemId = parameters.get(ITEM_ID_CREATION_PARAMETER_NAME);
		return createLibraryItem(itemId == null ? null : itemId.toString(), itemType, itemTemplateOption);
	}

	/**
	 * Compares type ids rather than object identity; a shell of any other class fails the cast and
	 * is reported as invalid.
	 */
	@Override
	public boolean isItemValidType(IceLibraryItemShell libraryItem) {
		boolean valid = false;
		try {
			SimpleTypedLibraryItemShell itemShell = (SimpleTypedLibraryItemShell) libraryItem;
			valid = getItemType().getId().equals(itemShell.getType().getId());
		} catch(ClassCastException e) { 
			valid = false;
		}
		return valid;
	}
	
	/**
	 * Expects the rejected item to be a SimpleTypedLibraryItemShell so its type id can go into the
	 * message, and always throws.
	 */
	@Override
	protected void handleInvalidItemAdd(IceLibraryItemShell invalidItem) throws InvalidIceLibraryItemTypeException {
		SimpleTypedLibraryItemShell invalidCastItem = (SimpleTypedLibraryItemShell) invalidItem;
		throw new InvalidIceLibraryItemTypeException("The new item type: " + invalidCastItem.getType().getId()  + " doesn't match the expected library type: " + getItemType().getId());
	}

	/**
	 * Passes the merge manager the chosen conflict resolver, a lookup for conflicting items and
	 * the duplicate-id handler.
	 */
	@Override
	public SimpleTypedLibraryMergeManager getMergeManager(IceLibraryMergeContext mergeContext) {
		return new SimpleTypedLibraryMergeManager(this, getConflictResolver(mergeContext), this::findItemConflictingWith, this::resolveDuplicatedItemId);
	}
	
	/**
	 * Callback the merge manager uses for duplicated ids; it blanks the id rather than choosing a
	 * new one.
	 */
	protected void resolveDuplicatedItemId(IceLibraryItemShell duplicatedItem) {
		((SimpleTypedLibraryItemShell) duplicatedItem).setId(""); //Clear the ID
	}
	
	/**
	 * Chooses by the context's resolver type: Automatic ignores conflicts and Interactive prompts
	 * the user; any other value, including null, returns null.
	 */
	protected IceLibraryItemConflictResolver getConflictResolver(IceLibraryMergeContext mergeContext) {
		IceLibraryItemConflictResolver conflictResolver = null;
		
		if("Automatic".equals(mergeContext.getConflictResolverType())) {
			conflictResolver = getAutomaticConflictResolver(mergeContext);
		} else if ("Interactive".equals(mergeContext.getConflictResolverType())) {
			conflictResolver = getInteractiveConflictResolver(mergeContext);
		} 
		return conflictResolver;
	}
	
	protected IceLibraryItemConflictResolver getAutomaticConflictResolver(IceLibraryMergeContext mergeContext) {
		return new IgnoringLibraryItemConflictResolver();
	}
	
	/**
	 * The prompt is parented to the merge source only when that source is a Frame; conflicting
	 * items are renamed through renameItemForMerging.
	 */
	protected IceLibraryItemConflictResolver getInteractiveConflictResolver(IceLibraryMergeContext mergeContext) {
		Frame userActionSourceWindow = mergeContext.getSource() instanceof Frame ? (Frame) mergeContext.getSource() : null;
		return new UserPromptingLibraryItemConflictResolver(this::renameItemForMerging, "Import " + getDescription(), userActionSourceWindow);
	}
	
	@Override
	public IceLibraryStorageManager getInternalStorageManager() {
		return new IceLibraryXMLStorageManager(this, this::getItemsToWrite);
	}


	/**
	 * Ignores the filter and hands the storage manager a read-only view of all items.
	 */
	protected List<IceLibraryItemShell> getItemsToWrite(String filter) {
		return Collections.unmodifiableList(getItems());
	}
	
	/**
	 * Only entities that carry a typed aspect can link, and both the type check and the option
	 * check must pass.
	 */
	@Override
	public boolean isLinkableBy(IceEntity entity) {
		boolean result = false;
		IceTypedProvisoryAspect typedAspect = entity.findAspect(IceTypedProvisoryAspect.class);
		if(typedAspect != null) {
			result = isTypeLinkable(typedAspect.getType()) && isOptionLinkable(typedAspect.getOption());
		}
		return result;
	}
	

	/**
	 * An accept list takes precedence: when it is present, only listed option ids pass and any
	 * reject list is ignored; with neither attribute, every option passes.
	 */
	private boolean isOptionLinkable(OptionObject option) {
		String id = option.getId();
		if(libraryOption.containsAttributeKey("IceLibrary_Accept_EntityOption")) {
			return isValueInList(libraryOption.getAttributeValueAsString("IceLibrary_Accept_EntityOption"), id);
		} else if(libraryOption.containsAttributeKey("IceLibrary_Reject_EntityOption")) {
			return !isValueInList(libraryOption.getAttributeValueAsString("IceLibrary_Reject_EntityOption"), id);
		} else {
			return true;
		}
	}

	/**
	 * Applies the same accept-over-reject rule as for options, here to the entity's type id.
	 */
	private boolean isTypeLinkable(TypeObject type) {
		String id = type.getId();
		if(libraryOption.containsAttributeKey("IceLibrary_Accept_EntityType")) {
			return isValueInList(libraryOption.getAttributeValueAsString("IceLibrary_Accept_EntityType"), id);
		} else if(libraryOption.containsAttributeKey("IceLibrary_Reject_EntityType")) {
			return !isValueInList(libraryOption.getAttributeValueAsString("IceLibrary_Reject_EntityType"), id);
		} else {
			return true;
		}
	}
	
	/**
	 * Uses the item whose id is configured as the default, and falls back to the base class's
	 * choice when that lookup finds no item.
	 */
	@Override
	public IceLibraryItemShell getDefaultItem() {
		String defaultItemId = libraryOption.getAttributeValueAsString("IceLibrary_DefaultItemId");
		IceLibraryItemShell item = getItemsMap().get(defaultItemId);
		return item != null ? item : super.getDefaultItem();
	}
	
	/**
	 * Splits on commas and trims each entry, e.g. "A, B" contains B. A null or empty list contains
	 * nothing, so an empty accept list rejects every value and an empty reject list rejects none.
	 */
	private boolean isValueInList(String listString, String value) {
		if(listString != null && !listString.isEmpty()) {
			String[] valuesArray = listString.split(",");
			for(String entry : valuesArray) {
				if(entry != null && entry.trim().equals(value)) {
					return true;
				}
			}
		} 
		return false;
	}
	
	/**
	 * Makes a fresh item from the template and copies the imported item's content into it, then
	 * takes the first free id. For an item X it tries X (imported), then X (imported 2), X
	 * (imported 3) and so on, until getItem finds nothing under that id.
	 */
	protected IceLibraryItemShell renameItemForMerging(IceLibraryItemShell libraryItem) {
		SimpleTypedLibraryItemShell renamedShell = (SimpleTypedLibraryItemShell) createItem(Collections.emptyMap());
		(((SimpleTypedLibraryItemShell) libraryItem)).cloneTo(renamedShell);
		String renamedShellID = libraryItem.getItemID() + " (imported)";
		int imported = 2;
		while(getItem(renamedShellID) != null) {
			renamedShellID = libraryItem.getItemID() + " (imported " + imported + ")";
			imported += 1;
		}
		renamedShell.setId(renamedShellID);
		return renamedShell;
	}
	
	/**
	 * Registers the editor configuration aspect, which reads its titles from this library's option
	 * attributes.
	 */
	@Override
	protected void createAspects() {
		putAspect(IceLibraryEditorConfigurationProviderAspect.class, new SimpleTypedLibraryEditorConfigurationProviderAspect());
	}
}
