/*
 * Models an accessory whose size comes from the Scalable_Width, Scalable_Depth and Scalable_Height
 * attributes, against an original size held in the X, Y and Z static dimension attributes. Every
 * named scale is set to the ratio of current to original size, and the bounding cube and geometric
 * center are built from the current size. On solve, a modified entity refreshes its option,
 * validates child types and moves its base point to AccessoryHeight before the inherited solve
 * runs.
 */
package com.dalmedex.icebox.icecore.kingmaker.entity;

import java.util.HashMap;
import java.util.Iterator;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

public class RobustAccessoryEntity extends TransformableEntity {
   public static final String DEFAULT_PARENT_OPTION = "RobustAccessoryItem";
   public static final String CLASS_NAME = "com.dalmedex.icebox.icecore.kingmaker.entity.RobustAccessoryEntity";
   public static final String ROBUST_ACCESSORY_ITEM_TYPE = "RobustAccessoryItemType";

   public RobustAccessoryEntity(TypeObject type) {
      this("RobustAccessoryEntity", type);
   }

   public RobustAccessoryEntity(String id, TypeObject type) {
      this(id, type, type.getDefaultOption());
   }

   public RobustAccessoryEntity(String id, TypeObject type, OptionObject parentOption) {
      super(id, type, parentOption);
      // Runs during construction so that OBJ_SCL exists with unit scale; an existing entry is left
      // as it is.
      this.setupNamedScales();
   }

   public RobustAccessoryEntity clone() {
      return this.buildClone(new RobustAccessoryEntity(this.getId(), this.currentType, this.currentOption));
   }

   public RobustAccessoryEntity buildClone(RobustAccessoryEntity entity) {
      super.buildClone(entity);
      return entity;
   }

   protected void setupNamedScales() {
      if(this.getNamedScaleLocal("OBJ_SCL") == null) {
         this.addNamedScale("OBJ_SCL", new Vector3f(1.0F, 1.0F, 1.0F));
      }

   }

   public void solve() {
      // These three steps run only when the entity is modified, but super.solve runs on every
      // call.
      if(this.isModified()) {
         this.modifyCurrentOption();
         this.validateChildTypes();
         this.setMountHeight(this.getAccessoryHeight());
      }

      super.solve();
   }

   protected void setMountHeight(float height) {
      Point3f basePoint = this.getBasePoint3f();
      // Only z is replaced and x and y are kept; a missing AccessoryHeight gives 0, which leaves
      // the accessory at base level.
      basePoint.z = height;
      this.setBasePoint(basePoint);
   }

   protected float getAccessoryHeight() {
      return this.getAttributeValueAsFloat("AccessoryHeight", 0.0F);
   }

   protected void calculateNamedScales() {
      super.calculateNamedScales();
      HashMap namedScales = this.getNamedScaleHashMap();
      if(namedScales != null) {
         Iterator iterator = namedScales.keySet().iterator();

         // Every named scale is overwritten in place, not only OBJ_SCL, and all of them get the
         // same three ratios.
         while(iterator.hasNext()) {
            String key = (String)iterator.next();
            Vector3f namedScale = this.getNamedScaleLocal(key);
            namedScale.set(this.getWidthScale(), this.getDepthScale(), this.getHeightScale());
         }

      }
   }

   public float getWidthScale() {
      // For example, Scalable_Width 60 over XDimension_Static 40 gives 1.5. This is float
      // division, so a static value of zero yields infinity or NaN instead of an exception.
      return this.getCurrentWidth() / this.getOriginalWidth();
   }

   public float getDepthScale() {
      return this.getCurrentDepth() / this.getOriginalDepth();
   }

   public float getHeightScale() {
      return this.getCurrentHeight() / this.getOriginalHeight();
   }

   public float getCurrentHeight() {
      return this.getAttributeValueAsFloat("Scalable_Height");
   }

   public float getCurrentDepth() {
      return this.getAttributeValueAsFloat("Scalable_Depth");
   }

   public float getCurrentWidth() {
      return this.getAttributeValueAsFloat("Scalable_Width");
   }

   private float getOriginalDepth() {
      return this.getAttributeValueAsFloat("YDimension_Static");
   }

   private float getOriginalWidth() {
      return this.getAttributeValueAsFloat("XDimension_Static");
   }

   private float getOriginalHeight() {
      return this.getAttributeValueAsFloat("ZDimension_Static");
   }

   public void calculateBoundingCube() {
      float boundingCubeDepthMax = 0.0F;
      float boundingCubeWidthMin = 0.0F;
      float boundingCubeHeightMin = 0.0F;
      float boundingCubeWidthMax = this.getCurrentWidth();
      float boundingCubeDepthMin = -this.getCurrentDepth();
      float boundingCubeHeightMax = this.getCurrentHeight();
      // The cube runs from the origin along +x and +z but along -y. For example, 60 by 30 by 20
      // gives (0,-30,0) to (60,0,20).
      this.boundingCube.set(boundingCubeWidthMin, boundingCubeDepthMin, boundingCubeHeightMin, boundingCubeWidthMax, boundingCubeDepthMax, boundingCubeHeightMax);
   }

   protected void calculateNamedPoints() {
      super.calculateNamedPoints();
      // With the same sizes, the center is (30,-15,10), the middle of the cube above.
      this.setNamedPoint("geometricCenterPoint", this.getCurrentWidth() / 2.0F, -this.getCurrentDepth() / 2.0F, this.getCurrentHeight() / 2.0F);
   }
}
