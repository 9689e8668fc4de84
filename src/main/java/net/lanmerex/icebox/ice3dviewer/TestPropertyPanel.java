/*
 * Opens an empty frame, sized by pack, that ends the program when it is closed.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.swing.JFrame;

public class TestPropertyPanel extends JFrame {

    public static void main( String[] args ) {
        TestPropertyPanel panel = new TestPropertyPanel();
        panel.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        panel.pack();
        panel.setVisible( true );
    }
}
