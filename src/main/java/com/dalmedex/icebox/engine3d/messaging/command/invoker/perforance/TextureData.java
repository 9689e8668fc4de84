/*
 * Immutable holder of a single byte count, fixed at construction and read back through getBytes or
 * toString.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker.perforance;

public class TextureData {
	public TextureData(int bytes) {
		super();
		this.bytes = bytes;
	}

	public int getBytes() {
		return bytes;
	} 

	@Override
	public String toString() {
		return "TextureData [bytes=" + bytes + "]";
	}

	private final int bytes;
}
