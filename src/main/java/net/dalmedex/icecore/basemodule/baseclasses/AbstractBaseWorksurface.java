/*
 * Models a worksurface entity that keeps its widths, depths and height in string attributes and
 * owns supports, freestanding supports, accessories and a chair as children. Heights are measured
 * from a fixed 28-inch reference: named points are placed at z offsets from it, and a user height
 * attribute overrides the default. A custom child solver gathers freestanding supports around the
 * abstract middle-support solve. solve() records the dimensions that validateDimensionChange later
 * compares to fire the change hooks. Flipping swaps the left and right non-ped support types and
 * the two depths, while an on-the-fly height attribute offers the heights the support children
 * report and stores the chosen one as the user height.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.AccessoryEntity;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.SortedCollection;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icecore.basemodule.baseclasses.seating.BasicChair;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SimpleLinearItem;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SimpleLinearLocator;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SupportTriggerManager;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SupportTriggerPointsProxyManager;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSupportContainer;
import net.dalmedex.icecore.basemodule.interfaces.Accessorizable;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.SupportEntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportHeightEntity;
import net.dalmedex.icecore.basemodule.interfaces.SupportInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSupport;
import net.dalmedex.icecore.basemodule.util.SupportCreator;

import org.apache.log4j.Logger;

/*
 * NOTE: The Worksurface Height, Thickness, etc measurements are relative to the top of the 28" ASE
 */
public abstract class AbstractBaseWorksurface extends TransformableTriggerUser implements WorksurfaceInterface, Accessorizable, AllEditorOnTheFlyAttributeInterface {

	private static Logger logger = Logger.getLogger(AbstractBaseWorksurface.class);
	
	/**
	 * Reference height in inches; getWorksurfaceHeight minus this value gives the z offset used
	 * for the ASE named points.
	 */
	public static final float WORKSURFACE_HEIGHT_DEFAULT = 28.0f;
	/**
	 * Returned by getGrommetASEHeight and used in getDiffernceBetweenWSAndGrommet.
	 */
	public static final float WORKSURFACE_GROMMET_HEIGHT = 27.75f;

	/**
	 * Thickness used when no Worksurface_Thickness attribute is stored.
	 */
	public static final float WORKSURFACE_THICKNESS_DEFAULT = 1.25f;

	/**
	 * Supplies the support triggers that getTriggers and findSupportByTriggerId search; it is
	 * built with this entity.
	 */
	protected SupportTriggerManager triggerSupportManager = new SupportTriggerPointsProxyManager(this);
	
	/**
	 * Uses the type's default option, so obj must not be null.
	 */
	public AbstractBaseWorksurface(String name, TypeObject obj) {
		this(name, obj, obj.getDefaultOption());
	}
	
	public AbstractBaseWorksurface(String name, TypeObject obj, OptionObject option) {
		super(name, obj, option);
		// Named points and rotations are registered at the end of construction; an override runs
		// before the subclass's own field initializers, so it cannot rely on them.
		setUpNamedPoints();
		setUpNamedRotations();
	}
	
	public void calculatePanelMountedSideA() {
		// Records whether the left-rear support carries a "VC" trigger; when no support matches
		// "LR" the attribute is left as it was.
		SupportInterface leftRearSupport = findSupportByTriggerId("LR");
		if (leftRearSupport != null) {
			if (leftRearSupport.hasTriggerWithId("VC")) {
				this.createNewAttribute("Worksurface_PM_WidthA", "true");
			} else {
				this.createNewAttribute("Worksurface_PM_WidthA", "false");
			}
		}
			
	}

	public void calculatePanelMountedSideB() {
		// Same rule for the right-rear support, writing the side B attribute.
		SupportInterface rightRearSupport = findSupportByTriggerId("RR");
		if (rightRearSupport != null) {
			if (rightRearSupport.hasTriggerWithId("VC")) {
				this.createNewAttribute("Worksurface_PM_WidthB", "true");
			} else {
				this.createNewAttribute("Worksurface_PM_WidthB", "false");
			}
		}
	}
	
	//This is needed for drawing the ASE on ILines
	public float getDiffernceBetweenWSAndGrommet()	{
		// With the defaults this is 27.75 - 28 - 1.25 = -1.5; a stored thickness or user height
		// changes the result.
		return getGrommetASEHeight() - this.getWorksurfaceHeight() - this.getWorksurfaceThickness();
	}
	
	public float getWorksurfaceThickness() {
		// A stored thickness wins; without it the 1.25 default is used. A non-numeric value throws
		// NumberFormatException.
		String verticalSpace = this.getAttributeValueAsString("Worksurface_Thickness");
		if (verticalSpace!=null)
			return Float.valueOf(verticalSpace).floatValue();
		else
			return this.getWorksurfaceASEThickness();
	}
	
	public float getGrommetASEHeight()	{
		return WORKSURFACE_GROMMET_HEIGHT;
	}
	
	public float getWorksurfaceASEThickness() {
		return WORKSURFACE_THICKNESS_DEFAULT;
	}
	
	public float getWorksurfaceASEHeight() {
		return WORKSURFACE_HEIGHT_DEFAULT;
	}
	
	public float getWorksurfaceDefaultHeight() {
		// The default height falls back to the 28 reference; subclasses can change it by
		// overriding either method.
		return this.getWorksurfaceASEHeight();
	}
	
	protected void setUpNamedRotations()	{
		// All four rotations start as zero vectors.
		addNamedRotation("WS_Rot",new Vector3f());
		addNamedRotation("WS_Rot2",new Vector3f());
		addNamedRotation("Chair_Rot",new Vector3f());
		addNamedRotation("Random_Rot",new Vector3f());
	}
	
