/*
 * Compiles a panel schedule: each PanelScheduleReportable in the solution is grouped into root
 * buckets by its compare tree, and each bucket's tag and elevation-paintable entity are then laid
 * out on the plan as labeled boxes. insertPanelSchedule asks for a start point and an optional
 * return point, finds or builds the report, recompiles it, and passes the collected items to
 * autoElevation, which adds text, lines and two elevations per panel to the solution. Compiling
 * empties the buckets, re-buckets reportables in breadth-first order and fires a change event. The
 * CSV, XML and file-name hooks return null or do nothing, except getQuoteXMLType, which returns 0.
 */
package net.lanmerex.icelib.report.panelschedule;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.PlanInteractor;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LineEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;

public class PanelScheduleReport extends Report {

	public PanelScheduleReport(String priorSolution, Solution solution) {
		super(priorSolution, solution);
		// The no-argument constructor does not call initReport.
		initReport();
	}

	public PanelScheduleReport() {
		super();
	}

	protected void initReport() {
		root = new PanelScheduleRootNode();
		root.setReportReference(this);
		requiredInterface = PanelScheduleReportable.class;
		setRequiredAttributesAndValues();
	}


	@Override
	public PanelScheduleRootNode getRoot() {
		return (PanelScheduleRootNode)super.getRoot();
	}


	@Override
	public int getCompilationPriority() {
		return 1;
	}


	@Override
	public void compile() {
		simpleCompile();
	}

	protected void simpleCompile() {
		// Buckets are emptied first so a recompile does not add the entities again on top of the
		// previous run's items.
		this.emptyAllBuckets();
		bucketEntities();
		fireReportChangedEvent();
	}

	protected void bucketEntities() {
		for(PanelScheduleReportable node : getReportables()) {
			getRoot().addReportableToBuckets(node);
		}

	}

	@SuppressWarnings("unchecked")
	protected Collection<PanelScheduleReportable> getReportables() {
		Collection<PanelScheduleReportable> reportables = new Vector<PanelScheduleReportable>();
		
		// Walks the whole solution tree breadth-first, so reportables reach the buckets in depth
		// order, then in sibling order.
		for(Iterator iterator = new EnumerationIterator(solution.breadthFirstEnumeration()); iterator.hasNext();) {
			Object object = iterator.next();
			if(object instanceof PanelScheduleReportable) {
				reportables.add((PanelScheduleReportable)object);
			}
		}
		
		return reportables;
	}
	
	@Override
	public String getConfigurationFile() {
		return null;
	}
	
	@Override
	public void getExtraCSVHeaders(StringBuffer buffer) {
	}

	@Override
	public void getExtraCSVInformation(int report, StringBuffer buffer) {
	}

	@Override
	public void getExtraXMLInformation(StringBuffer buffer) {
	}

	@Override
	public String getName() {
		return "Panel Schedule";
	}

	@Override
	public int getQuoteXMLType() {
		return 0;
	}

	@Override
	public Vector<java.lang.String> getCSVReportHeaders() {
		return null;
	}

	@Override
	public String getReportXMLFileName() {
		return null;
	}

	@Override
	public String getReportXSLFileName() {
		return null;
	}

	@Override
	public boolean isSuspendable() {
		return false;
	}

	public static void insertPanelSchedule(AppView appView) {
		PlanInteractor planInteractor = appView.getPlanInteractor();
		
		Point3f startPoint = planInteractor.getPoint("Select Location");
		if(startPoint == null) {
			return;
		}
		
		// A null return point, from cancelling, keeps every panel on one row.
		Point3f returnPoint = planInteractor.getPoint("Select Return Point (cancel for none)");
	
		//Build or get panel schedule report
		Solution solution = appView.getSolution();
		PanelScheduleReport report = (PanelScheduleReport) solution.getReport(ReportType.StaticReport.PANEL_SCHEDULE.getId());
		// When the solution has no such report yet, it is built uncompiled; the compile below
		// fills it in either case.
		if(report == null) {
			report = (PanelScheduleReport)solution.buildUnCompiledReport(ReportType.StaticReport.PANEL_SCHEDULE.getId());
		}
		
		//Ensure report is up to date
		report.compile();
		
		autoElevation(appView.getSolution(), report.getElevationItems(), startPoint, returnPoint, 210, 140);
	}
	
