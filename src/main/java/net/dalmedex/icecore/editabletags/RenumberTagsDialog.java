/*
 * Shows a modal dialog that renumbers the tag lines of one container, grouped by the prefix that
 * TagRegister.parseTag extracts from each original tag. The center panel lists one checkbox per
 * prefix, and the radio buttons choose between renumbering every prefix or only the checked ones,
 * enabling the checkboxes only in the second mode. On OK, updateTagNumbering regroups the lines
 * and numbers each chosen group consecutively from the digits-only starting number; a starting
 * number that cannot be parsed keeps the dialog open. Since the dialog is modal and shown from
 * initComponents, the constructor returns only after it is disposed, after which okPressed()
 * reports the outcome.
 */
package net.dalmedex.icecore.editabletags;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

import net.lanmerex.icelib.report.TagRegister;
import net.lanmerex.utilities.IceDialog;

public class RenumberTagsDialog extends IceDialog {

	private static final long serialVersionUID = 1L;
	
	private boolean okPressed = false;

	private EditableTagContainer currentTagContainer;

	private JTextField txtStartingNumber;
	private ButtonGroup radioButtonGroup;
	private JPanel tagTablePanel;
	/**
	 * One checkbox per prefix, in prefix order; each checkbox's action command holds its prefix,
	 * which updateTagNumbering reads back.
	 */
	private List<JCheckBox> checkBoxes;

	public RenumberTagsDialog(Window owner, EditableTagContainer currentTagContainer) {
		super(owner, "Re-number Tags");
		this.currentTagContainer = currentTagContainer;
		initComponents();
	}
	
