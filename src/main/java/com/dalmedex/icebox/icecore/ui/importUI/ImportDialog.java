/*
 * Shows a modal dialog that takes the user through a list of import objects one at a time, with
 * one button per ImportButtonParameter, and collects the choices into the caller's results list.
 * The buttons are built once from the first object and refreshed for each later one by
 * goToNextImportObject, which disposes the dialog after the last. addResult appends a choice and,
 * when "Apply to all" is ticked, copies that operation to every remaining object and closes.
 * Cancel instead clears everything gathered so far. Because the dialog is modal, showing it blocks
 * the caller until it is disposed.
 */
package com.dalmedex.icebox.icecore.ui.importUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.dalmedex.icebox.utilities.Path;

public class ImportDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Objects are handled in list order, and currentIndex points at the one on screen.
	 */
	private List<ImportObject> importObjects;

	/**
	 * Owned by the caller and filled in place, never replaced, so the caller reads the outcome
	 * through its own reference.
	 */
	private List<ImportUserResult> results;

	private static final String DEFAULT_TITLE = "Import Item";

	public static final Font DIALOG_FONT_SMALL = new Font("Tahoma", Font.PLAIN, 12);

	public static final Font DIALOG_FONT_MEDIUM = new Font("Tahoma", Font.PLAIN, 14);

	public static final Font DIALOG_FONT_LARGE = new Font("Tahoma", Font.PLAIN, 16);

	public static final Color TEXT_COLOR_ICE_BLUE = new Color(0, 96, 192);

	public static final String resourcePath = Path.ICE_2D_ICONS + Path.SLASH + "ui" + Path.SLASH;

	private List<ImportButtonParameter> buttonParameters;

	private List<UserOperationButton> buttons;

	JCheckBox doThisForAll;

	String infoAreaText;

	String infoAreaSubText;

	/**
	 * Starts at 0 to match buildUI, which builds every button from element 0.
	 */
	int currentIndex = 0;

	public ImportDialog(List<ImportObject> importObjects, List<ImportUserResult> results, Frame owner, String infoAreaString, String infoAreaSubString,
			List<ImportButtonParameter> buttonParameters) {
		this(importObjects, results, owner, infoAreaString, infoAreaSubString, buttonParameters, DEFAULT_TITLE);
	}

	public ImportDialog(List<ImportObject> importObjects, List<ImportUserResult> results, Frame owner, String infoAreaString, String infoAreaSubString,
			List<ImportButtonParameter> buttonParameters, String importTitle) {
		super(owner);
		setModal(true);
		this.setTitle(importTitle);
		this.buttonParameters = buttonParameters;
		this.importObjects = importObjects;
		this.results = results;
		this.infoAreaText = infoAreaString;
		this.infoAreaSubText = infoAreaSubString;
		doThisForAll = new JCheckBox(getDoThisForAllString());
		buttons = new ArrayList<UserOperationButton>();

		// Closing the window frame disposes the dialog without clearing results, unlike the Cancel
		// button.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setResizable(true);
		buildUI();

		setLocationRelativeTo(owner);
		this.pack();
	}

	private String getDoThisForAllString() {
		// Counts the shown object plus those after it; for example, with 5 objects at index 1 the
		// label reads "Apply to all (4)".
		return "Apply to all (" + (importObjects.size() - currentIndex) + ")";
	}

	public void goToNextImportObject() {
		// Advances first, then either closes or refreshes; with 3 objects, the call made at index
		// 2 disposes the dialog.
		currentIndex++;
		if (currentIndex >= importObjects.size()) {
			this.dispose();
		} else {
			updateUI(importObjects.get(currentIndex));
		}
	}

	private void updateUI(ImportObject importObject) {

		for (UserOperationButton button : buttons) {
			// Each button redraws its own fields for the new object.
			button.updateUIFields(importObject);
		}

		doThisForAll.setText(getDoThisForAllString());

		// Packs again because the new text can change the preferred size.
		pack();
	}

	public void buildUI() {
		JPanel mainPanel = new JPanel();
		mainPanel.setBackground(Color.WHITE);
		mainPanel.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		// information area
		JLabel infoLbl = new JLabel(infoAreaText);
		infoLbl.setFont(DIALOG_FONT_LARGE);
		infoLbl.setForeground(TEXT_COLOR_ICE_BLUE);
		gbc.insets = new Insets(15, 15, 0, 15);
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(infoLbl, gbc);

		GridBagConstraints gbc1 = new GridBagConstraints();
		JLabel infoLbl1 = new JLabel(infoAreaSubText);
		infoLbl1.setFont(DIALOG_FONT_SMALL);
		gbc1.insets = new Insets(0, 15, 10, 15);
		gbc1.gridwidth = 1;
		gbc1.gridx = 0;
		gbc1.gridy = 1;
		gbc1.fill = GridBagConstraints.BOTH;
		mainPanel.add(infoLbl1, gbc1);

		// show buttons
		int buttonGridY = 2;
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		buttonConstraints.insets = new Insets(0, 0, 0, 0);
		buttonConstraints.gridwidth = 1;
		buttonConstraints.weightx = 1.0;
		buttonConstraints.gridx = 0;
		buttonConstraints.gridy = buttonGridY;
		buttonConstraints.fill = GridBagConstraints.BOTH;

		// importObjects must not be empty; get(0) throws IndexOutOfBoundsException on an empty
		// list.
		ImportObject importThing = importObjects.get(0);
		for (ImportButtonParameter button : buttonParameters) {
			switch (button.getButtonType()) {
			case SINGLE_OBJECT_DISPLAY: {
				SingleImportDisplayButton singleButton = new SingleImportDisplayButton(this, importThing, button.getPurpose(), button.getDetails(),
						button.getImportOperation());
				mainPanel.add(singleButton, buttonConstraints);
				buttons.add(singleButton);
				break;
			}
			case MULTI_OBJECT_DISPLAY: {
				MultiImportDisplayButton multiDisplayButton = new MultiImportDisplayButton(this, importThing, button.getPurpose(), button.getDetails(), button.getImportOperation());
				mainPanel.add(multiDisplayButton, buttonConstraints);
				buttons.add(multiDisplayButton);
				break;
			}
			case MULTI_OBJECT_WITH_DETAILS_DISPLAY: {
				MultiImportWithDetailsDisplayButton multiDisplayWithDetailsButton = new MultiImportWithDetailsDisplayButton(this, importThing, button.getPurpose(), button.getDetails(),
						button.getImportOperation());
				mainPanel.add(multiDisplayWithDetailsButton, buttonConstraints);
				buttons.add(multiDisplayWithDetailsButton);
				break;
			}
			case MULTI_OBJECT_WITH_DETAILS_REPLACE_DISPLAY: {
				MultiImportWithDetailsReplaceDisplayButton multiDisplayWithDetailsReplaceButton = new MultiImportWithDetailsReplaceDisplayButton(this, importThing, button.getPurpose(),
						button.getDetails(), button.getImportOperation());
				mainPanel.add(multiDisplayWithDetailsReplaceButton, buttonConstraints);
				buttons.add(multiDisplayWithDetailsReplaceButton);
				break;
			}
			case NO_OBJECT_DISPLAY: {
				NoImportDisplayButton noImportDisplayButton = new NoImportDisplayButton(this, importThing, button.getPurpose(), button.getDetails(), button.getImportOperation());
				mainPanel.add(noImportDisplayButton, buttonConstraints);
				buttons.add(noImportDisplayButton);
				break;
			}
			default:
				// Reached only by an ImportButtonType constant that has no case above.
				throw new IllegalArgumentException("Unsupported Button Type when building import dialog.");
			}
			// After the loop, buttonGridY is the first row below the last button; the check box
			// (lower left) and Cancel (lower right) share that row.
			buttonGridY++;
			buttonConstraints.gridy = buttonGridY;
		}

		GridBagConstraints checkBoxConstraints = new GridBagConstraints();
		checkBoxConstraints.insets = new Insets(0, 35, 0, 0);
		checkBoxConstraints.anchor = GridBagConstraints.LAST_LINE_START;
		checkBoxConstraints.gridx = 0;
		checkBoxConstraints.gridy = buttonGridY;
		checkBoxConstraints.weighty = 1;
		// Hidden for a single object, since nothing remains for it to apply to.
		doThisForAll.setVisible(importObjects.size() > 1);
		mainPanel.add(doThisForAll, checkBoxConstraints);

		GridBagConstraints controlGbc = new GridBagConstraints();
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Clears earlier choices as well, so after a cancel the caller sees an empty
				// results list.
				results.clear();
				ImportDialog.this.dispose();
			}
		});

		controlGbc.insets = new Insets(0, 0, 5, 10);
		controlGbc.anchor = GridBagConstraints.LAST_LINE_END;
		controlGbc.gridx = 0;
		controlGbc.gridy = buttonGridY;
		controlGbc.weighty = 1;
		mainPanel.add(cancel, controlGbc);

		this.add(mainPanel);

		pack();
		this.setContentPane(mainPanel);

		pack();
	}

	public void addResult(ImportUserResult result) {
		// Without "Apply to all", this only appends and does not advance currentIndex.
		results.add(result);
		if (doThisForAll.isSelected()) {
			// Starts right after the result's object, located by indexOf; for example, a result
			// for index 1 of 4 adds copies for indexes 2 and 3 with the same operation. An object
			// not in the list gives -1, so copies start at index 0.
			for (int i = importObjects.indexOf(result.getImportObject()) + 1; i < importObjects.size(); i++) {
				ImportUserResult thisForAll = new ImportUserResult(importObjects.get(i), result.getOperationToDo());
				results.add(thisForAll);
			}
			// Closing here ends the walk without passing through goToNextImportObject.
			ImportDialog.this.dispose();
		}
	}
}
