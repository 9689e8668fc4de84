/*
 * Measures the time of possibly nested calls, with one Timer for each nesting depth. start moves
 * the cursor one level deeper and starts or creates that depth's Timer, and stop halts the Timer
 * at the cursor and moves back up. Times add up across calls at each depth, so index 0 holds the
 * total of the outermost calls, and the report methods read it from there. start and stop are
 * synchronized but share one cursor, so calls from several threads interleave in a single stack.
 */
package net.lanmerex.utilities;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class provides a timing mechanism useful for keeping track of how long things take.
 * It allows for recursive timing of a same method.
 * 
 */
public class TimerStack
{
	private class Timer
	{
		/**
		 * Each start/stop pair adds its span to totalTime, which is never reset.
		 */
		private long startTime = 0l;
		private long totalTime = 0l;
		
		private Timer()
		{
			start();
		}
		
		private void start() 
		{
			startTime = System.nanoTime();
		}
		
		private void stop()
		{
			totalTime += (System.nanoTime() - startTime);
		}
	}
	
	private Vector<Timer> timers = new Vector<Timer>();
	private int cursor = -1;
	private String name;
	private int startedCount = 0;
	
	public TimerStack(String name)
	{
		this.name = name;
	}
	
	public synchronized void start()
	{
		startedCount++;
		// For start, start, stop after 2 ms, then stop after 5 ms, timers[1] gains 2 ms and
		// timers[0] gains 5 ms, because the outer span includes the inner one.
		++cursor;
		
		if(cursor < timers.size())
		{
			timers.get(cursor).start();
		}
		else if(cursor == timers.size())
		{
			// The Timer constructor calls start itself, so a new depth begins timing at once.
			timers.add(new Timer());
		}
		else
		{
			// This resets the cursor to the top, and the exception is only printed, never passed
			// to the caller.
			cursor = -1;
			try
			{
				throw new ArrayIndexOutOfBoundsException("Cursor out of sync for Timer: " + name + 
						". Most likely because of multiple threads");
			}
			catch(Exception e)
			{
				System.out.println("Automatically Generated Exception Log(TimerStack.java,41)[" + e.getClass() + "]: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void stop()
	{
		if(cursor >= 0 && cursor < timers.size())
		{
			timers.get(cursor).stop();
			--cursor;
		}
		else
		{
			try
			{
				throw new NoSuchElementException("Timer " + name + " stopped more times than started, or out of sync");
			}
			catch(Exception e)
			{
				System.out.println("Automatically Generated Exception Log(TimerStack.java,62)[" + e.getClass() + "]: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public void printTimes(float percent,float totalPercent)
	{
		printTimes("",percent,totalPercent);
	}

	public void printTimes(String prefix,float percent,float totalPercent)
	{
		System.out.println(getTimeString(prefix,percent,totalPercent));
	}

	public String getTimeString(String prefix,float percent,float totalPercent)
	{
		float nanoTime;
		if(timers.size() > 0)
			nanoTime = (timers.get(0).totalTime / 1000000000f);
		else
			nanoTime = 0;
	
		String time = padEnd(String.format("%9.3fs",nanoTime),20);
		String avgTime = padEnd(String.format("%6.2f%%",percent),20);
		String avgTimeTotal = padEnd(String.format("%6.2f%%",totalPercent),20);
		// startedCount counts every start, nested ones included.
		String calls = padEnd(String.format("%6d",startedCount),20);
		
		StringBuffer out = new StringBuffer();
		out.append("|  ");
		out.append(time);
		out.append(avgTime);
		out.append(avgTimeTotal);
		out.append(calls);
		out.append(prefix);
		out.append(name);
		
		if(timers.size() > 1)
		{
			out.append(" Recursively called: (");
			for(Timer t : timers)
			{
				out.append(t.totalTime / 1000000 + "ms ");
			}
			out.append(")");
		}
		
		return out.toString(); 
	}
	
	public static String padEnd(String str, int size)
	{
		if(str.length() > size)
		{
			return str.substring(0, size);
		}
		
		return str + getBlankString(size - str.length());
	}
	
	private static String getBlankString(int num)
	{
		String result = "";
		for(int i = 0;i < num;i++)
		{
			result += ' ';
		}
		
		return result;
	}
	
	/**
	 * This needs at least one prior start, because with no timers get(0) throws.
	 */
	public float getTotalNanoTime()
	{
		return timers.get(0).totalTime;
	}
	
	public float getTotalMilliTime()
	{
		return getTotalNanoTime() / 1000000f;
	}
	
	@Override
	public String toString()
	{
		String result = name;
		if(timers.size() > 1)
		{
			result += " Recursively called: (";
			for(Timer t : timers)
			{
				result += t.totalTime / 1000000 + " ms ";
			}
			result += ")";
		}
		return result;
	}
}
