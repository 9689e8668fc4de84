/*
 * Shows a modal dialog that loads a two-column CSV mapping original tags to new tags and previews
 * the mapping as text. On OK it rewrites the new tag of every tag line in the given containers
 * from that mapping. The Open button parses a chosen file into tagMap and redraws the preview; OK
 * applies tagMap through updateTagNumbering and sets okPressed; Cancel or closing the window
 * disposes without touching any tag line. Because initComponents makes the modal dialog visible,
 * the constructor returns only after the dialog is disposed, so callers read okPressed() once
 * construction finishes.
 */
package net.dalmedex.icecore.editabletags;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;

public class RenumberTagsByScriptDialog extends IceDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays false unless OK is pressed; closing the window disposes without changing it.
	 */
	private boolean okPressed = false;
	
	private List<EditableTagContainer> tagContainers;
	/**
	 * Original tag to new tag as read from the script, kept in a TreeMap so the preview lists keys
	 * in string order ("A10" before "A2"). It starts empty, so pressing OK before loading a file
	 * looks every tag up in an empty map.
	 */
	private Map<String, String> tagMap;

	private JTextArea tagTable;

	public RenumberTagsByScriptDialog(Window owner, List<EditableTagContainer> tagContainers) {
		super(owner, "Re-number Tags By Script");
		this.tagContainers = tagContainers;
		this.tagMap = new TreeMap<String, String>();
		initComponents();
		refreshTable();
	}
	
	private void initComponents() {
		setModal(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(this.createTopPanel(), BorderLayout.NORTH);
		getContentPane().add(this.createCenterPanel(), BorderLayout.CENTER);
		getContentPane().add(this.createBottomPanel(), BorderLayout.SOUTH);
		pack();
		setVisible(true);
	}
	
	private JPanel createTopPanel() {
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		
		JButton openButton = new JButton("Open re-numbering CSV");
		openButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				IceFileChooser fileChooser = new IceFileChooser();
				fileChooser.setFileFilter(new FileFilter() {
					public String getDescription() {
						return "Re-numbering Script";
					}
					
					public boolean accept(File f) {
						// Directories pass so they can be browsed; among files only the exact
						// suffixes ".csv" and ".CSV" pass, so a mixed-case name such as "a.Csv" is hidden.
						return f.isDirectory() || f.getName().endsWith(".csv") || f.getName().endsWith(".CSV");
					}
				});
				fileChooser.setMultiSelectionEnabled(false);
				fileChooser.setAcceptAllFileFilterUsed(false);
				int result = fileChooser.showOpenDialog(RenumberTagsByScriptDialog.this);
				File csvFile = fileChooser.getSelectedFile();
				// Cancelling the chooser returns something other than APPROVE_OPTION, so nothing
				// is loaded then.
				if (result == JFileChooser.APPROVE_OPTION && csvFile != null) {
					try {
						// tagMap is replaced only after parsing succeeds, so on an error the
						// previously loaded mapping and its preview stay in place.
						tagMap = parseCSVFile(csvFile);
						refreshTable();
					} catch (InvalidRenumberScriptException e1) {
						// CSV file could not be read or parsed
						IceOptionPane.showMessageDialog(RenumberTagsByScriptDialog.this, e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		
		topPanel.add(openButton);
		return topPanel;
	}
	
	private Map<String, String> parseCSVFile(File csvFile) throws InvalidRenumberScriptException {
		Map<String, String> result = new TreeMap<String, String>();
		BufferedReader reader = null;
		try {
		    reader = new BufferedReader(new FileReader(csvFile));
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		    	// String.split drops trailing empty fields, so "A1," gives one value and is
		    	// rejected, as is a blank line, while "A1,B2,C3" gives three and is rejected too.
		    	// Values are not trimmed, so "A1, B2" maps "A1" to " B2". The first repeated key
		    	// aborts the whole file, but repeated new tags are accepted.
		    	String[] values = line.split(",");
		    	if (values.length != 2) {
		    		throw new InvalidRenumberScriptException(String.format("Invalid line (must be exactly two values): [%s]", line));
		    	}
		    	if (result.containsKey(values[0])) {
		    		throw new InvalidRenumberScriptException(String.format("Invalid line (duplicate key): [%s]", values[0]));
		    	}
		    	result.put(values[0], values[1]);
		    }
		} catch (IOException e) {
			// Read errors become the same exception type carrying only the I/O message, so the
			// Open handler shows them in its error dialog.
			throw new InvalidRenumberScriptException(e.getMessage());
		} finally {
		    if (reader != null) {
		    	try {
		    		// A failure to close is only printed and does not discard the mapping already
		    		// read.
		    		reader.close();
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	}
		    }
		}
		return result;
	}
	
	private JPanel createCenterPanel() {
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		
		tagTable = new JTextArea();
		tagTable.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(tagTable);
		scrollPane.setPreferredSize(new Dimension(200, 500));
		enableComponents(tagTable, false);
		
		centerPanel.add(scrollPane);
		return centerPanel;
	}

	/**
	 * Rebuilds the whole preview: a header row, then one tab-separated "before -> after" row per
	 * entry in tagMap's key order.
	 */
	private void refreshTable() {
		StringBuilder tableBuilder = new StringBuilder();
		tableBuilder.append("Before\t->\tAfter");
		tableBuilder.append("\n");
		
		for (Entry<String, String> entry : tagMap.entrySet()) {
			tableBuilder.append(entry.getKey());
			tableBuilder.append("\t->\t");
			tableBuilder.append(entry.getValue());
			tableBuilder.append("\n");
		}
		tagTable.setText(tableBuilder.toString());
	}
	
	/**
	 * Every line in every container gets tagMap's value for its original tag; a tag missing from
	 * the script yields null from the map, which is passed to setNewTag as is.
	 */
	private void updateTagNumbering() {
		for (EditableTagContainer tagContainer : tagContainers) {
			for (EditableTagLine tagLine : tagContainer.getTagLines()) {
				String tag = tagLine.getOriginalTag();
				tagLine.setNewTag(tagMap.get(tag));
				// make sure no new duplicates are created
				tagLine.getOwner().validateDuplicateTags();
			}
		}
	}
	
	private JPanel createBottomPanel() {
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new OKListener());
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new CancelListener());
		
		bottomPanel.add(okButton);
		bottomPanel.add(cancelButton);
		return bottomPanel;
	}
	
	public boolean okPressed() {
		return okPressed;
	}
	
	/**
	 * Recursively sets the enabled state of every descendant of the container, but not of the
	 * container itself.
	 */
	private void enableComponents(Container container, boolean enable){
	    Component[] components = container.getComponents();
	    for (Component component : components) {
	    	component.setEnabled(enable);
	    	if (component instanceof Container) {
	    		enableComponents((Container)component, enable);
	    	}
	    }
	}

	private class OKListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			okPressed = true;
			// Applies the mapping before dispose, so the tag lines are already updated when the
			// blocked constructor returns to the caller.
			updateTagNumbering();
			dispose();
		}
	}
	
	private class CancelListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			okPressed = false;
			dispose();
		}
	}
	
	/**
	 * Signals an unreadable or malformed script; its message is shown to the user as the error
	 * text.
	 */
	private class InvalidRenumberScriptException extends Exception {
		private static final long serialVersionUID = 1L;

		public InvalidRenumberScriptException(String msg) {
			super(msg);
		}
	}
}
