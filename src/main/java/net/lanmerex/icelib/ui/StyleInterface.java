/*
 * Declares the contract for a wall or wall-segment style, extending FinishStyleInterface and
 * StampEditController. It fixes the finish-control mode numbers, the XML field-name constants and
 * ELEVATION_LISTNER_ID. It also declares the operations implementers supply: naming, description,
 * folder category, editability, dimensions, images, XML saving and re-solving a Solution against
 * the style. Implementations are reached through palette stamps, as StyleUtilities does with
 * ISFStampImple.getStyle().
 */
package net.lanmerex.icelib.ui;

import java.io.File;

import javax.swing.ImageIcon;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icebox.palette.StampEditController;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.GenericBaseProfileType;

import org.w3c.dom.Node;

/**
 * Provides an interface to the style that the wall and wall segment are using.
 */
public interface StyleInterface extends FinishStyleInterface, StampEditController {

	/**
	 * Display labels for the finish-control modes, indexed by FINISH_CONTROL_BY_GLOBAL (0) and
	 * FINISH_CONTROL_BY_STYLE (1). The array has only two entries, so
	 * FINISH_CONTROL_BY_TILE_AND_EXTRUSION (2) cannot be used as an index into it.
	 */
	static final String[] FINISH_CONTROL_BY = { "Global", "Style" };

	static final int FINISH_CONTROL_BY_GLOBAL = 0;
	static final int FINISH_CONTROL_BY_STYLE = 1;
	static final int FINISH_CONTROL_BY_TILE_AND_EXTRUSION = 2;
	static final int ELEVATION_LISTNER_ID = -1;

	/**
	 * Field-name strings for the style's XML form; changing one changes the name under which that
	 * value is stored.
	 */
	static final String ISFTYPE_XML_FIELD_NAME = "isfType";
	static final String VERSION_XML_FIELD_NAME = "iceSaveVersion";
	static final String DATE_XML_FIELD_NAME = "SaveDate";
	static final String AUTHOR_XML_FIELD_NAME = "Author";

	static final String INSTAWALL_XML_FIELD_NAME = "InstawallMode";
	static final String FOLDER_XML_FIELD_NAME = "folderName";
	static final String STYLECATEGORY_XML_FIELD_NAME = "styleCategory";
	static final String STYLENAME_XML_FIELD_NAME = "styleName";
	static final String DESCRIPTION_XML_FIELD_NAME = "styleDesc";
	static final String EDITABLE_XML_FIELD_NAME = "isEditable";
	/*
	 * edited by a style editor
	 */

	static final String EDITABLE_BY_STYLE_EDITOR_XML_FIELD_NAME = "isEditableByStyleEditor";

	/**
	 * StyleUtilities.getFrameStructureByName clones this frame before handing it out, so callers
	 * there never get this instance itself.
	 */
	FrameInterface getStyleFrameStructure();

	void reSolveStyleFrameStructure();

	void setEditable(boolean arg);

	void setStyleName(String name);

	String getFolderCategory();

	boolean isEditable();

	void setStyleDesc(String desc);

	void setFolderCategory(String cat);

	void setFinishControl(int val);

	float getXDimension();

	float getZDimension();

	boolean setXDimension(float v);

	boolean setZDimension(float v);

	void setShownInPalette(boolean shown);

	boolean isMasterStyleFromDB();

	void createStyleImage();

	String getStyleName();

	void setUserStyle(boolean arg);

	/**
	 * Three saveToXMLFile overloads exist (path and warn flag, File and eliminateRules flag, path
	 * only); each returns an int status.
	 */
	int saveToXMLFile(String outputFileName, boolean warnUser);

	void reSolveSolutionForStyle(Solution aSolution);

	boolean isUsingInSolution(Solution aSolution);

	String getStyleDesc();

	void setFinishControlByStyle();

	void setFinishControlByGlobal();

	public boolean isFinishControlByStyle();

	void printAttributeHashmap();

	void handleStyleControlAttributes(EntityObject frameEntity);

	public ProductPaletteUtilities.ISF_TYPE getIsfType();

	AbstractWallSet getAbstractWallSet();

	GenericBaseProfileType getBaseProfileType();

	boolean isUserStyle();

	ImageIcon getStyleImageIcon();

	void saveStampIcon(File path);

	int getFinishControl();

	boolean isDoor();

	boolean isPostSegment();

	TypeObject getCurrentType();

	OptionObject getCurrentOption();

	boolean isShownInPalette();

	void solve();
	
	InstawallMode getInstawallMode();
	
	GenericBaseProfileType getOriginalBaseProfileType();
	
	int saveToXMLFile(File file, boolean eliminateRules);
	
	int saveToXMLFile(String filePath);

	public void setCustomEntityKey(String key, String attributeKey,
			String value);

	public void setStyleImageIcon(ImageIcon image);

	public boolean isExpiredMasterStyle();

	public void setDescription(String description);

	public boolean hasFrameSet();

	public Node getDomTree();

	public boolean containsAttributeKey(String attributeKey);

	public int getChildCount();

	public String getReplacementStyleString();
	
	public void setReplacementStyleString(String string);

	public boolean isSameMATypeEntity(EntityObject castEntity);

	public void cutFromTree();

	float getDesiredSegmentLength();

	void setId(String id);

	ImageIcon createStyleImageIcon();
}
