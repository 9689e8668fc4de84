/*
 * Builds a Swing search window over the searchable attributes of every entity in the world
 * solution, and hands the entity the user picks to a Render2D as its stampable solution. invoke
 * disposes any earlier window and builds a new one. initialize first gathers the prompts, then
 * builds one checkbox and text field per prompt. Search, or Enter in the main field, runs
 * btnSearchActionPerformed, which collects matching attributes through the find methods.
 * printMatchedEntities then fills the list model and lastSearchResults in the same order, so a
 * list index also indexes the entity to apply. The parallel vectors prompts/values and
 * searchFields/searchSelections must stay index-aligned.
 */
package net.lanmerex.icelib.ui;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.StringUtilities;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.config.windows.WindowProperties;

import org.jdesktop.swingx.JXCollapsiblePane;

/**
 * One instance at a time is kept in searchDialogInstance; getInstance returns it even while it is
 * hidden.
 */
public class SearchDialog extends JFrame implements IceBoxConstants, WindowConfigurable {

	private static final long serialVersionUID = 1L;
	private JButton btnSearch;
	/**
	 * Static so the list's mouse listener can reach it through the class; it is enabled only after
	 * a single click leaves a row selected.
	 */
	private static JButton btnApply;
	private JButton btnClose;
	private JTextField mainSearchField;
	private JLabel mainSearchLabel;
	private JScrollPane scrAtt = null;
	private JList lstResults;
	/**
	 * Holds one JPanel per result row, which SolutionRenderer shows as is.
	 */
	private DefaultListModel listModel = new DefaultListModel();
	/**
	 * Index i of searchFields pairs with index i of searchSelections; each field's name is its
	 * prompt.
	 */
	private Vector<JTextField> searchFields = new Vector<JTextField>();
	private Vector<JCheckBox> searchSelections = new Vector<JCheckBox>();
	private int width = 675;
	private int height = 500;
	// Singleton
	public static SearchDialog searchDialogInstance;
	private Solution solution = null;
	/**
	 * Receives the solved solution of the entity applied from the result list.
	 */
	private Render2D r2d = null;
	/**
	 * One entry per prompt, index-aligned with prompts: the value all entities share for it, or
	 * "N/A" when they differ; its size sets the row count of the advanced panel.
	 */
	private Vector<String> values = new Vector<String>();
	private Vector<String> prompts = new Vector<String>();
	/**
	 * Row i of the list model shows lastSearchResults element i, which is why both are cleared and
	 * filled together.
	 */
	private Vector<TypeableEntity> lastSearchResults = new Vector<TypeableEntity>();
	private JXCollapsiblePane advanceSearch;
	/**
	 * Keys of attributes matched during the current search, used to append the other matched
	 * attributes to each result's description.
	 */
	private Vector<String> attributesId = new Vector<String>();

	/**
	 * Builds every component before registering with WindowProperties and showing the window.
	 */
	private SearchDialog(Solution solution, Render2D r2d) {
		setIconImage(IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE);
		this.setSolution(solution);
		this.r2d = r2d;
		initialize();
		WindowProperties.register(this);
		this.setVisible(true);
		this.validate();
	}

	public static SearchDialog getInstance() {
		return searchDialogInstance;
	}

	/**
	 * Disposes the previous window before creating the next, so at most one search window exists;
	 * the new one is restored from iconified, raised and centered on the application frame.
	 */
	public static void invoke(Solution s, Render2D renderer) {
		if (searchDialogInstance != null) {
			searchDialogInstance.dispose();
		}
		searchDialogInstance = new SearchDialog(s, renderer);
		searchDialogInstance.refreshInsidePanel();
		searchDialogInstance.setVisible(true);
		searchDialogInstance.setState(JFrame.NORMAL);
		searchDialogInstance.toFront();
		searchDialogInstance.setLocationRelativeTo(IceApp.getAAppFrame());
	}

	/**
	 * Builds a fresh advanced-options panel inside a new scroll pane and stores it in scrAtt.
	 */
	public void refreshInsidePanel() {
		scrAtt = new JScrollPane();
		scrAtt.setViewportView(composeInsidePanel());
	}

