/*
 * Renders a palette tree as nested HTML div elements, one per node, with tab indentation by depth.
 * The public method walks the tree from its root through a recursive helper, then stores the
 * result in a static field as well as returning it.
 */
package com.dalmedex.icebox.icereality;

import java.util.Collection;
import java.util.Collections;

import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.PaletteTree;

public class IceRealityManager {
	
	/**
	 * Shared by all instances and overwritten by each call to generateProductPaletteHTML; empty
	 * until the first call.
	 */
	public static String productPaletteHTML = "";
	
	public String generateProductPaletteHTML(PaletteTree paletteTree) {
		StringBuilder builder = new StringBuilder();
		@SuppressWarnings("unchecked")
		DefaultMutableTreeNode productRoot = paletteTree.getRootNode();
		generateProductPaletteNodeHTML(builder, productRoot, 0);
		String html = builder.toString();
		productPaletteHTML = html;
		return html;
	}
	
	@SuppressWarnings("unchecked")
	private void generateProductPaletteNodeHTML(StringBuilder builder, DefaultMutableTreeNode node, int depth) {
		// Indents with one tab per tree level, starting at zero for the root.
		for (int i = 0; i < depth; ++i) {
			builder.append("\t");
		}
		
		// Each node's user object is cast to PaletteNode, so a tree holding any other user object
		// fails here with a ClassCastException.
		PaletteNode paletteNode = (PaletteNode)node.getUserObject();
		
		String label = paletteNode.getPaletteText();
		// Spaces become underscores and quotes become prime entities, so the label fits the
		// single-quoted id. Example: Desk 'A' becomes Desk_&prime;A&prime;.
		label = label.replace(' ', '_');
		label = label.replace("'", "&prime;");
		label = label.replace("\"", "&Prime;");
		builder.append("<div class='palette_node' id='palette_"+label+"'><label>"+label+"</label>");
		
		// For a root A with one child B the output is "<div ...
		// id='palette_A'><label>A</label>\n\t<div ...
		// id='palette_B'><label>B</label></div>\n</div>\n". Leaves close on their own line, while
		// parents close after their children at their own indentation.
		if (node.getChildCount() > 0) {
			builder.append("\n");
			
			Collection<?> coll = Collections.list(node.children());
			for (Object child : coll) {
				generateProductPaletteNodeHTML(builder, (DefaultMutableTreeNode)child, depth+1);
			}
			
			for (int i = 0; i < depth; ++i) {
				builder.append("\t");
			}
			builder.append("</div>\n");
		}
		else {
			builder.append("</div>\n");
		}
	}
}