	private void initComponents() {
		setModal(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(this.createTopPanel(), BorderLayout.NORTH);
		getContentPane().add(this.createCenterPanel(), BorderLayout.CENTER);
		getContentPane().add(this.createBottomPanel(), BorderLayout.SOUTH);
		pack();
		setVisible(true);
	}
	
	private JPanel createTopPanel() {
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		
		txtStartingNumber = new JTextField();
		PlainDocument doc = new PlainDocument();
		// Both insert and replace strip every non-digit, so typing or pasting "a1b2" leaves "12",
		// and setText also passes through replace. The field can still end up empty or hold more
		// digits than an int allows, which the OK handler catches.
		doc.setDocumentFilter(new DocumentFilter(){
		    @Override
		    public void insertString(FilterBypass fb, int offset, String string,
		            AttributeSet attr) throws BadLocationException {
	
		        fb.insertString(offset, string.replaceAll("\\D++", ""), attr);  // remove non-digits
		    }
		    @Override
		    public void replace(FilterBypass fb, int offset, int length, String text,
		            AttributeSet attrs) throws BadLocationException {
		    	
		        fb.replace(offset, length, text.replaceAll("\\D++", ""), attrs);  // remove non-digits
		    }
		});
		txtStartingNumber.setDocument(doc);
		// Sets only the display width; it does not limit how many digits can be entered.
		txtStartingNumber.setColumns(6);
		txtStartingNumber.setText("1");
		
		topPanel.add(new JLabel("Enter a starting number for tags:"));
		topPanel.add(txtStartingNumber);
		return topPanel;
	}
	
	private JPanel createCenterPanel() {
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		
		RadioButtonAction radioButtonAction = new RadioButtonAction();
		JRadioButton allTagsButton = new JRadioButton("Re-number all tags");
		allTagsButton.setActionCommand("all");
		allTagsButton.setSelected(true);
		allTagsButton.addActionListener(radioButtonAction);
		JRadioButton selectedTagsButton = new JRadioButton("Re-number selected tags");
		selectedTagsButton.setActionCommand("selected");
		selectedTagsButton.addActionListener(radioButtonAction);
		
		radioButtonGroup = new ButtonGroup();
		radioButtonGroup.add(allTagsButton);
		radioButtonGroup.add(selectedTagsButton);
		
		tagTablePanel = createTagTablePanel();

		JScrollPane scrollPane = new JScrollPane(tagTablePanel);
		scrollPane.setPreferredSize(new Dimension(200, 500));
		// "all" is selected by default, so the checkboxes start disabled to match.
		enableComponents(tagTablePanel, false);
		
		centerPanel.add(allTagsButton);
		centerPanel.add(selectedTagsButton);
		centerPanel.add(scrollPane);
		return centerPanel;
	}
	
	private JPanel createTagTablePanel() {
		JPanel tagTablePanel = new JPanel();
		GridBagLayout gridBagLayout = new GridBagLayout();
		// The single column with weight 1.0 takes the spare width, and the WEST anchor keeps each
		// checkbox at the left edge.
		gridBagLayout.columnWeights = new double[]{1.0};
		tagTablePanel.setLayout(gridBagLayout);
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridy = 0;
		
		checkBoxes = new ArrayList<JCheckBox>();
		Map<String, List<EditableTagLine>> tagLineMap = collectTagLinesByPrefix(currentTagContainer.getTagLines());
		for (String tagPrefix : tagLineMap.keySet()) {
			JCheckBox tagCheckBox = new JCheckBox(tagPrefix);
			tagCheckBox.setActionCommand(tagPrefix);
			checkBoxes.add(tagCheckBox);
			tagTablePanel.add(tagCheckBox, constraints);
			// Each prefix gets its own row.
			constraints.gridy++;
		}
		
		// The final filler row takes all extra height, pushing the checkboxes to the top instead
		// of centering them vertically.
		constraints.weighty = 1.0;
		tagTablePanel.add(Box.createHorizontalGlue(), constraints);
		return tagTablePanel;
	}

	/**
	 * Collects the given tag lines, keyed by the prefix of their original tag
	 * in a one-to-many mapping.
	 */
	private Map<String, List<EditableTagLine>> collectTagLinesByPrefix(Collection<EditableTagLine> tagLines) {
		Map<String, List<EditableTagLine>> tagLineMap = new TreeMap<String, List<EditableTagLine>>();
		// Within each prefix, lines keep the iteration order of the given collection, and that
		// order decides their numbering later.
		for (EditableTagLine tagLine : tagLines) {
			String tagPrefix = TagRegister.parseTag(tagLine.getOriginalTag()).first;
			List<EditableTagLine> tagList = tagLineMap.get(tagPrefix);
			if (tagList == null) {
				tagList = new ArrayList<EditableTagLine>();
				tagLineMap.put(tagPrefix, tagList);
			}
			tagList.add(tagLine);
		}
		return tagLineMap;
	}

	private void updateTagNumbering() {
		// These commands match the ones set on the radio buttons; the group always has a selection
		// because "all" starts selected.
		String radioAction = radioButtonGroup.getSelection().getActionCommand();
		List<String> prefixes = new ArrayList<String>();
		
		if (radioAction.equals("all")) {
			for (JCheckBox tagCheckBox: checkBoxes) {
				prefixes.add(tagCheckBox.getActionCommand());
			}
		} else if (radioAction.equals("selected")) {
			// In "selected" mode with nothing checked, prefixes stays empty, so nothing is parsed
			// or changed and OK still closes the dialog.
			for (JCheckBox tagCheckBox: checkBoxes) {
				if (tagCheckBox.isSelected()) {
					prefixes.add(tagCheckBox.getActionCommand());
				}
			}
		}
		
		// Regrouped from the container's current lines at OK time rather than kept from when the
		// checkbox panel was built.
		Map<String, List<EditableTagLine>> tagLineMap = collectTagLinesByPrefix(currentTagContainer.getTagLines());
		
		for (String tagPrefix : prefixes) {
			List<EditableTagLine> tagLineList = tagLineMap.get(tagPrefix);
			// Numbering restarts at the starting number for every prefix: with start 5, a prefix
			// "P" with three lines becomes P5, P6, P7 and "V" with two lines becomes V5, V6.
			// Leading zeros are dropped, so "007" gives P7. An empty field or one beyond int range
			// throws NumberFormatException here, before the first group's lines are changed.
			int tagValue = Integer.valueOf(txtStartingNumber.getText());
			for (EditableTagLine tagLine : tagLineList) {
				// Lines outside the chosen prefixes keep whatever new tag they already had.
				tagLine.setNewTag(tagPrefix + tagValue);
				tagValue++;
			}
		}
	}
	
	private JPanel createBottomPanel() {
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new OKListener());
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new CancelListener());
		
		bottomPanel.add(okButton);
		bottomPanel.add(cancelButton);
		return bottomPanel;
	}
	
	public boolean okPressed() {
		return okPressed;
	}
	
	/**
	 * Recursively sets the enabled state of every descendant but not of the container itself; here
	 * it toggles the checkboxes inside tagTablePanel.
	 */
	private void enableComponents(Container container, boolean enable){
	    Component[] components = container.getComponents();
	    for (Component component : components) {
	    	component.setEnabled(enable);
	    	if (component instanceof Container) {
	    		enableComponents((Container)component, enable);
	    	}
	    }
	}
	
	private class RadioButtonAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Checkbox states are kept while disabled; in "all" mode updateTagNumbering ignores
			// them.
			if (e.getActionCommand().equals("all")) {
				enableComponents(tagTablePanel, false);
			} else if (e.getActionCommand().equals("selected")) {
				enableComponents(tagTablePanel, true);
			}
		}
	}

	private class OKListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				updateTagNumbering();
			} catch (NumberFormatException ex) {
				// The start number could not be parsed, so focusing the field and returning leaves
				// the dialog open with okPressed still false, letting the user correct it.
				txtStartingNumber.requestFocusInWindow();
				return;
			}
			okPressed = true;
			dispose();
		}
	}
	
	private class CancelListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			okPressed = false;
			dispose();
		}
	}
}
