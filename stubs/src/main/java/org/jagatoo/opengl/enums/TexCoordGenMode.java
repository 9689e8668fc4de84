// Stand-in for JagaToo (org.jagatoo.opengl.enums): texture coordinate generation modes.
package org.jagatoo.opengl.enums;

public enum TexCoordGenMode
{
	NORMAL_MAP,
	REFLECTION_MAP;
}
