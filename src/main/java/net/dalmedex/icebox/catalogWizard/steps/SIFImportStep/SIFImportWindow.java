/*
 * Builds the panel for the SIF import step: an eight-column table in a titled border, with Clear
 * Row, Fill Remaining and Edit buttons in one row at the bottom right. buildComponents creates the
 * table, its model and the buttons, and addComponents places them, so buildComponents has to run
 * first. SIFImportControl uses the getters to attach its listeners and to read and rewrite the
 * table model, and it addresses columns by their position in sifTableList.
 */
package net.dalmedex.icebox.catalogWizard.steps.SIFImportStep;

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
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

public class SIFImportWindow extends AbstractStepWindow
{
	private static final long serialVersionUID = 5386848651373352731L;
	JButton editButton;

	 /**
	  * SIF Table Columns
	  */
	private static LinkedHashMap<String, Boolean> sifTableList = new LinkedHashMap<String, Boolean>();
	
	BasicTableModel sifTableModel;
	JTable sifTable;
	JButton fillButton;
	JButton clearRowButton;

	/**
	 * LinkedHashMap keeps insertion order, so this order is the column order that SIFImportControl
	 * reads by index; each Boolean is passed with its column to BasicTableModel, and Catalog is
	 * the only false one.
	 */
	static
	{
		sifTableList.put("Catalog", false);
		sifTableList.put("SIF Location", true);
		sifTableList.put("SIF 1", true);
		sifTableList.put("SIF 2", true);
		sifTableList.put("SIF 3", true);
		sifTableList.put("XRef Location", true);
		sifTableList.put("XRef", true);
		sifTableList.put("Parser", true);
	}

	public SIFImportWindow()
	{
		WizardUtility.setLookAndFeel();
	}

    @Override
    protected void addComponents()
    {
		super.addComponents();
		
		JScrollPane scrollPane = new JScrollPane(sifTable);
		JPanel sifPanel = new JPanel();
		
		sifPanel.setBorder(BorderFactory.createTitledBorder("SIF Information"));
		sifPanel.setLayout(new BorderLayout());
		sifPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel repairPanel = new JPanel();
		
		// With a nonzero row count GridLayout ignores the column count, so the three buttons share
		// one row of three equal cells with 2-pixel gaps.
		repairPanel.setLayout(new GridLayout(1, 2, 2, 2));
		repairPanel.add(clearRowButton);
		repairPanel.add(fillButton);
		repairPanel.add(editButton);
		
		JPanel fillPanel = new JPanel();
		fillPanel.setLayout(new BorderLayout());
		// Placing the buttons on the east side keeps them at their preferred width against the
		// right edge.
		fillPanel.add(repairPanel, BorderLayout.EAST);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(sifPanel, BorderLayout.CENTER);
		panel.add(fillPanel, BorderLayout.SOUTH);
		
		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
    }
    
    @Override
    protected void buildComponents()
    {
       super.buildComponents();

       editButton = new JButton("Edit...");
       
       // The model is built from the column map before the table that displays it.
       sifTableModel = new BasicTableModel(sifTableList);
       sifTable = new JTable(sifTableModel);
       
       CSVReportFrame.checkWindowsVistaIssues(sifTable);
       
       // Lets the table fill the scroll pane's height even when it has few rows.
       sifTable.setFillsViewportHeight(true);
       
       fillButton = new JButton("Fill Remaining");
       clearRowButton = new JButton("Clear Row");
    }
    
	public JButton getEditButton()
	{
		return editButton;
	}
	
	public void setEditButton(JButton editButton)
	{
		this.editButton = editButton;
	}
	
	public JTable getSifTable()
	{
		return sifTable;
	}
	
	/**
	 * The setters change only the field; a component already placed by addComponents stays in the
	 * panel, and listeners that SIFImportControl added stay on the old component.
	 */
	public void setSifTable(JTable sifTable)
	{
		this.sifTable = sifTable;
	}
	
	public BasicTableModel getSifTableModel()
	{
		return sifTableModel;
	}
	
	public void setSifTableModel(BasicTableModel sifTableModel)
	{
		this.sifTableModel = sifTableModel;
	}
	
	public JButton getFillButton()
	{
		return fillButton;
	}
	
	public void setFillButton(JButton fillButton)
	{
		this.fillButton = fillButton;
	}
	
	public JButton getClearRowButton()
	{
		return clearRowButton;
	}
	
	public void setClearRowButton(JButton clearRowButton)
	{
		this.clearRowButton = clearRowButton;
	}
	
	
}
