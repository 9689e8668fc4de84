package net.dalmedex.material;

/**
 * A named group of preset materials that renders can switch on and off together.
 */
public class IceRenderMaterialGroup
{
	private final String id;
	private final String name;

	public IceRenderMaterialGroup(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
