package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;

/**
 * Generic framework for swapping out attribute or option objects. Derived
 * classes perform whatever swap actions they need to to do a replacement here.
 */
public abstract class EntitySwapper {

	protected Collection<IceEntity> entitiesToReplace;

	public EntitySwapper(Collection<IceEntity> entitiesToReplace) {
		this.entitiesToReplace = entitiesToReplace;
	}

	/**
	 * This checks to see if swapping should occur and then calls doSwap if it
	 * should occur. After the swap operation, afterSwap should be called.
	 */
	public final boolean swap() {
		boolean swapped = false;

		// afterSwap runs whenever shouldSwap is true, even if doSwap returns false. If shouldSwap
		// is false, neither is called and swap returns false.
		if (shouldSwap()) {
			swapped = doSwap();

			afterSwap();
		}

		return swapped;
	}

	/**
	 * By default every swap goes ahead.
	 */
	protected boolean shouldSwap() {
		return true;
	}

	/**
	 * Derived classes should do whatever applying a changes they need to do to
	 * the data structures.
	 * 
	 * @return true if the swap actually did something and false if it did
	 *         nothing.
	 */
	protected abstract boolean doSwap();

	/**
	 * Once the pertinent data structures are updated, call any methods that
	 * should be called.
	 */
	protected abstract void afterSwap();

	public abstract boolean commandCallsSolve();
}
