package net.dalmedex.xith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import net.dalmedex.icebox.memory.MemoryWatcher;
import net.lanmerex.icebox.IceBoxApp;

import org.junit.Test;

/** The memory check that lets the 3D view build its world, where the process's free virtual memory is not known. */
public class MemorySensitiveGroupTest
{
	@Test
	public void withoutTheMemoryQueryingLibraryTheHeapAloneDecides()
	{
		// no memory querying library on this computer: the free virtual memory is not known
		assertEquals(-1L, MemoryWatcher.getAvailVMMB());
		IceBoxApp.SHUTOFF3D = true;
		for (int i = 0; i < MemorySensitiveGroup.MEMORY_LOW_THRESHOLD + 1; i++)
		{
			MemorySensitiveGroup.checkMemory(1);
		}
		assertFalse(MemorySensitiveGroup.isMemoryTooLow());
	}
}
