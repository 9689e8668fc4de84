/*
 * Keeps a catalog part's customization properties as attributes on the part's entity. Parts
 * flagged non-visible get no 2D, 3D or lighting editor attributes and none of the creation-map
 * attributes. The first call to setCustom records a KingMaker_Customized flag and the part's
 * bounding-box corners as comma-separated text, which getOriginalBounds parses back.
 * removeCustomization deletes these together with the creation-map attributes, so a later
 * setCustom records fresh bounds. resetCustomization runs the base reset, then removal, then
 * enabling again.
 */
package com.dalmedex.icebox.icecore.kingmaker.entity;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

import org.openmali.vecmath2.Point3f;

public class CatalogPartKingMakerCustomPropertiesAspect extends BaseKingMakerCustomPropertiesAspect
{
   private BasicCatalogPart catalogPart;


   public CatalogPartKingMakerCustomPropertiesAspect(BasicCatalogPart catalogPart)
   {
      super(catalogPart);
      this.catalogPart = catalogPart;
   }


   @Override
   public List<String> get2DEditorAttributes()
   {
      // Null, not an empty list, means no editor attributes for a non-visible part; the 3D and
      // lighting getters do the same.
      if (catalogPart.isNonVisible())
      {
         return null;
      }
      return super.get2DEditorAttributes();
   }


   @Override
   public List<String> get3DEditorAttributes()
   {
      if (catalogPart.isNonVisible())
      {
         return null;
      }
      return super.get3DEditorAttributes();
   }


   @Override
   public List<String> getLightingAttributes()
   {
      if (catalogPart.isNonVisible())
      {
         return null;
      }
      return super.getLightingAttributes();
   }


   @Override
   public void enableCustomization()
   {
      super.enableCustomization();

      IceAttributesProvisoryAspect attrAsp = getIceEntity().getAspect(IceAttributesProvisoryAspect.class);
      if (!catalogPart.isNonVisible())
      {
         HashMap<String, String> keyweights = getAttributeCreationMap();
         Set<String> keys = keyweights.keySet();
         for (String key : keys)
         {
            // Each attribute is created with its value from the creation map as the initial value.
            attrAsp.createAttribute(key, keyweights.get(key), false, false);
         }
      }
   }


   @Override
   public void removeCustomization()
   {
      // The 2D representation is destroyed first. Every attribute that enableCustomization can
      // create is then removed, whether or not the part is visible.
      destroy2D();
      IceAttributesProvisoryAspect attrAsp = getIceEntity().getAspect(IceAttributesProvisoryAspect.class);

      Set<String> keys = getAttributeCreationMap().keySet();
      for (String key : keys)
      {
         attrAsp.getAttributeMap().remove(key);
      }

      // Dropping the flag makes setCustom treat the part as uncustomized again, so its next call
      // records fresh bounds.
      attrAsp.getAttributeMap().remove("KingMaker_Customized");
      attrAsp.getAttributeMap().remove("KingMaker_OriginalLowerBounds");
      attrAsp.getAttributeMap().remove("KingMaker_OriginalUpperBounds");

   }


   @Override
   public boolean isCustomized()
   {
      IceAttributesProvisoryAspect attrAsp = getIceEntity().getAspect(IceAttributesProvisoryAspect.class);
      boolean customized = attrAsp.booleanValue("KingMaker_Customized");
      return customized;
   }


   @Override
   public Collection<PossibleValue> getAttributePossibleValues(String key)
   {
      if (key.equals("KingMaker_2DRepresentation"))
      {
         // The four choices are offered only for the 2D representation key and only while the 3D
         // representation is Original; every other case returns null.
         if (useOriginal3D())
         {
            ArrayList<PossibleValue> list = new ArrayList<PossibleValue>();
            list.add(new PossibleValue("None"));
            list.add(new PossibleValue("Box"));
            list.add(new PossibleValue("File"));
            list.add(new PossibleValue("Original"));
            return list;
         }
      }
      return null;
   }


   public boolean useOriginal3D()
   {
      return get3DRepresentation().equals("Original");
   }


