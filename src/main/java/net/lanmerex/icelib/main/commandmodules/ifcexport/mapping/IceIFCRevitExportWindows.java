/*
 * Maps the window category to its IFC entity and type. The entity attribute list gets two "$"
 * entries, in that order, and the type's defined-type value is ".F.".
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportWindows extends IceIFCRevitExportDefault {

    public IceIFCRevitExportWindows() {
        this.revitCategory = IfcRevitCategoryEnum.WINDOWS.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.WINDOWS.getIfcEntity();
        this.ifcType = IfcRevitCategoryEnum.WINDOWS.getIfcType();
        this.attDefinedEntity.add("$");
        this.attDefinedEntity.add("$");
        this.attDefinedType = ".F.";
    }
}
