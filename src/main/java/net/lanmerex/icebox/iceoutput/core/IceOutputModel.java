/*
 * Builds per-layer output nodes from a solution's entity tree and paints them on screen or for a
 * plot. createOutputTree walks the plot candidates breadth-first and hands each entity, by type,
 * to a process helper. Each helper appends IceOutputNode objects to a map keyed by layer name. The
 * visible layers are then flattened into a full paint queue, a selection queue and an extra plot
 * queue, with a quad tree built over the first two, all under the write lock. centerView uses
 * those quad-tree bounds and the static DXF node list to choose a scale and camera centre,
 * calculateViewRectangle maps screen corners into world space, and drawEverything paints the
 * queues or, for plots, the main 2D root node. The static fields (dxfNodes, plotGraphics,
 * toPrinter and the SKU flags) are shared by every instance.
 */
package net.lanmerex.icebox.iceoutput.core;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DDXFLWNode;
import net.lanmerex.icebox.canvas2d.Ice2DDXFNode;
import net.lanmerex.icebox.canvas2d.Ice2DDimensionNode;
import net.lanmerex.icebox.canvas2d.Ice2DEntityProxyNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTPlanNode;
import net.lanmerex.icebox.canvas2d.Ice2DLWShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightGVTNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNodeInterface;
import net.lanmerex.icebox.canvas2d.Ice2DTable;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icebox.canvas2d.IceDimensionNode;
import net.lanmerex.icebox.canvas2d.LayerControl;
import net.lanmerex.icebox.canvas2d.LegacyTransformContainer;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.iceoutput.core.newplot.IceOutput2DNodeRootNode;
import net.lanmerex.icebox.iceoutput.core.newplot.renderers.IceOutputTitleBlockPlus;
import net.lanmerex.icebox.iceoutput.core.newplot.renderers.ScreenFormat;
import net.lanmerex.icebox.iceoutput.dxf.DXFCanvas;
import net.lanmerex.icecad.cadtree.ICadArcNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadCircleNode;
import net.lanmerex.icecad.cadtree.ICadDimAlignedNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icecad.cadtree.ICadMTextNode;
import net.lanmerex.icecad.cadtree.ICadPolyLineNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadSolidNode;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.ArcEntity;
import net.lanmerex.icelib.main.CircleEntity;
import net.lanmerex.icelib.main.DXFUtilities.DXFArc;
import net.lanmerex.icelib.main.DXFUtilities.DXFBlock;
import net.lanmerex.icelib.main.DXFUtilities.DXFBref;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.DXFUtilities.DXFLWPolyLine;
import net.lanmerex.icelib.main.DXFUtilities.DXFLine;
import net.lanmerex.icelib.main.DXFUtilities.DXFObject;
import net.lanmerex.icelib.main.DXFUtilities.DXFText;
import net.lanmerex.icelib.main.DimensionEntity;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.ElevationPaintableFilter;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.GeometricEntity;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionInterface;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.icelib.main.TransformableDelegate;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.icelib.utils.IceGVTTextObject;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.custom.CustomObject;
import net.dalmedex.icebox.custom.CustomizableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.AbstractILine;
import net.dalmedex.icecore.basemodule.baseclasses.AbstractILineFilter;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.util.entitypainting.EntityPaintable;
import net.dalmedex.industry.walls.AbstractWallSegment;

import org.apache.log4j.Logger;

/**
 * Holds one solution's output tree and camera state. The instance queues and quad trees are
 * rebuilt only by createOutputTree. The static builder methods write into the layer map they are
 * given, and the one exception is dxfNodes, which is static.
 */
public class IceOutputModel implements IceOutputCanvas {

	/**
	 * Name of the layer whose visibility decides whether DXF 2D nodes are collected into dxfNodes.
	 * Every DXF object converted by processDXFObjects is also filed under this name.
	 */
	private static final String DXF_LAYER_NAME = "DXF";
	/**
	 * Multiplier on the fitted scale in centerView; at 1 the drawing exactly fills the tighter of
	 * its two paper ratios.
	 */
	private static float FIT_DRAWING_FACTOR = 1f;
	/**
	 * Scale centerView falls back to when the fitted scale is NaN, infinite or within 0.001 of
	 * zero, for example when no bounds make sense and the extents stay all zero.
	 */
	public static float DEFAULT_VIEWSCALE=10f;
	/**
	 * Size factor given to text nodes built from 2D text nodes and text entities; GVT and DXF text
	 * use 0.75 and dimension text uses 1.0 instead.
	 */
	public static float CAD_TEXT_SIZE_FACTOR = 1.075f;
	private Solution solution;
	
	private static Logger logger = Logger
	.getLogger(IceOutputModel.class);
	
	/**
	 * Static, so shared by all models. It is cleared at the start of each createOutputTree and
	 * filled by processTransformableEntity. Its bounds join the tree bounds in centerView, and on
	 * screen it is painted after paintQueue.
	 */
	private static ArrayList<Ice2DDXFNode> dxfNodes = new ArrayList<Ice2DDXFNode>();
	
	/**
	 * While false, no SKU labels are made, either by processSKU or by the elevation SKU pass;
	 * showEntClass makes processSKU print the entity's class name in place of the SKU.
	 */
	private static boolean displaySKUs = false;
	private static boolean showEntClass = false;
	
	private float panX = 0;
	private float panY = 0;
	// the current view scale.
	private float viewScale = 1.0f;
	/** The position of the camera. */
	private Point3d viewPoint = new Point3d(0, 0, 1);   // Eye position.
	/** The point that the camera is looking at. */
	private Point3d viewTarget = new Point3d(0, 0, 0);  // Center of interest (COI).
	/** The up direction of the camera. */
	private Vector3d viewUp = new Vector3d(0, 1, 0);    // Up direction.
	
	/**
	 * Quad tree over paintQueue, built at the end of createOutputTree; it is null before then,
	 * which hasCanvasTree reports and resolveCollisions checks.
	 */
	private QTreeNode qTree = null;
	private IceOutputNode root = null;
	/**
	 * World-space rectangle as x1, y1, x2, y2, written by calculateViewRectangle and handed to
	 * every node paint call in drawEverything.
	 */
	private float[] viewRect = {0, 0, 0, 0};
	
	/**
	 * Flattened paint order: each visible layer node followed by its children, with layers in
	 * HashMap iteration order.
	 */
	private ArrayList<IceOutputNode> paintQueue = new ArrayList<IceOutputNode>(10000);
	/**
	 * Only the write lock is taken, around the whole rebuild in createOutputTree.
	 */
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	private ReentrantReadWriteLock.WriteLock wlock = rwLock.writeLock();
	
	/**
	 * Quad tree over selectionPaintQueue; centerView reads its bounds when fitting to the
	 * selection.
	 */
	private QTreeNode selectionQTree;
	private IceOutputNode selectionRoot;
	/**
	 * Each visible layer node followed by those children that are selected, or whose AbstractILine
	 * parent is selected.
	 */
	private ArrayList<IceOutputNode> selectionPaintQueue = new ArrayList<IceOutputNode>(10000);
	
	/**
	 * Nodes painted in plot mode before the main 2D root: the plot-paintable nodes collected by
	 * createNodes plus every node on the Elevations layer.
	 */
	private ArrayList<IceOutputNode> extraNodePaintQueue = new ArrayList<IceOutputNode>(500);
	
	
	/**
	 * Reused scratch transform that holds the inverse of the last combined camera transform.
	 */
	private Transform3D finalCameraTransformInv = new Transform3D();
	
	/**
	 * Screen corners mapped into world space by calculateViewRectangle; drawEverything copies them
	 * into Render2D's view cube during a plot.
	 */
	private Point3f topLeftScreen = new Point3f();
	private Point3f bottomRightScreen = new Point3f();
	/**
	 * Camera state from the last whole-drawing centerView, kept so that view can be restored; fits
	 * to the selection leave these three fields untouched.
	 */
	private float fitDrawingScale;
	private Point3d fitDrawingViewPoint = new Point3d();
	private Point3d fitDrawingViewTarget = new Point3d();
	
	/**
	 * Context of the plot in progress, set and cleared by drawEverything. Node painting calls
	 * isPlotGraphics and forPlotAndExcluded, which compare a context with this one by identity to
	 * tell plot painting from screen painting.
	 */
	private static Graphics2D plotGraphics = null;
	private static boolean toPrinter = false;
	
	/**
	 * A new model has no output tree: createOutputTree must run before centerView, writeDXF or
	 * painting, since those read the roots and quad trees it builds.
	 */
	public IceOutputModel(Solution solution) {
		this.solution = solution;
	}
	
	public Solution getSolution(){
		return this.solution;
	}
	
	public int getSelectionCount(){
		return solution.getSelectedEntityCount();
	}
	
	/**
	 * Creates a flattened list of the {@link IceEntity} objects to plot (including child
	 * objects in the {@link Solution} hierarchy), skipping those excluded from the plot.
	 * 
	 * @param solution
	 * @return list of the plot candidate {@link IceEntity} objects in the model.
	 */
	private static List<IceEntity> getPlotCandidateList(Solution solution) {
		// Breadth-first walk that starts with the solution itself, so every parent is listed
		// before its children.
		Queue<IceEntity> queue = new LinkedList<IceEntity>();
		List<IceEntity> list = new LinkedList<IceEntity>();
		queue.offer(solution);
		
		// poll returns null once the queue is empty, which ends the loop.
		for(IceEntity tn = queue.poll(); tn != null; tn = queue.poll()) {
			/**
			 * Set the excluded from plot flag on EntityObjects, based on
			 * wantExcludedFromPlot(), and leave excluded entities out of the list.
			 */
			boolean excluded = false;
			if (tn instanceof EntityObject){
				excluded = ((EntityObject)tn).wantExcludedFromPlot();
			}
			if (!excluded){
				list.add(tn);
			}
			// The flag is rewritten on every visit, so an entity that stopped wanting exclusion
			// has an earlier true flag replaced by false.
			if (tn instanceof EntityObject){
				((EntityObject)tn).setExcludedFromPlotFlag(excluded);
			}
			
			// Check the subtree for this node to see if we should
			// add the child nodes to the queue or not.
			boolean subTreeExcluded = false;
			if (tn instanceof EntityObject){
				subTreeExcluded = ((EntityObject)tn).wantChildSubTreeExcludedFromPlot();
			}
			// An excluded entity can still pass on its children. Only
			// wantChildSubTreeExcludedFromPlot stops the descent, and then nothing below that
			// entity reaches the list.
			if(!subTreeExcluded){
				Iterable<? extends IceEntity> children = tn.getAspect(IceNodeAspect.class).getChildren(); 
				for(IceEntity child : children) queue.offer(child);
			} else {
				// Set the child subtree excluded from plot
				if (tn instanceof EntityObject){
					((EntityObject)tn).setChildSubTreeExcludedFromPlotFlag(true);
				}
				
			}
		}
		return list;
	}

