/*
 * Maps the wire category to its IFC entity and type from IfcRevitCategoryEnum, with ".NOTDEFINED."
 * as the defined-type value and an empty entity attribute list.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportWires extends IceIFCRevitExportDefault {

    public IceIFCRevitExportWires() {
        this.revitCategory = IfcRevitCategoryEnum.WIRES.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.WIRES.getIfcEntity();
        this.ifcType = IfcRevitCategoryEnum.WIRES.getIfcType();
        this.attDefinedType = ".NOTDEFINED.";
    }
}
