/*
 * Third step: lets the user confirm or change the plugin install directory. The path sits in an
 * editable text field that starts with a default under Program Files, and a Change button opens a
 * directory chooser. Next accepts the path only if it can be created, or already exists and is
 * readable and writable. It then stores the path on the installer and advances; otherwise it shows
 * a message and stays. Back and Cancel keep the base behaviour.
 */
package net.dalmedex.icecore.icecad.ice.plugininstall;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.IceApp;
import net.lanmerex.utilities.IceOptionPane;

public class InstallDialogPanel3 extends AbstractInstallDialogPanel {
	
    private static final long serialVersionUID = -8378244128839052902L;
    
    private static final String HEADER_TEXT = "<html>Installation directory:</html>";
	
    private static final String DESCRIPTION_TEXT = "<html>Please confirm the destination to install the ICEcad plugin.</html>";
	
    private static final String FILE_CHOOSER_TITLE = "Please choose installation directory";
    
    private static final String DEFAULT_DESTINATION = "C:\\Program Files\\Autodesk\\ApplicationPlugins\\ICEcadPlugin";
    
    private static final String INVALID_DIR_MSG = "ICE does not have sufficient access to the directory chosen. Please choose a different directory.";
	
    /**
     * The field is editable, so the user may type a path directly, and Next checks whatever text
     * it holds.
     */
    private JTextField destinationLabel;
    private JButton selectDestinationButton;
    
    private JPanel destinationPanel;
	
    public InstallDialogPanel3(InstallProcessDialog installDialog) {
        super(installDialog, true, true, true, false);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        
        destinationLabel = new JTextField(DEFAULT_DESTINATION, 25);
        
        selectDestinationButton = new JButton("Change...");
        selectDestinationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chooseDestination();
            }
        });
        
        destinationPanel = new JPanel();
        destinationPanel.setBackground(BACKGROUND_COLOR);
        destinationPanel.add(destinationLabel);
        destinationPanel.add(selectDestinationButton);
    }

    @Override
    public int addAdditional(GridBagConstraints gridBagConstraints) {
        gridBagConstraints.gridy = 5;
        
        add(destinationPanel, gridBagConstraints);
        
        return 5;
    }
    
    private void chooseDestination() {
        String workDir = destinationLabel.getText();
        // The chooser starts at the current path if it exists, and at the root of C: otherwise.
        if (!new File(workDir).exists()) {
            workDir = "C:\\";
        }
        JFileChooser chooser = new JFileChooser(workDir); 
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(FILE_CHOOSER_TITLE);
        // The chooser shows directories only, with no all-files filter. Cancelling it leaves the
        // field unchanged.
        chooser.setAcceptAllFileFilterUsed(false);

        if (chooser.showOpenDialog(IceApp.getAAppFrame()) == JFileChooser.APPROVE_OPTION) {
            String destLoc = chooser.getSelectedFile().getAbsolutePath();
            destinationLabel.setText(destLoc);
        }
    }
    
    @Override
    protected void nextClicked() {
        if (hasAccess(destinationLabel.getText())) {
            getInstallDialog().getInstaller().setInstallDir(destinationLabel.getText());
            super.nextClicked();
        } else {
            IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), INVALID_DIR_MSG);
        }
    }

    private boolean hasAccess(String strFile) {
        File file = new File(strFile);
    
        // mkdirs returns true only when it created the directory, which proves write access. For a
        // directory that already exists it returns false, and then the read and write checks
        // decide. The directory stays created even if the user goes Back afterwards.
        boolean hasAccess = file.mkdirs();
        if (!hasAccess) {
          hasAccess = file.canRead() && file.canWrite();
        }
        return hasAccess;
    }
    
    @Override
    protected String getHeaderText() {
        return DESCRIPTION_TEXT;
    }

    @Override
    protected String getDescriptionText() {
        return HEADER_TEXT;
    }
}
