/*
 * Wraps one finish-schedule report node as a leaf of the lightweight tree and forwards selection,
 * containment, quantity and material details to it. The root bucket creates one per tag, and
 * getCompareKey returns the wrapped node's tag so later nodes with that tag find this bucket.
 */
package net.lanmerex.icelib.report.lightweight.finishschedule;

import java.util.Collection;
import java.util.HashMap;

import javax.swing.JPanel;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialReportNodeInterface;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.lightweight.LightweightReportNode;
import net.lanmerex.utilities.GenericGridBagLayout;

public class FinishScheduleBucketNode<K extends ReportNode> extends LightweightReportNode<K> {

	private ReportNode nodeToUse = null;

	public FinishScheduleBucketNode(ReportNode thenode) {
		super();
		nodeToUse = thenode;
	}

	@Override
	public void paintDetails(JPanel panelToPaintTo) {
		// Quantity, tag, type and specification go through String.valueOf, so a null material
		// field shows as the text "null".
		HashMap valueMap = new HashMap();
		valueMap.put("Class Name:", getClass());
		valueMap.put("Quantity:", String.valueOf(getQuantity()));
		valueMap.put("Tag ID :", String.valueOf(getMaterialId()));
		valueMap.put("Type:", String.valueOf(getMaterialType()));
		valueMap.put("Specification:", String.valueOf(getMaterialDescription()));
		GenericGridBagLayout.putMapOnPanel(valueMap, panelToPaintTo);
	}

	public String getCompareKey() {
		return nodeToUse.getTag();
	}

	/**
	 * Left empty so the bucket stays a leaf; when the root finds this bucket for a repeated tag
	 * and calls this, the extra node is not recorded.
	 */
	public void addToReport(K newBranch) {
		//do nothing
	}

	@Override
	public void setSelected(boolean isSelected) {
		nodeToUse.setSelected(isSelected);
	}

	@Override
	public boolean containsAny(Collection<EntityObject> entitysToCheck) {
		return nodeToUse.containsAny(entitysToCheck);
	}

	public int getQuantity() {
		return nodeToUse.getTotalBucketQuantity();
	}
	
	@Override
	public String getInfo() {
		return super.getInfo() + " " + nodeToUse.getName() + " " + nodeToUse.getTag();
	}
	
	/**
	 * The null check only covers a missing node; the cast expects the wrapped node to implement
	 * MaterialReportNodeInterface.
	 */
	public String getMaterialId() {
		if (nodeToUse != null) {
			return ((MaterialReportNodeInterface)nodeToUse).getMaterialId();
		}
		return null;
	}
	
	public String getMaterialDescription() {
		if (nodeToUse != null) {
			return ((MaterialReportNodeInterface)nodeToUse).getMaterialDescription();
		}
		return null;		
	}	
	
	public String getMaterialType() {
		if (nodeToUse != null) {
			return ((MaterialReportNodeInterface)nodeToUse).getType();
		}
		return null;		
	}
}
