/*
 * A support piece that lives while SupportTrigger objects reference it: triggers register through
 * addReference and unregister through removeReference. destroy only tears the entity down once
 * that list is empty, and solve destroys it then as well. When exactly one other trigger shares
 * it, setSharedSupportAngle turns it to the bisector of both triggers' world rotations. Unless a
 * subclass opts into the inherited drawing, draw3D builds its own scene branch (switch,
 * translation, rotation, scale), adding a shadow quad when the model has none. Modification is
 * passed on to the referencing triggers and their worksurfaces.
 */
package net.lanmerex.icelib.main.worksurface;

import java.io.IOException;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.ice3dviewer.TransparencyPolygon;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.xith.TransformGroup;

import org.openmali.spatial.bounds.BoundingSphere;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture2D;

public class SupportEntity extends TransformableEntity {

	/**
	 * Texture file read from the 3D images path for the generated shadow quad.
	 */
	public final static String SHADOW = "VladShadow4.tga";

	/**
	 * Triggers using this support; addReference keeps entries unique, and the size drives destroy
	 * and solve. getReferenceEntities hands out this same vector, so additions made through it
	 * skip the uniqueness check.
	 */
	private Vector<SupportTrigger> referenceEntities = new Vector<SupportTrigger>();
	/**
	 * Lower-level rotation group. Contributes angular offsets
	 */
	private TransformGroup objRotGroup;

	public SupportEntity(String aSid, TypeObject aType, OptionObject aModel) {
		super(aSid, aType, aModel);
	}

	public void removeReference( SupportTrigger aRef) {
		VectorUtilities.vectorRemove(referenceEntities, aRef);
	}

	@Override
	public void destroy(BitSet throughTransitions) {
		// While any reference remains the destroy request is ignored, yet the entity is still
		// marked modified.
		if(referenceEntities.size() == 0) {
			super.destroy(throughTransitions);
		}
		setModified(true);
	}

	public void setReferenceWorkSurfaceModified() {
		SupportTrigger supportTrigger = null;
		Worksurface parentWorksurface;
		// Marks the worksurface of each referencing trigger modified; triggers without a parent
		// worksurface are skipped.
		for(Iterator<SupportTrigger> i = getReferenceEntities().iterator(); i.hasNext();supportTrigger = null) {
			supportTrigger = i.next();
			parentWorksurface = supportTrigger.getParentWorksurface();
			if(parentWorksurface != null){
			parentWorksurface.setModified(true);
			}
		}	
	}


