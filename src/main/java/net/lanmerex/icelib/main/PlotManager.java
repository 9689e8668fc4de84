/*
 * A typeable entity with no state of its own; clone() builds a fresh instance from the current id,
 * type and option before the superclass copies the rest.
 */
package net.lanmerex.icelib.main;

public class PlotManager extends TypeableEntity
{

	public PlotManager(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}

	public PlotManager buildClone(PlotManager clone) {
		super.buildClone(clone);
        return clone;
    }
	
	@Override
	public Object clone() {
		return buildClone(new PlotManager(getId(), currentType, currentOption));
	}




}