	/**
	 * Takes the given {@link Solution} and fills the given {@link HashMap} with all of the
	 * {@link IceOutputNode} related objects, keyed by layer name.
	 * 
	 * See {@link IceOutputLayerNode}
	 * @param solution
	 * @param layerMap String -> ArrayList[IceOutputNode]
	 */
	public static void createNodes(Solution solution, HashMap<String, ArrayList<IceOutputNode>> layerMap, boolean sheetLines, List<IceOutputNode> outputList) {
		// Starts as true, so DXF 2D nodes are still collected when there is no main panel or no
		// layer named DXF.
		boolean paintDXF = true; // Record of transient DXF visibility state, used for plotting.
		IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
		if(mainPanel != null){ // Allow for headless builds.
			Ice2DLayerNode dxfLayer = mainPanel.getLayerControl().getLayerByName(DXF_LAYER_NAME);
			if(dxfLayer != null){
				paintDXF = dxfLayer.isVisible();
			}
		}
		List<IceEntity> entities = getPlotCandidateList(solution);
		// First pass: if any candidate is an elevation cluster, elevations are plotted once
		// through the shared 2D tree and are not converted one by one.
		boolean elevationClusterExists = false;
		for(IceEntity currentIceEntity : entities){
			if(currentIceEntity instanceof ElevationClusterEntity){
				elevationClusterExists=true;
				break;
			}
		}
		// Lets only the first elevation met build the 2D-tree wrapper; later elevations add
		// nothing in this branch.
		boolean elevationClusterCreated = false;
		// Each entity takes the first matching branch of the type chain. The plot-paintable,
		// delegate and attached-dimension steps after the chain run for every entity.
		for(Iterator<IceEntity> it = entities.iterator(); it.hasNext();){
			// Both start as null and are passed by value, so a helper's changes never come back
			// here. For example, processILine therefore files its line under the null key, which
			// HashMap allows.
			IceOutputNode myNode = null;
			IceEntity currentIceEntity = it.next();
			String myLayerId = null;
			if(currentIceEntity instanceof ElevationEntity){
				if(elevationClusterExists){
					if(!elevationClusterCreated){
						elevationClusterCreated = true;
						createNodeFrom2DTree((TransformableEntity)currentIceEntity, layerMap);
					}
				}
				else if(!elevationPaintableWantPaintPlotWith2DNodes(currentIceEntity))
					processElevation((ElevationEntity)currentIceEntity, layerMap, myNode, myLayerId);
			}
			else if (currentIceEntity instanceof TextEntity) 
				processText((TextEntity) currentIceEntity, layerMap, myNode, myLayerId);
			else if (currentIceEntity instanceof DimensionEntity) {
				DimensionEntity de = (DimensionEntity)currentIceEntity; 
				processDimension(de, de.getIceDimension(), de.getEntWorldSpaceMatrix(), layerMap, myNode, myLayerId);
			}
			else if(currentIceEntity instanceof ILinePaintable && !(currentIceEntity instanceof CircleEntity)) {
				processILine((ILinePaintable) currentIceEntity, layerMap, myNode, myLayerId, sheetLines);
			}
			else if((currentIceEntity instanceof GeometricEntity)) {
				processGeometricEntity((GeometricEntity) currentIceEntity, layerMap, myNode, myLayerId);
			}else if((currentIceEntity instanceof TransformableEntity) && ((TransformableEntity) currentIceEntity).isPrintable()){
				//check the customized DXF here
				boolean customDxf = false;
				// A customized entity's own DXF node is tried first and a custom object's 2D node
				// second; only when neither converts does the normal transformable path run.
				if(currentIceEntity instanceof CustomizableEntity){
					CustomizableEntity customEntity = (CustomizableEntity) currentIceEntity;
					if(customEntity.isCustomized()){
						customDxf  = prosessCustomDXF (customEntity, customEntity.getCustomIce2DNode(), layerMap);
					}
				}
				if(!customDxf && currentIceEntity instanceof CustomObject){
					CustomObject customObject = (CustomObject) currentIceEntity;
					customDxf = prosessCustomDXF(customObject, customObject.get2DNode(), layerMap);
				}
				if(!customDxf){
					processTransformableEntity(
						(TransformableEntity) currentIceEntity, layerMap, myNode, myLayerId, paintDXF);
				}
			}
			// Plot-paintable nodes also go into outputList, which createOutputTree passes as
			// extraNodePaintQueue.
			if(currentIceEntity instanceof PlotPaintable)
				processPlotPaintable((TransformableEntity) currentIceEntity, layerMap, myNode, myLayerId, outputList);
			
			// Copied delegates that are plot paintable contribute their nodes as well, owned by
			// and layered like this entity.
			if(currentIceEntity instanceof TransformableEntity) {
				Collection<TransformableDelegate> delegates = ((TransformableEntity) currentIceEntity).getCopiedTransformableDelegate();
				if(delegates != null) {
					for(TransformableDelegate delegate : delegates) {
						if(delegate instanceof PlotPaintable){
							processPlotPaintable((TransformableEntity) currentIceEntity, ((PlotPaintable) delegate).getPlotOutputNodes(), layerMap, myNode, myLayerId, outputList);
						}
					}
				}
			}
			// Dimensions attached for plotting each carry their own world matrix and add a shape
			// and a centred text node to the Dimensions layer.
			if (currentIceEntity instanceof EntityObject){
				EntityObject eo = (EntityObject) currentIceEntity;
				Map<IceDimension,Matrix4f> dimUlts = eo.getDimensionsForPlot();
				if (dimUlts != null){
					for(IceDimension dim : dimUlts.keySet()){
						processDimension(eo,dim,dimUlts.get(dim),layerMap,myNode,myLayerId);
					}
				}
			}
		}
		
	}
	
	
	
	
	/**
	 * Creates the {@link IceOutput2DNodeRootNode} for an IceOutput pipeline
	 * starting from an input {@link Ice2DNode} node.
	 * @param currentIceEntity
	 * @param layerMap
	 */
	private static void createNodeFrom2DTree(TransformableEntity currentIceEntity,
			HashMap<String, ArrayList<IceOutputNode>> layerMap) {
		// Wraps the parent of the entity's 2D node, not the node itself, so the whole subtree
		// under that parent is painted as one output node, filed under the entity node's layer id.
		// With no 2D node nothing is added.
		Ice2DNode twoDNodeToRender = currentIceEntity.getIce2DNode();
		if (twoDNodeToRender != null){
			Ice2DNode root2DNode = (Ice2DNode)twoDNodeToRender.getParent();
			root2DNode.setForcePlotPaint(true);
			// We have the root, now create the wrapper node and add it.
			IceOutput2DNodeRootNode wrapperNode = new IceOutput2DNodeRootNode(root2DNode);
			IceOutputNodeLayerWrapper wrapper = new IceOutputNodeLayerWrapper(layerMap);
			wrapper.add(twoDNodeToRender.getLayerId(), wrapperNode);
		}
	}




	/**
	 * Converts a custom DXF 2D node into DXF-layer output nodes and returns true, or returns false
	 * for a null node so the caller falls through to the next option. The world matrix is
	 * multiplied on the right by the custom 2D transform, so a point gets the custom transform
	 * first and the world matrix second.
	 */
	private static boolean prosessCustomDXF(
			CustomizableEntity customEntity,
			Ice2DDXFLWNode ice2DDXFLWNode, HashMap<String, ArrayList<IceOutputNode>> layerMap) {
		boolean result = false;
		if(ice2DDXFLWNode!=null){
			// Copying keeps mul from writing into the matrix the entity handed back.
			Matrix4f matrix4f = new Matrix4f(customEntity.getEntWorldSpaceMatrix());
			Matrix4f transform = customEntity.isCustomized()?customEntity.getCustomProperties().get2DTransform():null;
			if(transform != null) matrix4f.mul(transform);
			processDXFObjects(ice2DDXFLWNode.getDXFObjects(), layerMap, matrix4f);
			processDXFBrefs(ice2DDXFLWNode.getBrefs(), layerMap, matrix4f);
			result = true;
		}
		
		return result;
	}




	/**
	 * Creates the painting data structure (queue) using the {@link Solution} as
	 * the starting point.
	 * @param solution
	 */
	public void createOutputTree(Solution solution, LayerControl layerControl) {
		// The whole rebuild runs under the write lock, and finally releases it even if node
		// creation throws.
		try{
			wlock.lock();
			// Every queue and the static DXF list is emptied first, so a rebuild never keeps nodes
			// from an earlier solution.
			paintQueue.clear();
			selectionPaintQueue.clear();
			dxfNodes.clear();
			extraNodePaintQueue.clear();
			HashMap<String, ArrayList<IceOutputNode>> layerMap = new HashMap<String, ArrayList<IceOutputNode>>();
			
			// Both roots wrap the same solution, and each visible layer node becomes a child of
			// both.
			root = new IceOutputNode(solution);
			selectionRoot = new IceOutputNode(solution);
			createNodes(solution, layerMap, false, extraNodePaintQueue);
			
			for(String layerId : layerMap.keySet()){
				IceOutputLayerNode layer = new IceOutputLayerNode(layerId);
				// Every layer starts with black as its colour.
				layer.setColor(java.awt.Color.BLACK);
				// A layer is skipped only when the layer control knows it and reports it hidden.
				// Unknown layers, the null layer and a null control all leave the layer visible.
				if (layerId != null && layerControl != null) {
					if(layerId!=null && (layerControl.getLayerByName(layerId)!=null ) && !layerControl.getLayerByName(layerId).isVisible())
						continue;
				}
				ArrayList<IceOutputNode> children = layerMap.get(layerId);
				layer.setChildren(children);
				paintQueue.add(layer);
				paintQueue.addAll(children);
				
				// Elevations-layer children are queued again for plot painting; on screen they are
				// painted only through paintQueue.
				if("Elevations".equals(layerId))
					extraNodePaintQueue.addAll(children);
				
				root.addChild(layer);
				selectionPaintQueue.add(layer);
				for (IceOutputNode node : children) {
					// A child joins the selection queue if its entity is selected. It also joins
					// if it is an entity object that strips its children and whose AbstractILine
					// parent, found through the filter, is selected.
					if (node.iceEntity!=null && node.iceEntity.isSelected()){
						selectionPaintQueue.add(node);
					} else if(node.iceEntity!=null && node.iceEntity instanceof EntityObject) {
						EntityObject eo = (EntityObject)node.iceEntity;
						if(eo.stripTheChildren()) {
							AbstractILine parent = eo.getParent(new AbstractILineFilter());
							if(parent!=null && parent.isSelected()) selectionPaintQueue.add(node);
						}
					}
				}
				selectionRoot.addChild(layer);
			
			}
			// The quad trees are built last, over the finished queues; centerView reads their
			// bounds.
			qTree = QTree.getQTree(paintQueue);
			selectionQTree = QTree.getQTree(selectionPaintQueue);
		} finally {
			wlock.unlock();
		}
	}
		
