/*
 * A linear material entity whose own amount is its SFN value rather than a measured length. Its
 * pricing amount adds the children's pricing amounts to that own amount, except for amount type 3.
 */
package net.lanmerex.icelib.main;

public class MaterialAccessoryEntity extends MaterialLinearEntity {

	public MaterialAccessoryEntity(String name, TypeObject parent, OptionObject selected) {
		super(name, parent, selected);
	}

	public Object clone() {
		// Makes a new instance with the same id, type and option, then copies the remaining state
		// through the buildClone chain.
		return (buildClone(new MaterialAccessoryEntity(getId(), currentType, currentOption)));
	}

	public MaterialAccessoryEntity buildClone(MaterialAccessoryEntity clone) {
		super.buildClone(clone);
		return clone;
	}

	public float getRCS() {
		return getSFN();
	}	

	public float getOwnAmount(int amountType, boolean ignoreWalls) {
		return getSFN();
	}
	
	public float getPricingAmount(TypeableEntity parent, int amountType, int parentCount, boolean ignoreWalls) {
		clearZeroPricedItems();
		float amount = getOwnAmount(amountType, ignoreWalls);
		// amount type 3 leaves out the children
		if( amountType != 3 ){
			for (int i = 0; i < getChildCount(); i++) {
				EntityObject tempChild = getChildEntityAt(i);
				if (tempChild instanceof TypeableEntity) {
					// Each typeable child receives this entity as its parent and this entity's
					// count as parentCount.
					amount += ((TypeableEntity)tempChild).getPricingAmount(this, amountType, getCount(), ignoreWalls);
				}
			}
		}
		return amount;
	}
	
}
