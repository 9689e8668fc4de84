/*
 * Draws a live preview of a rectangular fill region: the calculator's four corners are outlined on
 * the 2D canvas, and also on a 3D canvas when a 3D renderer is given, in a colour the calculator
 * picks from the cable area inside the rectangle, with a fill-percentage label beside it.
 * calculatePreview fills the cable and owner lists that paintComponent passes to the calculator;
 * until it runs they are null. The constructors hide the regular line painters, pause the 3D
 * render clock and register the preview as a 2D event listener, and destroy reverses each of those
 * steps. The mouse and key callbacks are empty, so input does not change the preview.
 */
package net.dalmedex.catalogs.cableSystem.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Preview;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.userinteraction.Render2DCanvas;
import net.lanmerex.icebox.canvas3d.Render3DCanvas;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.FillCapacityCalculator;
import net.dalmedex.catalogs.cableSystem.FillCapacityOwner;
import net.dalmedex.icecore.basemodule.util.LinePainter2D;
import net.dalmedex.icecore.basemodule.util.LinePainter3D;

public class FillCapacityCalcPreviewer
        implements Render2DEventListener, Preview
{
    private Render2D render2D;
    private Render3D render3D;
    private Render2DCanvas canvas;
    private Render3DCanvas canvas3D;
    private LinePainter2D painter = new LinePainter2D();
    private LinePainter3D painter3D = new LinePainter3D();
    private net.dalmedex.catalogs.cableSystem.FillCapacityCalculator fillCalculator;
    private List<Point3f> pointsToPaint = new ArrayList<Point3f>();
    private Solution mainSolution;
    List<Cable> cables;
    List<FillCapacityOwner> management;
    private float maximumFillCapacity;
    private ControlView3D controlView3D;

    /**
     * render2D and painter are dereferenced here, so neither may be null. The 2D painter stays
     * hidden until destroy, and calculateSpace refreshes the calculator's parent-space matrices
     * before its corners are read in paintComponent.
     */
    public FillCapacityCalcPreviewer(FillCapacityCalculator fillCalculator, LinePainter2D painter, Render2D render2D,
                                     Solution mainSolution)
    {
        this.painter = painter;
        painter.set2DVisible(false);
        setRender2D(render2D);
        this.fillCalculator = fillCalculator;
        calculateSpace(fillCalculator);
        this.mainSolution = mainSolution;
    }

    /**
     * The 3D canvas is created and the 3D painter and render clock are switched off only when
     * render3D is non-null. Without it, canvas3D stays null and paintComponent draws only in 2D.
     */
    public FillCapacityCalcPreviewer(FillCapacityCalculator fillCalculator, LinePainter2D painter,
                                     LinePainter3D painter3D, Render2D render2D, Render3D render3D,
                                     Solution mainSolution)
    {
        this(fillCalculator,painter,render2D,mainSolution);
        if(render3D!= null)
        {
            canvas3D = new Render3DCanvas(render3D);
            this.painter3D = painter3D;
            this.render3D = render3D;
            if(painter3D != null)
                painter3D.togglePreview3DSwitch(false);
            controlView3D = render3D.getControlView3D();
            if(controlView3D != null)
                controlView3D.setDisableRenderClock(true);
        }
    }

    /**
     * With no solution, empty lists are used, so the area sums run over nothing and no owner can
     * be found.
     */
    public void calculatePreview()
    {
        if(mainSolution != null)
        {
            cables = mainSolution.getEntityInSolutionByClass(Cable.class);
            management = mainSolution.getEntityInSolutionByClass(FillCapacityOwner.class);
        }
        else
        {
            cables = new ArrayList<Cable>();
            management = new ArrayList<FillCapacityOwner>();
        }
    }

    public void paintComponent(Point3f worldSpaceCorner, Graphics2D g2, Transform3D parentTransform)
    {
        canvas.setGraphicsAndTransform(g2, parentTransform);
        Point3f topRight = fillCalculator.getTopRightCorner();
        Point3f topLeft = fillCalculator.getTopLeftCorner();
        Point3f bottomLeft = fillCalculator.getBottomLeftCorner();
        Point3f bottomRight = fillCalculator.getBottomRightCorner();
        // The corners are listed in loop order (top-right, top-left, bottom-left, bottom-right),
        // so drawing consecutive pairs plus the closing edge traces the rectangle's outline.
        Point3f[] polyPoints = new Point3f[]{topRight, topLeft, bottomLeft, bottomRight};
        float cableArea = fillCalculator.getTotalCableAreaInsidePlane(cables, polyPoints);
        FillCapacityOwner fillCapacityOwner = fillCalculator.getFillCapacityOwnersInsidePlane(management, polyPoints);
        Color paintColor = fillCalculator.getPaintColor(cableArea, fillCapacityOwner);
        canvas.drawLine(topRight, topLeft, paintColor);
        canvas.drawLine(topLeft, bottomLeft, paintColor);
        canvas.drawLine(bottomLeft, bottomRight, paintColor);
        canvas.drawLine(bottomRight, topRight,paintColor);
        if(canvas3D != null)
        {
            List<Point3f> paintPoints = new ArrayList<Point3f>();
            paintPoints.add(topRight);
            paintPoints.add(topLeft);
            paintPoints.add(bottomLeft);
            paintPoints.add(bottomRight);
            // topRight is added again to close the outline: five points give the four edges of the
            // rectangle.
            paintPoints.add(topRight);
            canvas3D.drawLines(paintPoints,paintColor, 4);
        }
        Point3f percentageTextPoint = new Point3f(worldSpaceCorner);
        // Locale.ROOT forces '.' as the decimal separator, so the formatted text can be parsed
        // back by Double.valueOf below. "#.##" keeps up to two decimals. Example: area 3 over
        // capacity 8 gives 0.375, then 37.5, formatted "37.5", parsed and printed as "37.5%"; area
        // 4 over 8 gives "50", printed as "50.0%".
        DecimalFormat oneDecimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // The label is placed one unit right of and one unit above the corner passed in by the
        // caller.
        percentageTextPoint.x += 1;
        percentageTextPoint.y += 1;
        float percentageFilled = 0;
        String percentage = "N/A";
        // With no owner inside the rectangle, the label reads "N/A". With an owner whose capacity
        // is 0, the division is skipped and the label reads "0.0%".
        if(fillCapacityOwner != null)
        {
            maximumFillCapacity = fillCapacityOwner.getMaximumFillCapacity();
            if(maximumFillCapacity != 0)
            {
                percentageFilled = cableArea / maximumFillCapacity;
            }
            percentage = Double.valueOf(oneDecimalFormat.format(percentageFilled * 100)) + "%";
        }
        String printText = "Fill Percentage = " + percentage;
        canvas.drawString(printText, percentageTextPoint, paintColor,
                4, Color.BLACK);
    }

    public void actionCanceled()
    {
    }

    /**
     * Each step reverses a change made by the constructors, so the 2D painter, the 3D painter and
     * the render clock return to their normal state. The preview lines drawn in 3D are then
     * removed.
     */
    public void destroy()
    {
        if (render2D != null)
            render2D.removeEventListener(this);
        painter.set2DVisible(true);
        if(painter3D != null)
            painter3D.togglePreview3DSwitch(true);
        if(controlView3D != null)
            controlView3D.setDisableRenderClock(false);
        if(canvas3D != null)
            canvas3D.destroyPreviewLines();
    }

    public void boxSelectReleased(MouseEvent e, Rectangle2D rectangle2D)
    {
    }

    public void mouseClicked(Point3f worldSpacePosition, MouseEvent e)
    {
    }

    public void mousePressed(Point3f worldSpacePosition, MouseEvent e)
    {

    }

    public void mouseMoved(Point3f cornerWorldSpacePoint, MouseEvent cornerMouseEvent)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
    }

    public void mouseReleased(Point3f worldSpacePosition, MouseEvent e)
    {
    }

    public void delete()
    {
    }

    public void keyPressed(KeyEvent e)
    {
    }

    public void confirmMove(Point3f cornerWorldSpacePoint)
    {
    }

    public void handleKeyPressedHeightChange(boolean increasing)
    {
    }

    /**
     * A new Render2DCanvas wraps the given renderer. Registering this object means render2D will
     * send its 2D events here until destroy removes it.
     */
    private void setRender2D(Render2D render2D)
    {
        this.render2D = render2D;
        canvas = new Render2DCanvas(render2D);
        render2D.addEventListener(this);
    }

    /**
     * Recurses to the top-most TransformableEntity ancestor first and computes matrices on the way
     * back down. This way, each entity's parent-space matrix is calculated after its parent's.
     */
    private void calculateSpace(TransformableEntity entity)
    {
        if(entity != null)
        {
            calculateSpace(entity.getParent(TransformableEntity.class));
            entity.calculateEntityParentSpaceMatrix();
        }
    }

}
