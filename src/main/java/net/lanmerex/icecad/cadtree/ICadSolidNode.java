/*
 * Mirrors one four-cornered AutoCAD solid: the corners are kept as double arrays, and the solid is
 * drawn into model space or a block, updated, deleted, or read back from the drawing. addToCad
 * creates the cad entity that every later call works on. updateInCad, deleteFromCad, setLayer,
 * getHandle and refreshValuesFromCadEntity all act on that entity. setPoints and updateInCad share
 * the updateCoords flag, so moved corners are only pushed to the drawing on the next update pass.
 * getCoords flattens the corners into a closed 2D outline.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import javax.vecmath.Point3f;

import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.AcadSolid;
import jcw.AutoCAD.IAcadModelSpace;

import net.lanmerex.utilities.ConversionUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

import org.apache.log4j.Logger;

/**
 * Class ICadSolidNode
 */
public class ICadSolidNode extends ICadTreeNode {
    private static Logger logger = Logger.getLogger(ICadSolidNode.class);

    /** First point of solid. */
    private double[] p1;
    /** Second point of solid. */
    private double[] p2;
    /** Third point of solid. */
    private double[] p3;
    /** Fourth point of solid. */
    private double[] p4;

    /** Color of the solid in cad, unset when null. */
    private Integer color;

    /**
     * Set by setPoints when any corner moves by more than 0.002. updateInCad sends all four
     * coordinates only while this flag is true.
     */
    private boolean updateCoords = false;

    /**
     * Stays null until addToCad succeeds and is null again after deleteFromCad. setLayer and
     * getHandle check for null before using it.
     */
    private AcadSolid cadSolid = null;

    /**
     * Creates a solid node from its four corner points.
     */
    public ICadSolidNode(CADPaintable node, Point3f pt1, Point3f pt2, Point3f pt3, Point3f pt4) {
        super(node);

        // The float corners are widened into doubles. ConversionUtilities.getCadArray turns these
        // arrays into cad Variants.
        p1 = new double[]{pt1.x, pt1.y, pt1.z};
        p2 = new double[]{pt2.x, pt2.y, pt2.z};
        p3 = new double[]{pt3.x, pt3.y, pt3.z};
        p4 = new double[]{pt4.x, pt4.y, pt4.z};
    }

