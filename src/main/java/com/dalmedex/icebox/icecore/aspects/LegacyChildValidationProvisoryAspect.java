/*
 * Adapts a TypeableEntity host to the child-validation aspect. Destruction checks, requirement
 * completion, child creation and loop detection are delegated to the host. The two recycled-child
 * methods update the type on the child itself.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;

public class LegacyChildValidationProvisoryAspect implements IceChildValidationProvisoryAspect, IceAspectInitialization {

	private TypeableEntity hostEntity;

	@Override
	public void assignHost(IceEntity host) {
		if (!(host instanceof TypeableEntity))
			throw new IllegalArgumentException("The legacy amounts aspect can only be applied to TypeableEntities");

		hostEntity = (TypeableEntity)host;
	}

	@Override
	public void initialize() {
        // No Action
	}

	@Override
	public boolean allowDestructionOf(IceEntity child) {
		// The host can only judge EntityObject children, so destroying any other kind of child is
		// always allowed.
		return child instanceof EntityObject ? hostEntity.allowDestroyFromValidateChildTypes((EntityObject)child) : true;
	}

	@Override
	public Collection<RequiredChildTypeContainer> completeRequirements(Collection<RequiredChildTypeContainer> requirements) {
		Vector<RequiredChildTypeContainer> requirementVector;

		// The host method needs a Vector, so a Vector argument is handed over as is without a
		// copy. Any other collection is first copied into a new Vector.
		if (requirements instanceof Vector)
			requirementVector = (Vector<RequiredChildTypeContainer>)requirements;
		else {
			requirementVector = new Vector<RequiredChildTypeContainer>();
			requirementVector.addAll(requirements);
		}

		return hostEntity.modifyRequiredChildTypeVector(requirementVector);
	}

	@Override
	public IceEntity createChild(TypeObject type, RequiredChildTypeContainer requirements, boolean docked) {
		return hostEntity.createEntityGeneral(type, requirements, docked);
	}

	@Override
	public boolean hasLoop(IceEntity suspectTree) {
		return hostEntity.findLoop(suspectTree);
	}

	@Override
	public void updateLwTypeOnRecycledChild(IceEntity recycleEntity, RequiredChildTypeContainer requirements, LightWeightTypeObject currentType) {
		// The child's lightweight type is replaced only when a current lightweight type is given.
		// It reads the typed aspect from the recycled child and sets the lightweight type taken
		// from requirements.
		if (currentType != null)  {
			IceTypedProvisoryAspect ensureChildTypedAsLw = recycleEntity.getAspect(IceTypedProvisoryAspect.class);
			ensureChildTypedAsLw.setLightweightType(requirements.getLwType());
		}
	}

	@Override
	public void updateTypeOnRecycledChild(IceEntity recycledChild, RequiredChildTypeContainer requirements, TypeObject currentType) {
		// Children that are not TypeableEntity are left unchanged. For typeable ones,
		// handleTypeChange receives both the new and the previous type before setCurrentType
		// switches to the new one.
		if (recycledChild instanceof TypeableEntity) {
			TypeableEntity typeableChild = (TypeableEntity) recycledChild;
			typeableChild.handleTypeChange(requirements.getType(), currentType);
			typeableChild.setCurrentType(requirements.getType());
		}
	}
}
