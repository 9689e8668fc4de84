package net.lanmerex.icelib.filehandling;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.snapping.LineToLineSnappingRule;
import net.lanmerex.icelib.main.snapping.PointToLineSnappingRule;
import net.lanmerex.icelib.main.snapping.PointToPointSnappingRule;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingEdge;

/**
 * 
 * This class creates sets of SnappingData objects and stores them on a hash map. 
 * It contains static methods to access its data. 
 * The hash map stores SnappingData objects for every snapping group ID defined in the database.
 * The user should call the <code>populateSnappingData()</code> method before accessing the <code>SnappingData</code>
 * map, otherwise it will be empty. 
 *
 */
public class SnappingDataBrokerOld extends DatabaseInteractor {
	
	
	/**
	 * These three codes are the rule_type values getSnappingRules recognises. The comparison
	 * ignores case, so "p_to_p" in the database matches too.
	 */
	public static final String POINT_TO_POINT = "P_TO_P";
	public static final String LINE_TO_LINE = "L_TO_L";
	public static final String POINT_TO_LINE = "P_TO_L";

	//Used to store the Strings of every snappingGroupId specific to the option
	private Vector groupIds = new Vector();
	
	//The option id passed to the last getGroupIdByOptionId call
	private String optionId = null;
	
	//Used for storing every point gathered in the database query.
	public Vector points = new Vector();
	
	//Used for storing every edge gathered in the database query.
	public Vector edges = new Vector();
	
	//Used for storing every rule gathered in the database query.
	public Vector rules = new Vector();
	
//	Hash map for storing snapping data for each groupId
	private static HashMap snappingGroupLibrary = new HashMap();
	
//	toggle to true if you want to see detailed error messages and warnings
	private boolean isDebugMode = true;
	