   public boolean useOriginal2D()
   {
      return get2DRepresentation().equals("Original");
   }


   @Override
   public boolean canBeReset()
   {
      return true;
   }


   @Override
   public void resetCustomization()
   {
      super.resetCustomization();
      removeCustomization();
      enableCustomization();
   }


   public void setCustom()
   {
      IceAttributesProvisoryAspect attrAsp = getIceEntity().getAspect(IceAttributesProvisoryAspect.class);

      // A missing flag reads as "false", so the bounds are recorded only on the first call. Later
      // calls change nothing until removeCustomization drops the flag.
      String originalBounds = attrAsp.stringValue("KingMaker_Customized", "false");
      if (originalBounds.equals("false"))
      {
         // record the original bounds the first time the part is customized
         attrAsp.createAttribute("KingMaker_Customized", "true", false, false);

         IceEntity iceEntity = getIceEntity();
         // A non-transformable entity gets only the flag, so getOriginalBounds later returns null
         // for it.
         if (iceEntity instanceof TransformableEntity)
         {
            TransformableEntity transformableEntity = (TransformableEntity) iceEntity;
            BoundingCube boundingCube = transformableEntity.getBoundingCube();
            Point3f lower = boundingCube.getLower();
            Point3f upper = boundingCube.getUpper();

            // Each corner is stored as "x,y,z" text; for example, a lower corner of (1.5, 0, 2)
            // becomes "1.5,0.0,2.0".
            attrAsp.createAttribute("KingMaker_OriginalLowerBounds",
                  lower.getX() + "," + lower.getY() + "," + lower.getZ(), false, false);
            attrAsp.createAttribute("KingMaker_OriginalUpperBounds", upper.getX()
                  + "," + upper.getY() + "," + upper.getZ(), false, false);
         }
      }

   }


   /**
    * @return null if no bounds are set
    */
   @Override
   public javax.vecmath.Point3f[] getOriginalBounds()
   {
      IceEntity iceEntity = getIceEntity();
      if (iceEntity instanceof TransformableEntity)
      {
         TransformableEntity transformableEntity = (TransformableEntity) iceEntity;
         IceAttributesProvisoryAspect attrAsp = transformableEntity
               .getAspect(IceAttributesProvisoryAspect.class);
         String lowerBoundsStr = attrAsp
               .stringValue("KingMaker_OriginalLowerBounds");
         String upperBoundsStr = attrAsp
               .stringValue("KingMaker_OriginalUpperBounds");

         if (lowerBoundsStr != null && upperBoundsStr != null)
         {
            // Parts 0 to 2 of each split are read as x, y and z, reversing the format written by
            // setCustom. The result uses javax.vecmath points while the bounding cube uses a
            // different Point3f type, which is why the full names are written out.
            String[] lowerArray = lowerBoundsStr.split(",");
            String[] upperArray = upperBoundsStr.split(",");

            javax.vecmath.Point3f lowerPoint = new javax.vecmath.Point3f(Float.parseFloat(lowerArray[0]),
                  Float.parseFloat(lowerArray[1]), Float.parseFloat(lowerArray[2]));
            javax.vecmath.Point3f upperPoint = new javax.vecmath.Point3f(Float.parseFloat(upperArray[0]),
                  Float.parseFloat(upperArray[1]), Float.parseFloat(upperArray[2]));

            return new javax.vecmath.Point3f[]
            { lowerPoint, upperPoint };
         }
      }
      return null;
   }


   /**
    * @return null if the original 2D representation is used, otherwise the custom file path or the block name.
    */
   public String get2DCadBlockPathAndFile()
   {
      if (!get2DRepresentation().equals("Original"))
      {
         // A custom DWG/DXF resource takes precedence and its absolute path is returned; with none
         // set, the block name is returned instead.
         IceResource iceResource = getCustom2DDWGDXFFile();
         if (iceResource != null)
         {
            return iceResource.getFile().getAbsolutePath();

         }
         else
         {
            return getBlockName();
         }
      }
      else
      {
         return null;
      }
   }
}
