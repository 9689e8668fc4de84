/*
 * Decides which electrical cables in a snap set carry power, builds a weighted graph of the
 * powered runs, and walks that graph to turn cables into harnesses or jumpers. solve() runs the
 * inherited solve and then, unless the subclass reports a euro union solve, solverElectrical; that
 * method does its work only when the V2 solver is not selected. It resets cable state, finds
 * shortest segment paths for wires, jumpers and power sources, and marks the raceway or beltway
 * cables on those paths as needed while unmarking the rest. The powered runs and beltway jumper
 * edges become the actual map, which gets reverse edges and a Dijkstra-based PathServices used
 * later by getPathToPowerSource. initiateFinalValidation then starts the recursive traversal from
 * each powered start edge, sharing the graphs, the version 3 flag and the ceiling-infeed flag held
 * in instance fields.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerSourceIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntentFactory;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphConnectorEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphContributor;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphInternalEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphNode;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphVerticalEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalWeightedGraph;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.RequiresNewElectricalSolver;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.util.ElectricalGraphUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.dijkstra.engine.DijkstraEngine;
import net.dalmedex.icecore.basemodule.dijkstra.engine.PathServices;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphPath;
import net.dalmedex.icecore.basemodule.dijkstra.graph.Node;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ElectricalSegment;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayRepresentative;
import net.dalmedex.icecore.basemodule.interfaces.panels.RacewayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.VerticalyWireable;

import org.apache.log4j.Logger;

/**
 * Sits in the entity tree as a TransformableEntity, so it reaches its snap set and solution
 * through the inherited getGeneralSnapSet and getSolution and is solved like other entities.
 */
public class BasicElectricalCableSolver extends TransformableEntity
{

	/**
	 * Shared by all instances; written to only by the static makeHarness.
	 */
	private static final Logger logger = Logger.getLogger(BasicElectricalCableSolver.class);
	
	/**
	 * Static, so one value is shared by every solver instance.
	 */
	public static boolean IS_PAINT_CITY_MAP = false;
	public static boolean IS_PAINT_ACTUAL_MAP = false;
	
	/**
	 * Destroyed before each old-path electrical pass whenever it is set.
	 */
	protected ElectricalWeightedGraph cityMap = null;
	/**
	 * Replaced by calculateActualGraph on every old-path pass; getPathToPowerSource and
	 * validateActualEdges read it.
	 */
	protected ElectricalWeightedGraph actualMap = null;
	
	protected PathServices cityMapPathServices = null;
	/**
	 * Rebuilt together with actualMap, so shortest-path queries always run against the graph that
	 * was built last.
	 */
	protected PathServices actualMapPathServices = null;
	
	//when set, the user may be asked to choose the electrical solver
	public static boolean ELECTRICAL_SOLVER_CHOICE = true;
	
	/**
	 * Protected so subclasses can set it; when true, solverElectrical skips
	 * cleanUpEnforcedVariables and cables keep their enforced values from earlier passes.
	 */
	protected boolean dontCleanVariables = false;
	
	/**
	 * Reset to false before and after each initiateFinalValidation; across the recursive traversal
	 * it allows at most one extra ceiling-infeed harness per validation pass.
	 */
	private boolean setCeilingInfeedHarness = false;
	
	/**
	 * Set by validateVersion3Solver on each modified solve; when true, calculateActualGraph skips
	 * validateIntersectionEdges.
	 */
	private boolean VERSION3_SOLVER = false;
	

	/**
	 * This will check whether we need to use the V2 electrical solver or not..
	 * if it returns true that means we will not use old solver code
	 */
	public boolean useV2ElectricalCableSolver()
	{
		// Defaults to the old solver when there is no solution or no solution setting.
		boolean ret = false;
		
		if( getSolution() != null && getSolution().getSolutionSetting() != null )
		{
			ret = getSolution().getSolutionSetting().useV2ElectricalCableSolver();
		}
		
		return ret;
	}
	
	public BasicElectricalCableSolver(String Id, TypeObject currentType, OptionObject currentOption)
	{
		// Passes everything through; the graphs stay null until the first electrical pass.
		super(Id, currentType, currentOption);
	}

	@Override
	public EntityObject frameClone( EntityObject parent )
	{
		// Makes a fresh instance with the same id, type and option and lets buildFrameClone fill
		// in the inherited state relative to parent.
		return buildFrameClone( new BasicElectricalCableSolver(getId(),getCurrentType(),getCurrentOption()), parent );
	}

	public EntityObject buildFrameClone( BasicElectricalCableSolver basicElecCableSolver, EntityObject parent )
	{
		// Subclasses can pass their own instance here so the inherited copy logic runs on the
		// subclass object.
		super.buildFrameClone(basicElecCableSolver, parent);
		return basicElecCableSolver;
	}

	@Override
	public Object clone()
	{
		// Same pattern as frameClone, but through the inherited buildClone.
		return buildClone( new BasicElectricalCableSolver(getId(),currentType,currentOption) );
	}

	public TypeableEntity buildClone( BasicElectricalCableSolver basicElecCableSolver )
	{
		super.buildClone( basicElecCableSolver );
		return basicElecCableSolver;
	}
	
	/**
	 * Shallow copy into a new Vector: the list is new, the Segment objects are shared.
	 * solverElectrical needs separate lists because it removes powered segments from each list
	 * independently.
	 */
	protected Collection<Segment> copySegmentCollection( Collection<Segment> segments )
	{
		Collection cloneSegments = new Vector();
		
		for( Segment segment : segments )
		{
			cloneSegments.add( segment );
		}
		
		return cloneSegments;
	}
	
	@Override
	public void solve()
	{
			// The version 3 check and the option and child-type validation run only for a modified
			// solver; an unmodified solve goes straight to the inherited solve and the electrical
			// pass.
			if( isModified() )
			{
				//see if we have version3 products in the snap set or not
				validateVersion3Solver();
				
				modifyCurrentOption();
				validateChildTypes();
			}

		// Runs before the electrical pass, so the pass sees the state the inherited solve leaves
		// behind.
		super.solve();

		//euro union solves do not run the electrical pass here
		if( !isEuroUnionSolve() )
		{
			solverElectrical();
		}
	}

	/**
	 * this method will check if we have any new V3 product in the snap set and 
	 * sets the boolean in the solver
	 * 
	 */
	private void validateVersion3Solver()
	{
		// The local flag starts false and only the setter below writes the field, so the field
		// becomes false whenever there is no snap set, the global V3 switch is off, or no
		// Version3ElectricalProduct is found.
		boolean VERSION3_SOLVER = false;
		GeneralSnapSet snapSet = getGeneralSnapSet();
		
		if( snapSet != null )
		{
			// Global application switch; without it, V3 products in the snap set do not turn on
			// the version 3 path.
			boolean USE_ELECTRICAL_SOLVER_V3 = IceBoxApp.USE_ELECTRICAL_SOLVER_V3;
			if( USE_ELECTRICAL_SOLVER_V3 )
			{
				Collection<? extends Version3ElectricalProduct> v3Products = snapSet.getChildrenByClass( Version3ElectricalProduct.class, false, true );
				
				// A single V3 product anywhere in the result is enough to switch the whole solver
				// to version 3.
				if( v3Products.size() > 0 )
				{
					VERSION3_SOLVER = true;
				}
			}
		}
		
		setVersion3Solver(VERSION3_SOLVER);
	}
	
	protected boolean isEuroUnionSolve()
	{
		// Base behaviour; a subclass that returns true makes solve() skip solverElectrical.
		return false;
	}

