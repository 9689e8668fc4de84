package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.swing.JPanel;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector2d;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;
import net.lanmerex.icebox.iceoutput.core.QTree;
import net.lanmerex.icebox.iceoutput.core.QTreeNode;
import net.lanmerex.icebox.iceoutput.core.newplot.IcePlotWindow;
import net.lanmerex.icebox.iceoutput.core.newplot.IcePrintService;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.utilities.MathUtilities;

/**
 * The renderer that is used when previewing output sheets
 * in the plot dialog.  Each of the following PlotPreviewStates
 * are handled here:
 *
 * <ul>
 * <li>PLOT_AS_DISPLAYED</li>
 * <li>PLOT_TO_SCALE</li>
 * <li>FIT_DRAWING_TO_PLOT_AREA</li>
 * <li>FIT_SELECTED_TO_PLOT_AREA</li>
 * </ul>
 */
public class PreviewRenderer extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener, RenderQualityTimerListener
{
   private static final long serialVersionUID = 3899834411330593329L;
   /** the current mouse interaction mode. */
   private PlotPreviewMouseState mouseState;
   /** the timer that switches the render quality back to high. */
   private RenderQualityTimer qualityThread;
   /** a cache of the drawing objects created when picking pointed at the mouse in screen coordinates. */
   private ArrayList<QTreeNode> pickCache = new ArrayList<QTreeNode>(500);
   /** the screen point where the mouse is located after being moved in screen coordinates. */
   private Point3f mouseScreenPt = new Point3f();
   /** the screen point where the mouse is located after being moved. */
   private Point3f mouseWorldPt = new Point3f();
   /** the first screen point where the mouse was located after a button was pressed. */
   private Point3f mousePressedScreenPt = new Point3f();
   /** the screen point where the mouse is located while being dragged. */
   private Point3f mouseDraggedScreenPt = new Point3f();
   /** the last screen point where the mouse is located while being dragged. */
   private Point3f mouseDraggedScreenPtOld = new Point3f();
   /** a flag indicating if the mouse on the panel is being pressed with the left button. */
   private boolean mouseOneDown;
   /** a flag indicating if the mouse on the panel is being pressed with the middle button. */
   private boolean mouseTwoDown;
   /** a flag indicating if the mouse on the panel is being pressed with the right button. */
   private boolean mouseThreeDown;
   /** a flag indicating if the zoom selection rectangle is visible. */
   private boolean zoomRectangleVisible;
   /** the zoom selection rectangle if it is visible. */
   private Rectangle2D.Float zoomRectangle = new Rectangle2D.Float();
   /** a screen center point of the panel. */
   private Point3f previewCenter = new Point3f();
   /** a 3D transform used for render screen information. */
   private Transform3D screenTransform;
   /** a 3D transform used for render world information. */
   private Transform3D renderTransform;
   /** a generic 3D transform. */
   private Transform3D workTransform;
   /** the ice model. */
   private IceOutputModel model;
   /** the IcePlotWindow that this panel is on. */
   private IcePlotWindow icePlotWindow;
   /** the width of the preview area of the panel. */
   private double previewAreaWidth;
   /** the height of the preview area of the panel. */
   private double previewAreaHeight;
   private int borderTop;
   private int borderBottom;
   private int borderLeft;
   private int borderRight;
   /** the title block that will get drawn on top of the preview. */
   private IceOutputTitleBlockPlus currTitleBlock;
   /** true if a title block will be drawn on top of the preview. */
   private boolean titleBlockEnabled;
   /** a class that maintains all the screen formatting information like screen scaling and margins. */
   private ScreenFormat screenFormat;
   /** a variable that holds the current render quality. */
   private RenderQuality quality;
   /** a reference to the current print service that is used in setting the print settings for the printer. */
   private IcePrintService ps;
   /** the current plot preview state. */
   private IcePlotPreviewState previewState;
   /** sometimes the state has to be changed to something else temporarily. this is where to go back to. */
   private IcePlotPreviewState previousPreviewState;
   /** a flag indicating whether this panel has been painted for the first time. */
   private boolean firstPaint = true;
   /** the constant zoomRate value used in zooming. */
   private float zoomRate = .90F;

