/*
 * Maps the casework category to its IFC entity and type. It sets no defined-type value, so
 * getAttributeDefineType returns null and the entity attribute list stays empty.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportCasework extends IceIFCRevitExportDefault {

    public IceIFCRevitExportCasework() {
        this.revitCategory = IfcRevitCategoryEnum.CASEWORK.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.CASEWORK.getIfcEntity();
        this.ifcType = IfcRevitCategoryEnum.CASEWORK.getIfcType();
    }
}
