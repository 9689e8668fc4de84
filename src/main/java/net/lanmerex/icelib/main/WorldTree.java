/*
 * Static helpers that dump a node tree as indented text, either to standard output or drawn line
 * by line onto a Graphics context. They also count, find, add, remove and list nodes. Printing and
 * painting share the static currentIndent, count and x/y cursor. Each entry method resets that
 * state before recursing, so calls must not overlap. Lookups cast nodes to EntityObject and match
 * ids ignoring case.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Graphics;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public class WorldTree {
    final static String indent = "     ";
    /**
     * Must equal indent.length(), because it is used to strip exactly one level of indent after
     * each recursion.
     */
    final static int indentlen = 5;
    /**
     * Shared by every printing and painting method; each level appends indent and removes it on
     * the way back.
     */
    static String currentIndent = "";
    /**
     * Running pre-order item number across the whole walk, reset by each entry method.
     */
    static int count;

    // for debugging the world tree using Graphics
    static int x = 5;
    /**
     * y is advanced by 20 before each drawString, so the first painted line lands at y 30.
     */
    static int y = 10;

    public static void printTreeFromRoot(EntityObject root) {
        printTreeFromRoot(root, 100000);
    }

    /**
     * depth-- passes the original value. A depth of 0 prints only the root's direct children; a
     * depth of 1 also prints grandchildren, and so on.
     */
    public static void printTreeFromRoot(EntityObject root, int depth) {
        // The root prefix is "-". The indent is added and removed around the recursion, so the
        // closing brace returns to "-".
        currentIndent = "-";
        count = 0;
        System.out.println(currentIndent + "Tree Item " + count + ", ID: "
                + root.getId() + ", Name:  " + root.getId() + ", Desc: "
                + root.getDescription());
        System.out.println(currentIndent + "  toString:" + root);
        System.out.println(currentIndent + "  Class:"
                + root.getClass().getName());
        if (root instanceof TypeableEntity)
            System.out.println(currentIndent + "  current type "
                    + ((TypeableEntity) root).getCurrentType().getId());
        count++;
        System.out.println(currentIndent + "{");
        currentIndent += indent;
        printTreeRecurse(root, depth--);
        currentIndent = currentIndent.substring(0, currentIndent.length()
                - indentlen);
        System.out.println(currentIndent + "}");
    }

    /**
     * Each child is cast to EntityObject, so any other node type throws ClassCastException.
     */
    public static void printTreeRecurse(EntityObject parent, int depth) {
        Enumeration en = parent.children();
        while (en.hasMoreElements()) {
            EntityObject child = (EntityObject) ((DefaultMutableTreeNode) en
                    .nextElement());

            System.out.println(currentIndent + "Tree Item " + count + ", ID: "
                    + child.getId() + ", Name:  " + child.getId() + ", Desc: "
                    + child.getDescription());
            System.out.println(currentIndent + "  toString:" + child);

            System.out.println(currentIndent + "  Class:"
                    + child.getClass().getName());
            System.out.println(currentIndent + "  EntityObject: "
                    + child.getClass().getName() + " " + child + " "
                    + child.getBasePoint3f());

            count++;

            System.out.println(currentIndent + "{");
            currentIndent += indent;
            // The braces are printed even when depth stops the recursion, so the deepest printed
            // level shows empty blocks.
            if (depth > 0)
                printTreeRecurse(child, depth - 1);
            currentIndent = currentIndent.substring(0, currentIndent.length()
                    - indentlen);
            System.out.println(currentIndent + "}");
        }
    }
    
    
    // draws the tree as lines of text onto the graphics context
	public static void paintTree(Graphics g2,
			DefaultMutableTreeNode root) {
		// Resets the indent, counter and drawing cursor so each paint starts from the top-left.
		currentIndent = "";
		count = 0;
		x = 5;
		y = 10;
		// The root must be an EntityObject or this cast throws.
		EntityObject rootEO = (EntityObject) root;
		g2.drawString(currentIndent + "Tree Item " + count + ", ID: "
                + rootEO.getId() + ", Name:  " + rootEO.getId() + ", Desc: "
                + rootEO.getDescription(), x, y += 20);
        g2.drawString(currentIndent + "  toString:" + rootEO, x, y += 20);
        g2.drawString(currentIndent + "  Class:"
        		+ rootEO.getClass().getName(), x, y += 20);
        if (rootEO instanceof TypeableEntity)
            g2.drawString(currentIndent + "  current type "
                    + ((TypeableEntity) rootEO).getCurrentType().getId(), x, y += 20);
        count++;
        g2.drawString(currentIndent + "{", x, y += 20);
        currentIndent += indent;
        paintTreeRecurse(g2, root);
        currentIndent = currentIndent.substring(0, currentIndent.length()
                - indentlen);
        g2.drawString(currentIndent + "}", x, y += 20);
	}
	/**
	 * No depth limit applies. EntityObject children are drawn in detail and recursed into. Other
	 * IceEntity children get a three-line summary with no braces, and their subtrees are not
	 * drawn.
	 */
	public static void paintTreeRecurse(Graphics g2,
			DefaultMutableTreeNode root) {
		Enumeration en = root.children();
        while (en.hasMoreElements()) {
            // Every child must be an IceEntity, or the cast throws.
            IceEntity child = (IceEntity) ((DefaultMutableTreeNode) en
                    .nextElement());
            if (child instanceof EntityObject) {
            	EntityObject childEO = (EntityObject) child;
	            g2.drawString(currentIndent + "Tree Item " + count + ", ID: "
	                    + childEO.getId() + ", Name:  " + childEO.getId() + ", Desc: "
	                    + childEO.getDescription(), x, y += 20);
	            g2.drawString(currentIndent + "  toString:" + childEO, x, y += 20);
	            g2.drawString(currentIndent + "  Class:"
	            		+ childEO.getClass().getName(), x, y += 20);
	            g2.drawString(currentIndent + "  EntityObject: "
                        + childEO.getClass().getName() + " " + child + " "
                        + childEO.getBasePoint3f(), x, y += 20);
	            count++;
	            g2.drawString(currentIndent + "{", x, y += 20);
                currentIndent += indent;
                paintTreeRecurse(g2, childEO);
                currentIndent = currentIndent.substring(0, currentIndent
                        .length()
                        - indentlen);
                g2.drawString(currentIndent + "}", x, y += 20);
            } else {
	            g2.drawString(currentIndent + "Tree Item " + count, x, y += 20);
	            g2.drawString(currentIndent + "  toString:" + child, x, y += 20);
	            g2.drawString(currentIndent + "  Class:"
	            		+ child.getClass().getName(), x, y += 20);
	            count++;
            }
        }
	}
	
    /**
     * Counts every node, including the root; a null root gives 0, and a root with two leaf
     * children gives 3.
     */
    public static int getTreeSize(DefaultMutableTreeNode root) {
        int size = 0;
        if (null != root) {
            Enumeration walk = root.depthFirstEnumeration();
            while (walk.hasMoreElements()) {
                walk.nextElement();
                size++;
            }
        }
        return size;
    }

    /**
     * Only the first node matched in depth-first order is detached. The same root reference is
     * returned.
     */
    public static DefaultMutableTreeNode delete(DefaultMutableTreeNode root,
            String id) {

        if (null != root && null != id && id != "") {
            DefaultMutableTreeNode node = findNode(root, id);
            if (null != node)
                node.removeFromParent();
        }
        return root;
    }

    /**
     * theNewObject must be an EntityObject for the id lookup. It is wrapped in a new
     * DefaultMutableTreeNode and added under root only when no node anywhere in the tree has the
     * same id, ignoring case.
     */
    public static DefaultMutableTreeNode add(DefaultMutableTreeNode root,
            Object theNewObject) {

        if (null != root && null != theNewObject) {
            DefaultMutableTreeNode node = findNode(root,
                    ((EntityObject) theNewObject).getId());
            if (null == node)
                root.add(new DefaultMutableTreeNode(theNewObject, true));
        }
        return root;
    }

    /**
     * depthFirstEnumeration is postorder, so descendants are checked before their ancestors and
     * the root comes last. Every visited node must be an EntityObject with a non-null id.
     */
    public static DefaultMutableTreeNode findNode(DefaultMutableTreeNode root,
            String id) {
        DefaultMutableTreeNode rtnVal = null;

        if (null != root && null != id && id != "") {
            Enumeration walk = root.depthFirstEnumeration();
            while (walk.hasMoreElements()) {
                DefaultMutableTreeNode wok = (DefaultMutableTreeNode) walk
                        .nextElement();
                if (((EntityObject) wok).getId().equalsIgnoreCase(id))
                    return wok;
            }
        }

        return rtnVal;
    }

    /**
     * Returns null for a null root. Otherwise it returns an array of the direct children only, in
     * child order, and each child must be an EntityObject.
     */
    public static EntityObject[] getChildEntities(DefaultMutableTreeNode root) {
        EntityObject[] entities = null;
        if (null != root) {
            int i = 0;
            Enumeration kids = root.children();
            entities = new EntityObject[root.getChildCount()];
            while (kids.hasMoreElements()) {
                entities[i] = (EntityObject) kids.nextElement();
                i++;
            }
        }
        return entities;
    }

    public static void printTreeFromRoot(DefaultMutableTreeNode root) {
        printTreeFromRoot(root, 100000);
    }

    /**
     * Prints only each node's toString, with the same depth rule as the EntityObject variant; the
     * root line has no "-" prefix.
     */
    public static void printTreeFromRoot(DefaultMutableTreeNode root, int depth) {
        currentIndent = "";
        count = 0;
        System.out.println(currentIndent + "Tree Item " + count + ", ID: "
                + root);
        count++;
        System.out.println(currentIndent + "{");
        currentIndent += indent;
        printTreeRecurse(root, depth--);
        currentIndent = currentIndent.substring(0, currentIndent.length()
                - indentlen);
        System.out.println(currentIndent + "}");
    }

    public static void printTreeRecurse(DefaultMutableTreeNode parent,
            int depth) {
        Enumeration en = parent.children();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) en
                    .nextElement();

            System.out.println(currentIndent + "Tree Item " + count + ", ID: "
                    + child);
            count++;

            System.out.println(currentIndent + "{");
            currentIndent += indent;
            if (depth > 0)
                printTreeRecurse(child, depth - 1);
            currentIndent = currentIndent.substring(0, currentIndent.length()
                    - indentlen);
            System.out.println(currentIndent + "}");
        }
    }
    
   
}
