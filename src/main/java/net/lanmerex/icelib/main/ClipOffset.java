/*
 * Pairs an option with a clip offset held in millimetres and converts it to inches as float or
 * double.
 */
package net.lanmerex.icelib.main;

public class ClipOffset 
{
	private OptionObject option;
	private float offsetInMM;

	public ClipOffset(OptionObject option, float offsetInMM)
	{
		this.option = option;
		this.offsetInMM = offsetInMM;
	}

	public OptionObject getOption() {
		return option;
	}

	public float getOffsetInMM() {
		return offsetInMM;
	}
	public float getOffsetInInches()
	{
		// One inch is 25.4 mm, so 50.8 gives 2.
		return offsetInMM/25.4f;
	}
	public double getOffsetInInchesD()
	{
		return offsetInMM/25.4;
	}
}
