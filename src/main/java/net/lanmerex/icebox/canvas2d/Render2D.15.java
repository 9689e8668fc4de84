package net.lanmerex.icebox.canvas2d;
import com.dalmedex.icebox.icecore.aspects.IceCursorOverrideAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.plandetails.PlanDetailConstructor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.archwall.ArchSegment;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.main.AngularDimensionEntity;
import net.lanmerex.icelib.main.DimensionEntity;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.FosterParentEntity;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.utilities.InputDialog;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import net.dalmedex.icecore.move.IceCorePseudoMoveSystem;
import net.dalmedex.industry.walls.AbstractIntersection;
import org.openmali.spatial.bodies.Plane;

public class Render2D extends JPanel implements DataModelListener, CursorConstants, WindowListener, Printable, Render2DInterface, ComponentListener, SelectionListener, CommandModuleStateListener, PropertyChangedListener, StatusGuiInterface, LayerPropertiesListener
{
  PrintPreview preview = null;
  private int tool = 0;
  private int listenerId;
  private Solution solution;
  private Solution stampableSolution;
  private Ice2DRootNode solution2DNode;
  private Ice2DRootNode stampable2DNode;
  private float scale;
  private Point3f mousePressedWorld;
  private Point3f actionStartedWorld;
  private Point cursorPoint = new Point();
  private Point3f cursorWorld = new Point3f();
  public PlanDetailConstructor detailConstructor = new PlanDetailConstructor();
  /**
   * Static, so it is shared by every Render2D instance.
   */
  public static boolean stampingDetail = false;
  public static int elevationCount = 0;
  TypeObject type = Solution.typeObjectByName("SolutionType");
  private Transform3D stampRenderTransform = new Transform3D();
  public static Ice2dPanel ice2dPanel;
  public static PageFormat pageFormat;
  private PrinterJob printJob;
  public static Plane worldXYPlane = new Plane(0.0F, 0.0F, 1.0F, 0.0F);
  private DecimalFormat scaleFormat = new DecimalFormat("0.00");
  private Vector cursorText = new Vector<>();
  private float planDetailScale = 1.0F;
  private float renderScaleMultiplier = 1.0F;
  private IceCorePseudoMoveSystem pseudoMoveSystem = null;
  private boolean drawZoomThumbnail = false;

  public void redraw()
  {
    // Empties the root and its stamps, clears then sets this listener's dirty flag, and cleans up
    // GVT objects, in that order, before draw2D rebuilds the tree.
    solution2DNode.removeAll();
    solution2DNode.clearAllStamps();
    solution.setNotDirty(listenerId);
    solution.setDirty(listenerId);
    Solution.cleanupGVTObjects();
    solution.draw2D(listenerId, solution2DNode);
    repaint();
  }

  public void redrawSpareLayers()
  {
    // Queued on ICEEventQueue rather than run on the calling thread.
    ICEEventQueue.scheduleEvent(new IceQueueExecutable()
    {

      @Override
      public void executeTask()
      {
        CommandModule.getInstance().executeRedrawSpareLayers(solution, solution2DNode, listenerId, Render2D.this);
      } // endOf executeTask();
    });
  }

  public void initializeMeasureTool()
  {
    this.setTool(22);
    this.setCursor(cursorPrecise);
    if (UserActionManager.shouldRecord())
    {
      UserActionManager.record("render2D", "initializeMeasureTool");
    }
  } // endOf initializeMeasureTool().

  public void initializeDimensionTool()
  {
    this.setTool(19);
    this.setCursor(cursorPrecise);
    // The stamp is a one-entity solution with id "Dimension", placed by the tool set above.
    DimensionEntity dimEntity = new DimensionEntity("Dimension", Solution.typeObjectByName("LineType"));

    TypeObject solType = Solution.typeObjectByName("SolutionType");
    Solution sol = new Solution(solType);
    sol.setId("Dimension");
    sol.addEntity(dimEntity);
    setStampableSolution(sol);
    if (UserActionManager.shouldRecord())
    {
      UserActionManager.record("render2D", "initializeDimensionTool");
    }
  } // endOf initializeDimensionTool().


