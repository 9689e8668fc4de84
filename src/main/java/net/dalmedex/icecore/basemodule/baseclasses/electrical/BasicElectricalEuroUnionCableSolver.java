/*
 * Decides which electrical cables, vertical jumpers and vertical wiring a layout needs by routing
 * each powered receiver back to the intent that powers it over a graph, then marking the cables on
 * those routes. A solve builds a connectable city graph from the graph contributors under the
 * solution or snap set. It groups wire intents by their providing intent and takes shortest
 * Dijkstra paths from each receiver to its source, gathering the edges per source. Those edges
 * build the inherited actual graph and flag cables as needed or not needed. The city graph is then
 * cleared, and a validation graph of cloned nodes and edges is built from paths through the actual
 * graph. cityMap, actualMap and validationMap are shared fields, so the city graph must exist
 * before receivers are sorted or routed, and the actual graph before vertical wiring or validation
 * edges are computed.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.warnings.WarningReason0256;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicCeilingPowerSourceIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicOutletIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerSourceIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphContributor;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphInternalEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphNode;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphVerticalEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalWeightedGraph;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.util.ElectricalGraphUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.GenericPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.dijkstra.engine.DijkstraEngine;
import net.dalmedex.icecore.basemodule.dijkstra.engine.PathServices;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphPath;
import net.dalmedex.icecore.basemodule.dijkstra.graph.Node;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.RacewayInterface;

import org.xith3d.scenegraph.Group;

/**
 * Adds the graph-based routing and validation solve on top of BasicElectricalCableSolver. cityMap,
 * actualMap, actualMapPathServices and dontCleanVariables are inherited fields that this class
 * reads and, for cityMap, replaces.
 */
public class BasicElectricalEuroUnionCableSolver extends BasicElectricalCableSolver {
	/**
	 * Debug switches: when the city, actual or validation switch is set and the solver is dirty
	 * for a pass, draw3D destroys and redraws that graph in the scene group.
	 */
	public static boolean IS_PAINT_CITY_MAP = false;
	public static boolean IS_PAINT_ACTUAL_MAP = false;
	public static boolean IS_PAINT_DIRECTIONS = false;
	public static boolean IS_PAINT_VALIDATION_MAP = false;

	/**
	 * Values of the Euro_Union_Solve_Type attribute. getEntityObjectToSolve compares against them
	 * with equals, so a missing or different value selects neither.
	 */
	public static final String SOLVE_TYPE_SOLUTION = "Solution";
	public static final String SOLVE_TYPE_SNAP_SET = "SnapSet";

	/**
	 * Set when the freshly built validation graph has a cycle, in which case that graph is
	 * discarded, and cleared when it has none. handleWarnings turns it into a required warning.
	 */
	private boolean needsValidationGraphWarning = false;

	/**
	 * Graph of cloned nodes and edges along the actual routes of every wire intent.
	 * calculateValidationGraph rebuilds it, and it is null after a cycle was found.
	 */
	protected ElectricalWeightedGraph validationMap = null;

	protected PathServices validationMapPathServices = null;
	/**
	 * Dijkstra path services over the current city map, replaced each time calculateCityGraph
	 * runs. Receiver routing and ReceptacleDistanceWrapper both query it.
	 */
	private PathServices cityMapPathServices = null;

	/**
	 * Lets the solve right after the last intent is removed still run once, so cables that are no
	 * longer used get marked as not needed.
	 */
	private boolean hadIntentsOnLastSolve = false;

	/**
	 * Cables marked needed during the current solve. It is cleared before marking starts, and in
	 * ICD display mode it stops the later not-needed pass from unsetting them.
	 */
	private Collection<BasicElectricalCable> cablesSet = new ArrayList<BasicElectricalCable>();

	/**
	 * Written at the end of performFinalValidationUsingGraph. Since that method always stores
	 * true, the field is true after the first call.
	 */
	private boolean hadElectricalIntentsOnLastValidation;

	public BasicElectricalEuroUnionCableSolver(String id, TypeObject typeObject, OptionObject optionObject) {
		super(id, typeObject, optionObject);
	}

	/**
	 * Returns the same instance it was given, after the superclass buildClone has run on it, so
	 * clone can hand the result straight back.
	 */
	public TransformableEntity buildClone(BasicElectricalEuroUnionCableSolver solver) {
		super.buildClone(solver);
		return solver;
	}

	public TransformableEntity buildClone2(BasicElectricalEuroUnionCableSolver solver) {
		super.buildClone2(solver);
		return solver;
	}

	@Override
	public EntityObject frameClone(EntityObject clone) {
		// Frames a fresh solver with this solver's id, type and option over the given entity.
		return buildFrameClone( new BasicElectricalEuroUnionCableSolver( getId(), currentType, currentOption ), clone );
	}

	@Override
	public Object clone() {
		return buildClone( new BasicElectricalEuroUnionCableSolver( getId(), currentType, currentOption ) );
	}

	public EntityObject buildFrameClone( BasicElectricalEuroUnionCableSolver baseClone, EntityObject framedEntity ) {
		super.buildFrameClone(baseClone, framedEntity);
		return baseClone;
	}

	/**
	 * Picks the root whose contents feed the city graph: the solution for "Solution", the general
	 * snap set for "SnapSet", and null for any other or missing attribute value.
	 */
	protected EntityObject getEntityObjectToSolve() {
		EntityObject entityObjectToSolve = null;

		String euroUnionSolveType = getEuroUnionSolveType();

		if (SOLVE_TYPE_SOLUTION.equals(euroUnionSolveType)) {
			entityObjectToSolve = getSolution();
		} else if (SOLVE_TYPE_SNAP_SET.equals(euroUnionSolveType)) {
			entityObjectToSolve = getGeneralSnapSet();
		}

		return entityObjectToSolve;
	}

	public String getEuroUnionSolveType() {
		return getAttributeValueAsString("Euro_Union_Solve_Type");
	}


	/**
	 * Always searches the general snap set breadth-first, whatever the solve type, and stops at
	 * the first GenericPowerIntent. With no snap set it returns false.
	 */
	public boolean hasElectricalIntents() {
		boolean foundIntent = false;
		EntityObject entityObjectToSolve = getGeneralSnapSet();
		if (entityObjectToSolve != null) {

			Iterator<?> it = new EnumerationIterator(entityObjectToSolve.breadthFirstEnumeration());
			EntityObject object = null;

			while (it.hasNext() && foundIntent == false) {
				object = (EntityObject)it.next();
				if (object instanceof GenericPowerIntent) {
					foundIntent = true;
				}
			}
		}
		return foundIntent;
	}

	/**
	 * Runs the superclass solve first, so the electrical pass sees the state the base solve left.
	 */
	@Override
	public void solve() {
		super.solve();
		solveElectrical();
	}

