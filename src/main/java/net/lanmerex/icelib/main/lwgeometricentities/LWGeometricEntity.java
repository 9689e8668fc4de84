package net.lanmerex.icelib.main.lwgeometricentities;

import net.lanmerex.icelib.main.EntityObject;

public class LWGeometricEntity extends EntityObject {

	public LWGeometricEntity()
	{
		this("LWGeometricEntity");
	}

	/**
	 * Construct a LWGeometricEntity with the specified string
     * @param id
     */
	public LWGeometricEntity(String id)
	{
		super(id);
	}

	@Override
	public void solve() {
		
		// An entity with no children destroys itself; the modified check below still runs after
		// destroy() in the same call.
		if(getChildCount() == 0) {
			destroy();
		} // end if
	
		if(isModified()) {	
			getChildSolver().processChildren();
			// Cleared only after the children are processed, so a later solve skips them until
			// something marks this entity modified again.
			setModified(false);
		} // end if
	} 
	
	public void addToTree(EntityObject oe) {
		super.addToTree(oe);
	}

	/**
	 *	Once this entity holds more than 100 children, a new LWGeometricEntity is inserted
	 *	above it and returned instead of this one.
	 */
	@Override
	public LWGeometricEntity getLWGeometricEntity() {
		// Above 100 children a fresh entity is made and this one becomes its child, so callers
		// fill the new parent. At exactly 100 this one is still returned.
		if(getChildCount() > 100) {
			LWGeometricEntity e = new LWGeometricEntity();
			e.addToTree(this);
			return e;
		} // end if
		return this;
	} // end getLWGeometricEntity()
	
}
