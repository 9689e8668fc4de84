// Stand-in for JagaToo (org.jagatoo.opengl.enums): the blending modes of a transparency.
package org.jagatoo.opengl.enums;

public enum BlendMode
{
	BLENDED;
}
