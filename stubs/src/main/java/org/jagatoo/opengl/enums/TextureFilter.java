// Stand-in for JagaToo (org.jagatoo.opengl.enums): texture filtering qualities.
package org.jagatoo.opengl.enums;

public enum TextureFilter
{
	POINT,
	BILINEAR,
	TRILINEAR;
}
