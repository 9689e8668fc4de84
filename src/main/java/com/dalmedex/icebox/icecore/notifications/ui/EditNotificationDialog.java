/*
 * A Swing dialog for editing one authored notification. It shows a read-only ID, a name, a
 * catalog, a warning level, an author description, and a logic expression that can only be changed
 * through a separate expression dialog. It also holds a list of class, type and option references.
 * Both public constructors chain to the private one, which builds the listeners and widgets, and
 * then fill the fields from either a notification data wrapper or a copied String array. Each
 * change to the reference list goes through addListItem, which drops duplicates, and then
 * updateListData, which sorts and replaces the model. save() reads every field back, updates the
 * shared WarningDefinitionLibrary and persists the result; it runs from the Save button, or on
 * window close if the user answers Yes.
 */
package com.dalmedex.icebox.icecore.notifications.ui;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.notifications.AuthoredNotificationReference;
import com.dalmedex.icebox.icecore.notifications.AuthoredNotificationUtilities;
import com.dalmedex.icebox.icecore.notifications.IceAuthoredNotification;
import com.dalmedex.icebox.icecore.notifications.IceAuthoredNotificationDataWrapper;
import com.dalmedex.icebox.icecore.variables.ui.CreateExpressionDialog;
import com.dalmedex.icebox.icecore.variables.ui.ReferenceVariableUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.underwood.WarningDefinitionLibrary;

public class EditNotificationDialog extends JDialog
{
    private JLabel idLabel;
    private JTextField idField;
    private JLabel nameLabel;
    private JTextField nameField;
    private JLabel catalogLabel;
    /**
     * Items come from the catalogNames strings, which is why save can cast the selected item back
     * to String.
     */
    private JComboBox<Object> catalogOptions;
    private JLabel descLabel;
    private JTextField descField;
    private JLabel warningLevelLabel;
    private JComboBox<Object> warningLevelOptions;
    private JLabel expressionLabel;
    private JScrollPane expressionScroll;
    private JTextArea expressionField;
    private JButton editExpressionButton;
    private JLabel refLabel;
    /**
     * Its model is replaced as a whole on every add or remove by setListData, never edited in
     * place. save reads the current model to collect the references.
     */
    private JList<RefTypeWrapper> referenceList;
    private JButton addClassReferenceButton;
    private JButton addTypeReferenceButton;
    private JButton addOptionReferenceButton;
    private JButton removeReferenceButton;
    private JButton saveButton;
    private JButton cancelButton;

    /**
     * Leaves every field empty; pack runs last so the sizes of the widgets built by init are
     * known. With DISPOSE_ON_CLOSE, the dialog is disposed after the windowClosing listener
     * returns, whatever the user answered there.
     */
    private EditNotificationDialog(JDialog owner, List<String> catalogDisplays, List<String> warningLevels,
            List<String> catalogNames)
    {
        super(owner);

        this.setTitle("Edit Notification");
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.buildWindowListener();
        this.init(warningLevels, catalogNames);
        this.pack();
    }

    /**
     * refreshFields must come after the chained constructor, because it writes into components
     * that init creates.
     */
    public EditNotificationDialog(JDialog owner, List<String> catalogDisplays, List<String> warningLevels,
            List<String> catalogNames, IceAuthoredNotificationDataWrapper toEdit)
    {
        this(owner, catalogDisplays, warningLevels, catalogNames);
        this.refreshFields(toEdit);
    }

    /**
     * toCopy needs at least five elements, read by index as 0 ID, 1 name, 2 warning level string,
     * 3 catalog name, 4 description. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public EditNotificationDialog(JDialog owner, List<String> catalogDisplays, List<String> warningLevels,
            List<String> catalogNames, String[] toCopy)
    {
        this(owner, catalogDisplays, warningLevels, catalogNames);
        this.refreshFields(toCopy);
    }

    /**
     * The reference list stays empty and the expression is reset to "true", so only the header
     * fields carry over from the copied entry.
     */
    private void refreshFields(String[] toCopy)
    {
        this.idField.setText(toCopy[0]);
        this.nameField.setText(toCopy[1]);
        // The combo boxes are not editable, so a string that is not one of their items leaves the
        // current selection unchanged (the first item after init).
        this.warningLevelOptions.setSelectedItem(toCopy[2]);
        this.catalogOptions.setSelectedItem(toCopy[3]);
        this.descField.setText(toCopy[4]);
        this.expressionField.setText("true");
    }

