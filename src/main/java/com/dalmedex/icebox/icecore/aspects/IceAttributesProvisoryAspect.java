package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.undo.iceobjects.AttributeHashMapWithUndo;

/**
 * <p>
 * Exposes the attribute methods of the object implementing this aspect, without
 * committing to how they are stored.
 * </p>
 *
 */
public interface IceAttributesProvisoryAspect extends IceAspect {
	/**
	 * Indirect convenience method for storing an attribute under a key.
	 * 
	 * @param key
	 *            the key for the attribute value lookup.
	 * @param attribute
	 * 				The Attribute to store under the key.
	 */
	public void putAttribute(String key, Attribute attribute);

	/** 
	 * <b>Supports</b> performing checks on changes by set key, then 
	 * appending them to a quoted attribute
	 * in the format './AttrName.Value=5x4' normally, for values that need
	 * quoting otherwise to be set into the model.
	 * 
	 * @param key
	 *            the key for the attribute value lookup.
	 * @param value
	 * 				The String value, ideally an attribute setupxml, but this binding
	 * 				takes place in full later in the Attribute class.
	 * @param processAs	
	 * @param mustBeString
	 * @param doNotRemove
	 * 			Flag that specifies if we need to remove and apply over or append
	 * 			cleanly.
	 */
	public void applyChangesForAttribute(String key, String value, boolean processAs, boolean mustBeString, boolean doNotRemove);
	
	/**
	 * Similar to addAttribute, but does not provide for defaults or types. creates the attribute if it previously did not exist;
	 * updates it if it did. (This means re-checking after supplying this call).
	 * @param attributeName 	The attribute key name for which this request defines context
	 * @param value				The string value to be assigned from a naive caller
	 * @param addToAttributes	whether the attribute is added to this entity's attributes
	 * @param ignoreSpecialChars	specifies that we are not to lock on just-created choices (in the ListAttr case), but instead to
	 * 			reflect the actual state
	 * @return	The Attribute indicated by the key as being the item that is 
	 * 			assigned the attribute.
	 */
	public Attribute createAttribute(String attributeName, String value, boolean addToAttributes, boolean ignoreSpecialChars);

	/**
	 * Searches the children (and their children, etc.), for a particular attribute.
	 * 
	 * @param prefix
	 * 			The name of the attribute set (ListAttribute), given the ID, that we wish to find.
	 * @return	The ListAttribute object found anywhere in this Attribute object's children, with the attribute prefix.
	 */
	public Attribute findAttributeByPrefix(String prefix);

	/**
	 * Searches the parents for a particular attribute, defaulting to anything before
	 * {@link DefaultEntity}.
	 * 
	 * @param key
	 * @return	the Attribute that can be found normally in the aspect call
	 * {@link Attribute#findAttribute(String, IceEntity)}
	 */
	public Attribute findAttributeFromParent(String key);
	
	/**
	 * @param name
	 *            name of attribute.
	 * @return non-removable clone of the Attribute if it exists, null if there is
	 * no clone attribute possible.
	 */
	public Attribute getAttributeObject(String name);
	
	/**
	 * @return the map holding this entity's attributes.
	 */
	public AttributeHashMapWithUndo getAttributeMap();

	/**
	 * Gets known attribute definitions (the objects) that the Entity has assigned.
	 * <b>do not modify Collection or Objects</b>
	 * @return An unmodifiable Collection of the Attribute objects held within this
	 * Entity. This implementation uses a HashMapWithUndo. If multiple assignments
	 * are stored under different names, then the last one added is the best
	 * chance.
	 */
	public Collection<Attribute> getAttributes();
	
	/**
	 * Gets the attributes identifiers as a collection of strings.
	 * <b>do not modify Collection or Objects</b>
	 * @return The attribute identifiers from the AttributeHashMapWithUndo
	 */
	public Collection<String> getAttributeIDs();
	
	/**
	 * Gets the attributes identifiers as an array of strings, intended for use in UI displays.
	 * <b>do not modify Collection or Objects</b>
	 * @return The attribute identifiers from the AttributeHashMapWithUndo
	 */
	public String[] getAttributeIDsAsArray();
	
	/**
	 * Gets known attribute definitions (the objects) that the Entity has assigned and will be passed down the line. <br />
	 * <br />
	 * <b>do not modify Collection or Objects</b>
	 * @return An unmodifiable Collection of the Attribute objects held within this Entity that will be passed down. <br />
	 * This implementation uses a HashMapWithUndo.
	 */
	public Collection<Attribute> getDeclaredAttributes();
	
