/*
 * Builds a schedule for an electrical panel with two parts: a one-row summary header and a details
 * table that places each odd circuit beside the even circuit after it. solve() keeps the
 * schedule's rotation at the negation of the panel's world rotation and records the panel.
 * solveSchedule() rebuilds both tables from freshly gathered circuit data, but only after
 * notifyCircuitDataChange() has flagged new data. Both tables can be exported as two "|"-delimited
 * CSV files derived from one chosen path. When added to the main solution, the schedule is
 * attached under its panel instead.
 */
package net.dalmedex.catalogs.cableSystem;

import java.io.File;
import java.util.Iterator;

import javax.swing.JFrame;

import net.lanmerex.icelib.filehandling.FileFilters.CSVFileFilter;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.CSVUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.catalogs.cableSystem.circuiting.CircuitData;
import net.dalmedex.catalogs.cableSystem.circuiting.CircuitDataCollection;
import net.dalmedex.catalogs.cableSystem.circuiting.ElectricalPanelEditor;
import net.dalmedex.catalogs.cableSystem.circuiting.Phase;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.interfaces.schedules.IRow;
import net.dalmedex.icecore.basemodule.interfaces.schedules.ITable;
import net.dalmedex.icecore.basemodule.interfaces.schedules.entity.TableEntity;
import net.dalmedex.icecore.basemodule.interfaces.schedules.generic.GenericColumn;
import net.dalmedex.icecore.basemodule.interfaces.schedules.generic.GenericTable;

public class ElectricalSchedule extends TableEntity {

	private static final String HEADER_TITLE = "Panel Summary"; 

	private static final String PANEL_NAME_COLUMN = "Name";
	private static final String PANEL_LOCATION_COLUMN = "Location";
	private static final String PANEL_RATING_COLUMN = "Rating";
	private static final String PANEL_SERVICE_COLUMN = "Service";

	private static final String LOAD_A_COLUMN = "A Load(W)";
	private static final String LOAD_B_COLUMN = "B Load(W)";
	private static final String LOAD_C_COLUMN = "C Load(W)";
	private static final String TOTAL_LOAD_COLUMN = "Total Load(W)";
		
	private static final String TITLE = "Panel Details";
	
	private static final String CIRCUIT_COLUMN = "Circuit";
	private static final String DESCRIPTION_COLUMN = "Description";
	private static final String DEVICES_COLUMN = "Devices";
	private static final String LOAD_COLUMN = "Load(W)";
	private static final String POLE_COLUMN = "Pole";
	private static final String RATING_COLUMN = "Rating(A)";
	
	private static final String PHASE_COLUMN = "Phase";
	
	/**
	 * Blank column heading used around the phase column; the second use gets HACK_DIFFERENTIATOR
	 * appended.
	 */
	private static final String PHASE_SEPARATOR_COLUMN = "     ";
	//needed to prevent duplicate column names
	private static final String HACK_DIFFERENTIATOR = " ";
	
	private ElectricalPanel electricalPanel;
	
	/**
	 * Starts true so the first solveSchedule always builds; cleared at the start of each rebuild.
	 */
	private boolean circuitDataModified = true;
	
	/**
	 * Field separator for every CSV export.
	 */
	private static final String delimiter = "|";

	public ElectricalSchedule(String scheduleKey, TypeObject currentType, OptionObject currentOption) {
		super(scheduleKey, currentType, currentOption);
	}

	@Override
	protected ITable createCustomHeader() {
		final float maxWidth = 200;
		
		ITable header = new GenericTable(maxWidth);
		
		int colExtra = 30;
		int colStart = 0;
		
		header.setTitleHeading(HEADER_TITLE);
		header.addColumn(new GenericColumn(PANEL_NAME_COLUMN, colStart));
		colStart += colExtra;
		header.addColumn(new GenericColumn(PANEL_LOCATION_COLUMN, colStart));
		colStart += colExtra;
		header.addColumn(new GenericColumn(PANEL_RATING_COLUMN, colStart));
		colStart += colExtra;
		header.addColumn(new GenericColumn(PANEL_SERVICE_COLUMN, colStart));
		colStart += colExtra;
		header.addColumn(new GenericColumn(LOAD_A_COLUMN, colStart));
		colStart += colExtra;
		header.addColumn(new GenericColumn(LOAD_B_COLUMN, colStart));
		colStart += colExtra;
		header.addColumn(new GenericColumn(LOAD_C_COLUMN, colStart));
		colStart += colExtra;
		header.addColumn(new GenericColumn(TOTAL_LOAD_COLUMN, colStart));
		
		return header;
	}

