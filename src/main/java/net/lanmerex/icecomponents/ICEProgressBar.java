/*
 * Swing panel that shows a horizontal progress bar with a shadowed text message, built from the
 * summed goals and progress of a collection of ICEProgressState objects. Every status callback
 * (displayMessage, updateProgress, endStatusDisplay) goes through startProgress, which stores the
 * joined message and totals and posts a repaint. Painting composes everything in an off-screen
 * main buffer: the message is drawn into a transparent image, blurred with a 3x3 convolution into
 * a second image, and layered between the bar fill and the sharp text. createBuffers rebuilds the
 * images whenever the component is resized or shown, and a lock keeps that rebuild and painting
 * from overlapping.
 */
package net.lanmerex.icecomponents;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.JPanel;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;

public class ICEProgressBar extends JPanel implements StatusGuiInterface, ComponentListener
{
    /*
     * Buffered Drawing *
     */
    private ReentrantReadWriteLock bufferLock = new ReentrantReadWriteLock(true);
    private ReentrantReadWriteLock.ReadLock bufferReadLock = bufferLock.readLock();
    /**
     * Only the write side is ever taken, by both createBuffers and paintComponent, so a paint
     * never sees a half-replaced set of images; the lock is constructed fair.
     */
    private ReentrantReadWriteLock.WriteLock bufferWriteLock = bufferLock.writeLock();
    
    /*
     * Progress Bar *
     */
    private int progressGoal = 0;
    /**
     * Sum of getCurrent over the states last passed to startProgress; with progressGoal, the
     * summed goals, it sets the filled fraction in drawProgressRect.
     */
    private int currentProgress = 0;
    /**
     * Pixel margin on each side of the bar: the bar is the component size minus two insets per
     * axis, and left-aligned text starts at twice this.
     */
    int inset = 2;
    
    /*
     * Text Display *
     */
    private String message = "";
    /**
     * Measured on each paint by drawProgressMessage and read by getPreferredSize, so the preferred
     * size trails a message change by one paint and is 10 by 20 before the first paint.
     */
    int textHeight;
    int textWidth;
    
    /*
     * Colors *
     */
    private Color barColor = IceBoxConstants.CELERY;
    private Color barEdgeColor = IceBoxConstants.CELERY.darker();
    private Color messageColor = IceBoxConstants.JAVA;
    
    /*
     * Images *
     */
    private ConvolveOp cop;
    /**
     * Opaque image the whole component is composed into before one drawImage; the ARGB images
     * below keep transparency so the cleared background and blurred text can be layered over the
     * bar.
     */
    private BufferedImage mainBuffer;
    private BufferedImage windowBackground;
    private BufferedImage windowBackgroundCleaner;
    private BufferedImage windowBackgroundConvoluted;
    
    /**
     * Created once per buffer rebuild and reused by every paint.
     */
    private Graphics2D windowBackgroundGraphics;
    private Graphics2D windowBackgroundConvolutedGraphics;
    private Graphics2D mainBufferGraphics;
    
    /**
     * CLEAR wipes the ARGB images to full transparency on each paint; defaultComposite is the
     * composite a fresh Graphics2D starts with and is restored after the wipe.
     */
    private Composite clearComposite;
    private Composite hLComposite;
    private Composite defaultComposite;
    
    /*
     * Control Variables *
     */
    private int barWidth;
    private int barHeight;
    private int h;
    /**
     * Size recorded by drawProgressBar on the last paint; paintComponent's outline and
     * drawProgressMessage's centering use these, so they stay zero until one paint has reached
     * drawProgressBar.
     */
    private int w;
    private boolean isTextCentered = false;
    
    // Constructors
    public ICEProgressBar()
    {
        // Defaults to registering with IceProgressManager for status callbacks.
        this(true);
    }
    
    public ICEProgressBar(boolean listenForStatusMessages)
    {
        initProgressBar(listenForStatusMessages);
    }
    
    // Initialization
    private void initProgressBar(boolean listenForStatusMessages)
    {
        // Kernel reads only width*height = 9 entries from the array. Each weight is 1/16, so the
        // nine sum to 0.5625 and the blurred copy comes out fainter than the sharp text, which
        // makes it read as a soft shadow.
        float[] kernel = new float[400];
        for(int i = 0; i < 9; i++) kernel[i] = .0625f;
        Kernel k = new Kernel(3, 3, kernel);
        cop = new ConvolveOp(k);
        // A new panel has no size yet, so this creates nothing; painting of the bar waits until a
        // resize or show event rebuilds the buffers.
        createBuffers();
        addComponentListener(this);
        if(listenForStatusMessages)
        {
            IceProgressManager.addStatusListener(this);
        }
    }
    
    // changes the fill and edge colors of the bar
    public void setBarColor(Color c)
    {
        barColor = c;
        barEdgeColor = c.darker();
    }
    
    public void setMessageColor(Color c)
    {
        messageColor = c;
    }
    
