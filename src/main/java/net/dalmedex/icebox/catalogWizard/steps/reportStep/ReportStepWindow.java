/*
 * Lays out the report step's panel. The Processing table of step timings is at the top, the Counts
 * table of per-catalog figures is in the middle, and below them a time-per-SKU label sits above a
 * right-aligned Save Report button. buildComponents creates the components and table models that
 * addComponents then arranges, so buildComponents has to run first. Column headers come from two
 * static, insertion-ordered maps. The controller fills the tables, sets the label and listens on
 * the button through the getters.
 */
package net.dalmedex.icebox.catalogWizard.steps.reportStep;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;
import net.dalmedex.icebox.catalogWizard.table.BasicTableModel;

public class ReportStepWindow extends AbstractStepWindow {
	private static final long serialVersionUID = -1539859702276006604L;

	private JTextField processingTimeText;
	/**
	 * This map is shared by every instance. LinkedHashMap keeps insertion order, and that order
	 * becomes the column order handed to BasicTableModel.
	 */
	private static LinkedHashMap<String, Boolean> timeColumnsList = new LinkedHashMap<String, Boolean>();
	private BasicTableModel timeTableModel;
	private JTable timeTable;
	private static LinkedHashMap<String, Boolean> countColumnsList = new LinkedHashMap<String, Boolean>();
	private BasicTableModel countTableModel;
	private JTable countTable;
	private JButton saveReportButton;
	private JLabel timePerSKUText;
	

	static {
		// The keys are the header texts, each paired with false. The static block runs once when
		// the class loads, before any table model is built from these maps.
		timeColumnsList.put("Step", false);
		timeColumnsList.put("Time (Minutes:seconds)", false);
		timeColumnsList.put("Time per SKU", false);

		countColumnsList.put("Catalog", false);

		countColumnsList.put("Unique Products", false);
		countColumnsList.put("Listed Products", false);
		countColumnsList.put("# Categories", false);
		countColumnsList.put("Options", false);

		countColumnsList.put("SVG", false);
		countColumnsList.put("ASE", false);

		// These two columns receive the per-catalog products-minus-images figures computed by the
		// controller.
		countColumnsList.put("SVG Discrepency", false);
		countColumnsList.put("ASE Discrepency", false);
	}

	@Override
	protected void buildComponents() {
		processingTimeText = new JTextField();
		processingTimeText.setEditable(false);
		processingTimeText.setColumns(20);

		// Each model is built from its column map and handed to its JTable here. The setters below
		// replace only the field, so a model set later is not the one this table displays.
		timeTableModel = new BasicTableModel(timeColumnsList);

		timeTable = new JTable(timeTableModel);
		CSVReportFrame.checkWindowsVistaIssues(timeTable);


		countTableModel = new BasicTableModel(countColumnsList);

		countTable = new JTable(countTableModel);
		CSVReportFrame.checkWindowsVistaIssues(countTable);


		timePerSKUText = new JLabel();
		
		saveReportButton = new JButton("Save Report");
	}

	@Override
	protected void addComponents() {
		JPanel secondsPanel = new JPanel();
		secondsPanel.setLayout(new FlowLayout());
		secondsPanel.add(new JLabel("Time (in minutes)"));
		secondsPanel.add(processingTimeText);

		// The minimum size is also used as the preferred viewport, so the Processing section keeps
		// a fixed height at the top while the Counts section in CENTER takes the remaining space.
		timeTable.setMinimumSize(new Dimension(100, 150));
		timeTable.setPreferredScrollableViewportSize(timeTable
				.getMinimumSize());

		JScrollPane timeTableScroll = new JScrollPane(timeTable);

		JPanel timePanel = new JPanel();

		timePanel.setBorder(BorderFactory.createTitledBorder("Processing"));
		timePanel.setLayout(new BorderLayout());
		timePanel.add(timeTableScroll, BorderLayout.CENTER);

		JPanel countPanel = new JPanel();
		countPanel.setBorder(BorderFactory.createTitledBorder("Counts"));
		countPanel.setLayout(new BorderLayout());

		countPanel.add(new JScrollPane(countTable), BorderLayout.CENTER);

		JPanel timePerSKUPanel = new JPanel();
		timePerSKUPanel.setLayout(new FlowLayout());
		timePerSKUPanel.add(new JLabel("Time per SKU"));
		timePerSKUPanel.add(timePerSKUText);
		
		// The button sits in the EAST of a panel that is itself in the SOUTH of another, which
		// pins it to the bottom-right corner.
		JPanel saveReportPanelTotal = new JPanel();
		saveReportPanelTotal.setLayout(new BorderLayout());
		saveReportPanelTotal.add(saveReportButton, BorderLayout.EAST);


		JPanel saveReportPanel = new JPanel();
		saveReportPanel.setLayout(new BorderLayout());
		saveReportPanel.add(saveReportPanelTotal, BorderLayout.SOUTH);
		
		// Stacks the time-per-SKU row vertically above the save row, and the stack fills the SOUTH
		// of the report panel.
		JPanel currentPanel = new JPanel();
		currentPanel.setLayout(new BoxLayout(currentPanel, BoxLayout.Y_AXIS));
		currentPanel.add(timePerSKUPanel);
		currentPanel.add(saveReportPanel);
		
		
		JPanel reportPanel = new JPanel();
		reportPanel.setLayout(new BorderLayout());
		reportPanel.add(timePanel, BorderLayout.NORTH);
		reportPanel.add(countPanel, BorderLayout.CENTER);

		reportPanel.add(currentPanel, BorderLayout.SOUTH);
		this.setLayout(new BorderLayout());
		this.add(reportPanel, BorderLayout.CENTER);
	}

	public JTextField getProcessingTimeText() {
		return processingTimeText;
	}

	public void setProcessingTimeText(JTextField processingTimeText) {
		this.processingTimeText = processingTimeText;
	}

	public BasicTableModel getTimeTableModel() {
		return timeTableModel;
	}

	public void setTimeTableModel(BasicTableModel timeTableModel) {
		this.timeTableModel = timeTableModel;
	}

	public JTable getTimeTable() {
		return timeTable;
	}

	public void setTimeTable(JTable timeTable) {
		this.timeTable = timeTable;
	}

	public BasicTableModel getCountTableModel() {
		return countTableModel;
	}

	public void setCountTableModel(BasicTableModel countTableModel) {
		this.countTableModel = countTableModel;
	}

	public JTable getCountTable() {
		return countTable;
	}

	public void setCountTable(JTable countTable) {
		this.countTable = countTable;
	}

	public JLabel getTimePerSKUText() {
		return timePerSKUText;
	}

	public void setTimePerSKUText(JLabel timePerSKUText) {
		this.timePerSKUText = timePerSKUText;
	}

	public JButton getSaveReportButton() {
		return saveReportButton;
	}

	public void setSaveReportButton(JButton saveReportButton) {
		this.saveReportButton = saveReportButton;
	}

}
