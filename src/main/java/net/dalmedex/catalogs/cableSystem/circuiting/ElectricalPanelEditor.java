/*
 * Edits one electrical panel in a modal dialog, with header fields and two combo boxes at the top
 * and two tables below: one lists the odd circuits starting at 1, the other the even circuits
 * starting at 2. Description, rating and breaker pole edits are staged in three maps keyed by
 * circuit number. Every table rebuild reads the staged value first and falls back to the panel's
 * own value. Right-clicking a run of selected rows offers to gang single breakers into a
 * multi-pole breaker, or to split one back into single poles. Only "Apply and Close" writes the
 * fields and staged maps to the panel and then queues a solve of the panel's solution; Cancel
 * drops everything.
 */
package net.dalmedex.catalogs.cableSystem.circuiting;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.catalogs.cableSystem.ElectricalPanel;

/**
 * The constructor is private, so callers open the editor only through show.
 */
public class ElectricalPanelEditor extends IceDialog {

	/**
	 * Model indexes of the seven table columns; the header strings, the row builder, the editing
	 * rules and the renderer all address columns through these.
	 */
	private static final int CIRCUIT_COLUMN = 0;
	private static final int PHASE_COLUMN = 1;
	private static final int DESCRIPTION_COLUMN = 2;
	private static final int DEVICES_COLUMN = 3;
	private static final int LOAD_COLUMN = 4;
	private static final int POLE_COLUMN = 5;
	private static final int RATING_COLUMN = 6;
	private static final int TABLE_SIZE = 7;

	private Object[] columns;

	private ElectricalPanel electricalPanel;

	/**
	 * Per-circuit staged edits that override the panel's values until apply; a circuit absent from
	 * a map shows the panel's own value.
	 */
	private Map<Integer, Integer> poleMap = new HashMap<Integer, Integer>();
	private Map<Integer, String> descriptionMap = new HashMap<Integer, String>();
	private Map<Integer, Float> ratingMap = new HashMap<Integer, Float>();

	private DefaultTableModel table1Model = new DefaultTableModel();
	private DefaultTableModel table2Model = new DefaultTableModel();

	private JTextField panelNameField;
	private JTextField panelLocationField;
	private JTextField panelRatingField;
	private JTextField panelServiceField1;
	private JTextField panelServiceField2;
	private JComboBox circuitsCombo;
	/**
	 * Set once the user confirms a pole type change; from then on getPole ignores the panel's
	 * per-circuit poles, and apply passes the flag to setPoleType.
	 */
	private boolean poleTypeChanged = false;
	private JComboBox poleTypeCombo;
	/**
	 * The pole type last accepted, used to put the combo back when a change is declined.
	 */
	private int lastPoleType;
	/**
	 * Created once and queued by apply after the panel has been updated.
	 */
	private SolveCommand solveCommand;

	private ElectricalPanelEditor(JFrame owner, ElectricalPanel electricalPanel) {
		super(owner);

		// Header text indexed by the column constants; the same array is given to both table
		// models.
		columns = new String[7];
		columns[CIRCUIT_COLUMN] = "CCT#";
		columns[PHASE_COLUMN] = "Phase";
		columns[DESCRIPTION_COLUMN] = "Description";
		columns[DEVICES_COLUMN] = "Devices";
		columns[LOAD_COLUMN] = "Load (W)";
		columns[POLE_COLUMN] = "Pole";
		columns[RATING_COLUMN] = "Rating (A)";

		this.electricalPanel = electricalPanel;

		solveCommand = new SolveCommand();

		initComponents();
	}

