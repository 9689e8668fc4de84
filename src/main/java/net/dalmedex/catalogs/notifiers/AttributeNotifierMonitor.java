/*
 * Holds the notifier icons of one catalog part and drives them as a group. add loads the image
 * through the image pool and registers an item only if the image is found. draw2D walks the items
 * in the order they were added, draws those whose trigger matches, and destroys the rest. The
 * remaining methods forward the same call to every item.
 */
package net.dalmedex.catalogs.notifiers;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

import org.apache.log4j.Logger;

public class AttributeNotifierMonitor
{
   private BasicCatalogPart catalogPart;

   private ArrayList<AttributeNotifierItem> notifierList = new ArrayList<AttributeNotifierItem>();

   private static Logger logger = Logger.getLogger(AttributeNotifierMonitor.class);

   public AttributeNotifierMonitor(BasicCatalogPart catalogPart)
   {
      this.catalogPart = catalogPart;
   }

   public void add(String linkAttribute, String triggerValue, String imagePath)
   {
      BufferedImage image = null;
      image = loadImage(imagePath);
      // When the image is missing, the notifier is only logged and never added, so it is never
      // drawn.
      if(image == null)
      {
         logger.info("Cannot find notifier image file. Associated notifiers will not be used: " + imagePath);
      }else
      {         
         notifierList.add(new AttributeNotifierItem(catalogPart, linkAttribute, image, triggerValue));
      }
   }

   private BufferedImage loadImage(String path)
   {
      BufferedImage bi = null;
      try
      {
         bi = ImagePool.getImagePool().getImage(path, true);
      }catch (IOException e)
      {
         // The IOException is logged and null is returned, which add treats as a missing image.
         logger.error(e.getMessage() , e);
      }
      return bi;
   }

   public void draw2D(Ice2DContainer container)
   {
      // Counts only drawn items, so icons pack without gaps; if the first of three items does not
      // match, the other two get indexes 0 and 1.
      int index = 0;
      for(Iterator<AttributeNotifierItem> i =notifierList.iterator(); i.hasNext();)
      {
         AttributeNotifierItem ani = i.next();
         if(ani.shouldDraw())
         {
            ani.draw(container, index);
            index++;
         }else
         {
            // Removes the node of a notifier that no longer matches, so its stale icon disappears.
            ani.destroy();
         }
      }
   }

   public void setPseudoTranslateMatrixOn2DNodes(Matrix4f pMatrix)
   {
      for(Iterator<AttributeNotifierItem> i =notifierList.iterator(); i.hasNext();)
      {
         AttributeNotifierItem ani = i.next();
         ani.setPseudoTranslateMatrixOn2DNodes(pMatrix);
      }
   }

   /**
    * Items stay in the list, so a later draw2D recreates their nodes.
    */
   public void destroyNotifierItems()
   {
      for(Iterator<AttributeNotifierItem> i =notifierList.iterator(); i.hasNext();)
      {
         AttributeNotifierItem ani = i.next();
         ani.destroy();
      }
   }

   public void cutFromTree2D()
   {
      for(Iterator<AttributeNotifierItem> i =notifierList.iterator(); i.hasNext();)
      {
         AttributeNotifierItem ani = i.next();
         ani.cutFromTree2D();
      }
   }

}
