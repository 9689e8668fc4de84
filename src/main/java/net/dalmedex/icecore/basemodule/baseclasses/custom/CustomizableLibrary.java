/*
 * Keeps the custom entities of one library type and adds new ones under unique keys.
 * addCustomEntity first asks keyIsAvailable, which scans getCustomEntities for an equal key. It
 * then copies the library's first child type, rebuilds that copy's options with cleanOptions,
 * creates a CustomizableEntity from it, stamps the key and adds it to the tree.
 */
package net.dalmedex.icecore.basemodule.baseclasses.custom;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.main.custom.CustomEntity;
import net.lanmerex.icelib.main.custom.CustomLibrary;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;

public class CustomizableLibrary extends CustomLibrary {

	/** 
	 * Initializes this custom library as if it were the given type. The library
	 * is just the "representation" of a type.
	 * 
	 * @param typ the non-customized type
	 */
	public CustomizableLibrary(TypeObject typ) {
		super(typ);
	}
	
	/**
	 * Clone an existing custom object
	 * 
	 * @param uniqueId
	 *                unique id of the object we are cloning
	 * @param type
	 * @param opt
	 */
	public CustomizableLibrary(String uniqueId, TypeObject type, OptionObject opt) {
		super(uniqueId, type, opt);
	}
	
	public CustomizableLibrary(String id, String description,
			TypeObject currentType, OptionObject currentOption,
			Point3fWithUndo solvePoint) {
		super(id, description, currentType, currentOption, solvePoint);
	}

	public Collection<CustomEntity> getCustomEntities() {
		List<CustomizableEntity> c = getChildrenByClass(CustomizableEntity.class, true);
		// A List<CustomizableEntity> cannot be returned as Collection<CustomEntity> because Java
		// generics are invariant, so the children are copied into a new list of the wider type.
		Collection<CustomEntity> cust = new LinkedList<CustomEntity>();
		for (CustomizableEntity ootb : c) {
			cust.add(ootb);
		}
		return cust;
	}

	public CustomEntity addCustomEntity(String key) {
		if (keyIsAvailable(key)) {
			// cleanOptions calls setPossibleOptions on this copy rather than on the library's own
			// first child type.
			TypeObject objectType = (TypeObject) getFirstChildType().clone();
			cleanOptions(objectType);
			CustomEntity child = new CustomizableEntity(objectType);
			child.setKeyAttribute(key);
			addToTree(child);
			return child;
		}
		// A taken key is only reported on standard error, and null is returned, so callers must
		// check for null.
		System.err
				.println("Cannot add custom entity because key is already taken: "
						+ key);
		return null;
	}

	/**
	 * Make sure that all extraneous stuff is cleaned up.
	 * 
	 * @param objectType
	 */
	private void cleanOptions(TypeObject objectType) {
		Vector possVector = objectType.getPossibleOptionVector();
		Vector newPossibleOptionVector = new Vector(possVector.size());
		Vector<Float> versions = new Vector<Float>();
		int count = 0;
		for (Iterator it = possVector.iterator(); it.hasNext();) {
			OptionObject opt = (OptionObject) it.next();
			HashMap cleanAtts = new HashMap();
			for (Iterator keyIt = opt.getAttributeList().keySet().iterator(); 
			keyIt.hasNext();) {
				Object key = keyIt.next();
				Attribute a = (Attribute) (opt.getAttributeList().get(key)).clone();
				cleanAtts.put(a.getKey(), a);
			}
			// Each option keeps its id, description and cloned attributes, but gets an empty list
			// of required child types and an empty map in the fourth argument.
			opt = new OptionObject(opt.getId(), opt.getDescription(),
					new Vector<RequiredChildTypeContainer>(), new HashMap<AttributeKey, Attribute>(), cleanAtts);
			newPossibleOptionVector.add(opt);
			// Versions are the options' positions as floats, so three options get 0.0, 1.0 and
			// 2.0.
			versions.add(new Float(count));
			count++;
		}
		objectType.setPossibleOptions(newPossibleOptionVector, versions);
	}

	public boolean keyIsAvailable(String key) {
		Collection<CustomEntity> entities = getCustomEntities();
		for (Iterator<CustomEntity> it = entities.iterator(); it.hasNext();) {
			CustomEntity ent = it.next();
			if (ent instanceof CustomizableEntity
					&& ((CustomizableEntity) ent).getKey().equals(key)) {
				// A single existing entity with an equal key is enough to refuse the key.
				return false;
			}
		}
		return true;
	}

	public String getKeyName() {
		Attribute att = getAttributeObject("CustomEntityKeyName");
		// Returns null when the library has no "CustomEntityKeyName" attribute.
		return (att == null) ? null : att.getValueAsString();
	}

}
