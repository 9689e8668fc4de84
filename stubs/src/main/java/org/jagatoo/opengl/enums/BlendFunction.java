// Stand-in for JagaToo (org.jagatoo.opengl.enums): the blending factors of a transparency.
package org.jagatoo.opengl.enums;

public enum BlendFunction
{
	SRC_ALPHA,
	ONE_MINUS_SRC_ALPHA;
}
