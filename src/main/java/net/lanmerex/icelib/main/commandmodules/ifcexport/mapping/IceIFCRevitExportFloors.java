/*
 * Maps the floor category to its IFC entity and type, using ".FLOOR." both as the single entity
 * attribute and as the type's defined-type value.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportFloors extends IceIFCRevitExportDefault {

    public IceIFCRevitExportFloors() {
        this.revitCategory = IfcRevitCategoryEnum.FLOORS.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.FLOORS.getIfcEntity();
        this.attDefinedEntity.add(".FLOOR.");
        this.ifcType = IfcRevitCategoryEnum.FLOORS.getIfcType();
        this.attDefinedType = ".FLOOR.";
    }
}
