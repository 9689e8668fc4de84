/*
 * Lets the user pick, retype, create and save attribute proxies from the world's registered set,
 * inside a DataEditor window. The constructor takes the first proxy in sorted order as the current
 * one, and the tab-building method builds a proxy selector, a format selector and that proxy's own
 * editor GUI from it. The combo listeners and the Create button replace the shared proxy field and
 * then ask the DataEditor to refresh, which is how the view is rebuilt. Create sets createCalled
 * and locks the proxy selector. A successful Save passes that flag to the proxy, then clears it
 * and unlocks the selector.
 */
package net.lanmerex.icelib.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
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

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.BooleanAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.FloatAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.IntegerAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.StringAttributeProxy;

public class PnlAttributeProxyObjects extends JPanel implements Editor {

    /**
     * The proxy being edited; every listener reads and replaces it, and each rebuild renders from
     * it.
     */
    AttributeProxy proxy;
    /**
     * Sorted snapshot of the world proxies taken at construction; Arrays.sort needs the elements
     * to be mutually Comparable.
     */
    Object[] worldAttributeProxy;

    /**
     * True between Create and a successful Save, and passed to saveFromGui so the proxy knows it
     * is new.
     */
    boolean createCalled = false;

    JComponent pnlAttributeGUI;

    JButton
            cmdCreate = new JButton("Create") {
                // Same padding for each of the four buttons, giving them a uniform larger size.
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

    JPanel pnlAttributeProxies;
    JComboBox cboAttributeProxies;

    DataEditor dataEditor;

    public PnlAttributeProxyObjects(DataEditor dataEditor) {
        this.dataEditor = dataEditor;

        worldAttributeProxy = Solution.getWorldAttributeProxy().values().toArray();
        Arrays.sort(worldAttributeProxy);
        // Needs at least one registered proxy, since an empty map makes index 0 throw.
        proxy = (AttributeProxy) worldAttributeProxy[0];

        initAttributesTab();

        setLayout(new BorderLayout());
        add(pnlAttributeProxies, BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);
    }

    public void initAttributesTab() {

        // Re-read on each rebuild, so proxies added by a save show up in the new combo.
        Object[] proxyItems = Solution.getWorldAttributeProxy().values().toArray();
        Arrays.sort(proxyItems);

        pnlAttributeProxies = new JPanel();
        JLabel lblCurrentAttrProxy = new JLabel("Current Attribute Proxy : ");
        cboAttributeProxies = new JComboBox (proxyItems);
        // A rebuild keeps the selector locked while a create is pending.
        cboAttributeProxies.setEnabled(!createCalled);
        // Selected before the listener is attached, so this programmatic selection fires no event
        // and cannot start another refresh.
        cboAttributeProxies.setSelectedItem(proxy);
        cboAttributeProxies.addItemListener(new JComboSelectionListener());

        JPanel pnlSelector = new JPanel();
        // Two rows of label and combo: the proxy selector, then the format selector added below.
        pnlSelector.setLayout(new GridLayout(2,2));
        pnlSelector.add(lblCurrentAttrProxy);
        pnlSelector.add(cboAttributeProxies);

        /*============================================ SETUP FORMAT OPTION =========================================================*/
        Object[] comboTitle = new Object[]{"Boolean", "Float", "Integer", "Option", "String"};

        pnlSelector.add(new JLabel("Current Format"));
        JComboBox cboTemp = new JComboBox(comboTitle);
        String currentClass = proxy.getAttributeClass().getName();
        // Cuts the class name from after its last dot to its last capital A; a name ending in
        // ".FloatAttribute" gives "Float", which matches one of the combo titles.
        currentClass = currentClass.substring(currentClass.lastIndexOf(".")+1, currentClass.lastIndexOf("A"));
        cboTemp.setSelectedItem(currentClass);
        // Attached after setSelectedItem for the same reason as the proxy combo: the initial
        // selection must not trigger a retype.
        cboTemp.addItemListener(new JComboSelectionListener2());
        pnlSelector.add(cboTemp);

        pnlAttributeProxies.setLayout(new BorderLayout());
        pnlAttributeProxies.add(pnlSelector, BorderLayout.NORTH);
        // The proxy builds its own editor and gets this panel as owner.
        pnlAttributeGUI = proxy.getDataEditorGUI(this);
        pnlAttributeProxies.add(pnlAttributeGUI, BorderLayout.CENTER);
    }

    public JComponent createFormatPanel() {
        JPanel pnlFormat = new JPanel();
        pnlFormat.setLayout(new GridLayout(1,2));
        pnlFormat.setBorder(BorderFactory.createTitledBorder("Set Format"));

        Object[] comboTitle = new Object[]{"Boolean", "Float", "Integer", "Option", "String"};

        pnlFormat.add(new JLabel("Current Format"));
        JComboBox cboTemp = new JComboBox(comboTitle);
        String currentClass = proxy.getAttributeClass().getName();
        currentClass = currentClass.substring(currentClass.lastIndexOf(".")+1, currentClass.lastIndexOf("A"));
        cboTemp.setSelectedItem(currentClass);
        cboTemp.addItemListener(new JComboSelectionListener2());
        pnlFormat.add(cboTemp);

        return pnlFormat;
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
        remove(pnlAttributeProxies);
        initAttributesTab();
        // Without a constraint a BorderLayout places the rebuilt panel in CENTER, where the old
        // one was.
        add(pnlAttributeProxies);
    }

    public void refresh2() {
        System.out.println("in refresh2");
        removeAll();
    }

    public AttributeProxy getProxy() {
        return proxy;
    }

    public void setProxy(AttributeProxy proxy) {
        // Only the field is set here; the view is rebuilt through the DataEditor's refresh2.
        System.out.println("trying to set proxy to " + proxy.getKey());
        this.proxy = proxy;
        dataEditor.refresh2();
    }

    /**
     * Replaces the current proxy with a blank proxy of the format chosen in the format combo,
     * keeping its key, prompt and editable setting.
     */
    class JComboSelectionListener2 implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            if ( e.getStateChange() == ItemEvent.SELECTED)
            {
                // Starting and then stopping an edit on cell (0,1) commits any value still being
                // typed in the table before the table getters below are read.
                proxy.getAttTable().editCellAt(0,1);
                proxy.getAttTable().getCellEditor().stopCellEditing();

                JComboBox cbTemp = (JComboBox) e.getSource();

                String key = proxy.getTableKey();
                String prompt = proxy.getTablePrompt();
                int editable = proxy.getTableEditable();
                // The result is not used.
                proxy.getTableAttType();

                String newValue = "" + cbTemp.getSelectedItem();
                String className = proxy.getAttributeClass().getName();
                className = className.substring(className.lastIndexOf(".")+1, className.lastIndexOf("A"));
                boolean visible = true;

                // Picking the format the proxy already has leaves it untouched; otherwise the
                // fields not carried over start at 0f, 0f and "", and an Option proxy starts with
                // no values and a blank default.
                if (!className.equals(newValue)){
                    if (newValue.equalsIgnoreCase("String")){
                        proxy = new StringAttributeProxy(key, prompt,editable, visible, 0f, 0f, "");
                    }else if (newValue.equalsIgnoreCase("Boolean")){
                        proxy = new BooleanAttributeProxy(key, prompt,editable, visible, 0f, 0f, "");
                    }else if (newValue.equalsIgnoreCase("Float")){
                        proxy = new FloatAttributeProxy(key, prompt,editable, visible, 0f, 0f, "");
                    }else if (newValue.equalsIgnoreCase("Integer")){
                        proxy = new IntegerAttributeProxy(key, prompt,editable, visible, 0f, 0f, "");
                    }else if (newValue.equalsIgnoreCase("Option")){
                        proxy = new OptionAttributeProxy(key, prompt,editable, visible, false, new Vector<OptionProxyValue>(), new OptionProxyValue("", null));
                    }

                    System.out.println("proxy changed to " + proxy.getKey());
                    dataEditor.refresh();
                }
            }
        }
    }

    class JComboSelectionListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // Only a selection (not the matching deselection event) on the current combo swaps the
            // proxy, so each change causes one refresh.
            if (e.getSource() == cboAttributeProxies && e.getStateChange() == ItemEvent.SELECTED)
            {
                proxy = (AttributeProxy)cboAttributeProxies.getSelectedItem();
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
                // A blank Boolean proxy with empty key and prompt and editable 1 becomes the
                // working proxy until it is saved.
                proxy = new BooleanAttributeProxy("", "", 1, true, 0, 0, "");
                dataEditor.refresh();

                cboAttributeProxies.setEnabled(false);
                // Set after the refresh, so the combo that refresh built was still enabled; the
                // explicit disable covers it, and later rebuilds read the flag.
                createCalled = true;
                cboAttributeProxies.setEnabled(false);
            }

            else if ( e.getSource() == cmdSave )
            {
                // A false result keeps the create state and the locked selector, so the user can
                // correct the input and save again.
                if (proxy.saveFromGui(createCalled)) {
                    createCalled = false;
                    cboAttributeProxies.setEnabled(true);
                    dataEditor.refresh();
                }
            }

            else if ( e.getSource() == cmdCancel )
            {
                // Closes the whole editor window without saving.
                dataEditor.dispose();
                return;
            }

            else if ( e.getSource() == cmdDelete )
            {
            }
        }
    }
}
