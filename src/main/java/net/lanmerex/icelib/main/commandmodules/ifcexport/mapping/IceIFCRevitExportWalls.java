/*
 * Maps the wall category to its IFC entity and type. The defined-type value is ".NOTDEFINED." only
 * when the schema is "IFC2X3" and stays null under any other schema; no entity attributes are
 * added.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportWalls extends IceIFCRevitExportDefault {

    public IceIFCRevitExportWalls() {
        this.revitCategory = IfcRevitCategoryEnum.WALLS.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.WALLS.getIfcEntity();
        this.ifcType = IfcRevitCategoryEnum.WALLS.getIfcType();
        if (IfcRevitCategoryEnum.schema.equals("IFC2X3")) {
            this.attDefinedType = ".NOTDEFINED.";
        }
    }
}
