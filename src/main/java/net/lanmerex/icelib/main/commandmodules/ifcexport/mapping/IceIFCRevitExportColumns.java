/*
 * Maps the column category to its IFC entity and type with ".NOTDEFINED." as the defined type. The
 * entity gets one ".NOTDEFINED." attribute only when the schema is "IFC4"; under any other schema
 * its list stays empty.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportColumns extends IceIFCRevitExportDefault {

    public IceIFCRevitExportColumns() {
        this.revitCategory = IfcRevitCategoryEnum.COLUMNS.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.COLUMNS.getIfcEntity();
        if (IfcRevitCategoryEnum.schema.equals("IFC4"))
            this.attDefinedEntity.add(".NOTDEFINED.");
        this.ifcType = IfcRevitCategoryEnum.COLUMNS.getIfcType();
        this.attDefinedType = ".NOTDEFINED.";
    }
}
