package net.dalmedex.icecore.editabletags;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.utilities.IceDialog;

/**
 * Modal dialog with one tab per container. Edits are buffered in the tag lines and written to the
 * tags only when OK finds every container valid.
 */
public class EditableTagDialog extends IceDialog {
	private static final long serialVersionUID = 1L;
	private static final String TITLE = "Tag Manager";
	private final Color badFieldColor = new Color(255, 115, 115); 	
	private List<EditableTagContainer> tagContainers;
	private Map<EditableTagLine, JTextField> lines;
		private JTabbedPane mainTabPane;
	private EditableTagContainer startingContainer;
	private int activeTabIndex;
	private JButton renumberTagsButton;
	private boolean okPressed = false;
	
	public EditableTagDialog(JFrame owner, List<EditableTagContainer> containers, EditableTagContainer theFirstContainerToShow) {
		//blocking until it finishes
		super(IceApp.getAAppFrame(), TITLE);
		tagContainers = containers;
		startingContainer = theFirstContainerToShow;

		lines = new HashMap<EditableTagLine, JTextField>();
		initComponents();
	}
	
	private void initComponents() {
		this.getContentPane().setBackground(Color.white);
		// Modal is set here and setVisible comes last in initComponents, so the constructor blocks
		// until the dialog closes. okPressed can then be read right after construction.
		this.setModal(true);
		this.mainTabPane = new JTabbedPane();
		JButton okButton = this.buildOKButton();
		JButton cancelButton = this.buildCancelButton();
		renumberTagsButton = this.buildRenumberTagsButton();
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(Color.white);
		this.buildTabs(mainTabPane);
		
		deriveStartingTabIndex();
		
		mainTabPane.setSelectedIndex(activeTabIndex);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		

		
		
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(renumberTagsButton);
		
		//offer the option to renumber by script
		if (IceBoxApp.displayDebugMenu){
			buttonPanel.add(buildRenumberingScriptButton());
		}
		
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
	
		
		
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(mainTabPane, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		this.pack();
		this.setVisible(true);

	}
	
	private JButton buildRenumberTagsButton() {
		JButton rpb = new JButton("Re-number tags...");
		rpb.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Renumbering acts on the tab stored in activeTabIndex, which only changes when a
				// tab switch passes validation.
				RenumberTagsDialog myDlg = new RenumberTagsDialog(EditableTagDialog.this, tagContainers.get(activeTabIndex));
				if (myDlg.okPressed()) {
					// The fields are refreshed afterwards because the renumber dialog changed
					// newTag values behind them.
					refreshTagBoxes();
				}
			}
		});
		return rpb;
	}
	
	
	//a very different way to renumber tags.  This requires the user provide a script to determine the new number.
	private JButton buildRenumberingScriptButton(){
		JButton rpb = new JButton("Re-number tags by script...");
		rpb.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				RenumberTagsByScriptDialog myDlg = new RenumberTagsByScriptDialog(EditableTagDialog.this, tagContainers);
				if (myDlg.okPressed()) {
					refreshTagBoxes();
				}
			}
		});
		return rpb;
	}

	
	private void buildTabs(JTabbedPane theTabbedPane) {
		JScrollPane scrollPane;
		for(EditableTagContainer nextContainer : tagContainers){
			scrollPane = new JScrollPane(
					GenerateTagPanel(nextContainer));
			scrollPane.setPreferredSize(new Dimension(500,500));
			theTabbedPane.addTab(nextContainer.getDescription(), scrollPane);
		}
		
		theTabbedPane.addChangeListener(new ChangeListener(){
			@Override
			public void stateChanged(ChangeEvent arg0) {
				JTabbedPane sourceTabbedPane = (JTabbedPane)arg0.getSource();
				// Switching tabs is blocked while any container is invalid: the selection is put
				// back to activeTabIndex and the conflicts are shown.
				if (sourceTabbedPane.getSelectedIndex() != activeTabIndex){
					StringBuffer messageBuffer = new StringBuffer("You need to resolve these conflicts to change views: \n");
					boolean allValid = true;
					for(EditableTagContainer nextContainer: tagContainers){
						if (!nextContainer.isValid(messageBuffer)){
							allValid = false;
						}
					}
					if (allValid){
						activeTabIndex = sourceTabbedPane.getSelectedIndex();
					}else{
						//you have to fix it first.
						JOptionPane.showMessageDialog(EditableTagDialog.this,messageBuffer);
						sourceTabbedPane.setSelectedIndex(activeTabIndex);
					}
				}
				String title = sourceTabbedPane.getTitleAt(sourceTabbedPane.getSelectedIndex());
				// Renumbering is disabled on the tab whose container description is exactly
				// "Elevations".
				if(title.equals("Elevations")){
					renumberTagsButton.setEnabled(false);
				}else{
					renumberTagsButton.setEnabled(true);
				}
			}

		});
	}//end buildTabs
	
	private void deriveStartingTabIndex(){
		// Tabs follow tagContainers order, so the position of theFirstContainerToShow, matched by
		// identity, is the tab to open. If it is not in the list, the index ends at the list size,
		// which setSelectedIndex rejects.
		activeTabIndex = 0;
		for(EditableTagContainer nextContainer:tagContainers){
			if (nextContainer == startingContainer){
				break;
			}
			activeTabIndex++;
		}
	}
	
	private JPanel GenerateTagPanel(EditableTagContainer theTagContainer){
		JPanel rp = new JPanel();
		GridBagLayout gb = new GridBagLayout();
		// Only the description column stretches; the two tag columns keep their 75-pixel preferred
		// width.
		gb.columnWeights = new double[]{0.0,0.0,1.0};
		rp.setLayout(gb);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 0;
			JLabel oldTag = new JLabel("Current tag");
			JLabel newTag = new JLabel("New tag");
			JLabel tagDescr = new JLabel("Description");
			rp.add(oldTag, gbc);
			rp.add(newTag, gbc);
			rp.add(tagDescr, gbc);
		gbc.gridy++;
		
		//sort them before I do anything else
		theTagContainer.sort();
		
		for(EditableTagLine nextLine : theTagContainer.getTagLines()){
			rp.add(getOriginalTagField(nextLine), gbc);
			rp.add(getNewTagField(nextLine, lines), gbc);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			rp.add(getTagDescriptionField(nextLine), gbc);
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridy++;
		}
		// A trailing glue with weighty 1 takes up the spare vertical space so the rows stay at the
		// top.
		gbc.weighty = 1f;
		rp.add(Box.createHorizontalGlue(),gbc);
		return rp;
		
		
	}
	
	private JTextField getOriginalTagField(EditableTagLine theTag) {
		JTextField result = new JTextField(theTag.getOriginalTag());
		result.setPreferredSize(new Dimension(75,20));
		result.setEnabled(false);
		result.setDisabledTextColor(Color.black);
		return result;
	}
	
	private JTextField getNewTagField(final EditableTagLine theTag, Map<EditableTagLine, JTextField> lineToFieldMap) {
		final JTextField result = new JTextField(theTag.getNewTag());
		// Registers the field so refreshTagBoxes can recolour it. The map holds the fields of all
		// tabs.
		lineToFieldMap.put(theTag, result);
		result.setPreferredSize(new Dimension(75,20));
		result.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				setNewTag(result.getText(),theTag);
			}
		});
		result.addFocusListener(new FocusListener(){
			@Override
			public void focusLost(FocusEvent arg0) {
				setNewTag(result.getText(),theTag);
			}
			@Override
			public void focusGained(FocusEvent arg0) {}
		});
		
		// Action, focus loss and every key release all push the text, so the validation colours
		// update while typing.
		result.addKeyListener(new KeyListener(){
			@Override
			public void keyPressed(KeyEvent arg0) {}
			@Override
			public void keyReleased(KeyEvent arg0) {
				setNewTag(result.getText(),theTag);
			}
			@Override
			public void keyTyped(KeyEvent arg0) {}
		});
		
		return result;
	}
	
	
	/**
	 * This will try to set the new tag, then check the tag line for 
	 * conflicts with the other tags and will display if there are any
	 * conflicts or validation problems with the tag.
	 * @param textFromField This should be the text from the UI text field which contains what they
	 * are trying to set the tag to.
	 * @param theTagLine The tag line that they are trying to change.
	 */
	private void setNewTag(String textFromField, EditableTagLine theTagLine){
		// The order matters: store the new tag first, which checks its format, then recheck
		// duplicates across the container, then repaint every field.
		theTagLine.setNewTag(textFromField);
		//if this does not give us a validation error, then we might have a duplicate, so now we have to check the rest of them.
		EditableTagContainer owningContainer = theTagLine.getOwner();
		owningContainer.validateDuplicateTags();
		this.refreshTagBoxes();
	}
	
	public void refreshTagBoxes() {
		for (EditableTagLine tag : lines.keySet()) {
			JTextField field = lines.get(tag);
			if (tag.isValid()) {
				field.setBackground(Color.WHITE);
			} else {
				field.setBackground(badFieldColor);
			}
			// Fields other than the one being edited are reset to the line's stored value, which
			// is trimmed and is null for blank input.
			if (!field.isFocusOwner()) {
				field.setText(tag.getNewTag());
			}
		}
	}
	
	private JTextField getTagDescriptionField(EditableTagLine theTag) {
		JTextField result = new JTextField(theTag.getTagDescription());
		result.setEditable(false);
		return result;
	}
	
	private JButton buildOKButton() {
		JButton rb = new JButton("OK");
		rb.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				StringBuffer messageBuffer = new StringBuffer();
				boolean allValid = true;
				for(EditableTagContainer nextContainer: tagContainers){
					if (!nextContainer.isValid(messageBuffer)){
						allValid = false;
					}
				}
				// Tags are applied only when every container is valid, so a failed OK changes no
				// tag.
				if (allValid){
					//then we can apply them all.
					for(EditableTagContainer nextContainer: tagContainers){
						nextContainer.applyNewTags();
					}
					// okPressed is set only on this path; Cancel and closing the window leave it
					// false.
					okPressed=true;
					EditableTagDialog.this.dispose();
				}else{
					//you have to fix it first.
					JOptionPane.showMessageDialog(EditableTagDialog.this,messageBuffer);
				}
				
			}
		});
		
		return rb;
	}

	private JButton buildCancelButton() {
		JButton rb = new JButton("Cancel");
		rb.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				EditableTagDialog.this.dispose();
			}
		});
		return rb;
	}

	public boolean okPressed(){
		return okPressed;
	}

}
