package net.dalmedex.icecore.basemodule.baseclasses.electrical.path.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCable;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalReceptacle;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalVerticalJumper;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicEndfeedPowerSourceIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicOutletIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphConnectorEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphContributor;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphInternalEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphNode;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphTransitionTiledStartEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphVerticalEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalNode;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalWeightedGraph;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphPath;
import net.dalmedex.icecore.basemodule.dijkstra.graph.Node;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.RacewayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.VerticalyWireable;

/**
 * Static helpers that build edges for the electrical weighted graph and pick the edges that
 * receive power. All node pairings are measured after converting points into one coordinate space.
 */
public class ElectricalGraphUtilities {

    /**
     * calculateEdgeWeight will use the distance() function call to establish the weight of the edge.
     */
	public static float calculateEdgeWeight(ElectricalNode startNode, ElectricalNode destNode) {
	    float weight=0.0f;

		// convert the destination node into the start node's space before measuring
		if (startNode == null) {
			// A null node throws instead of returning a zero weight, so a missing node can never
			// look like a free edge.
			throw new IllegalArgumentException("ElectricalGraphUtilities [calculateEdgeWeight[]] start node can't be null");
		}else if (destNode == null) {
			throw new IllegalArgumentException("ElectricalGraphUtilities [calculateEdgeWeight[]] destination Node can't be null");
		}else{
			// The destination point is converted from its own entity's space into the start
			// entity's space, so both points share one frame. For example, start at (0,0,0) and a
			// converted destination at (3,4,0) give a weight of 5.
			weight = startNode.getLocation().distance(MathUtilities.convertSpaces(destNode.getLocation(),
					(EntityObject)destNode.getEntity(), (EntityObject)startNode.getEntity()));
		}
		return weight;
	}

    /**
     * Returns null when getClosestNodes finds no pair, which happens on any null argument or a
     * failed conversion. The edge runs from the chosen race-side node to the chosen belt-side
     * node.
     */
    public static ElectricalGraphConnectorEdge createConnectorEdge( Solution actual_sol, ElectricalNode raceLeft,  ElectricalNode raceRight,  ElectricalNode beltLeft,  ElectricalNode beltRight) {
    	ElectricalGraphConnectorEdge edge = null;

    	ElectricalGraphUtilities.ClosestNodes nodes = getClosestNodes(actual_sol, raceLeft, raceRight, beltLeft, beltRight);
    	if (nodes != null) {
			edge = new ElectricalGraphConnectorEdge(nodes.getLeftNode(), nodes.getRightNode());
		}

		return(edge);
	}
    
    /**
     * Same pairing rule as createConnectorEdge; only the edge type differs. Also returns null when
     * no pair is found.
     */
    public static ElectricalGraphTransitionTiledStartEdge createTransitionEdge( Solution actual_sol, ElectricalNode raceLeft,  ElectricalNode raceRight,  ElectricalNode beltLeft,  ElectricalNode beltRight) {
    	ElectricalGraphTransitionTiledStartEdge edge = null;

    	ElectricalGraphUtilities.ClosestNodes nodes = getClosestNodes(actual_sol, raceLeft, raceRight, beltLeft, beltRight);
    	if (nodes != null) {
			edge = new ElectricalGraphTransitionTiledStartEdge(nodes.getLeftNode(), nodes.getRightNode());
		}

		return(edge);
	}

	/**
	 * Holds the pair of nodes found to be closest to each other
	 */
    private static class ClosestNodes {
        /**
         * Pair is fixed at construction: the first node is always a race-side node and the second
         * a belt-side node.
         */
        private final ElectricalNode leftNode;
        private final ElectricalNode rightNode;

        public ClosestNodes(ElectricalNode leftNode, ElectricalNode rightNode) {
            this.leftNode = leftNode;
            this.rightNode = rightNode;
        }

        public ElectricalNode getLeftNode() {
            return leftNode;
        }

        public ElectricalNode getRightNode() {
            return rightNode;
        }
    }

