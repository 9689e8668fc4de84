/*
 * Represents an architectural wall as an ILine whose length, thickness and height are the X, Y and
 * Z dimensions. Height and thickness can come from attributes or from an imported CAD wall. The
 * wall draws a coloured 2D elevation plus the lines mounted on it, and builds a 3D subgraph with a
 * floor shadow. It keeps ten fixed snapping points, read back by index, plus extra points around
 * each doorway segment, which are rebuilt on every snapping update. When the ADT override flag is
 * set, CAD drawing goes through its own wall node. The wall also positions wall-mounted monitors
 * against one of its faces.
 */
package net.dalmedex.icecore.basemodule.baseclasses.architecture;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import jcw.AecXArchBase.AecWall;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.ice3dviewer.WallShadow;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.cadtree.ICadADTWallNode;
import net.lanmerex.icecad.cadtree.ICadHub;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.ILinePointToLineSnappingRule;
import net.lanmerex.icelib.main.snapping.ILinePointToPointSnappingRule;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.SnapKey;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicAccessory;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.LCDMonitorHostable;
import net.dalmedex.icecore.basemodule.baseclasses.LCDWallMonitorInterface;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces.FixedArchWallInterface;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.utilities.BasicILineArchWallSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerSpaceManager;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerRequest;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.xith.TransformGroup;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;

/**
* Architectural wall supporting the geometry of a basic wall.
* The solving is delegated to BasicILineArchWallSolver.
*/

public class BasicArchWall extends BasicILine implements FixedArchWallInterface, LCDMonitorHostable { 

	/**
	 * CAD node used instead of the superclass CAD drawing while adtOverride is true. createADTNode
	 * or setADTWallNode sets it, and destroyCad clears it.
	 */
	private ICadADTWallNode cadNode = null;
	
	/**
	 * Half-width used to place the side snap points across the wall. It starts at 2.0, which
	 * equals the ±2 y offsets in hackSnappingData. updateSnappingPoint and updateDoorwaySnapPoint
	 * reset it to thickness/2, and getDoorwayAndStartEndPoints widens it, so its value depends on
	 * whichever of these ran last.
	 */
	protected float startSnapOffset;
	protected float endSnapOffset;
	
	/**
	 * When true, drawCad and destroyCad act on cadNode rather than delegating to the superclass.
	 */
	private boolean adtOverride;
	
	/**
	 * Uses the type's default option when no option is given.
	 */
	public BasicArchWall(String name ,TypeObject typeObject){
		this(name, typeObject, typeObject.getDefaultOption());
	}

	/**
	 * Falls back to the object name "BasicArchWall".
	 */
	public BasicArchWall(TypeObject typeObject){
		this("BasicArchWall", typeObject);
	}
	
	/**
	 * Supplies the class name and a new start point at the origin.
	 */
	public BasicArchWall(String objectName, TypeObject typeObject, OptionObject optionObject) {
		this(objectName, "BasicArchWall", typeObject, optionObject, new Point3fWithUndo(0.0f, 0.0f, 0.0f));
	}
	
	public BasicArchWall(String objectName, String className, TypeObject typeObject, OptionObject optionObject, Point3fWithUndo startPoint) {
		super(objectName, className, typeObject, optionObject, startPoint);
	
		// Both offsets are overwritten from the real thickness the first time updateSnappingPoint
		// runs.
		startSnapOffset = 2.0f;
		endSnapOffset = 2.0f;
		adtOverride = false;
		wallSolver = new BasicILineArchWallSolver(this);
		// Registers the four wall-mount points at the origin; calculateNamedPoints later moves
		// them onto the wall faces.
		setupNamedPoints();
	}
	
	/**
	 * Field initializers run after the superclass constructor returns and before the body of this
	 * class's constructor. The manager is bound to this wall and receives every solve,
	 * debug-collection and cut call after the superclass has handled it.
	 */
	private TriggerSpaceManager triggerSpaceManager = new TriggerSpaceManager(this);
	
	/**
	 * The superclass solve runs first so that wasModified reflects this solve before the trigger
	 * spaces are updated.
	 */
	public void solve() {
		super.solve();
		triggerSpaceManager.handleTriggerSpaces(wasModified);
	}

	/**
	 * The superclass and the trigger space manager both add their entries into the same four
	 * collections.
	 */
	public void collectTriggerDebugInfo(Collection<TriggerManager> tms,
			Collection<TriggerInterface> triggers,
			Collection<TriggerInterface> pendingTriggers,
			Collection<TriggerRequest> requests) {
		super.collectTriggerDebugInfo(tms, triggers, pendingTriggers, requests);
		triggerSpaceManager.collectTriggerDebugInfo(tms, triggers, pendingTriggers, requests);
	}
	
	public void cutTriggers() {
		// Superclass triggers are cut before the trigger-space ones.
		super.cutTriggers();
		triggerSpaceManager.cutTriggers();
	}
	
	/**
	 * Clone information from this to the parameter.
	 * @param obj The class to clone to.
	 */
	public BasicArchWall buildClone(BasicArchWall obj){
		// Only superclass state is copied; the offsets, the override flag and cadNode are not
		// copied by this method.
		super.buildClone(obj);
		return obj;
	}
	
	
	/**
	 * Create a clone of this instance.
	 * @return the new instance.
	 */
	public Object clone(){
		// The copy is constructed with getId() as its name and the current type, so it starts with
		// that type's default option until buildClone copies the rest.
		return buildClone(new BasicArchWall(getId(), currentType));
	}
	
	/**
	 *Set the dimensions of the ArchWall with respect to the attribute value.
	 *@precondition none
	 *@postcondition the ArchWall has correct height and thickness .
	 */
	protected void setDimensionFromAttributes() {
		// Values are parsed with Float.parseFloat, so a non-numeric attribute throws
		// NumberFormatException. A missing key leaves that dimension as it is.
		if(containsAttributeKey("ArchWallHeight"))
			setZDimension(Float.parseFloat(getAttributeValueAsString("ArchWallHeight")));
		// Only a thickness change marks the intersections as modified; a height change alone does
		// not.
		if(containsAttributeKey("ArchWallThickness")){
			setYDimension(Float.parseFloat(getAttributeValueAsString("ArchWallThickness")));
			setChangedIntersectionsModified();
		}		
	}
	
