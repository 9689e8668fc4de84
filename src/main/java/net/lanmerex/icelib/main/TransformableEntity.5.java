package net.lanmerex.icelib.main;
import com.dalmedex.icebox.canvas2d.elevations.Basic2DElevationProvisionalDrawContext;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceDraw2DElevationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceDraw2DProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.SuperShapeAspectUtilities;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collection;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTPlanNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTQuestionNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTWarningNode;
import net.lanmerex.icebox.canvas2d.Ice2DHighlighterNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightGVTNode;
import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DNamedPointNode2;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DTriggerDebugNode;
import net.lanmerex.icebox.canvas2d.NamedPointFormatter;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BoxPainter;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable3D;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerFormatter;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.basemodule.util.SnapHost;
import net.dalmedex.icecore.basemodule.util.entitypainting.EntityPaintable;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;

/**
 * Entity with its own 2D plan and elevation nodes and a 3D branch. Cut detaches the 2D nodes but
 * keeps them for reuse, destroy drops them, and destroy3D detaches the 3D groups under the view
 * write lock.
 */
public class TransformableEntity extends TypeableEntity implements MaterialApplicable, TransformableInterface, LODable, SnapGuest, SnapHost, Customizable, Paintable3D, TriggerUser 
{
    ////////////////////////////
    //#Debug Properties
    /////////////////////////////
    private static Logger logger = Logger.getLogger(TransformableEntity.class);
    //#End Debug Properties
    
    ////////////////////////////
    //#Members
    /////////////////////////////
    
    //Visual Rep & Selection - 2D
    protected Color selectedColor = Color.YELLOW;
    public Ice2DCubeNode boundingCubeNode;
    protected Ice2DCubeNode selectionCubeNode;
    protected Ice2DShapeNode shapeNode;
    protected Ice2DGVTPlanNode gvtPlanNode;
    private Ice2DNode lw2dNode;
    protected IceMaterial myIceMaterial;
    protected Ice2DTriggerDebugNode triggerIndicatorPointsNode;
    protected Ice2DTriggerDebugNode triggerSpacePointsNode;
    protected Ice2DNamedPointNode2 namedPointsNode2;
    protected Ice2DHighlighterNode selectionHighlighter;

    //Visual Rep, Selection, Etc.  - 3D
    public IceBranchGroup iceBranch = null;
    @Deprecated
    public TransformGroup entityDebugTG;
    
    protected Ice2DGVTWarningNode warningNode;

    //Asset
    protected BoundingCube boundingCube = new BoundingCube();
    private Ice2DTextNode customText;
    protected EntityPaintable debugAssetContext = null;


    private IceDimension iceDimension;
	private Collection<TransformableDelegate> transformableDelegates;

	protected Ice2DMultipleTextNode tagNode;
    
    @Deprecated
    private TransformGroup extraSelectionEntitiesGroup = null;
    private BoxPainter boxPainter;
    private Collection<Ice2DGVTQuestionNode> questionNodes  = null;
    
    private String customElevationLayerName;


	protected Ice2DPaintableNode elevation2DNode;

    private Ice2DTextNode dimensionText;
    @Deprecated
    private Ice2DTextNode skuText;
    
    ////////////////////////////
    //#End Members
    /////////////////////////////

    protected final String get3DCadBlockFileName()
    {
        String result = null;

        // Null when there is no current option.
        if (getCurrentOption() != null)
        {
            result = getCurrentOption().get3DCadBlockFileName();
        }

        return result;
    }

    protected final String get3DCadBlockPath()
    {
        String result = null;
        if (getCurrentOption() != null)
        {
            result = getCurrentOption().get3DCadBlockPath();
        }

        return result;
    }

    protected String get2DCadBlockPathAndFile()
    {
        return validateCadPath(get2DCadBlockPath(), get2DCadBlockFileName());
    }

    protected final String get3DCadBlockPathAndFile()
    {
        return validateCadPath(get3DCadBlockPath(), get3DCadBlockFileName());
    }

