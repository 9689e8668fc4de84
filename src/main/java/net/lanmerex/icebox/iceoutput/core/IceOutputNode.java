package net.lanmerex.icebox.iceoutput.core;

import java.awt.Graphics2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.DXFUtilities.DXFBref;
import net.lanmerex.icelib.main.DXFUtilities.DXFObject;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class IceOutputNode implements QTreeUserObject
{
   /**
    * Screen space size threshold, bounds smaller than this are culled from painting
    */
   public static float SCREEN_LOD_LINE_SIZE_TRESHOLD = 1f;

   /**
    * Tolerance for how much bounds need to be away from the view before an object is excluded
    */
   public static final float BOUNDS_INTERSECT_THRESHOLD = 0.2f;

   /**
    * Overlap tolerance used when checking whether two rects intersect
    */
   public static final float BOUNDS_FUZZ = 0.2f;

   /**
    * Child list for this object, may be null
    */
   protected ArrayList<IceOutputNode> children = null; // only instantiated as needed

   /**
    * Entity this output was made from, may be null
    */
   protected Paintable iceEntity = null;

   /**
    * Reference to the parent of this node, or null if this is the base of a tree
    */
   protected IceOutputNode parent = null;

   /**
    * Index of this node in its parent's child list, -1 if it has none
    */
   protected int index = -1;

   /**
    * World space matrix for this object
    */
   protected Matrix4f entWSMtrx = null;

   /**
    * Rect quad for bounds checking
    */
   protected float[] bounds = null;

   /**
    * Set to true if the node should always be considered visible by the paint routine
    */
   private boolean visible = false;

   /**
    * Lock for concurrent access
    */
   private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

   /**
    * Concurrency write lock
    */
   private ReentrantReadWriteLock.WriteLock wLock = rwLock.writeLock();

   /**
    * DXF layer name this object should be written to, or null
    */
   protected String dxfLayer = null;

   /**
    * Only read by didPaint; nothing in this class sets it to true.
    */
   private boolean painted = false;

   /**
    * @param ent entity this output is made from, may be null
    */
   public IceOutputNode(Paintable ent)
   {
      iceEntity = ent;
   }

   /**
    * Force this node to be considered visible regardless of its bounds
    */
   public void setVisible(boolean vis)
   {
      visible = vis;
   }

   /**
    * The new child's index is its position in the list. Only addChild and removeChild take the
    * write lock.
    */
   public void addChild(IceOutputNode newChild)
   {
      wLock.lock();
      if (children == null)
      {
         children = new ArrayList<IceOutputNode>();
      }
      children.add(newChild);
      newChild.setParent(this);
      newChild.setIndex(children.size() - 1);
      wLock.unlock();
   }

   /**
    * This relies on the child's stored index still matching its position in this node's list.
    */
   public void removeChild(IceOutputNode child)
   {
      removeChild(child.getIndex());
   }

   public void removeChild(int index)
   {
      IceOutputNode kid;
      wLock.lock();
      try
      {
         // detach the removed child
         kid = children.remove(index);
         kid.setParent(null);
         kid.setIndex(-1);
         for (int i = index; i < children.size(); ++i)
         {
            children.get(i).setIndex(i);
         }
      }
      finally
      {
         wLock.unlock();
      }
   }

   public void setParent(IceOutputNode parent)
   {
      this.parent = parent;
   }

   public IceOutputNode getParent()
   {
      return parent;
   }

   public int getIndex()
   {
      return index;
   }

   public void setIndex(int newIndx)
   {
      index = newIndx;
   }

   /**
    * Paint the children of this node to the Java2D graphics context
    * @param g The Java2D graphics context
    * @param trans The transform that takes the coords into screen space
    * @param isDXFTransform Whether painting is part of a DXF export
    * @param clipRect The clip rectangle for the Java2D Graphics context.
    */
   public void paint(Graphics2D g, Transform3D trans, boolean isDXFTransform, float[] clipRect)
   {
      // SKIP THIS FOR DXF
      if (!isDXFTransform)
      {
         if (children != null)
         {
            for (int i = 0; i < children.size(); ++i)
            {
               children.get(i).paint(g, trans, isDXFTransform, clipRect);
            }
         }
      }
   }

   public void writeDXFLayer(BufferedWriter dxfOutStr) throws IOException
   {
      if (children != null)
      {
         for (int i = 0; i < children.size(); ++i)
         {
            children.get(i).writeDXFLayer(dxfOutStr);
         }
      }
   }

   /**
    * The number of LAYER records that writeDXFLayer writes: one for each layer node, found the way
    * writeDXFLayer walks the tree (a layer node writes itself, not its children).
    */
   public int countDXFLayers()
   {
      int count = 0;
      if (children != null)
      {
         for (int i = 0; i < children.size(); ++i)
         {
            count += children.get(i) instanceof IceOutputLayerNode ? 1 : children.get(i).countDXFLayers();
         }
      }
      return count;
   }

   /**
    * Depth-first. Subclasses write their own entity first, then call this to write their children.
    */
   public void writeDXFEntity(BufferedWriter dxfOutStr) throws IOException
   {
      if (children != null)
      {
         for (int i = 0; i < children.size(); ++i)
         {
            children.get(i).writeDXFEntity(dxfOutStr);
         }
      }
   }

   /**
    * @param clipRect
    * @param trans
    * @return true if the bounds rect intersects with the passed in rect and is not culled by
    * screen space size, or if the node is forced visible
    */
   public boolean isVisible(float[] clipRect, Transform3D trans)
   {
      return (boundRectIntersects(clipRect) && !isBoundSizeCulled(trans)) || visible;
   }

   /**
    * Check the screen space length of the diagonal of the bounding rectangle
    * @param trans
    * @return true if this rect should be ruled out for being < the size culling threshold in screen
    * space
    */
   protected boolean isBoundSizeCulled(Transform3D trans)
   {
      // The diagonal is measured between the min and max corners after the transform. Under 1
      // unit, the default threshold, the node is culled.
      float dist = 0;
      Point3f o, opp;
      if (bounds != null)
      {
         o = new Point3f(bounds[0], bounds[1], 0);
         opp = new Point3f(bounds[2], bounds[3], 0);
         trans.transform(o);
         trans.transform(opp);
         dist = o.distance(opp);
         if (dist < IceOutputNode.SCREEN_LOD_LINE_SIZE_TRESHOLD)
         {
            return true;
         }
      }
      return false;
   }

   /**
    * @param clipRect
    * @return true if the bounds rect intersects with the view rect passed in, or there are no bounds
    */
   private boolean boundRectIntersects(float[] clipRect)
   {
      if (bounds == null)
      {
         return true;
      }
      return IceOutputNode.rectsIntersect(bounds, clipRect);
   }

   /**
    * Check if 2 float coord rects intersect.
    * @param rect1 rect of the form (minX, minY, maxX, maxY)
    * @param rect2 rect of the form (minX, minY, maxX, maxY)
    * @return true if they intersect, false if they don't or either is null
    */
   public static boolean rectsIntersect(float[] rect1, float[] rect2)
   {
      if (rect1 == null || rect2 == null)
      {
         return false;
      }
      float rect2Width;
      float rect2Height;
      float r1LeftToR2Left;
      float r1LeftToR2Right;
      float r1RightToR2Left;
      float r1RightToR2Right;
      float r1BottomToR2Bottom;
      float r1BottomToR2Top;
      float r1TopToR2Bottom;
      float r1TopToR2Top;
      float rect1Width;
      float rect1Height;
      float r2LeftToR1Left;
      float r2LeftToR1Right;
      float r2RightToR1Left;
      float r2RightToR1Right;
      float r2BottomToR1Bottom;
      float r2BottomToR1Top;
      float r2TopToR1Bottom;
      float r2TopToR1Top;
      // Widths and distances are absolute, so corner order does not matter.
      rect2Width = Math.abs(rect2[2] - rect2[0]);
      rect2Height = Math.abs(rect2[3] - rect2[1]);
      r1LeftToR2Left = Math.abs(rect1[0] - rect2[0]);
      r1LeftToR2Right = Math.abs(rect1[0] - rect2[2]);
      r1RightToR2Left = Math.abs(rect1[2] - rect2[0]);
      r1RightToR2Right = Math.abs(rect1[2] - rect2[2]);
      r1BottomToR2Bottom = Math.abs(rect1[1] - rect2[1]);
      r1BottomToR2Top = Math.abs(rect1[1] - rect2[3]);
      r1TopToR2Bottom = Math.abs(rect1[3] - rect2[1]);
      r1TopToR2Top = Math.abs(rect1[3] - rect2[3]);
      rect1Width = Math.abs(rect1[2] - rect1[0]);
      rect1Height = Math.abs(rect1[3] - rect1[1]);
      r2LeftToR1Left = Math.abs(rect2[0] - rect1[0]);
      r2LeftToR1Right = Math.abs(rect2[0] - rect1[2]);
      r2RightToR1Left = Math.abs(rect2[2] - rect1[0]);
      r2RightToR1Right = Math.abs(rect2[2] - rect1[2]);
      r2BottomToR1Bottom = Math.abs(rect2[1] - rect1[1]);
      r2BottomToR1Top = Math.abs(rect2[1] - rect1[3]);
      r2TopToR1Bottom = Math.abs(rect2[3] - rect1[1]);
      r2TopToR1Top = Math.abs(rect2[3] - rect1[3]);
      // reject if every edge of each rect lies outside the other's extent horizontally, or
      // vertically, by more than the FUZZ
      if ((r1LeftToR2Left + r1LeftToR2Right - rect2Width > BOUNDS_FUZZ)
            && (r1RightToR2Left + r1RightToR2Right - rect2Width > BOUNDS_FUZZ)
            && (r2LeftToR1Left + r2LeftToR1Right - rect1Width > BOUNDS_FUZZ)
            && (r2RightToR1Left + r2RightToR1Right - rect1Width > BOUNDS_FUZZ)
            || (r1BottomToR2Bottom + r1BottomToR2Top - rect2Height > BOUNDS_FUZZ)
            && (r1TopToR2Bottom + r1TopToR2Top - rect2Height > BOUNDS_FUZZ)
            && (r2BottomToR1Bottom + r2BottomToR1Top - rect1Height > BOUNDS_FUZZ)
            && (r2TopToR1Bottom + r2TopToR1Top - rect1Height > BOUNDS_FUZZ))
      {
         // bounding boxes don't touch
         return false;
      }
      // else they do intersect (or overlap bounds)
      return true;
   }

   public float[] getBounds()
   {
      return bounds;
   }

   /**
    * Returns the nearest layer node ancestor; the node itself is not checked.
    */
   public IceOutputLayerNode getLayer()
   {
      IceOutputNode testNode = getParent();
      while (testNode != null)
      {
         if (testNode instanceof IceOutputLayerNode)
         {
            return (IceOutputLayerNode) testNode;
         }
         testNode = testNode.getParent();
      }
      return null; // no layer node above this one
   }

   public String getLayerId()
   {
      if (getLayer() != null)
      {
         return getLayer().getId();
      }
      // "0" is the default DXF layer name.
      return "0";
   }

   public void resolveCollision(IceOutputNode incoming)
   {
   }

   public boolean isBref()
   {
      return false;
   }

   public boolean isDeleted()
   {
      return false;
   }

   /**
    * Set the DXF layer that this object should be written to
    * @param layer name of the DXF layer to write this output to.
    */
   public void setDXFLayer(String layer)
   {
      dxfLayer = layer;
   }

   public String toString()
   {
      String retStr = "Node Class: " + this.getClass().getName();
      retStr += "\nEntity: " + iceEntity;
      return retStr;
   }

   public boolean shouldPaintInDXF()
   {
      return false;
   }

   /**
    * Base no-op overloads; subclasses that handle block references override them.
    */
   public void paint(Graphics2D g, Transform3D trans, Matrix4f bbPalletMtrx, ArrayList<DXFBref> bref)
   {
   }

   public void paint(Graphics2D g, Transform3D trans, ArrayList<DXFObject> bref)
   {
   }

   public boolean didPaint()
   {
      return painted;
   }

   protected void setPainted(boolean val)
   {
      painted = val;
   }

}