    // ****************
    // GUI DRAWING *
    // ****************
    public void paintComponent(Graphics g)
    {
        // Draws a green cross and border from the previous paint's w and h; once the main buffer
        // exists it is drawn over the whole area and covers these lines.
        g.setColor(Color.green);
        g.drawLine(0, 0, w, h);
        g.drawLine(0, h, w, 0);
        g.drawLine(0, 0, 0, h);
        g.drawLine(0, 0, w, 0);
        g.drawLine(w, 0, w, h);
        g.drawLine(0, h, w, h);
        
        // Held while composing so createBuffers cannot swap images mid-paint.
        bufferWriteLock.lock();
        try
        {
            // Both stay null until createBuffers has run with a positive size; until then only the
            // outline is drawn.
            if(mainBufferGraphics != null && mainBuffer != null)
            {
                paintBuffer(mainBufferGraphics);
                g.drawImage(mainBuffer, 0, 0, null);
            }
        }
        catch(Exception e)
        {
            System.out.println("Automatically Generated Exception Log(ICEProgressBar.java,153)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            // Released in finally so a failed paint, which is logged to standard output above,
            // never leaves the lock held.
            bufferWriteLock.unlock();
        }
    }
    
    @Override
    public Dimension getPreferredSize()
    {
        // Width is the last measured message width plus 10; height is the last text height but at
        // least 20, so text 120 wide and 15 high gives 130 by 20.
        Dimension dim = new Dimension(textWidth + 10, textHeight);
        if(dim.height < 20)
        {
            dim.height = 20;
        }
        return dim;
    }
    
    // ****************
    // PAINT BUFFER *
    // ****************
    private void paintBuffer(Graphics2D g)
    {
        // Let the current looknfeel paint the background
        int w = getWidth();
        // These locals hide the w and h fields, which are only refreshed later in drawProgressBar.
        int h = getHeight();
        // The background is filled first because the bar covers only the filled fraction.
        g.setColor(getBackground());
        g.fillRect(0, 0, w, h);
        
        // Wipes both ARGB images to transparent, then restores the default composite; otherwise
        // the drawing that follows would also clear pixels.
        windowBackgroundGraphics.setComposite(clearComposite);
        windowBackgroundGraphics.fillRect(0, 0, getWidth(), getHeight());
        windowBackgroundConvolutedGraphics.setComposite(clearComposite);
        windowBackgroundConvolutedGraphics.fillRect(0, 0, getWidth(), getHeight());
        windowBackgroundGraphics.setComposite(defaultComposite);
        windowBackgroundConvolutedGraphics.setComposite(defaultComposite);
        g.setColor(Color.BLACK);
        try
        {
            // The message drawn here is the shadow source; the filter below spreads it into
            // windowBackgroundConvoluted.
            drawProgressShadow(windowBackgroundGraphics);
            
            // Convolution Control
            cop.filter(windowBackground, windowBackgroundConvoluted);
            drawProgressBar(g);
        }
        catch(NullPointerException npe)
        {
        } // images not ready yet
        
    }
    
    private void drawProgressShadow(Graphics2D g)
    {
        drawProgressMessage(g);
    }
    
    private void drawProgressBar(Graphics2D g)
    {
        // Refreshes w and h and derives the largest bar: a 100 by 20 panel with inset 2 gives a 96
        // by 16 bar.
        w = getWidth();
        h = getHeight();
        barWidth = w - inset - inset;
        barHeight = h - inset - inset;
        
        // Order matters: fill first, then the blurred text shifted one pixel right and down, then
        // the sharp text on top so the blur reads as its shadow.
        drawProgressRect(g, barColor, barEdgeColor);
        g.drawImage(windowBackgroundConvoluted, 1, 1, null);
        g.setColor(messageColor);
        drawProgressMessage(g);
    }
    
    private void drawProgressRect(Graphics2D g, Color fillColor, Color edgeColor)
    {
        // Float division keeps the fraction: current 30 of goal 120 with barWidth 96 gives 24
        // pixels. With goal 0 the quotient is NaN or infinite; the cast and clamps below turn that
        // into 0 or the full width.
        int barWidthActual = (int)((float)currentProgress / progressGoal * barWidth);
        if(barWidthActual > barWidth)
        {
            barWidthActual = barWidth;
        }
        if(barWidthActual < 0)
        {
            barWidthActual = 0;
        }
        // Nothing at all is drawn for zero progress, so no edge line appears on an empty bar.
        if(barWidthActual == 0)
        {
            return;
        }
        g.setColor(fillColor);
        // The top is h - inset - 1 - barHeight, which is row 1 for any height; drawRect then
        // outlines one pixel beyond the fill on the right and bottom.
        g.fillRect(inset, h - inset - 1 - barHeight, barWidthActual, barHeight);
        g.setColor(edgeColor);
        g.drawRect(inset, h - inset - 1 - barHeight, barWidthActual, barHeight);
    }
    
    private void drawProgressMessage(Graphics2D g2d)
    {
        // Also stores the measured height and width that getPreferredSize reads.
        FontMetrics fm = g2d.getFontMetrics();
        textHeight = fm.getHeight();
        textWidth = fm.stringWidth(message);
        
        if(isTextCentered)
        {
            // Baseline (h + textHeight) / 2 - 1: with h 20 and text height 16 the baseline is at
            // 17.
            g2d.drawString(message, (w - textWidth) / 2, (h + textHeight) / 2 - 1);
        }
        else
        {
            // Left-aligned text starts at x = 2 * inset, that is 4 pixels.
            g2d.drawString(message, inset * 2, (h + textHeight) / 2 - 1);
        }
    }
    
    // ******************
    // BASIC ACTIONS *
    // ******************
    // display the combined messages and progress of all states
    @Override
    public void displayMessage(Collection<ICEProgressState> states)
    {
        // Each status callback is handled alike, by recomputing everything from the full
        // collection.
        startProgress(states);
    }
    
    public void setMessage(String message)
    {
        // Changes only the text; progress and goal stay as last set.
        this.message = message;
        GuiUtilities.runInEventDispatchThread(repaintRunnable);
    }
    
    public void setGoal(int amt)
    {
        // The goal changes without touching currentProgress, so the shown fraction shifts on the
        // next paint.
        progressGoal = amt;
        GuiUtilities.runInEventDispatchThread(repaintRunnable);
    }
    
    /**
     * One shared Runnable serves every repaint request.
     */
    private Runnable repaintRunnable = new Runnable()
    {
        public void run()
        {
            repaint();
        }
    };
    
    
    
    // ************************
    // STATUS REPORT ACTIONS *
    // ************************
    @Override
    public void startProgress(Collection<ICEProgressState> states)
    {        
        // Messages are joined with ", " except after the last, using a running count against
        // size(): "Loading" and "Saving" give "Loading, Saving". Goals and currents are summed, so
        // {goal 10, current 5} and {goal 30, current 5} show 10 of 40, a quarter of the bar. An
        // empty collection leaves an empty message and zero totals, which draws no bar.
        StringBuilder sb = new StringBuilder();
        int goal = 0;
        int progress = 0;
        int count = 0;
        for(ICEProgressState state: states)
        {
            String separator = count++==states.size()-1?"":", ";
            sb.append(state.getMessage() + separator);
            goal+=state.getGoal();
            progress+=state.getCurrent();
        }
        this.message = sb.toString();
        
        // set the variables
        progressGoal = goal;
        currentProgress = progress;
        GuiUtilities.runInEventDispatchThread(repaintRunnable);
    }
    
    @Override
    public void updateProgress(Collection<ICEProgressState> states)
    {
        startProgress(states);
    }
    
    @Override
    public void endStatusDisplay(Collection<ICEProgressState> states)
    {
        startProgress(states);
    }
    
    // resets all of the buffers in response to an invalidation
    private void createBuffers()
    {
        // Held across the whole rebuild so a paint on another thread never mixes old and new
        // images.
        bufferWriteLock.lock();
        try
        {
            int w = getWidth();
            int h = getHeight();
            // A zero size creates nothing and keeps any earlier buffers; BufferedImage rejects
            // non-positive sizes.
            if(w > 0 && h > 0)
            {
                // Create the Images
                mainBuffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                windowBackground = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                windowBackgroundCleaner = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                windowBackgroundConvoluted = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                
                // Obtain the Graphics2Ds
                windowBackgroundGraphics = (Graphics2D)windowBackground.getGraphics();
                windowBackgroundConvolutedGraphics = (Graphics2D)windowBackgroundConvoluted.getGraphics();
                mainBufferGraphics = (Graphics2D)mainBuffer.getGraphics();
                
                // Create useful composites
                clearComposite = AlphaComposite.getInstance(AlphaComposite.CLEAR);
                hLComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
                // Read from a fresh Graphics2D so paintBuffer can restore the normal composite
                // after clearing.
                defaultComposite = windowBackgroundGraphics.getComposite();
            }
        }
        catch(Exception e)
        {
            System.out.println("Automatically Generated Exception Log(ICEProgressBar.java,359)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            bufferWriteLock.unlock();
        }
    }
    
    /**
     * Query the current progress of the bar
     * 
     * @return the current progress value
     */
    public int getProgress()
    {
        return currentProgress;
    }
    
    // BufferRefreshControl
    
    public void componentResized(ComponentEvent e)
    {
        // The buffers must match the component size because the main buffer is drawn at 0,0 in one
        // piece.
        createBuffers();
    }
    
    public void componentMoved(ComponentEvent e)
    {
        return;
    }
    
    public void componentShown(ComponentEvent e)
    {
        createBuffers();
    }
    
    public void componentHidden(ComponentEvent e)
    {
        // Hiding clears the display by reporting an empty state list, which empties the message
        // and zeroes goal and progress.
        endStatusDisplay(new ArrayList<ICEProgressState>());
    }
    
    /**
     * @return the isTextCentered
     */
    public boolean isTextCentered()
    {
        return isTextCentered;
    }
    
    /**
     * @param isTextCentered the isTextCentered to set
     */
    public void setTextCentered(boolean isTextCentered)
    {
        this.isTextCentered = isTextCentered;
    }
   
}// ICEProgressBar