  public void initializeAngularDimensionTool()
  {
    this.setTool(34);
    this.setCursor(cursorPrecise);
    String uid = "Angular Dimension";
    AngularDimensionEntity dimEntity = new AngularDimensionEntity(uid, Solution.typeObjectByName("AngularDimensionType"));

    TypeObject solType = Solution.typeObjectByName("SolutionType");
    Solution sol = new Solution(solType);
    sol.setId(uid);
    sol.addEntity(dimEntity);
    setStampableSolution(sol);
    if (UserActionManager.shouldRecord())
    {
      UserActionManager.record("render2D", "initializeAngularDimensionTool");
    }
  } // endOf initializeAngularDimensionTool().

  private int elevationSide = -2;

  public void getElevation()
  {
    this.setTool(31);
    this.setCursor(cursorPrecise);
    setCursorText("Click on the side of the object you wish to create an elevation for");
  }

  // nodePseudoMoveMatrix to store the last translate matrix
  private Matrix4f nodePseudoMoveMatrix;
  private Vector3f nodePseudoMoveVector;
  private Transform3D pseudoTranslateTransform;

  private void pseudoMoveElevation()
  {

    ElevationEntity elevEntity = null;
    Enumeration selectedEntities = this.stampableSolution.breadthFirstEnumeration();
    // If several elevation entities exist, the last one in breadth-first order is moved.
    while (selectedEntities.hasMoreElements())
    {
      Object element = selectedEntities.nextElement();
      if (element instanceof ElevationEntity)
      {
        elevEntity = (ElevationEntity) element;
      }
    }

    if (elevEntity != null)
    {
      this.pseudoTranslateTransform = new Transform3D();

      Point3f ds;

      // Elevations measure the offset from actionStartedWorld, while plan details measure it from
      // mousePressedWorld.
      ds = MathUtilities.getPoint3fSubtract(cursorWorld, this.actionStartedWorld);
      // Only side 1 is offset by the entity's x dimension.
      if (elevEntity.getSide() == 1)
      {
        ds.x += elevEntity.getXDimension();

      }

      this.nodePseudoMoveVector = new Vector3f(ds.x, ds.y, ds.z);
      this.pseudoTranslateTransform.setTranslation(this.nodePseudoMoveVector);

      this.nodePseudoMoveMatrix = new Matrix4f();
      this.pseudoTranslateTransform.get(this.nodePseudoMoveMatrix);

      Ice2DPaintableNode paintableNode = elevEntity.getIce2DPaintableNode();
      Ice2DNode node = elevEntity.getIce2DNode();
      // A paintable node takes the matrix form. Otherwise a plain node is translated by the
      // vector, and neither is touched if both are null.
      if (paintableNode != null)
      {
        paintableNode.setPseudoTranslateMatrix(this.nodePseudoMoveMatrix);
      }
      else if (node != null)
      {
        node.pseudoTranslate(nodePseudoMoveVector);

      }

    }
  }

  private void pseudoMovePlanDetail()
  {

    PlanDetailEntity planDet = null;
    Enumeration selectedEntities = this.stampableSolution.breadthFirstEnumeration();
    while (selectedEntities.hasMoreElements())
    {
      Object element = selectedEntities.nextElement();
      if (element instanceof PlanDetailEntity)
      {
        planDet = (PlanDetailEntity) element;
      }
    }

    if (planDet != null)
    {
      this.pseudoTranslateTransform = new Transform3D();

      Point3f ds = MathUtilities.getPoint3fSubtract(this.cursorWorld, this.mousePressedWorld);

      this.nodePseudoMoveVector = new Vector3f(ds.x, ds.y, ds.z);
      this.pseudoTranslateTransform.setTranslation(this.nodePseudoMoveVector);

      this.nodePseudoMoveMatrix = new Matrix4f();
      this.pseudoTranslateTransform.get(this.nodePseudoMoveMatrix);

      // node pseudo translated
      Ice2DPaintableNode paintableNode = planDet.getIce2DPaintableNode();
      Ice2DNode node = planDet.getIce2DNode();
      if (paintableNode != null)
      {
        paintableNode.setPseudoTranslateMatrix(this.nodePseudoMoveMatrix);
      }
      else if (node != null)
      {
        node.pseudoTranslate(this.nodePseudoMoveVector);

      }

    }
  }