	//class user must be sure to call this if overriding this method
	protected void setUpNamedPoints()	{
		//Add the LWTypeObject's namedpoints which don't fit the specific definitions of classes (IL, WS, Supports)
		this.addNamedPoint("P101", new Point3f());
		// Each point starts at the origin; the setters below write into the returned points in
		// place, so every name used there must be registered here or by a subclass.
		this.addNamedPoint("P102", new Point3f());
		this.addNamedPoint("P103", new Point3f());
		this.addNamedPoint("P104", new Point3f());
		this.addNamedPoint("P105", new Point3f());
		this.addNamedPoint("P106", new Point3f());
		this.addNamedPoint("P107", new Point3f());
		this.addNamedPoint("Chair_Pt", new Point3f());

		//Add the named points in the worksurface
		this.addNamedPoint("ASE_IP", new Point3f());
		this.addNamedPoint("ASE_IP_0.5H", new Point3f());
		this.addNamedPoint("CPO_IP", new Point3f());
		this.addNamedPoint("ASE_IP_Thick", new Point3f());

		//Add the named points to the supports
		this.addNamedPoint("WSBL_ASE_IP", new Point3f());
		this.addNamedPoint("P6_ASE_IP", new Point3f());
		this.addNamedPoint("WSBR_ASE_IP", new Point3f());
		this.addNamedPoint("NULL_ASE_IP", new Point3f());
	}
	
	protected void setASENamedPoint(String targetPoint, String sourcePoint, float height)	{
		// Copies x and y from the source point and replaces z with the given height; the target
		// point returned by the lookup is modified directly, so both names must already exist.
		Point3f tempPoint = this.getNamedPointLocal(sourcePoint);
		this.getNamedPointLocal(targetPoint).set(tempPoint.x, tempPoint.y, height);
	}
	
	public void calculateModestyPanelNamedPoints()	{
		// Point A sits on the x axis at side A's left support offset; point B sits at the end of
		// side A, moved along y by side B's left support offset. Both are written in place and
		// must already exist.
		Point3f tempPoint = this.getNamedPointLocal("MODESTY_PANEL_POINT_A");
		tempPoint.set(this.getWidthALeftSupportOffset(), 0, 0);
		tempPoint = this.getNamedPointLocal("MODESTY_PANEL_POINT_B");
		tempPoint.set(this.getWidthA(), this.getWidthBLeftSupportOffset(), 0);
	}

	public float getAvailableWidthAAttribute() {
		// Width left after subtracting both support offsets; with the zero offsets here it equals
		// getWidthA, so a missing width yields -1.
		return this.getWidthA() - this.getWidthALeftSupportOffset() - this.getWidthARightSupportOffset();
	}
	
	/**
	 * @return Support entity representing "middle support", or null if not found.
	 */
	public SupportEntityInterface getMiddleSupport() {
		// Returns the first non-ped support flagged as middle, in the order getNonPedSupports
		// builds.
		Collection nonPedSups = getNonPedSupports();
		Iterator iter = nonPedSups.iterator();
		while(iter.hasNext()) {
			Object o = iter.next();
			if (o instanceof SupportEntityInterface && ((SupportEntityInterface)o).isMiddleSupport())
				return (SupportEntityInterface)o;
		}
		return null;
	}

	/**
	 * @return Non-ped supports whose light weight type matches the given named point, possibly empty.
	 */
	public Vector<SupportEntityInterface> getMiddleSupportsValidOrNot(String namedPoint){
		// Unlike getMiddleSupport this ignores the middle flag and keeps every non-ped support
		// whose light weight type matches the named point.
		Collection nonPedSups = getNonPedSupports();
		Vector<SupportEntityInterface> middleSupports = new Vector();
		Iterator iter = nonPedSups.iterator();
		while(iter.hasNext()) {
			Object o = iter.next();
			if (o instanceof SupportEntityInterface && ((SupportEntityInterface)o).lwTypeMatchesNamedPoint(namedPoint))
				middleSupports.add((SupportEntityInterface)o);
		}
		return middleSupports;
	}
	
	public float getMiddleSupportWidth() {
		// The result is cast to BasicSupportEntity; when no middle support exists its width counts
		// as 0, so the A-width suggestion only halves.
		BasicSupportEntity midsup = (BasicSupportEntity)getMiddleSupport();
		if (midsup != null) {
			return midsup.getWidth();
		}
		else {
			return 0.0f;		// TODO figure out what to do when the MidSupport is null
		}
	}
	
	/**
	 * @return Float, representing suggested width A of any modesty panels associated
	 * with this worksurface.  If width A of this worksurface is > 72", then
	 * return width A/2 (default), minus space required for middle support.  If less
	 * than 72", return width A.
	 */
	
	public float getSuggestedModestyPanelAWidth()  {
		// Example: width A 96 with a 2-wide middle support gives 96/2 - 2/2 = 47; width A of
		// exactly 72 is returned unchanged because the test is strictly greater.
		float retval = getWidthA();
		float midSupWidth = getMiddleSupportWidth();
		if (retval > 72.0f) {
			retval = retval / 2.0f;		// default spec is "evenly split" width
			retval -= (midSupWidth / 2.0f);
		}
		return retval;
	}
	
	/**
	 * @return Float, representing suggested width B of any modesty panels associated
	 * with this worksurface.  If width B of this worksurface is > 72", then
	 * return width B/2 (default).  If less than 72", return width B.  The suggested
	 * width is still dependent on the number of supports on the far right, but this
	 * algorithm has no way of knowing that.  So such a scenario would require a
	 * user manually changing the width of the modesty panel(s).
	 */
	
	public float getSuggestedModestyPanelBWidth()  {
		// Example: 84 gives 42 and 72 stays 72; no middle support width is subtracted on this
		// side.
		float retval = getWidthB();
		if (retval > 72.0f) retval = retval / 2.0f;		// default spec is "evenly split" width
		return retval;
	}

	/**
	 * Used to indicate (by default, if not implemented) that a WS created 
	 * with its width greater than 72" will need a middle support.
	 */

	public boolean isMiddleSupportNeeded() {
		// A missing width reads as -1 and so never requires a middle support.
		float retval = getWidthA();
		if (retval > 72.0f) return true;
		else return false;
	}
	
	public float getWidthALeftSupportOffset()	{
		// Support offsets are 0 here; subclasses override them, which shrinks the available widths
		// and moves the modesty panel points.
		return 0;
	}
	
