package com.dalmedex.icebox.icecore.reporttable.data.sorters;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnSortConfiguration;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.ReportTableFormatType;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.ReportTableValueFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.SortOrder;

/**
 * Takes care of sorting the rows based on a ordered, list of column configuration data
 * 
 * <p>
 * For this class to be properly configured you must provide the value of the propertyKey: 'columnSortData' any time you
 * are loading it. The sorter keeps these parameters immutable so altering this configuration will have to go through
 * the 'setColumnSortConfigs' method.
 * </p>
 * <h3>propertyKey = 'columnSortData'</h3>
 * <p>
 * This parameter should be passed in using following format to set the columnSortData that will be use in this sorter.
 * You must use the constants 'ReportTableColumnSorter.ASCENDING' and 'ReportTableColumnSorter.DESCENDING' when defining
 * the sort order for each column<br>
 * Example:<br>
 * <br>
 * <code>
 *      String columnSortData = "columnId1" + ":" + ReportTableColumnSorter.ASCENDING + "," 
 *                              + "columnId2" + ":" + ReportTableColumnSorter.DESCENDING; <br>
 *      props.setProperty('columnSortData', columnSortData);
 * </code>
 * </p>
 * 
 * <p>
 * JSON representation of this object:
 * 
 * <pre>
 * {
 *   "ColumnSorter": {
 *     "className": "com.dalmedex.icebox.icecore.reporttable.data.sorters.ReportTableColumnSorter",
 *     "id": "ColumnSorter",
 *     "properties": [{
 *       "key": "columnSortData",
 *       "value": "unit_number:ascending"
 *     }]
 *   }
 * }
 * </pre>
 * 
 * </p>
 */
public class ReportTableColumnSorter extends ReportTableBaseSorter {

    public static final String TYPE = "ColumnSorter";

    public static final String ASCENDING = "ascending";

    public static final String DESCENDING = "descending";

    /**
     * Order matters: the first config is the primary sort key and later ones only break ties.
     */
    private List<ReportTableColumnSortConfiguration> columnSortConfigs = new ArrayList<>();

    public ReportTableColumnSorter(String id) {
        super(id);
    }

    @Override
    public void loadParameters(Map<String, String> propertyKeyValues) {

        super.loadParameters(propertyKeyValues);

        // Iterate over each entry
        String propertyValue = propertyKeyValues.get("columnSortData");
        if (propertyValue != null) {

            // Expected format is "col:order,col:order"; e.g.
            // "unit_number:ascending,name:descending" gives two configs in that order, appended to
            // any already loaded.
            String[] columnSortConfigsArray = propertyValue.split(",");
            for (int i = 0; i < columnSortConfigsArray.length; i++) {
                // An entry without ':' throws ArrayIndexOutOfBoundsException; ids and orders are
                // not trimmed.
                String columnSortConfigElements[] = columnSortConfigsArray[i].split(":");
                String columnId = columnSortConfigElements[0];
                String sortOrderValue = columnSortConfigElements[1];

                SortOrder order = parseSortOrder(sortOrderValue);
                ReportTableColumnSortConfiguration configuration = new ReportTableColumnSortConfiguration(columnId, order);
                columnSortConfigs.add(configuration);
            }

        } else {
            // The property is required, so loading without it fails.
            throw new IllegalStateException("ReportTableColumnSorter is missing a required property key "
                + "columnSortData");
        }

    }

    /**
     * Case is ignored, so "ASCENDING" and "Ascending" are both accepted; any other text throws.
     */
    private SortOrder parseSortOrder(String sortOrderValue) {
        SortOrder order;
        if (ASCENDING.equalsIgnoreCase(sortOrderValue)) {
            order = SortOrder.ASCENDING;
        } else if (DESCENDING.equalsIgnoreCase(sortOrderValue)) {
            order = SortOrder.DESCENDING;
        } else {
            throw new IllegalStateException("Sort order can only be Ascending or Descending.");
        }
        return order;
    }

    @Override
    public List<String> getParameterPropertyKeys() {
        List<String> propertyKeys = new ArrayList<>();
        propertyKeys.add("columnSortData");
        return propertyKeys;
    }

    public List<ReportTableColumnSortConfiguration> getColumnSortConfigs() {
        return columnSortConfigs;
    }

    public void setColumnSortConfigs(List<ReportTableColumnSortConfiguration> columnSortConfigs) {
        // The caller's list itself is kept, not a copy.
        this.columnSortConfigs = columnSortConfigs;
        // Writes the configs back into the property so a later load rebuilds the same list.
        // SortOrder prints enum names such as ASCENDING, which parse back because case is ignored.
        String columnSortData = this.columnSortConfigs
                .stream()
                .map(configuration -> configuration.getColumnId() + ":" + configuration.getOrder())
                .collect(Collectors.joining(","));

        updateParameterValue("columnSortData", columnSortData);
    }

    @Override
    protected Comparator<? super ReportTableRow> buildComparator(Map<String, ReportTableValueFormatter> formatters) {
        Comparator<ReportTableRow> comparator = null;
        // An empty list is treated as not loaded and throws, rather than leaving the rows
        // unsorted.
        if (this.columnSortConfigs.size() == 0) {
            throw new IllegalStateException("Sorter has not been loaded. Double check you have provided the proper"
                + " paramters for this sorter.");
        }
        Iterator<ReportTableColumnSortConfiguration> it = this.columnSortConfigs.iterator();
        if (it.hasNext()) {

            ReportTableColumnSortConfiguration configuration = it.next();
            // Each later config is chained with thenComparing, so it only decides between rows the
            // earlier columns consider equal.
            comparator = getRowComparatorForColumn(configuration, formatters.get(configuration.getColumnId()));

            while (it.hasNext()) {
                configuration = it.next();
                comparator = comparator
                        .thenComparing(getRowComparatorForColumn(configuration, formatters.get(configuration.getColumnId())));
            }
        }

        return comparator;
    }

    private Comparator<ReportTableRow> getRowComparatorForColumn(
        ReportTableColumnSortConfiguration configuration,
        ReportTableValueFormatter formatter) {

        Comparator<? super ReportTableValue> columnComparator = getColumnComparator(configuration, formatter);

        // Each row is keyed by its value in this column, and those values are ordered by the
        // column comparator.
        return Comparator.comparing(row -> row.getValue(configuration.getColumnId()), columnComparator);
    }

    private Comparator<? super ReportTableValue> getColumnComparator(
        ReportTableColumnSortConfiguration configuration,
        ReportTableValueFormatter formatter) {

        Comparator<? super ReportTableValue> comparator = null;

        // Every configured column must have a formatter in the map, since its format type picks
        // the comparison.
        ReportTableFormatType formatType = formatter.getFormatType();
        switch (formatType) {
        case TEXT:
        case NUMERIC:
        case TAG:
            // These types rely on the values' own compareTo, so values in one column must be
            // comparable with each other, e.g. tag values only with tag values.
            comparator = (Comparator<ReportTableValue>) (value1, value2) -> {
                return ((Comparable) value1).compareTo(value2);
            };
            break;
        // Any other format type has no ordering and throws.
        default:
            throw new IllegalArgumentException("Cannot sort by column id: " + configuration.getColumnId()
                + ". Sorting for the column format type: " + formatType + " is not defined.");
        }

        // Reversing here flips only this column, so ascending and descending keys can be mixed in
        // one sort.
        if (configuration.getOrder() == SortOrder.DESCENDING) {
            comparator = comparator.reversed();
        }

        return comparator;
    }

    @Override
    public String getType() {
        return TYPE;
    }

}
