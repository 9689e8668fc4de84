/*
 * Shows a draggable grip for a grip controller: a cube or sphere marker plus a dashed line from
 * the controller's anchor to its location. Both sit under this group, whose transform is the view
 * matrix times the entity's world matrix. A drag runs in three steps. highlight(true) calls
 * mousePressed and recolours the grip, applyControl(Ray) intersects the pick ray with a plane and
 * sends each hit to mouseDragged, and completeControl sends mouseReleased with the last hit. The
 * marker geometry for each shape type is held in static fields and shared by every grip of that
 * type. updateGripLocation must run after the controller moves.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.awt.event.MouseEvent;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icescenegraph.geometry.primitives.SphereGeneration;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.jagatoo.opengl.enums.TestFunction;
import org.openmali.spatial.bodies.Plane;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TransparencyAttributes;

public class GripShape3D extends TransformGroup implements Controller3D {

	/**
	 * The marker shape, placed under cubeTG and named "ACTRL".
	 */
	private Shape3D controllerShape;

	/**
	 * Offset of the marker from this group's origin. It holds controller.getLocation() and is
	 * applied to cubeTG only in updateGripLocation, so until that runs the marker sits at the
	 * origin.
	 */
	private Transform3D cubeT= new Transform3D();

	private TransformGroup cubeTG= new TransformGroup();

	private Colorf normalColor;

	/**
	 * Shared by every grip; highlight paints the grip in this colour.
	 */
	private static Colorf highliteCOlor= new Colorf((float)0.,(float).75,(float)1.0);

	private static Colorf lineColor=new Colorf((float)0.,(float)0.,(float)0.);

	private TransformableEntity ent = null;

	private BasicAttributeGrip controller = null;

	/**
	 * Last ray/plane hit from applyControl(Ray), used as the point for mouseReleased and later
	 * mousePressed calls. It stays null until the first drag.
	 */
	private Point3f mousePt = null;


	private Shape3D line = null;

	/**
	 * World z of the controller's anchor, set in updateGripLocation. applyControl(Ray) uses it as
	 * the height of the horizontal drag plane for every group except 1. It starts at 0.
	 */
	private float intersectPlaneHeight = 0;

	/**
	 * Two-vertex geometry of the anchor line. addLine creates it and updateLine rewrites it in
	 * place, so updateLine depends on addLine having run (the constructor calls it).
	 */
	private LineArray lineCoords;
	/**
	 * Ctrl state captured by applyControl(Point3f, Solution, MouseEvent), then passed to each
	 * controller mouse callback.
	 */
	private boolean control;

	public final static Colorf NORMAL_COLOR_DEFAULT = new Colorf(0.f,0.25f,1.f);

	/**
	 * Created lazily by getShapeWithSharedGeometry on first use of each shape type.
	 */
	private static Geometry sphereShapeGeometry = null;
	private static Geometry cubeShapeGeometry = null;

	/**
	 * Defaults the marker to a cube.
	 */
	public GripShape3D(TransformableEntity ent,BasicAttributeGrip controller, final Colorf normalColor){
		this(ent, controller, GripShapeType.CUBE_SHAPE_TYPE, normalColor);
	}

	public GripShape3D(TransformableEntity ent,BasicAttributeGrip controller, GripShapeType gripShapeType, final Colorf normalColor){
		this.normalColor = normalColor;
		controllerShape = getShapeWithSharedGeometry(gripShapeType);
		control=false;
		this.controller = controller;
		this.ent = ent;

		Appearance tempAppearance = new Appearance();
		// The red colour set here is followed by Utility3D.traverseSetColor with normalColor at
		// the end of the constructor.
		PolygonAttributes tempPA = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0.f);
		RenderingAttributes tempRA = Ice3dAppearance.getNewOrExistingRenderingAttributes(false,true,0.f, TestFunction.ALWAYS);
		ColoringAttributes tempCA = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(1.f,0.f,0.f),ColoringAttributes.NICEST);
		// The width 15 passed here is replaced by 5 on the next line.
		LineAttributes tempLA = new LineAttributes(15, LineAttributes.PATTERN_SOLID, false);
		tempLA.setLineWidth(5.f);
		TransparencyAttributes tempTA = Ice3dAppearance.getNewOrExistingTransparencyAttributes(0.1f);

		tempAppearance.setPolygonAttributes(tempPA);
		tempAppearance.setRenderingAttributes(tempRA);
		tempAppearance.setColoringAttributes(tempCA);
		tempAppearance.setLineAttributes(tempLA);
		tempAppearance.setTransparencyAttributes(tempTA);


		controllerShape.setAppearance(tempAppearance);

		cubeTG.addChild(controllerShape);


		addChild(cubeTG);

		// The group transform is view times entity world matrix, so children are given in the
		// entity's local frame. cubeT is reset here but not applied to cubeTG.
		cubeT.setIdentity();
		Transform3D entTransform = new Transform3D(ent.getEntWorldSpaceMatrix());
		Transform3D viewTransform = new Transform3D();
		viewTransform.setIdentity();
		viewTransform.mul(new Transform3D(Xith3DViewTransform.getViewMatrix()));
		viewTransform.mul(entTransform);

		cubeT.setTranslation(new Vector3f(0.f,0.f,0.f));
		controllerShape.setName("ACTRL");
		setTransform(viewTransform);
		Utility3D.traverseSetColor(this,normalColor);
		addLine(controller.getAnchorLocation(), controller.getLocation());
	}

	/**
	 * Returns a fresh Shape3D on each call, but its geometry object is shared. Any value other
	 * than SPHERE_SHAPE_TYPE falls through to the cube. A null type throws NullPointerException in
	 * the switch.
	 */
	public static Shape3D getShapeWithSharedGeometry(GripShapeType gripShapeType){
		Shape3D newShape = new Shape3D();

		switch(gripShapeType){
			case SPHERE_SHAPE_TYPE:
				if(sphereShapeGeometry==null){
	            	sphereShapeGeometry = Utility3D.createSphereOrHemiGeometry(SphereGeneration.SphereType.SPHERE, 2.0d, null, true).getGeometry();
	            }
				newShape.setGeometry(sphereShapeGeometry);
				break;
			case CUBE_SHAPE_TYPE:
			default:
				if(cubeShapeGeometry==null){
            		cubeShapeGeometry = Utility3D.createCubeGeometry(4.0).getGeometry();
	            }
    			newShape.setGeometry(cubeShapeGeometry);
    			break;
		}

		return newShape;
	}

	public void addLine(Point3f groupCenterWorld, Point3f centerWorld){
		// Copies both points, so the caller's objects never become part of the geometry.
		final Point3f lineCoords[] = new Point3f[]{
				new Point3f(groupCenterWorld.x, groupCenterWorld.y, groupCenterWorld.z),
				new Point3f(centerWorld.x,centerWorld.y,centerWorld.z)
		};
		RenderingAttributes renderingAttributesLook = Ice3dAppearance.getNewOrExistingRenderingAttributes(false,true,0.f, TestFunction.ALWAYS);
		this.lineCoords = new LineArray(lineCoords.length);
		this.lineCoords.setCoordinates(0, net.dalmedex.vecmath.MathLibraryConversions.toXithArrayPoint3f(lineCoords));
		Appearance app = new Appearance();
		ColoringAttributes colorAttributes = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(0.2f,0.2f,0.2f));
		LineAttributes lineAttr = new LineAttributes(1.f, LineAttributes.PATTERN_DASH, true);
		app.setRenderingAttributes(renderingAttributesLook);
		app.setColoringAttributes(colorAttributes);
		app.setLineAttributes(lineAttr);
		app.setTransparencyAttributes(Ice3dAppearance.getNewOrExistingTransparencyAttributes(0.1f));
		line = new Shape3D(this.lineCoords);
		line.setAppearance(app);
		line.setName("Line");
		// Added to this group rather than cubeTG, so the line is not shifted by cubeT. Its
		// endpoints stay in the same frame as the controller's anchor and location.
		addChild(line);
	}

	/**
	 * Order: rewrite the line, rebuild the marker offset, refresh the group's view times entity
	 * transform, then update the drag-plane height.
	 */
	public void updateGripLocation(){

		updateLine(controller.getAnchorLocation(), controller.getLocation());


		cubeT.setIdentity();
		cubeT.setTranslation(new Vector3f(controller.getLocation().x,controller.getLocation().y,controller.getLocation().z));
		Transform3D entTransform = new Transform3D(ent.getEntWorldSpaceMatrix());
		Transform3D viewTransform = new Transform3D();
		viewTransform.setIdentity();
		viewTransform.mul(new Transform3D(Xith3DViewTransform.getViewMatrix()));
		viewTransform.mul(entTransform);
		setTransform(viewTransform);
		cubeTG.setTransform(cubeT);
		// The plane height is only refreshed when the entity reports a geometric centre; otherwise
		// the previous value (initially 0) is kept.
		if(ent.getGeometricCenterPointWorld()!=null){
			final Point3f pt = controller.getAnchorLocation();
			setIntersectPlaneHeight(ent.convertPointToWorldSpace(pt).z);
		}

	}

	@Override
	public void setWorldLocation(Point3f point) {

	}

	@Override
	public void applyControl(Point3f point, Solution solution, MouseEvent e) {

		// If the controller no longer shows in 3D, the grip detaches itself from its parent here.
		if(!controller.isShow3D()){
			removeFromParentGroup();
		}


		control=e.isControlDown();


	}

	@Override
	public void applyControl(Ray ray) {
		// Chooses the drag plane in the scene-graph frame, where a world point (x, y, z) is stored
		// as (x, z, -y). For groups other than 1 it is the horizontal plane y =
		// intersectPlaneHeight through three fixed points at that height. For group 1 it passes
		// through the anchor, the location and a third point built from the entity's rotation.
		Plane collisionPlane = null;
		if(controller.getGroup()!=1){
			collisionPlane = Utility3D.createPlane(new Point3f(0.f,intersectPlaneHeight,0.f), new Point3f(1f,intersectPlaneHeight,1f), new Point3f(-1f,intersectPlaneHeight,1f));
		}
		else{
			Point3f worldSpacePt1 = controller.getWorldSpaceAnchorLocation();
			Point3f worldSpacePt2 = controller.getWorldSpaceLocation();
			// The third point starts as the anchor moved 10 along x. It is copied before the nudge
			// below, so it uses the un-nudged anchor.
			Point3f worldSpacePtYDiff = new Point3f(worldSpacePt1);
			worldSpacePtYDiff.x+=10;
			// If anchor and location coincide within 0.02, the anchor is raised 1 in z so the
			// plane still gets two distinct points. For example, anchor (0,0,0) and location
			// (0.01,0,0) give an anchor of (0,0,1).
			if(MathUtilities.isSamePoint(worldSpacePt1, worldSpacePt2,0.02f))worldSpacePt1.z+=1;
			Point3f yWorldPoint = MathUtilities.rotatePoint(worldSpacePt1, worldSpacePtYDiff, ent.getRotationWorldSpace());
			collisionPlane = Utility3D.createPlane(new Point3f( worldSpacePt1.x,worldSpacePt1.z, -worldSpacePt1.y),new Point3f( worldSpacePt2.x,worldSpacePt2.z, -worldSpacePt2.y),new Point3f(  yWorldPoint.x,yWorldPoint.z,-yWorldPoint.y));
		}
		final Point3f intersectPt = new Point3f();
		MathLibraryConversions.rayIntersectionParametric(collisionPlane, ray.getBasePoint(), ray.getDirection(), intersectPt);
		// Maps the hit back from the scene-graph frame: render (x, y, z) becomes world (x, -z, y).
		// For example, world (1,2,3) is sent as (1,3,-2) and returns as (1,2,3).
		final Point3f coolIntersectPt = new Point3f(intersectPt.x,-intersectPt.z,intersectPt.y);
		controller.mouseDragged(control,coolIntersectPt);
		mousePt = coolIntersectPt;
	}

	@Override
	public void completeControl(Solution solution) {
		// Releases at the last dragged point, then restores the colour without issuing another
		// mousePressed.
		controller.mouseReleased(control, mousePt);
		highlight(false, false);

	}


	@Override
	public void highlight(boolean highLite) {
		// The interface form always counts as a click, so it calls mousePressed before
		// recolouring.
		highlight(highLite,true);
	}

	public void highlight(boolean highLite,boolean clicked){

		if(clicked){
			controller.mousePressed(control,true,mousePt);
		}

		if(highLite){
			Utility3D.traverseSetColor(this,highliteCOlor);
		}
		else{
			// A selected controller keeps the highlight colour when un-highlighted.
			if(!controller.isSelected()){
				Utility3D.traverseSetColor(this,normalColor);
			}
		}
	}

	public void setIntersectPlaneHeight(float intersectPlaneHeight) {
		this.intersectPlaneHeight = intersectPlaneHeight;
	}


	/**
	 * Moves both endpoints of the existing line without creating a new shape; it copies the points
	 * as addLine does.
	 */
	public void updateLine(Point3f groupCenterWorld, Point3f centerWorld){
		final Point3f lineCoords[] = new Point3f[]{
				new Point3f(groupCenterWorld.x, groupCenterWorld.y, groupCenterWorld.z),
				new Point3f(centerWorld.x,centerWorld.y,centerWorld.z)
		};
		this.lineCoords.setCoordinates(0, net.dalmedex.vecmath.MathLibraryConversions.toXithArrayPoint3f(lineCoords));
	}


	/**
	 * The shape used to draw a grip.
	 */
	public static enum GripShapeType {
		SPHERE_SHAPE_TYPE,
		CUBE_SHAPE_TYPE

	};
}
