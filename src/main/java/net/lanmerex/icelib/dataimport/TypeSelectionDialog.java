/*
 * Modal Swing dialog that shows an Option's id and lists every type_id from the types table in a
 * combo box. On OK it gathers that type's possible option ids and attribute priorities and hands
 * them to SIFImporter.composeSQLFromTree. The constructor builds the widgets, connects the
 * DefaultDatabaseInteractor and fills the widgets, then blocks in setVisible until the dialog is
 * disposed. populateData and compileRequiredData share that one connection, which is released only
 * in the overridden dispose; Cancel reaches dispose directly, and OK reaches it through
 * compileRequiredData.
 */
package net.lanmerex.icelib.dataimport;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.lanmerex.icelib.filehandling.DatabaseInteractor;
import net.lanmerex.icelib.filehandling.DefaultDatabaseInteractor;
import net.lanmerex.utilities.IceDialog;

public class TypeSelectionDialog extends IceDialog
{
	JLabel lblOptionName;
	JTextField txtOptionName;
	JLabel lblMessage;
	JComboBox cmbTypes;
	JButton btnCancel;
	JButton btnOK;

	SIFImporter parent = null;
	Option item = null;
	
	DefaultDatabaseInteractor dbi = new DefaultDatabaseInteractor();
	/**
	 * The same name is passed to connect and to every getStatement call, so they must stay in
	 * step.
	 */
	String databaseName = new String("dataobjects2");

	public TypeSelectionDialog(SIFImporter parent, Option item)
	{
		this.parent = parent;
		this.item = item;
		setSize(350,200);
		setPreferredSize(new Dimension(350, 200));
		setMinimumSize(new Dimension(350, 200));
		setModal(true);
		// init must run before populateData because populateData writes into txtOptionName and
		// cmbTypes, and connect must come before populateData because populateData asks dbi for a
		// statement.
		init();
		dbi.connect(databaseName);
		populateData();
		pack();
		// Because the dialog is modal, this call does not return until dispose runs, so the
		// constructor returns only after the user has cancelled or confirmed.
		setVisible(true);
	}

	private void init()
	{
		Container c = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		c.setLayout(layout);
		// The grid is seven columns by nine rows, and components sit only on the odd rows 1, 3, 5
		// and 7. Column 3 and row 6 carry the only nonzero weights, so they absorb any extra width
		// and height while the other columns and rows keep their set sizes.
		double columnWeights[] = {0, 0, 0, 1, 0, 0, 0};
		double rowWeights[] = 		{0, 0, 0, 0, 0, 0, 1, 0, 0};
		int columnWidths[] = 		  {5, 50,50,5,50,50,5};
		int rowHeights[] = 		    {5,10, 5,10,5,10,5,20,5};
		layout.columnWeights = columnWeights;
		layout.columnWidths = columnWidths;
		layout.rowWeights = rowWeights;
		layout.rowHeights = rowHeights;
		
		lblOptionName = new JLabel("Option name");
		lblOptionName.setPreferredSize(new Dimension(200,18));
		lblOptionName.setSize(new Dimension(200,18));
		gbc.gridx = 1; 
		gbc.gridy = 1;
		// gbc is shared by every add, so each component resets gridx, gridy and gridwidth; the
		// text field here spans columns 3 to 5.
		gbc.gridwidth = 1;
		c.add(lblOptionName, gbc);

		txtOptionName = new JTextField();
		txtOptionName.setPreferredSize(new Dimension(200,18));
		txtOptionName.setSize(new Dimension(200,18));
		txtOptionName.setEditable(false);
		gbc.gridx = 3; 
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		c.add(txtOptionName, gbc);

		lblMessage = new JLabel("Please select the type to which this option will be added");
		gbc.gridx = 1; 
		gbc.gridy = 3;
		gbc.gridwidth = 5;
		c.add(lblMessage, gbc);

		cmbTypes = new JComboBox();
		cmbTypes.setPreferredSize(new Dimension(300,18));
		cmbTypes.setSize(new Dimension(300,18));
		gbc.gridx = 2; 
		gbc.gridy = 5;
		gbc.gridwidth = 3;
		c.add(cmbTypes, gbc);

		btnCancel = new JButton("Cancel");
		btnCancel.setPreferredSize(new Dimension(80,18));
		gbc.gridx = 1; 
		gbc.gridy = 7;
		gbc.gridwidth = 2;
		c.add(btnCancel, gbc);
		btnCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			});
		
		btnOK = new JButton("OK");
		btnOK.setPreferredSize(new Dimension(80,18));
		gbc.gridx = 4; 
		gbc.gridy = 7;
		gbc.gridwidth = 2;
		c.add(btnOK, gbc);
		btnOK.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// getSelectedIndex is -1 when the combo is empty or nothing is chosen; in that
					// case OK does nothing and the dialog stays open.
					if (cmbTypes.getSelectedIndex() > -1)
						compileRequiredData();
				}
			});
	}
	
	private void compileRequiredData()
	{
		// The cast requires that decode returned Strings when populateData filled the combo.
		String typeid = (String) cmbTypes.getSelectedItem();
		Vector possibilities = new Vector();
		HashMap indicators = new HashMap();
		Statement stmt =  dbi.getStatement(databaseName);
		String query = "SELECT option_id FROM possible_options WHERE type_id = '" + typeid + "'";

		try
		{
			ResultSet rs = stmt.executeQuery(query);
			while (rs.next())
				possibilities.addElement(DatabaseInteractor.decode(rs, "option_id"));

			System.out.println("-- Found " + possibilities.size() + " possible options");
			rs.close();	
			// The same statement is reused after the first result set is closed. Priorities are
			// stored as strings, so 2.5 becomes "2.5", and a repeated attribute_id keeps the last
			// row's value.
			rs = stmt.executeQuery("SELECT attribute_id, priority FROM priorities WHERE type_id = '" + typeid + "'");
			while (rs.next())
				indicators.put(DatabaseInteractor.decode(rs, "attribute_id"), "" + rs.getFloat("priority"));

			if (indicators.size() > 0)
				System.out.println("--Found " + indicators.size() + " indicators");			
			else
				System.out.println("--No indicators found");
				
			rs.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		// This line is reached even after an SQLException, so the parent may receive empty or
		// partly filled collections.
		parent.composeSQLFromTree(item, typeid, possibilities, indicators);
		// dispose also disconnects dbi, so no query may follow this call.
		this.dispose();
	}
	
	public void populateData()
	{
		// populateData is public, and calling it again appends every type_id to the combo a second
		// time.
		txtOptionName.setText(item.getId());
		
		Statement stmt =  dbi.getStatement(databaseName);
		String query = "SELECT type_id FROM types";
		try
		{
			ResultSet rs = stmt.executeQuery(query);
			while (rs.next())
				cmbTypes.addItem(DatabaseInteractor.decode(rs, "type_id"));
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void dispose()
	{
		// The connection is released before super.dispose whenever the window is disposed through
		// this method.
		dbi.disconnect();
		super.dispose();
	}

	public static void main(String args[])
	{
	}

}
