/*
 * Models a top surface whose width (x) and depth (y) are edited in place through four relative
 * attribute grips, two on the x edges and two on the y edges, all placed at mid-height. Eight
 * named points mark the corners of the bounding box at z=0 and at z equal to the Z dimension;
 * these feed a point-to-point snap rule and a world-space snap target. A modified entity tries to
 * snap to intersecting neighbours during initial calculation, and after every solve all four grips
 * are repositioned from the current dimensions. Rendering, teardown and selection calls reach the
 * entity first through the superclass and then reach each grip.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityBoundsIntersectSnapper;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;

import org.xith3d.scenegraph.Group;

public class BasicCommonTop
  extends TransformableTriggerUser
  implements BasicAttributeGrippable
{
  /**
   * Created only in setupGripPainters, which the constructor calls. Every draw, destroy, cut and
   * selection method dereferences these without a null check, so that constructor call must stay.
   */
  private BasicAttributeGrip rightWidthGrip, leftWidthGrip;
  private BasicAttributeGrip bottomDepthGrip, topDepthGrip;
  /**
   * Runs only from doInitialCalculate, and only while the entity is modified.
   */
  private EntityBoundsIntersectSnapper snapper = new EntityBoundsIntersectSnapper(this, 0f, GeneralSnapSet.class, Solution.class);
  
  public BasicCommonTop(String id, TypeObject type, OptionObject option)
  {
    super(id, type, option);
    // calculateNamedPoints fetches these Point3f objects by name and calls set on them, so they
    // have to be registered first.
    setupNamedPoints();
    // The grips and their listeners must exist before any render or afterSolve call reaches the
    // entity.
    setupGripPainters();
  }

  /**
   * Grips are not copied here: the new entity already built its own grips and snapper in its
   * constructor.
   */
  public BasicCommonTop buildClone(BasicCommonTop newEntity)
  {
    super.buildClone(newEntity);
    return newEntity;
  }
  
  public BasicCommonTop buildClone2(BasicCommonTop newEntity)
  {
    super.buildClone2(newEntity);
    return newEntity;
  }

  /**
   * The constructor gives the copy fresh grips, named points and snapper; the superclass
   * buildClone then copies the entity state onto it.
   */
  public Object clone()
  {
    BasicCommonTop newEntity = new BasicCommonTop(this.getId(), this.currentType, this.currentOption);
    return buildClone(newEntity);
  }

  public EntityObject buildFrameClone(BasicCommonTop frameEntity, EntityObject EAct)
  {
    super.buildFrameClone(frameEntity, EAct);

    return frameEntity;
  }

  /**
   * A null grip makes updateGrips reposition all four grips from the dimensions just solved,
   * before the superclass post-solve step runs.
   */
  public void afterSolve(Collection<EntityObject> mainActivation)
  {
    this.updateGrips(null);
    super.afterSolve(mainActivation);
  }
  
