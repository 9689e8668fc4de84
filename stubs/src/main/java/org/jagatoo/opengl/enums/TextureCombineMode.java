// Stand-in for JagaToo (org.jagatoo.opengl.enums): texture combiner modes.
package org.jagatoo.opengl.enums;

public enum TextureCombineMode
{
	MODULATE,
	ADD,
	INTERPOLATE;
}
