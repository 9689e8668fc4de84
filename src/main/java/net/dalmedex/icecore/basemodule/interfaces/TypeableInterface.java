/*
 * Declares option and type access for an entity, including the lightweight type it was created
 * from and required child types by index. It also covers cutting from the tree, selection tied to
 * a Solution, and creating a TypeableEntity from a TypeObject under a parent's required child
 * type.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;

public interface TypeableInterface extends EntityInterface {
	
	public OptionObject getCurrentOption();


	public TypeObject getCurrentType();


	public void cutFromTree();


	public RequiredChildTypeContainer getRequiredChildTypeByIndex(int i);


	public void setSelected(boolean selected, Solution solution);


	public LightWeightTypeObject getLwTypeCreatedFrom();


	/**
	 * useTransactionOnly is passed along with the type and the parent's
	 * RequiredChildTypeContainer.
	 */
	public TypeableEntity createEntity(TypeObject type, RequiredChildTypeContainer parentsRequiredChildType, boolean useTransactionOnly);

}
