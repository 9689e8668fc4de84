package net.lanmerex.icebox.ice3dviewer.shaders;

public class FloorShader extends EntityBaseShader
{

	@Override
	public String getVertexShaderCode()
	{
		// The floor shader is much like the EntityBaseShader, but the normal always points up and the world position is flattened to y = 0
		StringBuilder vertShader = new StringBuilder();

		vertShader.append("void main(void)\n");
		vertShader.append("{\n");

		// transform texture coords
		vertShader.append("	gl_TexCoord[0]=gl_MultiTexCoord0 * texTransform;\n");

		// pass unmodified uvs to pixel shader
		vertShader.append("	gl_TexCoord[1]=gl_MultiTexCoord0;\n");

		// All floors always point up, so override that here.
		vertShader.append("	gl_TexCoord[2]=vec4(0, 1, 0, 1);\n");

		vertShader.append("	vec4 position = gl_Vertex * world;\n");

		// world pos set to use later
		vertShader.append("	gl_TexCoord[3]=vec4(position.x, 0, position.z,1);\n");

		// end vertex transform
		vertShader.append("	gl_Position=ftransform();\n");

		// set modified vertex position to use later
		vertShader.append("	gl_TexCoord[4]=gl_Position;\n");

		vertShader.append("}\n");

		return vertShader.toString();
	}
}