	public boolean addReference( SupportTrigger aRef ) {
		// Refusing duplicates makes each trigger count once toward the reference total; a
		// duplicate returns false.
		if (!VectorUtilities.vectorContains(referenceEntities, aRef) ) {
			referenceEntities.add(aRef);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getDefaultLayerName() {
		return "Support";
	}


	@Override
	public void draw2D(int threadGroupID, Ice2DContainer parentCanvas, SolutionSetting setting) {
		super.draw2D(threadGroupID, parentCanvas, setting);
		Ice2DNode iceProxy = getIce2DNode();
		// After the inherited 2D draw, the node is set not pseudo-moveable; nothing happens when
		// no node was produced.
		if (iceProxy != null) {
			iceProxy.setPseudoMoveable(false);
		}
	}


	@Override
	public void draw3D(Group parent, int threadGroupID) {
		// This class returns false here, so the custom branch below runs unless a subclass
		// overrides useTransformablesDraw3D.
		if ( useTransformablesDraw3D() ) {
			super.draw3D(parent, threadGroupID);
		} else {
			// Rebuilds only when dirty for this thread group; destroy3D drops the previous nodes
			// first, and a hidden layer gets no new nodes.
			if (isDirty(threadGroupID)) {
				String layerName = getLayerName();
				destroy3D();
				if (isLayerVisible3D(layerName)) {


					objRotGroup = new TransformGroup();
					objTransGroup = new TransformGroup();
					objScaleGroup = new TransformGroup();
					model3D = new Group();
					iceBranch = new IceBranchGroup(this);

					Transform3D rotTransform3D = new Transform3D();
					Transform3D transTransform3D = new Transform3D();
					Transform3D scaleTransform3D = new Transform3D();
					// model3D is reassigned to the option's model, so the Group created above is
					// not the one drawn.
					model3D = currentOption.get3dModel(null, null);

					applyMaterialsTo3DModel(model3D);
					model3D.setName("model3D");
					objScaleGroup.addChild(model3D);
					objScaleGroup.setName("objScaleGroup");
					// Y and Z scales are swapped because the scene's vertical axis is the entity's
					// Z, as in the translation below.
					scaleTransform3D.setScale(new Vector3d(getXScale(),getZScale(),getYScale()));
					objScaleGroup.setTransform(scaleTransform3D);

					if (objScaleGroup.getParent() != objRotGroup) {
						objRotGroup.addChild(objScaleGroup);
					}
					// A shadow is generated only when the model has no shape whose name contains
					// "Shadow".
					Shape3D shadow = Utility3D.findShapeBySubstring(model3D, "Shadow");

					if (shadow == null) {
						// Half-size comes from the model's bounding sphere radius divided by 1.1:
						// radius 11 gives a 20 by 20 square at height 0.1. The bounds must be a
						// BoundingSphere for the cast.
						float radius = ((BoundingSphere) currentOption.get3dModel(null, null).getBounds()).getRadius() / 1.1f;

						Point3f p0 = new Point3f(-radius, 0.1f, -radius);
						Point3f p1 = new Point3f(radius, 0.1f, -radius);
						Point3f p2 = new Point3f(radius, 0.1f, radius);
						Point3f p3 = new Point3f(-radius, 0.1f, radius);

						Texture2D texture = null;
						try {
							// If the texture cannot be read, the pool's not-found texture is used
							// so the shadow is still built.
							texture = ImagePool.getImagePool().getTexture(Path.THREE_D_IMAGES, SHADOW, true);
						} catch (IOException e) {
							texture = (Texture2D)ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture", SHADOW);
						}

						shadow = new TransparencyPolygon(p3, p2, p1, p0, texture, 0.9f);
						shadow.setName("Shadow");
						// The shadow hangs under the rotation group, not the scale group, so it
						// turns with the entity but ignores its scale.
						objRotGroup.addChild(shadow);
					}
					// Rotation about the vertical axis gets a quarter turn added: entity rotation
					// 0 becomes pi/2 in the scene.
					rotTransform3D.rotY(getRotation() + (float) Math.PI / 2.0f);
					objRotGroup.setTransform(rotTransform3D);
					// Entity (x, y, z) maps to scene (x, z, -y): base point (1, 2, 3) gives
					// translation (1, 3, -2).
					transTransform3D.setTranslation(new Vector3f(getBasePoint3f().x, getBasePoint3f().z, -getBasePoint3f().y));
					objTransGroup.setTransform(transTransform3D);

					objRotGroup.setName("objRotGroup");

					// A node has at most one parent, so it is detached before being added; the
					// same holds for the removals below.
					if (objRotGroup.getParent() != objTransGroup) {
						objRotGroup.removeFromParentGroup();
						objTransGroup.addChild(objRotGroup);
					}

					objTransGroup.setName("objTransGroup");
					iceBranch.setName("IceBranch : " + getId());

					// Child 0 is an empty group and child 1 the model; choosing 1 shows the model,
					// and switching to 0 would hide it without a rebuild.
					layer3DSwitch = new Switch();
					layer3DSwitch.addChild(new Group());
					objTransGroup.removeFromParentGroup();
					layer3DSwitch.addChild(objTransGroup);
					layer3DSwitch.setWhichChild(1);
					layer3DSwitch.removeFromParentGroup();
					iceBranch.addChild(layer3DSwitch);
					iceBranch.removeFromParentGroup();
					parent.addChild(iceBranch);


				}
				// Runs even when the layer is hidden, so the entity is marked clean either way.
				syncSelections();
				setNotDirty(threadGroupID);
			}
		}
	}

	@Override
	public String toString() {

		String result = "[";

		TypeableEntity t;
		for( int i = 0; i < referenceEntities.size(); i++ ){
			// Each reference is cast to TypeableEntity, so a trigger that is not one throws
			// ClassCastException; two references give text like "2 [,h1-typeA,h2-typeB] ...".
			t = (TypeableEntity) referenceEntities.elementAt( i );
			result += ( "," + t.hashCode() + "-" + t.getCurrentType().getId() );
		}

		result +=  "]" ;

		return( referenceEntities.size() + " "+result+" "+super.toString() + "@" + getBasePoint3f()+" @@"+this.hashCode());

	}

	@Override
	public Object clone() {
		// Only inherited state is copied by buildClone; referenceEntities is private here, so the
		// clone starts with an empty reference list.
		return buildClone( new SupportEntity(this.getId(), this.currentType, this.currentOption));
	}

	public SupportEntity buildClone( SupportEntity entity) {
		super.buildClone(entity);
		return entity;
	}
	
	public Vector getReferenceEntities() {
		return referenceEntities;
	}


	public SupportTrigger getSupportShareTrigger( Vector aSupportTriggerList) {
		SupportTrigger supportTrigger = null;
		// A trigger is returned only for a list of exactly one; zero or several give null.
		if (aSupportTriggerList.size() == 1) { 
			supportTrigger = (SupportTrigger) aSupportTriggerList.get(0);
		}
		return supportTrigger;
	}

	public boolean canShare( SupportTrigger aSupportTrigger) {

		// True only when, after removing the asking trigger, exactly one trigger remains and it
		// reports isSharable.
		Vector referencesWithoutThis = getFilteredTriggerList(aSupportTrigger);

		boolean canShareWith = false;
		SupportTrigger sharableEntity = getSupportShareTrigger(referencesWithoutThis);
		if (sharableEntity != null) {
			canShareWith = sharableEntity.isSharable();
		}
		return canShareWith;
	}

	public Vector getFilteredTriggerList( SupportTrigger aSupportTrigger) {
		Vector<SupportTrigger> referencesWithoutThis = new Vector<SupportTrigger>(referenceEntities);
		// Works on a copy, so the reference list itself is untouched; one occurrence is removed.
		if (VectorUtilities.vectorContains(referencesWithoutThis, aSupportTrigger)) {
			referencesWithoutThis.remove(aSupportTrigger);
		}
		return referencesWithoutThis;
	}

	public void setSharedSupportAngle( SupportTrigger support) {
		Vector referencesWithoutThis = getFilteredTriggerList(support);
		// Needs exactly one other referencing trigger, as canShare checks; otherwise shareSupport
		// is null and the bisect call throws NullPointerException.
		SupportTrigger shareSupport = getSupportShareTrigger(referencesWithoutThis);

		changeRotation(MathUtilities.bisectAnglesRadians(shareSupport.getRotationWorldSpace(), support
				.getRotationWorldSpace()));

		setDirty(); // to redraw the surface
	}

	@Override
	public void solve() {
		// When modified, the option and child types are updated before the inherited solve.
		if (isModified()) {
			modifyCurrentOption();
			validateChildTypes();
		}
		super.solve();
		// A support that no trigger references any more removes itself.
		if( referenceEntities.size() < 1 )
			destroy();
	}

	@Override
	public void handleSelect( boolean negateSelection, boolean addToOldSelection, boolean selectAllPeers) {
		// This class returns false, so selecting the support directly does nothing unless a
		// subclass opts in.
		if ( useTransformablesHandleSelect() ) {
			super.handleSelect(negateSelection, addToOldSelection, selectAllPeers);
		}
	}

	@Override
	public Iterator getSelectionChildren() {
		return createSelectionIterator();
	}

	@Override
	public boolean use2DLOD() {
		return true;
	}
	
	@Override
	public boolean show2DLODBounds() {
		return false;
	}

	@Override
	public boolean contributeGeomCenter() {
		return false;
	}
	
	public int getNumReferenceEntities() {
		return referenceEntities.size();
	}

	@Override
	public Object[][] getRowValuesForDebugGui() {
		Object[][] rowValuesForDebugGui = super.getRowValuesForDebugGui();
		// Copies the inherited rows and appends one row, "Referenced Entities", holding the
		// reference vector; counter is 0, so it lands at the old length.
		Object[][] debugRowArray = new Object[rowValuesForDebugGui.length+1][2];
		for(int i = 0; i < rowValuesForDebugGui.length; i++) {
			debugRowArray[i][0] = rowValuesForDebugGui[i][0];
			debugRowArray[i][1] = rowValuesForDebugGui[i][1];
		}
		int counter = 0;
		debugRowArray[rowValuesForDebugGui.length + counter][0] = "Referenced Entities";
		debugRowArray[rowValuesForDebugGui.length + counter++][1] = referenceEntities;
		return debugRowArray;
	}


	public boolean useTransformablesDraw3D() {
		return false;
	}

	public boolean useTransformablesHandleSelect() {
		return false;
	}

	@Override
	public void addToCutSolution(Vector completeSelection, Vector selectedEntities,
			Solution cutSolution, boolean useDeepCopy) {
		// Drop this entity's children from the selection
		for(Iterator i = getChildren(); i.hasNext();) {
			// Nothing is added to cutSolution and the inherited method is not called; removing
			// children is this override's only effect.
			EntityObject nextChild = (EntityObject)i.next();
			if(completeSelection.contains(nextChild))
				completeSelection.remove(nextChild);
		}
	}

	/**
	 * The boolean argument is not read. Every referencing trigger except minimumState gets
	 * setModified(true, this), then this support is marked modified.
	 */
	public void setModified(boolean b,
			SupportTrigger minimumState) {
		SupportTrigger supportTrigger = null;
		Vector referenceEntities2 = getReferenceEntities();
		for(Iterator<SupportTrigger> i = referenceEntities2.iterator(); i.hasNext() ; supportTrigger = null) {
			supportTrigger = i.next();
			if(supportTrigger != minimumState) {
				supportTrigger.setModified(true, this);
			}
		}
		super.setModified(true);
	}
	
	@Override
	public Object[] getXDataValues() {
		// A two-value pair: a fixed application tag and a name built from this object's hashCode.
		Object[] xDataValues = new Object [2];
		xDataValues[0] = "Ice_Application";
		xDataValues[1] = "Ice_SupportEntity_"+this.hashCode(); 
		return xDataValues;
	}
}