	protected void solverElectrical()
	{
		
		// This list doubles as the base-line cleanup list: segments on powered base-line runs are
		// removed from it, and whatever is left is set to no power at the end.
		Collection<Segment> allSegs = collectAllSegmentsWithinSnapSet();

		Solution solution = getSolution();
		// The solver choice dialog is offered only for the main solution, never for other
		// solutions.
		if( solution != null && solution.isMainSolution() )
		{
			//ask the user to choose a solver if any segment requires the new one
			if( !useV2ElectricalCableSolver() && ELECTRICAL_SOLVER_CHOICE == true )
			{
				Iterator it = allSegs.iterator(); 
				// Becomes true at the first segment that implements RequiresNewElectricalSolver,
				// which also ends the scan.
				boolean canContinue = false;
			
				//check for segments that require the new solver
				while( it.hasNext() && !canContinue )
				{
					Segment seg = (Segment)it.next();
					
					canContinue = seg instanceof RequiresNewElectricalSolver;
				}
				
				if( canContinue )
				{
					// useV2ElectricalCableSolver is asked again right after this block, so a
					// solver choice made in the dialog applies to this same pass.
					GuiUtilities.buildElectricalSolverChoiceDialog(solution);
				}
			}
		}
		
		// The graph building below belongs to the old solver; when the V2 solver is selected
		// nothing in this method runs after the dialog check.
		if( !useV2ElectricalCableSolver() )
		{
			//refresh graph
			if( actualMap != null )
			{
				// Both graphs are destroyed before rebuilding so nodes and edges from the previous
				// pass are not carried into the new graph.
				actualMap.destroy();
			}
			
			if( cityMap != null )
			{
				cityMap.destroy();
			}
	
			GeneralSnapSet snapSet = getGeneralSnapSet();
			
			Map connectingCache;
			Map pathsBetweenSegmentCache;
			
			//use the snap set caches when there is a snap set, otherwise start with empty ones
			if( snapSet != null )
			{
				// The snap set caches are reused across passes, so path searches between the same
				// segments can be answered from earlier results.
				connectingCache = snapSet.getConnectingCache();
				pathsBetweenSegmentCache = snapSet.getPathBetweenSegmentsCache();
			}
			else
			{
				connectingCache = new HashMap();
				pathsBetweenSegmentCache = new HashMap();
				
			}
	
			// beltLineSegmentsToClean is trimmed as belt-line runs are powered, while
			// allSegsForJumpers stays complete so every beltway jumper still yields vertical
			// edges.
			Collection<Segment> beltLineSegmentsToClean = copySegmentCollection(allSegs);
			Collection<Segment> allSegsForJumpers = copySegmentCollection(allSegs);
			
			//when set, the previously computed values are kept instead of being reset
			if( !dontCleanVariables )
			{
				//go thru our cables and clean up any enforced variables on them
				cleanUpEnforcedVariables(allSegs);
			}
			
			//the wire intents whose both ends are powered within this snap set
			Collection<BasicWireIntent> wires = getWireIntentsWithinSnapSetWithRealPower();
			
			// The two run lists collect reversed segment paths of the powered runs;
			// otherEdgesForAMap collects the graph edges built from them.
			Vector otherEdgesForAMap = new NoDuplicateVector();
			Vector baseLineRuns = new NoDuplicateVector();
			Vector beltLineRuns = new NoDuplicateVector();
	
			// Contributors compute their graph nodes before any edges are built from the runs,
			// since the edge builders below work on those nodes.
			calculateGraphNodes();
			
			for( BasicWireIntent wire : wires )
			{
				// Each end of the wire is resolved to its real entity; only
				// receptacle-to-receptacle wires are handled in this loop.
				PowerIntentinator powerOne = wire.getOne().getRealEntity();
				PowerIntentinator powerTwo = wire.getTwo().getRealEntity();
				
				//find the shortest path thru walls for this intent
				
				//run power when there are real receptacles on both sides of the wire
				if( powerOne instanceof BasicElectricalReceptacle && powerTwo instanceof BasicElectricalReceptacle )
				{
					// Both receptacles must be on the same kind of line: two base-line ends power
					// raceway cables, two belt-line ends power beltway cables, and a mixed pair
					// powers nothing here.
					if( ( (BasicElectricalReceptacle)powerOne ).isOnBaseLine() && ( (BasicElectricalReceptacle)powerTwo ).isOnBaseLine() )
					{	
						// Returns an empty Vector, never null, so the calls that follow work even
						// when no path is found.
						Collection<Segment> baseLineSegs = collectSegmentsForPowerRun( wire, connectingCache, pathsBetweenSegmentCache );
						validateSegmentPower( baseLineSegs );
	
						//power the base line
						setBaseLinePower( baseLineSegs, true ); 
						
						//remove it from our list of clean-ups
						//as we do this, eventually the clean up list will only have cables with NO power!
						allSegs.removeAll(baseLineSegs);
						
						// The cast holds because collectSegmentsForPowerRun hands back a Vector,
						// either the found path or a new empty Vector.
						baseLineRuns.addAll( BasicElectricalUtility.reverse((Vector)baseLineSegs) );
					}
					else if( ( (BasicElectricalReceptacle)powerOne ).isOnBeltLine() && ( (BasicElectricalReceptacle)powerTwo ).isOnBeltLine() )
					{
						Collection<Segment> beltLineSegs = collectSegmentsForPowerRun( wire, connectingCache, pathsBetweenSegmentCache );
						validateSegmentPower( beltLineSegs );
	
						//power the belt line
						setBeltLinePower( beltLineSegs, true );  
						
						//remove it from our list of clean-ups
						//as we do this, eventually the clean up list will only have cables with NO power!
						beltLineSegmentsToClean.removeAll(beltLineSegs);
						
						beltLineRuns.addAll( BasicElectricalUtility.reverse((Vector)beltLineSegs) );
					}
				}
				
			}
			
			//connect up any beltline receptacles if jumpers are hooked up on arches...
			runPowerFromBeltwayVertJumperToBeltwayReceptacles(beltLineSegmentsToClean,beltLineRuns);
			
			// run power from power source area 
			runPowerFromPowerSourceToRacewayVerticalJumper(allSegs,baseLineRuns);
			
			//build the edges for the actual map
			otherEdgesForAMap.addAll( ElectricalGraphUtilities.createActualMap( beltLineRuns, false ) );
			// Belt-line runs are turned into edges first, then base-line runs; the boolean tells
			// the builder which kind of run it receives.
			otherEdgesForAMap.addAll( ElectricalGraphUtilities.createActualMap( baseLineRuns, true ) );
			// Uses the untrimmed copy, so jumpers on beltways whose cables ended up unpowered
			// still add vertical edges.
			otherEdgesForAMap.addAll( ElectricalGraphUtilities.createVerticalEdges( collectBeltwayJumpers(allSegsForJumpers) ) );
			
			//build the actual graph
			calculateActualGraph( otherEdgesForAMap, false );
			
			// Runs on the graph just built; the reverse edges and the path services already exist
			// at this point.
			actualMap.validateBasedOnGraph();
			
			//set the cables in base lines to no power
			setBaseLinePower( allSegs, false );
	
			//remove the power from belt line as well
			setBeltLinePower( beltLineSegmentsToClean, false );	
		}
	}

	/**
	 * Empty in this class; solverElectrical calls it for each base-line or belt-line run right
	 * after the path is found and before power is set.
	 */
	public void validateSegmentPower( Collection<Segment> powerSegments ) {
		//hook for subclasses
	}
	
	/**
	 * Does nothing unless IceApp.SNAP_BELTLINE_RECEPTACLES is set. Every wireable jumper is paired
	 * with every wireable receptacle on the beltways of still-unpowered segments, so 2 jumpers and
	 * 3 receptacles give 6 path searches.
	 */
	protected void runPowerFromBeltwayVertJumperToBeltwayReceptacles( Collection<Segment> clearPowerSegs, Vector<Segment> postPowerSegs )
	{
		if( IceApp.SNAP_BELTLINE_RECEPTACLES )
		{
			// Both candidate lists are built before the loops start, so removing powered segments
			// from clearPowerSegs inside the loops does not change which pairs are tried.
			Collection<BasicElectricalReceptacle> beltReceps = collectBeltwayReceptaclesToBeWired(clearPowerSegs);
			Collection<BasicElectricalVerticalJumper> jumpers = collectBeltwayJumpers(clearPowerSegs);
			
			for( BasicElectricalVerticalJumper beltJumper : jumpers )
			{
				for( BasicElectricalReceptacle recp : beltReceps )
				{
					Collection<Segment> segments = collectSegmentsForPowerRun( beltJumper, recp );
	
					//power the belt line
					clearPowerSegs.removeAll(segments);
					// Segments leave the cleanup list before being powered, so the final pass that
					// clears power in solverElectrical leaves them on.
					setBeltLinePower( segments, true );
					
					// The segment path is reversed before it joins the run list, in the same way
					// the wire runs are added in solverElectrical.
					postPowerSegs.addAll( BasicElectricalUtility.reverse((Vector)segments) ); //make sure and reverse the edges!
				}
			}
		}
	}
	
	/**
	 * Pairs every wireable raceway jumper with every power source found through the wire intents;
	 * only sources that have a real entity and sit on the base line produce a run.
	 */
	protected void runPowerFromPowerSourceToRacewayVerticalJumper( Collection<Segment> clearPowerSegs, Vector<Segment> postPowerSegs )
	{
		Collection<BasicPowerSourceIntent> psIntents = getPowerSourceIntentWithingSnapSet();
		// Collected from the base-line cleanup list as it stands when this is called, that is
		// after the receptacle wire runs were removed from it.
		Collection<BasicElectricalVerticalJumper> jumpers = collectRacewayJumpers(clearPowerSegs);
		
		for( BasicElectricalVerticalJumper hj : jumpers )
		{
			for( BasicPowerSourceIntent psIntent : psIntents )
			{
				if( psIntent != null && psIntent.getRealEntity() != null && psIntent.isOnBaseLine() )
				{		
					// The path runs from the jumper's segment to the power source's segment and is
					// empty when none is found.
					Collection<Segment> powerRunSegments = collectSegmentsForPowerRun( hj, psIntent );
					
					//power the base line
					clearPowerSegs.removeAll(powerRunSegments);
					setBaseLinePower( powerRunSegments, true ); 
					
					Collection<Segment> reversePowerRunSegments = BasicElectricalUtility.reverse((Vector)powerRunSegments);
					postPowerSegs.addAll( reversePowerRunSegments );	
				}
			}
		}
		
	}

