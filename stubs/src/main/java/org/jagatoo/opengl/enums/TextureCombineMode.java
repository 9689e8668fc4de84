// Stand-in for JagaToo (org.jagatoo.opengl.enums): texture combiner modes.
package org.jagatoo.opengl.enums;

public enum TextureCombineMode
{
	REPLACE,
	MODULATE,
	ADD,
	ADD_SIGNED,
	SUBTRACT,
	INTERPOLATE,
	DOT3;
}
