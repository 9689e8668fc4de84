package net.lanmerex.icelib.main.snapping;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.filehandling.SnappingDataBrokerOld;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;

import org.apache.log4j.Logger;

/**
 * Static factory and cache for snapping shapes. All state is static, so every caller shares the
 * same two maps.
 */
public class SnappingFactory {

	private static Logger logger = Logger.getLogger(SnappingFactory.class);

	/** Identifier for the snapping mode when edges 
	 * are aligned to each other (typically when there are no snapping points). */
	public static final int SNAPPING_EDGES = 0;
		/** Identifier for the snapping mode when snapping points are aligned to each other. */
	public static final int SNAPPING_POINTS = 1;
	public static final int SNAPPING_RULES = 2;

	/**
	 * Keyed by the first snap data group name of an option. It stays null until setSnapDataHashMap
	 * or getSnappingDataForOption sets it; getSnappingByName checks for that.
	 */
	private static  HashMap snapDataHashMap;
	/**
	 * Maps an option name to the first group id the broker returns for it. Entries are only ever
	 * added here, never removed.
	 */
	private static HashMap optionGroupMapping = new HashMap();
	private static boolean isDebugMode = true;

	private static final int DATABASED_USED = 0;

	public SnappingFactory() {;}

	/**
	 * Uses one broker connection for the whole pass over the world options. An option whose lookup
	 * returns nothing gets no new entry, so any mapping it already had stays.
	 */
	public static void mapOptionsToGroups(String connectionString) {
		Iterator options = Solution.getWorldOptions().keySet().iterator();
		// map each option name to its first snap group id

		Vector temp = new Vector();
		SnappingDataBrokerOld brokerOld = new SnappingDataBrokerOld();
		brokerOld.connect(connectionString);
		
		String nextName;
		while (options.hasNext()) {
			nextName = (String) options.next();
			temp = brokerOld.getGroupIdByOptionId(nextName);
			// Only the first group id is kept; any further ids for the same option are dropped.
			if (temp.size() > 0)
				optionGroupMapping.put(nextName, temp.elementAt(0));
		}

		brokerOld.disconnect();

	}

	/**
	 * @param snapDataHashMap The snapDataHashMap to set.
	 */
	public static void setSnapDataHashMap(HashMap snapDataHashMap) {
		SnappingFactory.snapDataHashMap = snapDataHashMap;
	}

	/**
	 * Returns the snapping data for an option's first snap group, loading it through the broker on
	 * a cache miss. An option with no snap groups gets null, and no connection is opened.
	 */
	public static SnappingData getSnappingDataForOption(String optionName, String connectionString) {
		Vector snapGroups = Solution.getWorldOptions().get(optionName).getSnapDataGroup();
		if(snapGroups.size() < 1)
			return null;
	
		String snapGroupName = (String) snapGroups.elementAt(0);
		// first see if it's loaded in memory
		String snapGroupId = snapGroupName;
		SnappingData snapData = null;

		if (snapGroupId == null) {
			return null;
		}
			
		// The cache key is the group name, but the load uses the option name. Every option in a
		// group therefore receives whatever was loaded for the first option asked about.
		if (snapDataHashMap == null)
			snapDataHashMap = new HashMap();
		snapData = (SnappingData) snapDataHashMap.get(snapGroupId);

		if (snapData == null) {
			SnappingDataBrokerOld dataBroker = new SnappingDataBrokerOld();
			dataBroker.connect(connectionString);
			snapData = dataBroker.getSnappingData(optionName);
			// A null result is stored as well. HashMap.get then still returns null, so the next
			// call connects and loads again.
			snapDataHashMap.put(snapGroupId, snapData);
			dataBroker.disconnect();
		}

		return snapData;

	}

