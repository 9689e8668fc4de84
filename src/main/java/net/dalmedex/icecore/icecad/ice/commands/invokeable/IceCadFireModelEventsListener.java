/*
 * Collects the model-event stage flags that the solution reports, and remembers for each stage
 * whether any call so far asked for it.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.lanmerex.icelib.main.Solution;

public class IceCadFireModelEventsListener implements Solution.FireModelEventsListener
{
	private boolean fireStageOne;
	private boolean runReportStage;
	private boolean fireStageTwo;

	@Override
	public void modelEventsFired(boolean f1, boolean reportStage, boolean f2)
	{
		// Each flag is OR-ed in, so once it is true it stays true for the life of this listener.
		// For example, calls of (true,false,false) and then (false,false,true) leave stages one
		// and two set and the report stage unset.
		fireStageOne = fireStageOne || f1;
		runReportStage = runReportStage || reportStage;
		fireStageTwo = fireStageTwo || f2;
	}

	public boolean isFireStageOne()
	{
		return fireStageOne;
	}

	public boolean isRunReportStage()
	{
		return runReportStage;
	}

	public boolean isFireStageTwo()
	{
		return fireStageTwo;
	}

}