    private void refreshFields(IceAuthoredNotificationDataWrapper toEdit)
    {
        IceAuthoredNotification authoredNotification = toEdit.getNotification();

        // The warning number is written as decimal text into the disabled ID field, and save
        // parses it back with Integer.parseInt.
        this.idField.setText(Integer.toString(authoredNotification.getWarningNumber()));
        this.nameField.setText(authoredNotification.getName());
        // Matching is by the level's string, so it must equal one of the warningLevels entries
        // passed to the constructor.
        this.warningLevelOptions.setSelectedItem(authoredNotification.getWarningLevel().getLevelString());
        this.catalogOptions.setSelectedItem(authoredNotification.getCatalogDefinedIn());
        this.descField.setText(authoredNotification.getAuthorDescription());
        this.expressionField.setText(authoredNotification.getLogicExpression());

        List<RefTypeWrapper> dataToAdd = new ArrayList<>();

        // The class, type and option references are gathered in that order into one list.
        // addListItem skips any kind-and-name pair already present, and updateListData then sorts
        // the list, so the gathering order does not affect the display.
        addListItem(toEdit.getClassReferences(), dataToAdd, AuthoredNotificationReference.CLASS);
        addListItem(toEdit.getTypeReferences(), dataToAdd, AuthoredNotificationReference.TYPE);
        addListItem(toEdit.getOptionReferences(), dataToAdd, AuthoredNotificationReference.OPTION);

        updateListData(dataToAdd);
    }

