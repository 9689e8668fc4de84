/*
 * Holds CustomEntity children under unique keys, and creates, clones, removes and looks them up by
 * key. Each solve ends by refilling the option proxy named by the CustomEntityKeyName attribute
 * with the current keys, so the choices offered there follow the library's entries.
 * mergeToExistingLibrary copies entries whose keys the target lacks, and it reports same-key
 * entries whose attributes differ. Lookups scan the direct children on every call.
 */
package net.lanmerex.icelib.main.custom;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.MutableTreeNode;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.custom.ui.CustomLibraryEditor;
import net.lanmerex.icelib.main.custom.ui.CustomLibraryNode;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.ui.attribute.explorer.AttributeExplorerContributionChoosable;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.IceOptionPane;

public class CustomLibrary extends TypeableEntity implements AttributeExplorerContributionChoosable {
	
	public CustomLibrary(TypeObject t) {
		super(t);
	}

	public CustomLibrary(String id, TypeObject t, OptionObject o) {
		super(id, t, o);
	}
	
	public CustomLibrary(String id, String name, TypeObject t, OptionObject o, Point3fWithUndo position) {
		super(id, name, t, o, position);
	}
	
	@Override
	public void solve() {
		// Child types are validated only when the library is modified, while defaults are checked
		// on every solve. The proxy is refreshed after super.solve so it sees the solved children.
		if(isModified()) {
			validateChildTypes(); 
		}
		validateDefaults();
		super.solve();
		validateControlKeyProxy();
	}
	
	// Hook for subclasses to set up default values
	public void validateDefaults() {		
	}
	
	public String getName() {
		return getAttributeValueAsString("CustomLibraryName");
	}

	public CustomEntity getCustomEntity(String key) {
		Collection<CustomEntity> customEntities = getCustomEntities();
		for(CustomEntity ce : customEntities) {
			// A null key never matches, so keyIsAvailable(null) is true. With duplicate keys, the
			// first child in iteration order is returned.
			if(key != null && key.equals(ce.getKey())) {
				return ce;
			}
		}
		return null;
	}
	
	public Collection<CustomEntity> getCustomEntities() {
		Collection<CustomEntity> customEntities = new Vector<CustomEntity>();
		// Only direct children are scanned, and children that are not CustomEntity are skipped.
		Iterator it = getChildren();
		while(it.hasNext()) {
			Object o = it.next();
			if(o instanceof CustomEntity) {
				customEntities.add((CustomEntity)o);
			}
		}
		return customEntities;
	}
		
	public CustomEntity addCustomEntity(String keyValue) {
		if(keyIsAvailable(keyValue)) {
			TypeObject type = getFirstChildType();
			if(type == null) {
				// Returns null when neither a required child type nor an option type exists.
				System.out.println("CustomLibrary cannot create an entity because there are no required types for "
			+getCurrentOption().getId());
				return null;
			}
			// New entries get an empty id and the type's default option; the cast assumes the
			// factory yields a CustomEntity for that type.
			CustomEntity entity = (CustomEntity)EntityObject.getEntityInstance("", type, type.getDefaultOption());
			entity.setKeyAttribute(keyValue);
			addToTree(entity);
			return entity;
		}
		else {
			System.err.println("Cannot add custom entity because key is already taken: " + keyValue);
		}
		return null;
	}
	
	public CustomEntity cloneCustomEntity(CustomEntity toClone, String keyValue) {
		// The clone keeps the source's id. Unlike addCustomEntity, the key is set without an
		// availability check, so callers must pass a free key.
		CustomEntity newInstance = (CustomEntity)toClone.clone();
		newInstance.setKeyAttribute(keyValue);
		addToTree(newInstance);
		return newInstance;
	}
	
	public boolean keyIsAvailable(String key) {
		return getCustomEntity(key) == null;
	}

	public void removeCustomEntity(String keyValue) {
		CustomEntity ce = getCustomEntity(keyValue);
		// Unknown keys are ignored.
		if(ce != null) {
			ce.destroy();
		}
	}
	
