package net.lanmerex.icebox.ice3dviewer.shaders;

/**
 * This shader provides support for most effects used on every entity.(Such as reflectivity entities)
 * This shader is meant to be subclassed.
 */
public class EntityBaseShader extends CommonShader
{
	@Override
	public String getFragmentShaderCode()
	{
		StringBuilder fragShader = new StringBuilder();

		fragShader.append("void main(void)\n");
		fragShader.append("{\n");
		fragShader.append("	vec3 position = GetPosition();\n");
		fragShader.append("	vec2 texCoord = GetTexCoord();\n");

		fragShader.append("	vec4 color = texture2D(colorTex,texCoord) * colorMultiplier;\n");
		fragShader.append("	color = ApplyLightMap(color);\n");

		// get normal
		fragShader.append("	vec3 normal = GetNormal(color, texCoord);\n");

		// Reflections are mixed in before ApplyLighting, so the lighting also scales the reflected
		// color.
		fragShader.append("	color = ApplyPlanarReflections(position, normal, color);\n");

		// apply direct lighting
		fragShader.append("	color = ApplyLighting(position, normal, color);\n");

		// The fade runs last so it acts on the fully lit color.
		fragShader.append("	color = FadeBasedOnHeight(position, color);\n");

		fragShader.append("	gl_FragColor = color;\n");
		fragShader.append("}\n");
		return fragShader.toString();
	}
}
