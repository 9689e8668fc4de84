// Stand-in for the gvSIG DWG library (com.iver.cit.jdwglib). A line object between two points (x, y, z).
package com.iver.cit.jdwglib.dwg.objects;

import com.iver.cit.jdwglib.dwg.DwgObject;

public class DwgLine extends DwgObject
{
	private double[] p1 = new double[3];
	private double[] p2 = new double[3];

	public double[] getP1()
	{
		return p1.clone();
	}

	public double[] getP2()
	{
		return p2.clone();
	}
}