	public TypeObject getFirstChildType() {
		try {
			return createNewCustomEntityDefaultType();
		} 
		catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(CustomLibrary.java,150)["
					+ e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	private TypeObject createNewCustomEntityDefaultType()  {
		TypeObject defaultType = null;
		// Prefers the first required child type and falls back to the current option's first type.
		RequiredChildTypeContainer requiredType = getRequiredChildTypeByIndex(0);
		if(requiredType != null) {
			defaultType = requiredType.getType();
		}
		
		if(defaultType == null) {
			defaultType = getCurrentOption().getType(0);
		}
		
		return defaultType;
	}

	public String getKeyName() {
		return getAttributeValueAsString("CustomEntityKeyName");
	}
	
	private OptionAttributeProxy getControlKeyProxy() {
		// The proxy is looked up by key name in the solution-wide registry; proxies that are not
		// OptionAttributeProxy are ignored.
		AttributeProxy proxy = Solution.attributeProxyByName(getKeyName());
		if(proxy != null && proxy instanceof OptionAttributeProxy) {
			return (OptionAttributeProxy)proxy;
		}
		return null;
	}
	
	private void validateControlKeyProxy() {
		OptionAttributeProxy proxy = getControlKeyProxy();
		if(proxy != null) {
			proxy.setPossibleValues(compilePossibleOptionsFromCustomEntities(proxy));
		}
	}
	
	private Vector<OptionProxyValue> compilePossibleOptionsFromCustomEntities(OptionAttributeProxy proxy) {
		Vector<OptionProxyValue> possibleValues = new Vector<OptionProxyValue>();
		Collection<CustomEntity> customEntities = getCustomEntities();
		for(CustomEntity entity : customEntities) {
			String key = entity.getKey();
			// Entries with a null key add no choice.
			if(key != null) {
				possibleValues.add(new OptionProxyValue(key, proxy));
			}
		}
		return possibleValues;
	}

	// Adds entries missing from the given library; entries with the same key but different attributes are reported
	public void mergeToExistingLibrary(CustomLibrary library) {
		Vector<EntityObject> entriesNotFound = new Vector<EntityObject>();
		Iterator it = getChildren();
		while(it.hasNext()) {
			EntityObject importedEntry = (EntityObject)it.next();
			EntityObject matchingEntry = null;
			Iterator it2 = library.getChildren();
			// The scan does not stop at a match, so when several target entries share the key, the
			// last one wins.
			while(it2.hasNext()) {
				EntityObject originalEntry = (EntityObject)it2.next();
				if(matchEntriesForMerge(originalEntry, importedEntry)) {
					matchingEntry = originalEntry;
				}
			}
			if(matchingEntry == null) {
				entriesNotFound.add(importedEntry);
			}
			else {
				Vector<String> attributeNamesToCompare = new Vector<String>();
				// Every attribute key of the imported entry is compared. A difference on a
				// CustomEntity shows a dialog naming the key, but the loop carries on with the
				// remaining entries.
				attributeNamesToCompare.addAll(Arrays.asList(importedEntry.getAttributeKeys()));
				if(!matchingEntry.attributeCompare(importedEntry, attributeNamesToCompare)) {
					if(importedEntry instanceof CustomEntity) {
						IceOptionPane.showOptionDialog(IceApp.getAAppFrame(), "Conflict found in custom library: " + 
								((CustomEntity)importedEntry).getKey()+ ". Library not imported.", "Failed to Import Library",
								JOptionPane.DEFAULT_OPTION, JOptionPane.CANCEL_OPTION, null, null, null, false);
					}
				}
			}
		}
		// Additions wait until both loops finish so the target's children do not grow while later
		// entries are matched against them. The insertion index passed is -1.
		for(EntityObject entity : entriesNotFound) {
			library.addToTree(entity, -1);
		}
	}
	
	private boolean matchEntriesForMerge(EntityObject object1, EntityObject object2) {
		// Only two CustomEntity objects with equal, non-null keys match, so other children always
		// land in entriesNotFound.
		if(object1 instanceof CustomEntity && object2 instanceof CustomEntity) {
			String key1 = ((CustomEntity)object1).getKey();
			String key2 = ((CustomEntity)object2).getKey();
			if(key1 != null && key2 != null) {
				return key1.equals(key2);
			}
		}
		return false;
	}
	
	@Override
	protected boolean buildDownTreeBeforeAdd() {
		return true;
	}
	
	public boolean matches(CustomLibrary customLibraryTwo) {
		// Type and option are compared by identity, not by attributes or entries.
		if(this.getCurrentType() != customLibraryTwo.getCurrentType()) {
			return false;
		}
		if(this.getCurrentOption() != customLibraryTwo.getCurrentOption()) {
			return false;
		}
		return true;
	}

    @Override
    public boolean isContributor() {
        return false;
    }
    
    public MutableTreeNode createCustomLibraryNode(CustomLibraryEditor customLibraryEditor) {
        return new CustomLibraryNode(this, customLibraryEditor);
    }
}
