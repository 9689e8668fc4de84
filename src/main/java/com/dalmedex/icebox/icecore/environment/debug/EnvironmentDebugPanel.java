/*
 * Shows the environment's debug settings in a dialog with one tab per context, each tab listing
 * read-only name and value fields in a scrollable two-column grid. Callers get the dialog from
 * instance, which rebuilds its content from IceEnvironment.debugSettings, and then call showPanel
 * to size, place and display it. One dialog is kept in a static field and shared by every caller.
 */
package com.dalmedex.icebox.icecore.environment.debug;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.lanmerex.IceEnvironment;

/**
 * This class is a flat read only panel.  
 *
 */
public class EnvironmentDebugPanel extends JDialog
{
	private static EnvironmentDebugPanel debugPanel = null;
	
	private EnvironmentDebugPanel(Window owner)
	{
		super(owner);
		this.setTitle("Environment Settings");
	}
	
	public static EnvironmentDebugPanel instance(Window owner)
	{
		// An existing dialog is disposed, which releases its native resources, and then reused
		// rather than recreated. Only the owner from the first call is kept; later calls just
		// rebuild the content.
		if(debugPanel != null)
			debugPanel.dispose();
		if(debugPanel == null)
			debugPanel = new EnvironmentDebugPanel(owner);
		debugPanel.refresh();
		
		return debugPanel;
	}
	
	private void refresh()
	{
		getContentPane().removeAll();
		
		JTabbedPane tabs = new JTabbedPane();
		Map<String, Map<String, String>> debugData =
				IceEnvironment.debugSettings();
		for(String debugContext : debugData.keySet())
		{
			Map<String, String> contextData = debugData.get(debugContext);
			JPanel flatPanel = new JPanel();
			GridBagConstraints gbc = new GridBagConstraints();
			flatPanel.setBackground(Color.WHITE);
			flatPanel.setLayout(new GridBagLayout());
			
			// Each row is anchored top-left, and weighty 0 stops the rows from stretching
			// vertically.
			gbc.anchor = GridBagConstraints.FIRST_LINE_START;
			gbc.gridx = 0;
			gbc.gridy = 0;
			
			gbc.weighty = 0;
			
			gbc.insets = new Insets(2,2,2,2);
			for(String name : contextData.keySet())
			{
				JTextField nameField = new JTextField();
				nameField.setText(name);
				JTextField valueField = new JTextField();
				valueField.setText(contextData.get(name));
				
				nameField.setEditable(false);
				valueField.setEditable(false);
				
				nameField.setFont(new Font("courier",Font.PLAIN,12));
				valueField.setFont(new Font("courier",Font.PLAIN,12));
				
				// Moving the caret to 0 makes long text display from its start rather than its
				// end.
				nameField.setCaretPosition(0);
				valueField.setCaretPosition(0);
				
				// The name column keeps its preferred width with weightx 0, while the value column
				// takes all extra width with weightx 1.
				gbc.weightx = 0;
				gbc.gridx = 0;
				flatPanel.add(nameField,gbc);
				gbc.gridx = 1;
				gbc.weightx = 1;
				flatPanel.add(valueField,gbc);
				gbc.gridy++;
			}
			
			// The filler goes in the row after the last entry and takes the leftover height with
			// weighty 1, which pushes the rows to the top. It still uses the gridx the loop left
			// behind: 1 after any rows, 0 for an empty context.
			JPanel filler = new JPanel();
			gbc.weighty = 1;
			flatPanel.add(filler,gbc);
			JScrollPane flatScroller = new JScrollPane(flatPanel);
			// Sets the scroll step to 12 pixels, matching the 12-point font of the fields.
			flatScroller.getVerticalScrollBar().setUnitIncrement(12);
			tabs.add(debugContext,flatScroller);
		}
		
		this.setContentPane(tabs);
	}
	
	public void showPanel()
	{
		this.pack();
		this.setLocationRelativeTo(getOwner());
		this.setVisible(true);
	}
	
}