   /**
    * The renderer that is used when previewing output sheets
    * in the plot dialog. Each of the following PlotPreviewStates
    * are handled here:
    *
    * <ul>
    * <li>PLOT_AS_DISPLAYED</li>
    * <li>PLOT_TO_SCALE</li>
    * <li>FIT_DRAWING_TO_PLOT_AREA</li>
    * <li>FIT_SELECTED_TO_PLOT_AREA</li>
    * </ul>
    */
   public PreviewRenderer(IceOutputModel m, IcePlotWindow icePlotWindow)
   {
      // the model
      model = m;

      // the plotwindow
      this.icePlotWindow = icePlotWindow;

      // handle our own repaint
      setIgnoreRepaint(true);

      // add listeners to the panel
      addMouseListener(this);
      addMouseMotionListener(this);
      addMouseWheelListener(this);

      // create the timer for receiving timed events that will trigger changes in render quality
      qualityThread = new RenderQualityTimer(this);

      // initialize some transforms for drawing
      screenTransform = new Transform3D();
      workTransform = new Transform3D();
      renderTransform = new Transform3D();

      // initialize the screen format
      screenFormat = new ScreenFormat();

      // initialize the jpanel to the print service
      ps = icePlotWindow.getIcePrintService();
   }

   /**
    * Paints the page preview in a fixed order: page background, margins, canvas scaling, title
    * block, clip, optional recentring, drawing, zoom rectangle. The graphics state is put back at
    * the end so anything painting with this Graphics afterwards starts from the original state.
    */
   @Override
   public void paintComponent(Graphics g)
   {
      Graphics2D g2 = (Graphics2D) g;

      // reset the quality mode stuff for line weight
      IceOutputNode.SCREEN_LOD_LINE_SIZE_TRESHOLD = 1f;

      // save the current graphics state
      AffineTransform transform = g2.getTransform();
      // Colour, stroke, hints and clip are saved along with the transform, since each one is
      // changed below.
      Color color = g2.getColor();
      Stroke stroke = g2.getStroke();
      RenderingHints rh = g2.getRenderingHints();
      Shape clip = g2.getClip();

      // get the borders of the panel
      getPanelBorderMargins(getBorder().getBorderInsets(this));

      // determine the preview area size
      calculatePreviewAreaSize();

      // cover the preview area in light gray
      g2.setColor(Color.LIGHT_GRAY);
      // The preview area is the panel size minus the border insets, so the insets must be read
      // first. For example, a 400x300 panel with 5-pixel borders is filled as 390x290 at (5,5).
      g2.fill(new Rectangle2D.Double(borderLeft, borderTop, previewAreaWidth, previewAreaHeight));

      // set the screen format values
      PageFormat pf = ps.getPageFormat();
      // The page format is read from the print service on every paint, so a change of paper or
      // orientation shows on the next repaint.
      screenFormat.caluclate(pf, borderLeft, borderTop, previewAreaWidth, previewAreaHeight);

      // set the panel center to be used for zooming
      previewCenter.set(screenFormat.getPreviewCenter());

      // translate the canvas to page 1
      g2.translate(screenFormat.getOffsetX(), screenFormat.getOffsetY());

      // draw the page 1 background
      g2.setColor(Color.WHITE);
      // After the translation the page origin is (0,0). Sizes are truncated to whole pixels.
      g2.fillRect(0, 0, (int) screenFormat.getWidth(), (int) screenFormat.getHeight());

      // draw the page 1 margins
      int w = (int) screenFormat.getMarginWidth();
      int h = (int) screenFormat.getMarginHeight();
      int x = (int) screenFormat.getMarginX();
      int y = (int) screenFormat.getMarginY();

      //draw the margins only if the title block is not being displayed
      if (!titleBlockEnabled || currTitleBlock == null)
      {
         // The margin rectangle is drawn only when no title block covers the page.
         g2.setColor(Color.black);
         g2.setStroke(RenderUtility.MARGIN_STROKE);
         g2.drawRect(x, y, w, h);
      }

      // get screen scale
      Vector2d screenScale = RenderUtility.getScreenScale(g2);

      // scale the canvas as far as the scaling of the physical map
      RenderUtility.scaleCanvas(g2, screenScale);

      // get the transform between screen and world
      RenderUtility.getRenderTransform(screenFormat, screenScale, screenTransform, workTransform);

      // draw the title block if it has been enabled
      if (titleBlockEnabled && currTitleBlock != null)
      {
         g2.setStroke(RenderUtility.DEFAULT_STROKE);
         // The title block gets a copy of screenTransform, so screenTransform itself stays as
         // computed for the clip and the drawing below.
         renderTransform.set(screenTransform);
         RenderUtility.renderTitleBlock(g2, screenFormat, screenScale, currTitleBlock, renderTransform, workTransform);
      }

      // set the graphics clip
      Rectangle2D outRect2D = RenderUtility.setClip(g2, screenFormat, screenTransform, currTitleBlock, titleBlockEnabled);

      // for first paint or if the button has been pressed to center everything
      if (previewState == IcePlotPreviewState.FIT_DRAWING_TO_PLOT_AREA || firstPaint)
      {
         // While FIT_DRAWING_TO_PLOT_AREA is active, this recentres on every paint. firstPaint
         // only forces it once.
         model.centerView(outRect2D, screenFormat, currTitleBlock, false);
         firstPaint = false;
      }

      // for centering the selection contents
      if (previewState == IcePlotPreviewState.FIT_SELECTED_TO_PLOT_AREA)
      {
         // Same as above, except the last argument is true.
         model.centerView(outRect2D, screenFormat, currTitleBlock, true);
      }
      
      // disable the scaling panel of the icePlotWindow
      if (previewState == IcePlotPreviewState.PLOT_TO_SCALE)
      {
         // if the last state was the same as this state, enable the plot scaling panel
         if (previousPreviewState == IcePlotPreviewState.PLOT_TO_SCALE)
         {
            // Scaling is enabled only when the previous state was also PLOT_TO_SCALE. Clearing it
            // means this happens once per such request. Any other state disables scaling on every
            // paint.
            icePlotWindow.enablePlotScaling();

            // set the previous plot preview state as null
            previousPreviewState = null;
         }
      }
      else
      {
         // disable the panel if one of the other states is active
         icePlotWindow.disablePlotScaling();
      }

      // draw the drawing contents to screen
      renderTransform.set(screenTransform);
      // renderTransform is reset from screenTransform because the title block step may have used
      // it.
      RenderUtility.calcViewTransform(model, screenFormat, renderTransform, workTransform);

      // The view rectangle is in unscaled page pixels. The print renderer multiplies this size by
      // the screen scale instead.
      model.calculateViewRectangle(renderTransform, 0, 0, (float) screenFormat.getWidth(), (float) screenFormat.getHeight());

      // draw all the drawing stuff
      g2.setStroke(RenderUtility.DEFAULT_STROKE);
      // Only the selection is drawn in FIT_SELECTED_TO_PLOT_AREA. The last argument is false here
      // and true when printing.
      model.drawEverything(g2, renderTransform, previewState == IcePlotPreviewState.FIT_SELECTED_TO_PLOT_AREA, true, false);

      // draw the zoom rectangle
      drawZoomRectangle(g2);

      // restore attributes
      g2.setRenderingHints(rh);
      g2.setStroke(stroke);
      g2.setColor(color);
      g2.setTransform(transform);
      g2.setClip(clip);
   }

