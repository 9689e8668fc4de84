/*
 * A Swing tree node that carries an entity together with its solution, category name, sibling
 * level, question text and a category-selected flag, each held in a plain field with a getter and
 * setter. It also adds teardown: destroy first destroys every descendant depth-first through
 * destroyChildren, then detaches itself from its parent through cutFromTree, which asks the parent
 * to remove it. getParentEntity casts its parent to this same class, so every parent must be of
 * this class or null.
 */
package net.lanmerex.icelib.ui.attribute.explorer.tree.entity;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

public class AttributeExplorerEntityObjectWrapper extends DefaultMutableTreeNode
{
   private Solution       solution;
   private String         category;
   private byte           siblingLevel;
   private EntityObject   entity;
   private String         question;
   private boolean        isCategorySelected;

   public AttributeExplorerEntityObjectWrapper(Solution solution,
                                               String category,
                                               byte siblingLevel,
                                               String question,
                                               EntityObject entity,
                                               boolean isCategorySelected)
   {
      super();
      this.solution = solution;
      this.category = category;
      this.siblingLevel = siblingLevel;
      this.entity = entity;
      this.question = question;
      this.isCategorySelected = isCategorySelected;
   }

   public String getCategory()
   {
      return category;
   }

   public void setCategory(String category)
   {
      this.category = category;
   }

   public EntityObject getEntity()
   {
      return entity;
   }

   public void setEntity(EntityObject entity)
   {
      this.entity = entity;
   }

   public String toString()
   {
      return "Ent wrapper. Category: " + category + " Sibling Level: " + siblingLevel + " Entity: " + entity;
   }

   public String getQuestion()
   {
      return question;
   }

   public void setQuestion(String question)
   {
      this.question = question;
   }

   public byte getSiblingLevel()
   {
      return siblingLevel;
   }

   public void setSiblingLevel(byte siblingLevel)
   {
      this.siblingLevel = siblingLevel;
   }

   /**
    * Returns an iterator over the inherited children Vector, which stays null until a first child
    * is added. With no children the returned iterator reports no elements, its next returns null
    * and its remove does nothing.
    */
   public Iterator getChildren()
   {
      if (children != null)
      {
         return children.iterator();
      }

      // No children: hand out an empty iterator
      return new Iterator()
      {

         public void remove()
         {
         }

         public Object next()
         {
            return null;
         }

         public boolean hasNext()
         {
            return false;
         }
      };
   }

   public Solution getSolution()
   {
      return solution;
   }

   public void setSolution(Solution solution)
   {
      this.solution = solution;
   }

   public boolean isCategorySelected()
   {
      return isCategorySelected;
   }

   public void setCategorySelected(boolean isCategorySelected)
   {
      this.isCategorySelected = isCategorySelected;
   }

   public void destroy()
   {
      destroyChildren();

      cutFromTree();
   }

   /**
    * Returns a shallow copy, so callers can walk the children while nodes are being removed from
    * the live list; with no children it returns a new empty Vector rather than null.
    */
   public Vector getClonedChildrenVector()
   {
      if (children != null)
      {
         return (Vector) children.clone();
      }

      return new Vector();
   }

   public final AttributeExplorerEntityObjectWrapper getParentEntity()
   {
      return (AttributeExplorerEntityObjectWrapper) getParent();
   }

   /**
    * Removes the given node only when it is a direct child of this node. A null node, or one under
    * another parent, is ignored, so DefaultMutableTreeNode.remove never receives a non-child.
    */
   public void removeFromTree(AttributeExplorerEntityObjectWrapper entity)
   {
      if (entity != null)
      {
         if (entity.getParent() == this)
         {
            remove(entity);
         }
      }
   }

   public void destroyChildren()
   {
      // Work on a copy since destroying a child detaches it from this node
      Vector allChildren = getClonedChildrenVector();

      AttributeExplorerEntityObjectWrapper child = null;
      // Walks the copy from the last index down to zero; each child's destroy empties its own
      // subtree before removing itself from this node.
      for (int index = allChildren.size() - 1; index >= 0; index--)
      {
         child = (AttributeExplorerEntityObjectWrapper) allChildren.get(index);
         child.destroy();
      }
   }

   public void cutFromTree()
   {
      if (getParentEntity() != null)
      {
         getParentEntity().removeFromTree(this);
      }
   }
}