	/**
	 * populatePrompts must run before refreshInsidePanel, because composeInsidePanel sizes its
	 * rows from values and labels them from prompts.
	 */
	private void initialize() {
		setMinimumSize(new Dimension(350,250));
		values = populatePrompts();
		btnSearch = new JButton();
		btnSearch.setPreferredSize(new Dimension(100, 25));
		setTitle("Search");
		btnClose = new JButton();
		btnClose.setPreferredSize(new Dimension(100, 25));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				hideSearchWindow();
			}
		});
		btnSearch.setText("Search");
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSearchActionPerformed();
			}
		});
		btnClose.setText("Close");
		btnClose.setPreferredSize(new Dimension(100, 25));
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCloseActionPerformed(e);
			}
		});
		GridBagLayout layout = new GridBagLayout();
		getContentPane().setLayout(layout);
		// Columns and rows 0 and 6 are 5-pixel margins; only row 4, the result list, has a row
		// weight, so it takes all extra height when the window grows.
		double columnsWeights[] = {0, 0, 0.5, 0.00, 0.25, 0.25, 0};
		int columnsWidths[] = {5, 50, 100, 20, 100, 50, 5};
		double rowsWeights[] = {0.0, 0, 0, 0, 1, 0, 0};
		int rowsHeights[] = {5, 10, 5, 10, 5, 10, 5};
		layout.columnWeights = columnsWeights;
		layout.columnWidths = columnsWidths;
		layout.rowWeights = rowsWeights;
		layout.rowHeights = rowsHeights;
		GridBagConstraints constraints = new GridBagConstraints();

		//---------------------------------------- Search field for
		// the main searching task
		mainSearchLabel = new JLabel("Search for word or phrase:", SwingConstants.RIGHT);
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.NONE;
		getContentPane().add(mainSearchLabel, constraints);

		mainSearchField = new JTextField();
		mainSearchField.setMinimumSize(new Dimension(200, 18));
		mainSearchField.setSize(200, 18);
		mainSearchField.setPreferredSize(new Dimension(200, 18));

		// Enter in the main field runs the same search as the Search button.
		mainSearchField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
		mainSearchField.getActionMap().put("enter", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent ae) {
				btnSearchActionPerformed();
			}
		});
		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.NONE;
		getContentPane().add(mainSearchField, constraints);

		// Search button
		constraints.gridx = 4;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.NONE;
		getContentPane().add(btnSearch, constraints);

		//-------------------------
		advanceSearch = new JXCollapsiblePane();
		// Starts collapsed; the toggle button below flips it and relabels itself.
		advanceSearch.setCollapsed(true);
		refreshInsidePanel();
		advanceSearch.add(scrAtt);

		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridheight = 1;
		constraints.gridwidth = 7;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(advanceSearch, constraints);
		//Advance Button
		final JButton toggle = new JButton();
		toggle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (advanceSearch.isCollapsed()) {
					toggle.setText("Hide Advanced Options");
					advanceSearch.setCollapsed(false);
					SearchDialog.this.validate();
				} else {
					toggle.setText("Display Advanced Options");
					advanceSearch.setCollapsed(true);
					SearchDialog.this.validate();
				}
			}
		});
		toggle.setText("Display Advanced Options");
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.NONE;
		getContentPane().add(toggle, constraints);

		//----------------------- Result list section
		lstResults = createResultList(listModel);
		// Single selection keeps the selected index a single position into lastSearchResults.
		lstResults.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ICETitledPanel panelResultContainer = new ICETitledPanel("Search Results Selector");
		JScrollPane scrollResult = new JScrollPane();
		scrollResult.setBackground(Color.decode("#ECE9D8"));
		lstResults.setBackground(Color.decode("#ECE9D8"));
		scrollResult.setViewportView(lstResults);
		panelResultContainer.add(scrollResult);
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.gridheight = 1;
		constraints.gridwidth = 7;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.BOTH;
		getContentPane().add(panelResultContainer, constraints);

		btnApply = new JButton("Apply Selected Product");
		btnApply.setPreferredSize(new Dimension(200, 25));
		// Stays disabled until a click in the result list leaves a row selected.
		btnApply.setEnabled(false);
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyStampable();
			}
		});
		//-------------------------
		constraints.gridx = 2;
		constraints.gridy = 5;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		getContentPane().add(btnApply, constraints);

		constraints.gridx = 4;
		constraints.gridy = 5;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.NONE;
		getContentPane().add(btnClose, constraints);
		this.validate();
		this.pack();
	}

	/**
	 * One click only enables or disables Apply; a double click applies at once, and applyStampable
	 * checks the selection itself.
	 */
	private JList createResultList(final DefaultListModel model) {
		final JList result;
		result = new JList(model);
		result.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 1) {
					if (result.getSelectedIndex() != -1) {
						SearchDialog.btnApply.setEnabled(true);
					} else {
						SearchDialog.btnApply.setEnabled(false);
					}
				} else if (evt.getClickCount() == 2) {
					applyStampable();
				}
			}
		});
		return result;
	}

	/**
	 * Each prompt gets an 18-pixel row followed by a 2-pixel spacer row, so prompt i sits at grid
	 * row 2i; with 3 prompts the heights are 18,2,18,2,18,2. Columns hold checkbox, label, a
	 * 5-pixel gap and the text field.
	 */
	public JPanel composeInsidePanel() {
		JPanel panelPlace = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		panelPlace.setLayout(layout);
		panelPlace.setBorder(new TitledBorder("Advanced Search Options"));
		double columnsWeights[] = {1.0, 1.0, 0.00, 1};
		int columnsWidths[] = {25, 150, 5, 150};
		int size = values.size(); //*2 to include an empty space every two lines
		double rowsWeights[] = new double[size * 2];
		int rowsHeights[] = new int[size * 2];
		for (int i = 0; i < size * 2; i++) {
			rowsWeights[i] = 0;
		}
		// With no searchable prompt there are no rows to weight. The last spacer row takes all
		// extra height, keeping the rows packed at the top.
		if (size > 0) {
			rowsWeights[size * 2 - 1] = 1;
		}
		for (int i = 0; i < size * 2; i += 2) {
			rowsHeights[i] = 18;
			rowsHeights[i + 1] = 2;
		}
		layout.columnWeights = columnsWeights;
		layout.columnWidths = columnsWidths;
		layout.rowWeights = rowsWeights;
		layout.rowHeights = rowsHeights;

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		int row = 0;
		for (int i = 0; i < size; i++) {
			constraints.gridx = 0;
			constraints.gridy = row;
			JCheckBox combo = new JCheckBox();
			combo.setToolTipText(prompts.elementAt(i) + " " + combo.hashCode());
			panelPlace.add(combo, constraints);
			constraints.gridx = 1;
			constraints.gridy = row;
			panelPlace.add(new JLabel(prompts.elementAt(i)), constraints);
			constraints.gridx = 3;
			constraints.gridy = row;
			JTextField txtAtt = new JTextField();
			txtAtt.setSize(200, 18);
			// The field's name is the prompt, which getSearchStrings uses as the map key and the
			// search uses to match attributes.
			txtAtt.setName(prompts.elementAt(i));
			txtAtt.setToolTipText(prompts.elementAt(i) + " " + txtAtt.hashCode());
			addSearchFieldsAndSelections(txtAtt, combo);
			panelPlace.add(txtAtt, constraints);
			row += 2;
		}
		return panelPlace;
	}

	/**
	 * Registers a field and its checkbox only if no registered field has the same name, ignoring
	 * case. When the panel is built again, the new widgets are shown but the first pair per prompt
	 * stays the one the search reads.
	 */
	private void addSearchFieldsAndSelections(JTextField txtAtt, JCheckBox combo) {
		boolean alreadyIn = false;
		for (Iterator iter = searchFields.iterator(); iter.hasNext();) {
			if (((JTextField) iter.next()).getName().equalsIgnoreCase(txtAtt.getName())) {
				alreadyIn = true;
				break;
			}
		}
		if (alreadyIn == false) {
			searchFields.add(txtAtt);
			searchSelections.add(combo);
		}
	}

	/**
	 * The selected index works on lastSearchResults because printMatchedEntities fills it in list
	 * order. The entity's solution is solved before it goes to the renderer, and the window is
	 * then hidden, not disposed. With an empty list nothing happens.
	 */
	private void applyStampable() {
		if (lstResults.getSelectedIndex() != -1) {
			TypeableEntity selectedEntity = lastSearchResults.elementAt(lstResults.getSelectedIndex());
			Solution tmpSolution = selectedEntity.getSolution();
			if (tmpSolution != null) {
				tmpSolution.solve();
				r2d.setStampableSolution(tmpSolution);
			} else {
				System.out.println("ERROR [SearchDialog:mouseClicked] " + selectedEntity.getOptionId() + " is not a Solution");
			}
			hideSearchWindow();
		} else if (lstResults.getModel().getSize() > 0) {
			IceOptionPane.showMessageDialog(this, "Need to select a search result to apply");
			return;
		}
	}

	/**
	 * Walks the world solution breadth-first and records each searchable attribute's prompt once,
	 * in the field prompts, returning values aligned with it. For example, two entities whose
	 * "Width" values are "10" and "12" give prompts ["Width"] and values ["N/A"].
	 */
	private Vector<String> populatePrompts() {
		SolutionSet world = Solution.getWorldSolution();
		Iterator it = null;
		EntityObject entity = null;
		Attribute att = null;
		String[] keys = null;
		Vector<String> values = new Vector<String>();

		it = world.getBreadthFirstEnumerationIterator();
		while (it.hasNext()) {
			entity = (EntityObject) it.next();
			keys = entity.getAttributeKeys();
			for (int i = 0; i < keys.length; i++) {
				att = entity.getAttributeObject(keys[i] + "");
				if (att.isSearchable()) {
					String prompt = att.getAttributeProxy().getPrompt();
					if (!(prompts.contains(prompt))) {
						prompts.add(prompt);
						values.add(att.getValueAsString());
					} else {
						validateValue(prompt, prompts, att.getValueAsString(), values);
					}
				}
			}
		}
		return values;
	}

	/**
	 * Finds the prompt's row ignoring case and replaces its value with "N/A" when the new value
	 * differs, also ignoring case. After that, later values are compared against "N/A".
	 */
	private void validateValue(String prompt, Vector<String> myPrompts, String currentValue, Vector<String> myValues) {
		String currentVal = "";
		int rowVal = -1;
		for (int j = 0; j < myPrompts.size(); j++) {
			currentVal = myPrompts.get(j);
			if (currentVal.equalsIgnoreCase(prompt)) {
				rowVal = j;
				break;
			}
		}
		if (rowVal != -1) {
			if (!myValues.get(rowVal).equalsIgnoreCase(currentValue)) {
				myValues.set(rowVal, "N/A");
			}
		}
	}

	public void setSolution(Solution solution) {
		this.solution = solution;
	}

	/**
	 * Only hides, so the same instance and its last results stay available to getInstance.
	 */
	private void hideSearchWindow() {
		this.setVisible(false);
	}

	/**
	 * Maps prompt name to field text for checked boxes only, relying on the two vectors being
	 * index-aligned; an empty text stays in the map and means any value of that prompt.
	 */
	private HashMap<String, String> getSearchStrings() {
		JTextField searchBox;
		String value;
		HashMap<String, String> map = new HashMap<String, String>();
		value = null;
		searchBox = null;
		for (int i = 0; i < searchFields.size(); i++) {
			searchBox = searchFields.elementAt(i);
			if (searchSelections.elementAt(i).isSelected()) {
				value = searchBox.getText();
				map.put(searchBox.getName(), value);
			}
		}
		return map;
	}

	private boolean isComboBoxSelected() {
		boolean selected = false;
		for (int i = 0; i < searchSelections.size(); i++) {
			if (searchSelections.elementAt(i).isSelected()) 
				return true;
		}
		return selected;
	}

	/**
	 * Two modes. With any box checked, the first prompt's matches are narrowed by each further
	 * prompt to attributes whose entity also matched, so prompts combine with AND. With none
	 * checked, the main text is split on spaces and each alphanumeric word is looked up under
	 * every registered prompt, so results are a union and one entity may appear more than once.
	 */
	private void btnSearchActionPerformed() {
		this.getContentPane().setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
		this.validate();
		// Clears the keys gathered by the previous search so they do not reach this search's
		// descriptions.
		attributesId.clear();
		Vector<Attribute> orig = null;
		Vector<Attribute> select = null;
		HashMap<String, String> searchStrings = getSearchStrings();
		listModel.removeAllElements();
		String currProperty = "";
		String currValue = "";
		// The HashMap decides which prompt comes first, and so which attribute is shown for each
		// surviving entity.
		String[] propertyArr = searchStrings.keySet().stream().toArray(String[]::new);
		if (searchStrings.size() > 0) {
			currProperty = propertyArr[0];
			currValue = searchStrings.get(propertyArr[0]);
			// A blank or whitespace-only first value matches every attribute with that prompt.
			if (currValue.trim().length() == 0) {
				orig = findAllSolutionsByPrompt(currProperty);
			} else {
				orig = findAllSolutionsByPromptAndValue(currProperty, currValue);
			}
			for (int i = 1; i < propertyArr.length; i++) {
				currProperty = propertyArr[i];
				currValue = searchStrings.get(propertyArr[i]);
				if (currValue.equalsIgnoreCase("")) {
					select = findAllSolutionsByPrompt(currProperty);
				} else {
					select = findAllSolutionsByPromptAndValue(currProperty, currValue);
				}
				orig = filterResults(orig, select);
			}
		} else {
			String[] words = this.mainSearchField.getText().split(" ");
			orig = new Vector<Attribute>();
			for (int j = 0; j < words.length; j++) {
				if (StringUtilities.isAlphanumeric(words[j])) {
					if (words[j].length() > 0) {
						select = null;
						for (int z = 0; z < searchFields.size(); z++) {
							select = findAllSolutionsByPromptAndValue(searchFields.elementAt(z).getName(), words[j]);
							orig.addAll(select);
						}
					} else {
						this.getContentPane().setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
						IceOptionPane.showMessageDialog(this, "Need to enter a value OR select a parameter to search by");
						return;
					}
				}
			}
		}
		printMatchedEntities(orig);
		this.getContentPane().setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		this.validate();
	}

	/**
	 * Works on a copy and walks backwards, so each removal leaves the indexes still to visit
	 * unchanged. An attribute stays only if its owning entity also owns some attribute in select.
	 */
	private Vector<Attribute> filterResults(Vector<Attribute> orig, Vector<Attribute> select) {
		Vector<Attribute> filtered = new Vector<Attribute>(orig);
		Attribute att = null;
		for (int i = filtered.size() - 1; i >= 0; i--) {
			att = filtered.get(i);
			if (!matchedAttributeOwner(select, att)) {
				filtered.remove(i);
			}
		}
		return filtered;
	}

	/**
	 * Linear scan comparing owning entities with equals.
	 */
	private boolean matchedAttributeOwner(Vector<Attribute> select, Attribute att) {
		IceEntity ownerEnt = att.getEntity();
		Iterator<Attribute> selectIt = select.iterator();
		while (selectIt.hasNext()) {
			Attribute selectAtt = selectIt.next();
			if (selectAtt.getEntity().equals(ownerEnt)) 
				return true;
		}
		return false;
	}

	/**
	 * Both the list model and lastSearchResults are cleared first so their indexes stay aligned.
	 * Entities without a solution are logged and added to neither. Each row is a panel with the
	 * solution icon and a label such as "Desc  OPT1   (Width : 10)".
	 */
	public void printMatchedEntities(Vector<Attribute> entities) {
		listModel.removeAllElements();
		lastSearchResults.clear();
		Attribute att = null;
		lstResults.setCellRenderer(new SolutionRenderer());
		Solution tmpSolution;
		Iterator<Attribute> it = entities.iterator();
		while (it.hasNext()) {
			att = it.next();
			TypeableEntity entity = (TypeableEntity) att.getOwner();
			if ((tmpSolution = entity.getSolution()) != null) {
				lastSearchResults.addElement(entity);
				ImageIcon icon = tmpSolution.getIcon();
				JLabel img = new JLabel(icon);
				String description = tmpSolution.getDescription();
				description = tmpSolution.getDescription();
				description = (description == null) ? ("") : (description);
				// The option id is appended only when it differs from the description, ignoring
				// case, so it is not shown twice.
				if (!(description.equalsIgnoreCase(entity.getCurrentOption().getId()))) {
					description += "  " + entity.getCurrentOption().getId();
				}
				description += "   (" + att.getAttributeProxy().getPrompt() + " : " + att.getValueAsString() + ")";
				// With advanced prompts checked, every other gathered key is looked up on the same
				// entity by prefix and appended as another "(prompt : value)" pair.
				if (isComboBoxSelected()) {
					String attId = att.getKey();
					String currAttId = "";
					for (int i = 0; i < attributesId.size(); i++) {
						currAttId = attributesId.get(i);
						if (!currAttId.equals(attId)) {
							Attribute matchAtt = entity.findAttributeByPrefix(currAttId);
							description += "   (" + matchAtt.getAttributeProxy().getPrompt() + " : " + matchAtt.getValueAsString() + ")";
						}
					}
				}
				JLabel lbl = new JLabel(description);
				JPanel panel = new JPanel();
				panel.setSize(200, 35);
				panel.setLayout(new BorderLayout());
				panel.add(img, BorderLayout.WEST);
				panel.add(lbl, BorderLayout.CENTER);
				listModel.addElement(panel);
			} else {
				System.out.println("ERROR [SearchDialog:printMatchedEntities] Could not get solution for " + entity.getOptionId());
			}
		}
		// The model is set again only when something was found; otherwise the cleared list stays
		// empty and a message is shown.
		if (listModel.size() > 0) {
			lstResults.setModel(listModel);
		} else {
			IceOptionPane.showMessageDialog(this, "No results found for these search criteria");
			return;
		}
	}

	/**
	 * Returns the stored panel itself and only recolors it for selection, since the list model
	 * holds ready-made components rather than data.
	 */
	private class SolutionRenderer implements ListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Component c = (Component) value;
			c.setBackground(isSelected ? IceBoxConstants.ICE_BLUE : Color.white);
			c.setForeground(isSelected ? Color.white : Color.black);
			return c;
		}
	}

	/**
	 * parseRange decides the mode; [-1,-1] means the text is not a number or range. In numeric
	 * mode values are compared inclusively, so "5-10" matches "7.5", and values that do not parse
	 * fall back to a case-sensitive substring test. Otherwise the substring test ignores case.
	 */
	private Vector<Attribute> findAllSolutionsByPromptAndValue(String prompt, String value) {
		Vector<Attribute> myResults = findAllSolutionsByPrompt(prompt);
		Vector results = new Vector<Attribute>();
		Attribute currAtt = null;
		float checkNums[] = parseRange(value);
		for (Iterator entIt = myResults.iterator(); entIt.hasNext();) {
			currAtt = (Attribute) entIt.next();
			if (checkNums[0] != -1 || checkNums[1] != -1) {
				try {
					float floatValToCompare = Float.parseFloat(currAtt.getValueAsString());
					if (floatValToCompare >= checkNums[0] && floatValToCompare <= checkNums[1]) {
						results.add(currAtt);
						String currAttId = currAtt.getKey();
						if(!attributesId.contains(currAttId)){
							attributesId.addElement(currAttId);
						}
					}
				} catch (NumberFormatException nfe) {
					int h = currAtt.getValueAsString().indexOf(value);
					if (h > -1) {
						results.add(currAtt);
						String currAttId = currAtt.getKey();
						if(!attributesId.contains(currAttId)){
							attributesId.addElement(currAttId);
						}
					}
				}
			} else {
				int h = currAtt.getValueAsString().toLowerCase().indexOf(value.toLowerCase());
				if (h != -1) {
					results.add(currAtt);
					String currAttId = currAtt.getKey();
					if(!attributesId.contains(currAttId)){
						attributesId.addElement(currAttId);
					}
				}
			}
		}
		return results;
	}
	
	/**
	 * True only when currAtt's entity carries an IceTypedProvisoryAspect with an option and
	 * results already hold an attribute equal to currAtt whose entity's aspect has an equal
	 * option. A missing entity, aspect or option gives false, so the attribute is kept.
	 */
	private boolean hasEquivalentAttribute(List<Attribute> results, Attribute currAtt) {
		if (currAtt != null && currAtt.getEntity() != null) {
			IceTypedProvisoryAspect aspect = currAtt.getEntity().findAspect(IceTypedProvisoryAspect.class);
			if (aspect != null) {
				OptionObject option = aspect.getOption();
				if (option != null) {
					for (Attribute end : results) {
						if (end.getEntity() != null && end.equals(currAtt)) {
							IceTypedProvisoryAspect endAspect = end.getEntity().findAspect(IceTypedProvisoryAspect.class);
							if (endAspect != null && option.equals(endAspect.getOption())) {
								return true;
							}
						}
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Breadth-first walk of the world solution, keeping searchable attributes whose prompt equals
	 * the given one exactly and whose key is in the entity's attribute map. The key of each kept
	 * attribute also goes into attributesId.
	 */
	private Vector<Attribute> findAllSolutionsByPrompt(String prompt) {
		Vector<Attribute> results = new Vector<Attribute>();
		SolutionSet world = Solution.getWorldSolution();
		Iterator it = null;
		EntityObject entity = null;
		Attribute att = null;
		String[] keys = null;
		it = world.getBreadthFirstEnumerationIterator();
		while (it.hasNext()) {
			entity = (EntityObject) it.next();
			keys = entity.getAttributeKeys();
			for (int i = 0; i < keys.length; i++) {
				att = entity.getAttributeObject(keys[i] + "");
				if (att.isSearchable()) {
					String currAttName = att.getAttributeProxy().getPrompt();
					if ((currAttName.equals(prompt))) {
						if (entity.getAttributeHashMap().containsKey(keys[i])) {
							if (!hasEquivalentAttribute(results, att)) {
								results.add(att);
								String currAttId = att.getKey();
								if(!attributesId.contains(currAttId)){
									attributesId.addElement(currAttId);
								}
							}
						}
					}
				}
			}
		}
		return results;
	}

	private void btnCloseActionPerformed(ActionEvent e) {
		hideSearchWindow();
	}

	/**
	 * Parses ">x" to [x, Float.MAX_VALUE], "<x" to [-Float.MAX_VALUE, x], "a-b" to [a, b] and "x"
	 * to [x, x]. Any parse failure or missing token gives [-1, -1]. For example, "-3" contains "-"
	 * but yields only the token "3", so the second nextToken throws and the text is searched as a
	 * string.
	 */
	public float[] parseRange(String value) {
		float floatValues[] = new float[2];
		StringTokenizer readInRange = null;
		try {
			if (value.startsWith(">")) {
				readInRange = new StringTokenizer(value, ">");
				floatValues[0] = Float.parseFloat(readInRange.nextToken());
				floatValues[1] = Float.MAX_VALUE;
			} else if (value.startsWith("<")) {
				readInRange = new StringTokenizer(value, "<");
				floatValues[0] = -Float.MAX_VALUE;
				floatValues[1] = Float.parseFloat(readInRange.nextToken());
			} else if (value.indexOf("-") > -1) {
				readInRange = new StringTokenizer(value, "-");
				floatValues[0] = Float.parseFloat(readInRange.nextToken());
				floatValues[1] = Float.parseFloat(readInRange.nextToken());
			} else {
				floatValues[0] = Float.parseFloat(value);
				floatValues[1] = floatValues[0];
			}
		} catch (NumberFormatException | NoSuchElementException nfe) {
			floatValues[0] = -1;
			floatValues[1] = -1;
		}
		return floatValues;
	}

	//// WindowConfigurable
	public String getConfigurableKey() {
		return "searchDialog";
	}

	public HashMap<String, String> getCustomProperties() {
		return null;
	}

	public Window getWindow() {
		return this;
	}

	public void applyCustomProperties(Properties props) {}

	/**
	 * Default placement: the 675 by 500 size from the width and height fields, at the top-left
	 * corner of the screen.
	 */
	public void applyDefaultProperties(Window window) {
		this.setSize(width, height);
		this.setLocation(0, 0);
	}

	public String getPropertyFileLocation() {
		return "Property_Files/WindowConfiguration.properties";
	}
}
