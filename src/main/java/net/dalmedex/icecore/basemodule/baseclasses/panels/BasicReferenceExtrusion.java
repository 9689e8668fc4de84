package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.Color;
import java.util.Collection;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.SingularMatrixException;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLineNode;
import net.lanmerex.icebox.ice3dviewer.Cross3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.AdjustmentValue;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.interfaces.panels.ReferenceLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;

/**
 * This class is a subclass of BasicExtrusion.
 * It provides a reference line whose ends are pulled back by the start and end extrusions of the parent.
 */
public class BasicReferenceExtrusion extends BasicExtrusion implements ReferenceLineInterface
{
	/**
	 * The static logger for the object
	 */
	private static Logger logger = Logger.getLogger(BasicReferenceExtrusion.class);	
	/**
	 * The line that will show the reference line
	 */
	private Ice2DLineNode refLineNode; 
	/**
	 * The line that will show the extrusion line
	 */
	private Ice2DLineNode extLineNode; 
	/**
	 * The line that will show the stick line
	 */
	private Ice2DLineNode stickLineNode; 
	
	/**
	 * 
	 * @param idIn the id for the entity
	 * @param typeIn the base type object for the entity
	 * @param optionIn the base option object for the entity
	 */
	public BasicReferenceExtrusion(String idIn, TypeObject typeIn, OptionObject optionIn) 
	{
	    super(idIn, typeIn, optionIn);
	}
	
	/**
	 * 
	 * @param clone that will be copied.
	 * @return the finished clone
	 */
	public BasicReferenceExtrusion buildClone(BasicReferenceExtrusion clone)
	{
	    // The private debug line nodes are not copied, so a clone builds its own on its first
	    // debug draw.
	    super.buildClone(clone);
	    return clone;
	}

	/**
	 * Add and default set in all of the named points for this entity
	 */
	public void setupNamedPoints()
	{
	    super.setupNamedPoints();
	    // Both points are added after super so the parent's named points exist first. They are
	    // recalculated in calculateNamedPoints.
	    addNamedPoint("extStartPointNoPullBack", new Point3f());
	    addNamedPoint("extEndPointNoPullBack", new Point3f());
	    addNamedPoint("CADELP5", new Point3f(0,0,0));
	}
	
	/**
	 * Add and default set in all of the named scales for this entity
	 */
	protected void setupNamedScales()
	{
	    super.setupNamedScales();
	    addNamedScale("CADELWIDTH", new Vector3f(1,1,1));     
	}
	
	/**
	 * Calculate all of the named points for this entity
	 * /NOTE : Most points should be local to this entity.
	 */
	protected void calculateNamedPoints()
	{
	    super.calculateNamedPoints();

		// This is the reference line start, which sits at z equal to the start pull back, not at
		// the extrusion origin.
		getNamedPointLocal("extStartPointNoPullBack").set(getRefLineStartPointLocal());
		getNamedPointLocal("extEndPointNoPullBack").set(getRefLineEndPointLocal());

		// Requires the geometric center to be calculated first; calculateDimensionsCenterPoint
		// does that.
		Point3f p = getGeometricCenterPointLocal();
		getNamedPointLocal("CADELP5").set(p);
	}
	
	/**
	 * Calculate all of the named scales for this entity
	 * /NOTE : Most scales should be local to this entity. 
	 */
	protected void calculateNamedScales()
	{
	    super.calculateNamedScales();

		// X carries the full Z dimension, including both pull backs; Y and Z stay at 1.
		getNamedScaleLocal("CADELWIDTH").set(getZDimension(), 1 , 1);
	}
	
	/**
	 * 
	 * @return the new clone
	 */
	public Object clone()
	{
	    // The clone starts with its current type and option; buildClone fills in the rest.
	    BasicReferenceExtrusion clone = this.buildClone(new BasicReferenceExtrusion(getId(), currentType, currentOption));
		return clone;
	}
	
