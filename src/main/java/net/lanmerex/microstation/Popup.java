/*
 * Builds a screen-sized Swing window whose title carries the active design file name, with File,
 * Edit, Insert and Help menus, two text areas in a manually positioned panel, and a status bar.
 * Every menu item reports to this frame's actionPerformed, which compares the event source against
 * the item fields. Get Information and Insert > Line both replace the lower information area with
 * the model listing from MicrostationUtility, the latter after asking for two points and drawing a
 * line between them.
 */
package net.lanmerex.microstation;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

import net.lanmerex.microstation.justation.Point3d;
import net.lanmerex.utilities.IceOptionPane;

/**
 * Window for inspecting the active MicroStation model and inserting lines.
 */

public class Popup extends JFrame implements ActionListener {

    //the MicroStation utility
    private MicrostationUtility mSUtility = new MicrostationUtility(this);

    //variables for drawing the menu
    //menu bar
    private JMenuBar menuBar;
        //menu items
        private JMenu fileMenu;
        private JMenu editMenu;
        private JMenu insertMenu;
        private JMenu helpMenu;

            //menu commands
            private JMenuItem getInfoItem;
            private JMenuItem exitItem;

            private JMenuItem editLine;
            private JMenuItem editCircle;
            private JMenuItem editRectangle;
            private JMenuItem editEllipse;

            private JMenuItem addLine;
            private JMenuItem addCircle;
            private JMenuItem addRectangle;
            private JMenuItem addEllipse;

            private JMenuItem aboutItem;

    //main panel
    private JLabel statusBarLabel;
    private JPanel centerPanel;
    private JPanel statusPanel;

    private JScrollPane informationSP = new JScrollPane();
    private JScrollPane graphicsSP = new JScrollPane();
    private JTextArea information = new JTextArea();
    private JTextArea graphics = new JTextArea();


    public Popup() {
        Container contentPane = getContentPane();

        // mSUtility is created by its field initializer before this constructor body runs, so the
        // document name is already available here.
        setTitle("MicroStation Interface - [" +  mSUtility.getDocName() + "]");
        // The frame takes the full screen size, and the scroll pane bounds below are computed from
        // that size.
        setSize(Toolkit.getDefaultToolkit().getScreenSize());
        // Closing the window ends the whole JVM, just as the Exit item does.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //declare the menu bar
        menuBar = new JMenuBar();
        fileMenu = new JMenu("File");
        fileMenu.setMnemonic('F');
        editMenu = new JMenu("Edit");
        editMenu.setMnemonic('E');
        insertMenu = new JMenu("Insert");
        insertMenu.setMnemonic('I');

        helpMenu = new JMenu("Help");
        helpMenu.setMnemonic('H');

        //subcommands
        getInfoItem = new JMenuItem("Get Information");
        getInfoItem.addActionListener(this);
        exitItem = new JMenuItem("Exit");
        exitItem.addActionListener(this);

            //edit commands
        editLine = new JMenuItem("Line");
        editLine.addActionListener(this);
        editCircle = new JMenuItem("Circle");
        editCircle.addActionListener(this);
        editRectangle = new JMenuItem("Rectangle");
        editRectangle.addActionListener(this);
        editEllipse = new JMenuItem("Ellipse");
        editEllipse.addActionListener(this);

            //add commands
        addLine = new JMenuItem("Line");
        addLine.addActionListener(this);
        addCircle = new JMenuItem("Circle");
        addCircle.addActionListener(this);
        addRectangle = new JMenuItem("Rectangle");
        addRectangle.addActionListener(this);
        addEllipse = new JMenuItem("Ellipse");
        addEllipse.addActionListener(this);

        aboutItem = new JMenuItem("About");
        aboutItem.addActionListener(this);

        //add commands to menu items
        fileMenu.add(getInfoItem);
        fileMenu.addSeparator();
        fileMenu.add(exitItem);

        editMenu.add(editLine);
        editMenu.add(editCircle);
        editMenu.add(editRectangle);
        editMenu.add(editEllipse);

        insertMenu.add(addLine);
        insertMenu.add(addCircle);
        insertMenu.add(addRectangle);
        insertMenu.add(addEllipse);

        helpMenu.add(aboutItem);

        //add menu items to menu bar
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(insertMenu);
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);

