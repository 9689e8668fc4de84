/*
 * Builds one lobby window, lazily, on the Swing event thread, and keeps its player table in step
 * with Player.getPlayers() through a one-second timer that runs only while the window is shown.
 * Edits to the tracking area, avatar and camera cells, and colours picked by a double click or the
 * Color button, are handed to SceneGraphTransmitter. The table then redraws from the players' own
 * fields, except the camera column, which the model remembers itself. open sets the solution
 * before the first refresh, and addAvatar places nothing while it is null.
 */
package com.dalmedex.icebox.engine3d.multiplayer;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import net.lanmerex.icelib.main.Solution;

import org.apache.log4j.Logger;

/**
 * The multiplayer lobby: a window listing the players connected to the scene, with their device,
 * role and whether they are still heard from. Each player's tracking area, colour, avatar and
 * camera can be changed here; a change is sent to the players through the SceneGraphTransmitter.
 * The list follows the players as they come and go.
 */
public class LobbyWindow extends JFrame {
	private static Logger logger = Logger.getLogger(LobbyWindow.class);

	private static final long serialVersionUID = 1L;

	/** How often the list of players is read again, in milliseconds. */
	private static final int REFRESH_INTERVAL = 1000;

	/**
	 * Created by the first open and reused after that; it is only read and written on the event
	 * dispatch thread, because open moves itself there.
	 */
	private static LobbyWindow instance = null;

	/**
	 * The avatar that shows a player in the scene.
	 */
	public enum AvatarChoice {
		/** No avatar is shown. */
		None,
		/** The ice cream cone avatar, which actors start with. */
		IceCreamCone
	}

	/**
	 * What drives a player's camera.
	 */
	public enum CameraControlState {
		/** The player's own tracking device drives the camera. */
		Tracked,
		/** The camera follows the presenter's view. */
		FollowPresenter
	}

	/**
	 * Each index is that column's position in COLUMN_NAMES, so the constants and the array must be
	 * changed together.
	 */
	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_AVATAR_NAME = 1;
	private static final int COLUMN_DEVICE = 2;
	private static final int COLUMN_ROLE = 3;
	private static final int COLUMN_TRACKING_AREA = 4;
	private static final int COLUMN_COLOR = 5;
	private static final int COLUMN_AVATAR = 6;
	private static final int COLUMN_CAMERA = 7;
	private static final int COLUMN_CONNECTED = 8;
	private static final String[] COLUMN_NAMES = {"Player", "Avatar Name", "Device", "Role", "Tracking Area", "Color", "Avatar", "Camera", "Connected"};

	private Solution solution;
	private final PlayerTableModel tableModel = new PlayerTableModel();
	private final JTable table = new JTable(tableModel);
	private final JLabel statusLabel = new JLabel();
	private final Timer refreshTimer;

