/*
 * Shows authored notifications in a table and lets the user filter, create and edit them. The
 * constructor fills the table from the caller's list. After that, each refresh reloads every
 * notification from AuthoredNotificationUtilities and applies the four filter fields in
 * getFilteredNotifications. Each filter field is read-only in effect: clicking it opens a picker
 * through a FieldSearch, writes the pick into the field and then refreshes. Creating a
 * notification runs two modal dialogs in sequence. Editing opens at most one non-modal
 * EditNotificationDialog, tracked in openEditDialog.
 */
package com.dalmedex.icebox.icecore.notifications.ui;

import com.dalmedex.icebox.icecore.notifications.AuthoredNotificationReference;
import com.dalmedex.icebox.icecore.notifications.AuthoredNotificationUtilities;
import com.dalmedex.icebox.icecore.notifications.IceAuthoredNotification;
import com.dalmedex.icebox.icecore.notifications.IceAuthoredNotificationDataWrapper;
import com.dalmedex.icebox.icecore.variables.ui.ReferenceVariableUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumnModel;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchItem;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchViewable;
import net.lanmerex.icelib.ui.dataEditor.searchview.filters.SearchFilter;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.underwood.WarningDefinitionLibrary;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceVersionAdapter;

public class AuthoredNotificationViewDialog extends JDialog {

	private JPanel filterPanel;
	private JPanel bottomPanel;
	/**
	 * Holds the non-modal edit dialog while it is open and is null otherwise. The edit button
	 * checks it to allow only one edit at a time, and the window listener resets it.
	 */
	private EditNotificationDialog openEditDialog = null;

	private JButton newNotificationButton;
	private JButton editNotificationButton;

	private JTable table;
	private NotificationListTableModel tableModel;
	/**
	 * Scale factors used by resizeColumns, one per column index. Each is multiplied by the table's
	 * current pixel width, so the table model must not report more than six columns.
	 */
	private float[] columnWidthPercentage = { 5f, 5f, 20f, 10f, 20f, 40f };

	private JTextField nameField;
	private JTextField classField;
	private JTextField typeIDField;
	private JTextField optionIDField;

	private JLabel nameLabel;
	private JLabel classLabel;
	private JLabel typeIDLabel;
	private JLabel optionIDLabel;

	private JButton refreshButton;
	private JButton resetButton;

	private Font fieldFont = new Font("Courier", Font.BOLD, 12);

	/**
	 * Components must exist before refreshTable writes to tableModel, and pack runs last so it
	 * sizes the dialog around the filled table.
	 */
	public AuthoredNotificationViewDialog(Frame owner, final List<IceAuthoredNotificationViewWrapper> notifications) {
		super(owner);
		setTitle("Authored Notifications");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		init();
		refreshTable(notifications);
		pack();
	}