  public void createElevation(EntityObject entity)
  {
    resetStampableSolution();
    this.stampableSolution = new Solution("New Elevation", "new Elevation", Solution.typeObjectByName("SolutionType"));

    int geomId = -1;
    Point3f b00Ent = new Point3f();
    // Returns null when no elevation can be built, and then the tool is reset to 0.
    FosterParentEntity elevationEntity = ElevationUtility.getFosterParentForElevation(elevationSide, geomId, b00Ent, entity);

    if (elevationEntity != null)
    {

      this.stampableSolution.addEntity(elevationEntity);

      Enumeration selectedEntities = this.stampableSolution.breadthFirstEnumeration();
      while (selectedEntities.hasMoreElements())
      {
        Object element = selectedEntities.nextElement();
        if (element instanceof ElevationEntity)
        {
          ((ElevationEntity) element).setSelected(true, stampableSolution);
          ((ElevationEntity) element).setElevationCount(elevationCount + 1);
          ((ElevationEntity) element).setBasePoint(this.mousePressedWorld);
        }
      }
      Render2D.stampingDetail = true;
      this.setCursor(CursorConstants.cursorPrecise);
      // The stamp node is emptied and the solution marked dirty before draw2D, then solved before
      // the repaint.
      this.stampable2DNode.removeAll();
      stampableSolution.setDirtyForSolutionRedraw();
      stampableSolution.draw2D(listenerId, stampable2DNode);
      stampableSolution.solve();
      repaint();
      setCursorText("Select where to place the elevation");
      this.setTool(18);

    }
    else
    {
      this.setTool(0);
    }

  } // endOf createElevation().

  /**
   * Asks the user for the detail scale, then puts the plan detail entity
   * built by the detailConstructor for the given entity into a new
   * stampableSolution, with its base point at the mouse pressed position.
   *
   * @param entity
   * @param detailConstructor
   */
  public void createDetailPlan(EntityObject entity, PlanDetailConstructor detailConstructor)
  {
    // First get the scale for the detailPlan by getInput from the user.
    InputDialog getInputForScale = new InputDialog(ice2dPanel.mainPanel.parentFrame, "Detail Scale", "Enter the scale for the Detail:", this.planDetailScale + "", -Float.MAX_VALUE, Float.MAX_VALUE);
    // A cancelled dialog returns null and leaves the current stamp, scale and tool unchanged.
    if (getInputForScale.getUserEntry() != null)
    {
      // The entered scale is kept as the default for the next dialog.
      this.planDetailScale = getInputForScale.getUserInput();

      FosterParentEntity detailPlanEntity = detailConstructor.getFosterParentForDetailPlan(new Point3f(), entity, planDetailScale);

      resetStampableSolution();
      this.stampableSolution = new Solution("Detail Plan Solution", "Detail Plan Solution", type);
      this.stampableSolution.addEntity(detailPlanEntity);

      Enumeration selectedEntities = this.stampableSolution.breadthFirstEnumeration();
      while (selectedEntities.hasMoreElements())
      {
        Object element = selectedEntities.nextElement();
        if (element instanceof PlanDetailEntity)
        {
          ((PlanDetailEntity) element).setSelected(true, stampableSolution);
          ((PlanDetailEntity) element).setBasePoint(this.mousePressedWorld);
        }
      }

      // The constructor passed in replaces the field, and it is used for later detail stamps.
      this.detailConstructor = detailConstructor;
      Render2D.stampingDetail = true;
      this.setCursor(CursorConstants.cursorPrecise);
      this.stampable2DNode.removeAll();
      stampableSolution.setChildrenDirty();
      stampableSolution.draw2D(listenerId, stampable2DNode);
      stampableSolution.solve();
      repaint();
      setCursorText("Select where to place the detail plan");
      this.setTool(32);
    }
  } // endOf createDetailPlan.

  public void printPreview()
  {
    preview = new PrintPreview(this);
  }

