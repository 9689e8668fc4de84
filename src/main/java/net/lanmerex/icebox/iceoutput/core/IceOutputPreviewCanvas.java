/*
 * Turns the entities of a solution into a layered tree of output nodes, then draws them in a Swing
 * panel that can be zoomed and panned, and sends them to a printer. createNodes walks the solution
 * breadth first and hands each entity to one of the process methods. Each of those methods appends
 * output nodes to a map keyed by layer name. createOutputTree turns that map into layer nodes, a
 * flat paint queue and a QTree while holding the write lock. calcViewTransform builds the camera
 * and screen transforms that painting, picking and printing all read, and print temporarily
 * rescales those shared view fields to printer resolution around a modal preview dialog.
 */
package net.lanmerex.icebox.iceoutput.core;

import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.media.j3d.Transform3D;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.attribute.DocAttributeSet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.Ice2DDXFLWNode;
import net.lanmerex.icebox.canvas2d.Ice2DDXFNode;
import net.lanmerex.icebox.canvas2d.Ice2DDimensionNode;
import net.lanmerex.icebox.canvas2d.Ice2DEntityProxyNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTPlanNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightGVTNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTable;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.IceDimensionNode;
import net.lanmerex.icebox.canvas2d.LayerControl;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.iceoutput.dxf.DXFCanvas;
import net.lanmerex.icecad.cadtree.ICadArcNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadCircleNode;
import net.lanmerex.icecad.cadtree.ICadDimAlignedNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icecad.cadtree.ICadMTextNode;
import net.lanmerex.icecad.cadtree.ICadPolyLineNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadSolidNode;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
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
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.GeometricEntity;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionInterface;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.utils.IceGVTTextObject;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.custom.CustomizableEntity;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.schedules.entity.TableEntity;
import net.dalmedex.icecore.basemodule.util.entitypainting.EntityPaintable;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A single shared panel that acts as its own mouse, motion and wheel listener and as the Printable
 * handed to the PrinterJob, so the screen preview and the printed page are drawn by the same
 * drawEverything code.
 */
public class IceOutputPreviewCanvas extends JPanel implements IceOutputCanvas, MouseListener, MouseMotionListener, MouseWheelListener, Printable {

	private static final long serialVersionUID = 1L;

	/**
	 * The logger is keyed on the IceOutputCanvas interface rather than this class, so its messages
	 * appear under the interface's name.
	 */
	private static Logger logger = Logger.getLogger(IceOutputCanvas.class);
	
	/**
	 * Created lazily by getInstance. Both the preview frame and PlotDialog add this same object to
	 * their content panes.
	 */
	private static IceOutputPreviewCanvas instance = null;
	/**
	 * Gates the SKU labels in processTransformableEntity and processElevation; while it is false,
	 * no SKU text nodes are created.
	 */
	private static boolean displaySKUs = false;
	/**
	 * When true, processSKU labels a node with the entity's class string instead of its SKU.
	 */
	private static boolean showEntClass = false;
	
	//tree and serialization node
	private JFrame parentWindow = null;
	/**
	 * Rebuilt by every createOutputTree call; writeDXF hands it to DXFCanvas, so a tree must have
	 * been built first.
	 */
	private IceOutputNode root = null;
	/**
	 * Flat draw order: each visible layer node followed directly by that layer's children. The
	 * QTree is built from this same list.
	 */
	private ArrayList<IceOutputNode> paintQueue = new ArrayList<IceOutputNode>(10000);
	public static final Vector3f RAY_DIR		= new Vector3f (0,0,1);
	
	//painting stuff
	private float viewScale = 1;
	/**
	 * The camera eye sits one unit above its target on +Z with +Y up. Panning moves eye and target
	 * by the same amount, so the view always looks straight down, and viewScale (pixels per world
	 * unit) sets the zoom.
	 */
	private Point3d viewPoint = new Point3d (0.0,0.0,1.0);
	private Point3d viewTarget = new Point3d (0.0,0.0,0.0);
	private Vector3d viewUp = new Vector3d (0,1,0);
	/**
	 * Screen points hold raw mouse pixels; the matching world points come from running those
	 * pixels through finalCameraTransformInv.
	 */
	private Point3f mouseScreenPt 		= new Point3f(); 
	private Point3f mouseWorldPt 		= new Point3f(); 	
	private Point3f mousePressedWorldPt	 	= new Point3f();
	private Point3f mousePressedScreenPt	= new Point3f();
	private Point3f mouseDraggedWorldPt  	= new Point3f();
	private Point3f mouseDraggedScreenPt 	= new Point3f(); 	
	private Point3f mouseDraggedWorldPtOld  = new Point3f();
	private Point3f mouseDraggedScreenPtOld = new Point3f(); 	
	
	/**
	 * finalCameraTransform maps world coordinates to panel pixels and its inverse maps pixels
	 * back; blockTransform places title-block geometry on the page.
	 */
	private Transform3D cameraTransform 	= new Transform3D();
	private Transform3D finalCameraTransformInv 	= new Transform3D();
	private Transform3D finalCameraTransform 	= new Transform3D();
	private Transform3D blockTransform 	= new Transform3D();
	private Transform3D blockDataTransform 	= new Transform3D();
	private Transform3D cameraFrustumTransform = new Transform3D();
	
	/**
	 * Parts that calcViewTransform multiplies into screenTransform: a Y flip, a translation to the
	 * panel centre plus the pan, and a Z rotation.
	 */
	private Transform3D screenScale 		= new Transform3D();
	private Transform3D screenRotation 		= new Transform3D();
	private Transform3D screenTranslation 	= new Transform3D();
	private Transform3D screenTransform 	= new Transform3D();

	/**
	 * Button state recorded on press and cleared on release; the middle button drives panning in
	 * mouseDragged.
	 */
	private boolean mouseOneDown = false;
	private boolean mouseTwoDown = false;
	private boolean mouseThreeDown = false;
	private boolean perspective = false;
	/**
	 * Pan offsets in screen pixels. print multiplies them by printPreviewRatio before drawing to
	 * the page and divides them back afterwards.
	 */
	private float panX = 0;
	private float panY = 0;

	/**
	 * Corners of the visible area. After calcViewTransform they hold world coordinates, not
	 * pixels.
	 */
	private Point3f topLeftScreen = new Point3f();
	private Point3f bottomRightScreen = new Point3f();
	/**
	 * World-space bounds of the visible area as x0, y0, x1, y1. Node paint calls receive it for
	 * culling.
	 */
	private float [] viewRect= new float[4];
	private boolean debug = false;

	/**
	 * Only the write lock is taken here, by createOutputTree while it replaces paintQueue, root
	 * and qTree.
	 */
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	private ReentrantReadWriteLock.WriteLock wlock = rwLock.writeLock();

	//painting and pick tree
	private QTreeNode qTree = null;
	/**
	 * Filled by mouseMoved with the QTree nodes under the cursor.
	 */
	private ArrayList<QTreeNode> pickCollection = new ArrayList<QTreeNode>(500);


	//print preview and printer dimensions
	private float printPreviewWidth;
	/**
	 * Drawing-area size in pixels: the panel size during paint, the scaled preview size while the
	 * plot dialog is up, and the physical page size while drawing to the printer.
	 */
	private float printPreviewHeight;
	private boolean printing = false;
	private boolean printCanceled = false;
	/**
	 * Printer pixels per preview pixel. It stays 10 until print derives it from the page and
	 * screen sizes.
	 */
	private float printPreviewRatio = 10;
	/**
	 * Scale factors read from the printer graphics transform, in device units per point; 72 times
	 * xPrintScale gives the DPI.
	 */
	private float xPrintScale, yPrintScale;
	/**
	 * Imageable area of the page in device pixels, corrected for the transform offset in print.
	 */
	private float printerX, printerY, printerWidth, printerHeight;
	/**
	 * Device bounds of the printer graphics configuration, taken after its transform is reset to
	 * identity.
	 */
	private float printerPhysicalX, printerPhysicalY, printerPhysicalWidth, printerPhysicalHeight;
	/**
	 * Two corners of the landscape title block, as returned by getBounds, that
	 * calculateBlockTransform maps onto the imageable area.
	 */
	private Point3f [] blockBounds = null;
	/**
	 * Translation part of the printer graphics transform, used to shift the imageable area.
	 */
	float xPrintOffset = 0, yPrintOffset = 0;
	/**
	 * Page rotation in radians: 0 on screen, 90 degrees while a landscape page is drawn to the
	 * printer.
	 */
	private float rotation = 0;
	/**
	 * Divisor that shrinks printer-pixel coordinates into preview pixels. It equals
	 * printPreviewRatio during preview and is 1 while drawing to the printer.
	 */
	private float blockScaleFactor = 1.0f;
	/**
	 * Set from the sign of the shear terms when the printer transform carries its scale as shear,
	 * as a 90 degree rotation does.
	 */
	boolean flipX,flipY;

	/**
	 * Loaded from the output config file. Only landscapeBlock drives the clip and title-block
	 * drawing here.
	 */
	private IceOutputTitleBlock landscapeBlock = null;
	private IceOutputTitleBlock portraitBlock = null;
	
	/**
	 * Turns antialiasing on in drawEverything. Mouse presses and wheel moves clear it, and a
	 * release or the timer sets it again.
	 */
	private boolean hiQuality = false;
	/**
	 * Pending delayed high-quality repaint. It is cancelled whenever new interaction starts.
	 */
	private RenderQualityTimer qualityThread = null;
	
	/**
	 * All geometry taken from DXF objects is filed under this single layer name, whatever layer
	 * the DXF used.
	 */
	private static final String DXF_LAYER_NAME = "DXF";
	/**
	 * Static and shared by all callers. createOutputTree clears it, processTransformableEntity
	 * fills it, drawEverything paints it separately from paintQueue, and centerView reads its
	 * bounds.
	 */
	public static ArrayList <Ice2DDXFNode> dxfNodes = new ArrayList<Ice2DDXFNode>();

	/**
	 * Returns an instance of the IceOutputPreviewCanvas class.
	 * 
	 * @return IceOutputPreviewCanvas instance of the IceOutputPreviewCanvas class
	 */
	public static IceOutputPreviewCanvas getInstance () {
		// Lazy creation with no locking, so the first call is expected on the event thread.
		if (instance == null) {
			instance = new IceOutputPreviewCanvas();
		}
		
		// Applied on every call, so the panel ignores paint messages from the operating system and
		// is drawn through repaint calls and print.
		instance.setIgnoreRepaint(true);
		
		return instance;
	}

	/**
	 * Constructor for the IceOutputPreviewCanvas.
	 */
	private IceOutputPreviewCanvas () {
	}