	/**
	 * Gets the attribute Key-ID values as a collection, for processing inside other collections.
	 * <br />
	 * <b>do not modify Collection or Objects</b>
	 * @return The attribute identifiers from the AttributeHashMapWithUndo which will propagate
	 * down the model hierarchy.
	 */
	public Collection<String> getDeclaredAttributeIDs();

	/**
	 * Gets the attributes identifiers as an array of strings, of the keys that the Entity declares that it will assign and
	 * will be passed down from ancestor.<br />
	 * <br />
	 * <b>do not modify Collection or Objects</b>
	 * @return The attribute identifiers from the AttributeHashMapWithUndo of those keys that have contributed/allowed
	 * for inherited persistance.
	 */
	public String[] getDeclaredAttributeIDsAsArray();
	
	/**
	 * Get the string value for the attribute
	 * 
	 * @param key
	 *            the key for the attribute value lookup.
	 * @return the String for an attributes name, will search up the hierarchy.
	 *         null if the attribute with the given name cannot be located.
	 */
	public String stringValue(String key);

	/**
	 * Gets a string value from the attribute, but assigns a default if none are
	 * found.
	 * 
	 * @param key
	 *            the key for the attribute value lookup.
	 * @param defStr
	 *            the default string if the attribute is not found
	 * @return the String value for the attribute found, or the default assigned
	 *         if it is not found.
	 */
	public String stringValue(String key, String defStr);

	/**
	 * Get the integer value for the attribute
	 * 
	 * @param key
	 *            the key for the attribute value lookup.
	 * @return the integer for an attributes name, will search up the hierarchy.
	 */
	public int integerValue(String key);

	/**
	 * Get the integer value for an attribute
	 * 
	 * @param key
	 *            the key for the attribute value lookup.
	 * @param defInt
	 *            the default integer if the named attribute is not found.
	 * @return the integer, or the default assigned if it is not found.
	 */
	public int integerValue(String key, int defInt);
	
	/**
	 * Get the float value for an attribute
	 * @param key
	 * @return
	 */
	public float floatValue(String key);
	
	/**
	 * Get the float value for an attribute, or assign a default in its place 
	 * if it cannot be found.
	 * 
	 * @param key
	 *            the key for the attribute value lookup.
	 * @param defFloat
	 *            the default float if the named attribute is not found.
	 * @return the float value for the attribute found, or the default assigned
	 *         if it is not found.
	 */
	public float floatValue(String key, float defFloat);

	/**
	 * Get the boolean value for an attribute
	 * 
	 * @param key
	 *            the key for the attribute value lookup.
	 * @return the boolean for an attributes name, will search up the hierarchy.
	 */
	public boolean booleanValue(String key);

	/**
	 * Get the boolean value for an attribute
	 * 
	 * @param key
	 *            the key for the attribute value lookup.
	 * @param defBool
	 *            the default boolean if the attribute is not found.
	 * @return the boolean value found, or if not, the default assigned.
	 */
	public boolean booleanValue(String key, boolean defBool);

	/**
	 * Removes all of the attributes for the entity.
	 */
	public void clearAttributes();
	
	/** Reclaims the space that is now unused by this entity from the list that has been orphaned.
	 * @return	The number of values that were reclaimed and dereferenced from memory.
	 */
	public int reclaimMemory();
	
	
	/**
	 * @param key	The String search value for a name
	 * @return	True iff a value was found within the the name findings.
	 */
	public boolean containsAttribute(String key);
	
	/**
	 * Returns true iff this object supports any attributes gathered from it's parent.
	 */
	public boolean hasAutoInheritedAttributes();
	/**
	 * Modifies the value of an attribute.
	 * @param key	the key for the attribute
	 * @param val	the new value
	 */
	public void modifyValue(String key, String val);

	/**
	 * Given a child, make sure it's list of attributes includes parent linked attributes, such that, when the child entity is
	 * reparented, it inherits the same items as the kid that went before it.
	 * 
	 * @param child
	 * 			the entity that will acquire the attributes
	 * @param childAttribute
	 * 			the attribute that must be present on the child item.
	 */
	public void propagateLinkedAttributesToChildren(IceEntity child, Attribute childAttribute);

}
