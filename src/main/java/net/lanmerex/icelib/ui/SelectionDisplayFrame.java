/*
 * Opens a window that lists what a solution currently has selected, one text field per entity,
 * followed by a total count. It keeps the solution's selection vector by reference and registers
 * as a selection listener, so each selection event rebuilds the list from that live vector.
 * Closing disposes the frame, and windowClosed removes the listener.
 */
package net.lanmerex.icelib.ui;

import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

public class SelectionDisplayFrame extends JFrame implements SelectionListener, WindowListener {
    Solution sol;
    Vector selectionVectorPointer;

    private SelectionPanel selectionPanel;

    public SelectionDisplayFrame(Solution aAttachedEditor) {
        selectionPanel = new SelectionPanel();

        sol = aAttachedEditor;
        // Held by reference, not copied, so rebuild always reads the current selection.
        selectionVectorPointer = aAttachedEditor.getSelectedEntities();
        JScrollPane sp = new JScrollPane();
        sp.setSize(400, 400);
        sp.setAutoscrolls(true);
        sp.setSize(1000, 1000);
        sp.getViewport().add(selectionPanel);

        add(sp);

        setTitle("Selected Entities");

        setIconImage(IconConstants.ICEBOX_IMAGE.getImage());
        setSize(400, 400);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setVisible(true);
        selectionPanel.rebuild();
        selectionPanel.repaint();
        validate();
        repaint();
        addWindowListener(this);
        // The listener is added last, after the first rebuild, so selection events only arrive
        // once the panel is filled.
        aAttachedEditor.addSelectionListener(this);
    }

    public void selectionChanged(SelectionEvent e) {
        selectionPanel.rebuild();
        validate();
        repaint();
    }

    public void windowOpened(WindowEvent windowEvent) {
    }

    public void windowClosing(WindowEvent windowEvent) {
    }

    /**
     * DISPOSE_ON_CLOSE makes this fire when the window closes, detaching the frame from the
     * solution's selection events.
     */
    public void windowClosed(WindowEvent windowEvent) {
        if (sol != null)
            sol.removeSelectionListener(this);
    }

    public void windowIconified(WindowEvent windowEvent) {
    }

    public void windowDeiconified(WindowEvent windowEvent) {
    }

    public void windowActivated(WindowEvent windowEvent) {

    }

    public void windowDeactivated(WindowEvent windowEvent) {
    }

    class SelectionPanel extends JPanel {
        private SelectionPanel() {
        }

        private void rebuild() {
            removeAll();
            // The old fields are cleared and a fresh one-column grid with 100 rows is set on each
            // rebuild.
            setLayout(new GridLayout(100, 1));
            int totalCount = 0;
            if (selectionVectorPointer != null)
                for (Iterator selectionIterator = selectionVectorPointer.iterator();
                     selectionIterator.hasNext();) {
                    EntityObject newNode = (EntityObject) selectionIterator.next();
                    add(new JTextField(newNode.toString()));
                    totalCount++;
                }
            else
                System.err.println("selectionVector() is null");

            // The total line is always added, so an empty or null selection still shows a count of
            // 0.
            add(new JTextField("	TOTAL SELECTED ENTITIES: " + totalCount));
            validate();
        }

        public void paint(Graphics g) {
            super.paint(g);
        }
    }


}