///////////////////////////////////////////////////////
//
// geometry code
//
///////////////////////////////////////////////////////
  
  @Override
  protected void calculateGeometricCenter()
  {
    // The center sits at half height, for example Z=3 gives (0, 0, 1.5). All grips take their z
    // from this point, so they float at mid-thickness.
    setGeometricCenterPointLocal(new Point3f(0.0f, 0.0f, this.getZDimension() / 2.0f));
  }
  
  protected void setupNamedPoints()
  {
    this.addNamedPoint("SBL", new Point3f());
    this.addNamedPoint("SFL", new Point3f());
    this.addNamedPoint("SBR", new Point3f());
    this.addNamedPoint("SFR", new Point3f());
    this.addNamedPoint("SBL_UP", new Point3f());
    this.addNamedPoint("SFL_UP", new Point3f());
    this.addNamedPoint("SBR_UP", new Point3f());
    this.addNamedPoint("SFR_UP", new Point3f());
  }
  
  @Override
  protected void calculateNamedPoints()
  {
    // Worked example with X=160, Y=80, Z=3: the four z=0 corners are (±80, ±40, 0) and the _UP
    // ones are the same at z=3. Positive y gets the B names and negative y the F names.
    super.calculateNamedPoints();
    this.getNamedPointLocal("SBL").set(-this.getXDimension() / 2.0f,
      +this.getYDimension() / 2.0f, 0.0f);
    this.getNamedPointLocal("SFL").set(-this.getXDimension() / 2.0f,
      -this.getYDimension() / 2.0f, 0.0f);
    this.getNamedPointLocal("SBR").set(+this.getXDimension() / 2.0f,
      +this.getYDimension() / 2.0f, 0.0f);
    this.getNamedPointLocal("SFR").set(+this.getXDimension() / 2.0f,
      -this.getYDimension() / 2.0f, 0.0f);

    this.getNamedPointLocal("SBL_UP").set(-this.getXDimension() / 2.0f,
      +this.getYDimension() / 2.0f, this.getZDimension());
    this.getNamedPointLocal("SFL_UP").set(-this.getXDimension() / 2.0f,
      -this.getYDimension() / 2.0f, this.getZDimension());
    this.getNamedPointLocal("SBR_UP").set(+this.getXDimension() / 2.0f,
      +this.getYDimension() / 2.0f, this.getZDimension());
    this.getNamedPointLocal("SFR_UP").set(+this.getXDimension() / 2.0f,
      -this.getYDimension() / 2.0f, this.getZDimension());
  }

  @Override
  protected SimpleSnapper addSimpleSnappables(boolean indicate,
                                              SimpleSnapper snapper)
  {
    // The superclass is asked with indicate=true whatever value the caller passed.
    snapper = super.addSimpleSnappables(true, snapper);
    // Pairs the target named "SFL_UP" with this entity's local z=0 front-left corner. The angle is
    // 270 degrees in radians, about 4.712. The 10.0f and true arguments are passed to the snapper
    // unchanged.
    snapper.addPointToPointSnapRule("SFL_UP", this.getNamedPointLocal("SFL"),
      Float.valueOf((float) Math.toRadians(270)),
      10.0f, true);
    return snapper;
  }
  
  @Override
  protected void addSimpleSnapTargets(SimpleSnapTargetCollection targets)
  {
    super.addSimpleSnapTargets(targets);

    // Publishes this entity's top front-left corner in world space under the name the rule above
    // matches. The angle is world rotation plus 270 degrees, so a rotation of 0 gives about 4.712
    // rad and a rotation of π/2 gives 2π.
    targets.addWorldSpaceSnapPoint("SFL_UP", this.getNamedPointWorld("SFL_UP"),
      getRotationWorldSpace()
        + (float) Math.toRadians(270));
  }

  @Override
  protected void doInitialCalculate()
  {
    super.doInitialCalculate();
    // Only a modified entity is moved, so unchanged tops keep their position across
    // recalculations.
    if (isModified())
    {
      // snap to intersecting neighbouring entities
      snapper.trySnap();
    }
  }
  
  @Override
  public void calculate()
  {
    super.calculate();
  }

///////////////////////////////////////////////////////
//
// entity coordination 
//
///////////////////////////////////////////////////////
  
  @Override
  public void destroy()
  {
    // Under a GeneralSnapSet, if a solution with a selection list exists and this entity is not in
    // that list, the entity is marked modified and re-added to the tree instead of being
    // destroyed. A selected entity, a missing solution, a null list or any other parent falls
    // through to the normal destroy.
    if (this.getParentEntity() instanceof GeneralSnapSet)
    {
      Solution sol = this.getSolution();
      if (sol != null)
      {
        Vector selectedEntities = sol.getSelectedEntities();
        if (selectedEntities != null && !selectedEntities.contains(this))
        {
          this.setModified(true);
          sol.addToTree(this);
          return;
        }
      }
    }
    
    super.destroy();
    return;
  }
  
  @Override
  public void cutFromTree()
  {
    // The owning snap set is flagged as modified before the entity leaves the tree, so the set is
    // recalculated without it.
    GeneralSnapSet gss = this.getGeneralSnapSet();
    if (gss != null)
    {
      gss.setModified(true);
    }
    super.cutFromTree();
  }

