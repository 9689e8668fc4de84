package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.Set;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.AttributeHashMapWithUndo;

import org.apache.log4j.Logger;

/**
 * Keeps attributes in an undo-aware map bound to the host. Most lookups first check whether the
 * host EntityObject overrides the matching method and, if so, delegate to it.
 */
public class StandaloneAttributesProvisoryAspect implements IceAttributesProvisoryAspect, IceAspectInitialization
{
	private static Logger logger = Logger.getLogger(StandaloneAttributesProvisoryAspect.class);

	private AttributeHashMapWithUndo attributes;

	private IceEntity hostEntity;

	/**
	 * These parameter lists must match the host's method signatures exactly, or the override
	 * detector will not find the overriding method.
	 */
	private static Class<?>[] applyChangesForAttributeParameters = new Class<?>[] { String.class, String.class, boolean.class, boolean.class,
			boolean.class };

	private static Class<?>[] containsAttributeParameters = new Class<?>[] { String.class };

	private static Class<?>[] findAttributeFromParentParameters = new Class<?>[] { String.class };

	private Class<?>[] getAttributeObjectParameters = new Class<?>[] { String.class };

	private static Class<?>[] modifyAttributeValueParameters = new Class<?>[] { String.class, String.class };

	@Override
	public void assignHost(IceEntity host)
	{
		// Only EntityObject hosts are accepted. The attribute map stays null until this runs, so
		// every other method needs assignHost first.
		if (host instanceof EntityObject)
		{
			hostEntity = host;
			attributes = new AttributeHashMapWithUndo((EntityObject) host);
			if (UndoManager.enableDetailDebug)
				attributes.setDebugName("M: " + this.hashCode() + ", " + ((EntityObject) host).getId());
		}
		else
		{
			throw new IllegalArgumentException("StandaloneAttributesProvisoryAspect::assignHost can only be used for EntityObjects and their derivatives.");
		}
	}

	protected Class<?> getExpectedClassForApplyChangesForAttribute()
	{
		return EntityObject.class;
	}

	@Override
	public void applyChangesForAttribute(String theKey, String theValue, boolean DONT_REFLECT_CHANGE, boolean ONLY_CHANGE_THIS_ENTITY, boolean manualEdit)
	{
		// When the host is waiting for an acknowledgement, the call came from the host, so it is
		// acknowledged and handled here instead of being sent back to the host.
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement())
			HostEntityCallOnThread.acknowledgeHostCall();
		else
			if (getOverrideStatus(getExpectedClassForApplyChangesForAttribute(), "applyChangesForAttribute", applyChangesForAttributeParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN)
			{
				((EntityObject) getHostEntity()).applyChangesForAttribute(theKey, theValue, DONT_REFLECT_CHANGE, ONLY_CHANGE_THIS_ENTITY, manualEdit);
				return;
			}

		// this can work for both Material and Object attributes
		createAttribute(theKey, theValue, true, true);
		// Read back through getAttributeObject, so a host override of that method decides which
		// object receives the flags.
		Attribute newChange = getAttributeObject(theKey);
		if (newChange != null)
		{
			newChange.setLikeToInherit(false); // since this value was manually changed, it won't want to matter if some other value is inherited in the ancestry chain
			if (DONT_REFLECT_CHANGE)
				newChange.setWantToReflect(false); // This is part of the item's core definition and should not be changed.
			newChange.setEditedByUser(true); // Indicate manually edited for save routine
			newChange.setAlreadyConfirmed(true);

			IceModificationProvisoryAspect modAspect = hostEntity.getAspect(IceModificationProvisoryAspect.class);

			// The editor flag is only ever raised here; once it is true it is never cleared.
			if (null != modAspect && !modAspect.isEditedByEditor())
			{
				modAspect.setEditedByEditor(manualEdit);
			}
		}
		// When this flag is true, the edited-by-editor mark is applied across the host's tree.
		if (ONLY_CHANGE_THIS_ENTITY)
		{
			traverseSetEditedByUser(true); // When doing cascading changes, we want all changed items to save, regardless of sameness.
		}
	}

