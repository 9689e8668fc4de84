package net.dalmedex.icecore.editabletags;

/**
 * Whether a proposed tag is acceptable and, when it is not, why.
 */
public class TagValidationResult
{
	private boolean valid;
	private String reason;

	/**
	 * A result that is not valid until setValid(true), with no reason.
	 */
	public TagValidationResult()
	{
		this(false, "");
	}

	public TagValidationResult(boolean valid)
	{
		this(valid, "");
	}

	public TagValidationResult(boolean valid, String reason)
	{
		this.valid = valid;
		this.reason = reason;
	}

	public boolean isValid()
	{
		return valid;
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}

	public String getReason()
	{
		return reason;
	}

	public void setReason(String reason)
	{
		this.reason = reason;
	}
}
