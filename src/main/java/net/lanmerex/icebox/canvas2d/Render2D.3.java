package net.lanmerex.icebox.canvas2d;
import com.dalmedex.icebox.canvas2d.utilities.DrawingSideOffset;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.TooManyListenersException;

import javax.media.j3d.Transform3D;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.grips.Ice2DGrip;
import net.lanmerex.icebox.canvas2d.tweakers.Render2DClientTweakerManager;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.filehandling.DealerProperties;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ISquare;
import net.lanmerex.icelib.main.PolyILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionEventBroadcaster;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.commandmodules.CommandQueue;
import net.lanmerex.icelib.main.interactive.InteractiveIntent;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.Basic3DILine;
import net.dalmedex.icecore.move.IceCoreMoveSystem;
import net.dalmedex.icecore.move.IceCorePseudoMoveSystem;
import net.dalmedex.icecore.move.moveaids.snap.BasicSnapController;
import net.dalmedex.pubsub.IceSubscriber;

import org.apache.log4j.Logger;

/**
 * Panel that renders a solution as a 2D canvas.
 */
public class Render2D extends JPanel implements DataModelListener, CursorConstants, WindowListener, Printable, Render2DInterface,
                ComponentListener, SelectionListener, CommandModuleStateListener, PropertyChangedListener, StatusGuiInterface, LayerPropertiesListener {
    // Constants
    private static Logger logger = Logger.getLogger(Render2D.class);
    private float current3DLineHeight = 0;
    private Render2DClientTweakerManager clientTweakerManager;
    
    // Drawing objects
    private BufferedImage screenCache;
    private boolean screenCacheInvalid;
    private VolatileImage buffer;
    private Graphics2D bufferGraphics;

    //Drawing Data
    private Solution solution;
    private Solution stampableSolution;
    public static Solution snappableSolution;
    private Ice2DRootNode solution2DNode;
    private Ice2DRootNode stampable2DNode;
    private Ice2DRootNode snappable2DNode;
    private float scale;

    private Point cursorPoint = new Point(); // The mouse point in pixel window coordinates, e.g. 0+ from the top left corner
    private Point3f cursorWorld = new Point3f(); //The mouse point in model space coordinates
    private boolean gridVisible = false;
    private boolean boxSelection = false;
    private boolean beingDragged = false;
    private boolean mouseInside = false;
    private static boolean basicDebug = false;
    private boolean isAntiAlias = false;
    private boolean viewRotated = false;
    TypeObject type = Solution.typeObjectByName("SolutionType");
    private int INFO_TEXT_START_LOCATION_Y = 10;
    private int INFO_TEXT_START_LOCATION_X = 10;
    private int INFO_TEXT_ROW_HEIGHT = 20;
    private Transform3D viewTransform;
    private Matrix4f viewMatrix;
    private Transform3D viewTranslateTransform;
    private Transform3D viewScaleTransform;
    private Transform3D viewRotateXTransform;
    private Transform3D viewRotateZTransform;
    private Transform3D viewTransformInverse;
    private Vector3d scaleVector;
    private Vector3d panVector;
    private Vector3d rotateVector;
    private JFrame frame;
    public static Ice2dPanel ice2dPanel;
    public static PageFormat pageFormat;
    private PrinterJob printJob;
    private JPopupMenu entityPopup;
    private BasicSnapController snapPreviewController;
    public boolean debugMousePoint = false;
    private DealerProperties dealerProperties;
    private Ice2DGrip activeController = null;
    private boolean routing3D = false;
    private Render2DMouseListener mouseListener = null;
    private boolean isSnapSetSnapping = false;
    private IceCoreMoveSystem moveSystem = null;
    private IceCorePseudoMoveSystem pseudoMoveSystem = null;
    private boolean repaintForLayers = false;

    /**
     * Shares ice2dPanel and snappableSolution across all instances. Each new instance replaces the
     * panel and clears snappableSolution to null.
     */
    public Render2D(Solution solution, Ice2dPanel ice2dPanel) {
        setFont(IceBoxConstants.RENDER2D_FONT);
        Render2D.ice2dPanel = ice2dPanel;
        this.solution = solution;
        stampableSolution = null;
        snappableSolution = null;
        scale = 1.1F;
        solution2DNode = new Ice2DRootNode("Root node", this);
        this.solution.set2DNode(solution2DNode);
        stampable2DNode = new Ice2DRootNode("Stampable node", this);
        stampable2DNode.setPaintAllItemsBigEnoughLOD();
        snappable2DNode = new Ice2DRootNode("Snappable node", this);
        snappable2DNode.setPaintAllItemsBigEnoughLOD();
        setBackground(Ice2DColorPallet.COLORA);
        clientTweakerManager = Render2DClientTweakerManager.getInstance();
        // The size must be set before the volatile buffer and the cache are created below, because
        // both take their dimensions from getWidth and getHeight.
        setSize(800, 600);
        setBackground(Ice2DColorPallet.COLORA);

        //Mouse and component listeners
        mouseListener = new Render2DMouseListener(this);
        addMouseWheelListener(mouseListener);
        addMouseMotionListener(mouseListener);
        addMouseListener(mouseListener);
        addComponentListener(this);
        SolutionEventBroadcaster.get().subscribe("SnapSet_Snap_Status_Changed", new IceSubscriber() {
            @Override
            public void receive(String s, Object o) {
                // The payload must be a Boolean. A null payload fails when it is unboxed.
                Render2D.this.isSnapSetSnapping = (Boolean) o;
            }
        });

        //Drag and drop
        DropTarget target = new DropTarget();
        Solution currentSolution = getSolution();
        IceBoxMainPanel mainPanel = ice2dPanel.getMainPanel();
        try {
            // If adding the listener fails, the error is only logged. The drop target is still
            // installed, but with no handler.
            target.addDropTargetListener(new Render2DDropTargetHandler(mainPanel));
        } catch (TooManyListenersException e) {
            logger.trace("Something went wrong with Render2DDropTargetHandler");
            e.printStackTrace();
        }
        setDropTarget(target);

        frame = new JFrame(currentSolution.getId());
        frame.setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
        frame.getContentPane().add(this);
        frame.addWindowListener(this);
        frame.setSize(1280, 1024);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        //View transforms
        viewMatrix = new Matrix4f();
        viewMatrix.setIdentity();
        viewTransform = new Transform3D(viewMatrix);
        viewScaleTransform = new Transform3D();
        viewTranslateTransform = new Transform3D();
        viewRotateXTransform = new Transform3D();
        viewRotateZTransform = new Transform3D();
        viewTransformInverse = new Transform3D();
        // The negative Y scale flips the model Y axis, because screen Y grows downward. The
        // magnitude 1.1 matches the initial value of scale.
        scaleVector = new Vector3d(1.1, -1.1, 1.1);
        panVector = new Vector3d();
        // Places the model origin at the centre of the initial 800x600 size.
        setPanVector(400.0, 300.0);
        rotateVector = new Vector3d(0.0, 0.0, 0.0);
        calcViewTransform();

        //Printing
        printJob = PrinterJob.getPrinterJob();
        pageFormat = printJob.defaultPage();
        // pageFormat is static, so every instance shares, and resets, the landscape default.
        pageFormat.setOrientation(PageFormat.LANDSCAPE);
        initPopups();
        if (IceBoxApp.VOLATILE_IMAGE_BUFFER) {
            buffer = getGraphicsConfiguration().createCompatibleVolatileImage(getWidth(), getHeight());
            bufferGraphics = buffer.createGraphics();
        }
        createCache();
        setAntiAlias(IceApp.ANTIALIAS_2D);
        GuiUtilities.setQuickKeys(this, Render2D.ice2dPanel.mainPanel);
        getCommandModule().addComandModuleStateListener(this);
        currentSolution.addSelectionListener(this);
        IEExpertUtilities.setActionsEnable(Render2D.ice2dPanel.mainPanel, currentSolution,
                IEExpertUtilities.getPasteSolution() != null);
        addPropertyChangedEventTypes();
        dealerProperties = DealerProperties.getInstance(currentSolution);
        // The temporary solution does not fix segment lengths automatically.
        tempILineSolution = new Solution("TempILineSol", "TempILineSol", type);
        tempILineSolution.setAutoFixSegmentLength(false);
        IceProgressManager.addStatusListener(this);
        moveSystem = new IceCoreMoveSystem(this);
        pseudoMoveSystem = new IceCorePseudoMoveSystem(this);
    }

    @Override
    public String toString() {
        return "Render2D[" + hashCode() + "]";
    }

    public void initPopups() {
        if (ice2dPanel != null && ice2dPanel.mainPanel != null) {
            entityPopup = ice2dPanel.mainPanel.createRightClickMenu();
        }
    }

    @Override
    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        // With the volatile buffer on, the frame is built off-screen and copied in one drawImage
        // call. Without it, painting goes straight onto the component's graphics.
        if (IceBoxApp.VOLATILE_IMAGE_BUFFER) {
            paintComponent(bufferGraphics, true);
            graphics.drawImage(buffer, 0, 0, this);
        } else {
            paintComponent((Graphics2D) graphics, true);
        }
    }

    @Override
    public void paint(Graphics graphics) {
        // Tries to pause the command queue for the duration of this paint. Every exit path must
        // resume it exactly once; the finally block below does that, unless the flag was already
        // cleared after an earlier resume.
        boolean spawnedChildThread = ICEEventQueue.isSpawnedChildThread();
        boolean commandQueuePaused = CommandQueue.tryPauseCommandQueue();
        try {
            // Takes the cached-image path when the queue could not be paused on a thread that is
            // not a spawned child, or when the 2D tree is write-locked. Otherwise the whole
            // component is painted live in the else branch.
            if (!commandQueuePaused && !spawnedChildThread || is2dTreeWritelocked()) {
                // A write lock forces the cached path even when the pause succeeded. The queue is
                // resumed at once, and the flag is cleared so the finally block does not resume it
                // a second time.
                if (commandQueuePaused) {
                    commandQueuePaused = false;
                    CommandQueue.resumeCommandQueue();
                }
                //Re-render the cached screen image when it is out of date
                if (screenCacheInvalid && !is2dTreeWritelocked()) {
                    Graphics2D cacheGraphics = screenCache.createGraphics();
                    cacheGraphics.setClip(0, 0, screenCache.getWidth(), screenCache.getHeight());
                    // Fills the whole cache with the context's default colour, which clears the
                    // previous frame before repainting.
                    cacheGraphics.fillRect(0, 0, screenCache.getWidth(), screenCache.getHeight());
                    // The cache is painted with immediatePaint false, so it never holds cursor or
                    // progress text. That text is drawn fresh over the cached image just below.
                    paintComponent(cacheGraphics, false);
                    cacheGraphics.dispose();
                    screenCacheInvalid = false;
                }
                graphics.drawImage(screenCache, 0, 0, null);
                drawInformationText((Graphics2D) graphics, true);
            } else {
                // A live paint leaves the cached image behind the screen. It is marked stale so
                // the next cached-path paint rebuilds it first.
                screenCacheInvalid = true;
                super.paint(graphics);
            }
        } finally {
            if (commandQueuePaused) {
                CommandQueue.resumeCommandQueue();
            }
        }
    }

    /**
     * Returns false when there is no root node.
     */
    private boolean is2dTreeWritelocked() {
        return solution2DNode != null && solution2DNode.isWriteLocked();
    }

    private boolean canPaintPseudoSnapActions() {
        if (snappableSolution != null) {
            // Pseudo-snap actions are never painted unless the shared snappableSolution is set.
            return pseudoMoveSystem.canPaintPseudoActions();
        }
        return false;
    }

    /**
     * Paint the canvas contents and overlays
     * @param g the raw graphics object to paint on
     * @param immediatePaint whether to also draw the cursor coordinates and progress information
     */
    public void paintComponent(Graphics2D g, boolean immediatePaint) {

        clientTweakerManager.processMessages();

        
        //Apply various graphical optimizations
        if (isAntiAlias) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        } else {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
        // The volatile buffer is reused between frames, so it is cleared to white first.
        if(IceBoxApp.VOLATILE_IMAGE_BUFFER) {
            g.setColor(Color.WHITE);
            g.fillRect(0,0,getWidth(), getHeight());
        }
           
        //Grid
        if (gridVisible) {
            // While the global 2D antialias setting is on, the grid is always drawn with
            // antialiasing off, and it is switched back on afterwards.
            if (IceApp.ANTIALIAS_2D) {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }
            drawGrid(g);
            if (IceApp.ANTIALIAS_2D) {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }
        // First priority is the solution
        solution2DNode.paint(g, viewTransform, viewRotated);
        // Second, 'tweakers'
        clientTweakerManager.drawTweakers(g, viewTransform);

        if (activeController != null) {
            activeController.paint(g, viewTransform);
        }

        //Paint debugging information
        if (basicDebug) {
            drawCanvasDebug(g);
            drawBounds(g, viewMatrix);
        }
        drawBoxSelectRect(g);
        drawZoomRectangle(g);

        //Paint stampable items on top of other items if the cursor is inside the view and stampable objects are present
        if (stampableSolution != null && stampable2DNode != null && stampable2DNode.getChildCount() > 0 && mouseInside) {
            if(paintSol){
            stampable2DNode.paint(g, viewTransform);}
        }
        
        if(IceBoxApp.SNAPPING_DEBUG && snapPreviewController != null){
            snapPreviewController.drawSimpleSnapDebug(g, this);
        }
        //Paint pseudo snapped items.
        if (canPaintPseudoSnapActions()) {
            snappable2DNode.paint(g, viewTransform);
        } 
        
        //Draw information text about the canvas (not drawn while painting the zoom thumbnail)
        if (!currentlyPaintingZoomThumbnail) {
            drawInformationText(g, immediatePaint);
        }
        
        drawSimpleDebugInfo(g);
        //Paint rotation tools (if rotating)
        
        drawRotateToolShape(g);
        paintPolyLineLength(g, getTool());
        paintILine(g);
        paintISquare(g);
        paintPolyIline(g);
        paintInteractiveIntent(g);
        
        paintWirePath(g,viewTransform);
        paintSnapDebugInfo(g);

        boolean showCursorText = true;
        // Tools 18, 30, 31 and 32 pass false, so the cursor text is hidden for them.
        if (getTool() == 31 || getTool() == 30 || getTool() == 32 || getTool() == 18) {
            showCursorText = false;
        }
        
        if (!currentlyPaintingZoomThumbnail) {
            paintCursorText(g, showCursorText);
        }
        
        //Display cursor debugging point
        if (debugMousePoint) {
            g.setColor(Color.RED);
            g.drawLine(cursorPoint.x - 10, cursorPoint.y, cursorPoint.x + 10, cursorPoint.y);
            g.drawLine(cursorPoint.x, cursorPoint.y - 10, cursorPoint.x, cursorPoint.y + 10);

        }
        
        //Let any paint component listeners know what just happened
        firePaintComponentEvents(cursorWorld, g, viewTransform);
        
        // The thumbnail is drawn last so it covers everything else. It is skipped inside its own
        // nested pass, when scale has already reached the thumbnail's fixed 35, and while tool 1
        // is active.
        if(drawZoomThumbnail
                && !currentlyPaintingZoomThumbnail 
                && scale < 35
                && getTool() != 1){
            paintZoomThumbnail(g);
        }
        // Cleared after every full paint, including the nested thumbnail pass.
        repaintForLayers = false;
    }

    /**
     * Each helper returns the next free y, so the rows stack downward from (10, 10) in the order
     * they are called. The caller's font is restored afterwards.
     */
    private void drawInformationText(Graphics2D g, boolean immediatePaint) {

        Font oldFont = g.getFont();
        g.setFont(IceBoxConstants.RENDER2D_FONT);

        int x = INFO_TEXT_START_LOCATION_X;
        int y = INFO_TEXT_START_LOCATION_Y;

        //Notify if reconfiguring
        if(solution.isReconfigurationFile()){
            y = drawReconfigureInformationText(g, x, y);
        }
        
        //Display 'placing objects' msg
        if (paintSol){
            y = drawStampableSolutionString(g, x, y);
        }

        //Print point info plus progress indicators
        if (immediatePaint){
            drawCursorInformationAndProgress(g, x, y);
        }
        
        g.setFont(oldFont);
    }

    private int drawReconfigureInformationText(Graphics2D g, int x, int y) {

        // Leaves a 10 px margin on each side, given the fixed x of 10.
        int w = getWidth() - 20;
        int h = 15;
        String dependent = solution.isDependentReportRunningForReconfiguration() ? "Reconfiguration" : "Warning - reports necessary for reconfiguration are not running. "
                        + "Open Re-use Analyser and click Activate Reports";
        drawOverlayGradientString(g, dependent, x, y, w, h, IceBoxConstants.MANGO, IceBoxConstants.BANANA);
        y += INFO_TEXT_ROW_HEIGHT;
        return y;
    }

    private String stampableSolutionString = null;
    
    private int drawStampableSolutionString(Graphics2D g, int x, int y) {
        
        //Draw "Placing Table" or whatever is being stamped
        Solution stampableSolution = this.stampableSolution;
        String stampableSolutionType = null;
        if (stampableSolution != null) {
            stampableSolutionType = stampableSolution.getId();
        }
        String toolSolutionString = "";
        if(getTool() == 39){
            toolSolutionString = "Current Tool - Custom Command";
        } else if( getTool() == 41 && stampableSolution != null && stampableSolutionType != null ) {
            // Heights are kept in inches and converted only for display. For example, 96 inches
            // shows as 2438.4 mm.
            if (MeasurementUtility.getCurrentUnitType() == 3) {
                setCursorText("Current Height = " + MathUtilities.round(MeasurementUtility.inchToMM(current3DLineHeight), 2) + " mm");
            } else {
                setCursorText("Current Height = " + current3DLineHeight + "\"");
            }
            toolSolutionString = "Current Tool - Drawing 3D ILine <Use Shift + Scroll Wheel or Shift + Arrow Keys To Change Height> " + stampableSolutionType.replaceAll("_", " ");
        } else if (getTool() == 6 && stampableSolutionType != null) {
            String utilString = buildILineInfoText(stampableSolutionType);
            if(!utilString.isEmpty()){
                toolSolutionString = utilString;
            }
        } else if (getTool() == 5 && stampableSolution != null && stampableSolutionType != null) {
            // For tools 41 and 5, the height goes to the cursor text. For tool 5, the HUD string
            // stays empty.
            String heightInformationString = Basic3DILine.modifyHeightDescription(stampableSolution, current3DLineHeight, null);
            if (heightInformationString != null) {
                setCursorText(heightInformationString);
            }
        } else if (getTool() == 42 && stampableSolution != null && stampableSolutionType != null) {
            toolSolutionString = "Current Tool - Drawing 3D Snapping ILine " + stampableSolutionType.replaceAll("_", " ");
        } else if (routing3D) {
            toolSolutionString = "Current Tool - Routing 3D <Use Shift + Scroll Wheel or Shift + Arrow Keys To Change Height, Backspace to remove previous point> ";
        } else if (stampableSolution != null && stampableSolutionType != null) {
            // The tool id is used directly as an index into toolHints.
            toolSolutionString = "Current Tool - " + toolHints[getTool()] + ((stampableSolution != null) ? (": " + stampableSolutionType.replaceAll("_", " ")) : "");
        }
        // When stampableSolutionString is set, it overrides any text built above.
        if( stampableSolutionString != null ) {
            toolSolutionString = stampableSolutionString;
        }
        y = drawOverlayString(g, toolSolutionString, x, y);
        return y;
    }
        
    private String buildILineInfoText(String stampableSolutionType) {
        String toolSolutionString;
        toolSolutionString = "Current Tool - " + toolHints[getTool()] + ": " + stampableSolutionType.replaceAll("_", " ");
        
        //If this is an iLine with different thicknesses then display info about it in the HUD
        if( iLine != null && iLine.supportsDifferentThicknesses()){ 
            DrawingSideOffset drawableOffset = iLine.getDrawableOffset();
            if(drawableOffset != null){
                String thicknessString = MeasurementUtility.parseUnitToString( DrawingSideOffset.getThickness(drawableOffset) );
                toolSolutionString += "\nPress / to change thickness. Current Thickness = " + thicknessString;
            }
        }
        return toolSolutionString;
    }
    
    /**
     * Draw the mouse point coordinates and the progress indicators in HUD
     * @param g
     * @param x
     * @param y
     * @return the value returned by drawing the progress indicators
     */
    public int drawCursorInformationAndProgress(Graphics2D g, int x, int y) {
        String pointInfo = MeasurementUtility.parseUnitToString(cursorWorld.x) + ", " + MeasurementUtility.parseUnitToString(cursorWorld.y);
        y = drawOverlayString(g, pointInfo, x, y);
        // The value returned is the one from drawProgress, not the next row's y.
        x = drawProgress(g, x, y);
        return x;
    }
    
    /**
     * @return true if the zoom thumbnail is currently being drawn
     */
    public boolean isCurrentlyDrawingZoomThumbnail(){
        return currentlyPaintingZoomThumbnail;
    }
    
    /**
     * @return true if the zoom thumbnail will draw next render request
     */
    public boolean isDrawZoomThumbnail() {
        return drawZoomThumbnail;
    }
    
    private boolean drawZoomThumbnail = false;
    private boolean currentlyPaintingZoomThumbnail = false;
    
    /**
     * Set whether to draw the zoom thumbnail
     * @param drawZoomThumbnail
     */
    public void setDrawZoomThumbnail(boolean drawZoomThumbnail) {
        // Freezes the cursor's screen and model position at the moment the thumbnail is switched
        // on. Switching it off clears zoomLocation.
        if(drawZoomThumbnail){
            zoomLocationScreen = new Point3f(cursorPoint.x, cursorPoint.y, 0);
            zoomLocation = new Point3f(cursorWorld);
        }else{
            zoomLocation = null;
        }
        this.drawZoomThumbnail = drawZoomThumbnail;
        if(solution2DNode != null){
            // SVGs are re-rendered with the stamp transform on every toggle, both on and off.
            solution2DNode.renderSVGS(getStampRenderTransform());
        }
        repaint();
    }
    
    //The model point at the center of the zoom thumbnail
    private Point3f zoomLocation = null; 
    //The screen point of the cursor when the zoom thumbnail was turned on
    private Point3f zoomLocationScreen = null; 
    
    private Transform3D zoomTransform = null;
    
    /**
     * Paints a 250x250 view at fixed scale 35 around zoomLocation, centred on where that point now
     * sits on screen. It must only be called while zoomLocation is non-null, which
     * setDrawZoomThumbnail guarantees while drawZoomThumbnail is true.
     */
    private void paintZoomThumbnail(Graphics2D g) {
        
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        
        // Set before printAll re-enters paintComponent. While it is true, the nested pass skips
        // the info text, the cursor text and another thumbnail, so it cannot recurse.
        currentlyPaintingZoomThumbnail = true;
    
        //The screen point of zoomLocation in the current view
        Point3d zoomLocationScreen = new Point3d(zoomLocation);
        viewTransform.transform(zoomLocationScreen);
        //zoomLocation transformed by the inverse view transform
        Point3d currentPointScreen = new Point3d(zoomLocation);
        viewTransformInverse.transform(currentPointScreen);
        
        //The buffered image that we will build up on and display
        BufferedImage image = new BufferedImage(250, 250, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        
        //Alter the camera temporarily so the zoomed view can be painted into the image
        Vector3d oldPanVector = new Vector3d(panVector);
        Vector3d oldScaleVector = new Vector3d(scaleVector);
        scaleVector = new Vector3d( 35, -35, 35 );
        calcViewTransform();
        // Captured after the scale change but before the pan is moved, so it holds the inverse of
        // the scaled view with the old pan.
        zoomTransform = new Transform3D(viewTransformInverse);
        //The screen point of zoomLocation in the zoomed view
        Point3d newPointScreen = new Point3d(zoomLocation);
        viewTransform.transform(newPointScreen);

        //get the difference between 2 screen points
        newPointScreen.sub(new Point3d(panVector.x, panVector.y, 0));
        //move the new render node to be centered on the previous zoomed location
        panVector.set( -newPointScreen.x + image.getWidth() / 2, -newPointScreen.y + image.getHeight() / 2, 0);
        calcViewTransform();
        
        //Paint the new zoom
        printAll(graphics);
        
        // Uses the local zoomLocationScreen, computed in the unzoomed view. The field of the same
        // name is not used here.
        g.drawImage(image, (int)zoomLocationScreen.x -image.getWidth() / 2, (int)zoomLocationScreen.y-image.getHeight() / 2, null);
        g.setStroke(new BasicStroke(2));
        g.setColor(Color.BLACK);
        // The +1 keeps the 2 px border just outside the image edges.
        g.drawRect((int)zoomLocationScreen.x -image.getWidth() / 2, (int)zoomLocationScreen.y-image.getHeight() / 2, image.getWidth() + 1, image.getHeight() + 1);
        
        panVector = oldPanVector;
        scaleVector = oldScaleVector;
        calcViewTransform();
        g.setColor(oldColor);
        g.setStroke(oldStroke);
        currentlyPaintingZoomThumbnail = false;
    }

    public boolean paintSol = true;
    private ILine iLine;
    private Solution tempILineSolution;
    
    private ISquare iSquare;
    private InteractiveIntent interactiveIntent;
    
    //Poly Iline
    private PolyILinePaintable polyILine;

    /**
     * Paint the current polyline, if any
     * @param g the graphics object to paint the polyline onto
     */
    public void paintPolyIline(Graphics2D g) {
        // A local copy, so the null check and the draw use the same object.
        PolyILinePaintable polyILine = this.polyILine;
        if(polyILine != null){
            polyILine.realTimeDraw(g, viewTransform);
        }
    }

    /**
     * Paint the current interactive intent while tool 43 or 44 is active.
     * @param g the graphics object to paint onto.
     */
    public void paintInteractiveIntent(Graphics2D g) {
        if(getTool() == 43 || getTool() == 44){
            InteractiveIntent interactiveIntent = this.interactiveIntent;
            if(interactiveIntent != null){
                interactiveIntent.paint(g, viewTransform);
            }
        }
    }

    /**
     * Paint the square while it is being dragged, unless box selecting.
     * @param g the graphics object to paint onto.
     */
    public void paintISquare(Graphics2D g) {
        ISquare iSquare = this.iSquare;
        if(iSquare != null){
            // The square is drawn only during a drag, and never while box selecting.
            if(beingDragged) {
                if(!boxSelection) {
                    iSquare.realTimeDraw(g, viewTransform);
                }
            }
        }
    }
}
