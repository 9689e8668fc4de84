/*
 * Hosts a LibraryAssignmentPanel in a Swing frame with a Close button beneath it, and implements
 * the assignment view by forwarding listener setters straight to the panel and model and item
 * updates through UIUtils.executeInEDT. Closing is not automatic: the window close box and the
 * Close button both go to handleClose, which only calls the registered close listener. Whoever
 * sets that listener decides whether the frame is hidden or disposed.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.asignment.views;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models.IceLibraryAssignmentModel;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models.IceLibraryAssignmentModelItem;
import com.dalmedex.icebox.icecore.ui.listeners.UserActionListener;
import com.dalmedex.icebox.icecore.ui.utils.UIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JFrame;

import net.lanmerex.icebox.IceBoxConstants;

public class LibraryAssignmentMainFrame extends JFrame implements IceLibraryAssignmentView{
    private static final long serialVersionUID = -7613462096279873797L;

    /**
     * Used for both the minimum and the initial size, so the frame opens 250 pixels tall.
     */
    private static final int DEFAULT_WINDOW_HEIGHT = 250;

    private final LibraryAssignmentPanel assignmentPanel;

    private UserActionListener closeListener;

    private JButton closeButton;

    /**
     * Creates a new {@link LibraryAssignmentMainFrame}.
     *
     * @param component The parent component to center on.
     * @param title The frame title.
     * @param assignmentPanel The {@link LibraryAssignmentPanel} panel to display.
     */
    public LibraryAssignmentMainFrame(Component component, String title, LibraryAssignmentPanel assignmentPanel) {
        super(title);

        this.assignmentPanel = assignmentPanel;

        // JFrame's default would hide the window on the close box regardless of the close
        // listener; with this setting, closing is left entirely to handleClose.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new Dimension(500, DEFAULT_WINDOW_HEIGHT));
        setSize(300, DEFAULT_WINDOW_HEIGHT);
        // Runs after sizing because the centered position is computed from the frame's current
        // size.
        setLocationRelativeTo(component);
        setIconImage(IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE);

        // initHandlers must follow initComponents because it attaches a listener to closeButton,
        // which is only created there; the reverse order would throw a NullPointerException.
        initComponents();
        initHandlers();
    }

    @Override
    public void setCloseListener(UserActionListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void setAssignmentChangeListener(BiConsumer<List<IceLibraryAssignmentModelItem>, List<IceLibraryItemShell>> assignmentChangeListener) {
        assignmentPanel.setAssignmentChangeListener(assignmentChangeListener);
    }

    @Override
    public void setClearAssignmentListener(Consumer<List<IceLibraryAssignmentModelItem>> clearAssignmentListener) {
        assignmentPanel.setClearAssignmentListener(clearAssignmentListener);
    }

    @Override
    public void setAssignmentModel(IceLibraryAssignmentModel model) {
        // The listener setters only store references, but model and item updates touch Swing
        // components, so they go through UIUtils.executeInEDT.
        UIUtils.executeInEDT(() -> {
            assignmentPanel.setAssignmentModel(model);
        });
    }

    @Override
    public void setLibraryItems(List<IceLibraryItemShell> libraryItems) {
        UIUtils.executeInEDT(() -> {
            assignmentPanel.setLibraryItems(libraryItems);
        });
    }

    private void initHandlers() {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);
                handleClose();
            }
        });

        closeButton.addActionListener(l -> {
            handleClose();
        });
    }

    private void initComponents() {
        setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();

        // Row 0: the panel takes all extra width and height and fills its cell, with no bottom
        // inset because the button row supplies the gap.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.insets = new Insets(10, 10, 0, 10);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        add(assignmentPanel, constraints);

        // Row 1: zero vertical weight keeps the button row at its preferred height, and LINE_END
        // with no fill pins the button to the trailing edge.
        constraints.gridy++;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(10, 10, 10, 10);
        constraints.anchor = GridBagConstraints.LINE_END;

        closeButton = new JButton("Close");
        add(closeButton, constraints);
    }

    private void handleClose() {
        // With no listener set, both close paths do nothing and the frame stays open.
        if (this.closeListener != null) {
            closeListener.actionPerformed();
        }
    }

}