    /**
     * Path and filename are joined as given, so path must already end with its separator. When
     * that file is missing, or is a directory, the result is the current path plus path alone,
     * with no filename.
     */
    private String validateCadPath(String path, String filename)
    {
        String result;
        File testDir = new File(path + filename);
        if (!testDir.exists() || !testDir.isFile())
        {
            result = IceFileUtilities.getCurrentPath() + path;
        }
        else
        {
            result = testDir.getAbsolutePath();
        }
        return result;
    }

    public String getCadPathAttributeName()
    {
        return "CAD_Path";
    }
    
    @Deprecated
    protected void drawBoundingCubeNode(Ice2DContainer container)
    {
    	// Runs only when verbose boxes are on. The existing node is reused and updated, and the
    	// containsNode check keeps it from being added twice.
    	if (IceBoxApp.VERBOSE_BOXES)
    	{
    		if (boundingCubeNode == null)
    		{
    			boundingCubeNode = new Ice2DCubeNode("Box Debug", this, getEntWorldSpaceMatrix());
    		}
    		else 
    		{
    			boundingCubeNode.initCorners(boundingCube, getEntWorldSpaceMatrix());
    			boundingCubeNode.setEntity(this);
    			boundingCubeNode.setMatrix(getEntWorldSpaceMatrix());
    		}
    		if (!container.containsNode(boundingCubeNode))
    		{
    			container.add(boundingCubeNode);
    		}
    	}
    }
    


    //selection stuff
    public void drawSelectionCubeNode(Ice2DContainer container, String layerName)
    {
        // Every call creates a new node and stores it in the field, in place of the one held
        // before.
        selectionCubeNode = new Ice2DCubeNode(layerName, this, getEntWorldSpaceMatrix());
        container.add(selectionCubeNode);
        selectionCubeNode.setColor(selectedColor);
    }
    
    public void drawSelectionCircleNode(Ice2DContainer container, String layerName)
    {
        selectionCubeNode = new Ice2DCubeNode(layerName, this, getEntWorldSpaceMatrix());//a cube node stands in for the circle
        container.add(selectionCubeNode);
        selectionCubeNode.setColor(selectedColor);
    }

	public void setCustomElevationLayerName(String customElevationLayerName)
	{
		this.customElevationLayerName = customElevationLayerName;
	}

	public String getCustomElevationLayerName()
	{
		return customElevationLayerName;
	}


	@Override
	public void draw2DElevation(int layer, Ice2DContainer container, boolean boxAtDistance, SolutionSetting debugSetting)
	{
		IceDraw2DElevationProvisoryAspect aspect = findAspect(IceDraw2DElevationProvisoryAspect.class);
		
		if (aspect != null)
		{
			Basic2DElevationProvisionalDrawContext context = new Basic2DElevationProvisionalDrawContext(layer, container, boxAtDistance, debugSetting);

			// Marks this thread as inside a host call while the aspect draws. The matching end
			// sits in finally, so an exception from draw never leaves the marker set.
			HostEntityCallOnThread.beginHostCall();

			try
			{
				aspect.draw(context);
			}
			finally
			{
				HostEntityCallOnThread.endHostCall();
			}
		}
	}

    public String getSvgElevationPathAttributeKey(Ice2DContainer container)
    {
        return "SVG_Elevation_Path";
    }

    public String getSvgElevationFileAttributeKey(Ice2DContainer container)
    {
        return "SVG_Elevation_File";
    }

    protected String getSVGElevationLayerName()
    {
        return "Face Mount Elevation Tiles";
    }

	private void setupNamedPoints()
	{
	   // Adds the SVG_ELEV point at the local origin, (0, 0, 0).
	   addNamedPoint("SVG_ELEV", new Point3f());
	}

	public boolean useSvgElevation()
	{
		// The check ignores case, so "TRUE" counts. A missing attribute gives false.
		return "true".equalsIgnoreCase(getAttributeValueAsString("Use_SVG_Elevation"));
	}

	protected BufferedImage getElevationImageAppliedFinish(Ice2DContainer container)
	{
		BufferedImage result = null;
		BasicMaterialEntity relatedMaterialEntity = null;
		String texturePath = null;
		String elevationName = getElevationBufferedImageFileName();

		// With no elevation filename the result is null. With no material child, texturePath stays
		// null.
		if (elevationName != null)
		{
			relatedMaterialEntity = (BasicMaterialEntity) getChildByInterface(BasicMaterialEntity.class);

			if (relatedMaterialEntity != null)
			{
				texturePath = relatedMaterialEntity.getTextureFilePath() + relatedMaterialEntity.getTextureFileName();
			}
			
			result = GuiUtilities.getBufferedImageAppliedFinish(container, elevationName, texturePath);
		}
       	return result;
	}