	/**
	 * Because the dialog is modal, setVisible does not return until one of the two buttons
	 * disposes it.
	 */
	public static void show(JFrame owner, ElectricalPanel electricalPanel) {
		ElectricalPanelEditor dialog = new ElectricalPanelEditor(owner, electricalPanel);
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	private void initComponents() {
		setTitle("Electrical Panel Editor");
		setSize(800, 525);
		setResizable(false);

		Container contentPane = getContentPane();
		contentPane.add(getMainPanel());
	}

	/**********************************************************************************************
	 * Main Panel 
	 *********************************************************************************************/

	private JPanel getMainPanel() {
		JPanel mainPanel = new JPanel();

		GridBagLayout gbl = new GridBagLayout();
		// Five columns and seven rows, with 10-pixel gutters around the header (row 1), the two
		// tables (row 3) and the buttons (row 5).
		gbl.columnWidths = new int[] { 10, 385, 10, 385, 10 };
		gbl.rowHeights = new int[] { 10, 70, 10, 380, 10, 30, 10 };
		gbl.columnWeights = new double[] { 0.0D, 1.0D, 0.0D, 1.0D, 0.0D };
		gbl.rowWeights = new double[] { 0.0D, 0.0D, 0.0D, 1.0D, 0.0D, 0.0D, 0.0D };
		mainPanel.setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		// The top panel must be added first because it creates the circuits and pole type combos,
		// which populateTable reads when getTable fills each table.
		mainPanel.add(getTopPanel(), gbc);
		gbc.gridwidth = 1;

		gbc.gridy = 3;
		// Table 1 lists circuits 1, 3, 5, ... and table 2 lists 2, 4, 6, ..., so the two sides of
		// the panel sit side by side.
		mainPanel.add(getTable(1, table1Model), gbc);
		gbc.gridx = 3;
		mainPanel.add(getTable(2, table2Model), gbc);

		gbc.gridx = 3;
		gbc.gridy = 5;
		gbc.anchor = GridBagConstraints.EAST;
		mainPanel.add(getClosePanel(), gbc);

		return mainPanel;
	}

	/**********************************************************************************************
	 * Top Panel 
	 *********************************************************************************************/

	private JPanel getTopPanel() {
		JPanel topPanel = new JPanel();

		GridBagLayout gbl = new GridBagLayout();
		// Three label/field column pairs with spacer columns between them; the last column takes
		// any spare width.
		gbl.columnWidths = new int[] { 50, 10, 100, 20, 50, 10, 100, 20, 50, 10, 100, 150 };
		gbl.rowHeights = new int[] { 20, 20 };
		gbl.columnWeights = new double[] { 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D };
		gbl.rowWeights = new double[] { 0.0D, 1.0D };
		topPanel.setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;

		gbc.gridx = 0;
		gbc.gridy = 0;
		topPanel.add(new JLabel("Name: "), gbc);

		gbc.gridx = 2;
		topPanel.add(getPanelNameField(), gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		topPanel.add(new JLabel("Location: "), gbc);

		gbc.gridx = 2;
		topPanel.add(getPanelLocationField(), gbc);

		gbc.gridx = 4;
		gbc.gridy = 0;
		topPanel.add(new JLabel("Rating: "), gbc);

		gbc.gridx = 6;
		topPanel.add(getPanelRatingPanel(), gbc);

		gbc.gridx = 4;
		gbc.gridy = 1;
		topPanel.add(new JLabel("Service: "), gbc);

		gbc.gridx = 6;
		topPanel.add(getPanelServicePanel(), gbc);

		gbc.gridx = 8;
		gbc.gridy = 0;
		topPanel.add(new JLabel("Circuits: "), gbc);

		gbc.gridx = 10;
		topPanel.add(getCircuitsDropDown(), gbc);

		gbc.gridx = 8;
		gbc.gridy = 1;
		topPanel.add(new JLabel("Pole Type: "), gbc);

		gbc.gridx = 10;
		topPanel.add(getPoleTypeDropDown(), gbc);

		return topPanel;
	}

	/**
	 * Fixes the height at 20 pixels; preferred and minimum sizes are both set because
	 * GridBagLayout falls back to the minimum size when space is short.
	 */
	private void setFieldSize(JComponent component, int width) {
		component.setPreferredSize(new Dimension(width, 20));
		component.setSize(new Dimension(width, 20));
		component.setMinimumSize(new Dimension(width, 20));
	}

	private JTextField getPanelNameField() {
		panelNameField = new JTextField(electricalPanel.getPanelName());
		setFieldSize(panelNameField, 200);
		return panelNameField;
	}

	private JTextField getPanelLocationField() {
		panelLocationField = new JTextField(electricalPanel.getPanelLocation());
		setFieldSize(panelLocationField, 200);
		return panelLocationField;
	}

	private JPanel getPanelRatingPanel() {
		JPanel panel = new JPanel();

		panelRatingField = new JTextField(electricalPanel.getPanelRating() + "");
		setFieldSize(panelRatingField, 40);

		panel.add(panelRatingField);
		panel.add(new JLabel("Amps"));

		return panel;
	}

	private JPanel getPanelServicePanel() {
		JPanel panel = new JPanel();

		panelServiceField1 = new JTextField(electricalPanel.getPanelService1() + "");
		setFieldSize(panelServiceField1, 40);
		panel.add(panelServiceField1);

		panel.add(new JLabel("/"));

		panelServiceField2 = new JTextField(electricalPanel.getPanelService2() + "");
		setFieldSize(panelServiceField2, 40);
		panel.add(panelServiceField2);

		panel.add(new JLabel("V"));

		return panel;
	}

	private JComboBox getCircuitsDropDown() {
		// The selection is set before the listener is added, so the initial value does not trigger
		// a rebuild before the pole type combo exists. If the panel's count is not one of the
		// three choices, the non-editable combo ignores it and keeps its first item.
		circuitsCombo = new JComboBox(new Integer[] { 24, 42, 60 });
		setFieldSize(circuitsCombo, 50);
		circuitsCombo.setSelectedItem(electricalPanel.getNumberOfCircuits());

		// Changing the circuit count rebuilds both tables, so rows past the new count disappear;
		// staged edits for those circuits stay in the maps.
		circuitsCombo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				populateTable(table1Model, 1);
				populateTable(table2Model, 2);
			}

		});

