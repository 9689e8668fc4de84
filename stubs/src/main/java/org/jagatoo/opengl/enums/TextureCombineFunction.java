// Stand-in for JagaToo (org.jagatoo.opengl.enums): texture combiner operands.
package org.jagatoo.opengl.enums;

public enum TextureCombineFunction
{
	SRC_COLOR,
	SRC_ALPHA;
}
