/*
 * Models a cable running between two linked connection endpoints: the parent CableConnection is
 * one end (c1) and its getConnection() partner is the other (c2). After each solve, the
 * OrthoCableSolver routes a raw world path between the ends, and that path is kept with undo
 * support and saved to XML as text. On validation, the BendRadiusCalculator turns the raw path
 * into the final bent path, which the painter draws in every view and which the length and
 * midpoint code measure. The child solver then fits the cable's length to the nearest length
 * option of a child entity. Previews, selection and picking are passed on to the two connection
 * ends.
 */
package net.dalmedex.catalogs.cableSystem;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.Preview;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.ColorAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.icelib.warnings.WarningReason4008;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Ray;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.catalogs.cableSystem.utils.BendRadiusCalculator;
import net.dalmedex.catalogs.cableSystem.utils.CablePainter;
import net.dalmedex.catalogs.cableSystem.utils.CableStampAssistant;
import net.dalmedex.catalogs.cableSystem.utils.OrthoCablePreviewer;
import net.dalmedex.catalogs.cableSystem.utils.OrthoCableSolver;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.IPath;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.entitypainting.EntityPaintable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.xith3d.scenegraph.Group;

public class Cable extends TransformableTriggerUser implements IPath
{
	
	protected static final String CABLE2D_COLOR = "Cable2DColor";
	protected static final String CABLE2D_COLOR_STATIC = "Cable2DColor_Static";
	protected static final String CABLECAD_COLOR_STATIC = "CableCADColor_Static";
	protected static final String CABLE_TYPE = "Cable_Type";
	
	private static final String CABLE_DIAMETER_VISIBLE = "Cable_Diameter_Visible";
	private static final String CABLE_DIAMETER = "Cable_Diameter";
	public static final float CABLE_LENGTH_OVERAGE = 1.0f;

	/**
	 * Null when a length option at least as long as the cable was found; otherwise holds the
	 * greatest option value that was applied instead (see ensureLengthNotExceeded).
	 */
	private String maxLength = null;
	
	public static final String CABLE_QUANTITY = "Cable_Quantity";
	private Ice2DTextNode cableLabel = null;
	/**
	 * Only destroyCad reads this label, clearing it after scheduling its removal.
	 */
	private ICadTextNode cadCableLabel = null;;
	
	/**	the solver that handles computation of coordinate points for a cable that is begin dragged around */
	protected OrthoCableSolver solver = null;
	
	/**
	 * Owns the final drawn path; it is recomputed from worldPath in
	 * validateAfterModifyCurrentOptionAndValidateChildTypes, and every draw, length, midpoint and
	 * paintable call reads it through getPath().
	 */
	protected BendRadiusCalculator bendRadiusCalculator = new BendRadiusCalculator();

	public static final String RETAIN_CABLE_ANGLES_ON_MOVE_ATTRIBUTE = "Retain_Cable_Angles_On_Con_Drag";
	
	/**
	 * Painter of the entity this one was cloned from; previews use it in place of the own painter
	 * until afterSolve or collectPreviews sets it back to null.
	 */
	private CablePainter clonedFromPainter;
	
	private CablePainter painter = new CablePainter(this);
	
	/**
	 * Undo-tracked copies of the solver's previous end points, filled after each solve and pushed
	 * back into the solver by rebuildMyFields.
	 */
	private Point3fWithUndo previousC1, previousC2;

	/**
	 * the path that this cable follows in 3D space.  The order of the points is
	 * from c1 to c2.
	 */
	private VectorWithUndo<Point3f> worldPath;

	public static final String CABLE_BEND_ARC_DEPTH_ATTRIBUTE_ID = "Cable_Bend_Arc_Depth";
	
	
	
	public Cable( String id, TypeObject lwType, OptionObject currentOption )
	{
		super( id, lwType, currentOption );
		// The solver is built through an overridable factory so subclasses can supply their own
		// solver.
		solver = buildCableSolver();
	}
	
	protected OrthoCableSolver buildCableSolver()
	{
		return new OrthoCableSolver();
	}
	
	@Override
	public Object clone()
	{
		return buildClone( new Cable( getId(), currentType, currentOption ) );
	}

	@Override
	public EntityObject frameClone(EntityObject destinationObject)
	{
		return buildFrameClone( new Cable( getId(), getCurrentType(), getCurrentOption() ), destinationObject );
	}

