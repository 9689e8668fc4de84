// Stand-in for JagaToo (org.jagatoo.input.devices.components): the mouse buttons.
package org.jagatoo.input.devices.components;

public enum MouseButtons
{
	LEFT_BUTTON;
}