	@Override
	public boolean booleanValue(String key)
	{
		return booleanValue(key, false);
	}

	@Override
	public boolean booleanValue(String key, boolean defaultValue)
	{
		Attribute attr = getAttributeObject(key);
		if (attr != null)
		{
			if (attr instanceof BooleanAttribute)
			{
				// An attribute under this key that is not boolean also yields the default.
				return ((BooleanAttribute) attr).getCurrentValue();
			}
		}
		return defaultValue;
	}

	/**
	 * Children without an attributes aspect, or that are not attribute hosts, are passed through
	 * to their own children. A child that owns its attribute stops the descent. Non-EntityObject
	 * children are skipped together with their subtrees.
	 */
	private void cascadeAttributeChange(IceEntity entityToStart, Attribute change)
	{
		IceNodeAspect nodeAspect = entityToStart.getAspect(IceNodeAspect.class);
		Iterable<IceEntity> children = nodeAspect.getChildren();
		for (IceEntity child : children)
		{
			if (child instanceof EntityObject)
			{
				EntityObject childEntity = (EntityObject) child;
				IceAttributesProvisoryAspect childAttrAspect = child.findAspect(IceAttributesProvisoryAspect.class);

				if (null != childAttrAspect && childEntity.isAttributeHost())
				{
					if (childAttrAspect.containsAttribute(change.getKey()))
					{
						Attribute otherChange = childAttrAspect.getAttributeObject(change.getKey());
						// An inherited pointer is replaced so the child shares the same Attribute
						// object, and the child is flagged modified.
						if (otherChange != null && otherChange.getEntity() != child)
						{
							// Same key, not same layer?
							// Replace the pointer of the attribute down at the lower level.
							childAttrAspect.getAttributeMap().put(change.getKey(), change);
							child.getAspect(IceModificationProvisoryAspect.class).setModified(true);
							cascadeAttributeChange(child, change);
						}
						// Else, don't traverse to child layer because a higher layer already modified it.
					}
				}
				else
				{
					// Travel down the ancestry tree
					cascadeAttributeChange(child, change);
				}
			}
		}
	}

	@Override
	public Attribute createAttribute(String key, String value, boolean modified, boolean cascade)
	{
		Attribute newOne = null;
		// A null key or value returns null and changes nothing.
		if (key == null || value == null)
		{ return null; }

		newOne = Attribute.createAttributeObject(key, value);
		if (newOne != null)
		{
			// This must be read before the put; otherwise the comparison below would check the new
			// value against itself.
			Attribute existing = getAttributeObject(key);
			attributes.put(newOne.getKey(), newOne);
			newOne.setOwner((EntityObject) hostEntity);
			if (cascade)
				cascadeAttributeChange(hostEntity, newOne);

			if (modified)
			{
				// For example, rewriting "10" as "10" over an existing attribute leaves the host
				// unflagged.
				if ((existing == null) || !existing.getValueAsString().equals(value)) // if they aren't different to begin with, why set modified?
					((EntityObject) hostEntity).setModified(true); // Flag pertinent modified parameter for save routine
			}
		}
		return newOne;
	}

	@Override
	public void clearAttributes()
	{
		attributes.clear();
	}

	@Override
	public boolean containsAttribute(String key)
	{
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement())
			HostEntityCallOnThread.acknowledgeHostCall();
		else
			if (getOverrideStatus(getExpectedClassForContainsAttribute(), "containsAttributeKey", containsAttributeParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN)
				return ((EntityObject) getHostEntity()).containsAttributeKey(key);

		return attributes.containsKey(key);
	}

	protected Class<?> getExpectedClassForContainsAttribute()
	{
		return EntityObject.class;
	}