	public EntityObject buildClone( Cable clone )
	{
		// The clone gets a deep copy of the path (new Point3f per point), so moving the clone's
		// points leaves this cable's path untouched.
		clone.clonedFromPainter = painter;
		clone.worldPath = new VectorWithUndo();
		clonePath(clone.worldPath);
		
		//need to set previousC1 and previousC2 on the clone's solver
		if (solver.getPreviousC1() != null)
			clone.solver.setPreviousC1(new Point3f(solver.getPreviousC1()));
		if (solver.getPreviousC2() != null)
			clone.solver.setPreviousC2(new Point3f(solver.getPreviousC2()));
		
		return super.buildClone( clone );
	}
	
	/**
	 * method which clones this path data to the passed in path.
	 * 
	 * @param pathToClone
	 * @return pathToClone - cloned path or passed in pathToClone 
	 */
	@Override
	public List<Point3f> clonePath(List<Point3f> pathToClone)
	{
		// Adds copies rather than the stored points, appending to whatever the list already holds;
		// with no path or a null list nothing is added.
		if (worldPath != null && pathToClone != null)
			for (Point3f pt : worldPath)
				pathToClone.add(new Point3f(pt));
		
		return pathToClone;
	}
	
	@Override
	protected void writeXMLFields( XMLWriter xmlWriter, PersistentFileManager.FileWriter fileWriter ) throws IOException
	{
		super.writeXMLFields( xmlWriter, fileWriter );
		savePath( xmlWriter );
	}

	protected void savePath( XMLWriter xmlWriter ) throws IOException
	{
		// Each point becomes one "x,y,z" line, e.g. (1.0, 2.5, 0.0) gives "1.0,2.5,0.0", and an
		// empty or missing path is written as an empty element.
		StringBuffer pathData = new StringBuffer();
		if (worldPath != null)
			for (Point3f point : worldPath)
				pathData.append( point.x + "," + point.y + "," + point.z + "\n" );
		xmlWriter.writeTextElement( "worldPath", pathData.toString() );
	}

	@Override
	protected void setFieldInfoFromXML( Node xmlRoot, DefaultMutableTreeNode errorSpot, PersistentFileManager.FileReader fileReader )
	{
		super.setFieldInfoFromXML( xmlRoot, errorSpot, fileReader );
		loadPath( xmlRoot, errorSpot );
	}

	protected void loadPath( Node xmlRoot, DefaultMutableTreeNode errorSpot )
	{
		// Reads back the line format written by savePath; missing text defaults to "", whose
		// single empty entry splits to one part and is skipped.
		String[] pointEntries = getStringValueFromXML( "worldPath", xmlRoot, "" ).split( "\n" );
		for (String entry : pointEntries)
		{
			String[] coordinates = entry.split( "," );
			// Only lines with exactly three parts become points, so worldPath stays null if none
			// qualify; a part that is not a number makes parseFloat throw NumberFormatException.
			if (coordinates.length == 3)
			{
				if (worldPath == null)
					worldPath = new VectorWithUndo<Point3f>();
				worldPath.add( new Point3f( Float.parseFloat( coordinates[0] ), Float.parseFloat( coordinates[1] ), Float.parseFloat( coordinates[2] ) ) );
			}
		}
	}
	
	public CablePainter getPainter()
	{
		return painter;
	}
	
	@Override
	public void draw2D(int drawIndex, Ice2DContainer layer, SolutionSetting solution) 
	{
		// Repaints only when the draw index is dirty; clearing the dirty flag is left to the
		// superclass call that follows.
		if (isDirty( drawIndex ))
			painter.draw2D( drawIndex, layer, bendRadiusCalculator.getPath() );
		super.draw2D(drawIndex, layer, solution);
	}

	@Override
	public void draw3D(Group layer, int drawIndex)
	{
		if (isDirty( drawIndex ))
		{
			// 3D repaint applies transparency again afterwards, then clears the dirty flag here,
			// since there is no super.draw3D call to do it.
			painter.draw3D( layer, bendRadiusCalculator.getPath() );
			reload3DTransparencySettings();
			setNotDirty( drawIndex );
		}
	}
	
	@Override
	public void set3DLayer(String layer, int zOrder) {
		// The painter's geometry follows the entity's layer, so only a change aimed at this
		// cable's layer name (ignoring case) reaches it.
		if(getLayerName().equalsIgnoreCase(layer)){
			painter.set3DLayer(zOrder);
		}
		
		super.set3DLayer(layer, zOrder);
	}
	
	@Override
	public void set3DTransparency(String layer, float value) {
		if(getLayerName().equalsIgnoreCase(layer)){
			painter.set3DTransparency( value );
		}
		
		super.set3DTransparency( layer, value );
	}