	/**
	 * 
	 * @param givenParent that will be the parent
	 * @return the new frame clone
	 */
	public EntityObject frameClone(EntityObject givenParent)
	{
	    EntityObject clone = this.buildFrameClone(new BasicReferenceExtrusion(getId(), currentType, currentOption), givenParent);
	    return clone;
	}
	
	/**
	 * Find a point on the extrusion stick line in local space.
	 * 
	 * @param point the extrusion point
	 * @return the point in local space of the extrusion stick coming from.
	 */
	protected Point3f getExtrusionStickPoint(ExtrusionPoint point)
	{
	    return MathUtilities.convertSpaces(new Point3f(point.getPoint()), getParentEntity(), this);
	}
	       
	/**
	 * calculate the dimensions and position of the extrusion.
	 */
	protected void calculateDimensionsCenterPoint()
	{
		float zDim = 0.0F;
		
		// Pull backs are looked up for the current option, so a different option can give
		// different pull backs.
		String iid = getCurrentOption().getId();
		//Get the start pull back
		AdjustmentValue pullBackStart = getStartPullBack(iid);
		double startPullBackAdjustment = pullBackStart.getAdjustmentInInchesD();
		
		//Get the end pull back
		AdjustmentValue pullBackEnd = getEndPullBack(iid);
		double endPullBackAdjustment = pullBackEnd.getAdjustmentInInchesD();

		//Calculate the dimensions normally
		calculateDimensions();

		//Add the pull back to the length
		zDim = (float) (getRefLineLength() + startPullBackAdjustment + endPullBackAdjustment);
		// The geometric center is calculated after this because it uses half of the new Z
		// dimension.
		setZDimension(zDim);
		//Set the Geometric center
		calculateGeometricCenter();
	}
	
	/**
	 * Calculates the geometric center of the extrusion: the "extGeometricCenter" named point
	 * (or half the Y dimension if it is missing) moved by half the length along Z.
	 */
	protected void calculateGeometricCenter()
	{
	    // The center set by super is replaced at the end of this method.
	    super.calculateGeometricCenter();

		float length = getZDimension();
		float centerOffset = length * 0.5f;

		Point3f center = getNamedPointLocal("extGeometricCenter");
		
		// If "extGeometricCenter" is missing, the Y offset falls back to half the Y dimension.
		// Example: Y 4 and Z 51.5 give (0, 2, 25.75).
		Point3f o = null;
		if (center == null)
		{
			float y = getYDimension() / 2.0F;
			o = new Point3f(0.0F, y, 0.0F);
		}
		else
		{
			// The copy keeps the named point itself from being moved by the offset added below.
			o = new Point3f(center);
		}
		//Add the offset from the center
		o.add(new Point3f(0.0F, 0.0F, centerOffset));
		
		setGeometricCenterPointLocal(o);
	}
	