   /**
    * The result is zero or negative when the panel is no larger than its insets.
    */
   private void calculatePreviewAreaSize()
   {
      // viewable area of the JPanel
      previewAreaWidth = getWidth() - borderLeft - borderRight;
      previewAreaHeight = getHeight() - borderTop - borderBottom;
   }

   private void getPanelBorderMargins(Insets insets)
   {
      // With null insets the borders keep their previous values, which start at 0.
      if (insets == null)
         return;

      borderTop = insets.top;
      borderBottom = insets.bottom;
      borderLeft = insets.left;
      borderRight = insets.right;
   }

   /**
    * set the current render quality to the specific value.
    */
   public boolean setQuality(RenderQuality aQuality)
   {
      // if the desired value is not the same, return true
      boolean changed = quality != aQuality;

      // assign the quality value
      quality = aQuality;

      // Returns true only on a real change, so callers can skip a repaint when the quality is
      // already set.
      return changed;
   }

   /**
    * handle a RenderEvent. the timed RenderEvent is used in setting
    * the render quality to HIGH when the mouse has been idle for
    * a period of time. rendering will be low quality while the mouse
    * is moving.
    */
   public void handleEvent()
   {
      // change the quality so that the drawing is re-rendered in high quality
      if (setQuality(RenderQuality.HIGH))
         repaint();
   }

