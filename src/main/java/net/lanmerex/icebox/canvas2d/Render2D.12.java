package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.awt.print.Printable;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.generic.GenericSegment;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.GeometricEntity;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.utils.IceGVTTextObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;
import net.dalmedex.icecore.move.IceCorePseudoMoveSystem;
import net.dalmedex.icecore.move.moveaids.snap.BasicSnapController;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.extrusions.GenericConnector;
import net.dalmedex.industry.walls.tiles.GenericTile;

public class Render2D extends JPanel implements DataModelListener, CursorConstants, WindowListener,
		Printable, Render2DInterface, ComponentListener, SelectionListener,
		CommandModuleStateListener, PropertyChangedListener, StatusGuiInterface, LayerPropertiesListener {

	// View zooming and panning
	public static float gridSpace = 48;

	private static int horizontalGridLineCount = 0;
	private static int verticalGridLineCount = 0;

	/**
	 * Set to the panel's width and height on every resize, with z fixed at 1000.
	 */
	public static Point3f viewCubeRightBottomCornerScreen = new Point3f(
			1000.0f, 1000.0f, 1000.0f);

	private BufferedImage screenCache;

	private boolean screenCacheInvalid;
	private VolatileImage buffer;
	private Graphics2D bufferGraphics;
	// Current position of the debug node tree overlay
	private static int x;
	private static int y;

	private int listenerId;

///	Local Solution Copy
	private Solution solution;
	private Solution stampableSolution;
	public static Solution snappableSolution;

	// Debug Console
	private JTree tree;
	private JFrame treeFrame;
	private JList rootList;

	private Ice2DRootNode solution2DNode;
	private Ice2DRootNode stampable2DNode;
	private Ice2DRootNode snappable2DNode;

	// Working World and Screen coordinates
	private float gridXWorld = 0;

	/**
	 * World coordinates of the grid bounds
	 */
	private float minGridXWorld = 0;
	private float maxGridXWorld = 0;
	private float minGridYWorld = 0;
	private float maxGridYWorld = 0;

	private float gridYWorld = 0;
	/**
	 * current scale factor
	 */
	private float scale;
	/**
	 * The world coordinate when the mouse was Pressed.
	 */
	private Point3f mousePressedWorld;
	/**
	 * mouse dragged  (current drag) in World coordinates
	 */
	private Point3f mouseDraggedWorld;
	/**
	 * Current Mouse Move Point in Mouse Raw EventSpace
	 */
	private Point cursorPoint = new Point();
	/**
	 * Cursor and or Mouse Position in world space
	 */
	private Point3f cursorWorld = new Point3f();
	/**
	 * Grid workspace top left world coordinate
	 */
	private Point3f gridTopLeft = new Point3f();
	/**
	 * Grid workspace bottom right world coordinate
	 */
	private Point3f gridBottomRight = new Point3f();
	/// Axis Debugging
	/**
	 * 3d axis start point
	 */
	private Point3f canvasXAxisStart = new Point3f(0, 0, 0);
	/**
	 * 3d axis end point
	 */
	private Point3f canvasXAxisEnd = new Point3f(0, 0, 0);
	/**
	 * 3d axis start point
	 */
	private Point3f canvasYAxisStart = new Point3f(0, 0, 0);
	/**
	 * 3d axis end point
	 */
	private Point3f canvasYAxisEnd = new Point3f(0, 0, 0);
	/**
	 * A Reusable point that is used for temp calculations
	 */
	private Point3f generalTransformer1 = new Point3f(0, 0, 0);

	private Point3f generalTransformer2 = new Point3f(0, 0, 0);

	private Point3f generalTransformer3 = new Point3f(0, 0, 0);

	private Point3f generalTransformer4 = new Point3f(0, 0, 0);

	private Line2D.Float gridLine = new Line2D.Float();

	/**
	 * controls which root to display on the debug view
	 */
	private boolean f1Down = false;
	/**
	 * controls which root to display on the debug view
	 */
	private boolean f2Down = false;
	/**
	 * controls which root to display on the debug view
	 */
	private boolean f3Down = false;
	/**
	 * Whether the view is rotated
	 */
	private boolean viewRotated = false;

	/// Zoom rectangle
	private boolean zoomRectangleVisible = false;
	/**
	 * Rectangle used for zooming
	 */
	private java.awt.geom.Rectangle2D.Float zoomRectangle = new Rectangle2D.Float();
	///PseudoMoving
	private ILine iLine;
	private ILinePaintable iLineEntity;

	/**
	 * Local Copy of the Solutions ViewMatrix (4x4 matrix)
	 */
	private Matrix4f viewMatrix;

	/**
	 * The Psuedomove Matrix that is done in World Points
	 */
	private Matrix4f nodePseudoMoveMatrix;
	/**
	 * The Psuedomove translation vector in World Points
	 */
	private Vector3f nodePseudoMoveVector;
	/**
	 * The view Transform:3D that is used to rotate and pan my view
	 */
	private Transform3D viewTransform;
	/**
	 * The Transform3D holding the pseudo-move translation
	 */
	private Transform3D pseudoTranslateTransform;
	/**
	 * Vector to store the Pan info
	 */
	private Vector3d panVector;
	/**
	 * Vector to store the Rotation info
	 */
	private Vector3d rotateVector;

	private Selectable mouseOverEntity = null;

	/**
	 * current interpolation rendering hint
	 */
	private Object currentRenderQuality = RenderingHints.VALUE_INTERPOLATION_BILINEAR;

	public static Ice2dPanel ice2dPanel;

	/**
	 * Debug point marked on the canvas when set
	 */
	public static Point3f debugCalcPoint = null;
	// Snap Aid
	private BasicSnapController snapPreviewController;
	// Pseudo move
	private IceCorePseudoMoveSystem pseudoMoveSystem = null;
	/**
	 * A field rather than a local, so its value after drawing the vertical lines stays readable.
	 */
	int gridLineCounter;

	/**
	 * Goal is to show where the objects will go
	 */
	public void setPseudoTransformMatrix(){
		// The loop below deselects intersections, so it walks a copy of the selection rather than
		// the live collection.
		Vector selectedEntities = new Vector(solution.getSelectedEntities());
		// Check if multiple intersections are selected - so they don't get tangled by switch below
		boolean intersectionSelected = solution.hasMultipleIntersectionSelected();

		for (Object obj : selectedEntities) {
			// check if it is Generic Tile
			if (obj instanceof GenericTile || obj instanceof TileInterface) {
				// Tiles are not pseudo-moved here
			} else {
				// The exclusions keep intersections, connectors, segments and geometric entities
				// out of the generic pseudo-matrix path; geometric entities fall through to their
				// own branch below, which moves only their 2D node.
				if (obj instanceof TransformableEntity && !(obj instanceof AbstractIntersection)
						&& !(obj instanceof BasicIntersection)
						&& !(obj instanceof GeometricEntity) && !(obj instanceof GenericConnector) && !(obj instanceof GenericSegment)) {
					TransformableEntity entity = (TransformableEntity) obj;
					entity.applyPseudoMatrices(nodePseudoMoveMatrix, nodePseudoMoveVector);
				} else if (obj instanceof TextEntity) {
					TextEntity textEntity = (TextEntity) obj;
					Ice2DLWTextNode textNode = textEntity.getIce2DLWTextNode();
					if (textNode != null) {
						textNode.setPseudoTranslateMatrix(nodePseudoMoveMatrix);
					}
				} else if (obj instanceof GeometricEntity) {
					GeometricEntity geoemtricEntity = (GeometricEntity) obj;
					Ice2DLWShapeNode shapeNode = geoemtricEntity.getIce2DLWNode();
					if (shapeNode != null) {
						shapeNode.setPseudoTranslateMatrix(nodePseudoMoveMatrix);
					}
				} else if (!intersectionSelected && obj instanceof AbstractIntersection) {
					AbstractIntersection ai = (AbstractIntersection)obj;
					AbstractWallSet wallSet = ai.getPreciseSelectWallSet();
					if(wallSet != null){
						Point3f basePointWorldSpace = ai.getBasePointWorldSpace();
						// Points within 0.001 world units count as the same, so small float drift
						// still matches a wall set end.
						boolean isSamePoint = MathUtilities.isSamePoint(basePointWorldSpace ,wallSet.getStartPoint3f() , 0.001f);
						if(isSamePoint){
							iLineEntity = wallSet;
							iLine = iLineEntity.getILine();
							// The line's current rotation is recorded before the tool switches to
							// end dragging.
							iLine.setOldRotation();
							// intersection sits on the wall set's start point
							setTool(8);
						}else{
							isSamePoint = MathUtilities.isSamePoint(basePointWorldSpace,wallSet.getEndPoint3f(), 0.001f);
							if(isSamePoint){
								iLineEntity = wallSet;
								iLine = iLineEntity.getILine();
								iLine.setOldRotation();
								// intersection sits on the wall set's end point
								setTool(9);
							}
						}
						// The intersection is deselected whenever its wall set is found, even if
						// its base point matches neither end of that wall set.
						ai.setSelected(false,solution);
					}

				}
				// This check is separate from the chain above, so a snappable line also gets its
				// 2D nodes translated after any branch has handled it.
				if (obj instanceof SnappableILine) {
					((SnappableILine) obj).pseudoTranslate2DNodes(nodePseudoMoveMatrix, nodePseudoMoveVector);
				}
			}
		}
	}


	/**
	 * Creates the Screen Cache
	 */
	public void createCache() {
		int width = getWidth();
		int height = getHeight();

		// A BufferedImage cannot be created with a zero dimension, which happens before the panel
		// is first laid out, so the size is clamped to at least 1x1.
		if (width == 0) {
			width = 1;
		}
		if (height == 0) {
			height = 1;
		}

		screenCache = new BufferedImage(width, height,
				BufferedImage.TYPE_BYTE_GRAY);

		// The new cache has no content yet, so it is marked invalid and must be redrawn before
		// use.
		screenCacheInvalid = true;
	}
	/**
	 *  When i resize, the buffered Image has to be readjusted.
	 */
	public void componentResized(ComponentEvent componentEvent) {
		// Resize the buffer
		viewCubeRightBottomCornerScreen.set(getBounds().width,
				getBounds().height, 1000);

		// The volatile buffer and its graphics are only recreated at the new size when volatile
		// buffering is enabled.
		if (IceBoxApp.VOLATILE_IMAGE_BUFFER) {
			buffer = getGraphicsConfiguration().createCompatibleVolatileImage(
					getWidth(), getHeight());
			bufferGraphics = buffer.createGraphics();
		}


		createCache();
	}

	public void componentMoved(ComponentEvent componentEvent) {
	}

	public void componentShown(ComponentEvent componentEvent) {
	}

	public void componentHidden(ComponentEvent componentEvent) {
	}

	public void dataModelChanged(DataModelChangedEvent dataModelChangedEvent) {
		solution.draw2D(listenerId, solution2DNode);

		// update data model if needed
		if (treeFrame != null && treeFrame.isVisible()) {
			updateTree();
		}
		// handle any layer property open instances
		LayerControl layerControl = null;
		try {
			// The layer control is fetched while the 2D root node's write lock is held; the unlock
			// runs in finally so the lock is released even if the lookup throws.
			solution2DNode.lockWriteLock();
			layerControl = ice2dPanel.getMainPanel().getLayerControl();
		} finally {
			solution2DNode.unlockWriteLock();
		}
		if (layerControl != null && layerControl.isVisible()) {
			// The listener is detached while the layer control refreshes, so events raised by the
			// refresh are not delivered back to this panel, then reattached.
			layerControl.removeLayerPropertiesChangeEventListener(this);
			layerControl.updateDataModel();
			layerControl.addLayerPropertiesChangeEventListener(this);
		}
		ice2dPanel.getMainPanel().updateWarningAndQuestionButton();
		repaint();
	}

	public void showDataModel() {
		tree = new JTree();
		tree.setModel(new DefaultTreeModel(solution2DNode));
		rootList = new JList();

		MouseAdapter mouseAdapter = new MouseAdapter() {
			public void mousePressed(MouseEvent mouseEvent) {
				TreePath treePath = tree.getPathForLocation(
						mouseEvent.getX(), mouseEvent.getY());
				if (treePath != null) {
					Object lastComponent = treePath.getLastPathComponent();
					if (lastComponent instanceof Ice2DGVTNode) {
						Ice2DGVTNode gvtNode = (Ice2DGVTNode) lastComponent;
						Vector infoStringVector = new Vector();
						IceGVTTextObject[] iceGVTTextObjects = gvtNode.getTextObjects();
						for (IceGVTTextObject textObject : iceGVTTextObjects) {
							infoStringVector.addAll(textObject.getInfoStrings());
						}
						rootList.setListData(infoStringVector);
					} else if (lastComponent instanceof Ice2DRootNode) {
						solution2DNode.populateJList(rootList);
					}
				}
			}
		};

		tree.addMouseListener(mouseAdapter);
		solution2DNode.populateJList(rootList);

		treeFrame = new JFrame("Render2D Debug");
		JScrollPane treeScrollPane = new JScrollPane(tree);
		JScrollPane listScrollPane = new JScrollPane(rootList);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		treeFrame.setContentPane(splitPane);
		splitPane.add(treeScrollPane);
		splitPane.add(listScrollPane);
		// show debug pane
		treeFrame.setSize(800, 600);

		treeFrame.setVisible(true);
	}

	/**
	 * The tree and list exist only after showDataModel; dataModelChanged calls this only while the
	 * debug frame is visible.
	 */
	public void updateTree() {
		((DefaultTreeModel) tree.getModel()).setRoot(solution2DNode);
		solution2DNode.populateJList(rootList);
	}

	public void drawZoomRectangle(Graphics2D g2D) {
		if (zoomRectangleVisible) {
			// The zoom rectangle is kept in world coordinates and mapped through the view matrix
			// each time it is drawn.
			AffineTransform atx = new AffineTransform();
			MathUtilities.setAffineTransform(atx, viewMatrix);

			Stroke originalStroke = g2D.getStroke();
			// A dash of 2 units on and 3 off gives the dotted outline; the original stroke is
			// restored afterwards.
			float[] dash = {2, 3};
			BasicStroke dotted = new BasicStroke(1,
					BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, dash,
					1);
			g2D.setStroke(dotted);
			g2D.setColor(Color.BLACK);
			g2D.draw(atx.createTransformedShape(zoomRectangle));
			g2D.setStroke(originalStroke);
		}
	}

	public void showTreeDebug() {
		// A hidden debug frame is not reused; a new frame, tree and list replace it.
		if (treeFrame == null || !treeFrame.isVisible()) {
			showDataModel();
		}
	}
	public void drawCanvasDebug(Graphics2D g) {
		Color oldColor = g.getColor();

		// Draw Status in upper left corner of drawing canvas
		g.setColor(Color.GRAY);
		g.drawString("View Scale: " + scale, 10, 15);
		g.drawString("View Rotation X: " + rotateVector.x + " Z: " + rotateVector.z, 10, 30);
		g.drawString("View Pan X: " + panVector.x + " Y: " + panVector.y, 10, 45);
		g.drawString("Interpolation: " + currentRenderQuality.toString(), 10, 60);
		g.drawString("View Rotated: " + viewRotated, 10, 75);

		// Overlay version of the solution tree
		x = 0;
		y = 60;
		if (f1Down) {
			drawNodeTree(solution2DNode, g);
		} else if (f2Down) {
			drawNodeTree(stampable2DNode, g);
		} else if(f3Down){
			drawNodeTree(snappable2DNode, g);
		}

		if (cursorPoint != null) {
			g.drawString("MSpaceX: " + cursorPoint.x + " MSpaceY: " + cursorPoint.y, cursorPoint.x, cursorPoint.y + 15);
			g.drawString("WSpace: " + cursorWorld, cursorPoint.x, cursorPoint.y + 30);
			g.drawString("ViewTrans:" + viewTransform, cursorPoint.x, cursorPoint.y + 45);
			g.setColor(Color.RED);
			// The current tool id is used as an index, so every tool id must lie within
			// debugToolSignatures.
			g.drawString("Tool: " + debugToolSignatures[getTool()], cursorPoint.x, cursorPoint.y + 60);
			if (mouseOverEntity != null) {
				g.setColor(Color.RED);
				// Only EntityObject instances can be described here; any other selectable under
				// the mouse aborts the debug paint with this exception.
				if (!(mouseOverEntity instanceof EntityObject)) {
					throw new NonEntityObjectException();
				}
				g.drawString("MouseOverEnt: " + ((EntityObject) mouseOverEntity).getDescription(), cursorPoint.x, cursorPoint.y + 75);
				if (stampableSolution != null) {
					g.drawString("StampableSolution: " + stampableSolution + " WCenter: " + stampableSolution.getBasePoint3f(), cursorPoint.x, cursorPoint.y + 90);
				}
				if (snappableSolution != null) {
					// The snappable line moves down to +105 only when the stampable line already
					// took +90.
					if (stampableSolution != null) {
						g.drawString("SnappableSolution: " + snappableSolution + " WCenter: " + snappableSolution.getBasePoint3f(), cursorPoint.x, cursorPoint.y + 105);
					} else {
						g.drawString("SnappableSolution: " + snappableSolution + " WCenter: " + snappableSolution.getBasePoint3f(), cursorPoint.x, cursorPoint.y + 90);
					}
				}
			}
		}

		if (debugCalcPoint != null) {
			g.setColor(Color.RED);
			Point3f transformedDebugCalcPoint = transformWorldToCanvas(debugCalcPoint);
			// A 4x4 pixel dot centred on the point, hence the 2 pixel offset.
			g.fillOval((int) transformedDebugCalcPoint.x - 2, (int) transformedDebugCalcPoint.y - 2, 4, 4);
		}

		g.setColor(oldColor);

	}

	public void drawPointDebug(Graphics2D g, String s, Point3f p, Color c) {
		Point3f p2 = transformWorldToCanvas(p);
		Color oldColor = g.getColor();
		g.setColor(c);
		// The crosshair arms extend 12 pixels each way, 24 pixels across.
		g.drawLine((int) p2.x, (int) p2.y - 12, (int) p2.x, (int) p2.y + 12);
		g.drawLine((int) p2.x - 12, (int) p2.y, (int) p2.x + 12, (int) p2.y);
		g.drawString(s, p2.x, p2.y);
		g.setColor(oldColor);
	}

	/**
	 * Aid-A debug tool:
	 *
	 * Draw an arrow
	 *
	 * @param g        Graphics 2D Object
	 * @param origin     Base Origin point in world units
	 * @param angle     Angle of vector
	 * @param length    Length of vector
	 */
	public void drawArrowDebug(Graphics2D g, Point3f origin, float angle, float length, Color c) {
		Color oldColor = g.getColor();
		Point3f backTemp = new Point3f(origin);
		Point3f frontTemp = MathUtilities.calculateNextPoint(angle, length, backTemp);

		// Angles are in radians; the barbs point back from the tip at 135 and 225 degrees, each a
		// third of the shaft, so a shaft of 30 world units has barbs of 10.
		Point3f tempLeft = MathUtilities.calculateNextPoint(angle + (float) (Math.toRadians(135)), (float) (length / 3), frontTemp);
		Point3f tempRight = MathUtilities.calculateNextPoint(angle + (float) (Math.toRadians(225)), (float) (length / 3), frontTemp);

		// All four points are built in world space first and only then mapped to the screen, so
		// length is in world units.
		viewTransform.transform(backTemp);
		viewTransform.transform(frontTemp);
		viewTransform.transform(tempLeft);
		viewTransform.transform(tempRight);

		g.setColor(c);
		g.drawLine((int) backTemp.x, (int) backTemp.y, (int) frontTemp.x, (int) frontTemp.y);
		g.drawLine((int) frontTemp.x, (int) frontTemp.y, (int) tempLeft.x, (int) tempLeft.y);
		g.drawLine((int) frontTemp.x, (int) frontTemp.y, (int) tempRight.x, (int) tempRight.y);

		g.setColor(oldColor);
	}

	private void drawNodeTree(Ice2DNode node, Graphics2D g) {
		if (node instanceof Ice2DPaintableNode) {
			y += 15;
			g.drawString("ice2DPaintableNode:" + ((Ice2DPaintableNode) node).getEntity().getClass() + " Moveable: " + (((Ice2DPaintableNode) node).isPseudoMoveable()),
					(x + 30), y);
		} else if (node instanceof Ice2DGVTNode) {
			y += 15;
			g.drawString("ice2DGVTNode:" + ((Ice2DPaintableNode) node).getEntity().getId(), (x + 30), y);
		} else if (node instanceof Ice2DRootNode) {
			y += 15;
			g.setColor(Color.RED);
			g.drawString("Ice2DRoot: " + node.layerId, x, y);
			g.setColor(Color.GRAY);
		} else {
			y += 15;
			g.setColor(Color.BLUE);
			g.drawString("Ice2DNode:" + node.layerId, x, y);
			g.setColor(Color.GRAY);
		}
		if (node.getChildVector().size() > 0) {
			x += 10;
			for (Iterator it = node.getChildren();
					it.hasNext();) {
				Ice2DNode childNode = (Ice2DNode) it.next();
				// A node listing itself as a child is skipped so the recursion cannot loop
				// forever.
				if (childNode != node) {
					drawNodeTree(childNode, g);
				}
			}
			// Undoes the indent added above so siblings line up after returning from a subtree.
			x -= 10;
		}
	}

	/**
	 * Draw Grid / Forces Y axis line to go over the x
	 */
	public void drawGrid(Graphics2D g) {

		// This must run first, since the loops below read the grid corners it prepares.
		setGridVariables();
		// Draw background grid
		if (scale > .02f) {
			g.setColor(Ice2DColorPallet.COLORD);
			minGridXWorld = gridTopLeft.x;
			maxGridXWorld = gridBottomRight.x;
			minGridYWorld = gridTopLeft.y;
			maxGridYWorld = gridBottomRight.y;

			gridXWorld = minGridXWorld;
			gridYWorld = minGridYWorld;

			// Draws count minus one vertical lines, stepping right from the left edge; with
			// gridSpace 48 and a count of 5 they fall at min, min+48, min+96 and min+144.
			for (gridLineCounter = 0; gridLineCounter < verticalGridLineCount - 1; gridLineCounter++) {
				///GridSpace is Grid spacing in world units
				//Vertical

				generalTransformer1.x = gridXWorld;
				generalTransformer1.y = minGridYWorld;
				generalTransformer2.x = gridXWorld;
				generalTransformer2.y = maxGridYWorld;
				generalTransformer3 = transformWorldToCanvas(generalTransformer1);
				generalTransformer4 = transformWorldToCanvas(generalTransformer2);
				gridLine.setLine(generalTransformer3.x, generalTransformer3.y, generalTransformer4.x, generalTransformer4.y);
				g.draw(gridLine);
				gridXWorld += gridSpace;
			}
			//Horizontal
			for (int lineNum = 0; lineNum < horizontalGridLineCount - 1; lineNum++) {
				///Linenum is the line counter
				///GridSpace is Grid spacing in world units

				generalTransformer1.x = minGridXWorld;
				generalTransformer1.y = gridYWorld;
				generalTransformer2.x = maxGridXWorld;
				generalTransformer2.y = gridYWorld;
				generalTransformer3 = transformWorldToCanvas(generalTransformer1);
				generalTransformer4 = transformWorldToCanvas(generalTransformer2);
				gridLine.setLine(generalTransformer3.x, generalTransformer3.y, generalTransformer4.x, generalTransformer4.y);
				g.draw(gridLine);
				// World y steps downward from the top edge, so horizontal lines go top to bottom.
				gridYWorld -= gridSpace;
			}
			// Axes are drawn after the grid so they lie on top of it, and the Y axis after the X
			// axis so it covers it.
			g.setColor(Ice2DColorPallet.COLORB);
			//X Axis
			gridLine.setLine(canvasXAxisStart.x, canvasXAxisStart.y, canvasXAxisEnd.x, canvasXAxisEnd.y);
			g.draw(gridLine);
			g.drawString("X", canvasXAxisEnd.x, canvasXAxisEnd.y);

			//Y Axis
			gridLine.setLine(canvasYAxisStart.x, canvasYAxisStart.y, canvasYAxisEnd.x, canvasYAxisEnd.y);
			g.draw(gridLine);
			g.drawString("Y", canvasYAxisEnd.x, canvasYAxisEnd.y);
			//Z Axis
			Point3f tempZ1 = new Point3f();
			// The Z axis marker is 150 world units from the origin, drawn in red.
			Point3f tempZ2 = new Point3f(0, 0, 150);
			viewTransform.transform(tempZ1);
			viewTransform.transform(tempZ2);
			g.setColor(Color.RED);
			gridLine.setLine(tempZ1.x, tempZ1.y, tempZ2.x, tempZ2.y);
			g.draw(gridLine);
		}
	}

	/**
	 * Save the Temp Node Psuedomove information to
	 * a private Matrix once and leave (this way I
	 * don't need to keep repainting it back and forth)
	 */
	public void setupPseudoMoveMatrix() {
		// 		Get the pseudoTransform Matrix
		pseudoTranslateTransform = new Transform3D();
		// The pseudo-move offset is dragged minus pressed; pressed (10,20,0) and dragged (58,20,0)
		// give (48,0,0). Both points must already be set.
		Point3f pseudoWorld = MathUtilities.getPoint3fSubtract(mouseDraggedWorld, mousePressedWorld);
		nodePseudoMoveVector = new Vector3f(pseudoWorld.x, pseudoWorld.y, pseudoWorld.z);
		pseudoTranslateTransform.setTranslation(nodePseudoMoveVector);
		nodePseudoMoveMatrix = new Matrix4f();
		// The matrix holds only this translation, with no rotation or scale.
		pseudoTranslateTransform.get(nodePseudoMoveMatrix);
	}


	private void pseudoMoveStampableSolution() {
		// undo is turned off during the pseudo move
		boolean oldUndoValue = UndoManager.isUndoOn();
		// The previous undo state is restored afterwards rather than forcing undo on, so a caller
		// that had it off keeps it off.
		UndoManager.setUndoOn(false);
		pseudoMoveSystem.pseudoMoveForMouseMove(snapPreviewController);
		UndoManager.setUndoOn(oldUndoValue);
	}

	/**
	 * Cancels all pseudo actions on the selected transformable entities
	 */
	private void resetNodesMatrices() {
		Iterator selectedEntityIterator = solution.getSelectedEntityIterator();
		while (selectedEntityIterator.hasNext()) {
			Selectable selectable = (Selectable) selectedEntityIterator.next();
			// Only transformable entities carry pseudo actions; other selected items are skipped.
			if (selectable instanceof TransformableEntity) {
				((TransformableEntity) selectable).cancelAllPseudoActions();
			}
		}
	}
}
