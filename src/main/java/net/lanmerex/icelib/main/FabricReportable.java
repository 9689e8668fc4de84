package net.lanmerex.icelib.main;

import net.lanmerex.icelib.report.Reportable;

/**
 * Indicates that the entity is a piece of fabric, along with the settings used when reporting it.
 */
public interface FabricReportable extends Reportable {
    /**
     * Report settings as interface constants. requiredMethods and requiredMethodValues have equal
     * length, one value per method name.
     */
    String[] requiredAttributes = new String[0];
    String[] requiredAttributeValues = new String[0];
    String[] requiredMethods = new String[]{"isCOMFabric"};
    String[] requiredMethodValues = new String[]{"true"};
    String[] compareMethods = new String[0];
    String[] compareMethodsValues = new String[0];
    String[] desiredCompareableAttributes = new String[0];
    boolean populateJustSKU = false;
    boolean allowToAddExtraValues = true;
    boolean allowToAddAllAttributeValues = true;
    boolean checkIndicatorWhenAddingToTree = true;
}