	/**
	 * Static method to determine which nodes are the closest to each other and return those nodes
	 *
	 * @param actual_sol the solution we want to translate the nodes to
	 * @param raceLeft raceway electrical connector node on the left side
	 * @param raceRight raceway electrical connector node on the right side
	 * @param beltLeft beltway electrical connector node on the left side
	 * @param beltRight beltway electrical connector node on the right side
	 * @return ElectricalGraphUtilities.ClosestNodes object if the nodes can be correctly converted
	 */
    private static final ElectricalGraphUtilities.ClosestNodes getClosestNodes( Solution actual_sol,
    																		   ElectricalNode raceLeft,  ElectricalNode raceRight,
    																		   ElectricalNode beltLeft,  ElectricalNode beltRight) {
    	ElectricalGraphUtilities.ClosestNodes  nodes = null;
    	
    	try {

    		// Any null argument leaves the result null. An exception during conversion is printed
    		// and also leaves it null, so callers must handle null rather than an exception.
    		if(actual_sol != null && raceLeft != null && beltLeft != null && raceRight != null && beltRight != null){
    			// translate all nodes into the given solution
    			Point3f leftNode = MathUtilities.convertSpaces(raceLeft.getLocation(), (EntityObject) raceLeft.getEntity(), actual_sol);
    			Point3f rightNode = MathUtilities.convertSpaces(raceRight.getLocation(), (EntityObject) raceRight.getEntity(), actual_sol);
    			Point3f leftBelt = MathUtilities.convertSpaces(beltLeft.getLocation(), (EntityObject) beltLeft.getEntity(), actual_sol);
    			Point3f rightBelt = MathUtilities.convertSpaces(beltRight.getLocation(), (EntityObject) beltRight.getEntity(), actual_sol);

    			// The variable names do not match the pairs they hold. distanceToRaceLeft is
    			// raceLeft-beltLeft, distanceToRaceRight is raceLeft-beltRight, distanceToBeltLeft
    			// is raceRight-beltRight, and distanceToBeltRight is raceRight-beltLeft.
    			float distanceToRaceLeft = leftNode.distance(leftBelt);
    			float distanceToRaceRight = leftNode.distance(rightBelt);
    			float distanceToBeltLeft = rightNode.distance(rightBelt);
    			float distanceToBeltRight = rightNode.distance(leftBelt);

    			// variables to hold valueCompare values
    			float leftSideCompare = 0.0f;
    			float rightSideCompare = 0.0f;
    			float finalCompare = 0.0f;

    			// leftSideCompare gets the smaller of the two distances from the left race node
    			if (distanceToRaceLeft < distanceToRaceRight) {
    				leftSideCompare = distanceToRaceLeft;
    			}else{
    				leftSideCompare = distanceToRaceRight;
    			}

    			// rightSideCompare gets the smaller of the two distances from the right race node
    			if (distanceToBeltLeft < distanceToBeltRight) {
    				rightSideCompare = distanceToBeltLeft;
    			}else{
    				rightSideCompare = distanceToBeltRight;
    			}

    			// finalCompare will be the smaller of leftSideCompare and rightSideCompare
    			if (leftSideCompare < rightSideCompare) {
    				finalCompare = leftSideCompare;
    			}else{
    				finalCompare = rightSideCompare;
    			}

    			// based on finalCompare we have the closest point to each other
    			if (finalCompare == distanceToRaceLeft) {
    				nodes = new ClosestNodes(raceLeft, beltLeft);
    			}else if (finalCompare == distanceToRaceRight) {
    				nodes = new ClosestNodes(raceLeft, beltRight);
    			}else if (finalCompare == distanceToBeltLeft) {
    				nodes = new ClosestNodes(raceRight, beltRight);
    			}else if (finalCompare == distanceToBeltRight) {
    				nodes = new ClosestNodes(raceRight, beltLeft);
    			}
    		}

		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ElectricalGraphUtilities.java,159)["
					+ e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}


    	return(nodes);
    }
    
