/*
 * Extends FinishStyleInterface with a style's identity and metadata (product id, name,
 * description, folder category, editable flag), validity with a warning reason, its panel group,
 * cloning and XML saving that returns an int. It also declares calls that tie a style to a
 * Solution: re-solving, a usage check, and switching finish control between style and global.
 */
package net.lanmerex.icelib.generic;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.FinishStyleInterface;

public interface GenericPanelGroupStyleInterface extends FinishStyleInterface {

	public abstract int getProductId();

	public abstract String getStyleName();
	public void setStyleName(String name);

	public abstract boolean isValid();

	public abstract GenericPanelGroupInterface getStylePanelGroup();

	public abstract String getInvalidWarningReason();
	
	public String getFolderCategory();

	public Object clone();

	public void setEditable(boolean flag);
	public void setStyleDesc(String desc);
	public void setFolderCategory(String category);

	public boolean isMasterStyleFromDB();

	public int saveToXMLFile(String filename, boolean flag1);

	public abstract boolean isEditable();

	public void reSolveSolutionForStyle(Solution solution);

	public boolean isUsingInSolution(Solution existingSolution);

	public void setFinishControlByStyle();
	public void setFinishControlByGlobal();

}
