package net.dalmedex.finalrender;

/**
 * The settings of an automatic render: a quality preset and the image size (the 3D view's, or a
 * chosen one).
 */
public class AutoRenderOptions
{
	public enum AutoPresetChoices
	{
		LOW,
		MEDIUM,
		HIGH,
		CUSTOM
	}

	private AutoPresetChoices presetChoice = AutoPresetChoices.MEDIUM;
	private boolean useCurrentScreenSize = true;
	private int width = 1280;
	private int height = 720;

	public AutoPresetChoices getPresetChoice()
	{
		return presetChoice;
	}

	public void setPresetChoice(AutoPresetChoices presetChoice)
	{
		this.presetChoice = presetChoice;
	}

	public boolean useCurrentScreenSize()
	{
		return useCurrentScreenSize;
	}

	public void setUseCurrentScreenSize(boolean useCurrentScreenSize)
	{
		this.useCurrentScreenSize = useCurrentScreenSize;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}
}
