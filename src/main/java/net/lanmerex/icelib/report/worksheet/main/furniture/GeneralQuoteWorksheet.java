/*
 * Connects one GeneralQuote to the worksheet UI as a table of column headings and rows, plus
 * formatted totals. The constructor registers the worksheet with the quote and the solution, then
 * builds the headings. Each time the quote compiles, rows are refilled from the quote and
 * worksheet listeners get dataChanged. A selection change in the solution goes to every row, then
 * viewChanged. Destroying detaches both registrations, suspends the quote and sends
 * worksheetDestroyed last.
 */
package net.lanmerex.icelib.report.worksheet.main.furniture;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.Vector;

import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteListener;
import net.lanmerex.icelib.report.worksheet.listeners.IceWorksheetListener;
import net.lanmerex.icelib.report.worksheet.main.ColumnHeading;
import net.lanmerex.icelib.report.worksheet.main.GeneralQuoteIceWorksheetInterface;
import net.lanmerex.icelib.report.worksheet.ui.IceWorksheetMainPanel;
import net.lanmerex.icelib.report.worksheet.ui.IceWorksheetMode;
import net.lanmerex.icelib.report.worksheet.ui.IceWorksheetPanelInterface;
import net.lanmerex.icelib.report.worksheet.ui.sorting.CriteriaObject;
import net.lanmerex.icelib.report.worksheet.utils.IceBasicWorksheetRow;
import net.lanmerex.utilities.IceFileUtilities;

public class GeneralQuoteWorksheet implements GeneralQuoteIceWorksheetInterface, GeneralQuoteListener, SelectionListener {

	private GeneralQuote generalQuote = null;
	private Solution solution = null;
	/**
	 * The order of adds is the column order, and the quote reads this vector to fill rows, so
	 * subclasses change the columns by overriding the init methods.
	 */
	protected Vector<ColumnHeading> columnHeadings = new Vector<ColumnHeading>();
	/**
	 * getRows hands out this same vector and compileWorksheet refills it in place, so anyone
	 * holding the reference sees the new rows. It stays empty until the first postCompile.
	 */
	private Vector<IceBasicWorksheetRow> rows = new Vector<IceBasicWorksheetRow>();
	
	/**
	 * A set, so a listener added twice is notified once, and the order of notification is not
	 * fixed.
	 */
	private HashSet<IceWorksheetListener> listeners = new HashSet<IceWorksheetListener>();
	
	/**
	 * Listener registration happens before the headings are built, and no rows exist until the
	 * quote reports a compile.
	 */
	public GeneralQuoteWorksheet(Solution _solution, GeneralQuote _gq){
		solution = _solution;
		generalQuote = _gq;
		
		generalQuote.addGeneralQuoteListener(this);
		solution.addSelectionListener(this);
		
		initColumnHeadings();
	}
	
	/**
	 * Column order is common part, then part 1, then part 2. With the defaults that gives 4 + 3 +
	 * 10 = 17 columns, from Index (width 30) to Ext Purchase.
	 */
	protected void initColumnHeadings() {
		initColumnHeadingCommonPart();
		initColumnHeadingPart1();
		initColumnHeadingPart2();
	}
	