   // ///////////////////////////////////////////////////////////////
   // //////////////////MOUSE LISTENERS//////////////////////////////
   // ///////////////////////////////////////////////////////////////

   // needed for mouse events
   public void mouseClicked(MouseEvent e)
   {
      // A right click always returns the mouse to SELECT mode.
      if (e.getButton() == MouseEvent.BUTTON3)
         setSelect();
   }

   public void mouseEntered(MouseEvent e)
   {
   }

   public void mouseExited(MouseEvent e)
   {
   }

   // the mouse methods
   public void mousePressed(MouseEvent e)
   {
      // stop the timer for setting render quality in high mode
      qualityThread.cancel();

      // set the quality mode to low while the mouse moves
      setQuality(RenderQuality.LOW);

      // save the mouse point
      mousePressedScreenPt.x = e.getX();
      mousePressedScreenPt.y = e.getY();

      // save mouse position in both
      mouseDraggedScreenPt.set(mousePressedScreenPt);
      // Both drag points start at the press point, so the first drag delta is measured from the
      // press. They are recorded before the fit-state check, so they stay current even when the
      // press is otherwise ignored.
      mouseDraggedScreenPtOld.set(mousePressedScreenPt);

      // automatically the states change if the states are either of the
      // below so the user doesn't have to press the button
      if (previewState == IcePlotPreviewState.FIT_DRAWING_TO_PLOT_AREA || previewState == IcePlotPreviewState.FIT_SELECTED_TO_PLOT_AREA)
         return;

      // if the mouse state is currently null, set it to select
      if (mouseState == null)
         mouseState = PlotPreviewMouseState.SELECT;

      // handle left button presses and releases
      if (e.getButton() == MouseEvent.BUTTON1)
      {
         mouseOneDown = true;
         // mouseState is never null here because of the SELECT default just above.
         mouseState.handleButton1Pressed(this);
      }

      // handle middle button presses and releases
      if (e.getButton() == MouseEvent.BUTTON2)
      {
         mouseTwoDown = true;

         // The middle button switches to wheel-pan mode. Its release always goes to SELECT, so the
         // mode active before the press is not restored.
         setMouseWheelPanView();
      }

      // handle right button presses and releases
      if (e.getButton() == MouseEvent.BUTTON3)
      {
         // The right button is only tracked here. Its mode change happens in mouseClicked.
         mouseThreeDown = true;
      }

      // repaint
      repaint();
   }

