/*
 * Builds one static, ordered list of drawing layers, in which a layer's index is its stacking
 * position, and looks layers up in it by name. The static block fills the list in this order: a
 * fixed sequence of layers, the elevation layers placed between ElevationStart and ElevationEnd,
 * rows read from CSV files in the layer configuration directory, a few appended entries, and then
 * property overrides from plugin adapters. Each CSV row is placed relative to named layers that
 * are already in the list. Rows with no usable reference go directly after the Start layer, as do
 * layers added later through makeSureLayerExists.
 */
package net.lanmerex.icebox.canvas2d;

import com.dalmedex.icebox.icecore.vfs.IceResourceManager;
import com.dalmedex.vfs.exceptions.ResourceNotFoundException;
import com.dalmedex.vfs.exceptions.ResourceRetrievalException;
import com.dalmedex.vfs.file.VirtualFile;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;

import org.apache.log4j.Logger;

public class IceLayerDefinitions
{
    public static Logger logger = Logger.getLogger(IceLayerDefinitions.class);
    /*=========================================
     * This list is ordered; a layer's index is its plan position.
     *****************************************
     * WARNING: IF YOU CHANGE THE NAME OF THESE IceLayers IN ANY WAY, DO NOT
     *   SIMPLY FIX FORWARD, FIX BACKWARD TOO!  THERE ARE CSV FILES AND REFERENCES TO
     *   THE LOCALIZED VERSION OF THESE LAYERS.
     *=============================================*/
    public static ArrayList<IceLayer> layerPlanPosition = new ArrayList<IceLayer>();

    private static final String LAYER_CONFIG_PATH = "/Property_Files/Layer_Configuration/";
    
    /**
     * Column numbers within a CSV row, where column 0 is the layer name. Columns 1 to 3 are the
     * color, CAD lock and visibility values read by assignFieldToLayer. Columns 4 and 5 are the
     * semicolon-separated lists of layers to go after and before, and getLayerInsertPoint reads
     * them in that order.
     */
    private static final int CAD_COLOR = 1;
    private static final int CAD_LOCKED_STATE = 2;
    private static final int IS_VISIBLE = 3;
    private static final int GOES_AFTER = 4;
    private static final int GOES_BEFORE = 5;

