/*
 * Mirrors one 2D lightweight polyline in an AutoCAD drawing for a CADPaintable entity, keeping its
 * vertices, color and linetype in Java and sending them over COM. addToCad creates the CAD object
 * in model space or a block and registers it. After that, setPoints, setColor, setLineType and
 * updateNode only record changes and raise dirty flags, and updateInCad later sends just the
 * flagged values and clears the flags. refreshValuesFromCadEntity pulls coordinates and color back
 * from CAD, and deleteFromCad tears the object down. COM failures in these methods are logged and
 * swallowed, while setLayer declares ComJniException instead.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import java.util.List;

import javax.vecmath.Point3f;

import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.AcadLWPolyline;
import jcw.AutoCAD.IAcadModelSpace;

import net.lanmerex.utilities.ConversionUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

import org.apache.log4j.Logger;

public class ICadPolyLineNode extends ICadTreeNode {
    private static Logger logger = Logger.getLogger(ICadPolyLineNode.class);
    /**
     * Filled by convertPoints with two doubles per point, x then y; z is dropped.
     */
    private double lineCoords[];
    private AcadLWPolyline polyLine;
    /**
     * Dirty flags are raised by the setters and updateNode, and cleared by updateInCad when it
     * attempts the matching COM call.
     */
    private boolean updateCoords = false;
    /**
     * -1 means no explicit color: addToCad and updateInCad skip setColor for it.
     */
    private int color;
    private boolean updateColor = false;
    private boolean updateLT = false;
    /**
     * An empty linetype is never sent to CAD; both setLineType variants skip it.
     */
    private String lineType = "Continuous";


    /**
     * Passes -1 so addToCad never calls setColor.
     */
    public ICadPolyLineNode(CADPaintable iceEntity, List<Point3f> points) {
        this(iceEntity, points, -1);
    }

    public ICadPolyLineNode(CADPaintable iceEntity, List<Point3f> points, int color) {
        super(iceEntity);
        convertPoints(points);
        this.color = color;
    }

    public ICadPolyLineNode(CADPaintable iceEntity, List<Point3f> points, int color, String lineType) {
        super(iceEntity);
        convertPoints(points);
        this.color = color;
        this.lineType = lineType;
    }

    /**
     * Only IAcadModelSpace and AcadBlock targets are handled; any other object is ignored. Both
     * branches run the same steps: build the polyline from lineCoords, apply linetype and color,
     * read the object id, tag it with Ice_PolyLine xdata, then addToIdMap, which runs last so
     * cadObjectId is already set. If a step throws, the later steps are skipped, so the node may
     * hold a polyLine that is not in the id map.
     */
    public void addToCad(Object o) {
        if (o instanceof IAcadModelSpace) {
            IAcadModelSpace modelSpace = (IAcadModelSpace) o;
            try {
                Variant coordinates = ConversionUtilities.getCadArray(lineCoords);
                polyLine = modelSpace.addLightWeightPolyline(coordinates);
                setLineType(lineType, polyLine);
                incrementCadOpsCounter();
                if (color != -1) {
                    polyLine.setColor(color);
                    ICadTextNode.incrementCadOpsCounter();
                }
                cadObjectId = polyLine.getObjectID();
                incrementCadOpsCounter();
                ICadDocumentController.setXData(polyLine, "Ice_PolyLine");
                incrementCadOpsCounter();

                addToIdMap();
            } catch (Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadPolyLineNode.java,83)[" + e.getClass()
                        + "]: " + e.getMessage());
                logger.debug(" Error adding PolyLineNode to ModelSpace, node: " + this.toString());
            }
        }
        if (o instanceof AcadBlock) {
            AcadBlock block = (AcadBlock) o;
            try {
                Variant coordinates = ConversionUtilities.getCadArray(lineCoords);
                polyLine = block.addLightWeightPolyline(coordinates);
                setLineType(lineType, polyLine);
                incrementCadOpsCounter();
                if (color != -1) {
                    polyLine.setColor(color);
                    ICadTextNode.incrementCadOpsCounter();
                }
                cadObjectId = polyLine.getObjectID();
                incrementCadOpsCounter();
                ICadDocumentController.setXData(polyLine, "Ice_PolyLine");
                incrementCadOpsCounter();
                addToIdMap();
            } catch (Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadPolyLineNode.java,116)[" + e.getClass()
                        + "]: " + e.getMessage());
                logger.debug(" Error adding PolyLineNode to Block, node: " + this.toString());
            }
        }
    }

    /**
     * Child nodes are processed first, and the node is unregistered and detached before the CAD
     * object is deleted. If polyLine is null, the delete throws after that bookkeeping is done,
     * and the exception is only logged.
     */
    public void deleteFromCad(Object o) {
        try {
            processChildNodes(o);
            removeFromIdMap();
            removeFromParent();
            cadObjectId = -1;
            polyLine.delete();
            incrementCadOpsCounter();
            polyLine.release();
            polyLine = null;
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(ICadPolyLineNode.java,136)[" + e.getClass()
                    + "]: " + e.getMessage());
            logger.debug(" Error deleting PolyLineNode, node: " + this.toString());
        }
    }

    public void setLayer(String layerName) throws ComJniException {
        if (polyLine != null) {
            polyLine.setLayer(layerName);
        } else {
            logger.debug(" Error setLayer ICadPolyLineNode, node is null");
        }
    }

    public void updateInCad(Object o) {
        try {
            // Each flag is cleared before its COM call, so a call that throws is not retried on
            // the next update. polyLine must exist from addToCad; otherwise the exception ends the
            // method.
            if (updateCoords) {
                updateCoords = false;
                Variant coordinates = ConversionUtilities.getCadArray(lineCoords);
                polyLine.setCoordinates(coordinates);
                incrementCadOpsCounter();
            }
            if (updateColor) {
                updateColor = false;
                // Changing color to -1 raises the flag but sends nothing, so the CAD object keeps
                // its previous color.
                if (color != -1) {
                    polyLine.setColor(color);
                    ICadTextNode.incrementCadOpsCounter();
                }
            }
            if (updateLT) {
                updateLT = false;
                setLineType(lineType, polyLine);
                ICadTextNode.incrementCadOpsCounter();
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(ICadPolyLineNode.java,177)[" + e.getClass()
                    + "]: " + e.getMessage());
            logger.debug(" Error updating PolyLineNode, node: " + this.toString());
        }
    }

    /**
     * Packs the x and y of each point and drops z; for example (1,2,5),(3,4,0) gives [1,2,3,4].
     * The first call only stores the array without flagging, because addToCad sends it anyway.
     * Later calls flag and replace only when arraysDiffer reports a change beyond its tolerance,
     * so small jitter keeps the old coordinates.
     */
    private void convertPoints(List<Point3f> points) {
        double doubleArray[] = new double[points.size() * 2];
        int dblArrayIndex = 0;

        for (int cnt = 0; cnt < points.size(); cnt++) {
            Point3f pnt = points.get(cnt);

            doubleArray[dblArrayIndex++] = pnt.x;
            doubleArray[dblArrayIndex++] = pnt.y;
        }
        if (lineCoords == null) {
            lineCoords = doubleArray;
        } else {
            if (arraysDiffer(doubleArray)) {
                updateCoords = true;
                lineCoords = doubleArray;
            }
        }
    }

    public void setPoints(List<Point3f> points) {
        convertPoints(points);
    }

    /**
     * Replaces the coordinates without raising updateCoords, so updateInCad will not send them;
     * the caller's array itself is kept.
     */
    public void setLineCoords(double[] doubleArray) {
        lineCoords = doubleArray;
    }


    public double[] getLineCoords() {
        return lineCoords;
    }


    public String toString() {
        String doubles = "";
        for (int j = 0; j < lineCoords.length; j++) {
            doubles += lineCoords[j] + " ; ";
        }
        return "ICadPolyLineNode:" + cadObjectId + " ent: " + iceEntity.getId() + " double values: " + doubles;
    }

    /**
     * Treats the other node's values as the new wanted state. Its coordinate array is taken by
     * reference when it differs beyond tolerance. Color and linetype go through the setters, so
     * they flag only on a real change. For any other node class, nothing changes and false is
     * returned.
     */
    public boolean updateNode(ICadTreeNode node) {
        if (node instanceof ICadPolyLineNode) {
            if (arraysDiffer(((ICadPolyLineNode) node).getLineCoords())) {
                updateCoords = true;
                lineCoords = ((ICadPolyLineNode) node).getLineCoords();
            } else {
                updateCoords = false;
            }
            setColor(((ICadPolyLineNode) node).color);
            setLineType(((ICadPolyLineNode) node).lineType);

            return true;
        } else {
            logger.debug("ICadPolyLineNode can't update with the node of class: " + node.getClass());
        }
        return false;
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            updateColor = true;
        }
    }

    /**
     * True on a length change or when any component differs by more than about 0.002; for example
     * 1.000 against 1.001 counts as equal, and 1.000 against 1.003 differs. lineCoords must
     * already be set.
     */
    private boolean arraysDiffer(double doubleArray[]) {
        if (doubleArray.length == lineCoords.length) {
            for (int i = 0; i < doubleArray.length; i++) {
                if (Math.abs(doubleArray[i] - lineCoords[i]) > 0.0020000000949949026) {
                    return true;
                }
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Returns null when nothing is in CAD yet or when the COM call fails.
     */
    public String getHandle() {
        if (polyLine != null) {
            try {
                return polyLine.getHandle();
            } catch (ComJniException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Overwrites coordinates and color from the CAD object without touching the dirty flags or
     * lineType. If a flag is still set, a later updateInCad sends these refreshed values.
     */
    public void refreshValuesFromCadEntity() {
        try {

            Variant variant = polyLine.getCoordinates();
            lineCoords = ConversionUtilities.getIceArray(variant);
            color = polyLine.getColor();

        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(ICadPolyLineNode.java,313)[" + e.getClass()
                    + "]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public String getLineType() {
        return lineType;
    }

    /**
     * Empty strings are ignored and the comparison ignores case, so "dashed" after "DASHED" raises
     * no update.
     */
    public void setLineType(String lineType) {
        if (!lineType.equalsIgnoreCase("") && !this.lineType.equalsIgnoreCase(lineType)) {
            updateLT = true;
            this.lineType = lineType;
        }
    }


    /**
     * Sends the linetype straight to the given CAD object; a name CAD rejects is logged and
     * ignored, so addToCad carries on with color and id.
     */
    private void setLineType(String lineType, AcadLWPolyline polyLine) {
        if (!lineType.equalsIgnoreCase("")) {
            try {
                polyLine.setLinetype(lineType);
            } catch (ComJniException e) {
                logger.debug("Error: unable to set line type >" + lineType + "<");
            }
        }
    }
}
