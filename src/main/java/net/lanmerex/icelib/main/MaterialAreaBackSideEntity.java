/*
 * A back-side area material whose type id ends in "_BackSide". It finds its front side as the
 * parent's child whose type id is the same id without that suffix. When solved under a modified
 * MaterialApplicable parent, it copies the front side's indicator attribute values and replaces
 * its own children with clones of the front side's children. This copy is skipped only when both
 * sides split. It offers only the options for which shouldSplitSides is true, and it contributes
 * to the attribute explorer only if the front side splits.
 */
package net.lanmerex.icelib.main;

import java.util.Iterator;
import java.util.Vector;

public class MaterialAreaBackSideEntity extends MaterialAreaEntity {

	/**
	 * For a type id of "Glass_BackSide", the front side has the type id "Glass".
	 */
	private static final String BACKSIDE_SUFFIX = "_BackSide";
	

	public MaterialAreaBackSideEntity(String name, TypeObject parent, OptionObject selected) {
		super(name, parent, selected);
	}
	
	public Object clone() {
		return (buildClone(new MaterialAreaBackSideEntity(getId(), currentType, currentOption)));
	}

	public EntityObject frameClone(EntityObject entity) {
		return (buildFrameClone(new MaterialAreaBackSideEntity(getId(), currentType, currentOption),entity));
	}


	public EntityObject buildFrameClone(MaterialAreaBackSideEntity clone, EntityObject frame) {
		super.buildFrameClone(clone, frame);
		return clone;
	}

	public MaterialAreaBackSideEntity buildClone(MaterialAreaBackSideEntity clone) {
		super.buildClone(clone);
		return clone;
	}	

	public void solve() {
		MaterialApplicable materialApplicableParent =  getMaterialApplicableParent();
		if (materialApplicableParent != null && materialApplicableParent.isModified()) {
			// The transfer runs before super.solve, so the superclass solves with the copied
			// values and children.
			transferMaterials();
		}
		super.solve();
	}
	private void transferMaterials() {
		String currentTypeID = getCurrentType().getId();
		if (currentTypeID.endsWith(BACKSIDE_SUFFIX)) {
			MaterialAreaEntity materialEntity = getFrontSide();
			if ((materialEntity != null) &&
					(!materialEntity.shouldSplitSides() || !shouldSplitSides())) {
				String[] keys = getAttributeKeys();
				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];
					if ( getAttributeObject(key).isIndicator() ) {
						modifyAttributeValue(key, materialEntity.getAttributeValueAsString(key));
					}
				}
				// Existing children are destroyed first, so the front's children replace the old
				// ones instead of being added to them.
				destroyChildren();
				Vector<EntityObject> materialChildren = materialEntity.getChildrenVector();
				for (Iterator<EntityObject> iter = materialChildren.iterator(); iter.hasNext();) {
					EntityObject element = iter.next();
					// Each child is cloned, so the two sides never share child objects.
					EntityObject clonedChild = (EntityObject) element.clone();
					
					addToTree(clonedChild);
					
				}
			}
		}
	}


	public MaterialAreaEntity getFrontSide() {
		MaterialAreaEntity materialEntity = null;
		EntityObject parent = getParentEntity();
		String currentTypeID = getCurrentType().getId();
		if (currentTypeID.endsWith(BACKSIDE_SUFFIX)) {
			// For "Glass_BackSide" (14 characters), the substring keeps the first 14 − 9 = 5
			// characters, which gives "Glass".
			String masterTypeString = currentTypeID.substring(0, currentTypeID.length() - BACKSIDE_SUFFIX.length());
			if (parent != null) {
				EntityObject possibleMasterEntity = parent.getChildByType(masterTypeString);
				if (possibleMasterEntity instanceof MaterialEntity) {
					materialEntity = (MaterialAreaEntity) possibleMasterEntity;
				}
			}
		}
		// Null when the type id lacks the suffix, when there is no parent, or when no matching
		// MaterialEntity sibling exists.
		return materialEntity;
	}
	
	public Vector<OptionObject> getPossibleOptionsForAttribute(String key) {
		Vector<OptionObject> selectedOptions = new Vector<OptionObject>();
		Vector<OptionObject> possibleOptions = super.getPossibleOptionsForAttribute(key);
		for (Iterator<OptionObject> iterator = possibleOptions.iterator(); iterator.hasNext();) {
			OptionObject current = iterator.next();
			// Keeps only the options for which shouldSplitSides(option) is true.
			if (shouldSplitSides(current)) {
				selectedOptions.add(current);
			}
		}
		return selectedOptions;
	}
	
	/**
	 * The override from the super class is meant to block splitting sides of this
	 * entity when we are under a parent that cannot split sides.  
	 */
	public boolean isAttributeExplorerProxyContributor() {
		// Starts false, so without a front side this entity never contributes, whatever the
		// superclass returns.
		boolean shouldSplitSides = false;
		MaterialAreaEntity frontSide = getFrontSide();
		if (frontSide != null) {
			shouldSplitSides = frontSide.shouldSplitSides();
		}
		return super.isAttributeExplorerProxyContributor() &&
				shouldSplitSides;
	}	
}
