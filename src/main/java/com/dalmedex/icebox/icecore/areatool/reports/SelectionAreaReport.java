/*
 * Defines the area assignment report. It installs a SelectionAreaReportRoot as its tree root and
 * declares five CSV columns. It keeps a link to the solution's selection-area manager, which
 * report nodes read to group entities by area. Before bucketing, the cached manager is kept only
 * if it still belongs to the main solution. Otherwise the manager is looked up again among the
 * solution's children.
 */
package com.dalmedex.icebox.icecore.areatool.reports;

import com.dalmedex.icebox.icecore.areatool.SelectionAreaManagerEntity;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.lanmerex.icelib.main.Solution;

public class SelectionAreaReport extends ReportAddapter {

	public static final String ICON_COLUMN_NAME = "Icon";

	public static final String ITEM_COLUMN_NAME = "Item";
	public static final String DESCRIPTION_COLUMN_NAME = "Description";
	public static final String AREAS_COLUMN_NAME = "Areas";
	public static final String QUANTITY_COLUMN_NAME = "Quantity";

	private SelectionAreaManagerEntity selectionAreaManager;

	public SelectionAreaReport(String path, Solution solution) {
		super(path, solution);

		// Builds the root during construction; nodes later find this report, and through it the
		// manager, via the root's report reference.
		initReport();
	}

	@Override
	protected void initReport() {
		root = new SelectionAreaReportRoot();
		root.setReportReference(this);
	}

	@Override
	public String getName() {
		return "Area Assignment Report";
	}

	@Override
	public List<String> getCSVReportHeaders() {
		Vector<String> csvReportHeaders = new Vector<>();

		csvReportHeaders.add(ICON_COLUMN_NAME);
		csvReportHeaders.add(ITEM_COLUMN_NAME);
		csvReportHeaders.add(DESCRIPTION_COLUMN_NAME);
		csvReportHeaders.add(QUANTITY_COLUMN_NAME);
		// Column order here differs from the order of the constants: Quantity comes before Areas.
		csvReportHeaders.add(AREAS_COLUMN_NAME);

		return csvReportHeaders;
	}

	public SelectionAreaManagerEntity getSelectionAreaManager() {
		return selectionAreaManager;
	}

	@Override
	protected void preBucketing() {
		super.preBucketing();

		// Checked on every preBucketing call, after the base preparation, so nodes computing area
		// keys see a manager from the current main solution.
		refreshSelectionAreaManagerLink();
	}

	private void refreshSelectionAreaManagerLink() {
		if (!validateSelectionAreaManagerLink()) {
			Iterator<?> iterator = NodeAspectUtilities
					.getFilteredChildren(getSolution(), new EntityClassFilter(SelectionAreaManagerEntity.class))
					.iterator();

			// Only the first manager found is used; with none, the link is cleared and nodes leave
			// their areas as null.
			if (iterator.hasNext()) {
				selectionAreaManager = (SelectionAreaManagerEntity) iterator.next();
			} else {
				selectionAreaManager = null;
			}
		}
	}

	private boolean validateSelectionAreaManagerLink() {
		boolean valid = false;

		if (selectionAreaManager != null) {
			Solution ownerSolution = selectionAreaManager.getSolution();

			// A manager with no owning solution, or one owned by a non-main solution, counts as
			// stale and triggers a new lookup.
			if (ownerSolution != null && ownerSolution.isMainSolution) {
				valid = true;
			}
		}

		return valid;
	}

}