	@Override
	public void drawCad(ICadTreeNode layerNode, int drawIndex) {
		if (isDirty( drawIndex ))
			painter.drawCad( getMyCadLayerNode( layerNode ), bendRadiusCalculator.getPath() );
		
		super.drawCad(layerNode, drawIndex);
	}

	
	
	@Override
	public void drawIceCadDotNet(final int drawIndex, final IceCadNodeContainer contextNodeContainer, IceCadIceApp app) {
	
		// Delegates are drawn first, then the path if dirty, then warnings, and children only when
		// the CAD plan should be drawn.
		drawIceCadDelegates( drawIndex, contextNodeContainer, app );
		
		if (isDirty( drawIndex ))
			painter.drawIceCadDotNet( contextNodeContainer, bendRadiusCalculator.getPath(), getCadLayer(contextNodeContainer, true) );

		drawIceCadWarningDotNet ( contextNodeContainer );

		if (shouldDrawCadPlan())
			drawChildrenIceCadDotNet( drawIndex, contextNodeContainer, app );
}

	@Override
	public void cutFromTree2D() {
		painter.destroy2D();
		if(cableLabel != null) {
			cableLabel.removeFromParent();
		}
		super.cutFromTree2D();
	}
	
	@Override
	public void destroy3D() {
		painter.destroy3D();
		super.destroy3D();
	}

	@Override
	public void destroyCad() {
		painter.destroyCad();
		
		if (cadCableLabel != null) {
			// Schedules the label's removal through the CAD node and drops the reference so it is
			// not scheduled twice.
			cadCableLabel.setScheduledAction( 1 );
			cadCableLabel = null;
		}
		
		super.destroyCad();
	}
	
	@Override
	public void finalDestroyCad()
	{
		painter.destroyCad();
		super.finalDestroyCad();
	}

	@Override
	protected void drawGVTPlan(int drawIndex, Ice2DContainer layer) {}

	@Override
	protected void drawLightGVTPlan(int drawIndex, Ice2DContainer layer) {}

	@Override
	public void drawPlanDetailGVTNode(Ice2DContainer contextPlanLayer) {}

	@Override
	public boolean drawCAD() 
	{
		return false;
	}

	@Override
	@Deprecated
	public void solve() {/* do nothing */}
	
	@Override
	public void afterSolve( Collection<EntityObject> childrenAdded ) 
	{
		super.afterSolve( childrenAdded );
		// Once a solve runs, previews stop using the source painter inherited from a clone.
		clonedFromPainter = null;
		CableConnection c1 = getParent( CableConnection.class );
		if (c1 != null)
		{
			CableConnection c2 = c1.getConnection();
			// The path is solved on a copy, so worldPath changes only through setWorldPath after
			// the solver has finished.
			if (solver.needsSolve( c1, c2 ))
			{
				List<Point3f> path = clonePath(new ArrayList<Point3f>());
				solver.solve( c1, c2, path, retainCableAnglesOnConnectorShift() );
				// Records the solver's previous end points in undo-tracked fields before the new
				// path is stored, so an undo restores both together.
				setPreviousConnectionUndoPoints();
				setWorldPath( path );
				setModified( true );
			}
		}
		super.solve();
		// When the far end rejects this cable's type, the near connection is reported as an added
		// child.
		if (! hasValidC2() && c1 != null)
			childrenAdded.add( c1 );
	}
	
	public boolean hasValidC2()
	{
		// Returns false only when the source type is known, both ends pass
		// validateConnectionEndParent, and c2's option type list lacks the source type; every
		// other case counts as valid.
		if (lwTypeCreatedFrom != null)
		{
			CableConnection c1 = getParent( CableConnection.class );
			if (c1 != null && c1.validateConnectionEndParent())
			{
				CableConnection c2 = c1.getConnection();
				if (c2 != null && c2.validateConnectionEndParent())
					return c2.getCurrentOption().getTypeList().contains( lwTypeCreatedFrom );
			}
		}
		return true;
	}
	