	/**
	 * Walks each segment's beltway and keeps only wireable jumpers. A beltway shared by several
	 * segments contributes its jumpers once per segment, since the Vector keeps repeats.
	 */
	protected Collection<BasicElectricalVerticalJumper> collectBeltwayJumpers( Collection<Segment> clearPowerSegs )
	{
		Collection<BasicElectricalVerticalJumper> jumpers =  new Vector();
		
		for( Segment segment : clearPowerSegs )
		{
			BeltwayInterface beltLine = segment.getBeltway();
			
			if( beltLine != null )
			{
				Collection<BasicElectricalVerticalJumper> holes = beltLine.getAllJumpers();
				
				for( BasicElectricalVerticalJumper hole : holes )
				{
					//only wireable jumpers go into our graph
					if( hole.isWireablePart() )
					{
						jumpers.add( hole );
					}
				}
			}
		}
		
		return jumpers;
	}
	
	/**
	 * Same walk as collectBeltwayJumpers, but over raceways, and with a null check on the jumper
	 * collection before it is iterated.
	 */
	protected Collection<BasicElectricalVerticalJumper> collectRacewayJumpers( Collection<Segment> clearPowerSegs )
	{
		Collection<BasicElectricalVerticalJumper> jumpers =  new Vector();
		
		for( Segment segment : clearPowerSegs )
		{
			RacewayInterface raceWayLine = segment.getRaceWay();
			
			if( raceWayLine != null )
			{
				Collection<BasicElectricalVerticalJumper> holes = raceWayLine.getAllJumpers();
				
				if( raceWayLine.getAllJumpers() != null )
				{
					for( BasicElectricalVerticalJumper hole : holes )
					{
						if( hole.isWireablePart() )
						{
							jumpers.add( hole );
						}
					}				
				}
			}
		}
		
		return jumpers;
	}

	/**
	 * Gathers the wireable receptacles of every beltway reached from the given segments; as with
	 * the jumpers, a beltway reached from two segments adds its receptacles twice.
	 */
	private Collection<BasicElectricalReceptacle> collectBeltwayReceptaclesToBeWired(Collection<Segment> clearPowerSegs)
	{
		Collection<BasicElectricalReceptacle> receps = new Vector();
		
		for( Segment segment : clearPowerSegs )
		{
			BeltwayInterface beltway = segment.getBeltway();
			
				if( beltway != null )
				{
					receps.addAll( getWireableReceptacles( beltway.getAllReceptacles() ) );
				}
		}
		
		return receps;
	}

	/**
	 * Filters on isWireablePart and keeps the original order.
	 */
	private Collection<? extends BasicElectricalReceptacle> getWireableReceptacles( Collection<BasicElectricalReceptacle> allReceptacles ) 
	{
		Collection<BasicElectricalReceptacle> receps = new Vector();
		
		for( BasicElectricalReceptacle recp : allReceptacles )
		{
			if( recp.isWireablePart() )
			{
				receps.add( recp );
			}
		}
		
		return receps;
	}

	/**
	 * Looks up the wall segment of each end of the wire and asks BasicElectricalUtility for the
	 * shortest segment path between them, using the two caches. The result is never null: an empty
	 * Vector stands for a missing wall segment or for no path found.
	 */
	public Collection<Segment> collectSegmentsForPowerRun( BasicWireIntent wire, Map<Segment, Collection<Segment>> connectingCache, Map<String, Collection<Segment>> pathBetweenSegmentsCache )
	{
			Collection<Segment> segments = null;
			
			Segment one = wire.getOne().getWallSegment();
			Segment two = wire.getTwo().getWallSegment();
			
			if( one != null && two != null )
			{
				segments = BasicElectricalUtility.findShortestPathBetween( one, two, connectingCache, pathBetweenSegmentsCache );
			}
			
			if( segments == null )
			{
				segments = new Vector();
			}
			
			return segments;
	}
	
	public Collection<Segment> collectAllSegmentsWithinSnapSet()
	{
		// Segments come line by line in the order getAllILines returns them; with no snap set the
		// list is empty.
		Collection<Segment> segments = new Vector();
		
		GeneralSnapSet snapSet = getGeneralSnapSet();
		
		if( snapSet != null )
		{
			Collection<ILineInterface> lines = snapSet.getAllILines();
			for( ILineInterface line : lines )
			{
				segments.addAll( line.getSegments() );
			}
		}	
		
		return segments;		
	}

	public Collection<ElectricalSegment> collectAllElectricalSegmentsWithinSnapSet()
	{
		// Breadth-first walk over the snap set tree that keeps every node implementing
		// ElectricalSegment, whatever its depth.
		Collection<ElectricalSegment> segments = new Vector();
		
		EntityObject snapSet = getGeneralSnapSet();
		
		if( snapSet != null )
		{
			Iterator eit = new EnumerationIterator( snapSet.breadthFirstEnumeration() );
			
			while( eit.hasNext() )
			{
				Object potentialIElec = eit.next();
				if( potentialIElec instanceof ElectricalSegment )
				{
					segments.add( (ElectricalSegment)potentialIElec );
				}
			}
		}
	
		return segments;
	}

	/**
	 * Sets the needed flag of the raceway cable behind each segment to the given value. The
	 * instanceof test is false for null, so null entries are skipped, and segments without a
	 * raceway or a cable are passed over.
	 */
	public void setBaseLinePower(Collection<Segment> segsToClean, boolean cleanCablesTF)
	{
			for( Segment segAttachedTo : segsToClean )
			{
				if( segAttachedTo instanceof Segment )
				{
					RacewayInterface raceWay = segAttachedTo.getRaceWay();
					if( raceWay != null )
					{
						BasicElectricalCable cable = raceWay.getElectricCable();
						if( cable != null )
						{
							cable.setNeeded( cleanCablesTF );
						}
					}
				}
			}
	}
	
	/**
	 * Same as setBaseLinePower but for the beltway cable of each segment, so one segment can power
	 * its base line and its belt line independently.
	 */
	public void setBeltLinePower( Collection<Segment> segsToClean, boolean cleanTF )
	{
		for( Segment segAttachedTo : segsToClean )
		{
			if( segAttachedTo instanceof Segment )
			{
				BeltwayInterface beltWay = segAttachedTo.getBeltway();
				if( beltWay != null )
				{
					BasicElectricalCable cable = beltWay.getElectricCable();
					if( cable != null )
					{
						cable.setNeeded(cleanTF);
					}
				}
			}
		}
	}
	
	//collects the wire intents whose both ends are powered intents within the snap set
	public Collection<BasicWireIntent> getWireIntentsWithinSnapSetWithRealPower()
	{
		// Built once and searched with contains for both ends of each wire, so the cost grows with
		// wires times power intents.
		Collection<BasicWireIntent> intentWires = new Vector();
		Collection<BasicPowerIntent> powerIntents = getPowerIntentsWithinSnapSetWithRealPower();
		
		Solution solution = getSolution();
		if( solution != null )
		{
			BasicWireIntentFactory intentFactory = solution.getGeneralWireIntentFactory();
			if( intentFactory != null )
			{
				Collection<BasicWireIntent> wires = intentFactory.getAllWireIntents();
				
				if( wires != null )
				{					
					for( BasicWireIntent wire : wires )
					{						
						Powerable one = wire.getOne();
						Powerable two = wire.getTwo();
						
						// A wire is kept only if both ends are power intents in this snap set that
						// have a real entity; a wire with one end outside the snap set is dropped.
						if( powerIntents.contains(one) && powerIntents.contains(two) )
						{
							intentWires.add(wire);
						}
					}	
				}
			}
		}
		
		return intentWires;
	}
	
	public Collection<BasicPowerSourceIntent> getPowerSourceIntentWithingSnapSet()
	{
		// Order follows the wire list, and a source that is an end of several wires is added once
		// per wire.
		Collection<BasicPowerSourceIntent> powerIntents = new Vector();
		
		//just run thru our wire intents and get the power sources
		Collection<BasicWireIntent> wires = getWireIntentsWithinSnapSetWithRealPower();
		
		for( BasicWireIntent wire : wires )
		{
			// Either end of a wire may be the source, so both ends are tested separately.
			if( wire != null && wire.getOne() instanceof BasicPowerSourceIntent )
			{
				BasicPowerSourceIntent one = (BasicPowerSourceIntent) wire.getOne();
				powerIntents.add(one);
			}
			
			if( wire != null && wire.getTwo() instanceof BasicPowerSourceIntent )
			{
				BasicPowerSourceIntent two = (BasicPowerSourceIntent) wire.getTwo();
				powerIntents.add(two);
			}
		}
		
		return powerIntents;
	}
	
	public Collection<BasicPowerIntent> getPowerIntentsWithinSnapSetWithRealPower()
	{
		// Breadth-first walk over the snap set that keeps every BasicPowerIntent whose
		// getRealEntity is not null.
		Collection<BasicPowerIntent> powerIntents = new Vector();

		EntityObject snapSet = getGeneralSnapSet();
		
		if( snapSet != null )
		{
			Iterator eit = new EnumerationIterator( snapSet.breadthFirstEnumeration() );
			
			while( eit.hasNext() )
			{
				Object potentialIPowerIntent = eit.next();
				if( potentialIPowerIntent instanceof BasicPowerIntent && ((BasicPowerIntent)potentialIPowerIntent).getRealEntity() != null  )
				{
					BasicPowerIntent powerIntent = (BasicPowerIntent)potentialIPowerIntent;
					powerIntents.add( powerIntent );
				}
			}
		}
		
		return powerIntents;		
	}
	
