package net.dalmedex.mouse3d;

/**
 * The driver of a 3D mouse (six axes). The native driver is not available here: it does not
 * start, and the axes read as still.
 */
public class Ice3DxDriver
{
	private static final double[] values = new double[6];

	/**
	 * @return whether a 3D mouse was found
	 */
	public static boolean start3DxDriver()
	{
		return false;
	}

	public static void stop3DxDriver()
	{
	}

	/**
	 * Reads the device's latest state.
	 */
	public static void loop3DxDriver()
	{
	}

	/**
	 * Translation x, y, z then rotation x, y, z.
	 */
	public static double[] getAllValues()
	{
		return values.clone();
	}
}