	protected void setPreviousConnectionUndoPoints()
	{
		Point3f previousC1 = solver.getPreviousC1();
		if (previousC1 != null)
		{
			// An existing undo point is updated in place through set so the change is recorded,
			// rather than replaced by a new object.
			if (this.previousC1 == null)
				this.previousC1 = new Point3fWithUndo( previousC1 );
			else
				this.previousC1.set( previousC1.x, previousC1.y, previousC1.z );
		}
		Point3f previousC2 = solver.getPreviousC2();
		if (previousC2 != null)
		{
			if (this.previousC2 == null)
				this.previousC2 = new Point3fWithUndo( previousC2 );
			else
				this.previousC2.set( previousC2.x, previousC2.y, previousC2.z );				
		}		
	}
	
//get the points that define the cable path
//the problem is that  the initial solve uses the points provided for the slides.
//on resume, the slide /connector combo has been moved, meaning the initial step does not work
//we have the same combination of slides and connectors and we need to get them in the right order
//so that the c1 and c2 are right.
//how to get the connector and slide pair in order?? level down for each CableConnection and get its parent  
//ugly, but it will work.!!
//so, we need to know c1 and c2 (CableConnections)
//but then, we need the offsets c1 and c2 points.
//grab these from the solver!!
//ok, do not solve, just set parameters for solving in a resume
	@Override
	protected void rebuildMyFields() {
		// Runs after the superclass rebuild so the restored undo points can be handed to the
		// solver without running a solve; copies keep the solver from sharing the undo objects.
		super.rebuildMyFields();
		if (previousC1 != null)
			solver.setPreviousC1(new Point3f(previousC1.getCopyPoint()));
		if (previousC2 != null)
			solver.setPreviousC2(new Point3f(previousC2.getCopyPoint()));
	}
	
	@Override
	protected void validateAfterModifyCurrentOptionAndValidateChildTypes() 
	{
		super.validateAfterModifyCurrentOptionAndValidateChildTypes();

		CableConnection c1 = getParent( CableConnection.class );
		if (c1 != null)
		{
			CableConnection c2 = c1.getConnection();
			// Turns the raw world path into the bent final path using the bend radius, minimum
			// straight length, natural curve distance and arc depth attributes; without a parent
			// connection the old final path stays.
			bendRadiusCalculator.calculatePath( c1, c2, worldPath, getBendRadius(), getMinStraightLength(), getNaturalCurveDistance(), getCableBendArcDepth() );
		}
	}
	
	@Override
	protected ChildSolver createChildSolver() {
		return new ChildSolver( this )
		{
			@Override
			public void processChildren()
			{
				// Fitting the length child runs before the other children are processed, so they
				// see the length option already applied.
				validateCableLength();
				super.processChildren();
			}
		};
	}
	/**
	 * get this cable's length based on the bendRaidusCalculator path 
	 * @return
	 */
	public float getCableLength()
	{
		return getCableLength(bendRadiusCalculator.getPath());
	}
	
	/**
	 * get the cable length based on a passed in path list
	 * @param path
	 * @return
	 */
	public static float getCableLength(List<Point3f> path)
	{
		// Sums the straight segment distances between consecutive points, e.g.
		// (0,0,0),(3,4,0),(3,4,12) gives 5 + 12 = 17; a null, empty or one-point path gives 0.
		float length = 0;
		
		if (path != null)
		{
			Point3f previousPoint = null;
			for (Point3f point : path)
			{
				if (previousPoint != null)
					length += point.distance( previousPoint );
				previousPoint = point;
			}
		}
		
		return length;
	}

	@Override
	public void handleWarnings()
	{
		super.handleWarnings();
		
		// Bend radius warnings are on unless the Show_Bend_Radius_Warnings attribute exists and is
		// false.
		if (showBendRadiusWarnings())
			WarningReason4008.addRequiredWarning( this, bendRadiusCalculator );
	}

	public float getCableLengthPlusConnectionSizes()
	{
		// Adds the X dimension of each connection end to the path length, e.g. path 100 with ends
		// 2 and 3 gives 105.
		float length = getCableLength();
		CableConnection c1 = getParent( CableConnection.class );
		if (c1 != null)
		{
			CableConnection c2 = c1.getConnection();
			if (c1 != null)
				length += c1.getXDimension();
			if (c2 != null)
				length += c2.getXDimension();
		}
		return length;
	}
	
	@Override
	public void collectPreviews( ArrayList<Preview> previewers, Render2D planRender, Render3D render3D ) 
	{
		CableConnection c1 = null;
		CableConnection c2 = null;
		c1 = getParent( CableConnection.class );
		if (c1 != null)
		{
			// A previewer is built only when both ends exist; clonedFromPainter is cleared after
			// it is built, so that preview may still use the source painter.
			c2 = c1.getConnection();
			if (c2 != null)
				previewers.add( buildPreviewer( c1, c2, planRender, render3D ) );
		}
		clonedFromPainter = null;
		super.collectPreviews( previewers, planRender, render3D );
	}
	
