/*
 * Mirrors a quadratic B-spline curve in AutoCAD model space, defined by three 3D control points
 * stored as nine x,y,z doubles. addToCad creates a 3D polyline and sets its type to 1. setPoints
 * and updateNode only record coordinate changes behind a dirty flag, which updateInCad later
 * sends, and deleteFromCad removes the object. Registered IceNodeListeners are told through
 * handleModifiedNode when the middle control point has been moved in CAD. COM failures are logged
 * and swallowed, while setLayer declares ComJniException instead.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3f;

import jcw.AutoCAD.Acad3DPolyline;
import jcw.AutoCAD.IAcadModelSpace;

import net.lanmerex.icelib.main.IceNodeListener;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

public class ICadQuadraticBSplineNode extends ICadTreeNode {
    public static final String CAD_SPLINE_TYPE = "SPLINETYPE 5";
    private Acad3DPolyline polyLine;
    private double lineCoords[];
    private boolean updateCoords = false;
    /**
     * Created on the first addNodeListener call; while it is null, handleModifiedNode does no
     * point comparison and returns true.
     */
    private Collection<IceNodeListener> listeners;

    public ICadQuadraticBSplineNode(CADPaintable iceEntity, Point3f p1, Point3f p2, Point3f p3) {
        super(iceEntity);
        convertPoints(p1, p2, p3);

    }

    /**
     * Only model space is handled; blocks and other targets are ignored. The steps run in order:
     * create, set type, read id, tag with Ice_PolyLine xdata, register in the id map. A failure
     * skips every later step.
     */
    public void addToCad(Object o) {
        if (o instanceof IAcadModelSpace) {
            IAcadModelSpace modelSpace = (IAcadModelSpace) o;
            try {
                Variant coordinates = ConversionUtilities.getCadArray(lineCoords);
                polyLine = modelSpace.add3DPoly(coordinates);
                incrementCadOpsCounter();
                polyLine.setType(1);   // quadratic B-Spline 
                incrementCadOpsCounter();
                cadObjectId = polyLine.getObjectID();
                incrementCadOpsCounter();
                ICadDocumentController.setXData(polyLine, "Ice_PolyLine");
                incrementCadOpsCounter();
                addToIdMap();
            } catch (Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadQuadraticBSplineNode.java,83)["
                        + e.getClass() + "]: " + e.getMessage());
                logger.debug(" Error adding PolyLineNode to ModelSpace, node: " + this.toString());
            }
        }
    }

    /**
     * Three points become nine doubles; for example (0,0,0),(1,2,3),(4,5,6) gives
     * [0,0,0,1,2,3,4,5,6], so indices 3 to 5 hold the middle point that handleModifiedNode
     * watches. The first call stores without flagging; later calls flag only when arraysDiffer
     * sees a change.
     */
    private void convertPoints(Point3f... points) {
        double doubleArray[] = new double[points.length * 3];

        int cnt = 0;

        for (Point3f pnt : points) {
            doubleArray[cnt++] = pnt.x;
            doubleArray[cnt++] = pnt.y;
            doubleArray[cnt++] = pnt.z;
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

    /**
     * True on a length change or when any component is off by more than about 0.002.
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
     * Bookkeeping runs before the CAD delete, so with a null polyLine the node is still
     * unregistered and detached before the exception is logged.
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
            System.out.println("Automatically Generated Exception Log(ICadQuadraticBSplineNode.java,136)["
                    + e.getClass() + "]: " + e.getMessage());
            logger.debug(" Error deleting PolyLineNode, node: " + this.toString());
        }

    }

    public void setLayer(String layerName) throws ComJniException {
        if (polyLine != null) {
            polyLine.setLayer(layerName);
        } else {
            logger.debug(" Error setLayer ICadQuadraticBSplineNode, node is null");
        }
    }


    public void updateInCad(Object o) {
        try {
            // The flag is cleared before the COM call, so a failed send is not retried.
            if (updateCoords) {
                updateCoords = false;
                Variant coordinates = ConversionUtilities.getCadArray(lineCoords);
                polyLine.setCoordinates(coordinates);
                incrementCadOpsCounter();
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(ICadQuadraticBSplineNode.java,177)["
                    + e.getClass() + "]: " + e.getMessage());
            logger.debug(" Error updating PolyLineNode, node: " + this.toString());
        }
    }

    public void setPoints(Point3f p1, Point3f p2, Point3f p3) {
        convertPoints(p1, p2, p3);
    }

    public String toString() {
        String doubles = "";
        for (int j = 0; j < lineCoords.length; j++) {
            doubles = doubles + lineCoords[j] + " ; ";
        }
        return "ICadQuadraticBSplineNode:" + cadObjectId + " ent: " + iceEntity.getId() + " double values: " + doubles;
    }

    /**
     * Reads the other node's array directly and keeps it by reference when it differs; returns
     * false for any other class.
     */
    public boolean updateNode(ICadTreeNode node) {
        if (node instanceof ICadQuadraticBSplineNode) {
            if (arraysDiffer(((ICadQuadraticBSplineNode) node).lineCoords)) {
                updateCoords = true;
                lineCoords = ((ICadQuadraticBSplineNode) node).lineCoords;
            } else {
                updateCoords = false;
            }

            return true;
        } else {
            logger.debug("ICadPolyLineNode can't update with the node of class: " + node.getClass());
        }
        return false;
    }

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
     * Replaces the stored coordinates with CAD's. If this runs before handleModifiedNode, the old
     * and new middle points match and no listener is notified.
     */
    public void refreshValuesFromCadEntity() {
        try {
            Variant variant = polyLine.getCoordinates();
            lineCoords = ConversionUtilities.getIceArray(variant);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(ICadQuadraticBSplineNode.java,313)["
                    + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void addNodeListener(IceNodeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<IceNodeListener>();
        }
        listeners.add(listener);
    }

    /**
     * For action 1, compares the stored middle point with the one now in CAD and calls
     * nodeMoved(old, new) on every listener when isSamePoint with tolerance 0.1 says they differ.
     * lineCoords is not updated here, so the same old point is used until something else replaces
     * it. Returns false whenever listeners exist, for any action, and true otherwise.
     */
    public boolean handleModifiedNode(ICadIceDocumentListener documentListener, int action) {

        super.handleModifiedNode(documentListener, action);
        boolean canRemove = true;
        if (listeners != null) {
            if (action == 1) {
                try {
                    Point3f p2Old = new Point3f((float) lineCoords[3], (float) lineCoords[4], (float) lineCoords[5]);
                    double coordsNew[] = ConversionUtilities.getIceArray(polyLine.getCoordinates());
                    Point3f p2New = ConversionUtilities.getIcePoint(new double[]{coordsNew[3], coordsNew[4], coordsNew[5]});
                    if (!MathUtilities.isSamePoint(p2Old, p2New, 0.1f)) {
                        for (IceNodeListener listener : listeners) {
                            listener.nodeMoved(p2Old, p2New);
                        }
                    }
                } catch (ComJniException e) {
                    e.printStackTrace();
                }
            }
            canRemove = false;
        }
        return canRemove;
    }
}