    /**
     * Creates all the edges between the two end points and returns them as a
     * collection to be added to the graph.<p>
     * 
     * The horizontal connections (left to left, right to right) and the diagonal
     * connections (left to right, right to left) are all created.
     * 
     * @param actual_sol the solution the nodes are converted into
     * @param raceLeft the raceway left bottom node
     * @param raceRight the raceway right (x or y) bottom node
     * @param beltLeft the beltway left bottom node
     * @param beltRight the beltway right (x or y) bottom node
     * @return A collection of all the edge connections between the two points
     */
    public static Collection<ElectricalGraphVerticalEdge> createConnectorVerticalEdge( Solution actual_sol,
    																					ElectricalNode raceLeft,
    																					 ElectricalNode raceRight,
    																					 ElectricalNode beltLeft,
    																					 ElectricalNode beltRight) {    	
    	// Returns an empty collection, never null, when any argument is null.
    	Collection<ElectricalGraphVerticalEdge> col_edges = new Vector<ElectricalGraphVerticalEdge>();

        if(actual_sol != null && raceLeft != null && beltLeft != null && raceRight != null && beltRight != null){
        	
        	ElectricalNode leftNode = null;
        	ElectricalNode rightNode = null;
        	ElectricalNode raceNode = null;
        	ElectricalNode beltNode = null;
        	
			// translate all nodes into the given solution
			Point3f pt_raceLeft = MathUtilities.convertSpaces(raceLeft.getLocation(), (EntityObject) raceLeft.getEntity(), actual_sol);
			Point3f pt_raceRight = MathUtilities.convertSpaces(raceRight.getLocation(), (EntityObject) raceRight.getEntity(), actual_sol);
			Point3f pt_beltLeft = MathUtilities.convertSpaces(beltLeft.getLocation(), (EntityObject) beltLeft.getEntity(), actual_sol);
			Point3f pt_beltRight = MathUtilities.convertSpaces(beltRight.getLocation(), (EntityObject) beltRight.getEntity(), actual_sol);

			// create all the different edge types needed and add them to the collection
        	ElectricalGraphVerticalEdge same = new ElectricalGraphVerticalEdge(raceLeft, beltLeft);
        	ElectricalGraphVerticalEdge sameFlip = new ElectricalGraphVerticalEdge(raceRight, beltRight);

        	ElectricalGraphVerticalEdge opposite = new ElectricalGraphVerticalEdge(raceLeft, beltRight);
        	ElectricalGraphVerticalEdge oppositeFlip = new ElectricalGraphVerticalEdge(raceRight, beltLeft);

        	// All four pairings are added regardless of distance, each directed race-side to
        	// belt-side. None of the reverse belt-to-race edges are created here.
        	col_edges.add(same);
        	col_edges.add(sameFlip);
        	col_edges.add(opposite);
        	col_edges.add(oppositeFlip);
        }

        return(col_edges);
	}