	protected BufferedImage getElevationImage(Ice2DContainer container)
	{
		BufferedImage result = null;
    	   
       	String materialKey = getMaterialKey();
       	
		if (materialKey != null)
		{
			// With no material key the field keeps whatever material was set before, and that
			// material is still used below.
			myIceMaterial = getIceMaterial(materialKey);
		}
       	
       	// Lookup order: the material's texture map, cached under the map name, then the elevation
       	// file, cached under the file name.
       	if (myIceMaterial != null)
       	{
       		String textureMapName = myIceMaterial.getTextureMapName();

	       	result = container.getBufferedImage(textureMapName);
	       	
	       	if (result == null)
	       	{
	        	result = GuiUtilities.createNewElevationImage(container, textureMapName, 1.0f, 1.0f, 0.0f);
	        	container.addBufferedImage(textureMapName, result);
	       	}
       	}
		
       	
       	if (result == null)
       	{
           	String elevationName = getElevationBufferedImageFileName();
           	
           	if (elevationName != null)
           	{
           		result = container.getBufferedImage(elevationName);
           	}
           	
           	if (result == null)
           	{
           		if (elevationName != null)
           		{
    	        	try
    	        	{
    	        		result = GuiUtilities.createBufferedImage(elevationName);
    	        	}
    	        	catch (Exception e)
    	        	{
    	        		System.out.println("Automatically Generated Exception Log(TransformableEntity.java,2855)[" + e.getClass() + "]: " + e.getMessage());
    	        		logger.error("Exception trying to create buffered image for: " + getOptionId());
    					e.printStackTrace();
    				}
    	
    				// A failed load is not cached, so the next call tries again.
    				if (result != null)
    				{
    					container.addBufferedImage(elevationName, result);
    				}
           		}
           	}
       	}

       	return result;
	}

    /**
     * The attribute keys are the same ones returned by getSvgElevationPathAttributeKey and
     * getSvgElevationFileAttributeKey. Returns null when the option gives no filename.
     */
    protected String getElevationBufferedImageFileName() {
    	String result = null;
        result = currentOption.getSVGElevationFilename("SVG_Elevation_Path", "SVG_Elevation_File");

		if (result != null)
		{
			return result;
		}

        return null;
    }

    @Override
    public void clearNamedPointsHashMap()
    {
        super.clearNamedPointsHashMap();
    }
    
    @Deprecated
    public void drawNamedPointsDebug(Ice2DContainer container2D)
    {
    }
    
    @Deprecated
    public void drawTriggerIndicatorsDebug(Ice2DContainer container2D, Collection<? extends TriggerFormatter> triggerIndicatorPoints)
    {
        // Any earlier node is detached first. A null collection leaves no trigger node in the
        // container.
        if(triggerIndicatorPointsNode != null)
        {
        	triggerIndicatorPointsNode.removeFromParent();
        }
        if (triggerIndicatorPoints != null)
        {
	        // Identity matrix: trigger points are drawn with no entity transform, while named
	        // points below use the entity world matrix.
	        Matrix4f matrix4f = new Matrix4f();
	        matrix4f.setIdentity();
	        triggerIndicatorPointsNode = new Ice2DTriggerDebugNode("Trigger Indicators", this, matrix4f, triggerIndicatorPoints);
	        if (triggerIndicatorPointsNode.getParent() == null)
	        {
	        	container2D.add(triggerIndicatorPointsNode);
	        }
        }
    }
    
    @Deprecated
    public void drawTriggerSpaceDebug(Ice2DContainer container2D, Collection<? extends TriggerFormatter> triggerSpacePoints)
    {
        if(triggerSpacePointsNode != null)
        {
            triggerSpacePointsNode.removeFromParent();
        }
        if (triggerSpacePoints != null)
        {
	        Matrix4f matrix4f = new Matrix4f();
	        matrix4f.setIdentity();
	        triggerSpacePointsNode = new Ice2DTriggerDebugNode("Trigger Spaces", this, matrix4f, triggerSpacePoints);
	        if (triggerSpacePointsNode.getParent() == null)
	        {
	        	container2D.add(triggerSpacePointsNode);
	        }
        }
    }
    