	@Override
	public Attribute findAttributeByPrefix(String prefix)
	{
		Attribute attr = null;
		if (prefix != null)
		{
			// The first match in the map's iteration order is returned, which is not necessarily
			// alphabetical.
			String[] allKeys = attributes.keySet().toArray(new String[0]);
			boolean found = false;
			for (int i = 0; !found && i < allKeys.length; i++)
				if (allKeys[i].startsWith(prefix))
				{
					attr = attributes.get(allKeys[i]);
					found = true;
				}
		}
		return attr;
	}

	protected Class<?> getExpectedClassForFindAttributeFromParent()
	{
		return EntityObject.class;
	}

	@Override
	public Attribute findAttributeFromParent(String theKey)
	{
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement())
			HostEntityCallOnThread.acknowledgeHostCall();
		else
			if (getOverrideStatus(getExpectedClassForFindAttributeFromParent(), "findAttributeFromParent", findAttributeFromParentParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN)
				return ((EntityObject) getHostEntity()).findAttributeFromParent(theKey);

		IceNodeAspect nodeAspect = getHostEntity().getAspect(IceNodeAspect.class);
		IceEntity parent = nodeAspect.getParent();
		Attribute returning = null;
		if (parent != null)
		{
			IceAttributesProvisoryAspect attrAspect = parent.getAspect(IceAttributesProvisoryAspect.class);
			// A parent without an attributes aspect ends the search with null rather than skipping
			// to the grandparent.
			if (attrAspect != null)
				if (attrAspect.containsAttribute(theKey))
					returning = attrAspect.getAttributeObject(theKey); // get first occurrence down the parental chain
				else
					returning = attrAspect.findAttributeFromParent(theKey); // continue search
		}
		return returning;
	}

	@Override
	public float floatValue(String key)
	{
		return floatValue(key, 0);
	}

	@Override
	public float floatValue(String key, float defaultValue)
	{
		String value = stringValue(key);
		float retVal = defaultValue;
		if (value != null)
		{
			try
			{
				// Unparseable text is logged and the default is returned.
				retVal = Float.parseFloat(value);
			}
			catch (NumberFormatException e)
			{
				logger.error("Error: value of attribute [" + key + "] is not a number", e);
			}
		}
		return retVal;
	}

	@Override
	public Collection<Attribute> getAttributes()
	{
		return getDeclaredAttributes();
	}

	@Override
	public Collection<String> getAttributeIDs()
	{
		return getDeclaredAttributeIDs();
	}

	@Override
	public String[] getAttributeIDsAsArray()
	{
		return getDeclaredAttributeIDsAsArray();
	}

	@Override
	public AttributeHashMapWithUndo getAttributeMap()
	{
		return attributes;
	}

	@Override
	public final Attribute getAttributeObject(String theKey)
	{
		// This method is final, so subclasses change its lookup through
		// getExpectedClassForGetAttributeObject or internalGetAttributeObject.
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement())
			HostEntityCallOnThread.acknowledgeHostCall();
		else
		{
			Attribute returnedAttribute = null;

			if (getOverrideStatus(getExpectedClassForGetAttributeObject(), "getAttributeObject", getAttributeObjectParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN)
			{
				returnedAttribute = ((EntityObject) getHostEntity()).getAttributeObject(theKey);
				return returnedAttribute;
			}
		}

		return internalGetAttributeObject(theKey);
	}

	@Override
	public Collection<Attribute> getDeclaredAttributes()
	{
		return attributes.values();
	}

	@Override
	public Collection<String> getDeclaredAttributeIDs()
	{
		return attributes.keySet();
	}

	@Override
	public String[] getDeclaredAttributeIDsAsArray()
	{
		Set<String> set = attributes.keySet();
		return set.toArray(new String[set.size()]);
	}

	protected Class<?> getExpectedClassForGetAttributeObject()
	{
		return EntityObject.class;
	}

	protected IceMethodOverrideDetector.OverrideStatus getOverrideStatus(Class<?> expected, String methodName, Class<?>[] params)
	{
		return MethodOverrideDetectorObtainer.get().getOverrideStatus(getHostEntity(), expected, methodName, params);
	}

