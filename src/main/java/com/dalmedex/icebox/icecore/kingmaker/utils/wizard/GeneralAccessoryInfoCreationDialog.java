/*
 * Modal Swing form that collects the details for a new accessory and stores them in a six-slot
 * string array that the caller reads after the constructor returns. Choosing a .ase model fills
 * slots 4 and 5 with the folder path relative to the working directory and the file name, and also
 * suggests option and display names from the file name. OK checks that nothing is blank and that
 * neither the option name nor the derived type name already exists in Solution, and only then
 * fills slots 0 to 3 and closes. Cancel clears slots 0 and 1, so a null slot 0 means no accepted
 * entry.
 */
package com.dalmedex.icebox.icecore.kingmaker.utils.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;

/**
 * Dialog that gets the basic info for an accessory
 */
public class GeneralAccessoryInfoCreationDialog extends JDialog {

    /**
     * Slots: 0 option name, 1 display name, 2 layer name, 3 property editor category, 4 model
     * folder relative to the working directory, 5 model file name; every slot stays null until its
     * step runs.
     */
    private String[] details = new String[6];
    /**
     * Start folder for the file chooser; after a pick it becomes the relative folder of that
     * model, which the chooser resolves against the working directory.
     */
    private String lastChosenDirectoryPath = "resources";

    public GeneralAccessoryInfoCreationDialog(JFrame parent, String lastChosenDirectoryPath) {
        super(parent);

        this.lastChosenDirectoryPath = lastChosenDirectoryPath;

        // Because the dialog is made modal before setVisible, this call blocks until the dialog is
        // disposed, so getDetails is only meaningful once the constructor has returned.
        initAndShow();
    }


    public String[] getDetails() {
        return details;
    }


    public String getLastChosenDirectoryPath() {
        return lastChosenDirectoryPath;
    }


    private void initAndShow() {
        //Initialize the form panel
        JPanel formPanel = new JPanel(new GridBagLayout());

        JLabel filePickerLabel = new JLabel("ASE File (Must be inside ICE root or a subfolder of ICE root. SVG and DWG will assume same name and path):");
        JLabel selectedFileLabel = new JLabel("");
        JButton filePickerButton = new JButton("Choose file...");
        JLabel optionNameLabel = new JLabel("Option name (NameLikeThis)");
        JTextField optionNameEntry = new JTextField("TestOption", 15);
        JLabel itemNameLabel = new JLabel("Display name (Name Like This) This will be the tool tip");
        JTextField itemNameEntry = new JTextField("Test Item");
        JLabel layerNameLabel = new JLabel("Layer name (Name Like This)");
        JTextField layerNameEntry = new JTextField("Accessories");
        JLabel propertyEditorCategoryNameLabel = new JLabel("Property editor category name (Name Like This)");
        JTextField propertyEditorCategoryNameEntry = new JTextField("Accessories");

        //Initialize the buttons panel
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);

        //Set up the contraints for the form items
        GridBagConstraints cs = new GridBagConstraints();
        cs.anchor = GridBagConstraints.FIRST_LINE_START;
        cs.fill = GridBagConstraints.HORIZONTAL;
        cs.insets = new Insets(0, 2, 0, 2);
        cs.gridx = 0;
        cs.gridy = 0;
        cs.weightx = 0;
        cs.weighty = 0;
        formPanel.add(filePickerLabel, cs);
        // Row 0 uses three columns: label, button, then the chosen-file label, whose weightx of 1
        // makes it take any extra width.
        cs.gridx++;
        formPanel.add(filePickerButton, cs);
        cs.gridx++;
        cs.weightx = 1;
        formPanel.add(selectedFileLabel, cs);
        cs.gridy++;
        cs.gridx = 0;
        cs.weightx = 0;
        formPanel.add(optionNameLabel, cs);
        cs.gridx++;
        formPanel.add(optionNameEntry, cs);
        cs.gridy++;
        cs.gridx = 0;
        cs.weightx = 0;
        formPanel.add(itemNameLabel, cs);
        cs.gridx++;
        formPanel.add(itemNameEntry, cs);
        cs.gridy++;
        cs.gridx = 0;
        cs.weightx = 0;
        formPanel.add(layerNameLabel, cs);
        cs.gridx++;
        formPanel.add(layerNameEntry, cs);
        cs.gridy++;
        cs.gridx = 0;
        cs.weightx = 0;
        formPanel.add(propertyEditorCategoryNameLabel, cs);
        cs.gridx++;
        formPanel.add(propertyEditorCategoryNameEntry, cs);
        cs.gridy++;
        cs.gridx = 0;
        cs.weightx = 0;
        cs.anchor = GridBagConstraints.CENTER;
        // The buttons row spans all three columns and is centred; fill stays HORIZONTAL from the
        // rows above.
        cs.gridx = 0;
        cs.gridwidth = 3;
        formPanel.add(buttonsPanel, cs);