    /**
	 * Creates the needed edge connection between the two end points.
	 *
	 * We will first translate the points to the solution we will want the final raceway to be
	 * in.  We will then compute horizontal and diagonal distances within the same solution.  After this
	 * the shortest distance will be identified and used to create the result edge.
	 *
	 * @param actual_sol the solution the nodes are converted into
	 * @param raceLeft the raceway left bottom node
	 * @param raceRight the raceway right (x or y) bottom node
	 * @param beltLeft the beltway left bottom node
	 * @param beltRight the beltway right (x or y) bottom node
	 * @return the edge between the closest nodes, or null if none could be determined
	 */
    public static ElectricalGraphVerticalEdge createConnectorVerticalExtEdge( Solution actual_sol,
    																		 ElectricalNode raceLeft,
    																		 ElectricalNode raceRight,
    																		 ElectricalNode beltLeft,
    																		 ElectricalNode beltRight) {
		ElectricalGraphVerticalEdge edge = null;

        if(actual_sol != null && raceLeft != null && beltLeft != null && raceRight != null && beltRight != null){

			// translate all nodes into the given solution
			Point3f pt_raceLeft = MathUtilities.convertSpaces(raceLeft.getLocation(), (EntityObject) raceLeft.getEntity(), actual_sol);
			Point3f pt_raceRight = MathUtilities.convertSpaces(raceRight.getLocation(), (EntityObject) raceRight.getEntity(), actual_sol);
			Point3f pt_beltLeft = MathUtilities.convertSpaces(beltLeft.getLocation(), (EntityObject) beltLeft.getEntity(), actual_sol);
			Point3f pt_beltRight = MathUtilities.convertSpaces(beltRight.getLocation(), (EntityObject) beltRight.getEntity(), actual_sol);

			// compute distances between the respective points
			float distanceRaceLeft_BeltLeft = pt_raceLeft.distance(pt_beltLeft);
			float distanceRaceLeft_BeltRight = pt_raceLeft.distance(pt_beltRight);
			float distanceRaceRight_BeltLeft = pt_raceRight.distance(pt_beltLeft);
			float distanceRaceRight_BeltRight = pt_raceRight.distance(pt_beltRight);

			// variables to hold valueCompare values
			float leftSideCompare = 0.0f;
			float rightSideCompare = 0.0f;
			float compareVal = 0.0f;

			// leftSideCompare gets the smaller of the two distances from the left race node
			if (distanceRaceLeft_BeltLeft < distanceRaceLeft_BeltRight) {
				leftSideCompare = distanceRaceLeft_BeltLeft;
			}else{
				leftSideCompare = distanceRaceLeft_BeltRight;
			}

			// rightSideCompare gets the smaller of the two distances from the right race node
			if (distanceRaceRight_BeltRight < distanceRaceRight_BeltLeft) {
				rightSideCompare = distanceRaceRight_BeltRight;
			}else{
				rightSideCompare = distanceRaceRight_BeltLeft;
			}

			// compareVal will be the smaller of leftSideCompare and rightSideCompare
			if (leftSideCompare < rightSideCompare) {
				compareVal = leftSideCompare;
			}else{
				compareVal = rightSideCompare;
			}

			// based on compareVal grab the right endpoints
			if (compareVal == distanceRaceLeft_BeltLeft) {
				// create the edge
				edge = new ElectricalGraphVerticalEdge(raceLeft, beltLeft);
			}else if (compareVal == distanceRaceLeft_BeltRight) {
				// create the edge
				edge = new ElectricalGraphVerticalEdge(raceLeft, beltRight);
			}else if (compareVal == distanceRaceRight_BeltRight) {
				// create the edge
				edge = new ElectricalGraphVerticalEdge(raceRight, beltRight);
			}else if (compareVal == distanceRaceRight_BeltLeft) {
				// create the edge
				edge = new ElectricalGraphVerticalEdge(raceRight, beltLeft);
			}


        }

        return(edge);
	}

	/**
	 * cur_includeSets must not be null. Only neighbours i and i+1 are linked; the last segment is
	 * not joined back to the first. Every cable's own edges are appended afterwards.
	 */
	public static Vector<ElectricalGraphEdge> createActualMap( Vector<Segment> cur_includeSets, boolean isRaceway) {
        Vector<ElectricalGraphEdge> ret_vect = new Vector<ElectricalGraphEdge>();

        for (int i = 0; i < cur_includeSets.size(); i++) {
            // Skips the last index so i+1 stays in range. n segments give at most n-1 neighbour
            // pairs and 2(n-1) connector edges.
            if (cur_includeSets.size() > (i+1)) {

            	Segment curSet = cur_includeSets.get(i);
                Segment nextSet = cur_includeSets.get(i+1);

                // Both directions use the current segment's solution as the common space. A
                // segment without a solution, raceway/beltway or cable only drops its links to its
                // neighbours; the loop continues.
                if (curSet != null && nextSet != null && curSet.getSolution()!=null){
                	Solution actual_sol = curSet.getSolution();

                	BasicElectricalCable curLine = null;
                	BasicElectricalCable nextLine = null;

                	if (isRaceway) {
                		RacewayInterface curRace = curSet.getRaceWay();
                    	RacewayInterface nextRace = nextSet.getRaceWay();

                    	if (curRace != null && nextRace != null) {
                    		curLine = curRace.getElectricCable();
                    		nextLine = nextRace.getElectricCable();
    					}
					}else{
						BeltwayInterface curBelt = curSet.getBeltway();
                    	BeltwayInterface nextBelt = nextSet.getBeltway();

                    	if (curBelt != null && nextBelt != null) {
                    		curLine = curBelt.getElectricCable();
                    		nextLine = nextBelt.getElectricCable();
    					}
					}

                	// Two connector edges are made, one each way. Each picks its own closest pair
                	// with the first cable's nodes on the race side. Either call can return null,
                	// and that value is added as is.
                	if (curLine != null && nextLine != null) {
                		// connect current to next
                		ret_vect.add(createConnectorEdge(actual_sol, curLine.getLeftSideNode(), curLine.getRightSideNode(), nextLine.getLeftSideNode(), nextLine.getRightSideNode()));
                		// connect next to current
                		ret_vect.add(createConnectorEdge(actual_sol, nextLine.getLeftSideNode(), nextLine.getRightSideNode(), curLine.getLeftSideNode(), curLine.getRightSideNode()));
					}

                }

            }
        }

        //now we will grab all the own edges and add them to the collection
        for (int i = 0; i < cur_includeSets.size(); i++) {
        	Segment curSet = cur_includeSets.get(i);

        	if (curSet != null && curSet.getSolution()!=null){
        		BasicElectricalCable curLine = null;

        		if (isRaceway) {
        			RacewayInterface curRace = curSet.getRaceWay();

        			if (curRace != null) {
        				curLine = curRace.getElectricCable();
					}
				}else{
					BeltwayInterface curBelt = curSet.getBeltway();

					if (curBelt != null) {
						curLine = curBelt.getElectricCable();
					}
				}

        		if (curLine != null) {
        			// add the curLine's own edges
        			ret_vect.addAll(curLine.getOwnEdges());
				}
			}
		}

        return ret_vect;
	}

