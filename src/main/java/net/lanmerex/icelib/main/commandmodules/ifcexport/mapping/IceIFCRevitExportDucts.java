/*
 * Maps the duct category to its IFC entity and type from IfcRevitCategoryEnum, with ".NOTDEFINED."
 * as the defined-type value and an empty entity attribute list.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportDucts extends IceIFCRevitExportDefault {

    public IceIFCRevitExportDucts() {
        this.revitCategory = IfcRevitCategoryEnum.DUCTS.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.DUCTS.getIfcEntity();
        this.ifcType = IfcRevitCategoryEnum.DUCTS.getIfcType();
        this.attDefinedType = ".NOTDEFINED.";
    }
}
