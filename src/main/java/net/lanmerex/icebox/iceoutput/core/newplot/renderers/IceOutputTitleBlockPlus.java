package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.iceoutput.core.IceOutputLayerNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputTextNode;
import net.lanmerex.icelib.main.DXFUtilities.DXFAttribute;
import net.lanmerex.icelib.main.DXFUtilities.DXFFile;
import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.legacy.LegacyDXFParser;
import net.lanmerex.icelib.main.PlotManager;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.StringUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;

import org.apache.log4j.Logger;

/**
 * Populates the DXF model information to the TitlePlot
 */
public class IceOutputTitleBlockPlus
{
    /** Log4j logger */
    private static Logger logger = Logger.getLogger(IceOutputTitleBlockPlus.class);
    /** Prompt for left border clip */
    private static String ICE_TB_LEFT_CLIP = "ICE_TB_LEFT_CLIP";
    /** Prompt for right border clip */
    private static String ICE_TB_RIGHT_CLIP = "ICE_TB_RIGHT_CLIP";
    /** Prompt for top border clip */
    private static String ICE_TB_TOP_CLIP = "ICE_TB_TOP_CLIP";
    /** Prompt for bottom border clip */
    private static String ICE_TB_BOTTOM_CLIP = "ICE_TB_BOTTOM_CLIP";
    /**what makes the text line break in the DXF **/
    private static String REGEX_TEXT_DELIMITER = "\\\\n";
    /** is this one of the built in?*/
    private boolean builtIn;
    /**DXF file that holds the title block DXF**/
    private DXFFile file;
    /**The location of the DXF file**/
    private File dxfFile;
    /**The TitleBlock template object**/
    private BuiltInTemplate builtInTemplate;
    /**The built in template list*/
    private List<BuiltInTemplate> builtInTemplateList;
    /** Holds the current title block DXF solution */
    private Solution titleBlockSolution;
    /** Holds attributes for DXF file (if any are in the DXF file) */
    private Map<String, TitleBlockAttribute> titleBlockAttributes = new LinkedHashMap<String, TitleBlockAttribute>();
    /** Holds all the local PlotObjects of the titleplot */
    private ArrayList<IceOutputNode> titleBlockOutputNodes = new ArrayList<IceOutputNode>();
    /** Holds the IceOutputTextNodes for attributes */
    private ArrayList<IceOutputNode> titleBlockAttributeOutputNodes = new ArrayList<IceOutputNode>();
    /** The position of the clip line for the left side of the Block */
    private float blockClipLeft = 0f;
    /** The position of the clip line for the right side of the Block */
    private float blockClipRight = 0f;
    /** The position of the clip line for the top of the Block */
    private float blockClipTop = 0f;
    /** The position of the clip line for the bottom of the Block */
    private float blockClipBottom = 0f;
    /** The bounds for the Block */
    private Point3f[] blockBounds = null;
    
    /**
     * Constructor accepting the titleblock file to use
     * 
     * @param dxfFile
     *            TitleBlock dxfFile that will make up the title
     *@param builtIn true if the titleblock is one of the built in ones
     * 
     * @throws IOException
     *             in case the titleBlock couldn't be read on creation
     */
    public IceOutputTitleBlockPlus(File dxfFile, boolean builtIn)
            throws FileNotFoundException, IOException
    {
        this.titleBlockAttributes.clear();
        this.titleBlockOutputNodes.clear();
        this.titleBlockAttributeOutputNodes.clear();
        
        // Parsing fills every field, so the collections must be empty before it runs.
        parseTitleBlockTemplate(dxfFile, builtIn);
    }
    
    /**
     * Loads a title block and returns it
     * @param dxfFile the title block DXF file
     * @param builtIn true if the titleblock is one of the built in ones
     * @return the loaded titleBlock object
     * @throws TitleBlockException
     */
    public static IceOutputTitleBlockPlus loadTitleBlock(File dxfFile, boolean builtIn)
        throws TitleBlockException
    {
        // FileNotFoundException is caught before IOException because it is a subclass; the reverse
        // order does not compile.
        try
        {
            return new IceOutputTitleBlockPlus(dxfFile, builtIn);
        }
        catch (FileNotFoundException e)
        {
            throw new TitleBlockException("Titleblock file not found.", e);
        }
        catch (IOException e)
        {
            throw new TitleBlockException("I/O error during loading titleblock file.", e);
        }
    }
    
