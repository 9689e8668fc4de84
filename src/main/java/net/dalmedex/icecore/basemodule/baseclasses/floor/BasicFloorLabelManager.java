package net.dalmedex.icecore.basemodule.baseclasses.floor;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.floor.location.GeneralLocationTagDelegate;
import net.dalmedex.icecore.basemodule.baseclasses.floor.location.LabelManagerInterface;
import net.dalmedex.icecore.basemodule.baseclasses.floor.location.LocationTagUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.floor.location.LocationTagable;
import net.dalmedex.icecore.basemodule.util.Flippable;

public class BasicFloorLabelManager extends TransformableEntity implements LabelManagerInterface, Flippable {
	private static final long serialVersionUID = 1L;
	private BasicFloor myFloor = null;
	public static float BASIC_FLOOR_LABEL_MANAGER_SHAPE_EXTENTS = 10f;
	Vector<Ice2DTextNode> gridLabels = new Vector<Ice2DTextNode>();

	public BasicFloorLabelManager(String absIndex, TypeObject aType) {
		super(absIndex, aType);
	}

	public BasicFloorLabelManager(String anID, TypeObject aType, OptionObject anOption) {
		super(anID, aType, anOption);
		// Only this constructor registers the named points. clone() uses it, so clones get them
		// too.
		setupNamedPoints();
	}
	
	public BasicFloorLabelManager(String anID, String aName, TypeObject aType, OptionObject anOption) {
		super(anID,aName, aType, anOption);
	}
	
	public BasicFloorLabelManager(String anID, String aName, TypeObject aType, OptionObject anOption, Point3fWithUndo anOrigin) {
		super(anID, aName, aType, anOption, anOrigin);
	}

	/** 
	 * Clones the BasicFloorLabelManager class.
	 */
	@Override
	public Object clone() {
		BasicFloorLabelManager newBasicFloorLabelManager = buildClone(new BasicFloorLabelManager( getId(), currentType, currentOption ));
		return newBasicFloorLabelManager;
	}

	/**
	 * Copies data from <code>this</code> into <code>BasicFloorLabelManager</code>.
	 * @return the copied FloorLabelManager
	 */
	public BasicFloorLabelManager buildClone( BasicFloorLabelManager newFloorLabelManager ){
		super.buildClone( newFloorLabelManager );
		// The flip state is copied explicitly because buildClone in the superclass does not know
		// about it.
		newFloorLabelManager.isFlipped = isFlipped;
		return newFloorLabelManager;
	}

	public void setupNamedPoints() {

		// X_Plane
		addNamedPoint("X_Plane", new Point3f());


		// Y_Plane
		addNamedPoint("Y_Plane", new Point3f());
	}


	/**
	 * Places the X_Plane and Y_Plane named points along the local axes.
	 */
	@Override
	public void calculateNamedPoints() {
		super.calculateNamedPoints();

		// X_Plane
		getNamedPointLocal( "X_Plane" ).set( BASIC_FLOOR_LABEL_MANAGER_SHAPE_EXTENTS, 0, 0 );
		// Y_Plane
		getNamedPointLocal( "Y_Plane" ).set( 0, BASIC_FLOOR_LABEL_MANAGER_SHAPE_EXTENTS, 0 );
		
	}

	float fontSize = 6;
	
	/**
	 * Aligns the rotation of the label manager with the floor's grid.
	 */
	@Override
	public void calculateLocalSpace() {
		super.calculateLocalSpace();
		
		if(getMyFloor()!=null)
		{
			// The floor's own world rotation is subtracted so the combined rotation matches the
			// grid. For example, grid 30 and floor 10 give a local rotation of 20.
			setRotation(getMyFloor().getGridRotation()-getMyFloor().getRotationWorldSpace());	
		}

	}
	
	/**
	 * Update the state of the entity
	 */
	@Override
	public void solve() {

		if (isModified()) {
			//Modify the current option string
			modifyCurrentOption();

			//Make sure our child type is correct.
			validateChildTypes();
		}

		super.solve();
		
		validateLabelDelegate();

	} // end solve
	
	GeneralLocationTagDelegate delegate = null;
	