	public float getWidthARightSupportOffset()	{
		return 0;
	}
	
	public float getAvailableWidthBAttribute() {
		// Same calculation as for side A; with zero offsets a missing width B yields -1.
		return this.getWidthB()- this.getWidthBLeftSupportOffset() - this.getWidthBRightSupportOffset();
	}
	
	public float getWidthBLeftSupportOffset()	{
		return 0;
	}
	
	public float getWidthBRightSupportOffset()	{
		return 0;
	}
	
	public Collection <? extends SupportCreator> getTriggers() {
		// Delegates to the trigger manager, so the collection reflects its current trigger points.
		return triggerSupportManager.getTriggers();
	}

	public SupportInterface findSupportByTriggerId(String id) {
		SupportInterface retval = null;
		
		SupportCreator soughtTrigger = null;
		// The loop does not stop at a match: when several triggers share the id (case ignored) the
		// last one is used.
		Iterator iterator = getTriggers().iterator();
		while (iterator.hasNext()) {
			SupportCreator trigger = (SupportCreator)iterator.next();
			if (trigger.getID().equalsIgnoreCase(id))
				soughtTrigger = trigger;
		}
		
		if (soughtTrigger != null) {
			// Null is returned when no trigger matches, when there is no snap set or container, or
			// when the container has no support for that trigger.
			GeneralSupportContainer container = getGeneralSupportContainer();
			if (container != null) {
				SupportInterface trigObj = container.getSupportBySupportCreator(soughtTrigger);
				if (trigObj != null) {
					return trigObj;
				}
			}
		}
		
		return retval;
	}
	
	private GeneralSupportContainer getGeneralSupportContainer() {
		GeneralSupportContainer container = null;
		
		// The container is reached only through the snap set; without a snap set there is none.
		GeneralSnapSet set = getGeneralSnapSet();
		if (set != null) {
			container = set.getGeneralSupportContainer();
		}
		
		return container;
	}
	
	public float getWorksurfaceDepthA() {
		float retval = 0;
		// A missing attribute returns 0 and an unparsable value is printed and also returns 0,
		// unlike getDepthA, which returns -1 when missing and lets a parse error propagate.
		try {
			if (!containsAttributeKey("Worksurface_DepthA"))
				return retval;
			retval = Float.parseFloat(getAttributeValueAsString("Worksurface_DepthA"));
		} catch (Exception exc) {
			System.out.println("Automatically Generated Exception Log(AbstractBaseWorksurface.java,389)[" + exc.getClass()
					+ "]: " + exc.getMessage());
			exc.printStackTrace();
		}	
		return retval;
	}
	
	public float getWorksurfaceDepthB() {
		float retval = 0;
		// Same rules as getWorksurfaceDepthA, for side B.
		try {
			if (!containsAttributeKey("Worksurface_DepthB"))
				return retval;
			retval = Float.parseFloat(getAttributeValueAsString("Worksurface_DepthB"));
		} catch (Exception exc) {
			System.out.println("Automatically Generated Exception Log(AbstractBaseWorksurface.java,406)[" + exc.getClass()
					+ "]: " + exc.getMessage());
			exc.printStackTrace();
		}	
		return retval;
	}
	
	public float getWidthA() {
		// -1 marks a missing width, and validateDimensionChange ignores non-positive recorded
		// values; an unparsable value throws NumberFormatException.
		float retval = -1;
		Attribute widthA = getAttributeObject("Worksurface_WidthA");
		if (widthA != null) {
			retval = Float.parseFloat(widthA.getValueAsString());
		}
		return retval;
	}
	
	public float getWidthB() {
		// Same -1 rule as getWidthA, for side B.
		float retval = -1;
		Attribute widthB = getAttributeObject("Worksurface_WidthB");
		if (widthB != null) {
			retval = Float.parseFloat(widthB.getValueAsString());
		}		
		return retval;	
	}
	
	public float getDepthA() {
		// -1 when missing; shares the attribute with getWorksurfaceDepthA but differs in its
		// missing value and error handling.
		float retval = -1;
		Attribute depthA = getAttributeObject("Worksurface_DepthA");
		if (depthA != null) {
			retval = Float.parseFloat(depthA.getValueAsString());
		}
		return retval;
	}
	
	public float getDepthB() {
		// Same -1 rule as getDepthA, for side B.
		float retval = -1;
		Attribute depthB = getAttributeObject("Worksurface_DepthB");
		if (depthB != null) {
			retval = Float.parseFloat(depthB.getValueAsString());
		}		
		return retval;	
	}	
	
	public WorksurfaceSegment getSegment() {
		// No segment by default; setLocalVariables checks the result for null.
		return null;
	}
	
	public ILineSide getSide() {
		return null;
	}

	/**
	 * Need to finish - never used.  Perhaps can use getRotationWidthA(),
	 * but if no widths defined, may have to go to LightWeight before
	 * having Rotations set.
	 */
	public float getWorksurfaceWidth() {
		return 0.0f;
	}
	
	public float getILineRotation() {
		return 0.0f;
	}

	public Point3f getWorldSpaceCenterPoint() {
		// The local centre is half the X dimension along x and minus half the Y dimension along y,
		// so the body extends toward negative y; the second point receives the world-space result.
		Point3f xyzCenterPoint = new	Point3f(getXDimension()/2.0f, -getYDimension()/2.0f, 0.0f);
		Point3f xyzCenterPointLocal = new Point3f();
		transformPointLocalToWorld(xyzCenterPoint, xyzCenterPointLocal);
		return xyzCenterPointLocal;
	}
	
	/******************* Accessorizable Section *******************/
	public boolean allowsAccessories() {
		// Suppressed or invalid worksurfaces refuse accessories.
		return !isSuppressedOrInvalid();
	}
	
