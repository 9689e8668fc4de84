/*
 * Supplies the material for an accessory, letting attributes override two inherited outputs. A
 * custom finish image, when it resolves to a file, replaces the inherited finish texture. When
 * UseCustomColor is true, the tint channels come from the Color attribute instead of the inherited
 * tint.
 */
package com.dalmedex.icebox.icecore.kingmaker.entity;

import com.dalmedex.icebox.icecore.vfs.IceResourceManager;
import com.dalmedex.vfs.exceptions.ResourceNotFoundException;
import com.dalmedex.vfs.exceptions.ResourceRetrievalException;

import java.awt.Color;
import java.io.File;

import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.ConversionUtilities;

import org.openmali.vecmath2.Colorf;

public class RobustAccessoryMaterialEntity extends MaterialEntity {
   public static final String ACCESSORY_USE_CUSTOM_COLOR = "UseCustomColor";

   public RobustAccessoryMaterialEntity(TypeObject type) {
      this("RobustAccessoryMaterialEntity", type);
   }

   public RobustAccessoryMaterialEntity(String id, TypeObject type) {
      this(id, type, type.getDefaultOption());
   }

   public RobustAccessoryMaterialEntity(String id, TypeObject type, OptionObject parentOption) {
      super(id, type, parentOption);
   }

   public RobustAccessoryMaterialEntity clone() {
      return this.buildClone(new RobustAccessoryMaterialEntity(this.getId(), this.currentType, this.currentOption));
   }

   public RobustAccessoryMaterialEntity buildClone(RobustAccessoryMaterialEntity entity) {
      super.buildClone(entity);
      return entity;
   }

   protected File getFinishTextureFile() {
      File finishTexture;
      // The custom image is tried only when the current option defines this attribute and its
      // value is non-null.
      if(this.getCurrentOption().getAttributeObject("RobustAccessoryCustomFinishImage") != null) {
         String finishTextureFile = this.getAttributeValueAsString("RobustAccessoryCustomFinishImage", (String)null);
         if(finishTextureFile != null) {
            try {
               finishTexture = IceResourceManager.convertVirtualFileToLegacy(IceResourceManager.getFileResource(finishTextureFile));
               return finishTexture;
            } catch (ResourceRetrievalException retrievalException) {
               // A failed retrieval or a missing resource is ignored here, and the code falls
               // through to the inherited texture.
               ;
            } catch (ResourceNotFoundException notFoundException) {
               ;
            }
         }
      }

      finishTexture = super.getFinishTextureFile();
      return finishTexture;
   }

   protected boolean useCustomRBGColor() {
      // This is false when the attribute is absent, so the inherited tint stays in use.
      return this.getAttributeValueAsBoolean("UseCustomColor", false);
   }

   protected Colorf getCustomColorf() {
      // The Color string defaults to 255,255,255 when unset and is turned into a Colorf from the
      // parsed Color.
      Color customColor = ConversionUtilities.stringToColor(this.getAttributeValueAsString("Color", "255,255,255"));
      Colorf customColorf = new Colorf(customColor);
      return customColorf;
   }

   public String getTintColorR() {
      // Each channel getter reparses the Color attribute and returns the Colorf component as a
      // float string.
      return this.useCustomRBGColor()?Float.toString(this.getCustomColorf().getRed()):super.getTintColorR();
   }

   public String getTintColorG() {
      return this.useCustomRBGColor()?Float.toString(this.getCustomColorf().getGreen()):super.getTintColorG();
   }

   public String getTintColorB() {
      return this.useCustomRBGColor()?Float.toString(this.getCustomColorf().getBlue()):super.getTintColorB();
   }
}