	/**
	 * Builds a 48 x 48 shape centred on the origin, with one corner cut between SP.2 (0,-24) and
	 * SP.3 (24,0). That cut side has no edge, so only four edges exist.
	 */
	public static SnappingData create90DegreeSnapping() {
		Vector edges = new Vector(4);
		Vector points = new Vector(5);
		Vector rules = new Vector(8);

		// set up snapping points

		SnapPoint p1 = new SnapPoint(new Point3f(-24, -24, 0), "W.N.SP.1");
		SnapPoint p2 = new SnapPoint(new Point3f(0, -24, 0), "W.N.SP.2");
		SnapPoint p3 = new SnapPoint(new Point3f(24, 0, 0), "W.N.SP.3");
		SnapPoint p4 = new SnapPoint(new Point3f(24, 24, 0), "W.N.SP.4");
		SnapPoint p5 = new SnapPoint(new Point3f(-24, 24, 0), "W.N.SP.5");

		// make 4 snapping edges
		SnappingEdge e1 = new SnappingEdge(p1, p2, "W.N.SE.1");
		SnappingEdge e2 = new SnappingEdge(p3, p4, "W.N.SE.2");
		SnappingEdge e3 = new SnappingEdge(p4, p5, "W.N.SE.3");
		SnappingEdge e4 = new SnappingEdge(p5, p1, "W.N.SE.4");
	
		// add the edges, points to the vectors

		edges.add(e1);
		edges.add(e2);
		edges.add(e3);
		edges.add(e4);

		
		points.add(p1);
		points.add(p2);
		points.add(p3);
		points.add(p4);
		points.add(p5);

		//snapping rules
		rules.add(new SnappingRule("W.N.SE.1","W.N.SE.2"));
		rules.add(new SnappingRule("W.N.SE.2","W.N.SE.1"));
		rules.add(new SnappingRule("W.N.SE.3","W.N.SE.4"));
		rules.add(new SnappingRule("W.N.SE.4","W.N.SE.3"));
		rules.add(new SnappingRule("W.N.SE.1","W.T.SE.2"));
		rules.add(new SnappingRule("W.N.SE.2","W.T.SE.1"));
        rules.add(new SnappingRule("W.N.SE.1","W.R.SE.2"));
        rules.add(new SnappingRule("W.N.SE.2","W.R.SE.1"));


		SnappingData snappingData = new SnappingData(edges, points, rules);

		return snappingData;
	}

	public static SnappingData create120DegreeSnapping() {
		Vector edges = new Vector(4);
		Vector points = new Vector(5);
		Vector rules = new Vector(8);

		// set up snapping points
        SnapPoint p1 = new SnapPoint(new Point3f(-15.215f, -26.785f, 0),"W.T.SP.1");
		SnapPoint p2 = new SnapPoint(new Point3f(36, 2.785f, 0), "W.T.SP.2");
		SnapPoint p3 = new SnapPoint(new Point3f(36, 26.785f, 0), "W.T.SP.3");
		SnapPoint p4 = new SnapPoint(new Point3f(-12f, 26.785f, 0), "W.T.SP.4");
		SnapPoint p5 = new SnapPoint(new Point3f(-36, -14.785f, 0), "W.T.SP.5");

		// make 4 snapping edges
		SnappingEdge e1 = new SnappingEdge(p5, p1, "W.T.SE.1");
		SnappingEdge e2 = new SnappingEdge(p2, p3, "W.T.SE.2");
		SnappingEdge e3 = new SnappingEdge(p3, p4, "W.T.SE.3");
		SnappingEdge e4 = new SnappingEdge(p4, p5, "W.T.SE.4");
	
		// add the edges, points to the vectors

		edges.add(e1);
		edges.add(e2);
		edges.add(e3);
		edges.add(e4);

		
		points.add(p1);
		points.add(p2);
		points.add(p3);
		points.add(p4);
		points.add(p5);

		//snapping rules
		rules.add(new SnappingRule("W.T.SE.1","W.T.SE.2"));
		rules.add(new SnappingRule("W.T.SE.2","W.T.SE.1"));
		rules.add(new SnappingRule("W.T.SE.3","W.T.SE.4"));
		rules.add(new SnappingRule("W.T.SE.4","W.T.SE.3"));
		rules.add(new SnappingRule("W.T.SE.1","W.N.SE.2"));
		rules.add(new SnappingRule("W.T.SE.2","W.N.SE.1"));
		rules.add(new PointToLineSnappingRule("W.T.SP.4","W.N.SE.4"));
		rules.add(new LineToLineSnappingRule("W.T.SE.1","W.R.SE.3", 1));
		rules.add(new SnappingRule("W.T.SE.2","W.R.SE.1"));
 

		SnappingData snappingData = new SnappingData(edges, points, rules);

		return snappingData;
	}

