package net.lanmerex.icebox.ice3dviewer.shaders;

public class WallShader extends EntityBaseShader
{

	@Override
	public String getVertexShaderCode()
	{
		// the wall shader is much like the the EntityBaseShader,
		// but its u texture coord is based on its world pos.
		StringBuilder vertShader = new StringBuilder();

		// The scale is 1/400 per world unit, so a wall running 400 units along x or z spans one
		// full u repeat.
		vertShader.append("const float LIGHTMAP_U_WALL_REPITION = 1.0/400.0;\n");

		vertShader.append("void main(void)\n");
		vertShader.append("{\n");

		vertShader.append("	vec4 position = gl_Vertex * world;\n");

		// transform texture coords
		vertShader.append("	gl_TexCoord[0] = gl_MultiTexCoord0 * texTransform;\n");
		// modify texture coords
		vertShader.append("	gl_TexCoord[0].x = (position.x + position.z) * LIGHTMAP_U_WALL_REPITION;\n");

		// pass unmodified uvs to pixel shader
		vertShader.append("	gl_TexCoord[1]=gl_MultiTexCoord0;\n");

		// pass normal to pixel shader
		vertShader.append("	gl_TexCoord[2]=vec4(gl_Normal * worldRot, 1);\n");

		// world pos set to use later
		vertShader.append("	gl_TexCoord[3]=position;\n");

		// end vertex transform
		vertShader.append("	gl_Position=ftransform();\n");

		// set modified vertex position to use later
		vertShader.append("	gl_TexCoord[4]=gl_Position;\n");

		vertShader.append("}\n");

		return vertShader.toString();
	}

	@Override
	public String getFragmentShaderCode()
	{
		StringBuilder fragShader = new StringBuilder();

		fragShader.append("void main(void)\n");
		fragShader.append("{\n");
		fragShader.append("	vec3 position = GetPosition();\n");
		fragShader.append("	vec2 texCoord = GetTexCoord();\n");

		fragShader.append("	float wallTextureColor = .8;\n");
		// The color texture is never sampled here. The base color is colorMultiplier scaled by
		// 0.8, and texCoord is still passed to GetNormal.
		fragShader.append("	vec4 color = colorMultiplier * wallTextureColor;\n");

		fragShader.append("	color = ApplyLightMap(color);\n");

		// get normal
		fragShader.append("	vec3 normal = GetNormal(color, texCoord);\n");

		fragShader.append("	color = ApplyPlanarReflections(position, normal, color);\n");

		// apply direct lighting
		fragShader.append("	color = ApplyLighting(position, normal, color);\n");

		fragShader.append("	color = FadeBasedOnHeight(position, color);\n");

		fragShader.append("	gl_FragColor = color;\n");
		fragShader.append("}\n");
		return fragShader.toString();
	}

}
