package net.lanmerex.icelib.warnings;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCable;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalEuroUnionCableSolver;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalReceptacle;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalUtility;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalVerticalJumper;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerSourceIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphEdge;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphNode;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalWeightedGraph;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphPath;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

/**
 * Warning 139 flags a receptacle whose raceway or beltway cannot reach a power source. It uses the
 * electrical solver's graph when one is available, and otherwise checks segment connections and
 * vertical jumpers.
 */
public class WarningReason0139 extends WarningReason
{
    private static final int WARNING_ID = 139;

    private WarningReason0139(String warningDescription)
    {
        super(warningDescription, warningDescription);
    }

    public WarningLevel getWarningLevel()
    {
        return WarningReason.UNDEFINED;
    }

    public int getWarningNumber()
    {
        return WARNING_ID;
    }
    
    protected String getWarningName()
    {
        return "Outlet not powered";
    }

    /**
     * The receptacle is checked only when it is on the main solution and has a snap set and a
     * cable. None-hole, base power feed, data and vertical jumper receptacles are skipped. There
     * is no early return, so the timer is always stopped at the end.
     */
    public static void addRequiredWarning(BasicElectricalReceptacle recp)
    {
        startTimer(WARNING_ID);

        GeneralSnapSet gss = recp.getGeneralSnapSet();
        BasicElectricalCable cable = recp.getElectricCable();
        
        Solution solution = recp.getSolution(); 
		if (gss != null &&
            cable != null &&
            solution != null &&
            solution.isMainSolution() &&
            recp != null &&
            !recp.isNoneHole() && 
            !recp.isBasePowerFeed() && 
            !recp.isData() &&
            !recp.isVerticalJumper())
        {
            boolean isFail = false;
            boolean isPowered = false;
            
            BasicElectricalEuroUnionCableSolver solver = gss.getEuroUnionCableSolver();
            // With no usable solver, the segment fallback runs only when USE_ELECTRICAL_SOLVER_V2
            // is off; with it on, no warning is added.
            if (solver != null && solver.getActualMapPathServices() != null && solver.getActualMap().getWeightedGraph() != null)
            {
                BasicPowerIntent powerIntent = recp.getPowerIntent();
                // An intent with an empty wire intent list counts as a failure; a null intent does
                // not.
                if (powerIntent != null && powerIntent.getWireIntents().size() == 0)
                    isFail = true;
        
                Collection<BasicPowerSourceIntent> powerSourceIntents = 
                    BasicElectricalUtility.getPowerSourceIntents(gss);
                
                // With no power sources the loop below is skipped and the warning fires.
                if (powerSourceIntents.size() == 0)
                    isFail = true;

                if (!isFail)
                {
                    // Sources with no real entity are ignored. The first source that gives a
                    // non-empty path clears both flags and ends the loop; otherwise the flags left
                    // by earlier sources decide the outcome.
                    for (BasicPowerSourceIntent  base : powerSourceIntents)
                    {
                        if (base.getRealEntity() != null)
                        {
                            // find shortest path from the cable to the power source
                            ElectricalGraphEdge edge = base.getRealEntity().getGraphEdge();
                            GraphPath graphPath = null;
                            if (edge != null)
                            {
                                ElectricalWeightedGraph graph = (ElectricalWeightedGraph)solver.getActualMapPathServices().getWeightedGraph();
                                
                                // The path runs from the cable's left-side node to the destination
                                // node of the source's edge. If either node has no equivalent in
                                // the graph, graphPath stays null.
                                ElectricalGraphNode node1 = (ElectricalGraphNode)graph.getEquivalentNode(cable.getLeftSideNode());
                                ElectricalGraphNode node2 = (ElectricalGraphNode)graph.getEquivalentNode(edge.getDestinationNode());
                                
                                if (node1 != null && node2 != null)
                                    graphPath = solver.getActualMapPathServices().getShortestPathBetweenTwoNodes(node1, node2);
                            }
                            else 
                            {
                                isFail = true;
                                isPowered = false;
                            }
                            
                            // An empty path marks a failure and a null path marks not powered;
                            // both end in the warning.
                            if (graphPath != null && graphPath.isPathEmpty())
                                isFail = true;
                            else 
                            if (graphPath == null)
                                isPowered = false;
                            else
                            {
                                isPowered = true;
                                isFail = false;
                            }                               
                                
                            if (isPowered && !isFail)
                                break;
                        }
                    }
                }
                
                if (isFail || !isPowered)
                {
                	// The message text depends only on whether the receptacle sits on the belt
                	// line.
                	if (recp.isOnBeltLine())
                		recp.addWarning( new WarningReason0139("Beltway is not powered") );
                	else recp.addWarning( new WarningReason0139("Raceway is not powered") );
                }
            }
            else if (!IceBoxApp.USE_ELECTRICAL_SOLVER_V2)
            {
            	//without a usable solver fall back to checking the segment connections
            	if (isWarningNeeded(recp))
            	{
            		if (recp.isOnBeltLine())
                		recp.addWarning( new WarningReason0139("Beltway is not powered") );
                	else recp.addWarning( new WarningReason0139("Raceway is not powered") );
            	}
            }
            
        }
        stopTimer(WARNING_ID);
    }

	
    /**
     * This method determines whether the warning should be added or not.
     * 
     * @param recp
     *            BasicElectricalReceptacle
     * @return True if there is no Electrical Connection between the given {@code BasicElectricalReceptacle}s Segment and a Segment with a power feed. Returns
     *         false otherwise.
     */
    public static boolean isWarningNeeded(BasicElectricalReceptacle recp)
    {
        // The exclusions are repeated here so this can be called on its own. The jumper search
        // starts with an empty list of visited jumpers.
        return recp!=null && 
            !recp.isNoneHole() && 
            !recp.isBasePowerFeed() && 
            !recp.isData() && 
            !recp.isVerticalJumper() && 
            !doesElectricalConnectionExist(recp.getGeneralSnapSet(),recp.isOnBaseLine(),recp.getSegment(), new Vector<BasicElectricalVerticalJumper>());
    }

