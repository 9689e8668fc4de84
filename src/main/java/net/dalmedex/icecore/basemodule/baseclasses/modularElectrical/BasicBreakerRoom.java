/*
 * A breaker-room electrical entity that draws a user-tag label in three views (2D canvas, CAD tree
 * and IceCad) and binds to the first ModularPowerIntent child found among its children. The label
 * is shown only for the main solution. solve() first drops the 2D tag, so the next draw2D pass
 * builds a fresh text node. solve() then updates the option and child types when the entity is
 * modified, and binds the intent once, caching it in myIntent until destroyIntent clears it. It
 * also manages an optional Pin child, a report quantity counter and snap rules that attach it to
 * walls and offer a panel snap point.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphEdge;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularPowerIntent;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.util.Pin;
import net.dalmedex.icecore.basemodule.util.Pinnable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

public class BasicBreakerRoom extends BasicElectricalEntity 
									implements PowerIntentinator, Pinnable {
	
	/**
	 * Cached intent bound by validatePowerIntent, or null. While it is non-null, later solves do
	 * not rescan the children.
	 */
	public ModularPowerIntent myIntent = null;
	/**
	 * IceCad text node for the user tag. It is erased in destroyCad and released and nulled in
	 * finalDestroyCad.
	 */
	private IceCadMTextNode iceUserTagCADNode;
	/**
	 * 2D tag node. It is nulled by destroyTagAndInfo, which makes buildPaintableUserTag construct
	 * a new one.
	 */
	private Ice2DTextNode userTagNode;
	/**
	 * CAD-tree tag node. Its scheduled action code tells the CAD side to create, modify or destroy
	 * it.
	 */
	private ICadTextNode userTagCADNode;
	private Pin pin;
	private boolean isPinned = false;
	/**
	 * Count reported to the schedule. It rises through incrementQuantity and is reset by
	 * clearQuantity.
	 */
	private int reportQuantity = 0;
	
	/**
	 * Constructor
	 */
	public BasicBreakerRoom(String id , TypeObject t) {
		// Uses the type's default option as the option.
		this(id , t , t.getDefaultOption());
	}
	
	/** 
	 * Constructor
	 */
	public BasicBreakerRoom(String id , TypeObject t , OptionObject o) {
		super(id , t , o);
	}//end of constructor <BasicBreakerRoom> Method: BasicBreakerRoom(String , TypeObject , OptionObject)

	public TransformableEntity buildClone(BasicBreakerRoom newBreakerRoom) {
		super.buildClone(newBreakerRoom);
		return newBreakerRoom;
	}

	@Override
	public EntityObject frameClone(EntityObject oFrame) {
		// Makes a new instance with the same id, type and option, then lets buildFrameClone copy
		// the frame state into it.
		return buildFrameClone(new BasicBreakerRoom(getId(), getCurrentType(), getCurrentOption()),oFrame);
	}

	public TransformableEntity buildClone2(BasicBreakerRoom newBreakerRoom) {
		super.buildClone2(newBreakerRoom);
		return newBreakerRoom;
	}

	@Override
	public Object clone() {
		return buildClone(new BasicBreakerRoom(getId(), currentType, currentOption));
	}

	public EntityObject buildFrameClone(BasicBreakerRoom newBreakerRoom, EntityObject ftc) {
		super.buildFrameClone(newBreakerRoom,ftc);
		return newBreakerRoom;
	}

	@Override
	public ElectricalGraphEdge getGraphEdge() {
		return null;
	}

	@Override
	public TypeableEntity getRealEntity() {
		return null;
	}

	@Override
	public String getRequiredCableSolver() {
		return null;
	}

	@Override
	public void calculateBoundingCube() {
		boundingCube.setLower(0, 0, 0);
        // The box runs from the origin to (X, -Y, Z), so depth extends along negative Y. For
        // example, dimensions 30×20×10 give an upper corner of (30, -20, 10).
        boundingCube.setUpper(getXDimension(), -getYDimension(), getZDimension());
	}
	
	public void draw2D(int pass, Ice2DContainer parent,
			SolutionSetting solutionSetting) {
		super.draw2D(pass, parent, solutionSetting);
		Solution s = getSolution();
		if(s!=null && s.isMainSolution){
			buildPaintableUserTag(pass, parent, solutionSetting);
		}
	}
	
	public void drawCad(ICadTreeNode root, int pass) {
		super.drawCad(root, pass);
		Solution s = getSolution();
		if(s!=null && s.isMainSolution()){
			// The tag goes on the locked layer (index 1), not on the entity's regular layer (index
			// 0). No tag is built if the locked layer cannot be found.
			ICadLayerTreeNode myLayerNode=getMyLockedCadLayerNode(root);
			if (myLayerNode!=null){
				buildPaintableUserTagCAD(myLayerNode);
			}
		}
	}

	public void drawIceCadDotNet(int pass,IceCadNodeContainer parent, IceCadIceApp app){
		super.drawIceCadDotNet(pass, parent, app);
		Solution s = getSolution();
		if(s!=null && s.isMainSolution()){
			IceCadLayer layer=getLockedCadLayer(parent);
			buildPaintableIceUserTagCAD(parent,layer);
		}
		
	}
	public ICadLayerTreeNode getMyLockedCadLayerNode(ICadTreeNode root){
		return root.getRootNode().getLayers().get(1);
	}
	protected IceCadLayer getLockedCadLayer(IceCadNodeContainer parent){
		return CadLayer.LAYER_1.getLayer();
	}
	
	public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode root){
		return root.getRootNode().getLayers().get(0);
	}
	
	
		
	@Override
	protected IceCadLayer getCadLayer(IceCadNodeContainer parent) {
		return CadLayer.LAYER_0.getLayer();
	}

	public void buildPaintableUserTag(int pass, Ice2DContainer parent,
			SolutionSetting solutionSetting) {
		String tagName = getUserTagNameAttribute("TagName1"); 
		// The world matrix is cloned before rotating, so the entity's own matrix is not changed by
		// the 270° turn about Z applied here.
		Matrix4f mdPivot = (Matrix4f) getEntWorldSpaceMatrix().clone();
		Matrix4f t2 = new Matrix4f();
		t2.rotZ((float) Math.toRadians(270));
		mdPivot.mul(t2);
		// The node is created once, with a fixed offset of (-21, 2.5, 0) and a bold font of size
		// 2. After that, only its matrix and text are refreshed on each pass.
		if(userTagNode==null){
			userTagNode=new Ice2DTextNode("User Tags", this, mdPivot, tagName, Color.BLACK, new Point3f(-21,2.5f,0));
			userTagNode.setFont(new Font("SansSerif", Font.BOLD, 2));
		}else{
			userTagNode.setWorldSpaceMatrix(mdPivot);
			userTagNode.setText(tagName);
		}		
		// The node is attached only when it has no parent, which avoids adding it twice across
		// repeated passes.
		if (userTagNode.getParent() == null) parent.add(userTagNode);
	}
	
	public void buildPaintableUserTagCAD(ICadLayerTreeNode myLayerNode) {
		String tagName = getUserTagNameAttribute("TagName1"); 
		// The anchor is the local point (14, 14, 0) mapped into world space. The IceCad tag uses
		// the same anchor.
		Point3f pos=convertPointToWorldSpace(new Point3f(14,14,0));
		if(userTagCADNode==null){
			userTagCADNode=new ICadTextNode(this, tagName, pos, 2, 0, 0);
			// 0: scheduled for creation
			userTagCADNode.setScheduledAction(0);
			myLayerNode.addChild(userTagCADNode);
		}else{
			userTagCADNode.setText(tagName);
			userTagCADNode.setInsertionPoint(pos);
			// Existing nodes are given a fixed rotation of 180.65. The constructor call above
			// passes 0.
			userTagCADNode.setRotation(180.65f);
			// 2: scheduled for modification
			userTagCADNode.setScheduledAction(2);
		}
	}

	
	public void buildPaintableIceUserTagCAD(IceCadNodeContainer parent,IceCadLayer myLayer) {
		String tagName = getUserTagNameAttribute("TagName1"); 
		Point3f pos=convertPointToWorldSpace(new Point3f(14,14,0));
		if(iceUserTagCADNode==null){
			// On later passes the existing node is updated in place, with the same anchor and
			// rotation values as the CAD-tree tag.
			iceUserTagCADNode=new IceCadMTextNode(parent, myLayer,tagName, 2, 0, pos, 0f);
		}else{
			iceUserTagCADNode.setText(tagName);
			iceUserTagCADNode.setPosition(pos);
			iceUserTagCADNode.setRotation(180.65f);
		}
	}

	
		/**
		 * Remove the 2D user tag of the breaker room
		 */
		public void destroyTagAndInfo() {
			if (userTagNode != null) {
				userTagNode.removeFromParent();
				userTagNode=null;
			}
		}

	
	/**
	 * Order matters here. The tag is removed first, option and child types are refreshed only when
	 * the entity is modified, and the intent is bound before the superclass solve runs.
	 */
	public void solve() {
		destroyTagAndInfo();	
		if(isModified()){
			modifyCurrentOption();
			validateChildTypes();
		}
		validatePowerIntent();
		super.solve();
	}
	
	@Override
	public Segment getSegment() {
		return null;
	}
	
	public void destroy() { 
		// The intent is destroyed before the superclass tears down the entity, and the 2D tag is
		// removed last.
		if(myIntent!=null){
			myIntent.destroy();
		}
		super.destroy();
		destroyTagAndInfo();
	}
	
	public String getDefaultLayerName(){
		return "Breaker Room";
	}
	
	public void destroyCad() {
		super.destroyCad();
		if (userTagCADNode != null){
			// 1: scheduled for destruction
			userTagCADNode.setScheduledAction(1);
		}
		if (iceUserTagCADNode != null){
			iceUserTagCADNode.erase();
		}
	}

	public void finalDestroyCad() {
		if (iceUserTagCADNode != null){
			iceUserTagCADNode.destroy();
			// Nulling the field lets a later drawIceCadDotNet create a new node.
			iceUserTagCADNode=null;
		}
		super.finalDestroyCad();
	}

	public void setSelected(boolean selected){
		// Selection is mirrored onto the bound intent, if any, before the entity's own selection
		// changes.
		if(myIntent!=null){
			myIntent.setSelected(selected);
		}
		super.setSelected(selected);
	}
	public void handle2DDragStart() {
		if(myIntent!=null) myIntent.setSelected(true);
		super.handle2DDragStart();
	}
	
	/**
	 * Scans the children on every call and returns the first ModularPowerIntent, or null if there
	 * is none.
	 */
	public ModularPowerIntent getMyIntent(){
		Iterator<EntityObject> itChildren=getChildren();
		while(itChildren.hasNext()){
			EntityObject next=itChildren.next();
			if(next instanceof ModularPowerIntent){
				return (ModularPowerIntent)next;
			}
		}
		return null;
	}
	private void validatePowerIntent(){
		// Binding happens only while nothing is cached. The intent takes this entity as its real
		// entity, the base point flattened to z = 0, and rotation 0, and is then marked modified
		// so it re-solves.
		if(myIntent==null){
			myIntent=getMyIntent();
			if(myIntent==null){
				return;
			}
			Point3f basePoint=getBasePoint3f();
			basePoint.z=0;
			myIntent.setRealEntity(this);
			myIntent.setBasePoint(basePoint);
			myIntent.setRotation(0);
			myIntent.setModified(true);
		}
	}

	@Override
	public void addToSolution(Solution s) {
		// For the main solution, this makes sure an electrical solution and an intent container
		// exist, and does not call the superclass. Any other solution goes through the superclass.
		if(s.isMainSolution()){
			BasicElectricalSolution elecSol=s.getElectricalSolution();
			if(elecSol==null){
				elecSol=ModularElectricalSolutionUtilities.createElectricalSolution(s);
			}
			if(s.getGenericIntentContainer()==null){
				s.createIntentContainer();
			}
		}else{
			super.addToSolution(s);
		}
	}

	public void addPin() {
		// Creates a Pin of type "Pin_Type" as a child placed at local (2, 22, 0). It sets the
		// pin's Is_Pinned attribute when that attribute exists, solves the pin, then revalidates
		// child types.
		pin = new Pin("Pin", Solution.typeObjectByName("Pin_Type"));
		addToTree(pin);
		
		Point3f loc = new Point3f(2, 22, 0);
		pin.setBasePoint(loc);
		
		//TODO HIDE this in the ICE!!
		Attribute a1 = pin.getAttributeObject("Is_Pinned");	
		if(a1!=null){
			a1.setCurrentValueAsString("true");
		}
		
		isPinned = true;
		
		pin.setModified(true);
		pin.solve();
		
		validateChildTypes();
	}
	
	@Override
	public void handlePin() {}

	public boolean isPinned() {
		return isPinned;
	}
	
	public void removePin() {
		// Clears the pin's Is_Pinned attribute before destroying the pin. The flag and field are
		// reset even when no pin existed.
		if(pin != null){
			//TODO HIDE this in the ICE!!
			Attribute a1 = pin.getAttributeObject("Is_Pinned");	
			if(a1!=null){
				a1.setCurrentValueAsString("false");
			}
			
			pin.specialDestroy();
		}
		isPinned = false;
		pin = null;
	}
	
	public String getLegendIconFilePath() {
		return "N/A";
	}

	public String getCADLegendIconFilePath() {
		return "N/A";
	}

	public void incrementQuantity() {
		reportQuantity++;
	}
	
	/** 
	 * This method will return the count for this object to the schedule bom
	 */
	public int getQuantity() {
		return reportQuantity;
	}
		
	/** 
	 * This method will return the description of the marker and the schedule
	 */
	public String getLegendDescription() {
		return "Breaker Room";
	}

	public void clearQuantity() {
		reportQuantity = 0;	
	}

	public boolean isOnCeiling() {
		return true;
	}
	
	@Override
	protected void setHeightForFloor(float floor) {
		// The floor argument is not used. Z comes from the Height_From_Floor attribute, while x
		// and y keep the current base point.
		setBasePoint(getBasePoint3f().x, getBasePoint3f().y, getAttributeValueAsFloat("Height_From_Floor"));
	}


	@Override
	public Point3f calculateMarkerPosition() {
		return new Point3f(-10, 10, 0);
	}

	@Override
	public void destroyIntent() {
		myIntent=null;
	}

	@Override
	public boolean canAcceptPowerIntent(BasicPowerIntent intent) {
		return false;
	}
	
	@Override
	public void setPowerIntent(BasicPowerIntent newIntent) {		
	}

	@Override
	protected SimpleSnapper addSimpleSnappables(boolean isSnapping, SimpleSnapper s) {
		// The snapper is always built as snapping (true), whatever isSnapping says. The same
		// point-to-line rule at 270° is added for both wall kinds.
		snapper = super.addSimpleSnappables(true, s);
		
		snapper.addPointToLineSnapRule("Arch_Wall",new Point3f(),(float)Math.toRadians(270),10);
		snapper.addPointToLineSnapRule("Lanmerex_Wall",new Point3f(),(float)Math.toRadians(270),10);
		return snapper;
	}

	@Override
	protected void addSimpleSnapTargets(SimpleSnapTargetCollection c) {
		super.addSimpleSnapTargets(c);

		Point3f p = new Point3f(getBasePoint3f());		
		// The snap point sits half the X dimension along world x from the base point. For example,
		// base (100, 50, 0) with X = 40 gives (120, 50, 0), offered at the entity's rotation plus
		// 270°.
		p.x += getXDimension() / 2;

		c.addWorldSpaceSnapPoint("Electrical_Panel", p, getRotationWorldSpace() + (float) Math.toRadians(270), this);
	}

	@Override
	public void validateWireLoadFromBasicWireIntent(BasicWireIntent bwi) {
	}

	
}//end of class <BasicBreakerRoom>
