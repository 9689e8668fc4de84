/*
 * Modal editor for a chain of text operations. Each row is a TextTranslatorComponent of one of
 * four kinds: prefix, postfix, replace or capture. setContainer turns an existing container into
 * rows, and the add and delete buttons change the row list. Each change relays out the pane and
 * rebuilds the translator from the rows to show a sample result per row. A single EventHandler
 * serves every button, and OK rebuilds the translator and sets okSelected before hiding.
 */
package net.lanmerex.icelib.ui.dataEditor.texttranslatordialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import net.lanmerex.icelib.ui.dataEditor.utility.TextCapture;
import net.lanmerex.icelib.ui.dataEditor.utility.TextPostfixer;
import net.lanmerex.icelib.ui.dataEditor.utility.TextPrefixer;
import net.lanmerex.icelib.ui.dataEditor.utility.TextReplacer;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslator;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;

public class TextTranslatorDialog extends IceDialog
{
  /**
   * The superclass constructor runs before this initializer, so this default exists by the time
   * createGUI runs. buildTranslator replaces it on every update, so it always mirrors the rows at
   * the last rebuild.
   */
  protected TextTranslatorContainer translator = new TextTranslatorContainer();

  protected JButton addButton;
  protected JButton updateButton;
  protected JTextField sampleTranslation;
  protected JButton okButton;
  protected JButton cancelButton;
  /**
   * Read through isOkSelected once the dialog is hidden, to tell OK from Cancel or closing.
   */
  protected boolean okSelected;
  /**
   * One handler for all buttons, including each row's delete button; it tells them apart by
   * comparing event sources.
   */
  protected EventHandler eventHandler = new EventHandler();

  protected JPanel componentPane;
  /**
   * Row order here is the operation order used by buildTranslator and the index used for each
   * row's sample result.
   */
  protected Vector<TextTranslatorComponent> components = new Vector<TextTranslatorComponent>();

  public TextTranslatorDialog()
  {
    this(null, "");
  }

  public TextTranslatorDialog(Frame owner, String title)
  {
    super(owner, title, true);
    // createGUI can be overridden, and it runs here during construction, before subclass field
    // initializers.
    JPanel pane = createGUI();
    add(pane);
  }

  protected JPanel createGUI()
  {
    JPanel pane = new JPanel();

    GridBagConstraints c = new GridBagConstraints();

    GridBagLayout layout = new GridBagLayout();
    // The middle row (weight 0.98) takes almost all the extra height for the operation list.
    double rowWeights[] = {0.01, 0.98, 0.01};
    layout.rowWeights = rowWeights;

    int rowHeights[] = {30, 200, 30};
    layout.rowHeights = rowHeights;

    double columnWeights[] = {0.25, 0.25, 0.25, 0.25};
    layout.columnWeights = columnWeights;

    int columnWidths[] = {100, 100, 100, 100};
    layout.columnWidths = columnWidths;

    pane.setLayout(layout);

    // Add button
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.gridx = 0;
    c.gridy = 0;
    addButton = new JButton("Add");
    addButton.addActionListener(eventHandler);
    pane.add(addButton, c);

    // Update button
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.gridx = 1;
    c.gridy = 0;
    updateButton = new JButton("Update");
    updateButton.addActionListener(eventHandler);
    pane.add(updateButton, c);

    // Sample translation
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 2;
    c.gridheight = 1;
    c.gridx = 2;
    c.gridy = 0;

    sampleTranslation = new JTextField();
    pane.add(sampleTranslation, c);

    // Component pane (needs scroll pane)
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 4;
    c.gridheight = 1;
    c.gridx = 0;
    c.gridy = 1;
    componentPane = new JPanel();
    JScrollPane scrollPane = new JScrollPane(componentPane);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    pane.add(scrollPane, c);

    // OK Button
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 2;
    c.gridheight = 1;
    c.gridx = 0;
    c.gridy = 2;
    okButton = new JButton("OK");
    okButton.addActionListener(eventHandler);
    // Starts disabled because there are no rows yet; layoutComponentPane enables it.
    okButton.setEnabled(false);
    pane.add(okButton, c);

    // Cancel button
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 2;
    c.gridheight = 1;
    c.gridx = 2;
    c.gridy = 2;
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(eventHandler);
    pane.add(cancelButton, c);

    return pane;
  }

  /**
   * Clears okSelected on each show, so an OK from an earlier use does not carry over.
   */
  public void setVisible(boolean visible)
  {
    if(visible)
    {
      okSelected = false;
    }
    super.setVisible(visible);
  }

  public boolean isOkSelected()
  {
    return okSelected;
  }

