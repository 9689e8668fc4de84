/*
 * Adds per-axis scaling to a transformable trigger user. Current sizes are kept in the
 * Scalable_Width, Scalable_Depth and Scalable_Height attributes and are clamped on every read and
 * write. Each axis scale is the current size divided by the current option's static X, Y or Z
 * dimension. The Scale_From_Parent attribute chooses the mode: "Alone" takes the dimensions from
 * this item's own size attributes, while any other value derives them from a
 * ScalableTransformableTriggerUser parent's scales. Named points and named scales are rescaled by
 * the same factors, and the mode is persisted as scaleSystem.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Moveable3D;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;

public class ScalableTransformableTriggerUser extends TransformableTriggerUser implements ScalableQuoteReporter, Moveable3D {
   /**
    * The mode value under which dimensions come from this item's own size attributes.
    */
   private static final String SCALE_INDIVIDUALLY = "Alone";
   /**
    * The mode value under which dimensions follow a parent's scales. It is also the default.
    */
   private static final String SCALE_FROM_PARENT = "As part of group";
   /**
    * This field is copied into the Scale_From_Parent attribute when the on-the-fly attributes are
    * added. calculateDimensions and showOnTheFlyScales read that attribute, not this field.
    */
   private String scalableType;

   /**
    * setupNamedPoints and setupNamedScales are overridable, and they run after the superclass
    * constructor has finished.
    */
   public ScalableTransformableTriggerUser(String id, TypeObject startingType, OptionObject startingOption) {
      super(id, startingType, startingOption);
      this.scalableType = "As part of group";
      this.setupNamedPoints();
      this.setupNamedScales();
   }

   public ScalableTransformableTriggerUser buildClone(ScalableTransformableTriggerUser clone) {
      this.transferScalablesToClone(clone);
      super.buildClone(clone);
      return clone;
   }

   public Object clone() {
      ScalableTransformableTriggerUser clone = new ScalableTransformableTriggerUser(this.getId(), this.currentType, this.currentOption);
      this.transferScalablesToClone(clone);
      return this.buildClone(clone);
   }

   /**
    * Each setter clamps the value against the clone's own limits and writes it into the clone's
    * size attribute.
    */
   private void transferScalablesToClone(ScalableTransformableTriggerUser clone) {
      clone.setCurrentWidth(this.getCurrentWidth());
      clone.setCurrentDepth(this.getCurrentDepth());
      clone.setCurrentHeight(this.getCurrentHeight());
      clone.setScalableType(this.getScalableType());
   }

   public EntityObject frameClone(EntityObject oClone) {
      ScalableTransformableTriggerUser clone = new ScalableTransformableTriggerUser(this.getId(), this.currentType, this.currentOption);
      this.transferScalablesToClone(clone);
      return this.buildFrameClone(clone, oClone);
   }

   public EntityObject buildFrameClone(ScalableTransformableTriggerUser clone, EntityObject oClone) {
      this.transferScalablesToClone(clone);
      super.buildFrameClone(clone, oClone);
      return clone;
   }

   /**
    * Order matters: the mode and any typed size are stored before the superclass applies the edit.
    */
   public void applyChangesFromEditor(String attributeName, PossibleValue pVal, Collection<PossibleValue> newValues, Collection<String> valueNamesToRemove, String orderString) {
      this.handleScaleTypeChange(attributeName, pVal);
      this.setCurrentDimensions(attributeName, pVal);
      super.applyChangesFromEditor(attributeName, pVal, newValues, valueNamesToRemove, orderString);
   }

   /**
    * The value text is parsed as a float, so non-numeric text throws NumberFormatException. A
    * successful size edit flags the children as modified.
    */
   private void setCurrentDimensions(String attributeName, PossibleValue pVal) {
      boolean setSize = false;
      if (attributeName.equals("Scalable_Depth")) {
         this.setCurrentDepth(Float.parseFloat(pVal.getValue()));
         setSize = true;
      } else if (attributeName.equals("Scalable_Height")) {
         this.setCurrentHeight(Float.parseFloat(pVal.getValue()));
         setSize = true;
      } else if (attributeName.equals("Scalable_Width")) {
         this.setCurrentWidth(Float.parseFloat(pVal.getValue()));
         setSize = true;
      }

      if (setSize) {
         this.setChildrenModified(true);
      }

   }

   /**
    * In group mode, children are flagged on every editor change, not only when the mode itself
    * changes.
    */
   private void handleScaleTypeChange(String attributeName, PossibleValue pVal) {
      if ("Scale_From_Parent".equals(attributeName)) {
         this.scalableType = pVal.getValue();
      }

      if (this.scalableType.equals("As part of group")) {
         this.setChildrenModified(true);
      }

   }

   /**
    * Scale_From_Parent is added first, seeded from scalableType, so showOnTheFlyScales sees the
    * new value. The size attributes are added only in Alone mode, each seeded with the current
    * dimension formatted by df2.
    */
   public void addOnTheFlyAttribute() {
      super.addOnTheFlyAttribute();
      if (this.canBeScaledAtAll()) {
         this.addScaleSystemAttributeOnTheFly();
         if (this.showOnTheFlyScales()) {
            this.addWidthScaleAttributeOnTheFly();
            this.addDepthScaleAttributeOnTheFly();
            this.addHeightScaleAttributeOnTheFly();
         }
      }

   }

   private void addHeightScaleAttributeOnTheFly() {
      if (this.canScaleHeight()) {
         this.createNewAttribute("Scalable_Height", MathUtilities.df2.format((double)this.getZDimension()));
      }

   }

   private void addDepthScaleAttributeOnTheFly() {
      if (this.canScaleDepth()) {
         this.createNewAttribute("Scalable_Depth", MathUtilities.df2.format((double)this.getYDimension()));
      }

   }

   private void addWidthScaleAttributeOnTheFly() {
      if (this.canScaleWidth()) {
         this.createNewAttribute("Scalable_Width", MathUtilities.df2.format((double)this.getXDimension()));
      }

   }

   private void addScaleSystemAttributeOnTheFly() {
      this.createNewAttribute("Scale_From_Parent", this.scalableType);
   }

   /**
    * The size attributes are listed only in Alone mode and only for axes allowed to scale. The
    * mode attribute is listed whenever scaling is allowed at all.
    */
   public void getOnTheFlyAttributes(Collection<Attribute> attrs) {
      super.getOnTheFlyAttributes(attrs);
      if (this.canBeScaledAtAll()) {
         if (this.showOnTheFlyScales()) {
            if (this.canScaleWidth()) {
               attrs.add(this.getAttributeObject("Scalable_Width"));
            }

            if (this.canScaleDepth()) {
               attrs.add(this.getAttributeObject("Scalable_Depth"));
            }

            if (this.canScaleHeight()) {
               attrs.add(this.getAttributeObject("Scalable_Height"));
            }
         }

         attrs.add(this.getAttributeObject("Scale_From_Parent"));
      }
   }

   protected boolean showOnTheFlyScales() {
      return "Alone".equals(this.getAttributeValueAsString("Scale_From_Parent"));
   }

   protected boolean canBeScaledAtAll() {
      return true;
   }

   /**
    * Whatever the superclass computed is then overwritten, either from this item's own sizes
    * (Alone) or from the parent's scales.
    */
   protected void calculateDimensions() {
      super.calculateDimensions();
      if ("Alone".equals(this.getAttributeValueAsString("Scale_From_Parent"))) {
         this.setDimensionsIndividually();
      } else {
         this.calculateDimensionsFromScalableParent();
      }

   }

   protected void setDimensionsIndividually() {
      this.setXDimension(this.getCurrentWidth());
      this.setYDimension(this.getCurrentDepth());
      this.setZDimension(this.getCurrentHeight());
   }

   /**
    * Starts from the option's static sizes. With a parent, each scalable axis is multiplied by the
    * parent's scale on that axis; for example, a static width of 100 and a parent width scale of
    * 1.5 give 150. With no parent, the static sizes are used unchanged. In both cases the result
    * is written to the dimension and to the size attribute.
    */
   protected void calculateDimensionsFromScalableParent() {
      float newWidth = this.getOriginalWidth();
      float newDepth = this.getOriginalDepth();
      float newHeight = this.getOriginalHeight();
      ScalableTransformableTriggerUser parent = this.getParent(ScalableTransformableTriggerUser.class);
      if (parent != null) {
         this.setWidthFromParent(newWidth, parent);
         this.setDepthFromParent(newDepth, parent);
         this.setHeightFromParent(newHeight, parent);
      } else {
         this.setXDimension(newWidth);
         this.setCurrentWidth(newWidth);
         this.setYDimension(newDepth);
         this.setCurrentDepth(newDepth);
         this.setZDimension(newHeight);
         this.setCurrentHeight(newHeight);
      }

   }

   /**
    * When Can_Scale_Height forbids scaling, the static height is used as it is.
    */
   protected void setHeightFromParent(float newHeight, ScalableTransformableTriggerUser parent) {
      float newZ = newHeight;
      if (this.canScaleHeight()) {
         newZ = newHeight * parent.getHeightScale();
      }

      this.setZDimension(newZ);
      this.setCurrentHeight(newZ);
   }

   protected void setDepthFromParent(float newDepth, ScalableTransformableTriggerUser parent) {
      float newY = newDepth;
      if (this.canScaleDepth()) {
         newY = newDepth * parent.getDepthScale();
      }

      this.setYDimension(newY);
      this.setCurrentDepth(newY);
   }

   protected void setWidthFromParent(float newWidth, ScalableTransformableTriggerUser parent) {
      float newX = newWidth;
      if (this.canScaleWidth()) {
         newX = newWidth * parent.getWidthScale();
      }

      this.setXDimension(newX);
      this.setCurrentWidth(newX);
   }

   /**
    * Named points found in the option are first reset to the option's stored values, so scaling
    * starts from those values rather than compounding on an already scaled point. Every local
    * named point is then multiplied by this item's own axis scales.
    */
   protected void calculateNamedPoints() {
      super.calculateNamedPoints();
      if (this.shouldScaleNamedPoints()) {
         this.resetDataNamedPointsForScaling();
         Iterator iterator = this.getNamedPointsKeyIterator();

         while(iterator.hasNext()) {
            String s = (String)iterator.next();
            Point3f p = this.getNamedPointLocal(s);
            this.getNamedPointLocal(s).set(this.getScaledPoint(p));
         }
      }

   }

   /**
    * Only keys that also exist locally are reset. The values are copied through a new Point3f, so
    * the option's points are not modified.
    */
   private void resetDataNamedPointsForScaling() {
      OptionObject o = this.getCurrentOption();
      Iterator iterator = o.getNamedPoints().keySet().iterator();

      while(iterator.hasNext()) {
         String s = (String)iterator.next();
         Point3f p = o.getNamedPoint(s);
         if (this.getNamedPointLocal(s) != null) {
            this.getNamedPointLocal(s).set(new Point3f(p));
         }
      }

   }

   /**
    * Acts only when a geometricCenterPoint named point exists, setting it to the local geometric
    * center multiplied by this item's scales.
    */
   protected void calculateGeometricCenter() {
      if (this.getNamedPointLocal("geometricCenterPoint") != null) {
         this.getNamedPointLocal("geometricCenterPoint").set(this.getScaledPoint(this.getGeometricCenterPointLocal()));
      }

   }

   protected void setupNamedPoints() {
   }

   /**
    * Identity scales are added under each key only if it is missing, so existing values are kept.
    */
   protected void setupNamedScales() {
      if (this.getNamedScaleLocal("ASE_SCL") == null) {
         this.addNamedScale("ASE_SCL", new Vector3f(1.0F, 1.0F, 1.0F));
      }

      if (this.getNamedScaleLocal("SVG_SCL") == null) {
         this.addNamedScale("SVG_SCL", new Vector3f(1.0F, 1.0F, 1.0F));
      }

   }

   /**
    * Every named scale is overwritten with this item's width, depth and height scales. A null map
    * leaves them untouched.
    */
   protected void calculateNamedScales() {
      super.calculateNamedScales();
      if (this.shouldScaleNamedPoints()) {
         HashMap scalar = this.getNamedScaleHashMap();
         if (scalar == null) {
            return;
         }

         Iterator iterator = scalar.keySet().iterator();

         while(iterator.hasNext()) {
            String key = (String)iterator.next();
            this.getNamedScaleLocal(key).set(this.getWidthScale(), this.getDepthScale(), this.getHeightScale());
         }
      }

   }

   protected boolean shouldScaleNamedPoints() {
      return true;
   }

   /**
    * The box is centered on the geometric center in x and y, while z runs from 0 up to center z
    * plus half the height. For example, center (10,0,4) with dimensions 20, 6 and 8 gives x 0..20,
    * y -3..3 and z 0..8. A missing center is treated as the origin.
    */
   public void calculateBoundingCube() {
      Point3f pt = this.getGeometricCenterPointLocal();
      if (pt == null) {
         pt = new Point3f();
      }

      float lowX = pt.x - this.getXDimension() * 0.5F;
      float lowY = pt.y - this.getYDimension() * 0.5F;
      float lowZ = 0.0F;
      float highX = pt.x + this.getXDimension() * 0.5F;
      float highY = pt.y + this.getYDimension() * 0.5F;
      float highZ = pt.z + this.getZDimension() * 0.5F;
      this.boundingCube.set(lowX, lowY, lowZ, highX, highY, highZ);
   }

   /**
    * A missing Can_Scale_Width counts as scalable. If the attribute is present, it is cast to
    * BooleanAttribute.
    */
   protected boolean canScaleWidth() {
      Attribute attr = this.getAttributeObject("Can_Scale_Width");
      return attr == null ? true : ((BooleanAttribute)attr).getCurrentValue();
   }

   protected boolean canScaleDepth() {
      Attribute attr = this.getAttributeObject("Can_Scale_Depth");
      return attr == null ? true : ((BooleanAttribute)attr).getCurrentValue();
   }

   protected boolean canScaleHeight() {
      Attribute attr = this.getAttributeObject("Can_Scale_Height");
      return attr == null ? true : ((BooleanAttribute)attr).getCurrentValue();
   }

   /**
    * Returns a new point with each coordinate multiplied by its axis scale, leaving the input
    * unchanged.
    */
   private Point3f getScaledPoint(Point3f pt) {
      Point3f scaled = new Point3f();
      scaled.x = pt.x * this.getWidthScale();
      scaled.y = pt.y * this.getDepthScale();
      scaled.z = pt.z * this.getHeightScale();
      return scaled;
   }

   private float getCurrentUnitValue(float value) {
      if (MeasurementUtility.getCurrentUnitType() == 3) {
         value = MeasurementUtility.inchToMM(value);
      }

      return value;
   }

   /**
    * The ratio of current to static width; for example, 150 over 100 gives 1.5. A static width of
    * 0, which is what a missing attribute gives, makes the float division produce infinity or NaN.
    */
   public float getWidthScale() {
      return this.getCurrentWidth() / this.getOriginalWidth();
   }

   public float getDepthScale() {
      return this.getCurrentDepth() / this.getOriginalDepth();
   }

   public float getHeightScale() {
      return this.getCurrentHeight() / this.getOriginalHeight();
   }

   /**
    * The stored value is clamped before it is returned, so callers only see values within the
    * height limits.
    */
   public float getCurrentHeight() {
      float height = this.getAttributeValueAsFloat("Scalable_Height");
      return this.validateHeight(height);
   }

   public float getCurrentDepth() {
      float depth = this.getAttributeValueAsFloat("Scalable_Depth");
      return this.validateDepth(depth);
   }

   public float getCurrentWidth() {
      float width = this.getAttributeValueAsFloat("Scalable_Width");
      return this.validateWidth(width);
   }

   /**
    * The static width is 0 when there is no current option or the option lacks XDimension_Static.
    */
   public float getOriginalWidth() {
      float originalWidth = 0.0F;
      OptionObject o = this.getCurrentOption();
      if (o != null) {
         if (o.getAttributeObject("XDimension_Static") != null) {
            originalWidth = o.getAttributeValueAsFloat("XDimension_Static");
         }
      }

      return originalWidth;
   }

   public float getOriginalDepth() {
      float originalDepth = 0.0F;
      OptionObject o = this.getCurrentOption();
      if (o != null) {
         if (o.getAttributeObject("YDimension_Static") != null) {
            originalDepth = o.getAttributeValueAsFloat("YDimension_Static");
         }
      }

      return originalDepth;
   }

   public float getOriginalHeight() {
      float originalHeight = 0.0F;
      OptionObject o = this.getCurrentOption();
      if (o != null) {
         if (o.getAttributeObject("ZDimension_Static") != null) {
            originalHeight = o.getAttributeValueAsFloat("ZDimension_Static");
         }
      }

      return originalHeight;
   }

   public String getScalableType() {
      return this.scalableType;
   }

   public void setScalableType(String scalableType) {
      this.scalableType = scalableType;
   }

   /**
    * The mode is written as scaleSystem after the superclass's fields.
    */
   protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException {
      super.writeXMLFields(writer, fileWriter);
      writer.writeTextElement("scaleSystem", this.scalableType);
   }

   /**
    * A missing scaleSystem element falls back to group mode.
    */
   protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode treeNode, PersistentFileManager.FileReader fileReader) {
      super.setFieldInfoFromXML(node, treeNode, fileReader);
      this.scalableType = this.getChildElementValue("scaleSystem", node);
      if (this.scalableType == null) {
         this.scalableType = "As part of group";
      }

   }

   /**
    * The clamped value is written as its float string (for example, 12.5F becomes "12.5") through
    * applyChangesForAttribute.
    */
   public void setCurrentWidth(float currentWidth) {
      currentWidth = this.validateWidth(currentWidth);
      this.applyChangesForAttribute("Scalable_Width", currentWidth + "");
   }

   /**
    * Clamps to the range from getMinimumWidth to getMaximumWidth. With the default full finite
    * float range, only the infinities are changed. NaN passes through because both comparisons are
    * false.
    */
   private float validateWidth(float currentWidth) {
      float minWidth = this.getMinimumWidth();
      float maxWidth = this.getMaximumWidth();
      if (currentWidth < minWidth) {
         currentWidth = minWidth;
      }

      if (currentWidth > maxWidth) {
         currentWidth = maxWidth;
      }

      return currentWidth;
   }

   public void setCurrentDepth(float currentDepth) {
      currentDepth = this.validateDepth(currentDepth);
      this.applyChangesForAttribute("Scalable_Depth", currentDepth + "");
   }

   private float validateDepth(float currentDepth) {
      float minDepth = this.getMinimumDepth();
      float maxDepth = this.getMaximumDepth();
      if (currentDepth < minDepth) {
         currentDepth = minDepth;
      }

      if (currentDepth > maxDepth) {
         currentDepth = maxDepth;
      }

      return currentDepth;
   }

   public void setCurrentHeight(float currentHeight) {
      currentHeight = this.validateHeight(currentHeight);
      this.applyChangesForAttribute("Scalable_Height", currentHeight + "");
   }

   private float validateHeight(float currentHeight) {
      float minHeight = this.getMinimumHeight();
      float maxHeight = this.getMaximumHeight();
      if (currentHeight < minHeight) {
         currentHeight = minHeight;
      }

      if (currentHeight > maxHeight) {
         currentHeight = maxHeight;
      }

      return currentHeight;
   }

   /**
    * The compare values are the clamped current sizes, written as strings.
    */
   public void populateCompareNode(Class clazz, CompareNode cn) {
      super.populateCompareNode(clazz, cn);
      cn.addCompareValue("currentWidth", this.getCurrentWidth() + "");
      cn.addCompareValue("currentDepth", this.getCurrentDepth() + "");
      cn.addCompareValue("currentHeight", this.getCurrentHeight() + "");
   }

   /**
    * By default the limits span the whole finite float range, negatives included. Overriding these
    * methods narrows what the validate methods accept.
    */
   public float getMinimumWidth() {
      return -3.4028235E38F;
   }

   public float getMaximumWidth() {
      return Float.MAX_VALUE;
   }

   public float getMinimumHeight() {
      return -3.4028235E38F;
   }

   public float getMaximumHeight() {
      return Float.MAX_VALUE;
   }

   public float getMinimumDepth() {
      return -3.4028235E38F;
   }

   public float getMaximumDepth() {
      return Float.MAX_VALUE;
   }

   /**
    * By default every axis is shown on quotes.
    */
   public boolean showDepthOnQuote() {
      return true;
   }

   public boolean showWidthOnQuote() {
      return true;
   }

   public boolean showHeightOnQuote() {
      return true;
   }
}
