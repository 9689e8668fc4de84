package net.lanmerex.icelib.report.quote;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.ReportNode;

/**
 * This defines a bucket for quote report of type: MRL
 */
public class QuoteMRL extends ReportQuoteNode {
	/**
	 * @param parentNode
	 * @param anObject
	 */
	public QuoteMRL(ReportNode parentNode, EntityObject anObject) {
		super(parentNode, anObject);
	}

	/**
	 * @see net.lanmerex.icelib.report.ReportNode#addItem(net.lanmerex.icelib.main.EntityObject)
	 */
	@Override
	public void addItem(EntityObject anEntityObject) {
		super.addItem(anEntityObject);
	}

	/**
	 * @see net.lanmerex.icelib.report.ReportNode#getBucketForEntity(net.lanmerex.icelib.main.EntityObject)
	 */
	@Override
	public ReportNode getBucketForEntity(EntityObject anEntityObject) {
		ReportNode betterNode = this;

		// Only level 2 entities get an SRL under this MRL, reusing a matching one if it exists. All
		// other levels are passed to the parent to be placed.
		if (anEntityObject.getQuoteLevel() == 2) {
			betterNode = this.findMatchingBucket(anEntityObject);
			if (betterNode == null) {
				betterNode = new QuoteSRL(this, anEntityObject);
			}
		} else {
			betterNode = getParent().getBucketForEntity(anEntityObject);
		}

		return betterNode;
	}

	/**
	 * This function add children based solely on the tolerant requirements of the Quote Report
	 * 
	 * @param  anEntityObject the entity object parent of the children to be added.
	 */
	public void addQuoteChildren(EntityObject anEntityObject) {
		EntityObject childObject = null;
		for (int childIndex = 0; childIndex < anEntityObject.getChildCount(); childIndex++) {
			childObject = (EntityObject) anEntityObject.getChildAt(childIndex);
			if (childObject != null) {
				// Children at quote level 1 go to the parent node instead of staying under this
				// MRL. The cast assumes the parent is a ReportQuoteNode.
				if (childObject.getQuoteLevel() != 1) {
					addChildrenToReport(childObject);
				} else {
					((ReportQuoteNode) getParent()).addChildrenToReport(childObject);
				}
			}
		}
	}

	/**
	 * QuoteMRL: toString()
	 * 
	 * @return String format
	 */
	public String toString() {
		return "MRL: " + super.toString();
	}

}
