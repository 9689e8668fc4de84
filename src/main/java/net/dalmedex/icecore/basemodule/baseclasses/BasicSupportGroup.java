package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.interfaces.SupportEntityInterface;

/**
 * Entity that groups a support with its components.
 */
public class BasicSupportGroup extends TypeableEntity {

	public BasicSupportGroup(String id, TypeObject currentType, OptionObject currentOption) {
		super(id, currentType, currentOption);
	}

	public BasicSupportGroup buildClone(BasicSupportGroup clone) {
		super.buildClone(clone);
		return clone;
	}

	public BasicSupportGroup buildClone2(BasicSupportGroup clone) {
		super.buildClone2(clone);
		return clone;
	}

	@Override
	public Object clone() {
		BasicSupportGroup clone = new BasicSupportGroup(getId(), currentType, currentOption);
		return buildClone(clone);
	}

	public EntityObject buildFrameClone(BasicSupportGroup clone, EntityObject frame) {
		super.buildFrameClone(clone, frame);
		return clone;	}
	
	
	/**
	 * After changes, update the group's current option and validate its child types.
	 */
	@Override
	public void solve() {
		// The option is updated first, and child types are validated after it. Both steps run only
		// when the group was modified.
		if(isModified()){
			modifyCurrentOption();
			validateChildTypes();
		}
		super.solve();
	}
	
	/**
	 * 
	 * @return the support in the SupportGroup
	 */
	public SupportEntityInterface getSupport(){
		SupportEntityInterface support = null;
		// Returns the first child that is a SupportEntityInterface, or null when the group has
		// none.
		Iterator<EntityObject> childIterator = getChildrenVector().iterator();
		while(childIterator.hasNext()){
			Object object = (Object) childIterator.next();
			if(object instanceof SupportEntityInterface){
				support = (SupportEntityInterface) object;
				break;
			}
		}
		return support;
	}
	
	
	/**
	 * Returns false when the group was not created from a lightweight type. triggerNamedPoint must
	 * not be null, since equals is called on it.
	 */
	public boolean lwTypeMatchesNamedPoint(String triggerNamedPoint){
		LightWeightTypeObject lwcf = getLwTypeCreatedFrom();
		boolean doesMatch = false;
		if(lwcf != null){
		    String lwcfNamedPoint = lwcf.getNamedPoint();
		    if(triggerNamedPoint.equals(lwcfNamedPoint)){
		    	doesMatch = true;
		    }
		}
		return doesMatch;
	}
	
	@Override
	public String getPropertyEditorCategoryDefault() {
		return "Support Components";
	}	
	
	@Override
	/**
	 * Special override specifically for Support Groups.  Generally, the entity provides attributes to its children.
	 * The Support Group should not be providing the Product Line indicator.
	 */
	public Attribute getAttributeObjectIncludingAlternates(String attributekey) {
		// Hides ProductLineIndicator from lookups through this group, so children cannot obtain it
		// from here. Every other key is resolved as usual.
		if ("ProductLineIndicator".equals(attributekey))
			return null;
		else
			return super.getAttributeObjectIncludingAlternates(attributekey);
	}

}