	public void addAccessory(AccessoryEntity accessoryEntity, boolean finalCalc) {
		// An accessory of a type this worksurface does not accept is dropped silently, before
		// anything is added or marked modified.
		if (!checkType(accessoryEntity)) return;
		addToTree(accessoryEntity);

		// Runs only after the accessory has been added to the tree.
		accessoryEntity.setMyMountHeightWhenAddToTree();
		
		if (accessoryEntity.getRandomRotation() == null)	{
			// Only an accessory without a rotation gets one: nextInt(7) yields 0 to 6, so the
			// angle is a multiple of pi/6 from 0 to pi; for example, 3 gives pi/2.
			int RandomRotationNumber = new Random().nextInt(7);
			accessoryEntity.setRandomRotation(new Float(RandomRotationNumber * Math.PI/6));
		}
		// Both entities are flagged modified before the accessory calculates with finalCalc.
		accessoryEntity.setModified(true);
		setModified(true);
		
		accessoryEntity.calculate(finalCalc);
	}
	
	public void addAccessory(AccessoryEntity accessoryEntity) {
		// Adds the accessory with a non-final calculation.
		this.addAccessory(accessoryEntity,false);
	}
	
	public void createAccessoryChildren() {
	}
	
	public SupportEntityInterface getLeftNonPedSupport() {
		// First non-ped support flagged as left, or null if none.
		Collection nonPedSups = getNonPedSupports();
		Iterator iter = nonPedSups.iterator();
		while(iter.hasNext()) {
			Object o = iter.next();
			if (o instanceof SupportEntityInterface && ((SupportEntityInterface)o).isLeftSupport())
				return (SupportEntityInterface)o;
		}
		return null;
	}
	
	public SupportEntityInterface getRightNonPedSupport() {
		// First non-ped support flagged as right, or null if none.
		Collection nonPedSups = getNonPedSupports();
		Iterator iter = nonPedSups.iterator();
		while(iter.hasNext()) {
			Object o = iter.next();
			if (o instanceof SupportEntityInterface && ((SupportEntityInterface)o).isRightSupport())
				return (SupportEntityInterface)o;
		}
		return null;
	}	
	
	public abstract WorksurfaceSupport getClosestToCenterLeftSupport(float offset);
	
	public abstract WorksurfaceSupport getClosestToCenterRightSupport(float offset);
	
	public Collection<SupportEntityInterface> getNonPedSupports()	{
		// Collects direct children that are supports, plus the support held by each
		// BasicSupportGroup child; a group without a support is skipped and deeper descendants are
		// not searched.
		Collection<SupportEntityInterface> sups = new Vector<SupportEntityInterface>();
		Collection coll = getChildrenVector();
		Iterator it = coll.iterator();
		while(it.hasNext())	{
			Object o = it.next();
			if (o instanceof SupportEntityInterface)
				sups.add((SupportEntityInterface)o);
			else if (o instanceof BasicSupportGroup) {
				SupportEntityInterface support = ((BasicSupportGroup)o).getSupport();
				if (support != null)
					sups.add(support);
			}
		}
		return sups;
	}

	public Collection<BasicFreestandingSupport> getFreestandingSupports()	{
		// Only direct children are considered; no support group is unwrapped here.
		Collection<BasicFreestandingSupport> peds = new Vector<BasicFreestandingSupport>();
		Iterator it = getChildren();
		while(it.hasNext())	{
			Object o = it.next();
			if (o instanceof BasicFreestandingSupport)
				peds.add((BasicFreestandingSupport)o);
		}
		return peds;
	}
	
	protected ChildSolver createChildSolver() {
		// Routes child solving through the inner solver below.
		return new AbstractBaseWorksurfaceChildSolver(this);
	}
	
	protected class AbstractBaseWorksurfaceChildSolver extends ChildSolver	{
		public AbstractBaseWorksurfaceChildSolver(EntityObject entity) {
			super(entity);
		}

		protected void solve() {
			// While the snap set reports an auto-fix solve, children are not solved here at all.
			GeneralSnapSet currentSet = AbstractBaseWorksurface.this.getGeneralSnapSet();
			if (currentSet != null && currentSet.isAutoFixSolve())
				return;
			Solution solution = AbstractBaseWorksurface.this.getSolution();
			// With a solution that is not loading, the left and right freestanding support lists
			// are gathered into locators before the middle-support solve, and their adjustItems
			// runs after it.
			if (solution != null && !solution.isLoading()) {
				
				//deal with ped shifting
				SimpleLinearLocator leftShiftLocator = new SimpleLinearLocator(AbstractBaseWorksurface.this.getPedsForLeftShift());
				SimpleLinearLocator rightShiftLocator = new SimpleLinearLocator(AbstractBaseWorksurface.this.getPedsForRightShift());
				
				AbstractBaseWorksurface.this.solveChildrenSpecialMidSupportValidateAndSolve();
				
				leftShiftLocator.adjustItems();
				rightShiftLocator.adjustItems();
			}
			else {
				// While loading, or without a solution, only the subclass solve runs and no
				// locator is built.
				AbstractBaseWorksurface.this.solveChildrenSpecialMidSupportValidateAndSolve();
			}
		}

		protected void regularSolveChildren()	{
			// Runs the inherited ChildSolver solve, bypassing the locator handling in solve above.
			super.solve();
		}
	}
	/**
	 * Subclasses validate and solve the children, including any middle support; both branches of
	 * the child solver call it.
	 */
	protected abstract void solveChildrenSpecialMidSupportValidateAndSolve();
	
	/******************* OnTheFlyAttributeInterface Section *******************/
	public String getPropertyEditorCategoryDefault() {
		return "Worksurfaces";
	}
	public boolean allowDestroyFromValidateChildTypes(EntityObject entity) {
		// Freestanding supports and top connectors are never destroyed by child-type validation,
		// even when the inherited rule allows it.
		return	super.allowDestroyFromValidateChildTypes(entity) &&
				!(entity instanceof BasicFreestandingSupport) &&
				!(entity instanceof BasicTopConnector);
	}
	
	/****************************** callbacks *************************************/
	public boolean isOverlayedModestyPanel() {
		return true;
	}
	
	public boolean isInsetModestyPanel() {
		return false;
	}

