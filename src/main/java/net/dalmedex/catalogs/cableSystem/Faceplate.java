/*
 * A faceplate entity that registers extra named points, rotations and scales used when it is
 * flattened for SVG and plan output. It hands its world rotation and plan matrix to an
 * AssetFlattener built around itself. Drawing a 2D elevation draws the inherited elevation first,
 * then an image node holding the finished elevation image and a red selectable cube sized to the
 * bounding cube. Destroying the elevation detaches that image node. It also adds a "Class" entry
 * to compare reports, finds the outlet in a device box that shares its base point, and reads a
 * stainless-steel attribute.
 */
package net.dalmedex.catalogs.cableSystem;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DImageNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Moveable3D;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.AssetFlattener;

public class Faceplate extends TransformableTriggerUser
   implements Moveable3D
{
   /**
    * The flattener is built with a reference to this entity and supplies the world rotation and
    * the plan matrix; its plan matrix is recomputed in calculateEntityWorldSpaceMatrix, right
    * after the entity's own world matrix.
    */
   private AssetFlattener assetFlattener = new AssetFlattener(this);
   /**
    * Holds the image from the most recent draw2DImageNode call, null when no finished image was
    * available.
    */
   protected BufferedImage elevationImage;
   /**
    * Kept so destroy2DElevation can detach the node it placed; null when nothing is currently
    * drawn.
    */
   protected Ice2DImageNode imageNode;

   public Faceplate(String id, TypeObject type, OptionObject option)
   {
      super(id, type, option);
      // The scale is registered here with a zero vector so that calculateNamedScales can later
      // fill it in place through getNamedScaleLocal; it must exist before that runs.
      setupNamedScales();
   }

   public Object clone()
   {
      Faceplate faceplate = new Faceplate(getId(), currentType, currentOption);
      return buildClone(faceplate);
   }

   @Override
   public EntityObject frameClone(EntityObject objectToCloneFrom)
   {
      Faceplate faceplate = new Faceplate(getId(), getCurrentType(), getCurrentOption());
      return buildFrameClone(faceplate, objectToCloneFrom);
   }

   @Override
   protected void calculateNamedPoints()
   {
      super.calculateNamedPoints();
      // SVG_POS is lifted along Z by half the X dimension only when the flattener reports an X
      // rotation, e.g. an X dimension of 4 gives (0, 0, 2); otherwise it stays at the origin.
      addNamedPoint("SVG_POS", new Point3f(0, 0, assetFlattener.isXRot() ? getXDimension() / 2 : 0));
   }

   @Override
   protected void calculateNamedRotations()
   {
      super.calculateNamedRotations();
      // ASE_ROT is a fixed quarter turn about both Y and Z, while SVG_ROT adds a half turn about Y
      // only in the X-rotated case, matching the offset used for SVG_POS.
      addNamedRotation("ASE_ROT", new Vector3f(0, (float)Math.toRadians(90), (float)Math.toRadians(90)));
      addNamedRotation("SVG_ROT", new Vector3f(0,
              assetFlattener.isXRot() ? (float)Math.toRadians(180) : 0,
              0));
   }

   protected AssetFlattener getAssetFlattener()
   {
      return assetFlattener;
   }

   @Override
   public float getCadWorldRotation()
   {
      return assetFlattener.getWorldRotation();
   }

   @Override
   public void calculateEntityWorldSpaceMatrix()
   {
      super.calculateEntityWorldSpaceMatrix();
      assetFlattener.calculateWorldGVTMatrix();
   }

   @Override
   public Matrix4f getWorldMatrixForGVTPlan()
   {
      return assetFlattener.getWorldMatrixForGVTPlan();
   }

   @Override
   public boolean isAuto3DShadow()
   {
      return IceBoxApp.CABLE_SYSTEM_AUTO_SHADOW;
   }

   @Override
   public String getPropertyEditorCategoryDefault()
   {
      return "Face Plate Properties";
   }

   @Override
   public void draw2DElevation(int index, Ice2DContainer iceContainer, boolean flag, SolutionSetting solutionSetting)
   {
      super.draw2DElevation(index, iceContainer, flag, solutionSetting);
      // The inherited elevation is drawn first, so the image and selection cube are added to the
      // container after it.
      draw2DImageNode(iceContainer);
   }

   public void draw2DImageNode(Ice2DContainer iceContainer)
   {
      // The field is overwritten even with null; when no image comes back, neither the image node
      // nor the selection cube is drawn.
      elevationImage = getElevationImageAppliedFinish(iceContainer);

      if (elevationImage != null)
      {
         Matrix4f ent = getEntWorldSpaceMatrix();

         draw2DElevationImageNode(iceContainer, elevationImage, ent, 1, 1);
      }
   }

   protected void draw2DElevationImageNode(Ice2DContainer iceContainer, BufferedImage image,
      Matrix4f imageWorldSpaceMatrix, float imageWidth, float imageHeight)
   {
      imageNode = new Ice2DImageNode(getElevationImageLayerName(), this, imageWorldSpaceMatrix,
            image);
      iceContainer.add(imageNode);

      // The selection cube is added only after the image node, and only on this image path.
      drawSelectionCubeNode(iceContainer, "Elevation Selection");
   }

   @Override
   public void drawSelectionCubeNode(Ice2DContainer iceContainer, String selectionLayerName)
   {
      // Each call replaces the inherited selectionCubeNode reference and sizes the cube to the
      // inherited boundingCube.
      selectionCubeNode = new Ice2DCubeNode(selectionLayerName,
         this, getEntWorldSpaceMatrix());
      iceContainer.add(selectionCubeNode);
      selectionCubeNode.setColor(Color.RED);
      selectionCubeNode.setSize(boundingCube);
      selectionCubeNode.setSelectable(true);
   }

   protected String getElevationImageLayerName()
   {
      return "Elevation Face Plates";
   }

   private void setupNamedScales()
   {
      addNamedScale("SVG_ELEV_SCL", new Vector3f());
   }

   protected void calculateNamedScales()
   {
      super.calculateNamedScales();
      // The scale takes the entity's dimensions directly, e.g. dimensions 3 by 5 by 0.25 set the
      // vector to (3, 5, 0.25).
      getNamedScaleLocal("SVG_ELEV_SCL").set(getXDimension(), getYDimension(), getZDimension());
   }

   @Override
   public void destroy2DElevation()
   {
      super.destroy2DElevation();

      // The null check lets this run before any draw or twice in a row; clearing the field makes a
      // repeat call do nothing here.
      if (imageNode != null)
      {
         imageNode.removeFromParent();
         imageNode = null;
      }
   }

   @Override
   public boolean isElectricalComponent()
   {
      return true;
   }

   @Override
   @SuppressWarnings({"unchecked"})
   public void populateCompareNode(Class filterClass, CompareNode parent)
   {
      // The "Class" entry is added before the inherited compare values.
      populateExtraCompareNode(parent);
      super.populateCompareNode(filterClass, parent);
   }


   public void populateExtraCompareNode(CompareNode parent)
   {
      parent.addCompareValue("Class", this.getClass().getSimpleName());
   }

   public Outlet getMyOutlet(DeviceBox deviceBox)
   {
      Outlet outlet;
      // Searches the Outlet children of the device box and returns the first whose base point lies
      // within 1e-3 of this faceplate's base point; an empty list or no match gives null.
      List<Outlet> list = deviceBox.getChildrenByClass(Outlet.class, false, true);

      for (Outlet outlet1 : list)
      {
         outlet = outlet1;

         if (MathUtilities.isSamePoint(outlet.getBasePoint3f(), getBasePoint3f(), 1e-3f))
         {
            return outlet;
         }
      }

      return null;
   }

   public boolean isStainlessSteel()
   {
      // An absent attribute defaults to "No"; only "Yes" in any letter case counts, so "yes" is
      // true while "true" is false.
      return "Yes".equalsIgnoreCase(getAttributeValueAsString(GenericElectricalConstants.STAINLESS_STEEL, "No"));
   }
}