	private LobbyWindow() {
		super("ICEreality Connections");
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowHeight(22);
		// The combo boxes offer only enum constants, so an edit hands setValueAt an AvatarChoice
		// or CameraControlState, which it checks with instanceof.
		table.getColumnModel().getColumn(COLUMN_AVATAR).setCellEditor(new DefaultCellEditor(new JComboBox<AvatarChoice>(AvatarChoice.values())));
		table.getColumnModel().getColumn(COLUMN_CAMERA).setCellEditor(new DefaultCellEditor(new JComboBox<CameraControlState>(CameraControlState.values())));
		// The model never makes the colour column editable; it changes only through chooseColor.
		table.getColumnModel().getColumn(COLUMN_COLOR).setCellRenderer(new ColorRenderer());
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// a double click on the colour cell picks a new colour
				if (e.getClickCount() == 2) {
					int row = table.rowAtPoint(e.getPoint());
					int column = table.columnAtPoint(e.getPoint());
					// rowAtPoint gives -1 for a click below the last row, so empty table space is
					// ignored.
					if (row >= 0 && column == COLUMN_COLOR) {
						chooseColor(tableModel.getPlayer(row));
					}
				}
			}
		});

		JButton refreshButton = new JButton("Refresh");
		refreshButton.addActionListener((ActionEvent e) -> refresh());
		JButton colorButton = new JButton("Color...");
		colorButton.addActionListener((ActionEvent e) -> {
			int row = table.getSelectedRow();
			if (row >= 0) {
				chooseColor(tableModel.getPlayer(row));
			}
		});
		JButton avatarButton = new JButton("Add Avatar");
		avatarButton.setToolTipText("Places an avatar for the selected player in the plan");
		avatarButton.addActionListener((ActionEvent e) -> addAvatar());
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener((ActionEvent e) -> setVisible(false));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(refreshButton);
		buttonPanel.add(colorButton);
		buttonPanel.add(avatarButton);
		buttonPanel.add(closeButton);

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(statusLabel, BorderLayout.WEST);
		southPanel.add(buttonPanel, BorderLayout.EAST);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		setSize(900, 300);

		// the list is read again while the window shows, unless a cell is being edited
		refreshTimer = new Timer(REFRESH_INTERVAL, (ActionEvent e) -> {
			if (isVisible() && !table.isEditing()) {
				refresh();
			}
		});
	}

	/**
	 * Shows the lobby for the solution, building the window on the first call and bringing it to
	 * the front after that.
	 */
	public static void open(final Solution solution) {
		// Lets open be called from any thread: the call is posted to the event thread and the
		// current one returns at once.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> open(solution));
			return;
		}
		if (instance == null) {
			instance = new LobbyWindow();
			// A null argument centres the window on the screen, and only when it is first built.
			instance.setLocationRelativeTo(null);
		}
		// Set before refresh, so a later open with another solution takes over the window.
		instance.solution = solution;
		instance.refresh();
		instance.refreshTimer.start();
		instance.setVisible(true);
		instance.toFront();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Stops the timer on every hide, including HIDE_ON_CLOSE and the Close button, and open
		// starts it again. The null check covers a call made before the constructor assigns the
		// timer.
		if (!visible && refreshTimer != null) {
			refreshTimer.stop();
		}
	}

	private void refresh() {
		// The selection is remembered as a Player object rather than a row index, because the
		// freshly read list may be in another order. indexOf then finds it again, or it stays
		// unselected if the player is gone.
		Player selected = table.getSelectedRow() >= 0 ? tableModel.getPlayer(table.getSelectedRow()) : null;
		// The table keeps its own copy of the map's values, in whatever order the map yields them.
		tableModel.setPlayers(new ArrayList<Player>(Player.getPlayers().values()));
		if (selected != null) {
			int row = tableModel.indexOf(selected);
			if (row >= 0) {
				table.getSelectionModel().setSelectionInterval(row, row);
			}
		}
		int count = tableModel.getRowCount();
		// For example, 1 gives " 1 player" and 3 gives " 3 players".
		statusLabel.setText(" " + count + (count == 1 ? " player" : " players"));
	}

	private void chooseColor(Player player) {
		if (player == null) {
			return;
		}
		// showDialog returns null on cancel, and then nothing is sent or redrawn.
		Color color = JColorChooser.showDialog(this, "Color of " + player.identifier, player.getColor());
		if (color != null) {
			SceneGraphTransmitter.reassignPlayerColor(player, color);
			// Redraws the whole table because the colour cell reads player.getColor() afresh.
			tableModel.fireTableDataChanged();
		}
	}

	private void addAvatar() {
		int row = table.getSelectedRow();
		if (row < 0) {
			return;
		}
		Player player = tableModel.getPlayer(row);
		if (solution == null) {
			logger.warn("No plan is open to place the avatar of " + player.identifier + " in");
			return;
		}
		// The request is made only for a player that has no avatar yet, and it passes the player's
		// flurryIdentifier.
		if (player.avatar == null) {
			logger.info("Placing an avatar for " + player.identifier);
			SceneGraphTransmitter.addPlayer(player.flurryIdentifier);
		}
	}

	/**
	 * The players, one a row. The camera state is broadcast only, never kept on the Player, so
	 * the last one chosen here is kept for showing.
	 */
	private static class PlayerTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		private List<Player> players = new ArrayList<Player>();
		/**
		 * Keyed by flurryIdentifier and never cleared by setPlayers, so a choice outlives
		 * refreshes. A player with no entry shows an empty camera cell.
		 */
		private final Map<Long, CameraControlState> cameraStates = new HashMap<Long, CameraControlState>();

		void setPlayers(List<Player> players) {
			this.players = players;
			fireTableDataChanged();
		}

		Player getPlayer(int row) {
			return players.get(row);
		}

		int indexOf(Player player) {
			return players.indexOf(player);
		}

		@Override
		public int getRowCount() {
			return players.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// JTable picks renderers and editors by these classes: Boolean gives a check box, and
			// the Color column uses the ColorRenderer set on it.
			switch (column) {
				case COLUMN_COLOR:
					return Color.class;
				case COLUMN_AVATAR:
					return AvatarChoice.class;
				case COLUMN_CAMERA:
					return CameraControlState.class;
				case COLUMN_CONNECTED:
					return Boolean.class;
				default:
					return String.class;
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only these three cells are editable. The colour goes through the dialog, and the
			// remaining columns are read-only.
			return column == COLUMN_TRACKING_AREA || column == COLUMN_AVATAR || column == COLUMN_CAMERA;
		}

		@Override
		public Object getValueAt(int row, int column) {
			Player player = players.get(row);
			switch (column) {
				case COLUMN_NAME:
					return player.identifier;
				case COLUMN_AVATAR_NAME:
					return player.engineName;
				case COLUMN_DEVICE:
					return String.valueOf(player.deviceType);
				case COLUMN_ROLE:
					return String.valueOf(player.playerType);
				case COLUMN_TRACKING_AREA:
					return player.trackingAreaName;
				case COLUMN_COLOR:
					return player.getColor();
				case COLUMN_AVATAR:
					return player.avatarChoice;
				case COLUMN_CAMERA:
					return cameraStates.get(player.flurryIdentifier);
				case COLUMN_CONNECTED:
					return Boolean.valueOf(player.hasHeartBeat());
				default:
					return null;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			Player player = players.get(row);
			// Sent only when the typed text differs from the current name, and it is trimmed
			// before sending.
			if (column == COLUMN_TRACKING_AREA && value != null && !value.toString().equals(player.trackingAreaName)) {
				SceneGraphTransmitter.reassignPlayerTrackingArea(player, value.toString().trim());
			} else if (column == COLUMN_AVATAR && value instanceof AvatarChoice && value != player.avatarChoice) {
				SceneGraphTransmitter.reassignPlayerAvatar(player, (AvatarChoice)value);
			} else if (column == COLUMN_CAMERA && value instanceof CameraControlState && value != cameraStates.get(player.flurryIdentifier)) {
				cameraStates.put(player.flurryIdentifier, (CameraControlState)value);
				SceneGraphTransmitter.reassignPlayerTrackingType(player, (CameraControlState)value);
			}
			// The row is redrawn even when nothing was sent, which puts the shown values back to
			// what the player and model hold.
			fireTableRowsUpdated(row, row);
		}
	}

	/**
	 * Shows a player's colour as a filled cell.
	 */
	private static class ColorRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Passing "" leaves the cell without text. The colour fill is set afterwards, so it
			// replaces the selection background on a selected row.
			super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
			if (value instanceof Color) {
				setBackground((Color)value);
				setToolTipText("Double-click to change");
			}
			return this;
		}
	}
}
