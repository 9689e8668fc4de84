package com.dalmedex.icebox.icecore.iceblender.importing.ifc;

import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelEntity;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

/**
 * This class will hold the generic information for an IFC Entitiy.
 */
@Deprecated
public class IFCEntity extends ImportedModelEntity {
	/**
	 * Keep this value unchanged so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = -6832716757653240979L;

	/**
	 * @param String
	 *            id
	 * @param TypeObject
	 *            type
	 * @param OptionObject
	 *            option
	 */
	public IFCEntity(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	/**
	 * Takes the passed in IFCEntity and builds a clone copy using THIS
	 * instance's information. the passed in object will be modified and then be
	 * returned.
	 * 
	 * @param IFCEntity
	 *            entity
	 * @see ImportedModelEntity#buildClone(ImportedModelEntity)
	 * @return IFCEntity cloned entity
	 */
	public IFCEntity buildClone(IFCEntity entity) {
		// Fills the given entity in place and hands the same object back; no new instance is made
		// here.
		super.buildClone(entity);
		return entity;
	}

	/**
	 * Creates a new IFCEntity and populates its data with the data from this
	 * instance using {@link #buildClone(IFCEntity)}. The new instance is
	 * returned.
	 * 
	 * @see Object#clone()
	 * @see #buildClone(IFCEntity)
	 * @see com.dalmedex.icebox.icecore.iceblender.importing.generic.ModelContainer#cloneContainer(com.dalmedex.icebox.icecore.iceblender.importing.generic.ModelContainer)
	 */
	@Override
	public Object clone() {
		// The copy gets the same id, type and option; the container and aspects are copied into it
		// before buildClone runs.
		IFCEntity entity = new IFCEntity(this.getId(), this.currentType, this.currentOption);
		this.getModelContainer().cloneContainer(entity.getModelContainer());
		this.cloneAspects(entity);
		return this.buildClone(entity);
	}

}
