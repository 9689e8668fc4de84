/*
 * Builds the panel that shows one type: a read-only type ID, a description that can be edited, a
 * class name changed from a right-click menu, a link to the default option, and four tables for LW
 * types, possible options, priorities and default options. The constructor does all the layout
 * once through initialize on a GridBagLayout whose fixed column widths and row heights put spacers
 * around every cell. A description edit is saved when the field loses focus, and only if the text
 * changed. A class change goes through a class search view and then reopens the view for the type,
 * which refreshes the shown class name.
 */
package net.lanmerex.icelib.ui.dataEditor.typeview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.ICETitledPanel;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;
import net.lanmerex.icelib.ui.dataEditor.OptionLinkLabel;
import net.lanmerex.icelib.ui.dataEditor.searchview.ClassNameSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorUtilities;

public class TypeViewPanel extends ICETitledPanel
{
	/**
	 * Type being displayed; every field and table in the panel is built from it.
	 */
	private TypeObject	type	= null;
	private JTextField	txtTypeID;
	private JTextField	txtDesc;
	private JTextField	txtClassName;

	/**
	 * Sets the picked class on the type and reopens the view for it; this action does not update
	 * txtClassName itself.
	 */
	EditorAction changeClass = new EditorAction("Change Class")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// show the search view with all the classes in it
			SearchView.showView(new ClassNameSearchView(Solution.getClassListing(), DataEditorMainFrame.CURRENT_DATABASE)
			{
				@Override
				public void classPicked(String val)
				{
					type.setEntityClassFromEditor(val);

					// Refresh the view
					DataEditorMainFrame.getInstance().openView(type, false);
				}
			}, "Select Class", "*", DataEditorMainFrame.getInstance());
		}
	};
	

	public TypeViewPanel(TypeObject type)
	{
		// The title is taken from type.getId() before the field is assigned, so the type must not
		// be null.
		super("Type: " + type.getId());
		this.type = type;
		initialize();
	}
	
	private void initialize()
	{
		GridBagLayout gbl_layout = new GridBagLayout();
		setLayout(gbl_layout);
		setBackground(Color.decode("#C3D4E8"));
		GridBagConstraints gbc = new GridBagConstraints();
		// The grid has seven columns and seventeen rows. Columns 0, 3 and 6 and every
		// even-numbered row are spacers of 10 or 20 pixels. Content sits in the odd-numbered rows,
		// with labels in column 2 and values in column 4.
		int[] columnWidths = new int[] {10, 220, 220, 20, 255, 185, 10};
		int[] rowHeights = new int[] {10, 20, 10, 20, 10, 20, 10, 20, 10, 20, 10, 400, 10, 20, 10, 200, 10};
		double[] columnWeights = new double[] {0.0, 0.25, 0.25, 0.0, 0.25, 0.25, 0.0};
		// Only rows 11 and 15, the two rows of tables, have weight 0.5 each, so they share any
		// extra height equally while the other rows keep their set heights.
		double[] rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.5, 0.0, 0.0, 0.0, 0.5, 0.0};
		gbl_layout.columnWeights = columnWeights;
		gbl_layout.rowWeights = rowWeights;
		gbl_layout.rowHeights = rowHeights;
		gbl_layout.columnWidths = columnWidths;
		
		
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		// A label anchored EAST in column 2 and a value anchored WEST in column 4 meet on either
		// side of spacer column 3.
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		JLabel lblTypeID = new JLabel("Type ID:");
		lblTypeID.setFont(new Font("Times New Roman", Font.BOLD, 14));
		this.add(lblTypeID, gbc);
		
		gbc.gridx = 4;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		txtTypeID = new JTextField(type.getId());
		txtTypeID.setEditable(false);
		txtTypeID.setMinimumSize(new Dimension(255,20));
		this.add(txtTypeID, gbc);
		
		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		JLabel lblDescription = new JLabel("Description:");
		lblDescription.setFont(new Font("Times New Roman", Font.BOLD, 14));
		this.add(lblDescription, gbc);
		
		gbc.gridx = 4;
		gbc.gridy = 3;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		txtDesc = new JTextField(type.getDescription());
		txtDesc.setMinimumSize(new Dimension(255,20));
		txtDesc.addFocusListener(new FocusListener()
		{
			// Holds the text from when the field gained focus, so focusLost can tell whether it
			// changed.
			private String currentValue = "";

			@Override
			public void focusGained(FocusEvent e)
			{
				currentValue=txtDesc.getText();
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				// Saves only when the text differs from that snapshot, so moving focus through the
				// field without editing writes nothing.
				if (currentValue != null && !currentValue.equals(txtDesc.getText()))
				{
					type.setDescriptionFromEditor(txtDesc.getText());
				}
			}
		});
		this.add(txtDesc, gbc);
		
		gbc.gridx = 2;
		gbc.gridy = 5;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		JLabel lblClassName = new JLabel("Class Name:");
		lblClassName.setFont(new Font("Times New Roman", Font.BOLD, 14));
		this.add(lblClassName, gbc);
		
		gbc.gridx = 4;
		gbc.gridy = 5;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		// Stays "NULL!" if getting the entity class or its name throws; the exception is printed
		// and the panel still builds.
		String className = "NULL!";
		try
		{
			className = type.getEntityClass().getName();
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(TypeViewPanel.java,160)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
		txtClassName = new JTextField(className);
		txtClassName.addMouseListener(new MouseListener(){

			@Override
			public void mouseClicked(MouseEvent e)
			{
				// BUTTON3 is the right mouse button; the Change Class popup opens at the click
				// point, since the field itself cannot be edited.
				if (e.getButton() == MouseEvent.BUTTON3)
				{
					JPopupMenu jp = new JPopupMenu();
					jp.add(changeClass);
					jp.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			@Override
			public void mousePressed(MouseEvent e){}

			@Override
			public void mouseReleased(MouseEvent e){}

			@Override
			public void mouseEntered(MouseEvent e){}

			@Override
			public void mouseExited(MouseEvent e){}});
		
		
		txtClassName.setEditable(false);
		txtClassName.setMinimumSize(new Dimension(255,20));
		this.add(txtClassName, gbc);
		
		gbc.gridx = 2;
		gbc.gridy = 7;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		JLabel lblDefaultOption = new JLabel("Default Option:");
		lblDefaultOption.setFont(new Font("Times New Roman", Font.BOLD,  14));
		this.add(lblDefaultOption, gbc);
		
		gbc.gridx = 4;
		gbc.gridy = 7;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		OptionLinkLabel optionLinkLabel = null;
		// With no default option, the label shows a placeholder text instead of an option ID.
		if (type.getDefaultOption() != null)
		{
			optionLinkLabel =  new OptionLinkLabel(type.getDefaultOption().getId());
		}
		else
		{
			optionLinkLabel = new OptionLinkLabel("There_is_no_default_option");
		}
		this.add(optionLinkLabel, gbc);
		
		// The LW Types and Possible Options headings each span two columns, 1–2 and 4–5, so they
		// sit centred over the tables below them.
		gbc.gridx = 1;
		gbc.gridy = 9;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		JLabel lblLWtypes = new JLabel("LW Types:");
		lblLWtypes.setFont(new Font("Times New Roman", Font.BOLD, 14));
		this.add(lblLWtypes, gbc);
		
		gbc.gridx = 4;
		gbc.gridy = 9;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		JLabel lblPossibleOptions = new JLabel("Possible Options:");
		lblPossibleOptions.setFont(new Font("Times New Roman", Font.BOLD, 14));
		this.add(lblPossibleOptions, gbc);
		
		gbc.gridx = 1;
		gbc.gridy = 11;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		// Fill BOTH lets the table panel grow with the weighted row 11 and with columns 1 and 2.
		gbc.fill = GridBagConstraints.BOTH;
		this.add(DataEditorUtilities.createTablePanel(new GenericTable(new LWTypesTableModel(type))), gbc);
		
		gbc.gridx = 4;
		gbc.gridy = 11;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		final JPanel table = DataEditorUtilities.createTablePanel(new GenericTable(new PossibleOptionTableModel(type)));
		table.setBackground(Color.BLUE);
		this.add(table, gbc);
		
		gbc.gridx = 1;
		gbc.gridy = 13;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		JLabel lblPriorities = new JLabel("Priorities:");
		lblPriorities.setFont(new Font("Times New Roman", Font.BOLD, 14));
		this.add(lblPriorities, gbc);
		
		// The priorities table sits in row 15 under the Priorities heading in row 13, on the left
		// half of the grid.
		gbc.gridx = 1;
		gbc.gridy = 15;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		this.add(DataEditorUtilities.createTablePanel(new GenericTable(new PrioritiesTableModel(type))), gbc);
		
		// The Default Options heading is added after the priorities table; placement comes from
		// gridx and gridy, not from the order of the add calls.
		gbc.gridx = 4;
		gbc.gridy = 13;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		JLabel lblDefaultOptions = new JLabel("Default Options:");
		lblDefaultOptions.setFont(new Font("Times New Roman", Font.BOLD, 14));
		this.add(lblDefaultOptions, gbc);
		
		gbc.gridx = 4;
		gbc.gridy = 15;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		this.add(DataEditorUtilities.createTablePanel(new GenericTable(new DefaultOptionsTableModel(type))), gbc);

	}

}
