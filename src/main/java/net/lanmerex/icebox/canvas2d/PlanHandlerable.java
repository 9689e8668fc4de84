/*
 * Declares two callbacks: cancelling from a queue, and deciding whether to keep waiting for a
 * point.
 */
package net.lanmerex.icebox.canvas2d;

public interface PlanHandlerable
{
	public void cancelFromQueue();
	public boolean continueWaitingForPoint();
	
}