  @Override
  public int print(Graphics g, PageFormat pf, int page)
  {
    // Only page 0 exists.
    if (page >= 1)
    {
      return Printable.NO_SUCH_PAGE;
    }
    Graphics2D g2d = (Graphics2D) g;
    // Moves the origin to the imageable area so painting starts inside the printer margins.
    g2d.translate(pf.getImageableX(), pf.getImageableY());
    paintComponent(g2d);
    return Printable.PAGE_EXISTS;

  }

  public void pageSetup()
  {
    pageFormat = printJob.pageDialog(pageFormat);
  }

  public void printDrawing()
  {
    PrintPreview prev = new PrintPreview(this, false);
    prev.printDrawing();

  }

  @Override
  public Transform3D getStampRenderTransform()
  {
    // The stamp render transform uses the absolute x and y scale of the current (or zoom preview) view.
    stampRenderTransform.setIdentity();
    // The copy keeps the view's own scaleVector unchanged. Its y is stored negative (setScale
    // builds (s, -s, s)), so abs() gives a transform with no flip. With scale 2 and
    // renderScaleMultiplier 1.5 the result is (3, 3, 2); z is copied without the multiplier. The
    // zoom preview gives (85 * m, 85 * m, 85).
    Vector3d scaleVector = new Vector3d(drawZoomThumbnail ? zoomPreviewScaleVector : this.scaleVector);
    scaleVector.x = Math.abs(scaleVector.x * renderScaleMultiplier);
    scaleVector.y = Math.abs(scaleVector.y * renderScaleMultiplier);
    stampRenderTransform.setScale(scaleVector);
    return stampRenderTransform;
  }

  @Override
  public int getListenerId()
  {
    return listenerId;
  }

  @Override
  public void setListenerId(int id)
  {
    listenerId = id;
  }

  public void setUserView()
  {
    calcViewTransform();
    // Must run after calcViewTransform so the ray uses the new view. cursorWorld still holds the
    // point from before the change.
    Point3f worldPosPlaneIntersection = getRayIntersectionToPlane(cursorPoint.x, cursorPoint.y, 0, worldXYPlane, false);
    float deltaX = worldPosPlaneIntersection.x - cursorWorld.x;
    float deltaY = worldPosPlaneIntersection.y - cursorWorld.y;
    // Shifts the pan so the world point under the cursor stays put after calcViewTransform. The y
    // delta uses -scale because screen y runs opposite to world y. For example, cursorWorld.x 10,
    // new intersection 12 and scale 2 add 4 to pan x.
    setPanVector(panVector.x + deltaX * scale, panVector.y + deltaY * -scale);

  }

  public boolean setScale(float val)
  {
    // Only values strictly between 0.00002 and 100 are accepted. Anything else returns false and
    // leaves scale, pan and the label untouched.
    if (val > 0.00002f && val < 100)
    {
      scale = val;
      // scaleVector must be set before setUserView and getStampRenderTransform, because both read
      // it.
      scaleVector.set(scale, -scale, scale);
      setUserView();
      this.solution2DNode.scheduleSVGReRender(this.getStampRenderTransform());
      IceBoxMainPanel.scaleLabel.setText("Zoom: " + scaleFormat.format(scale) + " X");
      repaint();
      return true;
    }
    else
    {
      return false;
    }
  }

  private boolean isFocus()
  {
    // True only while the main parent frame holds keyboard focus.
    return (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() == ice2dPanel.mainPanel.parentFrame);
  }

  Map<String, Image> tooltipImageMap = new HashMap<String, Image>();