	/**
	 * Defaults to drawing the mounted lines as well.
	 */
	public void draw2DElevation(int pass, Ice2DContainer ice2DContainer, boolean selected,SolutionSetting solutionSetting) {
		draw2DElevation(pass, ice2DContainer, selected, solutionSetting, true);
	}
	
	 public void draw2DElevation(int pass, Ice2DContainer ice2DContainer, boolean selected,SolutionSetting solutionSetting, boolean drawAccessories) {
		// The superclass draws first, then the colour rectangle is added, then the mounted lines.
		super.draw2DElevation(pass, ice2DContainer, selected, solutionSetting, drawAccessories);
		drawElevationImage(ice2DContainer);
		if(drawAccessories){
			// Each mounted line is drawn with drawAccessories false, so a mounted wall of this
			// class does not run its own mounted-line loop again.
			Vector<BasicILine> lines = getMountedILines();
			BasicILine mountedILine = null;
			Iterator iter = lines.iterator();
			while(iter.hasNext()){
				mountedILine = (BasicILine) iter.next();
				mountedILine.draw2DElevation(pass, ice2DContainer, selected, solutionSetting,false);
			}
		} 
	}
	
	/**
	 * Adds a filled rectangle in the wall colour ("r,g,b" attribute) to the elevation.
	 * @param ice2DContainer
	 */
	private void drawElevationImage(Ice2DContainer ice2DContainer) {
		// The attribute must hold at least three comma-separated integers. Fewer tokens throw
		// NoSuchElementException, non-integers throw NumberFormatException, and values outside 0
		// to 255 are rejected by the Color constructor. Tokens after the third are ignored, so
		// "200,180,150" gives a fill of r=200, g=180, b=150. A missing attribute draws nothing.
		String colourString = getAttributeValueAsString("ArchWallColor");
		if(colourString!=null){
			// The rectangle spans the wall's width and height in elevation-local space, starting
			// at the origin.
			Rectangle2D.Float area = new Rectangle2D.Float(0,0,getWidth(),getHeight());
			StringTokenizer st = new StringTokenizer(colourString,",");
			int r = Integer.parseInt(st.nextToken());
			int g = Integer.parseInt(st.nextToken());
			int b = Integer.parseInt(st.nextToken());
			// Matrix4f.mul post-multiplies, giving identity × world × elevation. Points therefore
			// pass through the elevation transform first and the world matrix second.
			Matrix4f m = new Matrix4f();
			m.setIdentity();
			m.mul(getEntWorldSpaceMatrix());
			m.mul(getEntitySVGElevationTransformMatrix());
			Ice2DShapeNode shapeNode = new Ice2DShapeNode("Fixed",this,m,area);
			shapeNode.setFillColor(new Color(r,g,b));
			shapeNode.setColor(Color.LIGHT_GRAY);
			ice2DContainer.add(shapeNode);
		}
	}

	/**
	 * The cached image for the file name is looked up in the container, and a new elevation image
	 * is created through GuiUtilities only on a cache miss. The result is null when the option
	 * gives no file name.
	 */
	public BufferedImage getElevationImage(Ice2DContainer ice2DContainer) {
		BufferedImage bufferedImage = null;
		String sDir = getImageFileName();
		if(sDir!=null){
			bufferedImage= ice2DContainer.getBufferedImage(sDir);
			if(bufferedImage==null){
				bufferedImage=GuiUtilities.createNewElevationImage(ice2DContainer,sDir, 1, 1, 0);
			}			
		} 
		return bufferedImage;
	}
	
	public String getImageFileName() {
		String elevationPath = null;
		String SVGElevationPathKey = "SVG_Elevation_Path";
		String SVGElevationFileKey = "SVG_Elevation_File";
		// Both keys are passed to the current option, which resolves the file name; a null from it
		// is returned as null.
		elevationPath = currentOption.getSVGElevationFilename(SVGElevationPathKey,SVGElevationFileKey);
		if(elevationPath!=null){
			return  elevationPath;
		}  
		return null; 
	}
	
	/**
	 * Setup 3D model.
	 * This method can be applied multiple times.  In order to accomplish this, we keep a group around at all times that holds the entity.  This way the entire
	 * group can be destroyed and it won't hurt the position of anything outside of this method. 
	 * @param parent group the wall is added to
	 * @param transparencyPass the drawing pass.
	 */
	public void draw3D(Group parent, int transparencyPass){
		// Rebuilding happens only when this transparency pass is dirty. destroy3D runs first so a
		// rebuild replaces the previous subgraph instead of adding a second one.
		if (isDirty(transparencyPass)){

			destroy3D();
			
			// An empty group that does not work via TG - use
			// this instead of iterating through the children
			// to find the entity.
			wallGroup = new Group();
			
			// iterate through the children
			for(int i = 0; i < getChildCount(); i++){
				EntityObject obj = getChildEntityAt(i);
				obj.draw3D(wallGroup, transparencyPass);
			}
			
	
			// Both shadow appearances are created lazily once and reused on later rebuilds. The
			// end appearance serves both wall ends.
			if (endShadowApp == null) endShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallEndShadow.tga");
			if (middleShadowApp == null) middleShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallCenterShadow.tga");
			
			// The shadow follows the wall's centre line from the start point to the end point.
			WallShadow wallShadow = new WallShadow(
					getStartPoint3f(), 
					getEndPoint3f(), 
					1,	
					4.0f,
					20.0f,
					middleShadowApp,
					endShadowApp,
					endShadowApp
					);
			wallGroup.addChild(wallShadow);

			entityMainTG = new TransformGroup();
			entityMainT = new Transform3D();
			
			// Both transforms start as view × world. The debug transform takes a clone before the
			// dimension scale is multiplied in, so debug geometry is not scaled. The main
			// transform becomes view × world × scale.
			Matrix4f viewTransform3D = Xith3DViewTransform.getViewMatrix();
			Matrix4f m1 = new Matrix4f();
			m1.setIdentity();
			// The reverse transform is calculated here..
			m1.mul(viewTransform3D);
			m1.mul(getEntWorldSpaceMatrix());
			// the debugTG uses the same settings, so keep a pointer to it around.
			entityDebugTG = new TransformGroup();
			debugSwitch = new Switch();
			entityDebugT = new Transform3D();
			entityDebugT.set((Matrix4f) m1.clone());
			m1.mul(getEntityASETransformMatrix());
			entityMainT.set(m1);

			entityMainTG.setTransform(entityMainT);


			// The resulting tree is parent → iceBranch → (wallGroup, layer3DSwitch). The switch
			// holds an empty Group at child 0 and entityMainTG → model3D at child 1. Selecting
			// child 1 makes the transformed model visible.
			iceBranch = new IceBranchGroup(this);
			iceBranch.addChild(wallGroup);
			
			model3D = new Group();
			
			if(IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) {
				Utility3D.traverseSetTransparency(model3D, IceBoxApp.TRANSPARENCY_LEVEL_3D);
			}
			
			entityMainTG.addChild(model3D);
			
			layer3DSwitch = new Switch();
			layer3DSwitch.addChild(new Group());
			layer3DSwitch.addChild(entityMainTG);
			layer3DSwitch.setWhichChild(1);
			iceBranch.addChild(layer3DSwitch);
			
			parent.addChild(iceBranch);
			transparencyLevelToggle();
			
			// The ILine is drawn straight into parent, outside iceBranch. Selection state is then
			// synced, and the pass is marked clean so the next call skips the rebuild.
			getILine().draw3D(parent, transparencyPass);
			syncSelections();
			
			//need this so that we know what we are drawn once..
			setNotDirty(transparencyPass);
			
		}

		
		// Basicilines children are drawn here...
		super.drawChildren3D(parent, transparencyPass);

	}


	
	/**
	 * Get the ASE transform matrix for this object.
	 * @return the matrix.
	 */
	public Matrix4f getEntityASETransformMatrix(){
		// Returns a pure scale matrix from the three dimensions. For example, a wall 120 long, 6
		// thick and 96 high gives the diagonal (120, 6, 96, 1).
		Transform3D transform = new Transform3D();
		transform.setScale(new Vector3d(getXDimension(), getYDimension(),
				getZDimension()));
		Matrix4f out = new Matrix4f();
		transform.get(out);
		return out;
	}


