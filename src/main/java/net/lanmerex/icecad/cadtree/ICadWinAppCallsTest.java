/*
 * Small Swing harness: main prints AcadHelper's last-used AutoCAD version, then opens a 400x300
 * frame at (200,200) with two buttons. Each button listener sleeps ten seconds on the event
 * thread, so the frame neither repaints nor responds in that time. It then either shows an
 * OK/Cancel confirm dialog with the main frame as parent, or opens a separate 300x200 frame. The
 * delay gives time to switch to another application before the new window appears. Closing the
 * main frame ends the JVM.
 */
package net.lanmerex.icecad.cadtree;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.lanmerex.utilities.IceOptionPane;

public class ICadWinAppCallsTest extends JFrame
{
    public ICadWinAppCallsTest(String title)
    {
    	super(title);
    }

	public static void main(String[] args)
	{
        System.out.println(AcadHelper.getLastUsedAcadVersion());

    	// Declared final so both anonymous listeners can refer to it as the dialog parent.
    	final JFrame me = new ICadWinAppCallsTest("Main Window");

    	JButton button = new JButton("Create Hidden Modal Window");
    	button.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{

    			System.out.println("Create Hidden Modal Window");
    			try
    			{
    			    Thread.sleep(10000);
    			}
    			catch (InterruptedException ex)
    			{
    			    ex.printStackTrace();
    			}
    			System.out.println("Try to switch to this window");

    			IceOptionPane.showConfirmDialog(me, "Warning:  be alert!",
    					"Hidden Modal Window", JOptionPane.OK_CANCEL_OPTION);
    		}
    	});

    	JButton button1 = new JButton("Create Hidden Modalless Window");
    	button1.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{

    			System.out.println("Create Hidden Modalless Window");
    			try
    			{
    			    Thread.sleep(10000);
    			}
    			catch (InterruptedException ex)
    			{
    			    ex.printStackTrace();
    			}
    			// This frame has no owner and keeps the JFrame default close action, so closing it
    			// only hides it and the program keeps running.
    			JFrame mlf = new JFrame("Hidden Modalless Window");
    			mlf.setBounds(100,100,300,200);
    			mlf.setVisible(true);

    			System.out.println("try to brint window to top");

    		}
    	});

    	me.setLayout(new FlowLayout());
    	me.getContentPane().add(button);
    	me.getContentPane().add(button1);


    	me.addWindowListener(new WindowAdapter()
    	{
    		public void windowClosing(WindowEvent e)
    		{
    			System.exit(0);
    		}
    	});
    	me.setBounds(200,200,400,300);
    	me.setVisible(true);
    }

}