	public OrthoCablePreviewer buildPreviewer( CableConnection c1, CableConnection c2, Render2D planRender, Render3D render3D )
	{
		// Gives the previewer a copy of the path so dragging in the preview does not change
		// worldPath.
		return new OrthoCablePreviewer( (clonedFromPainter == null) ? painter : clonedFromPainter, c1, c2, clonePath(new ArrayList<Point3f>()), getBendRadius(), getMinStraightLength(), getNaturalCurveDistance(), planRender, render3D, retainCableAnglesOnConnectorShift(), getCableBendArcDepth() );
	}
	
	private OrthoCablePreviewer buildPreviewerWithCustomList( CableConnection c1, CableConnection c2, Render2D planRender, List<Point3f> path, Render3D render3D )
	{
		return new OrthoCablePreviewer( (clonedFromPainter == null) ? painter : clonedFromPainter, c1, c2, path, getBendRadius(), getMinStraightLength(), getNaturalCurveDistance(), planRender, render3D, retainCableAnglesOnConnectorShift(), getCableBendArcDepth() );
	}
	
	public Preview getCustomPreviewer( Render2D planRender, Render3D render3D, List<Point3f> path )
	{
		CableConnection c1 = null;
		CableConnection c2 = null;
		c1 = getParent( CableConnection.class );
		if (c1 != null)
		{
			// Unlike collectPreviews, c2 may be null here and is still handed to the previewer.
			c2 = c1.getConnection();
			return buildPreviewerWithCustomList( c1, c2, planRender, path, render3D );
		}
		return null;
	}
	
	@Override 
	public void setSelected( boolean select, Solution solution )
	{
		// Selection spreads to both connection ends, and each end is told only when its state
		// differs from the requested one.
		normalSetSelected( select, solution );
		CableConnection p1 = getParent( CableConnection.class );
		if (p1 != null)
		{
			if (p1.isSelected() != select)
				p1.setSelected( select, solution );
			CableConnection c2 = p1.getConnection();
			if (c2 != null && c2.isSelected() != select)
				c2.setSelected( select, solution );
		}
	}
	
	public void normalSetSelected( boolean select, Solution solution )
	{
		super.setSelected( select, solution );
	}
	
	@Override
	public void addEntityForPickInCube( Set<Selectable> entityList )
	{
		// Picking a cable picks its connection ends instead; only a cable with no parent
		// connection adds itself through the superclass.
		CableConnection p1 = getParent( CableConnection.class );
		if (p1 != null)
		{
			entityList.add( p1 );
			CableConnection c2 = p1.getConnection();
			if (c2 != null)
				entityList.add( c2 );
		}
		else
			super.addEntityForPickInCube( entityList );
	}
	
	public void connectionSelectionChanged()
	{
		painter.handlePathSelection();
	}

	@Override
	public boolean touch( Ray ray )
	{
		// The cable counts as touched unless the ray's base point lies within 10 units in the XY
		// plane of either end's connection point, Z being ignored.
		boolean btouch = true;
		
		CableConnection c1 = getParent( CableConnection.class );
		if (c1 != null)
		{
			Point3f c1Point = c1.getWorldConnectionPoint();
			CableConnection c2 = c1.getConnection();
			if (c2 != null)
			{
				Point3f c2Point = c2.getWorldConnectionPoint();
				Point3f rayPoint = new Point3f( ray.getBasePoint().x, ray.getBasePoint().y, 0f );
				Point3f c1Point2d = new Point3f( c1Point.x, c1Point.y, 0f );
				Point3f c2Point2d = new Point3f( c2Point.x, c2Point.y, 0f );
				if (c1Point2d.distance( rayPoint ) < 10 || c2Point2d.distance( rayPoint ) < 10)
					btouch = false;
			}
		}
		
		return btouch;
	}
	
	@Override
	public void setWorldPath( List<Point3f> path )
	{
		// Replaces the contents of the existing undo vector instead of swapping the object, so the
		// change is recorded in undo.
		if (worldPath != null)
		{
			worldPath.clear();
			worldPath.addAll( path );
		}
		else
			worldPath = new VectorWithUndo<Point3f>( path );
	}
	
	public List<Point3f> getWorldPath()
	{
		return worldPath;
	}
	
	public List<Point3f> getFinalPath()
	{
		return bendRadiusCalculator.getPath();
	}