    /**
     * This method determines if a Shortest Path exists between the given Segment
     * and a Segment with a Power Feed in General Snap Set. Then it checks
     * each Segment in the shortest path to the Segment with Power feed for an electrical connection.
     * 
     * @param gs
     *            GeneralSnapSet
     * @param isBaseLine
     *            True if the checking should be done on a base level. False if
     *            the check should be done on the top level.
     * @param segment
     *            Segment
     * @param connectedVJs
     *            Vector - Vertical jumpers that have been already checked.
     * @return Returns true if there is a Shortest Path with an electrical connection between the given Segment
     *         and a Segment with a Power Feed in  General Snap Set. Returns FALSE
     *         otherwise.
     */
    private static boolean doesElectricalConnectionExist(GeneralSnapSet gs,boolean isBaseLine,Segment segment,
                                                         Vector<BasicElectricalVerticalJumper> connectedVJs)
    {
        // With no power feeds there is nothing to reach, so the answer is false. The snap set's
        // caches are passed through to the shortest-path search.
        Collection<Segment> powerFeeds = BasicElectricalUtility.getAllSegmentsWithPowerFeed(gs);
        
        if (powerFeeds.size()==0)
            return false;

        Map<Segment,Collection<Segment> > connectingCache = gs.getConnectingCache();
        Map<String,Collection<Segment>> pathCache = gs.getPathBetweenSegmentsCache();
        
        Segment powerFeed;
        Iterator<Segment> powerFeedIter=powerFeeds.iterator();
        boolean exist=false;
        while (powerFeedIter.hasNext())
        {
            powerFeed=powerFeedIter.next();
            // A null segment never matches, so every feed is tried and false is returned.
            if (segment!=null)
            {
                Collection<Segment> shortestPath=BasicElectricalUtility.findShortestPathBetween(powerFeed,segment,connectingCache,pathCache);
            
                // exist is overwritten for each feed; the loop stops at the first feed whose path
                // is fully connected.
                if (shortestPath!=null)
                    exist=isElectricalConnectionExistInEachSegment(AttributeExplorerUtilities.convertToVector(shortestPath),isBaseLine, connectedVJs);
            }
            if (exist)
                break;
        }
        return exist;
    }

