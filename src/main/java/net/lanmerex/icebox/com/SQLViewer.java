/*
 * Shows text in its own window: a scrollable text area fills the center of a GridBag grid, and an
 * OK button below it disposes the frame. Building the object also lays out and shows the window,
 * so callers then use setText to replace the text, appendText to add lines and clearText to empty
 * it.
 */
package net.lanmerex.icebox.com;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * @description used for viewing SQL statements
 *
 */
public class SQLViewer extends JFrame
{
	JTextArea txtMain = null;
	JButton btnOK = null;
	public SQLViewer(){
		initGUI();
	}
	
	public void initGUI(){
		txtMain = new JTextArea();
		btnOK = new JButton("OK");
		
		GridBagLayout myLayout = new GridBagLayout();
	    GridBagConstraints constraints = new GridBagConstraints();
	    getContentPane().setLayout(myLayout);
	    
	    // The grid has four columns and five rows. Thin 5-pixel margins surround a 300x300 text
	    // cell, which alone takes extra space (weight 1.0). Row 3 is 20 px high and holds the
	    // button in column 2, which is 80 px wide.
	    double[] columnWeights = {0.0, 1.0, 0.0, 0.0};
	    double[] rowWeights = {0.0, 1.0, 0.0, 0.0, 0.0};
	    int[] columnWidths = {5, 300, 80, 5};
	    int[] rowHeights = {5, 300, 5, 20, 5};
	    myLayout.columnWeights = columnWeights;
	    myLayout.columnWidths = columnWidths;
	    myLayout.rowWeights = rowWeights;
	    myLayout.rowHeights = rowHeights;
	    
	    constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 1;
		constraints.gridy = 1;
		// Spanning columns 1 and 2 lines the text area's right edge up with the button below.
		constraints.gridwidth = 2;
		JScrollPane sp = new JScrollPane();
		sp.setViewportView(txtMain);
		getContentPane().add(sp, constraints);

		constraints.gridx = 2;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		getContentPane().add(btnOK, constraints);
		
		btnOK.addActionListener(
		  new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      //clean up after ourselves & exit
		      SQLViewer.this.dispose();
		    }//void actionPerformed(...)
		  }//end anonymous action listener
		);//btnOK.addActionListener(...)
		// Setting the size, preferred size and minimum size to the same 600x550 makes pack() keep
		// that size and stops the window shrinking below it.
		int width = 600, height = 550;
		setSize(width, height);
		setPreferredSize(new Dimension(width, height));
		setMinimumSize(new Dimension(width, height));
		pack();
		setVisible(true);
	}
	
	public void setText(String text){
		txtMain.setText(text);
	}
	
	public void appendText(Vector<String> items){
		// Each item ends with "\n\r", so it sits on its own line; an empty vector adds nothing.
		for(int i=0; i<items.size(); i++)
			txtMain.append(items.elementAt(i) + "\n\r");
	}
	
	public void clearText(){
		txtMain.setText("");
	}
	
	public static void main (String args[]) {
		new SQLViewer();
	}
}
