/*
 * Holds the fixed, ordered table of elevation layer names and turns a name into its priority
 * position, a validity check, or its IceLayer entry. The static block fills layerPosition once
 * when the class loads, and each entry's list index is its priority. getPosition,
 * isValidLayerName, getLayer and printValidChoices all read that one shared list. Every lookup is
 * a linear scan by exact, case-sensitive name.
 */
package net.lanmerex.icebox.canvas2d;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class IceElevationLayerDefinitions
{
    /**
     * Used only by printValidChoices, which writes at trace level, so nothing is emitted unless
     * trace is enabled for this class.
     */
    public static Logger logger = Logger.getLogger(IceElevationLayerDefinitions.class);

    /**
     * Public and mutable, so any code that adds, removes or reorders entries shifts the position
     * of every later name.
     */
    public static ArrayList<IceLayer> layerPosition = new ArrayList<IceLayer>();

    /**
     * Order here is the priority, with index 0 ("Light_Weight_Faces") first; inserting a layer
     * before "Warnings" would move it from position 4 to 5. Every entry is built with a null color
     * and null lock state.
     */
    static
    {
        //add layers in desired priority.
        layerPosition.add(new IceLayer("Light_Weight_Faces", null, null));
        layerPosition.add(new IceLayer("Light_Weight_Face_Host", null, null));
        layerPosition.add(new IceLayer("General_Electrical", null, null));
        layerPosition.add(new IceLayer("Unknown", null, null));
        layerPosition.add(new IceLayer("Warnings", null, null));
        layerPosition.add(new IceLayer("Named Points", null, null));
        layerPosition.add(new IceLayer("Controllers", null, null));
        layerPosition.add(new IceLayer("Rack Internal Preview Text", null, null));
        layerPosition.add(new IceLayer("Rack Internal Preview Shape", null, null));
        layerPosition.add(new IceLayer("Rack Internals", null, null));
        layerPosition.add(new IceLayer("Power Strips", null, null));
        layerPosition.add(new IceLayer("Cabinets", null, null));
        layerPosition.add(new IceLayer("Vertical Mounting Rails", null, null));
        layerPosition.add(new IceLayer("Cabinet Frames", null, null));
        layerPosition.add(new IceLayer("Rack Frames", null, null));
        layerPosition.add(new IceLayer("Racks", null, null));
        layerPosition.add(new IceLayer("Medical", null, null));
        layerPosition.add(new IceLayer("Elevation Top Selection", null, null));
        layerPosition.add(new IceLayer("Elevation Selection", null, null));
        layerPosition.add(new IceLayer("Elevation Duplexes", null, null));
        layerPosition.add(new IceLayer("Elevation Face Plates", null, null));
        layerPosition.add(new IceLayer("Elevation Trim Rings", null, null));
        layerPosition.add(new IceLayer("Electrical", null, null));
        layerPosition.add(new IceLayer("Dimensions", null, null));
        layerPosition.add(new IceLayer("Box Debug", null, null));
        layerPosition.add(new IceLayer("Elevation Tags", null, null));
        layerPosition.add(new IceLayer("Worksurfaces", null, null));
        layerPosition.add(new IceLayer("Overheads", null, null));
        layerPosition.add(new IceLayer("Elevation Door Handle", null, null));
        layerPosition.add(new IceLayer("Elevation Door Patch", null, null));
        layerPosition.add(new IceLayer("Elevation Assemblies", null, null));
        layerPosition.add(new IceLayer("Elevation Extrusions Hidden", null, null));
        layerPosition.add(new IceLayer("Inner Center Mount Elevation Tiles", null, null));
        layerPosition.add(new IceLayer("Face Mount Elevation Tiles", null, null));
        layerPosition.add(new IceLayer("PVC Trim", null, null));
        layerPosition.add(new IceLayer("Priority Extrusion", null, null));
        layerPosition.add(new IceLayer("Horizontal Extrusions", null, null));
        layerPosition.add(new IceLayer("Vertical Extrusions", null, null));
        layerPosition.add(new IceLayer("Base Extrusions", null, null));
        layerPosition.add(new IceLayer("Elevation Extrusions", null, null));
        layerPosition.add(new IceLayer("Center Mount Elevation Tiles", null, null));
        layerPosition.add(new IceLayer("Connectors", null, null));
        layerPosition.add(new IceLayer("Panels", null, null));
        layerPosition.add(new IceLayer("Segment", null, null));
        layerPosition.add(new IceLayer("SubILine", null, null));
        layerPosition.add(new IceLayer("3-Form Bolt", null, null));
        layerPosition.add(new IceLayer("3-Form Assemblies", null, null));
        layerPosition.add(new IceLayer("3-Form Hardware", null, null));
        layerPosition.add(new IceLayer("3-Form Edges", null, null));
        layerPosition.add(new IceLayer("3-Form Versa Panels", null, null));
        layerPosition.add(new IceLayer("3-Form Panels", null, null));
        layerPosition.add(new IceLayer("3-Form Mounting Hardware", null, null));
        layerPosition.add(new IceLayer("3-Form Rail Panels", null, null));
        layerPosition.add(new IceLayer("Architectural", null, null));
        layerPosition.add(new IceLayer("Fixed", null, null));
        layerPosition.add(new IceLayer("Knoll", null, null));
        layerPosition.add(new IceLayer("Allsteel", null, null));
    }

    /**
     * Scans from index 0 and stops at the first exact match, returning -1 when nothing matches;
     * for example "Warnings" gives 4 but "warnings" gives -1. A null argument also gives -1,
     * because equals(null) is false on the stored non-null names.
     */
    public static int getPosition(String layerName)
    {
        int position = -1;
        for (int index = 0; index < layerPosition.size(); index++)
        {
            if (layerPosition.get(index).getLayerName().equals(layerName))
            {
                position = index;
                break;
            }
        }
        return position;
    }

    /**
     * True for any position of 0 or more, so callers can check a name before getLayer, which fails
     * on -1.
     */
    public static boolean isValidLayerName(String layerName)
    {
        return (getPosition(layerName) > -1);
    }

    public static void printValidChoices()
    {
        for (int i = 0; i < layerPosition.size(); i++)
        {
            String layerName = layerPosition.get(i).getLayerName();
            // The priority is found by a second lookup, so it equals i unless a name occurs twice,
            // in which case the first index is shown.
            logger.trace("Layer Name: " + layerName + " Priority: " + getPosition(layerName));
        }
    }

    /**
     * The index comes from getPosition and is used to read this list.
     * ArrayList.get throws IndexOutOfBoundsException for any index outside 0 to size-1, including
     * -1.
     */
    public static IceLayer getLayer(String layerName)
    {
        // The returned IceLayer is the same object held in the list, so calling its setters
        // changes the entry that every later getLayer call sees.
        return layerPosition.get(getPosition(layerName));
    }
}
