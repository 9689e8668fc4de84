/*
 * Generates the GLSL source for a shader pair that renders a top-down light map of a box-shaped
 * region. The vertex stage flattens each vertex to one height, maps its x and z across the whole
 * render target, and passes the world position on. For each pixel, the fragment stage adds up
 * light from a 3x3 grid of automatic point lights and from lights packed into lightSourceTex. Each
 * contribution can be shadowed by a ray marched through a mip-mapped voxel volume. Preprocessor
 * switches at the top of the fragment source choose the marching method and the diagnostic
 * outputs. Each call builds a fresh string, and no Java state is shared between calls.
 */
package net.lanmerex.icebox.ice3dviewer.texturecapturer;

import net.lanmerex.icebox.ice3dviewer.ShaderCode;

public class LightVolumeShaderCode implements ShaderCode
{
	@Override
	public String getVertexShaderCode()
	{
		StringBuilder builder = new StringBuilder();
		
		builder.append("uniform vec3 topLeft;\n");
		builder.append("uniform vec3 lightRegionSize;\n");
		builder.append("uniform float minheight;\n");
		builder.append("\n");
		builder.append("void main(void)\n");
		builder.append("{\n");
		// The world transform comes before any region math, so topLeft, lightRegionSize and
		// minheight are all in world units.
		builder.append("	vec4 position = gl_Vertex * world;\n");
		// Every vertex is pushed onto the plane y = minheight, so every fragment's position lies
		// on that plane, and that is the point the lights are evaluated from.
		builder.append("	position.y = minheight;\n");
		// Normalises the position to 0..1 inside the region; for example, with topLeft at the
		// origin and a size of (100, 50, 200), x = 25 and z = 150 give toPos.xz = (0.25, 0.75).
		builder.append("	vec3 toPos = (position.xyz - topLeft) / lightRegionSize;\n");
		// The flattened world position, not the normalised one, goes to the fragment stage, which
		// subtracts topLeft itself.
		builder.append("	gl_TexCoord[0]=position;\n");
		// Maps 0..1 to clip space -1..1, so the region's x/z footprint fills the target; the
		// example above lands at clip (-0.5, 0.5). The region's height plays no part here.
		builder.append("	gl_Position = vec4(toPos.xz*2.0-1.0, 0.0, 1.0);\n");
		builder.append("}\n");

		
		return builder.toString();
	}

