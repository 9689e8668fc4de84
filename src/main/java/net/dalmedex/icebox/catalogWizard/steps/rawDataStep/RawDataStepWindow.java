/*
 * Builds the Swing panel for the raw data step: an eight-column catalog table inside a titled
 * border, with a row of four buttons under it at the right edge. The static columnsList fixes the
 * column names and order that RawDataStepControl relies on when it reads and writes cells by
 * index. buildComponents creates the model, table and buttons, and addComponents lays them out, so
 * it needs buildComponents to have run first; the getters hand those same objects to the
 * controller, which attaches its listeners to them.
 */
package net.dalmedex.icebox.catalogWizard.steps.rawDataStep;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;
import net.dalmedex.icebox.catalogWizard.table.BasicTableModel;

public class RawDataStepWindow extends AbstractStepWindow {

	private static final long serialVersionUID = -2703373743199192427L;
	/**
	 * Shared by all instances; the LinkedHashMap keeps insertion order, which becomes the column
	 * order. The Boolean is false only for Catalog and is passed to BasicTableModel, which decides
	 * what it controls.
	 */
	private static LinkedHashMap<String, Boolean> columnsList;
	private BasicTableModel catalogTableModel;
	private JTable catalogTable;
	private JButton editButton;
	private JButton fillButton;
	private JButton clearRowButton;
	private JButton generateMissingFilesButton;

	static {
		columnsList = new LinkedHashMap<String, Boolean>();
		columnsList.put("Catalog", false);
		columnsList.put("SIF", true);
		columnsList.put("SIF 1", true);
		columnsList.put("SIF 2", true);
		columnsList.put("SIF 3", true);
		columnsList.put("XRef", true);
		columnsList.put("2D Assets", true);
		columnsList.put("3D Assets", true);
	}

	public RawDataStepWindow() {
		super();
	}

	@Override
	protected void buildComponents() {
		catalogTableModel = new BasicTableModel(columnsList);
		catalogTable = new JTable(catalogTableModel);
		CSVReportFrame.checkWindowsVistaIssues(catalogTable);
		catalogTable.setToolTipText("Data locations of the raw Catalog");

		editButton = new JButton("Edit...");
		editButton.setToolTipText("Edit the current catalog row");
		fillButton = new JButton("Fill Remaining");
		fillButton.setToolTipText("Based on the first filled in row, the remaining empty spaces are filled.");
		clearRowButton = new JButton("Clear Row");
		clearRowButton.setToolTipText("Clears the selected row");
		generateMissingFilesButton = new JButton("Save Missing Files List");
		generateMissingFilesButton.setToolTipText("Generates a file with all the missing files listed.");
	}

	@Override
	protected void addComponents() {

		JPanel panel = new JPanel();
		// GridLayout with a nonzero row count ignores the column argument, so these four buttons
		// form one row of four equal cells with 2-pixel gaps.
		panel.setLayout(new GridLayout(1, 2, 2, 2));
		panel.add(generateMissingFilesButton);
		panel.add(clearRowButton);
		panel.add(fillButton);
		panel.add(editButton);

		JPanel panel2 = new JPanel();
		panel2.setLayout(new BorderLayout());
		// At EAST of a BorderLayout the button row keeps its preferred width on the right instead
		// of stretching across the panel.
		panel2.add(panel, BorderLayout.EAST);

		JPanel datePanel0 = new JPanel();
		datePanel0.setBorder(BorderFactory.createTitledBorder("Raw Data Information"));
		datePanel0.setLayout(new BorderLayout());

		datePanel0.add(new JScrollPane(catalogTable), BorderLayout.CENTER);
		datePanel0.add(panel2, BorderLayout.SOUTH);

		this.setLayout(new BorderLayout());
		this.add(datePanel0, BorderLayout.CENTER);

	}

	public JButton getEditButton() {
		return editButton;
	}

	public void setEditButton(JButton editButton) {
		this.editButton = editButton;
	}

	public BasicTableModel getCatalogTableModel() {
		return catalogTableModel;
	}

	public void setCatalogTableModel(BasicTableModel tableModel) {
		this.catalogTableModel = tableModel;
	}

	public JTable getCatalogTable() {
		return catalogTable;
	}

	public void setCatalogTable(JTable catalogTable) {
		this.catalogTable = catalogTable;
	}

	public JButton getFillButton() {
		return fillButton;
	}

	public void setFillButton(JButton fillButton) {
		this.fillButton = fillButton;
	}

	public JButton getClearRowButton() {
		return clearRowButton;
	}

	public void setClearRowButton(JButton clearRowButton) {
		this.clearRowButton = clearRowButton;
	}

	public JButton getGenerateMissingFilesButton() {
		return generateMissingFilesButton;
	}

	public void setGenerateMissingFilesButton(JButton generateMissingFilesButton) {
		this.generateMissingFilesButton = generateMissingFilesButton;
	}
}