	/**
	 * Routes every powered receiver back to its source and marks the cables along those routes.
	 * Order matters here: the city graph must exist before receivers are sorted and routed, and
	 * the actual graph is built from the routed edges before cables are marked. The validation
	 * graph is derived from the actual graph only after the city graph has been cleared.
	 */
	protected void solveElectrical() {
		Solution solution = getSolution();

		boolean hasIntentsNow = hasElectricalIntents();

		// Runs only for the main solution with the V2 solver enabled, and only while intents exist
		// now or existed on the previous solve. The second case gives one cleanup pass after the
		// last intent disappears.
		if ((hasIntentsNow || hadIntentsOnLastSolve) && solution != null && solution.isMainSolution() && useV2ElectricalCableSolver()) {

			// Resets the enforced variables of every segment in the snap set before new routing,
			// unless the inherited dontCleanVariables flag suppresses it.
			if (!dontCleanVariables) {
				cleanUpEnforcedVariables(collectAllSegmentsWithinSnapSet());
			}

			Collection<BasicWireIntent> allWireIntents = getWireIntentsWithinSnapSetWithRealPower();

			// Calculate the connectable graph
			calculateCityGraph();

			// Version 3 first marks every cable in the snap set as not needed and resets it, so
			// only cables found on this solve's routes end up needed.
			if (isVersion3Solver()) {
				resetCablesIsNeeded(cityMap.getAllEdges());
			}
			// Union of the edges on every source's routes. It decides which cables are needed and
			// which edges build the actual graph.
			Collection<ElectricalGraphEdge> fullPathToFeed = new NoDuplicateVector<ElectricalGraphEdge>();

			// for each power source, collect the graph edges on the shortest paths to the intents it powers
			if (allWireIntents.size() > 0) {
				// HashMap iteration order is unspecified, so the order in which sources are routed
				// is not fixed.
				HashMap<GenericPowerIntent, Collection<GenericPowerIntent>> providerMap = orginazeByPowerProviders(allWireIntents);

				for (GenericPowerIntent powerSource : providerMap.keySet()) {
					PowerIntentinator sourceEntity = powerSource.getRealEntity();
					Collection<GenericPowerIntent> allProvidedIntents = providerMap.get(powerSource);
					if (isVersion3Solver()) {
						if (sourceEntity != null && sourceEntity instanceof BasicElectricalCeilingPowerSource) {
							//reset the connected segment for a ceiling power source.  On the next solve,
							//we will have the actual geometry.
							((BasicElectricalCeilingPowerSource)sourceEntity).setConnectedSegment(null);
						}
						// Version 3 reorders each source's receivers: baseline receptacles first,
						// then other receptacles, then non-receptacle loads, each group closest
						// first. Routing order matters because later legs of the same source are
						// pathed with the edges gathered by earlier ones.
						allProvidedIntents = organizeReceiversByHeightAndDistance(allProvidedIntents, powerSource);
					}
					// Build a tree to find all the legs of this source's circuits.
					Vector<ElectricalGraphEdge> fullEdgeList = new Vector<ElectricalGraphEdge>();

					if (allProvidedIntents != null) {

						for (GenericPowerIntent poweredIntent : allProvidedIntents) {
							PowerIntentinator poweredPort = poweredIntent.getRealEntity();

							ElectricalGraphEdge poweredEntitiesGraphEdge = poweredPort.getGraphEdge();
							// Both ends need a graph edge. A receiver or source without one is
							// skipped and adds nothing to the feed.
							ElectricalGraphEdge sourcePortGraphEdge = sourceEntity.getGraphEdge();
							if (poweredEntitiesGraphEdge != null && sourcePortGraphEdge != null) {
								// The path runs from the receiver edge's start node to the source
								// edge's destination node. fullEdgeList is never null, so the
								// traversal-list overload is always used. The first receiver's
								// list holds only the destination node. Each later receiver of the
								// same source also gets the nodes of every edge gathered so far.
								GraphPath fullPathToUserFromSource = getShortestPathBetweenTwoNodes( cityMapPathServices, poweredEntitiesGraphEdge.getStartNode(), fullEdgeList, sourcePortGraphEdge.getDestinationNode());
								if (!fullPathToUserFromSource.isPathEmpty()) {
									Collection<ElectricalGraphEdge> allEdges = cityMap.getEdges(fullPathToUserFromSource);
									// These duplicate checks look at fullPathToFeed, which holds
									// earlier sources' edges, not at fullEdgeList. An edge can
									// therefore appear more than once in the per-source list.
									if (!fullPathToFeed.contains(poweredEntitiesGraphEdge)) {
										fullEdgeList.add(poweredEntitiesGraphEdge);
									}
									if (!fullPathToFeed.contains(sourcePortGraphEdge)) {
										fullEdgeList.add(sourcePortGraphEdge);
									}
									fullEdgeList.addAll(allEdges);
								}
							}
						}
						// This source's legs are appended only after all its receivers are routed,
						// so the per-source traversal list never holds another source's edges.
						fullPathToFeed.addAll(fullEdgeList);
					}
				}
			}

			cablesSet.clear();

			// Edges of the city graph that lie on no route. Their cables are marked not needed
			// below.
			Collection<ElectricalGraphEdge> allGraphEdges = cityMap.getCopyOfEdgesCollection();

			allGraphEdges.removeAll(fullPathToFeed);
			// Builds the inherited actual graph from the routed edges. Vertical wiring and the
			// validation graph below read actualMap, so this has to come first.
			calculateActualGraph( fullPathToFeed, true);
			// In ICD display mode the needed pass runs before the not-needed pass and fills
			// cablesSet. The later pass then leaves those cables' needed flag alone, so a routed
			// cable that also sits behind an unrouted edge stays needed. At this point
			// validationMap still holds the previous solve's graph.
			if (IceBoxApp.displayICD()) {
				setConnectorEdgesNeeded( fullPathToFeed, true);
			}
			// Marks cables behind unrouted edges as not needed and removes the jumper found at
			// each unrouted vertical edge.
			setConnectorEdgesNeeded( allGraphEdges, false);

			// clear the city map at this point
			cityMap.clearGraph();

			// Built after the city map is cleared. It takes its size from cityMap's node count and
			// routes through actualMap.
			calculateValidationGraph();

			if (validationMap != null) {
				// A cyclic validation graph is destroyed and dropped. Cable validation in
				// setConnectorEdgesNeeded, validateActualMapBasedOnGraph and
				// performFinalValidationUsingGraph then skip it until a solve yields an acyclic
				// graph.
				if (validationMap.doesGraphContainCycle()) {
					validationMap.destroy();
					validationMap = null;
					needsValidationGraphWarning  = true;
				} else {
					needsValidationGraphWarning = false;
				}
			}

			// Outside ICD mode the needed pass runs last, after the validation graph exists. Each
			// routed cable is thus validated against this solve's validation map, and the needed
			// flag overrides any earlier not-needed mark for the same cable.
			if (!IceBoxApp.displayICD()) {
				setConnectorEdgesNeeded( fullPathToFeed, true);
			}

		}

		// Stored even when the solve was skipped, so once no intents remain on two solves in a
		// row, no further electrical work runs.
		hadIntentsOnLastSolve = hasIntentsNow;
	}