    public void drawNamedPointDebug(Ice2DContainer container2D, Collection<? extends NamedPointFormatter> namedPoints)
    {
        // Any earlier node is detached first. A null collection leaves no named point node in the
        // container.
        if(namedPointsNode2 != null)
        {
            namedPointsNode2.removeFromParent();
        }
        if (namedPoints != null)
        {
	        namedPointsNode2 = new Ice2DNamedPointNode2("Named Points 2", this, getEntWorldSpaceMatrix(), namedPoints);
	        if (namedPointsNode2.getParent() == null)
	        {
	        	container2D.add(namedPointsNode2);
	        }
        }
    }

    protected void drawLightGVTPlan(int drawOrder, Ice2DContainer container)
    {
    	final IceGVTObject icePlanGVTObject = getIcePlanGVTObject();
    	if (icePlanGVTObject != null)
    	{
			// Only a light GVT node is reused; any other kind of node held in lw2dNode is detached
			// and replaced with a new light node.
			if (lw2dNode != null && lw2dNode instanceof Ice2DLightGVTNode)
			{
				Ice2DLightGVTNode icePIGVTNode = (Ice2DLightGVTNode)lw2dNode;

				// The GVT is reset only when it differs by equals, not by reference.
				if (!((Object)icePIGVTNode.getGVT()).equals(icePlanGVTObject))
				{
					icePIGVTNode.setGVT(icePlanGVTObject);
				}				
				
				if (!container.containsNode(icePIGVTNode))
				{
					container.add(icePIGVTNode);
				}
				// Pseudo matrices are reset on every draw, even when the node and GVT are
				// unchanged.
				icePIGVTNode.resetPseudoMatrices();
			}
			else
			{
				if (lw2dNode != null)
				{
					lw2dNode.removeFromParent();
					lw2dNode = null;
				}
				lw2dNode = getNewIce2DLightGVTNode(icePlanGVTObject, this, getLayerName());
				container.add(lw2dNode);
			}
    	}
    	else
    	{
    		if (lw2dNode != null)
    		{
    			lw2dNode.removeFromParent();
    			lw2dNode = null;
    		}
    	}
    	
    	// The extra plan node is drawn whether or not a GVT object exists.
    	drawExtraGVTPlanNode(drawOrder, container);
    }

    public void drawLightGVTPlanPublic(int drawOrder, Ice2DContainer container)
    {
	    this.drawLightGVTPlan(drawOrder, container);
    }


    /**
     * Hook for subclasses that need another light node type.
     */
    protected Ice2DLightGVTNode getNewIce2DLightGVTNode(IceGVTObject icePlanGVTObject, TransformableEntity entity, String layerName)
    {
	    return new Ice2DLightGVTNode(icePlanGVTObject, entity, layerName);
    }
    
    protected void drawGVTPlan(int drawOrder, Ice2DContainer container)
    {
    	final IceGVTObject icePlanGVTObject = getIcePlanGVTObject();
    	if (icePlanGVTObject != null)
    	{
    		if (gvtPlanNode != null)
    		{
    			// Here the check is by reference, unlike the equals check used for the light node.
    			if (gvtPlanNode.getGVTObject() != icePlanGVTObject)
    			{
    				gvtPlanNode.setGVTObject(icePlanGVTObject);
    			}
                // The matrix is refreshed on every draw so the node follows the entity after a
                // move.
                gvtPlanNode.setMatrix(getWorldMatrixForGVTPlan());
               
    			if (!container.containsNode(gvtPlanNode))
    			{
    				container.add(gvtPlanNode);
    			}
    		}
    		else
    		{
    			gvtPlanNode = createIce2DGVTPlanNode(icePlanGVTObject);
    			container.add(gvtPlanNode);
    		}
    	}
    	else if (gvtPlanNode != null)
    	{
    		gvtPlanNode.removeFromParent();
    	}
    	
    	drawExtraGVTPlanNode(drawOrder, container);
    	
    }

