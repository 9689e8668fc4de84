/*
 * Maps the door category to its IFC entity and type. The entity attribute list gets two "$"
 * entries, in that order, and the type's defined-type value is ".F.".
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportDoors extends IceIFCRevitExportDefault {

    public IceIFCRevitExportDoors() {
        this.revitCategory = IfcRevitCategoryEnum.DOORS.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.DOORS.getIfcEntity();
        this.ifcType = IfcRevitCategoryEnum.DOORS.getIfcType();
        this.attDefinedEntity.add("$");
        this.attDefinedEntity.add("$");
        this.attDefinedType = ".F.";
    }
}
