/*
 * Builds and shows a window listing the Worker's DBActions as radio buttons in one ButtonGroup,
 * with a Next button below them. The constructor takes the action list from the worker and builds
 * the layout from its size, so rows are fixed at construction. On Next, the program prompts for
 * each of the chosen action's parameters, has the worker run the action, and then exits.
 * displayResultSet shows text in a fixed-size scrollable area inside an option dialog.
 */
package net.lanmerex.dbUtility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;

public class GUI
		extends JFrame {
	private JLabel lblMain;
	private JButton btnNext;
	/**
	 * Holds every action's radio button, so at most one can be selected.
	 */
	public ButtonGroup buttonGroup;

	private Vector<DBAction> actions = null;
	private Worker worker = null;
	private int width = 620;
	private int height = 480;

	public GUI(Worker worker) {
		this.worker = worker;
		this.actions = worker.getActions();
		initGUI();
	}

	public static void setDefaultLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(GUI.java,66)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		JFrame.setDefaultLookAndFeelDecorated(true);
		IceDialog.setDefaultLookAndFeelDecorated(true);
	}

	private void initGUI() {
		// Set before any component is created, so the new components use the system look and feel.
		setDefaultLookAndFeel();
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;

		getContentPane().setLayout(gb);

		// There are four columns: 5-pixel margins at both edges, a 300-pixel text column that
		// alone takes extra width, and a 100-pixel button column. There are 6 + n rows for n
		// actions.
		int[] gpYSlice = getArrayOfHeights();
		int[] gpXSlice =
				{5, 300, 100, 5};
		double[] gpYWeight = getArrayOfRowWeights();

		gb.columnWeights =
				new double[]
						{0, 1, 0, 0};
		gb.columnWidths = gpXSlice;
		gb.rowHeights = gpYSlice;
		gb.rowWeights = gpYWeight;

		//*****************************************************************
		// Main label
		//*****************************************************************
		lblMain = new JLabel("Please select the action you want to perform:");
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		getContentPane().add(lblMain, gbc);

		//*****************************************************************
		// List the actions
		//*****************************************************************
		buttonGroup = new ButtonGroup();
		for (int i = 0; i < actions.size(); i++) {
			gbc.gridx = 1;
			// Action i goes in row 3 + i, so with two actions they fill rows 3 and 4.
			gbc.gridy = 3 + i;
			gbc.gridwidth = 2;
			getContentPane().add(actions.elementAt(i).getGUI(), gbc);
			buttonGroup.add(actions.elementAt(i).getRadioButton());
		}

		btnNext = new JButton("Next");
		gbc.gridx = 2;
		// With two actions Next sits in row 6 of rows 0 to 7, in the button column only.
		gbc.gridy = actions.size() + 4;
		gbc.gridwidth = 1;
		getContentPane().add(btnNext, gbc);
		btnNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DBAction selectedAction = getSelectedAction();
				// With nothing selected no action runs, but the program still exits below.
				if (selectedAction != null) {
					getActionParameters(selectedAction);
					worker.executeDBAction(selectedAction);
					selectedAction.getRadioButton().setSelected(false);
				}
				System.exit(0);
			}
		});

		//*****************************************************************
		// Settings for the frame
		//*****************************************************************
		setSize(width, height);
		setPreferredSize(new Dimension(width, height));

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setTitle("inSight Database Utility");

		// Centers the frame. On a 1920x1080 screen x = (1920 - 620) / 2 = 650 and y = (1080 - 480)
		// / 2 = 300.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (d.width - width) / 2;
		int y = (d.height - height) / 2;
		setLocation(x, y);

		// pack sizes the frame to its 620x480 preferred size.
		pack();
		setResizable(true);
		setVisible(true);
	}

	protected Component getFrame() {
		return this;
	}

	/**
	 * Prompts once per described parameter, showing its description, and stores the reply with
	 * setParameter. The HashMap's key order sets the prompt order, so that order is not fixed.
	 */
	protected void getActionParameters(DBAction action) {
		String parameter = null;
		String description = null;

		HashMap hm = action.getParameterDescriptions();

		for (Iterator i = hm.keySet().iterator(); i.hasNext();) {
			parameter = (String) i.next();
			description = action.getParameterDescriptions().get(parameter);
			action.setParameter(parameter,
					IceOptionPane.showInputDialog(this, "Please enter the value for " + description));

		}
	}

	/**
	 * Returns the first selected action in list order, or null when none is selected.
	 */
	protected DBAction getSelectedAction() {
		for (int i = 0; i < actions.size(); i++) {
			if (actions.elementAt(i).getRadioButton().isSelected()) {
				return actions.elementAt(i);
			}
		}
		return null;
	}

	private double[] getArrayOfRowWeights() {
		int i;
		double[] returnValue = new double[6 + actions.size()];

		for (i = 0; i < returnValue.length; i++) {
			returnValue[i] = 0;
		}

		// Only the spacer row just above Next gets weight, so extra height gathers there and keeps
		// the button at the bottom.
		returnValue[3 + actions.size()] = 1;

		return returnValue;
	}

	private int[] getArrayOfHeights() {
		// For two actions the heights are 5, 40, 5, 20, 20, 5, 20, 5.
		int[] returnValue = new int[6 + actions.size()];
		returnValue[0] = 5;
		returnValue[1] = 40;
		returnValue[2] = 5;

		for (int i = 0; i < actions.size(); i++) {
			returnValue[3 + i] = 20;
		}
		returnValue[returnValue.length - 3] = 5;
		returnValue[returnValue.length - 2] = 20;
		returnValue[returnValue.length - 1] = 5;

		return returnValue;
	}

	private JScrollPane composePanelForJOption(String text) {
		JTextArea jt = new JTextArea();
		jt.setText(text);
		jt.setFont(new Font("Arial", Font.PLAIN, 11));
		JScrollPane jsp = new JScrollPane();
		jsp.setViewportView(jt);
		jsp.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
		// Equal minimum, maximum and preferred sizes keep the area at 600x350 and let it scroll
		// for longer text.
		jsp.setMinimumSize(new Dimension(600, 350));
		jsp.setMaximumSize(new Dimension(600, 350));
		jsp.setPreferredSize(new Dimension(600, 350));
		return jsp;
	}

	public void displayResultSet(String result) {
		String[] options =
				{"OK"};
		IceOptionPane.showOptionDialog(this,
				composePanelForJOption(result),
				"",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				null,
				options,
				options[0]);
	}
}
