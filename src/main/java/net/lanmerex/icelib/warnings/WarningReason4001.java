/*
 * Records a collision between two transformable entities by adding a warning to each of them, with
 * each message naming the entity it is attached to first. Entities are named by simple class name
 * and hashCode, for example "Wall 1234 collided with Desk 5678".
 */
package net.lanmerex.icelib.warnings;

import net.lanmerex.icelib.main.TransformableEntity;

public class WarningReason4001 extends WarningReason {

	/**
	 * WARNING_ID is public here, so other classes can read this warning's number.
	 */
	public static final int WARNING_ID = 4001;

	@Override
	protected String getWarningName() {
		return "Entity Collision detected";
	}


	private WarningReason4001(String shortDescription, String longDescription) {
		super(longDescription, shortDescription);
	}

	public static void addRequiredWarning(TransformableEntity myEntity, TransformableEntity intersectingEntity) {
		startTimer(WARNING_ID);

		String warning1, warning2;
		warning1 = myEntity.getClass().getSimpleName() + " " + myEntity.hashCode() + " collided with " +
				intersectingEntity.getClass().getSimpleName() + " " + intersectingEntity.hashCode();
		warning2 = intersectingEntity.getClass().getSimpleName() + " " + intersectingEntity.hashCode() + " collided with " +
				myEntity.getClass().getSimpleName() + " " + myEntity.hashCode();

		myEntity.addWarning(new WarningReason4001(warning1, warning1));
		// One call covers both entities; calling it once for each side of the same collision adds
		// two warnings to each entity.
		intersectingEntity.addWarning(new WarningReason4001(warning2, warning2));

		stopTimer(WARNING_ID);
	}

	@Override
	public WarningLevel getWarningLevel() {
		return UNDEFINED;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}
}
