/*
 * Swing frame class whose entry point returns at once, doing nothing.
 */
package net.lanmerex.java3d;

import javax.swing.JFrame;

public class DemoText3D extends JFrame
{
	public static void main(String[] args)
	{

	}
}