    static
    {
    	// Each layer's stacking position is its index here, so adding or moving an entry shifts
    	// every later position. "Connectors" is added twice, and a lookup by that name returns the
    	// first entry in the list.
    	layerPlanPosition.add(new IceLayer("Fill Capacity Utility", null, null));
		layerPlanPosition.add(new IceLayer("Tubed Tabbing", null, null));
		layerPlanPosition.add(new IceLayer("Height Tags", null, null));
		layerPlanPosition.add(new IceLayer("Key Alike Graph", null, null));
    	layerPlanPosition.add(new IceLayer("Trigger Indicators", null, null)); // Overlay indicators for trigger spaces
    	layerPlanPosition.add(new IceLayer("Trigger Spaces", null, null)); // Trigger boundaries
    	layerPlanPosition.add(new IceLayer("Named Points 2", null, null));
    	layerPlanPosition.add(new IceLayer("Notifications", null, null,Boolean.TRUE,true));
        layerPlanPosition.add(new IceLayer("Unconfirmed Changes", null, null));
        layerPlanPosition.add(new IceLayer("Controllers", null, null));
        layerPlanPosition.add(new IceLayer("Fiber Runner", null, null));
        layerPlanPosition.add(new IceLayer("TextLayer", null, null));
        layerPlanPosition.add(new IceLayer("PowerPole", null, null));
        layerPlanPosition.add(new IceLayer("Allsteel Electrical", null, null));
        layerPlanPosition.add(new IceLayer("Knoll Electrical", null, null));
        layerPlanPosition.add(new IceLayer("Electrical", null, null));
        layerPlanPosition.add(new IceLayer("Overheads", null, null));
        layerPlanPosition.add(new IceLayer("Worksurfaces", null, null));
        layerPlanPosition.add(new IceLayer("Connectors", null, null));
        layerPlanPosition.add(new IceLayer("ICD I-Line", null, null));
        layerPlanPosition.add(new IceLayer("Panels", null, null));
        layerPlanPosition.add(new IceLayer("SubILine", null, null));
        layerPlanPosition.add(new IceLayer("Wall Intersections", null, null));
        layerPlanPosition.add(new IceLayer("LANMEREX Walls", null, null));
        layerPlanPosition.add(new IceLayer("Architectural", null, null));
        layerPlanPosition.add(new IceLayer("Segments", null, null));
        layerPlanPosition.add(new IceLayer("Electrical Intent", null, null));
        layerPlanPosition.add(new IceLayer("I-Line", null, null));
        layerPlanPosition.add(new IceLayer("Panel Connectors", null, null));
        layerPlanPosition.add(new IceLayer("Fiber Tray I-Line", null, null));
        layerPlanPosition.add(new IceLayer("Fiber Tray Hardware", null, null));
        layerPlanPosition.add(new IceLayer("Fiber Tray", null, null));
        layerPlanPosition.add(new IceLayer("Basket Tray I-Line", null, null));
        layerPlanPosition.add(new IceLayer("Basket Tray Hardware", null, null));
        layerPlanPosition.add(new IceLayer("Basket Tray", null, null));
        layerPlanPosition.add(new IceLayer("Air Curtain", null, null));
        layerPlanPosition.add(new IceLayer("Ducting Hardware", null, null));
        layerPlanPosition.add(new IceLayer("Pipe Hardware", null, null));
        layerPlanPosition.add(new IceLayer("Ducting I-Line", null, null));
        layerPlanPosition.add(new IceLayer("Pipe I-Line", null, null));
        layerPlanPosition.add(new IceLayer("Device Box Lid", null, null));
        layerPlanPosition.add(new IceLayer("Architectural Incline Segment Layer", null, null));
        layerPlanPosition.add(new IceLayer("Trim", null, null));
        layerPlanPosition.add(new IceLayer("Ladder Rack I-Line", null, null));
        layerPlanPosition.add(new IceLayer("Ladder Rack Hardware", null, null));
        layerPlanPosition.add(new IceLayer("Ladder Rack", null, null));
        layerPlanPosition.add(new IceLayer("3form", null, null));
        layerPlanPosition.add(new IceLayer("Power Strips", null, null));
        layerPlanPosition.add(new IceLayer("Fan Kits", null, null));
        layerPlanPosition.add(new IceLayer("Vertical Mounting Rails", null, null));
        layerPlanPosition.add(new IceLayer("Cable Manager", null, null));
        layerPlanPosition.add(new IceLayer ("Cabinet Doors", null, null));
        layerPlanPosition.add(new IceLayer ("Front Door", null, null));
        layerPlanPosition.add(new IceLayer ("Rear Door", null, null));
        layerPlanPosition.add(new IceLayer ("Left Side Panel", null, null));
        layerPlanPosition.add(new IceLayer ("Right Side Panel", null, null));
        layerPlanPosition.add(new IceLayer("Cables", null, null));
        layerPlanPosition.add(new IceLayer("Cabinet Frames", null, null));
        layerPlanPosition.add(new IceLayer("Panduit Rack Internals", null, null));
        layerPlanPosition.add(new IceLayer("Cabinets", null, null));
        layerPlanPosition.add(new IceLayer("Rack Internals", null, null));
        layerPlanPosition.add(new IceLayer("0RU Bracket Hardware", null, null));
        layerPlanPosition.add(new IceLayer("End Structure", null, null));
        layerPlanPosition.add(new IceLayer("ICE Render", null, null));
        layerPlanPosition.add(new IceLayer("Dimensions", null, null));
        layerPlanPosition.add(new IceLayer("Annotations", null, null));
        layerPlanPosition.add(new IceLayer("SKUs", null, null));
        layerPlanPosition.add(new IceLayer("Elevation Frameset", null, null));
        layerPlanPosition.add(new IceLayer("Elevations", null, null));
        layerPlanPosition.add(new IceLayer("Java Centers Overhead", null, null));
        layerPlanPosition.add(new IceLayer("Java Centers Lower Cabinets", null, null));
        layerPlanPosition.add(new IceLayer("Java Centers Countertop", null, null));
        layerPlanPosition.add(new IceLayer("Manufacture Info", null, null));
        layerPlanPosition.add(new IceLayer("Overhead", null, null));
        layerPlanPosition.add(new IceLayer("Overhead_Segment", null, null));
        layerPlanPosition.add(new IceLayer("Tasklight", null, null));
        layerPlanPosition.add(new IceLayer("Text", null, null));
        layerPlanPosition.add(new IceLayer("Orginizers", null, null));
        layerPlanPosition.add(new IceLayer("Framing", null, null));
        layerPlanPosition.add(new IceLayer("Finish", null, null));
        layerPlanPosition.add(new IceLayer("Roof", null, null));
        layerPlanPosition.add(new IceLayer("Monitor", null, null));
        layerPlanPosition.add(new IceLayer("Desk Accessories", null, null));
        layerPlanPosition.add(new IceLayer("Work Surfaces", null, null));
        layerPlanPosition.add(new IceLayer("Worksurface", null, null));
        layerPlanPosition.add(new IceLayer("Worksurface_Segment", null, null));
        layerPlanPosition.add(new IceLayer("Support", null, null));
        layerPlanPosition.add(new IceLayer("Topcap", null, null));
        layerPlanPosition.add(new IceLayer("Storage", null, null));
        layerPlanPosition.add(new IceLayer("Seating", null, null));
        layerPlanPosition.add(new IceLayer("Floor Accessories", null, null));
        layerPlanPosition.add(new IceLayer("User Tags", null, null));
        layerPlanPosition.add(new IceLayer("Wire Information", null, null));
        layerPlanPosition.add(new IceLayer("System Information", null, null));
        layerPlanPosition.add(new IceLayer("Pins", null, null));
        layerPlanPosition.add(new IceLayer ("Marker", null, null));
        layerPlanPosition.add(new IceLayer("SMI Zone Box", null, null));
        layerPlanPosition.add(new IceLayer("Gang", null, null));
        layerPlanPosition.add(new IceLayer("Data Face Plates", null, null));
        layerPlanPosition.add(new IceLayer("SMI Floor Box", null, null));
        layerPlanPosition.add(new IceLayer("SMI Wall Box", null, null));
        layerPlanPosition.add(new IceLayer("SMI Splitter", null, null));
        layerPlanPosition.add(new IceLayer("Whips", null, null));
        layerPlanPosition.add(new IceLayer("Connectors", null, null));
        layerPlanPosition.add(new IceLayer("Racking Doors", null, null));
        layerPlanPosition.add(new IceLayer("Racks", null, null));
        layerPlanPosition.add(new IceLayer("Grid Runner", null, null));
        layerPlanPosition.add(new IceLayer("Grounding HW", null, null));
        layerPlanPosition.add(new IceLayer("Floor Posts", null, null));
        layerPlanPosition.add(new IceLayer("Grounding System", null, null));
        layerPlanPosition.add(new IceLayer("Rack Accessory", null, null));
        layerPlanPosition.add(new IceLayer("Duplexes", null, null));
        layerPlanPosition.add(new IceLayer("Raceway Intersections", null, null));
        layerPlanPosition.add(new IceLayer("Hubble Cables", null, null));
		layerPlanPosition.add(new IceLayer("Raceway", null, null));
        layerPlanPosition.add(new IceLayer("GDC_SubILines", null, null));
        layerPlanPosition.add(new IceLayer("Parts", null, null));
        
        // The elevation layers go in as one block between these two marker entries. addAll adds
        // the same IceLayer objects that IceElevationLayerDefinitions holds, so later changes to
        // them, such as plugin overrides, show through both lists.
        layerPlanPosition.add(new IceLayer("ElevationStart", null, null));
        layerPlanPosition.addAll(IceElevationLayerDefinitions.layerPosition);
        layerPlanPosition.add(new IceLayer("ElevationEnd", null, null));
        
        layerPlanPosition.add(new IceLayer("Lines", null, null));
    	layerPlanPosition.add(new IceLayer("Fixed", null, null));
    	layerPlanPosition.add(new IceLayer("Snap Lines", null, null));
    	layerPlanPosition.add(new IceLayer("Referenced Copies", null, null));
    	// Start is the anchor for layers that have no position: insertNewLayer puts them at the
    	// index just after it. It must therefore be in the list before the CSV files are read.
    	layerPlanPosition.add(new IceLayer("Start", null, null));
        layerPlanPosition.add(new IceLayer("End", null, null));
        layerPlanPosition.add(new IceLayer("Named Points", null, null));
        layerPlanPosition.add(new IceLayer("Box Debug", null, null));
        
        // A CSV row can only reference layers that are already in the list, so it can name any
        // layer above but none of the five below. Those five are appended after the CSV layers and
        // so end up at the very end of the list.
        loadLayerPlanPositionFromXML();
        
        layerPlanPosition.add(new IceLayer("Copper Pipe Intersection Hardware", null, null));   
        layerPlanPosition.add(new IceLayer("Pipe Intersection Hardware", null, null));
        layerPlanPosition.add(new IceLayer("Custom Items", null, null));
        layerPlanPosition.add(new IceLayer("Selection Areas",null,null,Boolean.TRUE,true));
        layerPlanPosition.add(new IceLayer("Floor", null, null));
        
        // Plugin overrides run last so that they reach every layer placed above, CSV rows
        // included. Layers added later through makeSureLayerExists do not receive them.
        loadPluginLayers();
    }

