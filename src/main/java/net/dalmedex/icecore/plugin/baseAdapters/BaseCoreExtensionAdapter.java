/*
 * Supplies an inert answer for each IceCoreExtensionAdapter hook, so an extension can subclass it
 * and override only the hooks it needs. Void hooks do nothing. Report-ID getters and
 * getEntityReportLevel return -1, and factories and lookups return null. hasEmptyFrameSolvers and
 * hasExpiredDoorStyle return false, while compareExtraValues and shouldSetCustomItemDescription
 * return true. getOnTheFlyAttributesForSolution hands back its candidates unchanged. In this base,
 * -1 and null serve as the "none" results.
 */
package net.dalmedex.icecore.plugin.baseAdapters;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.NonVisibleItem;
import net.lanmerex.utilities.ElevationCompareCredentials;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.inventory.InventoryPlanTagManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.frames.LinearDivisionInterface;

public class BaseCoreExtensionAdapter implements IceCoreExtensionAdapter
{
    @Override
    public void validateReportsForModelEvents(Solution solution)
    {
    }

    @Override
    public int getShippingReportIDForTags()
    {
        // -1 means no shipping report ID is supplied; the finish, glass and glass-order-exception
        // getters below use the same sentinel.
        return -1;
    }

    @Override
    public void closeReportsForTestingOutput(Solution workspaceSolution, int reportCategory)
    {
    }

    @Override
    public int getFinishReportIDForTags()
    {
        return -1;
    }

    @Override
    public int getGlassReportIDForTags()
    {
        return -1;
    }

    @Override
    public int getGlassOrderExceptionReportIDForTags()
    {
        return -1;
    }

    @Override
    public ElevationCompareCredentials getElevationCompareCredentials()
    {
        return null;
    }

    @Override
    public Collection<Attribute> getOnTheFlyAttributesForSolution( Solution selectedSolution, Collection<Attribute> candidates )
    {
        // Returning the same collection leaves the candidate attributes unfiltered; an override
        // may return a narrower or larger collection instead.
        return candidates;
    }

    @Override
    public int getEntityReportLevel(EntityObject entity)
    {
        // -1 for every entity, whatever its type; the entity is not inspected.
        return -1;
    }

    @Override
    public void addConditionalAttributes(Solution pvt_openedSolution)
    {

    }

    @Override
    public void removeItemsFromSolution(Solution solution) {

    }

    @Override
    public void addRequiredWarnings(Object obj)
    {

    }

    @Override
    public void appendHardwareNotes(Collection<String> notes, Object obj)
    {

    }

    @Override
    public void calculateExtraNamedRotations(Object obj)
    {

    }

    @Override
    public void collectFrameTags(Collection<InventoryPlanTagManager> collection, Object obj)
    {

    }

    @Override
    public void getManufacturingDescription(Collection<String> collection, Object obj)
    {

    }

    @Override
    public int getNumberOfMiddleTiles(Object obj)
    {
        // Zero middle tiles for any object passed in.
        return 0;
    }

    @Override
    public void handleWarnings(Object obj)
    {

    }

    @Override
    public boolean hasEmptyFrameSolvers(Object obj)
    {
        return false;
    }

    @Override
    public boolean hasExpiredDoorStyle(Object obj)
    {
        return false;
    }

    @Override
    public void setModified(boolean b, Object obj)
    {

    }

    @Override
    public boolean compareExtraValues(Class<?> entityClass, CompareNode node, Object obj)
    {

        // True for every class, node and object, without reading any of them.
        return true;
    }

    @Override
    public void populateCompareNodeWithExtraValues(Class<?> entityClass, CompareNode node, Object obj)
    {

    }

    @Override
    public void render2DMouseReleased(Point3f point, MouseEvent e, int i, Object obj)
    {

    }

    @Override
    public AbstractIntersection getNewIntersection(Point3f point, TypeObject typeObject, OptionObject optionObject, int intersectionId)
    {
        // No intersection is built; this overload and the one without an OptionObject both return
        // null until an extension overrides them.
        return null;
    }

    @Override
    public AbstractIntersection getNewIntersection(Point3f point, TypeObject typeObject, int intersectionId)
    {
        return null;
    }

    @Override
    public void validateGeneralSnapSetSolver(GeneralSnapSet object)
    {

    }

    @Override
    public LinearDivisionInterface createLinearDivision()
    {
        // Null, so no linear division object exists unless a subclass creates one.
        return null;
    }

    @Override
    public String getClassUpgrade(String className)
    {
        // Null for any class name, so no upgrade mapping is supplied.
        return null;
    }

    @Override
    public void doAdditionalWallSetSolveForSnapSet(GeneralSnapSet object)
    {

    }

    /**
     * an interface/adapter since some have custom handling
     *
     * @return true, for default handling
     */
    @Override
    public boolean shouldSetCustomItemDescription()
    {
        return true;
    }

    /**
     * Default description for a non visible item.
     *
     * @param item for which the description is desired
     * @return an empty description
     */
    @Override
    public String getManufacturerDescriptionForNonVisibleItem(NonVisibleItem item)
    {
        return "";
    }

    /**
    *
    * @return the hash of extra non visible item data for this system
    */
    @Override
    public HashMap<String, String> getCustomNonVisibleItemType ()
   {
       // Null rather than an empty map, so a reader of this result must allow for null.
       return null;
   }

    /**
     *
     * @return the hash of extra item data for this system
     */
    @Override
    public HashMap<String, String> getCustomItemType ()
   {
       // Null rather than an empty map, the same as the non-visible-item variant above.
       return null;
   }
}