    private void init(List<String> warningLevels, List<String> catalogNames)
    {
        Font f = new Font("Courier", Font.PLAIN, 13);
        Font bold = new Font("Courier", Font.BOLD, 13);

        this.idLabel = new JLabel("ID:");
        this.idField = new JTextField(5);
        // Disabled so the ID cannot be edited, yet save still parses its text as the
        // notification's number.
        this.idField.setEnabled(false);

        this.nameLabel = new JLabel("Name:");
        this.nameField = new JTextField(25);
        this.nameField.setFont(f);

        this.catalogLabel = new JLabel("Catalog:");
        this.catalogOptions = new JComboBox<Object>(catalogNames.toArray());
        this.catalogOptions.setFont(f);

        this.descLabel = new JLabel("Author Description:");
        this.descField = new JTextField(40);
        this.descField.setFont(f);

        this.warningLevelLabel = new JLabel("Warning Level:");
        this.warningLevelOptions = new JComboBox<Object>(warningLevels.toArray());
        this.warningLevelOptions.setFont(f);

        this.expressionLabel = new JLabel("Logic Expression:");
        this.expressionField = new JTextArea();
        this.expressionField.setFont(bold);
        // Disabled so the expression can only be replaced through the Edit Logic Expression
        // dialog. The black disabled-text colour keeps it readable instead of greyed out.
        this.expressionField.setEnabled(false);
        this.expressionField.setDisabledTextColor(Color.BLACK);
        this.expressionField.setLineWrap(true);

        //@formatter:off
        this.editExpressionButton = new JButton("Edit Logic Expression");
        this.editExpressionButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent arg0)
            {
            	// Use the type of the first selected entity that has a typed provisory aspect
            	String ieTypeId = null;
            	// Takes the type id from the first selected entity in the current solution that
            	// has an IceTypedProvisoryAspect. If no selected entity has one, ieTypeId stays
            	// null and is passed on as null.
            	for (IceEntity ie : IceBoxApp.getMainPanel().getSolution().getSelectedIceEntities())
            	{
            		IceTypedProvisoryAspect tpa = ie.findAspect(IceTypedProvisoryAspect.class);
            		if (tpa != null)
            		{
            			ieTypeId = tpa.getType().getId();
            			break;
            		}
            	}
            	
                CreateExpressionDialog ced = new CreateExpressionDialog(
                		expressionField.getText(), ieTypeId);
                // Being modal, setVisible blocks until the expression dialog closes, so
                // getExpression is read only afterwards. A null result leaves the current
                // expression untouched.
                ced.setModal(true);
                ced.setLocationRelativeTo(EditNotificationDialog.this);
                ced.setVisible(true);

                String expression = ced.getExpression();
                if (expression != null)
                {
                    expressionField.setText(expression);
                    expressionField.setToolTipText(expression);
                    // Puts the caret at the start so a long wrapped expression is shown from its
                    // beginning.
                    expressionField.setCaretPosition(0);
                }
            }
        });
      //@formatter:on

        this.refLabel = new JLabel("References:");
        this.referenceList = new JList<RefTypeWrapper>();
        this.referenceList.setCellRenderer(new CustomCellRenderer());
        ((DefaultListCellRenderer) this.referenceList.getCellRenderer()).setHorizontalAlignment(SwingConstants.LEFT);

        this.addClassReferenceButton = new JButton("Add Class");
        this.addClassReferenceButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent arg0)
            {
                // On a non-empty selection, copies the current model entries into a fresh list and
                // appends the new CLASS entries without duplicates. It then re-sorts and replaces
                // the list data, which clears the list's selection.
                List<String> selected = ReferenceVariableUtilities.searchClass(EditNotificationDialog.this);

                if (selected.size() > 0)
                {
                    ListModel<RefTypeWrapper> model = EditNotificationDialog.this.referenceList.getModel();
                    List<RefTypeWrapper> dataToAdd = new ArrayList<>();

                    for (int i = 0; i < model.getSize(); i++)
                    {
                        dataToAdd.add(model.getElementAt(i));
                    }

                    addListItem(selected, dataToAdd, AuthoredNotificationReference.CLASS);

                    updateListData(dataToAdd);
                }

            }
        });

        this.addTypeReferenceButton = new JButton("Add Type");
        this.addTypeReferenceButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent arg0)
            {
                List<String> selected = new ArrayList<>();
                // Same flow as Add Class, except that the chosen TypeObjects are reduced to their
                // ids before being added as TYPE entries.
                List<TypeObject> data = ReferenceVariableUtilities.searchType(EditNotificationDialog.this);
                for (TypeObject type : data)
                {
                    selected.add(type.getId());
                }

                if (selected.size() > 0)
                {
                    ListModel<RefTypeWrapper> model = EditNotificationDialog.this.referenceList.getModel();
                    List<RefTypeWrapper> dataToAdd = new ArrayList<>();
                    for (int i = 0; i < model.getSize(); i++)
                    {
                        dataToAdd.add(model.getElementAt(i));
                    }

                    addListItem(selected, dataToAdd, AuthoredNotificationReference.TYPE);

                    updateListData(dataToAdd);
                }

            }
        });

        this.addOptionReferenceButton = new JButton("Add Option");
        this.addOptionReferenceButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent arg0)
            {
                List<String> selected = new ArrayList<>();
                // Each chosen OptionObject contributes exactly one id, so testing options.size()
                // below is equivalent to testing selected.size().
                List<OptionObject> options = ReferenceVariableUtilities.searchOption(EditNotificationDialog.this);
                for (OptionObject option : options)
                {
                    selected.add(option.getId());
                }

                if (options.size() > 0)
                {
                    ListModel<RefTypeWrapper> model = EditNotificationDialog.this.referenceList.getModel();
                    List<RefTypeWrapper> dataToAdd = new ArrayList<>();
                    for (int i = 0; i < model.getSize(); i++)
                    {
                        dataToAdd.add(model.getElementAt(i));
                    }

                    addListItem(selected, dataToAdd, AuthoredNotificationReference.OPTION);

                    updateListData(dataToAdd);
                }

            }
        });

        this.removeReferenceButton = new JButton("Remove");
        this.removeReferenceButton.setEnabled(false);
        this.removeReferenceButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent arg0)
            {
                // Rebuilds the list without any entry equal to a selected one, where equality
                // means the same kind and the same name. It re-sorts with the same ordering as
                // updateListData and sets the result as new data.
                List<RefTypeWrapper> selected = EditNotificationDialog.this.referenceList.getSelectedValuesList();

                if (selected != null && selected.size() > 0)
                {
                    ListModel<RefTypeWrapper> model = EditNotificationDialog.this.referenceList.getModel();
                    List<RefTypeWrapper> newData = new ArrayList<>();

                    for (int i = 0; i < model.getSize(); i++)
                    {
                        RefTypeWrapper o = model.getElementAt(i);
                        boolean add = true;

                        if (selected.contains(o))
                            add = false;

                        if (add)
                        {
                            newData.add(o);
                        }
                    }

                    // Orders entries first by kind using the kind's own compareTo, then by name
                    // with String.compareTo, which is case-sensitive; "B" sorts before "a".
                    Collections.sort(newData, new Comparator<RefTypeWrapper>() {
                        @Override public int compare(RefTypeWrapper o1, RefTypeWrapper o2)
                        {
                            AuthoredNotificationReference type1 = o1.refType;
                            AuthoredNotificationReference type2 = o2.refType;
                            if (type1.equals(type2))
                            {
                                return o1.refName.compareTo(o2.refName);
                            }
                            return type1.compareTo(type2);
                        }
                    });

                    RefTypeWrapper[] data = new RefTypeWrapper[newData.size()];

                    int i = 0;
                    for (RefTypeWrapper s : newData)
                    {
                        data[i] = s;
                        i++;
                    }

                    EditNotificationDialog.this.referenceList.setListData(data);
                }
            }
        });

        // Remove stays enabled only while at least one row is selected. Every setListData call
        // clears the selection, which fires this listener and disables the button again.
        this.referenceList.addListSelectionListener(new ListSelectionListener() {
            @Override public void valueChanged(ListSelectionEvent arg0)
            {
                List<RefTypeWrapper> selected = EditNotificationDialog.this.referenceList.getSelectedValuesList();

                if (selected == null || selected.size() <= 0)
                {
                    EditNotificationDialog.this.removeReferenceButton.setEnabled(false);
                }
                else
                {
                    EditNotificationDialog.this.removeReferenceButton.setEnabled(true);
                }
            }
        });

        this.saveButton = new JButton("Save");
        this.cancelButton = new JButton("Cancel");

        this.cancelButton = new JButton("Cancel");
        this.cancelButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent arg0)
            {
                EditNotificationDialog.this.dispose();
            }
        });

        this.saveButton = new JButton("Save");
        this.saveButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent arg0)
            {
                // The dialog closes only when save returns true. If Integer.parseInt throws on a
                // non-numeric ID, the exception leaves actionPerformed before dispose, so the
                // dialog stays open.
                boolean saved = EditNotificationDialog.this.save();

                if (saved)
                {
                    EditNotificationDialog.this.dispose();
                }
            }
        });

        //Main panel layout

        JPanel info = new JPanel(new GridBagLayout());
        // Labels go in column 0 and inputs in column 1 for rows 0 to 3, with no fill and no
        // weight, so these fields keep their preferred widths.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(2, 0, 2, 5);
        gbc.weightx = 0;

        gbc.gridx = 0;
        gbc.gridy = 0;
        info.add(this.idLabel, gbc);
        gbc.gridx = 1;
        info.add(this.idField, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        info.add(this.nameLabel, gbc);
        gbc.gridx = 1;
        info.add(this.nameField, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        info.add(this.catalogLabel, gbc);
        gbc.gridx = 1;
        info.add(this.catalogOptions, gbc);

        gbc.gridx = 0;
        gbc.gridy = 3;
        info.add(this.warningLevelLabel, gbc);
        gbc.gridx = 1;
        info.add(this.warningLevelOptions, gbc);

        // The description label sits above its field; the field gets weightx 1 with horizontal
        // fill so it widens with the dialog.
        JPanel descAndExpression = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 0, 2, 5);
        gbc.weightx = 0;

        gbc.gridx = 0;
        gbc.gridy = 0;
        descAndExpression.add(this.descLabel, gbc);

        gbc.weightx = 1;
        gbc.gridx = 0;
        gbc.gridy = 1;
        descAndExpression.add(this.descField, gbc);

        JPanel reference = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 0, 2, 5);
        gbc.weightx = 0;

        gbc.gridx = 0;
        gbc.gridy = 0;
        reference.add(this.refLabel, gbc);

        JScrollPane scrollingList = new JScrollPane(this.referenceList);
        // Sets both preferred and minimum size to 300x200 so GridBagLayout does not shrink the
        // list to nothing when space is tight.
        scrollingList.setPreferredSize(new Dimension(300, 200));
        scrollingList.setMinimumSize(new Dimension(300, 200));
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridx = 0;
        gbc.gridy = 1;
        reference.add(scrollingList, gbc);

        //Main panel to align all the sub panels
        JPanel formPanel = new JPanel(new GridBagLayout());
        // Stacks the sub-panels in column 0, rows 0 to 6. Only the expression scroll pane in row 3
        // has weighty 1, so extra height goes to the expression area.
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(2, 2, 2, 5);
        gbc.weightx = 0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        formPanel.add(info, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.gridx = 0;
        gbc.gridy = 1;
        formPanel.add(descAndExpression, gbc);
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weighty = 0;
        formPanel.add(this.expressionLabel, gbc);
        gbc.gridy = 3;
        gbc.weighty = 1;
        this.expressionScroll = new JScrollPane(this.expressionField);
        this.expressionScroll.setPreferredSize(new Dimension(100, 150));
        formPanel.add(this.expressionScroll, gbc);
        gbc.gridy = 4;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        formPanel.add(this.editExpressionButton, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 5;
        formPanel.add(reference, gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 6;
        JPanel referenceButtonPanel = new JPanel(new FlowLayout());
        referenceButtonPanel.add(this.addClassReferenceButton);
        referenceButtonPanel.add(this.addTypeReferenceButton);
        referenceButtonPanel.add(this.addOptionReferenceButton);
        referenceButtonPanel.add(this.removeReferenceButton);
        formPanel.add(referenceButtonPanel, gbc);

        //Now we need to throw it in a general panel, so it can spread out
        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        // The whole form sits in a scroll pane in the centre, so a dialog smaller than the form
        // can still be scrolled; Save and Cancel sit at the bottom.
        contentPane.add(new JScrollPane(formPanel), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(this.saveButton);
        buttons.add(this.cancelButton);
        contentPane.add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Sorts the caller's list in place, so the caller sees the new order too. For example, TYPE
     * "b" and TYPE "a" come out as a then b. It then copies the list into an array for
     * setListData, which replaces the model and clears the selection.
     */
    private void updateListData(List<RefTypeWrapper> dataToAdd)
    {
        Collections.sort(dataToAdd, new Comparator<RefTypeWrapper>() {
            @Override public int compare(RefTypeWrapper o1, RefTypeWrapper o2)
            {
                AuthoredNotificationReference type1 = o1.refType;
                AuthoredNotificationReference type2 = o2.refType;
                if (type1.equals(type2))
                {
                    return o1.refName.compareTo(o2.refName);
                }
                return type1.compareTo(type2);
            }
        });

        RefTypeWrapper[] data = new RefTypeWrapper[dataToAdd.size()];

        int i = 0;
        for (RefTypeWrapper s : dataToAdd)
        {
            data[i] = s;
            i++;
        }

        this.referenceList.setListData(data);
    }

    /**
     * Uses contains, which relies on RefTypeWrapper.equals. A name already present with the same
     * kind is skipped, and so is a repeat within toAdd itself, so each kind-and-name pair appears
     * at most once.
     */
    private void addListItem(List<String> toAdd, List<RefTypeWrapper> dataToAdd, AuthoredNotificationReference addedType)
    {
        for (String s : toAdd)
        {
            RefTypeWrapper wrapper = new RefTypeWrapper(addedType, s);
            if (!dataToAdd.contains(wrapper))
            {
                dataToAdd.add(wrapper);
            }
        }
    }

    private void buildWindowListener()
    {
        this.addWindowListener(new WindowListener() {
            @Override public void windowOpened(WindowEvent e)
            {

            }

            @Override public void windowIconified(WindowEvent e)
            {
            }

            @Override public void windowDeiconified(WindowEvent e)
            {
            }

            @Override public void windowDeactivated(WindowEvent e)
            {
            }

            // Yes saves before the dialog is disposed, but save's result is ignored here. No, or
            // closing the confirm box, returns a non-YES value and the dialog is disposed without
            // saving.
            @Override public void windowClosing(WindowEvent e)
            {
                int result = JOptionPane.showConfirmDialog(EditNotificationDialog.this, "Save changes?", "Confirm",
                        JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION)
                {
                    EditNotificationDialog.this.save();
                }
            }

            @Override public void windowClosed(WindowEvent e)
            {
            }

            @Override public void windowActivated(WindowEvent e)
            {
            }
        });
    }

    protected boolean save()
    {
        // The ID text must be a valid int, or NumberFormatException is thrown before anything is
        // saved.
        int id = Integer.parseInt(this.idField.getText());
        String name = this.nameField.getText();
        String catalogName = (String) this.catalogOptions.getSelectedItem();
        // The warning level is looked up by the selected level string.
        WarningLevel level = WarningReason.getWarningLevel((String) this.warningLevelOptions.getSelectedItem());
        String authorDescription = this.descField.getText();
        String logicExpression = this.expressionField.getText();

        List<String> classRefs = new ArrayList<String>();
        List<String> typeRefs = new ArrayList<String>();
        List<String> optionRefs = new ArrayList<String>();
        ListModel<RefTypeWrapper> model = EditNotificationDialog.this.referenceList.getModel();
        // Splits the model's entries into class, type and option name lists by kind; an entry of
        // any other kind is not collected.
        for (int i = 0; i < model.getSize(); i++)
        {
            RefTypeWrapper elementAt = model.getElementAt(i);
            AuthoredNotificationReference type = elementAt.getRefType();
            String refName = elementAt.getRefName();
            if (AuthoredNotificationReference.CLASS.equals(type))
            {
                classRefs.add(refName);
            }
            else if (AuthoredNotificationReference.TYPE.equals(type))
            {
                typeRefs.add(refName);
            }
            else if (AuthoredNotificationReference.OPTION.equals(type))
            {
                optionRefs.add(refName);
            }
        }

        // The shared in-memory library is updated with the new notification and its references
        // before the same data is passed, with this dialog as the parent component, to
        // AuthoredNotificationUtilities to be saved.
        WarningDefinitionLibrary library = WarningDefinitionLibrary.instance();
        IceAuthoredNotification notification = new IceAuthoredNotification(id, name, level, authorDescription,
                catalogName, logicExpression);
        library.updateAuthoredNotification(notification, classRefs, typeRefs, optionRefs);

        AuthoredNotificationUtilities.saveAuthoredNotification(this, notification, classRefs, typeRefs, optionRefs);

        // Always returns true once it completes; failures reach the caller only as exceptions.
        return true;
    }

    @Override public void setVisible(boolean visible)
    {
        // The null check covers a call made before init has created the expression field.
        // Otherwise the expression is scrolled to its start each time the dialog is shown.
        if (visible && this.expressionField != null)
            this.expressionField.setCaretPosition(0);
        super.setVisible(visible);
    }

    /**
     * Identifies a reference by kind and name. equals and hashCode both use these two fields, so
     * contains and the duplicate checks compare by value. Both fields must be non-null, or equals
     * and hashCode throw NullPointerException.
     */
    public class RefTypeWrapper
    {
        private AuthoredNotificationReference refType;
        private String refName;

        public RefTypeWrapper(AuthoredNotificationReference aRefType, String aRefName)
        {
            this.refType = aRefType;
            this.refName = aRefName;
        }

        public AuthoredNotificationReference getRefType()
        {
            return this.refType;
        }

        public String getRefName()
        {
            return this.refName;
        }

        @Override public String toString()
        {
            // Yields the kind, " - ", then the name.
            return this.refType + " - " + this.refName;
        }

        @Override public boolean equals(Object o)
        {
            if (o != null)
            {
                if (o instanceof RefTypeWrapper)
                {
                    RefTypeWrapper oReference = (RefTypeWrapper) o;
                    if (this.refType.equals(oReference.refType) && this.refName.equals(oReference.refName))
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override public int hashCode()
        {
            return this.refType.hashCode() + this.refName.hashCode();
        }
    }

    /**
     * Builds a new panel with two labels for each cell instead of configuring itself. A selected
     * row is marked by blue text rather than a background highlight.
     */
    public class CustomCellRenderer extends DefaultListCellRenderer
    {
        public CustomCellRenderer()
        {
            super();
            this.setHorizontalAlignment(SwingConstants.LEFT);
        }

        @Override public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                boolean cellHasFocus)
        {
            RefTypeWrapper wrapper = (RefTypeWrapper) value;

            JPanel text = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.FIRST_LINE_START;

            JLabel type = new JLabel(wrapper.refType + " - ");
            type.setFont(new Font("Courier", Font.BOLD, 12));
            JLabel name = new JLabel(wrapper.refName);
            name.setFont(new Font("Courier", Font.PLAIN, 12));
            // Dark red is the default, used for CLASS and any kind other than TYPE (dark cyan) or
            // OPTION (dark green).
            Color c = Color.RED.darker();
            if (AuthoredNotificationReference.TYPE.equals(wrapper.refType))
            {
                c = Color.CYAN.darker();
            }
            else if (AuthoredNotificationReference.OPTION.equals(wrapper.refType))
            {
                c = Color.GREEN.darker();
            }

            // Only the kind label is coloured when not selected; the name keeps the default label
            // colour.
            if (isSelected)
            {
                type.setForeground(Color.BLUE);
                name.setForeground(Color.BLUE);
            }
            else
            {
                type.setForeground(c);
            }

            text.add(type);
            text.add(name);

            return text;
        }

    }
}
