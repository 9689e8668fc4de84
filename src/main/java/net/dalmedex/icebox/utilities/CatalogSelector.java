/*
 * Builds and shows a dialog listing the solution's catalogs on the left and, on the right, the
 * selected catalog's manufacturer, product and version dates. The constructor runs the UI setup on
 * the event dispatch thread, then fills the catalog list from a background thread. Selecting a
 * catalog updates the labels and starts another thread that gathers version dates, which are
 * handed back to the event thread and dropped if the selection has changed meanwhile. An optional
 * Action receives "Catalog Selected" from its button and "Closed" when the user closes the window,
 * and callers read the choice through getSelectedCatalog.
 */
package net.dalmedex.icebox.utilities;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogManager;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IceDialog;

public class CatalogSelector {
    
    private IceDialog dialog;
    private JList catalogs;
    private DefaultListModel catalogModel;

    private JLabel manufacturerName;
    private JLabel productName;
    private JList versions;
    private DefaultListModel versionModel;
    private JButton actionButton;

    public CatalogSelector() {
        // With no action there is no button and no close callback.
        this(null, null);
    }
    
    public CatalogSelector(final Window parent, final Action action) {
        Runnable run = new Runnable() {
            public void run() {
                init(parent, action);
                // The catalog thread is started only after init so that catalogModel and catalogs
                // already exist when it runs.
                new Thread("Catalog.Manager") {
                    @Override
                    public void run() {
                        addCatalogs();
                    }
                }.start();
            }
        };
        if(EventQueue.isDispatchThread()) {
            run.run();
        } else {
            SwingUtilities.invokeLater(run);
        }
    }
    