	/**
	 * Gets the  signature string for snapping.
	 * @return the signature string.
	 */
	public String getClassSnapSignature(){
		// Snap key used to identify this class in snapping.
		return "Arch";
	}

	/**
	 * Get intersection point if it exists. Otherwise, null is returned.
	 * @param wall2 The object to use to check for intersecting the other
	 * @return the intersection point if it exists, else null
	 */
	public Point3f getArchWallIntersectionPoint(BasicArchWall wall2){
		// Intersects the two walls' centre lines, start to end, through MathUtilities.
		return MathUtilities.getIntersectionPoint(getStartPoint3f(), getEndPoint3f(), wall2.getStartPoint3f(), wall2.getEndPoint3f());
	}

	/**
	 * Get the thickness of the Arch Wall.
	 *@return the thickness of the Arch Wall.
	 */
	public float getThickness(){
		// Thickness is the Y dimension; getILineThickness and getRealPanelDepthForPanels return
		// the same value.
		return getYDimension();
	}
	
	/**
	 * Get the thickness of the ILine.
	 *@return the thickness of the ILine.
	 */
	public float getILineThickness(){
		return getYDimension();
	}
	
	/**
	 * Get the ArchWall height.
	 * 	@return the height of ArchWall
	 */

	public float getWallHeight() {
		return getZDimension();
	}
	
	/**
	 * Builds ten points whose order matches the index roles that updateSnappingPoint reads: 0 and
	 * 1 are the centre-line ends, 2 to 5 are the side points at y ±2, and 6 to 9 are four extra
	 * points in snap set "Ar.SP.10". The x values 0 and 48 are replaced when updateSnappingPoint
	 * sets the local points. Reordering or inserting points here shifts those roles.
	 */
	protected SnappingData hackSnappingData(){
		Vector edges = new Vector(1);
		Vector ppoints= new Vector(11);
		ILineSnapPoint pfp1= new ILineSnapPoint("P1", new Point3f(0, 0, 0),"IL.Ar.SP.1");
		ILineSnapPoint pfp2= new ILineSnapPoint("P2", new Point3f(48, 0, 0),"IL.Ar.SP.1");
		ILineSnapPoint pfp3= new ILineSnapPoint("P3", new Point3f(0, 2, 0),"IL.Ar.SP.6");
		ILineSnapPoint pfp4= new ILineSnapPoint("P4", new Point3f(0, -2, 0),"IL.Ar.SP.6");
		ILineSnapPoint pfp5= new ILineSnapPoint("P5", new Point3f(48, 2, 0),"IL.Ar.SP.6");
		ILineSnapPoint pfp6= new ILineSnapPoint("P6", new Point3f(48, -2, 0),"IL.Ar.SP.6");
		ILineSnapPoint pfp7= new ILineSnapPoint("P6", new Point3f(48, -2, 0),"Ar.SP.10");
		ILineSnapPoint pfp8= new ILineSnapPoint("P6", new Point3f(48, -2, 0),"Ar.SP.10");
		ILineSnapPoint pfp9= new ILineSnapPoint("P6", new Point3f(48, -2, 0),"Ar.SP.10");
		ILineSnapPoint pfp10= new ILineSnapPoint("P6", new Point3f(48, -2, 0),"Ar.SP.10");
		new SnappingEdge(pfp1, pfp2,"IL.SE.1","E1");
		ppoints.add(pfp1);
		ppoints.add(pfp2);
		ppoints.add(pfp3);
		ppoints.add(pfp4);
		ppoints.add(pfp5);
		ppoints.add(pfp6);
		ppoints.add(pfp7);
		ppoints.add(pfp8);
		ppoints.add(pfp9);
		ppoints.add(pfp10);

		// Only the two side edges built by hackSnappingEdges go into the edge list, at indices 0
		// and 1, which updateSnapEdges then rewrites.
		hackSnappingEdges(edges, pfp3, pfp4, pfp5, pfp6);
		// The rules are built once and reused by later calls.
		if (snappingRules==null)
			buildSnappingRules();

		return new SnappingData(edges, ppoints, snappingRules);
	}
	/**
	 * pe1 must be added first: updateSnapEdges treats index 0 as the edge on the +y side and index
	 * 1 as the edge on the −y side.
	 */
	protected void hackSnappingEdges(Vector pEdges, ILineSnapPoint pfp3, ILineSnapPoint pfp4, ILineSnapPoint pfp5, ILineSnapPoint pfp6){
		SnappingEdge pe1= new SnappingEdge(pfp5, pfp3,"IL.ArSE.7","IL_E7");
		SnappingEdge pe2= new SnappingEdge(pfp4, pfp6,"IL.ArSE.8","IL_E8");
		pEdges.add(pe1);
		pEdges.add(pe2);
	}
	/**
	 * Four point-to-point rules pair snap-set keys, such as the side points "IL.Ar.SP.6" with
	 * "IL.FWSP.1", and three point-to-line rules attach "IL.SP.1" points to edge sets. The last
	 * constructor argument is 6 for the point rules and 3 for the line rules.
	 */
	protected void buildSnappingRules(){
		snappingRules= new Vector();
		ILinePointToPointSnappingRule iLinePointToPoint= new ILinePointToPointSnappingRule("IL.Ar.SP.6","IL.FWSP.1",false,"ILinePointToPoint Rule",6);
		snappingRules.add(iLinePointToPoint);
		iLinePointToPoint= new ILinePointToPointSnappingRule("IL.SP.1","IL.FWSP.1",false,"ILinePointToPoint Rule",6);
		snappingRules.add(iLinePointToPoint);
		iLinePointToPoint= new ILinePointToPointSnappingRule("IL.Ar.SP.6","IL.SP.1",false,"ILinePointToPoint Rule",6);
		snappingRules.add(iLinePointToPoint);
		iLinePointToPoint= new ILinePointToPointSnappingRule("IL.Ar.SP.1","IL.Ar.SP.1",false,"ILinePointToPoint Rule",6);
		snappingRules.add(iLinePointToPoint);
		ILinePointToLineSnappingRule iLinePointToLine= new ILinePointToLineSnappingRule("IL.SP.1","IL.SE.1","ILinePointToLine Rule",3);
		snappingRules.add(iLinePointToLine);
		iLinePointToLine= new ILinePointToLineSnappingRule("IL.SP.1","IL.SLE.1","ILinePointToLine Rule",3);
		snappingRules.add(iLinePointToLine);
		iLinePointToLine= new ILinePointToLineSnappingRule("IL.SP.1","IL.FWSE.1","ILinePointToLine Rule",3);
		snappingRules.add(iLinePointToLine);
	}