	/**
	 * Loads each file in the configuration directory whose name ends in ".csv" (the match is
	 * case-sensitive), in the order listFiles returns them. If the directory cannot be found or
	 * retrieved, the exception is swallowed and the list keeps only its built-in entries.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void loadLayerPlanPositionFromXML()
	{
		try
		{
			List<VirtualFile> files = (List<VirtualFile>) (List) IceResourceManager.getDirectoryResource(LAYER_CONFIG_PATH).listFiles();
			for (VirtualFile file : files)
			{
				String fileName = file.getName();
				
				String extention = ".csv";
				
				if(fileName.endsWith(extention))
				{
					loadLayerPlanPositionFromXML(file);
				}
			}
			
		}
		catch (ResourceNotFoundException e)
		{
			// No big deal
		} 
		catch (ResourceRetrievalException e)
		{
			// Still no big deal
		}
	}
    
    /**
     * Merges the layer maps of all plugin adapters, skipping null maps; when several adapters give
     * the same name, the last one iterated wins through putAll. For each list entry whose name
     * matches, it copies the color, CAD lock, ICE lock, visibility and always-visible flag. Plugin
     * layers whose names are not already in the list are not added.
     */
    @SuppressWarnings("unchecked")
	private static void loadPluginLayers() 
    {
    	// Update layers with plugin info
        Map<String,IceLayer> pluginLayers = new HashMap<String,IceLayer>();
        for (IceCoreFeatureAdapter iceCoreCustomizationAdapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) 
        { 
        	Map<String,IceLayer> adapterLayers = iceCoreCustomizationAdapter.getIceLayerDefinitions();       	
        	if(adapterLayers != null)
        	{
        		pluginLayers.putAll(adapterLayers);   
        	}
        }
        if (pluginLayers.size() > 0)
        {
            for (IceLayer iceLayer2D : layerPlanPosition) 
            {
                IceLayer pluginIceLayer = pluginLayers.get(iceLayer2D.getLayerName());
                if (pluginIceLayer != null) 
                {
                	iceLayer2D.setCadColor(pluginIceLayer.getCadColor());
                	iceLayer2D.setCadLockState(pluginIceLayer.getCadLockState());
                	iceLayer2D.setIceLockState(pluginIceLayer.getIceLockState());
                	iceLayer2D.setVisible(pluginIceLayer.isVisible());
                	iceLayer2D.setAlwaysVisible(pluginIceLayer.isAlwaysVisible());
                }
            }
        }
    }
    
