package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.aspects.utilities.AttributeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lanmerex.icelib.filehandling.ICEBroker;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.UserStringAttributeProxy;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.AttributeHashMapWithUndo;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.AttributeUtilities;
import net.dalmedex.icebox.utilities.Element;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.util.AttributeValueUpgrades;
import net.dalmedex.industry.walls.AbstractWallSegment;

import org.apache.log4j.Logger;

public class CleanAttributesProvisoryAspect implements IceAttributesProvisoryAspect, 
	IceAspectInitialization, 
	IceAspectSerialization, IceAspectCloning {

	private static Logger logger = Logger.getLogger(CleanAttributesProvisoryAspect.class);
	
	private static final String ATTRIBUTES = "attributes";

	private AttributeHashMapWithUndo attributes;
	
	/**
	 * The entity that will own the attributes.
	 */
	private IceEntity hostEntity;
	
	/**
	 * @param key The key of the attribute to apply the changes to
	 * @param value What to set the attribute to
	 * @param ownershipOfAttribute If true, the attribute will not want to reflect
	 * @param propagateChangesDown If true, children will be set as editedByUser as well
	 * @param ownershipOfModification Value to set as edited by the editor on the modification aspect
	 */
	public void applyChangesForAttribute(String key, String value, boolean ownershipOfAttribute,
			boolean propagateChangesDown, boolean ownershipOfModification){
		// A null key or value creates nothing. The edited flags are then not set, but
		// propagateChangesDown still runs.
		Attribute newAttribute = this.createAttribute(key, value, true, true);
				
		if (newAttribute != null){	
			newAttribute.setLikeToInherit(false);
			if (ownershipOfAttribute){
				newAttribute.setWantToReflect(false);
			}
			// ensuring that any attributes affected by this option
			// are marked as edited by the user
			newAttribute.setEditedByUser(true);
			newAttribute.setAlreadyConfirmed(true);
			
			IceModificationProvisoryAspect ma = this.hostEntity.getAspect(IceModificationProvisoryAspect.class);
			if (ma != null){
				ma.setEditedByEditor(ownershipOfModification);
			}
		}

		if (propagateChangesDown){
			this.traverseSetEditedByUser(true);
		}
	
	}
	


	@Override
	public void assignHost(IceEntity host) {
		this.hostEntity = host;
		// Replaces the map, discarding any attributes held before.
		attributes = new AttributeHashMapWithUndo(null);
		// set debug name
		if (UndoManager.enableDetailDebug){
			String debugName = "M: " + this.hashCode() + ", host entity";
			this.attributes.setDebugName(debugName);
		}
	}

	
	// Attribute access
	
	/**
	 * Returns the true/false state of the given Attribute. Returns false if
	 * Attribute is not found.
	 * @param key Key of the attribute
	 */
	public boolean booleanValue(String key){
		return booleanValue(key, false);
	}
	
	/**
	 * Returns the true/false state of the given Attribute. Returns defaultValue if
	 * Attribute is not found.
	 * @param key Key of the attribute
	 */
	public boolean booleanValue(String key, boolean defaultValue){
		Attribute a = getAttributeObject(key);
		
		if ( (a != null) && (a instanceof BooleanAttribute) ){
			BooleanAttribute b = (BooleanAttribute)a;
			return b.getCurrentValue();
		}
		else return defaultValue;
	}

	protected boolean isEntityAnAttributeHost(IceEntity currentEntity){
		return true;
	}
	
	/**
	 * Pushes a changed attribute down the node tree of <code>theHost</code> to any child
	 * entities that hold an attribute with the same key that is owned by another entity.
	 * @param theHost
	 * @param theChangedAttribute
	 */
	private void cascadeAttributeChange(IceEntity theHost, Attribute theChangedAttribute){
		// get entityObject's children
		IceNodeAspect na = theHost.getAspect(IceNodeAspect.class);
		List<IceEntity> children = Lists.newArrayList(na.getChildren());
		IceEntity currentEntity;
		IceAttributesProvisoryAspect aa;
		Attribute currentAttribute;
		for (int i=0; i<children.size(); i++){
			currentEntity = children.get(i);
			aa = currentEntity.getAspect(IceAttributesProvisoryAspect.class);

			if (isEntityAnAttributeHost(currentEntity) == true){
				
				if (aa.containsAttribute(theChangedAttribute.getKey()) == true){
					currentAttribute = aa.getAttributeObject(theChangedAttribute.getKey());
					
					// Only child entries owned by another entity are replaced. A child that owns
					// its value stops the cascade for its subtree.
					if ( (currentAttribute != null) && (currentAttribute.getEntity() != currentEntity) ){
						// update the child to have this attribute
						aa.getAttributeMap().put(theChangedAttribute.getKey(), theChangedAttribute);
						currentEntity.getAspect(IceModificationProvisoryAspect.class).setModified(true);

					
						// go down into the current entity's child tree
						cascadeAttributeChange(currentEntity, theChangedAttribute);
					}
				}
			}
			else cascadeAttributeChange(currentEntity, theChangedAttribute);
		}
	}
	
	/**
	 * Creates a new attribute with the given key, and sets the value.
	 */
	public Attribute createAttribute(String key, String value, boolean editedByUser, boolean updateParcytes){
		Attribute a = null;
		
		if ( (key != null) && (value != null) ){
			a = Attribute.createAttributeObject(key, value);

			if (a != null){
				// check if the attribute has changed
				Attribute oldAttribute = getAttributeObject(key);
				// put the attribute
				attributes.put(a.getKey(), a);
				// Ownership is set to the host. The cascade and modifyValue compare owners to
				// decide between sharing and copying.
				a.setEntity(hostEntity);

				//update cascading changes of attributes for child entities
				if (updateParcytes == true) cascadeAttributeChange(hostEntity, a);
				
				// The host is marked modified only for user edits that add a key or change its
				// string value.
				if ( (editedByUser == true) && ( (oldAttribute == null) || (oldAttribute.getValueAsString().equals(value) == false) ) ){
					hostEntity.getAspect(IceModificationProvisoryAspect.class).setModified(true);
				}
				
			}

			
		}
		
		return a;
	}

	/**
	 * Removes all attributes.
	 */
	public void clearAttributes(){
		attributes.clear();
	}
	
	/**
	 * Returns true if the EntityObject contains an attribute with the given key.
	 * @param key Key of the attribute to look for.
	 */
	public boolean containsAttribute(String key){
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement()){
			HostEntityCallOnThread.acknowledgeHostCall();
		}
		
		return attributes.containsKey(key);
	}
	
	public Attribute findAttributeByPrefix(String pKey){
		Attribute result = null;
		
		if (pKey != null){
			Object[] keys = attributes.keySet().toArray();
			
			boolean foundMatch = false;
			
			// Returns the first key in map iteration order that starts with the prefix, so which
			// match wins depends on that order. An empty prefix matches the first key.
			for (int index = 0; (foundMatch == false) && (index < keys.length); index++){
				String k = (String)keys[index];
				
				if (k.startsWith(pKey)){
					result = attributes.get(k);
					foundMatch = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns value of the requested attribute as a float, or 0.0f if
	 * the attribute requested was not found or is not a number.
	 * @param key Key of the attribute to look for.
	 */
	public float floatValue(String key){
		return floatValue(key, 0.0f); 
	}
	
	/**
	 * Returns value of the requested attribute as a float, or defaultValue if
	 * the attribute requested was not found or is not a number.
	 * @param key Key of the attribute to look for.
	 */
	public float floatValue(String key, float defaultValue){
		String attrString = stringValue(key);
		float result = defaultValue;
		
		if (attrString != null){
			try{
				// Parsing a value that is not a number logs an error and returns the default. The
				// same holds for integerValue.
				result = Float.parseFloat(attrString);
			}
			catch (NumberFormatException e){
				logger.error("Error: value of attribute [" + key + "] is not a number", e);
			}
		}
		
		return result;
	}
	
	public Collection<Attribute> getAttributes(){
		return getDeclaredAttributes();
	}
	
	public Collection<String> getAttributeIDs(){
		return getDeclaredAttributeIDs();
	};
	
	public String[] getAttributeIDsAsArray(){
		return getDeclaredAttributeIDsAsArray();
	};
	
	public AttributeHashMapWithUndo getAttributeMap(){
		return this.attributes;
	}
	
	/**
	 * Returns an attribute, looking it up on the ancestors if it is auto-inherited.
	 */
	public final Attribute getAttributeObject(String key){
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement()){
			HostEntityCallOnThread.acknowledgeHostCall();
		}
		
		return internalGetAttributeObject(key);
	}

	public Collection<Attribute> getDeclaredAttributes() {
		return attributes.values();
	}

	public Collection<String> getDeclaredAttributeIDs() {
		return attributes.keySet();
	}
	
	public String[] getDeclaredAttributeIDsAsArray() {
		Set<String> keySet = attributes.keySet();
		return keySet.toArray(new String[keySet.size()]);
	}
	
	protected Attribute internalGetAttributeObject(String key){
		Attribute result = null;
		
		if (key == null){
			return null;
		}
		
		if (attributes != null){
			result = attributes.get(key);
		}
		
		// Ancestors are consulted when the key is missing locally or the local attribute is marked
		// NULL. Without an auto-inherited proxy or a parent aspect, the local result, possibly
		// NULL-marked, is returned.
		boolean shouldLookForAncestorAttribute = ((result == null) || ((result != null) && (result.isNULL() == true)));
		
		if (shouldLookForAncestorAttribute == true){
			try{
			AttributeProxy proxy = AttributeProxy.getAttributeProxyByKey(key);
			
			if ( (proxy != null) && (proxy.isAutoInherited() == true) ){
				IceNodeAspect na = hostEntity.getAspect(IceNodeAspect.class);
				
				IceAttributesProvisoryAspect pa = na.findParentAspect(IceAttributesProvisoryAspect.class);
				
				if (pa != null){
					result = pa.getAttributeObject(key);
				}
			}
			}
			catch (NullPointerException e)
			{
				//do nothing, keep the locally found result
			}
		} 
		
		return result;
	}
	
	
	/**
	 * Returns the EntityObject that contains this AttributesHolder.
	 */
	protected IceEntity getHostEntity(){
		return this.hostEntity;
	}
	
	@Override
	public void initialize() {
	}
	
	/**
	 * Returns value of the requested attribute as an integer, or 0 if
	 * the attribute requested was not found or is not a number.
	 * @param key Key of the attribute to look for.
	 */
	public int integerValue(String key){
		return integerValue(key, 0);
	}
	
	/**
	 * Returns value of the requested attribute as an integer, or defaultValue if
	 * the attribute requested was not found or is not a number.
	 * @param key Key of the attribute to look for.
	 */
	public int integerValue(String key, int defaultValue){
		String attrString = stringValue(key);
		int result = defaultValue;
		
		if (attrString != null){
			try{
				result = Integer.parseInt(attrString);
			}
			catch (NumberFormatException e){
				logger.error("Error: value of attribute [" + key + "] is not an integer.", e);
			}
		}
		
		return result;
	}
	
	/**
	 * Modifies the value of the attribute with the given key. If the attribute
	 * is owned by another entity, a new attribute will be created on the host.
	 */
	public void modifyValue(String key, String newValue){
		
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement()){
			HostEntityCallOnThread.acknowledgeHostCall();
		}
		
		// Despite its name, this is true only when the key is already in this aspect's own map. A
		// key reachable only through an ancestor makes the whole method do nothing.
		boolean shouldAddAttribute = attributes.keySet().contains(key);
		Attribute currentAttribute = this.getAttributeObject(key); // note: must use getter so auto-inherited attributes are found
		boolean attributeExists = (key != null) && (newValue != null) && (currentAttribute != null);
		boolean hasHostOfCurrentValue = (currentAttribute != null) && (currentAttribute.getEntity() == this.hostEntity);
		
		if ( (shouldAddAttribute == true) && (attributeExists == true) ){
			// an unchanged value on the host needs no update
			if (newValue.equals(currentAttribute.getValueAsString())){
				// An unchanged value on an attribute owned by the host skips all updates. An
				// unchanged value owned by another entity still goes on and creates a local copy.
				hasHostOfCurrentValue = false;
			}
			boolean isOwnedByHost = (currentAttribute.getEntity() == this.hostEntity);
	
			if ( (hasHostOfCurrentValue == true) || (isOwnedByHost == false) ){
				// Handle indicator attribs
				if (currentAttribute.getAttributeProxy().isIndicator() == true){
					// Indicator attributes are changed in place even when another entity owns the
					// object, so every entity sharing it sees the change.
					currentAttribute.setCurrentValueAsString(newValue);
		
					if (currentAttribute.getAttributeProxy().isStatic() == false){
						if (currentAttribute.getAttributeProxy().isFlagSet("is_material") == true){
							hostEntity.getAspect(IceModificationProvisoryAspect.class).setMaterialsModified(true);
						}
						else{
							hostEntity.getAspect(IceModificationProvisoryAspect.class).setChildrenModified(true);
						}
					}
				}
				else if (isOwnedByHost == true){
		
					// update value
					currentAttribute.setCurrentValueAsString(newValue);
					
					hostEntity.getAspect(IceModificationProvisoryAspect.class).setEntitiesModified(currentAttribute);
					currentAttribute.setNULL(false);

					// cascade changes
					cascadeAttributeChange(hostEntity, currentAttribute);
				}
				else{
					// Owned elsewhere, so a new host-owned attribute is created and cascaded
					// instead of changing the shared object.
					createAttribute(key, newValue, true, true);
				}
			}
		}
	}
	
	/**
	 * Default look up attribute callback. To be overriden when necessary
	 * @param key (String)
	 * @return null whether lookup is found or not ... to be overriden
	 */
	protected String lookupAncestorAttribute( String key ){
		String result = null;
		
		return result;
	}

	/**
	 * Put a given attribute onto the map of attributes using the given key
	 * 
	 * @param key The name of the attribute
	 * @param attribute The attribute
	 */
	public void putAttribute(String key, Attribute attribute){
		attributes.put(key, attribute);
	}

	/**
	 * Reclaims memory held by the attribute map.
	 * @return The result reported by the attribute map
	 */
	public int reclaimMemory(){
		return attributes.reclaimMemory();
	}
	

	/**
	 * Returns the value of the requested attribute as a string, or null if
	 * the attribute requested was not found.
	 * @param key Key of the attribute to look for.
	 */
	public String stringValue(String key){
		return stringValue(key, null);
	}
	
	/**
	 * Returns the value of the requested attribute as a string, or defaultValue if
	 * the attribute requested was not found.
	 * @param key Key of the attribute to look for.
	 */
	public String stringValue(String key, String defaultValue){
		String theVal = null;
		
		AttributeProxy proxy = Solution.attributeProxyByName(key);

		// When the proxy allows ancestor lookup, a non-null value from the hook wins over the
		// local one. The default hook returns null, so the local value is used.
		if ( (proxy != null) && (proxy.isFlagSet("allow_lookup_to_ancestors")) ){
			theVal = lookupAncestorAttribute(key);
		}

		// Get attribute value
		Attribute attr = getAttributeObject(key);
		if ( (attr != null) && (theVal == null))
			theVal = attr.getValueAsString();
		// The default is returned only when no value is found. An empty string is returned as is.
		return (theVal == null) ? defaultValue : theVal;
		
	}
	
	/**
	 * Traverse the tree of the given entity, and for every entity holding the attribute's key
	 * with a value owned by <code>theHostEntity</code>, put this aspect's attribute in its map.
	 * @param theHostEntity
	 * @param theChangedAttribute
	 */
	public void propagateLinkedAttributesToChildren(IceEntity theHostEntity, Attribute theChangedAttribute){
		Attribute currentAttribute = null;
		IceAttributesProvisoryAspect currentEntityAttributesAspect = null;

		String key = theChangedAttribute.getKey();

		// Replaces only entries owned by theHostEntity, and puts this aspect's lookup result for
		// the key, which may come from an ancestor.
		for (IceEntity currentEntity : BreadthFirstIceEntityNodeIteration.iterable(theHostEntity)){
			currentEntityAttributesAspect = currentEntity.findAspect(IceAttributesProvisoryAspect.class);
			if (currentEntityAttributesAspect != null){
				if (currentEntityAttributesAspect.containsAttribute(key) == true){
					currentAttribute = currentEntityAttributesAspect.getAttributeObject(key);
	
					if ( (currentAttribute != null) && (currentAttribute.getEntity() == theHostEntity) ){
						currentEntityAttributesAspect.getAttributeMap().put(key, this.getAttributeObject(key));
					}
				}
			}
		} // iteration loop
	}
	
	/**
	 * Hook for marking the children as edited by the user. Does nothing by default.
	 */
	protected void traverseSetEditedByUser(boolean value){
		

	}

	/**
	 * Create an attribute from an XML node. Returns null if the attribute could not be created.
	 * 
	 * @param story
	 * @param cachedInteger
	 * @return The created attribute
	 */
	protected static final Attribute createAttribute(Node story, Integer cachedInteger){
		String key = XmlFileUtilities.getChildElementValue("key", story);
		
		// A missing currentSetting is read as "". It is unescaped before any key-specific
		// handling.
		String currentSetting = XmlFileUtilities.getStringValueFromXML("currentSetting", story, "");
		
		
		currentSetting = XMLWriter.unReplaceReserved (currentSetting);
		
		boolean[] inheritedValues = AttributeUtilities.getCurrentlyWrittenAttributeInstanceFlags(story, cachedInteger);
		
		// The flags array is indexed by the ordinal of each AttributeInstanceFlagsEnum constant.
		boolean likeToInherit = inheritedValues[AttributeUtilities.AttributeInstanceFlagsEnum.LikeToInherit.ordinal()];
		boolean wantToReflect = inheritedValues[AttributeUtilities.AttributeInstanceFlagsEnum.IsWantToReflect.ordinal()];
		boolean editedByUser = inheritedValues[AttributeUtilities.AttributeInstanceFlagsEnum.IsEditedByUser.ordinal()];	
		boolean alreadyConfirmed = inheritedValues[AttributeUtilities.AttributeInstanceFlagsEnum.IsAlreadyConfirmed.ordinal()];
		
		boolean isNull = inheritedValues[AttributeUtilities.AttributeInstanceFlagsEnum.IsNULL.ordinal()];
		boolean isDynamic = inheritedValues[AttributeUtilities.AttributeInstanceFlagsEnum.IsDynamic.ordinal()];
		
		Attribute resultAttribute = null;
		
		try{ // Wrap ALL creation in a try catch, if anything goes wrong continue loading the editor
		
			// A missing "key" element leaves key null. The equals call then throws, and the catch
			// returns null instead of stopping the load.
			if (key.equals("DWL_Frame_Style_Name")){
				currentSetting = StyleUtilities.convertToValidStyleName(currentSetting);
			}
	
			// normalize 'split top' values to true/false
			if (key.equals("Split_Top")){
				//examine valid cases:
				if ((currentSetting.equalsIgnoreCase("yes") == true) || (currentSetting.equalsIgnoreCase("true") == true))
					currentSetting = "true";
				else if ((currentSetting.equalsIgnoreCase("no") == true)  || (currentSetting.equalsIgnoreCase("false") == true))
					currentSetting = "false";
			}
			
			
			// Runs after the style and Split_Top normalisation, so upgrades see the normalised
			// value.
			currentSetting = AttributeValueUpgrades.upgradeAttributeValue(key, currentSetting);
		
			
			
			// handling of dynamic attributes
			if (isDynamic == true){
				CatalogOptionObject.Type dynamicType1 = CatalogOptionObject.Type.getType(XmlFileUtilities.getStringValueFromXML("catalogType", story, "unknown"));
				ICEBroker.createDynamicProxy(dynamicType1, key, OptionAttributeProxy.class);
			}

			
			AttributeProxy proxy1 = Solution.attributeProxyByName(key);
	
			if (proxy1 != null){
				Class attributeType = proxy1.getAttributeClass();
				
				// get rid of "User" from key for UserString attribs
				if ( (key.startsWith("User") == true) && (proxy1 instanceof UserStringAttributeProxy) ){
					// Drops the first five characters of the key. A key shorter than five
					// characters, such as "User" alone, throws here; the catch below logs it and
					// null is returned.
					key = key.substring(5);
				}
				
				resultAttribute = Attribute.createAttributeObject(attributeType, key, currentSetting);
				resultAttribute.setLikeToInherit(likeToInherit);
				resultAttribute.setWantToReflect(wantToReflect);
				resultAttribute.setEditedByUser(editedByUser);
				resultAttribute.setAlreadyConfirmed(alreadyConfirmed);
				resultAttribute.setNULL(isNull);
			}
			else if (key.startsWith("User") == true){
				// Without a proxy, a "User" key becomes a UserStringAttribute, but none of the
				// flags read above are applied to it.
				resultAttribute = Attribute.createAttributeObject(UserStringAttribute.class, key.substring(5), currentSetting);
			}
			else{
				// Keys listed as removed from the world are dropped without logging.
				if (Solution.worldRemovedAttributeProxies.contains(key) == false){
					logger.error("Error [EntityObject.createAttribute()], CANNOT find proxy for: (key: " + key + ", value: " + currentSetting + ")");
				}
			}
	
		}
		catch (Exception e){
			logger.error("ERROR [EntityObject.createAttribute()], " + e);
            e.printStackTrace();
		}
		
		
		return resultAttribute;
	}
	
	@Override
	public Attribute findAttributeFromParent(String key){
		// Walks up the tree until a parent contains the key. A parent without an attributes aspect
		// ends the search with null.
		IceNodeAspect na = getHostEntity().getAspect(IceNodeAspect.class);
		IceEntity parentEntity = na.getParent();
		
		Attribute resultAttribute = null;
		
		if (parentEntity != null){
			IceAttributesProvisoryAspect parentAttributes = parentEntity.getAspect(IceAttributesProvisoryAspect.class);
			
			if (parentAttributes != null){
				if (parentAttributes.containsAttribute(key)){
					resultAttribute = parentAttributes.getAttributeObject(key);
				}
				else{
					resultAttribute = parentAttributes.findAttributeFromParent(key);
				}
			}
		}
		
		
		
		return resultAttribute;
	}
	
	
	
	// flag to indicate whether parasite cleanup should proceed
	protected final boolean shouldCleanup(AttributeProxy proxy) {
		// not applicable for wall segments
		if ( getHostEntity() instanceof AbstractWallSegment) {
			return false;
		}
		
		if ( proxy.getFlag("perform_inheritance_parasite_cleanup").intValue() == 1 ) {
			return true;
		}
		return false;
	}

	@Override
	public void readAspectFromXML(IceSerializerProvisoryReadContext context,
			Class<? extends IceAspect> key) throws IOException {
		Attribute newAttribute = null;

		// loop through attributes and add to model
		Node nodeAttributes = XmlFileUtilities.findChildNodeByName(ATTRIBUTES, context.getNode());
		
		if (nodeAttributes != null){
			NodeList nl2 = nodeAttributes.getChildNodes();
			
			for (int k2 = 0; k2 < nl2.getLength(); k2++) 
			{
				Node attribute = nl2.item(k2);
				
				// get flags, and determine if inheriting
				Integer flagsCache1 = AttributeUtilities.getAttributeInstanceFlagsIfPresent(attribute);
				boolean isAttribInherited = AttributeUtilities.isAttributeInherited(attribute,flagsCache1);
				
				if (isAttribInherited == true ){
					// extract key from attribute
					String key1 = XmlFileUtilities.getChildElementValue("key", attribute);
					Attribute pAttribute;
					
					// get the attribute that we would have inherited
					try {pAttribute = findAttributeFromParent(key1);}
					catch(Exception e){
						logger.error("Automatically Generated Exception Log (EntityObject.setAttributeHashMapFromXML) ["
								+ e.getClass() + "]: " + e.getMessage());
                        e.printStackTrace();
						pAttribute = null;
					}
					
					// newAttribute is declared outside the loop. Null is passed in here, so it
					// comes back null when that method assigns nothing.
					newAttribute = processAnyInheritanceChanges(attribute, key1, null, pAttribute, flagsCache1);
				}
				else {
					// get the attribute normally in this manner.
					newAttribute = createAttribute(attribute, flagsCache1);
					
					if (newAttribute != null){
						newAttribute.setEntity(this.getHostEntity());
						
						IceModificationProvisoryAspect ma = this.getHostEntity().findAspect(IceModificationProvisoryAspect.class);
						// Loading any user-edited attribute marks the host as edited by the
						// editor. This never clears the flag.
						if (ma != null && newAttribute.isEditedByUser() == true && ma.isEditedByEditor() == false){
							ma.setEditedByEditor(true);
						}
					}
				}
	
				if (newAttribute != null){
					putAttributeIntoMap(newAttribute);
				}
				
			} // END FOR
		} // END IF
		
		// Runs after every attribute is loaded, so TagName1 is checked against the final map.
		handleBlankUserTag1();
	}

	private Attribute processAnyInheritanceChanges(Node attribute, String attrID, Attribute currentAttribute, Attribute pAttribute, Integer flagsCache1) {
		
		// An unknown key returns the passed-in attribute unchanged.
		AttributeProxy proxyThis = Solution.getWorldAttributeProxy().get(attrID);
		if (proxyThis != null) {
			
			// inheritance parasites are dropped, unless the attribute is local
			boolean shouldLoadAttribute = true;
			// An attribute with parasite cleanup enabled is skipped unless the host's option
			// defines it and it is not hybrid.
			if( shouldCleanup(proxyThis) && !isLocalAttribute(proxyThis.getKey()))
				shouldLoadAttribute = false;
			
			if (shouldLoadAttribute)
			{
				if (proxyThis.isFlagSet("allow_inheritance") == false)
				{
									
					//look to see if there's a value in the attribute
					String existingAtribute = XmlFileUtilities.getChildElementValue("currentSetting", attribute);
					// An empty currentSetting element gives null from getChildElementValue.
					// Counting the elements turns it into "", so a blank value written on purpose
					// is kept rather than replaced by the parent's value.
					if (existingAtribute == null && ((Element)attribute).getElementsByTagName("currentSetting").getLength() > 0){
						existingAtribute = "";
					}
					
					if (existingAtribute != null){
						//create the attribute from this value
						currentAttribute = createAttribute(attribute, flagsCache1);
						
						if (currentAttribute != null){
							currentAttribute.setEntity(this.getHostEntity());
							currentAttribute.setInheritanceModifiedOnLoad(true);
						}
					}
					else
					{
							if (pAttribute != null)
							{
								// With no written value, the parent's attribute is cloned. The
								// copy is owned by this host and does not reflect.
								currentAttribute = (Attribute)pAttribute.clone();
							}
							
							if (currentAttribute != null){
								currentAttribute.setEntity(this.getHostEntity());
								currentAttribute.setInheritanceModifiedOnLoad(true);
								currentAttribute.setWantToReflect(false);
							}
						}
					}
				else
				{// inheritance is allowed, use the parent's value
					// The parent's own object is stored, and its owner stays the parent. On write
					// it is therefore flagged as not owned by this host.
					currentAttribute = pAttribute; 
				}
			}
		}
	
		return currentAttribute;
	}
	
	protected void handleBlankUserTag1() {
		// a user attribute loaded with a blank value "" is removed when
		// the option does not supply it
		
			IceTypedProvisoryAspect ta = this.getHostEntity().findAspect(IceTypedProvisoryAspect.class);
			
			OptionObject theOpt = null;
			if (ta != null){
				theOpt = ta.getOption();
			}
			
			if (theOpt == null || theOpt.getAttributeObject("TagName1") == null)
			{
				Attribute a = this.getAttributeObject("TagName1");
				
				// Only a blank value is removed. A TagName1 found through an ancestor is not in
				// the local map, so the removal does nothing.
				if (a != null && "".equals(a.getValueAsString()))
				{//we don't own this, and a blank value will make us a parasite
					//therefore we will remove it
					getAttributeMap().remove("TagName1");
				}
				
			}
		
	}

	/**
	 * @param key
	 * @return true if this attribute is a local attribute.
	 */
	protected boolean isLocalAttribute(String key) {
	
		
		IceTypedProvisoryAspect ta = this.getHostEntity().findAspect(IceTypedProvisoryAspect.class);
		
		if (ta == null)
			return false;
		
		// Local means the host's option defines the key and the attribute is not hybrid. No typed
		// aspect or no option means not local.
		return (ta.getOption() != null && ta.getOption().getAttributeObject(key) != null && ! ta.getOption().getAttributeObject(key).isHybridInheritance()); //if not hybrid, it's local
	}

	private void putAttributeIntoMap( Attribute newAttribute) {
		try{
			// Equivalent to "not static, or indicator". Static non-indicator attributes are never
			// stored. An exception, such as an attribute without a proxy, is logged and the
			// attribute is dropped.
			if ((newAttribute.getAttributeProxy().isStatic() == false) ||
					((newAttribute.getAttributeProxy().isStatic() == true) && (newAttribute.getAttributeProxy().isIndicator() == true)) ){
				this.putAttribute(newAttribute.getKey(), newAttribute);
			}
		}
		catch (Exception e){
			logger.error("Automatically Generated Exception Log (EntityObject.setAttributeHashMapFromXML # 2) ["
					+ e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
		}
	}
	
	@Override
	public void writeAspectToXML(IceSerializerProvisoryWriteContext context,
			Class<? extends IceAspect> key) throws IOException {

		XMLWriter out = context.getWriter();
		out.writeElement(ATTRIBUTES);
		
			/* write attributes */
			
			int i=1;
			
			// Writes the map of whichever attributes aspect the host reports, which need not be
			// this instance.
			IceAttributesProvisoryAspect aa = this.getHostEntity().findAspect(IceAttributesProvisoryAspect.class);
			if (aa != null){
				for( Map.Entry entry:aa.getAttributeMap().entrySet())
				{	
					Attribute a = (Attribute) entry.getValue();
					String currentKey = a.getKey();
					// Elements are numbered Attribute1, Attribute2, and so on, in map iteration
					// order.
					out.writeElement("Attribute" + i);
					out.writeTextElement("key", currentKey);
					// String concatenation writes a null value as "null".
					out.writeTextElement("currentSetting", a.getValueAsString() + "");			
					
					// The last argument is true for attributes owned by another entity, which
					// marks them as inherited in the written flags.
					int flagCache1 = AttributeUtilities.gatherAttributeInstanceFlagsToWrite(out, a, a.getEntity() != this.getHostEntity());
					out.writeTextElement("flags", "" + flagCache1);
					out.closeElement("Attribute" + i);
					
					i++;
				}
			}
		
		out.closeElement(ATTRIBUTES);
	}

	@Override
	public Collection<Class<? extends IceAspect>> getReadAspectDependencies() {
		List<Class<? extends IceAspect>> deps = new ArrayList<Class<? extends IceAspect>>();
		// isLocalAttribute and handleBlankUserTag1 read the option from the typed aspect while
		// loading, so that aspect is read first.
		deps.add(IceTypedProvisoryAspect.class);
		return deps;
	}

	@Override
	public void cloneTo(IceEntity dest) {
		AttributeAspectUtilities.cloneAttributeHashMap(this.hostEntity, dest);
	}

	/**
	 * Does this have any automatically inheriting attributes such as height?
	 * @return true if there are any
	 */
	@Override
	public boolean hasAutoInheritedAttributes()
	{
		return attributes.hasAutoInheritedAttributes();
	}
}
