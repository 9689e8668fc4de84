/*
 * Dialog holding a single count of moving intersections, which defaults to 0 until set.
 */
package net.lanmerex.icelib.ui;

import javax.swing.JFrame;

import net.lanmerex.utilities.IceDialog;

public class EqualizeSegmentsDialog extends IceDialog
	{
	private int numberOfMovingIntersection = 0;
	public EqualizeSegmentsDialog(JFrame parent)
		{
		super(parent);
		}
	
	public void setNumber(int number)
		{
		numberOfMovingIntersection = number;
		}
	
	public int getNumber()
		{
		return numberOfMovingIntersection;
		}
	}
