/*
 * Immutable holder of three counts (vertices, normals and texture coordinates), set once in the
 * constructor and read back through getters and toString.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker.perforance;

public class GeometryData {
	public GeometryData(int vertices, int normals, int textureCoordinates) {
		super();
		this.vertices = vertices;
		this.normals = normals;
		this.textureCoordinates = textureCoordinates;
	}

	public int getVertices() {
		return vertices;
	}

	public int getNormals() {
		return normals;
	}

	public int getTextureCoordinates() {
		return textureCoordinates;
	}

	@Override
	public String toString() {
		// For counts 8, 8 and 0 this yields "GeometryData [vertices=8, normals=8,
		// textureCoordinates=0]".
		return "GeometryData [vertices=" + vertices + ", normals=" + normals + ", textureCoordinates="
				+ textureCoordinates + "]";
	}

	private final int vertices;

	private final int normals;

	private final int textureCoordinates; 
	
}
