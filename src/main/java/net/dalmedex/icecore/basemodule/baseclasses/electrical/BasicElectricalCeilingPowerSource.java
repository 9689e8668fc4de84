/*
 * A ceiling power-source receptacle that works out its circuit type, its cable solver and its
 * graph edge by looking at its surroundings. For the circuit type, getCircuitType first tries
 * configuration entities reached through the general snap set, then the euro union cable solver,
 * then the nearest enclosing IntersectionFactoryInterface. The cable solver is fetched from the
 * snap set by the fixed name getRequiredCableSolver returns, and setModified(true) passes the
 * change on to that solver. The graph edge comes from the base-line cable of the current segment.
 * Only BasicCeilingPowerSourceIntent intents are accepted, and the connected segment is kept in a
 * field that only outside callers set.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicCeilingPowerSourceIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphEdge;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralCableSolverContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

public class BasicElectricalCeilingPowerSource extends BasicElectricalReceptacle {
    /**
     * Null until setConnectedSegment is called; nothing in this class reads it apart from its
     * getter.
     */
    private Segment connectedSegment = null;
	
	public BasicElectricalCeilingPowerSource(String id, TypeObject typeObject, OptionObject optionObject) {
		super(id, typeObject, optionObject);
	}

	/**
	 * The parent copies the state into the given instance, and that same instance is returned with
	 * its narrower static type.
	 */
	public TransformableEntity buildClone(BasicElectricalCeilingPowerSource entityObject){
		super.buildClone(entityObject);
		return entityObject;
	}
	public TransformableEntity buildClone2(BasicElectricalCeilingPowerSource entityObject){
		super.buildClone2(entityObject);
		return entityObject;
	}
	public EntityObject frameClone(EntityObject frame){
		// The fresh instance reuses this entity's id, type and option before the frame-aware copy
		// runs.
		return buildFrameClone(new BasicElectricalCeilingPowerSource( getId(),currentType,currentOption),frame);
	}
	public Object clone(){
		// clone goes through buildClone rather than buildFrameClone, so no frame is involved.
		return buildClone(new BasicElectricalCeilingPowerSource( getId(),currentType,currentOption));
	}
	public EntityObject buildFrameClone(BasicElectricalCeilingPowerSource entityObject, EntityObject frame){
		super.buildFrameClone(entityObject,frame);
		return entityObject;
	}
	
	/**
	 * Returns null when none of the three sources yields a configuration; otherwise returns the
	 * processed value of that configuration's Generic_Visible_Circuit_type attribute.
	 */
	public String getCircuitType() {
		/*
		 * Looks up the circuit configuration of the required type in the snap set's cable solver
		 * container, then asks the euro union cable solver, and finally falls back to the
		 * configuration of an enclosing intersection factory.
		 */
		BasicElectricalCircuitConfiguration circuitConfiguration = null;
		GeneralSnapSet snapSet = getGeneralSnapSet();
		if(snapSet != null){
			String requiringCircuitType = getRequiredCircuitConfigurationType();
			// This class's getRequiredCircuitConfigurationType returns null, so here the container
			// search is skipped unless a subclass overrides it.
			if(requiringCircuitType != null){
				GeneralCableSolverContainer container = snapSet.getChild(GeneralCableSolverContainer.class, true);
				if(container != null){
					// The first configuration whose current type id equals the required type wins,
					// and the break ignores any later match with the same id.
					for(Iterator i = container.getChildrenByClass(BasicElectricalCircuitConfiguration.class, true, true).iterator(); i.hasNext(); ){
						BasicElectricalCircuitConfiguration config = (BasicElectricalCircuitConfiguration)i.next();
						if(config != null && requiringCircuitType.equals(config.getCurrentType().getId())){
							circuitConfiguration = config;
							break;
						}
					}
				}
			}
			// Reached both when the container held no match and when no type was required.
			if(circuitConfiguration == null){
				BasicElectricalEuroUnionCableSolver solver = snapSet.getEuroUnionCableSolver();
				if(solver != null){
					circuitConfiguration = solver.getCircuitConfig(requiringCircuitType);
				}
			}
		}
		
		// if we're on an intersection ...
		if(circuitConfiguration == null && getIntersectionFactory() != null) {
            circuitConfiguration = getIntersectionFactory().getCircuitConfiguration();
        }
		
		String circuitType = null;
		if(circuitConfiguration != null){
			// The raw attribute value is normalised by the cable class, so the same string rules
			// apply to cables and to power sources.
			circuitType = BasicElectricalCable.processCircuitType(circuitConfiguration.getAttributeValueAsString("Generic_Visible_Circuit_type"));
		}
		return circuitType;
	}
	
	/**
	 * Drives the container search in getCircuitType; a non-null return lets a subclass pick a
	 * specific configuration by its type id.
	 */
	public String getRequiredCircuitConfigurationType(){
		return null;	// null by default; overriding classes know which circuit
		// type they prefer to get.
	}
    
    public IntersectionFactoryInterface getIntersectionFactory() {
        // upward search for an Intersection Factory Interface. For example, if we are on an
        // intersection we should find one before we find the general snap set, and vice-versa
        // if we are on a wall we should find the general snap set first.
        EntityObject ancestor = getParentEntity();
        while(ancestor != null) {
            if(ancestor instanceof IntersectionFactoryInterface) {
                return (IntersectionFactoryInterface)ancestor;
            }
            ancestor = ancestor.getParentEntity();
        }
        return null;
    }
	
	/**
	 * Returns the nearest BasicIntersection ancestor, so if intersections are nested the innermost
	 * one is chosen.
	 */
	public BasicIntersection getIntersection(){
		EntityObject parent = getParentEntity();
		while(parent != null){
			if(parent instanceof BasicIntersection) {
                return (BasicIntersection)parent;
            }
			parent = parent.getParentEntity();
		}
		return null;
	}
	
	public Vector<Segment> getSegmentsFromArms(){
		BasicIntersection intersection = getIntersection();
		// An empty vector instead of null lets callers iterate without a null check when no
		// intersection encloses this entity.
		return (intersection != null) ? intersection.getSegmentsFromArms() : new Vector<Segment>();
	}
	
	/**
	 * getGraphEdge passes this value to BasicElectricalUtility.getElectricalCable, so it decides
	 * which line's cable the edge is looked up on.
	 */
	public boolean isOnBaseLine() {
		return true;
	}
	
	public boolean isOnBeltLine() {
		return false;
	}
	
	/**
	 * getCableSolver uses this name to look up the solver in the snap set.
	 */
	public String getRequiredCableSolver() {
		return "Base_ElectricalCableSolverType";
	}
	
	public String getHoleType(){
		return "BasePowerFeed";
	}
	
	public void solve(){
		super.solve();
		// The indicators are checked only after the superclass solve has finished.
		validateIndicators();
	}
	
	public void setModified(boolean modified){
		super.setModified(modified);
		// Only a change to true is passed on; clearing the flag leaves the solver's state alone.
		if(modified){
			BasicElectricalCableSolver solver = getCableSolver();
			if(solver != null){
				solver.setModified(modified);
			}
		}
	}
	
	public BasicElectricalCableSolver getCableSolver(){
		BasicElectricalCableSolver solver = null;
		GeneralSnapSet snapset = getGeneralSnapSet();
		if(snapset != null){
			solver = snapset.getCableSolver(getRequiredCableSolver());
		}
		return solver;
	}
	
	public boolean isUserDeletable(){
		return true;
	}

	public ElectricalGraphEdge getGraphEdge() {
		ElectricalGraphEdge edge = null;
		// The edge is null if there is no segment, or if the segment has no base-line cable.
		Segment segment = getSegment();
		if(segment != null){
			BasicElectricalCable cable = BasicElectricalUtility.getElectricalCable(segment,isOnBaseLine());
			if(cable != null){
				edge = cable.getEdge(this);
			}
		}
		return edge;
	}

	public boolean canAcceptPowerIntent(BasicPowerIntent intent){
		boolean success = false;
		// instanceof lets subclasses of BasicCeilingPowerSourceIntent through as well, and a null
		// intent yields false.
		if(intent instanceof BasicCeilingPowerSourceIntent){
			success = true;
		}
		return success;
	}

    public void setConnectedSegment(Segment connectedSegment) {
        this.connectedSegment = connectedSegment;
    }

    public Segment getConnectedSegment() {
        return connectedSegment;
    }
}
