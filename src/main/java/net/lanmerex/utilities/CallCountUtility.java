package net.lanmerex.utilities;

import java.util.HashMap;
import java.util.Set;

/**
 * 
 * This is a handy way to find all the different places any given method is called from.  It also counts the number of times
 * it is called by each method.  This tool also provides a final summary one each method that it is being used for.
 * 
 *  
 */
public class CallCountUtility {
	
	/**
	 * Keyed by method identifier, then by caller frame text, holding the call count.
	 */
	private static HashMap<String,HashMap<String,Integer>> callCountMap = new HashMap<String,HashMap<String,Integer>>();
	private static boolean isCallCountRecording = false;
	
	/**
	 * Clear out all previously recorded data.
	 */
	public static void clearCallCountMap()
	{
		// Disabling recording leaves the data in place; this is what frees it.
		callCountMap.clear();
	}
	
	/**
	 * This is where the data is recorded.  Put an instance of this at the start of a method with your reference to identify this method.
	 * 
	 * The Identifier will be the key to the counting.
	 * 
	 * @param methodIdentifier
	 */
	public static void recordCall( String methodIdentifier )
	{
		// When recording is off, nothing is stored and no stack trace is built.
		if( isCallCountRecording ) {
			HashMap<String,Integer> fromMap = null;
			fromMap = callCountMap.get( methodIdentifier );
			if( fromMap == null ) {
				fromMap = new HashMap<String, Integer>();
				callCountMap.put( methodIdentifier, fromMap );
			}

			Exception exceptionToGetInfo = null;
			try {
				//Stack trace index 2 is the caller of the method that called recordCall
				throw ( exceptionToGetInfo = new Exception() );
			} catch( Exception e ) {
				String from;
				// The frame text includes file and line, so calls from different lines of one
				// method are counted separately.
				from = exceptionToGetInfo.getStackTrace()[2].toString();
				Integer callCount = fromMap.get( from );
				if( callCount == null ) callCount = 0;
				fromMap.put( from, callCount + 1 );
			}
		}


	}
	
	/**
	 * This goes through the recorded map and outputs the results to System.out
	 */
	public static void printCallCountMap()
	{
		// Output follows HashMap iteration order and is not sorted.
		for( String key : callCountMap.keySet() ) {
			HashMap<String, Integer> fromMap = callCountMap.get( key );
			System.out.println( "///////////////////////////////////////" );
			System.out.println();
			System.out.println( "Call counts for: " + key );
			System.out.println();
			int count = 0;
			for( String fromCaller : fromMap.keySet() ) {
				int callCount = fromMap.get( fromCaller );
				System.out.println( "Called from:\t" + fromCaller + "\t" + "Count:\t" + callCount );
				count += callCount;
			}
			System.out.println();
			System.out.println( "Total calls for " + key + ": " + count );
			System.out.println();
			System.out.println( "///////////////////////////////////////" );
		}
	}
	
	/**
	 * This is the first thing, turn it on.  When you are done, turn it off, so you don't chew up memory.
	 */
	public static void enableCallCountRecording()
	{
		isCallCountRecording = true;
	}
	
	/**
	 * This is the last thing, turn it off.  When you are done, turn it off, so you don't chew up memory.
	 */
	public static void disableCallCountRecording()
	{
		// Stops new records only; collected counts stay until clearCallCountMap is called.
		isCallCountRecording = false;
	}
	
}
