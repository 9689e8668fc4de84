package net.lanmerex.icelib.ui.dataEditor;

/**
 * Filters a tree view uses to decide which node kinds to show. An attribute adds its node only
 * when isShowAttribute accepts its id.
 */
public interface TreeViewProperties {

	/**
	 * Determines if to show Option types
	 * @return if Option types are shown
	 */
	public boolean isShowOptions();

	/**
	 * Determines if LW types are shown
	 * @return if LW types are shown
	 */
	public boolean isShowLWTypes();

	/**
	 * Determines if attributes are shown
	 * @param attributeID the attribute type to show 
	 * @return if the attribute is shown
	 */
	public boolean isShowAttribute(String attributeID);

	/**
	 * Determines if to show types
	 * @return if types are shown
	 */
	public boolean isShowTypes();
}