///////////////////////////////////////////////////////
//
// rendering code
//
///////////////////////////////////////////////////////
  
  @Override
  public void draw2D(int layer, Ice2DContainer iceContainer,
                     SolutionSetting setting)
  {
    // Each grip is drawn with the same layer, container and setting after the entity itself.
    super.draw2D(layer, iceContainer, setting);
    
    leftWidthGrip.draw2D(layer, iceContainer, setting);
    rightWidthGrip.draw2D(layer, iceContainer, setting);
    topDepthGrip.draw2D(layer, iceContainer, setting);
    bottomDepthGrip.draw2D(layer, iceContainer, setting);
  }

  @Override
  public void destroy2DAsset()
  {
    super.destroy2DAsset();

    leftWidthGrip.destroy2DAsset();
    rightWidthGrip.destroy2DAsset();
    topDepthGrip.destroy2DAsset();
    bottomDepthGrip.destroy2DAsset();
  }

  @Override
  public void cutFromTree2D()
  {
    super.cutFromTree2D();
    
    leftWidthGrip.cutFromTree2D();
    rightWidthGrip.cutFromTree2D();
    topDepthGrip.cutFromTree2D();
    bottomDepthGrip.cutFromTree2D();
  }

  @Override
  public void draw2DElevation(int layer, Ice2DContainer iceContainer, boolean front,
                             SolutionSetting setting)
  {
    super.draw2DElevation(layer, iceContainer, front, setting);

    leftWidthGrip.draw2DElevation(layer, iceContainer, setting);
    rightWidthGrip.draw2DElevation(layer, iceContainer, setting);
    topDepthGrip.draw2DElevation(layer, iceContainer, setting);
    bottomDepthGrip.draw2DElevation(layer, iceContainer, setting);
  }
  
  @Override
  public void destroy2DElevation()
  {
    super.destroy2DElevation();

    leftWidthGrip.destroy2DElevation();
    rightWidthGrip.destroy2DElevation();
    topDepthGrip.destroy2DElevation();
    bottomDepthGrip.destroy2DElevation();
  }
  
  @Override
  public void draw3D(Group group, int buildValue)
  {
    // The dirty state is read before super.draw3D runs. The grips therefore follow the state the
    // entity had on entry, whatever the superclass does to it.
    boolean drawItems = this.isDirty(buildValue);
    super.draw3D(group, buildValue);
    
    if (drawItems)
    {
      leftWidthGrip.draw3D(group, buildValue);
      rightWidthGrip.draw3D(group, buildValue);
      topDepthGrip.draw3D(group, buildValue);
      bottomDepthGrip.draw3D(group, buildValue);
    }
  }

  @Override
  public void destroy3D()
  {
    super.destroy3D();

    leftWidthGrip.destroy3D();
    rightWidthGrip.destroy3D();
    topDepthGrip.destroy3D();
    bottomDepthGrip.destroy3D();
  }
  
  
