/*
 * Shows the origin choice on a wizard page and keeps the wizard model in step with it both ways.
 * load builds the widgets and then forgeBehavior wires listeners that push the radio choice and,
 * through storeOffsets, the parsed X and Y offsets into wizmodel. runPreVisibleAction copies the
 * model back into the widgets on each showing, and runPreHideAction stores the offsets once more
 * on leaving. The widget fields are created in load, so the listener setup and the pre-visible and
 * pre-hide actions rely on load having run first.
 */
package net.dalmedex.icebox.ui.wizard.pages.dxfimport;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.dalmedex.icebox.ui.wizard.model.WizardModel;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

/**
 * Wizard page where the user keeps the drawing's own origin or gives an X and Y offset for it.
 * Every change is written straight into the model; text that is not a number leaves the offset
 * as it was.
 */
public class DXFImportOriginPage extends DXFImportWizardPage
{
	private JRadioButton keepRadio;
	private JRadioButton specifyRadio;
	private JTextField xField;
	private JTextField yField;
	private JLabel centerImageLabel;

	public DXFImportOriginPage(String title, WizardModel model)
	{
		super(title, model);
	}

	@Override
	protected void load()
	{
		super.load();

		setMaximumSize(new Dimension(400, 350));
		setMinimumSize(new Dimension(400, 350));
		setPreferredSize(new Dimension(400, 350));

		// Keep starts selected, which is why both offset fields are disabled at the end of
		// forgeBehavior.
		keepRadio = new JRadioButton("As defined in file", true);
		specifyRadio = new JRadioButton("Specify");
		ButtonGroup group = new ButtonGroup();
		group.add(keepRadio);
		group.add(specifyRadio);
		xField = new JTextField("0.00", 6);
		yField = new JTextField("0.00", 6);
		centerImageLabel = new JLabel();
		centerImageLabel.setHorizontalAlignment(JLabel.CENTER);

		JPanel groupPanel = new JPanel(new GridBagLayout());
		groupPanel.setBorder(BorderFactory.createTitledBorder("Origin"));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 5;
		groupPanel.add(keepRadio, c);
		c.gridy = 1;
		c.gridwidth = 1;
		groupPanel.add(specifyRadio, c);
		c.gridx = 1;
		groupPanel.add(new JLabel("X:"), c);
		c.gridx = 2;
		groupPanel.add(xField, c);
		c.gridx = 3;
		groupPanel.add(new JLabel("Y:"), c);
		c.gridx = 4;
		groupPanel.add(yField, c);

		getContentPanel().setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(6, 6, 6, 6);
		getContentPanel().add(centerImageLabel, c);
		c.gridy = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPanel().add(groupPanel, c);

		forgeBehavior();
	}

	/**
	 * Must run after load has created the widgets it wires; if the image can not be read the label
	 * is given a null icon and stays empty.
	 */
	private void forgeBehavior()
	{
		Icon image = null;
		try
		{
			image = ImagePool.getImagePool().getIcon(Path.IMAGES_WIZARDS_DXF_IMPORT_ORIGIN, true);
		}
		catch (IOException e)
		{
			// the page is shown without the image
		}
		centerImageLabel.setIcon(image);

		ActionListener radioListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				boolean specify = specifyRadio.isSelected();
				wizmodel.setSpecifyOrigin(specify);
				xField.setEnabled(specify);
				yField.setEnabled(specify);
				// Switching to Specify stores the text already in the fields at once; switching
				// back to keep leaves the stored offsets untouched in the model.
				if (specify)
				{
					storeOffsets();
				}
			}
		};
		keepRadio.addActionListener(radioListener);
		specifyRadio.addActionListener(radioListener);

		// Fires on every keystroke, so partial text such as "-" fails to parse and leaves the last
		// good offset in the model.
		DocumentListener fieldListener = new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				storeOffsets();
			}

			public void removeUpdate(DocumentEvent e)
			{
				storeOffsets();
			}

			public void changedUpdate(DocumentEvent e)
			{
				storeOffsets();
			}
		};
		xField.getDocument().addDocumentListener(fieldListener);
		yField.getDocument().addDocumentListener(fieldListener);
		xField.setEnabled(false);
		yField.setEnabled(false);
	}

	private void storeOffsets()
	{
		// Edits are ignored while keep is selected, so typing can not change the model until
		// Specify is chosen.
		if (!specifyRadio.isSelected())
		{
			return;
		}
		// X and Y are parsed on their own: "2.5" with "abc" updates only X.
		Float x = parse(xField.getText());
		if (x != null)
		{
			wizmodel.setOriginXoffset(x.floatValue());
		}
		Float y = parse(yField.getText());
		if (y != null)
		{
			wizmodel.setOriginYoffset(y.floatValue());
		}
	}

	private static Float parse(String text)
	{
		try
		{
			// Float.valueOf also takes forms such as "1e3" or "1.5f", giving 1000 and 1.5.
			return Float.valueOf(text.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	@Override
	public void runPostVisibleAction()
	{
	}

	@Override
	public void runPreHideAction()
	{
		storeOffsets();
	}

	/**
	 * Shows the model's origin each time the page is shown.
	 */
	@Override
	public void runPreVisibleAction()
	{
		boolean specify = wizmodel.isSpecifyOrigin();
		keepRadio.setSelected(!specify);
		specifyRadio.setSelected(specify);
		// A float 0 shows as "0.0" here, not as the initial "0.00".
		String xText = String.valueOf(wizmodel.getOriginXoffset());
		String yText = String.valueOf(wizmodel.getOriginYoffset());
		// setText with Specify selected fires the document listener; its removal step sees "" and
		// stores nothing, and its insertion step writes back the same value.
		xField.setText(xText);
		yField.setText(yText);
		xField.setEnabled(specify);
		yField.setEnabled(specify);
	}
}
