package net.lanmerex.utilities;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Confines the mouse to a specified rectangle.
 * All areas outside of that rectangle are re-mapped back to the boundaries of the
 * special rectangle.
 *   <br> Pseudo code for how this works :
 * <pre>
 * Let there be two bounding rectangles, the host window rectangle, and the universe
 * (which is all areas that are present).  If the mouse is detected to lie outside of
 * the host window, then Pull its coordinates to the nearest border of the window
 * rectangle
 * <br>
 * Therefore, the outside of the array has the same coordinates as its nearest boundary.
 * </pre>
 *
 *
 */
public class MouseRestrictor implements Runnable, WindowListener {
    /*========================================
     *           Private Fields
     *========================================*/
    private Window window;

    /*========================================
     *              Constructors
     *========================================*/
    /**
     * Confines the mouse to a window specified as a parameter.
     * A pointer outside the window is moved to the nearest point on its border.
     *
     * @param window
     */
    public MouseRestrictor(Window window){
        this.window = window;
        // Starts polling at once only if the window is already showing. Otherwise windowOpened
        // starts it.
        if(window.isVisible()) new Thread(this).start();
        window.addWindowListener(this);
    }

    /*========================================
    *           Implements Runnable
    *========================================*/
    public void run(){
        try{
            // Robot construction throws when the platform allows no low-level input control. The
            // catch below then logs it and the thread ends.
            Robot robot = new Robot();
            // Polling stops as soon as the window is hidden.
            while(window.isVisible()){
                Point p = MouseInfo.getPointerInfo().getLocation();
                int x = p.x;
                int y = p.y;
                int offscreen = 0;
                int left = window.getX();
                // Right and bottom are the last pixel inside, inclusive. For example, x 100 and
                // width 800 give right 899.
                int right = window.getX()+window.getWidth()-1;
                int top = window.getY();
                int bottom = window.getY()+window.getHeight()-1;


                // Each axis is clamped on its own, so a pointer beyond a corner lands on that
                // corner.
                if(x<left){
                    x = left;
                    offscreen++;
                }else if(x>right){
                    x = right;
                    offscreen++;
                }
                if(y<top){
                    y = top;
                    offscreen++;
                }else if(y>bottom){
                    y = bottom;
                    offscreen++;
                }

                // The pointer moves only when it was clamped, so it is never reset while inside.
                if(offscreen!=0){
                    robot.mouseMove(x,y);
                }
                try{
                    // Polls about 50 times a second. Between polls the pointer can briefly be
                    // outside the window.
                    Thread.sleep(20);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
            }
        }catch(Exception e) {
            System.out.println("Automatically Generated Exception Log(MouseRestrictor.java,82)["+e.getClass()+"]: " + e.getMessage());
            e.printStackTrace();
        }
        System.err.println("exiting mouse restrictor");
    }

    /**
     * Start the thread
     */
    public void windowOpened(WindowEvent windowEvent) {
        System.err.println("Window Openened. Starting thread");
        new Thread(this).start();
    }

    public void windowClosing(WindowEvent windowEvent) {
    }

    public void windowClosed(WindowEvent windowEvent) {
    }

    public void windowIconified(WindowEvent windowEvent) {
    }

    public void windowDeiconified(WindowEvent windowEvent) {
    }

    public void windowActivated(WindowEvent windowEvent) {
    }

    public void windowDeactivated(WindowEvent windowEvent) {
    }
}
