/*
 * A single Swing window that shows the wiring of the one selected power source, with one table per
 * editor item listing each wire line's line, neutral, phase and circuit. show() creates the window
 * once and registers it with the solution for selection and data-model events. Each event calls
 * refreshGUI, which rebuilds the tables on the Swing thread and records each item's table in
 * lastItems. Editing a neutral or circuit cell writes straight to the WireLine, revalidates the
 * item and queues a SolveCommand. Clicking a table highlights that item's devices in cyan and
 * clears the rest; closing the window removes the listeners and clears highlights.
 */
package net.dalmedex.catalogs.cableSystem.circuiting;

import com.l2fprod.common.swing.renderer.DefaultCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

@SuppressWarnings("serial")
public class CircuitEditor extends JFrame implements SelectionListener, WindowListener, DataModelListener {

	//Layout variables
	private static final int LINE_COLUMN = 0;
	/**
	 * Model column indexes. The editor, setValueAt and isCellEditable overrides convert view
	 * indexes to model indexes before comparing, so dragging columns does not change which column
	 * is treated as neutral or circuit.
	 */
	private static final int NEUTRAL_COLUMN = 1;
	private static final int PHASE_COLUMN = 2;
	private static final int CIRCUIT_COLUMN = 3;
	/**
	 * Column count; it sizes the header array built in the constructor.
	 */
	private static final int TABLE_SIZE = 4;
	
	//main objects
	private static CircuitEditor instance;
	
	//ICE objects
	private Object[] columns;
	private IceBoxMainPanel mainPanel;
	private Solution solution;
	private JPanel panel;
	private JLabel selectedItemLabel;
	/**
	 * Maps each item currently shown to its table. The mouse handler walks it to reset every other
	 * table's border and highlight. refreshGUI clears and refills it on each rebuild, and destroy
	 * clears highlights through it.
	 */
	private Map<CircuitEditorItem, JTable> lastItems = new HashMap<>();
	/**
	 * One command instance is queued for every edit rather than a new one per edit.
	 */
	private SolveCommand solveCommand;
	private int listenerID;

	/**
	 * Private: the only way in is show(), which keeps one frame per run.
	 */
	private CircuitEditor(IceBoxMainPanel mainPanel) {
		this.mainPanel = mainPanel;
		solution = mainPanel.getSolution();
		solveCommand = new SolveCommand();
		
		// Header labels are indexed by the column constants, so the labels line up with the cell
		// objects that populateTable puts in each row.
		columns = new String[TABLE_SIZE];
		columns[LINE_COLUMN] = "Line";
		columns[NEUTRAL_COLUMN] = "Neutral";
		columns[PHASE_COLUMN] = "Phase";
		columns[CIRCUIT_COLUMN] = "Circuit";
		
		// Listens to its own window so that closing it deregisters from the solution.
		addWindowListener(this);
		
		initComponents();
	}
	
	/**
	 * Shows the single editor instance, creating it on first use.
	 * @param panel
	 */
	public static void show(IceBoxMainPanel panel) {
		// The frame is built only on the first call; later calls reuse it and keep the main panel
		// from that first call, ignoring the argument.
		if (instance == null) {
			instance = new CircuitEditor(panel);
		}
		// Listeners are added on each show because destroy removes them when the window closes;
		// reopening must register again.
		instance.solution.addDataModelListener(instance);
		instance.solution.addSelectionListener(instance);
		// Rebuilds before becoming visible so the tables match the current selection.
		instance.refreshGUI();
		instance.setVisible(true);
	}
	
	/*****************
	 * GUI
	 *****************/
	
	private void initComponents() {
		setTitle("Circuit Editor");
		setSize(280, 528);
		setResizable(false);
		getContentPane().add(getMainPanel());
	}

	private JPanel getMainPanel() {
		JPanel mainPanel = new JPanel();
		
		GridBagLayout mainPanelLayout = new GridBagLayout();
		// Three columns give 10px margins around a 260px content column. The seven rows hold the
		// label, the 500px scroll area (the only row with weight, so it takes any extra height)
		// and the close button, separated by 10px gaps.
		mainPanelLayout.columnWidths = new int[] {10, 260, 10};
		mainPanelLayout.columnWeights = new double[] {0.0, 1.0, 0.0};
		mainPanelLayout.rowHeights = new int[] {10, 20, 10, 500, 10, 20, 10};
		mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0};
		mainPanel.setLayout(mainPanelLayout);
		
