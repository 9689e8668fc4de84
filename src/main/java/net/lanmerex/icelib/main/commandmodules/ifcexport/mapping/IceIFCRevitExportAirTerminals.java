/*
 * Maps the air terminal category to its IFC entity and type from IfcRevitCategoryEnum, with
 * ".NOTDEFINED." as the type's defined-type value and nothing added to the entity attribute list.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportAirTerminals extends IceIFCRevitExportDefault {

    public IceIFCRevitExportAirTerminals() {
        this.revitCategory = IfcRevitCategoryEnum.AIR_TERMINALS.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.AIR_TERMINALS.getIfcEntity();
        this.ifcType = IfcRevitCategoryEnum.AIR_TERMINALS.getIfcType();
        this.attDefinedType = ".NOTDEFINED.";
    }
}
