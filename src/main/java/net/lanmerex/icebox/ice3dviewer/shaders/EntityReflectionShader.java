/*
 * Keeps CommonShader's vertex stage and replaces its fragment stage. Each pixel's texture colour
 * is light-mapped, blended toward a reflected colour, lit, and then faded by height.
 */
package net.lanmerex.icebox.ice3dviewer.shaders;

public class EntityReflectionShader extends CommonShader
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

		// With reflectivity 0 the base colour is kept, with 1 it is replaced, and with 0.25 the
		// result is 75% base and 25% reflected.
		fragShader.append("	color = mix (color, GetReflectedColor(position, normal), reflectivity);\n");

		// apply direct lighting
		fragShader.append("	color = ApplyLighting(position, normal, color);\n");

		fragShader.append("	color = FadeBasedOnHeight(position, color);\n");

		fragShader.append("	gl_FragColor = color;\n");
		fragShader.append("}\n");
		return fragShader.toString();
	}
}
