/*
 * Declares the child-management operations an entity's aspect supplies: loop detection, whether a
 * child may be destroyed, completing missing required child types, and creating or recycling
 * children.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.TypeObject;

/**
 * part of a structure of methods meant to break up the DefaultEntity class FAT :(
 * 
 *
 */
public interface IceChildValidationProvisoryAspect extends IceAspect
{
	public boolean hasLoop(IceEntity entity);
	public boolean allowDestructionOf(IceEntity entity);
	public Collection<RequiredChildTypeContainer> completeRequirements(Collection<RequiredChildTypeContainer> missingChildren);
	/**
	 * A recycled child can be retyped from either a lightweight type object or a full TypeObject.
	 */
	public void updateLwTypeOnRecycledChild(IceEntity child, RequiredChildTypeContainer req, LightWeightTypeObject type);
	public void updateTypeOnRecycledChild(IceEntity child, RequiredChildTypeContainer req, TypeObject type);
	public IceEntity createChild(TypeObject type, RequiredChildTypeContainer parentReq, boolean tryRecycling);
}
