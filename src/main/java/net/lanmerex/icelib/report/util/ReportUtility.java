package net.lanmerex.icelib.report.util;

import java.util.Optional;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.ClassStaticFieldsCache;
import net.lanmerex.icelib.report.Report;

public class ReportUtility {

    private static String ANGLED_INDICATOR = "V";
    /**
     * Nine flags shared by the whole process. The setters ignore any index of nine or more.
     */
    private static boolean reportFlag[] = new boolean[9];

    public static String DEFAULT_DIM = "Enter Dim \"A\" Here";

    /**
     * An index at or past the array length is silently ignored.
     */
    public static void setOneReportFlag(boolean value, int index) {
        if (index < reportFlag.length) {
            reportFlag[index] = value;
        }
    }

    public static void setAllReportFlag(boolean value) {
        for (int i = 0; i < reportFlag.length; i++) {
            reportFlag[i] = value;
        }
    }

    /**
     * Returns the live array, so writes by callers change the shared flags.
     */
    public static boolean[] getReportFlag() {
        return reportFlag;
    }

    /**
     * Only descriptions starting with "DWL_" change, and every occurrence is replaced: "DWL_12"
     * becomes "DWL_V12". Null comes back as null.
     */
    public static String applyAngledIndicator(String optionDescription) {
        if (optionDescription != null && optionDescription.startsWith("DWL_")) {
            optionDescription = optionDescription.replace("DWL_", "DWL_"+ANGLED_INDICATOR);
        }
        return optionDescription;
    }

    /**
     * Returns false when the solution has no report at that index. Otherwise it returns whether
     * the report ended up suspended.
     */
    public static boolean trySuspendReport(Solution solution, int reportIndex) {
        boolean isSuspended = false;
        Report report = solution.getReport(reportIndex);
        if (report != null) {
            isSuspended = trySuspendReport(report);
        }
        return isSuspended;
    }

    /**
     * trySuspend is not assumed to work, so the state is read back afterwards. A report that is
     * already suspended is left alone and gives true.
     */
    public static boolean trySuspendReport(Report targetRpt) {
        int reportIndex = 0;
        if (!targetRpt.isSuspended()) {
            targetRpt.trySuspend();
        }
        return targetRpt.isSuspended();
    }

    /**
     * A null solution and a missing report both give an empty Optional.
     */
    public static Optional<Report> findReport(Solution solution, int reportIndex) {
        Report report = null;
        if (solution != null) {
            report = solution.getReport(reportIndex);
        }
        return Optional.ofNullable(report);
    }

    /**
     * @param entClz
     * @throws NoSuchFieldException
     * @throws SecurityException
     * @throws IllegalAccessException
     */
    public static boolean isAllowedToAddExtraValues(Class<?> entClz) throws IllegalAccessException, NoSuchFieldException, SecurityException {
        // Reads the static field allowToAddExtraValues of entClz through the shared cache and
        // unboxes it. Lookup failures surface as the declared exceptions.
        return (boolean) ClassStaticFieldsCache.getInstance().getDeclaredFieldValue(entClz, "allowToAddExtraValues");
    }

    /**
     * This is to figure out if the class is allowed to have values added at class/type/device/grouping levels.  In some cases, we want
     * to group @ device level, but not add to tree for any level but SKU.
     *
     * @param entClz
     * @throws NoSuchFieldException
     * @throws SecurityException
     * @throws IllegalAccessException
     */
    public static boolean isAllowedToAddAllAttributeValues(Class<?> entClz) throws IllegalAccessException, NoSuchFieldException, SecurityException {
        return (boolean) ClassStaticFieldsCache.getInstance().getDeclaredFieldValue(entClz, "allowToAddAllAttributeValues");
    }

    /**
     * If we are adding by classes/types/devices/grouping, we need to drill to the level of the SKU because that is the only one
     * that has categories.
     *
     * @param entClz
     * @throws NoSuchFieldException
     * @throws SecurityException
     * @throws IllegalAccessException
     */
    public static boolean isPopulateJustSku(Class<?> entClz) throws IllegalAccessException, NoSuchFieldException, SecurityException {
        return (boolean) ClassStaticFieldsCache.getInstance().getDeclaredFieldValue(entClz, "populateJustSKU");
    }

    /**
     * If we are in the middle of populating values while processing, we don't want to check for these values, so tell the code to ignore it.
     *
     * @param entClz
     * @throws NoSuchFieldException
     * @throws SecurityException
     * @throws IllegalAccessException
     */
    public static boolean isCheckIndicatorWhenAddingToTree(Class<?> entClz) throws IllegalAccessException, NoSuchFieldException, SecurityException {
        return (boolean) ClassStaticFieldsCache.getInstance().getDeclaredFieldValue(entClz, "checkIndicatorWhenAddingToTree");
    }

}
