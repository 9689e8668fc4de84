/*
 * Draws, picks and edits the objects and block references (brefs) of one imported DXF drawing as a
 * 2D scene node. createLayerMapping groups everything by layer and sets nodeConstructed, and
 * painting shows only a placeholder until then; createQTree builds the quad tree that pick and
 * pickInCube query. pick stores the nearest hit in closestObject or closestBref, which
 * setSelected, translate, getTooltipText and the highlight in paint then use. The selection lists
 * drive delete, move, rotate, pseudo-transforms and explode, and each ends by purging deleted
 * items in cleanUp. With 2D optimization on, painting keeps per-layer caches of what it drew and a
 * sample of what it skipped, and replays only these after pans or zooms until a 100 ms timer
 * forces a full paint.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.swing.Timer;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icebox.iceoutput.core.QTree;
import net.lanmerex.icebox.iceoutput.core.QTreeNode;
import net.lanmerex.icebox.iceoutput.core.QTreeUserObject;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.DXFUtilities.DXFBref;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.DXFUtilities.DXFLWPolyLine;
import net.lanmerex.icelib.main.DXFUtilities.DXFLine;
import net.lanmerex.icelib.main.DXFUtilities.DXFObject;
import net.lanmerex.icelib.main.DXFUtilities.DXFText;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;

@SuppressWarnings(value = "unchecked")
public class Ice2DDXFNode extends Ice2DPaintableNode implements Ice2DExternalContextPaintable
{
	// for removing certain lines in lower res views
	public static final float	DXF_NODE_SIZE_CULL_TRESHOLD		= 3.0f;
	public static final float	DXF_TEXT_SIZE_CULL_TRESHOLD		= 10.0f;
	public static final float	DXF_LINE_SIZE_CULL_TRESHOLD		= 5.0f;

	/**
	 * Light grey used for every object of a locked layer, and for all layers while the shared
	 * "DXF" layer node is locked.
	 */
	private static final Color	LOCKED_LAYER_COLOR				= new Color( 220, 220, 220 );

	public static final boolean	USE_LAYER_MAPPING				= true;

	/**
	 * List passed to the constructor and stored by reference, not copied. Entries may be null;
	 * cleanUp removes the deleted ones.
	 */
	private ArrayList<DXFObject>					dxfObjects					= null;
	/**
	 * Cleared at the start of each optimized or legacy paint and refilled by the objects' own
	 * paint calls, so it reflects only the last frame.
	 */
	private ArrayList<DXFObject>					selectableObjects			= null;
	/**
	 * Kept in step with each object's selected flag through selectObject and deselectObject.
	 */
	private ArrayList<DXFObject>					selectedObjects				= null;
	private ArrayList<DXFBref>						selectableBrefs				= null;
	private ArrayList<DXFBref>						selectedBrefs				= null;

	public static String							DXF_NODE_TOOLTIP			= "DXF_Node";

	/**
	 * Block references grouped under string keys. createQTree, createLayerMapping and cleanUp scan
	 * every list, and cleanUp drops keys whose list becomes empty.
	 */
	private HashMap<String, ArrayList<DXFBref>>		bRefs						= null;
	/**
	 * Filled by pick. Because pick nulls the other field whenever it stores one, at most one of
	 * the two is non-null after a pick.
	 */
	private DXFObject<ICadTreeNode,IceCadEntity>	closestObject				= null;
	private DXFBref									closestBref					= null;

	private DXFEntity								entity						= null;

	/**
	 * Scratch matrix shared by all bref painting: it is reset to identity and loaded with the view
	 * transform right before each bref paint.
	 */
	private Matrix4f								mat							= new Matrix4f();

	/**
	 * Null until createQTree runs. pick skips the query while it is null or being rebuilt.
	 */
	private QTreeNode								qTreeRoot					= null;

	/**
	 * Built by createLayerMapping. Objects with no layer go under the root's "DXF" layer node.
	 */
	private HashMap<Ice2DLayerNode,ArrayList<QTreeUserObject>>	layerMapping				= new HashMap<Ice2DLayerNode,ArrayList<QTreeUserObject>>();

	private Ice2DLayerNode							dxfLayer2D					= null;

	/**
	 * Painting is blocked until this is true, while explode runs (paintLocked) and while the quad
	 * tree is rebuilt (qTreeLocked). While blocked, actualPaint draws a "Processing DXF..."
	 * placeholder.
	 */
	private boolean									nodeConstructed				= false;
	private boolean									paintLocked					= false;
	private boolean									qTreeLocked					= false;

	/**
	 * Static, so shared by every instance. paintToExternalContext sets it around one actualPaint
	 * call and then clears it.
	 */
	public static boolean							paintToExternalContext      = false;
	public static float[]							externalContextRect         = new float[ 4 ];
	
	// 2D optimization options
	private static final int NO_2D_OPTIMIZATION = 0;
	/**
	 * These values double as the skip interval in drawLayer: 4 keeps one of every four skipped
	 * objects for replay, 8 keeps one of every eight.
	 */
	private static final int MEDIUM_2D_OPTIMIZATION = 4;
	private static final int HIGH_2D_OPTIMIZATION = 8;

	private static final int REFRESH_TIME = 100; // in ms 

	// 2D optimization options
	private static int CROPPING_PERCENTAGE = MEDIUM_2D_OPTIMIZATION;
	private static final String NO_2D_OPTIMIZATION_STRING_VALUE = "Off - Show all lines";
	private static final String MEDIUM_2D_OPTIMIZATION_STRING_VALUE = "Medium - show most lines";
	private static final String HIGH_2D_OPTIMIZATION_STRING_VALUE = "High - show fewest lines";

	// optimization for panning and zooming
	private boolean						pannedOrZoomed					= true;
	private boolean						needsFullPaint					= true;
	/**
	 * Per-layer caches refilled only during a full paint. Later frames replay them instead of
	 * walking layerMapping.
	 */
	private HashMap<Ice2DLayerNode,ArrayList<QTreeUserObject>>	paintedLastTime = new HashMap<Ice2DLayerNode,ArrayList<QTreeUserObject>>();
	private HashMap<Ice2DLayerNode,ArrayList<QTreeUserObject>>	notPaintedLastTime = new HashMap<Ice2DLayerNode,ArrayList<QTreeUserObject>>();
	/**
	 * Copy of the last painted view transform. A difference from the next one is what counts as a
	 * pan or zoom.
	 */
	private Transform3D					previousViewTransform		    = null;
	/**
	 * Restarted on every view change, so it fires 100 ms after the last change. It stops itself
	 * first, so one burst of panning gives one full repaint.
	 */
	private Timer						paintTimer = new Timer(REFRESH_TIME, new ActionListener()
	{
		@Override
		public void actionPerformed( ActionEvent e )
		{
			paintTimer.stop();
			refreshPainting();
		}
	});

	/**
	 * Selection lists start with capacity 1000. The superclass gets its own fresh matrix, separate
	 * from the scratch field mat.
	 */
	public Ice2DDXFNode( DXFEntity entity, String name, ArrayList<DXFObject> dxfSelectableObjects, HashMap<String, ArrayList<DXFBref>> bRefs )
	{
		super( name, entity, new Matrix4f() );

		this.entity = entity;
		this.dxfObjects = dxfSelectableObjects;
		this.selectableObjects = new ArrayList<DXFObject>( 1000 );
		this.selectedObjects = new ArrayList<DXFObject>( 1000 );
		this.selectableBrefs = new ArrayList<DXFBref>( 1000 );
		this.selectedBrefs = new ArrayList<DXFBref>( 1000 );

		this.bRefs = bRefs;

		mat.setIdentity();
	}

	@Override
	public void paintToExternalContext( Graphics2D g2d, Transform3D viewTransform, float[] rect )
	{
		paintToExternalContext = true;
		// The rectangle is copied, so later changes to the caller's array do not reach the static
		// field.
		externalContextRect    = Arrays.copyOf( rect, rect.length );
		// Mode 1 and a null total transform are used for external output.
		actualPaint( g2d, viewTransform, null, (byte)1 );
		paintToExternalContext = false;
	}
	
	@Override
	protected void paint( Graphics2D g2d, Transform3D viewTransform, Matrix4f totalTransform, byte mode )
	{
		// Real printer output goes through the external-context path, with the corners of the
		// current view cube in world space as the rectangle.
		if( IceOutputModel.isRealPrinterGraphics( g2d ) ) {
			float[] rect = new float[] {
					Render2D.viewCubeLeftTopCornerWorld.x    ,
				    Render2D.viewCubeLeftTopCornerWorld.y    ,
				    Render2D.viewCubeRightBottomCornerWorld.x,
				    Render2D.viewCubeRightBottomCornerWorld.y
			};
			paintToExternalContext( g2d, viewTransform, rect );
		} else {
			actualPaint( g2d, viewTransform, totalTransform, mode );
		}
	}

	private void actualPaint( Graphics2D g2d, Transform3D viewTransform, Matrix4f totalTransform, byte mode )
	{
		try
		{
			// All three flags must allow painting; otherwise the else branch draws the placeholder
			// box.
			if( nodeConstructed && !paintLocked && !qTreeLocked )
			{
				g2d.setColor( Color.BLACK );

				// When global antialiasing is on, it is turned off for non-plot output while lines
				// are drawn, and switched back on at the end for every kind of output.
				if( IceApp.ANTIALIAS_2D && !IceOutputModel.isPlotGraphics( g2d ) )
					g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );

				selectableObjects.clear();
				selectableBrefs.clear();
				
				if (use2DOptimizations()) { // option for 2D optimizations
					drawLayerObjects( g2d, viewTransform );
				} else { // "bare minimum" 2D optimizations - just layer toggle/lock
					legacyDrawLayerObjects( g2d, viewTransform );
				}

				Color c;

				// The hover highlight is yellow while the entity is active in CAD and green
				// otherwise.
				if( entity != null && entity.isActiveInCad() )
					c = Color.YELLOW;
				else
					c = Color.GREEN;

				if( closestObject != null )
				{
					g2d.setColor( c );
					closestObject.paint( g2d, viewTransform, null );
				}
				if( closestBref != null )
				{
					g2d.setColor( c );
					closestBref.paint( g2d, viewTransform, mat, null );
				}

				// Selected items are painted red after everything else, so they sit on top of
				// their layer colours.
				g2d.setColor( Color.RED );
				for( int i = 0; i < selectedObjects.size(); i++ )
					if( selectedObjects.get( i ) != null )
						selectedObjects.get( i ).paint( g2d, viewTransform, null );

				for( int i = 0; i < selectedBrefs.size(); i++ )
				{
					if( selectedBrefs.get( i ) != null )
					{
						// mat is reloaded for each bref, because a bref's paint may change the
						// shared matrix.
						mat.setIdentity();
						viewTransform.get( mat );
						selectedBrefs.get( i ).paint( g2d, viewTransform, mat, null );
					}
				}

				if( IceApp.ANTIALIAS_2D )
					g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			}
			else
			{
				// Placeholder rectangle centred on the base point, half-sized by the entity
				// dimensions. For example, base (10,20) with dimensions 4×2 gives corners (8,19)
				// to (12,21) before the view transform.
				g2d.setColor( Color.GRAY );
				Point3f bpt = new Point3f( entity.getBasePoint3f() );

				float w = entity.getXDimension() / 2.0f;
				float h = entity.getYDimension() / 2.0f;

				Point3f pt0 = new Point3f( bpt.x - w, bpt.y - h, 0 );
				Point3f pt1 = new Point3f( bpt.x + w, bpt.y - h, 0 );
				Point3f pt2 = new Point3f( bpt.x + w, bpt.y + h, 0 );
				Point3f pt3 = new Point3f( bpt.x - w, bpt.y + h, 0 );

				viewTransform.transform( bpt );
				viewTransform.transform( pt0 );
				viewTransform.transform( pt1 );
				viewTransform.transform( pt2 );
				viewTransform.transform( pt3 );

				// The label starts 30 pixels left of the transformed base point.
				g2d.drawString( "Processing DXF...", (int)bpt.x - 30, (int)bpt.y );

				g2d.drawLine( (int)pt0.x, (int)pt0.y, (int)pt1.x, (int)pt1.y );
				g2d.drawLine( (int)pt1.x, (int)pt1.y, (int)pt2.x, (int)pt2.y );
				g2d.drawLine( (int)pt2.x, (int)pt2.y, (int)pt3.x, (int)pt3.y );
				g2d.drawLine( (int)pt3.x, (int)pt3.y, (int)pt0.x, (int)pt0.y );
			}
		}
		catch( Exception e )
		{
			System.out.println( "Automatically Generated Exception Log(Ice2DDXFNode.java,346)[" + e.getClass() + "]: " + e.getMessage() );
			e.printStackTrace();
		}
	}
	
	/**
	 * Non-caching path: every visible layer and every non-deleted, visible object is painted on
	 * each call.
	 */
	public void legacyDrawLayerObjects( Graphics2D g2d, Transform3D viewTransform )
	{
		for (Ice2DLayerNode layer : layerMapping.keySet()) {
			if (!layer.isVisible()) continue;
			
			Color cLayer = g2d.getColor();

			// && binds tighter than ||, so this reads: the layer is locked, or the shared DXF
			// layer exists and is locked.
			if( layer.isLocked() || dxfLayer2D != null && dxfLayer2D.isLocked() )
				g2d.setColor( LOCKED_LAYER_COLOR );

			ArrayList<QTreeUserObject> objs = layerMapping.get(layer);
			
			for (int x = 0; x < objs.size(); x++)
			{
				if( objs.get(x) instanceof DXFObject && !((DXFObject) objs.get(x)).isDeleted() && ((DXFObject) objs.get(x)).isVisible() )
					((DXFObject) objs.get(x)).paint( g2d, viewTransform, selectableObjects );
				else if( objs.get(x) instanceof DXFBref && !((DXFBref) objs.get(x)).isDeleted() && ((DXFBref) objs.get(x)).isVisible() )
				{
					mat.setIdentity();
					viewTransform.get( mat );
					((DXFBref) objs.get(x)).paint( g2d, viewTransform, mat, selectableBrefs );
				}

			}
			if( layer.isLocked() )
				g2d.setColor( cLayer );
		}
		
	}
	
	/**
	 * Maps the three option strings to a skip interval. Any other string, including null, leaves
	 * the current setting unchanged.
	 */
	public static void updateUse2DOptimizations(String val) {
		if (NO_2D_OPTIMIZATION_STRING_VALUE.equals(val))
			CROPPING_PERCENTAGE = NO_2D_OPTIMIZATION;
		else if (MEDIUM_2D_OPTIMIZATION_STRING_VALUE.equals(val))
			CROPPING_PERCENTAGE = MEDIUM_2D_OPTIMIZATION;
		else if (HIGH_2D_OPTIMIZATION_STRING_VALUE.equals(val))
			CROPPING_PERCENTAGE = HIGH_2D_OPTIMIZATION;
	}

	/**
	 * True for both the medium and the high setting.
	 */
	private boolean use2DOptimizations() {
		return (CROPPING_PERCENTAGE != NO_2D_OPTIMIZATION);
	}

	/** For optimizing frequently refreshing the paint,
	 * sets the needsFullPaint variable, and actually calls the repaint
	 */

	private void refreshPainting() {
		// Called only by the timer. The flag makes the next drawLayerObjects call rebuild the
		// caches.
		needsFullPaint = true;
		IceBoxApp.getMainPanel().getRender2D().repaint();
	}

	/** Method to decide which lines to paint when zoomed out. <BR>
	 * 
	 */
	private void drawLayerObjects( Graphics2D g2d, Transform3D viewTransform )
	{	
			Map.Entry<Ice2DLayerNode,ArrayList<QTreeUserObject>> entry;


		// if you actually lock, show, or hide a layer, need a 100% repaint
		if (IceBoxApp.getMainPanel().getRender2D().isRepaintForLayers()) {
			needsFullPaint = true;
		}

		// if its a full paint for any reason, do full paint, and reset pannedOrZoomed variable used for checking
		if (needsFullPaint) {
			// because of hiding and locking the paint last/notpaintlast set is off
			notPaintedLastTime.clear();
			paintedLastTime.clear();

			for (Iterator<Map.Entry<Ice2DLayerNode, ArrayList<QTreeUserObject>>> it = layerMapping.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				// Passing the skip interval, rather than null, makes drawLayer record what it drew
				// and what it skipped.
				drawLayer(g2d, viewTransform, entry, CROPPING_PERCENTAGE);
			}

			// if we did a full repaint want to reset the caching
			needsFullPaint = false;
			pannedOrZoomed = false;

			// try to minimize the painting, only paint lines that are not in the correct paint last/notpaintlast 
		} else {
			// On the very first call there is no previous transform, so no timer starts and the
			// frame is not treated as a pan.
			if (previousViewTransform != null && !previousViewTransform.equals(viewTransform)) {
				paintTimer.restart();
				pannedOrZoomed = true;
			}

			// if we've panned/zoomed, paint both the previously painted and the skipped lines
			if (pannedOrZoomed) {
				for (Iterator<Map.Entry<Ice2DLayerNode, ArrayList<QTreeUserObject>>> it = paintedLastTime.entrySet().iterator(); it.hasNext();) {
					entry = it.next();
					drawLayer(g2d, viewTransform, entry, null);
				}
				for (Iterator<Map.Entry<Ice2DLayerNode, ArrayList<QTreeUserObject>>> it = notPaintedLastTime.entrySet().iterator(); it.hasNext();) {
					entry = it.next();
					drawLayer(g2d, viewTransform, entry, null);
				}
			}
			// don't need to move anything around
			else    {
				// With an unchanged view, only the objects drawn last time are painted again.
				for (Iterator<Map.Entry<Ice2DLayerNode, ArrayList<QTreeUserObject>>> it = paintedLastTime.entrySet().iterator(); it.hasNext();) {
					entry = it.next();
					drawLayer(g2d, viewTransform, entry, null);
				}
			}
		}

		// A copy is stored so the next frame compares against this frame's values.
		previousViewTransform = new Transform3D(viewTransform);
	}

	/* Helper method to draw the layers' objects. */

	private void drawLayer(Graphics2D g2d, Transform3D viewTransform, Map.Entry<Ice2DLayerNode,ArrayList<QTreeUserObject>> entry, Integer skipInterval) {

		Ice2DLayerNode layer;
		Color cLayer;
		ArrayList<QTreeUserObject> objs;
		QTreeUserObject object;
		int skipAmount = 0;

		layer = entry.getKey();
		if (!layer.isVisible()) return;

		cLayer = g2d.getColor();

		if( layer.isLocked() || dxfLayer2D != null && dxfLayer2D.isLocked() )
			g2d.setColor( LOCKED_LAYER_COLOR );

		objs = entry.getValue();

		for (int x = 0; x < objs.size(); x++) {	
		
			object = objs.get(x);

			// Deleted objects are neither painted nor cached.
			if (object.isDeleted()) continue;

			// isBref routes block references to the overload that takes the view matrix.
			if( object.isBref() ) {
				mat.setIdentity();
				viewTransform.get( mat );
				object.paint( g2d, viewTransform, mat, selectableBrefs );
			} else {
				object.paint( g2d, viewTransform, selectableObjects );
			}

			if (skipInterval != null) {

				// didPaint reports whether the object's paint call just drew it; this is what
				// splits the two caches.
				if (object.didPaint()) {
					ArrayList<QTreeUserObject> paintList = paintedLastTime.get(layer);

					if (paintList == null) {
						paintList = new ArrayList<QTreeUserObject>();
						paintedLastTime.put(layer, paintList);
					}

					paintList.add(object);

				} else { // its a line that didn't get painted this time

					// only add the first one to the list
					if (skipAmount++ == 0) {
						ArrayList<QTreeUserObject>needPaintList = notPaintedLastTime.get(layer);

						if (needPaintList == null) {
							needPaintList = new ArrayList<QTreeUserObject>();
							notPaintedLastTime.put(layer, needPaintList);
						}

						needPaintList.add(object);
					}
					// if reach the quotient, reset it, so the next item is added to list
					if (skipAmount >= skipInterval) {
						skipAmount = 0;
					}
				}
			}
		}					

		if( layer.isLocked() )
			g2d.setColor( cLayer );
	}
	
	@Override
	public TransformableEntity contains( Ray ray )
	{
		return super.contains( ray );
	}

	/**
	 * Queries the quad tree at v0's x and y. Among non-deleted, visible objects not on a locked
	 * layer, it keeps the nearest one within 2 / viewScaleModified. At scale 4 that threshold is
	 * 0.5. It returns the entity only if something was hit.
	 */
	@Override
	public TransformableEntity pick( Ray ray, Point3f v0 )
	{
		try
		{
			ArrayList<QTreeNode> collisions = new ArrayList<QTreeNode>();
			if (qTreeRoot != null && !qTreeLocked) QTree.pick( qTreeRoot, collisions, v0.x, v0.y );

			float closestDistance = Float.MAX_VALUE;
			float closestBoundingDistance = Float.MAX_VALUE;

			// Both fields are reset first, so a miss clears the previous hover highlight.
			closestObject = null;
			closestBref = null;

			float dist;

			for( QTreeNode qtNode : collisions )
			{
				ArrayList<QTreeUserObject> los = qtNode.getStoredNodes();
				if( los != null )
				{
					for( QTreeUserObject qtUserObject : los )
					{
						if( qtUserObject instanceof DXFObject && !((DXFObject) qtUserObject).isDeleted() && ((DXFObject) qtUserObject).isVisible()
								&& !((DXFObject) qtUserObject).isLayerLocked() ) // no selection of dxf lines on a locked layer 
						{
							dist = ((DXFObject) qtUserObject).pick( ray, v0 );

							// hard coded threshold for picking

							if( dist < 2.0f / Render2D.viewScaleModified && dist < closestDistance ) 
							{
								closestDistance = dist;
								closestObject = (DXFObject)qtUserObject;

								closestBref = null;
							}
						}
						else if( qtUserObject instanceof DXFBref && !((DXFBref) qtUserObject).isDeleted() && ((DXFBref) qtUserObject).isVisible()
								&& !((DXFBref) qtUserObject).isLayerLocked() ) // no selection of dxf lines on a locked layer 
						{
							dist = ((DXFBref) qtUserObject).pick( ray, v0 );

							// hard coded threshold for picking

							if( dist < 2.0f / Render2D.viewScaleModified && dist < closestDistance ) 
							{
								closestDistance = dist;
								closestBref = (DXFBref)qtUserObject;
								
								closestObject = null;
							}
						}
					}
				}
			}
		}
		catch( Exception e )
		{
			System.out.println( "Automatically Generated Exception Log(Ice2DDXFNode.java,441)[" + e.getClass() + "]: " + e.getMessage() );
			e.printStackTrace();
		}

		// Also returns null when an exception cut the search short before any hit was stored.
		return closestObject == null && closestBref == null ? null : entity;
	}

	/**
	 * Rectangle selection: uses the quad tree nodes that collide with rectShape. It always returns
	 * a set holding just the entity, or an empty set if an exception occurs first.
	 */
	@Override
	public Set<Selectable> pickInCube( BoundingCube cube, Shape rectShape, Set<Selectable> entities )

	{
		LinkedHashSet<Selectable> ents = new LinkedHashSet<Selectable>();
		try
		{
			ArrayList<QTreeNode> collisions = new ArrayList<QTreeNode>();

			QTree.getCollisions( qTreeRoot, collisions, rectShape );

			for( QTreeNode qtNode : collisions )
			{
				boolean coveredBox = false;
				float[] nodeBounds = qtNode.getBounds();	
				Rectangle2D box = new Rectangle2D.Float();
				box.setFrameFromDiagonal(nodeBounds[0], nodeBounds[1], nodeBounds[2], nodeBounds[3]);
				
				// if the region ISN'T completely covered, must actually pick to check for lines in box
				if (!rectShape.contains(box))
					coveredBox = true;

				ArrayList<QTreeUserObject> los = qtNode.getStoredNodes();
				if( los != null )
				{
					for( QTreeUserObject qtUserObject : los )
					{
					
						if( qtUserObject instanceof DXFObject && !((DXFObject) qtUserObject).isDeleted() && ((DXFObject) qtUserObject).isLayerVisible() 
										&& !((DXFObject) qtUserObject).isLayerLocked() ) // no selection of dxf lines on a locked layer 
						{
							// the current selection just covers part of this region, so you must pick
							if (coveredBox && !entity.isActiveInCad()) {
								((DXFObject) qtUserObject).pickInCube( rectShape, selectedObjects );

							// otherwise the region is completely surrounded by this selection, dont need to pick, just select everything
							} else if (!((DXFObject)qtUserObject).isSelected() && !entity.isActiveInCad()){
								selectObject( (DXFObject) qtUserObject);
							} // else already selected, skip it
							
						}
						if( qtUserObject instanceof DXFBref && !((DXFBref) qtUserObject).isDeleted() && ((DXFBref) qtUserObject).isLayerVisible() 
								&& !((DXFBref) qtUserObject).isLayerLocked() ) // no selection of dxf lines on a locked layer 
						{
							// results serves only as a hit test: any match selects the whole bref.
							ArrayList<DXFObject> results = new ArrayList<DXFObject>();
							if (coveredBox)  {
								((DXFBref) qtUserObject).pickInCube( rectShape, results );
								if (results.size() > 0 && !((DXFBref)qtUserObject).isSelected())
									selectBref( (DXFBref) qtUserObject);
							} else if (!((DXFBref)qtUserObject).isSelected()) {
								selectBref( (DXFBref) qtUserObject);
							}
						}
					}
				}
	 			
			}
			// The entity's selected flag follows whether anything is selected in either list.
			entity.setSelected( !selectedObjects.isEmpty() || !selectedBrefs.isEmpty() );

			ents.add( entity );
		}
		catch( Exception e )
		{
			System.out.println( "Automatically Generated Exception Log(Ice2DDXFNode.java,537)[" + e.getClass() + "]: " + e.getMessage() );
			e.printStackTrace();
		}
		return ents;
	}

	/**
	 * With s true, the hovered item is toggled. Without multi, the other selections of the same
	 * kind are cleared first, so the hovered item always ends up selected. With s false,
	 * everything is cleared.
	 */
	public void setSelected( boolean s, boolean multi, boolean pick )
	{
		try
		{
			if( s )
			{
				if( closestObject != null )
				{
					if( !multi )
						clearObjectSelections();

					if( !closestObject.isSelected() )
						selectObject( closestObject );
					else
						deselectObject( closestObject );
				}
				if( closestBref != null )
				{
					if( !multi )
						clearBrefSelections();

					if( !closestBref.isSelected() )
						selectBref( closestBref );
					else
						deselectBref( closestBref );
				}
			}
			else
				clearSelections();
		}
		catch( Exception e )
		{
			System.out.println( "Automatically Generated Exception Log(Ice2DDXFNode.java,594)[" + e.getClass() + "]: " + e.getMessage() );
			e.printStackTrace();
		}
	}

	/**
	 * Besides emptying both lists, it also clears the flag on any stored object still marked
	 * selected without being in selectedObjects.
	 */
	public void clearSelections()
	{
		clearObjectSelections();
		clearBrefSelections();

		for( DXFObject dxfObj : dxfObjects )
			if( dxfObj != null && !dxfObj.isDeleted() && dxfObj.isSelected() )
				dxfObj.setSelected( false );
	}

	private void clearObjectSelections()
	{
		for( DXFObject dxfObj : selectedObjects )
			dxfObj.setSelected( false );

		selectedObjects.clear();
	}

	private void clearBrefSelections()
	{
		for( DXFBref bref : selectedBrefs )
			bref.setSelected( false );

		selectedBrefs.clear();
	}

	private void selectObject( DXFObject obj )
	{
		obj.setSelected( true );
		selectedObjects.add( obj );
	}

	private void deselectObject( DXFObject obj )
	{
		obj.setSelected( false );
		// remove drops only the first occurrence. A duplicate entry from a repeated select would
		// stay in the list.
		selectedObjects.remove( obj );
	}

	private void selectBref( DXFBref bref )
	{
		bref.setSelected( true );
		selectedBrefs.add( bref );
	}

	private void deselectBref( DXFBref bref )
	{
		bref.setSelected( false );
		selectedBrefs.remove( bref );
	}

	/**
	 * Returns the live list; callers' changes affect this node's selection directly.
	 */
	public ArrayList<DXFObject> getSelectedObjects()
	{
		return selectedObjects;
	}

	public List<DXFBref> getSelectedBrefs()
	{
		return selectedBrefs;
	}

	/**
	 * Each selected item is destroyed with this node as argument, then all lists are emptied.
	 * cleanUp(true) may destroy the whole entity if nothing remains.
	 */
	public void deleteSelected()
	{
		try
		{
			for( int i = selectedObjects.size() - 1; i >= 0; i-- )
				selectedObjects.get( i ).destroy( this );

			for( int i = 0; i < selectedBrefs.size(); i++ )
				selectedBrefs.get( i ).destroy( this );

			selectedObjects.clear();
			selectableObjects.clear();

			selectedBrefs.clear();
			selectableBrefs.clear();

			entity.setSelected( false );

			cleanUp( true );
		}
		catch( Exception e )
		{
			System.out.println( "Automatically Generated Exception Log(Ice2DDXFNode.java,697)[" + e.getClass() + "]: " + e.getMessage() );
			e.printStackTrace();
		}
	}

	/**
	 * Unlike deleteSelected, no cleanUp follows, so the emptied bref list and key stay in bRefs
	 * until the next cleanUp.
	 */
	public void deleteBref( DXFBref bref )
	{
		deselectBref( bref );
		bref.destroy( this );
	}

	/**
	 * If the hovered item is not already selected, the selection of that kind is replaced by it.
	 * Dragging an unselected item therefore moves only that item.
	 */
	public void translate( float xInc, float yInc )
	{
		try
		{
			if( closestObject != null && !selectedObjects.contains( closestObject ) )
			{
				clearObjectSelections();
				selectObject( closestObject );
			}
			if( closestBref != null && !selectedBrefs.contains( closestBref ) )
			{
				clearBrefSelections();
				selectBref( closestBref );
			}

			for( DXFObject dxfObj : selectedObjects )
				if( dxfObj != null && !dxfObj.isLayerLocked() ) // don't move dxf lines on a locked layer 
					dxfObj.translate( xInc, yInc );

			for( DXFBref bref : selectedBrefs )
				if( bref != null && !bref.isLayerLocked() ) // don't move dxf lines on a locked layer 
					bref.translate( xInc, yInc );
		}
		catch( Exception e )
		{
			System.out.println( "Automatically Generated Exception Log(Ice2DDXFNode.java,751)[" + e.getClass() + "]: " + e.getMessage() );
			e.printStackTrace();
		}
	}

	/**
	 * Unlike translate, this acts only on the current selection, never on the hovered item.
	 */
	public void rotate( Point3f center, float ang )
	{
		for( DXFObject dxfObj : selectedObjects )
			if( dxfObj != null && !dxfObj.isLayerLocked() ) // don't rotate dxf lines on a locked layer 
				dxfObj.rotate( center, ang );

		for( DXFBref bref : selectedBrefs )
			if( bref != null && !bref.isLayerLocked() ) // don't rotate dxf lines on a locked layer 
				bref.rotate( center, ang );
	}

	@Override
	public boolean isPseudoMoveable()
	{
		return true;
	}

	@Override
	public boolean isPseudoRotatable()
	{
		return true;
	}

	public HashMap<String, ArrayList<DXFBref>> getBRefs()
	{
		return bRefs;
	}

	public ArrayList<DXFObject> getSelectableObjects()
	{
		return selectableObjects;
	}

	/**
	 * A hovered object takes precedence over a hovered bref; with neither, the static default text
	 * is returned.
	 */
	public String getTooltipText()
	{
		if( closestObject != null )
			return closestObject.getTooltipText();
		else if( closestBref != null )
			return closestBref.getTooltipText();

		return DXF_NODE_TOOLTIP;
	}

	public ArrayList<DXFObject> getDXFObjects() { return dxfObjects; }

	/**
	 * Collects non-deleted objects and brefs, sizes the root from their combined bounds, then
	 * inserts them. qTreeLocked holds off pick and paint during the rebuild, and the finally block
	 * releases it even on failure.
	 */
	public void createQTree()
	{
		try
		{
			qTreeLocked = true; 

			ArrayList<QTreeUserObject> objs = new ArrayList<QTreeUserObject>();
			for( DXFObject obj : dxfObjects )
				if( obj != null && !obj.isDeleted() )
					objs.add( obj );

			Set<String> keyVals = bRefs.keySet();
			Iterator<String> it = keyVals.iterator();
			while( it.hasNext() )
			{
				String key = it.next();
				ArrayList<DXFBref> values = bRefs.get(key);

				for (DXFBref bref : values) {
					if (!bref.isDeleted()) objs.add( bref );
				}
			}

			float[] size = QTree.getAABounds( objs );
			qTreeRoot = new QTreeNode( size );
			QTree.createQuadTree( qTreeRoot, objs );
		}
		catch( Exception e )
		{
			System.out.println( "Automatically Generated Exception Log(Ice2DDXFNode.java,863)[" + e.getClass() + "]: " + e.getMessage() );
			e.printStackTrace();
		}
		finally
		{
			qTreeLocked = false;
		}
	}

	/**
	 * Must run before the node paints anything real, since it sets nodeConstructed. Calling it
	 * again rebuilds the mapping from scratch.
	 */
	public void createLayerMapping()
	{
		// initial mapping
		layerMapping.clear();

		for( int i = 0; i < dxfObjects.size(); i++ )
		{
			DXFObject obj = null;
			if( dxfObjects.get( i ) != null )
			{				
				Ice2DLayerNode l = dxfObjects.get( i ).getLayer();
				if( l == null )
					l = ((Ice2DRootNode) getRoot()).getLayerNode( "DXF" );
				
				ArrayList<QTreeUserObject> lo = layerMapping.get(l);
				if( lo == null )
				{
					lo = new ArrayList<QTreeUserObject>();
					layerMapping.put(l, lo);
				}
				lo.add((QTreeUserObject) dxfObjects.get( i ) );
			}
		}

		Set<String> keyVals = bRefs.keySet();
		Iterator<String> it = keyVals.iterator();
		while( it.hasNext() )
		{
			String key = it.next();

			ArrayList<DXFBref> values = bRefs.get(key);

			for (DXFBref bref : values) {

				if( bref != null )
				{		
					Ice2DLayerNode l = bref.getLayer();
					if( l == null )
						l = ((Ice2DRootNode) getRoot()).getLayerNode( "DXF" );

					ArrayList<QTreeUserObject> lo = layerMapping.get(l);
					if( lo == null )
					{
						lo = new ArrayList<QTreeUserObject>();
						layerMapping.put(l, lo);
					}
					lo.add( bref );
				}
			}
		}

		// Cached here so painting can grey out all layers while the shared DXF layer is locked.
		dxfLayer2D = getRootNode().getLayerNode( "DXF" );
		nodeConstructed = true;
	}

	/**
	 * The same matrix is forwarded to every selected item. resetPseudoMatrices passes null to
	 * clear them.
	 */
	@Override
	public void setPseudoTranslateMatrix( Matrix4f mat )
	{
		for( DXFObject dxfObj : selectedObjects )
			dxfObj.setPseudoTranslateMatrix( mat );

		for( DXFBref bref : selectedBrefs )
			bref.setPseudoTranslateMatrix( mat );
	}

	@Override
	public void setPseudoRotateMatrix( Matrix4f mat )
	{
		for( DXFObject dxfObj : selectedObjects )
			dxfObj.setPseudoRotateMatrix( mat );

		for( DXFBref bref : selectedBrefs )
			bref.setPseudoRotateMatrix( mat );
	}

	@Override
	public void resetPseudoMatrices()
	{
		setPseudoTranslateMatrix( null );
		setPseudoRotateMatrix( null );
	}

	/**
	 * Purges deleted entries from dxfObjects and bRefs and removes keys left empty. layerMapping
	 * and the quad tree are not touched here; their deleted entries are skipped by the isDeleted
	 * checks in painting and picking.
	 */
	public void cleanUp( boolean destroyFrameworkIfEmpty )
	{
		Iterator<DXFObject> it = dxfObjects.iterator();
		while( it.hasNext() )
		{
			DXFObject dxfObj = it.next();
			if( dxfObj.isDeleted() )
				it.remove();
		}

		Set<String> keyVals = bRefs.keySet();
		Iterator<String> keys = keyVals.iterator();
		while( keys.hasNext() )
		{
			String key = keys.next();
			ArrayList<DXFBref> values = bRefs.get(key);

			Iterator<DXFBref> vals = values.iterator();
			while( vals.hasNext()) {
				DXFBref bref = vals.next(); 
				if (bref.isDeleted()) vals.remove();
			} 
			if( values == null || values.size() == 0 )
			{
				keys.remove();
			}
		}

		DXFEntity.cleanupUnusedBlocks( getEntity().getSolution() );

		//Don't destroy it if you know it isn't empty
		if( ( destroyFrameworkIfEmpty && ( bRefs == null || bRefs.size() == 0 ) && ( dxfObjects == null || dxfObjects.size() == 0 ) ) )
			getEntity().destroy();
	}

	/**
	 * The z component is dropped: vec (3,4,7) gives a translation of (3,4,0) for the selected
	 * items before the superclass handles vec itself.
	 */
	@Override
	public void pseudoTranslate( Vector3f vec )
	{
		Matrix4f m = new Matrix4f();
		m.setIdentity();
		m.setTranslation( new Vector3f( vec.x, vec.y, 0 ) );
		setPseudoTranslateMatrix( m );
		super.pseudoTranslate( vec );
	}
	
	/**
	 * Every selected bref counts, plus each selected polyline. For example, 2 brefs and 3 objects
	 * including 1 polyline give 3.
	 */
	public int getSelectedExplodableCount() {
		int count = selectedBrefs.size();
		for( DXFObject obj : selectedObjects )
			if( ( obj instanceof DXFLWPolyLine) )
				count++;
		return count;
	}

	public void explode()
	{
		// Holds painting on the placeholder while brefs and polylines are replaced.
		paintLocked = true;

		final ArrayList<DXFObject> newObjects = new ArrayList<DXFObject>();

		for( DXFBref bref : selectedBrefs )
		{
			// Local identity matrix passed to the bref's explode; it hides the field mat, which
			// stays untouched.
			Matrix4f mat = new Matrix4f();
			mat.setIdentity();

			ArrayList<DXFObject> explosions = bref.explode( mat );
			
			for( DXFObject obj : explosions) {
				// Exploded parts take the bref's layer id.
				obj.setLayerId( bref.getLayerId() );
			}

			// Lines are kept, polylines inside the bref are broken further into lines, and text is
			// kept. Parts of any other type are not carried over.
			ArrayList<DXFLine> lines = new ArrayList<DXFLine>();

			for( DXFObject expObj : explosions )
			{
				expObj.setSelected( false );

				if( expObj instanceof DXFLine )
					lines.add( (DXFLine)expObj );
				else if( expObj instanceof DXFLWPolyLine )
					lines.addAll(  ((DXFLWPolyLine)expObj).explode() );
				else if( expObj instanceof DXFText ) {
					newObjects.add( expObj );
				}
			}

			// add the exploded lines after the text
			newObjects.addAll( lines );

			//Clean up
			bref.destroy( this );
		}
		for( DXFObject obj : selectedObjects )
		{
			if( obj instanceof DXFLWPolyLine )
			{
				newObjects.addAll(  ((DXFLWPolyLine)obj).explode() );
				obj.destroy( this );
			}
		}

		// Iterates backwards so removing an entry does not shift the index of entries not yet
		// visited.
		for( int i = selectedObjects.size() - 1; i >= 0; i-- )
			if( selectedObjects.get( i ).isDeleted() )
				deselectObject( selectedObjects.get( i ) );
		clearBrefSelections();

		// New parts go through the entity rather than straight into dxfObjects.
		for( DXFObject obj : newObjects )
			entity.addDXFObject( obj );

		// If the explosion produced nothing and nothing else remains, this can destroy the entity.
		cleanUp( true );

		paintLocked = false;
	}

	public QTreeNode getQTreeRoot() { return qTreeRoot; }
}
