package com.dalmedex.icebox.icecore.icerender.commands;

import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelProgressBar;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Progress dialog for ShadeGeometryCommand.
 */
public class ShadeGeometryCommandDialog extends JDialog {

	/**
	 * Keeps the command so that a confirmed cancel can stop it. The done flag decides whether
	 * closing needs confirmation.
	 */
	private JPanel progressPanel;
	private ImportModelProgressBar progressBar;
	private JLabel progressLabel;
	private JButton button;
	private boolean done = false;
	private ShadeEntityGeometryCommand shadeCommand;

	/**
	 * Creates a new shading progress dialog.
	 *
	 * @param parent parent frame
	 * @param shadeCommand the command that is cancelled when the user cancels shading
	 */
	public ShadeGeometryCommandDialog(Frame parent, ShadeEntityGeometryCommand shadeCommand) {
		super(parent);
		this.shadeCommand = shadeCommand;
		//Panel for the progress label and progress bar
		this.progressPanel = new JPanel(new GridLayout(2, 1));
		progressPanel.setPreferredSize(new Dimension(300, 50));

		//progress bar
		progressBar = new ImportModelProgressBar();
		// Stays indeterminate until setProgressMinMax supplies a range.
		progressBar.setIndeterminate(true);
		progressBar.setPreferredSize(new Dimension(250, 10));
		//progress label
		progressLabel = new JLabel();
		progressLabel.setText("Collecting Geometry...");
		this.progressPanel.add(progressLabel);
		this.progressPanel.add(progressBar);

		JPanel bottomPanel = new JPanel();
		//cancel button
		button = new JButton("Cancel");
		button.addActionListener(new CancelListener());
		// The window's close button is routed through tryToClose, so it gets the same confirmation
		// as the Cancel button.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent event) {
				tryToClose();
			}
		});
		bottomPanel.add(button);

		this.setLayout(new GridLayout(2, 1));
		this.add(progressPanel);
		this.add(bottomPanel);
		this.setSize(400, 100);
		this.setTitle("Shading");
		this.setResizable(false);
		this.setLocationRelativeTo(parent);
	}

	/**
	 * Closes at once after setDone(true). Otherwise it asks first, and only on OK does it dispose
	 * the dialog and cancel the command. Declining leaves both untouched.
	 */
	public void tryToClose() {
		if (this.done) {
			ShadeGeometryCommandDialog.this.dispose();
		} else {
			int result = JOptionPane.showConfirmDialog(this, "Shading is not complete. Are you sure you want to cancel?", "Confirm", JOptionPane.OK_CANCEL_OPTION);
			// Zero is JOptionPane.OK_OPTION. Cancel and closing the prompt return other values,
			// which keep shading running.
			if (0 == result) {
				ShadeGeometryCommandDialog.this.dispose();
				this.shadeCommand.cancelShading();
			}
		}

	}

	/**
	 * Sets the label on the progress bar.
	 *
	 * @param loadingText
	 */
	public void setLoadingText(String loadingText) {
		this.progressLabel.setText(loadingText);
	}

	public JLabel getProgressLabel() {
		return this.progressLabel;
	}

	public void setProgress(int progress) {
		this.progressBar.setValue(progress);
	}

	public ImportModelProgressBar getProgress() {
		return this.progressBar;
	}

	/**
	 * Sets the text of the cancel button
	 *
	 * @param buttonText
	 */
	public void setButtonText(String buttonText) {
		this.button.setText(buttonText);
	}

	/**
	 *
	 * @param min value of the beginning of the progress bar
	 * @param max value of the end of the progress bar
	 */
	public void setProgressMinMax(int min, int max) {
		progressBar.setMinimum(min);
		progressBar.setMaximum(max);
		// Switches to determinate mode and resets to zero, so a value from the indeterminate phase
		// is not painted against the new range.
		progressBar.setIndeterminate(false);
		progressBar.setValue(0);
		// The percentage string only makes sense once a real range is set, so it is enabled here
		// rather than in the constructor.
		progressBar.setStringPainted(true);
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	/**
	 * Listener for the cancel button
	 */
	class CancelListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			ShadeGeometryCommandDialog.this.tryToClose();
		}
	}
}
