/*
 * Maps the ceiling category to its IFC entity and type, using ".CEILING." both as the single
 * entity attribute and as the type's defined-type value.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportCeilings extends IceIFCRevitExportDefault {

    public IceIFCRevitExportCeilings() {
        this.revitCategory = IfcRevitCategoryEnum.CEILINGS.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.CEILINGS.getIfcEntity();
        this.attDefinedEntity.add(".CEILING.");
        this.ifcType = IfcRevitCategoryEnum.CEILINGS.getIfcType();
        this.attDefinedType = ".CEILING.";
    }
}