	public boolean contributeGeomCenter() {
		return false;
	}
	
	
	 /**
	  * Helper method to attach an attribute which would be displayed given the 
	 * user selected the Worksurface.  This is used to present a singular
	 * attribute which is a Worksurface Height option, along with all the
	 * possible Max_Support_Heights, for example, that can be found under a 
	 * Worksurface.
	 */

	public void addOnTheFlyAttribute() {
		// The proxy is shared across the world, so its possible values are cleared and rebuilt
		// from this worksurface on each call; nothing happens when no proxy is registered.
		super.addOnTheFlyAttribute();
		OptionAttributeProxy pDAttribute = (OptionAttributeProxy)Solution.getWorldAttributeProxy().get("OnTheFly_WorksurfaceHeight");
		if (pDAttribute != null)	{
			pDAttribute.getPossibleValues().clear();
			
			// A TreeSet of strings removes duplicate heights reported by several supports and
			// orders them as text, so "100" comes before "28".
			Collection<String> commonSupportHeights = new TreeSet<String>();
			
			//get a list of the common set heights between the children under the worksurface
			Iterator it = getChildrenByClass(SupportHeightEntity.class, true, true).iterator();
			// Each support height entity found under the worksurface appends its heights to the
			// shared set.
			while(it.hasNext())	{
				SupportHeightEntity supportHeightEntity = (SupportHeightEntity)it.next();
				supportHeightEntity.getSupportHeightList(commonSupportHeights);
			}
			
			float wsHeight = getWorksurfaceHeight();
			String defaultHeight = null;

			if(commonSupportHeights.size() > 0 )	{
				Iterator<String> heightIt = commonSupportHeights.iterator();
				while (heightIt.hasNext())	{
					String heightAsString = heightIt.next();
					pDAttribute.addPossibleValue(heightAsString);
					// The first listed height within 0.001 of the current height becomes the
					// default; a current height of 28 with "28" listed picks "28".
					if (defaultHeight == null && MathUtilities.isSameFloat(wsHeight,Float.parseFloat(heightAsString),.001f))
						defaultHeight = heightAsString;
				}
			}
			// With no match, the current height itself becomes the default; 29.5 gives "29.5" even
			// though it is not among the possible values.
			if (defaultHeight == null)
				defaultHeight = wsHeight + "";
			
			//set default
			createNewAttribute("OnTheFly_WorksurfaceHeight", defaultHeight,false,false);
		}
	}
	
	public void removeOnTheFlyAttribute() {
		// Drops the per-entity copy; the shared world proxy is left as it is.
		removeAttribute("OnTheFly_WorksurfaceHeight");
	}
	
	public void getOnTheFlyAttributes(Collection<Attribute> onTheFlyAttributes)   {
		super.getOnTheFlyAttributes(onTheFlyAttributes);
		
		// The lookup can return null when addOnTheFlyAttribute has not created the attribute, and
		// that null is still added.
		onTheFlyAttributes.add(this.getAttributeObject("OnTheFly_WorksurfaceHeight"));
	}
	
	public void setLocalVariables(String attributeName)	{
		// Only the on-the-fly height is handled; a value differing by more than 0.001 from the
		// current height is stored as the user height, and the segment, this worksurface and every
		// support height entity are marked modified.
		if(attributeName.equals("OnTheFly_WorksurfaceHeight"))	{
			Attribute wsHeightAttribute = getAttributeObject("OnTheFly_WorksurfaceHeight");
			if(wsHeightAttribute != null)	{
				try	{
					float heightCalcFromOTF = Float.parseFloat(wsHeightAttribute.getValueAsString());
					if (!MathUtilities.isSameFloat(getWorksurfaceHeight(),heightCalcFromOTF,.001f))	{
						applyChangesForAttribute("WorksurfaceHeightDefinedByUser", wsHeightAttribute.getValueAsString());
						WorksurfaceSegment segment = getSegment();
						if (segment != null) segment.setModified(true);
						setModified(true);
						setSupportHeightEntitiesModified(true);
					}
				}	catch (NumberFormatException e) {
					// A non-numeric entry is logged and the stored user height is left unchanged.
					logger.error("User entered invalid worksurface height '"+
							wsHeightAttribute.getValueAsString() +
							"' keeping old height",e);
				}
			}
		}
	}
	
	public void setSupportHeightEntitiesModified(boolean modified)	{
		// Uses the same child query as addOnTheFlyAttribute, so it flags the entities that
		// supplied the height choices.
		Iterator supHeightIt = getChildrenByClass(SupportHeightEntity.class, true, true).iterator();
		while(supHeightIt.hasNext())	{
			SupportHeightEntity supportHeight = (SupportHeightEntity)supHeightIt.next();
			supportHeight.setModified(modified);
		}
	}
	
	public float getWorksurfaceHeight() {
		// The user height attribute wins; otherwise the default, 28 here, is used. A non-numeric
		// value throws NumberFormatException.
		String ws_height = this.getAttributeValueAsString("WorksurfaceHeightDefinedByUser");
		 if(ws_height != null)
		 return Float.parseFloat(ws_height);
		 else
		 return this.getWorksurfaceDefaultHeight();
	}
	
	/**
	 * Find the ILine that this worksurface ultimately belongs to, if any.
	 * 
	 * @return The parent ILineInterface, or null if none found.
	 */
	
	public ILineInterface getMyParentILine() {
		ILineInterface retval = null;
		// Walks up the parent chain and returns the nearest ancestor that is an ILine, or null
		// once the top of the chain is passed.
		EntityObject work = (EntityObject)this;
		while (work != null) {
			EntityObject parent = work.getParentEntity();
			if (parent instanceof ILineInterface) {
				return (ILineInterface)parent;
			}
			work = parent;
		}
		return retval;
	}

	protected float getSupportXOffset(SupportEntityInterface sup) {
		if (sup != null) {
			// Only the exact value "Inset by post width" gives a 1.5 offset; a null support, a
			// missing attribute or any other value gives 0.
			String supOffset = sup.getAttributeValueAsString("KNL_KGS_SupportPostOffset");
			if(supOffset != null && "Inset by post width".equals(supOffset))	{
				return 1.5f;
			}
		}
		return 0.0f;
	}

