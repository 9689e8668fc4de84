package net.lanmerex.icelib.main.debug;

public class TimeDebugObject {

	/**
	 * The amount of time it took to solve.
	 */
	private long lastSolveTime = 0L;
	
	/**
	 * A running total solve time.
	 */
	private long totalSolveTime = 0L;
	
	/**
	 * The total number of "solves" that have occurred since the
	 * 	debugger was created.
	 */
	private int totalNumSolved = 0;
	
	/**
	 * Variables for use in calculating the time that a block 
	 * 	of code takes to run.
	 */
	private long time1 = 0L, time2 = 0L;

	// Accessor methods
	public long getLastSolveTime() {
		return lastSolveTime;
	}
	public void setLastSolveTime(long _lastSolveTime) {
		lastSolveTime = _lastSolveTime;
	}
	public long getTime1() {
		return time1;
	}
	public void setTime1(long _time1) {
		time1 = _time1;
	}
	public long getTime2() {
		return time2;
	}
	public void setTime2(long _time2) {
		time2 = _time2;
	}
	public int getTotalNumSolved() {
		return totalNumSolved;
	}
	public void setTotalNumSolved(int _totalNumSolved) {
		totalNumSolved = _totalNumSolved;
	}
	public long getTotalSolveTime() {
		return totalSolveTime;
	}
	public void setTotalSolveTime(long _totalSolveTime) {
		totalSolveTime = _totalSolveTime;
	}
	
	// Other methods
	public void increaseTotalNumSolved() {
		totalNumSolved ++;
	}
	/**
	 * time1 must be set before the timed block and time2 after it. Each call adds one interval to
	 * the total, so calling twice for one block counts it twice.
	 */
	public void calculateSolveTime() {
		lastSolveTime = time2 - time1;
		totalSolveTime += lastSolveTime;
	}
	/**
	 * time1 and time2 are left as they are; only the counters and totals are cleared.
	 */
	public void resetTimeInfo() {
		totalNumSolved = 0;
		lastSolveTime = 0L;
		totalSolveTime = 0L;
	}
	public String toString() {		
		return "lastSolveTime: " + lastSolveTime + ", " + "totalSolveTime: " + totalSolveTime + ", " + "totalNumSolved: " + totalNumSolved;
	}
}
