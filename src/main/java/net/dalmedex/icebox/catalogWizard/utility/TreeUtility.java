/*
 * Static helpers that build and inspect Swing tree models whose nodes are labelled with plain
 * strings. The catalog builders read each catalog's products from Registry, turn each product's
 * category list plus its SKU into a path of labels, and pass it to addBranch, which walks down
 * from the catalog node and creates only the labels not already present, matching them
 * case-insensitively. Product hierarchies are mirrored instead by recursively inserting each
 * ProductNode's SKU under its parent. Nodes added to a model go through insertNodeInto, so a JTree
 * showing that model is notified. The other helpers find children by label, build root-to-node
 * paths, expand or collapse a whole JTree, and compare or copy subtrees.
 */
package net.dalmedex.icebox.catalogWizard.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.dalmedex.icebox.catalogWizard.pojo.ProductInformation;
import net.dalmedex.icebox.catalogWizard.pojo.ProductNode;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.Catalog;

public class TreeUtility
{
	/**
	 * Scans only the direct children and returns the first whose string form equals description,
	 * ignoring case, or null if none matches.
	 */
	public static DefaultMutableTreeNode getChild(DefaultMutableTreeNode node, String description)
	{
		for (int i = 0; i < node.getChildCount(); i++)
		{
			if (node.getChildAt(i).toString().equalsIgnoreCase(description))
				return (DefaultMutableTreeNode) node.getChildAt(i);
		}
		return null;
	}

	/**
	 * Appends every direct child whose label matches description, ignoring case, to the caller's
	 * list and returns that same list, so matches from several parents can be collected into one
	 * list. Example: for children A, b and B with description "b", the second and third children
	 * are added.
	 */
	public static ArrayList<DefaultMutableTreeNode> getAllChildren(DefaultMutableTreeNode node, String description, ArrayList<DefaultMutableTreeNode> children)
	{
		for (int i = 0; i < node.getChildCount(); i++)
		{
			if (node.getChildAt(i).toString().equalsIgnoreCase(description))
				children.add((DefaultMutableTreeNode) node.getChildAt(i));
		}
		return children;
	}

	/**
	 * Climbs getParent until it reaches null and then reverses the list, because TreePath expects
	 * the root first. Example: a leaf C under B under root A collects [C, B, A] and yields the
	 * path A, B, C.
	 */
	public static TreePath getPath(TreeNode treeNode)
	{
		TreeNode node = treeNode;
		List l = new ArrayList();
		System.out.println(node);
		while (node != null)
		{
			System.out.println(node);
			l.add(node);
			node = node.getParent();
		}
		Collections.reverse(l);
		System.out.println(l);
		if (l != null && l.toArray() != null)
			return new TreePath(l.toArray());
		else
			return null;
	}

	/**
	 * Starts the recursive walk at the model root; expand true opens every path and false closes
	 * every path.
	 */
	public static void expandAll(JTree tree, boolean expand)
	{
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		// Traverse tree from root
		expandAll(tree, new TreePath(root), expand);
	}