    /**
     * Reads one CSV file line by line and turns each line into a new layer inserted at a computed
     * index. An IOException is logged and ends reading of that file, keeping the rows already
     * inserted. The reader is closed in every case, and a failure to close it is ignored.
     */
    private static void loadLayerPlanPositionFromXML(VirtualFile layerFile)
    {
		BufferedReader bufferedReader = null;
		
		try
		{
			InputStream inputStream = layerFile.getStream();
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String currentLine = null;
			StringTokenizer dataToken;

			// Running insert point for this file, starting at -1, which means no position yet. It
			// carries over from row to row, so rows without references stack up in file order.
			int insertPoint = -1;
			while((currentLine = bufferedReader.readLine()) != null)
			{
				// StringTokenizer skips empty fields, so in a row like "Name,,true" the value true
				// is read as the color column; that fails to parse and is logged. Every column up
				// to the last one used must hold a value. A blank line still produces a layer,
				// whose name is an empty string.
				dataToken = new StringTokenizer(currentLine, ",");
				String layerName = "";
				if (dataToken.hasMoreTokens())
				{
					layerName = dataToken.nextToken();
				}

				insertPoint = insertLayerToInsertPoint(dataToken, insertPoint, new IceLayer(layerName));
				// insertLayerToInsertPoint returns the index the row went to, and adding one makes
				// the next unreferenced row land directly after it. Example: a row placed at 40
				// sends the next unreferenced row to 41.
				insertPoint++;
			}
		}
		catch(FileNotFoundException fnfe)
		{
			logger.warn("Could not locate layer definition file",fnfe);
		} 
		catch (IOException e)
		{
			logger.warn("Error reading layer definition file",e);
		}
		finally
		{
			if(bufferedReader!=null)
			{
				try
				{
					bufferedReader.close();
				} 
				catch (IOException e)
				{
				}
			}
		}
    }

