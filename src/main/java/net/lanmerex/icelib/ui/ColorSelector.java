/*
 * Modal dialog that lets the user pick a color for a color attribute and writes it back through
 * the attribute's proxy. The constructor builds the chooser, the preview and the OK and Cancel
 * buttons, then shows the dialog. Because the dialog is modal, the constructor does not return
 * until the dialog is hidden. Each change in the chooser's selection recolors the preview. OK
 * stores the chosen color as a string with setValueAfter and creates a color sampler, while Cancel
 * or closing the window only hides the dialog and leaves the proxy alone.
 */
package net.lanmerex.icelib.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.ColorAttributeProxy;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.ImageCreator;

/**
 * Modal dialog for choosing the color value of a color attribute.
 */
public class ColorSelector extends IceDialog implements ChangeListener, ActionListener
{
    private JButton btnOK, btnCancel;
    private Vector images;
    private JPanel contentPanel = new JPanel();
    private int width = 370, height = 450;
    private JColorChooser colorChooser;
    private Color color;
    private JPanel previewPanel;
    private JPanel buttonPanel;
    private ColorAttributeProxy proxy;
    private int buttonSize = 80;


    /**
     * Constructor
     */
    public ColorSelector(AttributeProxy proxy, Color currentValue, int x, int y, boolean allItemsTheSame)
    {
        // The cast throws ClassCastException unless the proxy passed in is a ColorAttributeProxy.
        this.proxy = (ColorAttributeProxy) proxy;
        color = currentValue;
        setTitle("" + proxy.getPrompt());
        contentPanel.setLayout(null);
        initComponents(allItemsTheSame);
        setBounds(x, y, width, height);
        setBounds(x, y, width, height);
        setSize(height, width);
        validate();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Modal is set before setVisible, so setVisible blocks until OK, Cancel or a window close
        // hides the dialog.
        this.setModal(true);
        this.setVisible(true);
    }


    public void imageSelected(String value)
    {
        proxy.setValueAfter(value);
        setVisible(false);
    }


    private boolean checkIfAllItemsTheSame()
    {
        boolean allItemsTheSame = false;

        return allItemsTheSame;
    }


    public void stateChanged(ChangeEvent e)
    {
        // Keeps the preview in step with the chooser. It is registered on the chooser's selection
        // model in initComponents.
        previewPanel.setBackground(colorChooser.getColor());
    }


    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == btnOK)
        {
            // The color is converted to its string form before storing, because setValueAfter is
            // given a string here.
            proxy.setValueAfter(ConversionUtilities.colorToString(colorChooser.getColor()));
            ImageCreator.createColorSampler(colorChooser.getColor());
            setVisible(false);
        }

        if (e.getSource() == btnCancel)
        {
            setVisible(false);
        }
    }


    private void initComponents(boolean allItemsTheSame)
    {
        previewPanel = new JPanel();
        colorChooser = new JColorChooser(color);
        buttonPanel = new JPanel();
        btnCancel = new JButton();
        btnOK = new JButton();
        getContentPane().setLayout(new GridBagLayout());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        previewPanel.setBackground(color);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // The preview spans four grid columns. Its ipadx of 290 widens it well past the small
        // preferred size of an empty panel, so a visible strip of color shows.
        constraints.gridwidth = 4;
        constraints.ipadx = 290;
        constraints.ipady = 10;
        Insets insets = new Insets(3, 3, 3, 3);
        constraints.insets = insets;
        getContentPane().add(previewPanel, constraints);
        GridBagConstraints constraints1 = new GridBagConstraints();
        constraints1.gridx = 0;
        constraints1.gridy = 2;
        // REMAINDER lets the chooser take the rest of its row.
        constraints1.gridwidth = GridBagConstraints.REMAINDER;
        constraints1.ipady = 0;
        insets = new Insets(3, 3, 3, 3);
        constraints1.insets = insets;
        getContentPane().add(colorChooser, constraints1);
        btnCancel.setText("Cancel");
        btnCancel.setMaximumSize(new Dimension(80, 23));
        btnCancel.setMinimumSize(new Dimension(80, 23));
        btnCancel.setPreferredSize(new Dimension(80, 23));
        btnCancel.addActionListener(this);
        btnOK.setText("OK");
        btnOK.setMaximumSize(new Dimension(80, 23));
        btnOK.setMinimumSize(new Dimension(80, 23));
        btnOK.setPreferredSize(new Dimension(80, 23));
        btnOK.addActionListener(this);
        buttonPanel.add(btnOK);
        buttonPanel.add(btnCancel);
        GridBagConstraints constraints2 = new GridBagConstraints();
        constraints2.gridx = 0;
        constraints2.gridy = 4;
        constraints2.gridwidth = 4;
        constraints2.ipadx = 265;
        // The negative ipady takes three pixels off the button row's height.
        constraints2.ipady = -3;
        insets = new Insets(3, 3, 3, 3);
        constraints2.insets = insets;
        getContentPane().add(buttonPanel, constraints2);
        colorChooser.getSelectionModel().addChangeListener(this);
        colorChooser.setPreviewPanel(previewPanel);
        // Closing the window only hides it, so the proxy keeps its old value, just as with Cancel.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                exitForm(evt);
            }
        });

        // pack runs after every component and listener is added, so the computed size covers the
        // full layout.
        pack();
    }


    private void exitForm(WindowEvent evt)
    {
        setVisible(false);
    }


    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        // Standalone launcher that opens the dialog at screen position 100, 100 with a sample
        // color proxy.
        new ColorSelector(new ColorAttributeProxy("sample", "Sample Proxy", 1, true, true,
                new Vector(), new Vector(), "255, 255, 0"), new Color(255, 255, 0), 100, 100, true);
    }
}
