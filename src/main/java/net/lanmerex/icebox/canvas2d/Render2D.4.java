package net.lanmerex.icebox.canvas2d;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.JPanel;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icecomponents.ICEProgressState;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.PolyILine;
import net.lanmerex.icelib.main.PolyILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.snapping.BeamSnapPoint;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.baseclasses.Basic3DILine;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.industry.walls.electrical.GenericWireInterface;
import net.dalmedex.industry.walls.electrical.WireUtilities;

public class Render2D extends JPanel implements DataModelListener,
		 									    CursorConstants,
		 									    WindowListener,
		 									    Printable,
		 									    Render2DInterface,
		 									    ComponentListener,
                                                SelectionListener,
                                                CommandModuleStateListener,
                                                PropertyChangedListener,
                                                StatusGuiInterface,
                                                LayerPropertiesListener {

	/**
     * Current height shown while drawing 3D ILines or changing heights.
	 */
	private float current3DLineHeight = 0;    

	/** The line drawn for the rotate tool. */
	private Line2D.Float rotateToolShape = new Line2D.Float();
	
	/** the x screen position */
	private static int x;
	/** the y screen position */
	private static int y;

	// The current tool
	private int tool = 0;

    private Solution solution;
    private Solution stampableSolution;

    /** The cursor position in frame coordinates. */
	private Point cursorPoint = new Point();
	/** The cursor position in world coordinates. */
	private Point3f cursorWorld = new Point3f();

    /** If true then the box selection is on */
	private boolean boxSelection = false;

    /** True while the mouse is being dragged. */
	private boolean beingDragged = false;

	/** Basic debug or simple debug flag. */
    private static boolean basicDebug = false;
    private boolean simpleDebug = false;
    
    // Flag to indicate if we are in anti-alias mode
    private boolean isAntiAlias = false;
    
	/** Additional ILines drawn in real time together with the current ILine. */
	private ArrayList iLinesToDraw = new ArrayList();
    /**
     * Shared across instances. Null means there are no extend or trim previews to draw.
     */
    private static Vector<ILine> hackedExtendOrTrimILines = null;
    /**
     * When true, the ILine preview is drawn without a mouse drag.
     */
    private boolean iLineContinuousDrawingMode = false;
    private boolean iLineSegmentPreview = true;

	/** This is the ILine that we are currently drawing. */
	private ILine iLine;
	
	/** This is the PolyILine that we are currently drawing. */
	private PolyILinePaintable polyILine;
	
    /** This matrix 4f represents the pan and zoom of the program */
    private Matrix4f viewMatrix;
    private Transform3D viewTransform;

	/** The entity that the mouse is over. */
	private Selectable mouseOverEntity = null;
	
	/** The current tool tip text. */
	private Vector cursorText = new Vector();
	
	/** The color of the tool tip. */
	private java.awt.Color toolTipColor = Ice2DColorPallet.COLORB;
	
	/** The color to restore after drawing the tool tip. */
	private java.awt.Color oldColor;
	
	/** Panning indicator. */
	private boolean panning;
	
    // Routing 3D flag, so we know the difference between drawing routing 3D points and drawing 3D ILine
    private boolean routing3D = false;
    
    /**
     * Vertical step in pixels between rows of the overlay text.
     */
    private int INFO_TEXT_ROW_HEIGHT = 20;

	/**
	 * A string that, when set, replaces the description of the current
	 * drawing mode.
	 */
	private String stampableSolutionString = null;

        private GenericWireInterface previewWireEntity;
    
    /**
     * Keys are the KEY part of "<img KEY>" prefixes in the cursor text.
     */
    Map<String, Image> tooltipImageMap = new HashMap<String, Image>();
    
        public void paintILine(Graphics2D g2d) {
            if (iLine != null) {
                // The in-progress ILine is drawn only while continuous drawing is on or the mouse
                // is dragging, and never during box selection.
                if ((iLineContinuousDrawingMode || beingDragged) && !boxSelection) {
                    iLine.realTimeDraw(g2d, viewTransform, iLineSegmentPreview, solution);
                    Point3f startPoint = iLine.getStartPoint();
                    Point3f endPoint = iLine.getEndPoint();
                    float length = iLine.getLength();
                    if (hackedExtendOrTrimILines != null) {
                        for (ILine extendingILine : hackedExtendOrTrimILines) {
                            // The extra true argument marks these lines as extend or trim previews
                            // when they are drawn.
                            extendingILine.realTimeDraw(g2d, viewTransform, iLineSegmentPreview, solution, true);
                        }
                    }

                    for (Object obj : iLinesToDraw) {
                        ILine l = (ILine) obj;
                        l.realTimeDraw(g2d, viewTransform, iLineSegmentPreview, solution);
                    }

                    if (getTool() >= 6 && getTool() <= 9) {
                        String length_s = MeasurementUtility.parseUnitToString(length);
                        g2d.setColor(Color.BLUE);
                        // The label is drawn 15 px above the cursor so the cursor does not cover
                        // it.
                        g2d.drawString("Length: " + length_s, this.cursorPoint.x, this.cursorPoint.y - 15);
                    }

                    else if (getTool() == 22) {

                        g2d.setColor(ILine.ILineColor);

                        // A 2 by 2 world-unit dot centered on the start point. It is transformed
                        // through viewMatrix, so it scales with zoom.
                        Ellipse2D.Float e = new Ellipse2D.Float(startPoint.x - 1, startPoint.y - 1, 2, 2);
                        AffineTransform a = new AffineTransform();

                        MathUtilities.setAffineTransform(a, viewMatrix);
                        g2d.fill(a.createTransformedShape(e));


                        // Reuses the same ellipse, moved onto the end point, for the second dot.
                        e.x = endPoint.x - 1;
                        e.y = endPoint.y - 1;
                        g2d.fill(a.createTransformedShape(e));
                    }
                }
            }
        }

        /**
         * Tools 20 and 29 measure start to end. Tool 35 measures points 0 to 1, and tool 37
         * measures points 2 to 3, so for tool 37 the polyline is expected to hold at least four
         * points.
         */
        public void paintPolyLineLength(Graphics2D g2d, int tool) {
            // Draw PolyILine length
            if ((tool == 20 || tool == 29 || tool == 35 || tool == 37) && polyILine != null) {
                PolyILine polyline = polyILine.getPLine();

                if (polyline != null) {
                    String length_s = "";
                    if (tool == 20 || tool == 29) {
                        length_s = MeasurementUtility.parseUnitToString(MathUtilities.calculateLength(polyline.getStartPoint(), polyline.getEndPoint()));
                    } else if (tool == 35) {
                        length_s = MeasurementUtility.parseUnitToString(MathUtilities.calculateLength(polyline.getPoint(0), polyline.getPoint(1)));
                    } else if (tool == 37) {
                        length_s = MeasurementUtility.parseUnitToString(MathUtilities.calculateLength(polyline.getPoint(2), polyline.getPoint(3)));
                    }

                    g2d.setColor(Color.BLUE);
                    g2d.drawString("Length: " + length_s, this.cursorPoint.x, this.cursorPoint.y - 15);
                }

            }
        }

        public void drawRotateToolShape(Graphics2D g2d) {
            if (this.getTool() == 4) {
                g2d.setColor(Color.red);
                g2d.draw(rotateToolShape);
                // Resets the color to black so later drawing is not red.
                g2d.setColor(Color.black);
            }
        }

        public void drawSimpleDebugInfo(Graphics2D g) {
            // Simple debug text is shown only when basic debug is off. It starts at y = 25 with
            // rows 10 px apart, and the caller's color is restored at the end.
            if (!Render2D.isBasicDebug()) {
                // Show simple debug info
                if (simpleDebug) {
                    int y = 25;
                    Color c = g.getColor();
                    g.setColor(Color.black);

                    // Indexed by tool number, so the array must cover every tool value.
                    String s1_Tool = "Tool: " + Render2D.debugToolSignatures[this.getTool()];
                    g.drawString(s1_Tool, 15, y);

                    String s2_Panning = "Panning: " + (tool == 1 || panning == true);
                    y += 10;
                    g.drawString(s2_Panning, 15, y);

                    String s3_AntiAlias = "Anti Alias: " + isAntiAlias;
                    y += 10;
                    g.drawString(s3_AntiAlias, 15, y);

                    String s6_MouseOver = "";
                    if (mouseOverEntity instanceof EntityObject) {
                        EntityObject selectableEntityObject = (EntityObject) mouseOverEntity;
                        s6_MouseOver = "MouseOver: " + selectableEntityObject.getDescription();
                    } else {
                        throw new NonEntityObjectException();
                    }
                    y += 10;
                    g.drawString(s6_MouseOver, 15, y);

                    y += 10;
                    g.drawString("Selected Entities: ", 15, y);

                    for (Selectable se : solution.getSelectedEntities()) {
                        // Show the selected entities
                        if (se instanceof EntityObject) {
                            EntityObject selectableEntityObject = (EntityObject) se;
                            String s7_SelectedEntities = "     -"
                                    + selectableEntityObject.getId()
                                    + " HC: " + selectableEntityObject.hashCode() +
                                    " base: " + selectableEntityObject.getBasePointWorldSpace();
                            y += 10;
                            g.drawString(s7_SelectedEntities, 15, y);
                        }
                    }

                    y += 10;
                    g.drawString("----------------------------------------------------", 15, y);
                    
                    String s10_getChildren = "getChildren() Count : " + EntityObject.countOfGetChildren;
                    y += 10;
                    g.drawString(s10_getChildren, 15, y);
                    
                    String s11_solveChildren = "solveChildren() Count : " + ChildSolver.solveChildrenCalledCount;
                    y += 10;
                    g.drawString(s11_solveChildren, 15, y);
                    
                    String s11a_calledEntityConstructor = "Instantiate Entity() Count : " + EntityObject.calledEntityConstructor;
                    y += 10;
                    g.drawString(s11a_calledEntityConstructor, 15, y);
                    
                    String s12_calledcloneCount = "clone() Count : "
                            + EntityObject.calledCloneCount;
                    y += 10;
                    g.drawString(s12_calledcloneCount, 15, y);
                    
                    String s14_done = "draw2D() Count : "
                            + EntityObject.draw2dCount;
                    y += 10;
                    g.drawString(s14_done, 15, y);
                    
                    String s14a_done="drawChildren2D() Count : " + EntityObject.drawChildren2DCount;
                    y += 10;
                    g.drawString(s14a_done, 15, y);

                    String s14b_done="draw3D() Count : " + EntityObject.draw3DCount;
                    y += 10;
                    g.drawString(s14b_done, 15, y);

                    String s14c_done = "drawChildren3D() Count : " + EntityObject.drawChildren3DCount;
                    y += 10;
                    g.drawString(s14c_done, 15, y);

                    g.setColor(c);
                }
            }
        }

        /**
         * Picks the mode text for the current tool. A non-null stampableSolutionString then
         * replaces it. For tool 6 the ILine description is appended after that, so it is added
         * even to the replacement text.
         */
        private void drawStampableSolutionString(Graphics2D g2D) {
            Solution solutionToDraw = stampableSolution;

            String solutionToDrawId = null;
            if (solutionToDraw != null) {
                solutionToDrawId = solutionToDraw.getId();
            }

            String outString = "";
            if (this.getTool() == 39) {
                outString = "Current Tool - Custom Command";
            } else if (getTool() == 41 && solutionToDraw != null && solutionToDrawId != null) {
                if (MeasurementUtility.getCurrentUnitType() == 3) {
                    // For unit type 3, the height is converted from inches to millimetres and
                    // rounded to 2 places. For example, 36 becomes 914.4 mm. Otherwise it is shown
                    // in inches with a quote mark.
                    setCursorText("Current Height = " + MathUtilities.round(MeasurementUtility.inchToMM(current3DLineHeight), 2) + " mm");
                } else {
                    setCursorText("Current Height = " + current3DLineHeight + "\"");
                }
                // Underscores in the id are shown as spaces, so "Wall_Panel" reads "Wall Panel".
                outString = "Current Tool - Drawing 3D ILine <Use Shift + " + "Scroll Wheel or Shift + Arrow Keys To Change Height> " + solutionToDrawId.replaceAll("_", " ");
            } else if (this.getTool() == 5 && solutionToDraw != null && solutionToDrawId != null) {
                // For tool 5 only the cursor text changes. The overlay text stays empty unless
                // replaced.
                String cursorText = Basic3DILine.modifyHeightDescription(solutionToDraw, current3DLineHeight, null);
                if (cursorText != null)
                    setCursorText(cursorText);
            } else if (getTool() == 42 && solutionToDraw != null && solutionToDrawId != null) {
                outString = "Current Tool - Drawing 3D Snapping ILine " + solutionToDrawId.replaceAll("_", " ");
            } else if (routing3D) {
                outString = "Current Tool - Routing 3D <Use Shift + Scroll " + "Wheel or Shift + Arrow Keys To Change Height, " + "Backspace to remove previous point> ";
            } else if (solutionToDraw != null && solutionToDrawId != null) {
                outString = "Current Tool - "
                        + toolHints[this.getTool()]
                        + (solutionToDraw != null ? ": " + solutionToDrawId.replaceAll("_", " ") : "");
            }

            if (stampableSolutionString != null) {
                outString = stampableSolutionString;
            }

            if (this.getTool() == 6 && iLine != null) {
                String drawableDescription = iLine.getDrawableDescription();

                if (drawableDescription != null) {
                    outString += " " + drawableDescription;
                }
            }

            // Starts at y = 30 for reconfiguration files and y = 10 otherwise.
            drawOverlayString(g2D, outString, 10, solution.isReconfigurationFile() ? 30 : 10);
        }

        /**
         * Sets a string that is displayed in place of the current drawing mode
         * description in the upper left hand corner of the 2D viewport.
         */

    public void setStampableSolutionString(String statusString) {
        this.stampableSolutionString = statusString;
    }

    /**
     * Draws the given string as an information string in the upper left corner of the viewport.
     * @param g2D Graphics2D the graphics object
     * @param inputString String the string to show, one row per line
     * @param startX int the x position to start painting the info string
     * @param startY int the y position to start painting the info string
     * @return int the y value is returned so that another info string will be
     *         painted below the current one
     */
        private int drawOverlayString(Graphics2D g2D, String inputString, int startX, int startY) {
            // Splits on newlines and gives each non-empty row a fixed 20 px step, whatever the
            // text height. Rows measuring zero width are skipped and do not move y. If nothing is
            // drawn, startY is returned.
            int y = startY;
            for (String string1 : inputString.split("\n")) {
                Rectangle2D textBounds = g2D.getFontMetrics(g2D.getFont()).getStringBounds(string1, g2D);
                Dimension textDimension = new Dimension((int) Math.ceil(textBounds.getWidth()), (int) Math.ceil(textBounds.getHeight()));
                if (textDimension.getWidth() != 0) {

                    drawInfoRect(g2D, startX, y, textDimension.width, textDimension.height);

                    g2D.setColor(Color.BLACK);
                    g2D.drawString(string1, startX + 1, y + textDimension.height - 1);

                    y += INFO_TEXT_ROW_HEIGHT;
                }
            }

            return y;
        }

        /**
         * Draws the given string as an information string in a box
         * @param g2D Graphics2D the graphics object
         * @param string String the string to show in the box
         * @param x int the starting x coordinate
         * @param y int the starting y coordinate
         * @param width int box width
         * @param height int box height
         */
        private void drawOverlayGradientString(Graphics2D g2D, String string, int x, int y, int width, int height, Color color1, Color color2) {
            drawGradientRect(g2D, x, y, width, height, color1, color2);
            g2D.setColor(Color.BLACK);
            g2D.drawString(string, x + 1, y + height - 1);
        }

        /**
         * Draws all the currently ongoing progresses
         * @param g2D Graphics2D the graphics object
         * @param x int the starting x coordinate
         * @param y int the starting y coordinate
         * @return int the y value is returned so that another progress will be
         *         painted below the current one
         */
        private int drawProgress(Graphics2D g2D, int x, int y) {
            // Lists only progresses whose owner is not NULL_ID. Each row advances by the text
            // height plus 3 px.
            int yDraw = y;
            for (ICEProgressState progress : IceProgressManager.getProgressStates()) {
                if (progress.getStatusOwner() != IceProgressManager.ICEProgressStatusOwnerID.NULL_ID) {
                    float percentage = progress.getPercentage();
                    String message = progress.getMessage() + progress.getMessagePercentage();
                    Rectangle2D textBounds = g2D.getFontMetrics(g2D.getFont()).getStringBounds(message, g2D);
                    Dimension textDimension = new Dimension((int) Math.ceil(textBounds.getWidth()), (int) Math.ceil(textBounds.getHeight()));
                    // The box is at least 250 px wide, so the bar stays readable beside a short
                    // message.
                    textDimension.width = Math.max(textDimension.width, 250);
                    if (textDimension.getWidth() != 0) {
                        drawInfoRect(g2D, x, yDraw, textDimension.width, textDimension.height - 3);
                        // The bar width scales with a 0 to 100 percentage. For example, 40% of a
                        // 250 px box gives a 100 px bar, plus the 4 px padding added by
                        // drawGradientRect.
                        drawGradientRect(g2D, x, yDraw, (float) (textDimension.width * percentage / 100f), textDimension.height - 3, IceBoxConstants.RENDER2D_INFO1_COLOR, IceBoxConstants.RENDER2D_INFO2_COLOR);

                        g2D.setColor(Color.BLACK);
                        g2D.drawString(message, x + 3, yDraw + textDimension.height - 3);

                        yDraw += textDimension.height + 3;
                    }
                }
            }
            return yDraw;
        }

        /**
         * Pads the box by 4 px in width and 3 px in height and fills it translucently. The
         * composite is restored afterwards, but the paint is left set, so callers set their text
         * color after calling.
         */
        private void drawInfoRect(Graphics2D g2D, int x, int y, float width, float height) {
            Color color1 = IceBoxConstants.RENDER2D_INFO1_COLOR;
            Rectangle2D.Float rect = new Rectangle2D.Float(x, y, width + 4, height + 3);

            Composite cp = g2D.getComposite();
            g2D.setComposite(IceBoxConstants.alpha8);
            g2D.setPaint(color1);
            g2D.fill(rect);
            g2D.setComposite(cp);
        }

        private void drawGradientRect(Graphics2D g2D, int x, int y, float width, float height, Color color1, Color color2) {
            Rectangle2D rect = new Rectangle2D.Float(x, y, width + 4, height + 3);
            // The stops must increase and match colors one to one. Before 10% and after 90%,
            // color1 is padded, giving a band that is darkest or lightest in the middle.
            float dist[] = { 0.1f, 0.5f, 0.9f };
            Color colors[] = { color1, color2, color1 };
            LinearGradientPaint gradient =
                    new LinearGradientPaint(x, y, x, (float) (y + rect.getHeight()), dist, colors);
            Composite cp = g2D.getComposite();
            g2D.setComposite(IceBoxConstants.alpha8);
            g2D.setPaint(gradient);
            g2D.fill(rect);
            g2D.setComposite(cp);
        }

        private void drawSnappableTargetString(Graphics2D g, String targetString) {
            Rectangle2D bounds = g.getFontMetrics(g.getFont()).getStringBounds(targetString, g);
            if (bounds.getWidth() != 0) {
                drawInfoRect(g, x, y, (int) Math.ceil(bounds.getWidth()), (int) Math.ceil(bounds.getHeight()));
                g.setColor(Color.BLACK);
                g.drawString(targetString, 15, 35);
            }
        }

    private void paintWirePath(Graphics2D g2D, Transform3D viewTransform) {
        if (getTool() == 33) {
            WireUtilities.realTimeDraw(g2D, viewTransform, cursorWorld);
        }

        // Reads the field once, so the null check and the draw see the same reference.
        GenericWireInterface previewWireEntity = this.previewWireEntity;
		
		if (previewWireEntity != null && previewWireEntity instanceof TransformableEntity) {
            // Converts the cursor from solution space into the preview entity's own space before
            // drawing it.
            Point3f currentCursorPoint = MathUtilities.convertSpaces(cursorWorld,
					                                                getSolution(),
					                                                (TransformableEntity) previewWireEntity);
            previewWireEntity.realTimeDraw(currentCursorPoint);
        }
    }

        /**
         * Works in two passes: first measure every line, then draw them. Nothing is drawn when the
         * tooltip switch is off, or for tools 6 to 9, which already get a length label from
         * paintILine.
         */
        private void paintCursorText(Graphics2D g, boolean switchToolTipColor) {
            if (!IceBoxApp.SHOW_2D_TOOPTIP) return;
            if (this.tool != 6 && this.tool != 9 &&
                this.tool != 8 && this.tool != 7) {
                Vector lines = new Vector();
                Point location = new Point(cursorPoint);
                int newY = 15;
                oldColor = g.getColor();
                Composite cp = g.getComposite();
                g.setColor(toolTipColor);
                FontMetrics metrics = g.getFontMetrics();
                g.setComposite(IceBoxConstants.alpha8);
                splitCursorTextLines(lines);
                int maxBoxWidth = 0;
                int imageHeight = 0;
                if (lines != null && lines.size() > 0){
                    // lines.size() is read on every pass, so continuation lines inserted by a
                    // split are measured in this same loop.
                    for (int i = 0; i < lines.size(); i++){
                        String line = (String) lines.get(i);
                        if (line.length() > 100){
                            line = splitOversizedCursorTextLines(lines, line, i, 100);
                        }
                        if (metrics.stringWidth(line) > maxBoxWidth){
                            maxBoxWidth = metrics.stringWidth(line);
                        }

                        // A line starting with "<img KEY>" shows the tooltipImageMap entry for
                        // KEY. It takes the image height plus 10 px; a plain line takes 15 px.
                        if (line.startsWith("<img ")){
                            int end = line.indexOf('>');
                            String key = line.substring(5, end);
                            line = line.substring(end+1);
                            Image img = tooltipImageMap.get(key);
                            imageHeight += img.getHeight(null) + 10;
                        }else{
                            imageHeight +=15;
                        }
                    }
                    if (switchToolTipColor) {
                        g.setColor(IceBoxConstants.BANANA);
                    } else {
                        g.setColor(IceBoxConstants.ICE_BLUE);
                    }
                    
                    // Moves the box left and up by any amount it would overflow the panel. It is
                    // never moved right or down.
                    int right = this.getWidth() - (maxBoxWidth + location.x);
                    if (right < 0){
                        location.x += right;
                    }
                        
                    int bottom = this.getHeight() - (imageHeight + location.y);
                    if (bottom < 0){
                        location.y += bottom;
                    }

                    // The box starts 15 px above the cursor and is 35 px wider and 7 px taller
                    // than the measured content.
                    g.fill3DRect(location.x, location.y - 15 , maxBoxWidth + 35, imageHeight + 7, true);
                }

                g.setColor(toolTipColor);

                for (int i = 0; i < lines.size(); i++){
                    // Continuation lines begin with a tab, which becomes four spaces here. This is
                    // what indents them.
                    String line = ((String) lines.get(i)).replace("\t", "    ");
                    int indent = 15;
                    int lineHeight = 15;
                    int lineY = location.y - lineHeight + newY;
                    if (line.startsWith("<img ")){
                        int end = line.indexOf('>');
                        String key = line.substring(5, end);
                        line = line.substring(end+1);
                        Image img = tooltipImageMap.get(key);
                        if (img != null){
                            int imgHeight = img.getHeight(null);
                            lineHeight = Math.max(lineHeight, imgHeight + 10);
                            lineY += (lineHeight - 15);
                            g.drawImage(img, location.x + indent, lineY - imgHeight, null);
                        }
                            // Text that follows an image tag is indented 35 px to clear the image.
                            indent = 35;
                }

                    // Right-aligned text is indented so that its right edge lines up with the
                    // widest line.
                    if (line.startsWith("<right-align>")){
                        line = line.substring(line.indexOf('>') + 1);
                        indent = maxBoxWidth - metrics.stringWidth(line);
                    }

                    g.drawString(line, location.x + indent, lineY);
                    newY += lineHeight;
                    }
                g.setColor(oldColor);
                g.setComposite(cp);
                // Resets the color after every paint, so a tooltip color set beforehand applies to
                // one paint only.
                toolTipColor = Color.black;
            }
        }

        /**
         * The limit counts characters, not pixels. The line is broken before the first word that
         * ends past the limit, and the rest is inserted right after it as a new entry starting
         * with a tab. For example, a 120-character line whose word at column 96 ends at column 104
         * keeps its first 96 characters (trimmed). If no word reaches past the limit, the line is
         * returned unchanged.
         */
        private String splitOversizedCursorTextLines(Vector<String> lines, String line, int index, int MAX_2DTOOPTIP_BOX_WIDTH) {
            if (line.trim().contains(" ")) {
                // Index of the first word that reaches past the maximum width, -1 if none does
                int breakIndex = -1;
                    StringTokenizer st = new StringTokenizer(line.trim(), " ");
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        int tokenIndex = line.indexOf(token);
                        if (tokenIndex + token.length() > MAX_2DTOOPTIP_BOX_WIDTH) {
                            breakIndex = tokenIndex;
                            break;
                        }
                        
                    }
                if (breakIndex < 0) {
                    return line;
                }
                // Here the word at the break runs the full limit or more without a space, so the
                // line is cut hard at the limit instead of before that word.
                if (line.substring(breakIndex).indexOf(" ") >= MAX_2DTOOPTIP_BOX_WIDTH) {
                    //One of the words is larger than max box width
                    breakIndex = MAX_2DTOOPTIP_BOX_WIDTH;
                    lines.add(index + 1, "\t" + line.substring(breakIndex));
                    line = line.substring(0, breakIndex);
                } else {
                    lines.add(index + 1, "\t" + line.substring(breakIndex));
                    line = line.substring(0, breakIndex);
                }
                lines.set(index, line.trim());
            } else {
                // A line with no spaces is cut hard at the limit. The tabbed continuation is split
                // again when the caller's loop reaches it.
                assert line.length() > MAX_2DTOOPTIP_BOX_WIDTH : "splitOversizedCursorTextLines expects line length to be greater than maxBoxWidth";
                // Split this line with no words
                String continueLine = line.substring(MAX_2DTOOPTIP_BOX_WIDTH);
                lines.add(index + 1, "\t" + continueLine);
                line = line.substring(0, MAX_2DTOOPTIP_BOX_WIDTH);
                lines.set(index, line);
            }
            return line;
        }

        /**
         * Holds the cursorText lock while copying, so writers that lock the same vector cannot
         * change it mid-copy. The + "" turns a null entry into the text "null".
         */
        private void splitCursorTextLines(Vector<String> lines) {
            // Split each cursor text entry into its separate lines
        synchronized (cursorText) {
            for (int i = 0; i < cursorText.size(); i++) {
                String[] subStrings = (cursorText.elementAt(i) + "").split("\n");
                for (int j = 0; j < subStrings.length; j++) {
                    lines.add(subStrings[j]);
                }
            }
        }
        }

        private void paintSnapDebugInfo(Graphics2D g) {
            if (IceBoxApp.SNAPSET_DEBUG) {

                // Snap data of the entity under the mouse
                if (mouseOverEntity instanceof Snappable) {
                    Vector snappingEdgeVector = new Vector();
                    Vector beamSnappingPointsVector = new Vector();
                    ((Snappable) mouseOverEntity).getDebugSnapDataInfo(snappingEdgeVector, beamSnappingPointsVector);

                    int x = 10;
                    int y = 20;
                    // Starts lower when other debug text is shown, to leave room for it.
                    if (basicDebug || simpleDebug) {
                        y = 80;
                    }

                    // Snapping Edges Debug Info
                    for (Object so : snappingEdgeVector) {

                        if (so instanceof SnappingEdge) {
                            SnappingEdge se = (SnappingEdge) so;
                            // An edge with a single target and no target list is drawn in black.
                            // All others are drawn in gray with their whole target list.
                            if (se.getSnappingTarget() != null && se.getSnappingTargetsVector().isEmpty()) {
                                String string = "";
                                g.setColor(Color.BLACK);

                                string = se.hashCode()+" " + se.getSnapInfo() + " target: "
                                        + se.getSnappingTarget().getSnapInfo()
                                        + "Owner: " + se.getSnappingTarget().getOwner().hashCode()
                                        + " free: " + se.isFree();
                                g.drawString(string, x, y);
                            } else {
                                String string = "";
                                g.setColor(Color.GRAY);
                                string = se.hashCode()+" " + se.getSnapInfo() + " TRGTS. SIZE: " + se.getSnappingTargetsVector().size() + " TARGETS: "
                                        + se.getSnappingTargetsVector()
                                        + " free: " + se.isFree();
                                g.drawString(string, x, y);
                            }
                        } else {
                            // Entries that are not edges still use a 20 px row.
                            g.drawString("", x, y);
                        }
                        y += 20;
                    }

                    // Beam Snapping Points Debug Info
                    for (Object beamSnappingPointsO : beamSnappingPointsVector) {
                        if (beamSnappingPointsO instanceof BeamSnapPoint) {
                            BeamSnapPoint bsp = (BeamSnapPoint) beamSnappingPointsO;
                            String string = bsp
                                    + " TRGTS. SIZE: " + bsp.getSnappingTargetsVector().size()
                                    + " TARGETS: " + bsp.getSnappingTargetsVector();
                            g.drawString(string, x, y);
                        }
                        // Advances even for entries that are not beam points, like the edge rows.
                        y += 20;
                    }
                }

                if (!basicDebug) {
                    drawBounds(g, viewMatrix);
                }
            }
        }
    }
