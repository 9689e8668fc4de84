/*
 * Static helpers that find a reflective default value for an attribute by scanning an entity tree,
 * resolve alternate attribute names, build possible-value lists with descriptions and images, and
 * push inherited attributes up through ancestors. Many public methods first look for an
 * IceReflectiveDefaultsProvisoryAspect on the entity and hand the call to it. Only when the entity
 * has none do they run the matching default method here, and that method calls back through the
 * dispatching methods, so an aspect further up or down the tree can take over. The up and down
 * scans share one caller-supplied collection of entities already scanned, and the up scan grows it
 * as it climbs. Inheritance handling walks the ancestors twice: first to adopt an ancestor's
 * attribute, then to float the result back onto each ancestor holding the same key.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceReflectiveDefaultsProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.generic.GenericPanelGroupInterface;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AccessiblePossibleValues;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.FinishStyleInterface;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerUtilities;
import net.dalmedex.icebox.attribute.filters.AlternateAttributeValue;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icebox.utilities.Resource;

import org.apache.log4j.Logger;

public class ReflectiveDefaultUtilities {

	private static Logger logger = Logger.getLogger(ReflectiveDefaultUtilities.class);

	/**
	 * Returns the aspect's result when the entity has the reflective-defaults aspect, otherwise
	 * the default depth-first search below; the default search's recursive calls come back through
	 * here, so each child can use its own aspect.
	 */
	public static Attribute findDefaultValueLookingDown(IceEntity iceEntity, Attribute tempAttObj, Collection<IceEntity> separateParentsAlreadyScanned, IceEntity rootEntityForScan){
		IceReflectiveDefaultsProvisoryAspect riceEntity  = iceEntity.findAspect(IceReflectiveDefaultsProvisoryAspect.class);
		if(riceEntity != null)
			return riceEntity.findDefaultValueLookingDown(tempAttObj, separateParentsAlreadyScanned, rootEntityForScan);
		return defaultFindDefaultValueLookingDown(iceEntity, tempAttObj, separateParentsAlreadyScanned, rootEntityForScan);
	}

	/**
	 * Depth-first search of the descendants for the first attribute under the key, or an
	 * alternate, that holds a non-reflecting value acceptable for rootEntityForScan. Children
	 * already in separateParentsAlreadyScanned are skipped, and nothing is added to that
	 * collection here. tempValue is returned as soon as it is non-null, so reaching the end always
	 * yields null.
	 */
	public static Attribute defaultFindDefaultValueLookingDown(IceEntity iceEntity, Attribute tempAttObj, Collection<IceEntity> separateParentsAlreadyScanned, IceEntity rootEntityForScan){
		Attribute tempValue = null;
		if(tempAttObj != null && rootEntityForScan != null) {
			IceNodeAspect nodeAspect = iceEntity.getAspect(IceNodeAspect.class);
			for(IceEntity child : nodeAspect.getChildren()) {
				if(!separateParentsAlreadyScanned.contains(child)) {

					Attribute att = getAttributeObjectIncludingAlternates(child, tempAttObj.getKey());

					// A reflecting attribute that the child itself ignores counts as absent, so
					// the search goes on into that child's own children.
					if(att != null && att.isWantToReflect() && ignoreThisAttributeWhenHandleReflectDefault(child, tempAttObj.getKey()))
						att = null;
					// Only a child without a usable attribute is searched deeper; a child whose
					// attribute exists but is rejected is not descended into.
					if(att == null) {
						// Look deeper
						tempValue = findDefaultValueLookingDown(child, tempAttObj, separateParentsAlreadyScanned, rootEntityForScan);
						if(tempValue != null)
							return tempValue;
					} else if(att.isWantToReflect() || ignoreThisAttributeWhenHandleReflectDefault(iceEntity, tempAttObj.getKey())) {
						// Reached when the child's attribute still reflects, or when the parent
						// entity (not the child) ignores the key; that child is skipped along with
						// its subtree.
						continue;
					} else {
						String childAttributeValue = att.getValueAsString();
						// The value is judged against rootEntityForScan's possible values, not the
						// child's, so a child can only supply a value the root entity accepts.
						if(childAttributeValue != null && isValueAcceptable(rootEntityForScan, tempAttObj, childAttributeValue)) {
							return att;
						}
					}
				}
			}
		}
		return tempValue;
	}

	public static Attribute findDefaultValueLookingUp(IceEntity iceEntity, Attribute tempAttObj, Collection<IceEntity> separateParentsAlreadyScanned, IceEntity rootEntityForScan){
		IceReflectiveDefaultsProvisoryAspect riceEntity  = iceEntity.findAspect(IceReflectiveDefaultsProvisoryAspect.class);
		if(riceEntity != null)
			return riceEntity.findDefaultValueLookingUp(tempAttObj, separateParentsAlreadyScanned, rootEntityForScan);
		return defaultFindDefaultValueLookingUp(iceEntity, tempAttObj, separateParentsAlreadyScanned, rootEntityForScan);
	}

	/**
	 * checks for non-null non-inherited attribute for value and if it is acc. to rootEntity. If not 
	 * then checks for the value of inherited attribute ,parents,parent's sibblings and deep childrens for an acc.type. value
	 * to set the non-null value attribute .
	 * @param iceEntity
	 * @param tempAttObj
	 * @param separateParentsAlreadyScanned for collection of disconnected parents
	 * @param rootEntityForScan
	 */
	public static Attribute defaultFindDefaultValueLookingUp(IceEntity iceEntity, Attribute tempAttObj, Collection<IceEntity> separateParentsAlreadyScanned, IceEntity rootEntityForScan){
		Attribute tempRet = null;

		if(tempAttObj != null && rootEntityForScan !=null){
			
			// This flag picks the scope: 0 checks this entity and its ancestors, 1 this entity and
			// its descendants, and 2 both, plus each ancestor's other descendants; any other value
			// checks only this entity's own attribute.
			int reflectiveDefaultMode = tempAttObj.getAttributeProxy().getFlag("reflective_default_mode");
			
			// Membership means this entity has already been checked itself and below, so only the
			// step to its parent remains.
			if(separateParentsAlreadyScanned.contains(iceEntity)){
				// modes 2 and 0 continue the scan at the parent
				if(reflectiveDefaultMode == 2 || reflectiveDefaultMode == 0){
					// The aspect may pick a different parent; a null parent ends the climb with
					// null.
					IceEntity tempParent = getParentForReflectiveDefault(iceEntity, tempAttObj);
					if(tempParent != null){
						tempRet = findDefaultValueLookingUp(tempParent, tempAttObj, separateParentsAlreadyScanned, rootEntityForScan);	

					}
				}		
			}else{
				Attribute att = getAttributeObjectIncludingAlternates(iceEntity, tempAttObj.getKey());

				// The entity's own value wins only if it is present, not reflecting, acceptable
				// for the root and not ignored by this entity.
				if(att != null && att.getValueAsString() != null && !att.isWantToReflect() && isValueAcceptable(rootEntityForScan, tempAttObj, att.getValueAsString()) ){
						if(!ignoreThisAttributeWhenHandleReflectDefault(iceEntity, tempAttObj.getKey()))
							tempRet = att;

				}
				if(tempRet == null ){// didnt find an acceptable value among value from this entity 
					// modes 2 and 1 also scan this entity's children
					if(reflectiveDefaultMode == 2 || reflectiveDefaultMode == 1){
						tempRet = findDefaultValueLookingDown(iceEntity, tempAttObj, separateParentsAlreadyScanned, rootEntityForScan);
					}

					if(tempRet == null ){// didnt find an acceptable value among value from this entity's children
						// Adding the entity before the call is what sends the call into the
						// already-scanned branch, which climbs to the parent; without it the same
						// branch would be re-entered forever. The entry also stops the parent's
						// downward scan from re-entering this subtree. Example in mode 2: E under
						// parent P, which has another child S; E fails and is added, the call
						// climbs to P, P checks itself, then looks down skipping E and trying S.
						separateParentsAlreadyScanned.add(iceEntity);
						tempRet = findDefaultValueLookingUp(iceEntity, tempAttObj, separateParentsAlreadyScanned, rootEntityForScan);
					}
				}
			}
		}
		return tempRet;
	}
	
	/**
	 * The aspect may override the parent used for climbing; otherwise this is the plain tree
	 * parent.
	 */
	public static IceEntity getParentForReflectiveDefault(IceEntity iceEntity, Attribute tempAttObj){
		IceReflectiveDefaultsProvisoryAspect riceEntity  = iceEntity.findAspect(IceReflectiveDefaultsProvisoryAspect.class);
		if(riceEntity != null){
			return riceEntity.getParentForReflectiveDefault(tempAttObj);
		}else{
			IceEntity tempParent = iceEntity.getAspect(IceNodeAspect.class).getParent();
			return tempParent;
		}
	}

	public static Attribute getAttributeObjectIncludingAlternates(IceEntity iceEntity, String tattrID) {
		IceReflectiveDefaultsProvisoryAspect riceEntity  = iceEntity.findAspect(IceReflectiveDefaultsProvisoryAspect.class);
		if(riceEntity != null)
			return riceEntity.getAttributeObjectIncludingAlternates(tattrID);

		return defaultGetAttributeObjectIncludingAlternates(iceEntity, tattrID);

	}

	/**
	 * Lookup order: the attribute under attrID unless this entity ignores that ID, then the
	 * attribute under the world alternate name for attrID, then the first non-ignored attribute
	 * under any ID that shares that alternate name. Returns null when the entity has no attributes
	 * aspect or nothing matches.
	 */
	public static Attribute defaultGetAttributeObjectIncludingAlternates(IceEntity iceEntity, String attrID){
		IceAttributesProvisoryAspect attribAspect = iceEntity.findAspect(IceAttributesProvisoryAspect.class);
		if(attribAspect==null)
			return null;
		Attribute att = attribAspect.getAttributeObject(attrID);
		if(att != null && !ignoreThisAttributeWhenHandleReflectDefault(iceEntity, attrID)){
			return att;
		}else{
			// Reached both when the attribute is missing and when it exists but is ignored.
			String alternateID = Solution.getWorldAlternateAttributeNames().get(attrID);

			if(alternateID !=null){
				att = attribAspect.getAttributeObject(alternateID);
				if(att != null){
					return att;
				}else{

					for(String id : AttributeExplorerUtilities.getAllAttributeIDsForAlternateName(alternateID)){
						att=  attribAspect.getAttributeObject(id);
						if(att != null && !ignoreThisAttributeWhenHandleReflectDefault(iceEntity, id))
							return att;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds a fresh Vector: one PossibleValue per non-null option from the world proxy, when the
	 * proxy exposes possible values, each with a description and, if getImages is set, an image.
	 * Then one more entry for the entity's current editor value, when that value is non-null and
	 * the anyMatch test finds no equal entry. A null key yields an empty collection.
	 */
	public static Collection<PossibleValue> getAttributePossibleValues(IceEntity iceEntity, String key,boolean getImages, TypeObject to) {
		Collection<PossibleValue> ret = new Vector<PossibleValue>();
		if(key != null ){
			AttributeProxy clientFacing = Solution.getWorldAttributeProxy().get(key);
			if(clientFacing != null){
				// Only a warning is logged; an indicator proxy is still used below.
				if(clientFacing.isIndicator()){
					logger.warn("Attribute is an indicator but used on non typeable entity: "+iceEntity);
				}
			}

			Vector<OptionProxyValue> values = null;
			File f = null;
			if(clientFacing instanceof AccessiblePossibleValues ) {
				// Goes through the dispatcher, so an entity's aspect can narrow or replace the
				// option list.
				values = getPossibleValues(iceEntity, (AccessiblePossibleValues)clientFacing);
				if(values != null){
					for(OptionProxyValue optionValue : values){
						if(optionValue == null)
							continue;
						String desc = getAttributePossibleDescription(key, optionValue.getValue(), to);
						// f is only assigned when getImages is true, so without images every entry
						// gets a null file.
						if(getImages){
							f = getAttributeImage(key, optionValue.getValue(),  null);
						}
						PossibleValue tempPValue = new PossibleValue(optionValue.getValue(),desc,f);
						ret.add(tempPValue);
					}
				}
			}
			
			Attribute att = iceEntity.getAspect(IceAttributesProvisoryAspect.class).getAttributeObject(key);
			if(att != null){
				String s = att.getValueAsStringForEditor();
				if(!ret.stream().anyMatch(pv -> pv.equals(s))){
					String string = s;
					if(string != null) {
						String desc = getAttributePossibleDescription(key, string, to);
						if(getImages){
							f = getAttributeImage(key, string,  null);
						}
						PossibleValue tempPValue = new PossibleValue(string,desc,f);
						ret.add(tempPValue);
					}
				}
			}
		}

		return ret;

	}
	
	/**
	 * Returns true if an attribute should be storing its value for the current entity
	 */
	private static boolean alreadyOwnedByCurrentEntity(Attribute tempAttObj) {
		// With && binding tighter than ||, this is true in four cases: dynamic and not
		// like-to-inherit; proxy disallows inheritance and is neither static nor indicator; proxy
		// is static and indicator; proxy is indicator, not static, and the attribute is not
		// like-to-inherit. For example, a static indicator is owned here whatever its inheritance
		// flags.
		return (tempAttObj.isDynamic() && 
				!tempAttObj.isLikeToInherit())  || 
				!tempAttObj.getAttributeProxy().isAllowsInheritance() && 
				!tempAttObj.getAttributeProxy().isStatic() && !tempAttObj.getAttributeProxy().isIndicator() ||
				tempAttObj.getAttributeProxy().isStatic() &&
				tempAttObj.getAttributeProxy().isIndicator()||
				tempAttObj.getAttributeProxy().isIndicator() &&
				!tempAttObj.getAttributeProxy().isStatic() &&
				!tempAttObj.isLikeToInherit();
	}

	
	/**
	 * Puts the attribute on the given entity and makes that entity its owner unless the parent attribute has the same value.
	 */
	private static IceEntity floatUpAttribute(Attribute tempAttObj,IceEntity iceEntity,Attribute parentAttObj) {
		// The attribute object is stored under its key on the given entity even when its owner
		// stays unchanged.
		iceEntity.getAspect(IceAttributesProvisoryAspect.class).putAttribute(tempAttObj.getKey(), tempAttObj);
		// The owner moves to this entity only when there is no parent attribute or the values
		// differ ignoring case; "Oak" against "oak" keeps the old owner.
		if(parentAttObj == null || (parentAttObj != null && !parentAttObj.getValueAsString().equalsIgnoreCase(tempAttObj.getValueAsString())))
		{
			tempAttObj.setEntity(iceEntity);
		}

		return iceEntity;
	}

	/**
	 * Validates a Master Style construct
	 */
	private static boolean isStyleControlled(IceEntity iceEntity,Attribute tempAttObj) {
		// All four conditions must hold; an entity that is not an EntityObject is never style
		// controlled.
		return (iceEntity instanceof EntityObject && ((EntityObject)iceEntity).isStyleControlFrameStructurePublic() && tempAttObj.isMaterial() &&
				tempAttObj.isStyleControllable());
	}

	/**
	 * Takes over the attribute held by the given ancestor and returns the ancestor's attribute.
	 */
	private static Attribute replaceAttributeFromParent(IceEntity iceEntity,Attribute tempAttObj,IceEntity tempIceEntity) {

		String attrID = tempAttObj.getKey();
		// Callers only reach this after containsAttribute(attrID) was true on tempIceEntity.
		Attribute att = tempIceEntity.getAspect(IceAttributesProvisoryAspect.class).getAttributeObject(attrID);

		IceAttributesProvisoryAspect iceAttributesProvisoryAspect = iceEntity.getAspect(IceAttributesProvisoryAspect.class);
		// A force-inherited attribute takes the ancestor's object outright, whatever its own
		// value.
		if (tempAttObj.isForceInheritance()) {
			iceAttributesProvisoryAspect.putAttribute(attrID,att);
			iceAttributesProvisoryAspect.propagateLinkedAttributesToChildren(iceEntity, att);
		} else if (att.isAlreadyConfirmed() == tempAttObj.isAlreadyConfirmed() && att.getValueAsString().equalsIgnoreCase(tempAttObj.getValueAsString())) {
			// Same confirmed state and same value ignoring case: the ancestor's object replaces
			// the entity's.
			iceAttributesProvisoryAspect.putAttribute(attrID,att);
			iceAttributesProvisoryAspect.propagateLinkedAttributesToChildren(iceEntity, att);
		} else {
			// Value or confirmed state differs: if the entity does not already own tempAttObj, a
			// new attribute is created from the entity's current string value, keeping
			// tempAttObj's confirmed state; if it does own it, nothing changes here.
			if (tempAttObj.getEntity() != iceEntity) {
				iceAttributesProvisoryAspect.createAttribute(attrID, iceAttributesProvisoryAspect.stringValue(attrID), true, true);
				iceAttributesProvisoryAspect.getAttributeObject(attrID).setAlreadyConfirmed(tempAttObj.isAlreadyConfirmed());
				iceAttributesProvisoryAspect.propagateLinkedAttributesToChildren(iceEntity, att);
			}
		}

		// The ancestor's attribute is returned in every case, and the caller passes it on as the
		// parent value for floatUpAttribute.
		return att;
	}

	/**
	 * Get the Master Style for the @param iceEntity
	 */
	private static FinishStyleInterface getFinishStyleForEntity(IceEntity iceEntity)
	{
		FinishStyleInterface retFinishStyle=null;
		IceNodeAspect iceNodeAspect = iceEntity.getAspect(IceNodeAspect.class);
		IceEntity parent = iceNodeAspect.getParent();
		// The parent is checked first, so an entity under a finish style uses that parent even if
		// it has its own master style; the result is null when none of the three cases applies.
		if(parent instanceof FinishStyleInterface)
			retFinishStyle= (FinishStyleInterface)parent;
		else if(iceEntity instanceof CoreFrameStructureInterface)
		{
			retFinishStyle= ((CoreFrameStructureInterface)iceEntity).getMasterStyle();
		}
		else if(iceEntity instanceof GenericPanelGroupInterface)
		{
			retFinishStyle= ((GenericPanelGroupInterface)iceEntity).getMasterStyle();
		}
		return retFinishStyle;
	}


	/**
	 * Returns the highest entity the attribute was floated onto, or the entity itself when
	 * alreadyOwnedByCurrentEntity holds. It returns null for a null or UserStringAttribute, for an
	 * attribute that does not allow inheritance, or when the first attribute-hosting ancestor
	 * lacks the key.
	 */
	public static IceEntity defaultHandleAttributeInheritance(IceEntity iceEntity, Attribute tempAttObj) {

		IceEntity retEntity = null;
		Attribute retAttribute = null;
		if(tempAttObj == null)
			return null;
		String attrID = tempAttObj.getKey();

		if(tempAttObj instanceof UserStringAttribute){
			return null;
		}

		if (alreadyOwnedByCurrentEntity(tempAttObj)) {
			retEntity = iceEntity;
		} else {
			if(tempAttObj.isAllowsInheritance() ){
				IceNodeAspect iceNodeAspect = iceEntity.getAspect(IceNodeAspect.class);
				retAttribute = null;
				IceEntity parent = iceNodeAspect.getParent();

				IceEntity tempIceEntity = parent;
				/**
				 * Look for inheritable Attribute Objects in the parent as well as it's potential ancestors.
				 */
				while(tempIceEntity != null){
					// EntityObjects that are not attribute hosts are skipped without ending the
					// walk.
					if(tempIceEntity instanceof EntityObject && !((EntityObject)tempIceEntity).isAttributeHost()){
						tempIceEntity = tempIceEntity.getAspect(IceNodeAspect.class).getParent();
						continue;
					}


					// A SolutionSet ends the walk; only the nearest ancestor holding the key, or a
					// style-controlled ancestor's finish style, is consulted.
					if(tempIceEntity instanceof SolutionSet){
						break;
					}else if(tempIceEntity.getAspect(IceAttributesProvisoryAspect.class).containsAttribute(attrID)){
						retAttribute=replaceAttributeFromParent(iceEntity, tempAttObj, tempIceEntity);
						break;
					}else if(isStyleControlled(tempIceEntity, tempAttObj)){
						FinishStyleInterface finishStyle = getFinishStyleForEntity(tempIceEntity);
						if(finishStyle!=null && ((IceEntity)finishStyle).getAspect(IceAttributesProvisoryAspect.class).containsAttribute(attrID)){
							retAttribute=replaceAttributeFromParent(iceEntity, tempAttObj, (EntityObject)finishStyle);
						}

						break;
					}
					tempIceEntity = tempIceEntity.getAspect(IceNodeAspect.class).getParent();
				}
				// The ancestor's attribute, or null, becomes the comparison value for
				// floatUpAttribute.
				Attribute tempParentAttObj = retAttribute;
				// Re-read because replaceAttributeFromParent may have put a different object on
				// the entity.
				tempAttObj = iceEntity.getAspect(IceAttributesProvisoryAspect.class).getAttributeObject(attrID);
				tempIceEntity = parent;
				/**
				 * Work up the tree while the ancestors contain this attribute and set it on them,
				 * stopping after the first style controlled one.
				 */
				while(tempIceEntity != null){

					if(tempIceEntity instanceof EntityObject && !((EntityObject)tempIceEntity).isAttributeHost()){
						tempIceEntity = tempIceEntity.getAspect(IceNodeAspect.class).getParent();
						continue;
					}

					// The climb stops at the first hosting ancestor without the key, returning the
					// last entity floated onto.
					if(tempIceEntity instanceof SolutionSet || !tempIceEntity.getAspect(IceAttributesProvisoryAspect.class).containsAttribute(attrID)){
						return retEntity;
					}
					// Example: E under P holding "Oak", G above P without the key, and E's value
					// "oak". Pass one gives E P's attribute; here it is put back on P with its
					// owner unchanged, G stops the walk and P is returned.
					retEntity= floatUpAttribute(tempAttObj, tempIceEntity, tempParentAttObj);
					// A style-controlled ancestor ends the climb after the attribute is also
					// floated onto its finish style, when that style holds the key.
					if(isStyleControlled(tempIceEntity, tempAttObj)){
						FinishStyleInterface finishStyle = getFinishStyleForEntity(tempIceEntity);
						if(finishStyle!=null && ((IceEntity)finishStyle).getAspect(IceAttributesProvisoryAspect.class).containsAttribute(attrID)){
							retEntity=floatUpAttribute(tempAttObj, (EntityObject)finishStyle, tempParentAttObj);
						}

						return retEntity;
					}
					tempIceEntity = tempIceEntity.getAspect(IceNodeAspect.class).getParent();
				}
			}
		}
		return retEntity;
	}
	
	
	public static boolean ignoreThisAttributeWhenHandleReflectDefault(IceEntity iceEntity, String attributeID) {
		IceReflectiveDefaultsProvisoryAspect riceEntity  = iceEntity.findAspect(IceReflectiveDefaultsProvisoryAspect.class);
		if(riceEntity != null)
			return riceEntity.ignoreThisAttributeWhenHandleReflectDefault(attributeID);
		// Without an aspect no attribute is ignored.
		return false;
	}
	
	public static boolean isValueAcceptable(IceEntity iceEntity, Attribute tempAttObj,	String value)
	{

		IceReflectiveDefaultsProvisoryAspect riceEntity  = iceEntity.findAspect(IceReflectiveDefaultsProvisoryAspect.class);
		if(riceEntity != null)
			return riceEntity.isValueAcceptable( tempAttObj,  value);
		return defaultIsValueAcceptable(iceEntity, tempAttObj,  value);
	}

	public static boolean defaultIsValueAcceptable(IceEntity iceEntity, Attribute tempAttObj,	String value)
	{

		// A value is accepted only if it equals, case-sensitively, an entry's value from
		// getAttributePossibleValues for iceEntity (no images, null type object). Since that list
		// can include iceEntity's current editor value, that value can count as acceptable even
		// outside the options.
		Collection<PossibleValue> c = getAttributePossibleValues(iceEntity, tempAttObj.getKey(),false,null);
		Iterator<PossibleValue> iterator = c.iterator();
		while(iterator.hasNext()){
			PossibleValue pv =iterator.next();
			if(pv.getValue().equals(value))
				return true;
		}

		return false;
	}

	public static File getAttributeImage(String attrID, String value, OptionObject obj)
	{
		File f = null;
		AttributeProxy clientFacing = Solution.getWorldAttributeProxy().get(attrID);
		// Returns null unless the world proxy for attrID is an image attribute exposing possible
		// values; in that branch the last fallback, getOptionIcon, never returns null, so a file
		// is always returned.
		if(clientFacing != null &&
				clientFacing.isImage()){
			if(clientFacing instanceof AccessiblePossibleValues ) {
				// The literal ICE_ROOT in the value is replaced by the application root path when
				// one is set.
				if(IceBoxApp.ICE_ROOT != null)
					value = value.replace("ICE_ROOT", IceBoxApp.ICE_ROOT);
				f = ((AccessiblePossibleValues)clientFacing).getImage(value);
				if(f == null && clientFacing.isIndicator() &&clientFacing instanceof OptionAttributeProxy ) 
					f = (((OptionAttributeProxy)clientFacing).getStoredImage(value));

				// With obj null, as when called from getAttributePossibleValues, this gives the
				// product-parts placeholder image.
				if(f == null )
					f = getOptionIcon(obj);

			}
		}
		return f;
	}


	public static String getAttributeDescription(String attrID, String value)
	{
		String name= null;
		// Returns null when the attribute has no world proxy, otherwise the proxy's indicator
		// description for the value.
		AttributeProxy clientFacing = Solution.getWorldAttributeProxy().get(attrID);
		if(clientFacing != null){

			name=clientFacing.getIndicatorDescription(value);

		}
		return name;
	}

	public static String getAttributePossibleDescription(String attrID, String value, TypeObject to)
	{
		// to may be null, as when reached through defaultIsValueAcceptable.
		String name= getAttributeDescription(attrID, value);
		// A missing or empty description falls back to the raw value; the modifier lookup below is
		// keyed on this name, which is not always the raw value.
		if(name == null || name.equals(""))
			name = value;

		//Modify Description by Variable if there is one
		AlternateAttributeValue temPictureAttributeValue =Solution.getAlternateAttributeValue(attrID, name);

		//if modifier exists, then perform it on description
		if(temPictureAttributeValue != null){
			// The modifier result is trimmed; if that leaves it empty, the value is used again
			// below.
			name = temPictureAttributeValue.perform(name, temPictureAttributeValue.getModifier(), temPictureAttributeValue.getDescription(),to).trim();
		}

		if(name == null || name.equals(""))
				name = value;
		return name;
	}

	public static File getOptionIcon(OptionObject obj) {
		// Tries the small icon, then the large icon, then an images-folder placeholder, so a
		// non-null obj always gets a file; a null obj gets the product-parts placeholder.
		if(obj != null) {
			File f = Resource.getSmallIconFile(obj);
			if ( f == null )
				f = Resource.getLargeIconFile(obj);
			if ( f == null )
				f = new File( Path.IMAGES + "NoImage.JPG" );
			if ( f != null )
				return f;
		}
		return new File(Path.PRODUCT_PARTS + "NoImage.jpg");
	}

	public static Vector<OptionProxyValue> getPossibleValues(IceEntity iceEntity, AccessiblePossibleValues clientFacing) {
		IceReflectiveDefaultsProvisoryAspect riceEntity  = iceEntity.findAspect(IceReflectiveDefaultsProvisoryAspect.class);
		if(riceEntity != null)
			return riceEntity.getPossibleValues(clientFacing);
		return defaultGetPossibleValues(iceEntity, clientFacing);
		
	}

	@SuppressWarnings("unchecked")
	public static Vector<OptionProxyValue> defaultGetPossibleValues(IceEntity iceEntity, AccessiblePossibleValues clientFacing) {
		// The clone gives callers such as getAttributePossibleValues their own list, so their
		// changes leave the proxy's list as it was; the cast is unchecked because clone is
		// declared to return Object.
		return (Vector<OptionProxyValue>)clientFacing.getPossibleValues().clone();
	}


	public static void handleAttributeInheritance(IceEntity iceEntity) {
		IceReflectiveDefaultsProvisoryAspect riceEntity  = iceEntity.findAspect(IceReflectiveDefaultsProvisoryAspect.class);
		// An entity with the aspect handles its own inheritance, and the recursion goes no further
		// below it; otherwise each child is visited depth-first.
		if(riceEntity != null){
			riceEntity.handleAttributeInheritance();
		}else{
			IceNodeAspect nodeAspect = iceEntity.getAspect(IceNodeAspect.class);
			for(IceEntity child : nodeAspect.getChildren()) {
				handleAttributeInheritance(child);
			}
		}
	}

}
