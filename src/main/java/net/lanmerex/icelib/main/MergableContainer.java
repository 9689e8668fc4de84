/*
 * Entity that finds a matching container in a solution, merges into it, and can be marked
 * modified.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.entity.IceEntity;

public interface MergableContainer extends IceEntity
{

	public MergableContainer locateExistingMergableContainer(Solution sln);

	public void mergeToExisting(MergableContainer existing);

	public void setModified(boolean b);
}
