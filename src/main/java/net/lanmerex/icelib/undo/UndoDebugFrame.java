/*
 * Shows the undo and redo stacks side by side, as fully expanded trees, in a full-screen window.
 * The frame registers with UndoManager so that each refreshGUI call rebuilds both trees, and it
 * unregisters when the window closes. The Refresh button triggers the same rebuild.
 */
package net.lanmerex.icelib.undo;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;

import net.lanmerex.icelib.main.Solution;

public class UndoDebugFrame extends JFrame implements WindowListener
{
    // Variable Declarations
    JPanel panel;
    JButton refreshButton;
    JTree tree;
    JComponent redoComp = new JPanel();
    JComponent undoComp = new JPanel();

    public UndoDebugFrame(Solution solution)
    {
        super("Undo Debug");

        // Create buttons
        UndoManager.getInstance(null).setParentFrame(this);
        refreshButton = new JButton(refreshAction);
        JPanel topPanel = new JPanel();
        topPanel.add(refreshButton);

        // Create status display
        panel = new JPanel();
        // With a nonzero row count, GridLayout ignores the column count, so the two stack views
        // split the width evenly in one row.
        panel.setLayout(new GridLayout(1, 5));
        setUpPanel();

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(topPanel, BorderLayout.NORTH);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setSize(Toolkit.getDefaultToolkit().getScreenSize());
        addWindowListener(this);
        setVisible(true);
    }

    public void setUpPanel()
    {
        panel.removeAll();
        updateStackGUIs();
    }

    public void updateStackGUIs()
    {
        // Rebuilds from scratch: the old views are removed, and UndoManager builds fresh scroll
        // panes from its current stacks, undo on the left and redo on the right.
        panel.removeAll();

        undoComp = UndoManager.getInstance(null).getUndoGUI();
        panel.add(undoComp);
        redoComp = UndoManager.getInstance(null).getRedoGUI();
        panel.add(redoComp);
        // validate lays out the newly added views before they are painted.
        panel.validate();

        panel.paintComponents(panel.getGraphics());
        panel.paintAll(panel.getGraphics());
    }

    public void ourRefresh()
    {
        updateStackGUIs();
    }

    // GUI Code
    private AbstractAction refreshAction = new AbstractAction("Refresh")
    {
        public void actionPerformed(ActionEvent arg0)
        {
            ourRefresh();
        }
    };

    // WindowListener Methods
    public void windowOpened(WindowEvent arg0)
    {

    }

    public void windowClosing(WindowEvent arg0)
    {
        // Detaching stops UndoManager from refreshing a frame that is going away. Both closing and
        // closed do this, since the frame is disposed on close.
        UndoManager.getInstance(null).setParentFrame(null);
    }

    public void windowClosed(WindowEvent arg0)
    {
        UndoManager.getInstance(null).setParentFrame(null);
    }

    public void windowIconified(WindowEvent arg0)
    {

    }

    public void windowDeiconified(WindowEvent arg0)
    {

    }

    public void windowActivated(WindowEvent arg0)
    {

    }

    public void windowDeactivated(WindowEvent arg0)
    {

    }

}
