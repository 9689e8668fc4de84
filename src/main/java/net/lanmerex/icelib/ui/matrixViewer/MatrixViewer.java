/*
 * Opens a frame that shows a MatrixViewerPanel for a Solution and repaints it on its own thread
 * until the window closes. startNewViewer builds the viewer with no Ice2dPanel, links the Render2D
 * to the panel, then starts run on a new thread. run sets up and shows the frame, then loops.
 * windowClosing sets stopped, which ends that loop, and disposes the frame.
 */
package net.lanmerex.icelib.ui.matrixViewer;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.GuiUtilities;

public class MatrixViewer extends JFrame implements Runnable,WindowListener
{
	    private static final long serialVersionUID=1L;
		private Solution currSolution;
		private boolean stopped=false;
		private MatrixViewerPanel myPanel;
		private Window parentWin;
	
	/**
	 * The frame registers itself as its own window listener, so closing it ends the repaint loop
	 * in run.
	 */
	public MatrixViewer(Solution inSoln,Ice2dPanel inIce2dPanel,Window inParentWin)
	{
		currSolution=inSoln;
		myPanel=new MatrixViewerPanel(currSolution,this);
		myPanel.ice2DPanel=inIce2dPanel;
		parentWin=inParentWin;
		this.addWindowListener(this);
	}
	
	public static void startNewViewer(Solution inSoln,Render2D inRender2D,Window inParentWin)
	{
		final MatrixViewer myMatViewer= new MatrixViewer(inSoln,null,inParentWin);
		myMatViewer.getMVPanel().setRender2DLink(inRender2D);
		new Thread(myMatViewer,"MatrixViewer.startNewViewer").start();
	}
	
	public MatrixViewerPanel getMVPanel()
	{
		return myPanel;
	}

	@Override
	public void run()
	{
        addKeyListener(myPanel);
	    getContentPane().add(myPanel);
	    setSize(600,600);
	    setTitle("Matrix Viewer");
	    GuiUtilities.setLocationToCenter(this);
		setVisible(true);
	    while(!stopped)
	    {
	    	// A 33 ms sleep gives about 30 repaints per second; an interruption is printed and the
	    	// loop carries on.
	    	try{Thread.sleep(33);}catch(InterruptedException myEx){myEx.printStackTrace();}
	    	repaint();
	    }
	}

	public RuntimeException windowClosingNotify(WindowEvent e)
	{
		return(null);
	}

	public RuntimeException windowClosingDelivered(WindowEvent e)
	{
		return(null);
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowClosed(WindowEvent e)
	{
	}

	/**
	 * Setting stopped lets run leave its loop after the current sleep.
	 */
	public void windowClosing(WindowEvent e)
	{
		stopped=true;
		dispose();
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowOpened(WindowEvent e)
	{
	}

}
