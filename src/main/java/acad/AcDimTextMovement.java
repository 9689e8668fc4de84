/*
 * Dimension text movement codes 0 to 2, with or without a leader.
 */
package acad;

public interface AcDimTextMovement
	{
	int acDimLineWithText = 0;
	int acMoveTextAddLeader = 1;
	int acMoveTextNoLeader = 2;
	}