	private static void expandAll(JTree tree, TreePath parent, boolean expand)
	{
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0)
		{
			for (Enumeration e = node.children(); e.hasMoreElements();)
			{
				TreeNode n = (TreeNode) e.nextElement();
				// Each child's path extends the parent's path, so expandPath and collapsePath
				// always receive full paths that begin at the root.
				TreePath path = parent.pathByAddingChild(n);
				expandAll(tree, path, expand);
			}
		}
		// Expansion or collapse must be done bottom-up
		if (expand)
		{
			tree.expandPath(parent);
		}
		else
		{
			tree.collapsePath(parent);
		}
	}

	/**
	 * Creates a node labelled description, appends it as the last child of node through the model
	 * so listeners see the insertion, and returns the new node so the caller can nest further
	 * nodes under it.
	 */
	public static DefaultMutableTreeNode addNodeToModel(DefaultTreeModel model, DefaultMutableTreeNode node, String description)
	{
		DefaultMutableTreeNode temp = new DefaultMutableTreeNode(description);
		model.insertNodeInto(temp, node, node.getChildCount());
		return temp;
	}

	/**
	 * Makes sure the labels in nodeNames exist as a chain of nested children below rootNode,
	 * creating only the missing ones, and returns rootNode itself. Example: if the existing child
	 * is Tools and the names are [tools, Saws, X1], Tools is reused because matching ignores case,
	 * and Saws and X1 are created beneath it.
	 */
	public static DefaultMutableTreeNode addBranch(DefaultTreeModel model, DefaultMutableTreeNode rootNode, ArrayList<String> nodeNames)
	{
		boolean childExists = false;
		if (nodeNames.size() <= 0)
			return rootNode;
		else
		{
			String temp = nodeNames.get(0);
			for (int i = 0; i < rootNode.getChildCount(); i++)
			{
				if (rootNode.getChildAt(i).toString().equalsIgnoreCase(temp))
					childExists = true;
			}
			if (!childExists)
			{
				addNodeToModel(model, rootNode, temp);
			}
			// Removing the head before recursing moves the next call to the following label one
			// level deeper, so the list is empty when the recursion ends. This is why the callers
			// pass in a clone.
			nodeNames.remove(0);
			// getChild returns either the existing match or the node just added, so the recursion
			// always has a parent to descend into.
			addBranch(model, getChild(rootNode, temp), nodeNames);
		}
		return rootNode;
	}

	/**
	 * Clears the model and installs a new root labelled with productNode's SKU.
	 */
	public static void createTree(ProductNode productNode, DefaultTreeModel model)
	{
		WizardUtility.clearTree(model);
		String sku = productNode.getSku();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(sku);
		model.setRoot(root);
		ArrayList children = productNode.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
		}
	}

	/**
	 * Appends productNode's SKU as the new last child of the current root, then mirrors each child
	 * ProductNode beneath it. The model must already have a DefaultMutableTreeNode root.
	 */
	public static void addProductNodeBranchToTree(ProductNode productNode, DefaultTreeModel model)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) model.getRoot();
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(productNode.getSku());
		model.insertNodeInto(newNode, node, node.getChildCount());
		ArrayList<ProductNode> children = productNode.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			addProductNodeBranch(model, newNode, children.get(i));
		}
	}

	/**
	 * Inserts productNode's SKU under node, then recurses into each child with the new node as
	 * parent, which gives a depth-first copy of the hierarchy. It returns node, the parent that
	 * was passed in, not the node it created.
	 */
	private static DefaultMutableTreeNode addProductNodeBranch(DefaultTreeModel model, DefaultMutableTreeNode node, ProductNode productNode)
	{
		DefaultMutableTreeNode temp = TreeUtility.addNodeToModel(model, node, productNode.getSku());
		if (productNode.getChildren().size() <= 0)
			return node;
		else
		{
			for (int i = 0; i < productNode.getChildren().size(); i++)
			{
				addProductNodeBranch(model, temp, productNode.getChildren().get(i));
			}
		}
		return node;
	}

	/**
	 * Rebuilds the model from the registered client. The root carries the client's name, each
	 * catalog becomes a child labelled with its short name, and each product goes under its
	 * catalog along its category path, which ends in its SKU. Products that share category
	 * prefixes share the nodes that addBranch creates.
	 */
	public static void createCatalogTree(DefaultTreeModel model)
	{
		WizardUtility.clearTree(model);
		String displayName = Registry.getClient().getName();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(displayName);
		model.setRoot(root);
		for (int i = 0; i < Registry.getClient().getCatalogs().size(); i++)
		{
			LinkedHashMap<String, ProductInformation> productInformation = Registry.getClient().getCatalogs().get(i).getProductInformation();
			DefaultMutableTreeNode root2 = (DefaultMutableTreeNode) model.getRoot();
			Set key = productInformation.keySet();
			String catalogIdentifier = Registry.getClient().getCatalogs().get(i).getShortName();
			System.out.println("Creating: " + catalogIdentifier);
			model.insertNodeInto(new DefaultMutableTreeNode(catalogIdentifier), root2, root2.getChildCount());
			for (int j = 0; j < productInformation.size(); j++)
			{
				// Indexing key.toArray() follows the LinkedHashMap's insertion order, so products
				// are added in that order.
				Object object = key.toArray()[j];
				String keyStr = object.toString();
				// The clone is needed because the SKU is appended here and addBranch removes
				// entries as it descends. Without the copy, the ProductInformation's own category
				// list would be changed.
				@SuppressWarnings("unchecked")
				ArrayList<String> categories = (ArrayList<String>) productInformation.get(keyStr).getCategories().clone();
				categories.add(productInformation.get(keyStr).getSKU());
				DefaultMutableTreeNode catalogNode = getChild(root2, catalogIdentifier);
				TreeUtility.addBranch(model, catalogNode, categories);
			}
		}
		System.out.println("end");
	}

	private static boolean containsHelper(DefaultMutableTreeNode parent, DefaultMutableTreeNode child)
	{
		boolean contains = false;
		if (parent.getUserObject().toString().equals(child.getUserObject().toString()))
		{
			contains = true;
		}
		return contains;
	}

	public static boolean contains(ArrayList<DefaultMutableTreeNode> parents, DefaultMutableTreeNode child)
	{
		for (DefaultMutableTreeNode parent : parents)
		{
			if (TreeUtility.isEqual(parent, child))
				return true;
		}
		return false;
	}

	/**
	 * Labels must match, and each left child is compared recursively with the right child at the
	 * same index. The results are combined with a non-short-circuit &. Example: comparing A(B,C)
	 * with A(B,D) gives true for B against B, then false for C against D, so the result is false.
	 */
	public static boolean isEqual(DefaultMutableTreeNode left, DefaultMutableTreeNode right)
	{
		boolean contains = true;
		contains = containsHelper(left, right);
		int leftCount = left.getChildCount();
		int rightCount = right.getChildCount();
		DefaultMutableTreeNode leftChild;
		DefaultMutableTreeNode rightChild;
		if (leftCount > 0)
		{
			for (int i = 0; i < left.getChildCount(); i++)
			{
				leftChild = (DefaultMutableTreeNode) left.getChildAt(i);
				if (rightCount > 0)
				{
					rightChild = (DefaultMutableTreeNode) right.getChildAt(i);
					rightCount--;
					if (leftChild != null && rightChild != null)
					{
						contains = contains & isEqual(leftChild, rightChild);
					}
				}
			}
		}
		// Checked after the loop, so a right node with extra children makes the result false even
		// when every shared position matched.
		if (leftCount != right.getChildCount())
			contains = false;
		return contains;
	}

	/**
	 * Adds one catalog, looked up by short name, as a new last child of the current root and fills
	 * it with category paths ending in each product's SKU, as createCatalogTree does for every
	 * catalog, but without clearing the model first.
	 */
	public static void addCatalogBranchToTree(DefaultTreeModel model, String catalogName)
	{
		LinkedHashMap<String, ProductInformation> productInformation = (Registry.getClient().getCatalogByShortName(catalogName).getProductInformation());
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		Set key = productInformation.keySet();
		model.insertNodeInto(new DefaultMutableTreeNode(catalogName), root, root.getChildCount());
		for (int i = 0; i < productInformation.size(); i++)
		{
			Object object = key.toArray()[i];
			String keyStr = object.toString();
			@SuppressWarnings("unchecked")
			ArrayList<String> categories = (ArrayList<String>) productInformation.get(keyStr).getCategories().clone();
			categories.add(productInformation.get(keyStr).getSKU());
			DefaultMutableTreeNode catalogNode = getChild(root, catalogName);
			TreeUtility.addBranch(model, catalogNode, categories);
		}
	}

	/**
	 * Recursively rebuilds node's subtree as new nodes that belong to no model. The user object is
	 * cast to String, so every node in the subtree must hold a String label.
	 */
	public static DefaultMutableTreeNode copyTree(DefaultMutableTreeNode node)
	{
		DefaultMutableTreeNode copy = copyTreeHelper(null, (String) node.getUserObject());
		for (int i = 0; i < node.getChildCount(); i++)
		{
			copy.add(copyTree((DefaultMutableTreeNode) node.getChildAt(i)));
		}
		return copy;
	}

	/**
	 * With a null parent, returns a new node labelled value; otherwise appends a node labelled
	 * value to parent and returns parent. copyTree passes only null.
	 */
	private static DefaultMutableTreeNode copyTreeHelper(DefaultMutableTreeNode parent, String value)
	{
		DefaultMutableTreeNode temp = null;
		temp = new DefaultMutableTreeNode(value);
		System.out.println(value);
		if (parent == null)
		{
			parent = new DefaultMutableTreeNode(value);
		}
		else
		{
			parent.add(temp);
		}
		return parent;
	}
}