   public void mouseReleased(MouseEvent e)
   {
      // don't do anything if the plot state is in one of these two
      if (previewState == IcePlotPreviewState.FIT_DRAWING_TO_PLOT_AREA || previewState == IcePlotPreviewState.FIT_SELECTED_TO_PLOT_AREA)
         return;

      // set the render quality back to high and stop the quality timer too
      qualityThread.cancel();
      // Quality goes to HIGH at once on release, so no timer is needed.
      setQuality(RenderQuality.HIGH);

      // handle left button presses and releases
      if (e.getButton() == MouseEvent.BUTTON1)
      {
         // The zoom selection completes only if the mode is still ZOOM_SELECT at release.
         mouseOneDown = false;

         // finish the zoom selection here
         if (mouseState == PlotPreviewMouseState.ZOOM_SELECT)
            handleReleasedZoomSelect();
      }

      // handle middle button presses and releases
      if (e.getButton() == MouseEvent.BUTTON2)
      {
         mouseTwoDown = false;

         // The middle release always returns to SELECT and the default cursor.
         setSelect();
      }

      // handle right button presses and releases
      if (e.getButton() == MouseEvent.BUTTON3)
         mouseThreeDown = false;

      repaint();
   }

   /**
    * Presses in the fit states set no button flags, so drags there are ignored too.
    */
   public void mouseDragged(MouseEvent e)
   {
      // do nothing if the preview state is in one of these
      if (previewState == IcePlotPreviewState.FIT_DRAWING_TO_PLOT_AREA || previewState == IcePlotPreviewState.FIT_SELECTED_TO_PLOT_AREA)
         return;

      // save the new mouse location
      mouseDraggedScreenPt.x = e.getX();
      mouseDraggedScreenPt.y = e.getY();

      // scale the cursor preview here
      if (mouseOneDown && mouseState == PlotPreviewMouseState.ZOOM_SELECT)
         handleDraggedZoomSelect();

      // handle the panning of the view if required
      if (mouseTwoDown || mouseState == PlotPreviewMouseState.CURSOR_PAN_VIEW)
      {
         // get a ratio of drawing unit to pixels to convert from pixel movements to moving the view
         float ratio = (float) (model.getViewScale() / screenFormat.getDpi());
         // ratio converts pixels to drawing units. With viewScale 48 and dpi 96 the ratio is 0.5,
         // so a 10-pixel drag shifts the view by 5.
         float dx = (mouseDraggedScreenPt.x - mouseDraggedScreenPtOld.x) * ratio;
         float dy = (mouseDraggedScreenPt.y - mouseDraggedScreenPtOld.y) * ratio;

         // get the view point and view target
         Point3d viewPt = model.getViewPoint();
         Point3d viewTg = model.getViewTarget();

         // set the view point and the view target
         model.setViewPoint(viewPt.x - dx, viewPt.y + dy, viewPt.z);
         // Point and target move by the same amount, so the view only pans. The x and y signs
         // differ because screen y grows downward.
         model.setViewTarget(viewTg.x - dx, viewTg.y + dy, viewTg.z);
      }

      // set old mouse location to current
      mouseDraggedScreenPtOld.set(mouseDraggedScreenPt);

      // repaint
      repaint();
   }

   /**
    * The wheel zooms only in PLOT_AS_DISPLAYED.
    */
   public void mouseWheelMoved(MouseWheelEvent e)
   {
      // do not allow zooming in the following PlotPreviewStates
      if (previewState != IcePlotPreviewState.PLOT_AS_DISPLAYED)
         return;

      // set quality to low and cancel the run thread so that it does not
      // set to HIGH quality
      setQuality(RenderQuality.LOW);
      // A positive rotation divides the scale by zoomRate and a negative one multiplies it.
      // With zoomRate 0.9 and scale 100, that gives about 111.1 or 90.
      qualityThread.cancel();

      // handle the zooming using the mouse wheel
      if (e.getWheelRotation() > 0)
         model.setViewScale(model.getViewScale() / zoomRate);
      else if (e.getWheelRotation() < 0)
         model.setViewScale(model.getViewScale() * zoomRate);

      // if the middle mouse is not being pressed then start thinking of
      // changing quality to high
      if (!mouseTwoDown)
         qualityThread.start();

      // repaint
      repaint();
   }

