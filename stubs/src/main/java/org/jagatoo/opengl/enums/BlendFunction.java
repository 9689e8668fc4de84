// Stand-in for JagaToo (org.jagatoo.opengl.enums): the blending factors of a transparency.
package org.jagatoo.opengl.enums;

public enum BlendFunction
{
	ZERO,
	ONE,
	SRC_ALPHA,
	ONE_MINUS_SRC_ALPHA,
	SRC_COLOR,
	ONE_MINUS_SRC_COLOR,
	DST_ALPHA,
	ONE_MINUS_DST_ALPHA,
	DST_COLOR,
	ONE_MINUS_DST_COLOR;
}