		GridBagConstraints constraints = new GridBagConstraints();
		
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.WEST;
		mainPanel.add(getSelectedItemLabel(), constraints);
		
		constraints.gridx = 1;
		constraints.gridy = 3;
		panel = new JPanel();
		JScrollPane scrollPane = new JScrollPane(panel);
		Dimension panelDimension = new Dimension(260, 500);
		scrollPane.setPreferredSize(panelDimension);
		scrollPane.setMinimumSize(panelDimension);
		scrollPane.setSize(panelDimension);
		// Always shows the scrollbar so the width left for the tables does not change when more
		// tables are added.
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		constraints.anchor = GridBagConstraints.CENTER;
		mainPanel.add(scrollPane, constraints);
		
		constraints.gridx = 1;
		constraints.gridy = 5;
		constraints.anchor = GridBagConstraints.EAST;
		mainPanel.add(getCloseButton(), constraints);

		return mainPanel;
	}

	private JLabel getSelectedItemLabel() {
		selectedItemLabel = new JLabel();
		Dimension prefSize = new Dimension(260, 30);
		selectedItemLabel.setPreferredSize(prefSize);
		selectedItemLabel.setMinimumSize(prefSize);
		selectedItemLabel.setSize(prefSize);
		return selectedItemLabel;
	}
	
	private JButton getCloseButton() {
		JButton addButton = new JButton("Close");
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// dispose fires windowClosed, which runs destroy to drop the listeners and
				// highlights.
				dispose();
			}
		});
		return addButton;
	}
	
	/**
	 * Builds the table for one item, registers it in the given map, and wraps it in a borderless
	 * 230x100 scroll pane. The overrides below route edits to the WireLine behind each cell
	 * instead of the model.
	 */
	private JScrollPane getLinesTable(final CircuitEditorItem item, final Map<CircuitEditorItem, JTable> lastItems) {
		DefaultTableModel tableModel = new DefaultTableModel();
		// Rows go straight into the data vector. Setting the identifiers afterwards sets the
		// column count to 4 and fires a structure change, so the table picks up those rows.
		populateTable(tableModel, item);
		tableModel.setColumnIdentifiers(columns);
		
		JTable table = new JTable(tableModel) {
			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				if (convertColumnIndexToModel(column) == NEUTRAL_COLUMN) {
					NeutralCell cell = (NeutralCell) getValueAt(row, column);
					// A fresh combo box is built for each edit from the line's current available
					// neutrals, with the current neutral preselected.
					JComboBox comboBox = new JComboBox(cell.line.getAvailableNeutrals());
					comboBox.setSelectedItem(cell.line.getNeutral());
					return new DefaultCellEditor(comboBox);
				}
				return super.getCellEditor(row, column);
			}
			
			@Override
			public void setValueAt(Object value, int row, int column) {
				// Neutral and circuit values are written to the WireLine, not stored in the model.
				// The same cell object stays in place, and its toString reads the new value back
				// from the line.
				if (convertColumnIndexToModel(column) == NEUTRAL_COLUMN) {
					NeutralCell cell = (NeutralCell) getValueAt(row, column);
					cell.line.setNeutral(Integer.parseInt(value.toString()));
					fireSolve(cell);
				}
				else if (convertColumnIndexToModel(column) == CIRCUIT_COLUMN) {
					CircuitCell cell = (CircuitCell) getValueAt(row, column);
					// The circuit is typed as free text. Input such as "abc" throws here, so the
					// line keeps its old circuit and no solve is queued.
					try { 
						cell.line.setCircuit(Integer.valueOf(value.toString()));
						fireSolve(cell);
					} catch (NumberFormatException e) { } //don't set it
				}
				else {
					super.setValueAt(value, row, column);
				}
			};
			
			@Override
			public boolean isCellEditable(int row, int column) {
				// Whether the neutral can be edited is decided per line. Line and phase are never
				// editable, and circuit falls through to the model default.
				if (convertColumnIndexToModel(column) == NEUTRAL_COLUMN) {
					return ((NeutralCell) getValueAt(row, column)).line.isNeutralEditable();
				}
				if (convertColumnIndexToModel(column) == LINE_COLUMN
						|| convertColumnIndexToModel(column) == PHASE_COLUMN
						) {
					return false;
				}
				return super.isCellEditable(row, column);
			}
		};
		// Registers the table before the mouse handler is added, so the handler's walk over the
		// map includes this table.
		lastItems.put(item, table);
		table.addMouseListener(new MouseListener() {
			@Override public void mouseReleased(MouseEvent e) { }
			@Override public void mouseExited(MouseEvent e) { }
			@Override public void mouseEntered(MouseEvent e) { }
			@Override
			public void mousePressed(MouseEvent e) {
				// Acts only when the item is not already highlighted; pressing an already
				// highlighted table changes nothing.
				if (!item.isHighlighted()) {
					// Clears the highlight and restores the 1px black border on every shown table,
					// this one included, before this table gets the 3px cyan border.
					for (CircuitEditorItem editorItem : lastItems.keySet()) {
						editorItem.highLightDevices(null);
						lastItems.get(editorItem).getTableHeader().setBorder(
								BorderFactory.createMatteBorder(1, 1, 0, 1, Color.BLACK));
						lastItems.get(editorItem).setBorder(
								BorderFactory.createMatteBorder(0, 1, 1, 1, Color.BLACK));
					}
					table.getTableHeader().setBorder(BorderFactory.createMatteBorder(3, 3, 0, 3, Color.CYAN));
					table.setBorder(BorderFactory.createMatteBorder(0, 3, 3, 3, Color.CYAN));
					item.highLightDevices(Color.CYAN);
					// Repaints the main panel the editor was opened from, so the device highlight
					// becomes visible.
					mainPanel.repaint();
				}
			}
			@Override
			public void mouseClicked(MouseEvent e) { }
		});
		// Initial borders follow the item's current highlight, so a highlighted item keeps its
		// cyan frame after a rebuild.
		table.getTableHeader().setBorder(item.isHighlighted()
				? BorderFactory.createMatteBorder(3, 3, 0, 3, Color.CYAN)
				: BorderFactory.createMatteBorder(1, 1, 0, 1, Color.BLACK));
		table.setBorder(item.isHighlighted()
				? BorderFactory.createMatteBorder(0, 3, 3, 3, Color.CYAN)
				: BorderFactory.createMatteBorder(0, 1, 1, 1, Color.BLACK));
		
		// Renderers are set by column position while the columns are still in model order.
		table.getColumnModel().getColumn(LINE_COLUMN).setCellRenderer(new CellRenderer());
		table.getColumnModel().getColumn(NEUTRAL_COLUMN).setCellRenderer(new CellRenderer());
		table.getColumnModel().getColumn(PHASE_COLUMN).setCellRenderer(new PhaseCellRenderer());
		table.getColumnModel().getColumn(CIRCUIT_COLUMN).setCellRenderer(new CircuitCellRenderer());
		// Centers the header text when the default header renderer is a JLabel.
		TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
		if (renderer instanceof JLabel) {
		   ((JLabel) renderer).setHorizontalAlignment(JLabel.CENTER);
		}
		table.setCellSelectionEnabled(false);
		
		JScrollPane lineSP = new JScrollPane(table);
		Dimension prefSize = new Dimension(230, 100);
		lineSP.setPreferredSize(prefSize);
		lineSP.setMinimumSize(prefSize);
		lineSP.setSize(prefSize);
		lineSP.setBorder(BorderFactory.createEmptyBorder());
		return lineSP;
	}
	
	class HeaderRenderer extends DefaultCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, column);
			return c;
		}
	}
	
	class CellRenderer extends DefaultCellRenderer {
		CellRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
		}
		public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
			// Passes false for the focus flag so a focused cell draws no focus border.
			return super.getTableCellRendererComponent(table, object, isSelected, false, row, column);
		}
	}
	
	class PhaseCellRenderer extends CellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, column);
			// Assumes the phase column holds a PhaseCell, as populateTable puts one there.
			PhaseCell cell = (PhaseCell) object;
			c.setForeground(cell.getColor());
			if (c instanceof JLabel) {
				((JLabel)c).setToolTipText(cell.getToolTipText());
			}
			return c;
		}
	}

	class CircuitCellRenderer extends CellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, column);
			CircuitCell cell = (CircuitCell) object;
			c.setForeground(cell.getColor());
			if (c instanceof JLabel) {
				((JLabel)c).setToolTipText(cell.getToolTipText());
			}
			return c;
		}
	}
	
	class Cell {
		WireLine line;
		CircuitEditorItem item;
		
		Cell (WireLine line, CircuitEditorItem item) {
			this.line = line;
			this.item = item;
		}
	}
	class NeutralCell extends Cell {
		NeutralCell(WireLine line, CircuitEditorItem item) {
			super(line, item);
		}
		
		@Override
		public String toString() {
			return line.getNeutral() + "";
		}
	}
	class PhaseCell extends Cell {
		PhaseCell(WireLine line, CircuitEditorItem item) {
			super(line, item);
		}
		
		public String getToolTipText() {
			// When the line's neutral is overloaded, the phase is drawn in red with this tooltip.
			return line.isNeutralOverloaded() ? "Neutral is overloaded, remove duplicate phase for neutral" : null;
		}
		
		public Color getColor() {
			return line.isNeutralOverloaded() ? Color.RED : Color.BLACK;
		}
		
		@Override
		public String toString() {
			return line.getPhase() + "";
		}
	}
	class CircuitCell extends Cell {
		CircuitCell(WireLine line, CircuitEditorItem item) {
			super(line, item);
		}
		
		public String getToolTipText() {
			// The pole message takes precedence. The panel-size message is used only when there is
			// no pole restriction; for example, with maxCircuits 42 and circuit 44 it reads
			// "Electrical panel only has 42 circuits".
			String toolTipText = line.getPoleCircuits() != null
					? "Circuit " + line.getCircuit() + " is tied to a breaker which requires that only the following circuits can be used on the same neutral "
						   + Arrays.asList(line.getPoleCircuits())
					: null;
			if (toolTipText == null
					&& line.getMaxCircuits() != null
					&& line.getCircuit() > line.getMaxCircuits()) {
				toolTipText = "Electrical panel only has " + line.getMaxCircuits() + " circuits";
			}
			return toolTipText;
		}
		
		public Color getColor() {
			boolean isCircuitLockedByPole = line.getPoleCircuits() != null;
			// True when the circuit number is above the panel maximum. Either this or a pole
			// restriction turns the text red, matching the cases that get a tooltip.
			boolean isLtMax = line.getMaxCircuits() != null && line.getCircuit() > line.getMaxCircuits();
			return (isCircuitLockedByPole || isLtMax) ? Color.RED : Color.BLACK;
		}
		
		@Override
		public String toString() {
			return line.getCircuit() + "";
		}
	}
	
	class ListCellRenderer extends DefaultListCellRenderer {

		/**
		 * Blank entries (empty after trimming) get an orange background and a "Conflicting
		 * selections" tooltip; any other entry has its tooltip cleared.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value != null) {
				if (value.toString().trim().isEmpty()) {
					c.setBackground(Color.ORANGE);
				}
				if (c instanceof JLabel) {
					((JLabel) c).setToolTipText(value.toString().trim().isEmpty() ? "Conflicting selections" : null);
				}
			}
			return c;
		}
	}

	class PhaseListRenderer extends ListCellRenderer {
		Collection<Phase> validPhases;
		PhaseListRenderer (Collection<Phase> validPhases) {
			this.validPhases = validPhases;
		}
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Entries not in validPhases are drawn in red; blank entries also keep the orange
			// background set by the parent.
			c.setForeground(validPhases.contains(value) ? Color.BLACK : Color.RED);
			return c;
		}
	}
	
	/**
	 * Revalidates the item first, then hands the solve to the ICE event queue instead of running
	 * it in the Swing edit call.
	 */
	private void fireSolve(Cell cell) {
		cell.item.reValidate();
		ICEEventQueue.scheduleEvent(solveCommand);
	}

	private void populateTable(DefaultTableModel tableModel, CircuitEditorItem item) {
		// Clears any existing rows. Each row has the raw line value followed by three cells that
		// wrap the same WireLine, so an edit in one cell is seen by the others.
		Vector tableData = tableModel.getDataVector();
		tableData.clear();
		WiringConfiguration wiringConfiguration = item.getWiringConfiguration();
		Collection<WireLine> lines = wiringConfiguration.getLines();
		for (WireLine line : lines) {
			Vector<Object> singleRow = new Vector<>();
			tableData.add(singleRow);
			singleRow.add(line.getLine());
			singleRow.add(new NeutralCell(line, item));
			singleRow.add(new PhaseCell(line, item));
			singleRow.add(new CircuitCell(line, item));
		}
	}
	
	
	/**
	 * Rebuilds the tables for the current selection.
	 */
	private void refreshGUI() {
		final List<CircuitEditorItem> items = new ArrayList<>();
		// Tables are built only when exactly one editable entity is selected; with none or
		// several, items stays empty and the panel is emptied.
		Collection<CircuitEditable> selectedEntitiesByClass = solution.getSelectedEntitiesByClass(CircuitEditable.class, true);
		if (selectedEntitiesByClass.size() == 1) {
			CircuitEditable selectedEntity = selectedEntitiesByClass.iterator().next();
			selectedEntity.getEditorItems(items);
			selectedItemLabel.setText("Power Source: " + selectedEntity.getCircuitEditorSelectedText());
		}
		else if (selectedEntitiesByClass.size() == 0) {
			selectedItemLabel.setText("Power Source: ");
		}
		else {
			// The html wrapper lets the long message wrap inside the 260px label.
			selectedItemLabel.setText("<html>Cannot display circuits when more than one power source is selected</html>");
		}
		
		// Rebuilds on the Swing thread, since selection and model events may arrive on another
		// thread. The items list is filled before this runs and is only read here.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				panel.removeAll();
				GridBagLayout layout = new GridBagLayout();
				layout.columnWidths = new int[] {230};
				layout.columnWeights = new double[] {1.0};
				// One fixed 100px row per item, none of them growing, so the tables stack from the
				// top.
				int[] rowHeights = new int[items.size()];
				double[] rowWeights = new double[items.size()];
				for (int i = 0 ; i < items.size(); i++) {
					rowHeights[i] = 100;
					rowWeights[i] = 0.0;
				}
				layout.rowHeights = rowHeights;
				layout.rowWeights = rowWeights;
				panel.setLayout(layout);
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 0;

				// Items that are no longer shown lose their highlight; items still present keep
				// it, and their new tables show it through the initial border choice.
				for (CircuitEditorItem editorItem : lastItems.keySet()) {
					if (!items.contains(editorItem)) {
						editorItem.highLightDevices(null);
					}
				}
				lastItems.clear();
				for (CircuitEditorItem item : items) {
					JScrollPane table = getLinesTable(item, lastItems);
					panel.add(table, gridBagConstraints);
					gridBagConstraints.gridy++;
				}
				// Lays out the newly added tables before repainting.
				validate();
				CircuitEditor.this.repaint();
			}
		});
	}
	
	/**
	 * Runs on the ICE queue. It wraps solve and fireModelEvents in a Command and waits for the
	 * console to finish it; the fired model events can reach dataModelChanged, which rebuilds the
	 * tables with solved values.
	 */
	class SolveCommand extends IceQueueExecutable {

		@Override
		public void executeTask() {
			new Command(solution, true) {
				
				@Override
				protected boolean doAction() throws CommandException {
					solution.solve();
					solution.fireModelEvents();
					return true;
				}
			}.scheduleExecuteAndWait(CommandModule.getIceConsole());
		}
	}
	
	@Override
	public synchronized void selectionChanged(SelectionEvent e) {
		refreshGUI();
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
		// Closing by the window frame triggers windowClosing, while the Close button's dispose
		// triggers windowClosed, so destroy can run on either path.
		destroy();
	}

	@Override
	public void windowClosing(WindowEvent e) {
		destroy();
	}

	private void destroy() {
		solution.removeDataModelListener(this);
		solution.removeSelectionListener(this);
		for (CircuitEditorItem editorItem : lastItems.keySet()) {
			editorItem.highLightDevices(null);
		}
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void dataModelChanged(DataModelChangedEvent e) {
		refreshGUI();
	}

	@Override
	public int getListenerId() {
		return listenerID ;
	}

	@Override
	public int getStage() {
		return 2;
	}

	@Override
	public void setListenerId(int listenerId) {
		this.listenerID = listenerId;
	}

}
