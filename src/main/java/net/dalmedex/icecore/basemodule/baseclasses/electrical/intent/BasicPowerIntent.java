/*
 * The base power intent that the outlet and data intents extend. It snaps onto the nearest i-line
 * within a tolerance and finds the wall segment that holds it. It keeps the beltline/baseline
 * flags and the floor height in attributes, trims its attributes after remembering a real entity,
 * and gathers the segments its wires route through. Each constructor runs setLocalVariables after
 * the superclass constructor. getSegmentsInWirePath uses getWallSegment as the end of every
 * shortest path it asks for.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.intent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.icelib.warnings.WarningReason0195;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalUtility;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.GenericPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.industry.electrical.PowerIntentUtilities;

public class BasicPowerIntent extends GenericPowerIntent
{
    public BasicPowerIntent(String ID, TypeObject associatedType)
    {
        super(ID, associatedType);
        setLocalVariables();
    }

    public BasicPowerIntent(String ID, TypeObject associatedType, OptionObject associatedOption)
    {
        super(ID, associatedType, associatedOption);
        setLocalVariables();
    }

    public BasicPowerIntent(String ID, String name, TypeObject associatedType, OptionObject associatedOption)
    {
        super(ID, name, associatedType, associatedOption);
        setLocalVariables();
    }

    public BasicPowerIntent(String ID, String name, TypeObject associatedType, OptionObject associatedOption,
            Point3fWithUndo basePoint)
    {
        super(ID, name, associatedType, associatedOption, basePoint);
        setLocalVariables();
    }

    @Override
    protected void snapToClosePowerIntentHost()
    {
        EntityObject parent = getParentEntity();

        // Skips snapping when there is no parent, or when the parent can already host a power
        // intent.
        if (parent == null || PowerIntentUtilities.isPowerIntentHostable(parent) == true)
            return;

        Solution solution = getSolution();

        if (solution == null)
            return;

        Point3f base = getBasePointWorldSpace();

        float tolerance = 50F;

        // Only lines within the tolerance of 50 around the base point qualify, and the intent
        // itself is passed to the search. A miss clears the real-entity link.
        BasicILine closeIL = solution.getClosestBasicILine(base, tolerance, this);
        if (closeIL != null)
        {
            closeIL.acceptPowerIntent(this);
        }
        else
        {
            this.realEntity = null;
        }
    }

    @Override
    public Segment getWallSegment()
    {
        EntityObject parent = this.getParentEntity();
        // Only a BasicILine parent is searched. The first of its segments whose power-intent list
        // contains this intent is returned; any other parent, or no match, gives null.
        if (parent != null && parent instanceof BasicILine)
        {
            BasicILine il = (BasicILine) parent;
            for (Segment seg : il.getSegments())
                if (seg.getPowerIntents().contains(this))
                    return seg;
        }

        return null;
    }

    public BasicPowerIntent buildClone(BasicPowerIntent newSub)
    {
        super.buildClone(newSub);
        return newSub;
    }

    public BasicPowerIntent buildClone2(BasicPowerIntent newSub)
    {
        super.buildClone2(newSub);
        return newSub;
    }

    @Override
    public Object clone()
    {
        return buildClone(new BasicPowerIntent(this.getId(), this.currentType, this.currentOption));
    }

    public EntityObject buildFrameClone(BasicPowerIntent newSub, EntityObject newSubParent)
    {
        super.buildFrameClone(newSub, newSubParent);
        return newSub;
    }

    public boolean isOnBaseLine()
    {
        // This is not the inverse of isOnBeltLine. With the attribute missing both can be false,
        // and an is_On_Beltway value of "true" makes isOnBeltLine true even while this also
        // returns true. Matching is case-sensitive, so "yes" counts for neither.
        return "No".equals(this.getAttributeValueAsString("is_Beltway_Outlet_Intent"));
    }

    public boolean isOnBeltLine()
    {
        return "Yes".equals(this.getAttributeValueAsString("is_Beltway_Outlet_Intent"))
                || "true".equals(this.getAttributeValueAsString("is_On_Beltway"));
    }

    public void setBeltline()
    {
        this.modifyAttributeValue("is_Beltway_Outlet_Intent", "Yes");
    }

    public void setBaseLine()
    {
        // Only is_Beltway_Outlet_Intent changes, so a stored is_On_Beltway of "true" still keeps
        // isOnBeltLine true after this call.
        this.modifyAttributeValue("is_Beltway_Outlet_Intent", "No");
    }

    public boolean isData()
    {
        return false;
    }

    @Override
    public boolean isAddToIntentContainer()
    {
        return false;
    }

    @Override
    public void rememberAttributesFromRealEntity()
    {
        super.rememberAttributesFromRealEntity();

        // drop attributes that are neither shown in the explorer nor part of the option
        Collection<Attribute> attribs = getAttributesForAttributeExplorer();
        Set<String> lv = getCurrentOption().getAttributeListKeys();
        // The keys kept are the attribute explorer keys plus the current option's keys, plus
        // TagName1 when it exists.
        Collection<String> keepKeys = new Vector<String>();

        for (Attribute attrib : attribs)
        {
            keepKeys.add(attrib.getKey());
        }
        for (String key : lv)
        {
            keepKeys.add(key);
        }

        if (getAttributeObject("TagName1") != null)
            keepKeys.add("TagName1");

        // Keys to drop are collected first and removed in a second loop, because removing from the
        // map inside the loop over its key set would break that iteration.
        Collection<String> removeKeys = new Vector<String>();

        for (String key : getAttributeHashMap().keySet())
        {
            if (!keepKeys.contains(key))
                removeKeys.add(key);
        }

        for (String key : removeKeys)
        {
            getAttributeHashMap().remove(key);
        }

        // This runs only when the real entity is typeable. Indicator attributes whose keys are
        // already kept are left alone, and the option indicator is never copied.
        if (this.realEntity != null && this.realEntity instanceof TypeableEntity)
        {
            TypeableEntity te = (TypeableEntity) this.realEntity;
            Attribute attrib = null;

            // Copy the real entity's indicator attributes that are not kept already,
            // except the option indicator
            for (Iterator<Attribute> itr = te.getIndicatorAttributes().iterator(); itr.hasNext();)
            {
                attrib = itr.next();

                if (attrib != null && !keepKeys.contains(attrib.getKey()))
                {
                    if ("Option_Indicator".equals(attrib.getKey()))
                        continue;
                    // The real entity's own Attribute object goes into this map, under its own
                    // key.
                    this.getAttributeHashMap().put(attrib.getKey(), attrib);
                }
            }
        }
    }

    public Vector<Segment> getSegmentsInWirePath()
    {
        Collection wires = getWireIntents();
        Vector<Segment> output = new Vector<Segment>();

        //Setup the caches so they are maintained through the set and each iteration of finding the shortest path
        Map<Segment, Collection<Segment>> connectedSegmentCache;
        Map<String, Collection<Segment>> pathBetweenCache;

        //Pull the caches from the generalsnapset if there is one, if not make up some new ones for this set
        final GeneralSnapSet gss = getGeneralSnapSet();

        // With a GeneralSnapSet the caches are shared with it and outlive this call. Otherwise
        // fresh maps live only for this call, though they are still shared across all its wires.
        if (gss != null)
        {
            connectedSegmentCache = gss.getConnectingCache();
            pathBetweenCache = gss.getPathBetweenSegmentsCache();
        }
        else
        {
            connectedSegmentCache = new HashMap<Segment, Collection<Segment>>();
            pathBetweenCache = new HashMap<String, Collection<Segment>>();
        }

        for (Object wire : wires)
        {
            // Each wire intent is cast to BasicWireIntent, and its getTwo end supplies the
            // starting segment.
            Powerable two = ((BasicWireIntent) wire).getTwo();

            // Wires whose far end is missing or has no wall segment add nothing, and neither do
            // paths that come back null.
            if (two != null)
            {
                Segment seg = two.getWallSegment();

                if (seg != null)
                {
                    //Add the segments on the shortest path to this intent's segment
                    Collection<Segment> cSegs = BasicElectricalUtility.findShortestPathBetween(seg, this.getWallSegment(), connectedSegmentCache, pathBetweenCache);

                    if (cSegs != null)
                    {
                        // Segments are appended path by path without removing duplicates, so a
                        // segment shared by two paths appears twice in the result.
                        output.addAll(cSegs);
                    }
                }
            }
        }

        return output;
    }

    public float getHeightFromFloor()
    {
        // The stored attribute wins over geometry: a value of "36" returns 36.0, and a non-numeric
        // value makes parseFloat throw NumberFormatException.
        Attribute attribute = this.getAttributeObject("Outlet_Start_Height");

        if (attribute != null)
        {
            return Float.parseFloat(attribute.getValueAsString());
        }

        Point3f geometricCenter = this.getGeometricCenterPointWorld();
        if (geometricCenter != null)
            return geometricCenter.z;

        // -1 signals that neither the attribute nor a geometric center was available.
        return (float) -1;
    }

    public void setHeightFromFloor(float height)
    {
        // The float is stored as text, so 18.5F becomes "18.5", which getHeightFromFloor parses
        // back.
        this.applyChangesForAttribute("Outlet_Start_Height", height + "");
    }

    @Override
    public void handleWarnings()
    {
        super.handleWarnings();
        WarningReason0195.addRequiredWarning(this);
    }

    public String getHoleType()
    {
        return "None";
    }
}
