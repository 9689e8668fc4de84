package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphEdge;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.PowerProvider;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.PowerReceiver;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

/**
 * A splitter takes part in power intents as an intentinator but offers no real entity, connection
 * point, segment, cable solver or graph edge. Its one job is to keep its child ModularPowerIntent
 * lined up with it on the floor.
 */
public class BasicSplitter extends BasicElectricalEntity implements PowerIntentinator{

	public BasicSplitter(String id,TypeObject inType){
		this(id,inType,inType.getDefaultOption());
	}
	
	public BasicSplitter(String id, TypeObject inType, OptionObject inOpt) {
		super(id, inType, inOpt);
	}
	
	/**
	 * this is got from interface
	 */
	public ModularPowerIntent					myIntent    			= null;
	public Vector<Pair<String,BasicWireIntent>>	powerConnections		= new Vector<Pair<String,BasicWireIntent>>();
	
	/**
	 * protected clone method
	 * NOTE, do we need a clone method? I don't think so...
	 * it does not get added to Splitter Solver, it's not an intent.
     * every copy is a new copy.  No need to copy anything
	 */
    public TransformableEntity buildClone(BasicSplitter p) {
		super.buildClone(p);
        return p;
    }
	
    /**
     * Creates and frame clones the object.
     */
	@Override
	public EntityObject frameClone(EntityObject parent){
	    return buildFrameClone(new BasicSplitter(getId(),getCurrentType(),getCurrentOption()), parent);
	}
	
    public TransformableEntity buildClone2(BasicSplitter p) {
        super.buildClone2(p);
        return p;
    }

    @Override
    public Object clone(){
       return buildClone(new BasicSplitter(getId(),currentType,currentOption));
    }

    /**
     * Does the real work of the frame clone, needed to construct delegates.
     */
    public EntityObject buildFrameClone(BasicSplitter result, EntityObject parent){
         super.buildFrameClone(result, parent);
        return result;
    }
	
	/**
	 * The option and child-type checks run only when the splitter is modified. The power intent
	 * check runs on every solve, before super.solve(), so the intent is bound before the
	 * superclass finishes.
	 */
	@Override
	public void solve() {
		// if we're modified, that means we need to compute this again.
		if(isModified()) {
			/*
			 * have the current option make the necessary
			 * adjustments to the entity itself.
			 */
			modifyCurrentOption();
			
			//make sure child types match requirements
			validateChildTypes();
		}
		// update the base splitter - to build the appropriate power intent.
		validatePowerIntent();
		//let our superclass finish up
		super.solve();
	}

	@Override
	public void setSelected(boolean b) {
		// myIntent is null until the first solve binds it and again after destroyIntent(), so the
		// check is needed.
		if(myIntent != null) 
			myIntent.setSelected(b);
		super.setSelected(b);
	}
	
	@Override
	public void handle2DDragStart() {
		if(myIntent != null)
			myIntent.setSelected(true);
		super.handle2DDragStart();
	}
	
	/**
	 * this interface wants to know what is the
	 * power intent providing doubler.
	 */
	@Override
	public TypeableEntity getRealEntity() {
		return null;
	}
	/**
	 * Interface info for intents... maybe this should be in the
	 * interface?  This is for home run wires...
	 */
	@Override
	public String getRequiredCableSolver() {
		return null;
	}
	
	/**
	 * Returns the absolute point for the connection.  If successful, the point
	 * is reserved for connection to the wire intent, and other wire intents
	 * will not be connected to this point.
	 * <br><br>
	 * If no connection is successful, the method returns null.
	 * @param parentPoint The point the intent is trying to connect to - should
	 * be in world coordinates.
	 * @param intent The intent that wants to connect to a connection point
	 * @return The location of the closest valid point, or null if no valid point
	 * is found.  Will not connect to points already in use.
	 */
	public Point3f getConnectionPoint(Point3f parentPoint,
			BasicWireIntent intent) {
		return null;
	}
	
	public void cancelReservation(BasicWireIntent intent) {
		// no-op - this is a splitter, not a real connection
	}
	
	
	/**
	 * Returns a segment.  this is used for cable solvers  
	 */
	@Override
	public Segment getSegment() {
		return null;
	}
	
	@Override
	public void destroy(){
		// The intent is destroyed before the superclass tears down the splitter and its children.
		if(myIntent != null){
			myIntent.destroy();
		}
		super.destroy();
	}
	
    @Override
    public ElectricalGraphEdge getGraphEdge(){
		return null;
    }
	@Override
	public void addToSolution(Solution inSolution) {
		// Only the main solution puts the splitter into the electrical solution tree, creating
		// that solution if it is missing. If creation also yields null, the splitter is added
		// nowhere. Other solutions take the default path.
		if(inSolution.isMainSolution()) {
			//get the necessary solution
			BasicElectricalSolution solution = inSolution.getElectricalSolution();
			//if we don't have one, try to create one
			if(solution == null) {
				solution = ModularElectricalSolutionUtilities.createElectricalSolution(inSolution);
			}
			//if we have one, toss this in.
			if(solution != null) {
				solution.addToTree(this);
			}
		} else {
			super.addToSolution(inSolution);
		}
		
	}
	
