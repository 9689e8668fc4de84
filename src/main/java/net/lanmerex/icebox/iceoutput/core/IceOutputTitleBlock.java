/*
 * Builds a title block for plot output from an XML element. A block_filename child loads DXF
 * geometry into a Solution, and the Solution's layers become output nodes. The text_item,
 * date_item and entity_attribute_item children add text lines whose content comes from the current
 * solution's plot manager attributes. All nodes go into one queue in the order the children are
 * met, and once every child is read, the queue's combined bounding rectangle is stored for
 * getBounds. Attribute lookups and updates go through IceApp's current solution, so that solution
 * must exist before construction.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.DXFUtilities.DXFFile;
import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.legacy.LegacyDXFParser;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.StringUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IceOutputTitleBlock  {

    /**
     * Stays 0 unless a caller sets it; parsing never changes it.
     */
    private int blockId = 0;
    private DXFFile file;
    private Solution titleBlockSolution;
    /**
     * Holds everything this block draws, in the order parseBlock meets the XML children;
     * getBlockOutputNodes returns this list itself.
     */
    private ArrayList<IceOutputNode> titleBlockQueue = new ArrayList<IceOutputNode>();
    private ArrayList<IceOutputTextNode> textItems = new ArrayList<IceOutputTextNode>();
 
    /**
     * Read from left_clip, right_clip, top_clip and bottom_clip; each stays 0 when its element is
     * absent.
     */
    private float blockClipLeft = 0.0f;
    private float blockClipRight = 0.0f;
    private float blockClipTop = 0.0f;
    private float blockClipBottom = 0.0f;
    
    /**
     * Holds the corners from MathUtilities.calcAxisAlignedBoundingRectXY over all queued node
     * bounds, set at the end of each parseBlock.
     */
    private Point3f[] blockBounds = null;
    
    /**
     * Set after the first DXF load, so a later block_filename element sets file but reuses the
     * titleBlockSolution already parsed.
     */
    private boolean blockLoaded = false;
    
    
    /**
     * Parses at once, so the XML and current solution must be ready; malformed text in any numeric
     * element throws NumberFormatException out of here.
     */
    public IceOutputTitleBlock(NodeList blockNode) throws FileNotFoundException, IOException {
    	titleBlockQueue.clear();
    	textItems.clear();
    	
    	
    	parseBlock(blockNode);
    }
    
    
    
    public int getBlockId() {
        return blockId;
    }



    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }



	public ArrayList<IceOutputNode> getBlockOutputNodes() {
		return titleBlockQueue;
	}
	
	public Solution getTitleBlockSolution() {
		return titleBlockSolution;
	}

	
	public float getBlockClipBottom() {
        return blockClipBottom;
    }

    public float getBlockClipLeft() {
        return blockClipLeft;
    }

    public float getBlockClipRight() {
        return blockClipRight;
    }

    public float getBlockClipTop() {
        return blockClipTop;
    }
    
	/**
	 * Only the first node of the list is read. Its direct children are handled one by one, tag
	 * names are compared case-insensitively, and unknown tags are ignored.
	 */
	public void parseBlock(NodeList blockNodeList) throws FileNotFoundException, IOException {
		Node blockNode = blockNodeList.item(0);
		NodeList children = blockNode.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++) {
			Node nextNode = children.item(i);
			
			if (nextNode.getNodeName().equalsIgnoreCase("block_filename")) {
				// The element text is the DXF path, read in inches.
				file = new DXFFile(children.item(i).getTextContent(), Unit.inch);
				// Clearing drops anything queued by earlier children, so only text items placed
				// after block_filename in the XML survive.
				titleBlockQueue.clear();
				if (!blockLoaded) {
				    loadBlock();
				    blockLoaded = true;
				}
				// Layer nodes are rebuilt from titleBlockSolution on every block_filename, even
				// when no new file was loaded.
				createOutputNodes();
			}
			
			if (nextNode.getNodeName().equalsIgnoreCase("left_clip")) {
				blockClipLeft = Float.parseFloat(nextNode.getTextContent());
			}
			
			if (nextNode.getNodeName().equalsIgnoreCase("right_clip")) {
                blockClipRight = Float.parseFloat(nextNode.getTextContent());
            }
			
			if (nextNode.getNodeName().equalsIgnoreCase("top_clip")) {
                blockClipTop = Float.parseFloat(nextNode.getTextContent());
            }
			
			if (nextNode.getNodeName().equalsIgnoreCase("bottom_clip")) {
                blockClipBottom = Float.parseFloat(nextNode.getTextContent());
			}
			
			if (nextNode.getNodeName().equalsIgnoreCase("text_item")) {
			    parseTextItem(nextNode);
			}
			
			if (nextNode.getNodeName().equalsIgnoreCase("date_item")) {
			    parseDateItem(nextNode);
			}
			
			if (nextNode.getNodeName().equalsIgnoreCase("entity_attribute_item")) {
				parseEntityAttributeItem(nextNode);
			}
		}
		
		// Runs after all children so the bounds cover the text lines as well as the DXF geometry.
		updateBlockBounds();
	}
	
	/**
	 * An attribute_id child causes the joined value from all BasicILine entities to be written
	 * into the plot manager, but only if an attribute with that id already exists there. The
	 * whole item is then handed to parseTextItem.
	 */
	private void parseEntityAttributeItem(Node node) {
		NodeList itemNodes = node.getChildNodes();
		String itemValue = "";
		for (int i = 0; i < itemNodes.getLength(); i++) {
			Node nextNode = itemNodes.item(i);
			
			if(nextNode.getNodeName().equalsIgnoreCase("attribute_id")) {
				String itemID = nextNode.getTextContent();
				// Computed before the existence check, so the entities are scanned even when
				// nothing will be stored.
				itemValue = getAttributeValueAsStringFromEntities(itemID, BasicILine.class);
				
				if (IceApp.getCurrentSolution().getPlotManager().getAttributeObject(itemID) != null) {
					IceApp.getCurrentSolution().getPlotManager().modifyAttributeValue(itemID, itemValue);
				}
			}
			
		}
		
		// Runs after the update, so the text built from the same attribute_id shows the joined
		// value just stored.
		parseTextItem(node);
	}
	
	/**
	 * Joins the non-empty values of one attribute across the current solution's entities of the
	 * given type, separated by ", ", and returns "" when none has a value. Example: values "A", ""
	 * and "B" build "A, B, ", and cutting at the last comma (index 4) leaves "A, B".
	 */
	public String getAttributeValueAsStringFromEntities(String attributeId, Class<? extends EntityObject> entityType) {
	    List<? extends EntityObject> entities = IceApp.getCurrentSolution().getChildrenByClass(entityType, true, true);
	    String toReturn = "";
	    for(int i = 0; i < entities.size(); i++) {
	        String nextValue = entities.get(i).getAttributeValueAsString(attributeId, "");
	        if (nextValue != null && !"".equals(nextValue) ) {
	            toReturn += entities.get(i).getAttributeValueAsString(attributeId, "") + ", ";
	        }
	    }
	    // Every appended value ends in ", ", so the last comma is always the trailing separator
	    // even when a value holds commas of its own.
	    int k = toReturn.lastIndexOf(',');
	    if (k != -1) {
	        toReturn = toReturn.substring(0, k);
	    }
	    
	    return toReturn;
	}
	
	/**
	 * Turns one item into one or more text nodes stacked downward from its location. When a child
	 * is missing, the defaults are position (0, 0), size 1, and wrap 0 with abbreviation on.
	 */
	private void parseTextItem(Node node) {
        NodeList itemNodes = node.getChildNodes();
        float itemX = 0;
        float itemY = 0;
        float textSize = 1.0f;
        int wrapSize = 0;
        boolean abbreviation = true;
        String attributeId = "";
        for (int j = 0; j < itemNodes.getLength(); j++) {
        	Node nextNode = itemNodes.item(j);
        	if(nextNode.getNodeName().equalsIgnoreCase("location_x")) {
                    itemX = Float.parseFloat(nextNode.getTextContent());
            }
        
            if (nextNode.getNodeName().equalsIgnoreCase("location_y")) {
                    itemY = Float.parseFloat(nextNode.getTextContent());
            }
        
            if (nextNode.getNodeName().equalsIgnoreCase("attribute_id")) {
                    attributeId = nextNode.getTextContent();
            }
            
            if (nextNode.getNodeName().equalsIgnoreCase("text_size")) {
                    textSize = Float.parseFloat(nextNode.getTextContent());
            }
            
            if (nextNode.getNodeName().equalsIgnoreCase("wrap_size")) {
                // A negative wrap_size turns abbreviation off and uses its magnitude, so -20 means
                // wrap at 20 without abbreviating.
                int size = Integer.parseInt(nextNode.getTextContent());
                if (size < 0) {
                    abbreviation = false;
                }
                wrapSize = Math.abs(size);
            }
        }
        
        // One identity matrix is shared by every line of this item.
        Matrix4f transform = new Matrix4f();
        transform.setIdentity();
        
        Attribute attribute = IceApp.getCurrentSolution().getPlotManager().getAttributeObject(attributeId);
        // If the plot manager has no attribute with this id, the id text itself is printed.
        String remainingString = attributeId;
        if (attribute != null) {
        	remainingString = attribute.getValueAsString();
        }

        String wrappedString[] = StringUtilities.wrapText(remainingString, wrapSize, ';', abbreviation);
        // Each line sits textSize lower than the one before it: y 10 with size 2 and three lines
        // gives 10, 8 and 6.
        float yOffset = itemY;
        for (int i = 0; i < wrappedString.length; i++) {
            IceOutputTextNode textNode = new IceOutputTextNode(null, wrappedString[i], textSize, 1.0f, 0.0f, new Point3f(itemX, yOffset, 0.0f), transform);
            textNode.setVisible(true);
            textNode.calculate();
            
            titleBlockQueue.add(textNode);
            
            yOffset -= textSize;
        }
    }

    /**
     * Builds a single, unwrapped text node from an attribute value, falling back to the current
     * date when that value is empty.
     */
    private void parseDateItem(Node node) {
        NodeList itemNodes = node.getChildNodes();
        String name = "";
        float itemX = 0.0f;
        float itemY = 0.0f;
        float textSize = 1.0f;
        String attributeId = "";
        for (int j = 0; j < itemNodes.getLength(); j++) {
            Node nextNode = itemNodes.item(j);
            if(nextNode.getNodeName().equalsIgnoreCase("location_x")) {
                itemX = Float.parseFloat(nextNode.getTextContent());
            }
        
            if (nextNode.getNodeName().equalsIgnoreCase("location_y")) {
                itemY = Float.parseFloat(nextNode.getTextContent());
            }
            
            if (nextNode.getNodeName().equalsIgnoreCase("text_size")) {
                textSize = Float.parseFloat(nextNode.getTextContent());
            }
            if (nextNode.getNodeName().equalsIgnoreCase("attribute_id")) {
                attributeId = nextNode.getTextContent();
            }
        }
        
        Matrix4f transform = new Matrix4f();
        transform.setIdentity();

        Attribute a = IceApp.getCurrentSolution().getPlotManager().getAttributeObject(attributeId);
        String remainingString = attributeId;
        
        if (a != null) {
            remainingString = a.getValueAsString();
        }
        
        String dateString = remainingString;
        // An empty value is replaced by the date and time of this call, in the short date and time
        // style DateFormat.getInstance gives for the default locale.
        if (dateString.isEmpty()) {
		    Date today = new Date(System.currentTimeMillis());
	        DateFormat simpleDate = SimpleDateFormat.getInstance();
		    dateString = simpleDate.format(today);
		    dateString.trim();
        }
                
        IceOutputTextNode textNode = new IceOutputTextNode(null, name + dateString, textSize, 1.0f, 0.0f, new Point3f(itemX, itemY, 0.0f), transform);
        textNode.setVisible(true);
        textNode.calculate();
        
        titleBlockQueue.add(textNode);
    }
	
	
	/**
	 * Needs file from a block_filename element; without it, titleBlockSolution stays null.
	 */
	public void loadBlock() throws IOException, FileNotFoundException {
		if (file != null) {
			LegacyDXFParser parser = new LegacyDXFParser(file, null, null);
			
			titleBlockSolution = parser.getDXFSolution(file.getFile().length(), 0.0f);
		}
	}
	
	/**
	 * Groups the nodes made from titleBlockSolution by layer name. Each layer gets a black layer
	 * node, and the queue receives that layer node followed by the same child nodes, so children
	 * are reachable both through the layer node and straight from the queue. Layer order follows
	 * HashMap iteration and is not fixed.
	 */
	public void createOutputNodes() {
	    HashMap<String, ArrayList<IceOutputNode>> dataLayers = new HashMap<String, ArrayList<IceOutputNode>>();
	    IceOutputPreviewCanvas.createNodes(titleBlockSolution, dataLayers, true);
	    
	    for (String layerName : dataLayers.keySet()) {
	        IceOutputLayerNode layerNode = new IceOutputLayerNode(layerName);
	        layerNode.setColor(Color.BLACK);
	        ArrayList<IceOutputNode> children = dataLayers.get(layerName);
	        layerNode.setChildren(children);
	        titleBlockQueue.add(layerNode);
	        titleBlockQueue.addAll(children);
	    }
	}
	
	
	/**
	 * Marks every queued node visible and takes two corners from each node's four-value bounds,
	 * skipping nodes that report null. It then stores the axis-aligned rectangle around all those
	 * points.
	 */
	public void updateBlockBounds() {
	    Vector<Point3f> boundedPoints = new Vector<Point3f>();
        for(IceOutputNode node : titleBlockQueue) {
            node.setVisible(true);
            float[] bounds = node.getBounds();
            if (bounds != null) {
                boundedPoints.add(new Point3f(bounds[0], bounds[1], 0.0f));
                boundedPoints.add(new Point3f(bounds[2], bounds[3], 0.0f));
            }
        }

        blockBounds = MathUtilities.calcAxisAlignedBoundingRectXY(boundedPoints);
	}
	
	public ArrayList<IceOutputTextNode> getBlockDataNodes() {
	    return textItems;
	}
	
	public Point3f[] getBounds() {
		return blockBounds;
	}
}
