/*
 * Models a modesty panel whose geometry comes from the nearest BasicModestyPanelGroup above it in
 * the entity tree. The constructor registers thirteen named points at the origin and creates one
 * size grip. On each recalculation, calculateNamedPoints copies the group's points into this
 * panel's local space, and calculateDimensions and calculateGeometricCenter use either the inset
 * or the flush point pair, depending on the current type. After loading from XML,
 * upgradeToSupportGroups may move the panel under a newly created group. The size grip follows the
 * panel through drawing, selection and destruction, is repositioned after every solve, and is
 * switched off by the default subclass hooks.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.interfaces.OptionOverrideEntity;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;

import org.xith3d.scenegraph.Group;

public class BasicModestyPanelBase extends TransformableTriggerUser implements BasicAttributeGrippable, OptionOverrideEntity{

	/**
	 * Set only by setupGripPainters, which the constructor calls; the drawing, destroy and
	 * selection methods use it without a null check.
	 */
	private BasicAttributeGrip sizeGrip;

	public BasicModestyPanelBase(String id, TypeObject type, OptionObject option)
	{
		super(id, type , option);
		// Named points must exist before calculateNamedPoints and validateIndicators look them up
		// by name.
		setupNamedPoints();
		setupGripPainters();
	}


	public BasicModestyPanelBase buildClone(BasicModestyPanelBase copy)
	{
		super.buildClone(copy);

		return copy;
	}

	public BasicModestyPanelBase buildClone2(BasicModestyPanelBase copy)
	{
		super.buildClone2(copy);
		return copy;
	}

	/**
	 * The new instance runs the constructor, so the clone gets its own named points and its own
	 * grip rather than sharing this panel's grip.
	 */
	public Object clone()
	{
		return buildClone(new BasicModestyPanelBase(getId(), currentType, currentOption));
	}


	public EntityObject buildFrameClone(BasicModestyPanelBase copy, EntityObject frameclone)
	{
		super.buildFrameClone(copy, frameclone);
		return copy;
	}

	public void loadSelfFromXMLGeneral(Node entityNode, IceEntity parentEntity, PersistentFileManager.FileReader reader) {
		super.loadSelfFromXMLGeneral(entityNode, parentEntity, reader);

		//upgrade support to support new  groups
		upgradeToSupportGroups();

	}

	/**
	 * Acts only when the parent is a TypeableEntity whose current option no longer lists the type
	 * this panel was created from. It then looks for the group type that matches one of two known
	 * panel types and, in that group type's options, for the first option listing the modesty
	 * panel end type. It creates a group from that option and reparents this panel under it. Any
	 * exception is logged and swallowed so loading continues.
	 */
	protected void upgradeToSupportGroups() {
		try {
			EntityObject parent = getParentEntity();
			if(parent instanceof TypeableEntity) {
				TypeableEntity parentType = (TypeableEntity) parent;
				Vector<LightWeightTypeObject> parentsAvailableTypes = parentType.getCurrentOption().getTypeList();
				if(!parentsAvailableTypes.contains(this.lwTypeCreatedFrom)) {
					//we need an upgrade!
					for(LightWeightTypeObject lwto : parentsAvailableTypes) {
						// Types are compared with ==, so this matches only when the name lookup
						// returns the same instance each time.
						boolean upgradeToModestyPanelEndGroup = lwTypeCreatedFrom == Solution.lwTypeObjectByName("AST_TER_P6_Mod_Pnl_Type") && lwto == Solution.lwTypeObjectByName("AST_Modesty_Panel_Group_Type");
						boolean upgradeToCornerModestyPanelEndGroup = lwTypeCreatedFrom == Solution.lwTypeObjectByName("AST_TER_P7_Mod_Pnl_Type") && lwto == Solution.lwTypeObjectByName("AST_Corner_Modesty_Panel_Group_Type");
						if(upgradeToModestyPanelEndGroup || upgradeToCornerModestyPanelEndGroup) {
							for(OptionObject oo : lwto.getType().getPossibleOptionVector()) {
								//make sure option has modesty panel component in it before we do this upgrade;
								boolean optionContainsAModestyPanelEnd = false;
								for(Object lwtoInOption : oo.getTypeList()) {
									if(lwtoInOption == Solution.lwTypeObjectByName("AST_TER_Modesty_Panel")) {
										optionContainsAModestyPanelEnd = true;
										break;
									}
								}
								// The return below ends the whole method at the first qualifying
								// option, even when createNewEntity returned null and nothing
								// moved.
								if(optionContainsAModestyPanelEnd) {
									//do it.
									EntityObject eo = EntityObject.createNewEntity(lwto.getType().getId(), lwto.getType() , lwto, oo);
									if(eo != null) {
										System.err.println("Upgrading support: "+this+" to now exist under group: "+eo);
										//1. first remove ourselves from where we are as the direct support kid
										removeFromParent();
										//2. add the modesty panel group to the support
										parentType.addToTree(eo);
										//3. add ourselves to the modesty panel group
										eo.addToTree(this);
									}
									return;
								}
							}
						}
					}
				}else {
					//we are fine do nothing
					return;
				}
			}
		}catch(Exception e) {
			System.out.println("Automatically Generated Exception Log(BasicModestyPanelBase.java,136)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void solve() {
		super.solve();
	}


	/**
	 * Indicator attributes are refreshed before the parent modifies the option, so that step sees
	 * the current widths.
	 */
	public void modifyCurrentOption() {
		validateIndicators();
		super.modifyCurrentOption();
	}


	protected void validateIndicators() {
		// Each width is the distance between two named points, made into text by concatenation.
		// For example, points (0,0,0) and (30,0,0) give "30.0".
		applyChangesForAttribute("Modesty_Panel_Flush_Width", getNamedPointLocal("Flush_Start").distance(getNamedPointLocal("Flush_End"))+"");
		applyChangesForAttribute("Modesty_Panel_Inset_Width", getNamedPointLocal("Inset_Start").distance(getNamedPointLocal("Inset_End"))+"");
		
		WorksurfaceInterface worksurface = getWorksurface();
		if(worksurface != null) {
			// The support height is written only when a group with a worksurface is found, so a
			// panel with no group keeps its previous value.
			applyChangesForAttribute("Support_Height_Indicator", worksurface.getWorksurfaceHeight()+"");
		}
	}


	public void getSupportHeightList(Collection<String> c)
	{
		BasicSupportEntity.getSupportHeightList(this, c, getPossibleOptionsLeftFromTriggerIndicatorFilters());
	}
	
	/**
	 * Returns null if there is no group ancestor or if the group has no worksurface.
	 */
	public WorksurfaceInterface getWorksurface() {
		BasicModestyPanelGroup ws = getModestyPanelGroup();
		if(ws != null) {
			return ws.getWorksurface();
		}
		return null;

	}


	protected void setupNamedPoints()
	{
		addNamedPoint("Flush_Start", new Point3f());
		addNamedPoint("Flush_End", new Point3f());
		addNamedPoint("Flush_Mid", new Point3f());
		addNamedPoint("Inset_Start", new Point3f());
		addNamedPoint("Inset_End", new Point3f());
		addNamedPoint("Inset_Mid", new Point3f());
		addNamedPoint("Flush_Start_Top", new Point3f());
		addNamedPoint("Flush_End_Top", new Point3f());
		addNamedPoint("Flush_Mid_Top", new Point3f());
		addNamedPoint("Inset_Start_Top", new Point3f());
		addNamedPoint("Inset_End_Top", new Point3f());
		addNamedPoint("Inset_Mid_Top", new Point3f());
		addNamedPoint("WSBP", new Point3f());
	}

	/**
	 * Without a group the points keep their last values, which are the origin for a new panel.
	 */
	protected void calculateNamedPoints()
	{
		super.calculateNamedPoints();
		BasicModestyPanelGroup ms = getModestyPanelGroup();
		if(ms != null) {
			//get them from ms points
			getNamedPointLocal("Flush_Start").set(MathUtilities.convertSpaces(ms.getNamedPointLocal("Flush_Start"), ms , this));
			getNamedPointLocal("Flush_End").set(MathUtilities.convertSpaces(ms.getNamedPointLocal("Flush_End"), ms , this));
			getNamedPointLocal("Flush_Mid").set(MathUtilities.convertSpaces(ms.getNamedPointLocal("Flush_Mid"), ms , this));
			getNamedPointLocal("Inset_Start").set(MathUtilities.convertSpaces(ms.getNamedPointLocal("Inset_Start"), ms , this));
			getNamedPointLocal("Inset_End").set(MathUtilities.convertSpaces(ms.getNamedPointLocal("Inset_End"), ms , this));
			getNamedPointLocal("Inset_Mid").set(MathUtilities.convertSpaces(ms.getNamedPointLocal("Inset_Mid"), ms , this));
			
			getNamedPointLocal("Flush_Start_Top").set(MathUtilities.convertSpaces(ms.getNamedPointLocal("Flush_Start_Top"), ms , this));
			getNamedPointLocal("Flush_End_Top").set(MathUtilities.convertSpaces(ms.getNamedPointLocal("Flush_End_Top"), ms , this));
			getNamedPointLocal("Flush_Mid_Top").set(MathUtilities.convertSpaces(ms.getNamedPointLocal("Flush_Mid_Top"), ms , this));
			getNamedPointLocal("Inset_Start_Top").set(MathUtilities.convertSpaces(ms.getNamedPointLocal("Inset_Start_Top"), ms , this));
			getNamedPointLocal("Inset_End_Top").set(MathUtilities.convertSpaces(ms.getNamedPointLocal("Inset_End_Top"), ms , this));
			getNamedPointLocal("Inset_Mid_Top").set(MathUtilities.convertSpaces(ms.getNamedPointLocal("Inset_Mid_Top"), ms , this));
			getNamedPointLocal("WSBP").set(MathUtilities.convertSpaces(ms.getNamedPointLocal("WSBP"), ms , this));
		}
	}

	
	
	/**
	 * Walks every ancestor, not just the direct parent, and returns the nearest group.
	 */
	public BasicModestyPanelGroup getModestyPanelGroup() {
		EntityObject parent = getParentEntity();
		
		while(parent != null) {
			if(parent instanceof BasicModestyPanelGroup) {
				return (BasicModestyPanelGroup)parent;
			}
			
			parent = parent.getParentEntity();
		}
	
		return null;
	}
	
	
	
	protected void calculateGeometricCenter()
	{
		BasicModestyPanelGroup ms = getModestyPanelGroup();
		if(ms != null) {
			float x = 0.0f;
			if(useInsetPointsForDimensionCalculations()) {
				x = MathUtilities.convertSpaces(ms.getNamedPointLocal("Inset_Mid"), ms , this).x;
			}else {
				x = MathUtilities.convertSpaces(ms.getNamedPointLocal("Flush_Mid"), ms , this).x;
			}
			// X comes from the chosen mid point, Y is minus half the Y dimension and Z is half the
			// Z dimension. With Y=2 and Z=30 the result is (x, -1, 15).
			setGeometricCenterPointLocal(new Point3f(x, -(getYDimension()/2.0f), getZDimension()/2.0f));

		}
	}

	/**
	 * Inset points are used when the current type has a priority for the inset width attribute;
	 * otherwise flush points are used.
	 */
	private boolean useInsetPointsForDimensionCalculations() {
		return getCurrentType().containsPriority("Modesty_Panel_Inset_Width");
	}

	protected void calculateDimensions()
	{
		super.calculateDimensions();
		BasicModestyPanelGroup ms = getModestyPanelGroup();
		if(ms != null) {
			if(useInsetPointsForDimensionCalculations()) {
				// Distances are measured in the group's own space. A start of (0,0,0) and an end
				// of (48,0,0) give an X dimension of 48.
				setXDimension(ms.getNamedPointLocal("Inset_Start").distance(ms.getNamedPointLocal("Inset_End")));
			}else {
				setXDimension(ms.getNamedPointLocal("Flush_Start").distance(ms.getNamedPointLocal("Flush_End")));
			}
			setZDimension(ms.getZDimension());
		}
	}

	public String getPropertyEditorCategoryDefault()
	{
		return "Support Components";
	}

	//////Attribute/////////
	public boolean isReflectiveAttribute(Attribute a)
	{
		// ProductLineIndicator is reported as reflective here; all other keys go to the
		// superclass.
		if("ProductLineIndicator".equals(a.getKey()))
		{
			return true;
		}
		return super.isReflectiveAttribute(a);
	}

	//Check value to see if it is okay to apply the change to it
	public boolean isValueAcceptable(Attribute a, String newValue)
	{
		// Any non-null value is accepted for ProductLineIndicator; a null value falls through to
		// the superclass check.
		if("ProductLineIndicator".equals(a.getKey()) && newValue != null)
		{
			return true;
		}
		return super.isValueAcceptable(a, newValue);
	}
	//////End Attribute/////////

	//get rid of any children
	public void cutFromTree2D()
	{
		super.cutFromTree2D(); 
		sizeGrip.cutFromTree2D();
	}

	public void destroy2DAsset()
	{
		super.destroy2DAsset();
		sizeGrip.destroy2DAsset();
	}

	public void destroy3D()
	{
		super.destroy3D();
		sizeGrip.destroy3D();

	}
	public void draw2D(int passnum, Ice2DContainer canvas2D, SolutionSetting visableSettings)
	{
		super.draw2D(passnum, canvas2D, visableSettings);

		//GRIPS
		sizeGrip.draw2D(passnum, canvas2D, visableSettings);
	}

	public void draw3D(Group entityGroup, int passnum)
	{
		// The dirty state is read before super.draw3D runs, so the grip is redrawn on exactly the
		// passes that were dirty when drawing began.
		boolean isdirty3D = isDirty(passnum);
		super.draw3D( entityGroup, passnum);

		//GRIPS
		if(isdirty3D) {
			sizeGrip.draw3D(entityGroup, passnum);
		}
	}


	public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip) {
		SortedSet<AttributeGripPoint> map = new TreeSet<AttributeGripPoint>();
		// Returns an empty set unless the grip is shown and the caller passed this panel's own
		// grip. The loop needs a non-null vector, so a subclass that returns true from
		// showSizeGrip must also override getValidModesyPanelSizes.
		if(showSizeGrip() && grip.equals(sizeGrip))
		{
			Vector possibleSizes = getValidModesyPanelSizes();
			boolean left = isLeftPositionedDModestyPanel();
			float xdim = getXDimension();
			for(Object f : possibleSizes) {
				float nWS = (Float)f;
				StringAttribute ra = new StringAttribute(getSizeGripAttID(), nWS+"");
				AttributeGripPoint gp = new AttributeGripPoint(ra);
				gp.setWeight((int)(nWS));
				// A left-positioned panel measures from the far end: with xdim 60 and size 48 the
				// point is at x=12, otherwise at x=48. The weight truncates, so 47.5 becomes 47.
				gp.setPoint(new Point3f((left) ? (xdim - nWS) : (nWS), 0.0f, getGeometricCenterPointWorld().z));


				map.add(gp);
			}


		}
		return map;
	}


	public void afterSolve(Collection<EntityObject> children) {
		// Passing null refreshes every grip, and this happens before the superclass's after-solve
		// step.
		updateGrips(null);
		super.afterSolve(children);
	}

	public void updateGrips(BasicAttributeGrip bag) {
		if(showSizeGrip() && (bag == null || bag.equals(sizeGrip))) {
			Attribute a = getAttributeObject(getSizeGripAttID());
			if(a != null) {
				AttributeGripPoint attributeGripPoint = new AttributeGripPoint(a);
				boolean left = isLeftPositionedDModestyPanel();
				sizeGrip.updateGrip(attributeGripPoint);
				sizeGrip.setAnchorLocation(new Point3f(0.0f, 0.0f, getGeometricCenterPointWorld().z));
				// The anchor stays at x=0; the handle sits at x=0 for a left-positioned panel and
				// at the full X dimension otherwise.
				sizeGrip.setLocation(new Point3f((left) ? 0.0f : getXDimension(), 0.0f, getGeometricCenterPointWorld().z));
			}
		}
	}

	/**
	 * Subclass hook for the selectable widths; the default returns null.
	 */
	protected Vector<Float> getValidModesyPanelSizes() {
		return null;
	}

	protected boolean isLeftPositionedDModestyPanel() { return false; }

	protected String getSizeGripAttID() {
		return "Modesty_Panel_Flush_Width";
	}

	/**
	 * The default is false, so getAttributeMap and updateGrips do nothing unless a subclass
	 * enables the grip.
	 */
	protected boolean showSizeGrip() {
		return false;
	}

	/**
	 * The list always holds exactly the one size grip, even when showSizeGrip is false.
	 */
	public List<BasicAttributeGrip> getGrips() {
		List<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();
		grips.add(sizeGrip);
		return grips;
	}


	public void setSelected(boolean selected, Solution solution) {
		super.setSelected(selected, solution);
		sizeGrip.setSelected(selected);
	}

	public void setupGripPainters() {
		//add grip(s)
		sizeGrip = new RelativeAttributeGrip(this, 0);
		// On every grip change the worksurface found through the group is marked modified, and the
		// change is accepted by returning true.
		sizeGrip.addListener(new GripListener() {
			public boolean gripChanged(BasicAttributeGrip bag, String oldValue, String newValue) {
				WorksurfaceInterface ws = getWorksurface();
				if(ws != null) {
					ws.setModified(true);
				}
				return true;
			}


		});
	}

	/**
	 * Always false, so these panels are left out of the stock comparison.
	 */
	public boolean shouldBeComparedForStock() {
		return false;
	}

	

}