	@Override
	public String getFragmentShaderCode()
	{
		StringBuilder builder = new StringBuilder();
		// The 0/1 switches are evaluated by the GLSL preprocessor. As set, the hierarchical march
		// is used with no test view and no step counting.
		builder.append("#define COUNT_MARCHES 0\n");
		builder.append("#define USE_NEW_RAY_MARCH 1\n");
		builder.append("#define TEST_NEW_RAY_MARCH 0\n");
		builder.append("#define POINT_LIGHT 0\n");
		builder.append("#define SPOT_LIGHT 1\n");
		builder.append("#define DIRECTIONAL_LIGHT 2\n");
		
		builder.append("uniform float planeWidth;\n");
		builder.append("uniform float planeHeight;\n");
		builder.append("uniform vec3 lightRegionSize;\n");
		builder.append("uniform sampler2D lightSourceTex;\n");
		builder.append("uniform sampler3D voxelVolume;\n");
		builder.append("uniform int numLights;\n");
		builder.append("uniform vec3 topLeft;\n");
		builder.append("uniform float uStep;\n");
		builder.append("uniform vec3 inchesPerTexel;\n");
		builder.append("uniform float marchStepsToSkip;\n");
		builder.append("uniform vec3 cubeFaceNormal;\n");
		builder.append("uniform float voxelLodSizeMult[6];\n");
		builder.append("uniform int autoGridEnabled;\n");
		builder.append("uniform float autoGridSpacing;\n");
		builder.append("uniform float autoGridHeight;\n");
		builder.append("uniform vec3 autoGridColor;\n");
		builder.append("uniform int autoGridCastsShadow;\n");
		// There are five texels per light record in lightSourceTex; main reads them in order as
		// position, range with a shadow flag, direction, colour, and spot thresholds with the
		// type.
		builder.append("int texelsPerLight = 5;\n");
		builder.append("const float MinLightIntensityForMarhcingSqr = 1.53E-05;\n");
		// Marching starts at lowVoxelLod, the coarsest level, and refines toward highestVoxelLod
		// (0) only where the volume reports occupancy.
		builder.append("uniform float lowVoxelLod;\n");
		builder.append("const float highestVoxelLod = 0.0;\n");
		builder.append("const float ICE_RENDER_ATTENUATION_COEFF = 9000.0;\n");
		

		builder.append("#if COUNT_MARCHES\n");
		builder.append("int totalSteps = 0;\n");
		builder.append("#endif\n");

		builder.append("vec3 positionToUvw(vec3 pos)\n");
		builder.append("{\n");
		// The swizzle puts world height in the texture's third coordinate, so the volume is
		// addressed (x, z, y); with a size of (100, 50, 200), the position (50, 10, 100) gives uvw
		// (0.5, 0.5, 0.2).
		builder.append("	return (pos / lightRegionSize).xzy;\n");
		builder.append("}\n");
		
		builder.append("float squaredLength(vec3 vector)\n");
		builder.append("{\n");
		builder.append("	return dot(vector, vector);\n");
		builder.append("}\n");
		
		// Distance along the ray to the nearest face of the current voxel cell
		builder.append("float voxelIntersect(in vec3 ro, in vec3 rd, in vec3 voxelSize, in vec3 currentTraceCell)\n");
		builder.append("{\n");
		// 1e10 is returned when no axis gives a positive crossing, which happens when the
		// direction is nearly zero on every axis.
		builder.append("	float t = 1e10;\n");
		builder.append("	float tempT = 1e10;\n");
		// Components no larger than 1e-4 in magnitude are skipped, so near-parallel axes cannot
		// produce huge or infinite distances.
		builder.append("	bool testX = abs(rd.x) > 1e-4;\n");
		builder.append("	bool testY = abs(rd.y) > 1e-4;\n");
		builder.append("	bool testZ = abs(rd.z) > 1e-4;\n");
		builder.append("	if (rd.x > 0.0 && testX)\n");
		builder.append("	{\n");
		// The double negation reduces to (far face - ro.x) / rd.x; with ro.x = 5, voxelSize.x = 4
		// and cell x = 1, the far face is at 8, so t = 3 for rd.x = 1.
		builder.append("     	tempT = -(-ro.x + (currentTraceCell.x+1.0)*voxelSize.x) / (-rd.x);\n");
		builder.append("		if (tempT > 0.0)\n");
		builder.append("		{\n");
		builder.append("			t = tempT;\n");
		builder.append("		}\n");
		builder.append("	}\n");
		builder.append("	if (rd.y > 0.0 && testY)\n");
		builder.append("	{\n");
		builder.append("		tempT = -(-ro.y + (currentTraceCell.y+1.0)*voxelSize.y) / (-rd.y);\n");
		builder.append("		if (tempT < t && tempT > 0.0)\n");
		builder.append("		{\n");
		builder.append("			t = tempT;\n");
		builder.append("		}\n");
		builder.append("	}\n");
		builder.append("	if (rd.z > 0.0 && testZ)\n");
		builder.append("	{\n");
		builder.append("		tempT = -(-ro.z + (currentTraceCell.z+1.0)*voxelSize.z) / (-rd.z);\n");
		builder.append("		if (tempT < t && tempT > 0.0)\n");
		builder.append("		{\n");
		builder.append("			t = tempT;\n");
		builder.append("		}\n");
		builder.append("	}\n");
		builder.append("	if (rd.x < 0.0 && testX)\n");
		builder.append("	{\n");
		// For a negative direction, the exit face is the cell's lower boundary, cell * size. Both
		// numerator and denominator are negative, so t comes out positive.
		builder.append("		tempT = -(ro.x - currentTraceCell.x*voxelSize.x) / (rd.x);\n");
		builder.append("		if (tempT < t && tempT > 0.0)\n");
		builder.append("		{\n");
		builder.append("			t = tempT;\n");
		builder.append("		}\n");
		builder.append("	}\n");
		builder.append("	if (rd.y < 0.0 && testY)\n");
		builder.append("	{\n");
		builder.append("		tempT = -(ro.y - currentTraceCell.y*voxelSize.y) / (rd.y);\n");
		builder.append("		if (tempT < t && tempT > 0.0)\n");
		builder.append("		{\n");
		builder.append("			t = tempT;\n");
		builder.append("		}\n");
		builder.append("	}\n");
		builder.append("	if (rd.z < 0.0 && testZ)\n");
		builder.append("	{\n");
		builder.append("		tempT = -(ro.z - currentTraceCell.z*voxelSize.z) / (rd.z);\n");
		builder.append("		if (tempT < t && tempT > 0.0)\n");
		builder.append("		{\n");
		builder.append("			t = tempT;\n");
		builder.append("		}\n");
		builder.append("	}\n");
		// The smallest positive crossing over all axes is the distance to leave the cell, and the
		// caller adds it to marchedDist.
		builder.append("	return t;\n");
		builder.append("}\n");
		
		builder.append("#if USE_NEW_RAY_MARCH\n");
		builder.append("#if TEST_NEW_RAY_MARCH\n");
		// These helpers exist only in the test build. They paint red for each level visited, and
		// blue for occlusion at level 2, wherever the traced cell is in the same x/z column as the
		// pixel.
		builder.append("void outputMarch(vec3 rayPos, vec3 position, vec3 currentPixelCell, vec3 currentTraceCell, float currentVoxelLod, inout vec4 fragColor)\n");
		builder.append("{\n");
		builder.append("	if (currentPixelCell.xz == currentTraceCell.xz)\n");
		builder.append("		fragColor.ra = vec4(fragColor.rgb + 1.0 / 5.0 * (5.0-currentVoxelLod),1.0).ra;\n");
		builder.append("}\n");

		builder.append("void outputOcclusion(bool occluded, vec3 rayPos, vec3 position, vec3 currentPixelCell, vec3 currentTraceCell, float currentVoxelLod, inout vec4 fragColor)\n");
		builder.append("{\n");
		builder.append("	if (occluded && currentPixelCell.xz == currentTraceCell.xz && currentVoxelLod==2.0)\n");
		builder.append("		fragColor.ba = vec4(fragColor.rgb + 1.0 / 5.0 * (5.0-currentVoxelLod),1.0).ba;\n");
		builder.append("}\n");
		builder.append("bool rayMarch(vec3 position, vec3 target, vec3 rayDir, float dist, inout vec4 fragColor)\n");
		builder.append("#else\n");
		builder.append("bool rayMarch(vec3 position, vec3 target, vec3 rayDir, float dist)\n");
		builder.append("#endif\n");
		builder.append("{\n");
		builder.append("#if TEST_NEW_RAY_MARCH\n");
		// In the test build, the ray is replaced by one between two fixed world points, and the
		// dist and direction arguments are ignored.
		builder.append("	vec3 rayPos = vec3(192.0,0.0,432.0)-topLeft;\n");
		builder.append("	target = vec3(-240,0.0,-48.0)-topLeft;\n");
		builder.append("	rayDir = target - rayPos;\n");
		builder.append("	dist = length(rayDir);\n");
		builder.append("	rayDir /= dist;\n");
		builder.append("	float marchedDist = 0.0;\n");
		builder.append("#else\n");
		builder.append("	vec3 rayPos = position;\n");
		builder.append("	rayDir = normalize(rayDir);\n");
		// The first 16 units of the ray are never tested, so occupied voxels that close to the lit
		// point do not shadow it.
		builder.append("	float marchedDist = 16.0;\n");
		builder.append("	vec3 rayStart = position + rayDir * marchedDist;\n");
		builder.append("	rayPos = rayStart;\n");
		builder.append("#endif\n");
		builder.append("	float currentVoxelLod = lowVoxelLod;\n");
		// The voxel edge at a level is inchesPerTexel times 2^lod; for example, lowVoxelLod = 2
		// gives cells four texels wide.
		builder.append("	float voxelSizeMult = pow (2.0, currentVoxelLod);\n");
		builder.append("	vec3 voxelSize = inchesPerTexel*voxelSizeMult;\n");
		builder.append("	vec3 uvw = positionToUvw(rayPos);\n");
		builder.append("	float prevLodMarchDist = 1e10;\n");
		// A 1e-2 nudge along the ray makes floor pick the cell being entered, not the one whose
		// boundary the ray sits on. Every cell recomputation below repeats this nudge.
		builder.append("	vec3 currentTraceCell = floor((rayPos + rayDir*1e-2) / voxelSize);\n");
		builder.append("	while (marchedDist < dist)\n");
		builder.append("	{\n");
		builder.append("#if COUNT_MARCHES\n");
		builder.append("		totalSteps++;\n");
		builder.append("#endif\n");
		// Sampling the mip level that matches currentVoxelLod means a positive red at a coarse
		// level marks occupancy somewhere inside that large cell.
		builder.append("		bool occluded = texture3DLod(voxelVolume, uvw, currentVoxelLod).r > 0.0;\n");
		builder.append("#if TEST_NEW_RAY_MARCH\n");
		builder.append("		outputOcclusion(occluded, rayPos, position, floor(position/voxelSize), currentTraceCell, currentVoxelLod, fragColor);\n");
		builder.append("		outputMarch(rayPos, position, floor(position/voxelSize), currentTraceCell, currentVoxelLod, fragColor);\n");
		builder.append("#endif\n");
		
		// The exit distance is taken before branching. The occluded branch uses it only to record
		// where the coarse cell ends; the empty branch advances by it.
		builder.append("		float t = voxelIntersect(rayPos, rayDir, voxelSize, currentTraceCell);\n");
		builder.append("		if (occluded)\n");
		builder.append("		{\n");
		// A hit counts only at the finest level. A hit at a coarser level only shows that the cell
		// needs a closer look.
		builder.append("			if (currentVoxelLod == highestVoxelLod)\n");
		builder.append("				return true;\n");
		builder.append("			else\n");
		builder.append("			{\n");
		// Descending one level halves the cell size without moving rayPos, and the ray then
		// re-tests the smaller cell that contains it.
		builder.append("				currentVoxelLod--;\n");
		builder.append("				voxelSizeMult /= 2.0;\n");
		builder.append("				voxelSize = inchesPerTexel*voxelSizeMult;\n");
		builder.append("				currentTraceCell = floor((rayPos + rayDir*1e-2)/ voxelSize);\n");
		// This stores where the coarse cell ends along the ray; after the ray passes that
		// distance, the check below climbs back up a level.
		builder.append("				prevLodMarchDist = marchedDist + t;\n");
		// The sample is taken at the cell centre, not at rayPos, so the lookup falls inside the
		// intended cell rather than on a shared face.
		builder.append("				uvw = positionToUvw(currentTraceCell*voxelSize + voxelSize*0.5);\n");
		builder.append("			}\n");
		builder.append("		}\n");
		builder.append("		else\n");
		builder.append("		{\n");
		// An empty cell is skipped whole, by jumping exactly to its exit face.
		builder.append("			rayPos += t * rayDir;\n");
		builder.append("			currentTraceCell=floor((rayPos + rayDir*1e-2)/ voxelSize);\n");
		builder.append("			marchedDist += t;\n");
		builder.append("			uvw = positionToUvw(currentTraceCell*voxelSize + voxelSize*0.5);\n");
		// The march stops once the next cell's centre falls outside the volume, and the ray counts
		// as unoccluded.
		builder.append("			if (	uvw.x < 0.0 \n");
		builder.append("				||	uvw.x > 1.0 \n");
		builder.append("				||	uvw.y < 0.0 \n");
		builder.append("				||	uvw.y > 1.0 \n");
		builder.append("				||	uvw.z < 0.0 \n");
		builder.append("				||	uvw.z > 1.0 \n");
		builder.append("				)\n");
		builder.append("			{\n");
		builder.append("				break;\n");
		builder.append("			}\n");
		builder.append("		}\n");
		// The 1e-4 tolerance lets a march that lands exactly on the stored boundary count as
		// having left the finer region.
		builder.append("		if (marchedDist - prevLodMarchDist > -1e-4)\n");
		builder.append("		{\n");
		builder.append("			currentVoxelLod++;\n");
		builder.append("			voxelSizeMult *= 2.0;\n");
		builder.append("			voxelSize = inchesPerTexel*voxelSizeMult;\n");
		builder.append("			currentTraceCell = floor((rayPos + rayDir*1e-2)/ voxelSize);\n");
		builder.append("			uvw = positionToUvw(currentTraceCell*voxelSize + voxelSize*0.5);\n");
		// Below the coarsest level, the exit of the enclosing coarser cell becomes the next point
		// at which to climb again.
		builder.append("			if (currentVoxelLod < lowVoxelLod)\n");
		builder.append("			{\n");
		builder.append("			    vec3 nextLodCell = currentTraceCell / 2.0;\n");
		builder.append("				float t = voxelIntersect(rayPos, rayDir, voxelSize*2.0, nextLodCell);\n");
		builder.append("			    prevLodMarchDist = marchedDist + t;\n");
		builder.append("			}\n");
		builder.append("			else\n");
		// At the coarsest level, there is nothing to climb to, so the boundary is pushed out of
		// reach.
		builder.append("				prevLodMarchDist = 1e10;\n");
		builder.append("		}\n");
		builder.append("	}\n");
		builder.append("	return false;\n");
		builder.append("}\n");
		builder.append("#else\n");
		builder.append("bool rayMarch(vec3 position, vec3 target, vec3 rayDir, float dist)\n");
		builder.append("{\n");
		builder.append("	vec3 rayPos = position;\n");
		builder.append("	float rayLength = inchesPerTexel;\n");
		// The step count is rounded down and the step length stretched to fit, so the steps end
		// exactly at dist; dist = 10 with a length of 3 gives three steps of 3.33.
		builder.append("	float numSteps = floor(dist / rayLength);\n");
		builder.append("	rayLength = dist / numSteps;\n");
		builder.append("	rayDir *= rayLength;\n");
		// marchStepsToSkip whole steps near the surface are skipped, and the loop count is reduced
		// to match.
		builder.append("	rayPos+=rayDir*marchStepsToSkip;\n");
		builder.append("	numSteps -= marchStepsToSkip;\n");
		builder.append("	vec3 uvw = positionToUvw(rayPos);\n");
		builder.append("	for (float step=0.0; step < numSteps; step++)\n");
		builder.append("	{\n");
		builder.append("#if COUNT_MARCHES\n");
		builder.append("		totalSteps++;\n");
		builder.append("#endif\n");
		// The fixed-step march reads only the finest level, so its cost grows with distance rather
		// than with empty space.
		builder.append("		if (texture3DLod(voxelVolume, uvw, 0.0).r > 0.0)\n");
		builder.append("			return true;\n");
		builder.append("		rayPos += rayDir;\n");
		builder.append("		uvw = positionToUvw(rayPos);\n");
		builder.append("		if (	uvw.x < 0.0 \n");
		builder.append("			||	uvw.x > 1.0 \n");
		builder.append("			||	uvw.y < 0.0 \n");
		builder.append("			||	uvw.y > 1.0 \n");
		builder.append("			||	uvw.z < 0.0 \n");
		builder.append("			||	uvw.z > 1.0 \n");
		builder.append("			)\n");
		builder.append("		{\n");
		builder.append("			break;\n");
		builder.append("		}\n");
		builder.append("	}\n");
		builder.append("	return false;\n");
		builder.append("}\n");
		builder.append("#endif\n");
		builder.append("#if !TEST_NEW_RAY_MARCH\n");
		builder.append("#if COUNT_MARCHES\n");
		builder.append("vec4 outputTotalSteps()\n");
		builder.append("{\n");
		// Each band has its own hue, scaled by the step count; 30 steps gives magenta at 1.7 per
		// channel, and anything over 300 gives white.
		builder.append("	vec3 funColor = vec3(0,0,0);\n");
		builder.append("	if (totalSteps == 0)\n");
		builder.append("		funColor = vec3(0,0,0);\n");
		builder.append("	else if (totalSteps <= 50)\n");
		builder.append("		funColor = vec3(1,0,1)*(float(totalSteps) / 25.0 + 0.5);\n");
		builder.append("	else if (totalSteps <= 100)\n");
		builder.append("		funColor = vec3(0,0,1)*(float(totalSteps) / 50.0 + 0.5);\n");
		builder.append("	else if (totalSteps <= 150)\n");
		builder.append("		funColor = vec3(1,1,0)*(float(totalSteps) / 75.0 + 0.5);\n");
		builder.append("	else if (totalSteps <= 200)\n");
		builder.append("		funColor = vec3(0,1,0)*(float(totalSteps) / 100.0 + 0.5);\n");
		builder.append("	else if (totalSteps <= 250)\n");
		builder.append("		funColor = vec3(0,1,1)*(float(totalSteps) / 125.0 + 0.5);\n");
		builder.append("	else if (totalSteps <= 300)\n");
		builder.append("		funColor = vec3(1,0,0)*(float(totalSteps) / 150.0 + 0.5);\n");
		builder.append("	else \n");
		builder.append("		funColor = vec3(1,1,1)*(float(totalSteps) / 200.0 + 0.5);\n");
		builder.append("	return vec4(funColor, 1.0);\n");
		builder.append("}\n");
		builder.append("#endif\n");
		
		// The function is built only outside the test build, together with addAutoLights.
		builder.append("vec3 computeLightInluence(vec3 position, vec3 lightPos, vec3 lightColor, vec3 toLight, float distSqr, int lightType, vec3 lightDir, float spotLightMinThreshold, float spotLightMaxThreshold, bool castsShadows)\n");
		builder.append("{\n");
		// dist must be taken before normalising, because the march needs the real length to the
		// light.
		builder.append("	float dist = length(toLight);\n");
		builder.append("	toLight /= dist;\n");;
		// Inverse-square falloff; distSqr = 9000 gives 1.0, and 90000 gives 0.1.
		builder.append("	float attenuation = ICE_RENDER_ATTENUATION_COEFF/distSqr;\n");
		// Lambert term against one face normal chosen by the caller, so a light behind that face
		// contributes nothing and is not marched.
		builder.append("	float ndotl = dot(toLight, cubeFaceNormal);\n");
		builder.append("	float lightIntensity = attenuation*max(0.0, ndotl);\n");
		builder.append("	if (lightType == SPOT_LIGHT)\n");
		builder.append("	{\n");
		builder.append("		float cosAngle = dot(-toLight, lightDir);\n");
		builder.append("		float minRange = 0.0;\n");
		builder.append("		float maxRange = 1.0;\n");
		builder.append("		float deltaRange = maxRange - minRange;\n");
		// The spot factor is a smoothstep of the cosine between the spot axis and the
		// light-to-point direction, using the two thresholds as edges; the 0..1 range mapping
		// leaves it unchanged.
		builder.append("		lightIntensity *= (smoothstep (spotLightMaxThreshold, spotLightMinThreshold, cosAngle)*deltaRange)+minRange;\n");
		builder.append("	}\n");
		builder.append("	else if (lightType == DIRECTIONAL_LIGHT)\n");
		builder.append("	{\n");
		// A directional light has no position, so one is made where the reversed light direction
		// meets the floor (y = 0) or the ceilingHeight plane. If the direction is level, t keeps
		// the ceilingHeight default.
		builder.append("		float t = ceilingHeight;\n");
		builder.append("		toLight = -lightDir;\n");
		
		builder.append("		if (toLight.y < 0.0)\n");
		builder.append("			t = (0.0 - position.y) / toLight.y;\n");
		builder.append("		else if (toLight.y > 0.0)\n");
		builder.append("			t = (ceilingHeight - position.y) / toLight.y;\n");
		// dist is set to t, which is the length to the made-up point only when lightDir is unit
		// length; main normalises it, and gridLightDir is already unit length.
		builder.append("		lightPos = position + t * toLight;\n");
		builder.append("		dist = t;\n");
		builder.append("		ndotl = dot(toLight, cubeFaceNormal);\n");
		// Directional lights drop distance attenuation and use only the Lambert term.
		builder.append("		lightIntensity = max(0.0, ndotl);\n");
		builder.append("	}\n");
		
		builder.append("	lightColor *= lightIntensity;\n");
		// Shadow rays are skipped for lights already too dim to matter, for back-facing lights,
		// and for lights flagged not to cast shadows.
		builder.append("	if (ndotl > 0.0 && castsShadows && squaredLength(lightColor) > MinLightIntensityForMarhcingSqr)\n");
		builder.append("	{\n");
		// Any hit along the ray blacks out this light completely; there is no partial shadowing.
		builder.append("		if (rayMarch(position, lightPos, toLight, dist))\n");
		builder.append("			lightColor = vec3(0,0,0);\n");
		builder.append("	}\n");
		builder.append("	return lightColor;\n");
		builder.append("}\n");
		
		builder.append("const float gridSpotLightMaxThreshold = .6;\n");
		builder.append("const float gridSpotLightMinThreshold = .5;\n");
		builder.append("const vec3 gridLightDir = vec3(0,-1,0);\n");
		builder.append("void addAutoLights (vec3 position, inout vec3 overallLightColor)\n");
		builder.append("{\n");
		builder.append("	if (autoGridEnabled != 0)\n");
		builder.append("	{\n");
		// This is the centre of the grid cell containing the point; with a spacing of 100 and x =
		// 250, floor(2.5) = 2, so the centre is 250.
		builder.append("		vec3 baseGridOffset = (floor(position / autoGridSpacing) + 0.5) * autoGridSpacing;\n");
		builder.append("		baseGridOffset.y = autoGridHeight;\n");
		builder.append("		const int numGridRows = 3;\n");
		builder.append("		const int numGridCols = 3;\n");
		builder.append("		const int rowBaseOffset = numGridRows/2;\n");
		builder.append("		const int colBaseOffset = numGridCols/2;\n");
		// The centre is shifted back one spacing on x and z, so the 3x3 loop spans the cell and
		// its neighbours; the lights land at x = 150, 250 and 350.
		builder.append("		baseGridOffset = vec3	(	baseGridOffset.x - float(colBaseOffset)*autoGridSpacing\n");
		builder.append("						 		,	autoGridHeight\n");
		builder.append("						 		,	baseGridOffset.z - float(rowBaseOffset)*autoGridSpacing\n");
		builder.append("						 		);\n");
		builder.append("		bool castsShadows = autoGridCastsShadow != 0;\n");
		builder.append("		for (int y=0; y < numGridRows; y++)\n");
		builder.append("		{\n");
		builder.append("			for (int x=0; x < numGridCols; x++)\n");
		builder.append("			{\n");
		builder.append("				vec3 lightPos = baseGridOffset + vec3(x, 0, y)*autoGridSpacing;\n");
		builder.append("				vec3 toLight = lightPos - position;\n");
		builder.append("				float distSqr = dot(toLight, toLight);\n");
		// POINT_LIGHT means the spot and directional branches never run, so gridLightDir and the
		// grid thresholds do not affect the result.
		builder.append("				vec3 lightColor = computeLightInluence(position, lightPos, autoGridColor, toLight, distSqr, POINT_LIGHT, gridLightDir, gridSpotLightMinThreshold, gridSpotLightMaxThreshold, castsShadows);\n");
		builder.append("				overallLightColor += lightColor;\n");
		// Once every channel reaches 1, more light cannot change the saturated result; the break
		// leaves only the column loop, so later rows still run.
		builder.append("				if (overallLightColor.x >= 1.0 && overallLightColor.y >= 1.0 && overallLightColor.z >= 1.0)\n");
		builder.append("					break;\n");
		builder.append("			}\n");
		builder.append("		}\n");
		builder.append("	}\n");
		builder.append("}\n");
		builder.append("#endif\n");

		builder.append("#if TEST_NEW_RAY_MARCH\n");
		builder.append("void main(void)\n");
		builder.append("{\n");
		builder.append("	vec3 position = gl_TexCoord[0].xyz;\n");
		// The test view draws a checkerboard of coarsest-level cells and overlays occupancy from
		// levels 3 down to 0, with coarser levels weighted up so sparse occupancy still shows.
		builder.append("	vec3 pixelCell = floor((position + vec3(1.5)) / (inchesPerTexel*pow(2.0,lowVoxelLod)));\n");
		builder.append("	vec4 fragColorOverride = vec4(0,0,0,0);\n");
		builder.append("	rayMarch(position, vec3(0,0,0), vec3(0,0,0), 0.0, fragColorOverride);\n");

		builder.append("	gl_FragColor = mix(vec4(1,1,0,1), vec4(0,1,1,1), mod(pixelCell.x+pixelCell.z, 2.0));\n");
		
		builder.append("	gl_FragColor = mix (gl_FragColor, vec4(1,0,1,1), texture3DLod(voxelVolume, positionToUvw(position), 3.0).r*8.0);\n");
		builder.append("	gl_FragColor = mix (gl_FragColor, vec4(1,0,1,1), texture3DLod(voxelVolume, positionToUvw(position), 2.0).r*4.0);\n");
		builder.append("	gl_FragColor = mix (gl_FragColor, vec4(1,0,1,1), texture3DLod(voxelVolume, positionToUvw(position), 1.0).r);\n");
		builder.append("	gl_FragColor = mix (gl_FragColor, vec4(1,0,1,1), texture3DLod(voxelVolume, positionToUvw(position), 0.0).r);\n");
		builder.append("	gl_FragColor = mix (gl_FragColor, fragColorOverride, fragColorOverride.a);\n");
		builder.append("}\n");

		builder.append("#else\n");
		builder.append("void main(void)\n");
		builder.append("{\n");

		builder.append("#if COUNT_MARCHES\n");
		builder.append("	totalSteps = 0;\n");
		builder.append("#endif\n");
		// Half a texel step is added so each sample lands on a texel centre; with uStep = 0.05,
		// light 2 starts at 10 * 0.05 + 0.025 = 0.525.
		builder.append("	float uOffset = uStep * 0.5;\n");
		// From here on, positions are relative to topLeft, which matches the voxel volume and the
		// stored light positions.
		builder.append("	vec3 position = gl_TexCoord[0].xyz - topLeft;\n");
		builder.append("	vec3 overallLightColor = vec3(0,0,0);\n");
		// Grid lights are added before the packed lights, so they can saturate the total and cut
		// the light loop short.
		builder.append("	addAutoLights(position, overallLightColor);\n");
		builder.append("	for (int i=0; i < numLights; i++)\n");
		builder.append("	{\n");
		// Once white is reached, the remaining lights are skipped.
		builder.append("		if (overallLightColor.x >= 1.0 && overallLightColor.y >= 1.0 && overallLightColor.z >= 1.0)\n");
		builder.append("			break;\n");
		// Each light occupies texelsPerLight consecutive texels in lightSourceTex
		builder.append("		vec2 uv = vec2(float(i*texelsPerLight)*uStep+uOffset, 0.5);\n");
		builder.append("		vec3 lightPosUVW = texture2D(lightSourceTex,uv).rgb;\n");
		builder.append("		vec3 lightPos = lightPosUVW*lightRegionSize;\n");
		builder.append("		vec3 toLight = lightPos - position;\n");
		
		builder.append("		float distSqr = dot(toLight, toLight);\n");
		builder.append("		uv.x += uStep;\n");
		// Only the range and the shadow flag are read before the range test, so out-of-range
		// lights skip the other three texel reads.
		builder.append("		vec4 lightParams = texture2D(lightSourceTex,uv);\n");
		builder.append("		float lightRange = lightParams.r;\n");
		builder.append("		bool castsShadows = lightParams.g > 0.5;\n");
		builder.append("		float lightRangeSqr = lightRange*lightRange;\n");
		// A negative stored y sets distSqr to 1, so the light passes the range test whenever its
		// range exceeds 1, and point or spot attenuation then equals ICE_RENDER_ATTENUATION_COEFF.
		builder.append("		if (lightPosUVW.y < 0.0)\n");
		builder.append("			distSqr = 1.0;\n");
		builder.append("		if (distSqr < lightRangeSqr)\n");
		builder.append("		{\n");
		builder.append("			uv.x += uStep;\n");
		// The direction is normalised here because the spot cosine and the directional ray length
		// both assume unit length.
		builder.append("			vec3 lightDir = normalize(texture2D(lightSourceTex,uv).xyz);\n");
		builder.append("			uv.x += uStep;\n");
		builder.append("			vec3 lightColor = texture2D(lightSourceTex,uv).rgb;\n");
		
		builder.append("			uv.x += uStep;\n");
		builder.append("			vec4 other = texture2D(lightSourceTex,uv);\n");
		// The light type is stored as a float in the blue channel, and int() truncates it, so 0, 1
		// and 2 must be stored exactly or slightly above.
		builder.append("			int lightType = int(other.b);\n");
		builder.append("			float spotLightMaxThreshold = other.r;\n");
		builder.append("			float spotLightMinThreshold = other.g;\n");
		builder.append("			lightColor = computeLightInluence(position, lightPos, lightColor, toLight, distSqr, lightType, lightDir, spotLightMinThreshold, spotLightMaxThreshold, castsShadows);\n");
		builder.append("			overallLightColor += lightColor.rgb;\n");
		builder.append("		}\n");
		builder.append("	}\n");
		builder.append("#if COUNT_MARCHES\n");
		builder.append("	gl_FragColor = outputTotalSteps();\n");
		builder.append("#else\n");
		// The result is not clamped, so values above 1 reach the target unchanged.
		builder.append("	gl_FragColor = vec4(overallLightColor, 1.0);\n");
		builder.append("#endif\n");
		builder.append("}\n");
		builder.append("#endif\n");
		
		return builder.toString();
	}
	
	@Override
	public boolean useCommonVertexHeader()
	{
		// Both overrides return true, and they are the only Java logic besides string building.
		return true;
	}

	@Override
	public boolean useCommonFragmentHeader()
	{
		return true;
	}
}
