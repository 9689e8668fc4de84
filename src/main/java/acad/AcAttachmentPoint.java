/*
 * Nine attachment point codes forming a three-by-three grid, numbered 1 to 9, so unlike
 * AcAlignment no code here is 0.
 */
package acad;

public interface AcAttachmentPoint
	{
	int acAttachmentPointTopLeft = 1;
	int acAttachmentPointTopCenter = 2;
	int acAttachmentPointTopRight = 3;
	int acAttachmentPointMiddleLeft = 4;
	int acAttachmentPointMiddleCenter = 5;
	int acAttachmentPointMiddleRight = 6;
	int acAttachmentPointBottomLeft = 7;
	int acAttachmentPointBottomCenter = 8;
	int acAttachmentPointBottomRight = 9;
	}