        //Set up the button actions
        filePickerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                JFileChooser fc = new JFileChooser(new File(lastChosenDirectoryPath));
                fc.setFileFilter(new FileFilter() {
                    public boolean accept(File file) {
                        //Always show the directory option
                        if (file.isDirectory()) {
                            return true;
                        }
                        //Only show files with ".ase" in the name
                        else {
                            // Matches ".ase" anywhere in the name, ignoring case, so "Chair.ASE"
                            // and "chair.ase.bak" are both listed.
                            if (file.getName().toLowerCase().contains(".ase")) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }

                    public String getDescription() {
                        return "ICE 3D Model file (ase)";
                    }

                });
                // The dialog's return code is not checked; the outcome is judged only from
                // getSelectedFile below.
                fc.showOpenDialog(GeneralAccessoryInfoCreationDialog.this);
                File selectedFile = fc.getSelectedFile();
                //Exit without info if no file was chosen
                if (selectedFile == null) {
                    //Do nothing
                } else {
                    String fileName = selectedFile.getName();
                    //Show an error message and exit without info if the file name contains spaces
                    if (fileName.contains(" ")) {
                        // The dialog stays open and slots 4 and 5 keep any earlier pick, so the
                        // user can choose again.
                        JOptionPane.showMessageDialog(GeneralAccessoryInfoCreationDialog.this, "This tool doesn't support models with spaces in the names");
                    } else {
                        //Get the path of the file in the repository (assumes it's within the repo already)
                        String iceRootPath = (new File("")).getAbsolutePath();
                        //Make the repo path the path relative to the repository root
                        String fileRepositoryPath = selectedFile.getParentFile().getAbsolutePath().replace(iceRootPath, "");
                        //A file directly in the root gets "." so the path stays relative to the root
                        fileRepositoryPath = fileRepositoryPath.isEmpty() ? "." : fileRepositoryPath.substring(1);
                        details[4] = fileRepositoryPath;
                        details[5] = fileName;
                        // Cuts at the first dot, e.g. "Oak_Chair.ase" gives "Oak_Chair", so the
                        // suggestions become "OakChair" and "Oak Chair".
                        String shortFileName = fileName.substring(0, fileName.indexOf(("."))); //Get the file name without the extension
                        //Suggest an option name by removing underscores
                        String suggestedOptionName = shortFileName.replace("_", "");
                        //Suggest an item name by replacing underscores with spaces
                        String suggestedItemName = shortFileName.replace("_", " ");
                        // Overwrites whatever the user had typed in these two fields.
                        optionNameEntry.setText(suggestedOptionName);
                        itemNameEntry.setText(suggestedItemName);

                        lastChosenDirectoryPath = fileRepositoryPath;
                        // Shown with a backslash separator whatever the platform.
                        selectedFileLabel.setText(fileRepositoryPath + "\\" + fileName);
                    }
                }
                //Refresh the dialog
                pack();
                repaint();
            }
        });

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                String optionName = optionNameEntry.getText();
                String itemName = itemNameEntry.getText();
                String layerName = layerNameEntry.getText();
                String proeAssignment = propertyEditorCategoryNameEntry.getText();

                //If any fields are blank, show an error message and don't process info
                if (optionName.trim().isEmpty() || itemName.trim().isEmpty() || layerName.trim().isEmpty() || proeAssignment.trim().isEmpty() || (details[4] == null || details[5] == null)) {
                    JOptionPane.showMessageDialog(GeneralAccessoryInfoCreationDialog.this, "All fields must be filled out with nothing blank");
                }
                //Check for duplicate option details
                else {
                    // The type name is the option name plus "_Type", e.g. "OakChair" gives
                    // "OakChair_Type"; both names must be free, and the option name is checked
                    // first.
                    String potentialTypeName = optionName + "_Type";
                    TypeObject potentialTypeObject = Solution.typeObjectByName(potentialTypeName);
                    Object potentialOptionObject = Solution.optionObjectByName(optionName);
                    if (potentialOptionObject != null) {
                        JOptionPane.showMessageDialog(GeneralAccessoryInfoCreationDialog.this, "The option name " + optionName + " already exists, pick something else for the option name");
                    } else if (potentialTypeObject != null) {
                        JOptionPane.showMessageDialog(GeneralAccessoryInfoCreationDialog.this, "The type name " + potentialTypeName + " already exists, pick something else for the option name");
                    } else {
                        // Slots 0 to 3 are written only here, just before closing, so a rejected
                        // attempt leaves them untouched and the dialog open.
                        details[0] = optionName;
                        details[1] = itemName;
                        details[2] = layerName;
                        details[3] = proeAssignment;
                        dispose();
                    }
                }
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Only slots 0 and 1 are cleared; slots 4 and 5 keep any model path already
                // chosen.
                details[0] = null;
                details[1] = null;
                dispose();
            }
        });

        setTitle("Enter General Information");
        setContentPane(formPanel);
        pack();
        setModal(true);
        // Centred on the application's main frame, not on the parent passed in.
        setLocationRelativeTo(IceBoxApp.getMainPanel().getMainFrame());
        setVisible(true);
    }

}
