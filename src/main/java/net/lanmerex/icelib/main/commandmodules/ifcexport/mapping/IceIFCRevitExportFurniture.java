/*
 * Maps the furniture category to its IFC entity and type from IfcRevitCategoryEnum, with
 * ".NOTDEFINED." as the defined-type value and no entity attributes.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportFurniture extends IceIFCRevitExportDefault {

    public IceIFCRevitExportFurniture() {
        this.revitCategory = IfcRevitCategoryEnum.FURNITURE.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.FURNITURE.getIfcEntity();
        this.ifcType = IfcRevitCategoryEnum.FURNITURE.getIfcType();
        this.attDefinedType = ".NOTDEFINED.";
    }
}
