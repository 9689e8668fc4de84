// Stand-in for the Jun geometry library's 2D point (jp.co.sra.jun.geometry.basic.Jun2dPoint).
// A data holder: x and y.
package jp.co.sra.jun.geometry.basic;

public class Jun2dPoint
{
	private final double x;
	private final double y;

	public Jun2dPoint(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public double x()
	{
		return x;
	}

	public double y()
	{
		return y;
	}
}
