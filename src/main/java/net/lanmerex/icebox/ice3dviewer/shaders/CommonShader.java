package net.lanmerex.icebox.ice3dviewer.shaders;

import net.lanmerex.icebox.ice3dviewer.ShaderCode;

/**
 * This shader is the default shader for entities, and is meant to be subclassed.
 */
public class CommonShader implements ShaderCode
{
	/**
	 * Built once by the static blocks below and shared by every instance that does not override
	 * the getters.
	 */
	private static String commonVertexShader = null;
	private static String commonPixelShader = null;

	static
	{
		// Slot layout: 0 color UVs, 1 raw UVs, 2 normal, 3 world position, 4 clip position.
		// Subclass vertex shaders keep this layout.
		StringBuilder sb = new StringBuilder();

		sb.append("\n");
		sb.append("void main(void)\n");
		sb.append("{\n");
		// colorMapUVsIdx chooses the UV set for the color map. Any nonzero value selects set 1.
		sb.append("	if (colorMapUVsIdx == 0)\n");
		sb.append("		gl_TexCoord[0]=gl_MultiTexCoord0;\n");
		sb.append("	else\n");
		sb.append("		gl_TexCoord[0]=gl_MultiTexCoord1;\n");
		// transform texture coords
		sb.append("	gl_TexCoord[0] *= texTransform;\n");

		// pass unmodified uvs to pixel shader
		sb.append("	gl_TexCoord[1]=gl_MultiTexCoord0;\n");

		// set up to transform normals
		sb.append("	gl_TexCoord[2]=vec4(gl_Normal * worldRot, 1);\n");

		sb.append("	vec4 position = gl_Vertex * world;\n");

		// world pos set to use later
		sb.append("	gl_TexCoord[3]=position;\n");

		// end vertex transform
		sb.append("	gl_Position=ftransform();\n");

		// set modified vertex position to use later
		sb.append("	gl_TexCoord[4]=gl_Position;\n");

		sb.append("}\n");

		commonVertexShader = sb.toString();
	}

	static
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append("void main(void)\n");
		sb.append("{\n");
		sb.append("	vec4 color = texture2D(colorTex,gl_TexCoord[0].st) * colorMultiplier;\n");

		sb.append("	gl_FragColor=color;\n");
		sb.append("}\n");
		commonPixelShader = sb.toString();
	}

	public static String getCommonVertexShader()
	{
		return commonVertexShader;
	}

	public static String getCommonPixelShader()
	{
		return commonPixelShader;
	}


	@Override
	public String getVertexShaderCode()
	{
		return commonVertexShader;
	}

	@Override
	public String getFragmentShaderCode()
	{
		return commonPixelShader;
	}

	/**
	 * The main functions use colorTex, world and texTransform without declaring them, so they rely
	 * on this header.
	 */
	@Override
	public boolean useCommonVertexHeader()
	{
		return true;
	}

	@Override
	public boolean useCommonFragmentHeader()
	{
		return true;
	}

}