   public void mouseMoved(MouseEvent e)
   {
      // save mouse position into both
      mouseScreenPt.x = e.getX();
      mouseScreenPt.y = e.getY();

      // set world mouse point
      mouseWorldPt = new Point3f(mouseScreenPt);

      // create picking lines
      pickCache.clear();

      // pick the model
      if (model.hasCanvasTree())
      {
         // Pick flags from the previous move are cleared before picking again at the cursor. The
         // screen coordinates are used unchanged.
         QTree.clearPick(model.getCanvasTree());
         QTree.pick(model.getCanvasTree(), pickCache, mouseWorldPt.x, mouseWorldPt.y);
      }
   }

   /**
    * The button one zoom in and button one zoom out functionality
    * changes the view. The view point and target are moved toward the
    * pressed point relative to the preview center so that the zoom
    * follows the pressed point.
    */
   public void handlePressedZoomIn()
   {
      // start setting the zoom here: the zoom scale gets multiplied by the zoom
      // rate while the view point and target get moved by the vector the is
      // calculated using the pressed screen point, the view scale and the zoom
      // rate
      setViewAndScaleForButtonOneZoom(zoomRate);
   }

   /**
    * zoom out the view
    */
   public void handlePressedZoomOut()
   {
      // start setting the zoom here: the zoom scale gets multiplied by the inverse
      // zoom rate while the view point and target get moved by the vector the is
      // calculated using the pressed screen point, the view scale and the zoom
      // rate
      setViewAndScaleForButtonOneZoom(1f / zoomRate);
   }

   /**
    * The view shifts by the press offset from the centre times (1 - zoomRate), so the pressed
    * point stays in place. With ratio 1, zoomRate 0.9 and a press 100 px right of centre, dx is
    * 10. The new offset 100 * 0.9 = 90 plus 10 gives the same 100. The parameter hides the field
    * of the same name.
    */
   private void setViewAndScaleForButtonOneZoom(float zoomRate)
   {
      // get a ratio of drawing unit to pixels to convert from pixel movements to moving the view
      float ratio = (float) (model.getViewScale() / screenFormat.getDpi());
      float dx = (mousePressedScreenPt.x - previewCenter.x) * ratio * (1 - zoomRate);
      float dy = (mousePressedScreenPt.y - previewCenter.y) * ratio * (1 - zoomRate);

      // get the view point and view target
      Point3d viewPt = model.getViewPoint();
      Point3d viewTg = model.getViewTarget();

      // set the view point and the view target
      model.setViewPoint(viewPt.x + dx, viewPt.y - dy, viewPt.z);
      model.setViewTarget(viewTg.x + dx, viewTg.y - dy, viewTg.z);

      // set view scale
      model.setViewScale(model.getViewScale() * zoomRate);
   }

   /**
    * handle panning the view by pressing the mouse button
    * one and using the middle mouse cursor to pan around
    */
   public void handlePressedCursorPanView()
   {
      // save mouse position in both
      mouseDraggedScreenPt.set(mousePressedScreenPt);
      // The drag deltas for panning start from the press point.
      mouseDraggedScreenPtOld.set(mousePressedScreenPt);
   }

   /**
    * handle the first press of the button one when the
    * zoom select button is active. this starts the drawing of
    * the zoom select rectangle.
    */
   public void handlePressedZoomSelect()
   {
      // set the zoom rectangle to be visible
      zoomRectangleVisible = true;

      // set the zoom rectangle
      zoomRectangle.setFrame(mousePressedScreenPt.x, mousePressedScreenPt.y, 0d, 0d);
   }

