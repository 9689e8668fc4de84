/*
 * Lets the user browse, create and save type objects from the world's registered types, inside a
 * DataEditor window. The constructor makes the first type in sorted order current, sorts its
 * possible options, and builds a tab with a type selector over that type's editor GUI. Picking a
 * type or pressing Create replaces the shared type field and asks the DataEditor to refresh, which
 * rebuilds the tab. Create sets createCalled, and Save passes it to the type so it can tell a new
 * type from an existing one.
 */
package net.lanmerex.icelib.ui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;

public class PnlTypeObjects extends JPanel implements Editor {

    TypeObject type;
    /**
     * Sorted once at construction; the elements must be mutually Comparable for Arrays.sort.
     */
    Object[] worldTypes;

    /**
     * True from Create until a save succeeds.
     */
    boolean createCalled = false;

    JButton
            cmdCreate = new JButton("Create") {
                public Insets getInsets() {
                    return new Insets(10, 20, 10, 20);
                }

            },
            cmdSave = new JButton(" Save ") {
                public Insets getInsets() {
                    return new Insets(10, 20, 10, 20);
                }

            },
            cmdCancel = new JButton("Cancel") {
                public Insets getInsets() {
                    return new Insets(10, 20, 10, 20);
                }

            },
            cmdDelete = new JButton("Delete") {
                public Insets getInsets() {
                    return new Insets(10, 20, 10, 20);
                }

            };

    JPanel pnlTypes;
    JComboBox cboTypes;

    DataEditor dataEditor;

    public PnlTypeObjects(DataEditor dataEditor) {
        this.dataEditor = dataEditor;

        worldTypes = Solution.getWorldTypes().values().toArray();
        Arrays.sort(worldTypes);
        // Needs at least one registered type, because an empty map makes index 0 throw.
        type = (TypeObject) worldTypes[0];
        // A null comparator sorts the option vector by natural order, so its elements must be
        // Comparable.
        type.getPossibleOptionVector().sort(null);

        pnlTypes = createTypesTab();

        setLayout(new BorderLayout());
        add(pnlTypes, BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);
    }

    public JPanel createTypesTab() {

        // Fetched again on each rebuild, so a newly saved type appears in the selector.
        Object[] typeItems = Solution.getWorldTypes().values().toArray();
        Arrays.sort(typeItems);

        JPanel pnlTypesTab = new JPanel();

        JLabel lblCurrentType = new JLabel("Current Type : ");
        cboTypes = new JComboBox(typeItems);
        // Each rebuild enables the new selector, so a refresh after a successful save unlocks it
        // again.
        cboTypes.setEnabled(true);
        // Done before the listener is attached so the initial selection does not fire a refresh.
        cboTypes.setSelectedItem(type);
        cboTypes.addItemListener(new JComboSelectionListener());

        JPanel pnlSelector = new JPanel();
        pnlSelector.add(lblCurrentType);
        pnlSelector.add(cboTypes);

        pnlTypesTab.setLayout(new BorderLayout());
        pnlTypesTab.add(pnlSelector, BorderLayout.NORTH);
        try {
            pnlTypesTab.add(type.getDataEditorGUI(), BorderLayout.CENTER);
        } catch (NullPointerException npe) {
            // there is no type
        }

        return pnlTypesTab;
    }

    public JComponent createButtonPanel() {

        JPanel pnlTemp = new JPanel() {
            public Insets getInsets() {
                return new Insets(10, 50, 10, 50);
            }
        };

        cmdCreate.addActionListener(new ButtonListener());
        cmdCreate.setBorder(BorderFactory.createRaisedBevelBorder());
        cmdSave.addActionListener(new ButtonListener());
        cmdSave.setBorder(BorderFactory.createRaisedBevelBorder());
        cmdCancel.addActionListener(new ButtonListener());
        cmdCancel.setBorder(BorderFactory.createRaisedBevelBorder());
        cmdDelete.addActionListener(new ButtonListener());
        cmdDelete.setBorder(BorderFactory.createRaisedBevelBorder());

        pnlTemp.add(cmdCreate);
        pnlTemp.add(new JLabel());
        pnlTemp.add(cmdSave);
        pnlTemp.add(new JLabel());
        pnlTemp.add(cmdCancel);

        return pnlTemp;
    }

    public void refresh() {
        remove(pnlTypes);
        // The rebuilt tab is added without a constraint, which BorderLayout puts in CENTER where
        // the old one sat.
        pnlTypes = createTypesTab();
        add(pnlTypes);
    }

    /**
     * Does the same rebuild as refresh.
     */
    public void refresh2() {
        remove(pnlTypes);
        pnlTypes = createTypesTab();
        add(pnlTypes);
    }

    class JComboSelectionListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // Reacts only to the SELECTED event on the current combo, so one change gives one
            // refresh.
            if (e.getSource() == cboTypes && e.getStateChange() == ItemEvent.SELECTED)
            {
                type = (TypeObject)cboTypes.getSelectedItem();
                dataEditor.refresh();
            }
        }
    }

    class ButtonListener implements ActionListener
    {
        public void actionPerformed (ActionEvent e)
        {
            if ( e.getSource() == cmdCreate )
            {
                // A new type with an empty name and no possible options, holding its entity class;
                // if that class cannot be loaded, the error is printed and the type is used
                // anyway.
                type = new TypeObject("");
                type.setPossibleOptions(new OptionObject[] {}, new Vector<Float>());
                try {
                    type.setEntityClass(Class.forName("net.lanmerex.icelib.main.DesignEntity"));
                } catch (ClassNotFoundException ex) {
                    System.err.println("[PnlTypeObjects:ButtonListener] Class not found exception");
                }
                dataEditor.refresh();

                // Disabled after the refresh because the rebuilt combo comes back enabled.
                cboTypes.setEnabled(false);
                createCalled = true;
            }

            else if ( e.getSource() == cmdSave )
            {
                // When saveFromGui returns false, createCalled stays set so the next Save still
                // treats the type as new.
                if (type.saveFromGui(createCalled)) {
                    createCalled = false;
                    dataEditor.refresh();
                }
            }

            else if ( e.getSource() == cmdCancel )
            {
                dataEditor.dispose();
                return;
            }

            else if ( e.getSource() == cmdDelete )
            {
            }
        }
    }
}
