// Stand-in for JagaToo (org.jagatoo.opengl.enums): texture combiner sources.
package org.jagatoo.opengl.enums;

public enum TextureCombineSource
{
	TEXTURE_COLOR,
	CONSTANT_COLOR,
	PREVIOUS_TEXTURE_UNIT;
}
