/*
 * A movable storage item inside an InnerStorageContainer. It has two location grips, X and Z, that
 * shift its base point, and two size grips that step its InnerStorageWidth and InnerStorageHeight
 * attributes through the allowed values. The constructor registers the named points, the named
 * rotation and all four grips. calculate repositions the location grips, and afterSolve refreshes
 * the size grips from the current attribute values. Each dimension pass clamps the base point
 * inside the parent container, and option changes cap width and height at the enclosing panel's
 * size. Flip moves the item to the panel's other container, and selection goes through item and
 * segment groups when a segment is present.
 */
package net.dalmedex.icecore.basemodule.baseclasses.innerstorage;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JMenu;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.utilities.SelectionUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AbsoluteGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.ParametricAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanel;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.util.Flippable;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;

public class InnerStorageItem extends TransformableTriggerUser implements BasicAttributeGrippable, Flippable
{
    /**
     * Location grips. A drag moves the base point by how far the handle is from its rest point on
     * the item's center axis.
     */
    private ParametricAttributeGrip xGrip;
    private ParametricAttributeGrip zGrip;
    
    /**
     * Size grips. Only these two are returned by getGrips, and their positions follow the width
     * and height attribute values.
     */
    private BasicAttributeGrip widthGrip;
    private BasicAttributeGrip heightGrip;
    
    public InnerStorageItem(String id, TypeObject currentType, OptionObject option)
    {
        super(id, currentType, option);
        // setSelected, draw3D, destroy3D and updateGrips use the grip fields without null checks,
        // so the grips are created here in the constructor.
        setupNamedPoints();
        setupNamedRotations();
        setupGripPainters();
    }
    
    public Object clone()
    {
        return buildClone(new InnerStorageItem(getId(), currentType, currentOption));
    }
    
    public EntityObject frameClone(EntityObject oldEntity)
    {
        return buildFrameClone(new InnerStorageItem(getId(), currentType, currentOption), oldEntity);
    }
    
    public EntityObject buildFrameClone(TransformableTriggerUser entity, EntityObject copiedFrom)
    {
        entity.setBasePoint(getBasePoint3f());
        super.buildFrameClone(entity, copiedFrom);
        return entity;
    }
    
    protected void calculateGeometricCenter()
    {
        setGeometricCenterPointLocal(
            new Point3f(getXDimension()/2f, getYDimension()/2f, getZDimension()/2f));
    }
    
    protected void setupNamedRotations()
    {
        // Turns 90 degrees about Y and 90 degrees about Z (about 1.5708 rad each).
        addNamedRotation("ASE_ROT",new Vector3f(0, 
            (float)Math.toRadians(90),
            (float)Math.toRadians(90)));
    }
    
    protected void calculateNamedRotations()
    {
        super.calculateNamedRotations();
        // Sets the same angles again on every pass, so a change made to this rotation elsewhere
        // lasts only until the next calculation.
        getNamedRotationLocal("ASE_ROT").set(0,
            (float)Math.toRadians(90),
            (float)Math.toRadians(90));
    }
    
    protected void setupNamedPoints()
    {
        // These start at the origin and get their real values in calculateNamedPoints.
        addNamedPoint("FrontTopLeft", new Point3f());
        addNamedPoint("FrontTopRight", new Point3f());
        addNamedPoint("FrontBottomLeft", new Point3f());
        addNamedPoint("FrontBottomRight", new Point3f());
        addNamedPoint("FrontBottomCenter", new Point3f());
    }
    