	/**
	 * Reads the property columns into the layer, works out its index from the reference columns
	 * and the running insert point, inserts it, and returns the index it was inserted at.
	 */
	private static int insertLayerToInsertPoint(StringTokenizer dataToken, int insertPoint, IceLayer layer)
	{
		int token = 0;
		// Reads at most three columns, numbered 1, 2 and 3 because token is incremented before
		// use. A shorter row leaves the remaining properties at their defaults and has no
		// references.
		while(dataToken.hasMoreTokens() && token < IS_VISIBLE)
		{
			token++;
			assignFieldToLayer(layer, token, dataToken.nextToken());
		}

		insertPoint = getLayerInsertPoint(dataToken, insertPoint);

		// Index 0 also falls back to "Start". Example: the first line with no references gets -1
		// and goes after "Start", and the index it was given is returned. The next such line then
		// goes right after it.
		if (insertPoint > 0)
		{
			layerPlanPosition.add(insertPoint, layer);
		}
		else
		{
			// no usable reference, insert it after the 'Start' layer.
			insertNewLayer(layer);
			// Start + 1 is where insertNewLayer has just put the layer. If Start were missing this
			// gives 0, which matches the index insertNewLayer uses in that case.
			insertPoint = getPlanPosition("Start") + 1;
		}
		return insertPoint;
	}

	/**
	 * Applies column 4 (layers to go after) and then column 5 (layers to go before) to the running
	 * insert point. Either column may be absent.
	 */
	private static int getLayerInsertPoint(StringTokenizer dataToken, int insertPoint)
	{
		ArrayList<String> afterList = new ArrayList<String>();
		ArrayList<String> beforeList = new ArrayList<String>();
		
		if (dataToken.hasMoreTokens())
		{
			fillReferenceList(afterList, dataToken.nextToken());
		}

		if (dataToken.hasMoreTokens())
		{
			fillReferenceList(beforeList, dataToken.nextToken());
		}

		// Example: with a running point of -1 and after-references at positions 12 and 30, the
		// point first becomes 13 and then 31.
		insertPoint = getInsertPointByReference(afterList, insertPoint, 1);
		//already got the point to go after
		insertPoint = getInsertPointByReference(beforeList, insertPoint, -1);
		return insertPoint;
	}