    /**
     * Builds a 48 x 24 rectangle centred on the origin. The side from SP.1 to SP.2 has no edge.
     */
    public static SnappingData createRectangularSnapping() {
        Vector edges = new Vector(3);
        Vector points = new Vector(4);
        Vector rules = new Vector(7);

        // set up snapping points:
        // 1 A+++++++++++++ B 2
        // + +
        // + +
        // + +
        // D+++++++++++++C 3
        // 1

        SnapPoint p1 = new SnapPoint(new Point3f(-24, -12, 0), "W.R.SP.1");
        SnapPoint p2 = new SnapPoint(new Point3f(24, -12, 0), "W.R.SP.2");
        SnapPoint p3 = new SnapPoint(new Point3f(24, 12, 0), "W.R.SP.3");
        SnapPoint p4 = new SnapPoint(new Point3f(-24, 12, 0), "W.R.SP.4");

        // make 3 snapping edges
        SnappingEdge e1 = new SnappingEdge(p4, p1, "W.R.SE.1");
        SnappingEdge e2 = new SnappingEdge(p2, p3, "W.R.SE.2");
        SnappingEdge e3 = new SnappingEdge(p3, p4, "W.R.SE.3");

        // add the edges, points to the vectors

        edges.add(e1);
        edges.add(e2);
        edges.add(e3);

        points.add(p1);
        points.add(p2);
        points.add(p3);
        points.add(p4);

        //snapping rules
        rules.add(new SnappingRule("W.R.SE.1","W.R.SE.2"));
        rules.add(new SnappingRule("W.R.SE.2","W.R.SE.1"));
        // Pairs SE.3 with itself, so two rectangles can snap along that same side.
        rules.add(new SnappingRule("W.R.SE.3","W.R.SE.3"));
        rules.add(new SnappingRule("W.R.SE.1","W.N.SE.2"));
        rules.add(new SnappingRule("W.R.SE.2","W.N.SE.1"));
        rules.add(new PointToPointSnappingRule("W.R.SP.1","W.N.SP.5", true));
        rules.add(new LineToLineSnappingRule("W.R.SE.1","W.T.SE.3", 3));
        rules.add(new SnappingRule("W.R.SE.2","W.T.SE.1"));
        // These keys match the edges built in createBeamOneSnapping.
        rules.add(new SnappingRule("W.R.SE.2","B.SE.1"));
        rules.add(new SnappingRule("W.R.SE.2","B.SE.2"));


        SnappingData snappingData = new SnappingData(edges, points, rules);

        return snappingData;
    }

    /**
     * A beam is a 48-unit segment on the x axis. It has two edges over the same segment in
     * opposite directions, so a match works in either direction.
     */
    private static SnappingData createBeamOneSnapping() {
        Vector edges = new Vector(2);
        Vector points = new Vector(2);
        Vector rules = new Vector();
     

        // set up snapping points:
        // A -------- B

        SnapPoint p1 = new SnapPoint(new Point3f(-24, 0, 0), "B.SP.1");
        SnapPoint p2 = new SnapPoint(new Point3f(24, 0, 0), "B.SP.2");
       
        // make 2 snapping edges
        SnappingEdge e1 = new SnappingEdge(p1, p2, "B.SE.1");
        SnappingEdge e2 = new SnappingEdge(p2, p1, "B.SE.2");
      
        // add the edges, points to the vectors
        points.add(p1);
        points.add(p2);
        
        edges.add(e1);
        edges.add(e2);
        

        //snapping rules
        rules.add(new PointToPointSnappingRule("B.SP.1","B.SP.2", false));
        rules.add(new PointToPointSnappingRule("B.SP.2","B.SP.2", false));
        rules.add(new PointToPointSnappingRule("B.SP.2","B.SP.1", false));
        rules.add(new PointToPointSnappingRule("B.SP.1","B.SP.1", false));
       
        SnappingData snappingData = new SnappingData(edges, points, rules);
        
	  
        return snappingData;
    }
	
	/**
	 * Retrieves the snapping data registered for the first snap data group
	 * of the given option.
	 * @param controllingOption the option whose snap data group is looked up
	 * @return the registered <code>SnappingData</code>, or an empty one 
	 * if none is found.
	 */

	public static SnappingData getSnappingByName(OptionObject controllingOption) {

		Object group = null;
		Vector snapGroups = controllingOption.getSnapDataGroup();

		if (snapDataHashMap != null && snapGroups != null && snapGroups.size() > 0) {
			String snapGroupName = (String) snapGroups.elementAt(0);

			if (group == null) {
				group = snapDataHashMap.get(snapGroupName);
			}

		}
		if (group == null) {
			group = new SnappingData(new Vector(), new Vector(), new Vector());
		}
		return (SnappingData) group;
	}

	public static void main(String[] args) {
		SnappingData stub1 = (SnappingData) create90DegreeSnapping().clone();
	}
}
