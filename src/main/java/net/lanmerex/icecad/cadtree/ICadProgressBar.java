/*
 * A Swing status bar that draws a joined progress message and a thin progress line with a soft
 * drop shadow. It registers itself with IceProgressManager, whose start, update and end callbacks
 * each reduce a collection of progress states to one message and one bar width and then repaint.
 * Painting goes through off-screen images: the message and bar are drawn in black into a
 * transparent buffer, blurred, drawn offset as a shadow, and overdrawn in color, and the result is
 * copied to the screen. The buffers take the component's size and are rebuilt on resize and on
 * setVisible.
 */
package net.lanmerex.icecad.cadtree;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icecomponents.ICEProgressState;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.dalmedex.icebox.utilities.IceProgressManager;

public class ICadProgressBar extends JProgressBar implements StatusGuiInterface, ComponentListener {
    /**
     * Opaque image in which each frame is composed before being copied to the screen.
     */
    private BufferedImage mainBuffer;
    /**
     * Transparent work images for the shadow: windowBackground takes the black pass, and
     * windowBackgroundConvoluted takes its blurred copy.
     */
    private BufferedImage windowBackground, windowBackgroundCleaner, windowBackgroundConvoluted;
    private Graphics2D windowBackgroundGraphics;
    private Graphics2D windowBackgroundConvolutedGraphics;
    private Graphics2D mainBufferGraphics;
    private ConvolveOp cop;
    private Composite clearComposite = AlphaComposite.getInstance(AlphaComposite.CLEAR);
    private Composite hLComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
    private Composite defaultComposite;
    private Font statusFont = new Font("Verdana", Font.PLAIN, 9);
    /**
     * True between startProgress and endStatusDisplay, and the bar is drawn only then; the message
     * is drawn whenever it is set.
     */
    private boolean drawProgressBar = false;
    private int progressGoal = 0;
    /**
     * Bar width in pixels, not a count of work units.
     */
    private int currentProgress = 0;
    private String message = null;
    private float goalFactor;

    /**
     * Standalone demo window that shows the bar in a resizable frame.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("Test the progress Bar");
        Container pane = frame.getContentPane();
        pane.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        pane.add(new ICadProgressBar(), gridBagConstraints);
        frame.setSize(400, 200);
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public ICadProgressBar() {
        // The 25 weights of 0.04 sum to 1, so the 5x5 box blur keeps overall brightness;
        // ConvolveOp's default edge handling zero-fills the border pixels.
        float[] blurKernel = new float[5 * 5];
        for (int ii = 0; ii < 5 * 5; ii++) {
            blurKernel[ii] = .04f;
        }
        Kernel kernel = new Kernel(5, 5, blurKernel);
        cop = new ConvolveOp(kernel);
        this.setName("Name");
        this.setString("Progress string");
        setBorder(BorderFactory.createEtchedBorder());
        // Sets only the model value; the overridden paint draws currentProgress instead.
        setValue(50);
        this.addComponentListener(this);
        IceProgressManager.addStatusListener(this);
    }

    /**
     * Rebuilding here matches the buffers to the current size; a zero-size component makes
     * BufferedImage throw, and that exception is logged.
     */
    public void setVisible(boolean b) {
        super.setVisible(b);
        try {
            setupImageBuffers();
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(ICadProgressBar.java,102)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        }
    }

    private void setupImageBuffers() {
        mainBuffer = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
        windowBackground = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        windowBackgroundCleaner = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        windowBackgroundConvoluted = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        windowBackgroundGraphics = (Graphics2D) windowBackground.getGraphics();
        windowBackgroundConvolutedGraphics = (Graphics2D) windowBackgroundConvoluted.getGraphics();
        mainBufferGraphics = (Graphics2D) mainBuffer.getGraphics();
        // Kept so paintBuffer can switch back after clearing with the CLEAR composite.
        defaultComposite = windowBackgroundGraphics.getComposite();
    }

    public void displayMessage(Collection<ICEProgressState> collection) {
        updateProgress(collection);
    }

    public void startProgress(Collection<ICEProgressState> collection) {
        drawProgressBar = true;
        updateProgress(collection);
    }

