/*
 * Maps the pipe accessory category to its IFC entity and type with ".NOTDEFINED." as the defined
 * type. A single ".NOTDEFINED." entity attribute is added only when the schema equals "IFC4";
 * under other schemas the entity attribute list stays empty.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportPipeAccessory extends IceIFCRevitExportDefault {

    public IceIFCRevitExportPipeAccessory() {
        this.revitCategory = IfcRevitCategoryEnum.PIPE_ACCESSORIES.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.PIPE_ACCESSORIES.getIfcEntity();
        if (IfcRevitCategoryEnum.schema.equals("IFC4"))
            this.attDefinedEntity.add(".NOTDEFINED.");
        this.ifcType = IfcRevitCategoryEnum.PIPE_ACCESSORIES.getIfcType();
        this.attDefinedType = ".NOTDEFINED.";
    }
}