	protected void	calculateNamedPoints() {
		super.calculateNamedPoints();
		// CPO_IP is updated only under a parent ILine, where its y is half the panel depth
		// reported for worksurfaces; otherwise it keeps its previous value.
		ILineInterface line = getMyParentILine();
		if (line != null) {
			float belowWorksurfaceBySide = line.getPanelDepthForWorksurfaces();
			this.getNamedPointLocal("CPO_IP").set( 0.0f, belowWorksurfaceBySide/2.0f, getWorksurfaceHeight()-getWorksurfaceASEHeight());
		}

		// Example: height 30 with thickness 1.25 puts ASE_IP at z 2, ASE_IP_0.5H at 2.5 and
		// ASE_IP_Thick at 3.25; the default height puts ASE_IP at 0.
		float tempFloat = getWorksurfaceHeight()-getWorksurfaceASEHeight();
		
		this.getNamedPointLocal("ASE_IP").set( 0.0f, 0.0f, tempFloat);
		this.getNamedPointLocal("ASE_IP_0.5H").set( 0.0f, 0.0f, tempFloat + .5f);
		this.getNamedPointLocal("ASE_IP_Thick").set( 0.0f, 0.0f, tempFloat + getWorksurfaceThickness());
	}
	
	/******************* TransformableTriggerUser Section *******************/
	protected void validateAfterModifyCurrentOptionAndValidateChildTypes() {
		// After the option change is validated, dimension changes since the last solve are sent to
		// the hooks.
		super.validateAfterModifyCurrentOptionAndValidateChildTypes();
		validateDimensionChange();
	}
	/**
	 * Dimensions captured at the end of each solve(); they are -1 before the first solve and
	 * whenever the attribute was missing then.
	 */
	private float oldDepthA = -1;
	private float oldDepthB = -1;
	private float oldWidthA = -1;
	private float oldWidthB = -1;
	
	/**
	 * Check to see if the dimensions of the worksurface have changed and
	 * if so make any necissary adjustments to the child entities of this
	 * worksurface.
	 */
	protected void validateDimensionChange()	{
		// A hook fires only when the recorded value is positive and differs by more than 0.001, so
		// validation before any solve, or of a previously missing dimension, never fires one.
		// Example: width A recorded as 60 and now 72 calls handleWidthAChange(60, 72).
		if(oldDepthA > 0 && !MathUtilities.isSameFloat(oldDepthA, getDepthA(),.001f)) handleDepthAChange(oldDepthA, getDepthA());
		if(oldDepthB > 0 && !MathUtilities.isSameFloat(oldDepthB, getDepthB(),.001f)) handleDepthBChange(oldDepthB, getDepthB());
		if(oldWidthA > 0 && !MathUtilities.isSameFloat(oldWidthA, getWidthA() ,.001f)) handleWidthAChange(oldWidthA, getWidthA() );
		if(oldWidthB > 0 && !MathUtilities.isSameFloat(oldWidthB, getWidthB() ,.001f)) handleWidthBChange(oldWidthB, getWidthB() );
	}
	
	/**
	 * Empty hooks for subclasses, which receive the recorded old value and the current one.
	 */
	protected void handleDepthAChange(float oldDepthA, float newDepthA)	{}
	protected void handleDepthBChange(float oldDepthB, float newDepthB)	{}
	protected void handleWidthAChange(float oldWidthA, float newWidthA)	{}
	protected void handleWidthBChange(float oldWidthB, float newWidthB)	{}
	/******************* TransformableTriggerUser Section *******************/

	public float getMaxSupportingSpanDistance() {
		// Returns 0 when the attribute is missing; a non-numeric value throws
		// NumberFormatException.
		float retval = 0.0f;
		String result = this.getAttributeValueAsString("Max_Supporting_Span_Distance");
		if (result != null) {
			retval = Float.parseFloat(result);
		}
		return retval;
	}
	
	public boolean isRealWorksurface()	{
		// A SKU equal to "TBD" in any letter case, or an empty SKU, is not counted as a real
		// worksurface.
		return !this.getSKU().equalsIgnoreCase("TBD") && this.getSKU().length()>0;
	}
	
	protected boolean allowedReplaceAttributes(){return false;}
	
	public boolean hasChair()	{
		// True when a BasicChair child is found through the interface lookup.
		return getChildByInterface(BasicChair.class) != null;
	}
	
	//  <<<<<<<<<<<<<<<<<<<<<<<<<<<<  Copy & Paste Section  <<<<<<<<<<<<<<<<<<<<<<<
	public void cloneChildren(EntityObject clone) {
		super.cloneChildren(clone);
	}
	public boolean useDepthForMIDSupportDepth()	{
		return true;
	}
	
	
	public void solve()	{
		// Dimensions are recorded after the inherited solve finishes, giving
		// validateDimensionChange its baseline for the next change.
		super.solve();
		oldDepthA = getDepthA();
		oldDepthB = getDepthB();
		oldWidthA = getWidthA();
		oldWidthB = getWidthB();
	}
	
	public float getDefaultAccessoryHeight()	{
		return 0;
	}
    
    public static float getDefaultWorksurfaceHeightWithThickness()
    {
        // 28 + 1.25 gives 29.25.
        return WORKSURFACE_HEIGHT_DEFAULT + WORKSURFACE_THICKNESS_DEFAULT;
    }
    
    /**
     * The left and right non-ped support entities will swap places (locations) when the
     * worksurface is flipped.  For example, if WSA is to the left, and then the worksurface
     * is flipped, WSA would then be to the right.  The current type and light weight type
     * of the supports (or their support groups) are swapped.
     * 
     * Note: See handleFlip() for interface details.
     */
    
