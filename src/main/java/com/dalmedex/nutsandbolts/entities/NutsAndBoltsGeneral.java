/*
 * Sets up the aspect set for a tree-node entity. After the inherited aspects are created, five
 * provisory aspects are registered, each under its aspect interface class. Every implementation
 * comes from its own protected factory method. A subclass can swap one aspect by overriding that
 * method alone, while createAspects keeps the registration and its order.
 */
package com.dalmedex.nutsandbolts.entities;

import com.dalmedex.icebox.icecore.aspects.CleanAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.CleanModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.DefaultSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceAmountsProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceDestroyProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyDestroyProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.NutsAndBoltsAmountsProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;

public class NutsAndBoltsGeneral extends MutableTreeNodeEntity {
	private static final long serialVersionUID = 1L;

	public NutsAndBoltsGeneral() {
		super();
	}

	@Override
	protected void createAspects() {
		// The inherited setup runs first, so these five registrations come after whatever the
		// parent class puts in place.
		super.createAspects();
		putAspect(IceAttributesProvisoryAspect.class, createAttributesProvisoryAspect());
		putAspect(IceModificationProvisoryAspect.class, createModificationProvisoryAspect());
		putAspect(IceSolveProvisoryAspect.class,createSolveProvisoryAspect());
		putAspect(IceDestroyProvisoryAspect.class, createDestroyProvisoryAspect());
		putAspect(IceAmountsProvisoryAspect.class, createAmountsProvisoryAspect());
	}
	
	/**
	 * Factory hook called by createAspects; overriding it changes the attributes aspect without
	 * touching the others.
	 */
	protected IceAspect createAttributesProvisoryAspect() {
		return new CleanAttributesProvisoryAspect();
	}
	
	protected IceAspect createSolveProvisoryAspect() {
		return new DefaultSolveProvisoryAspect();
	}
	
	protected IceAspect createDestroyProvisoryAspect() {
		return new LegacyDestroyProvisoryAspect();
	}
	
	protected IceAspect createModificationProvisoryAspect() {
		return new CleanModificationProvisoryAspect();
	}
	/**
	 * Amounts aspect factory, the last one createAspects calls.
	 */
	protected IceAspect createAmountsProvisoryAspect() {
		return new NutsAndBoltsAmountsProvisoryAspect();
	}
}
