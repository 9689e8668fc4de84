/*
 * Shows an image as a fixed-size toggle button with a description beneath it, or a "not found"
 * notice when no icon is given. Constructors store the caption, the description and an optional
 * delete action, then initialize fixes the size, places the icon and text, and sets the look. Text
 * updates are routed onto the event dispatch thread. A click always leaves the button selected,
 * and a right click offers the delete action in a popup. Static helpers load icons from files,
 * scaled to 50 by 50 by default.
 */
package net.lanmerex.icelib.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import net.lanmerex.utilities.GuiUtilities;

public class ImgContainer extends AnimatedToggleButton {
	
    
    private final String caption;
    private final String description;
    /**
     * Null means the right-click popup is never shown.
     */
    private AbstractAction deleteImageAction;
    
    public ImgContainer(int width, int height, ImageIcon img, String caption, String description) {
        this(width, height, img, caption, description, null);
    }
    
    public ImgContainer(int width, int height, ImageIcon img, String caption, String description, AbstractAction deleteImageAction) {

        
        this.caption = caption;
        this.description = description;
        this.deleteImageAction = deleteImageAction;
        
        initialize(width, height, img);
           
    }

    public ImgContainer(int width, int height, Image img, boolean shouldScaleImage, String caption, String description, AbstractAction deleteImageAction) {
        
        this.caption = caption;
        this.description = description;
        this.deleteImageAction = deleteImageAction;
        
        ImageIcon imageIcon = new ImageIcon();
        if (img != null) imageIcon.setImage(img);
        // Scaling leaves a 25 pixel margin on each axis, so a 100 by 80 container gets a 75 by 55
        // image. The icon handed on is never null, so this constructor never shows the not-found
        // text.
        if (shouldScaleImage) imageIcon = scaleImage(img, width - 25, height - 25);
        
        initialize(width, height, imageIcon);
           
    }
    
    private final ImageIcon scaleImage(Image img, int x, int y) {

        // Scales only when the size differs. An image whose size is not yet known reports -1, so
        // it is scaled too.
        if (img != null && 
                (img.getWidth(null) != x || img.getHeight(null) != y)) {
            img = (Image)GuiUtilities.scaleImage(img, x, y);
        }
        
        return ( img != null ? new ImageIcon(img) : new ImageIcon());
        
    }
    
    private void initialize(int width, int height, ImageIcon img) {
        
        Dimension size = new Dimension(width, height);
        // Using the same size as minimum, maximum and preferred keeps layouts from stretching or
        // shrinking the button.
        setSize(size.width, size.height);
        setMinimumSize(size);
        setMaximumSize(size);
        setPreferredSize(size);
        
        int w = getWidth();
        int h = getHeight();
        
        Dimension d = getPreferredSize();
        
        // With a null icon the text sits at the top and is centred, and the not-found message
        // appears in place of an image.
        if (img != null) {
            setIcon(img);
            setHorizontalTextPosition(CENTER);
            setVerticalTextPosition(BOTTOM);
            
        }else{
            
            setHorizontalTextPosition(CENTER);
            setVerticalTextPosition(TOP);
            setVerticalAlignment(CENTER);
            
        }
        
        setBackground(Color.white);
        javax.swing.border.Border imgBorder = null;
        setBorder(imgBorder);
        setBorderPainted(false);
        
        setFont(new Font("Verdana", Font.PLAIN, 10));
        
        if (img != null) {
            setText(description);
        }else{
            setText("<html>Image Not<br/>Found<br/><br/>"+description+"</html>");
        }
        
        setToolTipText(description);
        
        setContentAreaFilled(false);
        
        setAntiAlias(true);
        
    }
    
    
    /**
     * Text always reaches the superclass on the event dispatch thread. Called there, it applies at
     * once; called from another thread, it is queued, so getText may return the old value until
     * the queued task runs.
     */
    public void setText(final String text) {
        
        Runnable r = new Runnable() {
        	public void run() {
        		ImgContainer.super.setText(text);
        	}
        };
        
        boolean isEventDispatchThread = EventQueue.isDispatchThread();
        if (isEventDispatchThread) {
            r.run();
        }else{
            SwingUtilities.invokeLater(r);
        }
        
    }

    public String getCaption() {
        return caption;
    }

    protected void fireActionPerformed(ActionEvent event) {
        // Selecting before notifying means a click on an already selected button leaves it
        // selected rather than toggled off.
        setSelected(true);
        super.fireActionPerformed(event);
    }

    
    /**
     * Returns null when the file cannot be decoded, because ImageIO.read then gives null. It also
     * returns null when reading fails with an IOException, which is printed.
     */
    public static ImageIcon getImageIcon(String location, boolean resize, int x, int y) {
        ImageIcon imageIcon = null;
        File img = new File(location);
        try {
            
            BufferedImage bufferedImage = ImageIO.read(img);
            if (bufferedImage == null) return null;
            
            if (resize) {
                Image i = bufferedImage.getScaledInstance(x, y, Image.SCALE_SMOOTH);
                imageIcon = new ImageIcon(i);
            }else{
                imageIcon = new ImageIcon(bufferedImage);
            }
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return imageIcon;
    }

    
    public static ImageIcon getImageIcon(String location) {
        return getImageIcon(location, true, 50, 50);
    }

    
    public void mouseClicked(MouseEvent e) {

    	// Only the right button opens the menu, and only when a delete action was supplied.
    	if (e.getButton() == MouseEvent.BUTTON3 && deleteImageAction != null) {
    		JPopupMenu menu = new JPopupMenu();
    		menu.add(deleteImageAction);
    		Point xy = getMousePosition();
    		// getMousePosition is null when the pointer is no longer over the button; then no menu
    		// appears.
    		if(xy != null) {
    			menu.show(this, (int)xy.getX(), (int)xy.getY());
    			menu.addMouseListener(this);
    		}
    	}
    }

}