    /**
     * This method determines if all of the given Segments share electrical connection.
     * 
     * @param segments
     *            Shortest Path between two Segments.
     * @param isBaseLine
     *            If the method needs to do checking on base level or top level.
     * @return True if all of the given Segments share electrical connection.
     *         False otherwise.
     */
    private static boolean isElectricalConnectionExistInEachSegment(Vector<Segment> segments,boolean isBaseLine, Vector<BasicElectricalVerticalJumper> connectedVJs)
    {
        // An empty path returns true, because the loop never runs.
        if (segments==null)
            return false;
        
        NoDuplicateVector pJumpers = new NoDuplicateVector();
        Collection<BasicElectricalVerticalJumper> jumpers;
        // Walks from the last index down to 0. Jumpers are collected from the segments walked so
        // far, so only those can be tried when a segment lacks a powered cable.
        for(int i=segments.size()-1;i>-1;i--)
        {
            Segment curSeg = segments.elementAt(i);
            jumpers = curSeg.getVerticalJumpers(false);
            pJumpers.addAll(jumpers);

            BasicElectricalCable cable = BasicElectricalUtility.getElectricalCable(curSeg,isBaseLine);
            //the receptacle is not powered if the segment doesn't have a cable
            if (cable==null || !cable.hasElectrical())
            {
                return findPowerUsingVerticalJumpers(connectedVJs, pJumpers);
            }
            //also if there is a cable, it needs to make sure the power source is on the base line as well
            else if (cable!=null && cable.hasElectrical() && i == 0)
            {
                Collection<Powerable> powerables = curSeg.getPowerIntents();
                for (Powerable powerable : powerables)
                {
                    if (powerable instanceof BasicPowerSourceIntent)
                    {
                        PowerIntentinator inst = ((BasicPowerSourceIntent)powerable).getRealEntity();
                        if (inst != null && inst.getRealEntity() instanceof BasicElectricalReceptacle)
                        {
                            BasicElectricalReceptacle recp = (BasicElectricalReceptacle)inst.getRealEntity();
                            //if the power source or the cable is not on the base we need to check if theres any possibility to power through a vertical jumper
                            if (!recp.isOnBaseLine() || !cable.isOnBaseLine())
                            {
                            	return findPowerUsingVerticalJumpers(connectedVJs, pJumpers);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

	/**
	 * Jumpers already in connectedVJs are skipped. Returns true at the first powered jumper, and
	 * false for an empty collection.
	 */
	private static boolean findPowerUsingVerticalJumpers( Vector<BasicElectricalVerticalJumper> connectedVJs, Collection<BasicElectricalVerticalJumper> pJumpers) 
	{
		if (pJumpers.size() !=0)
		{
		    boolean powered;
		    for (BasicElectricalVerticalJumper jumper: pJumpers)
		    {
		        powered = false;
		        if (!connectedVJs.contains(jumper))
		            powered = isVerticalJumperPowered(jumper, connectedVJs);
		        
		        if (powered)
		            return powered;
		    }
		}
		return false;
	}

    /**
     * A null jumper is not powered. The jumper's own segment is tried first, then its far end,
     * each using that end's own base-line flag.
     */
    public static boolean isVerticalJumperPowered(BasicElectricalVerticalJumper basicElectricalVerticalJumper)
    {
        return isVerticalJumperPowered(basicElectricalVerticalJumper, new Vector<BasicElectricalVerticalJumper>());
    }

    private static boolean isVerticalJumperPowered(BasicElectricalVerticalJumper basicElectricalVerticalJumper, Vector<BasicElectricalVerticalJumper> connectedVJs)
    {
        if (basicElectricalVerticalJumper!=null)
        {
            //to avoid the recursion happening over and over again we add the first basicElectricalVerticalJumper to connectedVJs
            // This jumper is added to the shared list so the nested search does not test it again.
            connectedVJs.add(basicElectricalVerticalJumper);
            
            boolean isVerticalJumperOnBase = basicElectricalVerticalJumper.isOnBaseLine();
            Segment seg = basicElectricalVerticalJumper.getSegment();
             
            GeneralSnapSet gs = basicElectricalVerticalJumper.getGeneralSnapSet();
            if (doesElectricalConnectionExist(gs,isVerticalJumperOnBase,seg,connectedVJs))
                 return true;
            
            // When jumping in the same panel, the far end is a receptacle; otherwise it is the
            // paired jumper. A missing far end gives false.
            if (basicElectricalVerticalJumper.isJumpingInSamePanel())
            {
                
                Segment secondSegment = null;
                BasicElectricalReceptacle vJumperEndRecp = basicElectricalVerticalJumper.getRecpVerticalJumperEnd();
                if (vJumperEndRecp!=null)
                {
                    secondSegment = vJumperEndRecp.getSegment(); 
                
                    return doesElectricalConnectionExist(gs, vJumperEndRecp.isOnBaseLine(), secondSegment, connectedVJs);
                }

            }
            else
            {
                BasicElectricalVerticalJumper vJumperEnd = basicElectricalVerticalJumper.getVerticalJumperEnd();
                if (vJumperEnd!=null)
                {
                    Segment secondSegment = vJumperEnd.getSegment(); 
                    
                    return doesElectricalConnectionExist(gs, vJumperEnd.isOnBaseLine(), secondSegment, connectedVJs);
                }
            }
        }
        return false;
        
    }
    
}