    public void flipNonPedSupport() {
		// Nothing is swapped unless both a left and a right non-ped support exist.
		TypeableEntity leftNonPedSupport = (TypeableEntity)getLeftNonPedSupport();
		TypeableEntity rightNonPedSupport = (TypeableEntity)getRightNonPedSupport();
		if (leftNonPedSupport == null || rightNonPedSupport == null) return;
		
		// We need to swap different parameters of the support group level
    	// rather than the individual entities.
        
    	if (leftNonPedSupport.getParentEntity() instanceof BasicSupportGroup)
    		leftNonPedSupport = (TypeableEntity)leftNonPedSupport.getParentEntity();
    	
    	// When a support sits in a support group, the group's type is swapped instead of the
    	// support's.
    	if (rightNonPedSupport.getParentEntity() instanceof BasicSupportGroup)
    		rightNonPedSupport = (TypeableEntity)rightNonPedSupport.getParentEntity();
			
		// Both sides' types are read before either is set, so neither side is overwritten before
		// its value is copied.
		TypeObject leftNonPedSupport_CurrentType = leftNonPedSupport.getCurrentType();
		LightWeightTypeObject leftNonPedSupport_lwTypeCreatedFrom = leftNonPedSupport.getLwTypeCreatedFrom();

		TypeObject rightNonPedSupport_CurrentType = rightNonPedSupport.getCurrentType();
		LightWeightTypeObject rightNonPedSupport_lwTypeCreatedFrom = rightNonPedSupport.getLwTypeCreatedFrom();

		leftNonPedSupport.setCurrentType(rightNonPedSupport_CurrentType);
		leftNonPedSupport.setLwTypeCreatedFrom(rightNonPedSupport_lwTypeCreatedFrom);

		rightNonPedSupport.setCurrentType(leftNonPedSupport_CurrentType);
		rightNonPedSupport.setLwTypeCreatedFrom(leftNonPedSupport_lwTypeCreatedFrom);

		// Each side is flagged modified and solved at once with its new type.
		leftNonPedSupport.setModified(true);
		leftNonPedSupport.solve();
		
		rightNonPedSupport.setModified(true);
		rightNonPedSupport.solve();
	}
    
    /**
     * Implemented by subclasses to handle the flip functionality 
     * that requires the freestanding supports to stay within the worksurface.
     */
    
    protected abstract void shiftFreestandingSupportsForMirror();
    
    
    public void flipDepths() {
		// Both depths must exist for the swap; for example, A 24 and B 30 become A 30 and B 24,
		// and both new attributes are marked confirmed and edited by the user.
		String depthA = getAttributeValueAsString("Worksurface_DepthA");
		String depthB = getAttributeValueAsString("Worksurface_DepthB");
		if (depthA == null || depthB == null) return;
		createNewAttribute("Worksurface_DepthA", depthB);
		createNewAttribute("Worksurface_DepthB", depthA);
		
		Attribute depthAAttr = getAttributeObject("Worksurface_DepthA");
		depthAAttr.setAlreadyConfirmed(true);
		depthAAttr.setEditedByUser(true);
		
		Attribute depthBAttr = getAttributeObject("Worksurface_DepthB");
		depthBAttr.setAlreadyConfirmed(true);
		depthBAttr.setEditedByUser(true);
		
		
	}

    /**
	 * Main call to handle the flip methods for specific non-peds and 
	 * freestanding supports, and depths of the worksurface.  Any worksurface-specific
	 * changes can also be made by overriding the method in a subclass.
     */
   
	public void handleFlip() {
		// Supports swap types first, freestanding supports are shifted next, and depths swap last.
		flipNonPedSupport();
		shiftFreestandingSupportsForMirror();
		flipDepths();
	}


	


	//gets a SupportEntityInterface by a LWTypeObjects namedPoint
	public SupportEntityInterface getNonPedSupportViaNamedPoint(String namedPoint)	{
		// Returns the first non-ped support whose light weight type carries exactly this named
		// point; supports without a light weight type are skipped.
		Iterator<SupportEntityInterface> nonPedsIt = getNonPedSupports().iterator();
		while(nonPedsIt.hasNext())	{
			SupportEntityInterface supportEntity = nonPedsIt.next();
			
			LightWeightTypeObject lwTypeObject = supportEntity.getLwTypeCreatedFrom();
			if(lwTypeObject != null && namedPoint.equals(lwTypeObject.getNamedPoint()))	{
				return supportEntity;
			}
		}
		return null;
	}
	
	public float getSupportOffset(String namedPoint)	{
		// Returns 0 when no support matches the named point.
		SupportEntityInterface supportEntity = getNonPedSupportViaNamedPoint(namedPoint);
		if (supportEntity != null)	{
			return supportEntity.getOffset();
		} else {
			return 0;
		}
	}
	
	public abstract float getWorksurfaceDepthFor(BasicFreestandingSupport freestandingSupport);
	
	public abstract float getMaximumWorksurfaceDepthFor(BasicFreestandingSupport freestandingSupport);
	
	public abstract float getMinimumWorksurfaceDepthFor(BasicFreestandingSupport freestandingSupport);
	
