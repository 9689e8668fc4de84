/*
 * Shows a small icon beside a catalog part while one of the part's attributes equals a trigger
 * value, ignoring case. shouldDraw checks the attribute and the part's visibility. draw creates
 * one image node on first use, offsets it from the part's drawing matrix, and adds it to the
 * container only for the main solution. Later draws reuse and move that node. destroy drops the
 * node so that the next draw builds a new one. cutFromTree2D only detaches it.
 */
package net.dalmedex.catalogs.notifiers;

import java.awt.image.BufferedImage;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DImageNode;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

import org.apache.log4j.Logger;

public class AttributeNotifierItem
{
   /**
    * Null until the first draw, and again after destroy.
    */
   private Ice2DImageNode notifierNode;
   private BufferedImage notifierImage;
   /**
    * Created once and reused; draw overwrites its translation on every call.
    */
   private Matrix4f iconTranslationMatrix;
   private static Logger logger = Logger.getLogger(AttributeNotifierItem.class);

   private String linkAttribute;

   private BasicCatalogPart catalogPart;
   private String triggerValue;
   
   public AttributeNotifierItem(BasicCatalogPart catalogPart, String linkAttribute, BufferedImage notifierImage, String triggerValue)
   {
      this.linkAttribute = linkAttribute;
      this.catalogPart = catalogPart;
      this.notifierImage = notifierImage;
      this.triggerValue = triggerValue;
   }

   public boolean shouldDraw()
   {
      String attributeValueAsString = null;
      boolean triggerValueMatched = false;
      attributeValueAsString = catalogPart.getAttributeValueAsString(linkAttribute, null);
      // A null attribute value counts as no match instead of failing.
      if(attributeValueAsString != null && attributeValueAsString.equalsIgnoreCase(triggerValue))
      {
         triggerValueMatched = true;
      }
      // A hidden part never shows its icon, even when the value matches.
      return !catalogPart.isNonVisible() && triggerValueMatched;
   }

   public void draw(Ice2DContainer container, int index)
   {
      if(iconTranslationMatrix == null)
      {
         iconTranslationMatrix = new Matrix4f();
         iconTranslationMatrix.setIdentity();
      }
      //setting dimensions to be 5 X 5 for now

      iconTranslationMatrix.setTranslation(new Vector3f(index*5, -5, 0));
            
      Matrix4f flattenedDrawingMatrix = catalogPart.getFlattenedDrawingMatrix();
      // Post-multiplying applies the icon offset in the part's local frame before the part's own
      // transform.
      flattenedDrawingMatrix.mul(iconTranslationMatrix);
      boolean mainSolution = catalogPart.getSolution().isMainSolution();
      if(notifierNode == null)
      {
         notifierNode = new Ice2DImageNode("Notifications", catalogPart, flattenedDrawingMatrix, notifierImage, 5, 5);
         // The node is still created for a non-main solution, but it is not added to the
         // container.
         if(mainSolution)
         {
            container.add(notifierNode);
         }
      }else
      {
         notifierNode.setMatrix(flattenedDrawingMatrix);
         // Re-adds a node that cutFromTree2D detached, and the containment check avoids adding it
         // twice.
         if(!container.containsNode(notifierNode) && mainSolution)
         {
            container.add(notifierNode);
         }
      }
   }

   public void destroy()
   {
      if (notifierNode != null)
      {
         notifierNode.removeFromParent();
         // Clearing the field makes the next draw build a fresh node.
         notifierNode = null;
      }
   }

   public void cutFromTree2D()
   {
      if (notifierNode != null)
      {
         // The node is kept, so a later draw can re-add it.
         notifierNode.removeFromParent();
      }
   }

   public void setPseudoTranslateMatrixOn2DNodes(Matrix4f pMatrix)
   {
      if (notifierNode != null) notifierNode.setPseudoTranslateMatrix(pMatrix);
   }
}
