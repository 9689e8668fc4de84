package net.dalmedex.icecore.basemodule.triggersystem;

/**
 * The cached outcome of one trigger for a user. Results are equal when their trigger ids are,
 * so a new result for a trigger replaces the old one.
 */
public class TriggerResult
{
	private final boolean result;
	private final String triggerId;

	public TriggerResult(boolean result, String triggerId)
	{
		this.result = result;
		this.triggerId = triggerId;
	}

	public String getTriggerId()
	{
		return triggerId;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof TriggerResult && String.valueOf(triggerId).equals(String.valueOf(((TriggerResult) obj).triggerId));
	}

	@Override
	public int hashCode()
	{
		return String.valueOf(triggerId).hashCode();
	}

	@Override
	public String toString()
	{
		return triggerId + "=" + result;
	}
}
