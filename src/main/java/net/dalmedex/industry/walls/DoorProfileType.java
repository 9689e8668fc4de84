/*
 * A non-wall profile with attribute "Door" that shares the "Standard Wall" indicator of the box
 * type.
 */
package net.dalmedex.industry.walls;

public class DoorProfileType extends BaseProfileType
{
	public DoorProfileType()
	{
		super("Door", "Standard Wall", "Standard", "", true, BaseProfileType.DEFAULT_GAP);
	}

    @Override
    public boolean isWallProfile()
    {
        return false;
    }
}
