// Stand-in for JagaToo (org.jagatoo.opengl.enums): whether texture lookups compare against a reference value.
package org.jagatoo.opengl.enums;

public enum TextureCompareMode
{
	NONE;
}
