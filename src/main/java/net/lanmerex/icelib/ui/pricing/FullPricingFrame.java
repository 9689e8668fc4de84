package net.lanmerex.icelib.ui.pricing;

import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.EnumerationIterator;

/**
 * Implements a jFrame that can hold a CostTable in an easy to view way it is
 * responsible for getting the List of TypeableEntity from the solution and
 * properly displaying the rows in the table.
 *
 * @see CostTable
 *
 */
public class FullPricingFrame extends PricingFrame {

	private static final long serialVersionUID = 6028836496116639177L;

	/**
	 * Collects the quote stopper entities of the solution and populates the
	 * table models from them.
	 */
	public void setCosts() {
		// The list is rebuilt on every call rather than appended to.
		this.items = new Vector();
		// Breadth-first order puts shallower quote stoppers first. Quote stoppers nested under
		// other quote stoppers are left out, as setItems lists them when it walks the outer one.
		EnumerationIterator i = new EnumerationIterator(this.solution.breadthFirstEnumeration());
		while (i.hasNext()) {
			Object n = i.next();
			if (n instanceof TypeableEntity) {
				TypeableEntity sca = (TypeableEntity) n;
				if (sca.isItemQuoteStopper()) {
					EntityObject parent = sca.getParentEntity();
					while (parent != null && !(parent instanceof TypeableEntity && ((TypeableEntity) parent).isItemQuoteStopper())) {
						parent = parent.getParentEntity();
					}
					if (parent == null) {
						items.add(sca);
					}
				}
			}
		}
		setItems();

	}

	@Override
	protected void setItems() {
		// This only delegates to PricingFrame.
		super.setItems();
	}

}