    protected void calculateNamedPoints()
    {
        super.calculateNamedPoints();
        
        // All five points lie on the face at center.y minus half of Y, and "Top" means +Z.
        // Example: a 600×20×400 item with center (300, 10, 200) gives FrontTopLeft (0, 0, 400) and
        // FrontBottomRight (600, 0, 0).
        Point3f namedPoint = getGeometricCenterPointLocal();
        
        float haxis = getXDimension()/2f;
        float vaxis = getYDimension()/2f;
        float daxis = getZDimension()/2f;
        
        //top left
        getNamedPointLocal("FrontTopLeft").set(
            namedPoint.x-haxis, 
            namedPoint.y-vaxis, 
            namedPoint.z+daxis);
        
        //top right
        getNamedPointLocal("FrontTopRight").set(
            namedPoint.x+haxis, 
            namedPoint.y-vaxis, 
            namedPoint.z+daxis);
        
        //bottom left
        getNamedPointLocal("FrontBottomLeft").set(
            namedPoint.x-haxis, 
            namedPoint.y-vaxis, 
            namedPoint.z-daxis);
        
        //bottom right
        getNamedPointLocal("FrontBottomRight").set(
            namedPoint.x+haxis, 
            namedPoint.y-vaxis, 
            namedPoint.z-daxis);
        
        //bottom center
        getNamedPointLocal("FrontBottomCenter").set(
            namedPoint.x, 
            namedPoint.y-vaxis, 
            namedPoint.z-daxis);
    }
    
    public void modifyCurrentOption()
    {
        BasicPanel basicPanel = getParent(BasicPanel.class);
        
        validateIndicators(basicPanel);
        super.modifyCurrentOption();
        
        //important if option actually changes then we need to recheck the width and height
        boolean ok = validateInnerStorageWidth(basicPanel);
        // &= does not short-circuit, so height is checked and capped even when width was already
        // capped. If either was lowered, the inherited option change runs a second time.
        ok &= validateInnerStorageHeight(basicPanel);
        if (!ok)
        {
            super.modifyCurrentOption();
        }
    }
    
    protected void validateIndicators(BasicPanel basicPanel)
    {
        // Without a panel ancestor nothing is validated, and the cabinet attributes keep their old
        // values.
        if (basicPanel != null)
        {
            validateInnerStorageWidth(basicPanel);
            validateInnerStorageHeight(basicPanel);
            
            // Stores the panel size as decimal strings. For example, a float of 564 is written as
            // "564.0".
            applyChangesForAttribute("InnerStorageCabinetWidth", basicPanel.getXDimension() + "");
            applyChangesForAttribute("InnerStorageCabinetHeight", basicPanel.getYDimension() + "");
        }
    }
    
    protected boolean validateInnerStorageWidth(BasicPanel basicPanel)
    {
        if (basicPanel != null)
        {
            String attrValue = getAttributeValueAsString("InnerStorageWidth");
            if (attrValue != null)
            {
                float oldWidth = Float.parseFloat(attrValue);
                float content = basicPanel.getXDimension();
                // A tolerance of 0.1 is allowed. A panel 560 wide accepts 560.05, but 600 is
                // replaced by "560.0" and false is returned. True means nothing changed, including
                // when there is no panel or no attribute. A value that is not numeric makes
                // parseFloat throw.
                if (oldWidth > content + .1f)
                {
                    applyChangesForAttribute("InnerStorageWidth", content + "");
                    return false;
                }
            }
        }
        return true;
    }
    
    protected boolean validateInnerStorageHeight(BasicPanel basicPanel)
    {
        if (basicPanel != null)
        {
            String attrValue = getAttributeValueAsString("InnerStorageHeight");
            if (attrValue != null)
            {
                float oldHeight = Float.parseFloat(attrValue);
                float content = basicPanel.getYDimension();
                // Uses the same 0.1 tolerance as the width check, against the panel's Y size.
                if (oldHeight > content + .1f)
                {
                    applyChangesForAttribute("InnerStorageHeight", content + "");
                    return false;
                }
            }
        }
        return true;
    }
    
    protected void calculateDimensions()
    {
        super.calculateDimensions();
        // Runs after the inherited step so the clamp uses this pass's dimensions. The container
        // may be null, and then only the lower bound applies.
        validateInnerStoragePosition(getParent(InnerStorageContainer.class));
    }
    
    protected void validateInnerStoragePosition(InnerStorageContainer basicContainer)
    {
        Point3f basePoint = getBasePoint3f();
        
        validateInnerStorageXPosition(basePoint, basicContainer);
        validateInnerStorageZPosition(basePoint, basicContainer);
    }
    
