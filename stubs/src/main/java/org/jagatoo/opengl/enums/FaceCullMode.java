// Stand-in for JagaToo (org.jagatoo.opengl.enums): which faces are culled.
package org.jagatoo.opengl.enums;

public enum FaceCullMode
{
	NONE,
	FRONT,
	BACK;
}
