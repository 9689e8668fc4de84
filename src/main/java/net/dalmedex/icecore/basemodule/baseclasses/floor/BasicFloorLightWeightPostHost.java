/*
 * Places one lightweight post at each grid point of a parent floor, below the floor surface. These
 * overrides supply the post type, the grid points as locations, and a positioning step that
 * computes the floor's rotation offset and depth and passes them to updatePedPositions. The posts
 * are also added to output layers, one node each.
 */
package net.dalmedex.icecore.basemodule.baseclasses.floor;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.ExtraOutputNodeContributor;
import net.lanmerex.icebox.iceoutput.core.IceOutputGVTNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputNodeLayerWrapper;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightSubComponent;

public class BasicFloorLightWeightPostHost extends AbstractFloorLightWeightComponentHost implements ExtraOutputNodeContributor {

	public BasicFloorLightWeightPostHost(String ID, TypeObject type, OptionObject option) {
		super(ID, type, option);
	}

	public BasicFloorLightWeightPostHost buildClone(BasicFloorLightWeightPostHost clone) {
		super.buildClone(clone);
		return clone;
	}

	public Object clone() {
		return buildClone(new BasicFloorLightWeightPostHost(getId(), currentType, currentOption));
	}

	public EntityObject frameClone(EntityObject root) {
		return buildFrameClone(new BasicFloorLightWeightPostHost(getId(), currentType, currentOption), root);
	}

	public EntityObject buildFrameClone(BasicFloorLightWeightPostHost clone, EntityObject root) {
		return super.buildFrameClone(clone, root);
	}

	protected boolean hasChildrenFaces() {
		return false;
	}

	protected TypeObject getChildTypeToValidate() {
		return Solution.typeObjectByName("LightWeight_Floor_Post_Type");
	}

	@Override
	protected ArrayList<Point3f> getChildLocations(BasicFloor floor) {
		return floor.getGridPoints();
	}

	@Override
	protected void valdiateChildPositions(BasicFloor floor, TypeObject pedType, ArrayList<Point3f> gridPoints) {
		float rotationOffset = calculateRotationOffset(floor);
		float floorDepth = floor.getFloorDepth();
		updatePedPositions(floor, pedType, gridPoints, floorDepth, rotationOffset);
	}

	/**
	 * Does nothing unless the number of posts equals the number of grid points; posts and points
	 * are paired by index. Each post gets a height of floor depth minus tile thickness; for
	 * example, a depth of 0.6 and a thickness of 0.05 give 0.55. Posts without an option receive
	 * the type's default.
	 */
	protected void updatePedPositions(BasicFloor floor, TypeObject pedType, ArrayList<Point3f> gridPoints, float floorDepth,
			float rotationOffset) {

		ArrayList<LightWeightSubComponent> peds = subComponentsByType.get(pedType);
		if (peds == null || gridPoints == null || peds.size() != gridPoints.size()) {
			return;
		}

		float tileThickness = floor.getTileThickness();
		OptionObject defaultOption = pedType.getDefaultOption();
		for (int i = 0; i < peds.size(); i++) {
			Point3f nextP = gridPoints.get(i);
			// This overwrites z in the point inside the list that was passed in, before the point
			// is converted to floor-local space.
			nextP.z = -floorDepth;
			Point3f localP = MathUtilities.convertSpaces(nextP, floor.getEntWorldSpaceMatrix());

			LightWeightFloorPost ped = (LightWeightFloorPost) peds.get(i);
			if (ped.getCurrentOption() == null) {
				ped.setCurrentOption(defaultOption);
			}

			ped.setLocationInParentSpace(localP);
			ped.setPostHeight(floorDepth - tileThickness);
			ped.setRotation(rotationOffset);
			ped.calculate();
			ped.setDirty();
		}
	}

	public boolean shouldSetLocationsUsing3DModel() {
		return false;
	}

	public boolean canBeRotated() {
		return false;
	}

	/**
	 * Each post of the post type becomes a node in the output layer named by that post's
	 * getLayerName.
	 */
	public void addExtraOutputNodes(IceOutputNodeLayerWrapper layerWrapper, String title) {
		ArrayList<LightWeightSubComponent> peds = subComponentsByType.get(getChildTypeToValidate());

		if (peds != null) {
			for (LightWeightSubComponent nextSC : peds) {
				LightWeightFloorPost ped = (LightWeightFloorPost) nextSC;
				IceOutputGVTNode pedNode = new IceOutputGVTNode(ped);
				layerWrapper.add(ped.getLayerName(), pedNode);
			}
		}
	}

	@Override
	public boolean contributeToAutofloorBounds() {
		return false;
	}

}