    protected void validateInnerStorageXPosition(Point3f basePoint, InnerStorageContainer basicContainer)
    {
        // x may go down to −0.1; below that it is set to 0. Otherwise, with a container 900 wide
        // and an item 300 wide, x = 650 gives 950 > 900.1, so x becomes 600. y and z are kept.
        if (basePoint.x < -.1f)
        {
            setBasePoint(0, basePoint.y, basePoint.z);
        }
        else
        {
            if (basicContainer != null)
            {
                float dimension = getXDimension();
                float containerDimension = basicContainer.getXDimension();
                if (basePoint.x + dimension > containerDimension + .1f)
                {
                    setBasePoint(containerDimension - dimension, basePoint.y, basePoint.z);
                }
            }
        }
    }
    
    protected void validateInnerStorageZPosition(Point3f basePoint, InnerStorageContainer basicContainer)
    {
        // Same rule along Z against the container's Z size. FixedZPositionInnerStorageItem
        // replaces this check with nothing.
        if (basePoint.z < -.1f)
        {
            setBasePoint(basePoint.x, basePoint.y, 0);
        }
        else
        {
            if (basicContainer != null)
            {
                float dimension = getZDimension();
                float containerDimension = basicContainer.getZDimension();
                if (basePoint.z + dimension > containerDimension + .1f)
                {
                    setBasePoint(basePoint.x, basePoint.y, containerDimension - dimension);
                }
            }
        }
    }
    
    public void calculate()
    {
        super.calculate();
        // The location grips are placed after the inherited calculation, so they use this pass's
        // geometric center.
        calculateLocationGrips();
    }
    
    public void setupGripPainters()
    {
        setupLocationGrips();
        setupWidthGrip();
        setupHeightGrip();
    }
    
    protected void setupLocationGrips()
    {
        xGrip = new ParametricAttributeGrip(this);
        xGrip.setExtendRules(new Point3f(.5f, 0, 0));
        xGrip.setGroup(0);
        xGrip.setShow2D(false);
        xGrip.setNormal3DGripColor(new Colorf(0, .75f, 0));
        xGrip.addListener(new GripListener()
        {
            public boolean gripChanged(BasicAttributeGrip grip, String oldValue, String newValue)
            {
                // The rest point is (0, 0, center.z). The grip's location is added to the base
                // point and the rest point is subtracted. Example: rest (0, 0, 200) and a drop at
                // (150, 0, 200) move the base point +150 in X.
                Point3f namedPoint = getGeometricCenterPointLocal();
                Point3f handleOffSetv = new Point3f(0, 0, namedPoint.z);
                return gripChangedWork(handleOffSetv, grip, oldValue, newValue);
            }
        });
        
        zGrip = new ParametricAttributeGrip(this);
        zGrip.setExtendRules(new Point3f(0, 0, .5f));
        zGrip.setGroup(1);
        zGrip.setShow2D(false);
        zGrip.setNormal3DGripColor(new Colorf(0, .75f, 0));
        zGrip.addListener(new GripListener()
        {
            public boolean gripChanged(BasicAttributeGrip grip, String oldValue, String newValue)
            {
                Point3f namedPoint = getGeometricCenterPointLocal();
                // The rest point is (center.x, 0, 0), so a drag along Z shifts only the base
                // point's z.
                Point3f handleOffSetv = new Point3f(namedPoint.x, 0, 0);
                return gripChangedWork(handleOffSetv, grip, oldValue, newValue);
            }
        });
    }
    
    /**
     * The new base is the current base plus the grip location minus the handle offset. The item is
     * always marked modified, and the method always reports success.
     */
    private boolean gripChangedWork(Point3f handleOffset, BasicAttributeGrip grip, String oldValue, String newValue)
    {
        Point3f basePoint3f = getBasePoint3f();
        
        basePoint3f.add(grip.getLocation());
        basePoint3f.sub(handleOffset);
        
        setBasePoint(basePoint3f);
        setModified(true);
        return true;
    }
    
    protected void setupWidthGrip()
    {
        widthGrip = new RelativeAttributeGrip(this, 0);
    }
    
    protected void setupHeightGrip()
    {
        heightGrip = new RelativeAttributeGrip(this, 1);
    }
    
