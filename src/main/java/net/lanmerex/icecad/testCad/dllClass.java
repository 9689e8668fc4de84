/*
 * sfoo starts JacoZoomTest on a new thread and returns without waiting.
 */
package net.lanmerex.icecad.testCad;

public class dllClass {

	public int ifoo() 
	{
		return 33;
	}
	
	public static int sfoo() 
	{
		Thread thd = new Thread(new JacoZoomTest());
		thd.start();
		
		return 153;
	}
	
}