	protected <E> List<E> getConnectionsByClass( Class<E> classToLookFor )
	{
		// Returns at most two entries, the parent connection first and then its partner, each only
		// if it is an instance of the requested class; the unchecked cast is guarded by
		// isAssignableFrom.
		List<E> connections = new ArrayList<E>();
		CableConnection list = getParent( CableConnection.class );
		if (list != null)
		{
			if (classToLookFor.isAssignableFrom( list.getClass() ))
				connections.add( (E) list );
			list = list.getConnection();
			if (list != null && classToLookFor.isAssignableFrom( list.getClass() ))
				connections.add( (E) list );
		}
		return connections;
	}

	public Color get2DColor()
	{
		// Falls back to red when neither colour attribute id is present.
		ColorAttribute attribute = (ColorAttribute) getAttributeObject( CABLE2D_COLOR_STATIC, CABLE2D_COLOR );
		if (attribute != null)
			return attribute.getColor();
		else
			return Color.RED;
	}

	public Integer get2DCadColor()
	{
		IntegerAttribute attribute = (IntegerAttribute) getAttributeObject( CABLECAD_COLOR_STATIC );
		if (attribute != null)
			return attribute.getCurrentValue();
		return null;
	}
	
	public Float getMinStraightLength()
	{
		FloatAttribute attribute = (FloatAttribute) getAttributeObject( "Min_Straight_Distance" );
		if (attribute != null)
			return attribute.getCurrentValue();
		return null;
	}
	
	public Float getBendRadius()
	{
		FloatAttribute attribute = (FloatAttribute) getAttributeObject( "Bend_Radius_Visible", "Bend_Radius" );
		// Returns null when the bend radius attribute is missing or Bend_Applied_To_Path is false
		// (default true), and that null is passed straight to the calculator and previewers.
		boolean isActive = getAttributeValueAsBoolean( "Bend_Applied_To_Path", true );
		if (attribute != null && isActive)
			return attribute.getCurrentValue();
		return null;
	}
	
	public Float getNaturalCurveDistance()
	{
		FloatAttribute attribute = (FloatAttribute) getAttributeObject( "Natrual_Curve_Distance" );
		if (attribute != null)
			return attribute.getCurrentValue();
		return null;
	}

	public boolean showBendRadiusWarnings()
	{
		BooleanAttribute attribute = (BooleanAttribute) getAttributeObject( "Show_Bend_Radius_Warnings" );
		if (attribute != null)
			return attribute.getCurrentValue();
		return true;
	}
	
	public float getCableDiameter()
	{
		// Prefers Cable_Diameter, then Cable_Diameter_Visible, then a default of 1.
		FloatAttribute diaAttribute = (FloatAttribute) getAttributeObject( CABLE_DIAMETER );
		
		if(diaAttribute != null){
			return diaAttribute.getCurrentValue();
		}
		
		FloatAttribute visibleDia = (FloatAttribute) getAttributeObject( CABLE_DIAMETER_VISIBLE );
		
		if(visibleDia != null){
			return visibleDia.getCurrentValue();
		}
		
		return 1; 
	}
	
	
	/**
	 * method which returns the appropriate painting diameter based on if 
	 * there is just one cable or multiple cables bundled together 
	 * @return
	 */
	public float getPaintingDiameter()
	{
		// For one cable this returns half the diameter; otherwise it sizes rings of cables around
		// a centre cable.
		float quantity = getCableBundleQuantity();
		float diaToBeUsed = getCableDiameter()/2;
		
		if(quantity != 1){
			float length= 0;
			float radius= 0;
			int pts= 0;
			
			
			// Each pass adds one ring of width 2r, and the step counts how many cables that ring
			// holds, round(PI / asin(r / ringDistance)); e.g. ring 1 gives PI/asin(0.5) = 6, so
			// loop goes 1 to 7, and ring 2 gives round(12.4) = 12, so loop goes 7 to 19.
			for(int loop= 1; loop < quantity; loop += Math.round((float) Math.PI/(float) Math.asin(diaToBeUsed/length))){
				length += diaToBeUsed * 2;
			}
			
			// Worked example with diameter 1 (r = 0.5): quantity 4 stops after one ring, length 1,
			// result (0.5 + 1) * 2 = 3; quantity 10 needs two rings, length 2, result 5.
			diaToBeUsed = (diaToBeUsed + length) * 2;
		}
		
		return diaToBeUsed;
	}
	
	/**
	 * method which returns the quantity of cables for planview 
	 * @return
	 */
	public float getCableBundleQuantity()
	{
		return getAttributeValueAsFloat( CABLE_QUANTITY, 1 );
	}
	