	protected void initColumnHeadingCommonPart() {
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.INDEX, 30) );
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.IMAGE, 100) );
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.DESCRIPTION, 400) );
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.ITEM, 100) );	
	}
	
	protected void initColumnHeadingPart1() {
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.CATALOG, 100));
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.QUANTITY, 100));
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.USER_TAG, 100));
	}
	
	protected void initColumnHeadingPart2() {
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.SELL_MINUS_PERCENTAGE, 100));
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.SELL_PLUS_PERCENTAGE, 100));
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.MARGIN_PERCENTAGE, 100));
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.PURCHASE_PERCENTAGE, 100));
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.LIST, 100));
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.SELL, 100));
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.PURCHASE, 100));
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.EXT_LIST, 100));
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.EXT_SELL, 100));
		columnHeadings.add(new ColumnHeading(GeneralColumnNames.EXT_PURCHASE, 100));
	}
	
	
	@Override
	public Vector<ColumnHeading> getColumnHeadings() {
		return columnHeadings;
	}

	@Override
	public Vector<IceBasicWorksheetRow> getRows() {
		return rows;
	}
	
	@Override
	public void destroy() {
		generalQuote.removeGeneralQuoteListener(this);
		generalQuote.trySuspend();
		
		solution.removeSelectionListener(this);
		
		fireDestroyedEvent();
	}

	@Override
	public void postCompile(GeneralQuote _gq) {
		compileWorksheet();
	}
	
	@Override
	public void quoteDestroyed(GeneralQuote _gq) {
		destroy();
	}

	@Override
	public String getListGrandTotal() {
		// Uses the default locale's currency format, so 1234.5 shows as "$1,234.50" under a US
		// locale.
		return NumberFormat.getCurrencyInstance().format(generalQuote.getTotalListPrice());
	}

	@Override
	public String getSellGrandTotal() {
		return NumberFormat.getCurrencyInstance().format(generalQuote.getTotalSellPrice());
	}
	@Override
	public String getLocationGrandTotal() {
		return NumberFormat.getCurrencyInstance().format(generalQuote.getTotalLocationPrice());
	}

	@Override
	public String getPurchaseGrandTotal() {
		return NumberFormat.getCurrencyInstance().format(generalQuote.getTotalPurchasePrice());
	}

	@Override
	public TreeMap<String, Float> getListSubTotals() {
		TreeMap<String, Float> tm = new TreeMap<String,Float>();
		generalQuote.collectListSubTotals(tm);
		return tm;
	}

	@Override
	public TreeMap<String, Float> getSellSubTotals() {
		TreeMap<String, Float> tm = new TreeMap<String,Float>();
		generalQuote.collectSellSubTotals(tm);
		return tm;
	}
	@Override
	public TreeMap<String, Float> getLocationSubTotals() {
		TreeMap<String, Float> tm = new TreeMap<String,Float>();
		generalQuote.collectLocationSubTotals(tm);
		return tm;
	}

	@Override
	public TreeMap<String, Float> getPurchaseSubTotals() {
		TreeMap<String, Float> tm = new TreeMap<String,Float>();
		generalQuote.collectPurchaseSubTotals(tm);
		return tm;
	}	

	@Override
	public void selectionChanged(SelectionEvent _e) {
		// Rows only refresh their selection state and their data is unchanged, so viewChanged is
		// fired rather than dataChanged.
		for (IceBasicWorksheetRow row : rows)
			row.selectionChanged();
		fireViewChangedEvent();
	}	
	
	protected void compileWorksheet() {
		// The quote appends into the vector it is given, so without this clear each compile would
		// add the rows again.
		rows.clear();
		generalQuote.collectDataForWorksheet(solution, columnHeadings, rows);

		fireDataChangedEvent();
	}
	
	/**
	 * Heading texts in column order. The returned vector is new, so removing entries from it
	 * leaves the headings untouched.
	 */
	private Vector<String> getStringHeadings() {
		Vector<String> v = new Vector<String>();
		for(ColumnHeading ch : columnHeadings) {
			v.add(ch.getText());
		}
		return v;
	}

	@Override
	public void exportToCSV(File csvFile) {

		Vector<String> exportHeadings = getStringHeadings();
		
		// This is silly, but a quick solution to not output the index # and image:
		exportHeadings.remove(GeneralColumnNames.INDEX);
		exportHeadings.remove(GeneralColumnNames.IMAGE);

		// With the default columns, 15 of the 17 headings reach the quote, in column order, and
		// the quote returns the whole CSV text.
		String contents = generalQuote.getCSVContents(exportHeadings);
		IceFileUtilities.writeTextFile(csvFile.getAbsolutePath(), contents);
	}

	@Override
	public void exportToSIF(File sifFile) {
		// The quote is compiled for SIF on every export, right before it writes the file.
		generalQuote.compileForSIFExport();
		generalQuote.exportToSIF(sifFile);
	}

	
	@Override
	public void addWorksheetListener(IceWorksheetListener _listener){
		listeners.add(_listener);
	}
	
	@Override
	public void removeWorksheetListener(IceWorksheetListener _listener){
		listeners.remove(_listener);
	}
	
	protected void fireDataChangedEvent(){
		// Iterating over a copy lets a listener add or remove listeners inside its callback
		// without a ConcurrentModificationException on the set.
		for(IceWorksheetListener iwl: (HashSet<IceWorksheetListener>)listeners.clone()){
			iwl.dataChanged(this);
		}
	}
	
	protected void fireViewChangedEvent(){
		for(IceWorksheetListener iwl: (HashSet<IceWorksheetListener>)listeners.clone()){
			iwl.viewChanged(this);
		}
	}
	
	protected void fireDestroyedEvent(){
		for(IceWorksheetListener iwl: (HashSet<IceWorksheetListener>)listeners.clone()){
			iwl.worksheetDestroyed(this);
		}
	}

	@Override
	public Class<? extends IceWorksheetPanelInterface> getWorksheetMainPanelClass() {
		return IceWorksheetMainPanel.class;
	}

	@Override
	public IceWorksheetMode.WS_MODES getWorksheetMode() {
		return IceWorksheetMode.WS_MODES.ICE_SHEET;
	}

	@Override
	public Vector<CriteriaObject> getSortCriteria() {
		return getQuote().getSortCriteriaVector(this.getWorksheetMode());
	}

	@Override
	public void setSortCriteria(Vector<CriteriaObject> criteria) {
		getQuote().setSortCriteriaVector(criteria, this.getWorksheetMode());
	}
	
	@Override
	public GeneralQuote getQuote() {
		return generalQuote;
	}
	
	@Override
	public boolean showListTotalByDefault() {
		return true;
	}
	
	@Override
	public boolean showSellTotalByDefault() {
		return true;
	}
	
	@Override
	public boolean showPurchaseTotalByDefault() {
		return true;
	}
	
	@Override
	public boolean showLocationTotalByDefault() {
		return false;
	}
}