   /**
    * handle drawing the zoom rectangle. this gets called
    * when the mouse one button is being dragged.
    */
   public void handleDraggedZoomSelect()
   {
      // set the zoom rectangle
      zoomRectangle.setFrameFromDiagonal(mousePressedScreenPt.x, mousePressedScreenPt.y, mouseDraggedScreenPt.x, mouseDraggedScreenPt.y);
   }

   /**
    * handle the zoom select rectangle after the
    * left (or button one) gets released.
    */
   public void handleReleasedZoomSelect()
   {
      // set the view scale here
      setScaleFromBox(zoomRectangle);

      // set the zoom rectangle to nothing
      zoomRectangle.setFrame(0d, 0d, 0d, 0d);

      // not visible
      zoomRectangleVisible = false;
   }
   
   /**
    * Set the scale from a the square bounding box being used for
    * making a zoom selection on the preview.
    * @param box
    */
   private void setScaleFromBox(Rectangle2D.Float box)
   {
      // set the screen point for setScaleWithCenterPoint()
      Point3f screenPoint = new Point3f(box.x + box.width / 2, box.y + box.height / 2, 0f);

      // default the values to 1
      float widthZoom = 1f;
      // Both zooms stay 1 when the width counts as zero under isSameFloat, so the view is only
      // recentred on the box.
      float heightZoom = 1f;

      // proceed only if the box has a width
      if (!MathUtilities.isSameFloat(box.width, 0f, 1f) && !MathUtilities.isSameFloat(box.width, 0f, 1f))
      {
         // set the zoom multipliers
         widthZoom = (float) screenFormat.getMarginWidth() / box.width;
         // The smaller ratio is used so the whole box fits the margin area. With margins of
         // 600x400 and a 200x50 box, the ratios are 3 and 8, and 3 is used.
         heightZoom = (float) screenFormat.getMarginHeight() / box.height;
      }

      // use the smaller of the width zoom and the height zoom
      if (widthZoom < heightZoom)
         setScaleWithCenterPoint(widthZoom, screenPoint);
      else
         setScaleWithCenterPoint(heightZoom, screenPoint);
   }

   /**
    * set the scale given the height and width ratio of the
    * drawing rectangle.
    */
   private void setScaleWithCenterPoint(float zoomRate, Point3f screenPoint)
   {
      // update the view target and view point required for the zoom
      float viewScale = model.getViewScale();

      // screen center for this model and screen format
      double scX = screenFormat.getOffsetX() + screenFormat.getMarginX() + screenFormat.getMarginWidth() / 2;
      // This is the centre of the margin area in panel pixels, since offset plus margin gives the
      // margin's position on the panel.
      double scY = screenFormat.getOffsetY() + screenFormat.getMarginY() + screenFormat.getMarginHeight() / 2;

      // translate the screen point into world coordinates using the screen center for the model
      float dx = (float) ((scX - screenPoint.x) / screenFormat.getDpi() * viewScale);
      // Pixels are converted to drawing units by dividing by dpi and multiplying by the current
      // view scale.
      float dy = (float) ((scY - screenPoint.y) / screenFormat.getDpi() * viewScale);

      // get the old view point and view target
      Point3d viewPt = model.getViewPoint();
      Point3d viewTg = model.getViewTarget();

      // set the view point and the view target
      model.setViewPoint(viewPt.x - dx, viewPt.y + dy, viewPt.z);
      // The view is moved so the box centre comes to the margin centre. The signs match the drag
      // pan.
      model.setViewTarget(viewTg.x - dx, viewTg.y + dy, viewTg.z);

      // set the new view scale
      model.setViewScale(viewScale / zoomRate);
   }

