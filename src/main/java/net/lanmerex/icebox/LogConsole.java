/*
 * A frame with a read-only text area that shows log text, which is loaded line by line from a
 * file, set in one piece, or appended through print. A static logConsole holds the shared console.
 * showLog(fileName) creates it on the event thread the first time and otherwise refills it and
 * raises it, while showLog(title, text) always replaces it with a new window. scrollToTop acts on
 * whichever console that field holds. The toolbar offers Save and Clear, and the frame registers
 * with WindowProperties under the key "LogFileFrame".
 */
package net.lanmerex.icebox;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icelib.events.PrintStreamListener;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.config.windows.WindowProperties;

/**
 *
 * Substitute java.lang.System.out and java.lang.System.err.
 */
public class LogConsole extends JFrame implements PrintStreamListener, WindowConfigurable
{
    protected JTextArea textArea = new JTextArea();
    private JScrollPane scrollableTextArea;
    private static boolean scrollToTop = false;
    private static LogConsole logConsole = null;
    /**
     * Starting folder for the save dialog, which moves to the folder of the last saved file.
     */
    protected File saveDir = new File(".");
    
    public LogConsole()
    {
    	// Every constructor runs init, so every new LogConsole appears on screen at once.
    	init();
    }
    
    protected void init()
    {
        buildGUI();
        
		toFront();
		setVisible(true);
    }
    
    
    public LogConsole(String fileName) 
    {
    	// Shows an empty window first, then fills it from the file.
    	this();
    	fillText(fileName);
    }
    
    public static void showLogFromTop(String fileName)
    {
    	showLog(fileName);
    	
    	// showLog(fileName) itself queues its work with invokeLater, and the queue runs in order,
    	// so this runnable scrolls only after the console has been created and filled.
    	SwingUtilities.invokeLater(new Runnable()
    	{
    		public void run() 
    		{
    			try 
    			{
					Thread.sleep(1);
				} 
    			catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
    			scrollToTop();
    	  	}
    	});
    }
    
    public static void showLogFromTop(String title, String text)
    {
    	// This showLog runs on the caller's thread, so the text is already set when the queued
    	// scroll runs.
    	showLog(title, text);
    	
    	SwingUtilities.invokeLater(new Runnable()
    	{
    		public void run() 
    		{
    			try 
    			{
					Thread.sleep(1);
				} 
    			catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
    			scrollToTop();
    	  	}
    	});
    }
    
    public static void showLog(final String fileName)
    {
    	SwingUtilities.invokeLater(new Runnable()
    	  {
    	    public void run() 
    	    {
    	      // On the first call the file constructor fills the text, and later calls refill the
    	      // existing window instead.
    	      if(logConsole == null)
    	      {
    	      	logConsole = new LogConsole(fileName);
    	      }
    	      else
    	      {
    	      	logConsole.fillText(fileName);
    	      	logConsole.toFront();
    	      	logConsole.setVisible(true);
    	      }
    	      logConsole.setTitle(fileName);
    	  	}
    	  });
    }
    
    public static void showLog(String title, String text)
    {
    	// The static reference always moves to the new window, so an earlier window stays open but
    	// getConsole and scrollToTop no longer reach it.
    	logConsole = new LogConsole();
    	logConsole.setText(text);
    	logConsole.toFront();
    	logConsole.setVisible(true);
    	logConsole.setTitle(title);
    }
    
    /**
     * Does nothing until a console exists, and otherwise moves both scroll bars to their minimum
     * so the start of the text is shown.
     */
    public static void scrollToTop()
    {
    	if(logConsole != null)
    	{
    		JScrollBar scrollVertical = logConsole.scrollableTextArea.getVerticalScrollBar();
    		JScrollBar scrollHorizontal = logConsole.scrollableTextArea.getHorizontalScrollBar();
    		scrollVertical.setValue(scrollVertical.getMinimum());
    		scrollHorizontal.setValue(scrollHorizontal.getMinimum());
    	}
    }
    
