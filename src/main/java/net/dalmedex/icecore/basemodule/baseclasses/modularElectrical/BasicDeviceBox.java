/*
 * A device-box electrical entity that is its own real entity and binds to the first
 * ModularPowerIntent child found among its children. It caches that intent in myIntent during
 * solve and drops the cache when destroyIntent is called. When it is added to the main solution,
 * it attaches itself under the electrical solution, creating that solution if needed. On destroy
 * it unregisters its intent from the zone provider that owns the intent's zone before destroying
 * the intent. A named rotation "3DRot" flips the box when it is on the ceiling. Pinning and
 * power-intent acceptance are no-ops here.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import java.util.Iterator;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphEdge;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularPowerIntent;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.util.Pinnable;
import net.dalmedex.industry.walls.AbstractWallSet;

public class BasicDeviceBox extends BasicElectricalEntity implements PowerIntentinator, Pinnable  {

	
	public ModularPowerIntent myIntent = null;
	
	public BasicDeviceBox(String newId, TypeObject t) {
		this(newId, t, t.getDefaultOption());
	}

	public BasicDeviceBox(String newId, TypeObject t, OptionObject option) {
		super(newId, t, option);
		// Registers "3DRot" at construction so that calculateNamedRotations always finds it.
		setUpNamedRotations();
	}

	
	public TransformableEntity buildClone(BasicDeviceBox cloner) {
		super.buildClone(cloner);
		return cloner;
	}
	
	@Override
	public EntityObject frameClone(EntityObject frameToClone) {
		return buildFrameClone(new BasicDeviceBox(getId(), getCurrentType(), getCurrentOption()), frameToClone);
	}
	
	
	public TransformableEntity buildClone2(BasicDeviceBox cloner) {
		super.buildClone2(cloner);
		return cloner;
	}
	
	@Override
	public Object clone() {
		return buildClone(new BasicDeviceBox(getId(), currentType, currentOption));
	}
	
	
	public boolean isValid() {
		return true;
	}
	
	public EntityObject buildFrameClone(BasicDeviceBox newFrame, EntityObject frameToClone) {
		super.buildFrameClone(newFrame, frameToClone);
		return newFrame;
	}	

	@Override
	public TypeableEntity getRealEntity() {
		//This entity is its own real entity
		return this;
	}

	@Override
	public String getRequiredCableSolver() {
		return null;
	}

	@Override
	public Segment getSegment() {
		return null;
	}
	@Override
	public void solve() {
		if(isModified()){
			modifyCurrentOption();
			validateChildTypes();
		}
		// Binds the intent after option and child types are refreshed, and before the superclass
		// solve.
		validatePowerIntent();
		super.solve();
	}
	
	public void setSelected(boolean selected){
		if(myIntent!=null){
			myIntent.setSelected(selected);
		}
		super.setSelected(selected);
	}	
	public void handle2DDragStart() {
		if(myIntent!=null) myIntent.setSelected(true);
		super.handle2DDragStart();		
	}
	public Point3f getConnectionPoint(Point3f dest) {
		return null;
	}
	
	public ElectricalGraphEdge getGraphEdge() {
		return null;
	}
	public BasicElectricalSolution getElectricalSolution(){
		Solution s=getSolution();
		if(s!=null){
			// Looks up an existing electrical solution among the solution's children and creates
			// one when it is absent. Returns null only when the entity has no solution.
			BasicElectricalSolution sol=(BasicElectricalSolution)s.getChildByInterface(BasicElectricalSolution.class);
			if(sol==null){
				sol=ModularElectricalSolutionUtilities.createElectricalSolution(s);
				return sol;
			}else{
				return sol;
			}
		}else
		return null;
	}
	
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
	@Override
	public void addToSolution(Solution s) {
		if(s.isMainSolution()){
			BasicElectricalSolution sol=s.getElectricalSolution();
			if (sol==null) sol=ModularElectricalSolutionUtilities.createElectricalSolution(s);
			// In the main solution the box lives under the electrical solution's tree rather than
			// going through the superclass path.
			if (sol!=null) sol.addToTree(this);
		}else{
			super.addToSolution(s);
		}
	}
	/**
	 * Runs only while nothing is cached. The intent gets this box as its real entity, the base
	 * point at z = 0, and rotation 0, and is marked modified.
	 */
	private void validatePowerIntent(){
		if(myIntent==null){
			myIntent=getMyIntent();
			if(myIntent==null) return;
			Point3f basePoint=getBasePoint3f();
			basePoint.z=0;
			myIntent.setRealEntity(this);
			myIntent.setBasePoint(basePoint);
			myIntent.setRotation(0);
			myIntent.setModified(true);
		}
	}
	
	public void destroy() {
		if(myIntent!=null){
			ZoneIntent zi=myIntent.getMyZoneIntent();
			if (zi!=null){
				PowerIntentinator pit=zi.getRealEntity();
				// Removing the intent from the provider's splitter list before destroying it keeps
				// the provider from holding a destroyed intent.
				if (pit!=null && pit instanceof ZoneProvider){
					((ZoneProvider)pit).getZoneSplitterIntents().remove(myIntent);
				}
			}
			myIntent.destroy();
		}
		
		super.destroy();
	}
	
	public void addPin() {
		
	}
	public void handlePin() {
		
	}
	public boolean isPinned() {
		return false;
	}
	public void removePin() {
		
	}

	/**
	 * Is this device box in a quadranet
	 */
	public boolean isQuadranet() {
		return false;
	}

	protected void setUpNamedRotations() {
		addNamedRotation("3DRot" , new Vector3f());
	}

	protected void calculateNamedRotations() {
		if (isOnCeiling()){
			// On the ceiling the box is turned 3.14 rad (about half a turn) about Y. Otherwise its
			// rotation is zero.
			getNamedRotationLocal("3DRot").set(0 , 3.14f , 0);
		}else{
			getNamedRotationLocal("3DRot").set(0 , 0 , 0);
		}
	}
	
	@Override
	public void destroyIntent() {
		myIntent=null;
	}
	
	//TODO Conventional Zoning implement these methods.
    
    public boolean isQuadranet(Solution mainSol) {
        return false;
    }
    
    public ZoneIntent getZoneIntent(){
    	// Rescans the children instead of using the cached myIntent, and returns null when there
    	// is no intent or the intent has no zone.
    	ModularPowerIntent mpi = getMyIntent();
    	ZoneIntent zi = null;
    	if (mpi != null){
    		zi = mpi.getMyZoneIntent();
    	}
    	return zi;
    }

    @Override
    public boolean canAcceptPowerIntent(BasicPowerIntent newIntent) {
    	return false;
    }

	@Override
	public void setPowerIntent(BasicPowerIntent newIntent) {
	}

	protected void setHeightForFloor(float floor) {
		Point3f basePoint=getBasePoint3f();
		// The floor argument is not used. Z is set to minus the height, so a height of 12 puts the
		// base at z = -12.
		setBasePoint(new Point3f(basePoint.x , basePoint.y , 0 - getHeight()));
	}
	public void validateGangs(boolean isQuadranet) {
	}
	
	/**
	 * 
	 * @return true if this device wires horizontally
	 */
	public boolean wireHorizontally() {
		return false;
    }
	
	/**
	 * Get the special whip that the device box will attach through (if not standard)
	 */
	protected String getWhipCoupling() {
		return "";
	}

	public AbstractWallSet getParentWallSet() {
		return null;
	}

	@Override
	public void validateWireLoadFromBasicWireIntent(BasicWireIntent bwi) {
	}

    

}//end of class <BasicDeviceBox>
