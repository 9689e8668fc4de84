package net.lanmerex.icebox.ice3dviewer.test3d;

/**
 * Entry point whose body is empty, so launching it does nothing.
 */
public class TestingFrameWork3D
{
	/**
	 * The main method of the program.
	 * 
	 * @param args
	 *            The command line arguments
	 */
	public static void main( String args[] )
	{
	}

}
