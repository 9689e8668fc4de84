package net.dalmedex.icecore.plugin.systemInterfaces;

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
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.frames.LinearDivisionInterface;

/**
 * This interface is intended to be used to extend the core behavior of the application.
 * <p>
 * Note: Not all of these methods are valid in every situation and should be used as needed
 */

public interface IceCoreExtensionAdapter
{
	/*************
	 * Reports
	 *************/

    /**
     * adds enabling and disabling of reports that need to be validated during different events
     */
    public void validateReportsForModelEvents(Solution iceBoxSolution); 

    /**
     * the default report ID for tags as opposed to parts on the production platform
     * @return the report id
     */
    public int getShippingReportIDForTags();  

    /**
     * allows a project to turn off specific reports for testing output
     * @param additionalData the additional data
     */
    public void closeReportsForTestingOutput(Solution iceBoxSolution, int additionalData);    
    
    /**
     * the default report ID for tags as they appear on the finishing report
     * @return the report id
     */
    public int getFinishReportIDForTags(); 

    /**
     * the default report ID for glass
     * @return the report id
     */
    public int getGlassReportIDForTags();    
    
    /**
     * the default report ID for glass order exceptions
     * @return the report id
     */
    public int getGlassOrderExceptionReportIDForTags();

	/*************
	 * Elevation compare
	 *************/

    public ElevationCompareCredentials getElevationCompareCredentials();

	/*************
	 * Error and Warning Critical Methods
	 *************/

    public Collection<Attribute> getOnTheFlyAttributesForSolution(Solution solution, Collection<Attribute> proxyAttributes);
	public void addConditionalAttributes(Solution reportSolution);
	/**
	 * From here on the target is passed as a plain Object, so each implementation must check its
	 * runtime type before using it.
	 */
	public void addRequiredWarnings(Object object);
	/**
	 * Hardware notes are added to customOptions in place; nothing is returned.
	 */
	public void appendHardwareNotes(Collection<String> customOptions, Object object);
	public void calculateExtraNamedRotations(Object object);
	/**
	 * Adds InventoryPlanTagManager instances to the given collection in place.
	 */
	public void collectFrameTags(Collection<InventoryPlanTagManager> managers, Object object);
	/**
	 * Despite the get prefix, this returns nothing; descriptions are added to manufDesc.
	 */
	public void getManufacturingDescription(Collection<String> manufDesc, Object object);
    public int getNumberOfMiddleTiles(Object object);
	public void handleWarnings(Object object);
	public boolean hasEmptyFrameSolvers(Object object);
	public boolean hasExpiredDoorStyle(Object object);
	/**
	 * The argument order differs from the methods above: the flag comes first and the target
	 * object last.
	 */
	public void setModified(boolean modified, Object object);

	/*************
	 * Compare Nodes
	 *************/

	public boolean compareExtraValues(Class<?> type, CompareNode currentNode, Object object);
	/**
	 * Counterpart of compareExtraValues, taking the same type and object arguments; it writes
	 * extra values into cn instead of comparing them.
	 */
	public void populateCompareNodeWithExtraValues(Class<?> type, CompareNode cn, Object object);

	/*************
	 * Render methods
	 *************/

	public void render2DMouseReleased(Point3f worldView, MouseEvent me, int lastClick, Object object);
	/**
	 * Works on a whole Solution rather than on a single Object target.
	 */
	public void removeItemsFromSolution(Solution solution);

	/*************
	 * Intersection methods
	 *************/

	public AbstractIntersection getNewIntersection(Point3f worldView, final TypeObject type, OptionObject option, final int layerSnapLine);

	/**
	 * Same as the overload above, but without an OptionObject.
	 */
	public AbstractIntersection getNewIntersection(Point3f worldView, final TypeObject type,
	                                               final int layerSnapLine);

	/*************
	 * Snap lines methods
	 *************/

    /**
     * Validate a GeneralSnapSet after the original solving is done.
     * @param snapSet {@MustNotBeNull}
     */
    public void validateGeneralSnapSetSolver (GeneralSnapSet snapSet);

	/**
	 * Factory with no arguments, so the implementation chooses the concrete
	 * LinearDivisionInterface.
	 */
	public LinearDivisionInterface createLinearDivision();

	/**
	 * Returns the report level of one entity as an int; the valid range is left to the
	 * implementation.
	 */
	public int getEntityReportLevel(EntityObject entity);

	/*************
	 * Upgrade methods
	 *************/

	public String getClassUpgrade(final String typeName);

    /**
     * Default method for adding additional citations on top of the default GeneralSnapSet solving
     * @param snapSet {@MustNotBeNull}
     */
    public void doAdditionalWallSetSolveForSnapSet(GeneralSnapSet snapSet);

    /**
     * Returns a boolean to notify the catalog loader that some text should or shouldn't be set
     *
     * @return boolean telling whether an entity's description should be set or not
     */
    public boolean shouldSetCustomItemDescription();

    /**
     * Returns a string if an entity's description's' custom text is needed/supported.
     * Allows setting of a non-visible item's custom description
     *
     * @return string to set custom text to
     */
    public String getManufacturerDescriptionForNonVisibleItem(NonVisibleItem nonVisibleItem);
    /*
     * This is the hashmap represting all non-visible items stored in a catalog file that should be identified as belonging to a different type
     */
    public HashMap<String, String> getCustomNonVisibleItemType();

    /*
	 * This is the hashmap represting all catalog items stored in a catalog file that should be identified as belonging to a different type
	 */
    public HashMap<String, String>  getCustomItemType();
}