	/**
	 * Method to show the IceOutputPreviewCanvas.  
	 */
	public void show () {
		// The frame and the three listeners are set up only on the first call, so calling show
		// again does not register duplicate listeners.
		if (parentWindow == null) {
			parentWindow = new JFrame ("Output Preview");
			Container contentPane = parentWindow.getContentPane();
			contentPane.setLayout(new GridBagLayout());
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.gridx = 0;
			gbc.gridy = 0;
			
			contentPane.add (instance, gbc);
			parentWindow.setSize(800,600);
			instance.addMouseListener(this);       
			instance.addMouseMotionListener(this); 
			instance.addMouseWheelListener(this);

		}
		parentWindow.setVisible(true);
		
		// Passes no graphics, so the rotated-clip branch of calculateBlockDataTransform is
		// skipped. The size used is whatever paint last stored.
		calcViewTransform(null);
		 
		repaint();
	}
	
	/**
	 * Reloads the output config on every call. When a landscape block exists, its status window is
	 * hidden and its bounds are cached for calculateBlockTransform.
	 */
	private void handleTitleBlock (int orientation) {

		loadOutputConfigFile ();

		if (landscapeBlock != null) {
			IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.LOAD_DXF);
			blockBounds = landscapeBlock.getBounds();
		}
	}

	/**
	 * Creates the elements nodes in a given solution.
	 * 
	 * @param solution given solution
	 * @param map map of layer names to their output nodes
	 * @param hackyFlag flag passed on to the line output nodes
	 */
	public static void createNodes (Solution solution, HashMap <String, ArrayList<IceOutputNode>> map, boolean hackyFlag) {
		// The else-if chain means only the first matching type produces nodes. For example, a
		// CircleEntity that is also ILinePaintable skips the line branch and is handled as a
		// GeometricEntity, if it is one. The obj and layer passed on are always null here.
		Iterator breadthFirstEnumerationIterator = solution.getBreadthFirstEnumerationIterator();
		while(breadthFirstEnumerationIterator.hasNext()) {
			IceOutputNode obj = null;
			EntityObject entity = (EntityObject)breadthFirstEnumerationIterator.next();
			String layer = null;
			if (entity instanceof ElevationEntity) {
				processElevation ((ElevationEntity) entity, map, obj, layer);
			} else if (entity instanceof TextEntity) {
				processText ((TextEntity) entity, map, obj, layer);				
			} else if (entity instanceof DimensionEntity) {
				DimensionEntity de = (DimensionEntity) entity;
				processDimension (de, de.getIceDimension(), de.getEntWorldSpaceMatrix(), map, obj, layer);
			} else if (entity instanceof ILinePaintable && !(entity instanceof CircleEntity)) {
				// Lines receive the null layer from this loop, so processILine files them under
				// the null map key.
				processILine ((ILinePaintable) entity, map, obj, layer, hackyFlag);
			} else if (entity instanceof GeometricEntity) {
				processGeometricEntity ((GeometricEntity) entity, map, obj, layer);
			} else if (entity instanceof TransformableEntity && 
					entity instanceof CustomizableEntity && ((CustomizableEntity)entity).isCustomized()) {
				Ice2DDXFLWNode dxfNode = ((CustomizableEntity)entity).getCustomIce2DNode();
				Matrix4f entMx = entity.getEntWorldSpaceMatrix();
				processDXFObjects (dxfNode.getDXFObjects(), map, entMx);
			} else if (entity instanceof TransformableEntity && ((TransformableEntity)entity).isPrintable()) {
				processTransformableEntity ((TransformableEntity) entity, map, obj, layer);
			}
			
			// This check sits outside the else-if chain, so an entity can add its plot nodes on
			// top of the nodes from the branch above. The cast requires every PlotPaintable here
			// to be a TransformableEntity.
			if ( entity instanceof PlotPaintable) {
				processPlotPaintable ((TransformableEntity) entity, map, obj, layer);
			}	
			
			// The map pairs each IceDimension with the world matrix it should be drawn with, and
			// every pair becomes a shape node and a text node on the Dimensions layer.
			Map dimensionsForPlot = entity.getDimensionsForPlot();
			if (dimensionsForPlot != null) {
				Iterator dimsIt = dimensionsForPlot.keySet().iterator();
				while (dimsIt.hasNext()) {
					IceDimension dim = (IceDimension) dimsIt.next();
					Matrix4f wsMat = (Matrix4f) dimensionsForPlot.get(dim);
					processDimension (entity, dim, wsMat, map, obj, layer);
				}
			}
		}
	}

	/**
	 * Method to create the output tree from the given Solution and layer control.  
	 *
	 * @param solution an IceBox solution
	 * @param layers the layer control
	 */
	public void createOutputTree (Solution solution, LayerControl layers) {

		try {
			// The write lock covers clearing, rebuilding and re-indexing, so paintQueue, root and
			// qTree are replaced together.
			wlock.lock();
			paintQueue.clear();
			// dxfNodes is static, so clearing it here discards DXF nodes gathered by any earlier
			// build.
			dxfNodes.clear();
			
			HashMap <String, ArrayList<IceOutputNode>> map = new HashMap <String, ArrayList<IceOutputNode>> ();

			root = new IceOutputNode(solution);
			
			// Always false here, so line nodes built through this method are always made with a
			// false flag.
			boolean hackyFlag = false;
			createNodes(solution, map, hackyFlag);
			
			IceOutputLayerNode layerNode = null;
			ArrayList <IceOutputNode> list = null;
			// HashMap iteration order is unspecified, so the order in which layers are painted,
			// and which one ends up on top, is not fixed.
			for (String layer: map.keySet()) {
				layerNode = new IceOutputLayerNode (layer);
				// Each layer node is given black before its visibility is checked, including
				// layers that are then skipped.
				layerNode.setColor(Color.BLACK);

				// A layer is dropped only when the control knows it and marks it hidden. A dropped
				// layer is missing from the paint queue, the root and the QTree. The null key and
				// names the control does not know are always kept.
				if ((layer != null) && (layers != null) && (layers.getLayerByName(layer) != null) && 
						(!layers.getLayerByName(layer).isVisible())) {
					continue;
				}
				list = map.get(layer);
				layerNode.setChildren(list);
				paintQueue.add(layerNode);
				// The layer node goes in first so it is painted before its own children.
				paintQueue.addAll(list);
				root.addChild(layerNode);
			}

			// The QTree indexes every entry in the paint queue, layer nodes included, for picking,
			// collision checks and centerView bounds.
			qTree = QTree.getQTree (paintQueue);

		} finally {
			wlock.unlock();
		}
	}
	
	/**
	 * Exports the tree built by the last createOutputTree call. Before that call, root is still
	 * null.
	 */
	public void writeDXF () {
		
		DXFCanvas dxfCanvas = new DXFCanvas (root);
		
		dxfCanvas.writeOutput();
	}

	
	/**
	 * Only text nodes take part. Each one is checked against the whole QTree, and nothing happens
	 * until a tree has been built.
	 */
	public void resolveCollisions () {
		if (qTree != null) {
			for (int i = 0; i < paintQueue.size(); i++) {
				if (paintQueue.get(i) instanceof IceOutputTextNode) {
					((IceOutputTextNode) paintQueue.get(i)).resolveCollision(qTree,null);
				}
			}
		}	
	}

	/**
	 * Resets every transform, then composes screenTransform as flip times translate times rotate.
	 * For example, with an 800 by 600 panel, no pan, rotation 0 and scale 1, the world origin seen
	 * from the default camera lands at pixel (400,300) and world (10,0) at (410,300); world Y
	 * points up and screen Y points down.
	 */
	private void calcViewTransform (Graphics2D g) {

		cameraTransform.setIdentity();
		finalCameraTransform.setIdentity();
		cameraFrustumTransform.setIdentity();
		screenTransform.setIdentity();
		screenScale.setIdentity();
		screenRotation.setIdentity();
		screenTranslation.setIdentity();

		screenRotation.rotZ(rotation);
		screenScale.setScale(new Vector3d(1,-1,1));
		// The Y translation is negated because the Y flip to its left is applied after it, which
		// turns the negative shift into a downward move of half the height.
		screenTranslation.setTranslation(new Vector3d(printPreviewWidth / 2 + panX,   -printPreviewHeight / 2 - panY,0));

		screenTransform.mul	(screenScale);
		screenTransform.mul	(screenTranslation);
		screenTransform.mul	(screenRotation);

		if (perspective) {
			float fieldOfView = 0.0065f;
			cameraFrustumTransform.perspective(fieldOfView, 0.95f, 0.0, 100); 
			cameraTransform.lookAt(viewPoint, viewTarget, viewUp);
		} else {
			cameraTransform.lookAt(viewPoint, viewTarget, viewUp);
			// Replaces the scale part of the composed screen transform with viewScale, so zoom
			// multiplies distances from the panel centre.
			screenTransform.setScale(viewScale);
			finalCameraTransform.mul	(screenTransform);
			finalCameraTransform.mul	(cameraTransform);
		}

		// Mouse handlers and centerView read this inverse to turn pixels back into world
		// coordinates.
		finalCameraTransformInv.set(finalCameraTransform);
		finalCameraTransformInv.invert();

		// The debug inset pulls the culling rectangle 50 pixels inside every edge, so drawViewRect
		// shows it, and off-rectangle culling can be seen, inside the panel.
		if (debug) {
			topLeftScreen.set(50,50,0);
			bottomRightScreen.set(printPreviewWidth-50, printPreviewHeight-50,0);
		} else {
			topLeftScreen.set(0,0,0);
			bottomRightScreen.set(printPreviewWidth, printPreviewHeight,0);
		}

		// With rotation 0, the Y flip makes topLeft's world Y the larger one, so viewRect[1] is
		// above viewRect[3] in world terms.
		finalCameraTransformInv.transform(topLeftScreen);
		finalCameraTransformInv.transform(bottomRightScreen);

		viewRect[0]		= topLeftScreen.x;
		viewRect[1]		= topLeftScreen.y;
		viewRect[2]		= bottomRightScreen.x;
		viewRect[3]		= bottomRightScreen.y;

		// Block transforms are recomputed only while a landscape block is loaded, and they rely on
		// blockBounds having been set by handleTitleBlock.
		if (landscapeBlock != null) {
			calculateBlockTransform ();
			calculateBlockDataTransform (g);
		}
	}

	/**
	 * Maps title-block drawing coordinates onto the printer's imageable area. The block centre is
	 * moved to the origin, X and Y are scaled separately so the block fills the area without
	 * keeping its aspect, then it is rotated and moved to the area's centre. All printer values
	 * are divided by blockScaleFactor so the same code serves preview and print.
	 */
	private void calculateBlockTransform () {
		float blockWidth = blockBounds[1].x - blockBounds[0].x;
		float blockHeight = blockBounds[1].y - blockBounds[0].y;
		float printW = printerWidth 	/ blockScaleFactor;
		float printH = printerHeight	/ blockScaleFactor;

		float printX = printerX	/ blockScaleFactor;
		float printY = printerY	/ blockScaleFactor;
		
		// For example, block bounds (0,0) to (100,50) and an imageable area at (10,20) sized 500
		// by 250, with factor 1, give scaleX = scaleY = 5.
		float scaleX = printW / blockWidth;
		float scaleY = printH / blockHeight;

		Transform3D blockTranslation = new Transform3D();
		Transform3D blockTranslationOrigin = new Transform3D();
		Transform3D blockScale = new Transform3D();
		Transform3D blockRotation = new Transform3D();

		blockTranslationOrigin.setIdentity();
		blockScale.setIdentity();
		blockTranslation.setIdentity();
		blockRotation.setIdentity();
		blockTransform.setIdentity();

		// Continuing the example: the shift is (-50,-25) and the final translation is (260,145),
		// so block corner (0,0) becomes (-50,-25), then (-250,125) after scaling, then (10,270),
		// the lower-left corner of the area in Y-down device pixels.
		blockTranslationOrigin.setTranslation(new Vector3f(-blockBounds[0].x - blockWidth / 2, -blockBounds[0].y - blockHeight / 2, 0));

		//vertical
		if (MathUtilities.isSameFloat((float) (Math.PI / 2), rotation, .02f)) {  
			//swap x and y, then translate by half the scaled block size
			blockTranslation.setTranslation(new Vector3f( printY + blockHeight / 2 * scaleY , printerPhysicalHeight - (blockWidth / 2 * scaleX + printX) ,0));
			// For a quarter turn, the translation uses the swapped extents and measures X up from
			// the physical page height, since the block's width now runs down the page.
			blockScale.setScale(new Vector3d(-scaleX,scaleY,1));
		} else {  //horizontal
			if (flipX) {
				blockTranslation.setTranslation(new Vector3f( printX + scaleX * (blockWidth / 2), printY + scaleY * (blockHeight / 2) ,0));
			} else {
				blockTranslation.setTranslation(new Vector3f( printX + scaleX * (blockWidth / 2), printY + scaleY * (blockHeight / 2) ,0));
			}
			// Y is negated because block coordinates grow upward while device pixels grow
			// downward.
			blockScale.setScale(new Vector3d(scaleX ,-scaleY,1));
		}
		blockRotation.rotZ(rotation);

		// Transform3D.mul post-multiplies, so a point is shifted to the origin first, then scaled,
		// then rotated, then translated.
		blockTransform.mul (blockTranslation);
		blockTransform.mul (blockRotation);
		blockTransform.mul (blockScale);
		blockTransform.mul (blockTranslationOrigin);
	}

	/**
	 * Method to calculate the block data transformation.
	 * 
	 * @param graphics graphics whose clip is used when rotated, may be null
	 */
	public void calculateBlockDataTransform (Graphics2D graphics) {

		// Builds a transform whose origin is the lower-left corner of the imageable area in
		// preview or printer pixels. It scales by the print scale with Y negated, so data measured
		// in points with Y up lands on the page. Rotation is applied to a point before scaling and
		// translation.
		blockDataTransform.setIdentity();

		Transform3D blockTranslation = new Transform3D();
		Transform3D blockScale = new Transform3D();
		Transform3D blockRotation = new Transform3D();

		blockTranslation.setIdentity();
		blockRotation.setIdentity();
		blockScale.setIdentity();
		blockScale.setIdentity();

		blockTranslation.setTranslation(new Vector3f( printerX / blockScaleFactor, 
				(printerY + printerHeight) / blockScaleFactor ,0));
		
		blockScale.setScale(new Vector3d( xPrintScale / blockScaleFactor , -yPrintScale / blockScaleFactor,1));
		
		// When the page is rotated and a graphics context is given, the origin moves to the far
		// corner of its clip rectangle (x plus width, y plus height). The clip must then be a
		// Rectangle2D for the cast to hold.
		if (rotation != 0 && graphics != null) {
			Rectangle2D bounds = (Rectangle2D) graphics.getClip();
			blockTranslation.setTranslation(new Vector3f( ((float)bounds.getX() + (float)bounds.getWidth()) / blockScaleFactor, 
					(  (float)bounds.getY() + (float)bounds.getHeight()) / blockScaleFactor ,0));
		}

		blockRotation.rotZ(rotation);
		
		blockDataTransform.mul (blockTranslation);
		blockDataTransform.mul (blockScale);
		blockDataTransform.mul (blockRotation);
	}

	/**
	 * Paints the IceOutput
	 *  
	 * @param g Graphics to use for painting. 
	 */
	public void paint (Graphics g) {
		
		// Only stores the panel size. The transforms that use it are rebuilt by calcViewTransform
		// on the next show, drag, wheel move or print.
		printPreviewWidth = getWidth();
		printPreviewHeight = getHeight();
		
		g.setColor(Color.WHITE);
		g.fillRect(0,0, getWidth(), getHeight());

		// Draws the page outline in preview pixels and installs it as the clip, so model drawing
		// outside the page is cut off.
		drawClipRect ((Graphics2D)g, finalCameraTransform);

		// A static threshold shared by every IceOutputNode. paint and print both reset it to 1
		// before drawing.
		IceOutputNode.SCREEN_LOD_LINE_SIZE_TRESHOLD = 1.0f;
		
		drawEverything (g);

		g.dispose();
	}

	/**
	 * Paints everything in the Canvas
	 * 
	 * @param g Graphics object to use for painting.
	 */
	public void drawEverything (Graphics g) {

		// Shared by paint and print, so everything drawn here must work both in panel pixels and
		// in printer pixels.
		Graphics2D g2 = (Graphics2D)g;
		if (hiQuality) {

			((Graphics2D)g).setRenderingHint	(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_ON);
		} else { 
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		g2.setColor(Color.BLACK);

		// Debug mode also draws the culling rectangle and the QTree cells under the same camera
		// transform.
		if (debug) {
			drawViewRect (g2);
			if (qTree != null) {
				qTree.paint (g2,finalCameraTransform, false, viewRect);
			}
		}

		// The clip in force on entry is the page outline from drawClipRect when called from paint.
		// It is restored before the title block is drawn so the block itself is not cut by the
		// margins.
		Shape oldClip = g2.getClip();
		Rectangle2D.Float newClip;
		//viewport clip
		if (landscapeBlock != null) {
			float clL = landscapeBlock.getBlockClipLeft();
			float clR = landscapeBlock.getBlockClipRight();
			float clT = landscapeBlock.getBlockClipTop();
			float clB = landscapeBlock.getBlockClipBottom();

			// Block clip margins are in inches. Multiplying by 72 gives points, and the print
			// scale turns points into device pixels. For example, 0.5 inch at a 300 DPI scale of
			// about 4.1667 gives 150 pixels, which is then divided by blockScaleFactor for the
			// preview.
			float clipLeft   = 72*clL * xPrintScale;
			float clipRight  = 72*clR * xPrintScale;
			float clipTop    = 72*clT * yPrintScale;
			float clipBottom = 72*clB * yPrintScale;

			newClip = null;
			// For a quarter-turned page, the margin rectangle starts at the current clip's origin
			// and the page width and height trade places. The current clip must be a Rectangle2D
			// here.
			if ( MathUtilities.isSameFloat((float) (Math.PI / 2), rotation, .02f)) {  
				Rectangle2D damnBounds = (Rectangle2D) oldClip;
				newClip = new Rectangle2D.Float (((float)damnBounds.getX() + clipTop)/blockScaleFactor , ((float)damnBounds.getY() + clipRight)/blockScaleFactor,
						(printerHeight - (clipTop + clipBottom)) / blockScaleFactor, (printerWidth - (clipLeft + clipRight)) / blockScaleFactor );
			} else {
				newClip = new Rectangle2D.Float ((printerX + clipLeft)/blockScaleFactor , (printerY + clipTop)/blockScaleFactor,
						(printerWidth - (clipLeft + clipRight)) / blockScaleFactor, (printerHeight - (clipTop + clipBottom)) / blockScaleFactor );
			}
			
			g2.setClip(newClip);
		} 

			// Model nodes are drawn in queue order under the camera transform, and viewRect lets
			// each node skip itself when it is off view.
			for (int i = 0; i < paintQueue.size(); i++) {
				paintQueue.get(i).paint(g2, finalCameraTransform, true, viewRect);
			}
			
			// DXF nodes draw themselves through their own paint path, after and on top of the
			// output nodes, inside the same margin clip.
			Iterator it = dxfNodes.iterator();
			while(it.hasNext()) {
				Ice2DDXFNode dxfNode = (Ice2DDXFNode)it.next();
				dxfNode.paintToExternalContext(g2, finalCameraTransform, viewRect);
			}

			g2.setClip (oldClip);

			// Title-block nodes use blockTransform, which maps block coordinates onto the page,
			// rather than the camera transform, so zooming and panning do not move them.
			if (landscapeBlock != null) {
				ArrayList blockDataNodes = landscapeBlock.getBlockOutputNodes();

				for (int i = 0; i < blockDataNodes.size(); i++) {
					((IceOutputNode) blockDataNodes.get(i)).paint(g2, blockTransform, true, viewRect);
				}
			}
		}

		/**
		 * Converts the imageable area from printer pixels to preview pixels. For example, printerX
		 * 300 with ratio 10 gives a left edge at 30 pixels.
		 */
		private void drawClipRect (Graphics2D g, Transform3D clipTransform) {
			Color savedColor = g.getColor();
			g.setColor(Color.GRAY);

			Rectangle2D.Float clip = new Rectangle2D.Float (printerX/printPreviewRatio,printerY/printPreviewRatio,printerWidth/printPreviewRatio,printerHeight/printPreviewRatio);
			
			g.draw(clip);
			g.setClip(clip);
			g.setColor(savedColor);
		}

		/**
		 * Takes the debug culling rectangle, already in world space, back through the camera
		 * transform and outlines it in green.
		 */
		private void drawViewRect (Graphics2D g) {

			g.getColor();

			Point3f pMin = new Point3f (topLeftScreen.x, topLeftScreen.y, 0);
			Point3f pMax = new Point3f (bottomRightScreen.x, bottomRightScreen.y, 0);
			Point3f pMinY = new Point3f (pMax.x, pMin.y, 0);
			Point3f pMaxX = new Point3f (pMin.x, pMax.y, 0);

			finalCameraTransform.transform(pMin);
			finalCameraTransform.transform(pMinY);
			finalCameraTransform.transform(pMax);
			finalCameraTransform.transform(pMaxX);

			g.setColor(Color.GREEN);
			g.drawLine((int)pMin.x, (int)pMin.y, (int)pMinY.x, (int)pMinY.y);
			g.drawLine((int)pMinY.x, (int)pMinY.y, (int)pMax.x, (int)pMax.y);
			g.drawLine((int)pMax.x, (int)pMax.y, (int)pMaxX.x, (int)pMaxX.y);
			g.drawLine((int)pMaxX.x, (int)pMaxX.y, (int)pMin.x, (int)pMin.y);
		}

		/**
		 * Draws the parallel grid and axes in dark gray using the current camera transform.
		 */
		private void drawGrid (Graphics g) {
			g.setColor(Color.DARK_GRAY);

			drawParallelGrid(g);
		}

		/**
		 * Draws world lines every 10 units from -1000 to 1000 in both directions, 201 lines each
		 * way. Then it draws unit-length X, Y and Z axes in red, green and blue, each labelled at
		 * its tip.
		 */
		private void drawParallelGrid (Graphics g) {
			Point3f pMin = new Point3f();
			Point3f pMax = new Point3f();
			int gridSpacing = 10;
			int numLines = 1000;

			for (int i = -numLines; i <= numLines; i+=gridSpacing) {
				pMin.set(i,-numLines,0);
				pMax.set(i,numLines,0);
				finalCameraTransform.transform(pMin);
				finalCameraTransform.transform(pMax);
				g.drawLine((int)pMin.x, (int)pMin.y, (int)pMax.x, (int)pMax.y);
			}

			for (int i = -numLines; i <= numLines; i+=gridSpacing) {
				pMin.set(-numLines,i,0);
				pMax.set(numLines,i,0);
				finalCameraTransform.transform(pMin);
				finalCameraTransform.transform(pMax);
				g.drawLine((int)pMin.x, (int)pMin.y, (int)pMax.x, (int)pMax.y);
			}

			pMin	= new Point3f();

			pMax	 = new Point3f(1,0,0);
			Point3f pMinY 	 = new Point3f(0,1,0);
			Point3f pMaxX 	 = new Point3f(0,0,1);

			finalCameraTransform.transform(pMin);
			finalCameraTransform.transform(pMax);
			finalCameraTransform.transform(pMinY);
			finalCameraTransform.transform(pMaxX);

			g.setColor(Color.RED); 
			g.drawLine((int)pMin.x, (int)pMin.y, (int)pMax.x, (int)pMax.y);
			g.drawString("x",(int)pMax.x, (int)pMax.y);
			g.setColor(Color.GREEN); 
			g.drawLine((int)pMin.x, (int)pMin.y, (int)pMinY.x, (int)pMinY.y);
			g.drawString("y",(int)pMinY.x, (int)pMinY.y);
			g.setColor(Color.BLUE);
			g.drawLine((int)pMin.x, (int)pMin.y, (int)pMaxX.x, (int)pMaxX.y);			
			g.drawString("z",(int)pMaxX.x, (int)pMaxX.y);
			g.setColor(Color.YELLOW);

		}

		public void mouseClicked  (MouseEvent e) {
		}

		/**
		 * Any pending high-quality repaint is cancelled and antialiasing is dropped while the user
		 * interacts.
		 */
		public void mousePressed (MouseEvent e) {

			// stop quality timer
			if (qualityThread != null) {
				qualityThread.cancel();
				qualityThread = null;
			}
			hiQuality = false;
			mousePressedScreenPt.x = e.getX();
			mousePressedScreenPt.y = e.getY();

			// A new point is allocated because the inverse transform changes its argument in
			// place, which would otherwise overwrite the screen point.
			mousePressedWorldPt = new Point3f (mousePressedScreenPt);
			finalCameraTransformInv.transform(mousePressedWorldPt);

			if (e.getButton() == MouseEvent.BUTTON1) {
				mouseOneDown = true;
			}

			if (e.getButton() == MouseEvent.BUTTON2  ) {
				mouseTwoDown = true;
				// Both dragged points start at the press point, so the first drag delta is
				// measured from where the button went down.
				mouseDraggedScreenPt.set(mousePressedScreenPt);	
				mouseDraggedScreenPtOld.set(mousePressedScreenPt);	
			}

			if (e.getButton() == MouseEvent.BUTTON3) {
				mouseThreeDown = true;
			}

			repaint();
		}

		/**
		 * Releasing any button turns antialiasing back on for the repaint that follows
		 * immediately.
		 */
		public void mouseReleased (MouseEvent e) {
			hiQuality = true;
			if (e.getButton() == MouseEvent.BUTTON1) {
				mouseOneDown = false;
			}

			if (e.getButton() == MouseEvent.BUTTON2  ) {
				mouseTwoDown = false;
			}

			if (e.getButton() == MouseEvent.BUTTON3) {
				mouseThreeDown = false;
			}
			repaint();
		}

		public void mouseEntered (MouseEvent e) {}

		public void mouseExited (MouseEvent e) {}

		/**
		 * The dragged world point is copied from the screen point but is not passed through the
		 * inverse transform.
		 */
		public void mouseDragged (MouseEvent e) {

			mouseDraggedScreenPt.x = e.getX();
			mouseDraggedScreenPt.y = e.getY();
			mouseDraggedWorldPt = new Point3f(mouseDraggedScreenPt);

			// pan
			if (mouseTwoDown) {
				// Pixel deltas are divided by viewScale to get world units. For example, a 20
				// pixel drag right at scale 2 moves the eye 10 units left, so the drawing follows
				// the mouse. Y is added instead of subtracted because screen Y runs opposite to
				// world Y.
				float dx = (mouseDraggedScreenPt.x - mouseDraggedScreenPtOld.x) / viewScale;
				float dy = (mouseDraggedScreenPt.y - mouseDraggedScreenPtOld.y) / viewScale;
				viewPoint.set(viewPoint.x - dx,viewPoint.y + dy, viewPoint.z );
				viewTarget.set(viewTarget.x - dx,viewTarget.y + dy, viewTarget.z);
			}

			// rotation deltas, not applied
			if (mouseThreeDown) {
				float rotSpeed 	= 0.01f;
				float dx		= (mouseDraggedScreenPt.x - mouseDraggedScreenPtOld.x) * rotSpeed;
				float dy		= (mouseDraggedScreenPt.y - mouseDraggedScreenPtOld.y) * rotSpeed;
			}

			// The transform is rebuilt before the old point is updated, so the next drag event
			// measures its delta from this event.
			calcViewTransform(null);

			// reset
			mouseDraggedScreenPtOld.set(mouseDraggedScreenPt);	
			repaint();
		}

		/**
		 * Hover picking runs in world space. Marks from the previous pick are cleared first, and
		 * no repaint is requested.
		 */
		public void mouseMoved (MouseEvent e) {
			mouseScreenPt.x = e.getX();
			mouseScreenPt.y = e.getY();
			mouseWorldPt = new Point3f(mouseScreenPt);
			finalCameraTransformInv.transform(mouseWorldPt);

			// pick
			pickCollection.clear();
			if (qTree != null) {
				QTree.clearPick (qTree);
				QTree.pick		(qTree, pickCollection, mouseWorldPt.x, mouseWorldPt.y);
			}
		}

		public void mouseWheelMoved (MouseWheelEvent event) {
			hiQuality = false;
			if (qualityThread != null) {
				qualityThread.cancel();
				qualityThread = null;
			}
			// Only a rotation of exactly 1 zooms out. Any other value, including 0 or 2, zooms in.
			// Each step changes the scale by 2 percent: from 1 to 0.98, or from 1 to about 1.0204.
			if (event.getWheelRotation () == 1) {
				viewScale *= .98f;
			} else {
				viewScale /= .98f;
			}
			calcViewTransform(null);

			// schedule a high quality repaint
			if (!mouseTwoDown) {
				qualityThread = new RenderQualityTimer (this);
				qualityThread.start();
			}
			repaint();
		}

		/**
		 * Only page 0 exists. A PrinterJob may call this more than once for the same page;
		 * printing is cleared after the first call, so later calls skip the preview dialog and
		 * reuse the stored printCanceled result.
		 */
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {

			IceOutputNode.SCREEN_LOD_LINE_SIZE_TRESHOLD = 1.0f;

			if (pageIndex != 0) {
				return NO_SUCH_PAGE;
			} else {
				handleTitleBlock (pageFormat.getOrientation());

				AffineTransform pt = ((Graphics2D)graphics).getTransform();
				// The device transform's scale is device units per point. For example, a scale of
				// about 4.1667 gives 300 DPI.
				xPrintScale = (float)pt.getScaleX();
				yPrintScale = (float)pt.getScaleY();
				xPrintOffset  = (float) pt.getTranslateX();
				yPrintOffset  = (float) pt.getTranslateY();

				// When a rotated page puts the transform into its shear terms, the scale diagonal
				// is near zero. The shear magnitudes are then used as scales and their signs are
				// kept as flips.
				if (MathUtilities.isSameFloat (xPrintScale, 0, .002f) || MathUtilities.isSameFloat	(yPrintScale, 0, .002f)) {
					flipX = pt.getShearX() < 0;
					flipY = pt.getShearY() < 0;
					xPrintScale = Math.abs( (float)pt.getShearX());
					yPrintScale = Math.abs( (float)pt.getShearY());
					System.err.println(" One of the scales was zero, using Shear:");
					System.err.println(" Shear X: " + xPrintScale);
					System.err.println(" Shear Y: " + yPrintScale);

				}
				float dpi = xPrintScale * 72;

				((Graphics2D)graphics).setTransform(AffineTransform.getScaleInstance(1, 1));
				Rectangle rec = ((Graphics2D)graphics).getDeviceConfiguration().getBounds();
				printerPhysicalWidth = (float) rec.getWidth();
				printerPhysicalHeight = (float) rec.getHeight();
				printerPhysicalX = (float) rec.getX();
				printerPhysicalY = (float) rec.getY();

				System.err.println("***********************************************************************************");
				System.err.println("****************************PRINTER DETAILS****************************************");
				System.err.println("***********************************************************************************");
				System.err.println("Physical X: " + printerPhysicalX + " Y: " + printerPhysicalY + " Width: " + printerPhysicalWidth + " Hight: "
						+ printerPhysicalHeight);
				System.err.println("PrintTransform: xPrintScale = " + xPrintScale + " yPrintScale = " + yPrintScale );
				// The preview dialog appears only when printStuff started the job. Otherwise the
				// last stored view is printed directly.
				if (printing) {
					// create preview view		
					graphics.setColor (Color.WHITE);

					PlotDialog plotDialog = new PlotDialog (IceApp.getAAppFrame());

					instance.addMouseListener(this);      
					instance.addMouseMotionListener(this); 
					instance.addMouseWheelListener(this);


					// step one -- determine viewport size

					printerX = (float) pageFormat.getImageableX() * xPrintScale;
					printerY = (float)pageFormat.getImageableY() * yPrintScale;
					printerWidth = (float) pageFormat.getImageableWidth() * xPrintScale;
					printerHeight = (float) pageFormat.getImageableHeight() * yPrintScale;
					if (pageFormat.getOrientation() == PageFormat.LANDSCAPE) { //landscape
						System.err.println("Orientation: Landscape");
						// A Y offset beyond the page extent is treated as measured from the far
						// edge and turned into a negative distance from the near edge.
						if (yPrintOffset > printerWidth) {
							yPrintOffset = -(printerPhysicalHeight - yPrintOffset);
						}

						if (flipX) {
							printerX =  -yPrintOffset +  (printerPhysicalHeight - printerX - printerWidth)  ;
						} else {
							printerX -= xPrintOffset;
						}
						printerY += yPrintOffset;
					} else { //portrait and upsidedown land
						System.err.println("Orientation: Portrait");
						if (yPrintOffset > printerHeight) {
							yPrintOffset = -(printerPhysicalHeight - yPrintOffset);
						}
						printerX += xPrintOffset;
						printerY += yPrintOffset;
					}

					System.err.println("PrintTransform: transX: " + xPrintOffset + " transY: " + yPrintOffset);

					// The ratio is chosen so the page's long side fits the screen height less 200
					// pixels. For example, a physical extent of 3300 pixels on a 1080 pixel screen
					// gives 3300 / 880 = 3.75.
					float usableScreenSize = (float) Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 200;
					if (pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
						printPreviewRatio = printerPhysicalWidth / usableScreenSize;
					} else {
						printPreviewRatio = printerPhysicalHeight / usableScreenSize;		
					}

					// Block, clip and page coordinates are divided by this factor while the
					// preview dialog is shown.
					blockScaleFactor = printPreviewRatio;
					printPreviewWidth = printerPhysicalWidth / printPreviewRatio;
					printPreviewHeight = (float) rec.getHeight() / printPreviewRatio;

					// For landscape, the preview width and height trade places so the dialog is
					// wider than it is tall.
					if (pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
						float temp = printPreviewWidth;
						printPreviewWidth = printPreviewHeight;
						printPreviewHeight = temp;

					}


					panX = 0;
					panY = 0;
					// The view is built once for the new size so centerView has a valid inverse,
					// then rebuilt with the centred eye and new scale.
					calcViewTransform((Graphics2D)graphics);

					plotDialog.setSize ( (int)printPreviewWidth, (int)printPreviewHeight);
					plotDialog.setResizable(false);

					instance.setSize((int)printPreviewWidth,(int)printPreviewHeight);
					instance.setPreferredSize(new Dimension((int)printPreviewWidth, (int)printPreviewHeight));

					plotDialog.pack();
					//center the dialog over the application frame when it has not been positioned
					if (IceApp.getAAppFrame()!=null && plotDialog.getX()==0 && plotDialog.getY()==0) {
						System.out.println("Manually positioning preview dialog");
						int x = (int)( IceApp.getAAppFrame().getX() + IceApp.getAAppFrame().getWidth()/2 - printPreviewWidth/2 );
						int y = (int)( IceApp.getAAppFrame().getY() + IceApp.getAAppFrame().getHeight()/2 - printPreviewHeight/2 );
						if (x < 0) x = 0;
						if (y < 0) y = 0;
						plotDialog.setLocation(x, y);
					}

					centerView ();
					calcViewTransform((Graphics2D)graphics);

					// The dialog is modal, so this blocks until it closes. It returns true only
					// when the window was closed instead of the Print button being pressed.
					printCanceled = plotDialog.go();
				} 

				printing = false;

				System.err.println("Printer X: " + printerX + " Y: " + printerY + " Width: " + printerWidth + " Height: " + printerHeight);
				System.err.println("Orientation: " + pageFormat.getOrientation());
				System.err.println("DPI:" + dpi);
				System.err.println("*                                                                                  ");

				if (!printCanceled) {
					blockScaleFactor = 1;
					float printer_scale_x = 1;

					// set up printer view
					printPreviewWidth = printerPhysicalWidth;
					printPreviewHeight = printerPhysicalHeight;

					// Pan and zoom are multiplied up to printer pixels so the page shows what the
					// preview showed. For example, a preview scale of 0.5 with ratio 3.75 prints
					// at 1.875 pixels per unit.
					panX *= printPreviewRatio;
					panY *= printPreviewRatio;
					viewScale *= printPreviewRatio;

					if (pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
						rotation = (float) Math.toRadians(90);
					} else {
						rotation = 0;
					}

					calcViewTransform((Graphics2D)graphics);

					// A 2 pixel stroke keeps lines visible at printer resolution. The previous
					// stroke is restored afterwards.
					Stroke oldStroke = ((Graphics2D) graphics).getStroke();
					Stroke newStroke = new BasicStroke(2.0f);
					((Graphics2D) graphics).setStroke(newStroke);
					// paint
					drawEverything(graphics);
					((Graphics2D) graphics).setStroke(oldStroke);


					// The preview state is restored so the panel draws as before once printing
					// returns.
					printPreviewWidth = getWidth();
					printPreviewHeight = getHeight();

					viewScale /= printPreviewRatio;
					rotation = 0;

					panX /= printPreviewRatio;
					panY /= printPreviewRatio;

					blockScaleFactor = printPreviewRatio;


					return PAGE_EXISTS;
				}  
			}
			// A cancelled preview returns no page, so nothing is printed.
			return (NO_SUCH_PAGE);
		}


		public void printStuff () {

			// Setting printing makes the first print callback show the preview dialog.
			printing = true;
			PrinterJob job = PrinterJob.getPrinterJob();
			// A false result means the user dismissed the printer dialog, and no job runs.
			boolean plotStarted = job.printDialog();
			if (plotStarted && (job != null)) {
				try {
					job.validatePage(Render2D.pageFormat);
					job.setPrintable(this, Render2D.pageFormat);
					job.print();
				} catch (PrinterException e) {
					IceExceptionHandler.handleRecoverableException("Can't print", e);
				}
			}
		}

		/**
		 * Does nothing when the config file cannot be read, so any previously loaded blocks stay
		 * as they were. A failure in opening, building the parser or parsing skips every later
		 * step.
		 */
		public void loadOutputConfigFile () {

			File target = new File (IceBoxApp.OUTPUT_CONFIG_FILE);
			if (target.canRead()) {
				boolean canContinue = true;
				InputStream inStream = null;
				try {
					inStream = IceFileUtilities.openStreamToFile(target);
				} catch (IOException ioExc) {
					logger.error("Could not open config file", ioExc);
					canContinue = false;
				}

				DocumentBuilderFactory factory = IceApp.getDocumentBuilderFactory();
				factory.setNamespaceAware(true);

				DocumentBuilder parser = null;
				try {
					parser = factory.newDocumentBuilder();
				} catch (ParserConfigurationException pcExc) {
					logger.error("Could not parse config file", pcExc);
					canContinue = false;
				}

				Document doc = null;
				if (canContinue) {
					try {
						doc = parser.parse(inStream);
					} catch (IOException ioExc) {
						logger.error("Could not parse config file", ioExc);
						canContinue = false;
					} catch (SAXException exc) {
						logger.error("Could not parse config file", exc);
						canContinue = false;
					} 
				}

				if (canContinue) {

					NodeList list = doc.getElementsByTagName("landscape_block");
					if (list != null) {
						try {
							// An existing landscape block is parsed again in place, while the
							// portrait block below is replaced by a new object on every load.
							if (landscapeBlock == null) {
								landscapeBlock = new IceOutputTitleBlock (list);
							} else {
								landscapeBlock.parseBlock(list);
							}
						} catch (FileNotFoundException fnErr) {
							// Block load errors are shown to the user over the preview frame
							// instead of being thrown, so printing goes on without that block.
							IceOptionPane.showMessageDialog (parentWindow, "Block file not found. " + fnErr.getMessage(), "File not found.", JOptionPane.ERROR_MESSAGE);
						} catch (IOException ioErr) {
							IceOptionPane.showMessageDialog (parentWindow, "The block could not be loaded. " + ioErr.getMessage(), "Block failed to load.", JOptionPane.ERROR_MESSAGE);
						}

					}

					list = null;

					list = doc.getElementsByTagName("portrait_block");
					if (list != null) {
						try {
							portraitBlock = new IceOutputTitleBlock (list);
						} catch (FileNotFoundException fnErr) {
							IceOptionPane.showMessageDialog (parentWindow, "Block file not found. " + fnErr.getMessage(), "File not found.", JOptionPane.ERROR_MESSAGE);
						} catch (IOException ioErr) {
							IceOptionPane.showMessageDialog (parentWindow, "The block could not be loaded. " + ioErr.getMessage(), "Block failed to load.", JOptionPane.ERROR_MESSAGE);
						}
					}
				}

				// The stream is closed on every path that opened it, including parse failures.
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException ioException) {
						IceExceptionHandler.handleRecoverableException("Could not close the file", ioException);
					}
				}
			}
		}

		
		/**
		 * Each plot node is filed under its own layer id, so the layer passed in is not used.
		 */
		private static void processPlotPaintable (TransformableEntity entity, HashMap <String, ArrayList<IceOutputNode>> map,
				IceOutputNode obj, String layer) {

			ArrayList <IceOutputNode> nodeList = null;
			PlotPaintable pp = (PlotPaintable) entity;
			for (IceOutputNode node : pp.getPlotOutputNodes()) {
				String theLayer = node.getLayerId();
				nodeList = map.get(theLayer);
				if (nodeList == null) {
					nodeList = new ArrayList<IceOutputNode> ();
					map.put (theLayer, nodeList);
				}
				nodeList.add(node);
			}
		}
		
		/**
		 * Picks at most one main node for the entity. A GVT plan is used when present and allowed;
		 * otherwise the kind of 2D node decides, and proxies add their children directly without a
		 * main node. When there is no 2D node, paintable output nodes are used. Dimension text, an
		 * optional SKU label and DXF nodes are added alongside the main node.
		 */
		private static void processTransformableEntity (TransformableEntity entity, HashMap <String, ArrayList<IceOutputNode>> map, 
				IceOutputNode obj, String layer) {
			IceOutputNode aNode = null;
			ArrayList <IceOutputNode> nodeList = null;

			String skuAttributeName = "Base_SKU";
			entity.getAttributeValueAsString (skuAttributeName);
			String sku = entity.getSKU();
			if (entity.getCurrentOption().getIcePlanGVTObject() != null && entity.usePlotGVT()) {
				aNode = new IceOutputGVTNode(entity);

				Vector texts = entity.getCurrentOption().getIcePlanGVTObject().getTextObjects();
				if (texts != null) {
					// Each text object in the plan becomes its own text node on the layer that
					// text object names, placed with the entity's world matrix.
					for (IceGVTTextObject textObject : (Vector<IceGVTTextObject>)texts) {
						String textData = textObject.getText();
						String theLayer = textObject.getLayer();
						nodeList = map.get(theLayer);
						if (nodeList == null) {
							nodeList = new ArrayList<IceOutputNode> ();
							map.put (theLayer, nodeList);
						}
						nodeList.add(new IceOutputTextNode (null, textData, textObject.getHeight(), 0.75f, 
															textObject.getRotation(), textObject.getInsertionPoint(), entity.getEntWorldSpaceMatrix()));
					}
				}
			} else if (entity.getIce2DNode() != null) {
				// A shape node is used only while the entity is selection-visible; a hidden shape
				// falls through to the checks below.
				if (entity.getIce2DNode() instanceof Ice2DShapeNode && entity.isSelectionVisible()){
					aNode = new IceOutputShapeNode (entity, ((Ice2DShapeNode) entity.getIce2DNode()).getShape());
				} else if (entity instanceof EntityProxy) {
					processEntityProxy ((EntityProxy)entity, map, layer);
				} else if (entity.getIce2DNode() instanceof Ice2DTable) {
					aNode = new IceOutputTableNode ((TableEntity)entity, (Ice2DTable)entity.getIce2DNode());
				} else if (entity instanceof DXFEntity && IceBoxApp.ENABLE_DXF_OUTPUT_ON_EXPORT) {
					aNode = new IceOutputGVTNode(entity);
					processDXFEntity((DXFEntity)entity, map);
				}
				// Checked independently of the branch above, so every entity with a DXF 2D node is
				// drawn through dxfNodes whatever else was added for it.
				if (entity.getIce2DNode() instanceof Ice2DDXFNode) {
					dxfNodes.add((Ice2DDXFNode) entity.getIce2DNode());
				}
			} else if (entity.getEntityPaintables() != null) {
				Iterator it = entity.getEntityPaintables().iterator();

				EntityPaintable ep;
				IceOutputNode pNode = null;
				while (it.hasNext()) {
					ep = (EntityPaintable)it.next();
					if (ep != null) {
						if (ep.getOutputNode() != null) {
							pNode = ep.getOutputNode();
							// Paintable output nodes are kept only when the entity has a layer
							// name, and they are filed under that name.
							if (pNode != null && entity.getLayerName() != null) {								
								layer = entity.getLayerName();
								nodeList = map.get(layer);
								if (nodeList == null) {
									nodeList = new ArrayList<IceOutputNode> ();
									map.put (layer, nodeList);
								}
								nodeList.add(pNode);
							}
						}
					}
				}
			}


			// Dimension text is placed by the text node's world matrix with zero rotation and
			// always goes to the Dimensions layer.
			if (entity.getDimensionTextNode() != null) {
				Ice2DTextNode txtNode = entity.getDimensionTextNode();
				Matrix4f ident = new Matrix4f ();
				ident.setIdentity();

				IceOutputTextNode aTxtNode = new IceOutputTextNode (null, txtNode.getText(), txtNode.getFont().getSize(), 1.075f, 0.0f, new Point3f(), txtNode.getWorldSpaceMatrix());
				aTxtNode.calculate();

				layer = "Dimensions";
				nodeList = map.get(layer);
				if (nodeList == null) {
					nodeList = new ArrayList<IceOutputNode> ();
					map.put (layer, nodeList);
				}
				nodeList.add(aTxtNode);
			}


			// The main node's layer comes from the 2D node. Without one, it stays as passed in,
			// which is null from createNodes.
			Ice2DNode ice2DNode = entity.getIce2DNode();
			if (ice2DNode != null) {
				layer = ice2DNode.getLayerId();
			}


			boolean safeToRead = true;


			// A SKU label needs a main node to measure, a SKU other than empty, 0 or NA in any
			// case, and displaySKUs turned on.
			if (aNode == null) safeToRead = false;
			if (sku == null) safeToRead = false;
			else if (sku.equalsIgnoreCase("")) safeToRead = false;
			else if (sku.equalsIgnoreCase("0")) safeToRead = false;
			else if (sku.equalsIgnoreCase("NA")) safeToRead = false;
			else if (!displaySKUs) safeToRead = false;

			if (safeToRead){
				IceOutputPreviewCanvas.processSKU (aNode, entity, map, sku, layer);
			}


			//add the node
			nodeList = map.get(layer);
			// The layer list is created even when there is no main node, so an empty list can
			// reach createOutputTree and still become a layer node.
			if (nodeList == null) {
				nodeList = new ArrayList<IceOutputNode> ();
				map.put (layer, nodeList);
			}


			if (aNode != null) {
				nodeList.add(aNode);
			}

		}
		
		/**
		 * Top-level DXF objects and block references share the entity's world matrix.
		 */
		private static void processDXFEntity (DXFEntity dxfEntity, HashMap <String, ArrayList<IceOutputNode>> map) {
			Matrix4f dxfEntMx = dxfEntity.getEntWorldSpaceMatrix();
			
			processDXFObjects (dxfEntity.getDXFObjects(), map, dxfEntMx);
			processDXFBrefs   (dxfEntity.getDXFBrefs(),   map, dxfEntMx);
		}

		/**
		 * Every object goes to the DXF layer. Types that getOutputNode does not handle yield null
		 * and are dropped, and an empty object list creates no layer.
		 */
		private static void processDXFObjects (List<DXFObject> dxfObjects, HashMap <String, ArrayList<IceOutputNode>> map, Matrix4f dxfEntMx) {
			DXFObject dxfObject;
			for(int i=0; i < dxfObjects.size() ; i++) {
				dxfObject = dxfObjects.get(i);
				
				ArrayList <IceOutputNode> layerList = getLayerList (map, DXF_LAYER_NAME);				
				IceOutputNode node = getOutputNode(dxfObject, dxfEntMx);
				if(node != null) {
					layerList.add(node);
				} 
			}
		}

		/**
		 * Before its objects are collected, each reference moves its block's insertion point to
		 * the referencing entity's base point.
		 */
		private static void processDXFBrefs (HashMap<String, ArrayList<DXFBref>> brefs, HashMap<String, ArrayList<IceOutputNode>> map, Matrix4f dxfEntMx) {
			Iterator brefIt = brefs.values().iterator();
			while (brefIt.hasNext()) {
				ArrayList brefList = (ArrayList<DXFBref>) brefIt.next();
				for (int i = 0; i < brefList.size(); i++) {
					DXFBref bref = (DXFBref) brefList.get(i);
					DXFBlock block = bref.getBlock();
					block.setIP(bref.getDxfEntity().getBasePointWorldSpace());
					processDXFObjects (block.getAllObjects(), map, dxfEntMx);
				}
			}
		}

		/**
		 * Returns the list stored for the layer, creating and storing an empty one when absent, so
		 * callers can add to it directly.
		 */
		private static ArrayList<IceOutputNode> getLayerList  (HashMap<String, ArrayList<IceOutputNode>> map, String layerId) {
			ArrayList<IceOutputNode> ret = map.get(layerId);
			if (ret == null) {
				ret = new ArrayList<IceOutputNode> ();
				map.put (layerId, ret);
			}
			return ret;
		}

		/**
		 * Handles text, line, arc and light polyline objects; any other type returns null. Arc
		 * angles are converted from degrees to radians, so 90 becomes about 1.5708.
		 */
		private static IceOutputNode getOutputNode (DXFObject dxfObject, Matrix4f matrixTemp) {
			IceOutputNode ret = null;
			if (dxfObject instanceof DXFText) {
				DXFText dxfText = (DXFText)dxfObject;
				String txt = dxfText.getText();
				ret = new IceOutputTextNode(null, txt, dxfText.getIceBoxTextHeight(),
											0.75f, dxfText.getRotation(), 
											dxfText.getBasePoint(), matrixTemp);
			} else if (dxfObject instanceof DXFLine) {
				DXFLine testLine = (DXFLine) dxfObject;
				ret = new IceOutputLineNode(testLine.getStartPoint(), testLine.getEndPoint(), matrixTemp);
			} else if (dxfObject instanceof DXFArc) {
				DXFArc testArc = (DXFArc) dxfObject;
				ret = new IceOutputArcNode(testArc.getCenterPoint(), testArc.getRadius(), 
											(float)Math.toRadians(testArc.getStartAngle()), 
											(float)Math.toRadians(testArc.getEndAngle()), matrixTemp);
			} else if (dxfObject instanceof DXFLWPolyLine) {
				DXFLWPolyLine lwpLine = (DXFLWPolyLine) dxfObject;
				ret = new IceOutputPLineNode (lwpLine.constructCadNode(), matrixTemp);
			}
			return ret;
		}
		
		/**
		 * Converts each child of the proxy's 2D node, using the proxy's world matrix and original
		 * inverse matrix so shared geometry lands where the proxy sits.
		 */
		private static void processEntityProxy (EntityProxy entProxy, HashMap <String, ArrayList<IceOutputNode>> map, String layer) {
			Ice2DEntityProxyNode icePe = (Ice2DEntityProxyNode) entProxy.getIce2DNode();

			IceOutputNode aNode = null;
			ArrayList <IceOutputNode> nodeList = null;
			Iterator it = icePe.getChildNodes().iterator();
			while (it.hasNext()) {
				Ice2DNode node = (Ice2DNode) it.next();

				Matrix4f mx = icePe.getWorldSpaceMatrix();
				Matrix4f originalInverseMatrix = icePe.getOriginalInverseMatrix();

				if (node instanceof Ice2DGVTPlanNode || node instanceof Ice2DLightGVTNode) {
					layer = node.getLayerId();
					nodeList = map.get(layer);
					aNode = new IceOutputProxyGVTNode (node.getEntity(), mx, originalInverseMatrix);
					if (nodeList == null) {
						nodeList = new ArrayList<IceOutputNode> ();
						map.put (layer, nodeList);
					}				
					nodeList.add(aNode);
				} else if (node instanceof Ice2DShapeNode && ((Ice2DShapeNode) node).getEntity().isPrintable() 
						&& !(((Ice2DShapeNode) node).getEntity().getIce2DNode() instanceof Ice2DGVTPlanNode)) {

					Ice2DShapeNode sNode = (Ice2DShapeNode)node;
					layer = sNode.getLayerId();
					nodeList = map.get(layer);		
					Paintable ppo = node.getEntity();
					if (ppo != null && ppo instanceof TransformableEntity) {
						aNode = new IceOutputProxyShapeNode((TransformableEntity)ppo, sNode.getShape(), mx, originalInverseMatrix);
						if (nodeList == null) {
							nodeList = new ArrayList<IceOutputNode> ();
							map.put (layer, nodeList);
						}				
						nodeList.add(aNode);
					} else {
						throw new NonEntityObjectException();
					}
				} else if (node instanceof Ice2DTextNode) {
					Ice2DTextNode iceDTN = (Ice2DTextNode) node;
					Matrix4f ident1 = new Matrix4f ();
					ident1.setIdentity();
					// With post-multiplication, a text point is first placed by its own world
					// matrix, then by the proxy matrix, then by the original inverse.
					ident1.mul(originalInverseMatrix);
					ident1.mul(mx);
					Matrix4f faz = iceDTN.getWorldSpaceMatrix();
					ident1.mul(faz);
					IceOutputTextNode aTxtNode = new IceOutputTextNode (null, iceDTN.getText(), iceDTN.getFont().getSize(), 1.075f, 0.0f, new Point3f(), ident1);
					aTxtNode.calculate();

					layer = "Text";
					nodeList = map.get(layer);
					if (nodeList == null) {
						nodeList = new ArrayList<IceOutputNode> ();
						map.put (layer, nodeList);
					}
					nodeList.add(aTxtNode);

				}
			}
		}
		
		/**
		 * Layer and shape both come from the entity's lightweight 2D node, which must be present.
		 * The shape is already in world coordinates.
		 */
		private static void processGeometricEntity (GeometricEntity entity, HashMap <String, ArrayList<IceOutputNode>> map, 
				IceOutputNode obj, String layer) {
			layer = entity.getIce2DLWNode().getLayerId();
			IceOutputNode aNode = new IceOutputShapeNode(entity,entity.getIce2DLWNode().getWorldShape());
			ArrayList <IceOutputNode> nodeList = null;
			nodeList = map.get(layer);

			if (nodeList == null) {
				nodeList = new ArrayList<IceOutputNode> ();
				map.put (layer, nodeList);
			}

			if (aNode!= null)
				nodeList.add(aNode);				
		}

		/**
		 * A BasicILine can opt out through needPrintOutputLine, while other line paintables are
		 * always output, on the layer passed in.
		 */
		private static void processILine (ILinePaintable entity, HashMap <String, ArrayList<IceOutputNode>> map, 
				IceOutputNode obj, String layer, boolean hackyFlag) {
			boolean outPut = true;
			if (entity instanceof BasicILine) {
				BasicILine line = (BasicILine) entity;
				outPut = line.needPrintOutputLine();
			}

			if (outPut) {
				IceOutputNode aNode = new IceOutputLineNode (entity, hackyFlag);
				ArrayList <IceOutputNode> nodeList = null;
				nodeList = map.get(layer);

				if (nodeList == null) {
					nodeList = new ArrayList<IceOutputNode> ();
					map.put (layer, nodeList);
				}

				if (aNode!= null)
					nodeList.add(aNode);				
			}
		}

		/**
		 * Copies the given matrix into a fresh one so the output nodes keep their own copy. The
		 * text size is the solution's tag font size, or 4 when the entity has no solution.
		 */
		private static void processDimension (EntityObject ent, IceDimension dim, Matrix4f matrix, 
											HashMap <String, ArrayList<IceOutputNode>> map, IceOutputNode obj, String layer) {
			IceOutputShapeNode shapeOutDim 	= null;
			IceOutputTextNode 	txtOutDim 	= null;
			Ice2DDimensionNode dimRoot = dim.getDimensionRootNode();
			Matrix4f mm = new Matrix4f ();
			mm.setIdentity();
			
			Matrix4f zz = new Matrix4f ();
			zz.setIdentity();
			
			mm.mul(matrix);
			shapeOutDim = new IceOutputShapeNode (dimRoot.getDimShape(), mm);

			Solution sol = ent.getSolution();
			float tagFontSize = 4;
			if (sol != null) {
				tagFontSize = sol.getTagFontSize();
			}
			txtOutDim 	= new IceOutputTextNode (null, dimRoot.getDimText(), tagFontSize, 1.0f, dim.getRotationOffset(), dimRoot.getTextPoint(), mm);
			txtOutDim.setCentering(true);
			
			// Fixed-rotation dimensions get a flipped text node instead of one that follows the
			// dimension angle.
			if (dim.isFixTextRotation()) txtOutDim.setFlip(true);
			
			txtOutDim.calculate();
			
			layer = "Dimensions";
			ArrayList <IceOutputNode> nodeList = null;
			nodeList = map.get(layer);

			if (nodeList == null) {
				nodeList = new ArrayList<IceOutputNode> ();
				map.put (layer, nodeList);
			}

			if (shapeOutDim!= null) {
				nodeList.add (shapeOutDim);				
				nodeList.add (txtOutDim);
			}
		}

		/**
		 * Makes one text node per line, each moved down by one font size in entity space. For
		 * example, three lines at size 12 sit at offsets 0, -12 and -24. Lines are added last
		 * first, and empty text still gives one empty line.
		 */
		private static void processText (TextEntity entity, HashMap <String, ArrayList<IceOutputNode>> map, 
				IceOutputNode obj, String layer) {
			String text = entity.getText();
			String [] lines = text.split("\n");
			//one text node per line, offset downwards by the font size
			for(int i = lines.length-1; i > -1; i--){
				ArrayList <IceOutputNode> nodeList = null;
				Matrix4f ident = new Matrix4f ();
				ident.setIdentity();
				IceOutputTextNode aTxtNode = new IceOutputTextNode (null, lines[i], entity.getFont().getSize(), 1.075f, 0.0f, new Point3f(0,-i*entity.getFont().getSize(),0), entity.getEntWorldSpaceMatrix(), entity.getFont());
				aTxtNode.calculate();
				layer = "Text";
				nodeList = map.get(layer);
				if (nodeList == null) {
					nodeList = new ArrayList<IceOutputNode> ();
					map.put (layer, nodeList);
				}
				if (aTxtNode!= null) {
					nodeList.add(aTxtNode);
				}
			}
		}
		
		/**
		 * Flattens the elevation's CAD drawing into output nodes on the Elevations layer, then
		 * adds visible dimensions and SKU labels for the entities under its detail parent.
		 */
		private static void processElevation (ElevationEntity entity, HashMap <String, ArrayList<IceOutputNode>> map, 
				IceOutputNode obj, String layer) {
			ICadRootNode ven = new ICadRootNode();

			// The CAD tree is drawn into a fresh root at full depth, then destroyed again and the
			// entity marked dirty, so its own drawing is rebuilt the next time it is needed.
			entity.destroyCad();
			entity.drawCad(ven,Integer.MAX_VALUE);
			entity.destroyCad();
			entity.setDirty();
			ArrayList list = new ArrayList();
			ICadTreeNode.getAllChildren(ven,list);
			IceOutputNode aNode = null;

			// mx carries the translation of the most recent block reference in list order.
			// Polylines, lines, multiline text, arcs and circles after it are placed with it, so
			// the order of the flattened list matters.
			Matrix4f mx = new Matrix4f();
			mx.setIdentity();

			ICadTreeNode aCadNode= null;
			for(int i = 0; i < list.size(); i++) {

				aCadNode = (ICadTreeNode) list.get(i);
				aNode = null;


				if (aCadNode instanceof ICadSolidNode) {				
					// A solid is output only when the very next node is a block reference, which
					// then places it.
					if (i+1 < list.size() && list.get(i+1) instanceof ICadBlockRefNode) {
						ICadBlockRefNode refNode = (ICadBlockRefNode) list.get(i+1);
						aNode = new IceOutputSolidNode (entity, (ICadSolidNode) aCadNode, refNode);
					}
				}
				
				// A block reference draws nothing itself; it only updates the translation used by
				// the nodes after it.
				if (aCadNode instanceof ICadBlockRefNode) {
					ICadBlockRefNode refNode = (ICadBlockRefNode)aCadNode;
					Point3f ip = ConversionUtilities.getIcePoint(refNode.getInsertionPoint());
					mx.setTranslation(new Vector3f(ip.x, ip.y, ip.z));
				} else if (aCadNode instanceof ICadPolyLineNode) {
					aNode = new IceOutputPLineNode ((ICadPolyLineNode)aCadNode, mx);					
				} else if (aCadNode instanceof ICadLineNode) {
					aNode = new IceOutputLineNode ((ICadLineNode) aCadNode, mx);
				} else if (aCadNode instanceof ICadTextNode) {
					// Text directly followed by a solid is placed by its own reference node, or by
					// the first block reference in the list when it has none. Other single-line
					// text is placed with the elevation's world matrix.
					if(i+1 < list.size() && list.get(i+1) instanceof ICadSolidNode) {
						ICadBlockRefNode refNode = ((ICadTextNode)aCadNode).getRefNode();
						if (refNode == null) {
							Iterator nodeIt = list.iterator();
							while(nodeIt.hasNext()) {
								ICadTreeNode  aw = (ICadTreeNode)nodeIt.next();
								if (aw instanceof ICadBlockRefNode) {
									refNode  = (ICadBlockRefNode) aw;
									break;
								}
							}
						}
						// text followed by a solid is placed using the block reference node
						aNode = new IceOutputTextNode ((ICadTextNode) aCadNode, refNode);
						((IceOutputTextNode)aNode).setCadVerticalAlignment(0);
					} else {
						Matrix4f mxCopy = new Matrix4f (mx);

						Matrix4f xyzTemp = entity.getEntWorldSpaceMatrix();

						aNode = new IceOutputTextNode ((ICadTextNode) aCadNode, xyzTemp);
					}
				} else if (aCadNode instanceof ICadMTextNode) {
					aNode = new IceOutputTextNode ((ICadMTextNode) aCadNode, mx);	
				} else if (aCadNode instanceof ICadDimAlignedNode) {
					// aligned dimensions are skipped
				} else if (aCadNode instanceof ICadArcNode) {
					aNode = new IceOutputArcNode((ICadArcNode) aCadNode, mx);
				} else if (aCadNode instanceof ICadCircleNode) {
					aNode = new IceOutputCircleNode ((ICadCircleNode) aCadNode, mx);
				}

				layer = "Elevations";
				ArrayList <IceOutputNode> nodeList = null;
				nodeList = map.get(layer);
				if (nodeList == null) {
					nodeList = new ArrayList<IceOutputNode> ();
					map.put (layer, nodeList);
				}

				if (aNode != null) {
					// The output node takes the entity of the CAD node it came from, so each drawn
					// piece stays linked to its source entity.
					aNode.iceEntity = aCadNode.getIceEntity();
					nodeList.add(aNode);
				}
			}

			//process dims
			for (IceDimensionInterface dim : entity.getDimensions()) {
				// Only dimensions that have a root node and are visible are output. Their matrix
				// is the elevation's world matrix followed by a Z rotation of the dimension's
				// offset.
				IceDimensionNode dimRoot = dim.getDimensionRootNode();
				ArrayList <IceOutputNode> nodeList = null;


				if (dimRoot != null && dimRoot.isVisible()) {
					IceOutputShapeNode shapeOutDim 	= null;
					IceOutputTextNode 	txtOutDim 	= null;
					Matrix4f mm = new Matrix4f ();
					mm.setIdentity();
					
					Matrix4f rotMx = new Matrix4f();
					rotMx.setIdentity();
					float axisAngle = dim.getRotationOffset();
					rotMx.rotZ(axisAngle);
					mm.mul(entity.getEntWorldSpaceMatrix());
					mm.mul(rotMx);

					// Text turns with the dimension axis unless its rotation is fixed, in which
					// case it keeps angle zero and is flipped instead.
					float rotOffset = 0;
					if (!dim.isFixTextRotation()) {
						rotOffset = axisAngle;
					}
					
					shapeOutDim = new IceOutputShapeNode (dimRoot.getDimShape(), mm);
					txtOutDim 	= new IceOutputTextNode (null, dimRoot.getDimText(), 4, 1.0f, rotOffset, dimRoot.getTextPoint(), mm);
					txtOutDim.setCentering(true);
					if (dim.isFixTextRotation()) txtOutDim.setFlip(true);
					txtOutDim.calculate();
					layer = "Dimensions";
					nodeList = map.get(layer);
					if (nodeList == null) {
						nodeList = new ArrayList<IceOutputNode> ();
						map.put (layer, nodeList);
					}
					if (shapeOutDim!= null) {
						nodeList.add (shapeOutDim);				
						nodeList.add (txtOutDim);
					}
				}
			}

			IceEntity currEnt = null;

			// Walks the detail parent's entity tree breadth first to label each transformable
			// entity with its SKU.
			Iterator entIt = BreadthFirstIceEntityNodeIteration.iterable
			(entity.getParentForDetail()).iterator();
			while (entIt.hasNext()) {
				currEnt = (IceEntity) entIt.next();

				if (currEnt instanceof TransformableEntity) {
					TransformableEntity tEnt = (TransformableEntity) currEnt;
					String sku = tEnt.getSKU();
					Point3f p = tEnt.getGeometricCenterPointWorld();

					// A label is skipped when the entity has no world centre, its SKU is null,
					// empty or 0, or displaySKUs is off.
					boolean safeToRead = true;
					if (p == null) safeToRead = false;
					else if (sku == null) safeToRead = false;
					else if (sku.equalsIgnoreCase("")) safeToRead = false;
					else if (sku.equalsIgnoreCase("0")) safeToRead = false;
					else if (!displaySKUs) safeToRead = false;

					if (safeToRead){
						Point3f mcp = new Point3f(p.x,p.y,p.z);

						// The centre is moved into elevation space and corrected per entity, then
						// drawn at size 6 with the current block translation.
						mcp = MathUtilities.convertSpaces(mcp, entity.getElevationOwnerMatrix());
						tEnt.getElevationSpaceCorrectionMatrix(entity).transform(mcp);						
						IceOutputTextNode ntNode = new IceOutputTextNode (null, sku, 6,2.0f, 0.0f, mcp, mx);
						ntNode.setCentering(true);
						ntNode.calculate();		
						layer = "Elevations";
						ArrayList <IceOutputNode> nodeList = map.get(layer);

						if (nodeList == null) {
							nodeList = new ArrayList<IceOutputNode> ();
							map.put (layer, nodeList);
						}
						if (ntNode != null) {
							nodeList.add (ntNode);
						}
					}
				}
			}
		}

		/**
		 * Method to process the SKU of a given entity.
		 *
		 * @param node an IceOutput node
		 * @param entity a TransformableEntity
		 * @param map an HashMap
		 * @param sku the skuString
		 * @param layer a layer
		 */
		private static void processSKU (IceOutputNode node, TransformableEntity entity, HashMap <String, ArrayList<IceOutputNode>> map, 
				String sku, String layer) {
			// The identity matrix means the midpoint is used as a world position directly. Nodes
			// without bounds get no label.
			Matrix4f mx = new Matrix4f ();
			mx.setIdentity();
			float [] bounds = node.getBounds();

			if (bounds != null) {
				// The label sits at the centre of the node's bounds. For example, bounds 0, 0, 40,
				// 20 put it at (20,10).
				Point3f midPoint =  MathUtilities.calculateMidpoint(new Point3f (bounds[0], bounds[1],0), 
						new Point3f (bounds[2], bounds[3],0));

				String sTag = sku;
				if (showEntClass) {
					sTag = entity.getClass().toString();
				}

				IceOutputTextNode ntNode = new IceOutputTextNode (null, sTag, 6,2.0f, 0.0f, midPoint, mx);
				ntNode.setCentering(true);
				ArrayList <IceOutputNode> nodeList = null;
				nodeList = map.get(layer);

				if (nodeList == null) {
					nodeList = new ArrayList<IceOutputNode> ();
					map.put (layer, nodeList);
				}

				ntNode.calculate();	
				nodeList.add (ntNode);
			}

		}

		/**
		 * Method to set the quality on/off the IceOutputCanvas.
		 *
		 * @param onOff on/off
		 */
		public void setQuality (boolean onOff) {
			// Called by RenderQualityTimer before its repaint, and readable by any repaint that
			// follows.
			hiQuality = onOff;
		}

		/**
		 * Fits the drawing into the sheet for the preview. It converts the sheet corners to world
		 * space, joins the DXF node bounds with the QTree bounds, then scales so the content spans
		 * half the sheet width and centres the camera on it. A built QTree is required.
		 */
		private void centerView () {

			//calc the bounds of the sheet

			Point3f c1 	 = new Point3f(printerX/printPreviewRatio,printerY/printPreviewRatio,0);
			Point3f c2 	 = new Point3f(printerWidth/printPreviewRatio,printerHeight/printPreviewRatio,0);

			finalCameraTransformInv.transform(c1);
			finalCameraTransformInv.transform(c2);

			//calc the bounds of the dxf nodes
			float [] dxfBounds = new float[4];
			Iterator dxfIt = dxfNodes.iterator();
			ArrayList <Point3f> dxfCoords = new ArrayList<Point3f> ();
			Point3f pm1, pm2;
			while(dxfIt.hasNext()) {
				Ice2DDXFNode dNode = (Ice2DDXFNode) dxfIt.next();
				float [] bounds = dNode.getQTreeRoot().getBounds();
				pm1 = new Point3f (bounds[0], bounds[1], 0);
				pm2 = new Point3f (bounds[2], bounds[3], 0);
				dxfCoords.add(pm1);
				dxfCoords.add(pm2);
			}
			Point3f [] pts = MathUtilities.calcAxisAlignedBoundingRectXY(dxfCoords);
			dxfBounds[0] = pts[0].x;
			dxfBounds[1] = pts[0].y;
			dxfBounds[2] = pts[1].x;
			dxfBounds[3] = pts[1].y;

			//which bound x/y are lesser/greater
			float [] qTreeBounds = qTree.getBounds();
			float minX = Math.min(qTreeBounds[0], dxfBounds[0]);
			float minY = Math.min(qTreeBounds[1], dxfBounds[1]);
			float maxX = Math.max(qTreeBounds[2], dxfBounds[2]);
			float maxY = Math.max(qTreeBounds[3], dxfBounds[3]);

			//scale to fit half the sheet width

			System.err.println(" ViewScale: " + viewScale);
			// The scale is multiplied by half the ratio of sheet width to content width. For
			// example, a sheet 400 world units wide and content 200 wide give 0.5 times 2, leaving
			// the scale at 1. A 0 by 0 division gives NaN, which falls back to 10.
			viewScale *= .5f * Math.abs(((c2.x - c1.x)/(maxX - minX)));
			if (Float.isNaN(viewScale)) {
				viewScale = 10;
			}
			
			// center on the bounds
			float cX = minX + (maxX - minX)/2;
			float cY = minY + (maxY - minY)/2;
			
			// Eye and target move together, so the view stays straight down on the centre of the
			// content.
			viewPoint.x = cX;
			viewPoint.y = cY;

			viewTarget.x = cX;
			viewTarget.y = cY;

			System.err.println("Center: " + cX + " : " + cY + " scale: " + viewScale);
		}

		/**
		 * Modal plot preview holding the shared canvas above a Print button. Adding the canvas
		 * here takes it out of any other container it was in, such as the preview frame.
		 */
		private class PlotDialog extends IceDialog implements ActionListener, WindowListener {

			private boolean canceled = false;
			public PlotDialog (JFrame inFrame) {
				super(inFrame);
				setTitle("Plot Preview");
				setModal(true);

				JButton testButton = new JButton ("Print");
				testButton.addActionListener(this);

				Container contentPane = getContentPane();
				contentPane.setBackground(Color.WHITE);
				contentPane.setLayout(new GridBagLayout());

				GridBagConstraints gbc = new GridBagConstraints();

				instance = getInstance();

				gbc.fill = GridBagConstraints.BOTH;
				gbc.weightx = 1.0;
				gbc.weighty = 1.0;
				gbc.gridx = 0;
				gbc.gridy = 0;

				contentPane.add (instance, gbc);

				gbc.gridy = 1;
				gbc.fill = GridBagConstraints.VERTICAL;
				contentPane.add (testButton, gbc);

				addWindowListener (this);				
			}

			/**
			 * The Print button only closes the dialog; canceled stays false, so print goes on to
			 * draw the page.
			 */
			public void actionPerformed (ActionEvent e) {
				System.err.println(" Button pressed");
				dispose();				
			}

			/**
			 * setVisible blocks for a modal dialog, so the value returned is the state after it
			 * closes.
			 */
			public boolean go () {
				setVisible(true);
				return canceled;
			}

			public void windowActivated(WindowEvent arg0) {}

			public void windowClosed(WindowEvent arg0) {}

			/**
			 * Closing the window counts as a cancel, so print returns no page.
			 */
			public void windowClosing(WindowEvent arg0) { canceled = true; dispose();}

			public void windowDeactivated(WindowEvent arg0) {}

			public void windowDeiconified(WindowEvent arg0) {}

			public void windowIconified(WindowEvent arg0) {}

			public void windowOpened(WindowEvent arg0) {}

		}
		
		/**
		 * Waits one second and then asks for a high-quality repaint, unless cancel was called in
		 * the meantime.
		 */
		public class RenderQualityTimer extends Thread {

			private IceOutputPreviewCanvas canvas = null;
			private boolean running = false;
			private boolean canceled = false;

			public RenderQualityTimer(IceOutputPreviewCanvas canvas) {
				super();
				this.canvas = canvas;
			}

			public void run () {
				running = true;
				try {
					// After an interruption it does not sleep again; it goes straight to the
					// cancel check.
					Thread.sleep(1000);
				} catch (InterruptedException iErr) {
					logger.warn("Thread Interrupted -- keep sleeping", iErr);
				}
				// only repaint if not canceled
				if (!canceled) {
					canvas.setQuality(true);
					canvas.repaint();
				}
				running = false;
			}

			public boolean isRunning () {
				return running;
			}

			/**
			 * Only sets the flag; a thread that is sleeping still wakes on schedule and then skips
			 * the repaint.
			 */
			public void cancel () {
				canceled = true;
			}
		}

		/**
		 * Wraps a Printable as a javax.print Doc of the service-formatted printable flavour, so a
		 * print service can draw it by calling back into the Printable.
		 */
		private class PrintableDoc implements Doc {

			private Printable prntble = null;

			public PrintableDoc(Printable prntble) {
				super();
				this.prntble = prntble;
			}

			/**
			 * No document attributes are supplied; a null return means none.
			 */
			public DocAttributeSet getAttributes () {
				return null;
			}

			public DocFlavor getDocFlavor () {
				return DocFlavor.SERVICE_FORMATTED.PRINTABLE;
			}

			/**
			 * For the service-formatted flavour, the print data is the Printable object itself.
			 */
			public Object getPrintData () throws IOException {
				return this.prntble;
			}

			/**
			 * Service-formatted data has no text or byte form, so both of these accessors return
			 * null.
			 */
			public Reader getReaderForText () throws IOException {
				return null;
			}

			public InputStream getStreamForBytes () throws IOException {
				return null;
			}
		}
	}