	//Name of the database
	String databaseName = new String("dataobjects2");

	
	/**
	 * Gets the snappingGroupIds based on the given optionId. 
	 * @param optionId
	 * @return the group ids, or null if the query failed
	 */
	public Vector getGroupIdByOptionId(String optionId){
		
		Statement sql = getStatement(databaseName);
		ResultSet result = null;
		Vector groupIds = new Vector();
		
		// The option id is recorded before the query runs, so it is set even when the query fails.
		this.optionId = optionId;
		
		try {
			PreparedStatement query = sql.getConnection().prepareStatement("SELECT group_id FROM " +
					"option_group_link WHERE option_id = ?");
			query.setString(1, optionId);
			result = query.executeQuery();
			if (result != null)
			while(result.next())
				groupIds.addElement(result.getString("group_id"));
			
			if (isDebugMode)
			if (groupIds.size() == 0) 
				System.out.println("WARNING [SnappingDataBrokerOld:getGroupIdByOptionId]" +
					" ResultSet is empty, no data was retrieved by the query");
			
			// A query that matches no rows returns an empty Vector, not null. Null is returned
			// only when the query throws.
			return groupIds;
		} catch (SQLException e) {
			System.out.println("ERROR [SnappingDataBrokerOld:getGroupIdByOptionId] SQL Exception: " + e.getMessage());
		}
		return null;
	}
	
	
	/**
	 * Returns a Vector of Strings representing all the groups defined in the database.
	 * @return the group ids, or null if the query failed
	 */
	public Vector getAllGroupIds(){
		
		Statement sql = getStatement(databaseName);
		ResultSet result = null;
		Vector groupIds = new Vector();
		
		try {
			// Every row of option_group_link is read without DISTINCT. A group linked to several
			// options therefore appears once per link, and callers see repeated ids.
			result = sql.executeQuery("SELECT group_id FROM " + "option_group_link");
			if (result != null)
			while(result.next())
				groupIds.addElement(result.getString("group_id"));
			
			if (isDebugMode)
			if (groupIds.size() == 0) 
				System.out.println("WARNING [SnappingDataBrokerOld:getAllGroupIds]" +
					" ResultSet is empty, no data was retrieved by the query");
			
			return groupIds;
		} catch (SQLException e) {
			System.out.println("ERROR [SnappingDataBrokerOld:getAllGroupIds] SQL Exception: " + e.getMessage());
		}
		return null;
	}
	
	
	/**
	 * Gets a <code>Vector</code> object containing all Points defined in the <code>snap_point_desc</code>
	 * and <code>snap_point_value</code> tables for a given optionId and groupId. 
	 * See the <code>DatabaseInteractor</code> class for more
	 * information on database connections. 
	 *  
	 * @param optionId	- a <code>String</code> object holding the option id of product being snapped. 
	 * @param groupId		- a <code>String</code> holding the group id for a given sublayout.
	 * @return			- All <code>SnapPoint</code>s defined for a sub-layout represented by optionId. 
	 * 					They are returned in a <code>Vector</code> object. 
	 * 
	 */
	public Vector getSnappingPoints(String optionId, String groupId){
	
		//Final array for query result 
		Vector points = new Vector();
		
		//Create a Statement object to use with database query. 
		Statement sql = getStatement(databaseName);
		ResultSet descriptionResults = null;
		
		//Create another Statement for the second query (value table)
		Statement sql2 = getStatement(databaseName);
		ResultSet valueResults = null;
		
		System.out.println("MESSAGE [SnappingDataBrokerOld:getSnappingPoints] Option: " + optionId + ", Group: " + groupId);
		
		try {
			//Perform query on the database, fetch the description entries of the group
			PreparedStatement descriptionQuery = sql.getConnection().prepareStatement("SELECT snap_information, snap_point_id FROM " +
					"snap_point_desc WHERE group_id = ?");
			descriptionQuery.setString(1, groupId);
			descriptionResults = descriptionQuery.executeQuery();
			
			// This statement is prepared once and its parameters are bound again for each
			// description row, so it must stay outside the loop.
			PreparedStatement valueQuery = sql2.getConnection().prepareStatement("SELECT xdimension, ydimension, zdimension FROM snap_point_value" +
					" WHERE option_id = ?" + " AND point_value_id = ?");
			
			//Go through each of the entries in the description table, retrieve respective values for
			//the same point_value_id
			while (descriptionResults.next()){
				//Execute the second query
				valueQuery.setString(1, optionId);
				// The description row's snap_point_id is matched against point_value_id in the
				// value table.
				valueQuery.setString(2, descriptionResults.getString("snap_point_id"));
				valueResults = valueQuery.executeQuery();
				
				//Retrieve the first (and only) record from the query result
				if(!valueResults.next()){
					System.out.println("ERROR [SnappingDataBrokerOld:getSnappingPoints] No value row for point " + descriptionResults.getString("snap_point_id"));
					continue;
				}
				// Coordinates are read as strings and parsed. A non-numeric value throws
				// NumberFormatException, which ends the whole loop, and the points gathered before
				// it are still returned.
				float x = Float.parseFloat(valueResults.getString("xdimension"));
				float y = Float.parseFloat(valueResults.getString("ydimension"));
				float z = Float.parseFloat(valueResults.getString("zdimension"));
				Point3f point = new Point3f(x, y, z);
				System.out.println("Point " + descriptionResults.getString("snap_point_id") + " is " + point);
				points.addElement(new SnapPoint(descriptionResults.getString("snap_point_id"), point ,
						descriptionResults.getString("snap_information")));
				
			}//end of while
			
			if (isDebugMode)
				if (points.size() == 0) 
					System.out.println("WARNING [SnappingDataBrokerOld:getSnappingPoints]" +
						" ResultSet is empty, no data was retrieved by one (or both) of the queries");
				
			
		} catch (SQLException e) {
			System.out.println("ERROR [SnappingDataBrokerOld:getSnappingPoints] SQL Exception: " + e.getMessage() +
					", \n"+ e.getStackTrace());
		}
		catch(NumberFormatException c){
			System.out.println("ERROR [SnappingDataBrokerOld:getSnappingPoints] Could not parse (x,y,z) data from the database. Invalid format. Exception: " + c.getMessage());
		}
		
		// After an exception this holds only the points read before the failure.
		return points;
	}
	
	
	/**
	 * Gets a <code>Vector</code> object containing all Points defined in the <code>snap_point_desc</code>
	 * table for a given groupId. The points are created at the origin. 
	 * See the <code>DatabaseInteractor</code> class for more
	 * information on database connections. 
	 *  
	 * @param groupId		- a <code>String</code> holding the group id for a given sublayout.
	 * @return			- All <code>SnapPoint</code>s defined for the group. 
	 * 					They are returned in a <code>Vector</code> object. 
	 * 
	 */
	public Vector getAllSnappingPoints(String groupId){
	
		//Final array for query result 
		Vector points = new Vector();
		
		//Create a Statement object to use with database query. 
		Statement sql = getStatement(databaseName);
		ResultSet descriptionResults = null;
		
		getStatement(databaseName);
		
		
		try {
			//Perform query on the database, fetch the description entries of the group
			PreparedStatement descriptionQuery = sql.getConnection().prepareStatement("SELECT snap_information, snap_point_id FROM " +
					"snap_point_desc WHERE group_id = ?");
			descriptionQuery.setString(1, groupId);
			descriptionResults = descriptionQuery.executeQuery();
			
			while (descriptionResults.next()){
				// Every point is created at the origin because coordinates depend on an option id
				// and none is given here.
				Point3f point = new Point3f(0f,0f,0f);
				points.addElement(new SnapPoint(descriptionResults.getString("snap_point_id"), point ,
						descriptionResults.getString("snap_information")));				
			}//end of while
			
			if (isDebugMode)
				if (points.size() == 0) 
					System.out.println("WARNING [SnappingDataBrokerOld:getAllSnappingPoints]" +
						" ResultSet is empty, no data was retrieved by one (or both) of the queries");
				
			
		} catch (SQLException e) {
			System.out.println("ERROR [SnappingDataBrokerOld:getAllSnappingPoints] SQL Exception: " + e.getMessage() +
					", \n"+ e.getStackTrace());
		}

		
		return points;
	}

	
	/**
	 * Helper method that iterates through the <code>points</code> vector and returns the point with
	 * snapPointId specified by the parameter. 
	 * @param snapPointId - The snap point id entered as a String. The comparison ignores case.
	 * @return	- The SnapPoint object with snap point id specified by the parameter. 
	 */
	private SnapPoint findSnapPoint (String snapPointId){
		// This searches the instance field points, not any local Vector. The first id that matches
		// ignoring case wins, so ids that differ only by case resolve to the earlier point.
		for (int i = 0; i < points.size(); i++){
			if (((SnapPoint)points.elementAt(i)).getSnapPointId().equalsIgnoreCase(snapPointId))
				return (SnapPoint) points.elementAt(i);
		}
		return null;
	}
	
	
	/**
	 * Helper method that iterates through the <code>edges</code> vector and returns the <code>SnappingEdge</code>
	 * with the <code>edgeId</code> passed as the parameter. 
	 * @param edgeId	- The <code>edgeId</code> of the edge to be queried. 
	 * @return			- The <code>SnappingEdge</code> object with ID equal to the <code>edgeId</code> parameter
	 * 					or null if not found. 
	 */
	private SnappingEdge findSnappingEdge (String edgeId){
		System.out.println("[findSnappingEdge] is looking for " + edgeId );
		for (int i = 0; i < edges.size(); i++){
			if (((SnappingEdge)edges.elementAt(i)).getEdgeId().equalsIgnoreCase(edgeId))
				return (SnappingEdge) edges.elementAt(i);
		}
		return null;
	}
	
	
	/**
	 * Queries for all the edges of the given group. Their start and end points are
	 * looked up in the <code>points</code> vector.
	 * 
	 * @param groupId
	 * @return the <code>SnappingEdge</code>s found
	 */
	public Vector getSnappingEdges(String groupId){
		//Final array for query result 
		Vector edges = new Vector();
		
		ResultSet descriptionResults = null;
		
		
		try {
			//Create a Statement object to use with database query. 
			Statement sql = getStatement(databaseName);
			
			//Perform query on the database, fetch the edges of the group
			PreparedStatement edgeQuery = sql.getConnection().prepareStatement("SELECT edge_id, snap_info, start_point_id, end_point_id FROM " +
					"edges WHERE group_id = ?");
			edgeQuery.setString(1, groupId);
			descriptionResults = edgeQuery.executeQuery();
			
			while (descriptionResults.next()){
				// Endpoints are found through findSnapPoint, which reads the instance field
				// points. The group's points must be stored there before this runs. An edge with a
				// missing endpoint is skipped with a message and nothing is thrown.
				SnapPoint sPoint= findSnapPoint(descriptionResults.getString("start_point_id"));
				SnapPoint ePoint = findSnapPoint(descriptionResults.getString("end_point_id"));
				if(sPoint != null && ePoint != null){
					edges.addElement(new SnappingEdge(sPoint, ePoint, descriptionResults.getString("snap_info"),
							descriptionResults.getString("edge_id")));
				}
				else
					System.out.println("ERROR [SnappingDataBrokerOld:getSnappingEdges] Points missing, could not create SnappingEdge");
			}//end of while
		} catch (SQLException e) {
			System.out.println("ERROR [SnappingDataBrokerOld:getSnappingEdges] SQL Exception: " + e.getMessage() + "\n "+e.getStackTrace());
		}
		catch(NumberFormatException c){
			System.out.println("ERROR [SnappingDataBrokerOld:getSnappingEdges] Exception: " + c.getMessage());
		}
		
		return edges;
	}
	
	
	/**
	 * Copies contents of Vector source to Vector target. 
	 * 
	 * @param target	- <code>Vector</code> to hold all the data together when the method is done. 
	 * @param source	- <code>Vector</code> whose data needs to be added to the target vector. Source will
	 * 					not be EMPTY after the method is done. 
	 */
	public void mergeVectors(Vector target, Vector source){
		// The source is left unchanged. The target receives the same element references, appended
		// after its existing elements.
		for (int i = 0; i < source.size(); i++)
			target.addElement(source.elementAt(i));
	}
	
	
	/**
	 * Creates and returns one big <code>SnappingData</code> object which contains all the information
	 * about all the points, edges and rules for every group to which the product defined by the OptionId
	 * belongs (multiple groups in one option). 
	 * 
	 * @param optionId	- Id of the option to be snapped. 
	 * @return			- If points, edges and rules were found, a single <code>SnappingData</code>, 
	 * 					otherwise <i>null</i>. 
	 */
	public SnappingData getSnappingData(String optionId){
		
		SnappingData snappingData = null;
		
		//Get groupId for the given optionId
		groupIds = getGroupIdByOptionId(optionId);
		if (groupIds == null)
			return null;
		
		points = new Vector();
		edges = new Vector();
		rules = new Vector();
		
		//Get all Points defined in this group
		//Note that there may be more than once group defined, not only one!
		for (int i = 0; i < groupIds.size(); i++){
			// Elements of the raw Vector are Objects, and concatenating "" turns each one into the
			// String the query methods expect.
			Vector intermediate = getSnappingPoints(optionId, groupIds.elementAt(i)+ "");
			System.out.println("Got this for "+ groupIds.elementAt(i) + ": " + intermediate);
			// points, edges and rules are instance fields and are replaced with new Vectors
			// above, so nothing from earlier calls on this instance stays.
			points.addAll(intermediate);
		}
		
		//Now need to query edges from the Edges table
		//Note that the edges are not dependent on optionId, 
		//They can be queried by groupId only
		for (int i = 0; i < groupIds.size(); i++){
			System.out.println("Adding edges...");
			mergeVectors(edges, getSnappingEdges(groupIds.elementAt(i) +""));
		}
		
		//Store rules defined for each group
		for (int i = 0; i < groupIds.size(); i++)
			mergeVectors(rules, getSnappingRules(groupIds.elementAt(i) + ""));
		
		//Points, edges and rules must all be present to create the SnappingData
		if (points.size() > 0 && edges.size() > 0 && rules.size() > 0)
			snappingData = new SnappingData(edges, points, rules);
		else
			System.out.println("WARNING [SnappingDataBrokerOld:getSnappingData] One of the SnappingData" +
					" parameters is null or no points are defined, cannot create SnappingData");
		
		return snappingData;
	}