    /**
     * Loads the titleBlock DXF as a DXF solution
     * @throws IOException
     */
    private void parseTitleBlockTemplate(File dxfFile, boolean builtIn) throws FileNotFoundException, IOException
    {
        //store the information about the creation
        this.builtIn = builtIn;
        this.dxfFile = dxfFile;
        
        // The DXF is read in inches.
        this.file = new DXFFile(dxfFile, Unit.inch);
        if (this.file != null)
        {
            LegacyDXFParser tbParser = new LegacyDXFParser(this.file, null, null);
            float dxfScale = 0.0f;
            this.titleBlockSolution = tbParser.getDXFSolution(this.file.getFile().length(), dxfScale);
            
            //hide the progress window once parsing is done
            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.LOAD_DXF);
            
            //get the attributes that are in this DXF
            getAttributesFromDXFFile(tbParser);
                
            //synchronize the values of the local attribs with the Model's tbAttribs
            synchronizeValuesBetweenTitleBlockAndGlobalProperties(true);
            
        }
        //create the local output objects for the titleplot
        createOutputNodes();
        
        //get the clip values from the DXF properties
        getClipValues();
        
        // initialize the block bounds with all the plot points of model
        updateBlockBounds();
    }
    
    /**
     * Gets the clip values for this IceOutputModel's titleBlock
     */
    private void getClipValues()
    {
        blockClipLeft = getClipValue(ICE_TB_LEFT_CLIP);
        blockClipRight = getClipValue(ICE_TB_RIGHT_CLIP);
        blockClipTop = getClipValue(ICE_TB_TOP_CLIP);
        blockClipBottom = getClipValue(ICE_TB_BOTTOM_CLIP);
    } // end of getClipValues()
    
    /**
     * Returns the floating point number value of the attribute whose name is clipName Return 0 if an exception occurs
     * 
     * @param clipName
     *            eg. ICE_TB_LEFT_CLIP
     * @return the attribute value as a float
     */
    private float getClipValue(String clipName)
    {
        // A missing clip attribute yields 0. A non-numeric one also yields 0 and shows one error
        // dialog per bad clip.
        float clipValue = 0;
        String clipString = "";
        try
        {
            TitleBlockAttribute tbAttribute = this.titleBlockAttributes.get(clipName);
            if (tbAttribute != null)
            {
                clipString = tbAttribute.getAttributeValue();
                clipValue = Float.parseFloat(clipString);
            }
        }
        catch (NumberFormatException ex)
        {
            IceOptionPane.showMessageDialog(null, "The value of a clip has to be a number.", "Clip Error",
                    JOptionPane.ERROR_MESSAGE);
            logger.error("Error occurred when reading clip values", ex);
        }
        
        return clipValue;
    } // end of getClipValue()
    
    /**
     * Get all DXF attributes in the specified DXF
     * @param tbParser parser that has parsed the TitleBlock
     */
    private void getAttributesFromDXFFile(LegacyDXFParser tbParser)
    {
        List<DXFAttribute> dxfAttribs = tbParser.getAttributes();
        // A null or empty list leaves the attribute map unchanged.
        if (dxfAttribs != null  &&  dxfAttribs.size() > 0)
        {
            // for each TitleBlock attribute in the DXF, make a TitleBlockAttribute object for it
            for (DXFAttribute dxfAttrib : dxfAttribs)
            {
                // Clip detection ignores case, while getClipValue looks up the exact upper-case
                // id.
                boolean isClipAttrib = isClipAttribute(dxfAttrib.getId());
                
                // Text size is twice the DXF height, e.g. a height of 0.125 gives 0.25.
                TitleBlockAttribute tbAttrib = 
                    new TitleBlockAttribute(
                        dxfAttrib.getId(),
                        dxfAttrib.getPrompt(),              //keep in mind the prompt may be null
                        dxfAttrib.getValue(),               //keep in mind the value is the actual default value
                        isClipAttrib,
                        dxfAttrib.getInsertPoint().x,
                        dxfAttrib.getInsertPoint().y,
                        //the DXF height is doubled to get the displayed text size
                        dxfAttrib.getHeight() * 2.0f,
                        0,
                        false);
                
                // A duplicate id replaces the earlier attribute but keeps the earlier insertion
                // position in the LinkedHashMap.
                titleBlockAttributes.put(dxfAttrib.getId(), tbAttrib);
            } // end of for (every DXF attribute in the TitleBlock DXF)
        } // end of if (DXF attribs exist)
    } // end of getAttributesFromDXFFile()
    
    /** 
     * Automatically synchronizes all the values of the titleBlocks attributes and the properties
     * of the IcE EDGE application
     */
    public void synchronizeValuesBetweenTitleBlockAndGlobalProperties(boolean attribToProps)
    {
        // No plot manager means nothing is synchronized in either direction.
        PlotManager pm = IceApp.getCurrentSolution().getPlotManager();
        if (pm == null)
        {
            return;
        }
        
        // for each of the local attribute
        for (TitleBlockAttribute tbAttr : titleBlockAttributes.values())
        {
            // get the IceApp Attribute object for this
            Attribute attrObj = pm.getAttributeObject(tbAttr.getAttributeId());
            // Title block attributes with no matching application attribute are left unchanged.
            if (attrObj == null)
            {
                continue;
            }
            
            // true copies the application value into the title block attribute; false copies the
            // title block value to the application attribute. A null value never overwrites.
            if (attribToProps)
            {
                String propVal = attrObj.getValueAsString();
                if (propVal != null)
                {
                    tbAttr.setAttributeValue(propVal);
                }
            }
            else
            {
                String attrVal = tbAttr.getAttributeValue();
                if (attrVal != null)
                {
                    attrObj.setCurrentValueAsString(attrVal);
                }
            }
        }
    } // end of synchronizeValuesBetweenTitleBlockAndGlobalProperties()
    
    /**
     * Determines whether it is a clip attribute or not
     * 
     * @param id
     *            of an attribute to check
     * @return true - if id is one of the clip attributes
     */
    private boolean isClipAttribute(String id)
    {
        // Comparison ignores case, so "ice_tb_left_clip" also counts as a clip.
        if (id.equalsIgnoreCase(ICE_TB_RIGHT_CLIP))
        {
            return true;
        }
        else if (id.equalsIgnoreCase(ICE_TB_LEFT_CLIP))
        {
            return true;
        }
        else if (id.equalsIgnoreCase(ICE_TB_BOTTOM_CLIP))
        {
            return true;
        }
        else if (id.equalsIgnoreCase(ICE_TB_TOP_CLIP))
        {
            return true;
        }
        return false;
    } // end of isClipAttribute()
    
    /**
     * Copy all the CAD entities into the titleBlockOutputObjects in an IceOutputLayer container for each layer
     *
     */
    private void createOutputNodes()
    {
        // create title block output objects from titleBlockSolution
        HashMap tempLayerMap = new HashMap<>();
        // createNodes fills the raw map with layer names as keys and lists of child nodes as
        // values. Other types there would fail the casts below with ClassCastException.
        IceOutputModel.createNodes(titleBlockSolution, tempLayerMap, true, new ArrayList<>());
        for (String layerName : (Set<String>) tempLayerMap.keySet())
        {
            // note: you can assume that if you are in the map then you are in the layer
            IceOutputLayerNode node = new IceOutputLayerNode(layerName);
            // Every layer node is set to black.
            node.setColor(Color.BLACK);
            ArrayList<IceOutputNode> childNodes = (ArrayList<IceOutputNode>) tempLayerMap.get(layerName);
            node.setChildren(childNodes);
            
            this.titleBlockOutputNodes.add(node);
            // Both the layer node and its children are added, so updateBlockBounds sees every
            // child directly.
            this.titleBlockOutputNodes.addAll(childNodes);
        }
    } // end of createOutputNodes()
	
	
	/**
	 * Rebuilds the attribute text nodes from scratch, then re-reads the clip values so edited clip
	 * attributes take effect.
	 */
	public void createOutputTextNodesForAttributes()
	{
	    // Clearing first keeps repeated calls from duplicating nodes.
	    this.titleBlockAttributeOutputNodes.clear();
		String val = "";
		
		for( String name : titleBlockAttributes.keySet() )
		{
			val = titleBlockAttributes.get(name).getAttributeValue();
			
			if( val == null )
			{
				val = "";
			}
			
			createOutputTextNodeForAttribute(titleBlockAttributes.get(name));
		}
		
		getClipValues();
		
	} // end of createOutputTextNodesForAttributes()
	
	/*
	 *  Creates IceOutputTextNodes, one per text line, for the given TitleBlockAttribute  
	 */
	private void createOutputTextNodeForAttribute( TitleBlockAttribute tba )
	{
		// Clip attributes only carry numbers and never produce text.
		if( tba.isClipAttribute() )
			return;
				
		Matrix4f matrix = new Matrix4f();
		matrix.setIdentity();
		
		// The value is split at a literal backslash followed by n.
		String[] sa = StringUtilities.wrapText(tba.getAttributeValue(), REGEX_TEXT_DELIMITER, true);

		float startY = tba.getLocationY();
		for (int i = 0; i < sa.length; i++)
		{

		    // All lines of one attribute share the same identity matrix instance.
		    IceOutputTextNode obj = new IceOutputTextNode(null, sa[i], tba.getTextSize(), IceOutputModel.CAD_TEXT_SIZE_FACTOR, 0, new Point3f(tba.getLocationX(), startY, 0), matrix);
		    obj.setVisible(true);
		    obj.calculate();
			this.titleBlockAttributeOutputNodes.add(obj);

			// Each line sits one text size below the previous one; y = 10 with size 0.25 places
			// three lines at 10, 9.75 and 9.5.
			startY -= tba.getTextSize();
		}
		
	} // end of createOutputTextNodeForAttribute()
	
	/**
	 * Bounds come only from non-text nodes, so attribute text never enlarges the block. Every node
	 * is made visible as a side effect.
	 */
	public void updateBlockBounds()
	{
	    Vector<Point3f> allXYPoints = new Vector<Point3f>();
		float[] bounds = null;
		Point3f pt0 = null;
		Point3f pt1 = null;
		
		// collect the corner points of all non-text nodes
        for (IceOutputNode node : titleBlockOutputNodes)
        {
            node.setVisible(true);
            bounds = node.getBounds();
            if (bounds != null && !(node instanceof IceOutputTextNode))
            {
                // Indices 0,1 and 2,3 are taken as two opposite corners of the node.
                allXYPoints.add(new Point3f(bounds[0], bounds[1], 0));
                allXYPoints.add(new Point3f(bounds[2], bounds[3], 0));
            }
    	}
    	
		blockBounds = MathUtilities.calcAxisAlignedBoundingRectXY(allXYPoints);

		// Shrinks the rectangle by 0.2 on each side, e.g. (0,0)-(34,22) becomes
		// (0.2,0.2)-(33.8,21.8). The points are changed in place.
		float smallFix = 0.2f;
		
		pt0 = blockBounds[0];
		pt0.x += smallFix; 
		pt0.y += smallFix;
		
		pt1 = blockBounds[1];
		pt1.x -= smallFix; 
		pt1.y -= smallFix;

	} // end of updateBlockBounds()
	
    /**
     * Returns the internal array, so changes made by a caller alter this block's bounds.
     */
    public Point3f[] getBounds()
    {
        return blockBounds;
    }
    
    public float getBlockClipBottom()
    {
        return blockClipBottom;
    }
    
    public float getBlockClipLeft()
    {
        return blockClipLeft;
    }
    
    public float getBlockClipRight()
    {
        return blockClipRight;
    }
    
    public float getBlockClipTop()
    {
        return blockClipTop;
    }
    
    /**
     * Manually set clip values are overwritten the next time createOutputTextNodesForAttributes
     * runs.
     */
    public void setBlockClipLeft(float blockClipLeft)
    {
        this.blockClipLeft = blockClipLeft;
    }
    
    public void setBlockClipRight(float blockClipRight)
    {
        this.blockClipRight = blockClipRight;
    }
    
    public void setBlockClipTop(float blockClipTop)
    {
        this.blockClipTop = blockClipTop;
    }
    
    public void setBlockClipBottom(float blockClipBottom)
    {
        this.blockClipBottom = blockClipBottom;
    }
    
    public ArrayList<IceOutputNode> getTitleBlockAttributeOutputNodes()
    {
        return this.titleBlockAttributeOutputNodes;
    }
    
    /**
     * Returns the titleBlocks attributes
     * @return map of the attributes of the ACTIVE titleBlock template
     */
    public Map<String, TitleBlockAttribute> getTitleBlockAttributes()
    {
        // Returns the live map, so changes affect later synchronizing and text node creation.
        return titleBlockAttributes;
    }

    /**Returns the titleBlocks DXFSolution objects that are converted into TB IceOutputObjects*/
    public ArrayList<IceOutputNode> getBlockOutputNodes()
    {
        return titleBlockOutputNodes;
    }

    /**
     * Null until setBuiltInTemplate is called; the constructor never sets it.
     */
    public BuiltInTemplate getBuiltInTemplate()
    {
        return builtInTemplate;
    }

    public void setBuiltInTemplate(BuiltInTemplate builtInTemplate)
    {
        this.builtInTemplate = builtInTemplate;
    }

    public boolean isBuiltIn()
    {
        return builtIn;
    }

    public void setBuiltIn(boolean builtIn)
    {
        this.builtIn = builtIn;
    }

    public File getDxfFile()
    {
        return dxfFile;
    }

    /**
     * Null until setBuiltInTemplateList is called.
     */
    public List<BuiltInTemplate> getBuiltInTemplateList()
    {
        return builtInTemplateList;
    }

    public void setBuiltInTemplateList(List<BuiltInTemplate> builtInTemplateList)
    {
        this.builtInTemplateList = builtInTemplateList;
    }
    
    
}
