/*
 * Splits options into a tree by their values for successive priority attributes, with the depth
 * index choosing the priority. An option with a null value at a level goes to every child. A range
 * value goes to the children whose key lies in the range, and a multi-value goes to one child per
 * listed value. The tree can be turned into a Swing tree with one leaf row per option. An option
 * counts as reachable only if it is the first option of some leaf.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables.verification;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.treetables.TreeTableRow;

public class IndicatorNode implements TreeTableRow {
	// Text Vars
	private String text;
	// Tree Vars
	private HashMap<String,IndicatorNode> childNodes = new HashMap<String, IndicatorNode>();
	// Data Vars
	private int index;
	/**
	 * Shared by every node in the tree; index selects this node's level.
	 */
	private Priority[] priorities;
	/**
	 * Every option passed to this node, including those also pushed down to children.
	 */
	private Vector<OptionObject> options = new Vector<OptionObject>();
	/**
	 * Options with no value at this level. They are replayed into each child created later.
	 */
	private Vector<OptionObject> pendingNulls = new Vector<OptionObject>();
	/**
	 * Range-valued options, replayed into later children whose value falls in the range.
	 */
	private Vector<OptionObject> pendingRanges = new Vector<OptionObject>();

	public IndicatorNode(String text, Priority[] priorities, int index) {
		this.text = text;
		this.priorities = priorities;
		this.index = index;
	}

	public void addOption(OptionObject oo) {
		options.add(oo);
		// Past the last priority this node is a leaf and only collects options.
		if (index >= priorities.length) {
			return;
		}
		String attributeID = priorities[index].getAttributeID();
		String attributeValue = oo.getAttributeValueAsString(attributeID);
		if (attributeValue == null) {
			pendingNulls.add(oo);
			if (childNodes.size() > 0) {
				for (IndicatorNode kid : childNodes.values()) {
					kid.addOption(oo);
				}
			} else {
				// With no children yet, a null-keyed child (labelled "attr = null") holds the
				// option until the first real child takes its contents.
				IndicatorNode child = childNodes.get(attributeValue);
				if (child == null) {
					child = new IndicatorNode(attributeID + " = " + attributeValue, priorities, index + 1);
					childNodes.put(attributeValue, child);
				}
				child.addOption(oo);
			}
		} else if (OptionAttributeProxy.isSpecialAttributeValue(attributeValue)) {
			if (OptionAttributeProxy.isMultiValueAttribute(attributeValue)) {
				// A multi-valued option lands in one child per listed value.
				for (String curValue : OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(attributeValue)) {
					addChild(curValue, oo);
				}
			} else {
				// The option is recorded and added to existing children whose key matches the
				// range.
				pendingRanges.add(oo);
				String oovalue = oo.getAttributeValueAsString(attributeID);
				for (String key : childNodes.keySet()) {
					if (OptionAttributeProxy.compareToRange(oovalue, key)) {
						childNodes.get(key).addOption(oo);
					}
				}
			}
		} else {
			addChild(attributeValue, oo);
		}
	}

	/**
	 * Finds or creates the child for value. A new child first receives the pending nulls, the
	 * matching pending ranges and the contents of any null-keyed child, and then the option
	 * itself.
	 */
	private void addChild(String value, OptionObject oo) {
		IndicatorNode child = childNodes.get(value);
		if (child == null) {
			String attributeID = priorities[index].getAttributeID();
			child = new IndicatorNode(attributeID + " = " + value, priorities, index + 1);
			for (OptionObject pendingNull : pendingNulls) {
				child.addOption(pendingNull);
			}
			for (OptionObject pendingRange : pendingRanges) {
				String oovalue = pendingRange.getAttributeValueAsString(attributeID);
				if (OptionAttributeProxy.compareToRange(oovalue, value)) {
					child.addOption(pendingRange);
				}
			}
			IndicatorNode nullNode = childNodes.remove(null);
			if (nullNode != null) {
				for (OptionObject pendingNull : nullNode.options) {
					// Skips options already replayed from pendingNulls so they are not added
					// twice.
					if (!child.options.contains(pendingNull)) {
						child.addOption(pendingNull);
					}
				}
			}
			childNodes.put(value, child);
		}
		child.addOption(oo);
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Builds the tree recursively. Only childless nodes list option rows, each labelled by option
	 * id with a Description column.
	 */
	public DefaultMutableTreeNode getTree() {
		DefaultMutableTreeNode ret = new DefaultMutableTreeNode(this);
		for (IndicatorNode kid : childNodes.values()) {
			ret.add(kid.getTree());
		}
		if (childNodes.size() == 0) {
			for (final OptionObject oo : options) {
				ret.add(new DefaultMutableTreeNode(new TreeTableRow() {

					public Object getValueForColumn(String columnName) {
						if ("Description".equals(columnName)) {
							return oo.getDescription();
						}
						return null;
					}

					@Override
					public String toString() {
						return oo.getId();
					}
				}));
			}
		}
		return ret;
	}

	/**
	 * True when an option that reached this node is not the first option of any leaf below. For
	 * example, a leaf holding A then B makes B unreachable.
	 */
	private boolean hasUnreachableOptions() {
		HashSet<OptionObject> reachableOptions = new HashSet<OptionObject>();
		collectReachableOptions(reachableOptions);
		for (OptionObject option : options) {
			if (!reachableOptions.contains(option)) {
				return true;
			}
		}
		return false;
	}

	public void collectReachableOptions(HashSet<OptionObject> reachableOptions) {
		// A leaf contributes only its first option; a node with no children and no options
		// contributes nothing.
		if (childNodes.size() == 0 && options.size() > 0) {
			reachableOptions.add(options.firstElement());
		} else {
			for (IndicatorNode curChild : childNodes.values()) {
				curChild.collectReachableOptions(reachableOptions);
			}
		}
	}

	public Object getValueForColumn(String columnName) {
		if ("Un-reachable options".equals(columnName)) {
			// Returns a Boolean for the "Un-reachable options" column; any other column gives
			// null.
			return hasUnreachableOptions();
		}
		return null;
	}
}
