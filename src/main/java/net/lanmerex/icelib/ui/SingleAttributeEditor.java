/*
 * Shows a modal dialog for editing one attribute of an option. The constructor builds the form,
 * fills in the attribute key and option id, and adds reference and value fields only when the
 * attribute is not a lookup. The value field is recorded in lookUps, which the OK handler walks to
 * create a new attribute on the option before asking the owning DataViewer to refresh its
 * attribute panel. OK, Cancel and closing the window all end in hideExplorerWindow.
 */
package net.lanmerex.icelib.ui;

import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.IceDialog;

public class SingleAttributeEditor extends IceDialog {
    /**
     * Standalone launcher that passes null for the attribute, parent and option; closing the
     * window exits the JVM, and any exception thrown while building the dialog is printed.
     */
    public static void main(String[] args) {
      try {
        SingleAttributeEditor aSingleAttributeEditor;
        aSingleAttributeEditor = new SingleAttributeEditor(null,null,null);
        aSingleAttributeEditor.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            System.exit(0);
          }
        });
        aSingleAttributeEditor.setVisible(true);
      } catch (Exception e) {
		System.out.println("Automatically Generated Exception Log(SingleAttributeEditor.java,58)["+e.getClass()+"]: "+e.getMessage());
        e.printStackTrace();
      }
    }

    private JTextField txtOptID;
	private JTextField txtValue;
	private JTextField txtRefOption;
	private JTextField txtAttrID;
	/**
	 * Static, so it is shared by every editor instance: each new editor overwrites it with its own
	 * parent, and the OK handler refreshes whichever DataViewer was stored last.
	 */
	private static DataViewer owner = null; 
	private Attribute attr;
	private OptionObject option;
	/**
	 * Maps each editable value field to the value string it started with; it stays empty for
	 * lookup attributes, and the OK handler reads only its keys.
	 */
	private HashMap<JTextField,String> lookUps = new HashMap<JTextField, String>();

	public SingleAttributeEditor(Attribute attribute, DataViewer parent, OptionObject option) {
		super( parent);
		
		owner = parent;
		this.attr = attribute;
		this.option = option;

		
		getContentPane().setLayout(new GridBagLayout());
		setTitle("Attribute Editor");
		// Because the dialog is modal, the setVisible(true) at the end of this constructor blocks
		// until the dialog is hidden, so the caller resumes only after OK, Cancel or closing the
		// window.
		setModal(true);
		setName("");

		setBounds(100, 100, 500, 293);
		
		//CREATE A SCROLL PANE (COMP)
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.weightx = 0.5;
        gridBagConstraints5.weighty = 0.5;
        gridBagConstraints5.insets = new Insets(5,5,5,5);
        gridBagConstraints5.fill = GridBagConstraints.BOTH;
        
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 0;
        
		getContentPane().add(scrollPane, gridBagConstraints5);
		
		JPanel panel = new JPanel();
		scrollPane.setViewportView(panel);
		panel.setLayout(new GridBagLayout());
		
		JLabel label = new JLabel();
		label.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		label.setText("Attribute ID");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5,5,5,5);
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		panel.add(label, gridBagConstraints);
		
		txtAttrID = new JTextField();
		txtAttrID.setText(attribute.getKey());
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.insets = new Insets(5,5,5,5);
		gridBagConstraints1.weightx = 0.5;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		// Starting at column 5 with a gridwidth of 200 cells keeps every text field in one wide
		// band to the right of the labels in column 0.
		gridBagConstraints1.gridwidth = 200;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridx = 5;
		panel.add(txtAttrID, gridBagConstraints1);

		JLabel label2 = new JLabel();
		label2.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		label2.setText("Option ID");
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.insets = new Insets(5,5,5,5);
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.gridx = 0;
		panel.add(label2, gridBagConstraints2);

		txtOptID = new JTextField();
		txtOptID.setText(option.getId());
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints3.insets = new Insets(5,5,5,5);
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.gridwidth = 200;
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.gridx = 5;
		panel.add(txtOptID, gridBagConstraints3);
		
		// Rows 2 and 3 are added only for non-lookup attributes; for a lookup, the form ends after
		// the option id row.
		populateReferenceValues(panel);
		
		
		//ADD THE OK/CANCEL BUTTONS
		JPanel jPanel= new JPanel();
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridheight = 20;
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 1;
		// Internal padding makes the button panel 365 pixels wider than its preferred width; it
		// sits in content-pane row 1, below the scroll pane, which takes the extra space through
		// its weights.
		gridBagConstraints4.ipadx = 365;
		gridBagConstraints4.ipady = 10;
		gridBagConstraints4.insets = new Insets(5,0,5,0);
		getContentPane().add(jPanel, gridBagConstraints4);
		
		jPanel.add(createOKButton());
		jPanel.add(createCancelButton());
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				hideExplorerWindow();
			}
		});
		
		this.setVisible(true);
		
	}
	
	private JButton createOKButton(){
		JButton okButton;
		okButton = new JButton();
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// For a lookup attribute nothing is written and the owner is not refreshed.
				// Otherwise each field in lookUps, at most the one value field, becomes a new
				// attribute under the original key. Edits to the attribute id and option id fields
				// are not read here.
				if(attr==null || !attr.isLookup() ){
					for(JTextField value: lookUps.keySet() ){
						Attribute newAttr = Attribute.createAttributeObject(attr.getKey(), value.getText());
						option.addAttribute(newAttr);
					}
					owner.updateAttributePanel(option);
				}
				hideExplorerWindow();
			}
		});
		okButton.setText("OK");
		
		return okButton;
	}
	
	public JButton createCancelButton(){
		JButton btn = new JButton();
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hideExplorerWindow();
			}
		});
		btn.setText("Cancel");
		return btn;
	}

	// Adds the reference option and value fields when the attribute is not a lookup
	private void populateReferenceValues (JPanel panel){
		if(!attr.isLookup()){
			JLabel label3 = new JLabel();
			label3.setText("Reference Option");
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.insets = new Insets(5,5,5,5);
			gridBagConstraints6.gridy = 2;
			gridBagConstraints6.gridx = 0;
			panel.add(label3, gridBagConstraints6);

			txtRefOption = new JTextField();
			// Created empty and disabled, so this field only displays and is never read.
			txtRefOption.setEnabled(false);
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.insets = new Insets(5,5,5,5);
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridwidth = 200;
			gridBagConstraints7.gridy = 2;
			gridBagConstraints7.gridx = 5;
			panel.add(txtRefOption, gridBagConstraints7);
			
			JLabel label4 = new JLabel();
			label4.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			label4.setText("Value");
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints8.gridwidth = 100;
			gridBagConstraints8.insets = new Insets(5,5,5,5);
			gridBagConstraints8.gridy = 3;
			gridBagConstraints8.gridx = 0;
			panel.add(label4, gridBagConstraints8);

			txtValue = new JTextField();
			txtValue.setText(attr.getValueAsString());
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.insets = new Insets(5,5,5,5);
			gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints9.gridwidth = 200;
			gridBagConstraints9.gridy = 3;
			gridBagConstraints9.gridx = 5;
			panel.add(txtValue, gridBagConstraints9);
			
			// Registering the value field here is what lets the OK handler turn its text into an
			// attribute.
			lookUps.put(txtValue, attr.getValueAsString());
		}
	}
	
	/**
	 * Hides, then disposes the dialog; hiding it is what returns control to the constructor's
	 * caller.
	 */
	private void hideExplorerWindow(){
		this.setVisible(false);
		this.dispose();
	}
	
	
}