	/**
	 * Adds all the vertical edges based on the panels that have been generated from the power edge connections.
	 *
	 * We will assume that each input jumper has an output jumper or receptacle which is a friend.
	 * 
	 * @param col_jumpers the collection of jumpers whose connections we will want to add
	 * @return vertical edges based on different connections from the jumpers direction connectivity
	 */
	public static Collection<? extends ElectricalGraphEdge> createVerticalEdges(Collection<BasicElectricalVerticalJumper> col_jumpers){
		// col_jumpers must not be null. Each jumper adds two vertical edges, one each way, plus
		// both cables' own edges. A cable reached through several jumpers has its own edges added
		// once per jumper, because a Vector keeps repeats.
		Collection<ElectricalGraphEdge> ret_edges = new Vector<ElectricalGraphEdge>();
    	
    	for (BasicElectricalVerticalJumper jump : col_jumpers) {  		
    		if (jump != null) {
				BasicElectricalCable cable1 = jump.getPowerModule();	// cable with input jumper on it
				BasicElectricalCable cable2 = getOtherEndCable(jump);	// cable with output jumper on it

				// Both directions are measured in the solution of the input jumper's cable.
				if(cable1 != null && cable2 != null && cable1.getSolution()!=null){
					Solution actual_sol = cable1.getSolution();

					// connect the two cables in both directions
					ret_edges.add(createConnectorVerticalExtEdge(actual_sol, cable1.getLeftSideNode(), cable1.getRightSideNode(),
							cable2.getLeftSideNode(),
							cable2.getRightSideNode()));
					ret_edges.add(createConnectorVerticalExtEdge(actual_sol,cable2.getLeftSideNode(), cable2.getRightSideNode(),
							cable1.getLeftSideNode(), cable1.getRightSideNode()));

					// now add the own edges of the two cables
					ret_edges.addAll(cable1.getOwnEdges());
					ret_edges.addAll(cable2.getOwnEdges());
				}

			}       	       	
		}

    	return ret_edges;
	}


	/**
	 * 
	 * @param jump
	 * <br>we will test to see if it is a receptacle or another jumper
	 * @return the cable on the other end based on jumper information
	 */
	private static BasicElectricalCable getOtherEndCable(BasicElectricalVerticalJumper jump) {
		// A jumper at the far end takes precedence over a receptacle. The result is null when the
		// jumper is null or has neither end.
		if (jump != null) {
			// we will either be connecting to a jumper or receptacle(imported jumper)
			BasicElectricalVerticalJumper freindJumper = jump.getVerticalJumperEnd();
			if (freindJumper != null) {
				return freindJumper.getPowerModule();
			}else{
				BasicElectricalReceptacle freindRecp = jump.getRecpVerticalJumperEnd();
				if (freindRecp != null) {

					return freindRecp.getElectricCable();
				}
			}
		}
		return null;
	}


