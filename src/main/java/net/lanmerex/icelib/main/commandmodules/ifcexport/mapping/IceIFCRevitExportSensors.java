/*
 * Maps the sensor category to its IFC entity and type from IfcRevitCategoryEnum, setting
 * ".NOTDEFINED." as the defined-type value and adding no entity attributes.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

public class IceIFCRevitExportSensors extends IceIFCRevitExportDefault {

    public IceIFCRevitExportSensors() {
        this.revitCategory = IfcRevitCategoryEnum.SENSORS.getRevitCategoryName();
    }

    protected void getIfcEntityMappingByClass() {
        this.ifcClassName = IfcRevitCategoryEnum.SENSORS.getIfcEntity();
        this.ifcType = IfcRevitCategoryEnum.SENSORS.getIfcType();
        this.attDefinedType = ".NOTDEFINED.";
    }
}