    /**
     * The parent's type decides which IceDialog constructor is used; any other Window type, or
     * null, yields a dialog with no owner.
     */
    private final void init(Window parent, final Action action) {
        //STEP 1.  Make the Dialog Box
        if (parent == null) {
            dialog = new IceDialog();
        } else if (parent instanceof JFrame) {
            dialog = new IceDialog((JFrame) parent);
        } else if (parent instanceof IceDialog) {
            dialog = new IceDialog((IceDialog) parent);
        } else {
            dialog = new IceDialog();
        }
        dialog.setTitle("Catalog Manager");
        dialog.addWindowListener(new WindowListener() {
            public void windowActivated(WindowEvent e) { }
            public void windowClosed(WindowEvent e) { }
            // The action is notified on the user's close request, before DISPOSE_ON_CLOSE disposes
            // the dialog; hiding it through destroy does not raise this event.
            public void windowClosing(WindowEvent e) {
                if(action != null) {
                    action.actionPerformed(new ActionEvent(CatalogSelector.this, ActionEvent.ACTION_FIRST, "Closed"));
                }
            }
            public void windowDeactivated(WindowEvent e) { }
            public void windowDeiconified(WindowEvent e) { }
            public void windowIconified(WindowEvent e) { }
            public void windowOpened(WindowEvent e) { }
        });
        dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        //STEP 2.  Build the Main Panel and it's Split Pane
        GridBagConstraints gbc = new GridBagConstraints();
        dialog.getContentPane().setLayout(new GridBagLayout());
        
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // The left catalog list starts 325 pixels wide, with a 3 pixel divider.
        splitPane.setDividerLocation(325);
        splitPane.setDividerSize(3);
        
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 5;
        gbc.gridheight = 10;
        // Full weights and BOTH fill make the split pane take all of the dialog's content area.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        
        //STEP 3.  Create the Left Panel 
        catalogModel = new DefaultListModel();
        catalogs = new JList(catalogModel);
        catalogs.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Update Catalog Names 
                Catalog c = (Catalog)catalogs.getSelectedValue();
                // The selection can be empty, for example while the model is cleared, so nothing
                // is updated then.
                if(c == null) {
                    return;
                }
                manufacturerName.setText("Manufacturer: "+c.getManufacturerName()+" ("+c.getManufacturerCode()+")");
                productName.setText("Product: "+c.getProductName() +" ("+c.getProduceCode()+")");
                // Version dates are fetched off the event thread; addVersions hands its results
                // back with invokeLater.
                new Thread("Catalog.Manager") {
                    @Override
                    public void run() {
                        addVersions();
                    }
                }.start();
            }
        });
        splitPane.add(new JScrollPane(catalogs), JSplitPane.LEFT);
        
        //STEP 4.  Create the Right Panel
        JPanel dataPanel = new JPanel();
        dataPanel.setBackground(Color.white);
        GridBagConstraints dgbc = new GridBagConstraints(); 
        dataPanel.setLayout(new GridBagLayout());
        
            // Manufacturer Section
        manufacturerName = new JLabel("Manufacturer: ");
        dgbc.gridy = 0;
        dgbc.gridx = 0;
        dgbc.anchor = GridBagConstraints.NORTHWEST;
        dgbc.fill = GridBagConstraints.NONE;
        dgbc.gridwidth = 2;
        dgbc.gridheight = 1;
        dgbc.weightx = 0.0;
        dgbc.weighty = 0.0;
        dataPanel.add(manufacturerName, dgbc);
        
            // Product Model Information
        productName = new JLabel("Product: ");
        dgbc.gridy = 1;
        dataPanel.add(productName, dgbc);
        
            // Empty Label
        dgbc.gridy = 2;
        // This empty label takes a small share of spare vertical space between the labels and the
        // version list.
        dgbc.weightx = .1;
        dgbc.weighty = .1;
        dataPanel.add(new JLabel(""), dgbc);
            
            // Versions Needs a Label and a List of Data
        dgbc.gridy = 3;
        dgbc.weightx = 0.0;
        dgbc.weighty = 0.0;
        dataPanel.add(new JLabel("Versions:"), dgbc);
        versionModel = new DefaultListModel();
        versions = new JList(versionModel);
        versions.setBorder(new LineBorder(Color.black));
        dgbc.gridy = 4;
        dgbc.fill = GridBagConstraints.BOTH;
        dgbc.gridwidth = 5;
        dgbc.gridheight = 5;
        dgbc.weightx = 1.0;
        // The version list gets full weight, so it takes most of the remaining space in the right
        // panel.
        dgbc.weighty = 1.0;
        dataPanel.add(new JScrollPane(versions), dgbc);
        
        if(action != null) {
            // The button text comes from the action's "Name" value, the key that Action.NAME
            // refers to.
            actionButton = new JButton((String)action.getValue("Name"));
            actionButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The event source is this selector, so the action can call getSelectedCatalog
                    // to read the choice.
                    action.actionPerformed(new ActionEvent(CatalogSelector.this, ActionEvent.ACTION_FIRST, "Catalog Selected"));
                }
            });
            dgbc.gridy = 9;
            dgbc.gridx = 0;
            dgbc.anchor = GridBagConstraints.NORTHWEST;
            dgbc.fill = GridBagConstraints.NONE;
            dgbc.gridwidth = 2;
            dgbc.gridheight = 1;
            dgbc.weightx = 0.0;
            dgbc.weighty = 0.0;
            dataPanel.add(actionButton, dgbc);
        }
        
        splitPane.add(dataPanel, JSplitPane.RIGHT);
        
        dialog.getContentPane().add(splitPane, gbc);
        dialog.setSize(1000, 650);
        dialog.setVisible(true);
    }
    
    /**
     * Runs on a worker thread: collects formatted version dates for the selected catalog and the
     * index of the one equal to the catalog's current version.
     */
    private final void addVersions(){
        final Catalog c = (Catalog)catalogs.getSelectedValue();
        if(c == null) {
            return;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMMM dd, yyyy");
        final List<String> names = new ArrayList<String>();
        int select = -1;
        int index = 0;
        for(Date d : CatalogManager.getCatalogVersions(c)) {
            // If several dates equal the current version the last one wins; for versions d0, d1,
            // d2 with current d1, select becomes 1, and with no match it stays -1.
            if(c.getVersion().equals(d)) {
                select = index;
            }
            names.add(dateFormat.format(d));
            index++;
        }
        final int selectIndex = select;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The identity check discards stale results when the user picked another catalog
                // while the dates were being gathered.
                if(catalogs.getSelectedValue() != c) {
                    return;
                }
                versionModel.clear();
                for(String name : names) {
                    versionModel.addElement(name);
                }
                // This posts another runnable, so the selection is applied after the model has
                // been refilled.
                updateVersionList(selectIndex);
            }
        });
    }
    
    private final void addCatalogs() {
        catalogModel.clear();
        for(Catalog c : Solution.getCatalogs().values()){
            catalogModel.addElement(c);
        }
        updateCatalogList();
    }
    
    private final void updateCatalogList() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                catalogs.setModel(catalogModel);
                // Selecting the first catalog fires the selection listener, which loads that
                // catalog's versions.
                if(catalogModel.size() > 0) {
                    catalogs.setSelectedIndex(0);
                }
            }
        });
    }
    
    private final void updateVersionList(final int selectIndex) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                versions.setModel(versionModel);
                // An index of -1 means no date matched the current version, so the first entry is
                // selected instead if the list is not empty.
                if(selectIndex != -1){
                    versions.setSelectedIndex(selectIndex);
                }else if(versionModel.size() > 0) {
                    versions.setSelectedIndex(0);
                }
            }
        });
    }
    
    /**
     * Returns null when nothing is selected.
     */
    public Catalog getSelectedCatalog() {
        Object choice = catalogs.getSelectedValue();
        if(choice instanceof Catalog){
            return (Catalog)choice;
        }
        return null;
    }
    
    public void destroy() {
        // Only hides the dialog; the close action is not fired.
        dialog.setVisible(false);
    }
}
