package net.lanmerex.icelib.report;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.compare.ReportComparable;

/**
 * These interface fields are public static final defaults. levelAttribute is null here, and
 * childInterface defaults to ReportComparable.
 */
public interface Reportable extends IceEntity {

    // Bellow are the variables for quote report levels.
    String[] requiredAttributes = new String[] {};

    String levelAttribute = null;

    String[] requiredAttributeValues = new String[] {};

    String[] requiredMethods = new String[] {};

    String[] requiredMethodValues = new String[] {};

    String[] compareMethods = new String[] {};

    String[] compareMethodsValues = new String[] {};

    String[] desiredCompareableAttributes = new String[] {};

    boolean populateJustSKU = false;

    Class childInterface = ReportComparable.class;

    boolean existsInReport(Report report);

    ReportNode getBucketInReport(Report report);

    boolean compareInTree(Class<? extends Reportable> c, CompareNode this_node);

    boolean isInCompareTree(Class<? extends Reportable> c, CompareNode this_node);

    /**
     * Calculates the report level of an Entity Object using the information that is defined in the class's level
     * attribute, required attribute values and 'required' methods.
     * @return The report level (ie. the level that this item will appear in the quote heiarchy).
     */
    public int getReportLevel(ReportLevelGetter getter);

    /**
     * Returns a CompareNode tree with all of the currently set attributes for the specified quote section type (or
     * report level). An asterisk(*) will be used to represent a null or empty value. This function will invoke methods on
     * this Reportable element to fetch values that do not have to be associated to an attribute (i.e. Name field and
     * description field).
     * @param attribute The (presumably) complex Reportable class
     * @param obj The report level getter
     * @return A CompareNode that represents every value known by this Reportable element that is used to separate the
     *         element from other quote elements in that section.
     */
    public CompareNode getCompareTree(Class attribute, ReportLevelGetter obj);

    public Attribute getAttributeObject(String attribute);

    public String getDescription();

    public String getId();

}