	/**
	 * Returns one list: baseline receptacles, then other receptacles, then every intent whose real
	 * entity is not a receptacle, each group closest to the source first. Groups are prepended, so
	 * the group sorted last comes out first. Example: overhead loads at 7 and 3, a normal
	 * receptacle at 4, and baseline receptacles at 6 and 2 give 2, 6, 4, 3, 7.
	 */
	protected Collection<GenericPowerIntent> organizeReceiversByHeightAndDistance( Collection<GenericPowerIntent> allProvidedIntents, GenericPowerIntent sourceIntent) {
		ArrayList<GenericPowerIntent> baseLineRecepts = new ArrayList<GenericPowerIntent>();
		ArrayList<GenericPowerIntent> normalHeightRecepts = new ArrayList<GenericPowerIntent>();
		ArrayList<GenericPowerIntent> overheadLoads = new ArrayList<GenericPowerIntent>();
		ArrayList<GenericPowerIntent> finalList = new ArrayList<GenericPowerIntent>();

		//create the three different receptacle lists: baseLine, normal, and overhead loads
		organizeIntentsByParent(allProvidedIntents,  baseLineRecepts, normalHeightRecepts, overheadLoads);

		//calculate each receptacle's distance from a source.
		sortPowerIntentsByDistance( sourceIntent,  overheadLoads, finalList);
		sortPowerIntentsByDistance( sourceIntent,  normalHeightRecepts, finalList);
		sortPowerIntentsByDistance( sourceIntent,  baseLineRecepts, finalList);

		return finalList;
	}




	/**
	 * Splits intents by their real entity: receptacles go to the baseline or normal list by
	 * isOnBaseLine. Everything else, including an intent whose real entity is null, counts as an
	 * overhead load.
	 */
	private void organizeIntentsByParent(Collection<GenericPowerIntent> allProvidedIntents, ArrayList<GenericPowerIntent> baseLineRecepts, ArrayList<GenericPowerIntent> normalHeightRecepts, ArrayList<GenericPowerIntent> overheadLoads) {
		for(GenericPowerIntent intent: allProvidedIntents){
			PowerIntentinator real = intent.getRealEntity();
			if(real instanceof BasicElectricalReceptacle){
				if(((BasicElectricalReceptacle)real).isOnBaseLine())
					baseLineRecepts.add(intent);
				else
					normalHeightRecepts.add(intent);
			}
			else{
				overheadLoads.add(intent);
			}
		}
	}


	/**
	 * Wraps each intent with its city-graph distance to the source, so calculateCityGraph must
	 * already have run. Collections.sort with the wrapper's descending compareTo puts the furthest
	 * first, and inserting each at index 0 reverses that ahead of what finalList already holds.
	 * Example: distances 5, 2, 9 sort to 9, 5, 2 and are prepended as [9], [5, 9], [2, 5, 9]. The
	 * sort is stable, so equal distances end up in reverse input order.
	 */
	private void sortPowerIntentsByDistance(GenericPowerIntent sourceIntent, ArrayList<GenericPowerIntent> unsortedIntentList, ArrayList<GenericPowerIntent> finalList) {
		//use our class to wrap each intent along with its distance to its power source
		ArrayList<ReceptacleDistanceWrapper> distanceList = new ArrayList<ReceptacleDistanceWrapper>();
		for(GenericPowerIntent baseLineIntent: unsortedIntentList){
			ReceptacleDistanceWrapper wrapper = new ReceptacleDistanceWrapper(baseLineIntent, sourceIntent);
			distanceList.add(wrapper);
		}

		// sort the list of wrappers with the furthest receptacles first.
		Collections.sort(distanceList);

		//insert each at the front of the final list, so this group ends up ordered from closest (in graph length) to furthest
		for(ReceptacleDistanceWrapper wrapper: distanceList){
			finalList.add(0,wrapper.getIntent());
		}
	}


	@Override
	public void handleWarnings() {
		super.handleWarnings();

		if (needsValidationGraphWarning) {
			WarningReason0256.addRequiredWarning(this);
		}

	}
	/*
	 * Finds the shortest path between two nodes, routed through the nodes of
	 * the given edges when an edge list is given.
	 */
	public GraphPath getShortestPathBetweenTwoNodes( PathServices mapPathServices, Node startingNode, Collection<ElectricalGraphEdge> edgeList, Node destinationNode) {
		// Returns an empty GraphPath when no path services are given, or when there is no edge
		// list and either node is null. With an edge list, even an empty one, the list overload
		// gets the distinct start and destination nodes in first-seen order, with the destination
		// appended if absent. Example: edges A→B and B→C with destination D give A, B, C, D.
		// Without an edge list, the two-node overload is used.
		GraphPath newGraphPath = new GraphPath();

		if (mapPathServices != null ) {
			// build the traversal list for this segment path
			Vector<Node> traversalList = new Vector<Node>();
			if (edgeList != null) {
				// iterate through edge list to gather nodes
				for (ElectricalGraphEdge edge : edgeList) {
					if (!traversalList.contains(edge.getStartNode())) {
						traversalList.add(edge.getStartNode());
					}
					if (!traversalList.contains(edge.getDestinationNode())) {
						traversalList.add(edge.getDestinationNode());
					}
				}

				// do a final check to make sure the last node is in the list (i.e.
				// ending connection segment only has one edge)
				if (!traversalList.contains(destinationNode)) {
					traversalList.add(destinationNode);
				}

				// get the graph path based on the collection of edges
				newGraphPath = mapPathServices.getShortestPathBetweenTwoNodes(startingNode, traversalList);
			} else if (startingNode != null && destinationNode != null) {
				// get the shortest graph path between the two given nodes
				newGraphPath = mapPathServices.getShortestPathBetweenTwoNodes(startingNode, destinationNode);
			}
		}

		return newGraphPath;
	}

	// group the powered intents of the wire intents by the intent that provides their power
	protected HashMap<GenericPowerIntent, Collection<GenericPowerIntent>> orginazeByPowerProviders(Collection<BasicWireIntent> filteredWireIntents) {
		// Builds the provider map from three wire shapes. A user-created wire joining two
		// BasicPowerIntents makes the first end the provider. A source-to-outlet wire makes the
		// source the provider, and an outlet-to-source wire does the same with the ends swapped.
		// Null wires and every other combination are ignored, and a repeated wire adds its
		// receiver again.
		HashMap<GenericPowerIntent, Collection<GenericPowerIntent>> providerMap = new HashMap<GenericPowerIntent, Collection<GenericPowerIntent>>();
		Collection<GenericPowerIntent> portList = null;
		powerUsersWireIntentPassover : for (BasicWireIntent wireIntent : filteredWireIntents) {
			if (wireIntent != null) {

				Powerable powerable_one = wireIntent.getOne();
				Powerable powerable_two = wireIntent.getTwo();

				if(wireIntent.isUserCreated() && powerable_one instanceof BasicPowerIntent && powerable_two instanceof BasicPowerIntent){
					// Fetches the provider's list or starts a new one. Putting it back changes
					// nothing when it already existed and registers it when it did not.
					portList = providerMap.get(powerable_one);
					if (portList == null) {
						portList = new Vector<GenericPowerIntent>();
					}
					portList.add((BasicPowerIntent)powerable_two);
					providerMap.put((BasicPowerIntent)powerable_one, portList);
					continue powerUsersWireIntentPassover;
				}
				else if (powerable_one instanceof BasicPowerSourceIntent && powerable_two instanceof BasicOutletIntent) {
					portList = providerMap.get(powerable_one);
					if (portList == null) {
						portList = new Vector<GenericPowerIntent>();
					}
					portList.add((BasicOutletIntent)powerable_two);
					providerMap.put((BasicPowerSourceIntent)powerable_one, portList);
					continue powerUsersWireIntentPassover;
				}
				else if (powerable_two instanceof BasicPowerSourceIntent && powerable_one instanceof BasicOutletIntent) {
					portList = providerMap.get(powerable_two);
					if (portList == null) {
						portList = new Vector<GenericPowerIntent>();
					}
					portList.add((BasicOutletIntent)powerable_one);
					providerMap.put((BasicPowerSourceIntent)powerable_two, portList);
					continue powerUsersWireIntentPassover;
				}
			}
		}
		return providerMap;
	}

