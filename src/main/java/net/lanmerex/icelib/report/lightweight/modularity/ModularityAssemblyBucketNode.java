/*
 * Leaf of the modularity tree: a size bucket creates one for each assembly node added to it. It
 * wraps that node and forwards selection, containment checks and quantity to it, uses the node's
 * name as its compare key, and shows name, quantity and tag.
 */
package net.lanmerex.icelib.report.lightweight.modularity;

import java.util.Collection;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.lightweight.LightweightReportNode;
import net.lanmerex.utilities.GenericGridBagLayout;

public class ModularityAssemblyBucketNode<K extends ReportNode> extends LightweightReportNode<K> {

	private ReportNode rn;
	JTextField txtName = new JTextField();
	JTextField txtQty = new JTextField();
	JTextField txtTag = new JTextField();

	public ModularityAssemblyBucketNode(ReportNode node) {
		super();
		rn = node;
	}


	public String getInfo() {
		return super.getInfo() + " " + rn.getName() + " Tag: " + rn.getTag();
	}

	@Override
	public void setSelected(boolean isSelected) {
		rn.setSelected(isSelected);
	}

	@Override
	public String getCompareKey() {
		return rn.getName();
	}

	/**
	 * Empty because assemblies are the bottom level and nothing is placed below them.
	 */
	@Override
	public void addToReport(K newBranch) {
	}

	/**
	 * Reads the wrapped node's total, the same figure ModularityReport requires to be above zero
	 * before a node reaches the tree.
	 */
	public int getQuantity() {
		return rn.getTotalBucketQuantity();
	}

	@Override
	public void paintDetails(JPanel panelToPaintTo) {
		HashMap valueMap = new HashMap();
		valueMap.put("Name:", rn.getName());
		valueMap.put("Quantity:", getQuantity());
		valueMap.put("Tag:", rn.getTag());
		
		GenericGridBagLayout.putMapOnPanel(valueMap, panelToPaintTo);
		
	}

	@Override
	public boolean containsAny(Collection<EntityObject> entitysToCheck) {
		return rn.containsAny(entitysToCheck);
	}

}
