package net.lanmerex.icelib.main;

/**
 * <p/>
 * An immutable class to encapsulate Part Number-Model name pairs.
 */
public final class PartModelPair
{

	private final String partNumber;
	private final String modelName;

	/**
	 * Constructor
	 *
	 * @param modelName the ModelName for this pair. This value must not be <tt>null</tt>
	 */
	public PartModelPair(String partNumber, String modelName)
	{
		// Both fields must be non-null so that equals and hashCode never dereference null.
		if (null == modelName)
		{
			throw new IllegalArgumentException("Illegal value of the modelName parameter passed. The modelName cannot be null.");
		}

		if (null == partNumber)
		{
			throw new IllegalArgumentException("Illegal value of the partNumber parameter passed. The partNumber cannot be null.");
		}

		this.modelName = modelName;
		this.partNumber = partNumber;
	}

	/**
	 * Constructor
	 *
	 * @param modelName the ModelName for this pair. This value must not be <tt>null</tt>
	 */
	public PartModelPair(String modelName)
	{
		// Uses an empty part number, so this pair equals only other pairs with an empty part
		// number and the same model.
		this("", modelName);
	}


	/**
	 * Getter
	 *
	 * @return the partNumber for this pair.
	 */
	public String getPartNumber()
	{
		return partNumber;
	}

	public String getModelName()
	{
		return modelName;
	}

	public String toString()
	{
		return "[" + "PN=" + partNumber + ", " + "Model=" + modelName + "]";
	}

	/**
	 * Hashes both fields, which keeps it consistent with equals comparing both.
	 */
	public int hashCode()
	{
		int result = 17;
		result = 37 * result + partNumber.hashCode();
		result = 37 * result + modelName.hashCode();
		return result;
	}

	public boolean equals(Object obj)
	{
		boolean isEqual = false;
		if (obj instanceof PartModelPair)
		{
			final PartModelPair other = (PartModelPair) obj;

			// The model is compared first; the part number is checked only when the models match.
			isEqual = modelName.equals(other.modelName);

			if (isEqual)
			{
				isEqual = partNumber.equals(other.partNumber);
			}
		}

		return isEqual;
	}

}