	/**
	 * Recomputes local and world positions for the ten fixed points from the current thickness,
	 * length and any wall meeting either end. With thickness 6 and length 120, the offsets are 3,
	 * the left start is (2, 3), the right start is (2, −3), the left end is (118, 3) and the right
	 * end is (118, −3).
	 */
	protected void updateSnappingPoint(){
		ILineSnapPoint startSnap =  (ILineSnapPoint)worldSpaceSnappingPoints.get(0);
		ILineSnapPoint endSnap =  (ILineSnapPoint)worldSpaceSnappingPoints.get(1);
		ILineSnapPoint snapPointLeftStart =  (ILineSnapPoint)worldSpaceSnappingPoints.get(2);
		ILineSnapPoint snapPointRightStart =  (ILineSnapPoint)worldSpaceSnappingPoints.get(3);
		ILineSnapPoint snapPointLeftEnd =  (ILineSnapPoint)worldSpaceSnappingPoints.get(4);
		ILineSnapPoint snapPointRightEnd =  (ILineSnapPoint)worldSpaceSnappingPoints.get(5);
		ILineSnapPoint extraSnapPoint1 =  (ILineSnapPoint)worldSpaceSnappingPoints.get(6);
		ILineSnapPoint extraSnapPoint2 =  (ILineSnapPoint)worldSpaceSnappingPoints.get(7);
		ILineSnapPoint extraSnapPoint3 =  (ILineSnapPoint)worldSpaceSnappingPoints.get(8);
		ILineSnapPoint extraSnapPoint4 =  (ILineSnapPoint)worldSpaceSnappingPoints.get(9);

		float thickness = getThickness();
		startSnapOffset =  thickness/2;
		endSnapOffset = thickness/2;

		/*
		 * Left and Right snap points are for drawing and snapping to them
		 */
		Point3f 	localSnapPointLeftStart = new Point3f(2, startSnapOffset, 0); 	
		Point3f 	localSnapPointRightStart = new Point3f(2, -startSnapOffset, 0);
		Point3f 	localSnapPointLeftEnd = new Point3f(getXDimension() - 2, endSnapOffset, 0); 
		Point3f 	localSnapPointRightEnd = new Point3f(getXDimension() - 2, -endSnapOffset, 0);


		/*
		 * Additional snap points when wall get intersected..
		 */
		float 			offsetStart =  getArchWallIntersectionOffset(true);
		// With extraValue 4.6800003 and a 4-thick wall meeting the start, offsetStart is 2. Extra
		// point 1 is then (6.68, 7.68), and with length 120 and no wall at the end, extra point 4
		// is (115.32, −7.68).
		float 			offsetEnd =  getArchWallIntersectionOffset(false);
		float extraValue = 4.6800003f;
		Point3f 	localSnapPointExtra1 = new Point3f(offsetStart + extraValue, startSnapOffset + extraValue, 0); 	
		Point3f 	localSnapPointExtra2 = new Point3f(offsetStart + extraValue, -startSnapOffset + extraValue, 0);
		Point3f 	localSnapPointExtra3 = new Point3f(getXDimension() - offsetEnd - extraValue, endSnapOffset + extraValue, 0); 
		Point3f 	localSnapPointExtra4 = new Point3f(getXDimension() - offsetEnd - extraValue, (-endSnapOffset -extraValue), 0);

		startSnap.setLocalPoint(new Point3f(-0.5f*getXDimension(),0.0f,0.0f));
		endSnap.setLocalPoint(new Point3f(0.5f*getXDimension(),0.0f,0.0f));
		// The local points receive copies because the locals are transformed in place just below.
		// Without the copies, the stored local coordinates would become world coordinates.
		snapPointLeftStart.setLocalPoint(new Point3f(localSnapPointLeftStart));
		snapPointRightStart.setLocalPoint(new Point3f(localSnapPointRightStart));
		snapPointLeftEnd.setLocalPoint(new Point3f(localSnapPointLeftEnd));
		snapPointRightEnd.setLocalPoint(new Point3f(localSnapPointRightEnd));
		extraSnapPoint1.setLocalPoint(new Point3f(localSnapPointExtra1));
		extraSnapPoint2.setLocalPoint(new Point3f(localSnapPointExtra2));
		extraSnapPoint3.setLocalPoint(new Point3f(localSnapPointExtra3));
		extraSnapPoint4.setLocalPoint(new Point3f(localSnapPointExtra4));

		getEntWorldSpaceMatrix().transform(localSnapPointLeftStart);
		getEntWorldSpaceMatrix().transform(localSnapPointRightStart);
		getEntWorldSpaceMatrix().transform(localSnapPointLeftEnd);
		getEntWorldSpaceMatrix().transform(localSnapPointRightEnd);
		getEntWorldSpaceMatrix().transform(localSnapPointExtra1);
		getEntWorldSpaceMatrix().transform(localSnapPointExtra2);
		getEntWorldSpaceMatrix().transform(localSnapPointExtra3);
		getEntWorldSpaceMatrix().transform(localSnapPointExtra4);

		// The end world points come from the line's endpoints rather than from transforming their
		// local points.
		startSnap.setWorldPoint(getStartPoint().getCopyPoint());
		endSnap.setWorldPoint(getEndPoint().getCopyPoint());
		snapPointLeftStart.setWorldPoint(localSnapPointLeftStart);
		snapPointRightStart.setWorldPoint(localSnapPointRightStart);
		snapPointLeftEnd.setWorldPoint(localSnapPointLeftEnd);
		snapPointRightEnd.setWorldPoint(localSnapPointRightEnd);
		extraSnapPoint1.setWorldPoint(localSnapPointExtra1);
		extraSnapPoint2.setWorldPoint(localSnapPointExtra2);
		extraSnapPoint3.setWorldPoint(localSnapPointExtra3);
		extraSnapPoint4.setWorldPoint(localSnapPointExtra4);


		startSnap.setOwner(this);
		endSnap.setOwner(this);
		snapPointLeftStart.setOwner(this);
		snapPointRightStart.setOwner(this);
		snapPointLeftEnd.setOwner(this);
		snapPointRightEnd.setOwner(this);
		extraSnapPoint1.setOwner(this);
		extraSnapPoint2.setOwner(this);
		extraSnapPoint3.setOwner(this);
		extraSnapPoint4.setOwner(this);

		startSnap.setFree(true);
		endSnap.setFree(true);
		snapPointLeftStart.setFree(true);
		snapPointRightStart.setFree(true);
		snapPointLeftEnd.setFree(true);
		snapPointRightEnd.setFree(true);
		extraSnapPoint1.setFree(true);
		extraSnapPoint2.setFree(true);
		extraSnapPoint3.setFree(true);
		extraSnapPoint4.setFree(true);



		// Doorway points are removed before they are regenerated, so repeated updates do not pile
		// up duplicates. The edges are refreshed last, using the freshly set side points.
		clearDoorWaySnapPoint();
		updateDoorwaySnapPoint(thickness);
		updateSnapEdges(startSnap, endSnap, snapPointLeftStart, snapPointRightStart, snapPointLeftEnd, snapPointRightEnd);
	}