	protected Attribute internalGetAttributeObject(String theKey)
	{
		if (theKey == null)
		{ return null; }

		Attribute returnedAttribute = null;

		if (attributes != null)
		{
			returnedAttribute = attributes.get(theKey);
		}

		// Missing or NULL-marked attributes fall back to the parent only for auto-inherited keys.
		// Otherwise a NULL-marked attribute is returned as it is.
		if (returnedAttribute == null || (returnedAttribute != null && returnedAttribute.isNULL()))
		{
			try
			{
				AttributeProxy proxy = AttributeProxy.getAttributeProxyByKey(theKey);
				if ((proxy != null) && proxy.isAutoInherited()) // If the attribute is auto-inherited, then continue.
				{
					IceNodeAspect nodeAspect = hostEntity.getAspect(IceNodeAspect.class);
					IceAttributesProvisoryAspect parentAttrAspect = nodeAspect
							.findParentAspect(IceAttributesProvisoryAspect.class);
					if (parentAttrAspect != null)
					{
						returnedAttribute = parentAttrAspect.getAttributeObject(theKey);
					}
				}
			}
			catch (NullPointerException e)
			{
				// it is normal to get a null pointer
			}
		}
		return returnedAttribute;
	}

	protected IceEntity getHostEntity()
	{
		return hostEntity;
	}

	@Override
	public void initialize()
	{
		// This aspect doesn't need any task completion upon hosts' creation.
	}

	@Override
	public int integerValue(String key)
	{
		return integerValue(key, 0);
	}

	@Override
	public int integerValue(String key, int defaultValue)
	{
		String value = stringValue(key);
		int retVal = defaultValue;
		if (value != null)
		{
			try
			{
				retVal = Integer.parseInt(value);
			}
			catch (NumberFormatException e)
			{
				logger.error("Error: value of attribute [" + key + "] is not an integer.", e);
			}
		}
		return retVal;
	}

	@Override
	public void modifyValue(String targetValue, String newValue)
	{
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement())
			HostEntityCallOnThread.acknowledgeHostCall();
		else
			if (getOverrideStatus(getExpectedClassForModifyValue(), "modifyAttributeValue", modifyAttributeValueParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN)
			{
				((EntityObject) getHostEntity()).modifyAttributeValue(targetValue, newValue);
				return;
			}

		// Nothing happens unless the key is declared in this entity's own map and both the key and
		// the new value are non-null.
		boolean keyValid = false, targetValueValid = false, sameEntity = false;

		keyValid = (attributes.keySet().contains(targetValue));
		Attribute attr = getAttributeObject(targetValue);
		targetValueValid = ((newValue != null) && (targetValue != null) && (attr != null));
		sameEntity = (attr != null) && (attr.getEntity() == hostEntity);
		if (keyValid && targetValueValid)
		{
			// An equal value clears sameEntity, so an owned attribute with the same value is left
			// alone, while an inherited one is still decoupled by createAttribute below.
			if (newValue.equals(attr.getValueAsString()))
			{
				sameEntity = false; // just get it in the pipe
			}
			boolean ownedByAttribute = (attr.getEntity() == hostEntity);
			if (sameEntity || !ownedByAttribute)
			{
				// The value is not the same, so we must make a change.
				// If the value is the same, and it's owned by this attribute, we shouldn't change the value, as we will be creating unnecessary undo actions.
				// However, if the value is the same, but it is not owned by this attribute, and the parent attribute is different, we need to decouple the link
				// between the two attributes by creating a new attribute.
				if (attr.getAttributeProxy().isIndicator())
				{
					// we don't want save that we created an indicator attribute, so we don't call create attribute, just setCurrentValueAsString
					attr.setCurrentValueAsString(newValue);
					// Static indicators change the value without raising any modified flag.
					if (attr.getAttributeProxy().isStatic()) // If it's a seen location attribute, don't bother forcing a modality change.
					{
						// DO NOTHING
					}
					else
					{
						if (attr.getAttributeProxy().isFlagSet("is_material"))
						{
							((EntityObject) hostEntity).setMaterialsModified(true); // Non-static indicators must set Modality.
						}
						else
						{
							((EntityObject) hostEntity).setChildrenModified(true);
						}
					}
				}
				else
				{
					// the attribute is owned by this entity
					if (ownedByAttribute)
					{
						// first set the value for this attribute
						attr.setCurrentValueAsString(newValue); // undoable

						// the symmetrical half of the applyChangesForAttribute
						IceModificationProvisoryAspect modAspect = hostEntity
								.getAspect(IceModificationProvisoryAspect.class);
						// The host is assumed to have a modification aspect; without one this
						// throws a NullPointerException.
						modAspect.setEntitiesModified(attr);

						attr.setNULL(false); // If we set one, we must unset the NULLness.
						cascadeAttributeChange(hostEntity, attr);
					}
					else
					{
						// The new attribute becomes this entity's own copy and cascades to the
						// children.
						createAttribute(targetValue, newValue, true, true);
					}
				}
			} // end if values differ
		} // end if t (key) and t (value) valid
	}