  public void setCursor()
  {
    // An assistant that can prevent cancel decides the cursor, and none of the tool rules below
    // apply.
    if (stampAssistant != null && stampAssistant.canPreventCancel())
    {
      setCursor(stampAssistant.getCurrentCursor());
      return; // return out of this method
    }
    Selectable mouseOverEntity = this.mouseOverEntity;
    // Hover handling runs only for tool 0, and never replaces a wait cursor.
    if ((getTool() == 0) && !getCursor().equals(CursorConstants.cursorWait))
    {
      if (mouseOverEntity != null)
      {

        if (IceBoxApp.SHOW_2D_TOOPTIP)
        {
          ToolTipManager.sharedInstance().setEnabled(true);
          String addToCursorText = mouseOverEntity.getToolTip(cursorWorld).trim();

          boolean hasVisibleAlert = false;
          if (mouseOverEntity instanceof EntityObject)
          {
            hasVisibleAlert = ((EntityObject) mouseOverEntity).hasVisibleWarning();

          }

          if (hasVisibleAlert)
          {
            setCursorText(addToCursorText);
            EntityObject entObj = ((EntityObject) mouseOverEntity);
            for (WarningReason reason : entObj.getWarning().getVisibleReasonObjects())
            {
              String shortDes = reason.getShortDescription();
              // An empty short description falls back to the full reason text.
              if (shortDes.isEmpty())
              {
                shortDes = reason.getReason();
              }
              // This runs once for every visible reason, not once per entity.
              entObj.getWarning().showVisualCluesForAllReasons();
              WarningLevel level = reason.getWarningLevel();
              String key = level.getLevelString();

              // Alert images are cached by level string, which is the key the "<img key>" token in
              // the cursor text names.
              Image img = tooltipImageMap.get(key);
              if (img == null)
              {
                img = level.getAlertStamp().getThumbNail();
                tooltipImageMap.put(key, img);
              }

              addToCursorText("<img " + key + "> " + shortDes);
            }
            addToCursorText("<right-align>Press F2 for Notification Details");
          }
          else if (Ice2DGVTQuestionNode.mouseOverHackString != null)
          {
            String key = "question";
            Image img = tooltipImageMap.get(key);
            if (img == null)
            {
              try
              {
                // If loading fails, null is cached under "question", so the next call tries to
                // load it again.
                img = ImagePool.getImagePool().getImage(new File(Path.ICE_2D_ICONS + "Question.png"), 20, 20, true);
              }
              catch (IOException ex)
              {
                ex.printStackTrace();
              }
              tooltipImageMap.put(key, img);
            }
            setCursorText(addToCursorText + Ice2DGVTQuestionNode.mouseOverHackString);
          }
          else // no alerts or question marks
          {
            // An empty tooltip leaves the existing cursor text as it is.
            if (addToCursorText != null && !addToCursorText.isEmpty())
            {
              setCursorText(addToCursorText);
            }
          }
        }

        if (mouseOverEntity instanceof AbstractIntersection)
        {
          if ((((AbstractIntersection) mouseOverEntity).getPreciseSelectWallSet() != null))
          {
            setCursor(CursorConstants.cursorPrecise);
          }
          else
          {
            setCursor(CursorConstants.cursorHand);
          }
        }
        else if ((mouseOverEntity instanceof ArchSegment) || (mouseOverEntity instanceof ArchWallSet))
        {

          ILinePaintable iLinePaintable = null;
          if (mouseOverEntity instanceof ArchWallSet)
          {
            iLinePaintable = (ILinePaintable) mouseOverEntity;
          }
          else
          {
            iLinePaintable = ((ArchSegment) mouseOverEntity).getMyParentILinePaintable();
          }
          if (iLinePaintable != null)
          {
            Point3f s = iLinePaintable.getStartPoint3f();
            Point3f e = iLinePaintable.getEndPoint3f();
            // Within 3 world units of either end point the precise cursor is shown; elsewhere on
            // the line the hand is shown.
            if (cursorWorld.distance(s) < 3 || cursorWorld.distance(e) < 3)
            {
              setCursor(CursorConstants.cursorPrecise);
            }
            else
            {
              setCursor(CursorConstants.cursorHand);
            }
          }
          else
          {
            setCursor(CursorConstants.cursorHand);
          }
        }
        else // if it is not archwall or archsegment
        {
          // Any other hovered entity must be an IceEntity, or this cast throws.
          IceCursorOverrideAspect aspect = ((IceEntity) mouseOverEntity).findAspect(IceCursorOverrideAspect.class);
          if (aspect != null)
          {
            setCursor(aspect.getCursor());
          }
          else
          {
            setCursor(CursorConstants.cursorHand);
          }
        }

      }
      else
      {

        if (IceBoxApp.SHOW_2D_TOOPTIP)
        {
          // Cleared under the same lock clearCursor uses.
          synchronized (cursorText)
          {
            cursorText.clear();
          }
        }
        setCursor(CursorConstants.cursorDefault);
      }
    }
    else if (getTool() == 2)
    {
      setCursor(cursorRotate);
    }
    else if (getTool() == 4 || getTool() == 8 || getTool() == 9)
    {
      setCursor(CursorConstants.cursorPrecise);
    }
    else if (getTool() == 6 || getTool() == 12 || getTool() == 41 || getTool() == 42)
    {
      setCursor(CursorConstants.cursorPencil);
    }
    else if (getTool() == 15)
    {
      setCursor(CursorConstants.cursorZoomIn);
    }
    else if (getTool() == 16)
    {
      setCursor(CursorConstants.cursorZoomOut);
    }
    else if (getTool() == 17)
    {
      setCursor(CursorConstants.cursorZoomSelect);
    }
    else if (tool == 1)
    {
      setCursor(CursorConstants.cursorPan);
    }
    else if ((tool == 28) || (tool == 26) || (tool == 27))
    {
      setCursor(CursorConstants.cursorPrecise);
    }
    else if (tool == 5)
    {
      setCursor(CursorConstants.cursorDefault);
    }

    else if (tool == 18)
    {
      setCursor(CursorConstants.cursorPrecise);  //For elevation placement
    }

    else if (tool == 39 && !IceBoxApp.isSMIVisible())
    {
      setCursor(CursorConstants.cursorPrecise);
    }
    else if (tool == 43)
    {
      setCursor(CursorConstants.cursorPrecise);
    }

  } // endOf setCursor().

