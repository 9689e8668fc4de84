package net.dalmedex.icebox.utilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Changes to prevent wrapping to a new line if there is space on the screen.
 */
public class WrappingFlowLayout extends FlowLayout {
	
	private static final long serialVersionUID = 9206961881729388888L;
	
	private Dimension lastDimension;
	
	/**
	 * Constructor with no parameters.
	 */
	public WrappingFlowLayout() {
		lastDimension = new Dimension(1,1);
	}
	
	/**
	 * Constructor with the alignment.
	 * @param align The type of alignment.
	 */
	public WrappingFlowLayout(int align) {
		super(align);
		lastDimension = new Dimension(1,1);
	}
	
	/**
	 * Constructor with the alignment and gaps.
	 * @param align The type of alignment.
	 * @param hgap The horizontal gap between the components.
	 * @param vgap The vertical gap between the components.
	 */
	public WrappingFlowLayout(int align, int hgap, int vgap) {
		super(align, hgap, vgap);
		lastDimension = new Dimension(1,1);
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		return computeSize(target, true);
	}
	
	@Override
	public Dimension preferredLayoutSize(Container target) {
		return computeSize(target, false);
	}
	
	private Dimension computeSize(Container target, boolean minimum) {
		// Sizes are computed under the AWT tree lock, as layout managers are expected to do.
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			if (insets == null) {
				insets = new Insets(0, 0, 0, 0);
			}
			
		    // A width of 0, as before the first layout, means no limit, so everything goes on one
		    // row.
		    int maxwidth = target.getWidth() != 0 ? target.getWidth() : Integer.MAX_VALUE;
		    if(maxwidth < lastDimension.getWidth()) {
		    }
		    // Width restarts at 1 and only the previous height is carried over.
		    lastDimension = new Dimension(1, lastDimension.height);
		    
		    // Usable row width: the container width minus the insets and two horizontal gaps.
		    int limit = maxwidth - (insets.left + insets.right + (getHgap() * 2));
		    double width = lastDimension.getWidth() - (insets.left + insets.right + (getHgap() * 2));
		    
		    int height = insets.top + insets.bottom + (getVgap() * 2);
		    int rowHeight = 0;
		    int linewidth = 0;
		    for (int i = 0; i < target.getComponentCount(); i++) {
		    	Component m = target.getComponent(i);
		    	if (m.isVisible()) {
		    		Dimension d = minimum ? m.getMinimumSize() : m.getPreferredSize();
		    		// A row wraps only when it is non-empty, so a component wider than the limit
		    		// still gets a row of its own.
		    		if( (linewidth != 0) && (linewidth + d.width > limit) ) {
		    			linewidth = d.width; // start a new line
		    			// A row's height is taken from the maximum height of its first component.
		    			rowHeight = m.getMaximumSize().height; // setting max height since only setting once
		    			height += getVgap() + rowHeight; // increase our total height for the panel size
		    		} else {
		    			if (linewidth > 0) { // add a horizontal gap for all
                                // but the first in this row
		    				linewidth += getHgap();
		    			}
		    			
		    			// As rule, height of one component != height of whole row

		    			if ( rowHeight == 0 ) {// test if not set
                            // setting max height since only setting once
		    				rowHeight = m.getMaximumSize().height;
		    				height += rowHeight; // increase our total height for the panel size
		    			}
		    			linewidth += d.width;
		    		}
		    
		    		// Tracks the widest row seen so far.
		    		width = Math.max(width, linewidth);
		    	}
		    }
		    
		    width +=  (insets.left + insets.right);
		    // Kept for the next call, which reuses only its height.
		    lastDimension = new Dimension((int) width, height + rowHeight);
		    return lastDimension;
		}
	}
}