	/**
	 * Writes the tree under root, so createOutputTree must have run first.
	 */
	public void writeDXF () {
		DXFCanvas ctx = new DXFCanvas(root);
		ctx.writeOutput();
	}
	
	/**
	 * Lets each text node in paintQueue adjust itself against the quad tree; before
	 * createOutputTree has built qTree it does nothing.
	 */
	public void resolveCollisions(){
		if(qTree != null){
			for(int i = 0; i < paintQueue.size(); i++){
				if(paintQueue.get(i) instanceof IceOutputTextNode){
					((IceOutputTextNode)paintQueue.get(i)).resolveCollision(qTree, null);
				}
			}
		}
	}
	
	public float getPanX() {
		return panX;
	}

	public float getPanY() {
		return panY;
	}
		
	/**
	 * Centers the current view and then sets a zoom level to fit within the
	 * bounds of the window.
	 * 
	 * @param rectangle2d
	 * @param desc
	 * @param iceOutputTitleBlockPlus
	 * @param useSelectionRoot
	 */
	public void centerView(Rectangle2D rectangle2d, ScreenFormat desc, IceOutputTitleBlockPlus iceOutputTitleBlockPlus, boolean useSelectionRoot) {
		// Extents stay all zero if neither bound set makes sense, which later gives a zero scale
		// and so the default view.
		float[] extents = { 0, 0, 0, 0 }; // x1, y1, x2, y2
		float[] ddxfExtents = { 0, 0, 0, 0 }; // x1, y1, x2, y2
		ArrayList<Point3f> dxfNodeExtentCorners = new ArrayList<Point3f>();
		// Each DXF node adds the two corners of its quad-tree bounds, and the axis-aligned box
		// around all of them gives the DXF extents.
		for(Ice2DDXFNode dxfNode : dxfNodes){
			float[] dxfBounds = dxfNode.getQTreeRoot().getBounds();
			dxfNodeExtentCorners.add(new Point3f(dxfBounds[0], dxfBounds[1], 0));
			dxfNodeExtentCorners.add(new Point3f(dxfBounds[2], dxfBounds[3], 0));
		}
		Point3f[] corners = MathUtilities.calcAxisAlignedBoundingRectXY(dxfNodeExtentCorners);
		// x1, y1
		ddxfExtents[0] = corners[0].x;
		ddxfExtents[1] = corners[0].y;
		// x2, y2
		ddxfExtents[2] = corners[1].x;
		ddxfExtents[3] = corners[1].y;
		float[] treeExtents;
		// Fitting to the selection reads selectionQTree and otherwise qTree; both are null until
		// createOutputTree has run.
		if (useSelectionRoot){
			treeExtents = selectionQTree.getBounds();
		} else {
			treeExtents = qTree.getBounds();
		}
		// When both sets are valid their union is used; otherwise whichever one is valid is used.
		if(QTree.boundsMakeSense(ddxfExtents) && QTree.boundsMakeSense(treeExtents)){
			extents[0]=Math.min(treeExtents[0],ddxfExtents[0]);
			extents[1]=Math.min(treeExtents[1],ddxfExtents[1]);
			extents[2]=Math.max(treeExtents[2],ddxfExtents[2]);
			extents[3]=Math.max(treeExtents[3],ddxfExtents[3]);
		}else if(QTree.boundsMakeSense(treeExtents)){
			extents = treeExtents;
		}else if(QTree.boundsMakeSense(ddxfExtents)){
			extents = ddxfExtents;
		}
		double xDiff = extents[2] - extents[0];
		double yDiff = extents[3] - extents[1];
		double paperWidth = rectangle2d.getWidth();
		double paperHeight = rectangle2d.getHeight();
		double dpi = desc.getDpi();
		// Scale is drawing units per unit of paper size divided by dpi. For example, xDiff 2000 on
		// width 1000 at 100 dpi gives 2000 / 10 = 200, and yDiff 500 on height 800 gives 62.5. The
		// larger value, 200, is kept so that both directions fit.
		double xViewScale = xDiff / (paperWidth / dpi);
		double yViewScale = yDiff / (paperHeight / dpi);
		
		// Now, set the scale that zooms the view to fit within the bounds. 
		viewScale = (float) (xViewScale > yViewScale ? xViewScale : yViewScale);
		viewScale *= FIT_DRAWING_FACTOR;
		
		// A zero, NaN or infinite scale puts the camera at the origin with DEFAULT_VIEWSCALE.
		// Empty extents give 0, and a zero paper size gives infinity, or NaN when the extent is
		// zero too.
		if(Float.isNaN(viewScale) || Float.isInfinite(viewScale) || MathUtilities.isSameFloat(viewScale, 0f, 0.001f)){
			viewScale=DEFAULT_VIEWSCALE;
			viewPoint.x = 0;
			viewPoint.y = 0;
			viewTarget.x = 0;
			viewTarget.y = 0;
		}else{
			// Now, center the drawing within the view.
			float centerX = extents[0] + (extents[2] - extents[0]) / 2;
			float centerY = extents[1] + (extents[3] - extents[1]) / 2;
			float deltaX = 0;
			float deltaY = 0;
			// The title block's clip margins shift the centre by half their difference, scaled by
			// viewScale. For example, left 2 and right 0 give deltaX 1, which moves the centre by
			// one viewScale in +x.
			if(iceOutputTitleBlockPlus != null){
				deltaX = (iceOutputTitleBlockPlus.getBlockClipLeft()-iceOutputTitleBlockPlus.getBlockClipRight())/2f;
				deltaY = (iceOutputTitleBlockPlus.getBlockClipBottom()-iceOutputTitleBlockPlus.getBlockClipTop())/2f;
			}
			viewPoint.x = centerX+deltaX*viewScale;
			viewPoint.y = centerY-deltaY*viewScale;
			viewTarget.x = centerX+deltaX*viewScale;
			viewTarget.y = centerY-deltaY*viewScale;
		}
		
		// Only a whole-drawing fit is remembered. Fresh copies are stored because the setters keep
		// changing viewPoint and viewTarget.
		if(!useSelectionRoot){
			fitDrawingScale = viewScale;
			fitDrawingViewPoint = new Point3d(viewPoint.x, viewPoint.y, viewPoint.z);
			fitDrawingViewTarget = new Point3d(viewTarget.x, viewTarget.y, viewTarget.z);
		}
	}

	/**
	 * Maps two screen points back into world space with the inverse of the combined transform and
	 * stores them in viewRect. They are also kept in topLeftScreen and bottomRightScreen for the
	 * plot path of drawEverything.
	 */
	public void calculateViewRectangle(Transform3D combinedTransform3D, float viewX, float viewY, float height, float width){
		topLeftScreen.set(viewX, viewY, 0);
		bottomRightScreen.set(height, width, 0);
		finalCameraTransformInv.set(combinedTransform3D);
		// Transform3D.invert throws if the combined transform is singular.
		finalCameraTransformInv.invert();
		finalCameraTransformInv.transform(topLeftScreen);
		finalCameraTransformInv.transform(bottomRightScreen);
		
		viewRect[0] = topLeftScreen.x;
		viewRect[1] = topLeftScreen.y;
		viewRect[2] = bottomRightScreen.x;
		viewRect[3] = bottomRightScreen.y;
	}

