/*
 * Maps the mechanical equipment category to its IFC entity and type from IfcRevitCategoryEnum,
 * with ".NOTDEFINED." as the defined-type value and no entity attributes.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportMechEquip extends IceIFCRevitExportDefault {

    public IceIFCRevitExportMechEquip() {
        this.revitCategory = IfcRevitCategoryEnum.MECH_EQUIP.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.MECH_EQUIP.getIfcEntity();
        this.ifcType = IfcRevitCategoryEnum.MECH_EQUIP.getIfcType();
        this.attDefinedType = ".NOTDEFINED.";
    }
}
