package net.dalmedex.tools.newimport.icedwgwrappers.tables;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.dalmedex.tools.newimport.icedwgwrappers.IceAcDbObject;

/**
 * The block table of a drawing: all its block records, in the order the native reader adds
 * them.
 */
public class IceAcDbBlockTable extends IceAcDbObject
{
	private final Set<IceAcDbBlockTableRecord> blocks = new LinkedHashSet<IceAcDbBlockTableRecord>();

	public IceAcDbBlockTable()
	{
	}

	public IceAcDbBlockTable(int id)
	{
		super(id);
	}

	public void addBlock(IceAcDbBlockTableRecord block)
	{
		blocks.add(block);
	}

	/**
	 * The live set of block records.
	 */
	public Set<IceAcDbBlockTableRecord> getBlocks()
	{
		return blocks;
	}

	@Override
	public Set<? extends IceAcDbObject> getChildren()
	{
		return blocks;
	}

	/**
	 * Adds the table, each record and the records' entities.
	 */
	@Override
	public void addToObjectMap(Map<Integer, IceAcDbObject> mapIn)
	{
		super.addToObjectMap(mapIn);
		for (IceAcDbBlockTableRecord block : blocks)
		{
			block.addToObjectMap(mapIn);
		}
	}
}