	@Override
	protected ITable createTable() {
		final float maxWidth = 200;
		
		ITable table = new GenericTable(maxWidth);
		
		int colExtra = 30;
		int colStart = 0;
		
		table.setTitleHeading(TITLE);
		table.addColumn(new GenericColumn(CIRCUIT_COLUMN, colStart));
		colStart += colExtra;
		table.addColumn(new GenericColumn(DESCRIPTION_COLUMN, colStart));
		colStart += colExtra;
		table.addColumn(new GenericColumn(DEVICES_COLUMN, colStart));
		colStart += colExtra;
		table.addColumn(new GenericColumn(LOAD_COLUMN, colStart));
		colStart += colExtra;
		table.addColumn(new GenericColumn(POLE_COLUMN, colStart));
		colStart += colExtra;
		table.addColumn(new GenericColumn(RATING_COLUMN, colStart));
		colStart += colExtra;
		table.addColumn(new GenericColumn(PHASE_SEPARATOR_COLUMN, colStart));
		colStart += colExtra;
		table.addColumn(new GenericColumn(PHASE_COLUMN, colStart));
		colStart += colExtra;
		table.addColumn(new GenericColumn(PHASE_SEPARATOR_COLUMN + HACK_DIFFERENTIATOR, colStart));
		colStart += colExtra;
		// 2nd section
		table.addColumn(new GenericColumn(CIRCUIT_COLUMN + HACK_DIFFERENTIATOR, colStart));
		colStart += colExtra;
		table.addColumn(new GenericColumn(DESCRIPTION_COLUMN + HACK_DIFFERENTIATOR, colStart));
		colStart += colExtra;
		table.addColumn(new GenericColumn(DEVICES_COLUMN + HACK_DIFFERENTIATOR, colStart));
		colStart += colExtra;
		table.addColumn(new GenericColumn(LOAD_COLUMN + HACK_DIFFERENTIATOR, colStart));
		colStart += colExtra;
		table.addColumn(new GenericColumn(POLE_COLUMN + HACK_DIFFERENTIATOR, colStart));
		colStart += colExtra;
		table.addColumn(new GenericColumn(RATING_COLUMN + HACK_DIFFERENTIATOR, colStart));
		return table;
	}
	
	@Override
	public void solve() {
		ElectricalPanel parent = getParent(ElectricalPanel.class);
		if (parent != null) {
			Rotation parentRotation = new Rotation(-parent.getRotationWorldSpace());
			if (!parentRotation.equals(new Rotation(getRotation()))) {
				setRotation(parentRotation.getRotation());
				setModified(true);
			}
			
			setElectricalPanel(parent);
		}		
		super.solve();
	}

	public void setElectricalPanel(ElectricalPanel panel) {
		this.electricalPanel = panel;
	}
	
	public void notifyCircuitDataChange(){
		circuitDataModified = true;
	}

