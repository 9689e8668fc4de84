package net.dalmedex.icebox.utilities;

import java.util.HashSet;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

/**
 * Keeps every id in use so getUniqueId never hands out a duplicate.
 */
public class IDPool {
  public static IDPool idPool;

  private HashSet<Long> uniqueIds;

  private boolean solutionFound = false;

  private IDPool() {
    uniqueIds = new HashSet<Long>();
  }

  public static synchronized IDPool getIDPool() {
    if (idPool == null) {
      idPool = new IDPool();
    }
    // Seeding from the current solution happens only once, after a solution exists; until then
    // each call tries again.
    if (!idPool.solutionFound) {
      Solution solution = IceApp.getCurrentSolution();
      if (solution != null) {
        idPool.solutionFound = true;
        idPool.populateIds(solution);
      }
    }
    return idPool;
  }
  
  
  /**
   * Looks for existing EntityObjects and adds their id's to the list of already
   * used id's.
   */
  private void populateIds(Solution solution) {
    synchronized (uniqueIds) {
      for (EntityObject entity: solution.getChildrenByClass(EntityObject.class, true, true)) {
        uniqueIds.add(entity.getUniqueId());
      }
    }
  }

  /**
   * Get a unique id.
   */
  public Long getUniqueId() {
    // Pick, test and add happen under one lock, so two callers cannot receive the same id.
    synchronized (uniqueIds) {
      // Uses the bit pattern of a random double; Math.random is in [0,1), so the sign bit is 0 and
      // ids are non-negative, e.g. 0.5 gives 0x3FE0000000000000.
      long number = Double.doubleToLongBits(Math.random());
      while(testExistence(number)) {
        number = Double.doubleToLongBits(Math.random());
      }
      Long newLong = new Long(number);
      uniqueIds.add(newLong);
      return newLong;
    }
  }

  private boolean testExistence(long number) {
    Long newNumber = new Long(number);
    if (uniqueIds.contains(newNumber)) {
      return true;
    }
    return false;
  }

  /**
   * Reserves an id so that it will not be handed out by getUniqueId.
   */
  public void reserveUniqueId(Long id) {
    synchronized (uniqueIds) {
      uniqueIds.add(id);
    }
  }
  
	/**
	 * Removes an id from the pool so it can be reused.
	 * 
	 * @see #reserveUniqueId(Long)
	 */
  public void unReserveUniqueId(Long id) {
    synchronized (uniqueIds) {
      uniqueIds.remove(id);
    }
  }

  /**
   * Reserves the id that follows the prefix in the given string.
   * Strings whose remainder is not a number are ignored.
   */
	public static void addIdToIdPool(String in, String prefix) {
		// For in "T123" and prefix "T" this reserves 123; in must be at least as long as prefix,
		// or substring throws.
		String idString = in.substring(prefix.length());
		if (idString!=null) {
			try{
				long toolID = Long.parseLong(idString);
				IDPool.getIDPool().reserveUniqueId(toolID);
			}catch (NumberFormatException e) {
			}
		}
	}

}
