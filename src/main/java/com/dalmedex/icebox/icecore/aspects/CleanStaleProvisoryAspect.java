/*
 * Tracks staleness per category as bits of one int, with bit n for category n from 0 to MAX_BIT.
 * Categories above MAX_BIT are never stored and always report stale, yet setStale still passes
 * them to children when recursion is requested. The all-categories setStale overwrites every bit
 * at once.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.utilities.StaleProvisoryAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

public class CleanStaleProvisoryAspect implements IceStaleProvisoryAspect, IceAspectInitialization {
	private int targetFlags = 0;

	/**
	 * 31 is the highest bit index in a Java int.
	 */
	public static int MAX_BIT = 31;
	private IceEntity hostEntity;

	protected IceEntity getHostEntity() {
		return this.hostEntity;
	}

	@Override
	public void assignHost( final IceEntity hostEntity ) {
		this.hostEntity = hostEntity;
	}

	@Override
	public void initialize() {
	}

	@Override
	public boolean isStale( final int staleEnum ) {
		if ( staleEnum <= MAX_BIT ) {
			// Example: isStale(3) tests mask 8, and isStale(40) returns true without reading the
			// flags.
			return ( this.targetFlags & ( 1 << staleEnum ) ) != 0;
		}
		else {
			return true;
		}
	}

	@Override
	public void setStale( final int staleEnum, final boolean stale, final StaleRecursion recursion ) {
		if ( staleEnum <= MAX_BIT ) {
			if ( stale ) {
				this.targetFlags |= ( 1 << staleEnum );
			}
			else {
				// Clears only the bit for this category and leaves the others unchanged.
				this.targetFlags &= ( ~( 1 << staleEnum ) );
			}
		}

		if ( recursion == StaleRecursion.RECURSION ) {
			StaleProvisoryAspectUtilities.setStaleOnChildren( this.getHostEntity(), staleEnum, stale, recursion );
		}
	}

	@Override
	public void setStale( final boolean stale, final StaleRecursion recursion ) {
		if ( stale ) {
			// All 32 bits set, so isStale is true for every category until some are cleared.
			this.targetFlags = 0xffffffff;
		}
		else {
			this.targetFlags = 0x00000000;
		}

		if ( recursion == StaleRecursion.RECURSION ) {
			StaleProvisoryAspectUtilities.setStaleOnChildren( this.getHostEntity(), stale, recursion );
		}
	}
}
