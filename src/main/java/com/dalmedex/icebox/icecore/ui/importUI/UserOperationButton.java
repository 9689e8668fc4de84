package com.dalmedex.icebox.icecore.ui.importUI;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * One choice of the import dialog: a clickable panel with the choice's title and description
 * above a preview of the object being imported. A click records the choice for the current object
 * with the dialog and moves the dialog on to the next object.
 */
public abstract class UserOperationButton extends JPanel
{
	private static final long serialVersionUID = 1L;

	private static final Color HOVER_COLOR = new Color(229, 241, 251);
	private static final Border NORMAL_BORDER = BorderFactory.createEmptyBorder(6, 6, 6, 6);
	private static final Border HOVER_BORDER = BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(ImportDialog.TEXT_COLOR_ICE_BLUE), BorderFactory.createEmptyBorder(5, 5, 5, 5));

	private final ImportDialog importDialog;
	private final String buttonText;
	private final String buttonDescription;
	private final ImportOperation importOperation;
	private ImportObject importObject;

	public UserOperationButton(ImportDialog importDialog, ImportObject importObject, String buttonText, String buttonDescription, ImportOperation importOperation)
	{
		this.importDialog = importDialog;
		this.importObject = importObject;
		this.buttonText = buttonText;
		this.buttonDescription = buttonDescription;
		this.importOperation = importOperation;
	}

	/**
	 * Shows the given object in the preview, which was built earlier by buildImportObjectPanel.
	 */
	protected abstract void updateUIFields(ImportObject importObject);

	/**
	 * Builds the preview of the current object shown below the title and description.
	 */
	protected abstract JPanel buildImportObjectPanel();

	protected ImportObject getImportObject()
	{
		return importObject;
	}

	protected void setImportObject(ImportObject importObject)
	{
		this.importObject = importObject;
	}

	/**
	 * Lays out the title, the description and the preview, and makes the whole panel react to the
	 * mouse. Subclasses call it at the end of their constructor, once their own fields exist.
	 */
	protected void buildButtonPanel()
	{
		setLayout(new GridBagLayout());
		setBackground(Color.WHITE);
		setBorder(NORMAL_BORDER);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 10, 0, 10);

		JLabel title = new JLabel(buttonText);
		title.setFont(ImportDialog.DIALOG_FONT_MEDIUM);
		title.setForeground(ImportDialog.TEXT_COLOR_ICE_BLUE);
		add(title, gbc);

		gbc.gridy++;
		JLabel description = new JLabel(buttonDescription);
		description.setFont(ImportDialog.DIALOG_FONT_SMALL);
		add(description, gbc);

		gbc.gridy++;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 10, 5, 10);
		add(buildImportObjectPanel(), gbc);

		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				setHovered(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				if (!contains(e.getPoint())) {
					setHovered(false);
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				setHovered(false);
				choose();
			}
		};
		addMouseListener(mouse);
	}

	private void setHovered(boolean hovered)
	{
		setBorder(hovered ? HOVER_BORDER : NORMAL_BORDER);
		setBackground(hovered ? HOVER_COLOR : Color.WHITE);
	}

	/**
	 * Records this choice for the current object and goes on to the next one; the dialog closes
	 * itself after the last object, or at once when the choice is applied to all.
	 */
	private void choose()
	{
		importDialog.addResult(new ImportUserResult(importObject, importOperation));
		if (importDialog.isDisplayable())
		{
			importDialog.goToNextImportObject();
		}
	}
}