	protected void validateLabelDelegate() {
		
		BasicFloor myFloor = getMyFloor();
		
		// Returns before the coordinate lists are cleared, so without a floor the last label
		// positions and delegate stay in place.
		if(myFloor == null)
		{
			return;
		}
		
		// A new delegate is built from the floor's current grid points on every solve, so location
		// IDs follow grid changes.
		delegate = new GeneralLocationTagDelegate(myFloor.getGridPoints(),this);
		
		xPlaneLabelCoordsLocal.clear();
		yPlaneLabelCoordsLocal.clear();
		
		if(delegate != null && myFloor != null)
		{
			ArrayList<Point3f> xCoords = delegate.getxPlaneCoords();
			ArrayList<Point3f> yCoords = delegate.getyPlaneCoords();
			
			float gridSize = myFloor.getGridSize();
			
			if(xCoords != null && xCoords.size() > 0)
			{
				
				// Each label is moved back half a grid cell so it sits between grid lines, not on
				// them. With gridSize 10 and coordinates x = 0, 10, 20, labels land at -5, 5 and
				// 15.
				for(Point3f coord : xCoords)
				{
					Point3f coordLocal = new Point3f(coord.x,coord.y, coord.z);
					coordLocal.x-=gridSize/2.0f;
					xPlaneLabelCoordsLocal.add(coordLocal);
				}
				
				// One extra label is added a full grid cell past the last one to label the final
				// cell. Continuing the example, it lands at 25, giving four labels for three
				// coordinates.
				Point3f last = xPlaneLabelCoordsLocal.lastElement();
				Point3f newLast = new Point3f(last.x,last.y,last.z);
				newLast.x+= gridSize;
				
				xPlaneLabelCoordsLocal.add(newLast);

				
			}
			if(yCoords != null && yCoords.size() > 0)
			{	
				
				// Same half-cell shift as the X axis, applied to y.
				for(Point3f coord : yCoords)
				{
					Point3f coordLocal = new Point3f(coord.x,coord.y, coord.z);
					coordLocal.y-=gridSize/2.0f;
					yPlaneLabelCoordsLocal.add(coordLocal);
				}
				
				
				Point3f last = yPlaneLabelCoordsLocal.lastElement();
				Point3f newLast = new Point3f(last.x,last.y,last.z);
				newLast.y+= gridSize;
				
				
				yPlaneLabelCoordsLocal.add(newLast);

			}
		}
	}

	@Override
	public void modifyCurrentOption() {
		super.modifyCurrentOption();
	}

	/**
	 * Copies the enabled attribute from the floor.
	 */
	private void validateIndicators() {
		BasicFloor myFloor = getMyFloor();
		if(myFloor!=null)
		{
			modifyAttributeValue( "BasicFloorLabelManagerEnabled", myFloor.getAttributeValueAsString("BasicFloorLabelManagerEnabled"));
		}


	}
	
	@Override
	public boolean shouldShowAttribute(String key) {
		// The enabled attribute is hidden on auto floors. It stays visible when there is no floor.
		if(isAutoFloor())
		{
			if("BasicFloorLabelManagerEnabled".equals(key))
			{
				return false;
			}
		}
		
		return true;
	}

	private boolean isAutoFloor()
	{
		BasicFloor myFloor = getMyFloor();
		if(myFloor!=null)
		{
			return myFloor.isAutoFloor();
		}
		return false;
	}

	/**
	 * This method returns the name of the category the attribute belongs in.
	 */
	@Override
	public String getAttributeExplorerCategory() {
		return "Floor Label Manager";
	}
	
	/**
	 * Special behavior for the case where the BasicFloorLabelManager is cut from a solution and pasted into another solution.
	 * Remembers the floor it was cut from and keeps its world-space position.
	 */
	@Override
	public void addToCutSolution(Vector nodes, Vector entities, Solution solution, boolean strict) {
		if(getParentEntity() instanceof BasicFloor)
		{
			// Remembers the floor it came from. This field is separate from getMyFloor(), which
			// looks up the current parent.
			myFloor = (BasicFloor) getParentEntity();
		}
		
		// The world position is read before removeFromParent, because afterwards it would be
		// computed against a different parent.
		Point3f localOriginSpace = getBasePointWorldSpace();
		
		removeFromParent(); //Removes from raw parent, not from any solution we're in at the time.
		// The manager becomes a root entry of the cut solution, and its world position is
		// reapplied as its base point there.
		solution.addToTree( this, -1 );
		
		setBasePoint(localOriginSpace);
		
		
		calculate();
		
	}
	
	
	/**
	 * When added to the main solution, moves the label manager back onto its floor,
	 * converting its world-space origin into the floor's space.
	 */
	@Override
	public void addToSolution(Solution solution) 
	{
		// Only a paste into the main solution with a remembered floor goes back onto that floor.
		// Any other case follows the default behaviour.
		if(solution.isMainSolution && myFloor != null)
		{
			Point3f localOriginSpace = getBasePointWorldSpace();
			
			removeFromParent(); //Removes from raw parent, not from any solution we're in at the time.
			
			// Converts the position from solution space into the remembered floor's space before
			// re-parenting, so the manager keeps its world position.
			Point3f floorSpacePoint = MathUtilities.convertSpaces(localOriginSpace, solution.getEntWorldSpaceMatrix(), myFloor.getEntWorldSpaceMatrix());
			
			myFloor.replaceLabelManager(this);
			
			setBasePoint(floorSpacePoint);
			
			calculate();
		}
		else
		{
			super.addToSolution(solution);
		}
	}

