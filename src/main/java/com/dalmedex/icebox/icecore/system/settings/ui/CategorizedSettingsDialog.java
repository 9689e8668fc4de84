/*
 * Modal Swing dialog that edits settings grouped by category: a category list on the left, a
 * scrollable page of the selected category's editors on the right, and OK, Cancel and Restore
 * Defaults buttons below. build calls resetUI on every property, then creates the list before the
 * first page, because later rebuilds read the list's selection. Changing the selection first
 * checks isValid on every property, then calls refreshFromUI on all of them and rebuilds the page.
 * OK checks validity, calls updateValue and firePropertyEvents on each property and saves user
 * configuration. If any changed property asks for model events or a solve, OK also queues a
 * command that updates the solution.
 */
package com.dalmedex.icebox.icecore.system.settings.ui;

import com.dalmedex.icebox.icecore.system.settings.objects.ICESettingsCategory;
import com.dalmedex.icebox.icecore.system.settings.objects.ICESettingsSubCategory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.userpreferences.IceBooleanProperty;
import net.lanmerex.icelib.ui.userpreferences.IceProperty;

public class CategorizedSettingsDialog extends JDialog {
	private JPanel categoryPanel;
	private JPanel buttonPanel;
	private JPanel propertiesPanel;
	/**
	 * Holds every category passed to build, in list order. Its model is what validation, applying
	 * and refreshing iterate over, and its selection picks the page shown.
	 */
	private JList<ICESettingsCategory> categoryList;
	private JButton cancelButton;
	private JButton applyAndCloseButton;
	private JButton restoreDefaultsButton;
	
	/**
	 * The solution passed to the command that updateSolution schedules.
	 */
	private Solution solution;
			
	public static final Color ICE_LIGHT_BLUE = new Color(201, 223, 242);
	
	/**
	 * Preferred pixel width for text field editors that give no recommended dimension; the
	 * five-argument constructor overwrites it.
	 */
	private int textFieldWidth = 200;
	
	private int comboBoxWidth = 200;
	
	/**
	 * Uses 200 pixels for both the text field width and the combo box width.
	 */
	public CategorizedSettingsDialog(Window owner, String title, Solution solution) {	
		this(owner, title, solution, 200, 200);
	}
	
	public CategorizedSettingsDialog(Window owner, String title, Solution solution, int textFieldWidth, int comboBoxWidth) {	
		super(owner, title);
		this.solution = solution;
		this.textFieldWidth = textFieldWidth;
		this.comboBoxWidth = comboBoxWidth;
	}
	
	/**
	 * Precondition: categories must not be empty, because the first category's page is built at
	 * once and get(0) throws on an empty list. resetUI runs on every property before any panel
	 * reads the property components.
	 */
	public void build(List<ICESettingsCategory> categories) {	
		
		for(ICESettingsCategory ctgry : categories) {
			for(ICESettingsSubCategory subCtgry : ctgry.getSubCategories()) {
				for (IceProperty prop : subCtgry.getProperties()) {
					prop.resetUI();
				}
			}
		}
		
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(new GridBagLayout());
		// Order matters: buildCategoryPanel creates categoryList with index 0 selected, which
		// matches the page built next from categories.get(0).
		buildCategoryPanel(categories);
		buildPropertiesPanel(categories.get(0));
		buildButtonPanel();
			
		//constraints for main category
		gbc.gridx = 0; gbc.weightx = 0;
		// The category column and the properties column share weighty 1, so extra height goes to
		// their row; the button row sets it back to 0.
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(10, 10, 10, 5);
		add(categoryPanel, gbc);
		
		//constraints for component panel
		gbc.gridx = 1;
		gbc.insets = new Insets(10, 5, 10, 10);
		gbc.weightx = 1;
		// The properties scroll pane fills its cell horizontally and takes all extra width, while
		// the category column keeps weightx 0.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		JScrollPane propScrollPane = new JScrollPane(propertiesPanel);
		propScrollPane.setAlignmentX(LEFT_ALIGNMENT);
		// A fixed 475 by 384 size keeps the pane the same size whichever page is shown; a longer
		// page scrolls.
		propScrollPane.setMinimumSize(new Dimension(475,384));
		propScrollPane.setPreferredSize(new Dimension(475,384));
		// Scrolls 10 pixels for each unit step, such as one arrow click.
		propScrollPane.getVerticalScrollBar().setUnitIncrement(10);
		add(propScrollPane, gbc);
		
		
		//constraints for button panel
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		// The button panel spans both columns and takes no extra height.
		gbc.gridwidth = 2;
		gbc.weighty = 0;
		gbc.insets = new Insets(5, 5, 5, 5);
		add(buttonPanel, gbc);
		
		getContentPane().setBackground(Color.WHITE);
		setBackground(Color.WHITE);
		
		// Closing the window disposes it without calling applyChanges, just like Cancel.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		
	}
	
