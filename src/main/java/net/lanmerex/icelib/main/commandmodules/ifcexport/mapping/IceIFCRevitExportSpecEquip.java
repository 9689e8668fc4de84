/*
 * Maps the specialty equipment category to its IFC entity and type. The defined-type value is
 * ".NOTDEFINED." only under "IFC4" and stays null otherwise, and the entity attribute list stays
 * empty.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportSpecEquip extends IceIFCRevitExportDefault {

    public IceIFCRevitExportSpecEquip() {
        this.revitCategory = IfcRevitCategoryEnum.SPEC_EQUIP.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.SPEC_EQUIP.getIfcEntity();
        this.ifcType = IfcRevitCategoryEnum.SPEC_EQUIP.getIfcType();
        if (IfcRevitCategoryEnum.schema.equals("IFC4"))
            this.attDefinedType = ".NOTDEFINED.";
    }
}