	/**
	 * Converts the info for a given electrical panel into rows for this schedule
	 * Also identifies the used poles for circuits based on the pole type
	 * 
	 * @param panel panel that this schedule is for
	 */
	public void solveSchedule(ElectricalPanel panel) {
		
		// Skips the rebuild when no change has been flagged since the last build.
		if (!circuitDataModified) {
			return;
		}
		
		circuitDataModified = false;
		CircuitDataCollection circuitData = new CircuitDataCollection();
		panel.gatherCircuitData(circuitData);
		
		/* Solve Header */
		getCustomHeaderTable().removeAllRows();
		IRow row = getCustomHeaderTable().getNewRow();

		row.put(PANEL_NAME_COLUMN, panel.getPanelName());
		row.put(PANEL_LOCATION_COLUMN, panel.getPanelLocation());
		row.put(PANEL_RATING_COLUMN, panel.getPanelRating() + " Amps");
		row.put(PANEL_SERVICE_COLUMN, panel.getPanelService1() + "/" + panel.getPanelService2() + "V");
		
		row.put(LOAD_A_COLUMN, circuitData.getLoadTotal(Phase.A) + "");
		row.put(LOAD_B_COLUMN, circuitData.getLoadTotal(Phase.B) + "");
		row.put(LOAD_C_COLUMN, circuitData.getLoadTotal(Phase.C) + "");
		// Null is passed as the phase to fill the total column.
		row.put(TOTAL_LOAD_COLUMN, circuitData.getLoadTotal(null) + "");
		
		getCustomHeaderTable().addRow(row);
		
		/* Solve Table */
		
		ITable table = getTableToUse();
		table.removeAllRows();
		
		// Rows still covered by the last printed pole on each side. When a counter is 0, the next
		// circuit's pole is validated and its count printed. The counter then drops by one per
		// row, so a multi-pole count appears only on its first row. Example: pole 2 on circuit 1
		// prints "2" on the row for circuit 1. The row for circuit 3 is blank, and circuit 5 is
		// validated.
		int odd = 0;
		int even = 0;

		// each row holds an odd circuit and the even circuit after it
		for (int i = 1; i <= panel.getNumberOfCircuits(); i += 2) {
			
			// j is the even partner shown in the second half of the same row.
			int j = i + 1;
			
			CircuitData cell1Data = circuitData.getCircuitData(i);
			CircuitData cell2Data = circuitData.getCircuitData(j);
			
			String poleName1 = "";
			String poleName2 = "";
			
			
			if (odd == 0) {
				odd = ElectricalPanelEditor.validatePole(panel.getPole(i), i, panel.getNumberOfCircuits(), panel.getPoleType());
				
				poleName1 = odd + "";
			}
			
			if (even == 0) {
				even = ElectricalPanelEditor.validatePole(panel.getPole(j), j, panel.getNumberOfCircuits(), panel.getPoleType());
				
				poleName2 = even + "";
			}
			
			row = table.getNewRow();
			
			row.put(CIRCUIT_COLUMN, i + "");
			row.put(DESCRIPTION_COLUMN, panel.getDescription(i));
			row.put(DEVICES_COLUMN, cell1Data.getDevices() + "");
			row.put(LOAD_COLUMN, cell1Data.getLoad() + "");
			
			row.put(POLE_COLUMN, poleName1);
			
			row.put(RATING_COLUMN, panel.getRating(i) + "");
			
			// The phase is derived from the odd circuit only, so one phase value appears per row.
			row.put(PHASE_COLUMN, Phase.getPhaseForCircuit(i) + "");

			row.put(CIRCUIT_COLUMN + HACK_DIFFERENTIATOR, j + "");
			row.put(DESCRIPTION_COLUMN + HACK_DIFFERENTIATOR, panel.getDescription(j));
			row.put(DEVICES_COLUMN + HACK_DIFFERENTIATOR, cell2Data.getDevices() + "");
			row.put(LOAD_COLUMN + HACK_DIFFERENTIATOR, cell2Data.getLoad() + "");
			
			row.put(POLE_COLUMN + HACK_DIFFERENTIATOR, poleName2);
			
			row.put(RATING_COLUMN + HACK_DIFFERENTIATOR, panel.getRating(j) + "");
			
			table.addRow(row);
			
			odd--;
			even--;
		}
		
		// Marks the entity dirty once both tables are rebuilt.
		setDirty();
	}

	@Override
	public void formatColumnPositions(ITable table) {
		//Do nothing
	}

	@Override
	public void formatTableWidth(ITable table) {
		//Do nothing
	}

	@Override
	public void addToSolution(Solution solution) {
		if (solution.isMainSolution() && electricalPanel != null) {
			setBasePoint(MathUtilities.convertSpaces(getBasePointWorldSpace(), solution, electricalPanel));
			setLwTypeCreatedFrom(null);
			electricalPanel.addToTree(this);
		} else {
			super.addToSolution(solution);
		}
	}

	@Override
	public String getExtraInformation() {
		return null;
	}

	@Override
	public String getRequiredReportInformation() {
		return null;
	}

	@Override
	public Object[] getXDataValues() {
		return null;
	}

	@Override
	public String getPropertyEditorCategoryDefault() {
		return "Electrical Schedule Properties";
	}
	
	/**
	 * One chosen path yields two files beside it; "panel.csv" gives "panel_summary.csv" and
	 * "panel_details.csv". A null file writes nothing.
	 */
	public void saveToCSV(JFrame frame) {
		File file = IceFileUtilities.saveFile(new CSVFileFilter(), frame, "csv");
		if (file != null) {
			writeToFile(file, "summary", getCustomHeaderTable());
			writeToFile(file, "details", getTableToUse());	
		}
	}
	
	public void writeToFile(File toBuild, ITable reportForTab) {
		writeToFile(toBuild, "", reportForTab);
	}

	/**
	 * Inserts "_" plus the postfix before the last '.' of the absolute path; an empty postfix
	 * keeps the name unchanged.
	 */
	public void writeToFile(File toBuild, String postfix, ITable reportForTab) {
		String filePath = toBuild.getAbsolutePath();
		
		if (postfix != null && !postfix.equals("")) {
			postfix = "_" + postfix;
		}
		
		String fileName = filePath.substring(0, filePath.lastIndexOf(".")) + postfix + filePath.substring(filePath.lastIndexOf("."));
		File buildedCSV = new File(fileName);
		
		CSVUtilities.saveITableToCSV(buildedCSV, reportForTab, delimiter);
	}
	
	/**
	 * Returns the first selected schedule in the collection's iteration order, or null when none
	 * is selected.
	 */
	public static ElectricalSchedule getElectricalScheduleForCommand(Solution solution) {
		Iterator iterator = solution.getSelectedEntitiesByClass(ElectricalSchedule.class, true).iterator();
		
		if (iterator.hasNext()) {
			return (ElectricalSchedule) iterator.next();
		}
		
		return null;
	}
}
