package net.lanmerex.icebox.ice3dviewer.generic3dviewer;

/**
 * Priority values come from UpdatablePriorities. PickManager reports VERY_LOW.
 */
public interface Updatable
{
	/**Gets the priority of this Updatable.*/
	public int getPriority();
	public void update(long now);
	public boolean requiresUpdate();
	public void start(long initialTime);
}
