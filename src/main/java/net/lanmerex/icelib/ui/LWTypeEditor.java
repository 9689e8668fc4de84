/*
 * Edits the named point, position, named rotation, rotation, named scale and scale of a
 * LightWeightTypeObject in a modal dialog. The constructor stores the object and builds a form
 * showing the current values as text. OK writes all six fields back through modifyLwType and
 * closes; Cancel only closes. Because the dialog is modal and shown at the end of init,
 * construction returns only after the user has closed it.
 */
package net.lanmerex.icelib.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;

public class LWTypeEditor extends IceDialog {
	
	private LightWeightTypeObject lwType;
    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("Cancel");
    private JTextField namedPointField;
    private JTextField positionField;
    private JTextField namedRotationField;
    private JTextField rotationField;
    private JTextField namedScaleField;
    private JTextField scaleField;
    /**
     * Shared by both buttons, which it tells apart by event source. Either button disposes the
     * dialog, but only OK writes changes back.
     */
    private AbstractAction buttonAction = new AbstractAction() {
        public void actionPerformed(ActionEvent event) {

            // get the source from the event
            Object source = event.getSource();
            // test for the ok button
            if (source == okButton) {
                modifyLwType();
            } else if (source == cancelButton) {

            }
            // close the window
            dispose();
        }
    };
    

	
	public LWTypeEditor(LightWeightTypeObject lwType, JFrame parentFrame) {
		super(parentFrame);
        this.lwType = lwType;
        init();
	}

    /**
     * init makes the dialog modal and then visible, and that call blocks until the dialog is
     * disposed. The close operation set after it, and the rest of the constructor, run only once
     * the dialog has closed.
     */
    private void init(){
        // set the size
		setSize(400,300);
        // set the location based on the screen size
		GuiUtilities.setLocationToCenter(this);
        // init components
        initComponents();
		// Disallow user resizing
		setResizable(false);
		// set the modal
		setModal(true);
		// Set the window visible
		setVisible(true);
        // set default close
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    private void initComponents() {
    	//set up the grid bag panel
    	JPanel panel = new JPanel();

        // create the south panel holding the buttons
    	JPanel southPanel = new JPanel();

        GridBagLayout gridBagLayout = new GridBagLayout();
        // Three columns, where only the field column stretches, over fourteen 15 pixel rows.
        // Labels and fields use rows 4, 5, 7, 8, 10 and 11, leaving rows 6 and 9 as gaps between
        // the point, rotation and scale pairs.
        int w[] = {10,20,10};
        double wc[]    = {0, 0, 1};
        int h[]         = {15,15,15,15,15,15,15,15,15,15,15,15,15,15};
        double wh[]    = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        gridBagLayout.rowWeights = wh;
        gridBagLayout.rowHeights = h;
        gridBagLayout.columnWeights = wc;
        gridBagLayout.columnWidths = w;
        panel.setLayout(gridBagLayout);
        GridBagConstraints constraints = new GridBagConstraints();
        
        constraints.gridx = 1;
        constraints.gridy = 4;
        constraints.fill = GridBagConstraints.BOTH;
        panel.add(new JLabel("Named Point:"), constraints);
        constraints.gridx = 2;
        namedPointField = new JTextField(lwType.getNamedPoint());
        panel.add(namedPointField, constraints);

        constraints.gridx = 1;
        constraints.gridy = 5;
        panel.add(new JLabel("Position:"), constraints);
        constraints.gridx = 2;
        System.out.println(lwType.getPosition());
        // Concatenating with "" turns the value into text via toString, or "null" when unset. That
        // text is what stringToPoint3f later parses back.
        positionField = new JTextField(lwType.getPosition()+"");
        panel.add(positionField, constraints);

        constraints.gridx = 1;
        constraints.gridy = 7;
        panel.add(new JLabel("Named Rotation:"), constraints);
        constraints.gridx = 2;
        namedRotationField = new JTextField(lwType.getNamedRotation());
        panel.add(namedRotationField, constraints);

        constraints.gridx = 1;
        constraints.gridy = 8;
        panel.add(new JLabel("Rotation:"), constraints);
        constraints.gridx = 2;
        rotationField = new JTextField(lwType.getRotation()+"");
        panel.add(rotationField, constraints);

        constraints.gridx = 1;
        constraints.gridy = 10;
        panel.add(new JLabel("Named Scale:"), constraints);
        constraints.gridx = 2;
        namedScaleField = new JTextField(lwType.getNamedScale());
        panel.add(namedScaleField, constraints);

        constraints.gridx = 1;
        constraints.gridy = 11;
        panel.add(new JLabel("Scale:"), constraints);
        constraints.gridx = 2;
        scaleField = new JTextField(lwType.getScale()+"");
        panel.add(scaleField, constraints);

        //add the action
        okButton.addActionListener(buttonAction);
        cancelButton.addActionListener(buttonAction);
        
        //create a button panel
        JPanel buttonPanel = new JPanel();
        southPanel.add(buttonPanel);
        
        //add the buttons to the button panel
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        //set up the main panel

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(southPanel, BorderLayout.SOUTH);
    }
    
    /**
     * Writes the fields in order. If a conversion throws, the setters before it have already been
     * applied and the dialog is not disposed.
     */
    protected void modifyLwType() {
    	lwType.setNamedPoint(namedPointField.getText());
    	lwType.setPosition(ConversionUtilities.stringToPoint3f(positionField.getText()));
    	lwType.setNamedRotation(namedRotationField.getText());
    	lwType.setRotation(ConversionUtilities.stringToPoint3f(rotationField.getText()));
    	lwType.setNamedScale(namedScaleField.getText());
    	lwType.setScale(ConversionUtilities.stringToPoint3f(scaleField.getText()));
    }

}
