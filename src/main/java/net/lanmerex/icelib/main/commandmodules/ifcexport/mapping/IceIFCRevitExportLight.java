/*
 * Maps the light fixture category to its IFC entity and type with ".NOTDEFINED." as the defined
 * type. The entity gets one ".NOTDEFINED." attribute only under the "IFC4" schema; otherwise its
 * list stays empty.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportLight extends IceIFCRevitExportDefault {

    public IceIFCRevitExportLight() {
        this.revitCategory = IfcRevitCategoryEnum.LIGHT_FIXTURE.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.LIGHT_FIXTURE.getIfcEntity();
        if (IfcRevitCategoryEnum.schema.equals("IFC4"))
            this.attDefinedEntity.add(".NOTDEFINED.");
        this.ifcType = IfcRevitCategoryEnum.LIGHT_FIXTURE.getIfcType();
        this.attDefinedType = ".NOTDEFINED.";
    }
}
