package net.dalmedex.icecore.basemodule.baseclasses.floor;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightSubComponent;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightSubComponentHost;

/**
 * Abstractly implement the valdiation of LightWeight components.
 * 
 */
public abstract class AbstractFloorLightWeightComponentHost extends LightWeightSubComponentHost {

	public static final String SHOULD_VALIDATE_CHILD_COMPONENTS_ATTRIBUTE_ID = "ShouldValidateChildComponents";

	public AbstractFloorLightWeightComponentHost(String id, TypeObject type, OptionObject opt) {
		super(id, type, opt);
	}

	/**
	 * This entity does NOT have children attributes and faces.
	 */
	@Override
	protected boolean hasChildrenFaces() {
		return false;
	}

	/**
	 * Override the solve to validate the lightweight children first.
	 */
	@Override
	public void solve() {
		/** Before we solve the component we should make sure we are in a valid state. */
		if (this.isModified()) {
			// Children are revalidated only when this host is modified. It happens before
			// super.solve() so the solve works on the corrected child set.
			valdiateLightWeightChildren();
		}
		super.solve();
	}

	/**
	 * @return the current {@link BasicFloor}.
	 */
	public BasicFloor getParentFloor() {
		// Returns null when there is no parent or the parent is not a BasicFloor. Callers below
		// pass that null on.
		EntityObject parent = getParentEntity();
		if (parent instanceof BasicFloor) {
			return (BasicFloor) parent;
		}
		return null;
	}

	/**
	 * Valdiate the children of this
	 * {@link AbstractFloorLightWeightComponentHost}.
	 */
	public void valdiateLightWeightChildren() {
		BasicFloor parentFloor = getParentFloor();

		TypeObject typeToValidate = getChildTypeToValidate();

		// Children exist only on a raised floor that is displayed. A null parent floor fails this
		// check, so all children of the type are destroyed.
		if (getChildPreConditions(parentFloor)) {
			// One child is required per location, so the list size is the required count.
			ArrayList<Point3f> locations = getChildLocations(parentFloor);
			validateChildCount(typeToValidate, locations.size());
			valdiateChildPositions(parentFloor, typeToValidate, locations);
		} else {
			destroyChild(typeToValidate);
		}
	}

	/**
	 * Return <code>true</code> if the given pre-conditions for the children.
	 * 
	 * @param parentFloor
	 *            the parent {@link BasicFloor}.
	 * @return <code>true</code> if the pre-conditions are met.
	 */
	protected boolean getChildPreConditions(BasicFloor parentFloor) {
		return parentFloor != null && parentFloor.isRaisedFloor() && parentFloor.isRaisedFloorDisplayed();
	}

	/**
	 * @param parentFloor
	 *            the parent {@link BasicFloor}.
	 * @return the {@link ArrayList<Point3f>} of locations where these children
	 *         should be located.
	 */
	protected abstract ArrayList<Point3f> getChildLocations(BasicFloor parentFloor);

	/**
	 * @return the {@link TypeObject} to validate.
	 */
	protected abstract TypeObject getChildTypeToValidate();

	/**
	 * Validate the count children with the supplied type type.
	 * 
	 * @param typeToValidate
	 *            the {@link TypeObject} to valdiate against.
	 * @param requiredCount
	 *            the integer amount of children that we should have at the end
	 *            of this method.
	 */
	protected void validateChildCount(TypeObject typeToValidate, int requiredCount) {
		ArrayList<LightWeightSubComponent> subComponents = subComponentsByType.get(typeToValidate);

		// A missing list counts as zero children; createRemainingChildren receives the null list
		// as is.
		if (subComponents == null || subComponents.size() < requiredCount) {
			createRemainingChildren(typeToValidate, typeToValidate.getEntityClass(), requiredCount, subComponents);
		} else if (subComponents.size() > requiredCount) {
			// Only the children returned by destroyLeftOverChildren have their 2D and 3D views
			// torn down here.
			List<LightWeightSubComponent> destroyedChildren = destroyLeftOverChildren(typeToValidate, requiredCount, subComponents);
			// destroy children.
			for (LightWeightSubComponent childToDestroy : destroyedChildren) {
				childToDestroy.destroy2D();
				childToDestroy.destroy3D();
			}
		}
	}

	/**
	 * Validate the positions of the children.
	 * 
	 * @param parentFloor
	 *            the parent {@link BasicFloor}.
	 */
	protected abstract void valdiateChildPositions(BasicFloor parentFloor, TypeObject typeToValidate, ArrayList<Point3f> cornerPoints);

	/**
	 * Destroy the given children by the type of the child.
	 * 
	 * @param type
	 *            the {@link TypeObject} to destroy the children for.
	 */
	public void destroyChild(TypeObject type) {
		// destroy any existing children.
		if (subComponentsByType != null) {
			ArrayList<LightWeightSubComponent> subComponentList = subComponentsByType.get(type);
			if (subComponentList != null) {
				for (LightWeightSubComponent subComponent : subComponentList) {
					subComponent.destroy2D();
					subComponent.destroy3D();
				}

				// Dropping the entry after destroying means the next validateChildCount sees null
				// and creates the full count again.
				subComponentsByType.remove(type);
			}
		}
	}

	/**
	 * @param parentFloor
	 *            the parent floor to get the grid rotation of.
	 * @return the {@link Float} representing the number of degrees the floor is
	 *         rotated.
	 */
	public float calculateRotationOffset(BasicFloor parentFloor) {
		// Without a parent floor the offset is 0 degrees.
		float rotationDelta = 0f;

		if (parentFloor != null) {
			rotationDelta = parentFloor.getGridRotation();
		}

		return rotationDelta;
	}

	/**
	 * Validate the lightweight components? No.
	 * 
	 * The components are validated in the solve call.
	 */
	@Override
	public boolean shouldValidateLightWeightComponents() {
		// Returning false stops the base class from validating separately. Validation happens in
		// solve, and only when modified.
		return false;
	}

	/**
	 * Destroys this host unless some of its components are selected while the
	 * parent floor is not.
	 */
	@Override
	public void destroy() {
		// A parent that is not a BasicFloor counts as an unselected floor. Deleting a selected
		// component alone keeps the host; deleting with the floor selected destroys it.
		boolean floorSelected = false;
		EntityObject parent = this.getParentEntity();

		if (parent != null)
			if (parent instanceof BasicFloor)
				floorSelected = parent.isSelected();

		// Only destroy if no child components are selected or the floor itself is selected
		if (!this.anyComponentsSelected() || floorSelected)
			super.destroy();
	}
}