	/**
	 * Add the entity specific info to the 2D editor panel
	 * 
	 * @param panelInfo the info panels to populate
	 */
	public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> panelInfo)
	{
		super.populateCollapsibleInfoPanel(panelInfo);
		// The panel is only built in manufacturing tag view; otherwise nothing is added.
		if (IceBoxConfiguration.isManufacturingTagView())
		{
			CollapsibleInfoPanel cip = new CollapsibleInfoPanel("Reference Extrusion");
			JPanel dataPanel = cip.getInfoPanel();
			
			String htmlString = "<html>";
			
	 		htmlString += "<p><b>Manufacturing Info for: " + getCurrentOption().getHyperLinkIDString() + "</b></p>";

	 		//Pull backs
	 		htmlString += "<p><b>Pull Backs</b>";
	 		htmlString += "<BR>";
	 		
			AdjustmentValue pullBackStart = getStartPullBack(getCurrentOption().getId());
			AdjustmentValue pullBackEnd = getEndPullBack(getCurrentOption().getId());
			//The reference start extrusion
			StickLineInterface refStart = getRefStartExtrusion();
			StickLineInterface refEnd = getRefEndExtrusion();
			// Pull back text is only shown when a start extrusion exists. With none, "null" is
			// written instead.
			if (refStart != null)
			{
				String optionName = "null";
				// An adjustment can have no option, for example the zero default from
				// getStartPullBack, so the name falls back to "null".
				if (pullBackStart.getOption() != null)
				{
					optionName = pullBackStart.getOption().getHyperLinkIDString();
				}
		 		htmlString += "Start:   " + pullBackStart.getAdjustmentInMM() + "mm from " + optionName;
			}
			else
			{
		 		htmlString += "Start: null";
			}
	 		htmlString += "<BR>";
			if (refEnd != null)
			{
				String optionName = "null";
				if (pullBackEnd.getOption() != null)
				{
					optionName = pullBackEnd.getOption().getHyperLinkIDString();
				}
		 		htmlString += "End:     " + pullBackEnd.getAdjustmentInMM() + "mm from " + optionName;
			}
			else
			{
		 		htmlString += "End: null";
			}
	 		htmlString += "</p>";
	 		
			//TODO add the honch patterns
	 		htmlString += "<p><b>Honch Patterns</b>";
	 		htmlString += "<BR>";
	 		
	 		
	 		
	 		htmlString += "</p>";
	 		
	 		htmlString += "</html>";
	 		
	 		JEditorPane htmlEditor = new JEditorPane();
	 		htmlEditor.setContentType("text/html");
	 		htmlEditor.setEditable(false);
	 		htmlEditor.setText(htmlString);
	 		// Link descriptions in this HTML are option ids; the listener opens the matching
	 		// option in the data editor.
	 		htmlEditor.addHyperlinkListener(openOptionInEditor(getSolution()));

			dataPanel.add(htmlEditor);
			panelInfo.add(cip);
		}
	}
	
    public static HyperlinkListener openOptionInEditor(final Solution solution) {
        return new HyperlinkListener() {

            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks act; hover enter and exit events are ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    String optionHyperLink = e.getDescription();

                    // The link description is looked up as an option name. An unknown name is
                    // reported on stderr and nothing opens.
                    OptionObject option = Solution.optionObjectByName(optionHyperLink);

                    if (option != null)
                    {
                        DataEditorMainFrame.getInstance(solution).openView(option);
                    }
                    else
                    {
                        System.err.println("Option: " + optionHyperLink + " cannot be found!");
                    }
                }
            }
        };
    }
	
	/**
	 * Get the reference line start point in local space.
	 * 
	 * Returns the reference line start point.
	 * NOTE: This assumes that the reference line will start on left/bottom of cube.
	 * 
	 * @return the reference line start point
	 */
	public Point3f getRefLineStartPointLocal()
	{
		// A new point on each call, so callers may change it. Example: start pull back 1.5 gives
		// (0, 0, 1.5).
		Point3f p1 = new Point3f(0.0F, 0.0F, (float) getStartPullBack(currentOption.getId()).getAdjustmentInInchesD());
		return p1;
	}
	
	/**
	 * Get the reference line end point in local space.
	 * 
	 * Returns the reference line end point.
	 * NOTE: This assumes that the reference line will end on right/top of cube.
	 * 
	 * @return the end point in local space.
	 */
	public Point3f getRefLineEndPointLocal()
	{
		// Example: Z 51.5 and end pull back 2 give (0, 0, 49.5), so the line spans 48, the length
		// before pull backs.
		Point3f p2 = new Point3f(0.0F, 0.0F, (float) (getZDimension() - getEndPullBack(currentOption.getId()).getAdjustmentInInchesD()));
		return p2;
	}
	
	/**
	 * Get the reference line start point in world space.
	 * 
	 * Returns the reference line start point.
	 * NOTE: This assumes that the reference line will start on left/bottom of cube.
	 * 
	 * @return the convert point in world space
	 */
	public Point3f getRefLineStartPointWorld()
	{
		return convertPointToWorldSpace(getRefLineStartPointLocal());
	}
	
	/**
	 * Get the reference line end point in world space.
	 * 
	 * Returns the reference line end point.
	 * NOTE: This assumes that the reference line will end on right/top of cube.
	 * 
	 * @return the convert point in world space
	 */
	public Point3f getRefLineEndPointWorld()
	{
		return convertPointToWorldSpace(getRefLineEndPointLocal());
	}
	
	/**
	 * Returns the length of the reference line.
	 * 
	 * @return the length of the reference line
	 */
	public float getRefLineLength()
	{
		// This is the whole Z dimension. After calculateDimensionsCenterPoint it includes both
		// pull backs, so it is longer than the distance between the reference line points.
		return getZDimension();
	}
	
	/**
	 * Returns the start extrusion for the reference line.
	 * 
	 * Returns the start extrusion, or null if there isnt one
	 * 
	 * @return the stick line interface of the start extrusion
	 */
	public StickLineInterface getRefStartExtrusion()
	{
		StickLineInterface refExt = null;
		// The extrusion only reports what its parent reports. If the parent is not a
		// ReferenceLineInterface, there is no start extrusion.
		if (getParentEntity() instanceof ReferenceLineInterface)
		{
			ReferenceLineInterface p = (ReferenceLineInterface) getParentEntity();
			refExt = p.getRefStartExtrusion();
		}
		return refExt;
	}
	
	/**
	 * Returns the end extrusion for the reference line.
	 * 
	 * Returns the end extrusion, or null if there isnt one
	 * NOTE: This assumes that the reference line will end on right/top of cube.
	 * 
	 * @return the stick line interface of the end extrusion
	 */
	public StickLineInterface getRefEndExtrusion()
	{
		StickLineInterface refExt = null;
		if (getParentEntity() instanceof ReferenceLineInterface)
		{
			ReferenceLineInterface p = (ReferenceLineInterface) getParentEntity();
			refExt = p.getRefEndExtrusion();
		}
		return refExt;
	}
	
	/**
	 * Returns the stick line for the this piece of Extrusion.
	 * 
	 * @return The stick line extrusion on this extrusion.
	 */
	public StickLineInterface getStickLine()
	{
		StickLineInterface refExt = null;
		if (getParentEntity() instanceof ReferenceLineInterface)
		{
			ReferenceLineInterface p = (ReferenceLineInterface) getParentEntity();
			refExt = p.getStickLine();
		}
		return refExt;
	}
	
	/**
	 * Get the start pull back for this reference extrusion.
	 * 
	 * NOTE: This assumes that the reference line will start on left/bottom of cube.
	 * 
	 * @param optionId for the current pull back value
	 * @return the start pull back
	 */
	public AdjustmentValue getStartPullBack(String optionId)
	{
		StickLineInterface startExt = getRefStartExtrusion();
		if (startExt != null)
		{
			return startExt.getExtrusionAdjValue(optionId);
		}
		// With no start extrusion, the result is a zero adjustment with no option rather than
		// null, so the reference line starts at z 0.
		return new AdjustmentValue(null,0.0F);
	}
	
	/**
	 * Get the end pull back for this reference extrusion.
	 * 
	 * NOTE: This assumes that the reference line will end on right/top of cube.
	 * 
	 * @param optionId for the current pull back value
	 * @return the end pull back
	 */
	public AdjustmentValue getEndPullBack(String optionId)
	{
		StickLineInterface endExt = getRefEndExtrusion();
		if (endExt != null)
		{
			return endExt.getExtrusionAdjValue(optionId);
		}
		// With no end extrusion, the result is a zero adjustment with no option, so the reference
		// line ends at the full Z dimension.
		return new AdjustmentValue(null,0.0F);
	}
	
	/**
	 * 
	 * Enable the transparent view of the extrusion. Also setup the shadow line
	 */
	public void draw3D(Group root, int scenarioId)
	{
		// The custom line view is only used while the transparency toggle is on; otherwise the
		// parent draws normally.
		if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE == true)
		{
			// Nothing is rebuilt unless this scenario is dirty. Dirty is cleared only at the end,
			// so a throw part way leaves it dirty.
			if(isDirty(scenarioId))
			{
				entityMainTG = new TransformGroup();
				entityMainT = new Transform3D();
	
				Matrix4f viewMatrix = Xith3DViewTransform.getViewMatrix();
				Matrix4f totalMatrix = new Matrix4f();
				// Product of view and entity world matrices. Both transform groups below use this
				// result.
				totalMatrix.setIdentity();	//Start with viewer location and get to the next.
				totalMatrix.mul(viewMatrix);	//View Transformation
				totalMatrix.mul(getEntWorldSpaceMatrix());
	
	
				Point3f start = getRefLineStartPointLocal();
				Point3f end = getRefLineEndPointLocal();
				Point3f zeroPoint = new Point3f(0.0F,0.0F,0.0F);
				Point3f zEnd = new Point3f(0F,0F,getZDimension());
				
				// Blue line between the pulled back reference points; the magenta line runs the
				// full axis from 0 to Z.
				Point3f[] reflPoints = new Point3f[2];
				Point3f[] refAxisPoints = new Point3f[2];
				reflPoints[0] = start;
				reflPoints[1] = end;
				refAxisPoints[0] = zeroPoint;
				refAxisPoints[1] = zEnd;
				
				LineArray opaqueGeo = new LineArray(2);
				LineArray opaqueGeo2 = new LineArray(2);
				opaqueGeo.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(reflPoints));
				opaqueGeo2.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(refAxisPoints));
				
				
				Colorf color = new Colorf(0.0f, 0.0f, 1.0f);
				Appearance app = new Appearance();
				
				app.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0.0f));
				
				RenderingAttributes ra = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, true, 0.0f, RenderingAttributes.LESS_OR_EQUAL);
				ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(color, ColoringAttributes.FASTEST);
				LineAttributes la = new LineAttributes(3.0f, LineAttributes.PATTERN_SOLID, false);
				// This width replaces the 3 given to the constructor.
				la.setLineWidth(4.0f);
	
	
				//Setup an extra line along the full length of the extrusion
				Colorf color2 = new Colorf(1.0f, 0.0f, 1.0f);
				Appearance app2 = new Appearance();
				ColoringAttributes ca2 = Ice3dAppearance.getNewOrExistingColoringAttributes(color2, ColoringAttributes.FASTEST);
				LineAttributes la2 = new LineAttributes(3.0f, LineAttributes.PATTERN_SOLID, false);
				la2.setLineWidth(8.0f);		
				
				
				Shape3D shadowLine = new Shape3D(opaqueGeo, app);
				Shape3D shadowLine2 = new Shape3D(opaqueGeo2, app2);
				
				shadowLine.setName("Shadow");
				shadowLine2.setName("Shadow");
				entityMainT.set(totalMatrix);
				entityMainTG.setTransform(entityMainT);
				
	
				iceBranch = new IceBranchGroup(this);
	
				
				iceBranch.setName("IceBranch : " + getCurrentOption().getId());
				
				entityDebugTG = new TransformGroup();
				entityDebugT = new Transform3D();
				// A cloned matrix, so the debug transform does not share the instance given to
				// entityMainT.
				entityDebugT.set((Matrix4f) totalMatrix.clone());
				entityDebugTG.setTransform(entityDebugT);
				entityDebugTG.addChild(new Cross3D(new Vector3f(0.0F,0.0F,0.0F), new Vector3f(5.0F,5.0F,5.0F), new Colorf(1.0f,1.0f,0.0f)));
				
				entityDebugTG.addChild(new Ice3DBoundingCube(boundingCube));
				
				TransformGroup ucs = (TransformGroup)getUCSIcon().sharedCopy();
				Utility3D.traverseSetTransparency(ucs, 0.85f);
				entityDebugTG.addChild(ucs);
				
				entityDebugTG.addChild(shadowLine);
				entityDebugTG.addChild(shadowLine2);
				
				debugSwitch = new Switch();
				debugSwitch.addChild(entityDebugTG);
				debugSwitch.addChild(new Group());
				// Child 1 is an empty group, so the debug content, including both lines, is hidden
				// until the switch is changed.
				debugSwitch.setWhichChild(1);
				
				
				
				iceBranch.addChild(debugSwitch);
				root.addChild(iceBranch);
				
				Iterator childIter = getChildren();
				while(childIter.hasNext())
				{
					EntityObject child = (EntityObject) childIter.next();
					// Children are added to the given root, not to this entity's branch.
					child.draw3D(root,scenarioId);
				}
	
				//Handle the selection highlighting
				syncSelections();
				
				//Modify the new appearance objects in here
				
				app.setRenderingAttributes(ra);
				app.setColoringAttributes(ca);
				app.setLineAttributes(la);
				
				// Both appearances share the same rendering attributes; only coloring and line
				// width differ.
				app2.setRenderingAttributes(ra);
				app2.setColoringAttributes(ca2);
				app2.setLineAttributes(la2);
				setNotDirty(scenarioId);
			}
		}
		else
		{
			super.draw3D(root,scenarioId);
		}
	}

	/**
	 * Hide and show the extra debug lines
	 * @param showDebug true if displayed and false to hide
	 */
	public void setExtraDebugVisible(boolean showDebug) 
	{
		// Each node is null until drawExtraDebugNode has built it, or again after destroy2DAsset.
		if (stickLineNode != null)
		{
			stickLineNode.setVisible(showDebug);
		}
		
		if (extLineNode != null)
		{
			extLineNode.setVisible(showDebug);
		}
		
		if (refLineNode != null)
		{
			refLineNode.setVisible(showDebug);
		}
	}	

	/**
	 * Draw extra debug Icebox information.
	 * 
	 * @param boxMainNode the box node that the debug is added to
	 */
	protected void drawExtraDebugNode(Ice2DContainer boxMainNode)
	{	
		// Debug lines are only drawn with verbose boxes on.
		if (IceBoxApp.VERBOSE_BOXES)
		{
			StickLineInterface slNode = getStickLine();
			if (slNode != null)
			{
				try
				{
					Point3f startSL = slNode.getStickLineStartPointLocalSpace();
					Point3f endSL = slNode.getStickLineEndPointLocalSpace();
					// Requires the stick line object to be an EntityObject; its points are moved
					// from its own space into this entity's.
					Point3f startSLConverted = MathUtilities.convertSpaces(startSL, (EntityObject)slNode, this);
					Point3f endSLConverted = MathUtilities.convertSpaces(endSL, (EntityObject)slNode, this);
					
					if (stickLineNode == null)
					{
						// Nodes are built once and then updated in place on later draws.
						stickLineNode = new Ice2DLineNode("Box Debug", this, getEntWorldSpaceMatrix(), startSLConverted, endSLConverted);
						stickLineNode.setUnSelectedVisible(false);
						stickLineNode.setColor(new Color(0,0,0));
						stickLineNode.setLineThickness(4);
						stickLineNode.setShowPointValue(true);
						stickLineNode.setPointValueOffset(15);
					}
					else
					{
						stickLineNode.setMatrix(getEntWorldSpaceMatrix());
						stickLineNode.setOriginalP1(startSLConverted);
						stickLineNode.setOriginalP2(endSLConverted);
					}
					// Added only when detached, so repeated draws never add the node twice.
					if (stickLineNode.getParent() == null)
					{
						boxMainNode.add(stickLineNode);
					}
				}
				catch (SingularMatrixException sme)
				{
		            // A singular matrix only skips the stick line; the extrusion and reference
		            // lines are still drawn.
		            logger.debug("Matrix exception for reference extrusion " + getCurrentOption().getId() + sme.getMessage(), sme);
				}
			}
			
			Point3f extStart = getPhysicalStartLocal();
			Point3f extEnd = getPhysicalEndLocal();

			if (extLineNode == null)
			{
				extLineNode = new Ice2DLineNode("Box Debug", this, getEntWorldSpaceMatrix(), extStart, extEnd);
				extLineNode.setUnSelectedVisible(false);
				extLineNode.setColor(new Color(1,0,1));
				extLineNode.setLineThickness(4);
				extLineNode.setShowPointValue(true);
				// Each line has a different value offset so the three labels do not overlap.
				extLineNode.setPointValueOffset(-5);
			}
			else
			{
				extLineNode.setMatrix(getEntWorldSpaceMatrix());
				extLineNode.setOriginalP1(extStart);
				extLineNode.setOriginalP2(extEnd);
			}
			if (extLineNode.getParent() == null)
			{
				boxMainNode.add(extLineNode);
			}
	
			Point3f refLineStart = getRefLineStartPointLocal();
			Point3f refLineEnd = getRefLineEndPointLocal();

			if (refLineNode == null)
			{
				refLineNode = new Ice2DLineNode("Box Debug", this, getEntWorldSpaceMatrix(), refLineStart, refLineEnd);
				refLineNode.setUnSelectedVisible(false);
				refLineNode.setLineThickness(2);
				refLineNode.setColor(Color.BLUE);
				refLineNode.setShowPointValue(true);
				refLineNode.setPointValueOffset(5);
			}
			else
			{
				refLineNode.setMatrix(getEntWorldSpaceMatrix());
				refLineNode.setOriginalP1(refLineStart);
				refLineNode.setOriginalP2(refLineEnd);
			}
			if (refLineNode.getParent() == null)
			{
				boxMainNode.add(refLineNode);
			}
		}
	}

	/**
	 * Remove the extra debug nodes from the tree. 
	 */
	public void cutFromTree2D()
	{
		super.cutFromTree2D();

		if (stickLineNode != null)
		{
			// Nodes are only detached here and stay for reuse; destroy2DAsset drops them.
			stickLineNode.removeFromParent();
		} 

		if (extLineNode != null)
		{
			extLineNode.removeFromParent();
		} 

		if (refLineNode != null)
		{
			refLineNode.removeFromParent();
		}		
	}

	public void destroy2DAsset()
	{
		super.destroy2DAsset();
		// Dropping the nodes makes the next debug draw build new ones.
		stickLineNode = null;
		extLineNode = null;
		refLineNode = null;
	}

	/**
	 * 
	 * @param iid the option id for the adjustment value
	 * @return the adjustment value of the bottom extrusion
	 */
	public AdjustmentValue getBottomExtrusionAdjValue(String iid) {
		return getAdjustmentAttributeCurrentValue("DWL_AdjustmentValueBottom",iid);
	}

	/**
	 * 
	 * @param iid the option id for the adjustment value
	 * @return the adjustment value of the top extrusion
	 */
	public AdjustmentValue getTopExtrusionAdjValue(String iid) {
		return getAdjustmentAttributeCurrentValue("DWL_AdjustmentValueTop", iid);
	}
	
	/**
	 * debug output to the System.out
	 */
	public void printDebugInfo()
	{
		super.printDebugInfo();
		System.out.println("\tPull backs (in mm)");
		printPullBackDebugInfo();
	}
	
	/**
	 * debug output to the System.out
	 */
	public void printPullBackDebugInfo()
	{
		//The reference start extrusion
		StickLineInterface refStart = getRefStartExtrusion();
		if (refStart != null)
		{
			// An absent start extrusion prints "null" instead of a value.
			System.out.println("\t\tStart: " + refStart.getExtrusionAdjValue(getCurrentOption().getId()) + "mm from " + refStart);
		}
		else
		{
			System.out.println("\t\tStart: null");
		}
		
		StickLineInterface refEnd = getRefEndExtrusion();
		if (refEnd != null)
		{
			System.out.println("\t\tEnd:   " + refEnd.getExtrusionAdjValue(getCurrentOption().getId()) + "mm from " + refEnd);
		}
		else
		{
			System.out.println("\t\tEnd: null");
		}
	}

	@Override
	public ReferenceLineInterface getRealReferenceExtrusion(int scenarioId) 
	{
		// Returns itself for every scenario.
		return this;
	}
}
