/*
 * Builds the file-selection step of the import wizard: a read-only file name field with a Browse
 * button, and two options that choose whether the model's layers are merged. The browse handler
 * asks the wizard model for a file and enables Next once a name appears. runPreVisibleAction
 * restores the field from the model's user file each time the page appears. When the page hides,
 * the merge choice is written to the model as the flatten-layers flag, which carries the layer
 * decision forward to the later pages.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages;

import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelEntityWizardModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class ImportModelFileSelectPage extends ImportModelWizardPage
{
	private JButton browseBtn;
	private JTextField fileTextField;
	private JLabel fileLabel;
	private JLabel headingMessage, messageLabel;
	/**
	 * Protected so subclasses can read or preset the layer choice; exactly one of the two is meant
	 * to be selected at a time.
	 */
	protected JRadioButton mergeLayersOption, retainLayersOption;
	private static Logger logger = Logger.getLogger(ImportModelFileSelectPage.class);
	/**
	 * Text placed in the file field when the page is built, before any file is chosen or restored.
	 */
	private String modelFileDesc;

	public ImportModelFileSelectPage(String pageName, ImportModelEntityWizardModel wizmodel, String modelFileDesc, String sideBarImagePath)
	{
		super(pageName, wizmodel, sideBarImagePath);
		this.modelFileDesc = modelFileDesc;
	}

	@Override
	protected void load()
	{
		super.load();
		Font optionFont = new Font("WizardFont2", Font.PLAIN, 12);
		fileLabel = new JLabel();

		fileTextField = new JTextField();
		browseBtn = new JButton();

		this.setMaximumSize(new Dimension(400, 350));
		this.setMinimumSize(new Dimension(400, 350));
		this.setPreferredSize(new Dimension(400, 350));

		fileLabel.setText("<html>Filename:</html>");
		fileLabel.setMinimumSize(new Dimension(50, 20));
		fileLabel.setPreferredSize(new Dimension(50, 20));

		fileTextField.setBackground(new Color(255, 255, 255));
		// Not editable, so the file name can only change through Browse or through
		// runPreVisibleAction.
		fileTextField.setEditable(false);

		fileTextField.setText(modelFileDesc);
		fileTextField.setColumns(50);
		fileTextField.setMinimumSize(new Dimension(150, 20));

		Font headingFont = new Font("StandOut", Font.BOLD, 14);
		Font messageFont = new Font("StandOut", Font.BOLD, 12);
		headingMessage = new JLabel();
		headingMessage.setText("Select the file you wish to import:");
		headingMessage.setFont(headingFont);

		messageLabel = new JLabel();
		messageLabel.setText("Select how the 3D model should be represented in the 2D view:");
		messageLabel.setFont(messageFont);

		mergeLayersOption = new JRadioButton("Merge All Layers (Single Object Selection, Faster Performance)");
		mergeLayersOption.setFont(optionFont);
		mergeLayersOption.setSelected(true);

		retainLayersOption = new JRadioButton("Keep Individual Layers (Line Selection, More Detail)");
		retainLayersOption.setFont(optionFont);
		retainLayersOption.setSelected(false);

		browseBtn.setText("<html>Browse...</html>");

		browseBtn.setPreferredSize(new java.awt.Dimension(75, 20));
		browseBtn.setMinimumSize(new Dimension(75, 20));

		// One constraints object is reused for every add, so each block must reset any field the
		// previous add changed, such as gridwidth, fill and weightx.
		GridBagConstraints cns = new java.awt.GridBagConstraints();
		GridBagLayout layout = new java.awt.GridBagLayout();
		JPanel controlPanel = getContentPanel();
		controlPanel.setLayout(layout);

		cns.insets = new java.awt.Insets(0, 0, 10, 5);
		cns.gridx = 0;
		cns.gridy = 0;
		cns.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
		cns.fill = java.awt.GridBagConstraints.NONE;
		cns.weightx = 0.0;
		// The heading spans all three columns (label, field, button).
		cns.gridwidth = 3;
		controlPanel.add(headingMessage, cns);

		cns.gridwidth = 1;
		cns.insets = new java.awt.Insets(20, 0, 0, 0);
		cns.gridx = 0;
		cns.gridy = 1;
		cns.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
		cns.fill = java.awt.GridBagConstraints.NONE;
		cns.weightx = 0.0;
		controlPanel.add(fileLabel, cns);
		cns.gridx = 1;
		cns.gridy = 1;
		// Only the text field takes extra width, so the label and Browse button stay at their
		// preferred sizes when the page is wider.
		cns.weightx = 1.0;
		cns.fill = java.awt.GridBagConstraints.HORIZONTAL;
		controlPanel.add(fileTextField, cns);

		cns.gridx = 2;
		cns.gridy = 1;

		cns.insets = new java.awt.Insets(20, 0, 5, 5);
		cns.fill = java.awt.GridBagConstraints.NONE;
		cns.weightx = 0.0;
		controlPanel.add(browseBtn, cns);

		// The message label and the two options below it each span the full three columns on rows
		// 2 to 4; gridwidth stays 3 for the last option because it is not reset.
		cns.gridx = 0;
		cns.gridy = 2;
		cns.insets = new java.awt.Insets(40, 0, 2, 0);
		cns.weightx = 0.0;
		cns.gridwidth = 3;
		controlPanel.add(messageLabel, cns);

		cns.gridx = 0;
		cns.gridy = 3;
		cns.insets = new java.awt.Insets(20, 0, 2, 0);
		cns.weightx = 0.0;
		cns.gridwidth = 3;
		controlPanel.add(mergeLayersOption, cns);

		cns.gridx = 0;
		cns.gridy = 4;
		cns.weightx = 0.0;
		cns.insets = new java.awt.Insets(10, 0, 2, 0);
		controlPanel.add(retainLayersOption, cns);
		// Must come after all widgets are created; it also disables Next and Finish until a file
		// is picked.
		forgeBehavior();
	}

	private void forgeBehavior()
	{

		browseBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// A null result, meaning no file was chosen, leaves the field and the button
				// states unchanged.
				File selectedFile = getWizardModel().launchFileChooser();
				if (selectedFile != null)
				{
					fileTextField.setText(selectedFile.getName());
					// An empty name keeps Next disabled; otherwise Next is enabled and the model
					// refreshes the page so the new button state shows.
					if (!fileTextField.getText().isEmpty())
					{
						setNextButtonEnabled(true);
						getWizardModel().refreshPage();
					}
				}
			}
		});

		// The two options are not in a ButtonGroup, so each listener clears the other and
		// reselects itself; clicking an already selected option therefore keeps it selected.
		mergeLayersOption.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				retainLayersOption.setSelected(false);
				mergeLayersOption.setSelected(true);
			}
		});

		retainLayersOption.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				retainLayersOption.setSelected(true);
				mergeLayersOption.setSelected(false);
			}
		});
		setNextButtonEnabled(false);
		setFinishButtonEnabled(false);
	}

	public void runPostVisibleAction()
	{
	}

	/**
	 * Saves the merge choice as the model's flatten-layers flag when leaving the page; merged
	 * means flatten.
	 */
	public void runPreHideAction()
	{
		getWizardModel().setFlattenLayers(mergeLayersOption.isSelected());
	}

	/**
	 * Buttons follow whether the model already holds a user file. For example, after going back
	 * from a later page with a file set, both Next and Finish are enabled again.
	 */
	public void runPreVisibleAction()
	{
		setTitle("Select File To Import");
		if (getWizardModel().getUserFile() == null)
		{
			setNextButtonEnabled(false);
			setFinishButtonEnabled(false);
		} else
		{
			setNextButtonEnabled(true);
			setFinishButtonEnabled(true);
		}
		// An unset user file yields an empty name, which the model's empty-file message then
		// replaces so the field is never left blank.
		String fileName = "";
		File userFile = getWizardModel().getUserFile();
		if (userFile != null)
		{
			fileName = userFile.getName();
		}
		this.fileTextField.setText(fileName);
		if (this.fileTextField.getText().isEmpty())
		{
			this.fileTextField.setText(getWizardModel().getEmptyFileMessage());
		}
	}

}