	//shortest path of segments from a vertical jumper to a receptacle
	private Collection<Segment> collectSegmentsForPowerRun( BasicElectricalVerticalJumper vertJumper, BasicElectricalReceptacle recp )
	{
		// Runs from the segment of the jumper's electrical run to the segment of the run in the
		// receptacle's electrical area, using the inherited connecting and path caches instead of
		// the maps that solverElectrical holds.
		Collection<Segment> segmentsToPower = BasicElectricalUtility.findShortestPathBetween(vertJumper.getElectricalRun().getSegment(),recp.getElectricalArea().getElectricalRun().getSegment(), getConnectingCache(), getPathBetweenSegmentsCache());
		if( segmentsToPower == null )
		{
			segmentsToPower = new Vector();
		}
		
		return segmentsToPower;
	}
	
	/**
	 * Ends at the segment of the power source's real entity; the caller tests that the real entity
	 * is not null before calling.
	 */
	protected Collection<Segment> collectSegmentsForPowerRun( BasicElectricalVerticalJumper vertJumper, BasicPowerSourceIntent powerSourceIntent )
	{
		Collection<Segment> segmentsToPower = BasicElectricalUtility.findShortestPathBetween(vertJumper.getElectricalRun().getSegment(), powerSourceIntent.getRealEntity().getSegment(), getConnectingCache(), getPathBetweenSegmentsCache());
		if( segmentsToPower == null )
		{
			segmentsToPower = new Vector();
		}
		
		return segmentsToPower;
	}

	/**
	 * Empty for a BeltwayRepresentative; only the BeltwayInterface overload does any work.
	 */
	public void applyVerticalWiring( RacewayInterface raceWayLine, BeltwayRepresentative beltway ) {
	}
	
	/**
	 * Revalidates the child types of every BasicElectricalArea under the raceway; the beltway
	 * argument takes no part in it.
	 */
	public void applyVerticalWiring( RacewayInterface raceWayLine, BeltwayInterface beltway )
	{
		//revalidate every electrical area on this raceway
		Collection<BasicElectricalArea> areas = raceWayLine.getChildrenByClass( BasicElectricalArea.class, false, true );
		
		for( Iterator it = areas.iterator(); it.hasNext(); )
		{
			BasicElectricalArea area = (BasicElectricalArea)it.next();
			area.validateChildTypes();
		}
	}
	
	/**
	 * Drops the pick-up location and runs the two-argument version.
	 */
	public void applyVerticalWiring( RacewayInterface raceWayLine, BeltwayInterface beltway, Point3f pickUpLocation )
	{
		applyVerticalWiring(raceWayLine,beltway);
	}

	//finds the jumper on the start cable whose end connects to the entity of the destination node
	protected BasicElectricalVerticalJumper getVerticalJumper( ElectricalGraphVerticalEdge dupe )
	{
			// The start node's entity must be a cable. Its wireable jumpers are scanned in order,
			// and the first one whose vertical jumper end has the destination entity as power
			// module, or whose receptacle end has it as electric cable, is returned; otherwise the
			// result is null.
			ElectricalGraphNode one = (ElectricalGraphNode)dupe.getStartNode();
			ElectricalGraphNode two = (ElectricalGraphNode)dupe.getDestinationNode();
			
			ElectricalGraphContributor basic1 = one.getEntity();
			ElectricalGraphContributor basic2 = two.getEntity();
			
			if( basic1 instanceof BasicElectricalCable )
			{
				Collection<BasicElectricalVerticalJumper> jumpers = ((BasicElectricalCable)basic1).getAllWireableJumpers();
				
				for( BasicElectricalVerticalJumper jumper : jumpers )
				{					
					if( jumper != null )
					{
						BasicElectricalVerticalJumper jumperEnd = jumper.getVerticalJumperEnd();
						if( jumperEnd != null && jumperEnd.getPowerModule() == basic2 )
						{
							return jumper;
						}
						
						BasicElectricalReceptacle recpEnd = jumper.getRecpVerticalJumperEnd();
						if( recpEnd != null && recpEnd.getElectricCable() == basic2 )
						{
							return jumper;
						}											
					}
					
				}
			}
			
			return null;
	}
	
	protected void cleanUpEnforcedVariables(Collection<Segment> segs)
	{
		// Collects the cables on both sides of each segment, resetting their enforced variables as
		// it goes. A cable reached from several segments is added each time, so it may be solved
		// more than once below.
		Collection<BasicElectricalCable> dirtyCables = new Vector();
		
		for( Segment allSeg : segs )
		{
			BasicElectricalCable leftSide = BasicElectricalUtility.getElectricalCable(allSeg, true);
			if( leftSide != null )
			{
				leftSide.resetEnforcedVariables();
				dirtyCables.add( leftSide );
			}
			
			
			BasicElectricalCable rightSide = BasicElectricalUtility.getElectricalCable(allSeg, false);
			if( rightSide != null )
			{
				rightSide.resetEnforcedVariables();
				dirtyCables.add( rightSide );
			}
		}
		
		// Solving waits until every cable is reset, so no cable is solved while a neighbour still
		// holds old enforced values.
		for( BasicElectricalCable dirtyCable : dirtyCables )
		{
			//set as modified and solve
			dirtyCable.setModified(true);
			dirtyCable.solve();		
		}
	}
	
	/**
	 * Static, so it works without a solver instance; it expects the wireable to have a non-null
	 * electric cable.
	 */
	public static void makeHarness( VerticalyWireable verticalyWireable, boolean assignedForCeilingInfeed )
	{
		BasicElectricalCable ec = verticalyWireable.getElectricCable();
		
		// A cable that is already a harness and has electrical is left alone; any other cable is
		// asked to be a harness and marked as needed.
		if( !ec.isHarness() || ( ec.isHarness() && !ec.hasElectrical() ) )
		{
			ec.setHasToBeHarness(true);
			ec.setNeeded(true);
			
			// isHarness is checked again after the request; if the cable still is not a harness,
			// only a trace message is logged and nothing else changes.
			if( !ec.isHarness() )
			{
				logger.trace("Can't set raceway cable to be harness");
			}	
		}
		
		// The ceiling-infeed flag is written in every case, including the case where the harness
		// request was skipped.
		ec.setUsedByCeilingInfeed(assignedForCeilingInfeed);
	}
	
	public BasicElectricalEuroUnionCableSolver getEuroUnionCableSolver()
	{
		// Returns null when there is no snap set.
		GeneralSnapSet snapSet = getGeneralSnapSet();
		
		if( snapSet != null )
		{
			return snapSet.getEuroUnionCableSolver();
		}
		
		return null;
	}
	
	protected void calculateGraphNodes()
	{
		Solution solution = getSolution();
		
		// Starts from the whole solution, not just this snap set, and passes a null euro type so
		// no contributor is filtered out by euro type.
		Collection<ElectricalGraphContributor> contributors = collectGraphContributors( solution, null );
		calculateGraphNodes( contributors );
	}
	
	protected void calculateGraphNodes( Collection<ElectricalGraphContributor> contributors )
	{
		// Each contributor builds its own nodes; the order follows the collection.
		for( ElectricalGraphContributor con : contributors )
		{
			con.calculateGraphNodes();
		}
	}

