// Stand-in for JagaToo (org.jagatoo.opengl.enums): texture application modes.
package org.jagatoo.opengl.enums;

public enum TextureMode
{
	MODULATE,
	DECAL,
	BLEND,
	REPLACE,
	COMBINE;
}
