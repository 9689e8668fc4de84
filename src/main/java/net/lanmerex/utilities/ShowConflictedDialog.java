/*
 * Builds and shows a modal Yes/No dialog that lists conflicting items in a three-column grid.
 * Under a header row, each row holds a key and two conflicting values, as text or as icons
 * depending on the type code. Both buttons only hide the dialog. The Yes listener records 0 in
 * closedStatus, which getClosedStatus returns afterwards.
 */
package net.lanmerex.utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

import net.lanmerex.IceApp;

public class ShowConflictedDialog {
	public static final int CONFLICTED_ATTRIBUTE = 0;
	public static final int CONFLICTED_DWLFRAMESTYLE = 1;
	/**
	 * Starts at 1, so closing with No or the window's close box reports 1; only the Yes listener
	 * sets 0.
	 */
	private int closedStatus = 1;
	private int totalRow = 0;
	private int rowHeight = 0;
	
	public ShowConflictedDialog( String title, String message, String[] headers, int type, Vector conflictedObjects){
		totalRow = conflictedObjects.size();
		// A type code other than the two constants leaves rowHeight at 0 and adds no data rows.
		if(type==CONFLICTED_ATTRIBUTE){	
			rowHeight = 15;
		}else if(type==CONFLICTED_DWLFRAMESTYLE){
			rowHeight = 60;
		}
		// Declared final because the anonymous button listeners hide it.
		final IceDialog frame = new IceDialog(IceApp.getAAppFrame(), title);
		//Bring the dialog to the top for those times when the app is not focused
		frame.toFront();
		frame.setLayout(new BorderLayout());
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setModal(true);
		frame.setBounds(0, 0, 650, 400);
		GuiUtilities.centerOnScreen(frame);	
		
		 // *****buttons********//
        final JButton yesButton = new JButton("Yes");
        yesButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){ 
            	closedStatus=0; // Yes is pressed;
                frame.setVisible(false); 
            }//End actionPerformed
        });
        final JButton noButton = new JButton("No");
        noButton.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent ae){ frame.setVisible(false); }
        });
    	
        JPanel mainPanel = new JPanel();
        mainPanel.setBackground(Color.WHITE);
        //Just a panel to deal with the location of the buttons
        JPanel buttonPanel = new JPanel();
        //Creates the box to be placed outside of the mainPanel
        JPanel wrapperPanel = new JPanel();
		buttonPanel.add(yesButton);
		buttonPanel.add(noButton);
		
		Font messageFont = new Font("Arial",Font.PLAIN,14);
		Font textFont = new Font("Arial",Font.BOLD,15);
		JLabel messageLabel = new JLabel(message);
		messageLabel.setFont(messageFont);
		
		JTextArea messageTextArea = new JTextArea(message);
		messageTextArea.setAlignmentY(10);
		messageTextArea.setEditable(false);
		messageTextArea.setOpaque(false);
		messageTextArea.setFont(textFont);
		wrapperPanel.add(messageTextArea);
     	//End of buttons
		GridBagLayout layout = new GridBagLayout();
		// The outer columns are 1 pixel wide with weight 1, so spare width is split between them
		// and the 100, 200 and 200 pixel content columns stay centred.
		int[] coloumns = {1, 100, 200, 200, 1};
		double[] coloumnWeight = {1,0,0,0,1};
		layout.columnWidths = coloumns;
		layout.columnWeights = coloumnWeight;
		// The array has 2n+1 entries, where n is the number of conflicts. Even indices get 10 and
		// odd indices get rowHeight, while the header and data labels go into the even rows 0, 2,
		// ..., 2n. For example, with n = 3 of the attribute type the row heights are
		// 10,15,10,15,10,15,10.
		int[] rows = new int[totalRow*2+1];
		double[] rowWeight = new double[totalRow*2+1];
		for(int i=0; i<rows.length; i++){
			if(i%2==0){
				rows[i] = 10;
			}else{
				rows[i] = rowHeight;
			}
			rowWeight[i] = 0;
		}
		layout.rowWeights = rowWeight;
		layout.rowHeights = rows;
	    // One constraints object is reused for every label. GridBagLayout keeps a copy on each
	    // add, so later changes to gridx or gridy don't move labels already added.
	    GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridy = 0;
		mainPanel.setLayout(layout);
		//Add header to panel
		JLabel header1 = new JLabel(headers[0]);
		header1.setFont(textFont);
		mainPanel.add(header1, constraints);
		constraints.gridx = 2;
		JLabel header2 = new JLabel(headers[1]);
		header2.setFont(textFont);
		mainPanel.add(header2, constraints);
		constraints.gridx = 3;
		JLabel header3 = new JLabel(headers[2]);
		header3.setFont(textFont);
		mainPanel.add(header3, constraints);
		
		//Add data
		JLabel key = null;
		JLabel value1 = null;
		JLabel value2 = null;
		for(int i=0; i<conflictedObjects.size(); i++){
			// Conflict i goes to grid row 2(i+1), leaving row 0 for the headers; e.g. the first
			// conflict lands in row 2.
			constraints.gridy = (i+1)*2;
			if(type==CONFLICTED_ATTRIBUTE){
				// Each element of conflictedObjects must match the type code, or this cast throws
				// ClassCastException.
				ConflictedAttribute attr = (ConflictedAttribute)conflictedObjects.get(i);
				constraints.gridx = 1;
				key = new JLabel(attr.attKey);
				mainPanel.add(key, constraints);
				constraints.gridx = 2;
				value1 = new JLabel(attr.value1);
				value1.setFont(messageFont);
			    mainPanel.add(value1, constraints);
				constraints.gridx = 3;
				value2 = new JLabel(attr.value2);
				value2.setFont(messageFont);
				mainPanel.add(value2, constraints );
				
			}else if(type==CONFLICTED_DWLFRAMESTYLE){
				ConflictedDWLFrameStyle frameStyle = (ConflictedDWLFrameStyle)conflictedObjects.get(i);
				constraints.gridx = 1;
				key = new JLabel(frameStyle.styleName);
				mainPanel.add(key, constraints);
				constraints.gridx = 2;
				value1 = new JLabel(frameStyle.icon1);
				value1.setFont(messageFont);
			    mainPanel.add(value1, constraints);
				constraints.gridx = 3;
				value2 = new JLabel(frameStyle.icon2);
				value2.setFont(messageFont);
				mainPanel.add(value2, constraints );
				
			}
			
		}
	          
	     	//Wraps up the main panel, to allow for scrolling
	        JScrollPane listScroller = new JScrollPane(mainPanel,
	        		 ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	        // A block scroll moves 48 pixels and a unit scroll 24.
	        listScroller.getVerticalScrollBar().setBlockIncrement(48);
	        listScroller.getVerticalScrollBar().setUnitIncrement(24);	        
	        frame.getContentPane().add(wrapperPanel, BorderLayout.NORTH);
	        frame.getContentPane().add(listScroller, BorderLayout.CENTER);
	        frame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

	        yesButton.setDefaultCapable(true);
          	// Making Yes the root pane's default button lets Enter choose Yes.
          	frame.getRootPane().setDefaultButton(yesButton);
          	frame.setVisible(true);
	}
	/**
	 * Returns 0 if Yes was pressed, otherwise 1.
	 */
	public int getClosedStatus() {
		return closedStatus;
	}

	
	/**
	 * Its private fields are read directly by the enclosing class when it builds the icon labels.
	 */
	public static class ConflictedDWLFrameStyle {
		private String styleName;
		private ImageIcon icon1;
		private ImageIcon icon2;
		public ConflictedDWLFrameStyle(String styleName, ImageIcon icon1, ImageIcon icon2){
			this.styleName = styleName;
			this.icon1 = icon1;
			this.icon2 = icon2;
		}	
		
	}
	
	
	/**
	 * Its private fields are read directly by the enclosing class when it builds the text labels.
	 */
	public static class ConflictedAttribute {
		private String attKey;
		private String value1;
		private String value2;
	
		public ConflictedAttribute(String attKey, String value1, String value2){
			this.attKey = attKey;
			this.value1 = value1;
			this.value2 = value2;
		}
	
	}

}