	/**
	 * Breadth-first walk that keeps contributors able to spawn edges and nodes. When a euro solver
	 * type is given, contributors that do not apply to it are skipped; with null, all that can
	 * spawn are kept.
	 */
	public Collection<ElectricalGraphContributor> collectGraphContributors( EntityObject root,String euroSolverType )
	{
		Collection<ElectricalGraphContributor> contributors = new Vector();
		
		if( root != null )
		{
			Iterator eit = new EnumerationIterator( root.breadthFirstEnumeration() );
			
			while( eit.hasNext() )
			{
				Object next = eit.next();
				if( next instanceof ElectricalGraphContributor )
				{
					ElectricalGraphContributor eleGraphCon = (ElectricalGraphContributor)next;
					if( eleGraphCon.canSpawnEdgesAndNodes() )
					{
						ElectricalGraphContributor eleGraph = eleGraphCon;
						if( euroSolverType != null && !eleGraph.applicableToEuroUnionSolveType(euroSolverType) )
						{
							continue;
						}
						
						contributors.add( eleGraph );
					}
				}
			}
			
		}
		
		return contributors;
	}
	
	
	public void calculateActualGraph( Collection<ElectricalGraphEdge> pathEdges, boolean cloneNodes )
	{		
		// A null edge list leaves the old actual map and path services in place.
		if( pathEdges != null )
		{
			if( actualMap != null )
			{
				actualMap.destroy();
			}
			// Initial size is twice the edge count, or 1 for an empty list: 5 edges give 10, 0
			// edges give 1.
			int size = 1;
			if( pathEdges.size() > 0 )
			{
				size = pathEdges.size()*2;
			}
			
			actualMap = new ElectricalWeightedGraph(size,"ACTUAL");
			actualMap.setDebugMode( true );
			actualMap.setPrefferedColor(Color.RED);
			
			// Maps each edge's original node to the node actually held by the graph; with
			// cloneNodes true these are the clones, otherwise the same objects.
			Map cloneMap = new HashMap();
			Node sn = null;
			Node dn = null;
			
			for( ElectricalGraphEdge ede : pathEdges )
			{
				if( ede != null )
				{
					try
					{
						ElectricalGraphNode sourceNode = null;
						ElectricalGraphNode destinationNode = null;
						
						if( cloneNodes )
						{
							sourceNode = ((ElectricalGraphNode)ede.getStartNode()).clone();
							destinationNode = ((ElectricalGraphNode)ede.getDestinationNode()).clone();
						}
						else
						{
							sourceNode = ((ElectricalGraphNode)ede.getStartNode());
							destinationNode = ((ElectricalGraphNode)ede.getDestinationNode());
						}
						
						// A mapping is recorded only when addNode reports the node as new, so a
						// node met again through a later edge keeps its first mapping.
						if( actualMap.addNode( sourceNode ) )
						{
							cloneMap.put( ((ElectricalGraphNode)ede.getStartNode()), sourceNode );
						}
						
						if( actualMap.addNode( destinationNode ) )
						{
							cloneMap.put( ((ElectricalGraphNode)ede.getDestinationNode()), destinationNode );					
						}
					}
					catch( CloneNotSupportedException ece )
					{
						// A node pair that cannot be cloned is reported and skipped, and its edges
						// then find no mapping in the second pass.
						ece.printStackTrace();
					}
				}
			}
			

			// Second pass: every edge is cloned and rewired to the mapped nodes, so the graph
			// holds its own edges even when it shares nodes with the contributors.
			for( ElectricalGraphEdge ede : pathEdges )
			{
				if( ede != null )
				{
					try
					{
						sn = (Node)cloneMap.get( ((ElectricalGraphNode)ede.getStartNode()) );
						dn = (Node)cloneMap.get( ((ElectricalGraphNode)ede.getDestinationNode()) );
						
						ElectricalGraphEdge clonedEdge = ede.clone();
						clonedEdge.setStartNode(sn);
						clonedEdge.setDestinationNode(dn);
						// The weight is recomputed from the mapped nodes rather than copied from
						// the source edge.
						float edgeWeight = ElectricalGraphUtilities.calculateEdgeWeight( (ElectricalGraphNode)sn, (ElectricalGraphNode)dn );
						clonedEdge.setEdgeWeight( edgeWeight );
						
						actualMap.addEdge( clonedEdge );
					}
					catch( CloneNotSupportedException ece )
					{
						ece.printStackTrace();
					}
				}
			}
			
			//validate connectors edges based on maxAllowedHarness
			if(!isVersion3Solver()){
				// Skipped in version 3 mode, where the connector edge count is not limited by the
				// cable's allowed connections.
				validateIntersectionEdges(actualMap);
			}
			
			//add the missing reverse edges
			validateActualEdges(actualMap);
			
			// Created last so the Dijkstra engine sees the final edge set, including the reverse
			// edges just added.
			actualMapPathServices = new PathServices( actualMap, new DijkstraEngine( actualMap ) );
		}
	}

	/**
	 * Adds the reverse of every edge of the given graph that has no opposite edge.
	 * The reverse edges are checked against and added to the actual map.
	 * BE AWARE: THIS IS ONLY DONE IN THE ACTUAL MAP. DO NOT MESS WITH THE CITY MAP
	 * 
	 * @param graph the graph whose edges are checked
	 */
	protected void validateActualEdges(ElectricalWeightedGraph graph) 
	{
		// Edges are gathered first and added after the scan, so the graph's edge collection is not
		// changed while it is being iterated. For example, A to B with no B to A gives a clone
		// running from B to A with weight computed from B to A.
		if( graph != null )
		{
			Collection<ElectricalGraphEdge> edges = graph.getAllEdges();
			Collection<ElectricalGraphEdge> edgesToAdd = new Vector();
			
			for( ElectricalGraphEdge eEdge : edges )
			{
				try
				{					
					ElectricalGraphNode destNode = (ElectricalGraphNode)eEdge.getDestinationNode();
					ElectricalGraphNode startNode = (ElectricalGraphNode)eEdge.getStartNode();
					
					//is there already an edge going the other way
					ElectricalGraphEdge edgeThatHits = graph.getEdge( destNode, startNode, false );
					
					if( edgeThatHits == null )
					{
						// Cloning keeps the edge's kind, such as connector or internal, for the
						// reverse edge.
						ElectricalGraphEdge ageg = eEdge.clone();
						ageg.setStartNode(destNode);
						ageg.setDestinationNode(startNode);
						ageg.setEdgeWeight( ElectricalGraphUtilities.calculateEdgeWeight(destNode, startNode) );
						
						if( !actualMap.doesEdgeExist(ageg) )
						{
							edgesToAdd.add(ageg);
						}
					}				
				}
				catch( CloneNotSupportedException ece )
				{
					ece.printStackTrace();
				}
			}
			
			for( ElectricalGraphEdge aegd : edgesToAdd )
			{
				actualMap.addEdge(aegd);
			}
		}
	}

	/**
	 * Makes at most one replacement per call: the scan stops at the first intersection connector
	 * for which a replacement is found, and the remove and add happen after the loop so the edge
	 * collection is not changed while iterated.
	 */
	protected void validateIntersectionEdges( ElectricalWeightedGraph actualMap ) 
	{
		//where an intersection cable has more connector edges than it allows,
		//one connector edge is replaced by an edge to a neighbouring node
		
		ElectricalGraphConnectorEdge edgeToGetRid = null;
		ElectricalGraphConnectorEdge edgeToAdd = null;
		
		Collection<ElectricalGraphEdge> edges = actualMap.getAllEdges();
		
		for( ElectricalGraphEdge eegde : edges )
		{
			if( eegde instanceof ElectricalGraphConnectorEdge)
			{
				ElectricalGraphConnectorEdge con = (ElectricalGraphConnectorEdge)eegde;
				
				if( con.isIntersectionConnector() )
				{
					// Despite its name, this holds the connector's start node; the count and the
					// cable below both come from that node.
					Node destinationNode = con.getStartNode();
					Vector allConEdgesFromDest = actualMap.getAllConnectorEdgesFromNode( (ElectricalGraphNode)destinationNode );
					
					ElectricalGraphContributor basic = ( (ElectricalGraphNode)con.getStartNode() ).getEntity();
					if( basic != null && basic instanceof BasicElectricalCable )
					{
						BasicElectricalCable cable = (BasicElectricalCable) basic;
						
						// The number of connector edges leaving the node is compared with the
						// cable's limit: 3 edges against a limit of 2 triggers a replacement, 2
						// against 2 does not.
						int maxFreeWireEnts = allConEdgesFromDest.size();
						int maxHarness = cable.getMaxAllowedConnections();
						
						//more connections than the cable allows
						if( maxFreeWireEnts > maxHarness )
						{
							if( destinationNode.getAdjacentNodes().size() > 0 )
							{
								for( int e = 0; e < allConEdgesFromDest.size(); e++ )
								{
									ElectricalGraphConnectorEdge otherEdge = (ElectricalGraphConnectorEdge)allConEdgesFromDest.get(e);
									Node sourceNodeOfConnectorEdge = otherEdge.getStartNode();
									
									//the start node is a dead end, use a neighbouring edge
									Node nturn = null;
									// A start node with exactly one neighbour is a dead end; it
									// becomes nturn and the next edge in the list is taken
									// instead.
									if( sourceNodeOfConnectorEdge.getAdjacentNodes().size() == 1 )
									{
										try
										{
											nturn = otherEdge.getStartNode();
											otherEdge = (ElectricalGraphConnectorEdge)allConEdgesFromDest.get(e+1);
										}
										catch(Exception ede)
										{
											// At the last index the next element does not exist,
											// so the Vector throws and the previous edge is used
											// instead.
											System.out.println("Automatically Generated Exception Log(BasicElectricalCableSolver.java,950)[" + ede.getClass() + "]: " + ede.getMessage());
											try
											{
												nturn = otherEdge.getStartNode();
												otherEdge = (ElectricalGraphConnectorEdge)allConEdgesFromDest.get(e-1);
											}
											catch( Exception ece )
											{
												System.out.println("Automatically Generated Exception Log(BasicElectricalCableSolver.java,957)[" + ece.getClass() + "]: " + ece.getMessage());
												ece.printStackTrace();
											}
										}
									}
						
									// nturn stays null unless a dead end was found, so edges whose
									// start has several neighbours are passed over.
									if( nturn != null )
									{									
										//make sure we are not around the startNode edge because we would not want to use that
										if( !nturn.equals(otherEdge.getStartNode()) && !nturn.equals(otherEdge.getDestinationNode()) && !nturn.equals(destinationNode) && !nturn.equals(con.getDestinationNode()) )
										{
											edgeToGetRid = otherEdge;
											
											try
											{
												// The replacement links the chosen edge's
												// destination to the dead-end node and is flagged as
												// an intersection connector, so later passes treat
												// it like the edge it replaces.
												edgeToAdd = new ElectricalGraphConnectorEdge( (ElectricalGraphNode)otherEdge.getDestinationNode(), (ElectricalGraphNode)nturn );
												float edgeWeight = ElectricalGraphUtilities.calculateEdgeWeight( (ElectricalGraphNode)otherEdge.getDestinationNode(), (ElectricalGraphNode)nturn );
												edgeToAdd.setEdgeWeight( edgeWeight );
												edgeToAdd.setIntersectionConnector(true);
												break;
											}
											catch( Exception e2 )
											{
												System.out.println("Automatically Generated Exception Log(BasicElectricalCableSolver.java,974)[" + e2.getClass() + "]: " + e2.getMessage());
												e2.printStackTrace();
											}
										}
									}
								}
							}
						}
					}

					// Ends the outer scan as soon as a replacement pair exists.
					if( edgeToAdd != null && edgeToGetRid != null )
					{
						break;
					}
				}
			}

		}
	
		
		if( edgeToAdd != null && edgeToGetRid != null )
		{
			actualMap.removeEdge(edgeToGetRid);
			actualMap.addEdge(edgeToAdd);							
		}
	}

