/*
 * Maps the sprinkler category to its IFC entity and type from IfcRevitCategoryEnum, with
 * ".NOTDEFINED." as the defined-type value and no entity attributes.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportSprinklers extends IceIFCRevitExportDefault {

    public IceIFCRevitExportSprinklers() {
        this.revitCategory = IfcRevitCategoryEnum.SPRINKLERS.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.SPRINKLERS.getIfcEntity();
        this.ifcType = IfcRevitCategoryEnum.SPRINKLERS.getIfcType();
        this.attDefinedType = ".NOTDEFINED.";
    }
}
