package com.dalmedex.icerealdwg.icerealdwgwrappers.tables;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import com.dalmedex.icerealdwg.icerealdwgwrappers.IceAcDbMeshable;

/**
 * The drawing's block table, holding the entities of its block records that the faceter turned
 * into meshes.
 */
public class IceAcDbBlockTable
{
	private final Set<IceAcDbMeshable> meshableEntities = new LinkedHashSet<IceAcDbMeshable>();

	public IceAcDbBlockTable(Collection<IceAcDbMeshable> meshableEntities)
	{
		if (meshableEntities != null)
		{
			this.meshableEntities.addAll(meshableEntities);
		}
	}

	/**
	 * The meshed entities of all block records; the set cannot be changed.
	 */
	public Set<IceAcDbMeshable> getMeshableEntities()
	{
		return Collections.unmodifiableSet(meshableEntities);
	}
}
