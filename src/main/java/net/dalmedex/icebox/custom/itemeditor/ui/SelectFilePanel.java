/*
 * Panel that lets the user replace a file: a read-only text field shows the path, one button opens
 * a chooser filtered by the given regex and description, and another clears the field. The field
 * is wrapped in a TrackedComponent whose baseline setFile(IceResource) sets; getFile and
 * wasModifed ask that tracker whether the text was modified. Each pick or reset notifies the
 * registered file action listeners, and the folder of the last pick is kept in a static field
 * shared by every panel.
 */
package net.dalmedex.icebox.custom.itemeditor.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.custom.ui.TrackedComponent;
import net.dalmedex.icebox.utilities.IceResource;

public class SelectFilePanel extends JPanel {

	private static final long serialVersionUID = -7865916286900572729L;

	private static final String RESET_TEXT = "Reset to original";
	private static final String REPLACE_FILE_TEXT = "Replace file...";
	private static final String FILE_TEXT = "File:";

	/**
	 * Static, so the chooser in every panel opens in the folder of the last file picked in any of
	 * them.
	 */
	private static File lastFolder;

	private TrackedComponent<JTextField, String> fileField;
	private JLabel fileLabel;
	private JButton replaceFileButton;
	private JButton resetFileButton;

	private String fileRegex;
	private String fileDescription;

	/**
	 * Listeners are called in the order added; one added twice is called twice.
	 */
	private List<ActionListener> listeners;

	public SelectFilePanel(String fileDescription, String fileRegex) {
		super();
		this.fileRegex = fileRegex;
		this.fileDescription = fileDescription;
		this.listeners = new LinkedList<ActionListener>();
		initComponents();
	}

	public void addFileActionListener(ActionListener listener) {
		listeners.add(listener);
	}
	
	private void notifyActionListeners() {
		for (ActionListener l : listeners) {
			// A fresh event is built for each listener, with this panel as source, id 0 and an
			// empty command.
			l.actionPerformed(new ActionEvent(this, 0, ""));
		}
	}

	private void initComponents() {
		fileLabel = new JLabel();
		fileField = new TrackedComponent<JTextField, String>(new JTextField());
		replaceFileButton = new JButton();
		resetFileButton = new JButton();

		setLayout(new GridBagLayout());

		fileLabel.setText(FILE_TEXT);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(fileLabel, gridBagConstraints);

		// Typing is off, so the path changes only through the buttons or the public setters.
		fileField.getComponent().setEditable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(fileField.getComponent(), gridBagConstraints);

		replaceFileButton.setText(REPLACE_FILE_TEXT);
		replaceFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent a) {
				setFile();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(replaceFileButton, gridBagConstraints);

		resetFileButton.setText(RESET_TEXT);
		resetFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent a) {
				// Empty text makes getFile return null, so after a reset listeners see no file
				// chosen.
				fileField.getComponent().setText("");
				notifyActionListeners();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(resetFileButton, gridBagConstraints);
	}

	public File getFile() {
		File file = null;
		// A File comes back only when the tracker reports a modification and the text is not
		// empty; otherwise null.
		if (fileField.wasModified() && !fileField.getValue().isEmpty()) {
			file = new File(fileField.getValue());
		}
		return file;
	}

	public boolean wasModifed() {
		return fileField.wasModified();
	}

	public void setFile(IceResource defaultFile) {
		// The resource must not be null, since its original name is read directly to become the
		// tracked baseline.
		fileField.setBaselineValue(defaultFile.getOriginalName());
	}

	public void clearFile() {
		// Clears the text without notifying listeners, unlike the reset button.
		fileField.getComponent().setText("");
	}

	private void setFile() {
		File file = getFileFromUser();
		// A cancelled chooser gives null, and then field, folder and listeners are left untouched.
		if (file != null) {
			fileField.getComponent().setText(file.getAbsolutePath());
			// Stored before notifying so the next chooser opens in this folder.
			lastFolder = file.getParentFile();
			notifyActionListeners();
		}
	}

	private File getFileFromUser() {
		File file = null;
		IceFileChooser chooser = new IceFileChooser(lastFolder);
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileFilter(new FileFilter() {

			@Override
			public String getDescription() {
				return fileDescription;
			}

			@Override
			public boolean accept(File pathname) {
				// Directories stay visible so the user can navigate; a file's whole name must
				// match fileRegex, so ".*\.png" accepts "a.png" but not "a.png.bak".
				return pathname.isDirectory()
						|| pathname.getName().matches(fileRegex);
			}
		});
		// With FILES_ONLY, a directory cannot be approved as the selection.
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedFile();
		}
		return file;
	}

}