	@Override
	public Collection<EntityPaintable> getEntityPaintables()
	{
		return painter.getEntityPaintables( getLayerName(), bendRadiusCalculator.getPath() );
	}

	/** Never use Plot GVT */
	@Override
	public boolean usePlotGVT()
	{
		return false;
	}
	
	protected void validateCableLength()
	{
		// Adds the fixed overage of 1.0 to the length with connections before choosing a length
		// option.
		maxLength = ensureLengthNotExceeded(getCableLengthPlusConnectionSizes() + CABLE_LENGTH_OVERAGE, this);
	}
	
	private static String ensureLengthNotExceeded(float length, Cable cable)
	{
		String rval = null;
		// The cable attribute names which attribute a child must carry to be the length child; the
		// first child found with that key is used.
		String lengthChildAttribute = cable.getAttributeValueAsString( "Cable_Length_Child_Indicator" );
		TypeableEntity lookForLengthChild = findLengthChild( lengthChildAttribute, cable );
		if (lookForLengthChild != null)
		{
			float nearestIncrement = Float.MAX_VALUE;
			String nearestIncrementValue = null;
			String greatestLengthValue = null;
			OptionObject currentOption = lookForLengthChild.getCurrentOption();
			for (OptionObject option : lookForLengthChild.getPossibleOptions())
			{
				String value = option.getAttributeValueAsString( "Option_Indicator" );
				if (value != null)
				{
					// An option is considered when it is available, or every option is considered
					// when the current option itself is unavailable.
					if (option.isAvailable() || ! currentOption.isAvailable())
					{
						float valueAsFloat = Float.parseFloat( value );
						// Option values are scaled by 12, and a scaled value of exactly 12 is
						// treated as 16, e.g. "1" counts as 16 and "2" as 24.
						valueAsFloat *= 12;
						if (valueAsFloat == 12)
							valueAsFloat = 16;
						// Picks the smallest scaled value not shorter than the needed length, e.g.
						// needed 20 with options "1" (16), "2" (24), "3" (36) picks "2".
						if (valueAsFloat >= length)
						{
							float delta = valueAsFloat - length;
							if (delta < nearestIncrement)
							{
								nearestIncrement = delta;
								nearestIncrementValue = value;
							}
						}
						// The greatest value is tracked on the unscaled numbers and serves as the
						// fallback when no option is long enough.
						if (greatestLengthValue == null || Float.parseFloat( value ) > Float.parseFloat( greatestLengthValue ))
							greatestLengthValue = value;
					}
				}
			}
			if (nearestIncrementValue != null)
			{
				lookForLengthChild.applyChangesForAttribute( lengthChildAttribute, nearestIncrementValue );
				rval = null;
			}
			else
			{
				// No option is long enough, so the longest one is applied and its value returned,
				// which validateCableLength stores in maxLength.
				lookForLengthChild.applyChangesForAttribute( lengthChildAttribute, greatestLengthValue );
				rval = greatestLengthValue;
			}
		}
		return rval;
	}
	
	private static TypeableEntity findLengthChild( String valueToLookFor, Cable cable )
	{
		for (TypeableEntity entity : cable.getChildrenByClass( TypeableEntity.class, false, true ))
		{
			if (entity.containsAttributeKey( valueToLookFor ))
				return entity;
		}
		return null;
	}

	public String getMaxLength()
	{
		return maxLength;
	}

	@Override
	public String getPropertyEditorCategoryDefault() {
		return "Cable Properties";
	}

	@Override
	public String getDescription() {
		String desc = getAttributeValueAsString("Description");
		if (desc == null || desc.length() == 0) desc = super.getDescription();
		return desc;
	}

	@Override
	public void applyChangesFromEditor(String oldAttributeId,
			PossibleValue currentOption,
			Collection<PossibleValue> possibleValues,
			Collection<String> addedAttributeIds, String oldLastAttributeId) {
		
		// Quantity and diameter feed getPaintingDiameter; changing either marks each
		// GeneralSnapSet of the main solution as modified before the usual editor handling.
		if (oldAttributeId.equals(Cable.CABLE_QUANTITY) || oldAttributeId.equals(Cable.CABLE_DIAMETER) || oldAttributeId.equals(Cable.CABLE_DIAMETER_VISIBLE))	
		{
			Solution currentSolution = getSolution();
			// mark all snap sets of the main solution as modified
			if (currentSolution != null && currentSolution.isMainSolution())
			{
				List<GeneralSnapSet> snapSets = currentSolution.getChildrenByClass(GeneralSnapSet.class, false, false);
				for (GeneralSnapSet snapSet : snapSets) snapSet.setModified(true);
			}
		}
		super.applyChangesFromEditor(oldAttributeId, currentOption, possibleValues, addedAttributeIds, oldLastAttributeId);
	}