    /**
     * Messages are joined with ", " and no trailing separator, and goals and current values are
     * summed. The width is (width-30)/goal*current, capped at width-30; at width 230, goal 4 and
     * current 1 this gives 200/4*1 = 50 px. With goal 0, the float division gives NaN for current
     * 0, which casts to 0, or Infinity for a positive current, which casts to Integer.MAX_VALUE
     * and is then capped to the full width.
     */
    public void updateProgress(Collection<ICEProgressState> collection) {
        StringBuilder builder = new StringBuilder();
        int goal = 0, current = 0;
        int i = 0;
        for (ICEProgressState state : collection) {

            String comma;
            if (i++ == collection.size() - 1) {
                comma = "";
            } else {
                comma = ", ";
            }
            builder.append(state.getMessage() + comma);
            goal += state.getGoal();
            current += state.getCurrent();
        }

        int newProgressValue = (int) ((float) (getWidth() - 30) / goal * current);
        if (newProgressValue > getWidth() - 30) {
            newProgressValue = getWidth() - 30;
        }
        message = builder.toString();
        progressGoal = goal;
        currentProgress = newProgressValue;
        repaint();


    }

    public void endStatusDisplay(Collection<ICEProgressState> collection) {
        drawProgressBar = false;
        updateProgress(collection);
    }


    /**
     * Buffers are created here on the first paint if setVisible has not already done it.
     */
    public void paint(Graphics g) {
        try {
            if (mainBuffer == null) {
                setupImageBuffers();
            }
            paintBuffer(mainBufferGraphics);
            g.drawImage(mainBuffer, 0, 0, null);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(ICadProgressBar.java,167)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        }


    }


    public void paintBackground(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // Cyclic gradient, black at y 75 and gray at y 95, repeating over the whole height.
        GradientPaint gp = new GradientPaint(0, 75, Color.BLACK, 0, 95, Color.GRAY, true);
        g2.setPaint(gp);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
    }

    private void paintBuffer(Graphics2D g) {


        // Both transparent buffers are wiped with the CLEAR composite so the previous frame's text
        // and bar do not blur into the new shadow; the default composite is then restored for
        // drawing.
        windowBackgroundGraphics.setComposite(clearComposite);
        windowBackgroundGraphics.fillRect(0, 0, this.getWidth() - 0, this.getHeight() - 0);
        windowBackgroundConvolutedGraphics.setComposite(clearComposite);
        windowBackgroundConvolutedGraphics.fillRect(0, 0, this.getWidth() - 0, this.getHeight() - 0);
        windowBackgroundGraphics.setComposite(defaultComposite);
        windowBackgroundConvolutedGraphics.setComposite(defaultComposite);
        // The order matters: the background goes down first, then the black pass is blurred and
        // drawn beneath the colored foreground.
        paintBackground(g);
        g.setColor(Color.BLACK);
        try {


            drawProgressBar(windowBackgroundGraphics, true);
            cop.filter(windowBackground, windowBackgroundConvoluted);
            drawProgressBar(g, false);
        } catch (NullPointerException e) {

        }
    }

    /**
     * background selects the black pass, drawn at (10,14) for the bar and (10,13) for the text.
     * The foreground pass first lays the blurred image at a 2 px offset, then draws the blue bar
     * one pixel right of and below the black bar, and the yellow text one pixel right of the black
     * text.
     */
    private void drawProgressBar(Graphics2D g, boolean background) {
        g.setFont(statusFont);
        if (background) {
            if (drawProgressBar) {
                g.setColor(Color.BLACK);
                g.fillRect(10, 14, currentProgress, 2);
            }

            if (message != null) {
                g.drawString(message, 10, 13);
            }
        } else {
            g.drawImage(windowBackgroundConvoluted, 2, 2, null);
            if (drawProgressBar) {
                g.setColor(IceBoxConstants.ICE_BLUE);
                g.fillRect(11, 15, currentProgress, 2);
            }
            g.setColor(Color.YELLOW);
            if (message != null) {
                g.drawString(message, 11, 13);
            }
        }
    }


    //------------------- ComponentListener --------------------------------------------- 

    public void componentHidden(ComponentEvent e) {

    }

    public void componentMoved(ComponentEvent e) {

    }

    /**
     * Keeps the buffers the same size as the component so drawImage covers it exactly.
     */
    public void componentResized(ComponentEvent e) {
        setupImageBuffers();
    }

    public void componentShown(ComponentEvent e) {

    }
}
