/*
 * Maps the cable tray category to its IFC entity and type from IfcRevitCategoryEnum, setting
 * ".NOTDEFINED." as the defined-type value and leaving the entity attribute list empty.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportCableTrays extends IceIFCRevitExportDefault {

    public IceIFCRevitExportCableTrays() {
        this.revitCategory = IfcRevitCategoryEnum.CABLE_TRAYS.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.CABLE_TRAYS.getIfcEntity();
        this.ifcType = IfcRevitCategoryEnum.CABLE_TRAYS.getIfcType();
        this.attDefinedType = ".NOTDEFINED.";
    }
}
