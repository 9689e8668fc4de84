/*
 * Lets the user pick a color from anywhere on screen. show() lays one translucent, always-on-top
 * frame over each screen device and attaches mouse and key listeners to those frames. A left press
 * reads the screen pixel under the pointer with a Robot and stores it through setColor, which
 * notifies listeners of the "color" property. Any other mouse button or any key just closes the
 * frames. The frame list is shared by show, the handlers and dispose, and each dispose empties it.
 */
package com.dalmedex.icebox.icecore.ui.components;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.utilities.Path;

public class ColorSampler
{
    private static final String EYE_DROPPER_CURSOR_IMAGE_PATH = Path.IMAGES_ICONS + "eyedropper_cursor.png";
    private static final String EYE_DROPPER_BUTTON_IMAGE_PATH = Path.IMAGES_ICONS + "eyedropper.png";
    private static final String COLOR_FIELD_NAME = "color";
    /**
     * Holds the overlay frames of the current sampling session; initComponents fills it and
     * dispose empties it.
     */
    private List<JFrame> transparentFrames = new ArrayList<>();
    /**
     * Last sampled color; null before any sample, after a cancel, or when no Robot could be
     * created.
     */
    private Color color = null;
    /**
     * Created by the first addColorChangeListener call, so setColor fires nothing until a listener
     * has been added.
     */
    private PropertyChangeSupport changeSupport;
    
    public void show()
    {
        initComponents();
        initHandlers();
        // Reset directly rather than through setColor, so no event fires here. Because of the
        // reset, sampling the same color twice still notifies: red, then show (null), then red
        // fires null to red.
        color = null;
        transparentFrames.forEach(frame -> frame.setVisible(true));
    }
    
    public JButton getButton()
    {
        final JButton button = new JButton();
        button.setToolTipText("Pick color");
        button.setIcon(new ImageIcon(GuiUtilities.createImage(EYE_DROPPER_BUTTON_IMAGE_PATH)));
        // Every call makes a new button, and each button opens a sampling session on this same
        // sampler.
        button.addActionListener(e -> show());
        return button;
    }    
    
    public void addColorChangeListener(PropertyChangeListener listener)
    {
        if (changeSupport == null)
        {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(COLOR_FIELD_NAME, listener);
    }
    
    public void removeColorChangeListener(PropertyChangeListener listener)
    {
        if (changeSupport != null)
        {
            changeSupport.removePropertyChangeListener(COLOR_FIELD_NAME, listener);
        }
    }
    
    private void initComponents()
    {
        Cursor cursor = null;
        try
        {
            final Toolkit toolkit = Toolkit.getDefaultToolkit();
            final BufferedImage image = ImageIO.read(new File(EYE_DROPPER_CURSOR_IMAGE_PATH));
            // The hotspot is the image's bottom-left pixel, e.g. (0, 31) for a 32-pixel-high
            // image, so that pixel is the one sampled.
            cursor = toolkit.createCustomCursor(image, new Point(0, image.getHeight()-1), "eyedropper");
        }
        catch (final IOException ex)
        {            
            // If the cursor image can't be read, sampling still works with a crosshair cursor.
            cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
        }
        
        // One frame per device. Each frame is built on the device's default configuration and
        // placed at that configuration's bounds.
        for (final GraphicsDevice gs : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
        {
            final GraphicsConfiguration gc = gs.getDefaultConfiguration();
            final JFrame transparentFrame = new JFrame(gc);
            final Rectangle bounds = gc.getBounds();
            transparentFrame.setLocation(bounds.x, bounds.y);
            transparentFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
            transparentFrame.setType(Window.Type.UTILITY);
            transparentFrame.setAlwaysOnTop(true);
            // Must come before setOpacity, which AWT refuses on decorated frames.
            transparentFrame.setUndecorated(true);
            transparentFrame.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
            // Low opacity keeps the screen visible underneath while the frame still receives the
            // clicks and keys.
            transparentFrame.setOpacity(.2f);
            transparentFrame.setCursor(cursor);
            transparentFrames.add(transparentFrame);
        }
    }
    
    private void initHandlers()
    {
        final MouseAdapter mouseListener = new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                if (e.getButton() == MouseEvent.BUTTON1)
                {
                    final Point clickPoint = new Point(e.getX(), e.getY());
                    // Event coordinates are relative to the clicked frame, but the Robot needs
                    // screen coordinates, e.g. (10, 20) on a frame at (1920, 0) becomes (1930,
                    // 20).
                    SwingUtilities.convertPointToScreen(clickPoint, e.getComponent());
                    
                    // The frames are taken off the screen before the pixel is read, so the overlay
                    // is not part of what gets sampled.
                    ColorSampler.this.dispose();
                    try
                    {
                        final Robot robot = new Robot();
                        ColorSampler.this.setColor(robot.getPixelColor(clickPoint.x, clickPoint.y));
                    }
                    catch (final AWTException ex)
                    {
                        // If no Robot can be created, listeners are told the color is null.
                        ColorSampler.this.setColor(null);
                    }
                }
                else
                {
                    // Any other button cancels, and the color stays null from show.
                    ColorSampler.this.dispose();
                }
            }
        };
        final KeyAdapter keyListener = new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                // Any key cancels the session without sampling.
                ColorSampler.this.dispose();
            }
        };
        transparentFrames.forEach(frame ->
        {
            frame.addMouseListener(mouseListener);
            frame.addKeyListener(keyListener);
        });
    }

    public void dispose()
    {
        // Clearing the list lets the next show build fresh frames for the current screens instead
        // of adding to disposed ones.
        transparentFrames.forEach(Window::dispose);
        transparentFrames.clear();
    }
    
    public Color getColor()
    {
        return color;
    }
    
    public void setColor(Color color)
    {
        final Color oldColor = this.color;
        this.color = color;
        if (changeSupport != null)
        {
            // PropertyChangeSupport skips the event when old and new values are equal and
            // non-null.
            changeSupport.firePropertyChange(COLOR_FIELD_NAME, oldColor, color);
        }
    }
}