	private void buildButtonPanel() {	
		buttonPanel = new JPanel();
		buttonPanel.setBackground(Color.WHITE);
		
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		applyAndCloseButton = new JButton("OK");
		applyAndCloseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog stays open when applyChanges returns false, which happens when any
				// field is invalid.
				if (applyChanges())
					CategorizedSettingsDialog.this.dispose();
			}
		});
		buttonPanel.add(applyAndCloseButton);
		buttonPanel.add(cancelButton);
		
		
		restoreDefaultsButton = new JButton("Restore Defaults");
		restoreDefaultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restoreDefaults();
			}
		});
		buttonPanel.add(restoreDefaultsButton);	
		
	}
	
	/**
	 * Calls resetToDefault only on the properties of the currently selected category, then
	 * rebuilds that page so the editors show the reset values.
	 */
	private void restoreDefaults() {
		
		ICESettingsCategory category = categoryList.getSelectedValue();
		
		
		for (ICESettingsSubCategory subCategory : category.getSubCategories()) {
			for (IceProperty prop : subCategory.getProperties()) {
				prop.resetToDefault();
			}
		}
		buildPropertiesPanel(category);
		validate();
		repaint();
	}

	/**
	 * Checks isValid on every property in every category, not just the visible page, and stops at
	 * the first invalid one.
	 */
	private boolean allFieldsValid() {
		ListModel categoryList = this.categoryList.getModel();
		for (int i = 0; i < categoryList.getSize(); i++) {
			ICESettingsCategory category = (ICESettingsCategory)categoryList.getElementAt(i);
			for (ICESettingsSubCategory subCategory : category.getSubCategories()) {
				for (IceProperty prop : subCategory.getProperties()) {
					if (!prop.isValid()) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns true only when every property was valid. In that case updateValue is called on each
	 * property, and the requirement flags of those that report a change are ORed together. For
	 * example, if one changed property requires a solve and another requires model events, both
	 * flags end up true and a single command handles both.
	 */
	protected boolean applyChanges() {
		boolean propChanged = false;
		
		if (allFieldsValid()) {
			boolean requiresModelEvents = false;
			boolean requiresSolve = false;			
			boolean requiresRestart = false;
			
			ListModel categoryList = this.categoryList.getModel();
			for (int i = 0; i < categoryList.getSize(); i++) {
				ICESettingsCategory category = (ICESettingsCategory)categoryList.getElementAt(i);
				for (ICESettingsSubCategory subCategory : category.getSubCategories()) {
					for (IceProperty prop : subCategory.getProperties()) {
						if (prop.updateValue()) {
							requiresModelEvents |= prop.isRequiresModelEvents();
							requiresSolve |= prop.isRequiresSolve();
							requiresRestart |= prop.isRequiresRestart();
						}  
						// firePropertyEvents is called for every property, whether or not
						// updateValue reported a change.
						prop.firePropertyEvents();
					}
				}
			}
			// Set once validation passes, even if no property actually changed.
			propChanged = true;
			
			// Saves the user configuration after all properties have been updated, and before the
			// solution update is queued.
			UserConfigurationProperties.getInstance().saveDefaults();
			updateSolution(requiresModelEvents, requiresSolve);
			
		} else { 
			showInvalidFieldMessage();
		}
		return propChanged;
	}
	
	/**
	 * Does nothing unless at least one flag is set. Otherwise it queues a task on ICEEventQueue
	 * that schedules a Command on the solution. The command calls solve() only when solve is true,
	 * but it always marks the solution for redraw and fires model events, even when only a solve
	 * was requested.
	 */
	public void updateSolution(final boolean fireModelEvents, final boolean solve) {
		if (fireModelEvents || solve) {
			ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
				public void executeTask() {
					new Command(solution, solve) {
						@Override
						protected boolean doAction() throws CommandException {
							Solution solution = getSolution();
							if (solve)
								solution.solve();
							solution.setDirtyForSolutionRedraw();
							solution.fireModelEvents();
							return true;
						}
					}.scheduleExecute(CommandModule.getIceConsole());
				}
			});
					
		}
	}
	
	public void showInvalidFieldMessage() {
		JOptionPane.showMessageDialog(this, "Please correct the invalid fields.", "Invalid Fields", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Rebuilds the right-hand page for one category. Rows run down a single column: a bold
	 * category heading, then, for each subcategory with a visible property, an optional title bar,
	 * a panel of boolean editors and a panel of the other editors, and finally a filler.
	 */
	private void buildPropertiesPanel(ICESettingsCategory category) {		
		
		int borderPadding = 5;
		
		if (propertiesPanel == null) {
			propertiesPanel = new JPanel(new GridBagLayout());
			propertiesPanel.setBackground(Color.WHITE);
		} else {
			// After the first call the same panel is cleared and given a fresh layout, so the
			// scroll pane created in build keeps showing it.
			propertiesPanel.removeAll();
			propertiesPanel.setLayout(new GridBagLayout());
		}
		
		
		propertiesPanel.setMinimumSize(new Dimension(180, 200));
		GridBagConstraints gbc = new GridBagConstraints();	
		JPanel subPanel = propertiesPanel;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		List<ICESettingsSubCategory> subCategories = category.getSubCategories();
		boolean firstSubCategory = true;
		
		//header
		gbc.insets = new Insets(0, 0, 8, 0);
		JLabel catLabel = new JLabel(category.getName());
		catLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
		subPanel.add(catLabel, gbc);
		
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.gridy++;
		
		
		for (ICESettingsSubCategory subCat : subCategories) {
			
			
			// A subcategory with no visible property gets no rows at all.
			if (hasAtLeastOnePropertyVisible(subCat)){
				List<IceProperty> booleanProperties = new ArrayList<IceProperty>();
				List<IceProperty> otherProperties = new ArrayList<IceProperty>();
				groupProperties(booleanProperties, otherProperties, subCat.getProperties());
	
				
				JPanel titlePanel = new JPanel(new GridBagLayout());
				GridBagConstraints titlePanelConstraints = new GridBagConstraints();
				titlePanelConstraints.anchor = GridBagConstraints.WEST;
				titlePanelConstraints.weightx = 1;
				titlePanelConstraints.ipady = 10;
				titlePanelConstraints.insets = new Insets(0, borderPadding, 0, 0);
				titlePanel.setBackground(Color.WHITE);
				JLabel label = new JLabel(subCat.getName());
				label.setFont(new Font("Tahoma", Font.PLAIN, 14));	
				titlePanel.setBackground(ICE_LIGHT_BLUE);
				titlePanel.add(label, titlePanelConstraints);
				
				
				GridBagConstraints booleanConstraints = new GridBagConstraints();
				booleanConstraints.gridx = 0;
				booleanConstraints.gridy = 0;
				JPanel booleanPanel = new JPanel(new GridBagLayout());
				booleanPanel.setBackground(Color.WHITE);
				booleanConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
				
				for (IceProperty property : booleanProperties) {
					if (!property.isVisible()) {
						continue;
					}
					
					// Each property's components array must hold its label at index 0 and its
					// editor at index 1; anything other than a JLabel at index 0 throws
					// ClassCastException.
					JLabel propLabel = (JLabel)property.getPropertiesComponents()[0];
					propLabel.setFont(new Font("Tahoma", Font.PLAIN, 13));	
					JComponent propEditor = property.getPropertiesComponents()[1];
					// updateUI reapplies the current look and feel, because these components are
					// reused across rebuilds.
					propLabel.updateUI();
					propEditor.updateUI();
					
					
					booleanConstraints.insets = new Insets(0, 0, 0, 5);
					booleanConstraints.weightx = 0;
					booleanConstraints.gridx = 0;
					booleanPanel.add(propEditor, booleanConstraints);
					
					booleanConstraints.gridx = 1;					
					booleanConstraints.weightx = 1;
					booleanConstraints.insets = new Insets(1, 0, 0, 5);
					booleanPanel.add(propLabel, booleanConstraints);
					
					booleanConstraints.gridy++;
				}
				
				
				GridBagConstraints otherPropertiesConstraints = new GridBagConstraints();
				otherPropertiesConstraints.gridx = 0;
				otherPropertiesConstraints.gridy = 0;
				otherPropertiesConstraints.anchor = GridBagConstraints.FIRST_LINE_START;			
				JPanel otherPropertiesPanel = new JPanel(new GridBagLayout());
				otherPropertiesPanel.setBackground(Color.WHITE);
					// Non-boolean properties are laid out here without an isVisible check.
					for (IceProperty property : otherProperties) {
						JLabel propLabel = (JLabel)property.getPropertiesComponents()[0];
						propLabel.setFont(new Font("Tahoma", Font.PLAIN, 13));	
						JComponent propEditor = property.getPropertiesComponents()[1];
						
						// The editor's preferred size is the property's recommended dimension if
						// it has one. Otherwise combo boxes use comboBoxWidth, text fields use
						// textFieldWidth and anything else uses 150, all 20 pixels tall. For
						// example, a JTextField without a recommendation under the three-argument
						// constructor gets 200 by 20.
						Dimension dimension = property.getRecommendedDimension();
						if (dimension != null) {
							propEditor.setPreferredSize(dimension);
						} else if (propEditor instanceof JComboBox<?>) {
							propEditor.setPreferredSize(new Dimension(comboBoxWidth, 20));
						} else if (propEditor instanceof JTextField) {
							propEditor.setPreferredSize(new Dimension(textFieldWidth, 20));
					    } else {
					    	propEditor.setPreferredSize(new Dimension(150, 20));
					    }
						
						propLabel.updateUI();
						propEditor.updateUI();
						
						otherPropertiesConstraints.insets = new Insets(1, 4, 8, 4);
						otherPropertiesConstraints.gridx = 0;
						otherPropertiesConstraints.weightx = 0;
						otherPropertiesConstraints.anchor = GridBagConstraints.WEST;
						otherPropertiesPanel.add(propLabel, otherPropertiesConstraints);
						
						otherPropertiesConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
						otherPropertiesConstraints.insets = new Insets(1, 4, 4, 4);
						otherPropertiesConstraints.gridx = 1;
						otherPropertiesConstraints.weightx = 1;
						otherPropertiesPanel.add(propEditor, otherPropertiesConstraints);
						
						otherPropertiesConstraints.gridy++;
					}
				// The first shown subcategory gets no top gap; each later one gets 5 pixels to set
				// it apart.
				if (firstSubCategory)
					gbc.insets = new Insets(0, 0, borderPadding, 0);
				else 
					gbc.insets = new Insets(5, 0, borderPadding, 0);
				firstSubCategory = false;
				
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.gridx = 0;
				gbc.weightx = 1;
				// The title bar appears only when the category has more than one subcategory, and
				// hidden subcategories count toward that total.
				if (subCategories.size() > 1) 
					subPanel.add(titlePanel, gbc);	
				gbc.insets = new Insets(1, 0, 1, 0);
				// gridy advances even when no title bar was added, which leaves an empty row that
				// GridBagLayout gives zero height.
				gbc.gridy++;
				subPanel.add(booleanPanel, gbc);
				gbc.gridy++;
				subPanel.add(otherPropertiesPanel, gbc);
				gbc.gridy++;
				
				
				
			
			}
		}
		// filler that takes up the remaining vertical space
		GridBagConstraints constraints2 = new GridBagConstraints();
		constraints2.gridwidth = GridBagConstraints.REMAINDER;
		constraints2.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints2.weighty = 1;
		// gbc.gridy already points past the last subcategory row, so the filler takes the row
		// below all content.
		constraints2.gridy = gbc.gridy;
		JPanel filler = new JPanel();
		filler.setBackground(Color.WHITE);
		filler.setOpaque(false);
		// An index of -1 appends the filler as the last child.
		propertiesPanel.add(filler, constraints2, -1);
		
	}
	
	/**
	 * Returns false for a subcategory with no properties.
	 */
	private boolean hasAtLeastOnePropertyVisible(ICESettingsSubCategory subCategory) {
		for (IceProperty property : subCategory.getProperties()) {
			if (property.isVisible()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Splits the properties by runtime type and keeps their order: IceBooleanProperty instances go
	 * to the first list and everything else to the second. Both output lists are appended to,
	 * never cleared.
	 */
	public void groupProperties(List<IceProperty> booleanProperties, List<IceProperty> otherProperties, List<IceProperty> properties) {
		for (IceProperty property : properties) {
			if (property instanceof IceBooleanProperty) {
				booleanProperties.add(property);
			} else {
				otherProperties.add(property);
			}
		}
	}
	
	/**
	 * Copies the categories into an array for the JList in their given order. Index 0 is selected
	 * before the listener is attached, so the initial selection does not trigger a rebuild.
	 */
	private void buildCategoryPanel(List<ICESettingsCategory> categories) {
		categoryPanel = new JPanel(new GridBagLayout());
		categoryPanel.setBackground(Color.WHITE);
		GridBagConstraints categoryPanelConstraints = new GridBagConstraints();
		ICESettingsCategory[] categoriesStringArray = new ICESettingsCategory[categories.size()];
		for (int i = 0; i < categoriesStringArray.length; i++) {
			categoriesStringArray[i] = categories.get(i);
		}
		categoryList = new JList<ICESettingsCategory>(categoriesStringArray);
		
		categoryList.setMinimumSize(new Dimension(150, 250));
		// This mode still allows a shift-click range of several rows; the listener narrows such a
		// range to its first index.
		categoryList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		categoryList.setSelectedIndex(0);
		
		categoryList.addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent event) {
				
				// If any property in any category is invalid, the handler returns before
				// refreshing or rebuilding, so the page on screen stays as it is.
				if (!allFieldsValid()) {
					showInvalidFieldMessage();
					return;
				}
				
				// setSelectedIndex inside this handler fires the listener again. The nested call
				// sees a single selection and rebuilds, and then the outer call continues and
				// rebuilds as well.
				if(categoryList.getSelectedIndices() != null && categoryList.getSelectedIndices().length > 1) {
					categoryList.setSelectedIndex(categoryList.getSelectedIndices()[0]);
				}
				ICESettingsCategory category = categoryList.getSelectedValue();
				// A cleared selection falls back to the first category.
				if (category == null) {
					categoryList.setSelectedIndex(0);
					category = categoryList.getSelectedValue();
				}
				
				// refreshFromUI is called on every property of every category before the new page
				// is built.
				ListModel categoryList = CategorizedSettingsDialog.this.categoryList.getModel();
				for (int i = 0; i < categoryList.getSize(); i++) {
					ICESettingsCategory catgry = (ICESettingsCategory)categoryList.getElementAt(i);
					for (ICESettingsSubCategory subCategory : catgry.getSubCategories()) {
						for (IceProperty prop : subCategory.getProperties()) {
							prop.refreshFromUI();
						}
					}
				}
				
				buildPropertiesPanel(category);
				CategorizedSettingsDialog.this.validate();
				CategorizedSettingsDialog.this.repaint();
				
			}
		});
		JScrollPane categoryScrollPane = new JScrollPane();
		// The category column is fixed at 175 by 384, matching the height of the properties pane.
		categoryScrollPane.setPreferredSize(new Dimension(175, 384));
		categoryScrollPane.setMinimumSize(new Dimension(175, 384));
		categoryScrollPane.setViewportView(categoryList);
		
		categoryPanelConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		categoryPanelConstraints.gridx = 0;
		categoryPanelConstraints.gridy = 0;
		categoryPanelConstraints.weightx = 1;
		categoryPanelConstraints.weighty = 1;
		categoryPanel.add(categoryScrollPane, categoryPanelConstraints);
		
	}
	
	/**
	 * Builds and packs the dialog, then makes it modal and not resizable before showing it.
	 * Because the dialog is modal, setVisible(true) blocks the caller until the dialog closes.
	 */
	public void launch(Window owner, List<ICESettingsCategory> categories) {
		build(categories);
		pack();
		setModal(true);
		setResizable(false);
        // Shifts the dialog by half its own size from its current position. For example, a 700 by
        // 450 dialog at (100, 100) moves to (450, 325).
        setLocation(getLocation().x + getWidth() / 2, getLocation().y + getHeight() / 2);
		setIconImage(IceBoxConstants.ICEBOX_IMAGE);
		setVisible(true);
	}
	
	/**
	 * The returned callback rebuilds the page of the current selection and ignores its host
	 * argument. It does nothing before build has created categoryList.
	 */
	public IceSettingsCallback getCallback() {
		return new IceSettingsCallback() {
			
			@Override
			public void refreshHost(Object host) {
				if(categoryList != null) {
					ICESettingsCategory category = categoryList.getSelectedValue();
					buildPropertiesPanel(category);
					CategorizedSettingsDialog.this.validate();
					CategorizedSettingsDialog.this.repaint();
				}
			}
		};
	}
	
}