	public static void autoElevation(Solution solution, Collection<Pair<String,ElevationPaintable>> elevationItems, Point3f startPoint, Point3f returnPoint, float width, float height) {

		// Elevation ids continue from Render2D.elevationCount, and each panel uses two of them,
		// one per side; the static counter itself is not advanced here.
		int elevationId = Render2D.elevationCount;
		
		//Draw text and box for each panel
		float x = startPoint.x;
		// y is the bottom of a panel cell, one height below the start point; the box spans x to
		// x+width-20 and y+20 to y+height, e.g. with a start of (0,0), width 210 and height 140,
		// the box runs from x 0 to 190 and from y -120 to 0.
		float y = startPoint.y - height;
		for(Pair<String, ElevationPaintable> pair : elevationItems){
		
			//Draw identifier text
			TextEntity text = new TextEntity("text", Solution.typeObjectByName("TextType"));
			text.setText(pair.first);
			text.setBasePoint(x + 15, y + height - 10, 0);
			solution.addToTree(text);
			
			//Draw Side A
			text = new TextEntity("text", Solution.typeObjectByName("TextType"));
			text.setText("Side A");
			text.setBasePoint(x + 15, y + 25, 0);
			solution.addToTree(text);

			//Draw Side B
			text = new TextEntity("text", Solution.typeObjectByName("TextType"));
			text.setText("Side B");
			text.setBasePoint(x + (width / 2f) + 15, y + 25, 0);
			solution.addToTree(text);

			//Draw top of box
			LineEntity lineEntity = new LineEntity(Solution.typeObjectByName("LineType"));
			lineEntity.setStartPoint(x, y + height, 0);
			lineEntity.setEndPoint(x + width - 20, y + height, 0);
			solution.addToTree(lineEntity);
			
			//Draw right side of box
			lineEntity = new LineEntity(Solution.typeObjectByName("LineType"));
			lineEntity.setStartPoint(x + width - 20, y + height, 0);
			lineEntity.setEndPoint(x + width - 20, y + 20, 0);
			solution.addToTree(lineEntity);

			//Draw bottom of box
			lineEntity = new LineEntity(Solution.typeObjectByName("LineType"));
			lineEntity.setStartPoint(x + width - 20, y + 20, 0);
			lineEntity.setEndPoint(x, y + 20, 0);
			solution.addToTree(lineEntity);
			
			//Draw left side of box
			lineEntity = new LineEntity(Solution.typeObjectByName("LineType"));
			lineEntity.setStartPoint(x, y + 20, 0);
			lineEntity.setEndPoint(x, y + height, 0);
			solution.addToTree(lineEntity);
			
			//Side A
			ElevationPaintable paintable = pair.second;
			// Side A is paintable side 0 in the left half, and side B is side 1 shifted by half
			// the width; both sit 40 above the cell bottom, with markers turned off.
			paintable.addElevation(0, new Point3f(x + 15, y + 40, 0), elevationId++).setDrawMarker(false);
			//Side B
			paintable.addElevation(1, new Point3f(x + (width / 2f) + 15, y + 40, 0), elevationId++).setDrawMarker(false);
			
			//Decide if panel should move to next row
			x += width;
			// Wraps to a new row once x passes the return point; e.g. with start x 0, width 210
			// and return x 500, cells start at 0, 210 and 420, then x becomes 630 > 500, so the
			// fourth cell starts at 0 one row lower.
			if(returnPoint != null && x > returnPoint.x) {
				//x is greater than return point x
				y -= height;
				x = startPoint.x;
			}
		}

	}
	
	protected Collection<Pair<String,ElevationPaintable>> getElevationItems() {
		Collection<Pair<String,ElevationPaintable>>  elevationItems = new Vector<Pair<String,ElevationPaintable>>();
		
		getRoot().collectElevationPaintables(elevationItems);
		
		return elevationItems;
	}

	/**
	 * Copies the entity hierarchy into compareTree, keeping only entities that are quoteable for
	 * "AST" and have a non-blank SKU; each kept entity becomes a CompareNode holding its SKU and
	 * serves as the parent for its descendants, while skipped entities pass their descendants up
	 * to the nearest kept ancestor's node.
	 */
	public static void buildCompareTreeFromSKUs(EntityObject node, CompareNode compareTree) {
		
		if(node instanceof TypeableEntity) {
			if(((TypeableEntity) node).isQuoteable("AST")) {
				String skuForQuote = ((TypeableEntity) node).getSkuForQuote();
				if(skuForQuote != null && skuForQuote.trim().length() > 0) {
					CompareNode compareNode = new CompareNode();
					compareNode.addCompareValue("SKU", skuForQuote);
					compareTree.add(compareNode);
					// Reassigning the parameter only changes where this call's descendants attach;
					// the caller's reference is unchanged.
					compareTree = compareNode;
				}
			}
		}

		Vector<EntityObject> nodeChildren = node.getChildrenVector();
		for(EntityObject child : nodeChildren){
			buildCompareTreeFromSKUs(child,compareTree);
		}
	}
}