   /**
    * Draw the zoom select rectangle, if it is visible.
    * @param g2
    */
   private void drawZoomRectangle(Graphics2D g2)
   {
      // The rectangle holds raw mouse coordinates, so it is drawn under an identity transform
      // rather than the scaled canvas. The colour is not reset here, but paintComponent restores
      // it afterwards.
      if (zoomRectangleVisible)
      {
         // get the old transform
         AffineTransform transform = g2.getTransform();
         Stroke stroke = g2.getStroke();

         // set the affine transform at identity (no transforms)
         g2.setTransform(AffineTransform.getTranslateInstance(0, 0));

         // set the zoom selection stroke
         g2.setStroke(RenderUtility.ZOOM_SELECT_STROKE);

         // set the color to something noticeable
         g2.setColor(Color.BLUE);
         g2.draw(zoomRectangle);

         // reset the stroke
         g2.setStroke(stroke);

         // restore the transform
         g2.setTransform(transform);
      }
   }

   /**
    * This method sets the mouse pointer icon and the mouse state
    * to zoom in.
    */
   public void setZoomIn()
   {
      mouseState = PlotPreviewMouseState.ZOOM_IN;

      // set the cursor
      setCursor(CursorConstants.cursorZoomIn);
   }

   /**
    * This method sets the mouse pointer icon and the mouse state
    * to zoom out.
    */
   public void setZoomOut()
   {
      mouseState = PlotPreviewMouseState.ZOOM_OUT;

      // set the cursor
      setCursor(CursorConstants.cursorZoomOut);
   }

   /**
    * This method sets the mouse pointer icon and the mouse state
    * to zoom select.
    */
   public void setZoomSelect()
   {
      mouseState = PlotPreviewMouseState.ZOOM_SELECT;

      // set the cursor
      setCursor(CursorConstants.cursorZoomSelect);
   }

   /**
    * This method sets the mouse pointer icon and the mouse state
    * to pan the view.
    */
   public void setCursorPanView()
   {
      mouseState = PlotPreviewMouseState.CURSOR_PAN_VIEW;

      // set the cursor
      setCursor(CursorConstants.cursorPan);
   }

   /**
    * This method sets the mouse pointer icon and the mouse state
    * to mouse wheel pan view.
    */
   public void setMouseWheelPanView()
   {
      // This is also set automatically by a middle-button press.
      mouseState = PlotPreviewMouseState.MOUSE_WHEEL_PAN_VIEW;

      // set the cursor
      setCursor(CursorConstants.cursorHand);
   }

   /**
    * Set select
    */
   public void setSelect()
   {
      mouseState = PlotPreviewMouseState.SELECT;

      // reset the cursor
      setCursor(CursorConstants.cursorDefault);
   }

   public IcePlotPreviewState getPreviewState()
   {
      return previewState;
   }

   public void setPreviewState(IcePlotPreviewState previewState)
   {
      // This takes effect on the next paint. Nothing is repainted here.
      this.previewState = previewState;
   }

   public IcePlotPreviewState getPreviousPreviewState()
   {
      return previousPreviewState;
   }

   public void setPreviousPreviewState(IcePlotPreviewState previousPreviewState)
   {
      // A value of PLOT_TO_SCALE enables plot scaling on the next paint, and is then cleared.
      this.previousPreviewState = previousPreviewState;
   }

   public IceOutputTitleBlockPlus getCurrTitleBlock()
   {
      return currTitleBlock;
   }

   public void setCurrTitleBlock(IceOutputTitleBlockPlus currTitleBlock)
   {
      this.currTitleBlock = currTitleBlock;
   }

   public boolean isTitleBlockEnabled()
   {
      return titleBlockEnabled;
   }

   public void setTitleBlockEnabled(boolean titleBlockEnabled)
   {
      this.titleBlockEnabled = titleBlockEnabled;
   }
   /**
    * Set the firstPaint variable that determines whether the drawing
    * in the visible area should be centered upon paint.
    * @param firstPaint
    */
   public void setFirstPaint(boolean firstPaint)
   {
      // Setting this to true recentres the drawing once on the next paint.
      this.firstPaint = firstPaint;
   }
}