	/**
	 * This will return a list of distinct contributors from the Dijkstra path.
	 * 
	 * @param path any path
	 * @return NoDuplicateVector of ElectricalGraphContributors
	 */
	public static Vector<ElectricalGraphContributor> getDistinctContributors(GraphPath path){
		// A null or empty path gives an empty vector. Nodes that are not ElectricalGraphNode are
		// skipped, and repeated contributors are dropped.
		NoDuplicateVector<ElectricalGraphContributor> boms = new NoDuplicateVector<ElectricalGraphContributor>();

		if (path != null) {
			if (!path.isPathEmpty()) {
				Iterator<Node> allNodes = ((Collection<Node>) path.getAllNodes()).iterator();
				while (allNodes.hasNext()) {
					Node node = allNodes.next();
					if (node instanceof ElectricalGraphNode) {
						boms.add(((ElectricalGraphNode) node).getEntity());
					}
				}
			}
		}

		return boms;
	}


	/**
	 * This will return a list of ElectricalGraphEdges that are receiving power.
	 * 
	 * @param filterOn the required cable solver the cables must match
	 * @param graph the electrical graph generated from the bill of materials.
	 * 
	 * @return Vector of ElectricalGraphEdges
	 */
	public static Vector<ElectricalGraphEdge> getPoweredStartEdges(ElectricalWeightedGraph graph, String filterOn) {
		// Only ElectricalGraphInternalEdge edges qualify. Their start node's entity must be a
		// BasicElectricalCable whose required cable solver equals filterOn, so a null filterOn
		// matches nothing.
		Vector<ElectricalGraphEdge> edges = new Vector<ElectricalGraphEdge>();
		
		if (graph != null) {
			Collection<ElectricalGraphEdge> allEdges = graph.getAllEdges();
			if (allEdges != null) {
				Iterator<ElectricalGraphEdge>iter = allEdges.iterator();
				while(iter.hasNext()) {
					ElectricalGraphEdge edge = iter.next();
					checkEdgeForPoweredEntity(filterOn, edges, edge);
				}
			}		
		}
		return edges;
	}


	private static void checkEdgeForPoweredEntity(String filterOn, Vector<ElectricalGraphEdge> edges, ElectricalGraphEdge edge) {
		if (edge != null && edge instanceof ElectricalGraphInternalEdge) {
			Node node = edge.getStartNode();
			checkNodeForPoweredEntity(filterOn, edges, edge, node);
		}
	}

	
	private static void checkNodeForPoweredEntity(String filterOn, Vector<ElectricalGraphEdge> edges, ElectricalGraphEdge edge, Node node) {
		if(node == null){
			return;
		}
		// The cast assumes every start node of an internal edge is an ElectricalGraphNode. Any
		// other Node type throws ClassCastException.
		ElectricalGraphContributor eec = ((ElectricalGraphNode)node).getEntity();
		if(eec != null && eec instanceof BasicElectricalCable){
			BasicElectricalCable cable=(BasicElectricalCable)eec;
			checkCableForPoweredEntity(filterOn, edges, edge, cable);		
		}
	}

	
	private static void checkCableForPoweredEntity(String filterOn,	Vector<ElectricalGraphEdge> edges, ElectricalGraphEdge edge, BasicElectricalCable cable) {
		Segment set = cable.getSegment();
		String cableSolver = cable.getRequiredCableSolver();

		if (set != null && cableSolver != null) {
			if (cableSolver.equals(filterOn)) {
				checkSegmentAndIntersectionsForPowerIntents(edges, edge, cable, set);
			}
		}
	}

	
	private static void checkSegmentAndIntersectionsForPowerIntents(Vector<ElectricalGraphEdge> edges, ElectricalGraphEdge edge,
			BasicElectricalCable cable, Segment set) {
		Collection<Powerable> powerIntents = set.getPowerIntents();
		if(powerIntents==null ){
			return;
		}
		
		// The three checks run in order: segment intents, then ceiling infeed, then endfeeds. The
		// later checks run only if the earlier ones did not add the edge.
		if(checkSegmentLevelIntents(edges, edge, powerIntents) == false){//test for enough power from set level
				// not powered at set level, check ceiling infeeds, then endfeeds
				if(checkIntersectionsForCeilingInfeed(edges, edge, cable, set) ==false){
					getPoweredEdgesFromEndfeeds(edges, edge, set);
				}
			}
	}

	
	