	@Override
	public void draw3D(Group tg, int pass) {
		// Read before the superclass draws, so the debug redraw follows the dirty state as it was
		// on entry.
		boolean isDirty = this.isDirty(pass);

		super.draw3D(tg, pass);

		// redraw the debug graphs when dirty
		if (isDirty) {

			if (IS_PAINT_CITY_MAP) {
				if (cityMap != null) {
					cityMap.destroy3D();
					cityMap.draw3D(tg, pass);
				}
			}

			if (IS_PAINT_ACTUAL_MAP) {
				if (actualMap != null) {
					actualMap.destroy3D();
					actualMap.draw3D(tg, pass);
				}
			}

			if (IS_PAINT_VALIDATION_MAP) {
				if (validationMap != null) {
					validationMap.destroy3D();
					validationMap.draw3D(tg, pass);
				}
			}
		}
	}

	/**
	 * Rebuilds the city map from scratch. Edges come only from contributors that have nodes and
	 * apply to the current solve type, and those contributors' node counts are summed to size the
	 * graph. Edges missing either endpoint are dropped, and new Dijkstra path services then
	 * replace the old ones.
	 */
	public void calculateCityGraph() {
		// clear out any graph contributions if they exist
		if (cityMap != null) {
			cityMap.destroy();
		}

		// Many electrics and segments and power intents are getting in our way sometimes and we want to exclude them
		// so pass in the appropriate snap set object to collect graph contributors
		Collection<ElectricalGraphContributor> graphContributors = collectGraphContributors( getEntityObjectToSolve(), getEuroUnionSolveType());

		// Runs for every collected contributor, including those skipped below for missing nodes or
		// the solve type.
		calculateGraphNodes(graphContributors);

		List<ElectricalGraphEdge> allEdges = new ArrayList<ElectricalGraphEdge>();

		int numNodes = 0;

		contributionLoop : for (ElectricalGraphContributor graphContributor : graphContributors) {

			Collection<?> contributorNodes = graphContributor.getNodes();
			if (contributorNodes == null) {
				continue contributionLoop;
			}

			if (graphContributor.applicableToEuroUnionSolveType(getEuroUnionSolveType()) == false) {
				continue contributionLoop;
			}

			// Each contributor supplies edges built against this solver as well as its own edges,
			// and both are kept.
			Collection<? extends ElectricalGraphEdge> contributorEdges = graphContributor.getEdges(this);
			if (contributorEdges != null) {
				allEdges.addAll(contributorEdges);
			}

			Collection<? extends ElectricalGraphEdge> ownEdges = graphContributor.getOwnEdges();
			if (ownEdges != null) {
				allEdges.addAll(ownEdges);
			}
			numNodes += contributorNodes.size();
		}

		// Capacity example: contributors with 3 and 5 nodes give a graph sized for 8, and a layout
		// with none still gets capacity 1.
		if (numNodes > 0) {
			// assemble the city map based on the created graph edges and all the nodes
			cityMap = new ElectricalWeightedGraph( numNodes, "CITY");
		} else {
			cityMap = new ElectricalWeightedGraph( 1, "CITY");
		}
		cityMap.setDebugMode(true);

		int goodNodes = 0;
		for (ElectricalGraphEdge edge : allEdges) {
			if (edge != null) {

				Node firstNode = edge.getStartNode();
				Node secondNode = edge.getDestinationNode();

				if (secondNode != null && firstNode != null) {

					if (cityMap.addNode(firstNode)) {
						goodNodes++;
					}
					if (cityMap.addNode(secondNode)) {
						goodNodes++;
					}

					cityMap.addEdge(edge);

				}
			}
		}

		// Created over the finished graph. Receiver routing and distance sorting rely on it
		// matching the current cityMap.
		cityMapPathServices = new PathServices( cityMap, new DijkstraEngine( cityMap));
	}

	@Override
	public  void destroy() {
		super.destroy();

		if (cityMap != null) {
			cityMap.destroy();
		}

		if (actualMap != null) {
			actualMap.destroy();
		}

		if (validationMap != null) {
			validationMap.destroy();
		}
	}

	/**
	 * Empties the graphs with clearGraph rather than destroying them.
	 */
	public void clearAllGraphs() {
		if (cityMap != null) {
			cityMap.clearGraph();
		}

		if (actualMap != null) {
			actualMap.clearGraph();
		}

		clearValidationGraph();

	}

	public void clearValidationGraph() {
		if (validationMap != null) {
			validationMap.clearGraph();
		}
	}

	@Override
	public void printDebugInfo() {
		// Dumps each existing graph to standard error after the superclass output.
		super.printDebugInfo();

		if (cityMap != null) {
			System.err.println("City Map:");
			System.err.println();
			cityMap.printGraph();
		}

		if (actualMap != null) {
			System.err.println("Actual Map:");
			System.err.println();
			actualMap.printGraph();
		}

		if (validationMap != null) {
			System.err.println("Validation Map:");
			System.err.println();
			validationMap.printGraph();
		}
	}

	/**
	 * Supplies the path services that extractActualEdges needs. Without them the validation graph
	 * gets no edges.
	 */
	public void setActualMapPathServices(PathServices actualMapPathServices) {
		this.actualMapPathServices = actualMapPathServices;
	}



	/**
	 * Works in two passes: the first sets each cable behind an internal edge as needed or not, and
	 * the second handles vertical edges. The order matters because vertical wiring picks cables
	 * through isNeeded, which the first pass has just set.
	 */
	public void setConnectorEdgesNeeded( Collection<ElectricalGraphEdge> edges, boolean isNeeded) {
		if (edges != null) {

			// mark the cables behind the internal edges as needed or not needed

			for (ElectricalGraphEdge electricalGraphEdge : edges) {
				if (electricalGraphEdge instanceof ElectricalGraphInternalEdge) {
					Node edgeStartNode = electricalGraphEdge.getStartNode();
					if (edgeStartNode instanceof ElectricalGraphNode) {
						// Only internal edges whose start node is an ElectricalGraphNode owned by
						// a cable are handled here.
						ElectricalGraphContributor edgeEntity = ((ElectricalGraphNode)edgeStartNode).getEntity();
						if (edgeEntity instanceof BasicElectricalCable) {
							BasicElectricalCable cable = (BasicElectricalCable)edgeEntity;

							// In ICD display mode, a cable already marked needed during this solve
							// keeps its flag. Outside that mode every call overwrites the flag, so
							// the last pass wins.
							if (!IceBoxApp.displayICD() || !cablesSet.contains(cable))
								cable.setNeeded( isNeeded);

							// A not-needed pass resets enforced variables even for cables whose
							// flag the ICD check above kept.
							if( isNeeded == false ) {
								cable.resetEnforcedVariables();
							}
							else {
								cablesSet.add(cable);
							}

							// Skipped while no validation graph exists, for example after a cyclic
							// one was discarded.
							if (validationMap != null) {
								cable.validateUsingCityGraph( validationMap, isNeeded, electricalGraphEdge);
							}
						}
					}
				}
			}


			for (ElectricalGraphEdge edgeForVerticalCalculationElectricalGraphEdge : edges) {
				if (edgeForVerticalCalculationElectricalGraphEdge instanceof ElectricalGraphVerticalEdge) {
					if (isNeeded == true) {
						applyVerticalWiring((ElectricalGraphVerticalEdge)edgeForVerticalCalculationElectricalGraphEdge, edges);
					} else {
						removeVerticalJumper((ElectricalGraphVerticalEdge)edgeForVerticalCalculationElectricalGraphEdge, edges);
					}
				}
			}
		}


	}

