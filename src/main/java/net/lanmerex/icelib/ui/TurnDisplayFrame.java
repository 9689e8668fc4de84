/*
 * Opens a window whose scrolling text area collects turn text, and keeps the most recently built
 * window in a static field so other code can reach it; printTurn appends one line per call.
 */
package net.lanmerex.icelib.ui;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TurnDisplayFrame extends JFrame{
   
	JTextArea textArea = new JTextArea();
	JScrollPane scrollPane = new JScrollPane();
	public static TurnDisplayFrame globalTurnFrame;
	public TurnDisplayFrame()
	{
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE ); 		
		this.setTitle("ICE Turns");
		this.getContentPane().add(scrollPane);				
		setSize(800, 600);
		
		textArea.setSize(1000,1000);
		textArea.setText("IceTurns:\n");
		
		this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		scrollPane.getViewport().add(textArea);		
		
		scrollPane.validate();
		setVisible(true);
		textArea.setVisible(true);
				
		// Each construction replaces this shared reference, so it points at the newest frame.
		globalTurnFrame = this;
	}
	
	public void printTurn(String text)
	{
		textArea.append(text+"\n\r");
	}
	
	public static void main(String args[])
	{
		TurnDisplayFrame frame = new TurnDisplayFrame();
		frame.printTurn("Turn1");
		frame.printTurn("Turn2");
	}
}
