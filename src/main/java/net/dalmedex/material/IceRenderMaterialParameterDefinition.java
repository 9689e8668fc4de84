package net.dalmedex.material;

/**
 * The definition of a material parameter: its id, its default value (as text) and a description.
 */
public class IceRenderMaterialParameterDefinition
{
	private final String id;
	private final String value;
	private final String description;

	public IceRenderMaterialParameterDefinition(String id, String value, String description)
	{
		this.id = id;
		this.value = value;
		this.description = description;
	}

	public String getId()
	{
		return id;
	}

	public String getValue()
	{
		return value;
	}

	public String getDescription()
	{
		return description;
	}
}