	/**
	 * The loop walks backwards so that removing an element does not shift an unvisited one into
	 * the current index. Only points with id "DWSP" are removed.
	 */
	private void clearDoorWaySnapPoint() {
		for(int i = worldSpaceSnappingPoints.size()-1; i>=0; i--){
			if("DWSP".equals(((ILineSnapPoint)worldSpaceSnappingPoints.get(i)).getSnapPointId()))
				worldSpaceSnappingPoints.remove(i);
		}
	}

	/**
	 * Walks all descendants breadth-first. For each doorway segment it converts six segment-local
	 * points into wall space: the start, the end, and ±thickness/2 at each end. For a 36-long
	 * doorway in a 6-thick wall, these are (0,0), (36,0), (0,±3) and (36,±3) before conversion.
	 */
	private void updateDoorwaySnapPoint(float thickness) {
		Iterator iter = new EnumerationIterator(breadthFirstEnumeration());
		while(iter.hasNext()){
			EntityObject obj = (EntityObject)iter.next();
			if(obj instanceof BasicArchSegment && ((BasicArchSegment)obj).isDoorway()){				

				// Re-sets the offsets to the same thickness/2 that updateSnappingPoint already
				// assigned.
				startSnapOffset = thickness/2;
				endSnapOffset = thickness/2;
				float dim = ((BasicArchSegment)obj).getXDimension();
				Point3f segmentLocalStart =  MathUtilities.convertSpaces(new Point3f(), obj,this);
				Point3f segmentLocalEnd =  MathUtilities.convertSpaces(new Point3f(dim,0,0), obj,this);
				Point3f segmentLocalLeft1 =  MathUtilities.convertSpaces(new Point3f(0, startSnapOffset, 0), obj,this);
				Point3f segmentLocalRight1 =  MathUtilities.convertSpaces(new Point3f(0, -startSnapOffset, 0),obj,this);
				Point3f segmentLocalLeft2 =  MathUtilities.convertSpaces(new Point3f(dim, endSnapOffset, 0),obj,this);
				Point3f segmentLocalRight2 =  MathUtilities.convertSpaces(new Point3f(dim, -endSnapOffset, 0),obj,this);
				addDoorWaySnapPoint(segmentLocalStart,"IL.Ar.SP.1");
				addDoorWaySnapPoint(segmentLocalEnd,"IL.Ar.SP.1");
				addDoorWaySnapPoint(segmentLocalLeft1,"IL.Ar.SP.13");
				addDoorWaySnapPoint(segmentLocalRight1,"IL.Ar.SP.13");
				addDoorWaySnapPoint(segmentLocalLeft2,"IL.Ar.SP.13");
				addDoorWaySnapPoint(segmentLocalRight2,"IL.Ar.SP.13");
			}
		}
	}

	/**
	 * Creates a point with id "DWSP" so that clearDoorWaySnapPoint can find it. The point is
	 * skipped when its world position coincides with any existing point, fixed or doorway.
	 */
	private void addDoorWaySnapPoint(Point3f segmentLocal, String snapSet) {			
		ILineSnapPoint sfpDoorWaySnap = new ILineSnapPoint("DWSP", new Point3f(0.0f,0.0f,0.0f),snapSet);
		sfpDoorWaySnap.setLocalPoint(segmentLocal);

		getEntWorldSpaceMatrix().transform(segmentLocal);
		sfpDoorWaySnap.setWorldPoint(segmentLocal);
		sfpDoorWaySnap.setOwner(this);
		sfpDoorWaySnap.setFree(true);
		if(!alreadyInSnapPoints(sfpDoorWaySnap))
			worldSpaceSnappingPoints.add(sfpDoorWaySnap);
	}

