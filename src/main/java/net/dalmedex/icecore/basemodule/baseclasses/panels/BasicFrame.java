/*
 * A frame sits inside a panel and holds up to four edge extrusions (start, end, top, bottom) and
 * an optional extrusion group. Each is found among its children by interface type.
 * calculateDimensions copies the size of the nearest panel ancestor, and that size then drives the
 * corner named points, the geometric center and the width and height indicator attributes. Most
 * inner-extrusion maintenance calls just pass through to the extrusion group and do nothing when
 * there is none. After a frame clone, and after each option change, the edge extrusions' end
 * points are linked to each other again as reference extrusions.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.report.worksheet.utils.IceWorksheetRowSelectionState;
import net.lanmerex.icelib.warnings.WarningReason0180;
import net.lanmerex.utilities.ValidationUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.BottomExtrusionInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.EndExtrusionInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.ExtrusionGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.ExtrusionInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.FrameInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.InnerExtrusionSetInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.RacewayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StartExtrusionInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TopCapInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TopExtrusionInterface;

import org.apache.log4j.Logger;

public class BasicFrame extends TransformableTriggerUser implements FrameInterface {

    private static Logger logger = Logger.getLogger(BasicFrame.class);

    /**
     * Position codes that getExtrusion accepts; any other int makes it return null. The values are
     * negative, so they cannot be mistaken for a zero or positive index.
     */
    public static final int START = -10;
    public static final int END = -20;
    public static final int TOP = -30;
    public static final int BOTTOM = -40;

    public BasicFrame(String identifiers, TypeObject typeObj, OptionObject optionObj) {
        super(identifiers, typeObj, optionObj);
        // The named points are registered here with zero coordinates; calculateNamedPoints fills
        // in their real positions from the frame size later.
        setupNamedPoints();
    }

    @Override
    public Object clone() {
        // A new frame with the same id, type and option is created, and buildClone copies state
        // into it through the superclass chain.
        return buildClone(new BasicFrame(getId(), currentType, currentOption));
    }

    public BasicFrame buildClone(BasicFrame newObj) {
        super.buildClone(newObj);
        return newObj;
    }

    public EntityObject frameClone(EntityObject start) {
        return buildFrameClone(new BasicFrame(getId(), currentType, currentOption), start);
    }

    public BasicFrame buildFrameClone(BasicFrame newObj, EntityObject start) {
        // The cast holds because super.buildFrameClone is handed newObj, which is a BasicFrame;
        // the links are rebuilt on the returned frame, not on this one.
        BasicFrame returnObj = (BasicFrame) super.buildFrameClone(newObj, start);

        // Re-set the reference extrusions for all the extrusions
        returnObj.setRefExtForFrameExtrusions();

        return returnObj;
    }

    /**
     * Places the four edge extrusions on the edges of an x by y rectangle in the frame's local
     * plane at z = 0, and marks each one solved. For x = 36 and y = 80: start runs (0,0,0) to
     * (0,80,0), top runs (0,80,0) to (36,80,0), end runs (36,0,0) to (36,80,0), and bottom runs
     * (0,0,0) to (36,0,0). Any extrusion that is missing is skipped, and the others are still
     * placed.
     */
    public void resizeFrameExtrusions(float x, float y, float z){
        // The left, right, bottom, and top represents the
        // literal meaning of the extrusion.

        // First, we set the new start/end point of the start extrusion
        ExtrusionInterface leftEx = getStartExtrusion();
        if (leftEx != null)
        {
            // The start and bottom extrusions lie on the axes, so both of their point values are
            // always 0.
            leftEx.getStartPoint().setValue(0.0f);
            leftEx.getEndPoint().setValue(0.0f);
            leftEx.getStartPoint().setPoint(new Point3f(0.0f, 0.0f, 0.0f));
            leftEx.getEndPoint().setPoint(new Point3f(0.0f, y, 0.0f));
            leftEx.setSolved(true);
        }
        // We do the same thing for top extrusion
        ExtrusionInterface topEx = getTopExtrusion();
        if (topEx != null)
        {
            // the value depends on the point type
            if (topEx.getStartPoint().getType() == 0)
            {
                // The start point's type decides the value for both points. Type 0 gets 1.0, and
                // any other type gets the height, for example 80 when y = 80.
                topEx.getStartPoint().setValue(1.0f);
                topEx.getEndPoint().setValue(1.0f);
            }
            else
            {
                topEx.getStartPoint().setValue(y);
                topEx.getEndPoint().setValue(y);
            }
            topEx.getStartPoint().setPoint(new Point3f(0.0f, y, 0.0f));
            topEx.getEndPoint().setPoint(new Point3f(x, y, 0.0f));
            topEx.setSolved(true);
        }
        // We do the same thing for right extrusion
        ExtrusionInterface rightEx = getEndExtrusion();
        if (rightEx != null)
        {
            // the value depends on the point type
            if (rightEx.getStartPoint().getType() == 0)
            {
                // Same rule as for the top, but with the width: type 0 gets 1.0, otherwise both
                // points get x, for example 36.
                rightEx.getStartPoint().setValue(1.0f);
                rightEx.getEndPoint().setValue(1.0f);
            }
            else
            {
                rightEx.getStartPoint().setValue(x);
                rightEx.getEndPoint().setValue(x);
            }
            rightEx.getStartPoint().setPoint(new Point3f(x, 0.0f, 0.0f));
            rightEx.getEndPoint().setPoint(new Point3f(x, y, 0.0f));
            rightEx.setSolved(true);
        }
        // We do the same thing for bottom extrusion
        ExtrusionInterface bottomEx = getBottomExtrusion();
        if (bottomEx != null)
        {
            bottomEx.getStartPoint().setValue(0.0f);
            bottomEx.getEndPoint().setValue(0.0f);
            bottomEx.getStartPoint().setPoint(new Point3f(0.0f, 0.0f, 0.0f));
            bottomEx.getEndPoint().setPoint(new Point3f(x, 0.0f, 0.0f));
            bottomEx.setSolved(true);
        }
    }

    /**
     * Returns the start extrusion for this panel.
     */
    public StartExtrusionInterface getStartExtrusion() {
        // The result can be null; every caller in this class checks for null before using an
        // extrusion found this way.
        return (StartExtrusionInterface) getChildByInterface(StartExtrusionInterface.class);
    }

    /**
     * Returns the end extrusion for this panel.
     */
    public EndExtrusionInterface getEndExtrusion() {
        return (EndExtrusionInterface) getChildByInterface(EndExtrusionInterface.class);
    }

    /**
     * Returns the top extrusion for this panel.
     */
    public TopExtrusionInterface getTopExtrusion() {
        return (TopExtrusionInterface) getChildByInterface(TopExtrusionInterface.class);
    }

    /**
     * Returns the top cap  for this panel.
     */
    public TopCapInterface getTopCap() {
        return (TopCapInterface) getChildByInterface(TopCapInterface.class);
    }

    /**
     * Returns the bottom extrusion for this panel.
     */
    public BottomExtrusionInterface getBottomExtrusion() {
        return (BottomExtrusionInterface) getChildByInterface(BottomExtrusionInterface.class);
    }

    /**
     * Returns the raceway for this panel.
     */
    public RacewayInterface getRaceWay() {
        return (RacewayInterface) getChildByInterface(RacewayInterface.class);
    }

    /**
     * Returns the beltway for this panel.
     */
    public BeltwayInterface getBeltway() {
        return (BeltwayInterface) getChildByInterface(BeltwayInterface.class);
    }

    /**
     * Returns the extrusion group for this panel.
     */
    public ExtrusionGroupInterface getExtrusionGroup() {
        return (ExtrusionGroupInterface) getChildByInterface(ExtrusionGroupInterface.class);
    }

    /**
     * @return all vertical extrusions of this frame and its extrusion group
     */
    public Vector<ExtrusionInterface> getAllVerticalExtrusions(){
        // Order is start, then end, then the group's vertical extrusions. Missing pieces are left
        // out, so a frame with no children gives an empty vector.
        Vector<ExtrusionInterface> arr = new Vector<ExtrusionInterface>();
        StartExtrusionInterface startExt = getStartExtrusion();
        if(startExt != null){
            arr.add(startExt);
        }
        EndExtrusionInterface endExt = getEndExtrusion();
        if(endExt != null){
            arr.add(endExt);
        }
        ExtrusionGroupInterface group = getExtrusionGroup();
        if(group != null){
            arr.addAll(group.getAllVerticalExtrusions());
        }
        return arr;
    }

    /**
     * @return all horizontal extrusions of this frame and its extrusion group
     */
    public Vector<ExtrusionInterface> getAllHorizontalExtrusions(int s){
        // Top and bottom are always added when present; s is only passed on to the extrusion
        // group.
        Vector<ExtrusionInterface> arr = new Vector<ExtrusionInterface>();
        TopExtrusionInterface topExt = getTopExtrusion();
        if(topExt != null){
            arr.add(topExt);
        }
        BottomExtrusionInterface bottomExt = getBottomExtrusion();
        if(bottomExt != null){
            arr.add(bottomExt);
        }
        ExtrusionGroupInterface group = getExtrusionGroup();
        if(group != null){
            arr.addAll(group.getAllHorizontalExtrusions(s));
        }
        return arr;
    }

    /**
     * This method will set the reference extrusion for each of the
     * start, end, top and bottom extrusions that exist.
     */
    private void setRefExtForFrameExtrusions()
    {
        // Get all 4 extrusions
        StartExtrusionInterface startEx = getStartExtrusion();
        // Vertical extrusions get the bottom extrusion at their start point and the top at their
        // end point. Horizontal ones get the start extrusion at their start point and the end
        // extrusion at their end point. A missing partner is passed on as null, so the link is set
        // to null, not left as it was.
        EndExtrusionInterface endEx = getEndExtrusion();
        TopExtrusionInterface topEx = getTopExtrusion();
        BottomExtrusionInterface bottomEx = getBottomExtrusion();

        // Set startpoint and endpoint reference extrusions
        if (startEx != null)
        {
            startEx.getStartPoint().setRefExt(bottomEx);
            startEx.getEndPoint().setRefExt(topEx);
        }
        if (endEx != null)
        {
            endEx.getStartPoint().setRefExt(bottomEx);
            endEx.getEndPoint().setRefExt(topEx);
        }
        if (topEx != null)
        {
            topEx.getStartPoint().setRefExt(startEx);
            topEx.getEndPoint().setRefExt(endEx);
        }
        if (bottomEx != null)
        {
            bottomEx.getStartPoint().setRefExt(startEx);
            bottomEx.getEndPoint().setRefExt(endEx);
        }
    }

    @Override
    protected void validateAfterModifyCurrentOptionAndValidateChildTypes() {
        // Order matters: the superclass runs first, then the group is put back as the last child,
        // then the edge links are rebuilt. This way the links point at the extrusions present
        // after the option change.
        super.validateAfterModifyCurrentOptionAndValidateChildTypes();
        validateExtrusionGroup();
        setRefExtForFrameExtrusions();
    }

    // Keeps the extrusion group as the last child
    private void validateExtrusionGroup(){
        // Nothing happens when there is no group or when it is already the last child.
        ExtrusionGroupInterface group = getExtrusionGroup();
        if(group != null && getLastChild() != group){
            add((EntityObject) group);  // put it back
        }
    }

    public void modifyCurrentOption() {
        // The indicators are written before the superclass applies the option, so that step sees
        // the current width and height.
        validateIndicators();
        super.modifyCurrentOption();
    }

    protected void validateIndicators(){
        calculateDimensions();
        // The width is rounded to the nearest whole number by adding 0.5 and truncating (35.6
        // becomes "36"). The height is written as a plain float string, for example "80.0".
        modifyAttributeValue("Panel_Width_Indicator", ((int) (getXDimension() + 0.5f)) + "");
        modifyAttributeValue("Panel_Height_Indicator", getYDimension() + "");
    }

    public void drawChildren2DElevation(int side, Ice2DContainer canvas, boolean isProduct, SolutionSetting ss) {
        super.drawChildren2DElevation(side, canvas, isProduct, ss);
    }

    public void draw2DElevation(int side, Ice2DContainer canvas, boolean isProduct, SolutionSetting ss) {
        super.draw2DElevation(side, canvas, isProduct, ss);
    }

    public PanelInterface getParentPanel() {
        // Walks up the parent chain and returns the nearest ancestor that implements
        // PanelInterface. Returns null when there is none.
        EntityObject entity = getParentEntity();
        while (entity != null) {
            if (entity instanceof PanelInterface) {
                return (PanelInterface) entity;
            }
            entity = entity.getParentEntity();
        }
        return null;
    }

    // The frame takes its dimensions from the parent panel
    @Override
    protected void calculateDimensions(){
        // The superclass result stays only when there is no panel ancestor; otherwise all three
        // dimensions are replaced by the panel's.
        super.calculateDimensions();
        PanelInterface panel = getParentPanel();
        if(panel != null){
            setDimensions(panel.getXDimension(), panel.getYDimension(), panel.getZDimension());
        }
    }

    @Override
    protected void calculateGeometricCenter(){
        super.calculateGeometricCenter();
        // The center is placed at half the width and half the height, with z = 0. For 36 by 80 it
        // is (18, 40, 0).
        setGeometricCenterPointLocal(new Point3f(getXDimension() / 2, getYDimension() / 2, 0));
    }

    @Override
    public boolean use3DLOD() {
        return false;
    }

    public boolean isUserDeletable() {
        return false;
    }

    private void setupNamedPoints() {
        addNamedPoint("P1", new Point3f(0, 0, 0));
        addNamedPoint("P2", new Point3f(0, 0, 0));
        addNamedPoint("P3", new Point3f(0, 0, 0));
        addNamedPoint("P4", new Point3f(0, 0, 0));
        addNamedPoint("Pbelt", new Point3f(0, 0, 0));
    }

    protected void calculateNamedPoints() {
        super.calculateNamedPoints();
        // P1 is the origin, P2 the bottom-right corner, P3 the top-right corner, P4 the top-left
        // corner, and Pbelt the middle of the left edge. For 36 by 80: P2 (36,0,0), P3 (36,80,0),
        // P4 (0,80,0), Pbelt (0,40,0).
        getNamedPointLocal("P1").set(0, 0, 0);
        getNamedPointLocal("P2").set(getXDimension(), 0, 0);
        getNamedPointLocal("P3").set(getXDimension(), getYDimension(), 0);
        getNamedPointLocal("P4").set(0, getYDimension(), 0);
        getNamedPointLocal("Pbelt").set(0, getYDimension() / 2, 0);
    }

    public void deleteExtraExtrusions() {
        // This method and the group methods after it pass the call on to the extrusion group, with
        // the same arguments, and do nothing when the frame has no group.
        ExtrusionGroupInterface group = getExtrusionGroup();
        if (group != null) {
            group.deleteExtraExtrusions();
        }
    }

    public void deleteInvalidExtrusions(float depth1, float depth2) {
        ExtrusionGroupInterface group = getExtrusionGroup();
        if (group != null) {
            group.deleteInvalidExtrusions(depth1, depth2);
        }
    }

    public void fixBrokenExtrusion(){
        ExtrusionGroupInterface group = getExtrusionGroup();
        if(group != null){
            group.fixBrokenExtrusion();
        }
    }

    public void removeDuplicateExtrusions(float depth1, float depth2, int swingType) {
        ExtrusionGroupInterface group = getExtrusionGroup();
        if (group != null) {
            group.removeDuplicateExtrusions(depth1, depth2, swingType);
        }
    }

    public void resizeInnerExtrusions() {
        ExtrusionGroupInterface group = getExtrusionGroup();
        if (group != null) {
            group.resizeInnerExtrusions();
        }
    }

    public Collection<? extends InnerExtrusionSetInterface> getAllExtrusionSets() {
        // A frame without an extrusion group returns an empty collection, not null.
        Vector returnJvector = new Vector();
        ExtrusionGroupInterface group = getExtrusionGroup();
        if (group != null) {
            returnJvector.addAll(group.getAllExtrusionSets());
        }
        return returnJvector;
    }

    public void printDebugInfo() {
        super.printDebugInfo();
    }

    public void saveReferenceForInnerExtrusionSet() {
        ExtrusionGroupInterface group = getExtrusionGroup();
        if (group != null) {
            group.saveReferenceForInnerExtrusionSet();
        }
    }

    /**
     * Maps START, END, TOP and BOTTOM to the matching edge extrusion. The result is null for an
     * unknown code or a missing extrusion.
     */
    public StickLineInterface getExtrusion(int pos) {
        StickLineInterface idigExtrusion = null;
        switch (pos) {
            case START:
                idigExtrusion = getStartExtrusion();
                break;
            case END:
                idigExtrusion = getEndExtrusion();
                break;
            case TOP:
                idigExtrusion = getTopExtrusion();
                break;
            case BOTTOM:
                idigExtrusion = getBottomExtrusion();
                break;
            default:
                break;
        }
        return idigExtrusion;
    }

    public void addToCutSolution(Vector products, Vector pas, Solution solution, boolean isPart) {
        // Do nothing
    }

    public boolean draw2D() {
        // This flag and the two after it are true only when the attribute exists and its string
        // value equals "true", ignoring case. A missing attribute means false.
        Attribute a = getAttributeObject("Draw_2D");
        if (a != null){
            String val = a.getValueAsString();
            return "true".equalsIgnoreCase(val);
        }else{
            return false;
        }
    }

    public boolean draw3D() {
        Attribute a = getAttributeObject("Draw_3D");
        if (a != null){
            String val = a.getValueAsString();
            return "true".equalsIgnoreCase(val);
        }else{
            return false;
        }
    }

     public boolean drawCAD() {
        Attribute a = getAttributeObject("Draw_CAD");
        if (a != null){
            String val = a.getValueAsString();
            return "true".equalsIgnoreCase(val);
        }else{
            return false;
        }
    }

     /** Checks that the panel width indicator matches the current option's, which may be a multi value attribute */
     public boolean isSizeValid()
     {
         // Returns true when either value is null or empty. A multi-value option passes when the
         // panel value is one of its indicator values. Otherwise the strings must match exactly,
         // so panel "36" against option "42" gives false.
         String panelVal = getAttributeValueAsString("Panel_Width_Indicator");
         String optionVal = getCurrentOption().getAttributeValueAsString("Panel_Width_Indicator");

         if((panelVal == null) || panelVal.equals("") || (optionVal == null) || optionVal.equals(""))
             return true;

         if(OptionAttributeProxy.isMultiValueAttribute(optionVal))
         {
             return OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(optionVal).contains(panelVal);
         }
         else
         {
             if(!panelVal.equals(optionVal))
                return false;
         }

         return true;
     }

	/**
	 * overriding to add the required warning for frames
	 */
	@Override
	public void handleWarnings() {
		super.handleWarnings();
		// The superclass warnings are handled first; then the required-frame warning is added for
		// this entity.
		WarningReason0180.addRequiredWarning (this);
	}

    @Override
  	public void solve() {
  		super.solve();
  		// Child types are trimmed after every solve, so a catalog or material child type coming
  		// back from the option is removed again.
  		validateFrameChildTypes();
  	}

    // When the parent panel is preconfigured, removes the Catalog and Material child types.
    public void validateFrameChildTypes()
    {
        // This looks up a BasicPanel by class, unlike getParentPanel, which matches any
        // PanelInterface ancestor.
        BasicPanel parentPanel = getParent(BasicPanel.class);
        if (parentPanel != null && parentPanel.isPreconfigured())
        {
            removeChildTypeForClass( BasicCatalogOption.class );
            removeChildTypeForClass( BasicMaterialEntity.class );
        }
    }

	@Override
	protected Collection<Selectable> getOverlappingNonSuppressedEntities() {
		// The parent panel goes in first, then the superclass's entities. The frame itself is then
		// removed so that it never appears in its own overlap list.
		Vector coll = new Vector();
		PanelInterface panel = getParentPanel();
		if(panel != null){
			coll.add((TransformableEntity) panel);
		}
		coll.addAll(super.getOverlappingNonSuppressedEntities());
		coll.remove(this);
		return coll;
	}

	@Override
	public IceWorksheetRowSelectionState getSelectionStateForWorksheet(){
		// A frame shares its worksheet selection state with its panel when it has one.
		PanelInterface parentPanel = getParentPanel();
		if(parentPanel != null){
			return parentPanel.getSelectionStateForWorksheet();
		}else{
			return super.getSelectionStateForWorksheet();
		}
	}

    @Override
    protected boolean willDrawQuestions() {
        return false;
    }

    @Override
    protected boolean validateEntityParent()
    {
        // The class check runs only when the superclass accepts the parent. Both must pass, and
        // the parent must be a PanelInterface.
        boolean parentValid = super.validateEntityParent();
        if(parentValid){
	        parentValid = ValidationUtilities.validateParentIsCorrectClass(this, PanelInterface.class);
        }
        return parentValid;
    }

    @Override
    public String getPropertyEditorCategoryDefault() {
        return "Panels";
    }

    public float getTopCapAdjustValue() { return 0.0f; }

	@Override
	public boolean contributeGeomCenter() {
		return false;
	}

    public String getExtraMessage(){

       return "";
    }

     public void setFrameWithoutTopcap(){
       TopCapInterface topCap = getTopCap();
       // Only a top cap that is not yet modified is set to modified. With no top cap, or one
       // already modified, nothing changes.
       if (topCap != null && !topCap.isModified()){

           topCap.setModified(true);
       }
   }

}