		return circuitsCombo;
	}

	private JComboBox getPoleTypeDropDown() {
		poleTypeCombo = new JComboBox(new Integer[] { 1, 2, 3 });
		setFieldSize(poleTypeCombo, 50);
		lastPoleType = electricalPanel.getPoleType();
		// Set before the listener is added, so the initial selection does not ask for
		// confirmation.
		poleTypeCombo.setSelectedItem(lastPoleType);

		poleTypeCombo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {


				// A result of 0 accepts the change: every staged pole is cleared, so each circuit
				// falls back to the new pole type, and both tables are rebuilt with breakers of
				// that size.
				if (IceOptionPane
						.showConfirmDialog(ElectricalPanelEditor.this,
								"This will change all breakers to " + poleTypeCombo.getSelectedItem() + " pole. Are you sure?") == 0) {

					lastPoleType = getPoleType();
					poleMap.clear();
					poleTypeChanged = true;
					populateTable(table1Model, 1);
					populateTable(table2Model, 2);

				}
				else
				{
					// Declining puts back the pole type last accepted.
					poleTypeCombo.setSelectedItem(lastPoleType);
				}
			}

		});

		return poleTypeCombo;
	}

	/**********************************************************************************************
	 * Table Panel 
	 *********************************************************************************************/

	private JScrollPane getTable(final int startCircuit, final DefaultTableModel tableModel) {
		// The model is filled before its headers are set; every row it builds holds one Cell per
		// column, in the order of the column constants.
		populateTable(tableModel, startCircuit);

		tableModel.setColumnIdentifiers(columns);

		final JTable table = new JTable(tableModel) {

			@Override
			public boolean isCellEditable(int row, int column) {
				
				// Only descriptions and ratings can be typed in; circuit, phase, devices and load
				// come from the panel data, and pole comes from ganging.
				if ((convertColumnIndexToModel(column) != DESCRIPTION_COLUMN)
						&& (convertColumnIndexToModel(column) != RATING_COLUMN)) {
					return false;
				}

				return true;
			}

			@Override
			public void setValueAt(Object value, int row, int column) {
				
				// The edited text is not stored in the model. It goes into the staging map for the
				// row's circuit, read from the Cell still in the model, and the whole table is
				// rebuilt to show it. An empty description removes the staged entry, so the
				// panel's own description shows again.
				if (convertColumnIndexToModel(column) == DESCRIPTION_COLUMN) {
					Cell cell = (Cell) getValueAt(row, column);
					setDescription(cell.circuit, value.toString().trim());
					populateTable(tableModel, startCircuit);
				}
				else if (convertColumnIndexToModel(column) == RATING_COLUMN) {
					Cell cell = (Cell) getValueAt(row, column);
					try {
						// Text that is not a float leaves the staged rating as it was, and the
						// rebuild puts the previous value back on screen.
						setRating(cell.circuit, Float.parseFloat(value.toString().trim()));
					}
					catch (NumberFormatException e) {
						// Do nothing
					}
					populateTable(tableModel, startCircuit);
				}
				else {
					super.setValueAt(value, row, column);
				}
			}

		};

		table.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a right click is handled; both checks run, and each shows its own popup
				// only if the current selection matches its rule.
				if (e.getButton() == MouseEvent.BUTTON3) {
					int[] selectedRows = table.getSelectedRows();

					setupUnGangAction(selectedRows, table, startCircuit, tableModel, e);

					setupGangAction(selectedRows, table, startCircuit, tableModel, e);

				}
			}
		});

		CellRenderer renderer = new CellRenderer();
		
		table.getColumnModel().getColumn(table.convertColumnIndexToView(CIRCUIT_COLUMN)).setCellRenderer(renderer);
		table.getColumnModel().getColumn(table.convertColumnIndexToView(PHASE_COLUMN)).setCellRenderer(renderer);
		table.getColumnModel().getColumn(table.convertColumnIndexToView(DESCRIPTION_COLUMN)).setCellRenderer(renderer);
		table.getColumnModel().getColumn(table.convertColumnIndexToView(DEVICES_COLUMN)).setCellRenderer(renderer);
		table.getColumnModel().getColumn(table.convertColumnIndexToView(LOAD_COLUMN)).setCellRenderer(renderer);
		table.getColumnModel().getColumn(table.convertColumnIndexToView(POLE_COLUMN)).setCellRenderer(renderer);
		table.getColumnModel().getColumn(table.convertColumnIndexToView(RATING_COLUMN)).setCellRenderer(renderer);
		
		table.getColumnModel().getColumn(table.convertColumnIndexToView(DESCRIPTION_COLUMN)).setPreferredWidth(200);
		table.getColumnModel().getColumn(table.convertColumnIndexToView(RATING_COLUMN)).setPreferredWidth(100);
		table.getColumnModel().getColumn(table.convertColumnIndexToView(LOAD_COLUMN)).setPreferredWidth(100);
		
		JScrollPane scrollPane = new JScrollPane(table);
		Dimension size = new Dimension(385, 380);
		scrollPane.setPreferredSize(size);
		scrollPane.setMinimumSize(size);
		scrollPane.setSize(size);

		return scrollPane;
	}

	private void setupUnGangAction(int[] selectedRows, final JTable table, final int startCircuit,
			final DefaultTableModel tableModel, MouseEvent e) {
		// Un-ganging needs exactly one whole multi-pole breaker selected. The first row must carry
		// the PoleCell whose pole count equals the number of rows, and the following rows must be
		// consecutive and hold no PoleCell. Example: a 3-pole breaker on rows 4-6 passes when rows
		// 4, 5 and 6 are selected, but not with rows 4 and 5 alone.
		if ((selectedRows.length > 1) && (selectedRows.length <= 3)) {
			Object value = table.getValueAt(selectedRows[0], table.convertColumnIndexToView(POLE_COLUMN));

			if ((value instanceof PoleCell)) {
				if (selectedRows.length != ((PoleCell) value).pole) {
					return;
				}

				for (int i = 1; i < selectedRows.length; i++) {
					if ((selectedRows[(i - 1)] != (selectedRows[i] - 1))
							|| ((table.getValueAt(selectedRows[i],
									table.convertColumnIndexToView(POLE_COLUMN)) instanceof PoleCell))) {
						return;
					}
				}

				JPopupMenu menu = new JPopupMenu();
				menu.add(new UnGang(startCircuit, tableModel, (PoleCell) value));
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	private void setupGangAction(int[] selectedRows, JTable table, int startCircuit,
			final DefaultTableModel tableModel, MouseEvent e) {
		// Ganging needs two or three consecutive rows that start at a breaker's first row and
		// whose breakers add up exactly to the selection. Example: two single-pole rows give 1 + 1
		// = 2 and offer a 2-pole breaker; a 2-pole breaker plus the single pole after it gives 2 +
		// 1 = 3 and offers a 3-pole breaker.
		if ((selectedRows.length == 2) || (selectedRows.length == 3)) {
			int additionalPoles = 0;

			for (int i = 1; i < selectedRows.length; i++) {
				if (selectedRows[(i - 1)] != (selectedRows[i] - 1)) {
					return;
				}

				Object value = table.getValueAt(selectedRows[i], table.convertColumnIndexToView(POLE_COLUMN));
				if ((value instanceof PoleCell)) {
					additionalPoles += ((PoleCell) value).pole;
				}
			}

			// With no PoleCell after the first row, the selection lies inside one breaker, so
			// nothing is offered.
			if (additionalPoles > 0) {
				Object value = table.getValueAt(selectedRows[0], table.convertColumnIndexToView(POLE_COLUMN));

				if ((value instanceof PoleCell)) {
					int totalPoles = ((PoleCell) value).pole + additionalPoles;
					// A selection that cuts a following breaker in half fails here. Example: a
					// single pole followed by the first row of a 2-pole breaker gives 1 + 2 = 3
					// for two rows.
					if (totalPoles == selectedRows.length) {
						JPopupMenu menu = new JPopupMenu();
						menu.add(new Gang(startCircuit, tableModel, ((PoleCell) value).circuit, totalPoles));
						menu.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		}
	}

	/**
	 * Rebuilds one table from scratch: fresh circuit data is gathered from the panel, the model's
	 * rows are cleared, and one row is added per circuit on this side. The poles counter tracks
	 * how many rows remain in the current breaker; when it reaches zero, the next circuit starts a
	 * new breaker with getPole's count.
	 */
	private void populateTable(DefaultTableModel tableModel, int startCircuit) {
		CircuitDataCollection circuitData = new CircuitDataCollection();
		electricalPanel.gatherCircuitData(circuitData);

		@SuppressWarnings("rawtypes")//NO_ICE_I18N
		final Vector dataVector = tableModel.getDataVector();
		dataVector.clear();

		int poles = 0;
		for (int i = startCircuit; i <= getCircuits(); i += 2) {
			CircuitData cData = circuitData.getCircuitData(i);

			PoleCell poleCell = null;

			// Example with a 3-pole breaker at circuit 1: circuit 1 gets the PoleCell and a top
			// border (poles 3), circuit 3 gets neither border (poles 2), circuit 5 gets the bottom
			// border (poles 1), and circuit 7 starts the next breaker.
			boolean topBorder = poles == 0;

			if (poles == 0) {
				topBorder = true;
				poles = getPole(i);

				// A single-pole breaker's row has both borders, since it is both the first and the
				// last row of its group.
				poleCell = new PoleCell(i, true, poles == 1, poles);
			}

			boolean bottomBorder = poles == 1;

			@SuppressWarnings("rawtypes")//NO_ICE_I18N
			Vector vector = new Vector();
			dataVector.add(vector);
			vector.add(new ObjectCell(i, topBorder, bottomBorder, Integer.valueOf(i)));
			vector.add(new ObjectCell(i, topBorder, bottomBorder, Phase.getPhaseForCircuit(i)));
			vector.add(new ObjectCell(i, topBorder, bottomBorder, getDescription(i)));
			vector.add(new ObjectCell(i, topBorder, bottomBorder, Integer.valueOf(cData.getDevices())));
			vector.add(new ObjectCell(i, topBorder, bottomBorder, Float.valueOf(cData.getLoad())));
			// Only the first row of a breaker carries a PoleCell; the other rows get an empty
			// cell, which the gang checks rely on to find breaker boundaries.
			vector.add(poleCell == null ? new ObjectCell(i, topBorder, bottomBorder, "") : poleCell);//NO_ICE_I18N
			vector.add(new ObjectCell(i, topBorder, bottomBorder, getRating(i)));

			poles--;
		}

		// The data vector was changed directly, so the model must be told before the table
		// repaints.
		tableModel.fireTableDataChanged();
	}

	/**********************************************************************************************
	 * Data Accessing
	 *********************************************************************************************/

	private void apply() {

		// Header fields are copied as typed; a rating or service voltage that is not a float
		// leaves the panel's value unchanged.
		electricalPanel.setNumberOfCircuits(getCircuits());
		electricalPanel.setPanelName(getPanelName());
		electricalPanel.setPanelLocation(getPanelLocation());
		try {
			electricalPanel.setPanelRating(Float.parseFloat(getPanelRating()));
		}
		catch (NumberFormatException e) {
			// Ignore
		}
		try {
			electricalPanel.setPanelService1(Float.parseFloat(getPanelService1()));
		}
		catch (NumberFormatException e) {
			// Ignore
		}
		try {
			electricalPanel.setPanelService2(Float.parseFloat(getPanelService2()));
		}
		catch (NumberFormatException e) {
			// Ignore
		}
		// The pole type goes first and the staged per-circuit poles after it, so they are the last
		// pole values given to the panel.
		electricalPanel.setPoleType(getPoleType(), poleTypeChanged);

		for (int circuit : poleMap.keySet()) {
			electricalPanel.setPole(circuit, poleMap.get(circuit));
		}

		for (int circuit : descriptionMap.keySet()) {
			electricalPanel.setDescription(circuit, descriptionMap.get(circuit));
		}

		for (int circuit : ratingMap.keySet()) {
			electricalPanel.setRating(circuit, ratingMap.get(circuit));
		}


		// The solve runs later through the event queue, after this dialog has already been
		// disposed.
		ICEEventQueue.scheduleEvent(solveCommand);
	}

	private void setDescription(int circuit, String description) {
		// An empty description drops the override instead of storing an empty string.
		if (description.isEmpty()) {
			descriptionMap.remove(circuit);
		}
		else {
			descriptionMap.put(circuit, description);
		}
	}

	/**
	 * Ratings have no removal case; a staged rating stays until the dialog closes.
	 */
	private void setRating(int circuit, Float rating) {
		ratingMap.put(circuit, rating);
	}

	private String getDescription(int circuit) {
		String description = descriptionMap.get(circuit);
		if (description != null)
			return description;

		return electricalPanel.getDescription(circuit);
	}

	private Float getRating(int circuit) {
		Float rating = ratingMap.get(circuit);
		if (rating != null)
			return rating;

		return electricalPanel.getRating(circuit);
	}

	/**
	 * A null pole removes the staged entry, which Gang uses for the circuits it absorbs.
	 */
	private void setPole(int circuit, Integer pole) {
		if (pole == null) {
			poleMap.remove(circuit);
		}
		else {
			poleMap.put(circuit, pole);
		}
	}

	/**
	 * A staged pole wins as it is, without the cap. Otherwise the panel's pole is used unless the
	 * pole type was changed, and validatePole fills a missing value with the pole type and caps
	 * it.
	 */
	private int getPole(int circuit) {
		Integer pole = poleMap.get(circuit);
		if (pole != null)
			return pole;

		if ((pole == null) && (!poleTypeChanged))
			pole = electricalPanel.getPole(circuit);
		
		return validatePole(pole, circuit, getCircuits(), getPoleType());
	}

	// Falls back to the pole type and caps the pole count at the circuits left on this side of the panel
	public static int validatePole(Integer pole, int circuit, int numberOfCircuits, int poleType) {
		if (pole == null) pole = poleType;
		// Worked numbers for 42 circuits: circuit 41 gives 42 - 41 = 1, so at most one pole;
		// circuit 40 gives 42 - 40 + 1 = 3; circuit 35 with no pole and pole type 2 gives 2, below
		// its cap of 7.
		int maxPole = numberOfCircuits - circuit + (circuit%2 == 0 ? 1 : 0);
		if (pole > maxPole) pole = maxPole;
		
		return pole;
	}
	
	/**
	 * The combo holds only Integer items and is not made editable, so the selection is an Integer.
	 */
	private int getCircuits() {
		return (Integer) circuitsCombo.getSelectedItem();
	}

	private String getPanelName() {
		return panelNameField.getText();
	}

	private String getPanelLocation() {
		return panelLocationField.getText();
	}

	private String getPanelRating() {
		return panelRatingField.getText();
	}

	private String getPanelService1() {
		return panelServiceField1.getText();
	}

	private String getPanelService2() {
		return panelServiceField2.getText();
	}

	private int getPoleType() {
		return (Integer) poleTypeCombo.getSelectedItem();
	}

	/**********************************************************************************************
	 * Close Panel 
	 *********************************************************************************************/

	private JPanel getClosePanel() {
		JPanel panel = new JPanel();

		JButton closeButton = new JButton("Cancel");
		closeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel discards the staged maps and field edits along with the dialog.
				dispose();
			}

		});
		panel.add(closeButton);

		JButton applyButton = new JButton("Apply and Close");
		applyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog is disposed before apply; its fields and maps stay readable, so apply
				// still sees what was entered.
				dispose();
				apply();
			}

		});
		panel.add(applyButton);

		return panel;
	}

	/**********************************************************************************************
	 * Get the Electrical Panel
	 *********************************************************************************************/

	public static ElectricalPanel getElectricalPanelForCommand(Solution solution) {
		// Returns the panel only when exactly one ElectricalPanel is selected; with none or
		// several it returns null.
		Collection<ElectricalPanel> collection = solution.getSelectedEntitiesByClass(ElectricalPanel.class, true);

		if (collection.size() == 1) {
			for (ElectricalPanel panel : collection) {
				return panel;
			}
		}

		return null;
	}

	/**********************************************************************************************
	 * Cell
	 *********************************************************************************************/

	class Cell {
		/**
		 * Circuit number of the row, used by edits to find which map entry to stage and by gang
		 * actions to find the breaker's first circuit.
		 */
		int circuit;
		/**
		 * The borders mark the first and last row of a breaker group.
		 */
		boolean topBorder;
		boolean bottomBorder;

		Cell(int circuit, boolean topBorder, boolean bottomBorder) {
			super();
			this.circuit = circuit;
			this.topBorder = topBorder;
			this.bottomBorder = bottomBorder;
		}
	}

	/**********************************************************************************************
	 * Pole Cell
	 *********************************************************************************************/

	class PoleCell extends Cell {
		/**
		 * Number of poles of the breaker that starts on this row; toString makes it the cell text.
		 */
		int pole;

		PoleCell(int circuit, boolean topBorder, boolean bottomBorder, int pole) {
			super(circuit, topBorder, bottomBorder);

			this.pole = pole;
		}

		public String toString() {
			return pole + "";
		}
	}

	/**********************************************************************************************
	 * Object Cell
	 *********************************************************************************************/

	class ObjectCell extends Cell {
		/**
		 * The displayed value; the renderer shows its toString.
		 */
		Object object;

		ObjectCell(int circuit, boolean topBorder, boolean bottomBorder, Object object) {
			super(circuit, topBorder, bottomBorder);

			this.object = object;
		}

		public String toString() {
			return object.toString();
		}
	}

	/**********************************************************************************************
	 * CellRenderer
	 *********************************************************************************************/

	class CellRenderer extends DefaultTableCellRenderer {

		/**
		 * Every value in the tables is a Cell, so the cast holds. DefaultTableCellRenderer is a
		 * JLabel showing the value's toString, and the matte border draws a 1-pixel black line
		 * above a breaker's first row and below its last row.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			if ((comp instanceof JLabel)) {
				Cell cell = (Cell) value;
				((JLabel) comp).setBorder(BorderFactory.createMatteBorder(cell.topBorder ? 1 : 0, 0,
						cell.bottomBorder ? 1 : 0, 0, Color.BLACK));
			}

			return comp;
		}
	}

	/**********************************************************************************************
	 * Gang Action
	 *********************************************************************************************/

	class Gang extends AbstractAction {

		int startCircuit;
		DefaultTableModel tableModel;

		int circuit;
		int pole;

		Gang(int startCircuit, DefaultTableModel tableModel, int circuit, int pole) {
			super("Change to " + pole + " pole breaker");

			this.startCircuit = startCircuit;
			this.tableModel = tableModel;
			this.circuit = circuit;
			this.pole = pole;
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			// The first circuit takes the combined pole count, and staged entries for the circuits
			// it absorbs are removed. Those circuits are on the same side, so they follow at steps
			// of 2; for example, a 3-pole gang at circuit 5 covers 5, 7 and 9.
			setPole(circuit, pole);
			for (int i = 1; i < pole; i++) {
				int circuit2 = circuit + i * 2;

				setPole(circuit2, null);
			}

			populateTable(tableModel, startCircuit);
		}
	}

	/**********************************************************************************************
	 * UnGang Action
	 *********************************************************************************************/

	class UnGang extends AbstractAction {

		int startCircuit;
		DefaultTableModel tableModel;

		PoleCell cell;

		UnGang(int startCircuit, DefaultTableModel tableModel, PoleCell cell) {
			super("Change to single pole breakers");

			this.startCircuit = startCircuit;
			this.tableModel = tableModel;

			this.cell = cell;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Every circuit of the breaker becomes single-pole, stepping by 2 along this side; for
			// example, a 2-pole breaker at circuit 4 stages 1 for circuits 4 and 6.
			for (int i = 0; i < cell.pole; i++) {
				int circuit = cell.circuit + i * 2;

				setPole(circuit, 1);
			}

			populateTable(tableModel, startCircuit);
		}
	}

	class SolveCommand extends IceQueueExecutable {

		@Override
		public void executeTask() {
			// Wraps the solve in a Command on the panel's solution and waits for the console to
			// run it; doAction solves first and then fires the model events, so views see the
			// result.
			Command command = new Command(electricalPanel.getSolution(), true) {
				@Override
				protected boolean doAction() throws CommandException {
					solution.solve();
					solution.fireModelEvents();

					return true;
				}
			};

			command.scheduleExecuteAndWait(CommandModule.getIceConsole());
		}

	}

}
