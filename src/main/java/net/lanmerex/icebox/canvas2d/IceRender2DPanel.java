package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;

import javax.media.j3d.Transform3D;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateEvent;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.openmali.spatial.bodies.Plane;

/**
 * The JPanel to render the Solution in Canvas2D
 */
@SuppressWarnings({ "cast" })
public abstract class IceRender2DPanel extends JPanel implements MouseMotionListener, MouseWheelListener, MouseListener,
		DataModelListener, CursorConstants, ComponentListener, Render2DInterface {

	// ====================================================================================================
	// Fields
	/** The identification number of this listener */
	protected int listenerId;

	/** The Solution of this panel */
	protected Solution solution;

	/** The node which represents the main solution */
	protected Ice2DRootNode solution2DNode;

	/** All of the tools for the 2D canvas */
	public static final String[] tools = {"Select", "ViewPan", "ZoomIn", "ZoomOut", "ViewRotate"};

	/** The Select tool enumeration */
	protected static final int SELECT = 0;

	/** The ViewPan tool enumeration */
	protected static final int VIEWPAN = 1;

	/** The ZoomIn tool enumeration */
	protected static final int ZOOM_IN = 2;

	/** The ZoomOut tool enumeration */
	protected static final int ZOOM_OUT = 3;

	/** The ViewRotate tool enumeration */
	protected static final int VIEWROTATE = 4;

	/** The int representation of the currently selected tool */
	protected int tool = SELECT;

	// The direction of pick rays in view space, before the inverse view transform is applied.
	public static final Vector3f VIEW_POSITIVE_RAY_DIRECTION = new Vector3f(0, 0, 1);

	public static final Vector3f VIEW_NEGATIVE_RAY_DIRECTION = new Vector3f(0, 0, -1);

	/** plane for picking */
	public static Plane worldXYPlane = new Plane(0f, 0f, 1f, 0f);

	/** plane for picking */
	public static Plane worldXZPlane = new Plane(0f, 1f, 0f, 0f);

	/** plane for picking */
	public static Plane worldYZPlane = new Plane(1f, 0f, 0f, 0f);

	// View attributes
	/** The minimum scaling for the 2D view */
	protected float minScale;

	/** The maximum scaling for the 2D view */
	protected float maxScale;

	/** The default scale of the view */
	protected float defaultScale;

	/** The scale of the view */
	protected float scale;

	/** The pan value of the view in the X direction */
	protected float panX;

	/** The pan value of the view in the Y direction */
	protected float panY;

	/** The rotation value of the view in the Z direction */
	protected float rotZ;

	/** The rotation value of the view in the X direction */
	protected float rotX;

	/** Whether or not the view is currently being rotated */
	protected boolean viewRotated = false;

	/** Whether or not the view is currently panning */
	protected boolean panning = false;

	/** Whether or not an item being dragged has been canceled */
	protected boolean canceled = false;

	/** Whether or not the cursor is on the panel */
	protected boolean cursorOnPanel = false;

	/** Matrix to represent the view transformation */
	protected Matrix4f viewMatrix;

	/** The translation part of the view transform */
	protected Transform3D viewTranslateTransform;

	protected Transform3D viewScaleTransform;

	protected Transform3D viewRotateXTransform;

	protected Transform3D viewRotateZTransform;

	protected Transform3D viewTransform;

	protected Transform3D viewTransformInverse;

	/** A Transform3D used for rendering stamps */
	protected Transform3D stampRenderTransform = new Transform3D();

	protected Vector3d scaleVector;

	protected Vector3d panVector;

	protected Vector3d rotateVector;

	protected Point cursorPoint = new Point();

	protected Point3f cursorWorld = new Point3f();

	protected Cursor oldCursor;

	protected Object currentRenderQuality = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;

	// ====================================================================================================
	// Buffer Attributes
	protected VolatileImage buffer;

	protected Graphics2D bufferGraphics;

	// ====================================================================================================
	// Mouse Attributes
	/** The point in the world where the mouse is pressed */
	protected Point3f mousePressedWorld;

	protected Point3f mousePressedPoint;

	/** The position of the mouse dragged */
	protected Point3f mouseDraggedPoint = new Point3f();

	/** The Point3f in the world where the mouse is dragged */
	protected Point3f mouseDraggedWorld;

	/** The previous mouse dragged position */
	protected Point3f mousePreviousDragPoint;

	/** The Point3f in the world where the previous mouse dragged */
	protected Point3f mousePreviousDragWorld = new Point3f();

	/** The point in view space of where the mouse is released */
	protected Point3f mouseReleasedPoint;

	/** THe point in the world where the mouse is released. */
	protected Point3f mouseReleasedWorld;

	/** Used to determine what entity is under the mouse */
	protected TransformableEntity mouseOverEntity = null;

	// True from the first drag event until release.
	protected boolean beingDragged = false;

	/** The color of the grid lines */
	protected static final Color gridColor = IceBoxConstants.gridColor;

	/** The number of horizontal grid lines */
	protected int horizontalGridLineCount = 0;

	/** The number of vertical grid lines */
	protected int verticalGridLineCount = 0;

	/** The space between the grid lines */
	protected float gridSpace = 48f;

	// The spacing set by setGridSize. gridSpace is this value doubled as often as needed to keep
	// the lines apart.
	protected float desiredGridSpace = 48f;

	/** The x in the world for the grid */
	protected float gridXWorld = 0f;

	/** The lowest value of X in the world */
	protected float minGridXWorld = 0f;

	/** The largest value of X in the world */
	protected float maxGridXWorld = 0f;

	/** The lowest value of Y in the world */
	protected float minGridYWorld = 0f;

	/** The largest value of Y in the world */
	protected float maxGridYWorld = 0f;

	/** The y in the world for the grid */
	protected float gridYWorld = 0f;

	/** A line to draw the grid with */
	protected Line2D.Float gridLine = new Line2D.Float();

	/** The top left position of the grid in view space */
	protected Point3f gridTopLeft = new Point3f();

	/** The bottom right position of the grid in view space */
	protected Point3f gridBottomRight = new Point3f();

	/** The view space location of the x axis */
	protected Point3f canvasXAxisStart = new Point3f( 0f, 0f, 0f );

	/** The view space location of the x axis */
	protected Point3f canvasXAxisEnd = new Point3f( 0f, 0f, 0f );

	/** The view space location of the y axis */
	protected Point3f canvasYAxisStart = new Point3f( 0f, 0f, 0f );

	/** The view space location of the y axis */
	protected Point3f canvasYAxisEnd = new Point3f( 0f, 0f, 0f );

	/** A representation of a line in the world */
	protected Point3f generalTransformer1 = new Point3f( 0f, 0f, 0f );

	/** A representation of a line in the world */
	protected Point3f generalTransformer2 = new Point3f( 0f, 0f, 0f );

	/** A representation of a line in view space */
	protected Point3f generalTransformer3 = new Point3f( 0f, 0f, 0f );

	/** A representation of a line in view space */
	protected Point3f generalTransformer4 = new Point3f( 0f, 0f, 0f );

	protected boolean gridVisible = false;

	// Tree Viewer
	protected JTree debugTree;

	protected JFrame debugTreeFrame;

	// ====================================================================================================
	// Constructors

	/**
	 * Creates a new IceRender2DPanel
	 *
	 * @param solution
	 *            The Solution for this canvas
	 */
	public IceRender2DPanel( Solution solution ) {
		setSolution( solution );
		populateTree();

		// Add the default listeners
		this.addMouseWheelListener( this );
		this.addMouseMotionListener( this );
		this.addMouseListener( this );
		this.addComponentListener( this );

		if ( IceBoxApp.VOLATILE_IMAGE_BUFFER && getGraphicsConfiguration() != null && getWidth() > 0 && getHeight() > 0 ) {
			buffer = getGraphicsConfiguration().createCompatibleVolatileImage( getWidth(), getHeight() );
			bufferGraphics = buffer.createGraphics();
		}

		// initView must run before initMatrices, which builds the scale and pan vectors from
		// scale, panX and panY. Both must run before calcViewTransform uses those objects.
		initView();
		initMatrices();
		calcViewTransform();

	}

	// ====================================================================================================
	// View Techniques
	/** Initializes the view */
	protected void initView() {
		minScale = 2f / 100000f;
		maxScale = 100f;
		defaultScale = 1.1f;
		// Set the initial attributes

		scale = defaultScale;

		panX = 0f;
		panY = 0f;

		rotZ = 0f;
		rotX = 0f;
	}

	/** Initializes the Matrix parts of the View */
	protected void initMatrices() {
		viewMatrix = new Matrix4f();
		viewMatrix.setIdentity();
		viewTransform = new Transform3D( viewMatrix );
		viewScaleTransform = new Transform3D();
		viewTranslateTransform = new Transform3D();
		viewRotateXTransform = new Transform3D();
		viewRotateZTransform = new Transform3D();
		viewTransformInverse = new Transform3D();
		// Y is negated so world Y grows upward while canvas Y grows downward. At scale 1.1 with
		// zero pan, world (10, 10) lands at canvas (11, -11).
		scaleVector = new Vector3d( scale, -scale, scale );
		panVector = new Vector3d( panX, panY, 0f );
		rotateVector = new Vector3d( 0f, 0f, 0f );
	}

	/** Calculates the View Transform based upon scale, pan, and rotation */
	public void calcViewTransform() {
		// Rebuilt from scratch on every call from scaleVector, panVector and rotateVector, so
		// changes to those vectors affect neither drawing nor picking until this runs again.
		viewScaleTransform.setIdentity();
		viewScaleTransform.setScale( scaleVector );
		viewTranslateTransform.setIdentity();
		viewTranslateTransform.setTranslation( panVector );
		viewRotateXTransform.setIdentity();
		viewRotateZTransform.setIdentity();
		viewRotateXTransform.rotX( (float) rotateVector.x );
		viewRotateZTransform.rotZ( (float) rotateVector.z );

		// Post-multiplication means points are scaled first, then rotated about Z, then about X,
		// then translated. Pan is therefore in pixels and is not affected by scale or rotation.
		viewTransform.setIdentity();
		viewTransform.mul( viewTranslateTransform );
		viewTransform.mul( viewRotateXTransform );
		viewTransform.mul( viewRotateZTransform );
		viewTransform.mul( viewScaleTransform );
		viewTransform.get( viewMatrix );

		// The inverse is refreshed together with the forward transform because every pick ray is
		// carried from canvas to world space through it.
		viewTransformInverse.set( viewMatrix );
		viewTransformInverse.invert();
	} // end calcViewTransform()

	/**
	 * Draws the background grid
	 *
	 * @param graphics
	 *            The graphics object to draw the grid with
	 */
	public void drawGrid( Graphics2D graphics ) {
		setGridVariables();
		if ( scale > minScale ) {
			// Set the color to grid color
			graphics.setColor( gridColor );

			// Initialize the current grid value to the min
			minGridXWorld = gridTopLeft.x;
			maxGridXWorld = gridBottomRight.x;
			minGridYWorld = gridTopLeft.y;
			maxGridYWorld = gridBottomRight.y;
			gridXWorld = minGridXWorld;
			gridYWorld = minGridYWorld;

			// Draw vertical lines
			for ( int i = 0; i < verticalGridLineCount - 1; i++ ) {
				generalTransformer1.x = gridXWorld;
				generalTransformer1.y = minGridYWorld;
				generalTransformer2.x = gridXWorld;
				generalTransformer2.y = maxGridYWorld;
				generalTransformer3 = transformWorldToCanvas( generalTransformer1 );
				generalTransformer4 = transformWorldToCanvas( generalTransformer2 );
				gridLine.setLine( generalTransformer3.x, generalTransformer3.y, generalTransformer4.x, generalTransformer4.y );
				graphics.draw( gridLine );
				gridXWorld += gridSpace;
			}

			// Draw horizontal lines
			for ( int i = 0; i < horizontalGridLineCount - 1; i++ ) {
				generalTransformer1.x = minGridXWorld;
				generalTransformer1.y = gridYWorld;
				generalTransformer2.x = maxGridXWorld;
				generalTransformer2.y = gridYWorld;
				generalTransformer3 = transformWorldToCanvas( generalTransformer1 );
				generalTransformer4 = transformWorldToCanvas( generalTransformer2 );
				gridLine.setLine( generalTransformer3.x, generalTransformer3.y, generalTransformer4.x, generalTransformer4.y );
				graphics.draw( gridLine );
				// Steps downward because gridTopLeft.y holds the largest world Y.
				gridYWorld -= gridSpace;
			}
			graphics.setColor( Color.BLACK );
			gridLine.setLine( canvasXAxisStart.x, canvasXAxisStart.y, canvasXAxisEnd.x, canvasXAxisEnd.y );
			graphics.draw( gridLine );
			graphics.drawString( "X", canvasXAxisEnd.x, canvasXAxisEnd.y );
			gridLine.setLine( canvasYAxisStart.x, canvasYAxisStart.y, canvasYAxisEnd.x, canvasYAxisEnd.y );
			graphics.draw( gridLine );
			graphics.drawString( "Y", canvasYAxisEnd.x, canvasYAxisEnd.y );
			Point3f zStart = new Point3f();
			// The Z axis is 150 world units long. With no rotation it collapses to a single point,
			// since scale and pan leave Z out of canvas X and Y.
			Point3f zEnd = new Point3f( 0, 0, 150 );
			zStart = transformWorldToCanvas( zStart );
			zEnd = transformWorldToCanvas( zEnd );
			graphics.setColor( Color.RED );
			gridLine.setLine( zStart.x, zStart.y, zEnd.x, zEnd.y );
			graphics.draw( gridLine );
			graphics.drawString( "Z", zEnd.x, zEnd.y );
		} // if( scale > minScale )
	} // end drawGrid( graphics )

	protected void setGridVariables() {
		float panelWidth = getWidth();
		float panelHeight = getHeight();
		Point3f centerPoint;
		// center pt of the panel
		centerPoint = getRayIntersectionToPlane( new Point3f( panelWidth / 2, panelHeight / 2, 0 ), worldXYPlane );
		gridSpace = desiredGridSpace;
		// double the grid spacing until the lines are at least 3 pixels apart
		while ( (int) ( panelHeight / ( gridSpace * scale ) ) > panelHeight / 3f ) {
			gridSpace *= 2;
		}
		// Four extra lines let the grid run past the panel edges after snapping.
		horizontalGridLineCount = (int) ( panelHeight / ( gridSpace * scale ) ) + 4;
		verticalGridLineCount = (int) ( panelWidth / ( gridSpace * scale ) ) + 4;
		// A rotated view shows the grid at an angle, so three times as many lines are used to keep
		// the corners covered.
		if ( viewRotated ) {
			horizontalGridLineCount *= 3;
			verticalGridLineCount *= 3;
		}
		// top left position
		gridTopLeft.x = centerPoint.x - ( ( verticalGridLineCount / 2 ) * gridSpace );
		gridTopLeft.y = centerPoint.y + ( ( horizontalGridLineCount / 2 ) * gridSpace );
		// bottom right position
		gridBottomRight.x = centerPoint.x + ( ( verticalGridLineCount / 2 ) * gridSpace );
		gridBottomRight.y = centerPoint.y - ( ( horizontalGridLineCount / 2 ) * gridSpace );
		// this lines up the grid with the 0,0 point.
		gridTopLeft.x -= ( gridTopLeft.x % gridSpace );
		gridTopLeft.y -= ( gridTopLeft.y % gridSpace );
		gridBottomRight.x -= ( gridBottomRight.x % gridSpace );
		gridBottomRight.y -= ( gridBottomRight.y % gridSpace );

		// Get the axis
		canvasXAxisStart = transformWorldToCanvas( gridTopLeft.x, 0, 0 );
		canvasXAxisEnd = transformWorldToCanvas( gridBottomRight.x, 0, 0 );
		// The Y axis starts at the bottom edge and ends at the top, where its label is drawn,
		// because world Y grows upward.
		canvasYAxisEnd = transformWorldToCanvas( 0, gridTopLeft.y, 0 );
		canvasYAxisStart = transformWorldToCanvas( 0, gridBottomRight.y, 0 );

	}

	public void setGridSize( float spaceSize ) {
		// Make sure the size isn't too small
		if ( spaceSize <= 0.1 ) {
			this.desiredGridSpace = 0.1f;
		} else {
			this.desiredGridSpace = spaceSize;
		}
		setGridVariables();
	}

	public float getDesiredGridSpace() {
		return desiredGridSpace;
	}

	/**
	 * Transforms a Point3f in the world to canvas coordinates
	 *
	 * @param pt
	 *            The point in world coordinates
	 * @return The point is 2d canvas coordinates
	 */
	public Point3f transformWorldToCanvas( Point3f pt ) {
		return transformWorldToCanvas( pt.x, pt.y, pt.z );
	}

	/**
	 * Transforms a worldpoint x,y,z to canvas coordinates
	 *
	 * @param x
	 *            float x of world coordinates
	 * @param y
	 *            float y of world coordinates
	 * @param z
	 *            float z of world coordinates
	 * @return The point is 2d canvas coordinates
	 */
	public Point3f transformWorldToCanvas( float x, float y, float z ) {
		Point3f pt = new Point3f( x, y, z );
		// Returns a new point on each call, so callers may keep or change it without affecting
		// others.
		viewTransform.transform( pt );
		return pt;
	}

	/**
	 * Get the Point in the world where this ray intersects the XY Plane
	 *
	 * @param rayOrigin
	 *            the location where the ray starts.
	 * @return Point int he world where this ray intersects the XY Plane
	 */
	public Point3f getRayIntersectionToPlane( Point3f rayOrigin ) {
		return getRayIntersectionToPlane( rayOrigin, worldXYPlane );
	}

	/**
	 * Get the Point in the world where this ray intersects a plane
	 *
	 * @param rayOrigin
	 *            the point on the canvas where the ray starts
	 * @param pl
	 *            the intersecting plane
	 * @return The Point3f where the ray intersects the plane in world coords
	 */
	public Point3f getRayIntersectionToPlane( Point3f rayOrigin, Plane pl ) {
		Point3f ip = new Point3f();
		// The ray starts at the canvas point and runs along +Z in view space. The inverse view
		// transform carries it into world space, so results depend on the last calcViewTransform.
		Ray ray = new Ray( rayOrigin, VIEW_POSITIVE_RAY_DIRECTION );
		ray = ray.transform( viewTransformInverse );
		MathLibraryConversions.rayIntersectionParametric( pl, ray.getBasePoint(), ray.getDirection(), ip );
		return ip;
	}

	/**
	 * Set the scale, error checks to be sure it is between minScale and maxScale
	 *
	 * @param scale
	 *            float value of scale
	 * @return true if scale changed
	 */

	public boolean setScale( float scale ) {
		// Both bounds are exclusive. A rejected value changes nothing and returns false.
		if ( scale > minScale && scale < maxScale ) {
			this.scale = scale;
			scaleVector.set( scale, -scale, scale );
			setUserView();
			repaint();
			return true;
		}
		return false;
	}

	/** Fit the view to the given rectangle, keeping it centered */
	public void setScaleFromBox( Rectangle2D.Float imageRect ) {
		Point3f center = new Point3f( imageRect.x + imageRect.width / 2f, imageRect.y + imageRect.height / 2f, 0 );
		// Each ratio is how much the box must grow on screen to fill the panel along that axis,
		// and the smaller one makes the whole box fit. Example: a panel of 800 by 600 and a box of
		// 400 by 100 at scale 1 give 2 and 6, so the new scale is 2. A zero width or height yields
		// an infinite or NaN scale, which setScale rejects.
		float scaleX = ( getWidth() ) / ( imageRect.width * scale );
		float scaleY = ( getHeight() ) / ( imageRect.height * scale );
		if ( scaleX < scaleY ) {
			setScaleWithCenterPoint( scale * scaleX, center );
		} else {
			setScaleWithCenterPoint( scale * scaleY, center );
		}
	}
	
	/**
	 * Sets the scale with the given scale, and centered on the given point
	 *
	 * @param newScale
	 *            float value between min and maxScale
	 * @param center
	 *            The point to center on
	 */

	public void setScaleWithCenterPoint( float newScale, Point3f center ) {
		// Pan is left unchanged when the scale is out of range, but the panel still repaints.
		if ( setScale( newScale ) ) {
			// get the pan x/y so that the ray is centered
			panX = -center.x * scale + getWidth() / 2;
			panY = center.y * scale + getHeight() / 2;
			panVector.set( panX, panY, 0d );
			calcViewTransform();
		}
		repaint();
	}

	public void setUserView() {
		calcViewTransform();
		// HACK don't know why we need cursorPoint.y twice here.
		Point3f pt1 = getRayIntersectionToPlane( new Point3f( cursorPoint.x, cursorPoint.y, cursorPoint.y ) );
		float x1 = pt1.x - cursorWorld.x;
		float y1 = pt1.y - cursorWorld.y;
		panVector.set( panVector.x + x1 * scale, panVector.y + y1 * -scale, 0d );
		calcViewTransform();
	} // end setUserView

	public void resetView() {
		viewTransformInverse.setIdentity();
		viewScaleTransform.setIdentity();
		viewTranslateTransform.setIdentity();
		viewRotateXTransform.setIdentity();
		viewRotateZTransform.setIdentity();
		viewTransform.setIdentity();
		// A fresh zero vector means the next calcViewTransform applies no rotation.
		rotateVector = new Vector3d();
		viewRotated = false;
		setScaleWithCenterPoint( defaultScale, new Point3f() );
		resetTool();
		solution2DNode.removeAll();
		solution2DNode.clearAllStamps();
		solution.setNotDirty( listenerId );
		solution.setDirtyForSolutionRedraw();
		Solution.cleanupGVTObjects();
		solution.draw2D( listenerId, solution2DNode );
		repaint();
	} // end resetView()

	// ====================================================================================================
	// Listener Methods
	/** Sets the identification number of this listener */
	public void setListenerId( int id ) {
		this.listenerId = id;
	}

	public int getListenerId() {
		return listenerId;
	}

	@Override
	public void mouseEntered( MouseEvent e ) {
		cursorOnPanel = true;
		repaint();
	}

	@Override
	public void mouseExited( MouseEvent e ) {
		cursorOnPanel = false;
		repaint();
	}

	/**
	 * Sets the attributes of a mouse drag and changes the tool specific options when mouse is dragged in the panel
	 */
	public void mouseDragged( MouseEvent e ) {
		// The previous point must be captured before the current one is replaced, since the pan
		// and rotate handlers work on the difference.
		mousePreviousDragPoint = mouseDraggedPoint;
		mouseDraggedPoint = new Point3f( e.getX(), e.getY(), 0 );

		cursorPoint = e.getPoint();
		cursorWorld = getRayIntersectionToPlane( new Point3f( cursorPoint.x, cursorPoint.y, cursorPoint.y ) );
		mouseDraggedWorld = getRayIntersectionToPlane( mouseDraggedPoint );
		beingDragged = true;

		if ( tool == VIEWPAN || panning ) {
			handlePan();
		} else if ( tool == VIEWROTATE ) {
			handleViewRotate();
		} else if ( tool == SELECT ) {
			handleDragSelect();
		}
		
		// Updated after the handlers so they still see the world point of the previous event.
		mousePreviousDragWorld = mouseDraggedWorld;

		setCursor();
		repaint();
	}

	public void mouseMoved( MouseEvent e ) {
		cursorPoint = e.getPoint();
		// As in setUserView, the cursor Y is also passed as Z for the pick ray.
		Point3f pt = new Point3f( cursorPoint.x, cursorPoint.y, cursorPoint.y );
		cursorWorld = getRayIntersectionToPlane( pt );
		Ray ray = new Ray( pt, VIEW_POSITIVE_RAY_DIRECTION );
		ray = ray.transform( viewTransformInverse );
		mouseOverEntity = solution2DNode.contains( ray );
		// The hover entity is cleared while the cursor is outside the panel.
		if ( !cursorOnPanel ) mouseOverEntity = null; 
		setCursor();
		repaint();
	}

	public void mouseClicked( MouseEvent e ) {
	}

	/**
	 * Implement the methods from MouseListener
	 * 
	 * Used for modified selection by changing the selection to be modified by CTRL, SHIFT, or ALT clicks Sets the mouse
	 * attributes
	 */
	public void mousePressed( final MouseEvent e ) {

		// All press positions are set here, before the scheduled task runs, because
		// handlePressedSelect reads mousePressedPoint and mousePressedWorld.
		mousePressedPoint = new Point3f( e.getX(), e.getY(), 0 );
		mousePressedWorld = getRayIntersectionToPlane( mousePressedPoint );
		// Seeds the drag point with a copy of the press point, so the first drag delta is measured
		// from the press.
		mouseDraggedPoint = new Point3f( mousePressedPoint );
		mouseDraggedWorld = getRayIntersectionToPlane( mouseDraggedPoint );
		if ( canceled ) {
			canceled = false;
		}
		// Tool handling runs later on ICEEventQueue. tool is read when the task executes, after
		// handleButtonEvents may have changed it.
		ICEEventQueue.scheduleEvent( new IceQueueExecutable() {
			public void executeTask() {

				int button = e.getButton();
				handleButtonEvents( e );

				// 1 equals MouseEvent.BUTTON1.
				if ( button == 1 ) { // If left mouse button pressed
					if ( tool == SELECT ) { // If select tool is selected
						handlePressedSelect( e );
					} else if ( tool == ZOOM_IN ) { // If zoom in tool selected
						// Zoom tools step by 10 percent per click, and a result outside the scale
						// limits is dropped.
						setScale( scale * 1.1f );
					} else if ( tool == ZOOM_OUT ) { // if zoom out tool selected
						setScale( scale * .9f );
					}
				}
			}
		} );

	}

	/**
	 * Sets the mouse attributes for released mouse
	 */
	public void mouseReleased( MouseEvent e ) {
		mouseReleasedPoint = new Point3f( e.getX(), e.getY(), 0 );
		mouseReleasedWorld = getRayIntersectionToPlane( mouseReleasedPoint );
		beingDragged = false;

		// A canceled press only clears the flag here. Zoom tools return early, skipping the cursor
		// update, the panning reset and the repaint.
		if ( !canceled ) {
			if ( tool == SELECT ) { // Nothing to finish for selection
			} else if ( tool == VIEWROTATE ) {
				handleReleaseViewRotate();
			} else if ( tool == VIEWPAN || panning ) { // Nothing to finish for panning
			} else if ( tool == ZOOM_IN || tool == ZOOM_OUT ) {
				// Zoom tools stay active
				return;
			}
			resetTool();
		} else {
			canceled = false;
		}
		setCursor();
		panning = false;
		repaint();
	}

	/**
	 * Handles the zooming of the view
	 */
	public void mouseWheelMoved( MouseWheelEvent e ) {
		// Each wheel notch changes scale by 3.33 percent per scroll unit. A rotation of -1 with a
		// scroll amount of 3 multiplies scale by about 1.1, and a rotation of 1 by about 0.9.
		setScale( scale * ( 1f + e.getWheelRotation() * -1f * .0333f * e.getScrollAmount() ) );
		// Applies the pan adjustment made by setUserView.
		calcViewTransform();
		repaint();
	}

	/**
	 * Handles the First level of button events
	 *
	 * @param e
	 */
	protected void handleButtonEvents( MouseEvent e ) {
		// The middle button switches to panning for this press. mouseReleased clears panning and,
		// unless canceled, resets the tool.
		if ( e.getButton() == MouseEvent.BUTTON2 ) {
			setTool( VIEWPAN );
			panning = true;
		}
		if ( e.getButton() == MouseEvent.BUTTON3 ) {
			if ( tool != SELECT ) {
				setTool( SELECT );
			} else if ( tool == SELECT && !e.isAltDown() ) {
				handlePressedSelect( e );
				canceled = true;
			} else if ( tool == SELECT && e.isAltDown() ) {
				tool = VIEWROTATE;
				setCursor( cursorRotate );
			}
		}
	}

	/**
	 * Handles the selection on mouse pressed
	 *
	 * @param e
	 */
	protected void handlePressedSelect( MouseEvent e ) {

		Ray ray = new Ray( mousePressedPoint, VIEW_POSITIVE_RAY_DIRECTION );
		ray = ray.transform( viewTransformInverse ); // transfor to world space
		mouseOverEntity = solution2DNode.contains( ray );
		if ( mouseOverEntity == null ) {
			// A click on empty space changes selection only when no modifier key is held, so a
			// modified click that misses keeps the current selection.
			if ( !e.isControlDown() && !e.isShiftDown() && !e.isAltDown() )
				getCommandModule().executeSelectCommand( solution, 3 );
		} else {
			// The pick is recorded before the select command runs.
			getCommandModule().executePickCommand( solution, mousePressedWorld );
			getCommandModule().executeSelectCommand( solution, 4, e.isControlDown(), e.isShiftDown(), e.isAltDown() );
		} // end if( mouseOverEntity == null )
	} // end handlePressedSelect( e )

	protected void handleDragSelect() {}

	/**
	 * Handles panning the view
	 */
	protected void handlePan() {
		// The pixel delta is added to pan directly because translation is applied after scale and
		// rotation.
		panX = mouseDraggedPoint.x - mousePreviousDragPoint.x;
		panY = mouseDraggedPoint.y - mousePreviousDragPoint.y;
		panVector.set( panVector.x + panX, panVector.y + panY, 0d );
		calcViewTransform();
		repaint();
		// After this the previous point matches the current one, so the next event measures only
		// new movement.
		mousePreviousDragPoint.x = mouseDraggedPoint.x;
		mousePreviousDragPoint.y = mouseDraggedPoint.y;
	}

	/**
	 * While the mouse is dragged rotate the view
	 */
	protected void handleViewRotate() {
		viewRotated = false;
		// Each pixel of movement turns the view by pi * 0.0033 radians, so a length of 10 gives
		// about 0.104 radians, roughly 6 degrees.
		rotZ = (float) Math.PI * ( MathUtilities.calculateLength( mousePreviousDragPoint.x, 0, mouseDraggedPoint.x, 0 ) * .0033f );
		rotX = (float) Math.PI * ( MathUtilities.calculateLength( mousePreviousDragPoint.y, 0, mouseDraggedPoint.y, 0 ) * .0033f );

		// Dragging right or down gives negative angles.
		if ( mousePreviousDragPoint.x < mouseDraggedPoint.x ) {
			rotZ = -rotZ;
		}
		if ( mousePreviousDragPoint.y < mouseDraggedPoint.y ) {
			rotX = -rotX;
		}

		// Angles accumulate over the drag. Only X and Z rotation are used.
		rotateVector.set( rotateVector.x + rotX, 0d, rotateVector.z + rotZ );

		if ( !rotateVector.equals( new Vector3d( 0d, 0d, 0d ) ) ) {
			viewRotated = true;
		}

		calcViewTransform();
		repaint();
	}

	// Called on a normal release of a rotate drag, returning the view to zero rotation.
	protected void handleReleaseViewRotate() {
		rotateVector.x = 0d;
		rotateVector.z = 0d;
		viewRotated = false;
		calcViewTransform();
	}

	public void dataModelChanged( DataModelChangedEvent e ) {
		solution.draw2D( listenerId, solution2DNode );
		if ( debugTreeFrame != null && debugTreeFrame.isVisible() ) {
			updateTree();
		}

		repaint();

	}
	public void showDataModel() {
		debugTree = new JTree();
		debugTree.setModel( new DefaultTreeModel( solution2DNode ) );
		debugTreeFrame = new JFrame( "2D Debug Tree" );
		JScrollPane scroller = new JScrollPane( debugTree );
		debugTreeFrame.getContentPane().add( scroller );
		debugTreeFrame.setSize( 800, 600 );
		debugTreeFrame.setVisible( true );
		// Make sure we get updates as the 3d objects change
		solution.fireModelEvents();
	}

	public void showTreeDebug() {
		if ( debugTreeFrame == null || !debugTreeFrame.isVisible() ) {
			showDataModel();
		}
	}

	public void updateTree() {
		// Setting the same root again makes DefaultTreeModel report a structure change, so the
		// view reloads the rebuilt nodes.
		if ( debugTree != null ) {
			( (DefaultTreeModel) debugTree.getModel() ).setRoot( solution2DNode );
		}
	}

	public void populateTree() {
		solution2DNode.removeAll();
		solution.draw2D( listenerId, solution2DNode );
	}

	public int getStage() {
		return 2;
	}

	public Object getCurrentRenderQuality() {
		return currentRenderQuality;
	}

	// ====================================================================================================
	// Tools
	/** Gets and sets the scene tool */
	public int getTool() {
		return tool;
	}

	/**
	 * Sets the current tool
	 */
	public void setTool( int tool ) {
		// The value indexes tools, from SELECT at 0 to VIEWROTATE at 4.
		this.tool = tool;
	}

	public Point3f getCursorWorld() {
		return cursorWorld;
	}

	// ====================================================================================================
	// Solution Methods
	/** Gets the 2D root node for this canvas */
	public Ice2DRootNode getSolution2DNode() {
		return solution2DNode;
	}

	public Solution getSolution() {
		return solution;
	}

	public void setSolution( Solution solution ) {
		this.solution = solution;
		// A new root node replaces the old one and is registered with the solution before the tree
		// is filled.
		solution2DNode = new Ice2DRootNode( "Root Node", this );
		solution.set2DNode( solution2DNode );
		populateTree();
	}

	public Solution getSnappableSolution() {
		// Snapping not implemented yet
		return null;
	}

	// Returns the shared instance, not a copy.
	public Transform3D getStampRenderTransform() {
		return stampRenderTransform;
	}

	// ====================================================================================================
	// Command Module Methods
	/** get the CommandModule to interface with the solution */
	public CommandModule getCommandModule() {
		return CommandModule.getInstance( solution );
	}

	public void commandModuleStateChanged( CommandModuleStateEvent e ) {
		if ( e.currentCommand.doesCommandCallSolve() ) {
			if ( e.state == 1 ) {
				// Only the first start of a solving command stores the cursor, and never the wait
				// cursor itself, so nested starts cannot make the wait cursor the one to restore.
				if ( oldCursor == null ) {
					// Don't remember the wait cursor as the cursor to restore
					if ( getCursor().getType() != Cursor.WAIT_CURSOR ) {
						oldCursor = getCursor();
					}
					Command.setCursor( this, cursorWait );
				}
			} else {
				// Any other state restores the saved cursor and clears it for the next command.
				Command.setCursor( this, oldCursor );
				oldCursor = null;
			}
		}
		// Rebuilds the 2D tree after cleaning, and refreshes the debug tree only while it is
		// visible.
		if ( e.currentCommand.isNeedCleanView() ) {
			solution2DNode.cleanView( solution );
			solution.draw2D( listenerId, solution2DNode );
			if ( debugTreeFrame != null && debugTreeFrame.isVisible() ) {
				updateTree();
			}
			repaint();
		}
	}

	// ====================================================================================================
	// Misc Methods
	/**
	 * Sets the cursor for this component according to the current tool
	 */
	public void setCursor() {
		if ( tool == SELECT ) {
			if ( mouseOverEntity != null ) {
				setCursor( cursorHand );
			} else {
				setCursor( cursorDefault );
			}
		} else if ( tool == VIEWROTATE ) {
			setCursor( cursorRotate );
		} else if ( tool == ZOOM_IN ) {
			setCursor( cursorZoomIn );
		} else if ( tool == ZOOM_OUT ) {
			setCursor( cursorZoomOut );
		} else if ( tool == VIEWPAN ) {
			setCursor( cursorPan );
		}
		repaint();
	}

	public void resetTool() {
		setTool( SELECT );
	}

	@Override
	public void paintComponent( Graphics g ) {
		super.paintComponent( g );
		if ( IceBoxApp.VOLATILE_IMAGE_BUFFER && buffer != null ) {
			// bufferGraphics is declared as Graphics2D, so this calls the Graphics2D overload, not
			// this method again.
			paintComponent( bufferGraphics );
			g.drawImage( buffer, 0, 0, this );
		} else {
			// The cast selects the Graphics2D overload.
			paintComponent( (Graphics2D) g );
		}
	}

	public void paintComponent( Graphics2D g ) {
		// The solution tree is painted first so the grid and axes are drawn over it.
		solution2DNode.paint( g, viewTransform, viewRotated );
		if ( gridVisible ) {
			drawGrid( g );
		}
	}

	public void componentResized( ComponentEvent e ) {
		if ( IceBoxApp.VOLATILE_IMAGE_BUFFER ) {
			// The buffer is recreated at the new panel size.
			buffer = getGraphicsConfiguration().createCompatibleVolatileImage( getWidth(), getHeight() );
			bufferGraphics = buffer.createGraphics();
		}

	}

	public void componentMoved( ComponentEvent e ) {

	}

	public void componentShown( ComponentEvent e ) {

	}

	public void componentHidden( ComponentEvent e ) {

	}

	public float getPanX() {
		return panX;
	}

	public float getPanY() {
		return panY;
	}

	public float getScale() {
		return scale;
	}

	public TransformableEntity getMouseOverEntity() {
		return mouseOverEntity;
	}

	public boolean isGridVisible() {
		return gridVisible;
	}

	public void setGridVisible( boolean visible ) {
		gridVisible = visible;
		repaint();
	}
}
