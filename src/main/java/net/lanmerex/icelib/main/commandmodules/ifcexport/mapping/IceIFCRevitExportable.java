/*
 * Read-only view of one Revit category's IFC mapping, as served by the factory's cached instances.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

import java.util.List;

public interface IceIFCRevitExportable {
    public String getRevitCategoryName();
    public String getIfcClassName();
    public String getIfcType();
    public List<String> getAttributeDefineEntity();
    public String getAttributeDefineType();
}
