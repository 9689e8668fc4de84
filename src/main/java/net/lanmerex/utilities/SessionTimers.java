/*
 * Keeps one elapsed-time accumulator per enum constant. Callers pair start() and stop() on a
 * constant, and getTimeInfo() reports total, average and start count for every constant started at
 * least once. It marks a constant "Error!" when its counts don't match or it was ever
 * over-stopped. Both start() and stop() are synchronized on the constant whose counters they
 * change.
 */
package net.lanmerex.utilities;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A thread-protected struct class for timing operations for one session.
 * 
 *   
 * Usage:
 * 
 * SessionTimers.ICE_SESSION.start();
 * 
 * //do work
 * 
 * SessionTimers.ICE_SESSION.stop();
 * 
 * SessionTimers.getTimeInfo();
 * 
 * 
 */
public enum SessionTimers {

	ICE_SESSION,
	DRAW_2D,
	DRAW_3D,
	DRAW_CAD,
	DRAW_ICE_CAD_DOT_NET,
	SOLUTION_SOLVE,
	MSGR,
	LANMEREX_QUOTE,
	GENERAL_QUOTE,
	PROPERTY_EDITOR_SOLVE,
	PROPERTY_EDITOR_APPLY
	;


	private static final Logger logger = Logger.getLogger(SessionTimers.class);

	private long startTime;
	private long totalTime = 0;
	private int started = 0;
	private int stopped = 0;
	private boolean hasErrors = false;

	private SessionTimers(){
	}

	public synchronized void start(){
		started++;
		startTime = System.currentTimeMillis();
	}

	public synchronized void stop(){
		stopped ++;
		// Time is added only when the stop count catches up with the start count, and it is
		// measured from the latest start(). For example, start, start, stop, stop adds one
		// interval, from the second start to the second stop.
		if(stopped == started){
			long tempTime = System.currentTimeMillis()-startTime;
			totalTime += tempTime;
			logger.info(this.name() + " took " + tempTime + " ms");

		}else if(stopped > started){
			hasErrors = true;
			logger.error("Timer: " + this.name() + " was stopped more times than it was started!");
		}
	}

	public static Map<String,String> getTimeInfo(){
		Map<String, String> output = new LinkedHashMap<String, String>();
		for(SessionTimers timer : values()){
			if(timer.started == 0){
				continue;
			}else if(timer.started == timer.stopped && !timer.hasErrors){
				output.put(timer.name() + " total time",timer.totalTime + "");
				// Integer division of the total by the start count, e.g. 1000 ms over 3 starts
				// reports 333.
				output.put(timer.name() + " average time",(timer.totalTime/timer.started) + "");
				output.put(timer.name() + " times started",timer.started + "");
			}else{
				output.put(timer.name(), "Error!");
			}
		}	
		logger.info("-------------- Session Times ------------------");
		logger.info(output);
		logger.info("-----------------------------------------------");
		return output;
	}

}