    public void drawGVTPlanPublic(int drawOrder, Ice2DContainer container)
    {
	    this.drawGVTPlan(drawOrder, container);
    }

    protected Ice2DGVTPlanNode createIce2DGVTPlanNode(IceGVTObject gvtObject)
    {
	    return new Ice2DGVTPlanNode(getLayerName(), this, getWorldMatrixForGVTPlan(), gvtObject);
    }

    /**
     * Hook for subclasses whose plan GVT needs another matrix than the entity world matrix.
     */
    public Matrix4f getWorldMatrixForGVTPlan()
    {
    	return getEntWorldSpaceMatrix();
    }

    protected void drawExtraGVTPlanNode(int layer, Ice2DContainer container2D)
    {
	    //by default, do nothing
    }

    /**
     * With a null GVT object the node is left untouched.
     */
    protected void drawGVT(int drawOrder, Ice2DContainer container2D, IceGVTObject iceGVTObject, Ice2DGVTNode iceLW2DGVTNode)
    {
    	if (iceGVTObject != null)
    	{
    		iceLW2DGVTNode.setEntity(this);
    		iceLW2DGVTNode.setMatrix(getEntWorldSpaceMatrix());
    		iceLW2DGVTNode.setGVTObject(iceGVTObject);
    		iceLW2DGVTNode.setSelected(isSelected());
    	}
    }

    //the light node wins over the plan node when both exist
    public Ice2DNode getIce2DNode()
    {
		return lw2dNode != null ? lw2dNode : gvtPlanNode;
    }
    
    /**
     * Null when no node exists or the chosen node is not paintable.
     */
    public final Ice2DPaintableNode getIce2DPaintableNode()
	{
		Ice2DPaintableNode result;
		
		Ice2DNode node = getIce2DNode();
		
		if (node != null && node instanceof Ice2DPaintableNode)
		{
			result = (Ice2DPaintableNode) node;
		}
		else
		{
			result = null;
		}
		
		return result;
	}

    /**
     * Erases the elevation aspect, then detaches and drops the elevation and selection nodes.
     */
    public void destroy2DElevation()
    {
	    this.getAspect(IceDraw2DElevationProvisoryAspect.class).erase();
	    if (elevation2DNode != null)
	    {
	    	elevation2DNode.removeFromParent();
	    	elevation2DNode = null;
	    }
	    if (selectionCubeNode != null)
	    {
	    	selectionCubeNode.removeFromParent();
	    	selectionCubeNode = null;
	    }
    }

    @Override
    public void destroy2D()
    {
    	// Cutting comes first because destroy2DAsset below only nulls most node fields without
    	// detaching them; reversing the order would leave those nodes in their containers with no
    	// reference left to remove them.
    	this.cutFromTree2D();
	    this.getAspect(IceDraw2DProvisoryAspect.class).erase();
	    destroy2DAsset();

        if (debugAssetContext != null)
        {
        	debugAssetContext.destroy2D();
        }
    }

    /**
     * Drops the references to the 2D nodes so the next draw rebuilds them. Apart from tagNode, the
     * nodes are not detached here, so callers should run cutFromTree2D first, as destroy2D does.
     */
    public void destroy2DAsset()
    {
		if (transformableDelegates != null)
		{
			for (TransformableDelegate td : transformableDelegates)
			{
				td.destroy2DAsset();
			}
		}
    	
    	if (boxPainter != null)
		{
			boxPainter.destroy2DAsset();
		}
   
    	gvtPlanNode = null;
    	lw2dNode = null;
   
    	shapeNode = null;
   	    boundingCubeNode = null;
	    selectionCubeNode = null;
	    warningNode = null;
	    triggerIndicatorPointsNode = null;
	    triggerSpacePointsNode = null;
	    namedPointsNode2 = null;
	    removeDimensionText();
	    removeSKUText();
	    customText = null;
	    elevation2DNode = null;
	    this.getAspect(IceDraw2DElevationProvisoryAspect.class).erase();
	    selectionHighlighter = null;

		if (iceDimension != null)
		{
	    	iceDimension.destroy2D();
		}

		if (tagNode != null)
		{
			tagNode.removeFromParent();
		}
		tagNode = null;
    }