    protected void buildGUI()
    {
    	scrollableTextArea = new JScrollPane(textArea);
    	textArea.setEditable(false);
    	JPanel tcPane = new JPanel();
    	JPanel toolBar = new JPanel();
    	toolBar.setLayout(new BorderLayout());
    	tcPane.setLayout(new BorderLayout());
    	JToolBar completeToolBar = new JToolBar();
    	completeToolBar.setFloatable(false);
    	JToolBar standardToolBar = new JToolBar();
    	standardToolBar.setFloatable(false);
    	// Field initializers run before the constructor body calls init, so saveAction and
    	// clearAction already exist when the buttons are made.
    	standardToolBar.add(GuiUtilities.createIconJButton("Save", IconConstants.SAVE_ICON, saveAction));
		standardToolBar.add(GuiUtilities.createIconJButton("Clear", IconConstants.ERASE_ICON, clearAction));

    	standardToolBar.addSeparator();
    	// The base version places only the standard toolbar, and subclasses can override this
    	// method to place the other toolbar too.
    	addToToolBarPanel(toolBar, completeToolBar, standardToolBar);
    	tcPane.add(toolBar, BorderLayout.NORTH);
    	tcPane.add(scrollableTextArea, BorderLayout.CENTER);
    	this.setTitle("ICE Log File");
    	// Registers this frame as WindowConfigurable, using the key and property-file path
    	// returned below.
    	WindowProperties.register(this);
    	getContentPane().add(tcPane);
    }

    protected void addToToolBarPanel(JPanel toolBar, JToolBar tb1, JToolBar tb2)
	{
		toolBar.add(tb2, BorderLayout.NORTH);
	}
    
    private void fillText(String fileName)
    {
    	try 
		{
			// Clearing first means that a read error leaves only the lines read before it.
			textArea.setText("");

			BufferedReader reader;
			
    		reader = new BufferedReader(new FileReader(fileName));
			String line = null;
			
			while((line = reader.readLine()) != null)
            {
            	textArea.append(line);
            	// readLine strips line terminators, so each line gets "\n" again, including the
            	// last one.
            	textArea.append("\n");
            }
			
			reader.close();
		}
    	catch(IOException e)
    	{
    		System.out.println("Error reading from file: ");
    	}
    }

    public void print(String message)
    {
        textArea.append(message);

        // Moving the caret to the end scrolls the area to the newest text.
        textArea.setCaretPosition(textArea.getText().length());
    }
    
    public void setText(String text)
    {
    	textArea.setText(text);
    }
    
    public static LogConsole getConsole()
    {
    	return logConsole;
    }
    
    public static void showTextLog(String Title, String Logtext)
    {
    	// This window is not stored in logConsole, so getConsole and scrollToTop ignore it.
    	LogConsole tempLog = new LogConsole();
		tempLog.setTitle(Title);
		tempLog.setText(Logtext);
		tempLog.toFront();
    }
    
	public AbstractAction saveAction = new AbstractAction("Save Log File")
	{
		public void actionPerformed(ActionEvent ae)
		{
			File savedFile = IceFileUtilities.saveTextFile(textArea.getText(), saveDir);
		    // A null result leaves saveDir unchanged.
		    if(savedFile != null)
		    {
		    	saveDir = new File(IceFileUtilities.parsePathNoFileNameFromPath(savedFile.getAbsolutePath()));
		    }
		}
	};
	
	public AbstractAction clearAction = new AbstractAction("Clear Buffer")
	{
		public void actionPerformed(ActionEvent ae)
		{
			textArea.setText("");
		}
	};
	
	@Override
	public String getConfigurableKey() 
	{
		return "LogFileFrame";
	}
	
	@Override
	public String getPropertyFileLocation() 
	{
		return "Property_Files/WindowConfiguration.properties";
	}
	
	@Override
	public Window getWindow() 
	{
		return this;
	}

	@Override
	public void applyDefaultProperties(Window window) 
	{
		// Sets 700 by 700 on this frame whatever window is passed in.
		setSize(700, 700);
	}

	@Override
	public HashMap<String, String> getCustomProperties() 
	{
		return null;
	}
	
	@Override
	public void applyCustomProperties(Properties properties)
	{
		//nothing
	}
}
