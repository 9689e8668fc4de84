package net.dalmedex.icecore.basemodule.baseclasses;

/**
 * Names of the points a freestanding support defines for snapping: the corners and middles of
 * its footprint (S = support, B/F/M = back/front/middle, L/R = left/right), the top where a
 * storage unit sits, the back corners of the worksurface it carries and the farthest points its
 * worksurface may span to. The name() of each is the key of the point.
 */
public enum NamedPoints
{
	SBL,
	SFL,
	SBR,
	SFR,
	SMR,
	SML,
	SBM,
	StorageTop,
	WS_BACK_LEFT_SIDE,
	WS_BACK_RIGHT_SIDE,
	LEFT_SUPPORTING_SPAN_POINT,
	RIGHT_SUPPORTING_SPAN_POINT
}