        //main panels
        centerPanel = new JPanel();
        // With a null layout, the two scroll panes appear only at the bounds given by setBounds.
        centerPanel.setLayout(null);

        statusPanel = new JPanel();
        statusPanel.setLayout(new BorderLayout());
        statusBarLabel = new JLabel("Status: ");

        //scroll panes added
        graphicsSP.setAutoscrolls(true);
        graphicsSP.getViewport().add(graphics);
        graphicsSP.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        // On a 1024x768 screen the graphics pane is 1014x488 at the top and the information pane
        // starts at y=508 with height 200; these bounds are set once here and do not follow later
        // resizing.
        graphicsSP.setBounds(0, 0, getWidth()-10, getHeight()-280);

        informationSP.setAutoscrolls(true);
        informationSP.getViewport().add(information);
        informationSP.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        informationSP.setBounds(0, getHeight()-260, getWidth()-10, 200);


        //add to panels
        centerPanel.add(graphicsSP);
        centerPanel.add(informationSP);

        statusPanel.add(statusBarLabel);

        contentPane.add(statusPanel, BorderLayout.SOUTH);
        contentPane.add(centerPanel, BorderLayout.CENTER);

        // The window is made visible only after every component has been added.
        setVisible(true);
    }


    /**
     * Replaces the whole information area text rather than appending to it.
     */
    public void setInformationText(String info) {
        information.setText(info);
    }


    public void actionPerformed(ActionEvent e) {
        // Menu items are told apart by reference comparison with the event source.
        if (e.getSource() == exitItem) {
            System.exit(0);

        } else if (e.getSource() == aboutItem) {
            IceOptionPane.showMessageDialog(null, "Copyright 2004 Acme Interior Works",
                    "About", JOptionPane.INFORMATION_MESSAGE);

        } else if (e.getSource() == getInfoItem) {
            // Each request rescans the model, so the listing includes any elements added since the
            // previous one.
            setInformationText(mSUtility.getInfo() );

        } else if (e.getSource() == addLine) {
            //draw a line
            //input coordinates
            Point3d[] t = new Point3d[2];
            // StringTokenizer treats each character of the delimiter string as a separator, so
            // "1,2,3", "1, 2, 3" and "1 2 3" all yield three tokens; any tokens beyond the third
            // are ignored.
            String delim = ", ";
            double x = 0;
            double y = 0;
            double z = 0;
            double x2 = 0;
            double y2 = 0;
            double z2 = 0;

            try {
                //get the start point
                String coor = IceOptionPane.showInputDialog("Input the starting x, y, and z coordinates, seperated by commas:");
                // Fewer than three tokens throws NoSuchElementException and a non-numeric token
                // throws NumberFormatException; either one jumps to the catch before the end point
                // is requested.
                StringTokenizer st = new StringTokenizer(coor, delim);

                x = Double.parseDouble(st.nextToken() );
                y = Double.parseDouble(st.nextToken() );
                z = Double.parseDouble(st.nextToken() );

                t[0] = new Point3d(x, y, z);

                //get the end point
                String coor2 = IceOptionPane.showInputDialog("Input the ending x, y, and z coordinates, seperated by commas:");
                st = new StringTokenizer(coor2, delim);

                x2 = Double.parseDouble(st.nextToken() );
                y2 = Double.parseDouble(st.nextToken() );
                z2 = Double.parseDouble(st.nextToken() );
                t[1] = new Point3d(x2, y2, z2);

                //method to draw line
                mSUtility.drawLine(t);

                // The listing is refreshed only after drawLine returns; when the model has no line
                // template, nothing is added but the listing still refreshes.
                setInformationText(mSUtility.getInfo());

            } catch (Exception ex) {
                // Every failure in this branch, including COM errors from drawLine, ends here with
                // the same input-error message.
                System.out.println("Automatically Generated Exception Log(Popup.java,277)[" + ex.getClass() + "]: "
                        + ex.getMessage());
                IceOptionPane.showMessageDialog(this, "Input a better value");
            }
        }
    }
}
