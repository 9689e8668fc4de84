/*
 * Builds a modal dialog that lists each message as a bold title over a wrapped, read-only text
 * block, with the items as indented dashed lines, all inside a scrolling panel. The mode decides
 * the buttons: only CONTINUE_OR_CANCEL adds Continue and renames the shared button to Cancel,
 * while any other value leaves just Close. Each button records the choice and disposes the dialog,
 * so a caller reads isContinueChosen once setVisible returns.
 */
package com.dalmedex.icefileversioncontrol.messaging.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A modal dialog listing version control messages. With {@link #INFORMATION_ONLY} (1) it has one
 * button, which closes it; with {@link #CONTINUE_OR_CANCEL} (2) the user can go on or cancel, and
 * {@link #isContinueChosen()} tells which.
 */
public class VersionControlMessageViewer extends JDialog {

	private static final long serialVersionUID = 1L;

	public static final int INFORMATION_ONLY = 1;
	public static final int CONTINUE_OR_CANCEL = 2;

	private final JButton cancelButton = new JButton("Close");
	private boolean continueChosen;

	public VersionControlMessageViewer(List<? extends VersionControlErrorMessage> messages, int mode) {
		setTitle("ICE");
		setModal(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel list = new JPanel();
		list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
		list.setBackground(Color.WHITE);
		// A null message list gives an empty dialog rather than an exception.
		for (VersionControlErrorMessage message : (messages == null ? new ArrayList<VersionControlErrorMessage>() : messages)) {
			JLabel title = new JLabel(message.getTitle());
			title.setFont(title.getFont().deriveFont(Font.BOLD, 14f));
			title.setAlignmentX(LEFT_ALIGNMENT);
			list.add(title);
			// Example: description D with items a and b becomes D, then two lines that each start
			// with three spaces and a dash.
			StringBuilder text = new StringBuilder(message.getDescription());
			for (String item : message.getItems()) {
				text.append("\n   - ").append(item);
			}
			JTextArea body = new JTextArea(text.toString());
			body.setEditable(false);
			body.setLineWrap(true);
			body.setWrapStyleWord(true);
			body.setAlignmentX(LEFT_ALIGNMENT);
			list.add(body);
			list.add(Box.createVerticalStrut(10));
		}
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(460, 220));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (mode == CONTINUE_OR_CANCEL) {
			JButton continueButton = new JButton("Continue");
			continueButton.addActionListener(e -> {
				continueChosen = true;
				dispose();
			});
			buttons.add(continueButton);
			cancelButton.setText("Cancel");
		}
		// Closing with the window control runs no listener, so continueChosen keeps its default of
		// false, the same as Cancel.
		cancelButton.addActionListener(e -> {
			continueChosen = false;
			dispose();
		});
		buttons.add(cancelButton);

		JPanel content = new JPanel(new BorderLayout(0, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(scroll, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
	}

	/**
	 * Set after construction, this text replaces whichever label the mode gave, Close or Cancel.
	 */
	public void setCancelButtonText(String text) {
		cancelButton.setText(text);
	}

	/**
	 * @return true when the user chose to continue
	 */
	public boolean isContinueChosen() {
		return continueChosen;
	}
}
