/*
 * Maps the pipe category to its IFC entity and type from IfcRevitCategoryEnum, with ".NOTDEFINED."
 * as the defined-type value and an empty entity attribute list.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportPipes extends IceIFCRevitExportDefault {

    public IceIFCRevitExportPipes() {
        this.revitCategory = IfcRevitCategoryEnum.PIPES.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.PIPES.getIfcEntity();
        this.ifcType = IfcRevitCategoryEnum.PIPES.getIfcType();
        this.attDefinedType = ".NOTDEFINED.";
    }
}
