/*
 * Second step: shows the AutoCAD versions reported by IceCadBootstrap in a multi-select list, with
 * versions that already have the plugin drawn disabled. Next hands the chosen versions to the
 * installer and advances. If nothing is chosen, it shows a message and stays on this step.
 */
package net.dalmedex.icecore.icecad.ice.plugininstall;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.lanmerex.IceApp;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.icecad.ice.IceCadBootstrap;
import net.dalmedex.icecore.icecad.ice.util.AutoCADVersion;

public class InstallDialogPanel2 extends AbstractInstallDialogPanel {
	
    private static final long serialVersionUID = -4190887920043114080L;
    
    private static final String HEADER_TEXT = "<html>AutoCAD versions:</html>";
	
    private static final String DESCRIPTION_TEXT = "<html>Please select the version(s) of AutoCAD that you would like ICE to be<br/>able to connect to.</html>";
	
    private static final String NONE_SELECTED_MSG = "You must select at least 1 version of AutoCAD";
    
    private JList cadInstallList;
    private JScrollPane cadInstallListScroller;
    private DefaultListModel model;
    
    /**
     * Holds the versions in the same order as the list model, so a selected list index maps
     * straight to its version here.
     */
    private List<AutoCADVersion> installOptions;
	
    public InstallDialogPanel2(InstallProcessDialog installDialog) {
        super(installDialog, true, true, false, false);
    }

    private void refreshInstallOptions() {
        // The versions are copied into a new list, so later changes to the bootstrap's collection
        // cannot shift indices away from the model's.
        installOptions = new ArrayList<AutoCADVersion>(IceCadBootstrap.getInstance().getAutoCADInstalledVersions());
        
        model = new DefaultListModel();
        
        for (AutoCADVersion cad : installOptions) {
        	model.addElement(cad);
        }
    }

    @Override
    protected void initComponents() {
    	// The base components are built first, then the list. This all runs inside the base
    	// constructor, so these fields must keep having no initializers.
    	super.initComponents();
    	
        refreshInstallOptions();
        
        cadInstallList = new JList(model);
        cadInstallList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        cadInstallList.setLayoutOrientation(JList.VERTICAL);
        cadInstallList.setVisibleRowCount(-1);
        
        // Versions the installer reports as already having the plugin are drawn disabled.
        cadInstallList.setCellRenderer(new AutoCADVersionCellRenderer(getInstallDialog().getInstaller().getPluginInstalledIn(), null));
        
        cadInstallListScroller = new JScrollPane(cadInstallList);
        cadInstallListScroller.setPreferredSize(new Dimension(300, 100));
    }

    @Override
    protected int addAdditional(GridBagConstraints gridBagConstraints) {
        // The list goes at row 5, and returning 5 puts the buttons at row 7.
        gridBagConstraints.gridy = 5;
        add(cadInstallListScroller, gridBagConstraints);
        return 5;
    }

    @Override
    protected void nextClicked() {
        int[] indices = cadInstallList.getSelectedIndices();
        // Selected indices come back in ascending order, so toInstallInto follows list order. For
        // example, selecting rows 0 and 2 gives a two-element array holding the first and third
        // versions.
        if (indices.length > 0) {
            AutoCADVersion[] toInstallInto = new AutoCADVersion[indices.length];
            int i = 0;
            for (int index : indices) {
                toInstallInto[i] = installOptions.get(index);
                i++;
            }
            getInstallDialog().getInstaller().setToInstallInto(toInstallInto);
            super.nextClicked();
        } else {
            IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), NONE_SELECTED_MSG);
        }
    }
    
    @Override
    protected String getHeaderText() {
        return HEADER_TEXT;
    }

    @Override
    protected String getDescriptionText() {
        return DESCRIPTION_TEXT;
    }
}
