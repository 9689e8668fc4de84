/*
 * Models a chair entity drawn in 3D as six level-of-detail variants of one model, loaded once into
 * static groups that every chair shares. On each dirty draw, draw3D tears down the old branch and
 * builds a new one: a view-times-world transform, then a fixed axis-conversion transform, then the
 * per-instance switch holding shared copies of the six groups. applyLODs later picks the switch
 * child from the zoom value. solve keeps the base point's z at 0, and setSelected passes selection
 * on to the child entities.
 */
package net.lanmerex.icelib.main;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icebox.ice3dviewer.TransparencyPolygon;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.quote.QuoteMaterialContainer;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.xith.TransformGroup;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture2D;

/**
 * <b> This object describes an ICE Leap Chair </b>
 */
public class LeapChair extends TransformableEntity implements LODable {
	/**
	 * Per-instance switch; after draw3D, child i holds a shared copy of leapi, so valid indices
	 * run 0 to 5.
	 */
	private Switch mySwitch = new Switch();

	/**
	 * Static models shared by all chairs, filled by the first draw3D that finds leap0 null;
	 * instances attach sharedCopy results, never these groups themselves.
	 */
	public static Group leap0 = null;
	public static Group leap1 = null;
	public static Group leap2 = null;
	public static Group leap3 = null;
	public static Group leap4 = null;
	public static Group leap5 = null;
	public static Switch leapSwitch = new Switch();

	/**
	 * Default constructor
	 * @param id
	 * @param type
	 */
	public LeapChair(String id, TypeObject type) {
		// Delegates with the type's default option, so type must not be null.
		this(id, type, type.getDefaultOption());
	}

	public LeapChair(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// A new chair gets the same id, type and option, then buildClone copies the inherited
		// state onto it.
		return buildClone(new LeapChair(getId(), this.getCurrentType(), this.getCurrentOption()));
	}

	/**
	 * Method returns a clone of the Leap Chair
	 * @param newLeapChair
	 */
	public LeapChair buildClone(LeapChair newLeapChair) {
		super.buildClone(newLeapChair);
		return newLeapChair;
	}

	public void calculateDimensionsCenterPoint() {

		setXDimension(28);
		setYDimension(28);
		setZDimension(38);

		// First we set the center point in local coordinates
		setGeometricCenterPointLocal(new Point3f(getXDimension() / 2, -getYDimension() / 2, getZDimension() / 2));

		return;
	}

	public String getASEPath() {
		return Path.THREE_D_LEAP_CHAIR_RES5;
	}