///////////////////////////////////////////////////////
//
// attribute grips for editing attributes in-modeling-context
//
///////////////////////////////////////////////////////
  
  public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip)
  {
    // The result is sorted by AttributeGripPoint's own ordering, and points that compare equal
    // collapse into one. It comes back empty for an unknown grip, a missing attribute or a missing
    // geometric center.
    SortedSet<AttributeGripPoint> res = new TreeSet<AttributeGripPoint>();
    
    if (grip.equals(rightWidthGrip))
    {
      String attributeName = getWidthAttribute();
      Attribute attr = this.getAttributeObject(attributeName);
      if (attr != null)
      {
        // given the proposed options, what are the available attribute
        // values?
        Vector proposedOptions = this.getCurrentType().getPossibleOptionVector();
        Vector proposedExcludedOptions = new Vector();
        
        // Without a center there is no z for the points, so the method returns the still-empty
        // set.
        if (this.getGeometricCenterPointLocal() == null)
        {
          return res;
        }
        
        float originY = 0.0f;
        float originZ = this.getGeometricCenterPointLocal().z;
        
        Collection<String> possibleValues =
          IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(
            attributeName, this, proposedExcludedOptions, proposedOptions);
  
        Iterator<String> itr = possibleValues.iterator();
        while (itr.hasNext())
        {
          String value = itr.next();
          Attribute newAttr = (Attribute) attr.clone();
          newAttr.setCurrentValueAsString(value);
  
          // The string is parsed as a float and then truncated, so "120.7" becomes 120. A
          // non-numeric value throws NumberFormatException. The right grip's point is measured
          // from the left edge, which is its anchor: X=160 and val=120 give x = -80 + 120 = 40.
          int val = (int) Float.parseFloat(value);
          AttributeGripPoint point =
            new AttributeGripPoint(new Point3f(
              -(this.getXDimension() / 2.0f) + val, originY, originZ), val,
              new Attribute[] {newAttr});
          // Each point carries its own clone of the attribute holding that value, so the live
          // attribute is not touched.
          res.add(point);
        }
      }
    }
    else if (grip.equals(leftWidthGrip))
    {
      String attributeName = getWidthAttribute();
      Attribute attr = this.getAttributeObject(attributeName);
      if (attr != null)
      {
        // given the proposed options, what are the available attribute
        // values?
        Vector proposedOptions = this.getCurrentType().getPossibleOptionVector();
        Vector proposedExcludedOptions = new Vector();
        
        if (this.getGeometricCenterPointLocal() == null)
        {
          return res;
        }
        
        float originY = 0.0f;
        float originZ = this.getGeometricCenterPointLocal().z;

        Collection<String> possibleValues =
          IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(
            attributeName, this, proposedExcludedOptions, proposedOptions);

        Iterator<String> itr = possibleValues.iterator();
        while (itr.hasNext())
        {
          String value = itr.next();
          Attribute newAttr = (Attribute) attr.clone();
          newAttr.setCurrentValueAsString(value);

          // The left grip is measured from the right edge: X=160 and val=120 give x = 80 - 120 =
          // -40.
          int val = (int) Float.parseFloat(value);
          AttributeGripPoint point =
            new AttributeGripPoint(new Point3f(
              this.getXDimension() / 2.0f - val, originY, originZ), val,
              new Attribute[] {newAttr});
          res.add(point);
        }
      }
    }
    else if (grip.equals(topDepthGrip))
    {
      String attributeName = getDepthAttribute();
      Attribute attr = this.getAttributeObject(attributeName);
      if (attr != null)
      {
        // given the proposed options, what are the available attribute
        // values?
        Vector proposedOptions = this.getCurrentType().getPossibleOptionVector();
        Vector proposedExcludedOptions = new Vector();
        
        if (this.getGeometricCenterPointLocal() == null)
        {
          return res;
        }
        
        float originX = 0.0f;
        float originZ = this.getGeometricCenterPointLocal().z;
        
        Collection<String> possibleValues =
          IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(
            attributeName, this, proposedExcludedOptions, proposedOptions);
  
        Iterator<String> itr = possibleValues.iterator();
        while (itr.hasNext())
        {
          String value = itr.next();
          Attribute newAttr = (Attribute) attr.clone();
          newAttr.setCurrentValueAsString(value);
  
          // Depth is measured from the -y edge: Y=80 and val=60 give y = -40 + 60 = 20.
          int val = (int) Float.parseFloat(value);
          AttributeGripPoint point =
            new AttributeGripPoint(new Point3f(originX, -(this.getYDimension() / 2.0f) + val, originZ), val,
              new Attribute[] {newAttr});
          res.add(point);
        }
      }
    }
    else if (grip.equals(bottomDepthGrip))
    {
      String attributeName = getDepthAttribute();
      Attribute attr = this.getAttributeObject(attributeName);
      if (attr != null)
      {
        // given the proposed options, what are the available attribute
        // values?
        Vector proposedOptions = this.getCurrentType().getPossibleOptionVector();
        Vector proposedExcludedOptions = new Vector();
        
        if (this.getGeometricCenterPointLocal() == null)
        {
          return res;
        }
        
        float originX = 0.0f;
        float originZ = this.getGeometricCenterPointLocal().z;

        Collection<String> possibleValues =
          IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(
            attributeName, this, proposedExcludedOptions, proposedOptions);

        Iterator<String> itr = possibleValues.iterator();
        while (itr.hasNext())
        {
          String value = itr.next();
          Attribute newAttr = (Attribute) attr.clone();
          newAttr.setCurrentValueAsString(value);

          // Depth is measured from the +y edge: Y=80 and val=60 give y = 40 - 60 = -20.
          int val = (int) Float.parseFloat(value);
          AttributeGripPoint point =
            new AttributeGripPoint(new Point3f(originX, this.getYDimension() / 2.0f - val, originZ), val,
              new Attribute[] {newAttr});
          res.add(point);
        }
      }
    }
    
    return res;
  }

  /**
   * A null argument updates all four grips; otherwise only the matching grip is updated. Each grip
   * sits at the midpoint of its edge and is anchored at the opposite edge, at center z. A grip
   * whose attribute is missing is left as it was.
   */
  public void updateGrips(BasicAttributeGrip grip)
  {
    if (this.getGeometricCenterPointLocal() == null)
    {
      return;
    }
    
    if (grip == null || grip.equals(rightWidthGrip))
    {
      Attribute attr = this.getAttributeObject(getWidthAttribute());
      if (attr != null)
      {
        if (this.getGeometricCenterPointLocal() != null)
        {
          AttributeGripPoint point = new AttributeGripPoint(attr);
          
          rightWidthGrip.updateGrip(point);
          // With X=160 the location is (80, 0, zc) and the anchor is (-80, 0, zc). getAttributeMap
          // measures its candidate points from this anchor.
          rightWidthGrip.setLocation(new Point3f(this.getXDimension() / 2.0f, 0.0f,
            this.getGeometricCenterPointLocal().z));
          rightWidthGrip.setAnchorLocation(new Point3f(-this.getXDimension() / 2.0f, 0.0f,
            this.getGeometricCenterPointLocal().z));
        }
      }
    }
    
    if (grip == null || grip.equals(leftWidthGrip))
    {
      Attribute attr = this.getAttributeObject(getWidthAttribute());
      if (attr != null)
      {
        AttributeGripPoint point = new AttributeGripPoint(attr);
        leftWidthGrip.updateGrip(point);
        // This mirrors the right grip: the location is at -X/2 and the anchor at +X/2.
        leftWidthGrip.setLocation(new Point3f(-this.getXDimension() / 2.0f, 0.0f,
          this.getGeometricCenterPointLocal().z));
        leftWidthGrip.setAnchorLocation(new Point3f(this.getXDimension() / 2.0f, 0.0f,
          this.getGeometricCenterPointLocal().z));
      }
    }

    if (grip == null || grip.equals(topDepthGrip))
    {
      Attribute attr = this.getAttributeObject(getDepthAttribute());
      if (attr != null)
      {
        AttributeGripPoint point = new AttributeGripPoint(attr);
        topDepthGrip.updateGrip(point);
        // The top grip sits on +Y/2 and is anchored on -Y/2, matching getAttributeMap's -Y/2 +
        // val.
        topDepthGrip.setLocation(new Point3f(0.0f, this.getYDimension() / 2.0f,
          this.getGeometricCenterPointLocal().z));
        topDepthGrip.setAnchorLocation(new Point3f(0.0f, -this.getYDimension() / 2.0f,
          this.getGeometricCenterPointLocal().z));
      }
    }
    
    if (grip == null || grip.equals(bottomDepthGrip))
    {
      Attribute attr = this.getAttributeObject(getDepthAttribute());
      if (attr != null)
      {
        AttributeGripPoint point = new AttributeGripPoint(attr);
        bottomDepthGrip.updateGrip(point);
        // The bottom grip sits on -Y/2 and is anchored on +Y/2, matching getAttributeMap's Y/2 -
        // val.
        bottomDepthGrip.setLocation(new Point3f(0.0f, -this.getYDimension() / 2.0f,
          this.getGeometricCenterPointLocal().z));
        bottomDepthGrip.setAnchorLocation(new Point3f(0.0f, this.getYDimension() / 2.0f,
          this.getGeometricCenterPointLocal().z));
      }
    }
  }

  public void setupGripPainters()
  {
    // grip mode 0 moves along x, mode 2 along y
    leftWidthGrip = new RelativeAttributeGrip(this, 0);
    rightWidthGrip = new RelativeAttributeGrip(this, 0);
    topDepthGrip = new RelativeAttributeGrip(this, 2);
    bottomDepthGrip = new RelativeAttributeGrip(this, 2);

    leftWidthGrip.addListener(new GripListener()
    {
      public boolean gripChanged(BasicAttributeGrip grip, String oldValue,
                                 String newValue)
      {
        // The base point moves by half the size change, with the sign following the dragged side.
        // With X=160 and a new value of "200", newDim = (200 - 160) / 2 = 20, so the left grip
        // sets (-20, 0, 0) and the right grip sets (20, 0, 0). Every listener returns true.
        float newDim = Float.parseFloat(newValue);
        newDim -= BasicCommonTop.this.getXDimension();
        newDim /= 2.0f;
        BasicCommonTop.this.setBasePointLocal(new Point3f(-newDim, 0.0f, 0.0f));
        return true;
      }
    });

    rightWidthGrip.addListener(new GripListener()
    {
      public boolean gripChanged(BasicAttributeGrip grip, String oldValue,
                                 String newValue)
      {
        float newDim = Float.parseFloat(newValue);

        newDim -= BasicCommonTop.this.getXDimension();
        newDim /= 2.0f;

        BasicCommonTop.this.setBasePointLocal(new Point3f(newDim, 0.0f, 0.0f));
        return true;
      }
    });
    
    topDepthGrip.addListener(new GripListener()
    {
      public boolean gripChanged(BasicAttributeGrip grip, String oldValue,
                                 String newValue)
      {
        float newDim = Float.parseFloat(newValue);
        newDim -= BasicCommonTop.this.getYDimension();
        newDim /= 2.0f;

        // The same half-difference along y: Y=80 and "100" give 10, so the top grip sets (0, 10,
        // 0) and the bottom grip (0, -10, 0).
        BasicCommonTop.this.setBasePointLocal(new Point3f(0.0f, newDim, 0.0f));
        return true;
      }
    });

    bottomDepthGrip.addListener(new GripListener()
    {
      public boolean gripChanged(BasicAttributeGrip grip, String oldValue,
                                 String newValue)
      {
        float newDim = Float.parseFloat(newValue);

        newDim -= BasicCommonTop.this.getYDimension();
        newDim /= 2.0f;

        BasicCommonTop.this.setBasePointLocal(new Point3f(0.0f, -newDim, 0.0f));
        return true;
      }
    });
  }

  public List<BasicAttributeGrip> getGrips()
  {
    // A new list is built on each call, in the order left, right, top, bottom. Changing the list
    // does not affect the fields.
    List<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();
    grips.add(leftWidthGrip);
    grips.add(rightWidthGrip);
    grips.add(topDepthGrip);
    grips.add(bottomDepthGrip);

    return grips;
  }
  
  @Override
  public void setSelected(boolean value, Solution currentSolution)
  {
    super.setSelected(value, currentSolution);

    // Grip selection follows the entity, so the grips show only while the top is selected, if the
    // grip class works that way.
    leftWidthGrip.setSelected(value);
    rightWidthGrip.setSelected(value);
    topDepthGrip.setSelected(value);
    bottomDepthGrip.setSelected(value);
  }
  
  ///////////////////////////////////////////////////////
  //
  // attribute helper methods
  //
  ///////////////////////////////////////////////////////

  private String getDepthAttribute()
  {
    // Both depth grips read and edit this one attribute; both width grips share the width
    // attribute below.
    return "Worksurface_DepthA";
  }

  private String getWidthAttribute()
  {
    return "Worksurface_WidthA";
  }

  public String getPropertyEditorCategoryDefault()
  {
    return "Worksurfaces";
  }
}
