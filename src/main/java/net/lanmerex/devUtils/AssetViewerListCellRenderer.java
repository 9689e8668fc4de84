/*
 * Renders AssetFile entries in a Swing list, showing the bare file name or the full path and
 * coloring the text by SVG status: black for unscanned or non-SVG files, green for no errors,
 * yellow for fixable ones, and red for unfixable or unusable files.
 */
package net.lanmerex.devUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import net.lanmerex.utilities.IceFileUtilities;

public class AssetViewerListCellRenderer extends DefaultListCellRenderer {
	protected boolean renderFullPaths = false;
	
	
	public void setRenderFullPaths(boolean arg) {renderFullPaths = arg;}
	public boolean isRenderFullPaths() {return renderFullPaths;}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		Component cc = super.getListCellRendererComponent(list, value, index,
				isSelected, cellHasFocus);
		// Any other value is shown with the text error.
		if (value instanceof AssetFile) {
			AssetFile af = (AssetFile)value;
			String displayName;
	        if (!renderFullPaths) {
	            // If parsing yields an empty name, the full path is shown instead.
	            displayName = IceFileUtilities.parseFileNameFromPath(af.getFileName());
	            if (displayName.length() == 0) { displayName = af.getFileName(); }
	            
	        } else
	            displayName = af.getFileName();
			((JLabel)cc).setText(displayName);
			if (af.getSvgStatus() == AssetFile.SVGStatus.UNSCANNED || af.getSvgStatus() == AssetFile.SVGStatus.NOT_SVG) {
				cc.setForeground(Color.black);
			} else if (af.getSvgStatus() == AssetFile.SVGStatus.NO_ERRORS) {
				cc.setForeground(Color.green);
			} else if (af.getSvgStatus() == AssetFile.SVGStatus.FIXABLE_ERRORS) {
				cc.setForeground(Color.yellow);
			} else if (af.getSvgStatus() == AssetFile.SVGStatus.UNFIXABLE_ERRORS || af.getSvgStatus() == AssetFile.SVGStatus.UNUSABLE) {
				cc.setForeground(Color.red);
			}
			
		} else {
			((JLabel)cc).setText("error");
		}
		// The superclass returns this same label, so cc and this are one component, and the text
		// and color set above are kept.
		return this;
	}
	
	private static final long serialVersionUID = -4275741327256460141L;
}