	/**
	 * Paints either to the screen or for a plot. Screen mode uses the queues from
	 * createOutputTree, and plot mode paints the extra queue and then the main 2D root with
	 * Render2D pointed at this model's world corners. calculateViewRectangle must run first so
	 * that viewRect and those corners are current.
	 */
	public void drawEverything(Graphics context, Transform3D combinedTransform3D, boolean selectionsOnly, boolean forPlot, boolean toPrinter){
		Graphics2D g2d = (Graphics2D) context;
		g2d.setColor(Color.BLACK);
		// On screen either the selection queue alone is painted, or the full queue followed by the
		// DXF nodes, all against viewRect.
		if(!forPlot){
			if(selectionsOnly){
				for(int i = 0; i < selectionPaintQueue.size(); i++){
					selectionPaintQueue.get(i).paint(g2d, combinedTransform3D, true, viewRect);
				}
			} else {
				for(int i = 0; i < paintQueue.size(); i++){
					paintQueue.get(i).paint(g2d, combinedTransform3D, true, viewRect);
				}
				for (Ice2DDXFNode dxfNode : dxfNodes){
					dxfNode.paintToExternalContext(g2d, combinedTransform3D, viewRect);
				}
			}
		}else{
			// Set before any plot painting so that nodes can recognise this context through
			// isPlotGraphics; it is reset at the end of the call.
			plotGraphics = g2d;
			IceOutputModel.toPrinter = toPrinter;
			for(int i = 0; i < extraNodePaintQueue.size(); i++){
				extraNodePaintQueue.get(i).paint(g2d, combinedTransform3D, true, viewRect);
			}
			// The main 2D root is painted only when the main panel and its renderer exist, so
			// headless plots get only the extra queue.
			if (IceBoxApp.getMainPanel() != null && IceBoxApp.getMainPanel().getRender2D() != null){
				Ice2DRootNode rootNode = IceBoxApp.getMainPanel().getRender2D().getSolution2DNode();
				if (rootNode != null){
					// Use our own camera transform that fits the paper space.
					Matrix4f mat = new Matrix4f();
					mat.setIdentity();
					// Render2D keeps its view rectangle and view cube in static fields. They are
					// saved, set to the plot's world corners for the paint and restored
					// afterwards, so the on-screen view is left as it was.
					float oldViewRectX = Render2D.viewRect.x;
					float oldViewRectY = Render2D.viewRect.y;
					float oldViewRectWidth = Render2D.viewRect.width;
					float oldViewRectHeight = Render2D.viewRect.height;
					
					//
					// Restore the old Render2D view values after the paint.
					//
					float oldLeft = Render2D.viewCubeLeftTopCornerWorld.x;
					float oldRight = Render2D.viewCubeRightBottomCornerWorld.x;
					float oldBottom = Render2D.viewCubeRightBottomCornerWorld.y;
					float oldTop = Render2D.viewCubeLeftTopCornerWorld.y;
					Render2D.viewCubeLeftTopCornerWorld.x = topLeftScreen.x;
					Render2D.viewCubeLeftTopCornerWorld.y = topLeftScreen.y;
					Render2D.viewCubeRightBottomCornerWorld.x = bottomRightScreen.x;
					Render2D.viewCubeRightBottomCornerWorld.y = bottomRightScreen.y;
					Render2D.viewRect.setFrameFromDiagonal(Render2D.viewCubeLeftTopCornerWorld.x,Render2D.viewCubeLeftTopCornerWorld.y,Render2D.viewCubeRightBottomCornerWorld.x,Render2D.viewCubeRightBottomCornerWorld.y);
					
					// Paint the plot with anti-aliasing on.
					Object currentAntiAliasingSetting = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					
					// Paint the main 2D nodes.
					rootNode.paint(g2d, combinedTransform3D, mat);
					
					// Restore previous aa setting
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, currentAntiAliasingSetting);
					
					Render2D.viewCubeLeftTopCornerWorld.x = oldLeft;
					Render2D.viewCubeLeftTopCornerWorld.y = oldTop;
					Render2D.viewCubeRightBottomCornerWorld.x = oldRight;
					Render2D.viewCubeRightBottomCornerWorld.y = oldBottom;
					Render2D.viewRect.setRect(oldViewRectX, oldViewRectY, oldViewRectWidth, oldViewRectHeight);
				}
			}
		}
		// Cleared on both paths, so plot detection holds only while this call runs.
		plotGraphics = null;
		IceOutputModel.toPrinter = false;
	}
	
	/**
	 * Compares by identity: true only for the exact context of the running plot. Because the field
	 * is null between plots, a null argument also matches then.
	 */
	public static boolean isPlotGraphics(Graphics2D g2d){
		return plotGraphics == g2d;
	}
	/**
	 * True only while drawEverything is plotting to this context with toPrinter set.
	 */
	public static boolean isRealPrinterGraphics(Graphics2D g2d){
		return isPlotGraphics(g2d) && toPrinter;
	}
	
	/**
	 * Determines whether or not we are painting the solution as a plot and
	 * that we will ignore the selection for the given 2D node.
	 * 
	 * See {@link EntityObject#getExcludedFromPlotFlag()}.
	 * @param g2d
	 * @param node
	 * @return
	 */
	public static boolean forPlotAndExcluded(Graphics2D g2d, Ice2DNode node) {
		// Reads the flag that the last getPlotCandidateList walk wrote, and only while this
		// context is the plot context.
		Paintable entity = node.getEntity();
		return plotGraphics == g2d && entity instanceof EntityObject
				&& ((EntityObject)entity).getExcludedFromPlotFlag();
	}

	/**
	 * Checks whether the elevation paintable owning the given entity (the entity itself
	 * or its parent) asks to be plotted with its 2D nodes, via its "Should_Draw" attribute.
	 */
	public static boolean elevationPaintableWantPaintPlotWith2DNodes(IceEntity iceEntity) {
		// Uses the entity itself if it is an elevation paintable, otherwise the parent the filter
		// finds. A missing paintable or aspect, or any value other than the exact string true,
		// gives false.
		ElevationPaintable elevationPaintable = iceEntity instanceof ElevationPaintable ? (ElevationPaintable) iceEntity
				: NodeAspectUtilities.getParent(iceEntity, new ElevationPaintableFilter());
		if(elevationPaintable instanceof IceEntity){
			IceAttributesProvisoryAspect provisoryAspect = ((IceEntity) elevationPaintable).findAspect(IceAttributesProvisoryAspect.class);
			if(provisoryAspect != null){
				return "true".equals(provisoryAspect.stringValue("Should_Draw"));
			}
		}
		return false;
	}




	/**
	 * Takes the node list from the entity itself, which the caller has checked is a PlotPaintable.
	 */
	private static void processPlotPaintable(
			TransformableEntity currentIceEntity,
			HashMap<String, ArrayList<IceOutputNode>> layerMap,
			IceOutputNode myNode, String myLayerId, List<IceOutputNode> outputList) {
		processPlotPaintable(currentIceEntity, ((PlotPaintable) currentIceEntity).getPlotOutputNodes(), layerMap, myNode, myLayerId, outputList);
	}
	
	private static void processPlotPaintable(
			TransformableEntity currentIceEntity,
			List<IceOutputNode> plotOutputNodes,
			HashMap<String, ArrayList<IceOutputNode>> layerMap,
			IceOutputNode myNode, String myLayerId, List<IceOutputNode> outputList) {
		// With no layer id given, the nodes go to the entity's layer name.
		if (myLayerId == null)
			myLayerId = currentIceEntity.getLayerName();
		ArrayList<IceOutputNode> layerList = getNodeListByLayerName(layerMap, myLayerId);
		// A null node list adds nothing, but the layer's list has already been created.
		if (plotOutputNodes != null){
			for(IceOutputNode outputNode : plotOutputNodes) {
				// Nodes without an owner are given this entity, so the selection check in
				// createOutputTree can see it.
				if(outputNode.iceEntity==null) outputNode.iceEntity = currentIceEntity;
				layerList.add(outputNode);
				outputList.add(outputNode);
			}
		}
	}

	
	/**
	 * Adds one text node per text object in the GVT, each on the layer that text object names,
	 * with the list created on first use. Each node is placed by the text's own insertion point
	 * and rotation under worldMatrix, with size factor 0.75. A null text list adds nothing.
	 */
	private static void handleGVTText(HashMap<String, ArrayList<IceOutputNode>> layerMap,
			TransformableEntity currentIceEntity,
			Matrix4f worldMatrix,
			IceGVTObject planGVTObject) {
		Vector<IceGVTTextObject> textObjects = planGVTObject.getTextObjects();
		if (textObjects != null){
			for(IceGVTTextObject textObject : textObjects){
				String text =textObject.getText();
				String layerName =textObject.getLayer();
				ArrayList<IceOutputNode> gvtTextNodeLayerList = layerMap.get(layerName);
				if(gvtTextNodeLayerList == null){
					gvtTextNodeLayerList = new ArrayList<IceOutputNode>();
					layerMap.put(layerName, gvtTextNodeLayerList);
				}
				IceOutputNode gvtTextNode = new IceOutputTextNode(currentIceEntity, text,
						textObject.getHeight(),
						0.75f,
						textObject.getRotation(), textObject.getInsertionPoint(),
						worldMatrix);
				gvtTextNodeLayerList.add(gvtTextNode);
			}
		}
		
	}





	/**
	 * Picks one output node for a transformable entity and files it, along with any GVT tag texts,
	 * dimension text, SKU label and contributor extras.
	 */
	private static void processTransformableEntity (TransformableEntity currentIceEntity,
			HashMap<String, ArrayList<IceOutputNode>> layerMap, IceOutputNode myNode,
			String myLayerId, Boolean paintDXF) {
		currentIceEntity.getAttributeValueAsString("Base_SKU");
		String mySKU = currentIceEntity.getSKU();
		// GVT plan output comes first when the current option has a plan GVT and the entity uses
		// plot GVT; the GVT's tag texts are added as separate text nodes.
		if (currentIceEntity.getCurrentOption().getIcePlanGVTObject() != null && currentIceEntity.usePlotGVT()) {
			myNode = new IceOutputGVTNode(currentIceEntity);
			// render the tags as well
			handleGVTText(layerMap, currentIceEntity, currentIceEntity.getEntWorldSpaceMatrix(), currentIceEntity.getCurrentOption().getIcePlanGVTObject());
			
		} else if (currentIceEntity.getIce2DNode() != null) {
			// Otherwise the 2D node's kind picks the output, and the first match wins. Shape nodes
			// count only when selection-visible; then come entity proxies, tables, light shapes,
			// light GVT nodes, and DXF entities when DXF export output is enabled.
			if (currentIceEntity.getIce2DNode() instanceof Ice2DShapeNodeInterface && currentIceEntity.isSelectionVisible()) {
				myNode = new IceOutputShapeNode(currentIceEntity, 
						(((Ice2DShapeNodeInterface) currentIceEntity.getIce2DNode())).getShape());
			} else if (currentIceEntity instanceof EntityProxy) {
				// Proxies file their own nodes and leave myNode null, so only the dimension text,
				// SKU and contributor steps below can add more for them.
				processEntityProxy((EntityProxy) currentIceEntity, layerMap, myLayerId);
			} else if (currentIceEntity.getIce2DNode() instanceof Ice2DTable) {
				myNode = new IceOutputTableNode (currentIceEntity, (Ice2DTable) currentIceEntity.getIce2DNode());
			} else if (currentIceEntity.getIce2DNode() instanceof Ice2DLightShapeNode) {
				myNode = new IceOutputShapeNode(currentIceEntity, (((Ice2DLightShapeNode) currentIceEntity.getIce2DNode())).getShape());
			} else if (currentIceEntity.getIce2DNode() instanceof Ice2DLightGVTNode && currentIceEntity.usePlotGVT()) {
				// The plan draws the entity's own GVT (a catalog part's structural symbol or the
				// missing graphic) where its option has none: its outline is written as the option's is.
				IceGVTObject gvt = ((Ice2DLightGVTNode) currentIceEntity.getIce2DNode()).getGVT();
				// The container supplies the plan world space and the svg transform, from which
				// the utility computes the GVT matrix. That matrix is multiplied on the right by a
				// y-flip with m11 = -1, so outline points have y negated before the GVT matrix
				// applies.
				LegacyTransformContainer ltc = new LegacyTransformContainer();
				ltc.setDefaultWorldSpace(currentIceEntity.getTransformMatrix(Paintable.PaintingTransform.gvtPlan));
				ltc.setDefaultTransform(currentIceEntity.getTransformMatrix(Paintable.PaintingTransform.svg));
				Matrix4f flipY = new Matrix4f();
				flipY.setIdentity();
				flipY.m11 = -1f;
				Matrix4f gvtMatrix = Ice2DUtilities.getGVTMatrix(gvt, currentIceEntity, new Matrix4f(), ltc);
				gvtMatrix.mul(flipY);
				myNode = new IceOutputGVTNode(currentIceEntity, gvt.getGVTOutline(), gvtMatrix);
			}
			else if (currentIceEntity instanceof DXFEntity && IceBoxApp.ENABLE_DXF_OUTPUT_ON_EXPORT) {
				myNode = new IceOutputGVTNode(currentIceEntity);
				processDXFEntity((DXFEntity) currentIceEntity, layerMap);
			}
			
			// Independently of the branch taken above, a DXF 2D node is collected for screen
			// painting and centring while the DXF layer is visible.
			if(currentIceEntity.getIce2DNode() instanceof Ice2DDXFNode && paintDXF){
				dxfNodes.add((Ice2DDXFNode ) currentIceEntity.getIce2DNode());
			}
		} else if (currentIceEntity.getEntityPaintables() != null) {
			for(EntityPaintable epaint : currentIceEntity.getEntityPaintables()) {
				if(epaint==null || epaint.getOutputNode()==null) continue;
				IceOutputNode outputNode = epaint.getOutputNode();
				if(outputNode != null && currentIceEntity.getLayerName() != null) {
					myLayerId = currentIceEntity.getLayerName();
					ArrayList<IceOutputNode> currentLayerList = layerMap.get(myLayerId);
					if (currentLayerList == null) {
						currentLayerList = new ArrayList<IceOutputNode>();
						layerMap.put(myLayerId, currentLayerList);
					}
					currentLayerList.add(outputNode);
				}
			}
		}
		// Dimension text always goes to the Dimensions layer, whatever myLayerId holds, and
		// calculate runs once the node is built.
		if (currentIceEntity.getDimensionTextNode() != null) {
			// For now we assume this text needs to be printed.
			Ice2DTextNode textNode = currentIceEntity.getDimensionTextNode();
			IceOutputNode outputTextNode = new IceOutputTextNode(currentIceEntity,
					textNode.getText(), textNode.getFont().getSize(), CAD_TEXT_SIZE_FACTOR,
					currentIceEntity.getDimensionTextRotationInWorldSpace(), new Point3f(), textNode.getWorldSpaceMatrix());
			((IceOutputTextNode)outputTextNode).calculate();
			myLayerId = "Dimensions";
			ArrayList<IceOutputNode> currentLayerList = layerMap.get(myLayerId);
			if (currentLayerList == null) {
				currentLayerList = new ArrayList<IceOutputNode>();
				layerMap.put(myLayerId, currentLayerList);
			}
			currentLayerList.add(outputTextNode);
		}
		
		// The layer id is taken from the 2D node only here, after the branches, so myNode and the
		// SKU label land on that node's layer. Without a 2D node it keeps the value the paintable
		// loop set, or the value passed in.
		Ice2DNode currentNode = currentIceEntity.getIce2DNode();
		if (currentNode != null) {
			myLayerId = currentNode.getLayerId();
		}
		
		// A label needs displaySKUs and a real SKU: empty, 0 and NA in any letter case are
		// skipped.
		if(myNode!=null && mySKU!=null && !mySKU.equalsIgnoreCase("") && !mySKU.equalsIgnoreCase("0") && !mySKU.equalsIgnoreCase("NA") && displaySKUs){
			processSKU(myNode, currentIceEntity, layerMap, mySKU, myLayerId);
		}
		// The wrapper adds into layerMap, and contributors receive it to add their own nodes under
		// the same layer id.
		IceOutputNodeLayerWrapper wrapper = new IceOutputNodeLayerWrapper(layerMap);
		if(myNode!=null){
			wrapper.add(myLayerId, myNode);
		}
		if(currentIceEntity instanceof ExtraOutputNodeContributor){
			((ExtraOutputNodeContributor)currentIceEntity).addExtraOutputNodes(wrapper,myLayerId);  
		}
	}
	
	private static void processDXFEntity(DXFEntity currentDXFEntity, HashMap<String, ArrayList<IceOutputNode>> layerMap) {
		// Loose DXF objects and block references are both converted with the entity's world
		// matrix.
		Matrix4f wsMatrix = currentDXFEntity.getEntWorldSpaceMatrix();
		processDXFObjects(currentDXFEntity.getDXFObjects(), layerMap, wsMatrix);
		processDXFBrefs(currentDXFEntity.getDXFBrefs(), layerMap, wsMatrix);
	}




	private static void processDXFObjects(
			List<DXFObject> dxfObjects,
			HashMap<String, ArrayList<IceOutputNode>> layerMap,
			Matrix4f wsMatrix) {
		// Every converted object goes to the DXF layer; kinds getOutputNode does not handle come
		// back as null and are dropped.
		for(DXFObject dxfObject : dxfObjects){
			ArrayList<IceOutputNode> dxfLayerNodeList = getLayerList(layerMap,
					DXF_LAYER_NAME);
			IceOutputNode dxfObjectNode = getOutputNode(dxfObject, wsMatrix);
			if(dxfObjectNode != null){
				dxfLayerNodeList.add(dxfObjectNode);
			}
		}
	}




	private static void processDXFBrefs(HashMap<String, ArrayList<DXFBref>> brefsHashMap,
			HashMap<String, ArrayList<IceOutputNode>> layerMap, Matrix4f wsMatrix) {
		// Before each reference's block objects are converted, the block's insertion point is set
		// to the referencing entity's world base point. The block's objects are then converted
		// with the same world matrix as the loose objects.
		for(ArrayList<DXFBref> drefList : brefsHashMap.values()){
			for(DXFBref dxfBref : drefList){
				DXFBlock dxfBlock = dxfBref.getBlock();
				dxfBlock.setIP(dxfBref.getDxfEntity().getBasePointWorldSpace());
				processDXFObjects(dxfBlock.getAllObjects(), layerMap, wsMatrix);
			}
		}
	}




	/**
	 * Returns the layer's list, creating and registering an empty one on first use.
	 */
	private static ArrayList<IceOutputNode> getLayerList(
			HashMap<String, ArrayList<IceOutputNode>> layerMap,
			String layer) {
		ArrayList<IceOutputNode> dxfLayerNodeList = layerMap.get(layer);
		if(dxfLayerNodeList == null){
			dxfLayerNodeList = new ArrayList<IceOutputNode>();
			layerMap.put(layer, dxfLayerNodeList);
		}
		return dxfLayerNodeList;
	}




	/**
	 * Converts text, line, arc and light polyline objects and returns null for anything else. Text
	 * gets no owning entity and size factor 0.75, and arc angles go from degrees to radians, for
	 * example 90 to about 1.5708.
	 */
	private static IceOutputNode getOutputNode(DXFObject dxfObject, Matrix4f wsMatrix) {
		IceOutputNode myNode = null;
		if(dxfObject instanceof DXFText) {
			DXFText dxfText = (DXFText)dxfObject;
			String text = dxfText.getText();
			myNode = new IceOutputTextNode(null, text,
					dxfText.getIceBoxTextHeight(),
					0.75f, dxfText.getRotation(),
					dxfText.getBasePoint(), wsMatrix);
		}else if(dxfObject instanceof DXFLine){
			DXFLine dxfLine = (DXFLine)dxfObject;
			myNode = new IceOutputLineNode(dxfLine.getStartPoint(), dxfLine.getEndPoint(), wsMatrix);
		}else if(dxfObject instanceof DXFArc){
			DXFArc dxfArc = (DXFArc)dxfObject;
			myNode = new IceOutputArcNode(dxfArc.getCenterPoint(), dxfArc.getRadius(), (float)Math.toRadians(dxfArc.getStartAngle()), (float)Math.toRadians(dxfArc.getEndAngle()), wsMatrix);
		}else if(dxfObject instanceof DXFLWPolyLine){
			DXFLWPolyLine dxfLWPolyLine = (DXFLWPolyLine)dxfObject;
			myNode = new IceOutputPLineNode(dxfLWPolyLine.constructCadNode(), wsMatrix);
		}
		return myNode;
	}






	/**
	 * Mirrors each child 2D node of the proxy as output nodes. GVT children become proxy GVT nodes
	 * on their own layer plus their text nodes, printable shape children become proxy shape nodes,
	 * and text children go to the Text layer.
	 */
	private static void processEntityProxy(EntityProxy currentIceEntity, HashMap<String, ArrayList<IceOutputNode>> layerMap, String parentLayer) {
		Ice2DEntityProxyNode currentNode  = (Ice2DEntityProxyNode) currentIceEntity.getIce2DNode();
		IceOutputNode myNode = null;
		ArrayList<Ice2DNode> twoDNodeChildList = currentNode.getChildNodes();
		ArrayList<IceOutputNode> layerList = null;
		for (Ice2DNode child2DNode : twoDNodeChildList) {
			
			// Both matrices come from the proxy node and are the same for every child.
			Matrix4f worldMatrix = currentNode.getWorldSpaceMatrix();
			Matrix4f refMatrixInverse = currentNode.getOriginalInverseMatrix();
			if(child2DNode instanceof Ice2DGVTPlanNode || child2DNode instanceof Ice2DLightGVTNode) {
				String layerId = child2DNode.getLayerId();
				layerList = layerMap.get(layerId);
				myNode = new IceOutputProxyGVTNode (child2DNode.getEntity(), worldMatrix, refMatrixInverse);
				if (layerList == null) {
					layerList = new ArrayList<IceOutputNode>();
					layerMap.put(layerId,layerList);
				}
				layerList.add(myNode);
				
				// Create text outputs if needed
				IceGVTObject gvtObject = null;
				Matrix4f worldSpaceMatrix = null;
				if (child2DNode instanceof Ice2DGVTPlanNode){
					gvtObject = ((Ice2DGVTPlanNode)child2DNode).getGVTObject();
					worldSpaceMatrix = ((Ice2DGVTPlanNode)child2DNode).getWorldSpaceMatrix();
				}else if(child2DNode instanceof Ice2DLightGVTNode){
					gvtObject = ((Ice2DLightGVTNode)child2DNode).getGVT();
					worldSpaceMatrix = ((Ice2DLightGVTNode)child2DNode).getEntity().getEntWorldSpaceMatrix();
				}
				
				if(gvtObject != null){
					// importMatrix is the original inverse times the world matrix times the
					// child's world space. Applied to a point, the child matrix acts first, then
					// the proxy world, then the inverse.
					Matrix4f importMatrix = new Matrix4f();
					importMatrix.setIdentity();
					importMatrix.mul(refMatrixInverse);
					importMatrix.mul(worldMatrix);
					importMatrix.mul(worldSpaceMatrix);

					handleGVTText(layerMap, currentIceEntity, importMatrix, gvtObject);
				}
			} 
			else if(child2DNode instanceof Ice2DShapeNode && ((Ice2DShapeNode)child2DNode).getEntity().isPrintable() && !(((Ice2DShapeNode)child2DNode).getEntity().getIce2DNode() instanceof Ice2DGVTPlanNode) ) {
				Ice2DShapeNode currentIce2DNode = (Ice2DShapeNode) child2DNode;
				String layerId=currentIce2DNode.getLayerId();
				layerList = layerMap.get(layerId);
				Paintable iceEntity = child2DNode.getEntity();
				
				if(iceEntity != null && iceEntity instanceof TransformableEntity){
					myNode = new IceOutputProxyShapeNode ((TransformableEntity)iceEntity, currentIce2DNode.getShape(), worldMatrix, refMatrixInverse);
				}else{
					throw new NonEntityObjectException();
				}
				if (layerList == null) {
					layerList = new ArrayList<IceOutputNode>();
					layerMap.put(layerId,layerList);
				}
				layerList.add(myNode);
			}else if(child2DNode instanceof Ice2DTextNode){
				
				Ice2DTextNode textNode = (Ice2DTextNode) child2DNode;
				// Composed in the same order as importMatrix; the text is given rotation 0, so any
				// turn comes from the matrices.
				Matrix4f textMatrix = new Matrix4f();
				textMatrix.setIdentity();
				textMatrix.mul(refMatrixInverse);
				textMatrix.mul(worldMatrix);
				textMatrix.mul(textNode.getWorldSpaceMatrix());
				
				IceOutputNode textOutputNode = new IceOutputTextNode (currentIceEntity,
						textNode.getText(), textNode.getFont().getSize(), CAD_TEXT_SIZE_FACTOR,
								0, new Point3f(), textMatrix);
				((IceOutputTextNode)textOutputNode).calculate();
				String parentId = "Text";
				ArrayList<IceOutputNode> textLayerList = layerMap.get(parentId);
				if (textLayerList == null) {
					textLayerList = new ArrayList<IceOutputNode>();
					layerMap.put(parentId, textLayerList);
				}
				textLayerList.add(textOutputNode);
			}
			
		}
	}



	
	private static void processGeometricEntity(
			GeometricEntity currentGeoEntity,
			HashMap<String, ArrayList<IceOutputNode>> layerMap,
			IceOutputNode myNode, String myLayerId) {
		// With a light shape node the world shape and that node's layer id are used. Without one,
		// only circles and arcs get nodes, and the layer id stays as passed.
		Ice2DLWShapeNode mat2DLWnode = currentGeoEntity.getIce2DLWNode();
		if (mat2DLWnode == null) {
			myNode = createOutputNodeForGeoEntitiesWithout2DShapeNode(currentGeoEntity, myNode);
		} else {
			
			myLayerId = mat2DLWnode.getLayerId();
			myNode = new IceOutputShapeNode(currentGeoEntity,mat2DLWnode.getWorldShape());
		}
		// Geometric entities that are neither circles nor arcs and have no shape node add nothing.
		if (myNode == null) {
			return;
		}
		ArrayList<IceOutputNode> layerList = layerMap.get(myLayerId);
		if (layerList == null) {
			layerList = new ArrayList<IceOutputNode>();
			layerMap.put(myLayerId, layerList);
		}
		layerList.add(myNode);
		
	}




	private static IceOutputNode createOutputNodeForGeoEntitiesWithout2DShapeNode(
			GeometricEntity currentGeoEntity, IceOutputNode myNode) {
		// The circle's start point serves as its centre; arc angles stored in degrees become
		// radians, for example 0 and 180 become 0 and about 3.1416.
		if (currentGeoEntity instanceof CircleEntity) {
			CircleEntity ce = (CircleEntity) currentGeoEntity;
			myNode = new IceOutputCircleNode(ce.getStartPoint3f(),ce.getRadius());
		} 
		else if (currentGeoEntity instanceof ArcEntity) {
			ArcEntity ae = (ArcEntity) currentGeoEntity;
			myNode = new IceOutputArcNode(ae.getBasePoint3f(),ae.getRadius(),(float)Math.toRadians(ae.getStartAngle()),(float)Math.toRadians(ae.getEndAngle()));
		}
		return myNode;
	}




	private static void processILine(ILinePaintable currentILine, HashMap<String, ArrayList<IceOutputNode>> layerMap,
			IceOutputNode myNode, String myLayerId, boolean sheetLines) {
		// Only BasicILine lines can opt out, through needPrintOutputLine; every other line
		// paintable gets a node.
		boolean process = true;
		if(currentILine instanceof BasicILine){
			process=((BasicILine)currentILine).needPrintOutputLine();
		}
		if(process){
			myNode = new IceOutputLineNode(currentILine, sheetLines);
			// The layer list is created under the passed id, null from createNodes, before the
			// node is added.
			ArrayList<IceOutputNode> layerList = layerMap.get(myLayerId);
			if (layerList == null) {
				layerList = new ArrayList<IceOutputNode>();
				layerMap.put(myLayerId, layerList);
			}
			if(myNode != null)
				layerList.add(myNode);
		}
		
	}




	private static void processDimension(EntityObject entObj, 
			IceDimension dim, Matrix4f dimWorldSpace,
			HashMap<String, ArrayList<IceOutputNode>> layerMap, IceOutputNode myNode, String myLayerId) {
		// Builds the dimension's shape and text under dimWorldSpace and files both on the
		// Dimensions layer.
		Ice2DDimensionNode dimNode = dim.getDimensionRootNode();
		Matrix4f parentWorldSpace = new Matrix4f();
		parentWorldSpace.setIdentity();
		Matrix4f ownerWorldSpace = new Matrix4f();
		ownerWorldSpace.setIdentity();
		// parentWorldSpace becomes identity times dimWorldSpace, a fresh copy that both nodes
		// share without writing into the caller's matrix.
		parentWorldSpace.mul(dimWorldSpace);
		myNode = new IceOutputShapeNode(dimNode.getDimShape(), parentWorldSpace, entObj);
		// Text size is 4 unless the owner lies under a solution, in which case the solution's tag
		// font size is used.
		float dimTextSize = 4;
		Solution solution = NodeAspectUtilities.getSolution(entObj);
		if (solution != null) {
			dimTextSize = solution.getTagFontSize();
		}
		IceOutputNode textNode = new IceOutputTextNode(entObj,
				dimNode.getDimText(), dimTextSize, 1.0f,
				dim.getRotationOffset(), dimNode.getTextPoint(), parentWorldSpace);
		((IceOutputTextNode)textNode).setCentering(true);
		// Text is always centred; a dimension that fixes its text rotation also gets flipped text.
		if (dim.isFixTextRotation())
			((IceOutputTextNode)textNode).setFlip(true);
		((IceOutputTextNode)textNode).calculate();
		String parentId = "Dimensions";
		ArrayList<IceOutputNode> layerList = layerMap.get(parentId);
		if (layerList == null) {
			layerList = new ArrayList<IceOutputNode>();
			layerMap.put(parentId, layerList);
		}
		if(myNode != null) {
			layerList.add(myNode);
			layerList.add(textNode);
		}
	}




	private static void processText(TextEntity currentTextEntity, HashMap<String, ArrayList<IceOutputNode>> layerMap,
			IceOutputNode myNode, String myLayerId) {
		String tempStr = currentTextEntity.getText();
		// String.split drops trailing empty strings, so trailing newlines add no nodes, while an
		// empty text still yields one empty line.
		String[] texts = tempStr.split("\n");
		Matrix4f textMatrix;
		// Lines are built last first, and line i sits i font sizes below the first along y in
		// entity space. For example, at size 10 the third line (i = 2) starts at y = -20.
		for (int i = texts.length - 1; i > -1; i--) {
			textMatrix = new Matrix4f();
			textMatrix.setIdentity();
			IceOutputNode outTextNode = new IceOutputTextNode(currentTextEntity,
					texts[i], currentTextEntity.getFont().getSize(), CAD_TEXT_SIZE_FACTOR,
							currentTextEntity.getRotation(), new Point3f(0, -i * currentTextEntity.getFont().getSize(),
									0), currentTextEntity.getEntWorldSpaceMatrix(), currentTextEntity.getFont());
			((IceOutputTextNode)outTextNode).calculate();
			ArrayList<IceOutputNode> layerList = getNodeListByLayerName(layerMap, "Text");
			layerList.add(outTextNode);
		}
		
	}




	/**
	 * Returns the list for a layer name, creating and registering an empty one on first use; a
	 * null name also works, as HashMap allows one null key.
	 */
	private static ArrayList<IceOutputNode> getNodeListByLayerName(
			HashMap<String, ArrayList<IceOutputNode>> layerMap, String parentId) {
		ArrayList<IceOutputNode> layerList = layerMap.get(parentId);
		if (layerList == null) {
			layerList = new ArrayList<IceOutputNode>();
			layerMap.put(parentId, layerList);
		}
		return layerList;
	}




	/**
	 * Redraws the detail's CAD into a temporary root, flattens it, and turns each CAD node into an
	 * output node on the Detail layer, then adds the visible dimensions. The CAD is destroyed
	 * again and the entity marked dirty so its own display rebuilds.
	 */
	private static void processPlanDetailEntity (PlanDetailEntity currentDetailEntity,
			HashMap<String, ArrayList<IceOutputNode>> layerMap, IceOutputNode myNode,
			String myLayerId) {
		ICadRootNode refNode = new ICadRootNode();
		currentDetailEntity.destroyCad(); // Rebuild CAD
		currentDetailEntity.drawCad(refNode, Integer.MAX_VALUE);
		currentDetailEntity.destroyCad(); // Clean up.
		currentDetailEntity.setDirty();	  // Make sure the entity gets repainted next time.
		ArrayList<ICadTreeNode> subNodes = new ArrayList<ICadTreeNode>();
		ICadTreeNode.getAllChildren(refNode, subNodes);
		
		/**
		 * Internally transform CAD so that the block ref header will be offset properly.
		 */
		Matrix4f noTransform = new Matrix4f();
		noTransform.setIdentity();
		
		// noTransform starts as identity and becomes a translation once the detail's own block
		// reference is met. CAD nodes earlier in the list use identity, so the flattening order
		// matters.
		for(int k = 0; k < subNodes.size(); k++){
			ICadTreeNode subNode = subNodes.get(k);
			if(subNode instanceof ICadBlockRefNode){
				double[] icadPoint = ((ICadBlockRefNode)subNode).getInsertionPoint();
				Point3f detailBasePoint = ConversionUtilities.getIcePoint(icadPoint);
				
				if(subNode.getIceEntity() instanceof PlanDetailEntity){
					Vector3f translationVector = new Vector3f(detailBasePoint.x,detailBasePoint.y,detailBasePoint.z);
					
					noTransform.setTranslation(translationVector);
				}else{
					// Block refs of other entities become solids sized by the reference's x and y
					// scale. Their insertion point is moved by the current translation, and wall
					// segments first get it recomputed from the wall's geometry.
					ICadBlockRefNode refNode1 = (ICadBlockRefNode)subNode;
					
					float width = refNode1.getScaleX();
					float height = refNode1.getScaleY();
					double[] icepoints = refNode1.getInsertionPoint();
					
					if((refNode1.getIceEntity() instanceof AbstractWallSegment)){
						calculateInsertPointForWallSegment(icepoints, currentDetailEntity, (AbstractWallSegment)refNode1.getIceEntity(), height);
					}
					
					// Transform the block ref based on the offset from the base point of the parent detail.
					Point3f trIce = new Point3f((float)icepoints[0], (float)icepoints[1], (float)icepoints[2]);
					noTransform.transform(trIce);
					
					refNode1.setInsertionPoint(trIce);
					
					ICadSolidNode solidNode = new ICadSolidNode(refNode1.getIceEntity(),
							new Point3f(0,0,0), 
							new Point3f(width,0,0), 
							new Point3f(width,height,0), 
							new Point3f(0,height,0));
					myNode = new IceOutputSolidNode(currentDetailEntity, solidNode, refNode1);
				}
			} else if(subNode instanceof ICadPolyLineNode){
				myNode = new IceOutputPLineNode((ICadPolyLineNode)subNode, noTransform);
			} else if(subNode instanceof ICadLineNode){
				IceOutputNode detailLineNode = null;
				Matrix4f detailTransform = new Matrix4f();
				detailTransform.setIdentity();
				ICadTreeNode parent = subNode.getParent();
				// Lines on the two annotation and tag layers use identity instead of the detail
				// offset, so they stay where the CAD put them.
				if(parent instanceof ICadLayerTreeNode && ("ICE Detail Annotations".equals(((ICadLayerTreeNode)parent).getLayerName()) || "ICE Tags".equals(((ICadLayerTreeNode)parent).getLayerName()))){
					detailLineNode = new IceOutputLineNode((ICadLineNode)subNode, detailTransform);
				}else{
					detailLineNode = new IceOutputLineNode((ICadLineNode)subNode, noTransform);
				}
				
				myNode = detailLineNode;
			} else if(subNode instanceof ICadTextNode){
				// Scan forward to see if the next sub node is a solid.  If so, then we are looking at a block ref.
				// If we can find the block ref, then we can set alignment mode.
				IceOutputNode wallTagNode = null;
				// A text followed directly by a solid is treated as a block ref tag. Its reference
				// is the text's own or, failing that, the first block ref in the whole list, and
				// its vertical alignment is set to 0.
				if(k+1 < subNodes.size() && subNodes.get(k+1) instanceof ICadSolidNode){
					ICadTextNode textNode = (ICadTextNode)subNode;
					ICadBlockRefNode parentNode = textNode.getRefNode();
					if(parentNode == null){
						for(ICadTreeNode dfsNode : subNodes){
							if(dfsNode instanceof ICadBlockRefNode){
								parentNode = (ICadBlockRefNode)dfsNode;
								break;
							}
						}
					}
					wallTagNode = new IceOutputTextNode(textNode, parentNode);
					((IceOutputTextNode)wallTagNode).setCadVerticalAlignment(0);
				}else{
					IceOutputNode dimNode = null;
					Matrix4f dimTransform = new Matrix4f();
					dimTransform.setIdentity();
					wallTagNode = dimNode = new IceOutputTextNode((ICadTextNode)subNode, dimTransform);
				}
				
				myNode =  wallTagNode;
			}else if(subNode instanceof ICadMTextNode){
				myNode = new IceOutputTextNode((ICadMTextNode)subNode, noTransform);
			}else if(subNode instanceof ICadArcNode){
				myNode = new IceOutputArcNode((ICadArcNode)subNode, noTransform);
			}else if(subNode instanceof ICadCircleNode){
				myNode = new IceOutputCircleNode((ICadCircleNode)subNode, noTransform);
			}
			ArrayList<IceOutputNode> currentLayerList = getNodeListByLayerName(layerMap, 
					"Detail");
			if(myNode != null){
				// A node without an owner takes the CAD node's entity before being filed under
				// Detail.
				if(myNode.iceEntity == null) myNode.iceEntity = subNode.getIceEntity();
				currentLayerList.add(myNode);
			}
		}
		
		for(Iterator<IceDimensionInterface> itr=currentDetailEntity.getDimensions().iterator(); itr.hasNext();){
			IceDimensionInterface dimension = itr.next();
	    	IceDimensionNode dimRootNode = dimension.getDimensionRootNode();
	    	// Only visible dimension roots are output. Text uses size 4 and factor 1, is always
	    	// centred, and is unrotated and flipped when the dimension fixes its text rotation.
	    	if(dimRootNode != null && dimRootNode.isVisible()){
				IceOutputNode dimNode = null;
				Matrix4f dimTransform = new Matrix4f();
				dimTransform.setIdentity();
				Matrix4f tempTransform = new Matrix4f();
				tempTransform.setIdentity();
				tempTransform.rotZ(dimension.getRotationOffset());
				
				// dimTransform here is the detail's world matrix alone.
				dimTransform.mul(currentDetailEntity.getEntWorldSpaceMatrix());
				// Don't rotate fixed-rotation text
				float textRotation = 0;
				if(!dimension.isFixTextRotation()){
					textRotation = dimension.getRotationOffset();
				}
				dimNode = new IceOutputShapeNode(dimRootNode.getDimShape(), dimTransform, currentDetailEntity);
				IceOutputNode textNode = new IceOutputTextNode(currentDetailEntity,
						dimRootNode.getDimText(), 4.0f, 1.0f,
						textRotation, dimRootNode.getTextPoint(), dimTransform);
				((IceOutputTextNode)textNode).setCentering(true);
				if(dimension.isFixTextRotation()){
					((IceOutputTextNode)textNode).setFlip(true);
				}
				((IceOutputTextNode)textNode).calculate();
				ArrayList<IceOutputNode> currentLayerList = getNodeListByLayerName(layerMap, 
						"Detail");
				if(dimNode != null){
					currentLayerList.add(dimNode);
					currentLayerList.add(textNode);
				}
			}
		}
	}




	/**
	 * Overwrites basePoint in place, with z forced to 0. The starting point is the wall segment's
	 * local point (0, -height/2), for example (0, -50) for height 100. It is taken to world space
	 * and then passed through convertSpaces with the detail parent's world matrix.
	 */
	private static void calculateInsertPointForWallSegment(double[] basePoint, PlanDetailEntity currentDetailEntity, AbstractWallSegment wallSegment, float wallSegmentHeight) {
		TransformableEntity parentEntity = (TransformableEntity) currentDetailEntity.getParentForDetail();

		Point3f basePointSeg =  new Point3f(0, -wallSegmentHeight/2, 0);
		wallSegment.transformPointLocalToWorld(basePointSeg, basePointSeg);
		basePointSeg = MathUtilities.convertSpaces(basePointSeg, parentEntity.getEntWorldSpaceMatrix());

		basePoint[0] = basePointSeg.x;
		basePoint[1] = basePointSeg.y;
		basePoint[2] = 0;	
	}




	/**
	 * Redraws the elevation's CAD into a temporary root and turns the flattened nodes into output
	 * nodes on the Elevations layer. It then adds visible dimensions and, when displaySKUs is on,
	 * SKU labels for the entities under the elevation's detail parent.
	 */
	private static void processElevation(ElevationEntity currentElevationEntity, HashMap<String, ArrayList<IceOutputNode>> layerMap,
			IceOutputNode myNode, String myLayerId) {
		ICadRootNode refNode = new ICadRootNode();
		currentElevationEntity.destroyCad(); // Rebuild CAD
		currentElevationEntity.drawCad(refNode, Integer.MAX_VALUE);
		currentElevationEntity.destroyCad(); // Clean up.
		currentElevationEntity.setDirty();	  // Make sure the entity gets repainted next time.
		ArrayList<ICadTreeNode> subNodes = new ArrayList<ICadTreeNode>();
		ICadTreeNode.getAllChildren(refNode, subNodes);
		
		/**
		 * Internally transform CAD so that the block ref header will be offset properly.
		 */
		Matrix4f noTransform = new Matrix4f();
		noTransform.setIdentity();
		
		for(int k = 0; k < subNodes.size(); k++){
			ICadTreeNode subNode = subNodes.get(k);
			// A solid directly followed by a block ref becomes a solid node tied to that
			// reference.
			if(subNode instanceof ICadSolidNode && k+1 < subNodes.size() && subNodes.get(k+1) instanceof ICadBlockRefNode){
				ICadBlockRefNode refNode1 = (ICadBlockRefNode)subNodes.get(k+1);
				myNode = new IceOutputSolidNode(currentElevationEntity, (ICadSolidNode)subNode,
						refNode1);
			}
			// The elevation's own block reference sets the translation used by later polyline,
			// line, arc and circle nodes, and by some MText nodes.
			if(subNode instanceof ICadBlockRefNode){
				double[] icadPoint = ((ICadBlockRefNode)subNode).getInsertionPoint();
				Point3f detailBasePoint = ConversionUtilities.getIcePoint(icadPoint);
				
				if(subNode.getIceEntity() instanceof ElevationEntity){
					Vector3f translationVector = new Vector3f(detailBasePoint.x,detailBasePoint.y,detailBasePoint.z);
					
					noTransform.setTranslation(translationVector);
				}
			} else if(subNode instanceof ICadPolyLineNode){
				myNode = new IceOutputPLineNode((ICadPolyLineNode)subNode, noTransform);
			} else if(subNode instanceof ICadLineNode){
				myNode = new IceOutputLineNode((ICadLineNode)subNode, noTransform);
			} else if(subNode instanceof ICadTextNode){
				
				if(k+1 < subNodes.size() && subNodes.get(k+1) instanceof ICadSolidNode){
					ICadTextNode textNode = (ICadTextNode)subNode;
					ICadBlockRefNode parentNode = textNode.getRefNode();
					if(parentNode == null){
						for(ICadTreeNode dfsNode : subNodes){
							if(dfsNode instanceof ICadBlockRefNode){
								parentNode = (ICadBlockRefNode)dfsNode;
								break;
							}
						}
					}
					myNode = new IceOutputTextNode(textNode, parentNode);
					((IceOutputTextNode)myNode).setCadVerticalAlignment(0);
				}else{
					// Text not followed by a solid ends up placed by the elevation's world matrix,
					// not by the translation.
					Matrix4f textMatrix = new Matrix4f(noTransform);
					
					textMatrix.setIdentity();
					textMatrix = currentElevationEntity.getEntWorldSpaceMatrix();
					
					myNode = new IceOutputTextNode((ICadTextNode)subNode, textMatrix);
				}
			}else if(subNode instanceof ICadMTextNode){
				Matrix4f textMatrix = new Matrix4f();
				textMatrix.setIdentity();
				CADPaintable paintableEntity = ((ICadMTextNode)subNode).getIceEntity();
				// MText uses the translation only when its entity is transformable and has no
				// elevation tag offset; otherwise identity is used.
				if (paintableEntity instanceof TransformableEntity && ((TransformableEntity)paintableEntity).getElevationTagOffset() == null)
					textMatrix = noTransform;
				myNode = new IceOutputTextNode ((ICadMTextNode)subNode, textMatrix);
			}else if(subNode instanceof ICadDimAlignedNode) {
				// Aligned dimensions are not output here.
			}
			else if(subNode instanceof ICadArcNode){
				myNode = new IceOutputArcNode((ICadArcNode)subNode, noTransform);
			}else if(subNode instanceof ICadCircleNode){
				myNode = new IceOutputCircleNode((ICadCircleNode)subNode, noTransform);
			}
			ArrayList<IceOutputNode> currentLayerList = getNodeListByLayerName(layerMap,
					"Elevations");
			if(myNode != null){
				if(myNode.iceEntity == null) myNode.iceEntity = subNode.getIceEntity();
				currentLayerList.add(myNode);
			}
		}
		
		for(Iterator<IceDimensionInterface> itr=currentElevationEntity.getDimensions().iterator(); itr.hasNext();){
			IceDimensionInterface dimension = itr.next();
	    	IceDimensionNode dimRootNode = dimension.getDimensionRootNode();
	    	if(dimRootNode != null && dimRootNode.isVisible()){
				IceOutputNode dimNode = null;
				Matrix4f dimTransform = new Matrix4f();
				dimTransform.setIdentity();
				Matrix4f tempTransform = new Matrix4f();
				tempTransform.setIdentity();
				tempTransform.rotZ(dimension.getRotationOffset());
				
				// dimTransform is the world matrix times rotZ of the rotation offset, so the
				// rotation applies before the world matrix. Text takes the same offset unless the
				// dimension fixes text rotation, in which case it is flipped instead.
				dimTransform.mul(currentElevationEntity.getEntWorldSpaceMatrix());
				dimTransform.mul(tempTransform);
				// Don't rotate fixed-rotation text
				float textRotation = 0;
				if(!dimension.isFixTextRotation()){
					textRotation = dimension.getRotationOffset();
				}
				dimNode = new IceOutputShapeNode(dimRootNode.getDimShape(), dimTransform, currentElevationEntity);
				IceOutputNode textNode = new IceOutputTextNode(currentElevationEntity,
						dimRootNode.getDimText(), 4.0f, 1.0f,
						textRotation, dimRootNode.getTextPoint(), dimTransform);
				((IceOutputTextNode)textNode).setCentering(true);
				if(dimension.isFixTextRotation()){
					((IceOutputTextNode)textNode).setFlip(true);
				}
				((IceOutputTextNode)textNode).calculate();
				ArrayList<IceOutputNode> currentLayerList = getNodeListByLayerName(layerMap, 
						"Elevations");
				if(dimNode != null){
					currentLayerList.add(dimNode);
					currentLayerList.add(textNode);
				}
			}
		}
		// Process the SKU for entities contained in this elevation.
		for(IceEntity iceEntity : BreadthFirstIceEntityNodeIteration.iterable(currentElevationEntity.getParentForDetail())){
			if(iceEntity instanceof TransformableEntity){
				String sku = ((TransformableEntity)iceEntity).getSKU();
				Point3f basePoint = ((TransformableEntity)iceEntity).getGeometricCenterPointWorld();
				if(displaySKUs && basePoint != null && sku != null && !sku.equalsIgnoreCase("") && !sku.equalsIgnoreCase("0")){
					// A new point is passed in, so the centre the entity returned is left as it
					// was; the result is then corrected by the entity's elevation-space matrix.
					basePoint = MathUtilities.convertSpaces(new Point3f(basePoint.x,basePoint.y,basePoint.z),currentElevationEntity.getElevationOwnerMatrix());
					((TransformableEntity)iceEntity).getElevationSpaceCorrectionMatrix(currentElevationEntity).transform(basePoint);
					IceOutputNode skuTextNode = new IceOutputTextNode(currentElevationEntity,sku, 6.0f, 2.0f,
							0f, basePoint, noTransform);
					((IceOutputTextNode)skuTextNode).setCentering(true);
					((IceOutputTextNode)skuTextNode).calculate();
					ArrayList<IceOutputNode> currentLayerList = getNodeListByLayerName(layerMap, 
							"Elevations");
					if(skuTextNode != null)
						currentLayerList.add(skuTextNode);
				}
			}
		}
	}




	/**
	 * Puts the label at the midpoint of the node's bounds, for example bounds 0, 0, 100, 40 give
	 * (50, 20). It uses an identity transform, size 6, factor 2 and centring, on the given layer.
	 * Nodes without bounds get no label.
	 */
	private static void processSKU (IceOutputNode myNode, TransformableEntity currentIceEntity, HashMap<String,
			ArrayList<IceOutputNode>> layerMap, String mySKUIdentifier, String mySKULayer) {
		Matrix4f textTransform = new Matrix4f();
		textTransform.setIdentity();
		float[] theirBounds = myNode.getBounds();
		if(theirBounds != null){
			Point3f upperLeft = new Point3f(theirBounds[0],theirBounds[1],0);
			Point3f lowerRight = new Point3f(theirBounds[2],theirBounds[3],0);
			Point3f skuPoint = MathUtilities.calculateMidpoint(upperLeft,lowerRight);
				if (showEntClass) mySKUIdentifier = currentIceEntity.getClass().toString(); 
				IceOutputNode skuTextNode = new IceOutputTextNode(currentIceEntity,
						mySKUIdentifier, 6.0f, 2.0f,
						0f, skuPoint, textTransform);
				((IceOutputTextNode)skuTextNode).setCentering(true);
				ArrayList<IceOutputNode> currentLayerList = getNodeListByLayerName(layerMap, 
								mySKULayer);
				((IceOutputTextNode)skuTextNode).calculate();
				if(skuTextNode != null)
						currentLayerList.add(skuTextNode);
			}
	}

	public float getViewScale() {
		return viewScale;
	}
	/**
	 * Changing the scale does not move the camera, and the next centerView recomputes the scale.
	 */
	public void setViewScale(float viewScale) {
		this.viewScale = viewScale;
	}


	/** Returns the point that the camera is looking at. */
	public Point3d getViewTarget(){
		// Returns the live point, so a caller's changes move the camera target.
		return viewTarget;
	}
	public void setViewTarget(double x, double y, double z){
		viewTarget.set(x, y, z);
	}
	public Point3d getViewPoint(){
		return viewPoint;
	}
	public void setViewPoint(double x, double y, double z){
		viewPoint.set(x, y, z);
	}
	public boolean hasCanvasTree() {
		return qTree != null;
	}
	public QTreeNode getCanvasTree() {
		return qTree;
	}
	public Vector3d getViewUp() {
		return viewUp;
	}
	/**
	 * @return the fitDrawingScale
	 */
	public float getFitDrawingScale() {
		return fitDrawingScale;
	}
	/**
	 * @return the fitDrawingViewPoint
	 */
	public Point3d getFitDrawingViewPoint() {
		// centerView stores a new point on each whole-drawing fit, so a reference held from before
		// keeps the old values.
		return fitDrawingViewPoint;
	}
	/**
	 * @return the fitDrawingViewTarget
	 */
	public Point3d getFitDrawingViewTarget() {
		return fitDrawingViewTarget;
	}
	
	
	/**
	 * Converts only 2D text nodes and skips every other kind; with no arguments the list is empty.
	 */
	public static List<IceOutputNode> createPlotOutputFrom2DNodes(Ice2DNode... nodes){
		List<IceOutputNode> list = new ArrayList<IceOutputNode>();
		for(Ice2DNode node : nodes) {
			if(node instanceof net.lanmerex.icebox.canvas2d.Ice2DTextNode){
				list.add(new IceOutputTextNode((net.lanmerex.icebox.canvas2d.Ice2DTextNode)node));
			}
		}
		return list;
	}
}
