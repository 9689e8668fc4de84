package net.lanmerex.icelib.main;

/**
 * A required child container that also keeps the option id and type id it came from.
 */
public class PossibleSifChild extends RequiredChildTypeContainer
{
	private String optionId;
	private String typeId;

	public PossibleSifChild(String optionId2, String typeId2, String lwTypeId2, TypeObject type2, Class entityClass2, int minimum2, int maximum2, int i)
	{
		// The base constructor also seeds the still-required counts from minimum and maximum.
		super(lwTypeId2, type2, entityClass2, minimum2, maximum2, i);
		optionId = optionId2;
		typeId = typeId2;
	}
	/**
	 * @return Returns the optionId.
	 */
	public String getOptionId()
	{
		return optionId;
	}
	/**
	 * @param optionId The optionId to set.
	 */
	public void setOptionId(String optionId)
	{
		this.optionId = optionId;
	}
	/**
	 * @return Returns the typeId.
	 */
	public String getTypeId()
	{
		return typeId;
	}
	/**
	 * @param typeId The typeId to set.
	 */
	public void setTypeId(String typeId)
	{
		this.typeId = typeId;
	}
}