	private static boolean checkIntersectionsForCeilingInfeed(Vector<ElectricalGraphEdge> edges, ElectricalGraphEdge edge, 
																BasicElectricalCable cable, Segment set) {
		int powerCount = 0;
		boolean foundPower=false;
		
		// The raceway is checked before the beltway. Power counts only when that wireable's cable
		// is this edge's own cable and is used by a ceiling infeed.
		foundPower=checkVerticalyWireableForCeilingInfeed(edges, edge, set.getRaceWay(), cable);
		if(!foundPower){
			foundPower=checkVerticalyWireableForCeilingInfeed(edges, edge, set.getBeltway(), cable);	
		}
		
		return foundPower;
	}

	
	private static boolean checkVerticalyWireableForCeilingInfeed(Vector<ElectricalGraphEdge> edges, ElectricalGraphEdge edge,
			VerticalyWireable veriticalyWireable, BasicElectricalCable setCable) {
		boolean foundPower = false;
		
		if(veriticalyWireable!=null){
			
			BasicElectricalCable veriticalyWireableCable = veriticalyWireable.getElectricCable();
			if(veriticalyWireableCable!=null){
				if(veriticalyWireableCable.isUsedByCeilingInfeed()
					&& veriticalyWireableCable.equals(setCable)){
					edges.add(edge);
					return true;
				}
			}		
		}	
		return foundPower;
	}



	/**
	 * Any power intent that is not a BasicOutletIntent counts. For example, {outlet, outlet} gives
	 * 0 and false, while {outlet, endfeed} gives 1.
	 */
	private static boolean checkSegmentLevelIntents(Vector<ElectricalGraphEdge> edges, ElectricalGraphEdge edge, Collection<Powerable> powerIntents) {
		int powerCount = 0;
		Iterator<Powerable> iter = powerIntents.iterator();
		
		while(iter.hasNext()){
			Powerable powerable = iter.next();
			if(!( powerable instanceof BasicOutletIntent ) ){
				powerCount++;
			}
		}
		
		// An edge already in the list returns false even when power intents exist, so the later
		// checks still run for it.
		if (powerCount > 0 && !edges.contains(edge)) {
			edges.add(edge);
			return true;
		}
		
		return false;
	}


	/**
	 * Checks the segment's first end and then its second. Each plugged endfeed found adds the edge
	 * again, so one edge can appear several times.
	 */
	private static void getPoweredEdgesFromEndfeeds(Vector<ElectricalGraphEdge> edges, ElectricalGraphEdge edge, Segment set) {
		boolean isEndTwo = false;
		GeneralIntersectionInterface inter = set.getIntersectionForSegment(isEndTwo);
		// check both ends of the segment
		for (int end = 0; end < 2; end++) {

			if(inter != null){
				Class filter = BasicEndfeedPowerSourceIntent.class;
			    boolean singleEntityOnly = true;
			    boolean ascendFullTree = true;
			    Collection col_childrenByClass = inter.getChildrenByClass(filter,singleEntityOnly,ascendFullTree);
				Iterator iter = col_childrenByClass.iterator();
				while(iter.hasNext()){
					Object someObject = iter.next();
					BasicEndfeedPowerSourceIntent endFeed = (BasicEndfeedPowerSourceIntent)someObject;
					// Only endfeeds that have a real entity count as a power source.
					boolean isPlugged = endFeed.hasRealEntity();
					if(isPlugged){
						edges.add(edge);
					}
				}
			}
			// From the second pass on, the intersection at the other end is used.
			inter = set.getIntersectionForSegment(true);
		}
	}
	

}