  public void clearCursor()
  {
    synchronized (cursorText)
    {
      cursorText.clear();
    }
  }

  public StampAssistant cleanupStampAssistant(Solution solution, DrawMode drawMode)
  {

    // first let the old stamp assistant close
    if (stampAssistant != null)
    {
      stampAssistant.handleCancel();
    }

    // old stamp assistant has been closed, fetch a new one
    StampAssistant newStampAssistant = StampAssistant.getStampAssistant(solution, drawMode, this);

    setStampAssistant(null);

    Render2D.this.destroyPreviews();

    // Keeps a clone() of the passed solution, not the instance itself.
    stampAssistantSolution = (Solution) solution.clone();

    return newStampAssistant;
  }

  public void setStampAssistant(StampAssistant stampAssistant)
  {
    if (this.stampAssistant != null)
    {
      this.stampAssistant.handleCancel();
    }

    this.stampAssistant = stampAssistant;

  }

  public StampAssistant getStampAssistant()
  {
    return this.stampAssistant;
  }

  private Solution stampAssistantSolution;

  public Solution getStampAssistantSolution()
  {
    return this.stampAssistantSolution;
  }

  public void setStampAssistantSolution(Solution stampAssistantSolution)
  {
    this.stampAssistantSolution = stampAssistantSolution;
  }
  private StampAssistant stampAssistant;

  @Override
  public void setStampableSolutionNoClone(Solution solution)
  {
    setStampableSolutionNoClone(solution, false);
  }

  public void setStampableSolutionNoCloneWithStampAssistants(Solution solution)
  {

    // Does nothing while an assistant is already set.
    if (stampAssistant == null)
    {
      stampAssistant = StampAssistant.getStampAssistant(solution, ice2dPanel.getDrawMode(), this);

      if (stampAssistant != null)
      {
        Render2D.this.setStampAssistant(stampAssistant);
        stampAssistant.setStampableSolution(solution);
      }
      else
      {
        // no stamp assistant required
        Render2D.this.setStampAssistant(null);
        // Without an assistant, the solution goes straight to the plain no-clone path.
        setStampableSolutionNoClone(solution);
      }
    }
  }
  private Vector3d scaleVector;
  private Vector3d panVector;
  /**
   * Uses the same sign convention as scaleVector, with y negative.
   */
  private Vector3d zoomPreviewScaleVector = new Vector3d(85, -85, 85);
  private Selectable mouseOverEntity = null;

  public void setStampableSolutionNoClone(Solution solution, boolean clearAll)
  {
    // pseudoMoveSystem starts as null and must be assigned before this is called.
    setStampableSolutionNoClone(solution, clearAll, pseudoMoveSystem.beginPseudoMoveForMouseMove());
  }
}