	/**
	 * Linear scan over all world points using a distance tolerance of 0.001.
	 */
	private boolean alreadyInSnapPoints(ILineSnapPoint newSnapPoint) {
		Iterator allSnapPoints = worldSpaceSnappingPoints.iterator();
		while(allSnapPoints.hasNext()){
			ILineSnapPoint pfp = (ILineSnapPoint)allSnapPoints.next();
			if(MathUtilities.isSamePoint(pfp.getWorldPoint(),newSnapPoint.getWorldPoint(),0.001f))
				return true;
		}
		return false;
	}
	
	/**
	 * Scans the children of the general snap set for other arch walls and skips this wall. The
	 * first one whose centre-line intersection lies within 3.0 of the chosen endpoint returns half
	 * its thickness; for example, an 8-thick wall meeting the start gives 4. The result is 0 when
	 * no wall matches or there is no snap set.
	 */
	private float getArchWallIntersectionOffset(boolean isStart){
		//Get General Snap Set
		GeneralSnapSet gss = getGeneralSnapSet();
		float result = 0.0f;
		if(gss!=null){
			Iterator iter = gss.getChildren();
			while(iter.hasNext()){
				Object obj = iter.next();
				if(obj instanceof BasicArchWall){				
					BasicArchWall wall = (BasicArchWall)obj;
					if(this == wall)continue;
					Point3f intersection = getArchWallIntersectionPoint(wall);
					if(intersection!=null){
						if(isStart){
							if(MathUtilities.isSamePoint(intersection, getStartPoint3f(), 3.0f)){
								return wall.getThickness()/2;
							}
						}else{
							if(MathUtilities.isSamePoint(intersection, getEndPoint3f(), 3.0f)){
								return wall.getThickness()/2;
							}
						}
					}
				}
			}				
			return result;
		}
		return result;

	}

	/**
	 * With the override set and a node present, the node is attached to the first layer and
	 * scheduled with action 0 when it has no parent, or scheduled with action 2 when it is already
	 * attached. With the override set but no node, nothing happens.
	 */
	public void drawCad(ICadTreeNode adtRoot,int options) {
		if (isADTOverride()) {
			if (this.cadNode != null) {
				ICadLayerTreeNode layer = getMyCadLayerNode(adtRoot);
				if (cadNode.getParent() == null) {
					layer.addChild(cadNode);
					cadNode.setScheduledAction(0);
				} else {
					cadNode.setScheduledAction(2);
				}
			}
		} else {
			super.drawCad(adtRoot,options);
		}
	}

	/**
	 * Schedules action 1 and drops the reference while leaving the override flag set, so a later
	 * drawCad does nothing until a new node is provided.
	 */
	public void destroyCad() {
		if (isADTOverride()) {
			if (this.cadNode != null) {
				cadNode.setScheduledAction(1);
				this.cadNode = null;
			}
		} else {
			super.destroyCad();
		}
	}

