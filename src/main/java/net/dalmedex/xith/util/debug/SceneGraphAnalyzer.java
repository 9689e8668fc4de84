package net.dalmedex.xith.util.debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.IndexedGeometryArray;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;

/**
 * A class that examines a scene graph and records
 * information about it to show how much weight is in the scene
 * graph that is making the GL pipeline less performant.
 * 
 * It reports:
 * 1/. Geometry and texture sizes
 * 2/. The heaviest geometries and entity classes within the scene graph
 * 3/. Scene graph node and solution entity class statistics
 */
public class SceneGraphAnalyzer
{
	/**
	 * Shared logger; results are written at info level only when the log flag is passed.
	 */
	private static Logger logger = Logger.getLogger(SceneGraphAnalyzer.class);
	
	public static final int FRAME_WIDTH = 1000;
	
	
	/**
	 * @param gui - If true, show the results in a window.
	 * @param log - If true, write the results to the log.
	 */
	public static void analyze(boolean gui, boolean log)
	{
		// Without a viewer instance nothing is analysed or shown.
		ControlView3D cv = ControlView3D.getControlView3D();
		if (cv != null)
			Utility3D.countSceneGraphGLWeightiness(cv.getRoot(), true, gui, log);
	}
	
	
	/**
	 * Iterates through the scene graph, sorts/prints out the Geometries
	 * @param shapes
	 */
	public static void displayResults(int totalVertices, HashMap<Shape3D, Integer> shapes, HashMap<Texture, Integer> textures, Node root, boolean gui, boolean log)
	{
		JFrame aFrame = null;
		JPanel aPanel = null;
		if (gui)
		{
			aFrame = new JFrame("Analyze Scene Graph Weightiness");
	        aFrame.setSize(FRAME_WIDTH, 800);
	        aPanel = new JPanel();
	        aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.Y_AXIS));		 
	        aFrame.add(aPanel);
		}
		
		addBarGraphItemAndLog(gui, log, "Geometry Vertices Data", BarGraphItem.Type.TITLE, aPanel);
		addBarGraphItemAndLog(gui, log, "Total number of unique vertices in the scene: " + String.format("%,d", totalVertices), BarGraphItem.Type.INFO, aPanel);
		
		Iterator<Shape3D> keys;
		int size = 0;		
		
		// Iterate through and figure out sizes for all the unique geometries
		ArrayList<ShapeData> shapeList = new ArrayList<ShapeData>();
		keys = shapes.keySet().iterator();
		int totalGeoBytes = 0; 
		while (keys.hasNext())
		{
			ShapeData shapeData = new ShapeData();
			shapeData.shape = keys.next();
			
			size = 0; // how many bytes these types of objects have
			
			Geometry geo = shapeData.shape.getGeometry();
			// IndexedGeometryArray
			if (geo instanceof IndexedGeometryArray)
			{
				IndexedGeometryArray ig = (IndexedGeometryArray) geo;
				shapeData.numIndices = ig.getIndexCount();
				// Each index is counted as a 4-byte int. For example, 300 indices add 1,200 bytes.
				shapeData.indexBytes = shapeData.numIndices * 4;
				size += shapeData.indexBytes;
			}
			// GeometryArray
	        float[] array;
	        
	        // colors
	        array = null;
	        array = geo.getColorRefFloat();
	        if (array != null)
	        {
	        	// Each float is counted as 4 bytes. The same rate applies to texture coordinates,
	        	// positions and normals below.
	        	shapeData.colorsBytes = array.length * 4;
	        	size += shapeData.colorsBytes;
	        } 
	        // texture coordinates of every texture unit
	        array = null;
	        // Bytes from every texture unit are summed into one uvs figure, so multi-texture
	        // geometry is reported as a single number.
	        for (int tn = 0; tn < geo.getNumTextureUnits(); tn++)
	        {
		        array = geo.getTexCoordRefFloat(tn);
		        if (array != null)
		        {
		        	shapeData.uvsBytes += array.length * 4;
		        	size += array.length * 4;
		        }
	        }
	        
	        // coord: 3 floats per vertex
	        array = null;
	        array = geo.getCoordRefFloat();
	        if (array != null)
	        {
	        	// Positions hold 3 floats per vertex. For example, 900 floats give 300 vertices
	        	// and 3,600 bytes.
	        	shapeData.numVertices = array.length / 3;
	        	shapeData.coordsBytes = array.length * 4;
	        	size += shapeData.coordsBytes;
	        } 
	        
	        // normals
	        array = null;
	        array = geo.getNormalRefFloat();
	        if (array != null)
	        {
	        	shapeData.normalsBytes = array.length * 4;
	        	size += shapeData.normalsBytes;
	        } 
	        
	        
			// The total covers only the arrays that returned non-null. Data not exposed through
			// these float getters adds nothing.
			shapeData.totalBytes = size;
			totalGeoBytes += shapeData.totalBytes;
			
			shapeList.add(shapeData);
		}		
		addBarGraphItemAndLog(gui, log, "Number of bytes in the GEOMETRY of the scene graph: " + String.format("%,d", totalGeoBytes), BarGraphItem.Type.INFO, aPanel);
		
		
		// Add up the sizes of all the textures
		addBarGraphItemAndLog(gui, log, "Texture Data", BarGraphItem.Type.TITLE, aPanel);
		Collection<Integer> values = textures.values();
		int texturesTotalSize = 0;
		for (Integer v : values)
			texturesTotalSize += v;
		addBarGraphItemAndLog(gui, log, "Total number of bytes from textures: " + String.format("%,d", texturesTotalSize), BarGraphItem.Type.INFO, aPanel);
		
		// After the previous 2 loops, we will have enough information to print out
		// a heavy gemoetries breakdown.
		addBarGraphItemAndLog(gui, log, "Sorted List of Largest Individual Geometry Objects", BarGraphItem.Type.TITLE, aPanel);
		
        // Sort ShapeData[] by their size
		ShapeData[] sgByGeoSize = new ShapeData[shapeList.size()];
        shapeList.toArray(sgByGeoSize);        
        // ShapeData sorts in descending order of totalBytes, so index 0 is the heaviest geometry.
        // Arrays.sort on objects is stable, so ties keep the map's iteration order.
        Arrays.sort(sgByGeoSize);
		
		// Print these list of items (shape) that is most used by shape
		int topItems = 20;		
		addBarGraphItemAndLog(gui, log, "TOP "+topItems+": Sorted geometry by Shape:", BarGraphItem.Type.INFO, aPanel);
		String gName;
		String gStats;
		String gContents;
		for (int i=0; i < sgByGeoSize.length; i++)			
		{
			if (i >= topItems)
				break;
			
			gName = Utility3D.getEntityAndShapeName(sgByGeoSize[i].shape);
			
			// Print out geometry's name, shape, and stats
			gStats = String.format("(%02d) ", i+1)
					+ gName + " has "
					+ String.format("%,d  vertices. %.02f%%", sgByGeoSize[i].numVertices, (100.0f * ((float)sgByGeoSize[i].numVertices / (float)totalVertices)));			
			// Get the Geometry contents ready
			gContents = "["+sgByGeoSize[i].shape.getGeometry().hashCode()
					+ "] "
					+ sgByGeoSize[i].shape.getGeometry().getClass()
					+ " "
					+ sgByGeoSize[i].toString();
			
			// The divisor is the heaviest geometry's size, so its bar is full length and the
			// others are scaled against it. The percentage in the log is taken against the total
			// instead.
			addBarGraphItemAndLog(gui, log, gStats, BarGraphItem.Type.PERCENT_ITEM, aPanel, gContents, sgByGeoSize[i].totalBytes, totalGeoBytes, sgByGeoSize[0].totalBytes, "Bytes");
				
		}
			
		
		ArrayList<Map.Entry<Shape3D, Integer>> shapeSetList = new ArrayList<Map.Entry<Shape3D, Integer>>();
		shapeSetList.addAll(shapes.entrySet());	
		
		
		// create an association of the shape's parent class --> geo bytes
		// sort this list by value ( # of bytes )		
		HashMap<Class<?>, Integer> shapeUsedByNameMap = new HashMap<Class<?>, Integer>();
		HashMap<Class<?>, String> shapeNameToIDMap = new HashMap<Class<?>, String>();
		HashMap<Class<?>, Integer> shapeUsedByNameUniqueCount = new HashMap<Class<?>, Integer>();
		for (int i = 0; i < sgByGeoSize.length; i++)
		{
			Shape3D shape = sgByGeoSize[i].shape;
			int byteSize = sgByGeoSize[i].totalBytes;
			Class<?> id;
			String name;
			// The loop walks the size-sorted array, so the name stored for each class comes from
			// that class's heaviest shape.
			Paintable parent = Utility3D.getEntityFromNode(shape);
			// Group by the entity's class, or by the shape's class when it has no entity
			if (parent != null)
			{
				id = parent.getClass();
				name = parent.getId();
			}
			else
			{
				id = shape.getClass();
				name = shape.getName();
			}
			
			// A null result means this is the first shape of this class. Otherwise the value is
			// the byte total so far, and the unique count is bumped alongside it.
			Integer shapeID = shapeUsedByNameMap.get(id);
			if (shapeID == null)
			{
				shapeUsedByNameMap.put(id, byteSize);
				shapeNameToIDMap.put(id, name);
				shapeUsedByNameUniqueCount.put(id, 1);
			}
			else
			{
				int newBytes = shapeID + byteSize;
				shapeUsedByNameMap.put(id, newBytes);
				int shapeUnqCount = shapeUsedByNameUniqueCount.get(id);
				shapeUnqCount++;
				shapeUsedByNameUniqueCount.put(id, shapeUnqCount);
			}		
		}
		
		
		Set<Map.Entry<Class<?>, Integer>> shapeSetByNames = shapeUsedByNameMap.entrySet(); 
		
		ArrayList<Map.Entry<Class<?>, Integer>> shapeListByNames = new ArrayList<Map.Entry<Class<?>, Integer>>();
		shapeListByNames.addAll(shapeSetByNames);
		
		// quick and dirty sort the results, largest first (selection sort)
		for (int i = 0; i < shapeListByNames.size() - 1; i++) 
		{
			Map.Entry<Class<?>, Integer> highest = shapeListByNames.get(i);
			int topNumber = highest.getValue();
            int topNumberLocation = i;
            for (int j = i + 1; j < shapeListByNames.size(); j++) 
            {
            	Map.Entry<Class<?>, Integer> current = shapeListByNames.get(j);      	
                int newNumber = current.getValue();
                if (topNumber < newNumber) 
                {
                    topNumber = newNumber;
                    topNumberLocation = j;
                }
            }
            if (topNumberLocation != i)
            {
                Map.Entry<Class<?>, Integer> tmp = shapeListByNames.get(i);
                shapeListByNames.set(i, shapeListByNames.get(topNumberLocation));
                shapeListByNames.set(topNumberLocation, tmp);
            }
        }
		
		addBarGraphItemAndLog(gui, log, "Sorted List of Largest (Geometry) Footprints By Entity Classes", BarGraphItem.Type.TITLE, aPanel);
		int itemCount = 0;
		int maxBytes = 0;
		for (Map.Entry<Class<?>, Integer> sMap : shapeListByNames)
		{
			Class<?> id = sMap.getKey();
			String name = shapeNameToIDMap.get(id);
			
			int uniquesUsed = shapeUsedByNameUniqueCount.get(id);
			int bytes = sMap.getValue();
			// After the descending sort the first entry is the largest, so it sets the bar scale
			// for every row.
			if (itemCount == 0)
				maxBytes = bytes;
			gStats = String.format("(%02d) ", itemCount+1) + name + "(" + id + ")" + " used in " + uniquesUsed + " unique shape geometries.";
			addBarGraphItemAndLog(gui, log, gStats, BarGraphItem.Type.PERCENT_ITEM, aPanel, null, bytes, totalGeoBytes, maxBytes, "Bytes");
			// When logging, output stops after 20 entries (itemCount 0 to 19). With the GUI alone
			// every class is listed.
			if (log)
			{
				if (itemCount >= 19)
					break;
			}
				
			itemCount++;
		}
				
		//=========================================================
		// Traverse the scene graph and gather information on all nodes
		//=========================================================
		addBarGraphItemAndLog(gui, log, "Scene Graph Node Stats", BarGraphItem.Type.TITLE, aPanel);
		
		HashMap<Class<?>, Integer> sizeInBytesOfClassesMap = new HashMap<Class<?>, Integer>();
		HashMap<Class<?>, Integer> numInstancesOfClassesMap = new HashMap<Class<?>, Integer>();
		HashMap<Object, Integer> unused = new HashMap<Object, Integer>();
		
		/// total string size in bytes
		int totalStringSize = Utility3D.traverseCollectSceneGraphStats(root, sizeInBytesOfClassesMap, numInstancesOfClassesMap, unused);
				
		Set<Class<?>> keyset = numInstancesOfClassesMap.keySet();
		
		// copy the stats into an array and sort it according to the total bytes
		ClassData[] statsArray = new ClassData[keyset.size()];
		
		itemCount = 0;
		int totalSceneGraphBytes = 0;
		for (Class<?> c : keyset)
		{
			statsArray[itemCount] = new ClassData();
			statsArray[itemCount].classType = c;
			statsArray[itemCount].numInstances = numInstancesOfClassesMap.get(c);
			statsArray[itemCount].classBytes = sizeInBytesOfClassesMap.get(c);
			// Approximate per-class size times instance count. For example, 48 bytes × 1,000
			// instances = 48,000.
			statsArray[itemCount].totalBytes = statsArray[itemCount].classBytes * statsArray[itemCount].numInstances;
			
			// update running totals
			totalSceneGraphBytes += statsArray[itemCount].totalBytes;
			
			itemCount++;
		}	
		
		// String bytes are added after the loop. The per-class bars below are measured against
		// this larger total, so their percentages add up to less than 100.
		totalSceneGraphBytes += totalStringSize;
		
		Arrays.sort(statsArray);
			
		
		// Add up the string bytes and scene graph sizes into one total
		addBarGraphItemAndLog(gui, log, "SceneGraphObjects total size in bytes: " + String.format("%,d", totalSceneGraphBytes), BarGraphItem.Type.INFO, aPanel);
		addBarGraphItemAndLog(gui, log, "Total string size in bytes: " + String.format("%,d", totalStringSize), BarGraphItem.Type.INFO, aPanel);
		
		
		// Finally, print out the scene graph stats
		for (int k = 0; k < statsArray.length; k++)
			addBarGraphItemAndLog(gui, log, statsArray[k].toString(), BarGraphItem.Type.PERCENT_ITEM, aPanel, null, statsArray[k].totalBytes, totalSceneGraphBytes, totalSceneGraphBytes, "");
		
		//=========================================================
		//=========================================================
		
		//=========================================================
		// Traverse through the solution tree and gather information on all TypeableEntities
		//=========================================================
		addBarGraphItemAndLog(gui, log, "Solution Entity Stats", BarGraphItem.Type.TITLE, aPanel);
		
		// Obtain a list of all the Entities from the solution
		Iterator<TypeableEntity> tEntityItr = ControlView3D.getAnInstance().getSolution().getAllDescendantsOfType(TypeableEntity.class);
		
		// The maps are reused. Clearing them keeps scene graph counts out of the entity
		// statistics.
		numInstancesOfClassesMap.clear();
		unused.clear();
		sizeInBytesOfClassesMap.clear();
		while(tEntityItr.hasNext())
		{
			TypeableEntity ent = tEntityItr.next();	
			Utility3D.collectStatsOnClass(ent, sizeInBytesOfClassesMap, numInstancesOfClassesMap, unused);
		}
		
		// copy the stats into an array and sort it according to the total bytes
		keyset = numInstancesOfClassesMap.keySet();
		ClassData[] iceEntityStatsArray = new ClassData[keyset.size()];
		
		itemCount = 0;
		// The running total is reused, now for entity bytes only.
		totalSceneGraphBytes = 0;
		for (Class<?> c : keyset)
		{
			iceEntityStatsArray[itemCount] = new ClassData();
			iceEntityStatsArray[itemCount].classType = c;
			iceEntityStatsArray[itemCount].numInstances = numInstancesOfClassesMap.get(c);
			iceEntityStatsArray[itemCount].classBytes = sizeInBytesOfClassesMap.get(c);
			iceEntityStatsArray[itemCount].totalBytes = iceEntityStatsArray[itemCount].classBytes * iceEntityStatsArray[itemCount].numInstances;
			
			// update running totals
			totalSceneGraphBytes += iceEntityStatsArray[itemCount].totalBytes;
			
			itemCount++;
		}	
		
		Arrays.sort(iceEntityStatsArray);
			
		
		// Total size of all the entities
		addBarGraphItemAndLog(gui, log, "Entity total size in bytes: " + String.format("%,d", totalSceneGraphBytes), BarGraphItem.Type.INFO, aPanel);
		
		
		// Finally, print out the top entity stats
		int topEntityItems = 20;
		for (int k = 0; (k < topEntityItems && k < iceEntityStatsArray.length); k++)
			addBarGraphItemAndLog(gui, log, iceEntityStatsArray[k].toString(), BarGraphItem.Type.PERCENT_ITEM, aPanel, null, iceEntityStatsArray[k].totalBytes, totalSceneGraphBytes, totalSceneGraphBytes, "");
		//=========================================================
		//=========================================================
		
		if (gui)
		{
			// Wrapping the panel in the scroll pane moves it out of the frame into the viewport.
			// The frame's add then puts the scroll pane in the centre position.
			JScrollPane scrollPane = new JScrollPane(aPanel);
		
		    aFrame.add(scrollPane);
	      
		
	        // The frame is shown only after every item is added, so it is laid out once with the
	        // full contents.
	        aFrame.setVisible(true);
		}

	}


	private static String getPercentString(int rhs1, int rhs2, String type)
	{
		// Prints a count, a total and a percentage with two decimals. For example, 250 of 1,000
		// Bytes gives 25.00%. A zero total yields NaN or Infinity from float division rather than
		// an exception.
		return String.format("%,d of %,d %s %.02f", rhs1, rhs2, type, (100.0f * ((float)rhs1 / (float)rhs2)))+"%";
	}
	
	private static void addBarGraphItemAndLog(boolean gui, boolean log, String title, BarGraphItem.Type type, JPanel pane)
	{
		// The value -1 means there is no bar data, so only the title is shown or logged.
		addBarGraphItemAndLog(gui, log, title, type, pane, null, -1, -1, -1, null);
	}
	
	private static void addBarGraphItemAndLog(boolean gui, boolean log, String title, BarGraphItem.Type type, JPanel pane, String subTitle, int first, int total, int divisor, String cat)
	{
		if (gui)
		{
			BarGraphItem bgItem = new BarGraphItem(title, type, cat);
			if (first!= -1)
				bgItem.setData(first, total, divisor);
			if (subTitle!=null)
				bgItem.setSubTitle(subTitle);
			pane.add(bgItem);
		}
		if (log)
		{
			logger.info(title);
			if (first != -1)
				logger.info(getPercentString(first, total, cat));
			if (subTitle != null)
				logger.info(subTitle);
		}
	}
				
	private static class ClassData implements Comparable<ClassData>
	{
		Class<?> classType;
		int numInstances;
		int classBytes; // this is the approx. size of just the class (not the instances)
		int totalBytes; // this is classBytes * numInstances
		
		public String toString()
		{
			return String.format("Class: %s. Instances: %,d.  Approx. Class size in bytes: %,d.  Total Bytes: %,d.", classType.getName(), numInstances, classBytes, totalBytes);
		}

		/**
		 * Sorts in descending order of totalBytes. A null argument compares as equal.
		 */
		public int compareTo(ClassData rhs)
		{
			if (rhs != null)
			{
				if (this.totalBytes > rhs.totalBytes)
					return -1;
				else if (this.totalBytes < rhs.totalBytes)
					return 1;
			}
			return 0;
		}
	}

	private static class ShapeData implements Comparable
	{
		Shape3D shape;
		int totalBytes;
		int numVertices;
		int numIndices;
		
		int coordsBytes;
		int uvsBytes;
		int colorsBytes;
		int normalsBytes;
		int indexBytes;
		
		public String toString()
		{
			// The coordinate and index byte counts are not listed separately, but both are
			// included in Total Bytes.
			return String.format("Total Bytes: %,d. #vertices: %,d. #indices: %,d. uvs: %,d. colors: %,d. normals: %,d.", totalBytes, numVertices, numIndices, uvsBytes, colorsBytes, normalsBytes);
		}
		
		/**
		 * Sorts in descending order of totalBytes. Null or non-ShapeData arguments compare as
		 * equal.
		 */
		public int compareTo(Object rhs)
		{
			if (rhs != null && rhs instanceof ShapeData)
			{
				ShapeData rhsData = (ShapeData) rhs;
				if (this.totalBytes > rhsData.totalBytes)
					return -1;
				else if (this.totalBytes < rhsData.totalBytes)
					return 1;
			}
			return 0;
		}
	}
}
