package net.dalmedex.industry.walls;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadMTextNode;
import net.lanmerex.icecad.cadtree.ICadPolyLineNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILineChildrenInterface;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.PlanTagDrawer;
import net.lanmerex.icelib.main.PlanTagMover;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.report.CustomReportableEntity;
import net.lanmerex.icelib.report.modularity.ModularityReportable;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.StyleEditableSegment;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeListener;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icebox.utilities.ItemCounter;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPolylineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadXRefBlock;
import net.dalmedex.icecore.inventory.ICEcycleSizeable;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.industry.walls.doors.DoorInterface;
import net.dalmedex.industry.walls.doors.FrameStyleHandler;
import net.dalmedex.industry.walls.electrical.HorizontallyWireableParent;
import net.dalmedex.industry.walls.extrusions.GenericBottomExtrusionGroup;
import net.dalmedex.industry.walls.extrusions.GenericExtrusion;
import net.dalmedex.industry.walls.extrusions.GenericTopExtrusion;
import net.dalmedex.industry.walls.extrusions.GenericTopExtrusionGroup;

@SuppressWarnings("unchecked")
public class CoreWallSegment extends AbstractWallSegment implements FrameStructureHostInterface,
    Measureable, InfoPaintable, ILineChildrenInterface, ElevationPaintable, PlanDetailPaintable,
    AutoDimensionable, SegmentInterface, StyleEditableSegment, ModularityReportable,
    DoorInterface, AttributeExplorerChangeListener, Flippable, BasicAttributeGrippable,
    CustomReportableEntity, FrameStyleHandler, HorizontallyWireableParent, ICEcycleSizeable,
    PlanTagDrawer {

  /**
   * The ICad fields serve drawCad and the IceCad fields serve drawIceCadDotNet; each path keeps
   * its own nodes.
   */
  private ICadMTextNode cadPlanTagNode = null;
  private ICadPolyLineNode polyLineNode = null;
  private IceCadMTextNode iceCadPlanTagNode = null;
  private IceCadPolylineNode iceCadPolylineNode = null;
  /**
   * A local-space tag offset, added to by offsetChanged and used by both drawing paths.
   */
  private Point3f tagOffset = new Point3f();

  @Override
  public void drawCad(ICadTreeNode node, int state) {
    // Only a dirty state rebuilds the tag, block reference and dimension. The warning and children
    // below are drawn on every call.
    if (isDirty(state)) {
      setNotDirty(state);

      // Layer index 2 holds the block reference. It is also the tag layer passed to getTagLayer
      // below.
      ICadLayerTreeNode blockRefLayer =
          (ICadLayerTreeNode) ((ICadRootNode) node).getLayers().get(2);

      try {
        String multiTags = getMultiTags(getSolution().getSolutionSetting());
        float fontSize2 = getSolution().getTagFontSize() / 2f;
        float textRotation = 0.0f;
        Point3f drawPoint = new Point3f(getGeometricCenterPointLocal());
        // The tag sits 5 units up in local y from the centre before the offset is added. This must
        // stay in step with getTagPosition, which the IceCad path uses.
        drawPoint.set(drawPoint.x, drawPoint.y + 5.0f, drawPoint.z);
        textRotation = ElevationUtility.normalizeTextRotation(getRotationWorldSpace());
        MathUtilities.point3fAdd(drawPoint, tagOffset);

        ICadLayerTreeNode tagLayer =
            ICadRootNode.getTagLayer(tagOffset, cadPlanTagNode, ((ICadRootNode) node).getLayerNodeByLayerName("ICE Moveable Tags"), blockRefLayer);

        // The offset was added in local space, so this transform turns it with the segment. Moving
        // or rotating the wall keeps the tag at the same place relative to it.
        getEntWorldSpaceMatrix().transform(drawPoint);

        // An empty tag text removes any existing node and drops the reference, so the next
        // non-empty text builds a fresh node. The codes are used the same way throughout: 0 after
        // creating, 2 after updating, 1 before dropping.
        if (!multiTags.equals("")) {
          if (cadPlanTagNode == null) {
            cadPlanTagNode =
                new ICadMTextNode(this, multiTags, drawPoint, 0.75f,
                    5, getSolution().getTagFontSize() / 2, getXDimension(), textRotation);
            tagLayer.addChild(cadPlanTagNode);
            cadPlanTagNode.setScheduledAction(0);
          } else {
            cadPlanTagNode.setText(multiTags);
            cadPlanTagNode.setIP(drawPoint);
            cadPlanTagNode.setFontHeight(fontSize2);
            cadPlanTagNode.setRotation(textRotation);
            cadPlanTagNode.setScheduledAction(2);
          }
        } else if (cadPlanTagNode != null) {
          cadPlanTagNode.setScheduledAction(1);
          cadPlanTagNode = null;
        }
      } catch (NullPointerException npe) {
        npe.printStackTrace();
      }

      // The block reference is built once, then only updated on later dirty draws.
      if (blockRefNode == null) {
        blockRefNode =
            new ICadBlockRefNode(this, get2DCadBlockFileName(), get2DCadBlockPathAndFile(),
                getGeometricCenterPointWorld(), getRotationWorldSpace(), getXDimension(),
                getYDimension(), getZDimension());

        blockRefNode.setScheduledAction(0);
        blockRefLayer.addChild(blockRefNode);
      } else {
        blockRefNode.setInsertionPoint(getGeometricCenterPointWorld());
        blockRefNode.setRotation(getRotationWorldSpace());
        blockRefNode.setXScale(getXDimension());
        blockRefNode.setYScale(getYDimension());
        blockRefNode.setZScale(getZDimension());
        blockRefNode.setScheduledAction(2);
      }
      if (getIceDimension() != null) {
        ICadLayerTreeNode dimLayer =
            ((ICadRootNode) node).getLayerNodeByLayerName("ICE Dimensions");
        if (dimLayer != null) {
          getIceDimension().drawCad(dimLayer, state, this);
        }
      }
    }
    drawCadWarning(node);
    drawChildrenCad(node, state);
  }

  @Override
  public void drawIceCadDotNet(int state, IceCadNodeContainer layers, IceCadIceApp app) {
    if (isDirty(state)) {
      setNotDirty(state);
      String multiTags = getMultiTags(getSolution().getSolutionSetting());
      float fontSize2 = getSolution().getTagFontSize() / 2f;
      float textRotation = 0.0f;
      textRotation = ElevationUtility.normalizeTextRotation(getRotationWorldSpace());

      IceCadLayer tagLayer = layers.getTagLayer(tagOffset, layers.getLayer("ICE Moveable Tags"), layers.getLayer("ICE Tags"));

      if (!multiTags.equals("")) {
        if (iceCadPlanTagNode == null) {
          iceCadPlanTagNode = new IceCadMTextNode(
              layers, tagLayer, multiTags, fontSize2, textRotation, getTagPosition(), 0.0f);
          // The mover is attached only when the node is created. Changing the flag later does not
          // affect a tag node that already exists.
          if (IceBoxApp.ALLOW_MOVEABLE_TAGS) {
            iceCadPlanTagNode.setCadListener(new PlanTagMover(this, this, app.getCommandWrapperContainer(), iceCadPlanTagNode));
          }
        } else {
          iceCadPlanTagNode.setText(multiTags);
          iceCadPlanTagNode.setPosition(getTagPosition());
          iceCadPlanTagNode.setTextHeight(fontSize2);
          iceCadPlanTagNode.setRotation(textRotation);
        }
      } else if (iceCadPlanTagNode != null) {
        iceCadPlanTagNode.erase();
        iceCadPlanTagNode = null;
      }
      updateIceCadBlockRefNode(layers, app);
      // Unlike drawCad, the warning and dimension are redrawn here only when the state is dirty.
      drawIceCadWarningDotNet(layers);
      drawIceCadDimensionDotNet(layers, layers.getLayer("ICE Dimensions"));
    }
    drawChildrenIceCadDotNet(state, layers, app);
  }

  @Override
  public Point3f getTagPosition() {
    // Local centre plus 5 in y plus tagOffset, then taken to world space. Example: centre (10,0,0)
    // and offset (2,3,0) give (12,8,0) before the world transform.
    Point3f drawPoint = new Point3f(getGeometricCenterPointLocal());
    drawPoint.set(drawPoint.x, drawPoint.y + 5.0f, drawPoint.z);
    MathUtilities.point3fAdd(drawPoint, tagOffset);
    getEntWorldSpaceMatrix().transform(drawPoint);
    return drawPoint;
  }

  @Override
  public Point3f getIceCadPosition() {
    return getGeometricCenterPointWorld();
  }

  @Override
  protected float getIceCadRotation() {
    return getRotationWorldSpace();
  }

  @Override
  protected Point3f getIceCadScale() {
    return new Point3f(getXDimension(), getYDimension(), getZDimension());
  }

  @Override
  protected IceCadLayer getCadLayer(IceCadNodeContainer layers) {
    return layers.getLayer("ICE Architectural Walls");
  }

  @Override
  public void offsetChanged(Point3f adjust) {
    // Moves accumulate into the local-space offset. Nothing is redrawn here; the new position
    // shows at the next dirty draw.
    tagOffset.add(adjust);
  }

  @Override
  public void destroyCad() {
    if (cadPlanTagNode != null) {
      cadPlanTagNode.setScheduledAction(1);
      cadPlanTagNode = null;
    }
    if (polyLineNode != null) {
      polyLineNode.setScheduledAction(1);
      polyLineNode = null;
    }
    if (iceCadPlanTagNode != null) {
      iceCadPlanTagNode.erase();
    }
    if (iceCadPolylineNode != null) {
      iceCadPolylineNode.erase();
    }
    // The IceCad nodes are erased but their references are kept so finalDestroyCad can still
    // destroy them. The legacy nodes are scheduled for removal and dropped here.
    super.destroyCad();
  }

  @Override
  public void finalDestroyCad() {
    if (iceCadPlanTagNode != null) {
      iceCadPlanTagNode.destroy();
      iceCadPlanTagNode = null;
    }
    if (iceCadPolylineNode != null) {
      iceCadPolylineNode.destroy();
      iceCadPolylineNode = null;
    }
    super.finalDestroyCad();
  }

  @Override
  public void addToCutSolution(Vector optionsOut, Vector lineArray, Solution toSolution, boolean keepNoLoss) {
    if (keepNoLoss) {
      // The parent is flagged as modified before the cut is handed on, and only when keepNoLoss is
      // set.
      getParentEntity().setModified(true);
    }
    super.addToCutSolution(optionsOut, lineArray, toSolution, keepNoLoss);
  }

  @Override
  public String getStringLength() {
    // The reported length is the height: the top extrusion's z, or the Z dimension.
    return "" + MeasurementUtility.parseUnitToString(getICEcycleHeight().floatValue(), 0);
  }

  public Float getICEcycleHeight() {
    return getLength(getZDimension());
  }

  public Float getICEcycleWidth() {
    return getWidth();
  }

  /**
   * Returns the extrusion that should be used for length reporting
   *
   * @return appropriate extrusion to base the length off, or null
   */
  private GenericExtrusion getExtrusionForReportLength() {
    GenericExtrusion extrusion = null;
    List<AbstractFrame> frameList = getFrameChildren();
    if (!frameList.isEmpty()) {
      AbstractFrame frame = frameList.get(0);
      boolean isExternalOrSlave;
      // check if we need to grab the second frame's top extrusion, if not just use the default
      // extrusion
      isExternalOrSlave = frame.isExternalFrame() || frame.isSlaveFrame();
      // An external or slave first frame reports through the second frame's top extrusion.
      // Otherwise only a low wall uses the first frame. Every other case returns null, which sends
      // getLength to its fallback.
      if (isExternalOrSlave && frameList.size() > 1) {
        extrusion = getTopExtrusion(frameList.get(1));
      } else if (isLowWall()) {
        extrusion = getTopExtrusion(frame);
      }

    }
    return extrusion;
  }

  private GenericExtrusion getTopExtrusion(AbstractFrame frame) {
    GenericExtrusion extrusion = null;
    GenericTopExtrusionGroup topExtrGroup = frame.getTopExtrusionGroup();
    if (topExtrGroup != null) {
      extrusion = ((EntityObject) topExtrGroup).getChild(GenericTopExtrusion.class, true);
    }
    return extrusion;
  }

  /**
   * Uses the height of the reporting extrusion in segment space, if we can't find it, use the fall back value
   *
   * @param fallback is length we are going to use if we can't find the extrusion or its height is zero
   * @return real or fallback length
   */
  private float getLength(float fallback) {
    float result = fallback;
    GenericExtrusion topExtr = getExtrusionForReportLength();
    if (topExtr != null) {
      Point3f midPointOfExtr = topExtr.getPointInSegmentSpace(this);
      // A z of exactly zero counts as not found. Example: midpoint z of 96 reports 96; a z of 0
      // reports the fallback Z dimension.
      if (midPointOfExtr.z != 0.00) {
        result = midPointOfExtr.z;
      }
    }
    return result;
  }

  public GenericExtrusion getDoorUFO() {
    Iterator<EntityObject> childIter =
        new EnumerationIterator<EntityObject>(breadthFirstEnumeration());
    while (childIter.hasNext()) {
      EntityObject child = childIter.next();
      Attribute attribute = child.getAttributeObject("DWL_CM_Extrusion_Type");

      // Breadth-first order returns the shallowest match. The attribute value must equal the text
      // exactly, with case counted.
      if (attribute != null && "Barn Door UFO".equals(attribute.getValueAsString()) && child instanceof GenericExtrusion) {
        return (GenericExtrusion) child;
      }
    }

    return null;
  }

  @Override
  public boolean isStartSegment() {
    boolean result = false;
    AbstractSubWall subWall = getParentSubWall();
    // A segment without a parent sub wall is never a start segment.
    if (subWall != null) {
      result = subWall.isStartSegment(this);
    }
    return result;
  }

  @Override
  public boolean isEndSegment() {
    boolean result = false;
    AbstractSubWall subWall = getParentSubWall();
    // A segment without a parent sub wall is never an end segment.
    if (subWall != null) {
      result = subWall.isEndSegment(this);
    }
    return result;
  }

  @Override
  protected void drawCadPlanDetail(PlanDetailEntity planDetail, ICadBlockNode block, int state,
                                   SolutionSetting setting) {
    TransformableEntity entity = (TransformableEntity) planDetail.getParentForDetail();
    Vector nodes = block.getNodesForEntity(this);

    // The rotation is relative to the detail's host, plus the block's own y rotation.
    float rotation =
        getRotationWorldSpace() - entity.getRotationWorldSpace() + blockRotation.y;

    Point3f translation =
        MathUtilities.convertSpaces(getGeometricCenterPointWorld(), entity.getEntWorldSpaceMatrix());

    // One node is updated in place and none means one is created. With more than one, all are
    // scheduled with code 1 and none is drawn on this pass.
    if (nodes.size() == 1) {
      ICadBlockRefNode node = (ICadBlockRefNode) nodes.get(0);

      node.setInsertionPoint(translation);
      node.setRotation(rotation);
      node.setXScale(getXDimension());
      node.setYScale(getYDimension());
      node.setZScale(getZDimension());
      node.setScheduledAction(2);
    } else if (nodes.size() == 0) {
      ICadBlockRefNode bNode = new ICadBlockRefNode(this, get2DCadBlockFileName(), get2DCadBlockPathAndFile(),
          translation, rotation, getXDimension(), getYDimension(), getZDimension());
      block.addChild(bNode);
      addBlockChild(planDetail, bNode);
      bNode.setScheduledAction(0);
    } else {
      for (int i = 0; i < nodes.size(); i++) {
        ((ICadTreeNode) nodes.get(i)).setScheduledAction(1);
      }
    }

    super.drawChildrenCadPlanDetail(planDetail, block, state, setting);
  }

  @Override
  protected void drawIceCadPlanDetail(IceCadNodeContainer layers, PlanDetailEntity planDetail,
                                      IceCadCompositeBlock block, int state, SolutionSetting setting) {
    TransformableEntity entity = (TransformableEntity) planDetail.getParentForDetail();
    String blockFile = get2DCadBlockPathAndFile();

    float rotation =
        getCadWorldRotation() - planDetail.getPlanDetailHostRotationForCad(entity) + blockRotation.y;

    Point3f translation =
        MathUtilities.convertSpaces(getGeometricCenterPointWorld(), planDetail.getPlanDetailHostWorldSpaceForCad(entity));

    // Blocks are shared by file name. A missing one is created as an external reference block.
    IceCadBlock childBlock = layers.getBlock(blockFile);

    if (childBlock == null) {
      childBlock = new IceCadXRefBlock(layers, blockFile);
    }

    // The new reference node is not stored by this class.
    new IceCadBlockRefNode(layers, block, childBlock, translation, rotation,
        getXDimension(), getYDimension(), getZDimension());

    super.drawIceCadPlanDetail(layers, planDetail, block, state, setting);
  }

  @Override
  protected Vector<String> getCadElevationScript(ElevationEntity elevationEntity) {
    Vector<String> script = new Vector<String>();
    script.add("MTG:SS(CADELP1:CADELWIDTH)");
    return script;
  }

  private String getExternalStackDescription() {

    StringBuffer buffer = new StringBuffer();

    AbstractFrame topFrame = getTopFrame();

    if (topFrame != null && topFrame.isInFrameSet()) {
      boolean isMergedFrame = topFrame.isMergedFrame();
      boolean isReconfigurable = topFrame.isReconfigurable();
      boolean isSegmented = topFrame.isSegmented();
      String attributeValue;

      if (isMergedFrame) {
        attributeValue = getAttributeValueAsString("mergedFrameDescription");
        buffer.append(attributeValue);
      }

      if (isSegmented) {
        if (isReconfigurable) {
          attributeValue = getAttributeValueAsString("reconfigurableFrameDescription");
        } else {
          attributeValue = getAttributeValueAsString("segmentedFrameDescription");
        }

        if (isReconfigurable && isMergedFrame) {
          if (topFrame.isMergedFrame()) {
            buffer.append(", ");
          }
        }
        if (!isMergedFrame || isReconfigurable) {
          buffer.append(attributeValue);
        }
      }
    }

    String result = buffer.toString();

    if (!result.isEmpty()) {
      result = " - " + result;
    }

    return result;
  }


  @Override
  public String getToolTip(Point3f pt) {
    Attribute attribute = getAttributeObject("DWL_Frame_Style_Name");
    String baseText = super.getToolTip(pt);

    if (attribute != null) {
      // Underscores show as spaces, so "Door_Style" reads "Door Style". Without the attribute, the
      // superclass tooltip text is kept.
      baseText = attribute.getValueAsString().replace('_', ' ');
    }

    if (isExpiredDoorStyle()) {
      baseText = "<Expired Door Style> - " + baseText;
    }
    String typeText = MeasurementUtility.parseUnitToString(getXDimension());

    String controlSetting = "Control - " + getAttributeValueAsString("DWL_Segment_Control");
    // The control setting line appears only when the debug solve flag is on.
    if (AbstractSubWall.DEBUG_NEW_SOLVE) {
      return "Style - " + baseText + "\nSize - " + typeText + "\n" + controlSetting;
    } else {
      return "Style - " + baseText + "\nSize - " + typeText;
    }
  }

  public boolean isExpiredDoorStyle() {
    boolean result = false;

    for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
      // Any adapter reporting an expired style is enough. Once one does, the rest are not asked.
      result = result || adapter.hasExpiredDoorStyle(this);
    }

    return result;
  }

  /**
   * @return string describing the BaseProfile type of this Wall
   */
  public String getTypeOfHydroBaseProfile() {
    // The result is empty when there is no base profile type.
    String result = "";
    GenericBaseProfileType bpt = getBaseProfileType();
    if (bpt != null) {
      result = bpt.getQuoteNote();
    }
    return result;
  }

  /**
   * @return if partition has a Hydro(low profile) base
   */
  @Override
  public boolean hasLowProfileBase() {
    boolean result = false;
    CoreFrameStructureInterface firstFrame =
        this.getFirstFrameStructureChild();
    if (firstFrame != null) {
      GenericBottomExtrusionGroup bottomGroup = firstFrame.getBottomExtrusionGroup();
      if (bottomGroup != null) {
        // Only the first frame's bottom group is checked. The match on either name ignores case.
        Attribute attribute = bottomGroup.getCurrentOption().getAttributeObject("DWL_HydroType");
        if (attribute != null) {
          String baseType = attribute.getValueAsString();
          if ("Hydro Wall".equalsIgnoreCase(baseType) || "Low Profile".equalsIgnoreCase(baseType)) {
            result = true;
          }
        }
      }
    }
    return result;
  }

  public String getTypeOfCarpetGripper() {
    String result = "";
    Iterator<ItemCounter> iterator =
        (Iterator<ItemCounter>) this.getBreadthFirstEnumerationIterator(ItemCounter.class);
    while (iterator.hasNext()) {
      ItemCounter currentCounter = iterator.next();
      //looking at the carpet gripper type, leveler type, and leveler none type
      String typeId = currentCounter.getCurrentType().getId();
      // The first counter in breadth-first order whose indicator is a carpet gripper or tape
      // decides the result. Counters with a missing or other indicator are skipped.
      if (typeId.equals("DWL_CarpetGripperType") || typeId.equals("DWL_LevellerType") ||
          typeId.equals("DWL_LevellerNoneType")) {
        Attribute carpetGripperIndicatorAttribute =
            currentCounter.getCurrentOption().getAttributeObject("DWL_CarpetGripper_Indicator");
        if (carpetGripperIndicatorAttribute == null) {
          continue;
        }
        String carpetGripperIndicator = carpetGripperIndicatorAttribute.getValueAsString();
        if (carpetGripperIndicator == null) {
          continue;
        }
        //returning either "With carpet grippers" or "With floor tape"
        if ("Carpet Gripper".equalsIgnoreCase(carpetGripperIndicator)) {
          result = "With carpet grippers";
          break;
        }
        if ("Tape".equalsIgnoreCase(carpetGripperIndicator)) {
          result = "With floor tape";
          break;
        }
      }
    }
    // The result is empty when no counter matches.
    return result;
  }
}
