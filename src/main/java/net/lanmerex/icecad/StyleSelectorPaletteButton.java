/*
 * Shows one palette node as a 130-pixel toggle button with its scaled icon and its text, offers a
 * right-click Delete for deletable nodes, and hands a stamp's solution to the selector's line
 * style user when selected. The constructor rejects nodes that cannot be shown in the panel, then
 * scales the panel icon through getCorrectSizeIcon. handleButtonSelect reads the label back
 * through getSolutionName, so the text set at construction is also the style name.
 */
package net.lanmerex.icecad;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Queue;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

import net.lanmerex.appviews.AppView;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.commands.DeleteStampCommand;
import net.dalmedex.icebox.palette.ui.ProductPalettePanelDisplayable;

public class StyleSelectorPaletteButton extends JToggleButton implements MouseListener, CadStyleSelectorButton {
	public AppView view;
    public static int BUTTON_WIDTH = 130;
    public static int BUTTON_HEIGHT = 130;
    /**
     * These are worked out once, when the class loads: 130 - 25 = 105, so later changes to
     * BUTTON_WIDTH or BUTTON_HEIGHT do not move these limits.
     */
    public static int MAX_ICON_WIDTH = BUTTON_WIDTH - 25;
    public static int MAX_ICON_HEIGHT = BUTTON_HEIGHT - 25;
    private PaletteNode paletteNode;
	private Queue<String> que;

	/**
     * Constructs a new StyleSelectorPaletteButton instance.
     * @param paletteNode The palette node used to display the icon and text
     * @param que The queue passed to the delete command
     * @param view The AppView parent for this style selector
     */
    public StyleSelectorPaletteButton(PaletteNode paletteNode, Queue<String> que, AppView view){
    	super();
    	// A null node also fails this test and gets the IllegalArgumentException; the check has to
    	// come before the cast below.
    	if(paletteNode instanceof ProductPalettePanelDisplayable == false){
    		throw new IllegalArgumentException("The paletteNode parameter is not displayable in the button panel");
    	}
    	this.view = view;
    	String paletteText = paletteNode.getPaletteText();
    	String paletteToolTipText = paletteNode.getPaletteToolTipText();
        ImageIcon panelViewIcon = ((ProductPalettePanelDisplayable) paletteNode).getPanelViewIcon();
    	this.paletteNode = paletteNode;
    	this.que = que;
        setIcon(getCorrectSizeIcon(panelViewIcon));
        // need this minimum sizes for the buttons to be displayed horizontally
        setPreferredSize(new Dimension(BUTTON_WIDTH,BUTTON_HEIGHT) );
        setMinimumSize(new Dimension(BUTTON_WIDTH,BUTTON_HEIGHT));
        setToolTipText(paletteToolTipText );
        setText(paletteText);
        setVerticalTextPosition(AbstractButton.BOTTOM);
        setHorizontalTextPosition(AbstractButton.CENTER);
        addMouseListener(this);
    }

	/**
	 * Keeps the icon when both sides are under 105 pixels. Otherwise an ImageIcon is stretched to
	 * exactly 105 by 105 without keeping its proportions, so 200 by 50 becomes 105 by 105. Other
	 * Icon types are returned at their own size.
	 */
	private Icon getCorrectSizeIcon(Icon paletteIcon) {
		int panelIconWidth = paletteIcon.getIconWidth();
		int panelIconHeight = paletteIcon.getIconHeight();
		if(panelIconWidth < MAX_ICON_WIDTH && panelIconHeight < MAX_ICON_HEIGHT){
			return paletteIcon;
		} else if (paletteIcon instanceof ImageIcon){
			Image paletteImage = ((ImageIcon)paletteIcon).getImage();
			BufferedImage resizedImage =
				new BufferedImage(MAX_ICON_WIDTH, MAX_ICON_HEIGHT, BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics = resizedImage.createGraphics();
			graphics.drawImage(paletteImage, 0, 0, MAX_ICON_WIDTH, MAX_ICON_HEIGHT, null);
			return new ImageIcon(resizedImage);
		} else {
			return paletteIcon;
		}
	}

    public void mouseReleased(final MouseEvent e) {

    }

    public void mouseClicked(final MouseEvent e) {
        // Only the right button opens the menu. The popup is built anew on each click, and for a
        // node that is not deletable it is shown with no items.
        if ( e.getButton() == MouseEvent.BUTTON3 ) {
        	JPopupMenu popup = new JPopupMenu();
        	if(paletteNode.isDeleteable())
        	{
        		JMenuItem deleteItem = new JMenuItem("Delete");
        		deleteItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The command gets only the queue given to the constructor, not this
						// button's node.
						DeleteStampCommand deleteCommand = new DeleteStampCommand(que);
						deleteCommand.execute();
					}
        		});
        		popup.add(deleteItem);
        	}
            // show the popup
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Returns the product name for this button.
     * @return The product name displayed in the button.
     */
    public String getSolutionName(){
        return getText();
    }

    public void mousePressed(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

	public void handleButtonSelect(StyleSelector selector) {
		// Nodes that are not stamps leave the selector untouched.
		if(paletteNode.isStamp()){
			Stamp stamp = (Stamp)paletteNode;
			ILineStyleUser lineStyleUser = selector.getILineStyleUser();
			try {
				// This runs first so that when getSolution throws IOException, none of the three
				// setters are applied and the style user keeps its previous state.
				lineStyleUser.setStampableSolution(stamp.getSolution());
				lineStyleUser.setILineStyle(getSolutionName());
				lineStyleUser.setCurrentStyleImage(getIcon());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
