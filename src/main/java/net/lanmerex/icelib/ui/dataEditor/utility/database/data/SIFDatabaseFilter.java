/*
 * Builds a Swing tree of SIF parts, types and options, and fills type and option nodes one level
 * at a time as they are expanded. A single static instance is shared: getNewInstance replaces it,
 * and the node classes reach it through getInstance, so one must be created before any node's
 * addChildren runs. getTree resets the type and part maps and the part list, makes a new root,
 * then adds a type node under each part node held in the parts list. loadBaseType walks a table of
 * contents recursively, mirroring its sections as tree nodes and recording each part node it
 * creates in that list. loadType adds a type's options as children, and loadOption adds an
 * option's required type.
 */
package net.lanmerex.icelib.ui.dataEditor.utility.database.data;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.TableOfContents;
import net.lanmerex.icelib.ui.dataEditor.utility.database.model.SIFAttributeNode;
import net.lanmerex.icelib.ui.dataEditor.utility.database.model.SIFOptionNode;
import net.lanmerex.icelib.ui.dataEditor.utility.database.model.SIFTreeNode;
import net.lanmerex.icelib.ui.dataEditor.utility.database.model.SIFTypeNode;
import net.dalmedex.icebox.dataimport.sif.Option;
import net.dalmedex.icebox.dataimport.sif.Part;
import net.dalmedex.icebox.dataimport.sif.PartType;
import net.dalmedex.icebox.dataimport.sif.SIFBroker;
import net.dalmedex.icebox.dataimport.sif.Type;

public class SIFDatabaseFilter {

	//VARIABLES
	private SIFBroker broker = null;
	private SIFTreeNode root;
	
	private Map<String, Type> allTypes;
	private Map<String, Part> partMap;
	private List<SIFAttributeNode> parts;

	private static SIFDatabaseFilter filter;


	public static SIFDatabaseFilter getInstance()
			throws InstantiationException {
		if (filter == null)
			throw new InstantiationException("No current instance, must "
					+ "use getInstance(String,String) to make an instance");
		return filter;
	}


	/**
	 * Each call replaces the shared instance, so any node that later calls addChildren reaches the
	 * newest filter.
	 */
	public static SIFDatabaseFilter getNewInstance(String name, String path) {
		filter = new SIFDatabaseFilter(name, path);
		return filter;
	}


	private SIFDatabaseFilter(String name, String path) {
	}


	//PUBLIC METHODS
	public DefaultMutableTreeNode getTree() {
		allTypes = null;
		partMap = null;
		parts = new LinkedList<SIFAttributeNode>();
		
		root = new SIFTreeNode();

		loadPartData();
		return root;
	}


	public void loadOption(SIFOptionNode sop) {
		Option op = (Option)sop.getUserObject();
		if (op.hasRequiredType()) {
			Type t = allTypes.get(op.getRequiredType());
			if (t != null)
				sop.add(new SIFTypeNode(t, null));
		}
	}
	

	public void loadType(SIFTypeNode stn) {
		Type t = (Type)stn.getUserObject();
		for (Option o : t.getOptions()) {
			stn.add(new SIFOptionNode(o));
		}
	}
	

	//PRIVATE HELPER METHODS
	private void loadPartData() {
		Type temp;
		for (DefaultMutableTreeNode treeNode : parts) {
			Part p = (Part)treeNode.getUserObject();
			for (PartType pt: p.getOptions()) {
				// A part option whose type name is not in allTypes is skipped, so no empty type
				// node is added.
				temp = allTypes.get((pt.getTypeName()));
				if (temp == null)
					continue;
				treeNode.add(new SIFTypeNode(temp, pt.getBranch()));
			}
		}
	}
	
	
	private void loadBaseType(SIFTreeNode node) {
		TableOfContents cur = (TableOfContents)node.getUserObject();
		// Only a top-level node with no parent is attached to root, because the recursion below
		// adds each child to its parent before descending.
		if (node.getParent() == null)
			root.add(node);
		for (TableOfContents toc : cur.getChildren()) {
			SIFTreeNode newNode = new SIFTreeNode(toc);
			node.add(newNode);
			loadBaseType(newNode);
		}
		for (TableOfContents.PartItem p : cur.getPartItems()) {
			Part part = partMap.get(p.getPartName());
			SIFAttributeNode newNode = new SIFAttributeNode(part);
			node.add(newNode);
			parts.add(newNode);
		}
	}
}