	/**
	 * buildMiddlePanel must run before resizeColumns, because that call reads the table it
	 * creates. The middle panel adds itself to CENTER, which is why only NORTH and SOUTH are added
	 * here.
	 */
	private void init() {
		setLayout(new BorderLayout());
		buildFilterPanel();
		buildMiddlePanel();
		buildBottomPanel();
		add(filterPanel, BorderLayout.NORTH);
		add(bottomPanel, BorderLayout.SOUTH);

		resizeColumns();
		// Recomputes the column widths whenever the dialog changes size, since they are derived
		// from the table width at that moment.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				resizeColumns();
			}
		});
	}

	private void buildBottomPanel() {
		bottomPanel = new JPanel();

		newNotificationButton = new JButton("Create New Notification");
		newNotificationButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// The create dialog is modal, so setVisible blocks until it closes, and only then
				// are its parameters read.
				CreateNewNotificationDialog createDialog = new CreateNewNotificationDialog(
						AuthoredNotificationViewDialog.this, getWarningLevelChoices(), getCatalogChoices());
				createDialog.setModal(true);
				createDialog.setLocationRelativeTo(AuthoredNotificationViewDialog.this);
				createDialog.setVisible(true);

				String[] data = createDialog.getNotificationParameters();
				// A null array means the create dialog produced no parameters, so no edit dialog
				// opens and the table is left as it is.
				if (data != null) {
					EditNotificationDialog dialog = new EditNotificationDialog(AuthoredNotificationViewDialog.this,
							getRefTypeChoices(), getWarningLevelChoices(), getCatalogChoices(), data);
					dialog.setModal(true);
					dialog.setLocationRelativeTo(AuthoredNotificationViewDialog.this);
					dialog.setVisible(true);

					// The edit dialog is modal as well, so this refresh runs only after it has
					// been closed.
					refreshNotifications();
				}
			}
		});

		editNotificationButton = new JButton("Edit Notification");
		editNotificationButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
			  // The field is only non-null while a tracked edit dialog exists, so a second click
			  // shows a message instead of opening another editor.
			  if(openEditDialog != null) {
			    JOptionPane.showMessageDialog(AuthoredNotificationViewDialog.this, "Edit dialog already open. Finish editing and try again.");
			  } else {
          IceAuthoredNotificationDataWrapper data = getSelectedNotification();
          if (data != null) {
            openEditDialog = new EditNotificationDialog(AuthoredNotificationViewDialog.this, getRefTypeChoices(), getWarningLevelChoices(), getCatalogChoices(), data);
            openEditDialog.addWindowListener(new WindowListener() {
              
              @Override
              public void windowOpened(WindowEvent e) {
              }
              
              @Override
              public void windowIconified(WindowEvent e) {
              }
              
              @Override
              public void windowDeiconified(WindowEvent e) {
              }
              
              @Override
              public void windowDeactivated(WindowEvent e) {
              }
              
              // Closing and closed both clear the field. The null check stops the second event
              // from disposing the dialog again after the first has already cleared it.
              @Override
              public void windowClosing(WindowEvent e) {
                if(openEditDialog != null) {
                  openEditDialog.dispose();
                  openEditDialog = null;
                }
              }
              
              @Override
              public void windowClosed(WindowEvent e) {
                if(openEditDialog != null) {
                  openEditDialog.dispose();
                  openEditDialog = null;
                }
              }
              
              @Override
              public void windowActivated(WindowEvent e) {
              }
            });
            // Because the dialog is non-modal, setVisible returns at once. The refresh below
            // therefore runs while editing is still in progress, not after the user saves.
            openEditDialog.setModal(false);
            openEditDialog.setLocationRelativeTo(AuthoredNotificationViewDialog.this);
            openEditDialog.setVisible(true);
            refreshNotifications();
          }
			  }
			}

			// getSelectedRow returns -1 when nothing is selected, which yields null so the button
			// does nothing. Column 0 is expected to hold the Integer notification id that the
			// library looks up.
			private IceAuthoredNotificationDataWrapper getSelectedNotification() {
				IceAuthoredNotificationDataWrapper returnable = null;
				int selectedRow = table.getSelectedRow();
				if (selectedRow >= 0) {
					int notificationId = (Integer) table.getValueAt(selectedRow, 0);
					returnable = WarningDefinitionLibrary.instance().getAuthoredNotificationAndReferences(notificationId);
				}
				return returnable;
			}
		});

		bottomPanel.add(newNotificationButton);
		bottomPanel.add(editNotificationButton);
	}

	/**
	 * Adapter application names are sorted first, and "ICE" is appended after the sort, so it
	 * always appears last, whatever its alphabetical place. For example, adapters B and A give [A,
	 * B, ICE].
	 */
	private List<String> getCatalogChoices() {
		List<String> returnable = new ArrayList<String>();
		Iterable<IceVersionAdapter> adapters = PluginManager.getIceBoxMainPanelCustomizer().getIceVersionAdapters();
		for (IceVersionAdapter adapter : adapters) {
			returnable.add(adapter.getApplicationName());
		}
		Collections.sort(returnable);
		returnable.add("ICE");

		return returnable;
	}

	/**
	 * The order here (CLASS, TYPE, OPTION) is the order in which the edit dialog receives the
	 * reference kinds.
	 */
	private List<String> getRefTypeChoices() {
		List<String> returnable = new ArrayList<String>();
		returnable.add(AuthoredNotificationReference.CLASS.toString());
		returnable.add(AuthoredNotificationReference.TYPE.toString());
		returnable.add(AuthoredNotificationReference.OPTION.toString());
		return returnable;
	}

	/**
	 * Seven fixed warning levels, passed to both the create and edit dialogs in this order.
	 */
	private List<String> getWarningLevelChoices() {
		List<String> returnable = new ArrayList<String>();
		returnable.add(WarningReason.CANT_EXIST.getLevelString());
		returnable.add(WarningReason.SOFTWARN.getLevelString());
		returnable.add(WarningReason.INFOWARN.getLevelString());
		returnable.add(WarningReason.MANUFACTURING.getLevelString());
		returnable.add(WarningReason.UNCONFIRMED_DEFAULT_ATTRIBUTE.getLevelString());
		returnable.add(WarningReason.CONFLICTED_CUTOUT.getLevelString());
		returnable.add(WarningReason.UNDEFINED.getLevelString());

		return returnable;
	}

	/**
	 * Each width is the scale factor times the current table width, rounded to an int. During init
	 * this runs before the dialog has been laid out, and afterwards it runs on every resize event.
	 */
	private void resizeColumns() {
		int tW = table.getWidth();
		TableColumnModel cm = table.getColumnModel();
		int cC = cm.getColumnCount();

		for (int i = 0; i < cC; i++) {
			cm.getColumn(i).setPreferredWidth(Math.round(this.columnWidthPercentage[i] * tW));
		}
	}

	private void buildMiddlePanel() {
		tableModel = new NotificationListTableModel();
		// The subclass replaces the default tooltip with the logic expression of the notification
		// under the mouse.
		table = new JTable(tableModel) {
			@Override
			public String getToolTipText(MouseEvent e) {
				String tip = null;
				java.awt.Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				// Any RuntimeException is swallowed, leaving tip null so no tooltip shows. This
				// covers rowAtPoint returning -1 below the last row, an id missing from the
				// library, and a non-Integer in column 0.
				try {
					int notificationId = (Integer) table.getValueAt(rowIndex, 0);
					IceAuthoredNotification notification = WarningDefinitionLibrary.instance().getAuthoredNotification(notificationId);
					tip = "Logic Expression: " + notification.getLogicExpression();
				} catch (RuntimeException e1) {
				}

				return tip;
			}
		};
		// The 1000-pixel width feeds both the initial viewport size and the default column widths,
		// so the two stay consistent.
		int tableWidth = 1000;
		table.setPreferredScrollableViewportSize(new Dimension(tableWidth, 500));
		table.setFillsViewportHeight(true);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		setDefaultColumnWidths(tableWidth);

		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Sets only the first five columns: with the 1000 passed from buildMiddlePanel they get 100,
	 * 200, 100, 300 and 300 pixels.
	 */
	private void setDefaultColumnWidths(int frameWidth) {
		table.getColumnModel().getColumn(0).setPreferredWidth((int) (frameWidth * 0.1));
		table.getColumnModel().getColumn(1).setPreferredWidth((int) (frameWidth * 0.2));
		table.getColumnModel().getColumn(2).setPreferredWidth((int) (frameWidth * 0.1));
		table.getColumnModel().getColumn(3).setPreferredWidth((int) (frameWidth * 0.3));
		table.getColumnModel().getColumn(4).setPreferredWidth((int) (frameWidth * 0.3));
	}

	private void refreshTable(List<IceAuthoredNotificationViewWrapper> notifications) {
		tableModel.setData(notifications);
	}

	/**
	 * Builds a filter field whose value comes only from a mouse press. The press runs the searcher
	 * and stores its result, and the full text also becomes the tooltip so long values stay
	 * readable. A blank result clears the tooltip. The refresh at the end applies the new filter
	 * at once.
	 */
	private JTextField buildFilterField(int width, final FieldSearch searcher) {
		final JTextField field = new JTextField(width);
		field.setFont(fieldFont);
		field.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent arg0) {
				// MouseAdapter has no requestFocus, so this call goes to the enclosing dialog.
				requestFocus();
				String text = searcher.search(AuthoredNotificationViewDialog.this);
				field.setText(text);

				if (text.trim().isEmpty()) {
					field.setToolTipText(null);
				} else {
					field.setToolTipText(text);
				}
				refreshNotifications();
			}
		});
		return field;
	}

	private void buildFilterPanel() {
		filterPanel = new JPanel(new GridBagLayout());
		filterPanel.setBorder(BorderFactory.createEtchedBorder());

		nameLabel = new JLabel("Name:");
		classLabel = new JLabel("Entity Class:");
		typeIDLabel = new JLabel("Type ID:");
		optionIDLabel = new JLabel("Option ID:");

		nameField = buildFilterField(15, new FieldSearch() {
			@Override
			public String search(JDialog parentDialog) {
				// If nothing is picked, the current text is returned unchanged, so an empty search
				// keeps the existing filter. If several items are picked, the first one wins.
				String returnable = nameField.getText();
				List<IceAuthoredNotificationViewWrapper> names = searchNotification(AuthoredNotificationViewDialog.this);
				if (names.size() != 0) {
					returnable = names.get(0).getName();
				}

				return returnable;
			}
		});
		// Same keep-or-take-first rule as the name field, applied to the class names from the
		// class picker.
		classField = buildFilterField(40, new FieldSearch() {
			@Override
			public String search(JDialog parentDialog) {
				String returnable = classField.getText();
				List<String> classNames = ReferenceVariableUtilities.searchClass(parentDialog);
				if (classNames.size() != 0) {
					returnable = classNames.get(0);
				}

				return returnable;
			}
		});
		// Same rule, using the id of the first picked type.
		typeIDField = buildFilterField(22, new FieldSearch() {
			@Override
			public String search(JDialog parentDialog) {
				String returnable = typeIDField.getText();
				List<TypeObject> types = ReferenceVariableUtilities.searchType(parentDialog);
				if (types.size() != 0) {
					returnable = types.get(0).getId();
				}

				return returnable;
			}
		});
		// Same rule, using the id of the first picked option.
		optionIDField = buildFilterField(22, new FieldSearch() {
			@Override
			public String search(JDialog parentDialog) {
				String returnable = optionIDField.getText();
				List<OptionObject> options = ReferenceVariableUtilities.searchOption(parentDialog);
				if (options.size() != 0) {
					returnable = options.get(0).getId();
				}

				return returnable;
			}
		});

		// Clears all four filters and then refreshes, so the table shows every notification again.
		resetButton = new JButton("Reset");
		resetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				resetAllFields();
				refreshNotifications();
			}
		});

		refreshButton = new JButton("Refresh");
		refreshButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				refreshNotifications();
			}
		});

		// Name and class go in one two-row grid, type and option in a second, and refresh and
		// reset stack in a third. The three grids then sit side by side in row 0 of filterPanel.
		JPanel searchPanel1 = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(2, 2, 2, 2);

		gbc.gridx = 0;
		gbc.gridy = 0;
		searchPanel1.add(nameLabel, gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		searchPanel1.add(nameField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		searchPanel1.add(classLabel, gbc);
		gbc.gridx = 1;
		gbc.gridy = 1;
		searchPanel1.add(classField, gbc);

		JPanel searchPanel2 = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(2, 2, 2, 2);

		gbc.gridx = 0;
		gbc.gridy = 0;
		searchPanel2.add(typeIDLabel, gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		searchPanel2.add(typeIDField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		searchPanel2.add(optionIDLabel, gbc);
		gbc.gridx = 1;
		gbc.gridy = 1;
		searchPanel2.add(optionIDField, gbc);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(2, 2, 2, 2);

		gbc.gridx = 0;
		gbc.gridy = 0;
		buttonPanel.add(refreshButton, gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		buttonPanel.add(resetButton, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.gridx = 0;
		gbc.gridy = 0;
		filterPanel.add(searchPanel1, gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		filterPanel.add(searchPanel2, gbc);
		gbc.gridx = 2;
		gbc.gridy = 0;
		filterPanel.add(buttonPanel, gbc);
	}

	/**
	 * Tooltips are cleared along with the text, matching what buildFilterField does for a blank
	 * search result.
	 */
	private void resetAllFields() {
		nameField.setText("");
		nameField.setToolTipText(null);

		typeIDField.setText("");
		typeIDField.setToolTipText(null);

		classField.setText("");
		classField.setToolTipText(null);

		optionIDField.setText("");
		optionIDField.setToolTipText(null);
	}

	/**
	 * Always rebuilds from the full notification list, not from the rows already shown, so a
	 * refresh also picks up notifications created or edited elsewhere.
	 */
	private void refreshNotifications() {
		refreshTable(getFilteredNotifications());
	}

	private List<IceAuthoredNotificationViewWrapper> getFilteredNotifications() {
		List<IceAuthoredNotificationViewWrapper> returnable = new ArrayList<IceAuthoredNotificationViewWrapper>();
		List<IceAuthoredNotificationViewWrapper> notifications = AuthoredNotificationUtilities.getAllNotifications();
		String classFilter = classField.getText();
		String typeFilter = typeIDField.getText();
		String optionFilter = optionIDField.getText();
		String name = nameField.getText();

		// A filter that is blank after trimming is ignored. A non-blank filter is compared with
		// equals against the untrimmed field text, so the match is exact and case-sensitive. Each
		// reference filter also requires that notification's reference type, so filling two of
		// type, option and class leaves the table empty. For example, type "T1" plus class "X"
		// matches nothing, because no reference can be both TYPE and CLASS.
		for (IceAuthoredNotificationViewWrapper notification : notifications) {
			boolean include = true;
			AuthoredNotificationReference ref = notification.getReferenceType();
			// every non-empty filter has to match the notification
			include = (name.trim().isEmpty() || notification.getName().equals(name))
			    && (typeFilter.trim().isEmpty() || AuthoredNotificationReference.TYPE.equals(ref) && notification.getReferenceName().equals(typeFilter))
			    && (optionFilter.trim().isEmpty() || AuthoredNotificationReference.OPTION.equals(ref) && notification.getReferenceName().equals(optionFilter))
			    && (classFilter.trim().isEmpty() || AuthoredNotificationReference.CLASS.equals(ref) && notification.getReferenceName().equals(classFilter));
			if (include) {
				returnable.add(notification);
			}
		}

		return returnable;
	}

	/**
	 * Collects, through the callback, every non-null notification the search view reports as
	 * picked. The list is returned as it stands when showView returns, and the name searcher takes
	 * its first entry.
	 */
	private List<IceAuthoredNotificationViewWrapper> searchNotification(JDialog parentDialog) {
		final ArrayList<IceAuthoredNotificationViewWrapper> picked = new ArrayList<IceAuthoredNotificationViewWrapper>();
		SearchView.showView(new NotificationSearchView() {
			@Override
			public void notificationPicked(IceAuthoredNotificationViewWrapper notification) {
				if (notification != null) {
					picked.add(notification);
				}
			}
		}, "Select Notification: ", "*", parentDialog);

		return picked;
	}

	/**
	 * Supplies a filter field's new text. It receives the dialog to use as the parent of any
	 * picker it opens.
	 */
	public interface FieldSearch {
		public String search(JDialog parentDialog);
	}

	/**
	 * Adapts the notification list to the SearchViewable interface used by SearchView. Subclasses
	 * decide what a pick does by implementing notificationPicked. Being an inner class, it needs
	 * an enclosing dialog instance.
	 */
	public abstract class NotificationSearchView implements SearchViewable {
		private List<SearchItem> searchItems = new ArrayList<SearchItem>();

		public NotificationSearchView() {
			// The items are a snapshot taken at construction, so notifications added later do not
			// appear in an already-built view.
			List<IceAuthoredNotificationViewWrapper> notifications = AuthoredNotificationUtilities.getAllNotifications();

			for (final IceAuthoredNotificationViewWrapper notification : notifications) {
				// Each item shows the notification's name and captures its wrapper, so picking the
				// item forwards that exact wrapper.
				SearchItem item = new SearchItem(notification.getName(), null) {
					@Override
					public void picked() {
						notificationPicked(notification);
					}
				};
				searchItems.add(item);
			}
		}

		public abstract void notificationPicked(IceAuthoredNotificationViewWrapper notificationPicked);

		@Override
		public String getText() {
			return "Notifications";
		}

		@Override
		public Collection<SearchItem> getAllSearchItems() {
			return searchItems;
		}

		@Override
		public Collection<SearchFilter> getSearchFilters() {
			return new ArrayList<SearchFilter>();
		}
	}

}