	/**
	 * Needs the actual map path services, so it returns null until calculateActualGraph has run.
	 * Sources are tried in order, and only those wired to one of this cable's receptacles count;
	 * the first non-empty shortest path is returned.
	 */
	public GraphPath getPathToPowerSource( BasicElectricalCable cable )
	{
		if( cable != null )
		{
			if( getActualMapPathServices() != null )
			{
				Collection<BasicPowerSourceIntent> allPowerSourceIntents = BasicElectricalUtility.getPowerSourceIntents( cable.getGeneralSnapSet() );
				for( BasicPowerSourceIntent intent : allPowerSourceIntents )
				{
					PowerIntentinator intentinator = intent.getRealEntity();
					if( intent != null && intentinator != null )
					{
						//check if any of the receptacles on this cable has
						//wire intents with this power source intent
						boolean hasIntentHere = false;
						
						// Stops at the first receptacle whose power intent has any wire intent
						// with this source.
						Collection<BasicElectricalReceptacle> recps = cable.getAllReceptacles();
						for( BasicElectricalReceptacle recp : recps )
						{									
							Collection<BasicWireIntent> intentForIntent = intent.getWireIntents( recp.getPowerIntent() );
							if( intentForIntent.size() > 0 )
							{
								hasIntentHere = true;
								break;
							}
						}
						
						ElectricalGraphEdge graphEdge = intentinator.getGraphEdge();
						if( graphEdge != null && hasIntentHere )
						{
							//start at the left side of the cable
							ElectricalGraphNode start = (ElectricalGraphNode)cable.getLeftSideNode();
							ElectricalGraphNode end = (ElectricalGraphNode)graphEdge.getDestinationNode();
							
							// Both ends are swapped for the equivalent node in the actual map,
							// because Dijkstra runs only on that graph's nodes; a missing
							// equivalent skips this source.
							start = (ElectricalGraphNode)actualMap.getEquivalentNode(start);
							end = (ElectricalGraphNode)actualMap.getEquivalentNode(end);
							
							if( start != null && end != null )
							{
								GraphPath path = getActualMapPathServices().getShortestPathBetweenTwoNodes( start, end );
								if( path != null && !path.isPathEmpty() )
								{
									return path;
								}
							}
						}
					}
				}
			}
		}
		
		return null;
	}

	public PathServices getActualMapPathServices() {
		return actualMapPathServices;
	}
	
	public void validateIntersectionsBasedOnGraph() 
	{
		// Runs only with the V2 solver selected; the old solver path does nothing here.
		if( useV2ElectricalCableSolver() )
		{
			boolean run = false;
			GeneralSnapSet snapSet = getGeneralSnapSet();
			
			if( snapSet != null )
			{
				Collection<BasicElectricalIntersection> intersections = snapSet.getChildrenByClass( BasicElectricalIntersection.class, true, true );
				// Cables are collected before the re-solve, so the flag reset below applies to the
				// cables that existed at that point.
				Collection<BasicElectricalCable> cables = snapSet.getChildrenByClass( BasicElectricalCable.class, true, true );
				
				for( BasicElectricalIntersection intersection : intersections )
				{
					// The loop does not stop at the first true result, so every intersection runs
					// validateAdjacentCables.
					if( intersection.validateAdjacentCables() )
					{
						run = true;
					}
				}
				
				if( run )
				{
					// If any intersection reports a change, the whole solver is solved again, and
					// only afterwards is the intersection harness flag cleared on the cables.
					solve();
					
					for( BasicElectricalCable cable : cables )
					{
						cable.setHasToBeHarnessForIntersection(false);
					}
				}
			}
		}
	}

	public ElectricalWeightedGraph getActualMap() 
	{
		return this.actualMap;
	}

	/**
	 * Empty hook in this class.
	 */
	public void validateActualMapBasedOnGraph() 
	{
	}
	
