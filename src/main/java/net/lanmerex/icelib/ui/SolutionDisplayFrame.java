package net.lanmerex.icelib.ui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JPanel;

import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.WorldTree;

/** This class displays the SolutionTree.  It is always up to date and a good tool to use while debugging.  
 * I update the display once a second.  Probably a little more often than we need to, but it is definitely a 
 * useful tool for debugging the tree structure of the solution.
 */
public class SolutionDisplayFrame extends JFrame {
	/**
	 * Read by the panel on every paint. setSolutionPointer swaps it, and the next repaint shows
	 * the new tree.
	 */
	Solution solutionPointer;//This points to the Solution that we are viewing the contents of.
	
	/** This is the public Constructor of the SolutionDisplayFrame.
	 * @param theSolution this is the Solution that we are showing the components of.  
	 * @param label this is the Description of the tree displayed as shown in the titlebar of the frame.  
	 * effects: instantiate variables <br />  modifies: everything<br /> exceptions: none<br />
	 */
	public SolutionDisplayFrame(Solution theSolution, String label){
		super(label);
		solutionPointer = theSolution;
		
		// set up the panel for holding the tree graphics.
		setContentPane(new SolutionPanel());
		
		//start a Runnable Thread and put it to Sleep once a second;
		new Thread("SolutionDisplayFrame"){
			public void run() {
				// The loop has no exit condition. An interrupt is swallowed and the next repaint
				// follows, so the thread outlives the frame.
				while(true){
					//call on JFrame to repaint the tree
					repaint();
					try{							//sleep 1 second to prevent preoccupying the system.
						Thread.sleep(1000);
					}catch(InterruptedException ie){
						//DoNothing
					}
				}
			}
		}.start();
		
		setIconImage(IconConstants.ICEBOX_IMAGE.getImage());
		setSize(250, 400);
		//show the window
		setVisible(true);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}
	
	/**
	 * SetSolutionPointer - sets the solution whose tree is displayed.
	 * 
	 * @param sol The current solution object, it can also be the "world" solution.
	 */
	public void setSolutionPointer(Solution sol){
		solutionPointer = sol;
	}
	
	/**
	 * class SolutionPanel
	 *
	 */
	class SolutionPanel extends JPanel {
		/**
		 * Counts paints that had a solution, so a changing number shows the display is still
		 * refreshing.
		 */
		int count=0;
		/**Clears the panel to white, draws a repaint counter at the top left and paints the solution tree
		 * with WorldTree.paintTree().<br />
		 * requires: requires the reference to solutionTree always point at a valid solution and a valid tree<br>
		 * error: none<br/>
		 */
		public void paint(Graphics g){
			//clear to white, then draw in black.
			g.setColor(Color.white);
			g.fillRect(0,0,getSize().width,getSize().height);
			g.setColor(Color.black);
			
			int xmargin=10, ymargin=10;
			
			
			//paint the current tree (from top to bottom call the tree painter
			if (solutionPointer != null){
				g.drawString(""+(count++), xmargin,ymargin);
				WorldTree.paintTree(g,solutionPointer);
			}
		}
	}
	
}
