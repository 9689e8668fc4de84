package net.lanmerex.icebox.ice3dviewer.shaders;

/**
 * This shader provides the look of lights
 */
public class LightShader extends EntityBaseShader
{

	@Override
	public String getFragmentShaderCode()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("uniform int lightIsOn;\n");
		sb.append("uniform vec3 lightBulbColor;\n");

		sb.append("void main(void)\n");
		sb.append("{\n");
		sb.append("	vec3 position = GetPosition();\n");
		sb.append("	vec2 texCoord = GetTexCoord();\n");

		sb.append("	vec4 color = texture2D(colorTex,texCoord) * colorMultiplier;\n");

		// Move the position up a bit.
		sb.append("	position.y += 12.0 ;\n");

		// The raised position feeds both ApplyLighting and FadeBasedOnHeight below.
		sb.append("	color = ApplyLightMap(color);\n");

		// get normal
		sb.append("	vec3 normal = GetNormal(color, texCoord);\n");

		// apply direct lighting
		sb.append("	vec3 lightColor = ApplyLighting(position, normal, vec4(1,1,1,1)).rgb;\n");

		// no bounce light; the bulb light is added only while the light is on
		sb.append("	vec3 bulbLight = vec3(0,0,0);\n");

		// Any positive value counts as on. A value of 0 or less leaves only the direct lighting.
		sb.append("	if (lightIsOn > 0)\n");
		sb.append("	{\n");
		sb.append("		bulbLight = lightBulbColor * lightBrightness + lightAmbient;\n");
		// Blends toward the bulb color by how far the normal faces down, so a straight-down normal
		// shows only the bulb color.
		sb.append("		lightColor = mix (lightColor, bulbLight, dot(normal, vec3(0,-1,0)));\n");
		sb.append("	}\n");

		sb.append("	color.rgb *= lightColor;\n");

		sb.append("	color = FadeBasedOnHeight(position, color);\n");

		sb.append("	gl_FragColor = color;\n");
		sb.append("}\n");
		return sb.toString();
	}
}
