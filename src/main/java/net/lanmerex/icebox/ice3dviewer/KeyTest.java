/*
 * Standalone test window for checking key codes and pointer positioning. Each key press on the
 * frame or on its text field appends the key code and a comma to the field, and typed characters
 * are consumed, so only codes appear: pressing A then B shows 65,66,. A mouse press on the frame
 * moves the pointer back to the window centre with a Robot and prints the window position and
 * centre. Resizing the frame prints its new size. main sets up log4j and stores the frame in the
 * static kt.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;

import org.apache.log4j.PropertyConfigurator;

public class KeyTest extends JFrame
{
    /**
     * Assigned only in main after the constructor returns; the mouse listener reads the window
     * bounds through it rather than through this.
     */
    static KeyTest kt;
    JTextField txt;
    Robot robot;

    public KeyTest() throws AWTException
    {
        addMouseListener(new MouseListener()
            {

                @Override
                public void mouseReleased(MouseEvent evt)
                {
                }

                // The centre of the frame bounds is rounded to whole pixels before the move; with
                // bounds 0, 0, 500, 500 the pointer goes to 250, 250.
                @Override
                public void mousePressed(MouseEvent evt)
                {
                    //click on the window to reposition the cursor
                    robot.mouseMove((int) Math.round(kt.getBounds().getCenterX()), (int) Math.round(kt.getBounds().getCenterY()));

                    System.out.println("Window Position: " + kt.getBounds().x + ", " + kt.getBounds().y);
                    System.out.println("Window center: " + kt.getBounds().getCenterX() + " x " + kt.getBounds().getCenterY());
                }

                @Override
                public void mouseClicked(MouseEvent evt)
                {
                }

                @Override
                public void mouseExited(MouseEvent evt)
                {
                }

                @Override
                public void mouseEntered(MouseEvent evt)
                {
                }
            });

        addComponentListener(new ComponentListener()
            {

                @Override
                public void componentResized(ComponentEvent arg0)
                {
                    System.out.println("It has been resized to " + ((JFrame) arg0.getSource()).getSize().width + " by " + ((JFrame) arg0.getSource()).getSize().height);
                }

                @Override
                public void componentHidden(ComponentEvent arg0)
                {
                }

                @Override
                public void componentShown(ComponentEvent arg0)
                {
                }

                @Override
                public void componentMoved(ComponentEvent arg0)
                {
                }
            });

        addKeyListener(new KeyListener()
            {

                @Override
                public void keyPressed(KeyEvent e)
                {
                    txt.setText(txt.getText() + e.getKeyCode() + ",");
                    e.consume();
                }

                @Override
                public void keyReleased(KeyEvent e)
                {
                }

                @Override
                public void keyTyped(KeyEvent e)
                {
                    e.consume();
                }
            });

        txt = new JTextField();
        txt.setPreferredSize(new Dimension(300, 24));

        JPanel jp = new JPanel();
        jp.add(txt);
        // Key events go to the focused component, so presses made while the field has focus reach
        // this listener and not the frame's.
        txt.addKeyListener(new KeyListener()
            {

                @Override
                public void keyPressed(KeyEvent e)
                {
                    txt.setText(txt.getText() + e.getKeyCode() + ",");
                    e.consume();
                }

                @Override
                public void keyReleased(KeyEvent e)
                {
                }

                @Override
                public void keyTyped(KeyEvent e)
                {
                    // Consuming typed events stops the text field from inserting the character,
                    // which leaves only the appended codes.
                    e.consume();
                }
            });

        getContentPane().add(jp);
        setBounds(0, 0, 500, 500);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setVisible(true);

        // The Robot is created last; its constructor can throw AWTException, which main reports
        // through IceExceptionHandler as recoverable.
        robot = new Robot();
    }

    public static void main(String[] args)
    {
        PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);

        try
        {
            kt = new KeyTest();
        }
        catch (AWTException e)
        {
            IceExceptionHandler.handleRecoverableException("Error in KeyTest: main() could not create new KeyTest()", e);
        }
    }
}
