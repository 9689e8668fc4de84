/*
 * Maps the electrical equipment category to its IFC entity and type from IfcRevitCategoryEnum,
 * setting ".NOTDEFINED." as the type's defined-type value and adding no entity attributes.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportElectrical extends IceIFCRevitExportDefault {

    public IceIFCRevitExportElectrical() {
        this.revitCategory = IfcRevitCategoryEnum.ELECTRICAL_EQUIP.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.ELECTRICAL_EQUIP.getIfcEntity();
        this.ifcType = IfcRevitCategoryEnum.ELECTRICAL_EQUIP.getIfcType();
        this.attDefinedType = ".NOTDEFINED.";
    }
}
