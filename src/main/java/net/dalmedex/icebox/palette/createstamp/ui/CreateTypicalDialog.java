/*
 * Runs a modal dialog that collects a name, a tooltip text, a folder from a FolderChooser and a
 * save-for-all-sessions choice, then packs them into an IteStampContainer. The constructor stores
 * its inputs and calls init, which builds the form and shows the dialog, so the constructor
 * returns only after the dialog closes. Save checks the folder, asks before overwriting an
 * existing name, and records YES_OPTION. Cancel records CANCEL_OPTION. Callers read
 * getButtonResult first, then getIteContainer.
 */
package net.dalmedex.icebox.palette.createstamp.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.palette.createstamp.IteStampContainer;
import net.dalmedex.icebox.palette.ui.FolderChooser;
import net.dalmedex.icebox.palette.ui.FolderSelectionListener;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

import org.apache.log4j.Logger;

public class CreateTypicalDialog  extends IceDialog
{
    private static final long serialVersionUID = 7627199680915606284L;
    private static Logger logger = Logger.getLogger(CreateTypicalDialog.class);
    
    private final static String CANCEL = "Cancel";
    private final static String SAVE = "Save";
    private final static String SAVE_SESSIONS_ICEBOX = "Save for all sessions of ICEbox";
    private final static String TOOLTIP_TEXT = "Tooltip text:";
    private final static String NAME = "Name:";
    public static final String DUPLICATE_TYPICAL_MESSAGE = "A Style or Typical with that name already exists.  Try to Overwrite it?";
    public static final String DUPLICATE_TYPICAL_TITLE = "Style or Typical Already Exists";
    private static final String PRODUCTS_FOLDER = "Products";

    private JCheckBox cbxAlsoToLib;
    private JButton saveButton;
    private JButton cancelButton;
    /**
     * Starts at -1. It stays -1 if the dialog closes by any means other than the Save or Cancel
     * button.
     */
    private int buttonResult;
    private JTextField nameField;
    private JTextField tooltipField;
    private IteStampContainer iteContainer;
    private String typicalDialogTitle;
    private String typicalName;
    private String typicalDesc;
    private FolderChooser folderChooser;
    /**
     * When true, the checkbox is never added to the form. It keeps its initial ticked state, so
     * every saved container then carries true.
     */
    private boolean alwaysSaveForAllSessions = false;

    public CreateTypicalDialog(JFrame owner, TreePath path, String title, String name, String description) 
    {
        this(owner, path, title, name, description, false);
    }

    public CreateTypicalDialog(JFrame owner, TreePath path, String title, String name, String description, boolean saveForAllSession) 
    {
        super(owner, title, true);
        this.alwaysSaveForAllSessions = saveForAllSession;
        buttonResult = -1;
        typicalDialogTitle = title;
        typicalName = name;
        typicalDesc = description;
        folderChooser = new FolderChooser(path, PRODUCTS_FOLDER);

        init();
    }

