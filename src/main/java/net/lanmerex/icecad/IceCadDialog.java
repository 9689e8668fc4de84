package net.lanmerex.icecad;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.lanmerex.utilities.IceDialog;
import net.dalmedex.icebox.utilities.Path;

/**
 * The constructor shows the window and does not return until the user answers. The answer is 1 for
 * OK, and 0 for Cancel or for closing the window.
 */
public class IceCadDialog extends IceDialog implements WindowListener {
    /**
     * Values for dialogType. Only CONFIRMATION adds the Cancel button; any other value shows OK
     * alone.
     */
    static final int MESSAGE = 0;
    static final int CONFIRMATION = 1;
    
    // FRAME ITEMS
    private JLabel commentLabel = new JLabel();
    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("Cancel");
    private JButton yesButton = new JButton("Yes");
    private JButton noButton = new JButton("No");
    private JPanel buttonPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    private JLabel imageLabel = new JLabel(); 
    
    /**
     * Built from cadImage on the first construction, then shared by every dialog.
     */
    private static ImageIcon cadIcon = null;
    private int answer;
    
    /* This will initialize a dialog box.
     * 
     * frameTitle -- a title to be placed in the top of the frame.
     * comment -- a comment in plain text to be shown in the frame.
     * xSize -- the horizontal size of the frame
     * ySize -- the vertical size of the frame
     * xLocation -- the x location of the frame
     * yLocation -- the y location of the frame
     * parent -- the parent frame for this dialog.
     * modal -- whether or not the frame will be modal.
     * dialogType -- CONFIRMATION adds a cancel button, otherwise it will just show a message
     */
    private static Image cadImage = Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG);
    public IceCadDialog(JFrame parent, String frameTitle, String comment, int xSize, int ySize, int xLocation, int yLocation, boolean modal, int dialogType) {
    	super(parent);
    	commentLabel = new JLabel(comment);
    	
    	if (cadIcon == null) {
    	    cadIcon = new ImageIcon(cadImage);
    	}
    	
        this.setTitle(frameTitle);
        // Puts one space before the text, next to the icon label in the flow layout.
        commentLabel.setText(" " + comment);
        this.setLocation(xLocation, yLocation);
        this.setSize(xSize, ySize);
        
        centerPanel.setLayout(new FlowLayout());
        buttonPanel.setLayout(new FlowLayout());
        this.addWindowListener(this);
        // Closing the window both disposes it and, through windowClosing, sets the answer to 0,
        // which ends the wait below.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add("Center", centerPanel);
        
        imageLabel.setIcon(cadIcon);
        centerPanel.add(imageLabel);
        centerPanel.add(commentLabel);
        
        buttonPanel.add(okButton);
        Listener listener = new Listener();
        if (dialogType == CONFIRMATION) {
        	buttonPanel.add(cancelButton);
            cancelButton.addMouseListener(listener);
        } 
        
        okButton.addMouseListener(listener);
        this.getContentPane().add("South", buttonPanel);
        
        this.setResizable(false);
        this.setVisible(true);
        // The wait loop below, not this flag, keeps the constructor from returning until an answer
        // is set.
        this.setModal(modal);

        // -1 means no answer yet. mouseReleased and windowClosing replace it with 1 or 0.
        answer = -1;
        
        // On the event thread, keep events flowing while waiting for the answer
        if (EventQueue.isDispatchThread()) {
            final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            Timer timer = new Timer(50, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (answer != -1) {
                        ((Timer) e.getSource()).stop();
                        loop.exit();
                    }
                }
            });
            timer.start();
            loop.enter();
        }
        
        // Block until a button is released or the window is closed
        while (answer == -1) {
            // Polls every 50 ms. An interrupt is printed and the wait simply goes on.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void main(String[] args) {
    	// Blocks until OK is released or the window is closed, then hides and releases the dialog.
    	IceCadDialog icd = new IceCadDialog(null, "Heading", "Commment", 200, 100, 100, 100, true, IceCadDialog.MESSAGE);
    	icd.setVisible(false);
    	icd.dispose();
    }
    
    /* This is a static call to show the iceCadDialog box.  The
     * answer will be returned by the iceCadDialog.
     * return -- returns -1 if no option is selected.  Otherwise 
     * it returns 1 for yes and 0 for no.
     * 
     * xSize -- the horizontal size of the frame
     * ySize -- the vertical size of the frame
     * xLocation -- the x location of the frame
     * yLocation -- the y location of the frame
     * parent -- the parent frame for this dialog.
     * modal -- whether or not the frame will be modal.
     */
    public static int showConfirmDialog(JFrame parent, String frameTitle, String comment, int xSize, int ySize, int xLocation, int yLocation, boolean modal) {
    	// After the constructor returns this is never -1, because the constructor only returns
    	// once answer is 0 or 1.
    	int returnVal = -1;
    	IceCadDialog icd = new IceCadDialog(parent, frameTitle, comment,xSize,ySize, xLocation, yLocation , modal, IceCadDialog.CONFIRMATION);
        returnVal = icd.getAnswer();
        icd.setVisible(false);
        icd.dispose();
        return returnVal;
    }
    
    
    /* This is a static call to show the iceCadDialog box.
     * This is used to show a message.  It returns 1 for OK
     * and 0 if the window was closed.
     * 
     * xSize -- the horizontal size of the frame
     * ySize -- the vertical size of the frame
     * xLocation -- the x location of the frame
     * yLocation -- the y location of the frame
     * parent -- the parent frame for this dialog.
     * modal -- whether or not the frame will be modal.
     */
    public static int showMessageDialog(JFrame parent, String frameTitle, String comment, int xSize, int ySize, int xLocation, int yLocation, boolean modal) {
    	int returnVal = -1;
    	IceCadDialog icd = new IceCadDialog(parent, frameTitle, comment,xSize,ySize, xLocation, yLocation , modal, IceCadDialog.MESSAGE);
        returnVal = icd.getAnswer();
        // dispose also hides the window, so no separate setVisible(false) comes first here.
        icd.dispose();
        return returnVal;
    }
    
    /************
     * FRAME EVENTS
     ***********/
    public void windowOpened(WindowEvent arg0) {
       
    }

    public void windowClosing(WindowEvent arg0) {
        // Closing gives the same answer as Cancel.
        answer = 0;   
    }

    public void windowClosed(WindowEvent arg0) {
       
    }

    public void windowIconified(WindowEvent arg0) {
       
    }

    public void windowDeiconified(WindowEvent arg0) {
        
    }

    public void windowActivated(WindowEvent arg0) {
       
    }

    public void windowDeactivated(WindowEvent arg0) {
       
    }
    
    private class Listener implements MouseListener {

        public void mouseClicked(MouseEvent arg0) {
           
        }

        public void mousePressed(MouseEvent arg0) {
           
        }

        public void mouseReleased(MouseEvent arg0) {
            // The answer changes only on a mouse release over OK or Cancel. Keyboard activation of
            // a button fires no MouseEvent, so it sets nothing.
            if (arg0.getSource() == okButton) {
                answer = 1;
            } else if (arg0.getSource() == cancelButton) {
                answer = 0;
            }
        }

        public void mouseEntered(MouseEvent arg0) {
           
        }

        public void mouseExited(MouseEvent arg0) {
           
        }
        
    }

    public int getAnswer() {
        return answer;
    }

}