	public void initiateFinalValidation( ElectricalWeightedGraph actualMap) 
	{		
		if( actualMap != null )
		{
			// Start edges are looked up by this solver's current type id.
			Vector powerPoints = ElectricalGraphUtilities.getPoweredStartEdges(actualMap, getCurrentType().getId());
			
			setCeilingInfeedHarness = false;
			
			//traverse the graph from every powered start edge
			for( ElectricalGraphEdge onPort : (Vector<ElectricalGraphEdge>)powerPoints )
			{
				// Each start edge begins a fresh run: the starting flag is set, width is zero,
				// there are no parent cables, the run is outside a power run and no intersection
				// has been crossed.
				traverseValidationGraphAndValidateCable(actualMap,true, 0.0f, null,false, onPort, null,false,false);
			}
			
			// Cleared after the pass as well, so the next validation can again place its one
			// ceiling-infeed harness.
			setCeilingInfeedHarness=false;
		}
	}
	

	
	//walks the actual graph from the given edge and turns the cables into harnesses,
	//suppressed or non suppressed jumpers, carrying the accumulated width along
	public boolean traverseValidationGraphAndValidateCable(ElectricalWeightedGraph actualMap, boolean startEdge, float additionalWidth, BasicElectricalCable parentCable,boolean inPowerRun, ElectricalGraphEdge curEdge, BasicElectricalCable parentSupCable,boolean crossedInterLastHarness, boolean  crossedInter) {
		
		// Loop flag for the walk. The method returns false on every exit, so each assignment from
		// a recursive call ends the loop after that call.
		boolean startNode = true; 
		ElectricalGraphEdge actualStartingEdge = null;
		// A null edge ends the walk at once.
		if( curEdge != null ) {
			
			// The first call uses the given edge itself; later calls move to the next edge leaving
			// curEdge's destination that does not lead straight back to curEdge's start.
			if( startEdge ) {
				//Start off by the port
				actualStartingEdge = curEdge;
			} else {
				//the edge leaving the destination of the current edge without going back
				actualStartingEdge = actualMap.getEdgeThatStartWithAndDontEndWith((ElectricalGraphNode)curEdge.getDestinationNode(), (ElectricalGraphNode)curEdge.getStartNode());
			}
			
			if( actualStartingEdge != null ) {
				
					ElectricalGraphEdge returningEdge = actualMap.getEdgeThatStartWithAndDontEndWith((ElectricalGraphNode)curEdge.getDestinationNode(), (ElectricalGraphNode)curEdge.getStartNode());
					if( returningEdge != null 
						&& curEdge != null 
						&& returningEdge.equals(curEdge) ) {
						//dont go back ever or we loop forever
						startNode = false;
					}
					
					while( startNode ) {
						
						// Decisions below depend on the entity at the start of the edge being
						// walked; for non-cable entities cable stays null.
						ElectricalGraphContributor entity = ((ElectricalGraphNode)actualStartingEdge.getStartNode()).getEntity();
						
						BasicElectricalCable cable = null;
						if( entity instanceof BasicElectricalCable ) {
							
							cable = (BasicElectricalCable)entity;
							
							// A cable that no longer needs final validation cuts off this branch
							// and everything beyond it.
							if( cable != null && !cable.requiresFinalValidation() ) {
								//stop the run here
								return false;
							}						
						}
	
											
						// This case is an internal edge entered through an intersection connector,
						// that is, the walk has just crossed an intersection into a cable.
						if( actualStartingEdge instanceof ElectricalGraphInternalEdge && curEdge instanceof ElectricalGraphConnectorEdge && ((ElectricalGraphConnectorEdge)curEdge).isIntersectionConnector() ) {
							
							//we crossed an intersection
							crossedInter = true;
							
							Vector allFreeConnectedEdges = actualMap.getAllConnectorEdgesFromNodeWithCurrent((ElectricalGraphNode)actualStartingEdge.getStartNode());
													
							if( allFreeConnectedEdges.size() >= 1 ) {
								
								// Without a cable at this node there is nothing to harness, so the
								// branch ends.
								if( cable == null ) {
									return false;
								}
								
								buildHarness(cable);
							
								//close out the width carried so far
								if( additionalWidth > 0.f ) {
									// The carried width is assigned to whichever cable started the
									// run: the pass-thru cable when inside its power run,
									// otherwise the suppressed parent jumper, which is turned into
									// a non-suppressed one.
									if( parentCable.isPassThruWPowerBlock() && inPowerRun ) {
										
										// The cast truncates, so a carried width of 12.7 becomes
										// 12, while the Math.round calls further down would give
										// 13.
										parentCable.setCableWidth((int)additionalWidth);
										parentCable.setModified(true);
										parentCable.solve();
									
									} else if( parentSupCable.isSuppressedJumper() ) {								
										
										boolean useAlternate = false;
										// When the run crossed an intersection both before and
										// after the last harness, both flags are cleared and the
										// jumper is built with Can_Cross_Post set to Yes;
										// otherwise it gets No.
										if( crossedInterLastHarness && crossedInter ) {
											crossedInterLastHarness = false;
											crossedInter = false;	
											useAlternate = true;
										}	
																			
										parentSupCable.setCableWidth((int)additionalWidth);
										buildNonSupressedJumper(parentSupCable, useAlternate);
									}									
								}
								
								additionalWidth = 0.f;
								parentCable = cable;	
							
								//the first other edge continues the current run, the rest start fresh
								boolean leaveOut = true;
								for( Iterator it = allFreeConnectedEdges.iterator(); it.hasNext(); ) {
									
									ElectricalGraphConnectorEdge edge = (ElectricalGraphConnectorEdge)it.next();
									if( !edge.equals(actualStartingEdge) && !edge.equals(curEdge) )  {
										
										if( leaveOut ) {
											traverseValidationGraphAndValidateCable(actualMap,false,additionalWidth,parentCable,inPowerRun,edge,cable,crossedInterLastHarness,crossedInter);
											leaveOut = false;
											continue;
										}
										
										ElectricalGraphEdge getTheGap = actualMap.getEdgeThatStartWithAndDontEndWith((ElectricalGraphNode)edge.getDestinationNode(), (ElectricalGraphNode)edge.getStartNode());
										if( getTheGap != null ) {
											ElectricalGraphContributor gapper = ((ElectricalGraphNode)getTheGap.getStartNode()).getEntity();
											
											if( gapper instanceof BasicElectricalCable ) {									
												buildHarness((BasicElectricalCable)gapper);
											}
										}
										
										traverseValidationGraphAndValidateCable(actualMap,false,0.0f,parentCable,false,edge,cable,false,false);
									}
								}
								
								// After the branches, the walk continues along the edge it arrived
								// on.
								startNode = traverseValidationGraphAndValidateCable(actualMap,false,additionalWidth,parentCable,inPowerRun,actualStartingEdge,cable,crossedInterLastHarness,crossedInter);
								continue;
							}
							
							// Applies only when a subclass asks for an extra ceiling-infeed
							// harness; the field limits this to one harness per validation pass.
							if( requiresExtraHarnessOnIntersectionForCeilingInfeed() && parentSupCable.isUsedByCeilingInfeed() && !setCeilingInfeedHarness ) {
								
								buildHarness(cable);
								
								additionalWidth = 0.f;
								parentCable   = cable;
								setCeilingInfeedHarness = true;
							}
						}																
						
						if( actualStartingEdge instanceof ElectricalGraphConnectorEdge ) {
							
							ElectricalGraphConnectorEdge connEdge = (ElectricalGraphConnectorEdge)actualStartingEdge;
							
							if( connEdge.isIntersectionConnector() ) {
								
								crossedInter = true;
								
								Vector allConnectedEdges = actualMap.getAllConnectorEdgesFromNode((ElectricalGraphNode)connEdge.getStartNode());
								// At least two connector edges from the same node mark a branching
								// intersection; the cable there becomes a harness and each other
								// edge gets its own walk.
								if( allConnectedEdges.size() >= 2 ) {
									
									if( cable == null ) {
										return false;
									}
									
									buildHarness(cable);
									
									//close out the width carried so far, less this cable's width
									if( additionalWidth > 0.f ) {
										
										// The segment width indicator must parse as a number. With
										// 48 carried and a 24 segment width, 24 is left to assign
										// to the parent.
										float remainingWidth = additionalWidth - Float.parseFloat( cable.getSegmentWidthIndicator() );

										if( parentCable.isPassThruWPowerBlock() && inPowerRun ) {
											
											parentCable.setCableWidth((int)remainingWidth);
											parentCable.setModified(true);
											parentCable.solve();
							
										} else if( parentSupCable.isSuppressedJumper() ) {
											
											boolean useAlternate = false;
											if( crossedInterLastHarness && crossedInter ) {
												crossedInterLastHarness = false;
												crossedInter = false;	
												useAlternate = true;
											}	
																							
											parentSupCable.setCableWidth((int)remainingWidth);
											buildNonSupressedJumper(parentSupCable, useAlternate);
										}
									}										
									
									parentCable = cable;
									additionalWidth = 0.f;
									
									// Each other branch starts with zero width, because
									// additionalWidth was reset just above, but keeps the current
									// power state and crossing flags.
									for( Iterator it = allConnectedEdges.iterator(); it.hasNext(); ) {
										ElectricalGraphConnectorEdge edge = (ElectricalGraphConnectorEdge)it.next();
										if( !edge.equals(actualStartingEdge) && !edge.equals(curEdge) ) {
											
											traverseValidationGraphAndValidateCable(actualMap,false,additionalWidth,parentCable,inPowerRun,edge,cable,crossedInterLastHarness,crossedInter);
										}
									}
								}
							}
							
							// Connector edges are walked through whether or not they branched.
							startNode = traverseValidationGraphAndValidateCable(actualMap,false,additionalWidth,parentCable,inPowerRun,actualStartingEdge,cable,crossedInterLastHarness,crossedInter );
							continue;
						}
						
						if( actualStartingEdge instanceof ElectricalGraphInternalEdge ) {
							
							// An internal edge needs a cable at its start; otherwise the branch
							// ends.
							if( cable == null ) {
								return false;										
							}
							
							ElectricalGraphInternalEdge internalEdge = (ElectricalGraphInternalEdge)actualStartingEdge;
							
							// With no parent yet, only a harness or a pass-thru cable with a power
							// block can start a run; any other cable ends the branch.
							if( parentCable == null ) {
								
								if( cable.isHarness() ) {
									
									parentCable = cable;
									// The run starts with only the harness's extra length, which
									// is 0 in this class.
									additionalWidth = getAdditionalLength(internalEdge);
									
									startNode = traverseValidationGraphAndValidateCable(actualMap,false,additionalWidth,parentCable,inPowerRun,actualStartingEdge,cable,crossedInterLastHarness,crossedInter);
									continue;
								}
								
								if( cable.isPassThruWPowerBlock() ) {
									
									// Sets the cable's own width to its parsed segment width
									// before solving it.
									cable.setCableWidth( (int)Float.parseFloat(cable.getSegmentWidthIndicator()) );
									
									//set the additional width based on if we are in the male end or female end 
									if( MathUtilities.isSamePoint(cable.getMaleEndOfPassThruPowerBlock(), actualStartingEdge.getStartNode().getLocation(),2.f) ) {
										inPowerRun = false;
										additionalWidth = 0.f;
									} else {
										inPowerRun = true;	
										additionalWidth = Float.parseFloat(cable.getSegmentWidthIndicator());
									}
									
									cable.setModified(true);
									cable.solve();
									
									parentCable = cable;
									startNode = traverseValidationGraphAndValidateCable(actualMap,false,additionalWidth,parentCable,inPowerRun,actualStartingEdge,cable,crossedInterLastHarness,crossedInter);
									continue;
								}
								
								return false;
							}
							
							if( parentSupCable != null ) {
								
								// Passing false asks for the length without a required harness; in
								// this class it is 0 either way.
								float additionalLength = getAdditionalLength(actualMap, internalEdge, false);
								// With 24 carried, a segment width of 24 and no extra length, the
								// total is 48; against a longest jumper of 60 it fits, against 40
								// the cable becomes a harness.
								float totalWidth = additionalWidth + Float.parseFloat(cable.getSegmentWidthIndicator()) + additionalLength;
								
								//the width still fits within the longest jumper
								if( !(additionalWidth >= cable.getLongestJumperSize()) && !(totalWidth > cable.getLongestJumperSize()) ) {
									
									// The following cases cover a suppressed parent jumper that is
									// not a harness, first under a parent that is not a pass-thru
									// cable.
									if( !parentSupCable.isHarness() ) {
										
										if( !parentCable.isPassThruWPowerBlock() ) {
											
											if( cable.isPassThruWPowerBlock() ) {
												
												// Entered at the male end, the pass-thru cable
												// absorbs the carried width into its own and closes
												// the run; otherwise the carried width goes to the
												// parent jumper and a new power run starts at this
												// cable.
												if( MathUtilities.isSamePoint(cable.getMaleEndOfPassThruPowerBlock(), actualStartingEdge.getStartNode().getLocation(),2.f) ) {
													cable.setCableWidth( (int)(additionalWidth + Float.parseFloat(cable.getSegmentWidthIndicator())) );
													cable.setModified(true);
													cable.solve();
													inPowerRun = false;
													additionalWidth = 0.f;
												} else {
													parentSupCable.setCableWidth((int)additionalWidth);
													boolean useAlternate = false;
													if( crossedInterLastHarness && crossedInter ) {
														crossedInterLastHarness = false;
														crossedInter = false;	
														useAlternate = true;
													}
													buildNonSupressedJumper(parentSupCable, useAlternate);
													inPowerRun = true;
													additionalWidth = Float.parseFloat(cable.getSegmentWidthIndicator());
												}
												parentCable = cable;
												
											} else if( cable.isHarness() ) {
												
												// Reaching a harness closes the jumper run: the
												// parent jumper receives the rounded carried width
												// plus the extra length, and the harness's extra
												// length starts the next run.
												buildHarness(cable);
												float extraLength = getAdditionalLength(internalEdge);
												parentSupCable.setCableWidth(Math.round(additionalWidth + extraLength));
												boolean useAlternate = false;
												if( crossedInterLastHarness && crossedInter ) {
													crossedInterLastHarness = false;
													crossedInter = false;	
													useAlternate = true;
												}
												buildNonSupressedJumper(parentSupCable, useAlternate);
												additionalWidth = extraLength;
												parentCable = cable;
												
											} else {
												
												// A plain cable joins the run as a suppressed jumper
												// and its segment width is added to the carried
												// width.
												buildSupressedJumper(cable);
												crossedInterLastHarness = crossedInterLastHarness || parentSupCable.isHarness();
												additionalWidth += Float.parseFloat(cable.getSegmentWidthIndicator());
											}
											
										} else if( cable.isPassThruWPowerBlock() ) {
											
											// Under a pass-thru parent, four cases follow from
											// whether the walk enters at the male end and whether
											// a power run is open.
											boolean samePoint = MathUtilities.isSamePoint(cable.getMaleEndOfPassThruPowerBlock(), actualStartingEdge.getStartNode().getLocation(),2.f);
											if( samePoint && inPowerRun ) {
												buildHarness(cable);
												int width = Math.round(additionalWidth + getAdditionalLength(internalEdge));
												parentCable.setCableWidth(width);
												parentCable.setModified(true);
												parentCable.solve();
												additionalWidth = width;
												inPowerRun = false;
											} else if( !samePoint && !inPowerRun ) {
												parentSupCable.setCableWidth((int)additionalWidth);
												boolean useAlternate = false;
												if( crossedInterLastHarness && crossedInter ) {
													crossedInterLastHarness = false;
													crossedInter = false;	
													useAlternate = true;
												}
												buildNonSupressedJumper(parentSupCable, useAlternate);
												additionalWidth = Float.parseFloat(cable.getSegmentWidthIndicator());
												inPowerRun = true;
											} else if( !samePoint && inPowerRun ) {
												parentCable.setCableWidth((int)additionalWidth);
												parentCable.setModified(true);
												parentCable.solve();
												additionalWidth = Float.parseFloat(cable.getSegmentWidthIndicator());
												inPowerRun = true;
											} else if( samePoint && !inPowerRun ) {
												cable.setCableWidth( (int)(additionalWidth + Float.parseFloat(cable.getSegmentWidthIndicator())) );
												cable.setModified(true);
												cable.solve();
												inPowerRun = false;
												additionalWidth = 0.f;
											}
											parentCable = cable;
											
										} else if( cable.isHarness() ) {
											
											// The rounded width goes to the parent jumper outside
											// a power run, or to the pass-thru parent inside one;
											// in both cases it becomes the new carried width.
											int width = Math.round(additionalWidth + getAdditionalLength(internalEdge));
											if( !inPowerRun ) {
												parentSupCable.setCableWidth(width);
												boolean useAlternate = false;
												if( crossedInterLastHarness && crossedInter ) {
													crossedInterLastHarness = false;
													crossedInter = false;	
													useAlternate = true;
												}
												buildNonSupressedJumper(parentSupCable, useAlternate);
											} else {
												parentCable.setCableWidth(width);
												parentCable.setModified(true);
												parentCable.solve();
												buildSupressedJumper(parentSupCable);
												crossedInterLastHarness = crossedInterLastHarness || parentSupCable.isHarness();
												parentCable = cable;
											}
											additionalWidth = width;
											
										} else {
											
											buildSupressedJumper(cable);
											crossedInterLastHarness = crossedInterLastHarness || parentSupCable.isHarness();
											additionalWidth += Float.parseFloat(cable.getSegmentWidthIndicator());
										}
										
									} else if( !cable.isHarnessOrPassThruWithPow() ) {
										
										buildSupressedJumper(cable);
										crossedInterLastHarness = crossedInterLastHarness || parentSupCable.isHarness();
										float extraLength = getAdditionalLength(actualMap, internalEdge, true);
										additionalWidth = Float.parseFloat( cable.getSegmentWidthIndicator() ) + extraLength;
								
									} else {
										
										// A harness or pass-thru cable under a harness parent
										// starts a new run with its own width; a pass-thru cable
										// decides the power run by its male end, as above.
										cable.setCableWidth( (int)Float.parseFloat(cable.getSegmentWidthIndicator()) );
										
										if( cable.isPassThruWPowerBlock() ) {
											if( MathUtilities.isSamePoint(cable.getMaleEndOfPassThruPowerBlock(), actualStartingEdge.getStartNode().getLocation(),2.f) ) {
												inPowerRun = false;
												additionalWidth = 0.f;
											} else {
												inPowerRun = true;	
												additionalWidth = Float.parseFloat(cable.getSegmentWidthIndicator());
											}
										} else {
											additionalWidth = getAdditionalLength(internalEdge);
										}
										
										cable.setModified(true);
										cable.solve();
										parentCable = cable;
									}
									
								} else {
									
									//too long for a jumper, this cable becomes a harness
									buildHarness(cable);
									// The harness's extra length becomes the new carried width
									// once the old width is handed to the parent.
									float extraLength = getAdditionalLength(internalEdge);
									int width = Math.round(additionalWidth + extraLength);
									if( parentCable.isPassThruWPowerBlock() && inPowerRun ) {
										parentCable.setCableWidth(width);
										parentCable.setModified(true);
										parentCable.solve();
									} else {
										parentSupCable.setCableWidth(width);
										boolean useAlternate = false;
										if( crossedInterLastHarness && crossedInter ) {
											crossedInterLastHarness = false;
											crossedInter = false;	
											useAlternate = true;
										}
										buildNonSupressedJumper(parentSupCable, useAlternate);
									}
									additionalWidth = extraLength;
									parentCable = cable;
								}
								
								// Unlike the other branches, this call passes parentSupCable along
								// unchanged rather than the current cable.
								startNode = traverseValidationGraphAndValidateCable(actualMap,false,additionalWidth,parentCable,inPowerRun,actualStartingEdge,parentSupCable,crossedInterLastHarness,crossedInter);
							}
							continue;
						}
					}
			}
		}
		
		return false;
	}
	