	protected Class<?> getExpectedClassForModifyValue()
	{
		return EntityObject.class;
	}

	/**
	 * Looks up the given attribute in the host's ancestors through the host EntityObject.
	 * 
	 * @param key the attribute key
	 * @return the ancestor's value, or null if the host isn't an EntityObject
	 */
	protected String lookupAncestorAttribute(String key)
	{
		if (hostEntity instanceof EntityObject)
		{
			return ((EntityObject) hostEntity).lookupAncestorAttributeFromExternal(key);
		}
		return null;
	}

	@Override
	public void putAttribute(String theKey, Attribute attr)
	{
		attributes.put(theKey, attr);
	}

	@Override
	public int reclaimMemory()
	{
		return attributes.reclaimMemory();
	}

	@Override
	public String stringValue(String key)
	{
		return stringValue(key, null);
	}

	@Override
	public String stringValue(String key, String defaultValue)
	{
		String value = null;
		AttributeProxy proxy = Solution.attributeProxyByName(key);
		// An ancestor value takes precedence; the entity's own attribute is used only when the
		// ancestor lookup returns null.
		if ((proxy != null) && proxy.isAllowLookupToAncestorsAttribute())
		{
			value = lookupAncestorAttribute(key);
		}

		Attribute attr = getAttributeObject(key);
		if (attr != null && value == null)
		{
			value = attr.getValueAsString();
		}
		return value == null ? defaultValue : value;
	}

	/**
	 * Under this entity, any child attributes that are "linked", that is, the same as other items of the equivalent entity level AND this one, will be linked to
	 * the new pointers of the NEW attr.
	 * 
	 * @param start
	 * @param attr
	 */
	@Override
	public void propagateLinkedAttributesToChildren(IceEntity start, Attribute attr)
	{
		IceAttributesProvisoryAspect attrAspect = null;
		Attribute childAttribute = null;
		String key = attr.getKey();

		for (IceEntity child : BreadthFirstIceEntityNodeIteration.iterable(start))
		{
			attrAspect = child.findAspect(IceAttributesProvisoryAspect.class);
			if ((attrAspect != null) && attrAspect.containsAttribute(key))
			{
				childAttribute = attrAspect.getAttributeObject(key);
				// Children whose attribute for the key is owned by start are given this aspect's
				// current attribute object for that key.
				if ((childAttribute != null) && (childAttribute.getEntity() == start)) // If they're linked by position.
				{
					attrAspect = child.getAspect(IceAttributesProvisoryAspect.class);
					attrAspect.getAttributeMap().put(key, getAttributeObject(key)); // Set the attribute.
				}
			}

		}
	}

	protected void traverseSetEditedByUser(boolean edited)
	{
		((EntityObject) hostEntity).traverseSetEditedByEditor(edited);
	}

	@Override
	public boolean hasAutoInheritedAttributes()
	{
		return attributes.hasAutoInheritedAttributes();
	}

}
