/*
 * Keeps a worksurface's snapping points and edges in world space, derives its 2D bounds from them,
 * and builds and moves its 3D model. Changes to the base point or rotation rebuild a
 * translate-then-rotate affine transform and push it through the world snapping data, so edges and
 * points follow the entity. solve() reloads named points and rebuilds the snap data only when the
 * current option changes by reference. draw3D rebuilds the scene nodes when dirty, and
 * realTime3DSnap later rewrites the transform of the objFinalGroup that draw3D last attached.
 */
package net.lanmerex.icelib.main.worksurface;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.Cross3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.SnapTransformData;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;

public abstract class Worksurface
extends TransformableEntity
implements SnappableEntityInterface{

	/**
	 * Minimap-scaled bounds written in place by setBounds; getBoundingShape and getBoundingRect
	 * both hand out this same mutable object.
	 */
	private   Rectangle worksurfaceBounds  = new Rectangle();
	/**
	 * Unscaled bounds; setRealBounds replaces this object on every call, so a rectangle fetched
	 * earlier is not updated.
	 */
	private   Rectangle realBounds  = new Rectangle();

	/**
	 * Rebuilt by populateSnapData and populateSnapDataTwo; the two lists below are cached
	 * references taken from it at that time.
	 */
	private   WorldSnappingData worldSnappingData;
	private   ArrayList worldSpaceSnappingEdges;
	private   ArrayList worldSpaceSnappingPoints;

	/**
	 * Padding added on each side of the bounds, so width and height grow by twice this value.
	 */
	public static final float SNAP_BOUND_EXTRA_SIZE = 2.0f;

	/**
	 * transform is always translate concatenated with rotation, so a point is rotated about the
	 * local origin first and then translated.
	 */
	private   AffineTransform translateTransform = new AffineTransform();
	private   AffineTransform transform = new AffineTransform();
	private   AffineTransform rotationTransform = new AffineTransform(); 

	/**
	 * Replaced by draw3D with the group holding the model; realTime3DSnap rewrites its transform.
	 */
	protected TransformGroup  objFinalGroup      = new TransformGroup();
	protected Transform3D     objFinalTransform  = new Transform3D();

	/**
	 * Cached result; isFree recomputes it from the edges, and setFree only shows through when
	 * there are no edges.
	 */
	private   boolean free                = true;
	private   boolean isSnapHide          = false;

	private   Point3f snapCenterPoint = new Point3f();

	/**
	 * Option whose named points and snap data were last loaded; solve compares it by reference to
	 * detect an option change.
	 */
	private  OptionObject oldOption                    = null; 
	
	public Worksurface(String name, TypeObject worksurfaceType, OptionObject defaultOption){
		super(name, worksurfaceType, defaultOption);
		
		// Named points must be copied before populateSnapData, because the world snapping data is
		// built from the named points map.
		addExtentsNamedPointsVector();
		copyNamePointsFromOption();
		populateSnapData();
		
		// Recording the starting option stops the first solve from rebuilding snap data unless the
		// option has changed since.
		oldOption = currentOption;    
	}

	private Vector extentsNamedPointsVector = new Vector();

	/**
	 * Appends the five extent point names used by calculateDimensionsCenterPoint; calling it again
	 * appends duplicates.
	 */
	public void addExtentsNamedPointsVector() {
		extentsNamedPointsVector.add("P1");
		extentsNamedPointsVector.add("P2");
		extentsNamedPointsVector.add("P3");
		extentsNamedPointsVector.add("P4");
		extentsNamedPointsVector.add("P5");
	}
	public void populateSnapData(){

		// A null option or snap data raises a NullPointerException, which falls back to empty
		// point and edge lists; the catch also covers any NullPointerException thrown inside the
		// WorldSnappingData constructor.
		try{
			this.worldSnappingData=new WorldSnappingData(this.getSnapData().getSnappingPoints(),this.getSnapData().getSnappingEdges(), getNamedPointsHashMap()); 
		}
		catch(NullPointerException npe){
			this.worldSnappingData=new WorldSnappingData(new Vector(), new Vector(), getNamedPointsHashMap()); 
		}
		this.worldSnappingData.setOwner(this);
		worldSpaceSnappingEdges = worldSnappingData.getWorldSnappingEdges();
		worldSpaceSnappingPoints=worldSnappingData.getWorldSnappingPoints();
	}
	public void populateSnapDataTwo(){
		// Must run before the edge list is replaced, since it unlinks partners through the old
		// edges; otherwise those partners would stay linked to edges this entity no longer holds.
		this.freeAllEdges();	

		try{
			// Unlike populateSnapData this also passes the world named points; the fallback below
			// uses the three-argument form.
			this.worldSnappingData=new WorldSnappingData(this.getSnapData().getSnappingPoints(),this.getSnapData().getSnappingEdges(), getNamedPointsHashMap(),getWorldNamedPointsHashMap()); 
		}
		catch(NullPointerException npe){
			this.worldSnappingData=new WorldSnappingData(new Vector(), new Vector(), getNamedPointsHashMap()); 
		}
		this.worldSnappingData.setOwner(this);
		worldSpaceSnappingEdges = worldSnappingData.getWorldSnappingEdges();
		worldSpaceSnappingPoints=worldSnappingData.getWorldSnappingPoints();
		// Re-applying the current base point and rotation moves the freshly built snap data into
		// world position.
		this.setBasePoint(this.getBasePoint3f());//Resetting the base point so that all the snapping points get translated properly
		this.changeRotation(this.getRotation());
		SnapSetEntity ss=this.getSnapSet();
		if (ss != null) {
			ss.getSnappableChildren();
			// With a snap set present, coincident edges inside it are resolved again against the
			// new edges.
			ss.solveInternalCoincidences((SnappableEntityInterface)this);
		}	       
	}


	/**
	 * Applies the given transform to every cached edge and point; null lists are skipped.
	 */
	public void transformWorldSnapData(AffineTransform aT){
		if (worldSpaceSnappingEdges != null)
			for (SnappingEdge snappingEdge : (ArrayList<SnappingEdge>)worldSpaceSnappingEdges)
				snappingEdge.transformToWorld(aT);
		if (worldSpaceSnappingPoints != null)
			for (net.lanmerex.icelib.main.snapping.SnapPoint snappingPoint : (ArrayList<net.lanmerex.icelib.main.snapping.SnapPoint>) worldSpaceSnappingPoints)
				snappingPoint.transformToWorld(aT);
	}
	/**
	 * Passes transform and the entity world matrix to MathUtilities.setAffineTransform, then
	 * transforms through worldSnappingData rather than the cached lists, with no null guard.
	 */
	public void transformWorldSnapData (){
		MathUtilities.setAffineTransform (transform, getEntWorldSpaceMatrix ());	
		worldSnappingData.transformWorldSnapData (transform);
	}

	/**
	 * Takes the min and max of every edge endpoint, pads by SNAP_BOUND_EXTRA_SIZE and scales.
	 * Example: edges spanning x 10..70 and y 0..30 at scale 0.5 give x=(10-2)*0.5=4, y=-1,
	 * w=(60+4)*0.5=32, h=17, so the snap center is (20, 7.5).
	 */
	public void setBounds(float minimapScale){

		float startLargestX = -Float.MAX_VALUE;
		float startLargestY = -Float.MAX_VALUE;
		float startSmallestX = Float.MAX_VALUE;
		float startSmallestY = Float.MAX_VALUE;

		for (SnappingEdge snappingEdge : (ArrayList<SnappingEdge>)worldSpaceSnappingEdges ) {

			net.lanmerex.icelib.main.snapping.SnapPoint startPoint = snappingEdge.getStartPoint();
			net.lanmerex.icelib.main.snapping.SnapPoint endPoint = snappingEdge.getEndPoint();

			// Coordinates are truncated toward zero before comparison, so 10.9 counts as 10 and
			// -0.5 as 0.
			int startX = (int)startPoint.getWorldPoint().x;
			int startY = (int)startPoint.getWorldPoint().y;
			int endX = (int)endPoint.getWorldPoint().x;
			int endY = (int)endPoint.getWorldPoint().y;

			if (startX < startSmallestX)
				startSmallestX = startX;

			if (endX < startSmallestX)
				startSmallestX = endX;

			if (startY < startSmallestY)
				startSmallestY = startY;

			if (endY < startSmallestY)
				startSmallestY = endY;

			if (endX > startLargestX)
				startLargestX = endX;

			if (startX > startLargestX)
				startLargestX = startX;

			if (endY > startLargestY)
				startLargestY = endY;

			if (startY > startLargestY)
				startLargestY = startY;

		}

		// With no edges the sentinels remain at plus or minus Float.MAX_VALUE and the int casts
		// clamp to the int range.
		int x = (int) ((startSmallestX - SNAP_BOUND_EXTRA_SIZE) * minimapScale);
		int y = (int) ((startSmallestY - SNAP_BOUND_EXTRA_SIZE) * minimapScale);
		int w = (int) ((startLargestX - startSmallestX + 2 * SNAP_BOUND_EXTRA_SIZE) * minimapScale);
		int h = (int) ((startLargestY - startSmallestY + 2 * SNAP_BOUND_EXTRA_SIZE) * minimapScale);

		worksurfaceBounds.setBounds(x, y, w, h);
		setSnapCenterPoint(new Point3f(((float)worksurfaceBounds.getCenterX()), (float)worksurfaceBounds.getCenterY(), 0));

	}

	/**
	 * Same extent scan as setBounds without the minimap scale; x 10..70 gives x=8 and w=64.
	 */
	public void setRealBounds(){
		realBounds=new Rectangle();
		float startLargestX = -Float.MAX_VALUE;
		float startLargestY = -Float.MAX_VALUE;
		float startSmallestX = Float.MAX_VALUE;
		float startSmallestY = Float.MAX_VALUE;

		for (SnappingEdge snappingEdge : (ArrayList<SnappingEdge>)worldSpaceSnappingEdges ) {

			net.lanmerex.icelib.main.snapping.SnapPoint startPoint = snappingEdge.getStartPoint();
			net.lanmerex.icelib.main.snapping.SnapPoint endPoint = snappingEdge.getEndPoint();

			int startX = (int)startPoint.getWorldPoint().x;
			int startY = (int)startPoint.getWorldPoint().y;
			int endX = (int)endPoint.getWorldPoint().x;
			int endY = (int)endPoint.getWorldPoint().y;

			if (startX < startSmallestX)
				startSmallestX = startX;

			if (endX < startSmallestX)
				startSmallestX = endX;

			if (startY < startSmallestY)
				startSmallestY = startY;

			if (endY < startSmallestY)
				startSmallestY = endY;

			if (endX > startLargestX)
				startLargestX = endX;

			if (startX > startLargestX)
				startLargestX = startX;

			if (endY > startLargestY)
				startLargestY = endY;

			if (startY > startLargestY)
				startLargestY = startY;

		}

		int x = (int) (startSmallestX - SNAP_BOUND_EXTRA_SIZE);
		int y = (int) (startSmallestY - SNAP_BOUND_EXTRA_SIZE);
		int w = (int) (startLargestX - startSmallestX + 2 * SNAP_BOUND_EXTRA_SIZE);
		int h = (int) (startLargestY - startSmallestY + 2 * SNAP_BOUND_EXTRA_SIZE);
		realBounds.setBounds(x, y, w, h);
	}

	@Override
	public abstract SnapSetEntity getSnapSet();

	@Override
	public abstract Object  clone();

	/**
	 * Returning false routes draw3D to its own model-building path instead of the superclass one.
	 */
	public boolean useTransformablesDraw3D() {
		return false;
	}

	public String getDefaultLayerName() {
		return "Worksurface";
	}

	public void draw3D(Group trans, int flags){

		if (IceApp.TEXTURE_DEBUG) {
			System.out.println("WorkSurface Draw3d, Class: " + this.getClass() + " " + useTransformablesDraw3D());		
		}
		if (useTransformablesDraw3D()) {
			super.draw3D(trans, flags);
		} else {
			// Scene nodes are rebuilt only when the flags mark this entity dirty; children are
			// drawn either way.
			if (isDirty (flags)) {

				// Read before destroy3D so visibility is checked against the layer the old nodes
				// belonged to.
				String previousLayerNode = getLayerName();

				destroy3D ();

				if (isLayerVisible3D(previousLayerNode)) {
					
					Point3f localCadip = getWorldNamedPointsHashMap().get("CADIP");
					if (localCadip == null) {
						localCadip = new Point3f(0,0,0);
					}
					
					entityMainT       = new Transform3D();
					
					Matrix4f cameraTrans = Xith3DViewTransform.getViewMatrix();
					Matrix4f tempMat = new Matrix4f();
					// Identity times camera is the camera matrix; multiplying by the world matrix
					// next makes the world transform apply to points first.
					tempMat.setIdentity();
					tempMat.mul(cameraTrans);
					tempMat.mul(getEntWorldSpaceMatrix());
					
										
					entityDebugTG     = new TransformGroup();
					debugSwitch       = new Switch();
					entityDebugT      = new Transform3D();
					entityDebugT.set(   (Matrix4f)tempMat.clone() );
					entityDebugTG.setTransform(entityDebugT);
					
					model3D = new Group();
					iceBranch = new IceBranchGroup(this);
	
					model3D = currentOption.get3dModelHack();
					model3D = currentOption.correctModelTextureMapping(model3D);
					
					if (IceApp.TEXTURE_DEBUG) {
						System.out.println("Model " + model3D);

					}
					Vector matchedShapes = new Vector();
					// Shapes whose names contain _UV3 take a material chosen by the text after the
					// last underscore in the name, e.g. EdgeTrimFinish.
					Vector uvThrees = Utility3D.findShapesBySubstring (model3D, "_UV3", matchedShapes);					
					if (uvThrees.size() > 0) {
						IceMaterial mat = null;
						for (Iterator iterator = uvThrees.iterator(); iterator.hasNext();) {
							Shape3D lshape= (Shape3D)iterator.next();
							if (IceApp.TEXTURE_DEBUG) {
								System.out.println("Worksurface.draw3D(): traversing uvThrees: " + lshape.getName());
							}
							String name = lshape.getName();
							String sig = name.substring(name.lastIndexOf("_") + 1, name.length());
							if (sig == null) {
								System.err.println("ERROR [Worksurface:draw3D] Could not find finish signature");
							} 
							mat = getIceMaterial(sig);
							if (IceApp.TEXTURE_DEBUG) {
								System.out.println("WorkSurface.draw3D(): Got surface finish: " + sig + " " + mat);
							}
							if (mat != null ) {
								if (mat.getMaterialName().equalsIgnoreCase("Letter_F_Material")) {
									if (sig.equalsIgnoreCase("EdgeTrimFinish")) {
										// Letter F edge trim takes the surface finish material instead.
										mat = getIceMaterial("SurfaceFinish");
									}
								}
							}
							if (mat!=null) mat.applyTo(lshape);
						}
					}
		
					model3D.setName("model3D");
		
					objFinalGroup = new TransformGroup();
					model3D.removeFromParentGroup();
					objFinalTransform.setIdentity();
					objFinalGroup.addChild(model3D);
		
		
					// Final model transform is camera times world times the entity ASE transform,
					// reusing tempMat after the debug transform was taken from a clone of it.
					tempMat.setIdentity();
					tempMat.mul(cameraTrans);
					tempMat.mul(getEntWorldSpaceMatrix());
					tempMat.mul(getEntityASETransformMatrix());
					Transform3D t1 = new Transform3D(tempMat);	        		        	
		
					objFinalTransform.mul(t1);
	
					objFinalGroup.setTransform(objFinalTransform);
	
					iceBranch.setName("IceBranch : " + getId());
					// Child 0 is an empty group and child 1 the model; selecting 1 shows the
					// model.
					layer3DSwitch = new Switch();
					layer3DSwitch.addChild(new Group());
					layer3DSwitch.addChild(objFinalGroup);
					layer3DSwitch.setWhichChild(1);
					layer3DSwitch.removeFromParentGroup();
					iceBranch.addChild(layer3DSwitch);
					iceBranch.removeFromParentGroup();
					trans.addChild(iceBranch);
					if (cross3DIsVisible())
					{
					entityDebugTG.addChild(new Cross3D (new Vector3f(0, 0, 0), new Vector3f(5,5,5), new Colorf(1,1,0)));
       		 		}
       		 		if (boundingCube3DIsVisible())
       		 		{
       		 			entityDebugTG.addChild(new Ice3DBoundingCube (getBoundingCube()));
       		 		}
					entityDebugTG.removeFromParentGroup();
					debugSwitch.addChild(entityDebugTG);
					// Selecting child 1, the empty group, keeps the debug cross and cube hidden
					// until another child is selected.
					debugSwitch.addChild(new Group());
					debugSwitch.setWhichChild(1);
					debugSwitch.removeFromParentGroup();
					iceBranch.addChild(debugSwitch);
				}
				// Runs even when the layer is hidden, so a hidden layer is not rebuilt until it is
				// marked dirty again.
				syncSelections(); 
				setNotDirty (flags);
			}
			drawChildren3D(trans, flags);
		}
	}
	
	/**
	 * Box centered on the local geometric center, or on the origin if none, spanning half of each
	 * dimension to each side, with the z range lifted by 28 below and 29 above. Example: Z
	 * dimension 1.25 at center z 0 gives lower 27.375 and upper 29.625.
	 */
	public void calculateBoundingCube()
	{
		Point3f localCenterPoint = getGeometricCenterPointLocal();
		if (localCenterPoint == null)
		{
			localCenterPoint = new Point3f();
		}
		getBoundingCube().setLower(localCenterPoint.x - (getXDimension() * 0.5f),
				  				   localCenterPoint.y - (getYDimension() * 0.5f),
				  				   localCenterPoint.z - (getZDimension() * 0.5f) + 28);
		getBoundingCube().setUpper(localCenterPoint.x + (getXDimension() * 0.5f),
				  				   localCenterPoint.y + (getYDimension() * 0.5f),
				  				   localCenterPoint.z + (getZDimension() * 0.5f) + 29);
	}
	
	/**
	 * Rebuilds the translation, combines it with the current rotation and moves the snap data to
	 * match.
	 */
	public void setBasePoint(float x, float y, float z) {
		super.setBasePoint(x, y, z);

		translateTransform = AffineTransform.getTranslateInstance(x, y);     
		transform = new AffineTransform(translateTransform);
		transform.concatenate(rotationTransform);

		transformWorldSnapData();
	}
	/**
	 * rot is a change in rotation; the new angle is summed from the rotation read before the
	 * superclass call, e.g. 0.5 plus 0.25 gives a rotation transform of 0.75, always about (0,0)
	 * and not about localOrigin.
	 */
	public void changeRotation(float rot, Point3f localOrigin){

			float newDegree=getRotation()+rot;
			super.changeRotation(rot, localOrigin);
		    
			rotationTransform = AffineTransform.getRotateInstance(newDegree, 0.0, 0.0);
			transform = new AffineTransform(translateTransform);
			transform.concatenate(rotationTransform);

			transformWorldSnapData();
		
	}   

	public Shape getBoundingShape(){
		return this.worksurfaceBounds;
	}
	public Rectangle getBoundingRect(){
		return this.worksurfaceBounds;
	}
	public WorldSnappingData getWorldSnapData() {
		return worldSnappingData;
	}
	/**
	 * Throws NullPointerException when there is no current option, which populateSnapData relies
	 * on catching.
	 */
	public SnappingData getSnapData() {
		return this.getCurrentOption().getSnapData();
	}

	public Vector getExtentsNamedPointsVector() {
		return extentsNamedPointsVector;
	}
	
	/**
	 * Copies free and the transforms, then builds fresh snap data on the clone and places it at
	 * the copied base point through setBasePoint.
	 */
	public Worksurface buildClone(Worksurface newWorksurface) {
		super.buildClone(newWorksurface);
	
		newWorksurface.free              = this.free;
		newWorksurface.transform         = (AffineTransform) this.transform.clone();
		newWorksurface.translateTransform    = (AffineTransform) this.translateTransform.clone();
		newWorksurface.populateSnapData();
		newWorksurface.setBasePoint(getBasePoint3f());
		return newWorksurface;
	}


	/**
	 * For each edge, frees both it and its partner, marks the partner's owner modified so it
	 * re-solves, and clears the link in both directions; the edge list must not be null.
	 */
	public void freeAllEdges() {

		for (SnappingEdge se : (ArrayList<SnappingEdge>)worldSpaceSnappingEdges) {
			se.setFree(true);
			if (se.getSnappingTarget() != null) {
				se.getSnappingTarget().setFree(true);
				((EntityObject)se.getSnappingTarget().getOwner()).setModified(true);
				se.getSnappingTarget().setSnappingTarget(null);
				se.setSnappingTarget(null);   			  
			}
		}	
	}

	public void setFree(boolean free){
		this.free=free;
	}

	/**
	 * True only when every edge is free; with no edges the stored value is returned unchanged.
	 */
	public boolean isFree(){
		for (SnappingEdge se : (ArrayList<SnappingEdge>)worldSpaceSnappingEdges) {
			if(se.isFree()==false){
				free=false;
				break;
			}else{
				free=true;
			}
		}
		return free;
	}
	/**
	 * Only a modified entity re-evaluates its option; a different option object reloads named
	 * points before calculate and populateSnapDataTwo, which read them.
	 */
	public void solve(){
		if (isModified()) {            
			this.modifyCurrentOption();
			if(this.currentOption != this.oldOption){
				oldOption = this.currentOption;
				this.copyNamePointsFromOption();
				this.calculate();
				this.populateSnapDataTwo();
			}

			this.validateChildTypes();
		}
		super.solve();
	}
		
		/**
		 * Sets X and Y dimensions from the rectangle enclosing the extents named points P1 to P5;
		 * Z and the center point are not touched here.
		 */
		public void calculateDimensionsCenterPoint(){
				
				Rectangle2D.Float r=getBoundingRectFromExtents(this.getExtentsNamedPointsVector().iterator());

				this.setXDimension(r.width);
				this.setYDimension(r.height);
		}		
	
	

	private void copyNamePointsFromOption() {
		// Clearing first keeps points of a previous option from lingering.
		clearNamedPointsHashMap();
		Set namesSet = currentOption.getNamedPoints().keySet();
		for (Iterator iter = namesSet.iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			addNamedPoint(name, currentOption.getNamedPoint(name));
		}
	}

	public Rectangle getRealBoundingRect(){
		return realBounds;
	}

	/**
	 * Selection spreads to every direct child except material entities.
	 */
	public void setSelected(boolean sel, Solution sln) {
		super.setSelected(sel, sln);

		for (java.util.Iterator it = getChildren(); it.hasNext(); ) {

			TypeableEntity c = (TypeableEntity) it.next();
			if (!(c instanceof MaterialEntity)) {
				c.setSelected(sel, sln);
			}

		}
	}

	/**
	 * Returns the first child trigger whose base point equals trPoint exactly, compared
	 * component-wise as floats, or null.
	 */
	public SupportTrigger findTrigger(Point3f trPoint)
	{
		Vector triggers = getChildTriggers();
		for (int i = 0; i < triggers.size(); i++)
		{
			if (((SupportTrigger)triggers.get(i)).getBasePoint3f().equals(trPoint))
			{
				return ((SupportTrigger)triggers.get(i));
			}
		}
		return null;
	}
	/**
	 * Builds a new Vector of direct SupportTrigger children on each call.
	 */
	public Vector getChildTriggers()
	{
		Vector trigList= new Vector();
		Iterator iter= this.getChildren();
		while(iter.hasNext())
		{
			EntityObject ent= (EntityObject)iter.next();
			if(ent instanceof SupportTrigger)
			{
				trigList.add(ent);
			}
		}
		return trigList;
	}
	/**
	 * Selection goes to the enclosing surface function; in additive mode it takes the inverse of
	 * this worksurface's own selection state. The extend and cycle flags are not read.
	 */
	public void handleSelect(boolean dragButtonIsAdditive, boolean dragButtonIsExtend, boolean dragButtonIsCycle)
	{
		SurfaceFunction func=  getMyParentSurfaceFunction();
		if(func!= null )
			if(dragButtonIsAdditive) func.setSelected(!this.isSelected());
			else 
				func.setSelected(true);

	}
	/**
	 * Walks up the parent chain and returns the nearest SurfaceFunction ancestor, or null at the
	 * root.
	 */
	public SurfaceFunction getMyParentSurfaceFunction()
	{
		EntityObject parent = getParentEntity();
		while(parent!=null)
		{
			if (parent instanceof SurfaceFunction)
			{
				return (SurfaceFunction)parent;
			}
			else
			{
				parent=parent.getParentEntity();
			}	
		}
		return null;
	}

	public Iterator getSelectionChildren(){
		return createSelectionIterator();
	}

	/**
	 * When the superclass has no snap set, a new chain of SnapSetEntity, WorkSurfaceSnapSet and,
	 * if one is found, the parent surface function is built on each call.
	 */
	protected SnapSetEntity getSnapSet(String SnapType, String workSurfaceType)
	{
		SnapSetEntity snapSetEntity = null;
		snapSetEntity = super.getSnapSet();

		if (snapSetEntity == null)
		{

			snapSetEntity = new SnapSetEntity("SnapSetEntity", Solution.typeObjectByName(SnapType));
			WorkSurfaceSnapSet workSurfaceSnapSet = new WorkSurfaceSnapSet("WorkSurfaceSet",  Solution.typeObjectByName(workSurfaceType));
			snapSetEntity.addToTree(workSurfaceSnapSet);		
			SurfaceFunction surfaceFunction= getMyParentSurfaceFunction();
			if (surfaceFunction != null)
			{
				workSurfaceSnapSet.addToTree(surfaceFunction);
			}
			else
			{
				System.err.println("Worksurface.getSnapSet(). Worksurface CANNOT find it's function.");
			}
			
		}
		return snapSetEntity;
	}
	public  Point3f getSnapCenterPoint(){
		return snapCenterPoint;
	}
	public void setSnapCenterPoint(Point3f p){
		// Stores the caller's point without copying it.
		snapCenterPoint=p;
	}


	public void destroy(BitSet f){
		// Unlinks partner edges before teardown so they do not stay snapped to this entity.
		freeAllEdges();
		super.destroy(f);
	}

	public boolean isSnapHide() {
		return isSnapHide;
	}

	/**
	 * Hiding makes partners of connected edges pseudo-free and marks every other edge not free;
	 * showing clears pseudo-free on partners and frees only the edges with no partner.
	 */
	public void setSnapHide(boolean hide) {
		isSnapHide = hide;

		for (SnappingEdge snappingEdge : ( ArrayList<SnappingEdge> )worldSpaceSnappingEdges) {
			if (isSnapHide) {
				if (!snappingEdge.isFree() && snappingEdge.getSnappingTarget() != null) {
					snappingEdge.getSnappingTarget().setPseudoFree (true);
				} else {
					snappingEdge.setFree(false);
				}
			} else {
				if (snappingEdge.getSnappingTarget()!= null) {
					snappingEdge.getSnappingTarget().setPseudoFree (false);
					snappingEdge.setFree(false);
				} else {
					snappingEdge.setFree(true);
				}			   
			}
			
		}

	}

	public void calculateLocalSpace()
	{
		// does nothing
	}
	//----------------------- Snapping --------------------//
	/**
	 * Adds the world snapping edges to the debug info.
	 * @param debugInfo
	 * @param debugOther
	 */
	public void getDebugSnapDataInfo(Vector debugInfo, Vector debugOther)
	{
		debugInfo.addAll(getWorldSnapData().getWorldSnappingEdges());
	}
	public void calculateSnap(Solution solution)
	{
		// does nothing
	}
	public void setSnapDebugPoint(Point3f debugPoint)
	{
		// does nothing
	}

	@Override
	public boolean use2DLOD() {
		return false;
	}

	@Override
	protected void rebuildMyFields()
	{
		// Order matters: edges are unlinked, geometry recalculated, transforms rebuilt from the
		// base point and world-space rotation, snap data moved, and only then solved.
		super.rebuildMyFields();
		
		this.freeAllEdges();
		calculate();
		
		translateTransform = AffineTransform.getTranslateInstance(getBasePoint3f().x, getBasePoint3f().y);
		rotationTransform = AffineTransform.getRotateInstance(getRotationWorldSpace(), 0.0, 0.0);

		transform = new AffineTransform(translateTransform);
		transform.concatenate(rotationTransform);

		transformWorldSnapData();
		solve();
	}
	@Override
	protected void setFieldInfoFromXML(Node entityNode, 
									   DefaultMutableTreeNode entNode, 
									   PersistentFileManager.FileReader fileReader)
	{
		super.setFieldInfoFromXML(entityNode, entNode, fileReader);
		
		// Missing base point defaults to the origin; going through setBasePoint also moves the
		// snap data.
		Point3f basePoint = getPoint3fValueFromXML("basePoint",entityNode, new Point3f(0, 0, 0));
		setBasePoint(basePoint);
	}

	/**
	 * The snap set, not this worksurface, is added to the solution tree and marked modified so it
	 * gets solved.
	 */
	public void addToSolution(Solution solution) {
		SnapSetEntity ss = getSnapSet();
		solution.addToTree(ss, -1);
		ss.setModified(true);
	}
	
	public void addToCutSolution(Vector cutEntities, Vector nonCutEntities, Solution solution, boolean cutShallow) {
		// Adds itself once to the non-cut list and drops its direct children from the cut list;
		// Vector.remove removes only the first occurrence of a duplicate.
		if (!VectorUtilities.vectorContains(nonCutEntities, this))
		{
			nonCutEntities.add(this);
		}

		Object selectionEntity = null;

		//iterate over all the children,
		//and remove them from the cut entities
		for (java.util.Iterator childIter = getChildren();
				childIter.hasNext(); )
		{
			selectionEntity = childIter.next();
			if (cutEntities.contains(selectionEntity))
			{
				cutEntities.remove(selectionEntity);
			}
		}
	}
	public float getWorksurfaceHeight() {
		FloatAttribute height = (FloatAttribute) getAttributeObject("Height");
		float retval = 0f;
		// Missing Height attribute yields 0.
		if (height != null) {
			retval = height.getCurrentValue();
		}
		return retval;
	}

	/**
	 * Recalculates after the superclass moves the base point so derived geometry follows.
	 */
	public void translateBasePoint(float x, float y, float z, boolean reverseTranslate) {
		super.translateBasePoint(x,y,z,reverseTranslate);
		this.calculate();
	}

	public String getProductLineCode() {
		return "";
	}

	public float getWidthOfSupportForTrigger(String triggerName) {
		return 0.0f;
	}

	/**
	 * <br/><b>Description:</b>Get the Work Surface Thickness by querying the attribute
	 */
	public float getWorksurfaceThickness() {
		// Default thickness when the attribute is absent; a value that does not parse as a float
		// throws NumberFormatException.
		float retval = 1.25f;
		Attribute attr = getAttributeObject("Work_Surf_Thickness");
		if (attr != null) {
			retval = Float.parseFloat(attr.getValueAsString());
		}

		return retval;
	}
	
	public String getHandside() {
		// Null when the attribute is absent.
		String retval =  null;
		Attribute attr = getAttributeObject("Work_Surf_Handside");
		if (attr != null) {
			retval = attr.getValueAsString();
		}

		return retval;
	}
	
	/**
	 * <br/><b>Description:</b> rebuilds the final 3D transform from the snap shift and rotation
	 * @param snapData
	 */
	@Override
	public void realTime3DSnap(SnapTransformData snapData) {

		// Parent-space matrix is refreshed first so the world conversions below use current
		// values.
		calculateEntityParentSpaceMatrix();
		Point3f localCadip = getWorldNamedPointsHashMap().get("CADIP");
		if (localCadip == null) {
			localCadip = new Point3f(0,0,0);
		}
		Point3f cadip = new Point3f(localCadip);
		Point3f entSnapPoint					= getSnapTrans().getSnapPoint();			
		entSnapPoint = MathUtilities.convertSpaces(entSnapPoint, getEntWorldSpaceMatrix());

		Point3f entBasePoint = MathUtilities.convertSpaces(getBasePoint3f(), getEntWorldSpaceMatrix());

		// explodePoint runs from base point to snap point and resetPoint is its negation, so the
		// pair brackets the snap rotation.
		Point3f explodePoint 					= MathUtilities.getPoint3fSubtract(entSnapPoint, entBasePoint);		
		Point3f resetPoint 					= MathUtilities.getPoint3fSubtract(entBasePoint, entSnapPoint);		

		Transform3D t = new Transform3D();
		Transform3D tIFloorSnapRot = new Transform3D();
		Transform3D	tIFloor 	= new Transform3D();
		Transform3D	tEBSPoint 	= new Transform3D();
		Transform3D	tRSPoint 	= new Transform3D();
		Transform3D tMove = new Transform3D();
		Transform3D t180 = new Transform3D();
		objFinalTransform.setIdentity();

		getBasePointWorldSpace();

		tIFloor.setIdentity();
		Transform3D tmpt = new Transform3D();
		tmpt.rotY(getRotation());
		// Plan coordinates (x, y, z) map to 3D as (x, z, -y); e.g. a snap shift of (3, 4) becomes
		// a translation of (3, 0, -4).
		tIFloor.setTranslation(new Vector3f(cadip.x, cadip.z, -cadip.y));

		tIFloorSnapRot.setIdentity();
		tIFloorSnapRot.rotY(snapData.getSnapRotation());

		tMove.setIdentity();
		tMove.setTranslation(new Vector3f(snapData.getSnapShiftX(), 0, -snapData.getSnapShiftY() ));

		tEBSPoint.setIdentity();
		tEBSPoint.setTranslation(new Vector3f(explodePoint.x, explodePoint.z, -explodePoint.y));

		tRSPoint.setIdentity();
		tRSPoint.setTranslation(new Vector3f(resetPoint.x, resetPoint.z, -resetPoint.y));

		t180.setIdentity();
		t180.rotY((float) (Math.PI / 2));

		// Applied to a point right to left: a quarter turn about Y, the reset translation, the
		// snap rotation, the explode translation (together a rotation about the snap point), then
		// the entity rotation, the CADIP offset and finally the snap shift.
		objFinalTransform.mul(tMove);
		objFinalTransform.mul(tIFloor);		
		objFinalTransform.mul(tmpt);
		objFinalTransform.mul(tEBSPoint);
		objFinalTransform.mul(tIFloorSnapRot);
		objFinalTransform.mul(tRSPoint);
		objFinalTransform.mul(t180);

		objFinalGroup.setTransform(objFinalTransform);

	}
	/**
	 * <br/><b>Description:</b> override for debugging
	 */	
	protected boolean boundingCube3DIsVisible()
	{
		// Always true here, though draw3D still leaves the debug switch on its empty child.
		return true;
	}
	/**
	 * <br/><b>Description:</b> override for debugging
	 */
	protected boolean cross3DIsVisible()
	{
		// Follows the global trigger debug flag.
		return IceBoxApp.TRIGGER_DEBUG;
	}

}