	@Override
	public boolean isElectricalComponent() {
		return true;
	}


	public Point3f getCableMidPoint()
	{
		// Walks the final path adding segment lengths until half the total is passed, then places
		// the point on that segment by the overshoot, e.g. segments 4 then 6 (total 10) overshoot
		// by 10 - 5 = 5 on the second segment.
		float length = getCableLength();
		Point3f midPoint = new Point3f();
		float currentLength = 0f;
		Point3f lastPoint = null;
		// If the path is empty, has one point or has zero length, the loop never passes the half
		// and the origin (0,0,0) is returned.
		for (Point3f point : getFinalPath())
		{
			if (lastPoint != null)
			{
				currentLength += point.distance( lastPoint );
				if (currentLength > (length / 2f))
				{
					midPoint = MathUtilities.getPointAlongVector( currentLength - (length / 2f), point, lastPoint );
					break;
				}
			}
			lastPoint = point;
		}
		return midPoint;
	}

	
	/**
	 * method for returning the cable solver
	 * @return
	 */
	public OrthoCableSolver getCableSolver(){
		return this.solver;
	}
	
	public boolean disregardDesiredLength()
	{
		// True when either connection end has DisregardDesiredLength set; a missing attribute
		// counts as false.
		for (CableConnection connection : getConnectionsByClass( CableConnection.class ))
		{
			if (connection.getAttributeValueAsBoolean( "DisregardDesiredLength", false ))
				return true;
		}
		return false;
	}
	
	@Override
	public DrawMode[] getInsertionTypes()
	{
		// Drawing is offered only inside a cable solution; elsewhere the cable can only be
		// stamped.
		return CableStampAssistant.isCableSolution( getSolution() ) ? new DrawMode[] { DrawMode.DRAW, DrawMode.STAMP } : new DrawMode[] { DrawMode.STAMP }; 
	}
	
	public boolean retainCableAnglesOnConnectorShift()
	{
		return getAttributeValueAsBoolean( RETAIN_CABLE_ANGLES_ON_MOVE_ATTRIBUTE, true );
	}
	
	public int getCableBendArcDepth()
	{
		// A missing or zero arc depth attribute falls back to a depth of 2.
		int result = getAttributeValueAsInt( CABLE_BEND_ARC_DEPTH_ATTRIBUTE_ID );
		if (result == 0)
			result = 2;
		return result;
	}
	
	public boolean wantsLongWhip()
	{
		return false;
	}

	@Override
	public Preview getPreviewer(Render2D render2D, Render3D render3D, List<Point3f> specialGuidesList) {
		return getCustomPreviewer(render2D, render3D, specialGuidesList);
	}

	@Override
	public ArrayList<String> getSnapIds() {
		ArrayList<String> rval = new ArrayList<String>();
		rval.add( "SnapLine" );
		rval.add( "cableSnaps" );
		return rval;
	}

	@Override
	public void handlePreEdit() 
	{
	}

	/**
	 * this class needs to provide, first and last points from c1 and c2.
	 * these points are used to draw the bend radius curve at the end of the path.
	 * last point will be swapped with the bend radius calculation curve points - only last point is swapped!!! 
	 */
	@Override
	public void addExtraPointsForOrtho(List<Point3f> currentPath) 
	{
		CableConnection c1 = getParent( CableConnection.class );
		if (c1 != null)
		{
			//add c1 point at front of passed in list
			currentPath.add(0, c1.getWorldConnectionPoint());
			
			CableConnection c2 = c1.getConnection();
			if (c2 != null)
			{
				//add c2 point just before the last point of the passed in list
				Point3f endPoint = c2.getWorldConnectionPoint();
				// Index is taken after c1 was inserted, so it is never negative; if the list was
				// empty, c2 ends up in front of c1.
				currentPath.add(currentPath.size()-1, endPoint);
			}
		}
	}

	
	public CablePainter getCablePainter()
	{
		return painter;
	}

	/**
	 * Returns <code>true</code> if this cable is "tubing".
	 */
	public boolean isTubing()
	{
		return false;
	}
	
	/**
	 * Returns <code>true</code> if the path of this entity should be
	 * painted using a dashed line in 2D plan view.
	 */
	public boolean shouldDrawDashedLine()
	{
		return false;
	}

	
}
