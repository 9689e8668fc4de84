/*
 * Fallback mapping that the factory builds for any unmatched category name. It sets ".NOTDEFINED."
 * as the single entity attribute and as the type's defined-type value, whatever the schema.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportGeneric extends IceIFCRevitExportDefault {

    public IceIFCRevitExportGeneric() {
        this.revitCategory = IfcRevitCategoryEnum.GENERIC.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.GENERIC.getIfcEntity();
        this.attDefinedEntity.add(".NOTDEFINED.");
        this.ifcType = IfcRevitCategoryEnum.GENERIC.getIfcType();
        this.attDefinedType = ".NOTDEFINED.";
    }
}
