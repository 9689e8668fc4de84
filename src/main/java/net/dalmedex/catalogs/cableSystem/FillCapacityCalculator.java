/*
 * An entity that measures how full a cable pathway is at one cross-section plane. validateShape
 * rebuilds a closed rectangle of world-space corners from the length and width attributes. solve
 * then picks the owning pathway: the parent if it is a FillCapacityOwner, else the first owner
 * whose world segment crosses the plane. It sums the area of every cable whose final path crosses
 * the plane and sets a green, yellow or red paint color from the fill percentage against two
 * threshold attributes. The 2D and 3D painters draw the rectangle in that color, and
 * getDescription reports area, capacity and percentage in inches or millimeters.
 */
package net.dalmedex.catalogs.cableSystem;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Preview;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Moveable3D;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Routing3DUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.catalogs.cableSystem.utils.FillCapacityCalcPreviewer;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.util.LinePainter2D;
import net.dalmedex.icecore.basemodule.util.LinePainter3D;

import org.xith3d.scenegraph.Group;

public class FillCapacityCalculator extends TransformableEntity
        implements Moveable3D
{
    private LinePainter2D painter2D = new LinePainter2D();
    protected Shape worldBoundingShape = null;
    protected List<Point3f> points = new ArrayList<Point3f>();
    protected LinePainter3D painter3D = new LinePainter3D();
    protected Color paintColor = Color.green;
    /**
     * Sum from the last area calculation; getDescription labels it square inches and converts it
     * to square millimeters in metric mode.
     */
    protected float totalCableArea = 0;
    /**
     * Owner found by the last calculation; stays null when the parent is not an owner and no owner
     * crosses the plane.
     */
    protected FillCapacityOwner fillCapacityOwner;
    protected float length;
    protected float width;
    /**
     * Set by buildClone to the source's painters, used once by collectPreviews and then cleared
     * back to null.
     */
    private LinePainter2D clonedPainter2D;
    private LinePainter3D clonedPainter3D;
    /**
     * Persisted through the "autoPlaced" XML element.
     */
    private boolean isAutoPlaced = false;

    public FillCapacityCalculator(String id, TypeObject currentType, OptionObject currentOption)
    {
        super(id, currentType, currentOption);
    }


    public FillCapacityCalculator buildClone(FillCapacityCalculator fillCapacityCalculator)
    {
        // The clone receives the source's painter objects themselves, not copies, so its first
        // preview draws with the source's painters.
        fillCapacityCalculator.clonedPainter2D = painter2D;
        fillCapacityCalculator.clonedPainter3D = painter3D;
        // setLength and setWidth also write the length and width attributes, so the clone's
        // attributes carry these values as well as its fields.
        fillCapacityCalculator.setLength(length);
        fillCapacityCalculator.setWidth(width);
        fillCapacityCalculator.setAutoPlaced(isAutoPlaced());
        super.buildClone(fillCapacityCalculator);

        return fillCapacityCalculator;
    }

    public Object clone()
    {
        return buildClone(new FillCapacityCalculator(getId(), currentType, currentOption));
    }

    @Override
    public EntityObject frameClone(EntityObject objectToCloneFrom)
    {
        return buildFrameClone(new FillCapacityCalculator(getId(), currentType, currentOption), objectToCloneFrom);
    }

    public EntityObject buildFrameClone(FillCapacityCalculator fillCapacityCalculator, EntityObject objectToCloneFrom)
    {
        return super.buildFrameClone(fillCapacityCalculator, objectToCloneFrom);
    }

    public void solve()
    {
        // Corners are rebuilt only when the entity is modified; otherwise the previous points are
        // reused.
        if (isModified())
        {
            validateShape();
        }

        // A change of color band marks the entity modified before the inherited solve runs.
        if (calculateFillCapacity())
        {
            setModified(true);
        }
        super.solve();

    }


    private boolean calculateFillCapacity()
    {
        boolean changed = false;

        Solution solution = getMainSolution();
        // Without a main solution nothing is recomputed, and the previous owner, area and color
        // stay as they were.
        if (solution != null)
        {
            Color oldPaintColor = paintColor;

            // Only the four distinct corners are passed; the fifth point only closes the loop for
            // drawing. The list must already hold them, which validateShape provides.
            Point3f[] planePoints = {points.get(0), points.get(1), points.get(2), points.get(3)};
            List<Cable> allNonDistBundles = solution.getEntityInSolutionByClass(Cable.class);
            //use the parent if it is a fill capacity owner, otherwise search the plane.
            EntityObject maybeFillCapacityOwner = this.getParentEntity();
            if (maybeFillCapacityOwner != null && maybeFillCapacityOwner instanceof FillCapacityOwner)
            {
                fillCapacityOwner = (FillCapacityOwner) maybeFillCapacityOwner;
            }
            else
            {
                List<FillCapacityOwner> allFillCapacityOwners = solution.getEntityInSolutionByClass(FillCapacityOwner.class);
                fillCapacityOwner = getFillCapacityOwnersInsidePlane(allFillCapacityOwners, planePoints);
            }

            totalCableArea = getTotalCableAreaInsidePlane(allNonDistBundles, planePoints);
            paintColor = getPaintColor(totalCableArea, fillCapacityOwner);
            // Compared by reference: getPaintColor returns the shared Color constants, and
            // Color.GREEN is the same object as the initial Color.green, so staying in one band
            // reports no change.
            if (oldPaintColor != paintColor)
                changed = true;
        }
        return changed;
    }


    public void calculate()
    {
        super.calculate();
    }

    public float getTotalCableAreaInsidePlane(List<Cable> allNonDistBundles, Point3f[] planePoints)
    {
        // The field is reset and accumulated directly, so the returned sum is also left in
        // totalCableArea.
        this.totalCableArea = 0;

        // The plane data is precomputed once and reused for every segment of every cable.
        MathUtilities.FaceIntersectionPrecomputedData precomputeFaceIntersectionData =
                MathUtilities.precomputeFaceIntersectionData(planePoints);

        for (Iterator<Cable> iterator = allNonDistBundles.iterator(); iterator.hasNext(); )
        {
            Cable bundle = iterator.next();

            List finalPath = bundle.getFinalPath();
            if (finalPath != null)
            {
                // Each consecutive pair of path points is one segment; a path with fewer than two
                // points adds nothing.
                for (int index = 0; index < finalPath.size() - 1; index++)
                {

                    Point3f startPoint = (Point3f) finalPath.get(index);
                    Point3f endPoint = (Point3f) finalPath.get(index + 1);

                    float cableLength = MathUtilities.calculate3DLength(startPoint, endPoint);
                    if (MathUtilities.lineIntersectsFace(planePoints, precomputeFaceIntersectionData, startPoint,
                            endPoint, cableLength, null, true))
                    {
                        // Area is pi times radius squared times the bundle quantity, e.g. diameter
                        // 0.5 and quantity 4 give radius 0.25, about 0.196 each and about 0.785 in
                        // total.
                        double radius = bundle.getCableDiameter() / 2.0f;
                        double cableArea = Math.PI * Math.pow(radius, 2);

                        this.totalCableArea += cableArea * bundle.getCableBundleQuantity();
                        // Stopping at the first crossing counts each cable once, even if its path
                        // crosses the plane several times.
                        break;
                    }


                }

            }

        }
        return this.totalCableArea;
    }

    public FillCapacityOwner getFillCapacityOwnersInsidePlane(List<FillCapacityOwner> allFillCapacityOwners, Point3f[] planePoints)
    {
        // Each owner's world start-to-end segment is tested against the plane; the first one that
        // crosses wins, and null is returned when none does.
        MathUtilities.FaceIntersectionPrecomputedData precomputeFaceIntersectionData = MathUtilities.precomputeFaceIntersectionData(planePoints);
        for (Iterator<FillCapacityOwner> iterator = allFillCapacityOwners.iterator(); iterator.hasNext(); )
        {
            FillCapacityOwner fillCapacityOwner = iterator.next();
            if (MathUtilities.lineIntersectsFace(planePoints, precomputeFaceIntersectionData,
                    fillCapacityOwner.getStartPointWorld(),
                    fillCapacityOwner.getEndPointWorld(), Float.POSITIVE_INFINITY, null, true))
                return fillCapacityOwner;
        }

        return null;
    }

    public void validateShape()
    {
        //updating the points

        points.clear();

        //Points go around the plane and close the loop at the first corner.
        length = getAttributeValueAsFloat("Fill_Capacity_Length");
        // The fields are refreshed from the attributes before the corner getters run, because
        // those getters read length and width.
        width = getAttributeValueAsFloat("Fill_Capacity_Width");
        Point3f topLeftWorld = getTopLeftCorner();
        Point3f topRightWorld = getTopRightCorner();
        Point3f bottomRightWorld = getBottomRightCorner();
        Point3f bottomLeftWorld = getBottomLeftCorner();
        points.add(points.size(), topRightWorld);
        points.add(points.size(), topLeftWorld);
        points.add(points.size(), bottomLeftWorld);
        points.add(points.size(), bottomRightWorld);
        points.add(points.size(), topRightWorld);

    }


    public Point3f getTopLeftCorner()
    {
        // Corners lie in the local YZ plane at X = 0, with Y spanning the length and Z the width,
        // e.g. length 10 and width 4 put the top-left corner at (0, -5, 2) before conversion to
        // world space.
        return convertPointToWorldSpace(new Point3f(0, -length / 2, width / 2));
    }

    public Point3f getTopRightCorner()
    {
        return convertPointToWorldSpace(new Point3f(0, length / 2, width / 2));
    }

    public Point3f getBottomRightCorner()
    {
        return convertPointToWorldSpace(new Point3f(0, length / 2, -width / 2));
    }

    public Point3f getBottomLeftCorner()
    {
        return convertPointToWorldSpace(new Point3f(0, -length / 2, -width / 2));
    }


    public Color getPaintColor(float totalCableArea, FillCapacityOwner fillCapacityOwner)
    {
        // Thresholds are percentages read from attributes on every call; both comparisons are
        // inclusive.
        float bottomThreshold = getBottomThresholdPercetange();
        float upperThreshold = getUpperThresholdPercetange();

        Color finalColor = Color.GREEN;

        if (fillCapacityOwner != null)
        {

            float maximumFillCapacity = fillCapacityOwner.getMaximumFillCapacity();
            if (maximumFillCapacity != 0)
            {
                // For example, area 3 against capacity 10 is 30 percent: with thresholds 40 and 80
                // that stays green, 50 percent gives yellow and exactly 80 gives red. No owner or
                // a zero capacity always stays green.
                float fillCapacityPercentage = (totalCableArea / maximumFillCapacity) * 100;

                if (fillCapacityPercentage >= upperThreshold)
                {
                    finalColor = Color.RED;
                }
                else if (fillCapacityPercentage >= bottomThreshold)
                {
                    finalColor = Color.YELLOW;
                }
            }
        }
        return finalColor;
    }

    public List<Point3f> getPoints()
    {
        return points;
    }

    public float getUpperThresholdPercetange()
    {
        return getAttributeValueAsFloat("Fill_Capacity_Upper_Threshold");
    }

    public float getBottomThresholdPercetange()
    {
        return getAttributeValueAsFloat("Fill_Capacity_Bottom_Threshold");
    }

    public void draw2D(int index, Ice2DContainer iceContainer, SolutionSetting solutionSetting)
    {
        // The outline is drawn in 2D only for the main solution and only when this index is dirty.
        // Only draw3D clears the dirty flag.
        if (getSolution() != null && getSolution().isMainSolution() && isDirty(index))
            painter2D.draw2D("Fill Capacity Utility", index, iceContainer, solutionSetting, points, this, paintColor);

        super.draw2D(index, iceContainer, solutionSetting);

    }

    public void draw3D(Group baseNode, int solutionIndex)
    {

        if (isDirty(solutionIndex))
        {
            painter3D.draw3D(baseNode, points, this, paintColor);
            // The dirty flag for this solution index is cleared only after the 3D outline has been
            // painted.
            setNotDirty(solutionIndex);
        }
    }

    public void destroy3D()
    {
        painter3D.destroy3D();
        super.destroy3D();
    }

    public void cutFromTree2D()
    {
        painter2D.destroy2D();
        super.cutFromTree2D();
    }

    //Builds the selection shape along the length of the plane
    public void calculateShape()
    {
        super.calculateShape();
        // The length is read straight from the attribute rather than the field, so the selection
        // shape does not depend on validateShape having run.
        float fillCapacityLength = getAttributeValueAsFloat("Fill_Capacity_Length");
        // This local list shadows the points field, so building the selection line leaves the
        // drawn rectangle untouched.
        List<Point3f> points = new ArrayList<Point3f>();

        Point3f startPoint = convertPointToWorldSpace(new Point3f(0, -fillCapacityLength / 2, 0));
        Point3f endPoint = convertPointToWorldSpace(new Point3f(0, fillCapacityLength / 2, 0));
        points.add(startPoint);
        points.add(endPoint);

        // The selection path follows a line through the plane's center along its local length
        // axis, built with a width argument of 3, and is then copied under an identity transform.
        GeneralPath line = Routing3DUtilities.generateSelectionPathForMuliLines(points, 3);
        this.worldBoundingShape = MathUtilities.getTransformedShape(new AffineTransform(), line);
    }

    public Shape getWorldBoundingShape()
    {
        return worldBoundingShape;
    }

    public Color getPaintColor()
    {
        return paintColor;
    }

    public void collectPreviews(ArrayList<Preview> previewerList, Render2D render2D, Render3D render3D)
    {
        // Painters taken over by buildClone are used when present, otherwise this entity's own;
        // clearing them afterwards makes later previews use the entity's own painters.
        previewerList.add(new FillCapacityCalcPreviewer(this, clonedPainter2D == null ? painter2D : clonedPainter2D, clonedPainter3D == null ? painter3D : clonedPainter3D,
                render2D, render3D, render2D.getSolution()));
        clonedPainter2D = null;
        clonedPainter3D = null;
        super.collectPreviews(previewerList, render2D, render3D);
    }

    public float getLength()
    {
        return length;
    }

    public void setLength(float length)
    {
        // The attribute is stored as string text, e.g. 12.5 becomes "12.5".
        applyChangesForAttribute("Fill_Capacity_Length", length + "");
        this.length = length;
    }

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float width)
    {
        applyChangesForAttribute("Fill_Capacity_Width", width + "");
        this.width = width;
    }

    public void setBottomThreshold(float threshold)
    {
        // The thresholds are stored only as attributes and are read back on every color
        // calculation.
        applyChangesForAttribute("Fill_Capacity_Bottom_Threshold", threshold + "");
    }

    public void setUpperThreshold(float threshold)
    {
        applyChangesForAttribute("Fill_Capacity_Upper_Threshold", threshold + "");
    }


    public String getDescription()
    {
        DecimalFormat fmt = new DecimalFormat("#.##");
        String percStr = "";
        String maxStr = "";
        String totalCableStr = "";

        String unitStr = " sq inches";
        double tmpTotal = totalCableArea;

        if (MeasurementUtility.getCurrentUnitType() == MeasurementUtility.DECIMAL_METRIC_MM_UNIT_TYPE)
        {
            // Area scales by the square of the inch-to-millimeter factor, so the factor is applied
            // twice.
            tmpTotal = tmpTotal * MeasurementUtility.inchToMM(1f) * MeasurementUtility.inchToMM(1f);
            unitStr = " sq mm";
        }

        // Values are rounded to two decimals through the "#.##" format and parsed back, so the
        // percentage below is computed from the rounded total and capacity.
        double total = Double.valueOf(fmt.format(tmpTotal)).doubleValue();

        totalCableStr = "Total Cable Area = " + total;
        if (fillCapacityOwner != null)
        {
            double max = fillCapacityOwner.getMaximumFillCapacity();

            if (MeasurementUtility.getCurrentUnitType() == MeasurementUtility.DECIMAL_METRIC_MM_UNIT_TYPE)
            {
                max = max * MeasurementUtility.inchToMM(1f) * MeasurementUtility.inchToMM(1f);
            }

            max = Double.valueOf(fmt.format(max)).doubleValue();

            maxStr = "Cable Management Capacity = " + max;
            maxStr += unitStr;

            // The percentage line stays empty when there is no owner or the rounded capacity is
            // zero.
            if (max != 0)
            {
                percStr = "Fill Percentage = " + Double.valueOf(fmt.format((total / (float) max) * 100));
                percStr += "%";

            }
        }

        totalCableStr += unitStr;
        // The result is three lines: percentage, total and capacity. For example, total 3 and
        // capacity 10 in inches give "Fill Percentage = 30.0%", "Total Cable Area = 3.0 sq inches"
        // and "Cable Management Capacity = 10.0 sq inches".
        return percStr + "\n" + totalCableStr + "\n" + maxStr;
    }

    public boolean isAutoPlaced()
    {
        return isAutoPlaced;
    }

    public void setAutoPlaced(boolean autoPlaced)
    {
        isAutoPlaced = autoPlaced;
    }

    protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException
    {
        super.writeXMLFields(writer, fileWriter);
        // The flag is written as the text "true" or "false".
        writer.writeTextElement("autoPlaced", isAutoPlaced + "");
    }

    protected void setFieldInfoFromXML(Node xmlData, DefaultMutableTreeNode deleteTreeRecord, PersistentFileManager.FileReader fileReader)
    {
        super.setFieldInfoFromXML(xmlData, deleteTreeRecord, fileReader);
        // Any value other than "true" in some letter case reads as false.
        isAutoPlaced = Boolean.parseBoolean(getChildElementValue("autoPlaced", xmlData));
    }
}
