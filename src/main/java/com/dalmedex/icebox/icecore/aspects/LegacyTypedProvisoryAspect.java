/*
 * Implements typed and reflective-default aspect behaviour for a legacy TypeableEntity host,
 * mostly by forwarding to the host's own methods. Option changes are the exception: setOption
 * checks the requested option against the current type, then migrateAttributeHashMap snapshots the
 * current attributes and rebuilds them from the new option through buildAttributeHashMap. It then
 * decides for each attribute whether the old or the new copy is kept before passing the leftovers
 * on. At several points getOverrideStatus checks whether the host class overrides a legacy method,
 * and if it does, that host method runs instead of the aspect's logic.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AccessiblePossibleValues;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class LegacyTypedProvisoryAspect implements IceTypedProvisoryAspect, IceReflectiveDefaultsProvisoryAspect, IceAspectInitialization {
	private TypeableEntity hostEntity;
	
	@Override
	public void assignHost(IceEntity hostEntity) {
		if (!(hostEntity instanceof TypeableEntity)) {
			throw new IllegalArgumentException(
					"LegacyTypedProvisoryAspect::assignHost is for legacy "
					+ "purposes and required being hosted on a TypeableEntity or one "
					+ "of its descendants.");
		}
		
		this.hostEntity = (TypeableEntity) hostEntity;
	}

	@Override
	public void initialize() {
		
	}

	@Override
	public LightWeightTypeObject getLightweightType() {
		return this.hostEntity.getLwTypeCreatedFrom();
	}

	@Override
	public OptionObject getOption() {
		return this.hostEntity.getCurrentOption();
	}

	@Override
	public TypeObject getType() {
		return this.hostEntity.getCurrentType();
	}

	@Override
	public void setLightweightType(LightWeightTypeObject lwType) {
		this.hostEntity.setLwTypeCreatedFrom(lwType);
	}

	@Override
	public void setOption(OptionObject option) {
		// A pending acknowledgement is consumed here and the override check is skipped, so the
		// aspect's own option logic below runs instead of delegating back to the host's
		// setCurrentOption.
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
			HostEntityCallOnThread.acknowledgeHostCall();
		} else if (this.getOverrideStatus(
					this.getExpectedClassForSetOption(), 
					"setCurrentOption", 
					LegacyTypedProvisoryAspect.setCurrentOptionParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
			
			this.hostEntity.setCurrentOption(option);
			return;
		}
		
		// The previous option is captured before anything changes, and all attributes are loaded
		// first so the later migration works on the loaded map.
		OptionObject previousCurrentOption = this.hostEntity.getCurrentOption();
		this.hostEntity.getAspect(IceAttributesProvisoryAspect.class)
			.getAttributeMap().loadAll();
		
		// Options are compared by reference, so passing the current option again does nothing: no
		// migration, no modified flag and no cache clear.
		if (option != previousCurrentOption) {

			TypeObject previousCurrentType = this.hostEntity.getCurrentType();
			// Example: the type lists options A and B and the host has A. A request for B is
			// applied. A request for C leaves A in place because A is still valid, yet the
			// migration, modified flag and cache clear below still run.
			if (previousCurrentType.getPossibleOptionVector().contains(option)) {
				this.hostEntity.setCurrentOptionOnly(option);
			} else {

				// Only when the previous option is also invalid for the type does the host fall
				// back to the type's default, and the change is flagged when the caller asked for
				// something other than that default.
				if (!previousCurrentType.getPossibleOptionVector().contains(previousCurrentOption)) {

					OptionObject defaultOption = previousCurrentType.getDefaultOption();
					if(option != defaultOption) {
						this.flagOptionChangeForCad();
					}
					this.hostEntity.setCurrentOptionOnly(defaultOption);
				}
			}

			this.migrateAttributeHashMap();

			//Even if no attributes have changed, we want modification status.
			this.hostEntity.getAspect(IceModificationProvisoryAspect.class)
				.setModified(true);
			
			this.clearCache();
		}
	}
	
	/**
	 * Subclasses may narrow the class against which an override of setCurrentOption is detected.
	 */
	protected Class<?> getExpectedClassForSetOption() {
		return TypeableEntity.class;
	}
	
	private void flagOptionChangeForCad() {
		this.hostEntity.setOptionChanged(true);
	}
	
	/**
	 * Ancestor access is requested before the host cache is cleared and released in finally, so a
	 * failure while clearing still releases it.
	 */
	protected void clearCache() {
		try {
			SolveAspectUtilities.requestConcurrentRootAncestorAccess();
			this.hostEntity.clearCache();
		} finally {
			SolveAspectUtilities.releaseAncestorAccess();
		}
	}

	@Override
	public void handleAttributeInheritance() {
		this.hostEntity.handleAttributeInheritance();
	}

	@Override
	public void modifyOption() {
		this.hostEntity.modifyCurrentOption();
	}

	@Override
	public void setOptionOnly(OptionObject option) {
		this.hostEntity.setCurrentOptionOnly(option);
	}

	@Override
	@Deprecated
	public void setType(TypeObject type) {
		this.hostEntity.setCurrentType(type);
	}
	
	@Override
	public void setTypeOnly(TypeObject type) {
		this.hostEntity.setCurrentTypeOnly(type);
	}
	
	protected void migrateAttributeHashMap() {
		// Copies every current attribute into a separate map before buildAttributeHashMap clears
		// the live map. Entries are never removed from this copy, so every old attribute also
		// reaches the leftover handling at the end.
		HashMapWithUndo leftOverAttributeMap = new HashMapWithUndo();
		IceAttributesProvisoryAspect attributesProvisoryAspect = this.hostEntity.getAspect(IceAttributesProvisoryAspect.class);
		// this fills the left over attribute map
		for (Map.Entry<String, Attribute> entry : this.hostEntity
				.getAspect(IceAttributesProvisoryAspect.class).getAttributeMap().entrySet()) {
			leftOverAttributeMap.put(entry.getKey(), entry.getValue());
		}
		buildAttributeHashMap(); // this rebuilds the attribute hash map now that an
									// option change has occurred
		Attribute oldAttr = null;
		Attribute newAttr = null;
		String[] leftOverKeys = (String[]) leftOverAttributeMap.keySet().toArray(new String[leftOverAttributeMap.size()]);
		String[] attributeIds = attributesProvisoryAspect.getAttributeIDsAsArray();
		// Each new attribute ID is matched case-insensitively against the old keys; break leaves
		// only the inner loop, so a rejected match moves on to the next ID.
		for (int i = 0; i < attributeIds.length; i++) {
			for (int o = 0; o < leftOverKeys.length; o++) {
				if (leftOverKeys[o].equalsIgnoreCase(attributeIds[i])) {
					oldAttr = (Attribute) leftOverAttributeMap.get(leftOverKeys[o]);
					if (oldAttr != null) {
						String oldAttributeValue = oldAttr.getValueAsString();
						newAttr = (attributesProvisoryAspect.getAttributeObject(attributeIds[i])); 
						String newAttributeValue = newAttr.getValueAsString();
						// && binds tighter than ||, so the match is skipped when the new attribute
						// is a static indicator or when the filter hook rejects it.
						if (newAttr.getAttributeProxy().isIndicator() && newAttr.getAttributeProxy().isStatic() || !this.shouldThisAttributeBeAddedToEntitysHashMapOrNot(newAttr)) {
							break;
						}
	
						//Handle attributes with inheritance
						if (oldAttr.getAttributeProxy().isIndicator() && !oldAttr.getAttributeProxy().isStatic()) {
							if (!oldAttr.isLikeToInherit()) {
								if (oldAttr.getValueAsString().equals(newAttr.getValueAsString())) {
									this.putAttributeInLocalHashMap(oldAttr.getKey(), oldAttr); // this is the option
																						// migration taking place
								} else {
									this.putAttributeInLocalHashMap(newAttr.getKey(), newAttr); // this is the option
																						// migration taking place
	
									if (!oldAttr.isWantToReflect()) {
										newAttr.setWantToReflect(false);
									}
									newAttr.setLikeToInherit(false);
									newAttr.setEditedByUser(oldAttr.isEditedByUser());
	
									// With the migration override, the old attribute loses its
									// edited flag once the new one has taken it over.
									if (oldAttr.getAttributeProxy().isOverrideMigrateAttributeHashMap()) {
										oldAttr.setEditedByUser(false);
									}
								}
							} else {
								if (!oldAttr.getAttributeProxy().isOverrideMigrateAttributeHashMap()) {
									this.putAttributeInLocalHashMap(oldAttr.getKey(), oldAttr); 
								}
							}
						} else if (!oldAttr.getAttributeProxy().isIndicator() && oldAttr.isAllowsInheritance()) {
							this.putAttributeInLocalHashMap(oldAttr.getKey(), oldAttr); 
							
						} else if ((oldAttr.isAllowsInheritance() || oldAttr.getAttributeProxy().isStatic()
								 || oldAttr.getAttributeProxy().isIndicator() || !oldAttr.isReadOnly()
								 && oldAttr.getEntity() == this.hostEntity)
								&& !oldAttributeValue.equalsIgnoreCase(newAttributeValue)) {
							this.putAttributeInLocalHashMap(oldAttr.getKey(), oldAttr); // this is the option migration
																				// taking place
						}

					}
				}
			}
		}
		
		// Hosts that override handleLeftOverAttributes receive the whole snapshot through the
		// public variant; otherwise this aspect's final implementation decides for each entry.
		if (this.getOverrideStatus(
			TypeableEntity.class, 
			"handleLeftOverAttributes", 
			LegacyTypedProvisoryAspect.handleLeftOverAttributesParameters)
				== IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
			this.hostEntity.handleLeftOverAttributesPublic(leftOverAttributeMap);
		} else {
			this.handleLeftOverAttributes(leftOverAttributeMap);
		}
	}
	
	public void buildAttributeHashMap() {
		// With no current option nothing happens, and the existing map is left uncleared.
		if (this.getOption() != null) {
			HashMap attributeList = this.getOption().getAttributeList();
			this.hostEntity.getAspect(IceAttributesProvisoryAspect.class).getAttributeMap().clear();

			Attribute attributeObject = null;
			Attribute newAttribute = null;

			for (Map.Entry entry : (Set<Map.Entry>) attributeList.entrySet()) {

				attributeObject = (Attribute) entry.getValue();

				// Clones every attribute the filter hook accepts, except static non-indicator
				// attributes that are not a UserStringAttribute. Each clone is pointed at the
				// host, so the option's own attribute objects are not placed in the map.
				if (this.shouldThisAttributeBeAddedToEntitysHashMapOrNot(attributeObject)
						&& (attributeObject instanceof UserStringAttribute
						|| !attributeObject.getAttributeProxy().isStatic()
						|| (attributeObject.getAttributeProxy().isStatic()
						&& attributeObject.getAttributeProxy().isIndicator()))) {
					newAttribute = (Attribute) attributeObject.clone();
					newAttribute.setEntity(this.hostEntity);
					this.putAttributeInLocalHashMap(newAttribute.getKey(), newAttribute);
				}
			}

		}
	}
	
	/**
	 * Asks the shared detector whether the host's runtime class overrides the named method, with
	 * the given parameter types, relative to expectedClass.
	 */
	protected IceMethodOverrideDetector.OverrideStatus getOverrideStatus(Class<?> expectedClass, String methodName, Class<?>[] parameters) {
		return MethodOverrideDetectorObtainer.get().getOverrideStatus(
				this.hostEntity, 
				expectedClass, 
				methodName, 
				parameters);
	}
	
	protected final void handleLeftOverAttributes(HashMapWithUndo<String, Attribute> leftOverAttributeMap){
		Attribute oldAttribute = null;
		// The host override is checked once before the loop rather than for each entry.
		boolean useOverride = this.getOverrideStatus(
				TypeableEntity.class, 
				"shouldLocallyAddLeftOverAttributeFromMigration", 
				LegacyTypedProvisoryAspect.shouldLocallyAddLeftOverAttributeFromMigrationParameters)
					== IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN;
		Set<Map.Entry<String, Attribute>> entrySet = leftOverAttributeMap.entrySet();
	
		for (Map.Entry<String, Attribute> entry : entrySet) {
			oldAttribute = entry.getValue();
			if (useOverride){
				if(this.hostEntity.shouldLocallyAddLeftOverAttributeFromMigrationPublic(oldAttribute)){
					this.putAttributeInLocalHashMap(oldAttribute.getKey(), oldAttribute);
				}
			} else {
				if(this.shouldLocallyAddLeftOverAttributeFromMigration(oldAttribute)){
					this.putAttributeInLocalHashMap(oldAttribute.getKey(), oldAttribute);
				}
			}
		}
	}
	
	protected void putAttributeInLocalHashMap(String name, Attribute newAttribute) {
		// Multi-value and range values are reduced to their first value before storage, the
		// multi-value check first, so the stored attribute holds a single value.
		if (OptionAttributeProxy.isMultiValueAttribute(newAttribute.getValueAsString())) {
			newAttribute.setCurrentValueAsString(OptionAttributeProxy.getFirstValueFromMultiValueAttribute(newAttribute.getValueAsString()));
		}
		if (OptionAttributeProxy.isValueARange(newAttribute.getValueAsString())) {
			newAttribute.setCurrentValueAsString(OptionAttributeProxy.getFirstValueFromRangeValueAttribute(newAttribute.getValueAsString()));
		}
	
		this.hostEntity.getAspect(IceAttributesProvisoryAspect.class)
			.putAttribute(name, newAttribute);
	}
	
	/**
	 * Wall segments never clean up; other hosts clean up only when the proxy's
	 * perform_inheritance_parasite_cleanup flag is exactly 1.
	 */
	protected final boolean shouldCleanup(AttributeProxy proxy){
		if(this.hostEntity instanceof AbstractWallSegment){
			// special parasite case for wallsegments!!
			return false;
		}
	
	
		if (proxy.getFlag("perform_inheritance_parasite_cleanup").intValue() == 1) {
			return true;
		} else {
	
			return false;
	
		}
	
	}
	
	protected boolean shouldLocallyAddLeftOverAttributeFromMigration(Attribute attribute){
		// True when the attribute is absent from the map, needs no cleanup, is not forced to
		// inherit, and either allows inheritance or is non-static. User-edited or dynamic
		// attributes are added regardless, even when their key is already present.
		return (!this.hostEntity.getAspect(IceAttributesProvisoryAspect.class).containsAttribute(attribute.getKey())
				&& (this.shouldCleanup(attribute.getAttributeProxy()) == false)
				&& ((!attribute.isForceInheritance())
				&& (attribute.isAllowsInheritance() || (attribute.getAttributeProxy().isStatic() == false)))
				) || attribute.isEditedByUser() || (attribute.getAttributeProxy().isDynamic());
	}
	
	/**
	 * This hook accepts every attribute here; both buildAttributeHashMap and the migration loop
	 * consult it.
	 */
	protected boolean shouldThisAttributeBeAddedToEntitysHashMapOrNot(Attribute attribute) {
		return true;
	}

	/**
	 * Parameter signatures passed to the override detector, one for each legacy method checked.
	 */
	private static Class<?>[] setCurrentOptionParameters = {OptionObject.class};
	private static Class<?>[] handleLeftOverAttributesParameters = {HashMapWithUndo.class};
	private static Class<?>[] shouldLocallyAddLeftOverAttributeFromMigrationParameters = {Attribute.class};

	/**
	 * This and the following reflective-default and value methods forward their arguments
	 * unchanged to the host's counterparts.
	 */
	@Override
	public Attribute findDefaultValueLookingDown(
			Attribute thisAttribute, 
			Collection<IceEntity> attempted, 
			IceEntity originator) {
		return this.hostEntity.findDefaultValueLookingDownPublic(
				thisAttribute, attempted, originator);
	}

	@Override
	public Attribute findDefaultValueLookingUp(
			Attribute thisAttribute, 
			Collection<IceEntity> excluded, 
			IceEntity originator) {
		return this.hostEntity.findDefaultValueLookingUpPublic(thisAttribute, excluded, originator);
	}

	@Override
	public Attribute getAttributeObjectIncludingAlternates(String attrId) {
		return this.hostEntity.getAttributeObjectIncludingAlternates(attrId);
	}

	@Override
	public IceEntity getParentForReflectiveDefault(Attribute lookingFromThisAttribute) {
		return this.hostEntity.getParentForReflectiveDefaultGeneral(lookingFromThisAttribute);
	}

	@Override
	public Vector<OptionProxyValue> getPossibleValues(AccessiblePossibleValues possibleValue) {
		return this.hostEntity.getPossibleValuesPublic(possibleValue);
	}

	@Override
	public boolean ignoreThisAttributeWhenHandleReflectDefault(String attributeId) {
		return this.hostEntity.ignoreThisAttributeWhenHandleReflectDefaultPublic(attributeId);
	}

	@Override
	public boolean isValueAcceptable(Attribute attribute, String possibleNewValue) {
		return this.hostEntity.isValueAcceptable(attribute, possibleNewValue);
	}
}