	protected float getAdditionalLength( ElectricalWeightedGraph actualMap, ElectricalGraphInternalEdge graphInternalEdge, boolean harnessRequired )
	{
		// Always 0 in this class; subclasses can return extra length so widths include more than
		// the sum of segment widths.
		return 0.f;
	}

	protected float getAdditionalLength( ElectricalGraphInternalEdge graphInternalEdge )
	{
		// Always 0 in this class; see the three-argument overload.
		return 0.f;
	}

	/**
	 * Clears all three harness requirements, marks the cable as a suppressed jumper, and solves it
	 * right away so its new type takes effect before the walk goes on.
	 */
	protected void buildSupressedJumper(BasicElectricalCable parentSupCable) {
		
		parentSupCable.setSuppressedJumper(true);
		parentSupCable.setHasToBeHarness(false);
		parentSupCable.setHasToBeHarnessForIntersection(false);
		parentSupCable.setHasToBeHarnessForJTJConnection(false);
		
		parentSupCable.setModified(true);
		parentSupCable.solve();
	}
	
	/**
	 * The boolean sets the Can_Cross_Post attribute to Yes or No before the cable is re-solved.
	 */
	protected void buildNonSupressedJumper( BasicElectricalCable parentSupCable, boolean crossedTheInterLastHarness)
	{
		parentSupCable.setSuppressedJumper(false);
		parentSupCable.setHasToBeHarness(false);
		parentSupCable.setHasToBeHarnessForIntersection(false);
		parentSupCable.setHasToBeHarnessForJTJConnection(false);
		
		parentSupCable.applyChangesForAttribute("Can_Cross_Post",crossedTheInterLastHarness ? "Yes" : "No");
		parentSupCable.setModified(true);
		parentSupCable.solve();
	}
	
	/**
	 * Unlike the jumper builders, this leaves the intersection and cable-to-cable harness flags as
	 * they are.
	 */
	protected void buildHarness( BasicElectricalCable cable) {
		cable.setSuppressedJumper(false);
		cable.setHasToBeHarness(true);
		
		cable.setModified(true);
		cable.solve();
	}

	@Override
	public boolean contributeGeomCenter()
	{
		// Fixed at false for every solver instance.
		return false;
	}

	/**
	 * Hook that is false in this class; a subclass returning true gets one extra harness at an
	 * intersection on a ceiling-infeed run.
	 */
	public boolean requiresExtraHarnessOnIntersectionForCeilingInfeed() {
		return false;
	}
	
	@Override
	public boolean contributeToAutofloorBounds()
	{
		// Fixed at false, like contributeGeomCenter.
		return false;
	}



	public boolean isVersion3Solver() {
		// True only after validateVersion3Solver found a V3 product while the global V3 switch was
		// on.
		return VERSION3_SOLVER;
	}

	/**
	 * Called by validateVersion3Solver on every modified solve, which overwrites any value set
	 * from elsewhere.
	 */
	public void setVersion3Solver(boolean version3Solver) {
		this.VERSION3_SOLVER = version3Solver;
	}	

}