	Vector<Point3f> xPlaneLabelCoordsLocal = new Vector<Point3f>();
	Vector<Point3f> yPlaneLabelCoordsLocal = new Vector<Point3f>();
	protected Font font = new Font( "Tahoma", Font.PLAIN, 3 );

	
	/** 
	 * Draws the grid labels along the X and Y axes.
	 */
	@Override
	public void draw2D( int dirtyType, Ice2DContainer ice2DContainer, SolutionSetting solutionSetting ) {
		if ( isDirty( dirtyType ) ) {
			if(this.draw2D()){
				//Delete the old nodes so we don't just keep making nodes on top of themselves.
				destroyGridLabels2D();

				//Draw xPlaneCoords
				
				if(xPlaneLabelCoordsLocal != null)
				{
					
					// Letters are chosen from an offset based on how many labels there are, plus
					// the label's index.
					int xAlphabeticalTIAOffset = LocationTagUtilities.getAlphabeticalTIAStartOffset(xPlaneLabelCoordsLocal.size());
					
					
					for(int i=0; i < xPlaneLabelCoordsLocal.size(); i++)
					{
						Point3f location = xPlaneLabelCoordsLocal.elementAt(i);

						//Position the label along the X axis.
						Matrix4f pointMatrix = new Matrix4f();
						pointMatrix.setIdentity();

						Matrix4f transformationMatrix = new Matrix4f();
						transformationMatrix.setIdentity();
						// Only the x coordinate is used, so X labels always lie on the manager's
						// own local X axis.
						transformationMatrix.setTranslation( new Vector3f( location.x, 0, 0 ) );

						pointMatrix.mul( getEntWorldSpaceMatrix() );
						pointMatrix.mul( transformationMatrix );

						//Configure the text and add it.
						String text = "";
						// Flipping swaps the schemes. Unflipped, X gets letters and Y gets
						// numbers; flipped, X gets numbers and Y gets letters. Numbers start at 1.
						if(isFlipped())
						{
							text = LocationTagUtilities.getNumericalTIAStandardLabel(i+1, xPlaneLabelCoordsLocal.size());
						}
						else
						{
							text = LocationTagUtilities.getAlphabeticalTIAStandardLabel(xAlphabeticalTIAOffset + i);
						}

						Ice2DTextNode labelNode = new Ice2DTextNode( getLayerName(), this, pointMatrix, text, Color.BLACK, new Point3f() );
						// The derived size of fontSize replaces the base font's size of 3.
						labelNode.setFont( font.deriveFont( fontSize ) );
						gridLabels.add(labelNode);
						ice2DContainer.add( labelNode );
					}
				}
				
				//Draw yPlaneCoords.
				if(yPlaneLabelCoordsLocal != null)
				{
					int yAlphabeticalTIAOffset = LocationTagUtilities.getAlphabeticalTIAStartOffset(yPlaneLabelCoordsLocal.size());
					
					for(int i=0; i < yPlaneLabelCoordsLocal.size(); i++)
					{
						Point3f location = yPlaneLabelCoordsLocal.elementAt(i);

						//Position the label along the Y axis.
						Matrix4f pointMatrix = new Matrix4f();
						pointMatrix.setIdentity();

						Matrix4f transformationMatrix = new Matrix4f();
						transformationMatrix.setIdentity();
						// Only the y coordinate is used, so Y labels always lie on the local Y
						// axis.
						transformationMatrix.setTranslation( new Vector3f( 0, location.y, 0 ) );

						pointMatrix.mul( getEntWorldSpaceMatrix() );
						pointMatrix.mul( transformationMatrix );

						//Configure the text and add it.
						String text = "";
						
						if(isFlipped())
						{
							text = LocationTagUtilities.getAlphabeticalTIAStandardLabel(yAlphabeticalTIAOffset + i);
						}
						else
						{
							text = LocationTagUtilities.getNumericalTIAStandardLabel(i+1, yPlaneLabelCoordsLocal.size());
						}

						Ice2DTextNode labelNode = new Ice2DTextNode( getLayerName(), this, pointMatrix, text, Color.BLACK, new Point3f() );
						labelNode.setFont( font.deriveFont( fontSize ) );
						gridLabels.add(labelNode);
						ice2DContainer.add( labelNode );
					}
				}

			}
		}
		super.draw2D( dirtyType, ice2DContainer, solutionSetting ); //Draw all of my children.
	}
	