    /**
     * addToCad
     * @see ICadTreeNode#addToCad(Object modelSpace)
     * @param target Object
     */
    public void addToCad(Object target) {
        // Both type checks run, so either target kind is handled, and a target of any other type
        // adds nothing. A solid costs three cad operations, or four when a color is set.
        if (target instanceof IAcadModelSpace) {
            IAcadModelSpace mSpace = (IAcadModelSpace) target;
            try {
                cadSolid = mSpace.addSolid(ConversionUtilities.getCadArray(p1), ConversionUtilities.getCadArray(p2), ConversionUtilities.getCadArray(p3), ConversionUtilities.getCadArray(p4));
                incrementCadOpsCounter();
                cadObjectId = cadSolid.getObjectID();
                incrementCadOpsCounter();
                ICadDocumentController.setXData(cadSolid, "Ice_Solid");
                incrementCadOpsCounter();
                if (color != null) {
                    cadSolid.setColor(color);
                    incrementCadOpsCounter();
                }
                // Runs only once the entity exists and cadObjectId holds its id. If any earlier
                // call throws, the id map is left unchanged.
                addToIdMap();
            } catch (Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadSolidNode.java,74)[" + e.getClass()
                        + "]: " + e.getMessage());
                logger.debug(" Error adding SolidNode to ModelSpace, node: " + this.toString());
            }
        }
        if (target instanceof AcadBlock) {
            AcadBlock cadBlock = (AcadBlock) target;

            try {
                cadSolid = cadBlock.addSolid(ConversionUtilities.getCadArray(p1), ConversionUtilities.getCadArray(p2), ConversionUtilities.getCadArray(p3), ConversionUtilities.getCadArray(p4));
                incrementCadOpsCounter();
                cadObjectId = cadSolid.getObjectID();
                incrementCadOpsCounter();
                ICadDocumentController.setXData(cadSolid, "Ice_Solid");
                incrementCadOpsCounter();
                if (color != null) {
                    cadSolid.setColor(color);
                    incrementCadOpsCounter();
                }
                addToIdMap();
            } catch (Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadSolidNode.java,111)[" + e.getClass()
                        + "]: " + e.getMessage());
                logger.debug(" Error adding SolidNode to Block, node: " + this.toString());
            }
        }
    }

    /**
     * deleteFromCad
     * @see ICadTreeNode#deleteFromCad(Object modelSpace)
     * @param target Object
     */
    public void deleteFromCad(Object target) {
		try {
			// Child nodes are deleted before this solid is detached from the id map and its
			// parent.
			processChildNodes(target);
			removeFromIdMap();
			removeFromParent();
			cadObjectId = -1;
			// If delete throws, release and the nulling are skipped and the exception is only
			// logged.
			cadSolid.delete();
			incrementCadOpsCounter();
			cadSolid.release();
			cadSolid = null;
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadSolidNode.java,131)[" + e.getClass() + "]: "
					+ e.getMessage());
			logger.debug(" Error deleting SolidNode, node: " + this.toString());
		}
	}

    /**
     * setLayer
     * @see ICadTreeNode#setLayer(String layerName)
     * @param layerName String
     */
    public void setLayer(String layerName) throws ComJniException {
        if (cadSolid != null) {
			cadSolid.setLayer(layerName);
		} else {
			logger.debug(" Error setLayer ICadSolidNode, node is null");
		}
    }

    /**
     * updateInCad
     * @see ICadTreeNode#updateInCad(Object modelSpace)
     * @param target Object
     */
    public void updateInCad(Object target) {
        try {
            if (updateCoords) {
                Variant var;
                var = ConversionUtilities.getCadArray(p1);
                Variant var2 = ConversionUtilities.getCadArray(p2);
                Variant var3 = ConversionUtilities.getCadArray(p3);
                Variant var4 = ConversionUtilities.getCadArray(p4);


                // Indices 0 to 3 correspond to p1 to p4, the same order addSolid received them in.
                cadSolid.setCoordinate(0, var);
                incrementCadOpsCounter();
                cadSolid.setCoordinate(1, var2);
                incrementCadOpsCounter();
                cadSolid.setCoordinate(2, var3);
                incrementCadOpsCounter();
                cadSolid.setCoordinate(3, var4);
                incrementCadOpsCounter();
                // The color is only reapplied here when coordinates changed. Calling setColor
                // alone does not trigger an update.
                if (color != null) {
                    cadSolid.setColor(color);
                    incrementCadOpsCounter();
                }
                // Cleared only after every call succeeded. If any call throws, the flag stays true
                // and the next updateInCad resends all four points.
                updateCoords = false;
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(ICadSolidNode.java,174)[" + e.getClass() + "]: "
                    + e.getMessage());
            logger.debug(" Error updating SolidNode, node: " + this.toString());
        }
    }

    /**
     * Stored only, and applied on the next addToCad or coordinate update.
     */
    public void setColor(int newColor) {
        color = newColor;
    }

    public void setPoints(Point3f pt1, Point3f pt2, Point3f pt3, Point3f pt4) {
        // Each corner is compared on its own, with the stored doubles cast to float, against a
        // tolerance of 2 * 0.001 = 0.002. For example, with a stored corner at (0,0,0), a new
        // corner at (0.001,0.001,0) is about 0.0014 away and is ignored, while (0.003,0,0) is
        // stored and flags an update.
        if (pt1.distance(new Point3f((float)p1[0], (float)p1[1], (float)p1[2])) > 2 * 0.001f) {
            updateCoords = true;
            p1[0] = pt1.x;
            p1[1] = pt1.y;
            p1[2] = pt1.z;
        }
        if (pt2.distance(new Point3f((float)p2[0], (float)p2[1], (float)p2[2])) > 2 * 0.001f) {
            updateCoords = true;
            p2[0] = pt2.x;
            p2[1] = pt2.y;
            p2[2] = pt2.z;
        }
        if (pt3.distance(new Point3f((float)p3[0], (float)p3[1], (float)p3[2])) > 2 * 0.001f) {
            updateCoords = true;
            p3[0] = pt3.x;
            p3[1] = pt3.y;
            p3[2] = pt3.z;
        }
        if (pt4.distance(new Point3f((float)p4[0], (float)p4[1], (float)p4[2])) > 2 * 0.001f) {
            updateCoords = true;
            p4[0] = pt4.x;
            p4[1] = pt4.y;
            p4[2] = pt4.z;
        }
    }
    /**
     * toString
     * @see Object#toString()
     * @return String
     */
    public String toString() {
        String result = "ICadSolidNode " + cadObjectId + " ent: " + iceEntity + " P1: " + p1[0] + ":" + p1[1] + ":" + p1[2] + " P2: " + p2[0] + ":" + p2[1] + ":" + p2[2] + " P3: " + p3[0] + ":" + p3[1] + ":" + p3[2] + " P4: " + p4[0] + ":" + p4[1] + ":" + p4[2];
        return result;
    }

    /**
     * getHandle
     * @return String
     */
    public String getHandle() {
        // Returns null both before the solid is added and when the COM call fails.
        if (cadSolid != null) {
            try {
                return cadSolid.getHandle();
            } catch (ComJniException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * refreshValuesFromCadEntity
     */
    public void refreshValuesFromCadEntity() {
        try {
            // Replaces the arrays with the coordinates currently in the drawing. updateCoords is
            // not set, so nothing is sent back.
            Variant var = cadSolid.getCoordinate(0);
            p1 = ConversionUtilities.getIceArray(var);
            var = cadSolid.getCoordinate(1);
            p2 = ConversionUtilities.getIceArray(var);
            var = cadSolid.getCoordinate(2);
            p3 = ConversionUtilities.getIceArray(var);
            var = cadSolid.getCoordinate(3);
            p4 = ConversionUtilities.getIceArray(var);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(ICadSolidNode.java,259)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        }
    }

    public float[] getCoords() {
        // Holds the x,y pairs of p1 to p4 followed by p1 again, closing the outline; z is dropped.
        // For example, corners (0,0), (1,0), (0,1), (1,1) give [0,0, 1,0, 0,1, 1,1, 0,0].
        float[] c = new float[10];
        c[0] = (float) p1[0];
        c[1] = (float) p1[1];
        c[2] = (float) p2[0];
        c[3] = (float) p2[1];
        c[4] = (float) p3[0];
        c[5] = (float) p3[1];
        c[6] = (float) p4[0];
        c[7] = (float) p4[1];
        c[8] = (float) p1[0];
        c[9] = (float) p1[1];
        return c;
    }


}
