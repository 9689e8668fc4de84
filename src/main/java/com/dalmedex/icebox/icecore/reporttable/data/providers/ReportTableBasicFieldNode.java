/*
 * Item node backed by a map of field values, with an optional details source and a random id.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers;

import java.util.Map;
import java.util.UUID;

public class ReportTableBasicFieldNode implements ReportTableItemSource {

    private final String id;
    private final Map<String, Object> fields;
    private final ReportTableSource details;

    public ReportTableBasicFieldNode( Map<String, Object> fields ) {
        this(fields, null);
    }
    
    public ReportTableBasicFieldNode(Map<String, Object> fields, ReportTableSource details) {
        super();
        this.fields = fields;
        this.details = details;
        // A new random id each time, so two nodes built from equal maps still give rows with
        // different ids.
        this.id = UUID.randomUUID().toString();
    }

    @Override
    public Object getFieldData(String fieldName) {
        // Returns whatever the map returns for the name. That is null for an absent key in
        // standard maps.
        return this.fields.get(fieldName);
    }

    @Override
    public String getItemId() {
        return this.id;
    }
    
    @Override
    public ReportTableSource getDetails() {
        return this.details;
    }

}