	private BasicFloor getMyFloor() {
		return getParent(BasicFloor.class);
	}

	@Override
	public void destroy2D() 
	{
		super.destroy2D();
		destroyGridLabels2D();
	}
	
	@Override
	public void cutFromTree2D()
	{
		super.cutFromTree2D();
		destroyGridLabels2D();
	}

	@Override
	public void setBasePoint(float x, float y, float z) {
		
		// Marks the remembered floor, if any, as modified whenever the base point is set.
		if(myFloor!=null)
		{
			myFloor.setModified(true);
		}
		super.setBasePoint(x, y, z);
	}

	@Override
	public void translateBasePoint(float x, float y, float z,
			boolean relativeToParent) 
	{
		// Moves relative to the parent are ignored, so the manager is not dragged along when its
		// parent moves.
		if(!relativeToParent)
		{
			super.translateBasePoint(x, y, z, relativeToParent);
		}
	}

	/**
	 * The labels are kept out of the auto floor bounds calculation.
	 */
	@Override
	public boolean contributeToAutofloorBounds() {
		return false;
	}

	@Override
	public boolean draw3D()
	{
	  return false;
	}
	
	public boolean isEnabled()
	{
		// The match is case-insensitive. Any other value, including a missing one, counts as
		// disabled.
		if("On".equalsIgnoreCase(getAttributeValueAsString("BasicFloorLabelManagerEnabled")))
		{
			return true;
		}
		
		return false;
	}

	@Override
	public String getEntityFloorLocationID(LocationTagable locationTagable) {
		// Returns an empty ID until a solve has found a floor and built a delegate.
		if(delegate != null)
		{
			return delegate.getLocationLabel(locationTagable);
		}
		return "";
	}

	private void destroyGridLabels2D() {
		if (gridLabels != null) {
			for (Ice2DTextNode gridLabel : gridLabels) {
				if (gridLabel != null) {
					gridLabel.removeFromParent();
					gridLabel = null;
				}
			}
			gridLabels.clear();
		}
	}

	@Override
	public Point3f getPlaneXLocation() {
		return new Point3f(getNamedPointWorld("X_Plane"));
	}
	
	@Override
	public Point3f getPlaneYLocation() {
		return new Point3f(getNamedPointWorld("Y_Plane"));
	}
	
	@Override
	public Point3f getStartLocation() 
	{
		return new Point3f(getBasePointWorldSpace());
	}

	private boolean isFlipped = false;

	@Override
	public void flip() {
		isFlipped = !isFlipped;
		// Marks the entity modified and dirty so the labels are redrawn with the swapped schemes.
		setModified( true );
		this.setJustThisDirty();
	}

	/**
	 * Retrieve the field information from the document and load it into this
	 * class and its superclass fields.
	 *
	 * @param documentRootNode DOM node the contains the XML.
	 * @param undoNode Stores information for the undo sequence
	 */
	@Override
	protected void setFieldInfoFromXML(Node documentRootNode, DefaultMutableTreeNode undoNode, PersistentFileManager.FileReader fileReader) 
	{
		super.setFieldInfoFromXML(documentRootNode, undoNode, fileReader);

		// Files without this element load as unflipped.
		isFlipped = getBooleanValueFromXML("isFlipped", documentRootNode, false);

	}

	/**
	 * Saves the field values of this class and its superclass.
	 */
	@Override
	protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException {

		super.writeXMLFields(writer, fileWriter);

		writer.writeTextElement("isFlipped",  isFlipped+"");

	}

	@Override
	public boolean isFlipped() {
		return isFlipped;
	}
	
	@Override
	public String getDefaultLayerName()
	{
		return "Floor Label Manager";
	}
	
	@Override
	protected boolean needUserTag1OTFAttribute()
	{
		return false;
	}
}
