/*
 * Builds the Swing panel for the properties step: a titled, scrollable two-column table above a
 * right-aligned Set Default button. buildComponents creates the model, table and button before
 * addComponents lays them out with BorderLayout, and the getters hand these objects to the step
 * control that fills and reads the table.
 */
package net.dalmedex.icebox.catalogWizard.steps.propertiesStep;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;
import net.dalmedex.icebox.catalogWizard.table.BasicTableModel;

public class PropertiesStepWindow extends AbstractStepWindow
{
	private static final long serialVersionUID = -6106347667413586010L;
	
	/**
	 * A LinkedHashMap keeps insertion order, so Property is column 0 and Value is column 1, the
	 * index the control reads and writes.
	 */
	private static LinkedHashMap<String, Boolean> columnList = new LinkedHashMap<String, Boolean>();
	static
	{
		//The boolean represents editability.
		columnList.put("Property", false);
		columnList.put("Value", true);
		
	}
	
	private BasicTableModel propertyTableModel;
	
	private JTable propertyTable;
	
	private JButton setDefaultButton;
	

	@Override
	protected void buildComponents()
	{
		propertyTableModel = new BasicTableModel(columnList);
		
		propertyTable = new JTable(propertyTableModel);
		
		CSVReportFrame.checkWindowsVistaIssues(propertyTable);
		
		setDefaultButton = new JButton("Set Default");
	}

	@Override
	protected void addComponents()
	{
		JPanel top = new JPanel();
		
		top.setBorder(BorderFactory.createTitledBorder("Properties"));
		
		top.setLayout(new BorderLayout());
		
		top.add(new JScrollPane(propertyTable), BorderLayout.CENTER);
		
		JPanel bottom = new JPanel();
		bottom.setLayout(new BorderLayout());
		bottom.add(setDefaultButton, BorderLayout.EAST);
		
		
		
		setLayout(new BorderLayout());
		
		add(top, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);
	}

	public JTable getPropertyTable()
	{
		return propertyTable;
	}

	public void setPropertyTable(JTable propertyTable)
	{
		this.propertyTable = propertyTable;
	}

	public BasicTableModel getPropertyTableModel()
	{
		return propertyTableModel;
	}

	public void setPropertyTableModel(BasicTableModel propertyTableModel)
	{
		this.propertyTableModel = propertyTableModel;
	}

	public JButton getSetDefaultButton()
	{
		return setDefaultButton;
	}

	/**
	 * The setters only replace the stored references; components already added to the panel stay
	 * in the layout.
	 */
	public void setSetDefaultButton(JButton setDefaultButton)
	{
		this.setDefaultButton = setDefaultButton;
	}

	
}