  /**
   * Replaces the rows with one per operation in the container, each filled from that operation's
   * values. Any operation of another type gets no row. updateTranslation then rebuilds the
   * container from the rows, so such operations are not carried over.
   */
  public void setContainer(TextTranslatorContainer translator)
  {
    this.translator = translator;
    components.clear();

    // The instanceof checks run in order, so an operation that is an instance of more than one of
    // these types gets the first matching kind.
    for(int i = 0; i < this.translator.getNumOperations(); i++)
    {
      TextTranslator operation = this.translator.getOperationAt(i);
      if(operation instanceof TextPrefixer)
      {
        TextTranslatorComponent component = new TextTranslatorPrefixComponent();
        component.getDeleteButton().addActionListener(eventHandler);
        ((TextTranslatorPrefixComponent)component).setTextFieldText(((TextPrefixer)operation).getPrefix());
        components.add(component);
      }
      else if(operation instanceof TextPostfixer)
      {
        TextTranslatorComponent component = new TextTranslatorPostfixComponent();
        component.getDeleteButton().addActionListener(eventHandler);
        ((TextTranslatorPostfixComponent)component).setTextFieldText(((TextPostfixer)operation).getPostfix());
        components.add(component);
      }
      else if(operation instanceof TextReplacer)
      {
        TextTranslatorComponent component = new TextTranslatorReplaceComponent();
        component.getDeleteButton().addActionListener(eventHandler);
        ((TextTranslatorReplaceComponent)component).setOldTextText(((TextReplacer)operation).getOldText());
        ((TextTranslatorReplaceComponent)component).setNewTextText(((TextReplacer)operation).getNewText());
        components.add(component);
      }
      else if(operation instanceof TextCapture)
      {
        TextTranslatorComponent component = new TextTranslatorCaptureComponent();
        component.getDeleteButton().addActionListener(eventHandler);
        ((TextTranslatorCaptureComponent)component).setTextFieldText(((TextCapture)operation).getCaptureText());
        components.add(component);
      }
    }

    layoutComponentPane();
    
    updateTranslation();
  }

  /**
   * After OK this is the container built from the rows. Callers should check isOkSelected first,
   * because the field is rebuilt on every update, Cancel included.
   */
  public TextTranslatorContainer getTranslator()
  {
    return translator;
  }

  protected void layoutComponentPane()
  {
    // Rebuilds the pane from scratch. GridLayout(n, 1) stacks the rows in one column; with zero
    // rows, GridLayout takes any number of rows.
    componentPane.removeAll();
    componentPane.setLayout(new GridLayout(components.size(), 1));

    for(TextTranslatorComponent component : components)
    {
      componentPane.add(component);
    }

    // revalidate and repaint are needed because components were swapped while the pane may already
    // be showing.
    componentPane.revalidate();
    componentPane.repaint();

    // OK is enabled exactly when at least one row exists; the isEnabled checks skip needless state
    // changes.
    if(components.size() == 0 && okButton.isEnabled())
    {
      okButton.setEnabled(false);
    }
    else if(components.size() != 0 && !okButton.isEnabled())
    {
      okButton.setEnabled(true);
    }
  }

  /**
   * Rebuilds the translator from the rows, then runs the sample text through it once per row. The
   * second argument runs from 1 to the row count, one value per row in order, and each result goes
   * to that row's label.
   */
  protected void updateTranslation()
  {
    buildTranslator();
    
    try
    {
      for(int i = 0; i < components.size(); i++)
      {
        String result = translator.translateText(sampleTranslation.getText(), i + 1);
        components.elementAt(i).getSampleTranslation().setText(result);
      }
    }
    catch(PatternSyntaxException pse)
    {
      // An invalid regular expression in any row stops the loop, so rows after the failing one
      // keep their old sample text.
      IceOptionPane.showMessageDialog(this, "The regular expression entered is not valid:\n" + pse.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  protected void buildTranslator()
  {
    // A new container each time, so edits, additions and deletions since the last build are all
    // picked up.
    translator = new TextTranslatorContainer();
    
    for(TextTranslatorComponent component : components)
    {
      translator.addOperation(component.getTranslator());
    }
  }

  protected class EventHandler implements ActionListener
  {
    public void actionPerformed(ActionEvent evt)
    {
      if(evt.getSource() == addButton)
      {
        addNewComponent();
      }
      else if(evt.getSource() == updateButton)
      {
        updateTranslation();
      }
      else if(evt.getSource() == okButton)
      {
        // A second guard besides the disabled button, so an empty chain is never accepted.
        if(components.size() > 0)
        {
          buildTranslator();
          okSelected = true;
          // okSelected is set before hiding, so code waiting for the modal dialog to close sees
          // the choice.
          setVisible(false);
        }
      }
      else if(evt.getSource() == cancelButton)
      {
        okSelected = false;
        setVisible(false);
      }
      else
      {
        // Check to See if the "X" button was clicked
        for(int i = 0; i < components.size(); i++)
        {
          if(evt.getSource() == components.elementAt(i).getDeleteButton())
          {
            components.remove(i);
            layoutComponentPane();
            updateTranslation();
            // Stop after removing, because later indices have shifted and only one button fired.
            break;
          }
        }
      }
    }

    public void addNewComponent()
    {
      // Ask which operation to add
      String[] choices = new String[]{"Prefix", "Postfix", "Replace", "Capture"};
      // Returns null when the user cancels; the choice strings must match the equals checks below,
      // or no row is added.
      String selection = (String)IceOptionPane.showInputDialog(TextTranslatorDialog.this, "Select an operation", "Select operation", JOptionPane.PLAIN_MESSAGE, null, choices, "Prefix");
      if(selection != null)
      {
        TextTranslatorComponent component = null;
        if(selection.equals("Prefix"))
        {
          component = new TextTranslatorPrefixComponent();
        }
        else if(selection.equals("Postfix"))
        {
          component = new TextTranslatorPostfixComponent();
        }
        else if(selection.equals("Replace"))
        {
          component = new TextTranslatorReplaceComponent();
        }
        else if(selection.equals("Capture"))
        {
          component = new TextTranslatorCaptureComponent();
        }

        // Null only if the selection matched none of the four choices.
        if(component != null)
        {
          // The new row's delete button is wired to the shared handler, so the else branch in
          // actionPerformed can find it.
          component.getDeleteButton().addActionListener(eventHandler);
          components.add(component);
          layoutComponentPane();
          updateTranslation();
        }
      }
    }
  }

}
