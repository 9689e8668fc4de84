package net.dalmedex.icecore.basemodule.baseclasses;

/**
 * Names of the snap rules of a freestanding support: LR and RR are point-to-point rules at its
 * front left and front right corners, matched against the opposite corner of another support;
 * WSFE is a point-to-line rule. The name() of each is the key of the rule.
 */
public enum SnapRules
{
	LR,
	RR,
	WSFE
}