	/**
	 * Retrieves the <code>SnappingData</code> object which corresponds to the specified
	 * <code>snappingGroupId</code> identifier. The user should call the 
	 * <code>populateSnappingData()</code> method first, otherwise the <code>HashMap</code> of <code>SnappingData</code>
	 * objects is empty.
	 * 
	 * @param snappingGroupId		the <code>snappingGroupId</code> of the snapping object to be retrieved.
	 * @return						the <code>SnappingData</code> corresponding to the passed parameter. 
	 */
	public static SnappingData getSnappingDataMap(String snappingGroupId){
		// Returns null for an id that is not in the map, including every id before
		// populateSnappingData has run.
		return (SnappingData)snappingGroupLibrary.get(snappingGroupId);
	}
	
	
	
	/**
	 * Gathers Rules for the given groupId from the <code>group_rule_link</code> and <code>rules</code>
	 * tables and returns them in a <code>Vector</code> object. The entries in this vector can be any 
	 * of the following rule types: <code>PointToPointSnappingRule</code>, <code>LineToLineSnappingRule</code>
	 * or <code>PointToLineSnappingRule</code>
	 * 
	 * The following queries are made when running this method: 
	 *   <p> <code> SELECT rule_id, description FROM group_rule_link WHERE group_id = ?</code> </p>
	 *   <p> <code> SELECT rule_type, point_id1, point_id2, edge_id1, edge_id2, rotation, line_to_line_option FROM rules WHERE rule_id = ? AND group_id = ?</code> </p>
	 *      
	 * @param groupId	- the snapping group id in the database
	 * @return			- A <code>Vector</code> object holding the snapping rules of the group.
	 * 
	 */
	public Vector getSnappingRules(String groupId) {
		
		//Create a Vector which will store the data returned from the database. 
		//It will later be passed to the SnappingData constructor. 
		Vector rulesArray = new Vector();
			
		//Create a temporary Vector to store all rule IDs from group_rule_link table
		Vector ruleIds = new Vector();		
			
		try{
			//Create a statement ( the 'sql' object) to perform a query on the database
			Statement sql = getStatement(databaseName);
			
			PreparedStatement orderQuery = sql.getConnection().prepareStatement("SELECT rule_id, description FROM group_rule_link" + " WHERE group_id = ?");
			orderQuery.setString(1, groupId);
			ResultSet orderResults = orderQuery.executeQuery();
			
			//Now go through the result vector and get the ruleId, which is
			//needed for the next query
			while(orderResults.next()){
				ruleIds.addElement(orderResults.getString("rule_id"));
			}
			
			PreparedStatement ruleTypeQuery = sql.getConnection().prepareStatement("SELECT rule_type, point_id1, point_id2, edge_id1, " +
					"edge_id2, rotation, line_to_line_option FROM rules" +
					" WHERE rule_id = ? " +
					"AND group_id = ?");
			
			//Go through the result vector for the first query and perform another query 
			//to get the rule_type for every rule.
			for (int i = 0; i < ruleIds.size(); i++){
				Statement sql2 = getStatement(databaseName);
				ruleTypeQuery.setString(1, String.valueOf(ruleIds.elementAt(i)));
				ruleTypeQuery.setString(2, groupId);
				// Only the first row is read, so rule_id together with group_id is expected to
				// select one rule. A rule_type matching none of the three constants adds nothing
				// to rulesArray.
				ResultSet ruleTypeResults = ruleTypeQuery.executeQuery();

				//Retrieve the rule_type result and store it in the the rulesArray
				if (!ruleTypeResults.next()){
					ruleTypeResults.close();
					sql2.close();
					continue;
				}
				//For POINT_TO_POINT rules (P_TO_P)
				if (ruleTypeResults.getString("rule_type").equalsIgnoreCase(POINT_TO_POINT)){
					
					rulesArray.addElement(new PointToPointSnappingRule(ruleTypeResults.getString("point_id1"), ruleTypeResults.getString("point_id2"), ruleTypeResults.getBoolean("rotation")));
				}
				//For LINE_TO_LINE rules (L_TO_L)
				if (ruleTypeResults.getString("rule_type").equalsIgnoreCase(LINE_TO_LINE)){
					String edge1 = ruleTypeResults.getString("edge_id1");
					String edge2 = ruleTypeResults.getString("edge_id2");
					// The option is stored as a float and rounded to the nearest int. For example,
					// 1.5 becomes 2 and 0.4 becomes 0.
					rulesArray.addElement(new LineToLineSnappingRule(edge1, edge2, Math.round(ruleTypeResults.getFloat("line_to_line_option"))));
				}
				
				//Another rule type, POINT_TO_LINE (P_TO_L)
				if (ruleTypeResults.getString("rule_type").equalsIgnoreCase(POINT_TO_LINE)){
					// This rule type takes its point from point_id1 and its edge from edge_id2.
					// point_id2 and edge_id1 are not read for it.
					rulesArray.addElement(new PointToLineSnappingRule(ruleTypeResults.getString("point_id1"), ruleTypeResults.getString("edge_id2")));
				}

				ruleTypeResults.close();
				sql2.close();
			}
			
		} catch (SQLException e) { 
			  System.out.println("ERROR [SnappingDataBrokerOld:getSnappingEdges] SQL Exception: "
					  + e.getMessage()); e.printStackTrace(); 
		}
		catch(NumberFormatException c){
			System.out.println("ERROR [SnappingDataBrokerOld:getSnappingEdges] NF Exception: " + 
					c.getMessage());
		}
		
		// An exception stops processing of the remaining rule ids, so this may hold only the rules
		// built before it.
		return rulesArray;
	}

	
	/**
	 * Returns the static reference to the <code>HashMap</code> used for storing sets of
	 * <code>SnappingData</code> objects. 
	 * 
	 * @return		the static <code>HashMap</code> of <code>SnappingData</code> objects stored in this class.
	 */
	public static HashMap getSnappingDataLibrary(){
		// The live static map is returned, not a copy. Changes made through it are seen by every
		// caller and every instance.
		return snappingGroupLibrary;
	}

	
	/**
	 * This method creates a <code>SnappingData</code> object for each of snapping groups entered in 
	 * the database. The created object is then put on the <code>snappingGroupLibrary</code> HashMap,
	 * under the key of snapping group ID. 
	 */
	public void populateSnappingData(){
		// The work runs on a separate broker with its own connection. Only the static map is
		// shared, so this instance's points, edges and rules are not touched.
		SnappingDataBrokerOld dataBroker = new SnappingDataBrokerOld();
		dataBroker.connect(databaseName);
		//Vector holding ALL Ids of all snapping groups defined in the database
		Vector ids = dataBroker.getAllGroupIds();
		//Go through every snapping group and create a SnappingData object, then place it in a HashMap
		for (int i = 0; ids != null && i < ids.size(); i++){
			String current = (String) ids.elementAt(i);
			//Query the database and fill the values
			dataBroker.points.clear();
			dataBroker.edges.clear();
			dataBroker.rules.clear();
			// Points are assigned before edges because getSnappingEdges resolves endpoints through
			// the points field.
			dataBroker.points = dataBroker.getAllSnappingPoints(current);
			dataBroker.edges = dataBroker.getSnappingEdges(current);
			dataBroker.rules = dataBroker.getSnappingRules(current);
			SnappingData data = new SnappingData(dataBroker.edges, dataBroker.points, dataBroker.rules);
			// A group id that appears more than once is rebuilt and put again, and the last put
			// replaces the earlier entry.
			snappingGroupLibrary.put(current, data);
		}
		dataBroker.disconnect();
	}
	
	
	
	public static void main(String[] args) {
			
	}

}