	@Override
	public void cutFromTreeIncludedChildren2D()
	{
		super.cutFromTreeIncludedChildren2D();
		// The parent cuts first, then this entity's own nodes, aspects and delegates.
		cutFromTree2D();
	}
	
    public void cutFromTree2D()
    {
	    this.getAspect(IceDraw2DProvisoryAspect.class).cut();
	    this.getAspect(IceDraw2DElevationProvisoryAspect.class).cut();

		if (transformableDelegates != null)
		{
			for (TransformableDelegate td : transformableDelegates)
			{
				td.cutFromTree2D();
			}
		}
		
		if (elevation2DNode != null)
	    {
	    	elevation2DNode.removeFromParent();
	    }

		if (boxPainter != null)
		{
			boxPainter.cutFromTree2D();
		}

    	if (gvtPlanNode != null)
    	{
    		gvtPlanNode.removeFromParent();
    	}
    	
    	if (lw2dNode != null)
    	{
    		lw2dNode.removeFromParent();
    	}
    	if (shapeNode != null)
    	{
    		shapeNode.removeFromParent();
    	}
	    if (boundingCubeNode != null)
	    {
	    	boundingCubeNode.removeFromParent();
	    }
	    if (selectionCubeNode != null)
	    {
	    	selectionCubeNode.removeFromParent();
	    }
	    if (warningNode != null)
	    {
	    	warningNode.removeFromParent();
	    }
	    if (triggerIndicatorPointsNode != null)
	    {
	    	triggerIndicatorPointsNode.removeFromParent();
	    }
	    if (triggerSpacePointsNode != null)
	    {
	    	triggerSpacePointsNode.removeFromParent();
	    }
	    if (namedPointsNode2 != null)
	    {
	    	namedPointsNode2.removeFromParent();
	    }
    	if (dimensionText != null)
    	{
    		dimensionText.removeFromParent();
    	}

   		if (skuText != null)
   		{
    		skuText.removeFromParent();
    	}
    	if (customText != null)
		{
			customText.removeFromParent();
		}

		if (questionNodes != null)
		{
			for (Ice2DGVTQuestionNode iceQN : questionNodes)
			{
				// The root must be looked up before removeFromParent, since the detached node can
				// no longer reach the root whose Render2D holds its event listener.
				Render2D render2DFromRoot = getRender2DFromRoot(iceQN.getRootNode());
				iceQN.removeFromParent();
				if (render2DFromRoot != null)
				{
					render2DFromRoot.removeEventListener(iceQN);
				}
			}
			
			// Clearing stops a later cut from detaching or unregistering the same question nodes
			// again.
			questionNodes.clear();
		}

		if (iceDimension != null)
		{
	    	iceDimension.destroy2D();
		}

		if (selectionHighlighter != null)
		{
			selectionHighlighter.removeFromParent();
		}

		if (tagNode != null)
		{
			tagNode.removeFromParent();
		}
		// Unlike the other nodes, the tag node is also dropped here, so the next draw has to
		// create it again.
		tagNode = null;
	}

	@Override
    public void destroy3D()
    {
        SceneGraphTransmitter.addToUpdateQueue(this, null);

        if (debugAssetContext != null)
        {
        	debugAssetContext.destroy3D();
        }
        
        // All 3D detaching runs under the view's write lock, and the release in finally keeps an
        // exception while detaching from leaving the view locked.
        try
        {
	        ControlView3D.getWriteLock();
	        if (entityDebugTG != null)
	         {
	         	entityDebugTG.setIgnoreBounds(true);
	         	entityDebugTG.setBounds(null);
	         	entityDebugTG.removeFromParentGroup();
	         }
	        if (extraSelectionEntitiesGroup != null)
	        {
	        	extraSelectionEntitiesGroup.setIgnoreBounds(true);
        		extraSelectionEntitiesGroup.setBounds(null);
        		extraSelectionEntitiesGroup.removeFromParentGroup();
	         }
	         if (iceBranch != null)
	         {
	        	 iceBranch.setIgnoreBounds(true);
	        	 iceBranch.setBounds(null);
	        	 iceBranch.removeFromParentGroup();
	         }
	         clear3DNodes();
	         SuperShapeAspectUtilities.destroy3DSuperShapes(this);
        }
        finally
        {

	        ControlView3D.releaseWriteLock();
        }
    }
}