	/**
	 * Builds the ordered items a SimpleLinearLocator works on along one non-ped support:
	 * freestanding supports whose position in that support's space (y for a left support, -y for a
	 * right one) is below minimumYValue, keyed by that position. With no non-ped support the
	 * iterator is empty.
	 */
	protected Iterator<SimpleLinearItem>getPedsForShift(final SupportEntityInterface nonPedSupport, final boolean leftSupport, float minimumYValue)	{
		SortedCollection<Float, SimpleLinearItem> pedCollection = new SortedCollection<Float, SimpleLinearItem> ();
		boolean needStartItem = true;
		
		if (nonPedSupport != null) {
			// The non-ped support is calculated before its rotation and space are read.
			nonPedSupport.calculate();
			
			
			Rotation supportRotation = new Rotation(nonPedSupport.getRotation());
			
			Iterator<BasicFreestandingSupport> pedIterator = getFreestandingSupports().iterator();
			while(pedIterator.hasNext())	{
				final BasicFreestandingSupport s = pedIterator.next();
				
				//get the freestanding support if it is in the same dircection as this nonPed
				Rotation freestandingSupportRotation = new Rotation(s.getRotation());
				// Only freestanding supports with the same rotation as the non-ped support are
				// candidates.
				if(supportRotation.equals(freestandingSupportRotation))	{
					Point3f freestandingOffsetFromSupport = MathUtilities.convertSpaces(new Point3f(), s, (EntityObject)nonPedSupport);
					float freestandingPositionFromSupport = (leftSupport) ? freestandingOffsetFromSupport.y : -freestandingOffsetFromSupport.y;
					
					//is the freestanding support in front of the limit
					if(freestandingPositionFromSupport < minimumYValue)	{
						SimpleLinearItem simpleLinearItem = new SimpleLinearItem(){
							public void adjustPosition(float position) {
								// The sign is undone when moving, so a left support gets +position
								// and a right support -position on y.
								s.setBasePointLocal(new Point3f(0,(leftSupport) ? position : -position,0));
								s.setModified(true);
								s.solve();
							}
							public float getPosition() {
								Point3f freestandingRawPosition = MathUtilities.convertSpaces(new Point3f(), s, (EntityObject)nonPedSupport);
								float rawPosition = (leftSupport) ? freestandingRawPosition.y : -freestandingRawPosition.y;
								// Reports the near edge: centre position minus half the Y
								// dimension.
								return rawPosition - getLength()/2f;
							}
							public float getLength() {
								return s.getYDimension();
							}
						};
						pedCollection.add(freestandingPositionFromSupport, simpleLinearItem);
						
						// A support whose near edge already reaches 0, such as centre 12 with Y
						// dimension 24, fills the start slot; centre 20 with the same size leaves
						// its edge at 8, so a start item is still added.
						if((freestandingPositionFromSupport - s.getYDimension()/2) < .001f)	{
							needStartItem = false;
						}
					}
				}
			}
			
			//add a position 0 set to prevent this from moving at all
			if(needStartItem)	{
				// The start item sits at 0 with the non-ped support's Y dimension as its length
				// and ignores move requests, so it stays fixed.
				SimpleLinearItem simpleLinearItem = new SimpleLinearItem(){
					public void adjustPosition(float position) {}
					public float getPosition() {
						return 0;
					}
					public float getLength() {
						return nonPedSupport.getYDimension();
					}
				
				};
				pedCollection.add(0f, simpleLinearItem);
			}
		}
		return pedCollection.iterator();
	}
	/**
	 * Subclass lists for the two shift locators the child solver builds.
	 */
	protected abstract Iterator<SimpleLinearItem>getPedsForLeftShift();
	protected abstract Iterator<SimpleLinearItem>getPedsForRightShift();
	
	/**
	 * Subclasses pick the support beside a modesty panel group for the given panel depth.
	 */
	public abstract WorksurfaceSupport getLeftSupport(BasicModestyPanelGroup modestyPanelGroup, float panelDepth);
	public abstract WorksurfaceSupport getRightSupport(BasicModestyPanelGroup panelGroup, float panelDepth);
	

	@Override
	public String getEntityDescriptionInvalidTriggerWarningMessage() {
		return "worksurfaces";
	}
	public boolean isLiftWorksurface() {
		return false;
	}
	
	protected void handleUpgrades() {
		// An entity without a stored user height gets one from getOldWorksurfaceHeight.
		if (!containsAttributeKey("WorksurfaceHeightDefinedByUser"))
			applyChangesForAttribute("WorksurfaceHeightDefinedByUser", this.getOldWorksurfaceHeight() + "");
	}
	
	public void writeSelfToXMLFile(	XMLWriter inXMLWriterObject,
									boolean inWriteChildrenBoolean,
									PersistentFileManager.FileWriter fileWriter)	throws IOException {		

		// Writes the current height into the user height attribute when it is absent, before the
		// entity is written out.
		if (!containsAttributeKey("WorksurfaceHeightDefinedByUser"))
			applyChangesForAttribute("WorksurfaceHeightDefinedByUser", "" + this.getWorksurfaceHeight());
		
		super.writeSelfToXMLFile(inXMLWriterObject, inWriteChildrenBoolean, fileWriter);
		
	}

	
	/**
	 * For civics where worksurface height was not stored, we need to find the
	 * height of the selected Option in one of the supports, and use the value.
	 * In the unlikely case that the support height was also left out in
	 * the selected option, we will default to the worksurface default height.
	 * Worst case the user may have to correct the height, one time.
	 */
	@Deprecated
	public float getOldWorksurfaceHeight()	{
		// Scans direct children, unwrapping support groups, and returns the Support_Height of the
		// first typed entity whose current option defines that key; an exception is printed and
		// the default height is returned, as it is when nothing matches.
		float retVal = 0;
		try {
			Iterator it = getChildren();
			while(it.hasNext())	{
				EntityObject entity = (EntityObject)it.next();
				
				if (entity instanceof BasicSupportGroup) {
					entity = (EntityObject) ((BasicSupportGroup)entity).getSupport();
				}
				
				if (entity == null) continue;
				
				Attribute heightAttr = entity.getAttributeObject("Support_Height");
				if (heightAttr == null) continue;
				String heightStr = heightAttr.getValueAsString();
				if (heightStr != null && entity instanceof TypeableEntity) {
					if (((TypeableEntity)entity).getCurrentOption().containsAttributeKey("Support_Height")) {
							retVal = Float.parseFloat(heightStr);
							return retVal;
					}
				}
			}
		} catch (Exception exc) {
			System.out.println("Automatically Generated Exception Log(AbstractBaseWorksurface.java,1361)["
					+ exc.getClass() + "]: " + exc.getMessage());
			exc.printStackTrace();
		}
		return getWorksurfaceDefaultHeight();
	}	
	
	public void resetChildrenForStock()	{
		
		EntityObject currentOptionStorageBin = null;
		Vector childVector = this.getChildrenVector();
		// Walks from the last index down, so if destroy removes a child from this vector the
		// indices still to be visited are unchanged. Freestanding supports and children not
		// compared for stock are destroyed.
		for(int currentChild = childVector.size() - 1; currentChild >= 0; currentChild--)	{
			EntityObject entity = (EntityObject)childVector.get(currentChild);
			if(!entity.shouldBeComparedForStock() || entity instanceof BasicFreestandingSupport)	{
				entity.destroy();
			}
		}
	}
}