    /**
     * Returns the first ModularPowerIntent among the children in iteration order, or null when
     * there is none. The cached myIntent is not consulted.
     */
    public ModularPowerIntent getMyIntent() {
    	for(Iterator itr = getChildren(); itr.hasNext();) {
    		EntityObject object = (EntityObject) itr.next();
    		if(object instanceof ModularPowerIntent) {
    			return (ModularPowerIntent) object;
    		}
    	}
    	return null;
    }
    
    /**
     * sets up the power intent to match it's position.  it's base point
     * needs to align up with this entity.
     */
    private void validatePowerIntent(){
			// Binding happens once. Later solves skip it until destroyIntent() clears myIntent. A
			// ModularPowerIntent child must exist by then.
			if (myIntent == null){
				myIntent = getMyIntent();
				Point3f thisBaseOff	= this.getBasePoint3f();
				BasicSplitter myReal	= this;
				// Dropping z puts the intent at the splitter's x and y on the floor plane (z = 0),
				// with no rotation.
				thisBaseOff.z	= 0f;
				myIntent.setRealEntity(myReal);
				myIntent.setBasePoint(thisBaseOff);
				myIntent.setRotation(0f);
				// this is necessary, because the thing might NOT be modified...
				// but it needs to show up in the new 'world view'
				myIntent.setModified(true);
			}
	}
    
    /**
     * this does the magic of 
     * (1)  finding  
     * (2) casting, 
     * (3) returning...
     * for ya.
     */
    public ZoneProvider getZoneBox(){
    	// Returns the zone intent's real entity only when it is a ZoneProvider. It gives null when
    	// there is no intent, no zone intent, or an entity of another type.
    	ZoneIntent myZoneIntent = myIntent != null ? myIntent.getMyZoneIntent() : null;
    	if (myIntent != null && myZoneIntent != null){
    		PowerIntentinator maybeZone = myZoneIntent.getRealEntity();
    		if (maybeZone != null && (maybeZone instanceof ZoneProvider)){
    			return (ZoneProvider) maybeZone;
    		}
    	}else if (myIntent != null && myZoneIntent == null){
    	}
    	return null;
    }
    
    /**
     * Candidates are taken from floorBox's wire intents. Receiver ends are preferred. Only when
     * none exist are other provider ends used, excluding floorBox and splitter. Each intent gives
     * at most one end, with getOne() checked first. The candidate closest to the splitter's world
     * base point wins, and all its wire intents to floorBox are destroyed. With no candidates,
     * nothing is destroyed.
     */
    public void killWireIntentClosestToNewProvider(PowerProvider splitter, PowerProvider floorBox){
       float 					closestSoFar =1e10f,
	 bindToThis	= 0;
       Powerable					bindTo		= null;
       Point3f 					coord= splitter.getBasePointWorldSpace();
        Collection<BasicWireIntent>			intents 			= floorBox.getWireIntents();
        Vector<Powerable>						binders				= new Vector<Powerable>();
        for (BasicWireIntent intent : intents){
            Powerable one = intent.getOne(), two = intent.getTwo();
            if (one instanceof PowerReceiver){
                binders.add(one);
            }else if (two instanceof PowerReceiver){
                binders.add(two);
            }
        }
		if(binders.size() == 0){
			// build a vector of candidates
			for (BasicWireIntent intent : intents){
				Powerable 					one 			= intent.getOne(), two = intent.getTwo();
				if (one instanceof PowerProvider && !one.equals(floorBox) && !one.equals(splitter)){
					binders.add(one);
				}else if (two instanceof PowerProvider && !two.equals(floorBox) && !two.equals(splitter)){
					binders.add(two);
				}
			}
		}
        // go through said candidates
        for (Powerable binder :	binders){
			float 						len 		= MathUtilities.calculateLength(binder.getBasePointWorldSpace(), coord);
			// Strict < keeps the first of equally close candidates. Candidates 1e10 or farther
			// away are never picked.
			if (len < closestSoFar){
				closestSoFar = len;
				bindTo	 = binder;
			}
        }
		// try to kill the intents...
		if (bindTo != null){
			for (BasicWireIntent anIntent	: bindTo.getWireIntents(floorBox)){
				anIntent.destroy();
			}
		}
    }
    
	@Override
	protected void setHeightForFloor(float height) {
		// The height argument is ignored, so a splitter always sits at z = 0.
		this.setBasePoint(this.getBasePoint3f().x, this.getBasePoint3f().y, 0.0f);
	}
    
	@Override
	public void destroyIntent() {
		//null out the intent we were holding
		myIntent = null;
	}

	@Override
	public boolean canAcceptPowerIntent(BasicPowerIntent intent) {
		//splitters can't accept power intents
		return false;
	}

	@Override
	public void setPowerIntent(BasicPowerIntent intent) {
		//do nothing
	}
	
	@Override
	public void validateWireLoadFromBasicWireIntent(BasicWireIntent intent) {
		//we can't do anything with this call
	}
	
    public boolean wireInWall(){
        // Returns false when there is no BasicDeviceBox parent. Otherwise the answer comes from
        // that box's wireHorizontally().
        BasicDeviceBox w = getParent(BasicDeviceBox.class);
        if (w != null){
            return w.wireHorizontally();

        }
        return false;
    }

	public void validateIndicators() {
		//this is unused on splitters.
		
	}
}