	/**
	 * Method detects whether or not current node has changed(modified). If so we then go ahead to pass the parent group.
	 * Otherwise we do nothing and return instantly.
	 * @param parentGroup
	 *            Object which holds LOD branch group
	 */
	public void draw3D(Group parentGroup, int drawingContext) {

		// A redraw happens only for a drawing context marked dirty.
		if (!isDirty(drawingContext)) {
			return;
		}

		// The null check on leap0 alone guards all six loads; only leap0 and leap1 are switched to
		// solid.
		if (leap0 == null) {
			leap0 = Utility3D.loadASE(Path.THREE_D_LEAP_CHAIR_RES0, "Leap_Res0.ASE");
			Utility3D.switchToSolid(leap0);
			leap1 = Utility3D.loadASE(Path.THREE_D_LEAP_CHAIR_RES1, "Leap_Res1.ASE");
			Utility3D.switchToSolid(leap1);
			leap2 = Utility3D.loadASE(Path.THREE_D_LEAP_CHAIR_RES2, "Leap_Res2.ASE");
			leap3 = Utility3D.loadASE(Path.THREE_D_LEAP_CHAIR_RES3, "Leap_Res3.ASE");
			leap4 = Utility3D.loadASE(Path.THREE_D_LEAP_CHAIR_RES4, "Leap_Res4.ASE");
			leap5 = Utility3D.loadASE(Path.THREE_D_LEAP_CHAIR_RES5, "Leap_Res5.ASE");

			// The shadow square spans x from -45 to 15 and z from -30 to 30 at height 0.1, so its
			// center is (-15, 0.1, 0) in model space.
			float size = 30;
			float y = 0.1f;

			Point3f a = new Point3f(-size - 15, y, -size);
			Point3f b = new Point3f(size - 15, y, -size);
			Point3f c = new Point3f(size - 15, y, size);
			Point3f d = new Point3f(-size - 15, y, size);

			// If the texture fails to load, the trace is printed and no shadows are added; because
			// leap0 is now set, loading is not retried.
			try {
				Texture2D tex = ImagePool.getImagePool().getTexture(Path.THREE_D_IMAGES, "VladShadow4.tga", true);
				// Each group gets its own polygon instance, since a scene-graph node can be
				// attached under only one parent.
				Shape3D shadowPoly0 = new TransparencyPolygon(d, c, b, a, tex, .5f);
				shadowPoly0.setName("Shadow");
				Shape3D shadowPoly1 = new TransparencyPolygon(d, c, b, a, tex, .5f);
				shadowPoly1.setName("Shadow");
				Shape3D shadowPoly2 = new TransparencyPolygon(d, c, b, a, tex, .5f);
				shadowPoly2.setName("Shadow");
				Shape3D shadowPoly3 = new TransparencyPolygon(d, c, b, a, tex, .5f);
				shadowPoly3.setName("Shadow");
				Shape3D shadowPoly4 = new TransparencyPolygon(d, c, b, a, tex, .5f);
				shadowPoly4.setName("Shadow");
				Shape3D shadowPoly5 = new TransparencyPolygon(d, c, b, a, tex, .5f);
				shadowPoly5.setName("Shadow");

				leap5.addChild(shadowPoly5);
				leap4.addChild(shadowPoly4);
				leap3.addChild(shadowPoly3);
				leap2.addChild(shadowPoly2);
				leap1.addChild(shadowPoly1);
				leap0.addChild(shadowPoly0);

				leapSwitch.addChild(leap1);
				leapSwitch.addChild(leap3);
				leapSwitch.addChild(leap4);
				leapSwitch.addChild(leap5);
				leapSwitch.setWhichChild(4);

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// The dirty flag is cleared before rebuilding, and destroy3D empties the old branch and
		// detaches mySwitch so it can be re-added below.
		setNotDirty(drawingContext);

		destroy3D();

		if (iceBranch == null) {
			iceBranch = new IceBranchGroup(this);
		}

		Matrix4f m = new Matrix4f();

		entityMainTG = new TransformGroup();
		debugSwitch = new Switch();
		entityMainT = new Transform3D();
		entityDebugTG = new TransformGroup();
		entityDebugT = new Transform3D();

		// Get the viewMatrix transform
		Matrix4f viewMatrix = Xith3DViewTransform.getViewMatrix();
		// The result is m = view * world, which places the entity directly in view space.
		m.setIdentity();
		m.mul(viewMatrix);
		m.mul(getEntWorldSpaceMatrix());

		entityMainT.set(m);
		entityMainTG.setTransform(entityMainT);

		Group clonedLeap0 = (Group) leap0.sharedCopy();
		Group clonedLeap1 = (Group) leap1.sharedCopy();
		Group clonedLeap2 = (Group) leap2.sharedCopy();
		Group clonedLeap3 = (Group) leap3.sharedCopy();
		Group clonedLeap4 = (Group) leap4.sharedCopy();
		Group clonedLeap5 = (Group) leap5.sharedCopy();

		// sharedCopy does not carry names here, so names such as "Shadow" are copied onto each
		// copy.
		Utility3D.copyNodeNames(leap0, clonedLeap0);
		Utility3D.copyNodeNames(leap1, clonedLeap1);
		Utility3D.copyNodeNames(leap2, clonedLeap2);
		Utility3D.copyNodeNames(leap3, clonedLeap3);
		Utility3D.copyNodeNames(leap4, clonedLeap4);
		Utility3D.copyNodeNames(leap5, clonedLeap5);

		Utility3D.traverseCloneApps(clonedLeap0);
		Utility3D.traverseCloneApps(clonedLeap1);
		Utility3D.traverseCloneApps(clonedLeap2);
		Utility3D.traverseCloneApps(clonedLeap3);
		Utility3D.traverseCloneApps(clonedLeap4);
		Utility3D.traverseCloneApps(clonedLeap5);

		// mySwitch is reused across redraws, so it is emptied first to keep children from piling
		// up; child 4 shows until applyLODs runs.
		mySwitch.removeAllChildren();
		mySwitch.addChild(clonedLeap0);
		mySwitch.addChild(clonedLeap1);
		mySwitch.addChild(clonedLeap2);
		mySwitch.addChild(clonedLeap3);
		mySwitch.addChild(clonedLeap4);
		mySwitch.addChild(clonedLeap5);
		mySwitch.setWhichChild(4);

		// Transform group that converts the leap from the ASE axis format to the 3D axis format
		Matrix4f transformationMatrix = new Matrix4f();
		transformationMatrix.setIdentity();

		TransformGroup leapTransform3DTG = new TransformGroup();
		Transform3D leapTransform3D = new Transform3D();
		Matrix4f XRot, YRot, xlate;
		XRot = new Matrix4f();
		YRot = new Matrix4f();
		xlate = new Matrix4f();
		XRot.setIdentity();
		XRot.rotX((float) Math.PI / 2);
		YRot.setIdentity();
		YRot.rotY((float) Math.PI / 2);
		xlate.setIdentity();
		xlate.setTranslation(new Vector3f(0, 0, 15));

		transformationMatrix.mul(XRot);
		transformationMatrix.mul(YRot);
		transformationMatrix.mul(xlate);

		leapTransform3D.set(transformationMatrix);
		leapTransform3DTG.setTransform(leapTransform3D);

		// The debug transform gets its own copy of m, so later changes to one matrix leave the
		// other alone.
		entityDebugT.set((Matrix4f) m.clone());
		entityDebugTG.setTransform(entityDebugT);

		leapTransform3DTG.addChild(mySwitch);
		
		entityMainTG.addChild(leapTransform3DTG);

		iceBranch.setBounds(getBoundingCube());
		entityMainTG.setBounds(getBoundingCube());

		// LOD debug
		iceBranch.addChild(entityMainTG);
		// Child 1 is an empty group, so the debug branch stays hidden unless the switch is
		// changed.
		debugSwitch.addChild(entityDebugTG);
		debugSwitch.addChild(new Group());
		debugSwitch.setWhichChild(1);

		iceBranch.addChild(debugSwitch);
		iceBranch.setName("LOD");
		parentGroup.addChild(iceBranch);

		syncSelections();
	}

	public void destroy3D() {
		// Cleanup runs only once a branch exists; detaching mySwitch from its old transform group
		// lets the next draw3D attach it again.
		if (iceBranch != null) {
			iceBranch.removeAllChildren();
			mySwitch.removeFromParentGroup();
		}
		super.destroy3D();
		return;
	}

	/**
	 * @return Returns the LOD switch.
	 */
	public Switch get3DLodSwitch() {
		return mySwitch;
	}

	public void set3DLodLevel(int child) {
		// The index maps straight to leap0 to leap5 through the child order set in draw3D.
		mySwitch.setWhichChild(child);
	}

	/**
	 * @see net.lanmerex.icelib.main.Entity#solve()
	 */
	public void solve() {
		// Only a modified chair is reworked: the option is refreshed, child types are checked, and
		// the base point keeps x and y with z forced to 0.
		if (isModified()) {

			// Modify the current option
			modifyCurrentOption();

			validateChildTypes();

			Point3fWithUndo earlyBase = getBasePoint();
			setBasePoint(earlyBase.getX(), earlyBase.getY(), 0f);
		}
		
		super.solve();
	}

	/**
	 * Get the SKU
	 */
	public String getSKU() {
		// The SKU is the current option's id.
		return getCurrentOption().getId();
	}

	/**
	 * @see net.lanmerex.icelib.main.Entity#compileMaterialList()
	 */
	public void compileMaterialList() {
		Vector firstLevelMats = getFirstLevelMaterialNodes();
		materials.clear();
		materialsList.clear();

		String imgFile = "";
		String key = "";
		// Every key is empty, so each quote label comes out as ": " followed by the final
		// material's description.
		String[] keys = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };

		for (int x = 0; x < firstLevelMats.size(); x++) {
			key = keys[x];

			MaterialEntity materialEntity = (MaterialEntity) firstLevelMats.elementAt(x);

			// Null entries are skipped; the icon file is the final material's icon path joined to
			// its small icon file name.
			if (materialEntity != null) {
				MaterialEntity finalMat = materialEntity.getFinalMaterial();
				// The image comes from the final material
				String path = finalMat.getCurrentOption().getAttributeValueAsString("Option_Icon_Path");
				String fileName = finalMat.getCurrentOption().getAttributeValueAsString("Option_Small_Icon_File");
				imgFile = path + fileName;
				QuoteMaterialContainer newMaterial = new QuoteMaterialContainer(materialEntity, key + ": " + finalMat.getMaterialDescription(), finalMat
						.getMaterialDescription(), key, finalMat.getOrderCode(), imgFile);
				materials.addElement(newMaterial);
				setDescription("");
			}
		}
	}

	public void setSelected(boolean selected, Solution myTree) {
		// Each child must be a TypeableEntity, or the cast throws.
		super.setSelected(selected, myTree);
		// We should do the same for each child entity of ours
		Iterator ents = getChildren();
		TypeableEntity curEntity = null;
		while (ents.hasNext()) {
			curEntity = (TypeableEntity) ents.next();
			curEntity.setSelected(selected, myTree);
		}
	}

	/**
	 * setCurrent Option replaces current option
	 * 
	 * @param currentOption
	 *            OptionObject
	 */
	public void setCurrentOption(OptionObject currentOption) {
		// A null option or the same instance is ignored. An option the type does not allow keeps
		// the current one, and falls back to the type default only if the current option is not
		// allowed either. In every accepted case the attribute map is rebuilt and the entity
		// marked modified.
		if (currentOption != null && currentOption != this.currentOption) {
			if (currentType.getPossibleOptionVector().contains(currentOption) == false) {

				// Make sure currently there is no valid option
				if (this.currentType.getPossibleOptionVector().contains(getCurrentOption()) == false) {
					this.currentOption = currentType.getDefaultOption();
				}
			} else {

				this.currentOption = currentOption;
			}
			getAttributeHashMap().clear();
			// Type attributes reflect what is in type as well as later changes done on an instance
			migrateAttributeHashMap();
			setModified(true);
		}
	}

	/*
	 * Leap chairs go on the furniture accessories CAD layer
	 */
	protected IceCadLayer getCadLayer(IceCadNodeContainer theIceCadNodeContainer) {
		// The layer is looked up by a fixed name.
		return theIceCadNodeContainer.getLayer("ICE Furniture Accessories");
	}

	public void applyLODs(float zoom) {
		// Thresholds are exclusive upper bounds: zoom 500 gives level 3, and zoom exactly 100
		// gives level 4.
		if (zoom < 100) {
			set3DLodLevel(5);
		} else if (zoom < 350) {
			set3DLodLevel(4);
		} else if (zoom < 700) {
			set3DLodLevel(3);
		} else if (zoom < 1500) {
			set3DLodLevel(2);
		} else if (zoom < 2500) {
			set3DLodLevel(1);
		} else {
			set3DLodLevel(0);
		}
	}
}