	/**
	 * Acts only when ICadHub.isADT() is true. The override flag is set first, then the node,
	 * endpoints, thickness attribute and height attribute follow, with the attributes stored as
	 * strings. Any exception is printed and swallowed, leaving the steps that had already run in
	 * place.
	 */
	public void createADTNode(AecWall wall) {
		try {
			if(ICadHub.isADT()){
				setADTOverride(true);
				cadNode = new ICadADTWallNode(this, wall);

				Point3f sp = ConversionUtilities.getIcePoint(wall.getStartPoint());
				Point3f ep = ConversionUtilities.getIcePoint(wall.getEndPoint());
				setStartPoint(sp.x, sp.y, sp.z);
				setEndPoint(ep.x, ep.y, ep.z);

				float width = ConversionUtilities.getIceFloat((float) wall.getWidth());
				modifyAttributeValue("ArchWallThickness", ""+width);

				float height = ConversionUtilities.getIceFloat((float) wall.getBaseHeight());
				modifyAttributeValue("ArchWallHeight", ""+height);
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BasicArchWall.java,735)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	public void setADTWallNode(ICadADTWallNode wallNode) {
		this.cadNode = wallNode;
	}

	/**
	 * Always uses the layer at index 0 of the root's layers.
	 */
	public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode adtRoot){
		return adtRoot.getRootNode().getLayers().get(0);
	}

	protected IceCadLayer getCadLayer(IceCadNodeContainer parent) {
		return parent.getLayer("ICE Architectural Walls");
	}

	public boolean isADTOverride() {
		return adtOverride;
	}

	public void setADTOverride(boolean adtOverride) {
		this.adtOverride = adtOverride;
	}
	

	/**
	 * Reads indices 0 to 5, printing world points for the ends and local points for the four side
	 * points.
	 */
	public void printDebugInfo() {
		super.printDebugInfo();
		ILineSnapPoint startSnap =  (ILineSnapPoint)worldSpaceSnappingPoints.get(0);
		ILineSnapPoint endSnap =  (ILineSnapPoint)worldSpaceSnappingPoints.get(1);
		ILineSnapPoint snapPointLeftStart =  (ILineSnapPoint)worldSpaceSnappingPoints.get(2);
		ILineSnapPoint snapPointRightStart =  (ILineSnapPoint)worldSpaceSnappingPoints.get(3);
		ILineSnapPoint snapPointLeftEnd =  (ILineSnapPoint)worldSpaceSnappingPoints.get(4);
		ILineSnapPoint snapPointRightEnd =  (ILineSnapPoint)worldSpaceSnappingPoints.get(5);

		System.err.println("startSnapPoint: "+startSnap.getWorldPoint());
		System.err.println("endSnapPoint: "+endSnap.getWorldPoint());
		System.err.println("startLeftSnapPoint: "+snapPointLeftStart.getLocalPoint());
		System.err.println("startRightSnapPoint: "+snapPointRightStart.getLocalPoint());
		System.err.println("endLeftSnapPoint: "+snapPointLeftEnd.getLocalPoint());
		System.err.println("endRightSnapPoint: "+snapPointRightEnd.getLocalPoint());
	}

	/**
	 * Both offset getters compute from the current Y dimension rather than reading the fields.
	 */
	public float getStartSnapOffset() {
		return getYDimension() / 2;
	}

	public float getEndSnapOffset() {
		return getYDimension() / 2;
	}
	
	/**
	 * Intersects this wall's centre line with iLine and rejects the result if it lies farther than
	 * thickness + 2 from either line; thickness 6 gives a tolerance of 8. On success, it clones
	 * this wall's ILine and moves whichever endpoint lies within tolerance of the intersection. If
	 * neither endpoint is that close, the clone is returned unmoved. The result is null when there
	 * is no accepted intersection.
	 */
	public ILine getExtendedOrTrimILine(ILine iLine){
		ILine result = null;
		Point3f  intersection = MathUtilities.getIntersectionPoint(getStartPoint3f(), getEndPoint3f(), iLine.getStartPoint(), iLine.getEndPoint(),true);
			float tolerance = getThickness() + 2.0f;
			if(intersection!=null){
				float distanceStart2Intersection =  MathUtilities.calculateDistanceFromPointToLine(intersection, iLine.getStartPoint(), iLine.getEndPoint());
				float distanceEnd2Intersection =  MathUtilities.calculateDistanceFromPointToLine(intersection, getStartPoint3f(), getEndPoint3f());
				if(distanceStart2Intersection > tolerance || distanceEnd2Intersection > tolerance){
					intersection = null;
				}
			}			
			if(intersection!=null){
				result = (ILine) getILine().clone();
				result.setActiveLine(ILine.AID_C);
				result.setILinePaintable(this);
				result.setSnappableILine(this);
				if(MathUtilities.isSamePoint(intersection, getStartPoint3f(), tolerance)){
					result.setStartPoint(intersection);
				} else if(MathUtilities.isSamePoint(intersection, getEndPoint3f(), tolerance)){
					result.setEndPoint(intersection);
				}
			}	
		return result;
		
	}

	/**
	 * The four null returns mean no intersection factory or shared container type is named for
	 * this wall.
	 */
	public Class getIntersectionFactoryClassName() {
		return null;
	}

	public String getIntersectionFactoryTypeName() {
		return null;
	}

	public String getSharedSupportContainerTypeName() {
		return null;
	}

	public String getSharedWorksurfaceContainerTypeName() {
		return null;
	}

	public boolean isUserDeletable(){
		return true;
	}

	public float getRealPanelDepthForPanels() {
		return getThickness();
	}

	/**
	 * From the parent snap set's lines, keeps each BasicILine whose mounted fixed arch wall is
	 * this very object, compared by identity. The result is empty when there is no snap set.
	 */
	public Vector<BasicILine> getMountedILines(){
		Vector<BasicILine> outls= new Vector<BasicILine>();
		GeneralSnapSet gs=findParentGeneralSnapSet();
		if (gs!=null){
			BasicILine mili = null;
			for(ILineInterface next : gs.getILines()){
				if(next instanceof BasicILine)
					mili = (BasicILine)next;
				else{
					mili = null;
				}
				if(mili != null){
					FixedArchWallInterface checkFixedArchWall = mili.getMountedFixedArchWall();
					if(checkFixedArchWall==this){
						outls.add(mili);
					}
				}
			}
		}
		return outls;
	}
	
	
	/**
	 * Places the four mount points on the two faces, at x 0 and at x = length. With thickness 6
	 * and length 120, they are (0,3), (120,3), (0,−3) and (120,−3). addSimpleSnapTargets pairs
	 * them into face lines.
	 */
	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
		getNamedPointLocal("WALLMOUNT_BTM_P1").set(0,getThickness()/ 2,0);
		getNamedPointLocal("WALLMOUNT_BTM_P2").set(getXDimension() ,getThickness()/ 2,0);
		getNamedPointLocal("WALLMOUNT_BTM_P3").set(0,-getThickness()/ 2,0);
		getNamedPointLocal("WALLMOUNT_BTM_P4").set(getXDimension() ,-getThickness()/ 2,0);
	}	
		
	/**
	 * Placeholders only; calculateNamedPoints assigns their real positions.
	 */
	private void setupNamedPoints() {
		addNamedPoint("WALLMOUNT_BTM_P1",new Point3f(0,0,0));
		addNamedPoint("WALLMOUNT_BTM_P2",new Point3f(0,0,0));
		addNamedPoint("WALLMOUNT_BTM_P3",new Point3f(0,0,0));
		addNamedPoint("WALLMOUNT_BTM_P4",new Point3f(0,0,0));
	}
	
	/**
	 * The monitor is added to this wall's tree before its position is converted into wall space. A
	 * monitor on the +y side gets rotation π and any other gets 0; the base point and rotation are
	 * then set before calculate runs.
	 */
	public void acceptMonitor(LCDWallMonitorInterface host) {
		Point3f monitorPos = null;
		LCDWallMonitorInterface mnr = host;
		addToTree((EntityObject) mnr);
		monitorPos = MathUtilities.convertSpaces((TransformableEntity)host, this);
		
		float rot = 0;
		if(monitorPos.y > 0)
			rot = (float) Math.PI;
		
		mnr.setBasePoint(monitorPos);
		mnr.setRotation(rot);
		mnr.calculate();		
 	}
        
        public void adjustMonitorBasePoint(LCDWallMonitorInterface host){
        	// The point returned by getBasePoint3f is changed in place by getMonitorSnapPoint and
        	// set back as the base point.
        	host.setBasePoint(getMonitorSnapPoint(host, host.getBasePoint3f()));
        	host.calculate();	
        }

        /**
         * Raises p.z in place by half the accessory height; a 20-high accessory lifts it by 10.
         */
        public void adjustWallMonitorBasePoint(Point3f p,BasicAccessory a){
       
        	float zDim = a.getZDimension();
        	p.z+=zDim/2;
        	
        }
        

        /**
	 * Helper method for returning the snap point.
	 * @param mnr The monitor
	 * @param v The vector to test
	 * @return the snap point.
	 */
	private Point3f getMonitorSnapPoint(LCDWallMonitorInterface mnr, Point3f v) {
		// Modifies and returns the same point. y is moved to +depth/2, or to −depth/2 when the
		// rotation is 0 within 0.001. x is clamped so the monitor fits along the wall: on a
		// 120-long wall a 30-wide monitor keeps x in [15, 105], so x = 5 becomes 15.
		Point3f monitorPos = v;
		
		monitorPos.y = getPanelDepthForPanels()/2;
		float mountYDim = getPanelDepthForPanels();
		if(MathUtilities.isSameFloat(0, mnr.getRotation(), 0.001f))
			monitorPos.y = -getPanelDepthForPanels()/2;
		float halfXdim = mnr.getXDimension()/2;
		if(monitorPos.x < halfXdim)
			monitorPos.x = halfXdim;
		else if (monitorPos.x > getXDimension() - halfXdim)
			monitorPos.x = getXDimension() - halfXdim;
		return monitorPos;
	}

