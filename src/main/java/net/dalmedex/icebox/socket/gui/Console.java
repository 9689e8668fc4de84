/*
 * Shows one application-wide log window: callers obtain it through getConsole, then append lines
 * with print or printException. The window is built and made visible on first request. A View menu
 * item toggles whether print scrolls to the newest line, and File > Export > .txt writes a listing
 * of the current solution's entities to a chosen file, using pad to align the ID column.
 */
package net.dalmedex.icebox.socket.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.common.ui.IceFileChooser;

public class Console extends JFrame
{
	private JTextArea output;
	private String title;
	private JMenuBar menu;
	private JMenuItem scrollLockMenuItem;
	private boolean scrollLock;
	
	/**
	 * Shared instance, created on the first getConsole call.
	 */
	private static Console console;
	
	private Console(String title)
	{
		this.title = title;
		initUI();
	}
	
	/**
	 * The title takes effect only on the first call; later calls return the existing window
	 * unchanged.
	 */
	public static Console getConsole(String title)
	{
		if (console == null)
		{
			console = new Console(title);
		}
		return console; 
	}
	
	private void initUI()
	{
		this.setBounds(0, 0, 550, 550);
		this.setTitle(title);
		menu = new JMenuBar();
		
		JMenu fileMenu = new JMenu("File");
		
		JMenu viewMenu = new JMenu("View");
		
		scrollLockMenuItem = new JMenuItem("Scroll Lock Off");
		scrollLock = false;
		scrollLockMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				scrollLock = !scrollLock;
				if (scrollLock)
				{
					scrollLockMenuItem.setText("Scroll Lock On");
				}
				else
				{
					scrollLockMenuItem.setText("Scroll Lock Off");
				}
				
				// The new state is echoed to the console itself, so each toggle adds a line.
				print(scrollLockMenuItem.getText());
			}
		});
		
		JMenu exportMenu = new JMenu("Export");
		JMenuItem txtMenuItem = new JMenuItem(".txt");
		txtMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				writeOutputFile();
			}
		});
		
		output = new JTextArea();
		// Disabled so the user cannot edit the log; the disabled text color keeps the text black
		// and readable.
		output.setEnabled(false);
		output.setDisabledTextColor(Color.BLACK);
		
		this.setLayout(new BorderLayout());
		
		menu.add(fileMenu);
		fileMenu.add(exportMenu);
		exportMenu.add(txtMenuItem);
		
		menu.add(viewMenu);
		viewMenu.add(scrollLockMenuItem);
		
		this.add(menu, BorderLayout.NORTH);
		this.add(new JScrollPane(output), BorderLayout.CENTER);
		this.setVisible(true);
	}
	
	public void print(String message)
	{
		int textLength = output.getText().length();
		// A newline goes before every message but the first, so the text has no blank first line.
		if (textLength > 0)
		{
			output.append("\n");
		}
		output.append(message);
		
		if (!scrollLock)
		{
			// Moving the caret to the end makes the scroll pane follow new text; with scroll lock
			// on, the view stays where it is.
			output.setCaretPosition(output.getText().length());
		}
	}
	
	public void printException(Exception e)
	{
		StackTraceElement[] eStack = e.getStackTrace();
		print("------------");
		print(e.getMessage());
		for (int i = 0; i < eStack.length; i++)
		{
			print(eStack[i].toString());
		}
		print("------------");
	}
	
	public void writeOutputFile()
	{
		IceFileChooser fileDialog = new IceFileChooser();
		fileDialog.setMultiSelectionEnabled(false);
		if (fileDialog.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
		{
			//Cancelled
			return;
		}
		else
		{
			//Write output file
			String fileName = fileDialog.getSelectedFile().getName();
			// Adds .txt unless the name already ends with it in any case; "log" becomes "log.txt",
			// and a name of exactly ".txt" is too short to count, so it becomes ".txt.txt".
			if (fileName.length() <= 4 || !fileDialog.getSelectedFile().getName().substring(fileName.length()-4).equalsIgnoreCase(".txt"))
			{
				fileName+=".txt";
			}
			File outputFile = new File(fileDialog.getSelectedFile().getParentFile().getAbsoluteFile(), fileName);
			
			try
			{
				BufferedWriter out = new BufferedWriter(new FileWriter(outputFile));
				
				// Lists every EntityObject returned by getChildrenByClass with both flags true,
				// one line each: unique id, ID padded to 20 columns, then description.
				List<EntityObject> types = IceApp.getCurrentSolution().getChildrenByClass(EntityObject.class, true, true);
				
				for (EntityObject type : types)
				{
					out.write(type.getUniqueId()+" ID:"+pad(type.getId(), 20)+" " +
							"DESCRIPTION:"+type.getDescription());
					out.newLine();
				}
				
				out.close();
			}
			catch(IOException e)
			{
				// Write failures go only to standard error; the window shows no message.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns a string of exactly the given length: longer input is cut and shorter input is
	 * padded with trailing spaces, so pad("AB", 4) gives "AB  " and pad("ABCDEF", 4) gives "ABCD".
	 */
	public static String pad(String inString, int length)
	{
		if (inString.length() > length)
		{
			inString = inString.substring(0, length);
		}
		else
		{
			while (inString.length() < length)
			{
				inString += " ";
			}
		}
		
		return inString;
		
	}
}
