/*
 * Maps a Revit category name to one shared IceIFCRevitExportable holding that category's IFC
 * entity, IFC type and attribute values. getIFCRevitExportable looks in a static map first. On a
 * miss it picks a concrete class by exact name, falls back to IceIFCRevitExportGeneric, and stores
 * the result so later calls with the same name get the same instance. Each mapping class reads the
 * schema only while it is being built, so an instance keeps the values that held at the first
 * request for its name.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport.mapping;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class IceIFCRevitCategoryFactory {
    private static final Logger logger = Logger.getLogger(IceIFCRevitCategoryFactory.class);

    // One shared exportable per Revit category name, created on first request
    private static HashMap<String, IceIFCRevitExportable> exportablesByCategory = new HashMap<>();

    public static IceIFCRevitExportable getIFCRevitExportable(String category) {
        IceIFCRevitExportable exportable;
        if(exportablesByCategory.containsKey(category)){
            return exportablesByCategory.get(category);
        }

        // Matching is exact and case-sensitive: "wall" or "Walls" falls to the default branch. A
        // null category passes the containsKey check, but the switch on a null String throws
        // NullPointerException.
        switch (category) {
            case "Wall": { exportable = new IceIFCRevitExportWalls(); } break;
            case "Column": { exportable = new IceIFCRevitExportColumns(); }  break;
            case "Door": { exportable = new IceIFCRevitExportDoors(); }  break;
            case "Window": { exportable = new IceIFCRevitExportWindows(); }  break;
            case "Floor": { exportable = new IceIFCRevitExportFloors(); }  break;
            case "Ceiling": { exportable = new IceIFCRevitExportCeilings(); }  break;
            case "Light Fixture": { exportable = new IceIFCRevitExportLight(); }  break;
            case "Sensor": { exportable = new IceIFCRevitExportSensors(); }  break;
            case "Furniture": { exportable = new IceIFCRevitExportFurniture(); }  break;
            case "Casework": { exportable = new IceIFCRevitExportCasework(); }  break;
            case "Electrical Equipment": { exportable = new IceIFCRevitExportElectrical(); }  break;
            case "Cable Tray": { exportable = new IceIFCRevitExportCableTrays(); }  break;
            case "Wire": { exportable = new IceIFCRevitExportWires(); }  break;
            case "Mechanical Equipment": { exportable = new IceIFCRevitExportMechEquip(); }  break;
            case "Duct": { exportable = new IceIFCRevitExportDucts(); }  break;
            case "Pipe": { exportable = new IceIFCRevitExportPipes(); }  break;
            case "Pipe Accessory": { exportable = new IceIFCRevitExportPipeAccessory(); }  break;
            case "Air Terminal": { exportable = new IceIFCRevitExportAirTerminals(); }  break;
            case "Sprinkler": { exportable = new IceIFCRevitExportSprinklers(); }  break;
            case "Specialty Equipment": { exportable = new IceIFCRevitExportSpecEquip(); }  break;
            default: exportable = new IceIFCRevitExportGeneric();
        }
        // Unmatched names are cached under their own key, so "Roof" and "Stair" each get a
        // separate generic instance.
        exportablesByCategory.put(category,exportable);
        return exportable;
    }
}
