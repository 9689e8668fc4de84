/*
 * Unless IceApp.SUPPRESS_RELEASE_OUTPUT is set, writes text as a normal PrintStream does and then
 * passes it to the registered PrintStreamListener objects. Only the String and Object forms of
 * print and println are overridden; when output is suppressed, these four neither write nor
 * notify.
 */
package net.lanmerex.utilities;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.events.PrintStreamListener;

public class PrintStreamWithListeners extends PrintStream {

	
	/**
	 * A raw Vector of listeners; addPrintStreamListener keeps out any listener equal to one
	 * already present.
	 */
	private Vector printStreamListeners = new Vector();
	
	public PrintStreamWithListeners(OutputStream stream) 
	{
		super(stream);
	}
	
	public void addPrintStreamListener(PrintStreamListener listener)
	{
		if(printStreamListeners.contains(listener) == false)
		{
			printStreamListeners.add(listener);
		}
	}

	public void println(String x) {

		if(IceApp.SUPPRESS_RELEASE_OUTPUT == false)
		{
			super.println(x);
			// For println, listeners receive only a newline, sent after the write.
			firePrintEvents("\n");
		}
	}

	public void print(String s) {

		if(IceApp.SUPPRESS_RELEASE_OUTPUT == false)
		{
			super.print(s);
			firePrintEvents(s);
		}
	}

	public void println(Object x) {

		if(IceApp.SUPPRESS_RELEASE_OUTPUT == false)
		{
			super.println(x);
			firePrintEvents("\n");
		}
	}

	public void print(Object obj) {

		if(IceApp.SUPPRESS_RELEASE_OUTPUT == false)
		{
			super.print(obj);
			firePrintEvents(String.valueOf(obj));
		}
	}

	private void firePrintEvents(String name)
	{
		try
		{
			// An exception from one listener ends the loop, so later listeners miss that text. The
			// exception is logged to System.out rather than thrown to the printing code.
			for(Iterator i = printStreamListeners.iterator();i.hasNext();)
			{
				((PrintStreamListener)i.next()).print(name);
			}
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log(PrintStreamWithListeners.java,84)["+e.getClass()+"]: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
}
