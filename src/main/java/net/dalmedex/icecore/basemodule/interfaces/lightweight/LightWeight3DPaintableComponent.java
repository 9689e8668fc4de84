package net.dalmedex.icecore.basemodule.interfaces.lightweight;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;

import java.awt.Color;
import java.io.File;
import java.util.BitSet;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;

/**
 * A paintable canvas entity that contains 3d models and 3d interactive options.<br>
 */
public class LightWeight3DPaintableComponent extends LightWeight2DPaintableComponent
		implements Paintable3D, LODable {

	/**
	 * my model.
	 */
	public Group model3D = null;

	/**
	 * my iceBranch.
	 */
	public IceBranchGroup iceBranch = null;

	/**
	 * entityDebugTG.
	 */
	public TransformGroup entityDebugTG;

	/**
	 * entityDebugT.
	 */
	public Transform3D entityDebugT;

	/**
	 * our debug switch.
	 */
	public Switch debugSwitch;

	/**
	 * mySwitch.
	 */
	public Switch layer3DSwitch;

	/**
	 * our generic LOD switch.
	 */
	public Switch genericLODSwitch;

	/**
	 * the ASE transform of this entity.
	 */
	protected Matrix4f entityASETransformMatrix = new Matrix4f();

	/**
	 * the dirty bitset.
	 */
	private BitSet isDirty = new BitSet(DIRTY_BITSET_SIZE);

	/**
	 * the size of the dirty bitset records.
	 */
	public static int DIRTY_BITSET_SIZE = 32;

	/**
	 * 
	 * constructor
	 */
	public LightWeight3DPaintableComponent(OptionObject myCurrentOption,
			LightWeightSubComponentHost myHost) {
		super(myCurrentOption, myHost);
	}

	@Override
	protected LightWeightSubComponent buildClone() {
		return new LightWeight3DPaintableComponent(getCurrentOption(),
				getHost());
	}

	/*********************************************************
	 *********************************************************
	 * 3D Rendering Stuff
	 *********************************************************
	 ********************************************************/

	@Override
	public void draw3D(Group parentBranch, int dirtyBitToCheck) {

		// if I am dirty, I need to redraw 3D
		if (isDirty(dirtyBitToCheck)) {

			// The bit is cleared before rebuilding, so a null model leaves this entity clean and
			// draw3D does nothing more for that bit until it is marked dirty again.
			setNotDirty(dirtyBitToCheck);

			// destroy the old 3D
			destroy3D();

			model3D = get3DModel();

			if (model3D != null) {

				// build the transform
				TransformGroup entTransform = new TransformGroup(
						get3DTransformMatrix());

				// generate a switch node to hold all of the LOD's
				genericLODSwitch = new Switch();
				genericLODSwitch.setName("GLODS");

				// apply model materials / workarounds / etc
				if (use3DLOD()) {

					// are we using data LODS?
					if (!getCurrentOption().hasDataLODS()) {
						// With data LODs the base model is dropped and only the copied LODs fill
						// the switch. The preset below picks index min(children, LODs) - 1: a base
						// model plus 3 LOD copies gives min(4, 3) - 1 = 2.
						genericLODSwitch.addChild(model3D);
					} else
						model3D = null;

					// add all LODS

					for (Group anLOD : getLODs()) {

						if (anLOD != null) {

							// copy the LOD group
							Node lodTest = OptionObject.copy3DModel(anLOD)
									.getChild(0);
							// Only the first child of each copied LOD is used, and only if it is a
							// Group; anything else is skipped, leaving fewer switch children.
							if (lodTest instanceof Group) {

								Group lod = (Group) lodTest;
								// reparent
								lod.removeFromParentGroup();

								// apply appropriate materials
								applyMaterialsTo3DModel(lod);

								// add to the LOD switch node
								genericLODSwitch.addChild(lod);
							}
						}
					}

					// preset the LOD
					genericLODSwitch.setWhichChild(Math.min(genericLODSwitch
							.numChildren(), getLODs().length) - 1);

				} else {

					// apply the model materials and reparent
					applyMaterialsTo3DModel(model3D);
					if (model3D != null) {

						// single model, just add
						genericLODSwitch.addChild(model3D);
						genericLODSwitch.setWhichChild(0);
					}

				}// end if else for using LODS or not

				// add the entire object (with LOD switch in place) to the my
				// TG and branch
				entTransform.addChild(genericLODSwitch);

				// build my switch and childeren
				layer3DSwitch = new Switch();
				// Child 0 is an empty group and child 1 the model, so set3DLayer with 0 hides the
				// entity and 1 shows it.
				layer3DSwitch.addChild(new Group());
				layer3DSwitch.addChild(entTransform);

				// show the model
				layer3DSwitch.setWhichChild(1);

				// build my iceBranch
				iceBranch = new IceBranchGroup(this);

				iceBranch.addChild(layer3DSwitch);

				// set the program to reload my 3D Transparency settings
				reload3DTransparencySettings();

				// The branch is attached to the parent only after its switch and transparency are
				// set.
				parentBranch.addChild(iceBranch);

			}
		}
	}

	/**
	 * return the LODS from the current option.
	 * 
	 * @return
	 */
	public Group[] getLODs() {

		return getCurrentOption().getAutoLods();
	}

	/**
	 * apply materials to 3D model / etc.<br>
	 * 
	 * @param newModel
	 */
	protected void applyMaterialsTo3DModel(Group newModel) {
		// find the "_UV3" shapes
		Vector<Shape3D> nonIntersecting3DShapes = Utility3D.findShapesBySubstring(
				newModel, "_UV3", new Vector<Shape3D>());

		IceMaterial myIceMaterial = getIceMaterial();

		// apply this entity's material to each of them
		for (Shape3D aShape : nonIntersecting3DShapes) {
			myIceMaterial.applyTo(aShape, true);
		}

	}

	/**
	 * build the aggregate transform matrix -- this transforms from whatever
	 * (the views transform, etc) to the correct position for the model (as per
	 * entity, aseTranform, etc)
	 * 
	 * @return Transform3D
	 */
	private final Transform3D get3DTransformMatrix() {

		// Order is view, then entity world space, then ASE. The debug transform is snapshotted
		// (cloned, since temp keeps changing) before the ASE step, so debug nodes ignore the ASE
		// transform.
		Matrix4f temp = new Matrix4f();
		temp.setIdentity();

		// 1.) pop the view offset to this matrix
		temp.mul(Xith3DViewTransform.getViewMatrix());

		// 2.) pop the entity's transform into this matrix
		temp.mul(getEntWorldSpaceMatrix());

		// 3.) pop this matrix into entityDebugT to correctly place the
		// debug
		// nodes
		entityDebugT = new Transform3D((Matrix4f) temp.clone());

		// 4.) pop the entity's ASE transform source file matrix into
		// this transform
		temp.mul(getEntityASETransformMatrix());

		return new Transform3D(temp);
	}

	/**
	 * destroy's the 3D model and branch attached to this entity (for reloading
	 * models without full recreation.
	 */
	@Override
	public void destroy3D() {

		// The write lock is released in finally, so an exception during removal still frees it.
		try {

			// remove from update queue
			SceneGraphTransmitter.addToUpdateQueue(this, null);

			// std locks (to avoid loading on top of drawing)
			ControlView3D.getWriteLock();

			// if we have a branch, remove it
			if (iceBranch != null) {
				// Bounds are switched off before the branch is detached.
				iceBranch.setIgnoreBounds(true);
				iceBranch.setBounds(null);

				// Whether or not the branch had a parent, clear3DNodes below nulls the reference.
				if (iceBranch.getParent() != null) {
					((Group) iceBranch.getParent()).removeChild(iceBranch);

				}
				// null the old iceBranch
				else {
					iceBranch = null;
				}

			}

			// clear nodes
			clear3DNodes();

		} finally {
			// release the lock
			ControlView3D.releaseWriteLock();
		}
	}

	/**
	 * 
	 * find the 3d model of the current option, or produce null if there is no
	 * current option.
	 * 
	 * @return
	 */
	public Group get3DModel() {

		final OptionObject myOption = getCurrentOption();

		if (myOption != null) {

			// find the ASE File
			File theASE = Resource.getASEFile(myOption);

			// if not found
			if (theASE == null) {

				return myOption.get3dModel(null, null);

			}

			// load this model:
			else {

				// The directory is the path with the file name removed, e.g. "/m/desk.ase" gives
				// name "desk.ase" and directory "/m/".
				return myOption.get3dModel(theASE.getName(), theASE.getPath()
						.replace(theASE.getName(), ""));
			}
		}
		return null;
	}

	/**
	 * apply the 3D transparency from the current layer. (if visible).
	 */
	protected void reload3DTransparencySettings() {

		// A missing solution, 2D node or layer raises a NullPointerException that is swallowed
		// here, leaving the 3D settings unchanged.
		try {
			// set the 3D transparency of the new model
			Ice2DLayerNode current2DLayer = getSolution().get2DNode().getLayerNode(
					getLayerName());

			// get things sync'd here (views 2DLayer etc.)
			if (!current2DLayer.isVisible3D()) {
				// hide
				set3DLayer(current2DLayer.getLayerId(), 0);
			} else if (current2DLayer.getTransparency3D() > 0.01f) {
				// Transparency at or below 0.01 is left as is; only a hidden layer or a larger
				// value changes the model.
				set3DTransparency(current2DLayer.getLayerId(),
						current2DLayer.getTransparency3D());
			}
		} catch (NullPointerException e) {
			// not visible in 2D view, do nothing
		}

	}

	/**
	 * set the 3d transparency of this entity (if we are layerID).
	 * 
	 * @param layerID
	 *            - the layerID to watch for
	 * @param transparencyValue
	 *            - the value to set it's transparency too.
	 */
	@Override
	public void set3DTransparency(String layerID, float transparencyValue) {
		// Layer names match case-insensitively; nothing happens before draw3D has built the
		// switch.
		if (getLayerName().equalsIgnoreCase(layerID) && layer3DSwitch != null) {

			// set the transparency
			Utility3D.traverseSetLayerTransparency(layer3DSwitch, transparencyValue);

		}
	}

	/**
	 * update the 3D layer display.
	 * 
	 * @param layerID
	 * @param j3dSwitchValue
	 */
	@Override
	public void set3DLayer(String layerID, int j3dSwitchValue) {
		if (layer3DSwitch == null)
			return;

		// if we are the right layer, update the switch.
		if (getLayerName().equalsIgnoreCase(layerID)) {
			layer3DSwitch.setWhichChild(j3dSwitchValue);
		}
	}

	/**
	 * returns the asetransform Matrix4f.
	 * 
	 * @return
	 */
	public Matrix4f getEntityASETransformMatrix() {
		return entityASETransformMatrix;
	}

	/**
	 * clear 3d nodes held as references before reloading/removal.
	 */
	public void clear3DNodes() {
		model3D = null;
		iceBranch = null;
		entityDebugTG = null;
		entityDebugT = null;
		debugSwitch = null;
		layer3DSwitch = null;
		genericLODSwitch = null;
	}

	/**
	 * handles the 3D selection and updates the 2D status to reflect the
	 * appropriate model3D node selection.
	 * 
	 * @param selected
	 *            - sets model/parent model as selected.
	 */
	public void handle3DSelect(boolean selected) {

		ControlView3D.queueRequestToUpdate3DSelectForEntity(
				getHost(), selected);

	}

	/*********************************************************
	 *********************************************************
	 * Paintable Methods
	 ********************************************************
	 */

	/**
	 * is this component dirty?
	 * 
	 * @param dirtyBitIndex
	 *            - which bit to check
	 * @return dirty state
	 */
	public boolean isDirty(int dirtyBitIndex) {

		// Indices at or above DIRTY_BITSET_SIZE always report dirty, whatever setNotDirty did.
		return (dirtyBitIndex >= DIRTY_BITSET_SIZE) ? true : isDirty
				.get(dirtyBitIndex);
	}

	/**
	 * tell we are not dirty anymore.
	 * 
	 * @param dirtyBitIndex
	 *            - which bit to clear
	 */
	public void setNotDirty(int dirtyBitIndex) {
		isDirty.clear(dirtyBitIndex);

	}

	/**
	 * gets the boundingCube for non ASE entities - in this case...model
	 * dimensions in entity time.
	 * 
	 * @return my new Bounding Cube
	 */
	@Override
	public BoundingCube getBoundingCube() {
		return calculateBoundingCube();
	}

	/**
	 * 
	 * set dirty to draw
	 */
	@Override
	public void setDirty() {

		// Sets bits 0 to DIRTY_BITSET_SIZE - 1; the end index is exclusive.
		isDirty.set(0, DIRTY_BITSET_SIZE);

	}

	@Override
	protected void calculateAllAssetTransforms() {
		super.calculateAllAssetTransforms();

		// setup the ASE transform
		if (entityASETransformMatrix != null) {
			// The ASE matrix is recomputed from the attribute first, then post-multiplied by the
			// custom transform; swapping these would discard the custom part.
			final Attribute assetTransformAttr = getAttributeObject("ASE_Transform");

			// compute the ASE transform from the attribute
			Ice2DUtilities.calculateTransformFromAttribute(entityASETransformMatrix,
					false,
					assetTransformAttr, true, this);

			// apply the custom transform to the ASE....
			entityASETransformMatrix.mul(applyCustomTransformToASE());

		}
	}

	/**
	 * this produces a matrix to be applied to the ASE (aggregated with all
	 * transformation matrices for the entity regardless of source).<br>
	 * 
	 * @return a Matrix4f transform to be applied.
	 */
	protected Matrix4f applyCustomTransformToASE() {
		// Identity by default, so the multiply in calculateAllAssetTransforms leaves the ASE
		// matrix unchanged unless overridden.
		Matrix4f result = new Matrix4f();
		result.setIdentity();
		return result;

	}

	/**
	 * create a 3d matrix for selecting this object
	 * 
	 * @param bindMatrix
	 *            a matrix to return the value to do a branchGraph transform
	 *            context.
	 */
	public void calcEntityBoundingCubeMatrix(Matrix4f bindMatrix) {

		Matrix4f weirdMatrix;
		weirdMatrix = Xith3DViewTransform.getViewMatrix();

		// get the 3D selection matrix
		bindMatrix.setIdentity();
		bindMatrix.mul(weirdMatrix);
		bindMatrix.mul(getEntWorldSpaceMatrix());

		// Same view times world product as get3DTransformMatrix's debug snapshot, without the ASE
		// step.
		entityDebugT = new Transform3D();
		entityDebugT.set(new Matrix4f(bindMatrix));
	}

	/**
	 * 
	 * update the debug nodes in the 3d scene graph. (this occurs in the 3d
	 * BranchGroup transmitter loop)
	 */
	@Override
	protected void update3DSelectNodesFrom3DLoop() {

		// build the debug nodes => This occurs in the 3Dloop
		if (iceBranch != null) {

			// remove old debug nodes
			if (entityDebugTG != null) {
				// The previous debug group is detached so repeated calls do not stack debug nodes
				// under the branch.
				entityDebugTG.removeFromParentGroup();
			}

			// add entity cube
			entityDebugTG = new TransformGroup();
			entityDebugTG.setTransform(entityDebugT);

			// add entity bounds
			if (IceBoxApp.DRAW_EXTRA_NODES && isSelected()) {
				entityDebugTG.addChild(new Ice3DBoundingCube(
						calculateBoundingCube(), new Colorf(Color.YELLOW)));

			}

			// add to screen
			iceBranch.addChild(entityDebugTG);

			// update controller bounds
			ControlView3D.updateBounds(entityDebugTG);
		}

	}

	/**
	 * create a boundingcube in whatever time the entity requires.
	 * 
	 * @return the created boundingcube
	 */
	@Override
	public BoundingCube calculateBoundingCube() {
		if(getCurrentOption() != null){
			//get model dimensions
			float width = getXDimension();
			float height = getYDimension();
			float length = getZDimension();
			
			// The cube is centred on the entity origin, with Y as height and Z as length: width 2,
			// height 4, length 6 gives (-1, -2, -3) to (1, 2, 3).
			float wHalf = width/2;
			float lHalf = length/2;
			float hHalf = height/2;
			
			BoundingCube entityCube = new BoundingCube();
			entityCube.set(-wHalf, -hHalf, -lHalf, wHalf, hHalf, lHalf);
			return entityCube;	
		}
		// Null without an option; cubeContains3D turns the resulting exception into false.
		return null;
	}

	/**
	 * tests whether the 3D entity cube contains a world (ray) point.
	 * 
	 * @param aRay
	 *            to test
	 * @return contains within?
	 */
	@Override
	public boolean cubeContains3D(Ray aRay) {

		try {

			// The world matrix is copied before inverting, so the entity's own matrix is
			// untouched; the ray is moved into entity space. A singular matrix throws and yields
			// false.
			Matrix4f myMatrix = new Matrix4f(getEntWorldSpaceMatrix());
			myMatrix.invert();

			// test if our entity contains this
			return getBoundingCube().intersect(aRay.transform(myMatrix), false);
		}

		catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * returns my icebranch.
	 * 
	 * @return IceBranchGroup
	 */
	@Override
	public IceBranchGroup getIceBranch() {
		return iceBranch;
	}

	@Override
	public boolean attachedToParentModel() {
		return false;
	}

	/**
	 * False by default, so draw3D takes the single-model path.
	 */
	public boolean use3DLOD() {
		return false;
	}

	@Override
	public void applyLODs(Point3f camera) {
		if(genericLODSwitch!= null)
			genericLODSwitch.setWhichChild(Math.min(0,genericLODSwitch.numChildren()-1));
	}
}