	/**
	 * Distance from the point to the wall's centre line.
	 */
	public float getMonitorDistance(Point3f monitorPos) {
		Point3f start = getStartPoint3f();
		Point3f end = getEndPoint3f();
		return MathUtilities.calculateDistanceFromPointToLine(monitorPos, start, end);
	}
	
	public boolean isMonitorHost(){
		return true;
	}

	/**
	 * Copies the world snapping points, leaving out those whose snap info matches "Ar.SP.10",
	 * which are the four extra intersection points.
	 */
	public Vector getDimensionPoints() {
		ArrayList lcond;
		lcond = getWorldSnapData().getWorldSnappingPoints();
		Vector<Point3f> listAr = new Vector<Point3f>();
		SnapKey sk= new SnapKey("Ar.SP.10");
		for (SnapPoint sp : (ArrayList<SnapPoint>) lcond) {
			if(!sk.match(sp.getSnapInfo())){
				Point3f pt = new Point3f(sp.getWorldPoint());
				listAr.add(pt);
			}
		}
		return listAr;
	}	
	
	/**
	 * Edge 0 runs from the start +y side point to the end +y side point, and edge 1 from the end
	 * −y side point to the start −y side point; both are re-owned by this wall.
	 */
	protected void updateSnapEdges(	ILineSnapPoint pfp1,
			ILineSnapPoint pfp2, 
			ILineSnapPoint pfp3, 
			ILineSnapPoint pfp4, 
			ILineSnapPoint pfp5, 
			ILineSnapPoint pfp6){
		
		((SnappingEdge)worldSpaceSnappingEdges.get(0)).setStartPoint(pfp3);
		((SnappingEdge)worldSpaceSnappingEdges.get(0)).setEndPoint(pfp5);
		((SnappingEdge)worldSpaceSnappingEdges.get(0)).setOwner(this);

		((SnappingEdge)worldSpaceSnappingEdges.get(1)).setStartPoint(pfp6);
		((SnappingEdge)worldSpaceSnappingEdges.get(1)).setEndPoint(pfp4);
		((SnappingEdge)worldSpaceSnappingEdges.get(1)).setOwner(this);
	}

	/**
	 * Adds one snap line along each face. Their rotations are the world rotation plus 90° and plus
	 * 270°, so the two lines face opposite directions.
	 */
	protected void addSimpleSnapTargets(SimpleSnapTargetCollection col) {
		super.addSimpleSnapTargets(col);
		col.addWorldSpaceSnapLine("Arch_Wall", getNamedPointWorld("WALLMOUNT_BTM_P1"), getNamedPointWorld("WALLMOUNT_BTM_P2"), getRotationWorldSpace()+ (float) Math.toRadians(90), this);
		col.addWorldSpaceSnapLine("Arch_Wall", getNamedPointWorld("WALLMOUNT_BTM_P3"), getNamedPointWorld("WALLMOUNT_BTM_P4"), getRotationWorldSpace()+ (float) Math.toRadians(270), this);
	}

	/**
	 * Returns wall-local points: the wall's start and end, then six points per doorway. The side
	 * offset is widened by half the available space, so thickness 6 and space 10 give ±8. This
	 * also overwrites the offset fields until the next snapping update.
	 */
	public Vector<Point3f> getDoorwayAndStartEndPoints(float availableDoorWaySpace) {
		Vector<Point3f> lst = new Vector<Point3f>();
		//add Start & End point of WALL
		lst.add(new Point3f(0,0,0));
		lst.add(new Point3f(getXDimension(),0,0));
		//add Start & End point of All Doorways
		Iterator iter = new EnumerationIterator(breadthFirstEnumeration());
		while(iter.hasNext()){
			EntityObject obj = (EntityObject)iter.next();
			if(obj instanceof BasicArchSegment && ((BasicArchSegment)obj).isDoorway()){				
				float dim = ((BasicArchSegment)obj).getXDimension();
				lst.add(MathUtilities.convertSpaces(new Point3f(), obj,this));
				lst.add(MathUtilities.convertSpaces(new Point3f(dim,0,0), obj,this));		
				
				startSnapOffset = getThickness()/2+availableDoorWaySpace/2;
				endSnapOffset = getThickness()/2+availableDoorWaySpace/2;
				
				lst.add(MathUtilities.convertSpaces(new Point3f(0, startSnapOffset, 0), obj,this));
				lst.add(MathUtilities.convertSpaces(new Point3f(0, -startSnapOffset, 0),obj,this));
				lst.add(MathUtilities.convertSpaces(new Point3f(dim, endSnapOffset, 0),obj,this));
				lst.add(MathUtilities.convertSpaces(new Point3f(dim, -endSnapOffset, 0),obj,this));
			}
		}

		return lst;
	}


	public void handleSpecialHardCodeAndOffModuleForMerge() {
		// Clears the free-standing-column flag on every arch segment of the wall.
		for(Segment s : getSegments()){
			if(s instanceof BasicArchSegment)
				((BasicArchSegment)s).setFreeStandingColumn(false);
		}
	}
	
	/**
	 * Returns the first doorway, in sorted segment order, whose world x/y span crosses the given
	 * segment; z is ignored. The result is null when none crosses.
	 */
	public BasicArchSegment getArchOpening(Point3f startPoint, Point3f endPoint){
		for(Segment s : getSortedSegments()){
			if(s instanceof BasicArchSegment && ((BasicArchSegment)s).isDoorway()){				
				Point3f opStartPoint = s.convertPointToWorldSpace(new Point3f());
				Point3f opEndPoint = s.convertPointToWorldSpace(new Point3f(s.getXDimension(),0,0));
				Line2D.Float doorway = new Line2D.Float(opStartPoint.x ,opStartPoint.y, opEndPoint.x, opEndPoint.y);
				if(doorway.intersectsLine(startPoint.x, startPoint.y,endPoint.x, endPoint.y)){
					return (BasicArchSegment)s ; 
				}
			}
		}
		return null;
	}
}