	/**
	 * Gives version 3 a blank slate: every cable under the snap set is set not needed and has its
	 * enforced variables reset.
	 */
	private void resetCablesIsNeeded(Collection<ElectricalGraphEdge> all_edges) {
		Collection<BasicElectricalCable> cables = getSnapSet().getChildrenByClass(BasicElectricalCable.class, true, true);

		for(BasicElectricalCable cable: cables){
			cable.setNeeded(false);
			cable.resetEnforcedVariables();
		}
	}

	/**
	 * Does nothing when getVerticalJumper finds no matching jumper.
	 */
	private void removeVerticalJumper(ElectricalGraphVerticalEdge edgeForVerticalCalculation, Collection<ElectricalGraphEdge> adjacentInternalEdgesEdges) {
		BasicElectricalVerticalJumper verticalJumper = getVerticalJumper(edgeForVerticalCalculation, adjacentInternalEdgesEdges);
		if(verticalJumper != null){
			verticalJumper.destroy();
		}
	}


	/**
	 * Looks at the internal edges touching the actualMap neighbours of either end of the vertical
	 * edge. Their baseline cables go to the raceway list and the rest to the beltway list, and one
	 * cable is picked per list. Returns the first wireable jumper of either chosen cable whose
	 * jumper end or receptacle end belongs to one of them, otherwise null.
	 */
	protected BasicElectricalVerticalJumper getVerticalJumper(
			ElectricalGraphVerticalEdge edgeForVerticalCalculation, Collection<ElectricalGraphEdge> edges) {

		List<Node> nodes = this.getNodesForVerticalEdge(edgeForVerticalCalculation);

		// Collect the internal edges which should be just the cable runs approaching the vertical edge...

		List<ElectricalGraphEdge> adjacentEntityEdges = actualMap.findAllAdjacentEdgesFromNodes( nodes, ElectricalGraphInternalEdge.class);

		// Could have many edges - so keep track of the base line and the non-base line (beltway) cables
		List<BasicElectricalCable> beltwayCables = new ArrayList<BasicElectricalCable>();
		List<BasicElectricalCable> racewayCables = new ArrayList<BasicElectricalCable>();

		for (ElectricalGraphEdge edgeToCheckConnector : adjacentEntityEdges) {

			BasicElectricalCable foundCable = getCableFromInternalEdge((ElectricalGraphInternalEdge) edgeToCheckConnector);

			// add this cable to the appropriate list
			addCableToAppropiateCablesList(foundCable, beltwayCables,racewayCables);
		}

		// Selection order: a powered belt-line cable first, then a powered baseline cable, or
		// failing that the raceway cable of the beltway cable's segment. If no beltway cable was
		// found, the beltway cable of the raceway cable's segment is used.
		BasicElectricalCable beltwayCableToUse = getBeltwayCableToUse(null, beltwayCables);
		BasicElectricalCable racewayCableToUse = getRacewayCableToUse(beltwayCableToUse, racewayCables);

		if (beltwayCableToUse == null) {
			beltwayCableToUse = getBeltwayCableToUse(racewayCableToUse, beltwayCables);
		}

		// Use the wireable jumpers to give a representative of all the possible vertical transitions at this join...

		if (beltwayCableToUse != null && racewayCableToUse != null) {
			// Both cables must have been found, otherwise null is returned.
			Collection<BasicElectricalVerticalJumper> possibleJumpers = beltwayCableToUse.getAllWireableJumpers();
			possibleJumpers.addAll(racewayCableToUse.getAllWireableJumpers());

			// return the first jumper whose end belongs to one of the chosen cables

			BasicElectricalCable powerModule = null;
			BasicElectricalVerticalJumper verticalJumperEnd = null;
			BasicElectricalReceptacle recpVerticalJumperEnd = null;
			BasicElectricalCable electricCable = null;
			computeRelatedJumpers : for (BasicElectricalVerticalJumper jumper : possibleJumpers) {
				if (jumper == null) {
					continue computeRelatedJumpers;
				}

				verticalJumperEnd = jumper.getVerticalJumperEnd();
				if (verticalJumperEnd != null) {
					powerModule = verticalJumperEnd.getPowerModule();
					if (powerModule != null && (powerModule == beltwayCableToUse || powerModule == racewayCableToUse)) {
						return jumper;
					}
				}

				recpVerticalJumperEnd = jumper.getRecpVerticalJumperEnd();
				if (recpVerticalJumperEnd != null) {
					electricCable = recpVerticalJumperEnd.getElectricCable();
					if (electricCable != null && (electricCable == beltwayCableToUse || electricCable == racewayCableToUse)) {
						return jumper;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the owner of the edge's start node, or of its destination when the start node is
	 * null. Both nodes are cast to ElectricalGraphNode.
	 */
	private ElectricalGraphContributor getAContributor(	ElectricalGraphEdge edgeForVerticalCalculation) {
		if (edgeForVerticalCalculation != null) {
			ElectricalGraphNode fromElectricalNode = (ElectricalGraphNode)edgeForVerticalCalculation.getStartNode();
			if (fromElectricalNode != null) {
				return fromElectricalNode.getEntity();
			} else {
				ElectricalGraphNode toElectricalNode = (ElectricalGraphNode)edgeForVerticalCalculation.getDestinationNode();
				if (toElectricalNode != null) {
					return toElectricalNode.getEntity();
				}
			}
		}

		return null;
	}

	/**
	 * Connects the raceway and beltway runs meeting at a vertical edge. It uses the same cable
	 * selection as getVerticalJumper and the cable solver required by the edge's contributor. The
	 * call happens only when a solver and both cables are found and one run is a RacewayInterface
	 * and the other a BeltwayInterface. The instanceof checks, not the variable names, decide
	 * which run takes which role.
	 */
	public void applyVerticalWiring(ElectricalGraphVerticalEdge edgeForVerticalCalculation, Collection<ElectricalGraphEdge> edges) {

		if (edgeForVerticalCalculation != null) {



			List<Node> nodes = this.getNodesForVerticalEdge(edgeForVerticalCalculation);

			// Collect the internal edges which should be just the cable runs approaching the vertical edge...

			List<ElectricalGraphEdge> adjacentInternalEdges = actualMap.findAllAdjacentEdgesFromNodes( nodes, ElectricalGraphInternalEdge.class);

			// Could have many edges - so keep track of the base line and the non-base line (beltway) cables
			List<BasicElectricalCable> beltwayCables = new ArrayList<BasicElectricalCable>();
			List<BasicElectricalCable> racewayCables = new ArrayList<BasicElectricalCable>();
			for (ElectricalGraphEdge edgeToCheckConnector : adjacentInternalEdges) {

				BasicElectricalCable foundCable = getCableFromInternalEdge((ElectricalGraphInternalEdge) edgeToCheckConnector);

				// add this cable to the appropriate list
				addCableToAppropiateCablesList(foundCable, beltwayCables,racewayCables);
			}

			BasicElectricalCable beltwayCableToUse = getBeltwayCableToUse(null, beltwayCables);
			BasicElectricalCable racewayCableToUse = getRacewayCableToUse(beltwayCableToUse, racewayCables);

			if (beltwayCableToUse == null) {
				beltwayCableToUse = getBeltwayCableToUse(racewayCableToUse, beltwayCables);
			}

			// Looked up in the snap set by the version the edge's contributor requires, so it may
			// be a different solver from this one.
			BasicElectricalCableSolver solverUsed = getCableSolver(edgeForVerticalCalculation);
			Point3f position = edgeForVerticalCalculation.getWorldSpacePosition();

			if (solverUsed != null && beltwayCableToUse != null && racewayCableToUse != null) {
				BasicElectricalyRunable beltwayElectricalRun1 = beltwayCableToUse.getElectricalRun();
				BasicElectricalyRunable racewayElectricalRun1 = racewayCableToUse.getElectricalRun();

				// only connect a raceway run to a beltway run, never two runs on the same plane
				if (beltwayElectricalRun1 instanceof RacewayInterface &&
						racewayElectricalRun1 instanceof BeltwayInterface) {
					solverUsed.applyVerticalWiring((RacewayInterface)beltwayElectricalRun1, (BeltwayInterface)racewayElectricalRun1, position);
				} else if (racewayElectricalRun1 instanceof RacewayInterface && beltwayElectricalRun1 instanceof BeltwayInterface) {
					solverUsed.applyVerticalWiring((RacewayInterface)racewayElectricalRun1, (BeltwayInterface)beltwayElectricalRun1,  position);
				}

			}

		}
	}

	/**
	 * Merges the actualMap neighbours of both end nodes into one list, so a node next to both ends
	 * appears twice. Both ends are cast to ElectricalGraphNode, and actualMap must already be
	 * built.
	 */
	private List<Node> getNodesForVerticalEdge(
			ElectricalGraphVerticalEdge edgeForVerticalCalculation) {
		ElectricalGraphNode fromElectricalNode = (ElectricalGraphNode)edgeForVerticalCalculation.getStartNode();
		ElectricalGraphNode toElectricalNode = (ElectricalGraphNode)edgeForVerticalCalculation.getDestinationNode();

		List<Node> nodes = actualMap.getAdjacentNodes(fromElectricalNode);
		nodes.addAll(actualMap.getAdjacentNodes(toElectricalNode));
		return nodes;
	}



	/**
	 * Returns the first powered belt-line cable, else the beltway cable of the given raceway
	 * cable's BasicSegment parent, else null. The chosen cable is removed from the list.
	 */
	private BasicElectricalCable getBeltwayCableToUse(BasicElectricalCable racewayCableToUse,
			List<BasicElectricalCable> beltwayCables) {

		BasicElectricalCable beltwaybleCable = getFirstPoweredCable(beltwayCables, false);

		if (beltwaybleCable != null) {
			beltwayCables.remove(beltwaybleCable);
			return beltwaybleCable;
		}
		else{
			if( racewayCableToUse != null ) {
				EntityObject segmentParent = racewayCableToUse.getParent( BasicSegment.class );
				if( segmentParent != null && segmentParent instanceof BasicSegment ) {
					BeltwayInterface beltway = ((BasicSegment)segmentParent).getBeltway();
					if (beltway != null) {
						beltwaybleCable = beltway.getElectricCable();
						beltwayCables.remove(beltwaybleCable);
						return beltwaybleCable;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Mirrors getBeltwayCableToUse for baseline cables, falling back to the raceway cable of the
	 * beltway cable's segment.
	 */
	private BasicElectricalCable getRacewayCableToUse(BasicElectricalCable beltwayCableToUse,
			List<BasicElectricalCable> racewayCables) {

		BasicElectricalCable racewayCable = getFirstPoweredCable(racewayCables, true);

		if (racewayCable != null) {
			racewayCables.remove(racewayCable);
			return racewayCable;
		}
		else{
			if( beltwayCableToUse != null ) {
				EntityObject segmentParent = beltwayCableToUse.getParent( BasicSegment.class );
				if( segmentParent != null && segmentParent instanceof BasicSegment ) {
					RacewayInterface raceWay = ((BasicSegment)segmentParent).getRaceWay();
					if( raceWay != null ) {
						racewayCable = raceWay.getElectricCable();
						racewayCables.remove( racewayCable );
						return racewayCable;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the first cable in list order that is on the requested line and is either a harness
	 * or needed. Because && binds tighter than ||, the test reads as (isBaseline and on baseline)
	 * or (not isBaseline and on belt line).
	 */
	private BasicElectricalCable getFirstPoweredCable( List<BasicElectricalCable> cables, boolean isBaseline) {

		for (BasicElectricalCable electricalCable : cables) {
			if (isBaseline && electricalCable.isOnBaseLine() || !isBaseline && electricalCable.isOnBeltLine()) {
				if (electricalCable.isHarness() || electricalCable.isNeeded()) {
					return electricalCable;
				}
			}
		}
		return null;
	}

	/**
	 * Baseline cables not yet in the raceway list go there, anything else goes to the beltway list
	 * unless already present, and null is ignored.
	 */
	private void addCableToAppropiateCablesList(BasicElectricalCable foundCable,List<BasicElectricalCable> beltwayCables, List<BasicElectricalCable> racewayCables) {
		if (foundCable != null) {
			if (foundCable.isOnBaseLine() && !racewayCables.contains(foundCable)) {
				racewayCables.add(foundCable);
			} else if(!beltwayCables.contains(foundCable)) {
				beltwayCables.add(foundCable);
			}
		}
	}

	/**
	 * Returns the cable that owns the edge's start node, or null when the edge is null or its
	 * owner is not a cable.
	 */
	private BasicElectricalCable getCableFromInternalEdge( ElectricalGraphInternalEdge edge) {
		if (edge != null) {
			ElectricalGraphNode connectionNode = (ElectricalGraphNode)(edge).getStartNode();
			ElectricalGraphContributor entity = connectionNode.getEntity();
			if (entity != null) {
				if (entity instanceof BasicElectricalCable) {
					return (BasicElectricalCable)entity;
				}
			}
		}

		return null;
	}

	/**
	 * Walks actualMap backwards from the given node, following the edge that ends at each start
	 * node, and returns the first internal edge it meets. It returns null on reaching a vertical
	 * edge or a node that no edge ends at.
	 */
	public ElectricalGraphInternalEdge getFirstInternalEdgeAlongPathBackwards(ElectricalGraphNode edgeForVerticalCalculationFromElectricalNode) {

		ElectricalGraphNode currentNode = edgeForVerticalCalculationFromElectricalNode;

		ElectricalGraphEdge currentEdge = actualMap.getEdgeThatEndsWith(currentNode);

		while (currentEdge != null && !(currentEdge instanceof ElectricalGraphVerticalEdge)) {
			if (currentEdge instanceof ElectricalGraphInternalEdge) {
				return (ElectricalGraphInternalEdge)currentEdge;
			}

			currentEdge = actualMap.getEdgeThatEndsWith((ElectricalGraphNode)currentEdge.getStartNode());
		}

		// return null if none was found
		return null;
	}

	/**
	 * Returns null when there is no general snap set.
	 */
	public BasicElectricalCableSolver getCableSolver( String cableSolverVersionNumber) {
		BasicElectricalCableSolver solver = null;

		GeneralSnapSet snapSet = getGeneralSnapSet();
		if (snapSet != null) {
			solver = snapSet.getCableSolver(cableSolverVersionNumber);
		}

		return solver;
	}

	/**
	 * Returns null when the edge has no owning contributor.
	 */
	public BasicElectricalCableSolver getCableSolver( ElectricalGraphEdge edge) {
		BasicElectricalCableSolver solver = null;
		ElectricalGraphContributor foundContributor = getAContributor(edge);
		if (foundContributor != null) {
			solver = getCableSolver(foundContributor.getRequiredCableSolver());
		}

		return solver;
	}

	@Override
	public ElectricalWeightedGraph getActualMap() {
		return actualMap;
	}

	// validates using the validation map
	@Override
	public void validateActualMapBasedOnGraph() {

		// Does nothing while no validation graph exists, for example after a cyclic one was
		// discarded.
		if (validationMap != null) {
			validationMap.validateBasedOnGraph();
		}

	}

	/**
	 * Rebuilds the validation graph from the actual routes of every wire intent with real power.
	 * Nodes are cloned first and indexed by identifier; each edge is then cloned, pointed at the
	 * cloned nodes and reweighted from them. The validation graph thus works on cloned nodes
	 * rather than actualMap's. A failed clone is printed and that node or edge is left out.
	 */
	protected void calculateValidationGraph() {

		Collection<BasicWireIntent> wireIntents = getWireIntentsWithinSnapSetWithRealPower();
		Collection<ElectricalGraphEdge> actualEdges = extractActualEdges(wireIntents);


		if (validationMap != null) {
			validationMap.destroy();
		}

		// Sized from cityMap's maximum node count, so cityMap must not be null here.
		// solveElectrical calls this after clearing the city graph, not after destroying it.
		validationMap = new ElectricalWeightedGraph( cityMap.getMaxCountOfNodes(), "VALIDATION");

		validationMap.setDebugMode(true);
		validationMap.setPrefferedColor(Color.BLUE);

		// collect all the nodes that are needed to draw the validation edges
		HashMap<String, ElectricalGraphNode> clonedNodesMapByIdentifier = new HashMap<String, ElectricalGraphNode>();
		for (ElectricalGraphEdge edge : actualEdges) {
			if (edge != null) {
				try {
					ElectricalGraphNode firstNode = ((ElectricalGraphNode)edge.getStartNode()).clone();
					ElectricalGraphNode secondNode = ((ElectricalGraphNode)edge.getDestinationNode()).clone();

					// A clone is indexed only when addNode accepts it. When a later clone with the
					// same identifier is refused, edges keep using the one already indexed.
					if (validationMap.addNode(firstNode)) {
						clonedNodesMapByIdentifier.put(edge.getStartNode().getIdentifier(), firstNode);
					}
					if (validationMap.addNode(secondNode)) {
						clonedNodesMapByIdentifier.put(edge.getDestinationNode().getIdentifier(), secondNode);
					}
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}


		// now that all the nodes are available we can build the edges

		for (ElectricalGraphEdge edge : actualEdges) {
			if (edge != null) {
				try {

					Node firstNode = clonedNodesMapByIdentifier.get(edge.getStartNode().getIdentifier());
					Node secondNode = clonedNodesMapByIdentifier.get(edge.getDestinationNode().getIdentifier());

					// clone the new route edge
					ElectricalGraphEdge newEdge = edge.clone();
					newEdge.setStartNode(firstNode);
					newEdge.setDestinationNode(secondNode);

					// The weight is recomputed from the cloned endpoints rather than kept from the
					// source edge.
					float edgeWeight = ElectricalGraphUtilities.calculateEdgeWeight((ElectricalGraphNode)firstNode, (ElectricalGraphNode)secondNode);
					newEdge.setEdgeWeight(edgeWeight);

					validationMap.addEdge(newEdge);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}

			}
		}



		// create validation map path services
		validationMapPathServices= new PathServices( validationMap, new DijkstraEngine( validationMap));
	}

	/**
	 * Gathers the actualMap edges on the shortest path for each wire intent. It adds the edge
	 * entering the path's first node when the first path edge is not internal, and the edge
	 * leaving its last node when the last is not. Nothing is gathered unless both actualMap and
	 * its path services are set.
	 */
	private Collection<ElectricalGraphEdge> extractActualEdges(	Collection<BasicWireIntent> wireIntents) {
		Collection<ElectricalGraphEdge> edges = new NoDuplicateVector<ElectricalGraphEdge>();

		if (actualMap != null && actualMapPathServices != null) {
			for (BasicWireIntent wireIntent : wireIntents) {
				if (wireIntent != null) {
					Powerable one = wireIntent.getOne();
					Powerable two = wireIntent.getTwo();

					PowerIntentinator firstPortEntity = one.getRealEntity();
					PowerIntentinator secondPortEntity = two.getRealEntity();

					ElectricalGraphEdge startGraphEdge = firstPortEntity.getGraphEdge();
					ElectricalGraphEdge finishGraphEdge = secondPortEntity.getGraphEdge();

					if (startGraphEdge != null && finishGraphEdge != null) {

						GraphPath pathToTarget = new GraphPath();

						// The two ends map to their equivalent actualMap nodes: the start node of
						// the first end's edge and the destination node of the second end's edge.
						ElectricalGraphNode startEdgeStartNode = (ElectricalGraphNode)actualMap.getEquivalentNode(startGraphEdge.getStartNode());
						ElectricalGraphNode finishEdgeStartNode =(ElectricalGraphNode)actualMap.getEquivalentNode( finishGraphEdge.getDestinationNode());

						// Routes from the first end when it is a power source or the wire is
						// user-created, and from the second end otherwise, which matches the
						// outlet-to-source wires grouped in orginazeByPowerProviders.
						if (one instanceof BasicPowerSourceIntent || wireIntent.isUserCreated()) {
							pathToTarget = getShortestPathBetweenTwoNodes( actualMapPathServices, startEdgeStartNode, null, finishEdgeStartNode);
						} else {
							pathToTarget = getShortestPathBetweenTwoNodes( actualMapPathServices, finishEdgeStartNode, null, startEdgeStartNode);
						}

						if (!pathToTarget.isPathEmpty()) {
							// The casts below treat this result as a Vector to read firstElement
							// and lastElement.
							Collection<ElectricalGraphEdge> electricalEdges = actualMap.getEdges(pathToTarget, false);

							// instanceof binds tighter than ==, so each test reads as (x
							// instanceof T) == false. Both branches add the same edge, so the edge
							// ending at the first node is added whenever the first path edge is
							// not internal, whatever kind of source the first end is.
							if (one instanceof BasicCeilingPowerSourceIntent == false &&
									((Vector<ElectricalGraphEdge>)electricalEdges).firstElement() instanceof ElectricalGraphInternalEdge == false) {

								ElectricalGraphEdge firstEdge = actualMap.getEdgeThatEndsWith((ElectricalGraphNode)pathToTarget.getFirstNode(), true);
								if (!edges.contains(firstEdge)) {
									edges.add(firstEdge);
								}
							} else if( one instanceof BasicCeilingPowerSourceIntent &&
									((Vector<ElectricalGraphEdge>)electricalEdges).firstElement() instanceof ElectricalGraphInternalEdge == false) {

								ElectricalGraphEdge firstEdge = actualMap.getEdgeThatEndsWith((ElectricalGraphNode)pathToTarget.getFirstNode(), true);
								if (!edges.contains(firstEdge)) {
									edges.add(firstEdge);
								}
							}

							if (((Vector<ElectricalGraphEdge>)electricalEdges).lastElement() instanceof ElectricalGraphInternalEdge == false) {
								ElectricalGraphEdge lastEdge = actualMap.getEdgeThatStartsWith((ElectricalGraphNode)pathToTarget.getLastNode(), true);
								if (!edges.contains(lastEdge)) {
									edges.add(lastEdge);
								}
							}

							edges.addAll(electricalEdges);
						}

					}
				}
			}
		}

		return edges;
	}

	/**
	 * True only when the V2 solver is off, which is the opposite of the condition that gates
	 * solveElectrical.
	 */
	@Override
	protected boolean isEuroUnionSolve() {
		return !useV2ElectricalCableSolver();
	}

	public ElectricalWeightedGraph getValidationMap() {
		return this.validationMap;
	}

	/**
	 * Passes the validation graph to every other cable solver, then re-solves every electrical
	 * intersection, then validates every intersection jumper container under the entity being
	 * solved, in that order.
	 */
	public void performFinalValidationUsingGraph() {

		// Fixed at true, so the guard reduces to the validation graph existing.
		boolean hasIntentsNow = true;
		if ((hasIntentsNow || hadElectricalIntentsOnLastValidation) && validationMap != null) {

			EntityObject entityObjectToSolve = getEntityObjectToSolve();

			if (entityObjectToSolve != null) {

				// validation happens in pieces and constantly on intersections and intersections have most of the logic which uses the validation map

				Collection<BasicElectricalCableSolver> solvers = entityObjectToSolve.getChildrenByClass( BasicElectricalCableSolver.class, true, true);
				for (BasicElectricalCableSolver solver : solvers) {
					// Solvers of this class are skipped; only other BasicElectricalCableSolver
					// types start final validation.
					if( !(solver instanceof BasicElectricalEuroUnionCableSolver) ) {
						solver.initiateFinalValidation( validationMap);
					}
				}

				Collection<BasicElectricalIntersection> intersections = entityObjectToSolve.getChildrenByClass( BasicElectricalIntersection.class, true, true);
				for (BasicElectricalIntersection intersection : intersections) {
					intersection.setModified(true);
					intersection.solve();
				}

				// validate any intersection jumper connectors
				for (BasicIntersectionJumperContainer icd : (Collection<BasicIntersectionJumperContainer>)entityObjectToSolve.getChildrenByClass( BasicIntersectionJumperContainer.class, true, true)) {
					icd.validateIntersectionJumper();
				}
			}
		}

		hadElectricalIntentsOnLastValidation = hasIntentsNow;
	}

	/**
	 * Find the circuit configuration whose type id matches the given type
	 * @param type
	 * @return the matching configuration, or null if none matches
	 */
	public BasicElectricalCircuitConfiguration getCircuitConfig(String type) {
		// Returns the first configuration from getChildrenByClass whose current type id equals
		// type. A null type always gives null.
		Collection<BasicElectricalCircuitConfiguration> circuitConfigs = getChildrenByClass( BasicElectricalCircuitConfiguration.class, true, true);

		for (BasicElectricalCircuitConfiguration circuitConfig : circuitConfigs) {
			if( type != null && type.equals(circuitConfig.getCurrentType().getId())){
				return circuitConfig;
			}
		}
		return null;
	}


	/**
	 * Pairs an intent with its shortest city-graph distance to a power source, so lists can be
	 * sorted by distance. As an inner class it reads the enclosing solver's cityMap and
	 * cityMapPathServices, so it must be created after calculateCityGraph.
	 */
	public class ReceptacleDistanceWrapper implements Comparable<ReceptacleDistanceWrapper>{
		/**
		 * Stays at Float.MAX_VALUE when either end lacks a graph edge, which sorts the intent as
		 * furthest and leaves it last in its group.
		 */
		Float distanceToSource = Float.MAX_VALUE;
		GenericPowerIntent intent = null;
		GenericPowerIntent powerSource = null;
		public ReceptacleDistanceWrapper(GenericPowerIntent baseLineIntent, GenericPowerIntent sourceIntent) {
			this.intent = baseLineIntent;
			this.powerSource = sourceIntent;

			PowerIntentinator powerSourceEntity = sourceIntent.getRealEntity();
			PowerIntentinator intentOfInterest = baseLineIntent.getRealEntity();

			ElectricalGraphEdge startGraphEdge = intentOfInterest.getGraphEdge();
			ElectricalGraphEdge finishGraphEdge = powerSourceEntity.getGraphEdge();

			GraphPath fullPathToUserFromSource = new GraphPath();
			if (finishGraphEdge != null && startGraphEdge != null) {
				Vector<ElectricalGraphEdge> fullEdgeList = new Vector<ElectricalGraphEdge>();
				// An empty edge list still selects the traversal-list overload, with only the
				// source's node in the list.
				fullPathToUserFromSource = getShortestPathBetweenTwoNodes( cityMapPathServices, startGraphEdge.getStartNode(), fullEdgeList, finishGraphEdge.getDestinationNode());
				distanceToSource = fullPathToUserFromSource.getTotalDistance(cityMap);
			}
		}

		public Float getDistance(){
			return distanceToSource;
		}
		public GenericPowerIntent getIntent(){
			return intent;
		}
		/**
		 * Orders by descending distance: it returns 1 when the other wrapper is further, -1 when
		 * this one is, and 0 on ties. Example: 3.0 compared with 8.0 gives 1, so 8.0 sorts first.
		 */
		@Override
		public int compareTo(ReceptacleDistanceWrapper otherWrapper){
			float otherDistance = otherWrapper.getDistance();
			if(otherDistance > distanceToSource)
				return 1;
			if(distanceToSource > otherDistance)
				return -1;

			return 0;
		}
	}

}