    private void init() 
    {
        // Keeps Save enabled only while the chooser reports a valid selection. It reads the
        // saveButton field, which getSaveButton fills below.
        folderChooser.addSelectionListener(new FolderSelectionListener() {

            @Override
            public void folderSelectionChanged() 
            {
                saveButton.setEnabled(folderChooser.isSelectionValid());
            }
        });

        setTitle(typicalDialogTitle);
        setPreferredSize(new Dimension(300, 420));

        JPanel panel = new JPanel();
        panel.setBackground(Color.WHITE);

        JLabel nameLabel = new JLabel(NAME);
        JLabel tooltipLabel = new JLabel(TOOLTIP_TEXT);

        // getSaveButton and getCancelButton also store their buttons in the fields. These locals
        // only shadow the fields and refer to the same objects.
        JButton saveButton = getSaveButton();
        JButton cancelButton = getCancelButton();

        cbxAlsoToLib = new JCheckBox(SAVE_SESSIONS_ICEBOX, true);
        nameField = new JTextField(typicalName);
        tooltipField = new JTextField(typicalDesc);

        GridBagLayout layout = new GridBagLayout();
        // Three columns: 10-pixel margins around a 100-pixel content column. Only the middle
        // column grows, through its weight of 1.
        int[] columnWidths = {10, 100, 10};
        double[] columnWeights = {0, 1, 0};
        // Twelve rows. Only row 7, the folder chooser, has weight, so it takes all extra height.
        // Rows 0, 3, 6, 8 and 10 are unused spacers.
        int[] rowHeights = {10, 10, 10, 10, 10, 10, 10, 50, 10, 10, 10, 10};
        double[] rowWeights = {0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0};

        layout.rowWeights = rowWeights;
        layout.rowHeights = rowHeights;
        layout.columnWeights = columnWeights;
        layout.columnWidths = columnWidths;
        panel.setLayout(layout);

        GridBagConstraints gridBagCons = new GridBagConstraints();
        gridBagCons.fill = GridBagConstraints.BOTH;
        gridBagCons.gridx = 1;
        gridBagCons.gridy = 1;
        panel.add(nameLabel, gridBagCons);

        gridBagCons.gridy = 2;
        panel.add(nameField, gridBagCons);

        gridBagCons.gridy = 4;
        panel.add(tooltipLabel, gridBagCons);

        gridBagCons.gridy = 5;
        panel.add(tooltipField, gridBagCons);

        gridBagCons.gridy = 7;
        panel.add(getFolderChooserPanel(), gridBagCons);
        // Everything after the folder chooser keeps its natural size and is centred in its cell.
        gridBagCons.fill = GridBagConstraints.NONE;
        gridBagCons.anchor = GridBagConstraints.CENTER;

        gridBagCons.gridy = 9;
        if (!alwaysSaveForAllSessions) 
        {
            panel.add(cbxAlsoToLib, gridBagCons);
        }

        JPanel jp = new JPanel();
        jp.setBackground(Color.WHITE);

        // jp keeps JPanel's default flow layout, so the constraints are ignored there and the
        // buttons sit side by side.
        jp.add(saveButton, gridBagCons);
        jp.add(cancelButton, gridBagCons);

        // The button strip spans the whole content column.
        gridBagCons.fill = GridBagConstraints.HORIZONTAL;
        gridBagCons.gridy = 11;
        panel.add(jp, gridBagCons);

        this.setContentPane(panel);
        pack();

        // Because the dialog is modal, setVisible does not return until Save or Cancel disposes
        // it.
        GuiUtilities.setLocationToCenter(this);
        this.setResizable(true);
        this.setModal(true);
        this.setVisible(true);
    }

    private Component getFolderChooserPanel() 
    {
        return this.folderChooser.getGuiPanel();
    }

    private JButton getCancelButton() 
    {
        cancelButton = new JButton(CANCEL);
        cancelButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                CreateTypicalDialog.this.dispose();
                buttonResult = JOptionPane.CANCEL_OPTION;
            }
        });
        return cancelButton;
    }

    private JButton getSaveButton() 
    {

        saveButton = new JButton(SAVE);
        saveButton.addActionListener(new ActionListener() 
        {

            @Override
            public void actionPerformed(ActionEvent e) 
            {
                // The hook returns true here. An override that returns false leaves the dialog
                // open with nothing recorded.
                if (!isSelectedPathValid(folderChooser.getSelectionPath())) return;

                // The container is rebuilt on every Save press, even when the overwrite prompt is
                // then declined. iteContainer can therefore be set while buttonResult is still not
                // YES_OPTION.
                iteContainer = new IteStampContainer(folderChooser.getSelectionPath(), nameField.getText(), tooltipField.getText(), cbxAlsoToLib.isSelected());

                int sel = JOptionPane.YES_OPTION;
                // The typed name is appended straight to the converted folder path, with no
                // separator added here. If a stamp already exists there, the user must confirm an
                // overwrite.
                if(ProductPaletteUtilities.pathExists(ProductPaletteUtilities.convertPath(folderChooser.getSelectionPath()) + nameField.getText()))
                {
                    sel = IceOptionPane.showConfirmDialog(CreateTypicalDialog.this, DUPLICATE_TYPICAL_MESSAGE, DUPLICATE_TYPICAL_TITLE, JOptionPane.YES_NO_OPTION);
                }

                // Answering No keeps the dialog open so the name or folder can be changed.
                if (sel == JOptionPane.YES_OPTION) 
                {
                    CreateTypicalDialog.this.dispose();
                    buttonResult = JOptionPane.YES_OPTION;
                }
            }
        });
        return saveButton;
    }

    protected boolean isSelectedPathValid(final TreePath treePath) 
    {
        return true;
    }

    public IteStampContainer getIteContainer()
    {
        return iteContainer;
    }

    public int getButtonResult() 
    {
        return buttonResult;
    }
}
