/*
 * Models a rectangular worksurface that can have a rectangular notch cut from either back corner,
 * and keeps its plan outline, its grip and its stretched 3D mesh in step with the notch offsets.
 * calculateNamedData first derives the offsets from intersections a subclass reports, then places
 * the ISP named points from them. It then rebuilds a private copy of the option's "Parametric"
 * shapes and moves each vertex with its nearest resting point. draw3D and draw2D render that local
 * model and the notched plan, and the single width grip offers snap positions taken from the
 * allowed Worksurface_Width values.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLineNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.testparametrics.PointVertexRefList;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.interfaces.NotchableWorksurface;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.TriangleArray;

public class BasicParametricWorksurface extends	BasicCountertop implements BasicAttributeGrippable, NotchableWorksurface {
	/**
	 * Shared by all instances; used here for debug and error messages about intersections and
	 * model loading.
	 */
	private static Logger logger = Logger.getLogger(BasicParametricWorksurface.class);

	/**
	 * Plan-view shape nodes kept so the next draw2D or destroy2DAsset can remove them: iceNode1 is
	 * the full outline, iceNode3 the left strip and iceNode2 the right strip.
	 */
	protected Ice2DShapeNode iceNode1, iceNode2, iceNode3;

	/**
	 * Set only by calculateNotchOffsets when at least one intersection is reported; read by
	 * getAttributeValueAsFloat and getDescription.
	 */
	protected boolean isNotched = false;
	/**
	 * Offsets used to position the named points of the notched worksurface.
	 */
	float aOffset, bOffset, cOffset, dOffset, eOffset, fOffset; 
	
	/**
	 * Maps a named point without its "Resting" prefix (for example "ISP7") to a PointVertexRefList
	 * whose references alternate vertex-array index and shape name.
	 */
	private HashMap pointRefMap = new HashMap();
	/**
	 * Holds the transformed copies of the parametric shapes; replaced on every
	 * setupParametric3DModel and returned by get3DModel.
	 */
	private Group localModel = new Group();
	/**
	 * Scratch arrays shared by makeIndexingData and applyOffsetToFloats; each call overwrites
	 * them, so they carry no state between calls.
	 */
	private float[] geometryFloats, mappingFloats, mappingFloats1;
	
	/**
	 * Created in the constructor, so every method that uses it relies on the constructor having
	 * run.
	 */
	protected BasicAttributeGrip widthGrip;
	
	/**
	 * Named points are registered before the grip is built, so later calculations find all 24 ISP
	 * and RestingISP keys already present.
	 */
	public BasicParametricWorksurface(String id, TypeObject to, OptionObject oo) {
		super(id, to, oo);
		setUpNamedPoints();
		setupGripPainters();
	}

 	/**
 	 * Copies only offsets A to D; E and F need no copy because calculateNamedPoints resets both to
 	 * 4.5 on every recalculation.
 	 */
 	public BasicParametricWorksurface buildClone(BasicParametricWorksurface clone) {
		super.buildClone(clone);
		clone.setAOffset(aOffset);
		clone.setBOffset(bOffset);
		clone.setCOffset(cOffset);
		clone.setDOffset(dOffset);
		return clone;
	}
 	public BasicParametricWorksurface buildClone2(BasicParametricWorksurface clone) {
		super.buildClone2(clone);
		return clone;
 	}
	public Object clone() {
		BasicParametricWorksurface clone = new BasicParametricWorksurface(getId(),
				currentType, currentOption);
		return buildClone(clone);
	}
	public EntityObject buildFrameClone(BasicParametricWorksurface theClone, EntityObject theFrame) {
		super.buildFrameClone(theClone, theFrame);
		return theClone;
	}
	/**
	 * Registers all 24 points at the origin; their real coordinates are written in place by
	 * calculateNamedPoints, which only ever calls set on them.
	 */
	protected void setUpNamedPoints() {
		addNamedPoint("ISP1", new Point3f(0, 0, 0));
		addNamedPoint("ISP2", new Point3f(0, 0, 0));
		addNamedPoint("ISP3", new Point3f(0, 0, 0));
		addNamedPoint("ISP4", new Point3f(0, 0, 0));
		addNamedPoint("ISP5", new Point3f(0, 0, 0));
		addNamedPoint("ISP6", new Point3f(0, 0, 0));
		addNamedPoint("ISP7", new Point3f(0, 0, 0));
		addNamedPoint("ISP8", new Point3f(0, 0, 0));
		addNamedPoint("ISP9", new Point3f(0, 0, 0));
		addNamedPoint("ISP10", new Point3f(0, 0, 0));
		addNamedPoint("ISP11", new Point3f(0, 0, 0));
		addNamedPoint("ISP12", new Point3f(0, 0, 0));
		addNamedPoint("RestingISP1", new Point3f(0, 0, 0));
		addNamedPoint("RestingISP2", new Point3f(0, 0, 0));
		addNamedPoint("RestingISP3", new Point3f(0, 0, 0));
		addNamedPoint("RestingISP4", new Point3f(0, 0, 0));
		addNamedPoint("RestingISP5", new Point3f(0, 0, 0));
		addNamedPoint("RestingISP6", new Point3f(0, 0, 0));
		addNamedPoint("RestingISP7", new Point3f(0, 0, 0));
		addNamedPoint("RestingISP8", new Point3f(0, 0, 0));
		addNamedPoint("RestingISP9", new Point3f(0, 0, 0));
		addNamedPoint("RestingISP10", new Point3f(0, 0, 0));
		addNamedPoint("RestingISP11", new Point3f(0, 0, 0));
		addNamedPoint("RestingISP12", new Point3f(0, 0, 0));
	}
	/**
	 * Order matters: the named points are built from the notch offsets, so the offsets must be
	 * computed first.
	 */
	protected void calculateNamedData() {
	    calculateNotchOffsets();
	    calculateNamedPoints();
	    calculateNamedRotations();
	    calculateNamedScales();
	}
	/**
	 * Calculates the notch offsets from the intersections found underneath the worksurface.
	 */
	protected void calculateNotchOffsets() {
		// The list starts empty and the flag is cleared, so a worksurface with no reported
		// intersections ends with all four offsets at zero and isNotched false.
		List intersectionList = new LinkedList();
	    isNotched = false;
	    getOverlappingIntersections(getSolution(), intersectionList);
	    // More than two intersections are only logged; all of them are still processed, and later
	    // ones on the same side overwrite earlier offsets.
	    if (intersectionList.size() > 2) {
	        logger.debug("Too many intersections are underneath the worksurface");
	    }
	    // Each flag stays true only while no intersection has been seen on its side, so the side
	    // with no notch has its pair of offsets reset below.
	    boolean makeCOffset0 = true, makeAOffset = true;
	    for(Iterator it = intersectionList.iterator(); it.hasNext();) {
	    	Point3f i1 = (Point3f)it.next();
	        isNotched = true;
	        // A point past half the width is a right-hand notch. Example with width 48 and
	        // intersection (40, -12): c becomes 12.5 and x becomes 39.5, so d = 48 - 39.5 = 8.5.
	        // The points in the list are changed in place.
	        if(i1.x > getXDimension()/2) {
	            i1.y = i1.y < 0 ? i1.y*-1 : i1.y;
	            i1.y += 0.5f;
	            i1.x = i1.x < 0 ? i1.x*-1 : i1.x;
	            i1.x -= 0.5f;
	            setCOffset(i1.y);
	            setDOffset(getXDimension() - i1.x);
	            makeCOffset0 = false;
	        } else {
	            i1.y = i1.y < 0 ? i1.y*-1 : i1.y;
	            i1.y += 0.5f;
	            i1.x = i1.x < 0 ? i1.x*-1 : i1.x;
	            i1.x += 0.5f;
	            setAOffset(i1.x);
	            setBOffset(i1.y);
	            makeAOffset = false;
	        }
	    }
	    if(makeCOffset0) {
	    	setCOffset(0.0f);
	    	setDOffset(0.0f);
	    }
	    if(makeAOffset) {
	    	setAOffset(0.0f);
	    	setBOffset(0.0f);
	    }
	}
	/**
	 * A null snapper is replaced by the default one, and the rules are added to whichever snapper
	 * is used. The WALL1 and WALL3 rules snap at the back-right corner ISP6, and WALL2 and WALL4
	 * at the back-left corner ISP1, each with a 90 degree angle and a 20 unit distance.
	 */
	protected SimpleSnapper addSimpleSnappables(boolean makeDefaults, SimpleSnapper snapper) {
		if (snapper == null) {
			snapper = buildDefaultSnapper();
		}
		Point3f p1 = getNamedPointLocal("ISP1");
		Point3f p6 = getNamedPointLocal("ISP6");
		
		snapper.addPointToPointSnapRule("WALL1", p6, (float)Math.toRadians(90), 20.0f, true);
		snapper.addPointToPointSnapRule("WALL2", p1, (float)Math.toRadians(90), 20.0f, true);
		snapper.addPointToPointSnapRule("WALL3", p6, (float)Math.toRadians(90), 20.0f, true);
		snapper.addPointToPointSnapRule("WALL4", p1, (float)Math.toRadians(90), 20.0f, true);
		return snapper;	
	}
	/**
	 * Subclasses fill the list with the intersections underneath the worksurface.
	 */
	protected void getOverlappingIntersections(Solution active, List<Point3f> it) {
		
	}
	/**
	 * Local plan coordinates have x running along the width from the back-left corner and negative
	 * y toward the front. ISP1, ISP6, ISP4 and ISP3 are the corners. ISP2, ISP12 and ISP11 outline
	 * the left notch from a and b, and ISP5, ISP7 and ISP8 the right notch from c and d.
	 */
	protected void calculateNamedPoints() {
	    super.calculateNamedPoints();
	    
	    // ISP9 and ISP10 sit this far either side of the centre of the back edge; the same values
	    // are stored as the F and E offsets.
	    float c1 = 4.5f, c2 = 4.5f;
	    fOffset = c1;
	    eOffset = c2;
	    getNamedPointLocal("ISP1").set(0,0,0);
	    getNamedPointLocal("ISP2").set(0,-bOffset, 0);
	    getNamedPointLocal("ISP3").set(0,-getYDimension(), 0);
	    getNamedPointLocal("ISP4").set(getXDimension(),-getYDimension(), 0);
	    getNamedPointLocal("ISP5").set(getXDimension(), -cOffset, 0);
	    getNamedPointLocal("ISP6").set(getXDimension(), 0, 0);
	    getNamedPointLocal("ISP7").set(getXDimension()-dOffset, -cOffset, 0);
	    getNamedPointLocal("ISP8").set(getXDimension()-dOffset, 0, 0);
	    getNamedPointLocal("ISP9").set(getXDimension()/2+c1,0,0);
	    getNamedPointLocal("ISP10").set(getXDimension()/2-c2,0,0);
	    getNamedPointLocal("ISP11").set(aOffset,0,0);
	    getNamedPointLocal("ISP12").set(aOffset,-bOffset,0);
	    // Resting points are the same layout for a 48 by 24 surface with all four notch offsets at
	    // 12. That puts ISP7 at 48 - 12 = 36, and ISP9 and ISP10 at 24 ± 4.5 = 28.5 and 19.5. The
	    // model's vertices are assumed to sit near these positions.
	    getNamedPointLocal("RestingISP1").set(0,0,0);
	    getNamedPointLocal("RestingISP2").set(0,-12f,0);
	    getNamedPointLocal("RestingISP3").set(0,-24f, 0);
	    getNamedPointLocal("RestingISP4").set(48f,-24f, 0);
	    getNamedPointLocal("RestingISP5").set(48f, -12f, 0);
	    getNamedPointLocal("RestingISP6").set(48f, 0, 0);
	    getNamedPointLocal("RestingISP7").set(36f, -12f, 0);
	    getNamedPointLocal("RestingISP8").set(36f, 0, 0);
	    getNamedPointLocal("RestingISP9").set(28.5f,0,0);
	    getNamedPointLocal("RestingISP10").set(19.5f,0,0);
	    getNamedPointLocal("RestingISP11").set(12f,0,0);
	    getNamedPointLocal("RestingISP12").set(12f,-12f,0);
	    
	    // The option's model is fetched again each time, and the parametric copy is only rebuilt
	    // when a model exists; otherwise localModel keeps its previous contents.
	    Group original = currentOption.get3dModel(null, null);
	    this.model3D = original;
	    if (original != null) {
			calculateAllAssetTransforms();
			setupParametric3DModel(original);
		}
	}
	/**
	 * Rebuilds the local model from scratch: the old references and copies are discarded before
	 * each matching shape is indexed and copied, and only then are the vertices moved to the
	 * current named points.
	 */
	private void setupParametric3DModel(Group original) {
		Vector v = new Vector();
		Utility3D.findShapesBySubstring(original, "Parametric", v); // shapes which stretch and shrink are prefixed with Parametric
		
		pointRefMap.clear();
		localModel.removeAllChildren();
		localModel = new Group();
		// Only shapes whose names contain "Parametric" are copied into localModel, so other shapes
		// of the option do not appear in the model returned by get3DModel.
		for (Shape3D sharp : (Vector<Shape3D>)v) {
			makeIndexingData(sharp);
		}
		modifyModel(localModel);
	}
	
	protected void calculateGeometricCenter() {
		setGeometricCenterPointLocal(new Point3f(getXDimension()/2, -getYDimension()/2, 0));
		
	}
	/**
	 * Moves each vertex into entity space with the asset transform, binds it to the nearest
	 * resting point, and adds a copy of the shape with the transformed coordinates and the same
	 * name to localModel. applyOffsetToFloats later finds the copy by that name.
	 */
	public void makeIndexingData(Shape3D sharp) {
		geometryFloats = ((TriangleArray) sharp.getGeometry()).getCoordinatesData().getData();
		mappingFloats = ((TriangleArray) sharp.getGeometry()).getTexCoordsData(0).getData();
		// A missing second texture unit only costs the second set of texture coordinates; the copy
		// is still built with unit 0 alone.
		try {
			mappingFloats1 = ((TriangleArray) sharp.getGeometry())
			.getTexCoordsData(1).getData();
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BasicParametricWorksurface.java,319)["
					+ e.getClass() + "]: " + e.getMessage());
			mappingFloats1 = null;
			e.printStackTrace();
		}
		float starDistance = Float.MAX_VALUE, currentDistance = Float.MAX_VALUE;
		String resting = null;
		Point3f p1 = new Point3f();
		/**
		 * transform the vertices and map each one to its nearest resting point.
		 */
		for (int i = 0; i < geometryFloats.length; i+=3) {
			// Distances are reset for each vertex so the search finds that vertex's own nearest
			// point; the comparison is strict, so on a tie the first key met in the map's order
			// wins.
			starDistance = Float.MAX_VALUE;
			currentDistance = Float.MAX_VALUE;
			p1.set(geometryFloats[i], geometryFloats[i + 1], geometryFloats[i + 2]);
			getEntityASETransformMatrix().transform(p1);
			geometryFloats[i + 2] = p1.z;
			geometryFloats[i + 1] = p1.y;
			geometryFloats[i] = p1.x;
			// All 12 resting points are always registered, so resting is set for every vertex.
			// substring(7) strips "Resting", for example "RestingISP7" becomes "ISP7".
			for (String key : (Set<String>)getNamedPointsHashMap().keySet()) {
				if (key.startsWith("Resting")) {
					currentDistance = p1.distance(getNamedPointLocal(key));
					if (currentDistance < starDistance) {
						starDistance = currentDistance;
						resting = key.substring(7);
					}
				}
			}
			// Index and shape name are always added as a pair, in that order, because
			// applyOffsetToFloats reads the list two entries at a time.
			PointVertexRefList vrLst = (PointVertexRefList)pointRefMap.get(resting);
			if (vrLst == null) {
				vrLst = new PointVertexRefList(resting);
				vrLst.addRefIndex(Integer.valueOf(i));
				vrLst.addRefIndex(sharp.getName());
				pointRefMap.put(resting, vrLst);
			}else {
				vrLst.addRefIndex(Integer.valueOf(i));
				vrLst.addRefIndex(sharp.getName());
			}
		}
		// geometryFloats holds three floats per vertex, so its length divided by 3 gives the
		// vertex count; texture coordinates are taken as two floats per vertex.
		TriangleArray ta = new TriangleArray(geometryFloats.length/3);
		// The appearance is cloned deeply so materials applied to the local copy do not alter the
		// option's original shape.
		Appearance ap = sharp.getAppearance().cloneNodeComponent(true);
		ta.setCoordinates(0, geometryFloats);
		ta.setTextureCoordinates(0,0, 2,mappingFloats);
		if (mappingFloats1 != null) ta.setTextureCoordinates(1, 0, 2,mappingFloats1);
		Shape3D localShape = new Shape3D(ta, ap);
		localShape.setName(sharp.getName());
		localModel.addChild(localShape);
	}
	
	/**
	 * Moves each group of vertices by the distance its named point has moved from its resting
	 * spot. Example: on a 60 by 30 surface ISP4 is (60, -30), so vertices bound to RestingISP4
	 * (48, -24) move by (12, -6).
	 */
	public void modifyModel(Group original) {
		for (String restingPoint : (Set<String>)pointRefMap.keySet()) {
			Point3f np = getNamedPointLocal(restingPoint);
			Point3f rp = getNamedPointLocal("Resting" + restingPoint);
			//get the offset and apply to all points in next line
			float dx = rp.x - np.x, dy = rp.y - np.y, dz = rp.z - np.z;
			// The offset is resting minus current, so subtracting it in applyOffsetToFloats adds
			// current minus resting to each vertex.
			applyOffsetToFloats(original, new Point3f(dx,dy,dz), ((PointVertexRefList)pointRefMap.get(restingPoint)).getReferences());
			this.model3D = original;
		}
	}
	/**
	 * The list must alternate Integer index and String shape name. Each index is the first of
	 * three floats for one vertex, and the new coordinates are written back to that shape's
	 * geometry.
	 */
	public void applyOffsetToFloats(Group original, Point3f p1, ArrayList l) {
		for (Iterator it = l.iterator(); it.hasNext();) {
			int i = ((Integer)it.next()).intValue();
			String name = (String) it.next();
			Shape3D sh = Utility3D.findShape(original, name);
			geometryFloats = ((TriangleArray) sh.getGeometry()).getCoordinatesData().getData();
			geometryFloats[i] -= p1.x;
			geometryFloats[i + 1] -= p1.y;
			geometryFloats[i + 2] -= p1.z;
			((TriangleArray) sh.getGeometry()).setCoordinates(0, geometryFloats);
		}
	}
	/**
	 * Rebuilds the scene-graph branch only when this layer is dirty, but always recurses into the
	 * children afterwards, so a clean parent still lets dirty children redraw.
	 */
	public void draw3D(Group parent, int layerId) {
		if (isNonVisible()) return;
	  	// The dirty flag is cleared before rebuilding, so an exception later in the rebuild does
	  	// not cause a retry on the next pass.
	  	if (isDirty(layerId)) {
			setNotDirty(layerId);
			destroy3D();
			if (draw3D()) {
				entityMainTG = new TransformGroup();
				entityMainT = new Transform3D();

				// The transform is the view matrix multiplied by the entity's world-space matrix,
				// so the entity is placed in world space and then viewed.
				Matrix4f normalMatrix = Xith3DViewTransform.getViewMatrix();
				Matrix4f worldSpaceMat = new Matrix4f();
				worldSpaceMat.setIdentity();
				worldSpaceMat.mul(normalMatrix);
				worldSpaceMat.mul(getEntWorldSpaceMatrix());
				
				entityDebugT = new Transform3D();
				entityDebugT.set((Matrix4f)worldSpaceMat.clone());
				entityMainT.set(worldSpaceMat);
				entityMainTG.setTransform(entityMainT);
				
				iceBranch = new IceBranchGroup(this);
				try {
					// A failure to get the model is logged and replaced by an empty group, so
					// drawing carries on without geometry.
					model3D = get3DModel();
				}catch (Exception e) {
					logger.error("Cant get 3D model", e);
					model3D = new Group();
				}
				// The model is detached from any earlier branch before it is added to the new
				// switch, since a scene-graph node may have only one parent.
				if (model3D != null) model3D.removeFromParentGroup();

				// A branch is only built when selection drawing is forced, the model contains
				// shapes, or the option has more than two auto LODs.
				if (forceDraw3DSelection() || Utility3D.hasShape3D(model3D) || currentOption.getAutoLods().length > 2) {
					genericLODSwitch = new Switch();
					genericLODSwitch.setName("GLODS");
					if (use3DLOD()) {
						applyMaterialsTo3DModel(model3D);
						
						//we do not add the model if we have data lods.
						if (!currentOption.hasDataLODS()) {
							genericLODSwitch.addChild(model3D);
						}

						//add the auto lods
						Group[] subModels = currentOption.getAutoLods();
						for (Group lod : subModels) {
							if (lod != null) {
								Group seedClone = OptionObject.copy3DModel(lod);
								applyMaterialsTo3DModel(seedClone);
								genericLODSwitch.addChild(seedClone);
							}
						}
						genericLODSwitch.setWhichChild(subModels.length-1);
					} else {
						applyMaterialsTo3DModel(model3D);
						if (model3D != null) genericLODSwitch.addChild(model3D);
						genericLODSwitch.setWhichChild(0);
					}
					entityMainTG.addChild(genericLODSwitch);
					// Child 0 is an empty group and child 1 the entity; selecting index 1 shows
					// the entity.
					layer3DSwitch = new Switch();
					layer3DSwitch.addChild(new Group());
					layer3DSwitch.addChild(entityMainTG);
					layer3DSwitch.setWhichChild(1);
					iceBranch.addChild(layer3DSwitch);
					parent.addChild(iceBranch);
					syncSelections();
				}
				
                // Materials are applied to the model again whether or not a branch was built.
                applyMaterialsTo3DModel(model3D);
				
				// The event colour is applied to the whole branch only when that attribute has a
				// value.
				Object eventColor = getAttributeValueAsString("EventColor");
				if (eventColor != null) {
                    applyColor(iceBranch, (String) eventColor);
				}
				// This method searches for all ice objects in the entity and sees if they need to be semi-transparent.
				reload3DTransparencySettings();
	        }
	    }
	    drawChildren3D(parent, layerId);
	}
    /**
     * Returns the parametric copy rather than the option's model, so draw3D renders the stretched
     * vertices.
     */
    public Group get3DModel() {
    	return localModel;
    }
	public float getAOffset() {
		return aOffset;
	}
	public void setAOffset(float offset) {
		aOffset = offset;
	}
	public float getBOffset() {
		return bOffset;
	}
	public void setBOffset(float offset) {
		bOffset = offset;
	}
	public float getCOffset() {
		return cOffset;
	}
	public void setCOffset(float offset) {
		cOffset = offset;
	}
	public float getDOffset() {
		return dOffset;
	}
	public void setDOffset(float offset) {
		dOffset = offset;
	}
	public float getEOffset() {
		return eOffset;
	}
	public void setEOffset(float offset) {
		eOffset = offset;
	}
	public float getFOffset() {
		return fOffset;
	}
	public void setFOffset(float offset) {
		fOffset = offset;
	}
	/**
	 * The width grip is built once here and later drawn, updated, selected and destroyed along
	 * with the entity.
	 */
	public void setupGripPainters() {
		widthGrip = new RelativeAttributeGrip(this, 0);
		widthGrip.setLinkID((byte)100);
	}
	public void draw2D(int layerId, Ice2DContainer iceContainer, SolutionSetting layerSettings) {
		// Children are drawn before the dirty check, so they redraw even when this entity is
		// clean.
		drawChildren2D(layerId, iceContainer, layerSettings);
	    if (isDirty(layerId)) {
	        if (draw2D()) {
	        	if(drawSVGNotFoundBox())
	        		drawBoxIfSVGNotFound(layerId, iceContainer, layerSettings);
	            drawNamedPointsDebug(iceContainer);
	            drawTriggerIndicatorsDebug(iceContainer, null);
	            drawTriggerSpaceDebug(iceContainer, null);
	            drawBoundingCubeNode(iceContainer);
	            drawExtraDebugNode(iceContainer);
	            drawWarning(iceContainer);
                drawQuestionNodes(iceContainer);
	            // destroy2D runs after the debug overlays but before the grip and plan nodes are
	            // added, so those are not removed.
	            destroy2D();
	            widthGrip.draw2D(layerId, iceContainer, layerSettings);
	            // Each plan node is removed from the container before it is replaced, so repeated
	            // redraws do not stack shapes.
	            if(iceNode1 != null) {
	    			iceContainer.removeNode(iceNode1);
	    		}
	    		// Full footprint, white with zero fill opacity, so only its outline shows; the
	    		// three blue strips drawn over it are not selectable.
	    		Rectangle2D.Float thePlan = new Rectangle2D.Float(0, -getYDimension(), getXDimension(), getYDimension());
	    		iceNode1 = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), thePlan);
	    		iceNode1.color = new Color(255,255,255);
	    		iceNode1.fillColor = new Color(255,255,255);
	    		iceNode1.setSemiTransparent(true);
	    		iceNode1.setFillOpacity(0.0f);
	    		
	    		
	    		if(iceNode != null) {
	    			iceContainer.removeNode(iceNode);
	    		}
	    		// The middle strip runs from ISP11.x (a) to ISP7.x (width - d) at full depth. With
	    		// width 48, depth 24 and all offsets 12 it covers x from 12 to 36 and y from -24
	    		// to 0.
	    		Rectangle2D.Float thePlan2 = new Rectangle2D.Float(getNamedPointLocal("ISP11").x, -getYDimension(), getNamedPointLocal("ISP7").x-getNamedPointLocal("ISP11").x, getYDimension());
	    		iceNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), thePlan2);
	    		iceNode.color = new Color(92,173,255);
	    		iceNode.fillColor = new Color(92,173,255);
	    		iceNode.setSemiTransparent(true);
	    		iceNode.setFillOpacity(0.8f);
	    		iceNode.setSelectable(false);
	    		
	    		if(iceNode2 != null) {
	    			iceContainer.removeNode(iceNode2);
	    		}
	    		// The right strip covers x from width - d to width and depth Y + ISP7.y = Y - c.
	    		// With the same numbers it spans y from -24 to -12, leaving the notch area blank.
	    		Rectangle2D.Float thePlan3 = new Rectangle2D.Float(getNamedPointLocal("ISP7").x, -getYDimension(), getNamedPointLocal("ISP5").x-getNamedPointLocal("ISP7").x, getYDimension()+getNamedPointLocal("ISP7").y);
	    		iceNode2 = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), thePlan3);
	    		iceNode2.color = new Color(92,173,255);
	    		iceNode2.fillColor = new Color(92,173,255);
	    		iceNode2.setSemiTransparent(true);
	    		iceNode2.setFillOpacity(0.8f);
	    		iceNode2.setSelectable(false);
	    		
	    		if(iceNode3 != null) {
	    			iceContainer.removeNode(iceNode3);
	    		}
	    		// The left strip covers x from 0 to a with depth Y - b. ISP2.y is -b, so together
	    		// the three strips fill the footprint without either notch.
	    		Rectangle2D.Float thePlan4 = new Rectangle2D.Float(getNamedPointLocal("ISP2").x, -getYDimension(), getNamedPointLocal("ISP11").x-getNamedPointLocal("ISP2").x, getYDimension()+getNamedPointLocal("ISP2").y);
	    		iceNode3 = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), thePlan4);
	    		iceNode3.color = new Color(92,173,255);
	    		iceNode3.fillColor = new Color(92,173,255);
	    		iceNode3.setSemiTransparent(true);
	    		iceNode3.setFillOpacity(0.8f);
	    		iceNode3.setSelectable(false);
	    		
	    		iceContainer.add(iceNode1);
	    		iceContainer.add(iceNode);
	    		iceContainer.add(iceNode2);
	    		iceContainer.add(iceNode3);
	        } else {
	            destroy2D();
	        }
	        // The dirty flag is cleared whether or not anything was drawn, so a disabled 2D view
	        // stays destroyed until the entity is marked dirty again.
	        setNotDirty(layerId);
	    }
	}
	/**
	 * Outline segments kept so drawGVTPlan and destroy2DAsset can remove them before replacing or
	 * discarding them.
	 */
	Ice2DLineNode frontLine = null, sideLineA = null, sideLineB = null, notchLineASideA = null, notchLineBSideA = null,
	notchLineASideB = null, notchLineBSideB = null, backLine = null;
	/**
	 * The eight segments trace a closed loop ISP3, ISP4, ISP5, ISP7, ISP8, ISP11, ISP12, ISP2 and
	 * back to ISP3. With all offsets at zero, the notch segments shrink to zero length or lie
	 * along the back and side edges.
	 */
	protected void drawGVTPlan(int layerId, Ice2DContainer iceContainer) {
		if (frontLine != null && iceContainer.containsNode(frontLine)) iceContainer.removeNode(frontLine);
		if (sideLineA != null && iceContainer.containsNode(sideLineA)) iceContainer.removeNode(sideLineA);
		if (sideLineB != null && iceContainer.containsNode(sideLineB)) iceContainer.removeNode(sideLineB);
		
		if (notchLineASideA != null && iceContainer.containsNode(notchLineASideA)) iceContainer.removeNode(notchLineASideA);
		if (notchLineBSideA != null && iceContainer.containsNode(notchLineBSideA)) iceContainer.removeNode(notchLineBSideA);
		if (notchLineASideB != null && iceContainer.containsNode(notchLineASideB)) iceContainer.removeNode(notchLineASideB);
		if (notchLineBSideB != null && iceContainer.containsNode(notchLineBSideB)) iceContainer.removeNode(notchLineBSideB);
		if (backLine != null && iceContainer.containsNode(backLine)) iceContainer.removeNode(backLine);
		
		frontLine = new Ice2DLineNode("Worksurface", this, getEntWorldSpaceMatrix(), getNamedPointLocal("ISP3"), getNamedPointLocal("ISP4"));
		frontLine.setVisible(true);
		iceContainer.add(frontLine);
		
		sideLineA = new Ice2DLineNode("Worksurface", this, getEntWorldSpaceMatrix(), getNamedPointLocal("ISP3"), getNamedPointLocal("ISP2"));
		sideLineA.setVisible(true);
		iceContainer.add(sideLineA);
		
		sideLineB = new Ice2DLineNode("Worksurface", this, getEntWorldSpaceMatrix(), getNamedPointLocal("ISP5"), getNamedPointLocal("ISP4"));
		sideLineB.setVisible(true);
		iceContainer.add(sideLineB);
		
		notchLineASideA = new Ice2DLineNode("Worksurface", this, getEntWorldSpaceMatrix(), getNamedPointLocal("ISP2"), getNamedPointLocal("ISP12"));
		notchLineASideA.setVisible(true);
		iceContainer.add(notchLineASideA);
		
		notchLineBSideA = new Ice2DLineNode("Worksurface", this, getEntWorldSpaceMatrix(), getNamedPointLocal("ISP12"), getNamedPointLocal("ISP11"));
		notchLineBSideA.setVisible(true);
		iceContainer.add(notchLineBSideA);
		
		notchLineASideB = new Ice2DLineNode("Worksurface", this, getEntWorldSpaceMatrix(), getNamedPointLocal("ISP5"), getNamedPointLocal("ISP7"));
		notchLineASideB.setVisible(true);
		iceContainer.add(notchLineASideB);
		
		notchLineBSideB = new Ice2DLineNode("Worksurface", this, getEntWorldSpaceMatrix(), getNamedPointLocal("ISP7"), getNamedPointLocal("ISP8"));
		notchLineBSideB.setVisible(true);
		iceContainer.add(notchLineBSideB);
		
		backLine = new Ice2DLineNode("Worksurface", this, getEntWorldSpaceMatrix(), getNamedPointLocal("ISP8"), getNamedPointLocal("ISP11"));
		backLine.setVisible(true);
		iceContainer.add(backLine);
		
	}
	/**
	 * A null grip means the entity updates its own width grip. The grip spans at mid-depth from
	 * the left edge to x = getWidth(), at the geometric centre's height, and nothing happens until
	 * a geometric centre exists.
	 */
	public void updateGrips(BasicAttributeGrip grip) {
		// hard coding attributes for simplicity
		if (getGeometricCenterPointWorld() != null && (grip == null || grip.equals(widthGrip))) { //if grip is null, have the entity update itself on how
																							  //to display the grip and where to place in canvas
			AttributeGripPoint agp = new AttributeGripPoint(getAttributeObject("Worksurface_Width"));
			widthGrip.updateGrip(agp);
			widthGrip.setLocation(new Point3f(getWidth(), -getYDimension()/2, getGeometricCenterPointWorld().z));
			widthGrip.setAnchorLocation(new Point3f(0, -getYDimension()/2, getGeometricCenterPointWorld().z));
		}
	}
	/**
	 * Returns one grip point per allowed width value and an empty set when there is no geometric
	 * centre, another grip is passed or the attribute is missing. grip must not be null once a
	 * centre exists.
	 */
	public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip) {
		SortedSet agpList = new TreeSet();
		//get attribute and add each position for particular attribute to a list
		if (getGeometricCenterPointWorld() != null && grip.equals(widthGrip)) {
			Attribute attrib = getAttributeObject("Worksurface_Width");
			if (attrib != null) {
			Vector triggerAttributeList = getCurrentType().getPossibleOptionVector();	
			Vector higherAttributes = new Vector();
			float zOffSet = getGeometricCenterPointWorld().z;
			//we have to consider attributes of a higher priority
			Collection attribs = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities("Worksurface_Width", this, higherAttributes, triggerAttributeList);
			for (Iterator it = attribs.iterator(); it.hasNext();) {
				String value = (String) it.next();
				Attribute newA = (Attribute)attrib.clone();
				newA.setCurrentValueAsString(value);
				
				// The value is truncated to whole units for the grip position and key, for example
				// "60.75" gives x = 60.
				int xOffSet = (int) Float.parseFloat(value);
				Point3f point = new Point3f(xOffSet, -getYDimension()/2, zOffSet);
				AttributeGripPoint newPoint = new AttributeGripPoint(point, xOffSet, new Attribute[]{newA});
				
				agpList.add(newPoint);
			}
			}
		}
		return agpList;
	}
	/**
	 * Fields are nulled after removal so a later drawGVTPlan does not try to remove nodes that are
	 * no longer in any container.
	 */
	public void destroy2DAsset() {
		super.destroy2DAsset();
		if(frontLine != null) frontLine.removeFromParent();
		if(sideLineA != null) sideLineA.removeFromParent();
		if(sideLineB != null) sideLineB.removeFromParent();
		if(notchLineASideA != null) notchLineASideA.removeFromParent();
		if(notchLineBSideA != null) notchLineBSideA.removeFromParent();
		if(notchLineASideB != null) notchLineASideB.removeFromParent();
		if(notchLineBSideB != null) notchLineBSideB.removeFromParent();
		if(backLine != null) backLine.removeFromParent();
		frontLine = null;
		sideLineA = null;
		sideLineB = null;
		notchLineASideA = null;
		notchLineBSideA = null;
		notchLineASideB = null;
		notchLineBSideB = null;
		backLine = null;
		
		if(iceNode2 != null) iceNode2.removeFromParent();
		if(iceNode1 != null) iceNode1.removeFromParent();
		if(iceNode3 != null) iceNode3.removeFromParent();
		
		widthGrip.destroy2DAsset();
	}
	
	/**
	 * Always false, so the user cannot delete a worksurface directly.
	 */
	public boolean isUserDeletable() {
		return false;
	}
	public List<BasicAttributeGrip> getGrips() {
		List<BasicAttributeGrip> list = new LinkedList<BasicAttributeGrip>();
		list.add(widthGrip);
		return list;
	}
	/**
	 * The grip's selection is set before the entity's own, so both change together.
	 */
	public void setSelected(boolean selected, Solution activeSolution) {
		widthGrip.setSelected(selected);
		super.setSelected(selected, activeSolution);
	}
	/**
	 * Only "P1" is adjusted: the base value is scaled by the length, and a notch adds 100. For
	 * example, length 48 and a base of 2.5 give 120, or 220 when notched.
	 */
	public float getAttributeValueAsFloat(String attributeID) {
		if ("P1".equals(attributeID)) {
			float value = getLength() * super.getAttributeValueAsFloat(attributeID);
			if (isNotched) value += 100;
			return value;
		}
		return super.getAttributeValueAsFloat(attributeID);
	}
	/**
	 * A notched surface gets " With Notch" appended to the inherited description, based on the
	 * flag from the last offset calculation.
	 */
	public String getDescription() {
		String s = super.getDescription();
		if (isNotched) s += " With Notch";
		return s;
	}
}