    /**
     * Location and anchor are both set to the rest point that the listeners subtract, so each drag
     * is measured from there. The X grip sits at center height on the Z axis, and the Z grip sits
     * at center width on the X axis.
     */
    private void calculateLocationGrips()
    {
        Point3f namedPoint = getGeometricCenterPointLocal();

        Point3f handleOffSetv = new Point3f(0, 0, namedPoint.z);
        xGrip.setLocation(handleOffSetv);
        xGrip.setAnchorLocation(handleOffSetv);
        xGrip.setChosenAttribute(new AbsoluteGripPoint(handleOffSetv));
        
        Point3f handleOffSeth = new Point3f(namedPoint.x, 0, 0);
        zGrip.setLocation(handleOffSeth);
        zGrip.setAnchorLocation(handleOffSeth);
        zGrip.setChosenAttribute(new AbsoluteGripPoint(handleOffSeth));
    }
    
    public void setSelected(boolean selected, Solution solution)
    {
        super.setSelected(selected, solution);
        // The X and Z grips are reached through overridable hooks, so a subclass can skip one of
        // them; FixedZPositionInnerStorageItem skips the Z grip. The size grips are always set.
        setXGripSelected(selected);
        setZGripSelected(selected);
        widthGrip.setSelected(selected);
        heightGrip.setSelected(selected);
    }
    
    protected void setXGripSelected(boolean selected)
    {
        xGrip.setSelected(selected);
    }
    
    protected void setZGripSelected(boolean selected)
    {
        zGrip.setSelected(selected);
    }
    
    public void draw3D(Group parentNode, int solutionVersion)
    {
        // Dirtiness is read before super.draw3D runs. The four grips are drawn only when this
        // version was dirty at that point.
        boolean newVersion = isDirty(solutionVersion);
        
        super.draw3D(parentNode, solutionVersion);
        
        if (newVersion)
        {
            xGrip.draw3D(parentNode, solutionVersion);
            zGrip.draw3D(parentNode, solutionVersion);
            widthGrip.draw3D(parentNode, solutionVersion);
            heightGrip.draw3D(parentNode, solutionVersion);
        }
    }
    
    public void destroy3D()
    {
        super.destroy3D();
        xGrip.destroy3D();
        zGrip.destroy3D();
        widthGrip.destroy3D();
        heightGrip.destroy3D();
    }
    
    public List<BasicAttributeGrip> getGrips()
    {
        // Builds a new list on every call. The location grips are not included.
        List<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();
        grips.add(widthGrip);
        grips.add(heightGrip);
        return grips;
    }
    
    public void afterSolve(Collection<EntityObject> blacklist)
    {
        // Passing null refreshes both size grips from their attributes before the inherited
        // after-solve step.
        updateGrips(null);
        super.afterSolve(blacklist);
    }
    
    public void updateGrips(BasicAttributeGrip grip)
    {
        // A null grip updates both grips; a specific grip updates only the one it matches. The
        // width grip runs from (0, 0, center.z) to (width, 0, center.z). For example, width 450
        // with center z 200 puts it at (450, 0, 200). The attribute value must parse as a float.
        if (grip == null || grip.equals(widthGrip))
        {
            Attribute attribute = getAttributeObject("InnerStorageWidth");
            if (attribute != null)
            {
                AttributeGripPoint point = new AttributeGripPoint(attribute);
                widthGrip.updateGrip(point);
                //hor
                widthGrip.setAnchorLocation(new Point3f(0f, 0f, getGeometricCenterPointLocal().z));
                widthGrip.setLocation(new Point3f(Float.parseFloat(attribute.getValueAsString()), 0f, getGeometricCenterPointLocal().z));
            }
        }
        
        if (grip == null || grip.equals(heightGrip))
        {
            Attribute attribute = getAttributeObject("InnerStorageHeight");
            if (attribute != null)
            {
                AttributeGripPoint point = new AttributeGripPoint(attribute);
                heightGrip.updateGrip(point);
                //vert
                heightGrip.setAnchorLocation(new Point3f(getGeometricCenterPointLocal().x, 0f, 0f));
                // Height is plotted along Z from the anchor (center.x, 0, 0).
                setHeightGripLocation(heightGrip, Float.parseFloat(attribute.getValueAsString()));
            }
        }
    }
    