	/**
	 * Moves the insert point only for references that lie past it, setting it to that reference's
	 * position plus inc. A name that is not in the list gives -1 and never moves the point,
	 * because the point never drops below -1.
	 */
	private static int getInsertPointByReference(ArrayList<String> referenceList, int insertPoint, int inc)
	{
		for (String refLayer : referenceList)
		{
			int layerPosition = getPlanPosition(refLayer);
			if (layerPosition > insertPoint)
			{
				insertPoint = layerPosition + inc;
			}
		}
		return insertPoint;
	}

	/**
	 * Splits one reference column on semicolons. Empty pieces are skipped and no trimming is done,
	 * so each name must match a layer name exactly.
	 */
	private static void fillReferenceList(ArrayList<String> referenceList, String referenceString)
	{
		StringTokenizer afterTokens = new StringTokenizer(referenceString, ";");
		while (afterTokens.hasMoreTokens())
		{
			referenceList.add(afterTokens.nextToken());
		}
	}

	/**
	 * Applies one property column by its number; any number outside 1 to 3 is ignored.
	 * Boolean.parseBoolean returns true only for "true" in any case, so any other text, including
	 * a value with surrounding spaces, sets false.
	 */
	private static void assignFieldToLayer(IceLayer layer, int token, String field)
	{
		switch(token)
		{
		case CAD_COLOR:
			// A non-numeric color is logged and the color is left unset.
			try
			{
				layer.setCadColor(Integer.parseInt(field));
			}
			catch (NumberFormatException e)
			{
				logger.warn("Invalid layer color: " + field, e);
			}
			break;
		case CAD_LOCKED_STATE:
			layer.setCadLockState(Boolean.parseBoolean(field));		
			break;
		case IS_VISIBLE:
			layer.setVisible(Boolean.parseBoolean(field));
			break;
		default:
			break;
		}
	}

    /**
     *This method makes sure that the layer exists. Simply put, if the layer
     * is not in the Z layer array list this method adds it.
     *
     * @param layer the name of the layer.
     */
    public synchronized static void makeSureLayerExists(String layer)
    {
    	// A name already in the list stays where it is. A new name goes directly after Start with
    	// default properties.
    	int layerPosition = getPlanPosition(layer);
        if (layerPosition < 0)
        {
            insertNewLayer(new IceLayer(layer, null , null));
        }
    }

    /** insert the layer right after the 'Start' layer in the z layer array list.
    *
    * @param layer the layer to insert.
    */
    private synchronized static void insertNewLayer(IceLayer layer)
    {
        // If Start is absent, getPlanPosition returns -1 and the layer goes to index 0, the front
        // of the list.
        int insertPoint = getPlanPosition("Start") + 1;
        layerPlanPosition.add(insertPoint, layer);
    }

    /**Return an Integer between 0-(layerPlanPosition.size() -1) that indicates the relative Z "height"
    * of this layer to the other layers, or -1 if the layer is not found.
    * @param layerName is The layer name to find on the layerPlanPosition list.
    */
    public synchronized static int getPlanPosition(String layerName)
    {
        // Scans linearly from index 0, so for a name that appears more than once the lowest index
        // is returned.
        int retInt = -1;
		IceLayer layer;
		for (int i = 0; i < layerPlanPosition.size(); i++)
		{
			layer = layerPlanPosition.get(i);
			if (layer.getLayerName().equals(layerName))
			{
				retInt = i;
				break;
			}
		}
        return retInt;
    }
    
    public static IceLayer getLayer(String layerName)
    {
    	IceLayer layer = null;
    	int position = getPlanPosition(layerName);
    	// Returns null when the name is not in the list.
    	if (position > -1 && position < layerPlanPosition.size()) layer = layerPlanPosition.get(position);
    	return layer;
    }
	
	public static void printValidChoices()
	{
		for (int i = 0; i < layerPlanPosition.size(); i++)
		{
			IceLayer layer = IceLayerDefinitions.layerPlanPosition.get(i);
			String layerName = layer.getLayerName();
			// Looks the position up by name rather than using i, so both entries of a repeated
			// name log the first index.
			int planPosition = IceLayerDefinitions.getPlanPosition(layerName);
			logger.trace("Layer Name: " + layerName + " Priority: " + planPosition);
		}
	}
}
