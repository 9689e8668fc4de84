package com.dalmedex.icebox.icecore.reporttable.data.providers;

/**
 * One item per table row. BaseReportTableDataProvider reads getItemId and getDetails after all
 * columns are loaded.
 */
public interface ReportTableItemSource {

    /**
     * Gets the ID of this field node item
     *
     * @return Value of ID field as String
     */
    public String getItemId();

    /**
     * Gets data that belongs to a field node item. Implementing classes may decide to return null if field does
     * not exist for this node item
     *
     * @param fieldName Name of the field from which to extract data
     * @return Data object from field node. Can be null if field does not exist for this item node
     */
    public Object getFieldData(String fieldName);

    /**
     * Get the report table source details for the field node
     *
     * @return {@link ReportTableSource} to be provided as item details
     */
    public ReportTableSource getDetails();

}
