package net.dalmedex.icecore.basemodule.baseclasses.grips;

/**
 * This is the generic choice class used for passing data between classes. <br>
 */
public class GripChoice
{
	/**
	 * Holds two labels for one choice. Nothing here checks either label for null.
	 */
	private String dragText;
	private String rightClickText;

	/**
	 * This constructor creates the object for use.<br>
	 */
	public GripChoice(String dragText, String rightClickText)
	{
		super();
		this.dragText = dragText;
		this.rightClickText = rightClickText;
	}

	public String getDragText() {
		return dragText;
	}

	public String getRightClickText() {
		return rightClickText;
	}
}
