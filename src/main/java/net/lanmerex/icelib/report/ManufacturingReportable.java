/*
 * Contract for entities that feed a manufacturing report: they write dimensions and manufacturing
 * details into caller-supplied string maps and expose attribute values by key.
 */
package net.lanmerex.icelib.report;

import java.util.TreeMap;

public interface ManufacturingReportable {

    public void addDimensionsToManufacturingReport(TreeMap<String,String> _tm);
    public String getManufacturingReportMaterialOptID();
    public void addManufacturingInfoToTreeMap(TreeMap<String,String> _tm);
    public String getDescriptionForManufacturingReport();
    public boolean containsAttributeKey(String k);
    public String getAttributeValueAsString(String k);
    public String getSubType();
    public String getUserTagNameAttribute(String k);


}