    public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip)
    {
        // Each allowed value becomes a stop weighted by its number. The TreeSet orders the stops
        // by AttributeGripPoint's comparison and keeps stops that compare equal only once. Any
        // grip other than the two size grips gets an empty set.
        SortedSet<AttributeGripPoint> map = new TreeSet<AttributeGripPoint>();
        if (grip.equals(widthGrip))
        {
            for (String horaValue : IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities("InnerStorageWidth", this, null, getPossibleOptions()))
            {
                float weight = Float.parseFloat(horaValue);
                StringAttribute attribute = new StringAttribute("InnerStorageWidth", horaValue);
                AttributeGripPoint entry = new AttributeGripPoint(attribute);
                entry.setWeight(weight);
                entry.setPoint(new Point3f (weight, 0, getGeometricCenterPointLocal().z));
                map.add(entry);
            }
        }
        else if (grip.equals(heightGrip))
        {
            for (String verticalValue : IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities("InnerStorageHeight", this, null, getPossibleOptions()))
            {
                float weight = Float.parseFloat(verticalValue);
                StringAttribute attribute = new StringAttribute("InnerStorageHeight", verticalValue);
                AttributeGripPoint entry = new AttributeGripPoint(attribute);
                entry.setWeight(weight);
                setHeightGripPointLocation(entry, weight);
                map.add(entry);
            }
        }
        return map;
    }
    
    /**
     * Example: height 700 with center x 300 puts the handle at (300, 0, 700) and its anchor at
     * (300, 0, 0).
     */
    protected void setHeightGripLocation(BasicAttributeGrip heightGrip, float height)
    {
        heightGrip.setAnchorLocation(new Point3f(getGeometricCenterPointLocal().x, 0f, 0f));
        heightGrip.setLocation(new Point3f(getGeometricCenterPointLocal().x, 0f, height));
    }
    
    protected void setHeightGripPointLocation(AttributeGripPoint point, float height)
    {
        // Height stops use the same Z mapping as the live height grip, so a stop at 700 lines up
        // with a handle at height 700.
        point.setPoint(new Point3f (getGeometricCenterPointLocal().x, 0, height));
    }
    
    public void gatherActions(Solution solution, JMenu menu)
    {
        //nothing to do yet
    }
    
    public boolean canMoveZ()
    {
        // The container's Move menu puts only items returning true into its Z-movable list.
        return true;
    }
    
    public void collectTypeMap(Map<TypeObject, Collection<InnerStorageItem>> map)
    {
        // Groups this item under its current type and creates the Vector on first use. Calling
        // this twice for the same item lists it twice.
        TypeObject key = getCurrentType();
        Collection<InnerStorageItem> values = map.get(key);
        if (values == null)
        {
            values = new Vector<InnerStorageItem>();
            map.put(key, values);
        }
        values.add(this);
    }
    
    public void flip()
    {
        InnerStorageContainer basicContainer = getParent(InnerStorageContainer.class);
        BasicPanel basicPanel = getParent(BasicPanel.class);
        // Needs both ancestors and a non-null other container from the panel; otherwise nothing
        // happens. The item is added to the other container, and both are marked modified.
        if (basicContainer != null && basicPanel != null)
        {
            InnerStorageContainer other = basicPanel.getOtherInnerStorageContainer(basicContainer);
            if (other != null)
            {
                other.add(this);
                other.setModified(true);
                setModified(true);
            }
        }
    }
    
    public void handleSelect(boolean selected, boolean replace, boolean removeIfFound)
    {
        BasicSegment basicSegment = getParent(BasicSegment.class);
        Solution solution = getSolution();
        // With a segment ancestor and a solution, selection goes through scrollSelect using an
        // item group and a segment group. replace and removeIfFound are used only by the inherited
        // fallback.
        if (basicSegment != null && solution != null)
        {
            SelectionGroup group1 = SelectionGroup.createGroup("InnerStorage", this);
            SelectionGroup group2 = SelectionGroup.createGroup("BasicSegment", basicSegment);
            SelectionUtilities.scrollSelect(
                solution, 
                null, 
                selected, 
                group1, 
                group2);
        }
        else
        {
            super.handleSelect(selected, replace, removeIfFound);
        }
    }
}
