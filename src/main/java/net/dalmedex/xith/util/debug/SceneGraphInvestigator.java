package net.dalmedex.xith.util.debug;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.ice3dviewer.SuperShape;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImageUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.util.TextureUtilities;

import org.jagatoo.opengl.enums.DrawMode;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Point3f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.GLSLShader;
import org.xith3d.scenegraph.GLSLShaderProgram;
import org.xith3d.scenegraph.GeomNioFloatData;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shader;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.TexCoordGeneration;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.Texture3D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureCubeMap;
import org.xith3d.scenegraph.TextureImage;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.scenegraph.TextureImage3D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.TransparencyAttributes;

public class SceneGraphInvestigator
{
	private static final int INVESTIGATE_WIDTH = 1000;
	private static final int PREVIEW_IMAGE_DIM = 96;
	
	/**
	 * This map is static, so every instance shares it. It is cleared at the start and end of each
	 * investigation, so cached texture nodes never carry over between windows.
	 */
	private static HashMap<TextureUnit, VisualGroupNode> tempVisualGroupPool = new HashMap<TextureUnit, VisualGroupNode>();

	/**
	 * This is the width of the viewer frame.
	 */
	public static int getWidth()
	{
		return INVESTIGATE_WIDTH;
	}
	
	public void investigate(boolean onlySelectedEntities)
	{
		Render3D render = Render3D.getInstance();
		
		// scenegraph root of the control view
		BranchGroup currentRoot = render.getControlView3D().getRoot();
		
		investigate(onlySelectedEntities, currentRoot);
	}
	
	public void investigate(boolean onlySelectedEntities, BranchGroup currentRoot)
	{
		// Emptied before building, so texture nodes from an earlier window are never reused.
		tempVisualGroupPool.clear();
		
		// Create the frame window
		JFrame frame = new JFrame("Scene Graph Viewer");
        frame.setSize(INVESTIGATE_WIDTH, 800);
        
        // Try to make root node
        VisualGroupNode rootNode = new VisualGroupNode("Xith Scene Graph", 0);
        
        // recursively traverse scenegraph from the given root
        // -99 marks that there is no active child to compare against
    	final int parentActive = -99;
    	final int index = 0;
		int depth = 0;
    	// The root call uses index 0, no active parent and depth 0. Filtering starts switched on
    	// but only has effect when onlySelectedEntities is true.
    	traverseAndAdd(rootNode, currentRoot, index, parentActive, depth, onlySelectedEntities, true);

        
    	// make a JTree gui from the tree nodes
        JTree tree = new JTree(rootNode);
        tree.setCellRenderer(VisualGroupNode.renderer);

        
        // add the jtree to a scroll pane
        JScrollPane scrollPane = new JScrollPane(tree);
        frame.add(scrollPane);
        
        // automatically expand all nodes
		int row = 0;
		// getRowCount is read again on every pass because expanding a row inserts its children as
		// new rows below it. A bound taken once up front would leave nested rows collapsed.
		while (row < tree.getRowCount()) 
		{
		    tree.expandRow(row);
		    row++;
		}
		// now re-validate the pane, after we changed/updated the tree
		scrollPane.revalidate();
		
		// show the frame
        frame.setVisible(true);
            
        // Emptied again once the window is shown, so the static map no longer holds this tree's
        // nodes.
        tempVisualGroupPool.clear();
        return;
	}


    private static final Color dullColor 		= new Color(127, 127, 225);
    private static final Color notActiveColor 	= new Color(225, 127, 127);
    private static final Color activeColor 		= new Color(115, 200, 130);
    private static final Color shapeNameColor	= new Color(50, 50, 175);
    
	private static String openFontColor(Color c)
	{
		StringBuilder colorStr = new StringBuilder();
		colorStr.append("<font color='#");
		// Each channel is written as two uppercase hex digits. Example: notActiveColor (225, 127,
		// 127) becomes "<font color='#E17F7F'>".
		colorStr.append(String.format("%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue()));
		colorStr.append("'>");
		return colorStr.toString();
	}
	private static String closeFontColor()
	{
		return "</font>";
	}
	
	
	
	
	/**
	 * Creates a parent visual node out of a groupnode
	 * 
	 * @param group the group to describe
	 * @param depth depth of the node in the tree
	 * @param parentActive active child index of the parent, or -99 if none
	 * @param index index of this group within its parent
	 * @param activeChild receives the active child index of this group, or -99 if none
	 * @return the visual node for the group
	 */
	private static VisualGroupNode createVisualGroupParent(GroupNode group, int depth, int parentActive, int index, int[] activeChild)
	{
		// default no active child
		activeChild[0] = -99;
		int[] numVerts = new int[1];
		// count shapes (and vertices) under this group
		int numShapes = Utility3D.traverseCountShapes(group, numVerts);
		
		boolean useFontColor = false;
		
		// open up main html text
		StringBuilder sb = new StringBuilder();
		
		// do partial formatting for group based on active or non active state, or non shape size (no contains shapes yields nothing)
		if (parentActive != -99)
		{
			// parentActive differs from -99 only below a Switch. There a child is green when its
			// index equals the active child and red otherwise. Without a Switch parent, a group
			// with no shapes below it is drawn dull.
			useFontColor = true;
			if (parentActive != index)
				sb.append(openFontColor(notActiveColor));
			else
				sb.append(openFontColor(activeColor));
		}
		else
		{
			// groups without any shapes are shown dull
			if (numShapes == 0)
			{
				useFontColor = true;
				sb.append(openFontColor(dullColor));
			}
		}
		
		// simple format, extras like transform, switch, etc. have it appended later
		sb.append("[").append(index);
		sb.append("] (").append(group.hashCode()).append(") ");
		sb.append("<b>").append(group.getClass()).append("</b>: ");
		sb.append("\"");
		String name = group.getName();
		if (name != null && name.length() > 0)
			sb.append(name);
		else
			sb.append("{empty}");
		sb.append("\", ");
		
		sb.append("<b># of Shapes = ").append(numShapes).append("</b>");
		sb.append(", ").append("<b># of verts = ").append(numVerts[0]).append("</b>");
		
        if (group instanceof Switch)
        {
        	Switch aSwitch = (Switch)group;
        	// The Switch's active child index goes back through activeChild[0] so traverseAndAdd
        	// can pass it to the children. Every other group leaves it at -99.
        	activeChild[0] = aSwitch.getWhichChild();
        	sb.append(" ACTIVE child = [").append(activeChild[0]).append("]");
        }
        
		if (parentActive != -99)
		{
			if (parentActive != index)
				sb.append(" (NOT ACTIVE)");
			else
				sb.append(" (ACTIVE)");
		}
		
		String entName = Utility3D.getEntityNameFromNode(group);
		
		sb.append(",<br> part of Entity \"").append(entName).append("\"");
		// The font tag is closed only if a branch above opened it. The transform text that follows
		// is never colored.
		if (useFontColor)
			sb.append(closeFontColor());
        
        // now check for extra info to word wrap/put on next line
		if (group instanceof TransformGroup)
		{
			TransformGroup transformGroup = (TransformGroup)group;
			// The transform's own text comes first. The same transform follows as javax.vecmath
			// vectors when the conversion returns a matrix.
			sb.append(",<br> ").append(transformGroup.getTransform());
			Transform3D trans3D = ((TransformGroup) group).getTransform();
			if(trans3D != null)
			{
				// convert to a javax.vecmath matrix for printing
				Matrix4f matrix = MathLibraryConversions.toJavaMatrix4f(trans3D);
				
				if(matrix != null)
				{
					sb.append(Utility3D.matrixAsVectorsString(matrix));
				}
			}
		}
		
		return new VisualGroupNode(sb.toString(), depth);
	}

	private static VisualGroupNode createVisualGroupNodeForShape(Shape3D shape3D, int depth, int parentActive, int index)
	{
		String entName = Utility3D.getEntityNameFromNode(shape3D);
		
		StringBuilder sb = new StringBuilder();
		if (parentActive != -99)
		{
			if (parentActive != index)
				sb.append(openFontColor(notActiveColor));
			else
				sb.append(openFontColor(activeColor));
		}

		sb.append("[").append(index);
		sb.append("] (").append(shape3D.hashCode()).append(") ");
		sb.append("<b>").append(shape3D.getClass()).append("</b>: ");
		sb.append("\"");
		// make name bigger, and more noticable
		
		sb.append("<b><font size=+1>");
		sb.append(openFontColor(shapeNameColor));
		
		String name = shape3D.getName();
		if (name != null && name.length() > 0)
			sb.append(name);
		else
			sb.append("{empty}");
		
		sb.append(closeFontColor());
		sb.append("</font></b>");
		sb.append("\"");
		sb.append(" isVisible = ").append(shape3D.isVisible());
		sb.append(", isPickable = ").append(shape3D.isPickable());
		sb.append(", isRenderable = ").append(shape3D.isRenderable());
		sb.append(",<br> part of Entity <b>\"").append(entName).append("\"</b>");
		if (parentActive != -99)
		{
			if (parentActive != index)
				sb.append(" (NOT ACTIVE)");
			else
				sb.append(" (ACTIVE)");
		}
		
		if (parentActive != -99)
			sb.append(closeFontColor());
		
		return new VisualGroupNode(sb.toString(), depth);
	}

	
	private static String getElementsString(float[] elements, int elemSize)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		// At most five groups of elemSize values are printed. Example: seven values with elemSize
		// 3 give "(1.0,2.0,3.0) (4.0,5.0,6.0) (7.0,) ...", and an empty array gives "() ...".
		int maxLoop = elemSize * 5;			// show 5 iters of data
		for (int i = 0; i < maxLoop && i < elements.length; i++)
		{
			sb.append(elements[i]);
			if ((i+1) % elemSize == 0)
				sb.append(") (");
			else
				sb.append(",");
		}
		sb.append(") ...");
		
		return sb.toString();
	}
	
	private static void createVisualGroupNodesForGeometry(Shape3D shape3D, DefaultMutableTreeNode appearanceNode, 
			Geometry geometry, int depth)
	{
		StringBuilder sb;
		GeomNioFloatData data;
		float[] elements;
		
		// The vertex count assumes three floats per coordinate. SuperShapes get only the count,
		// without the listing.
		data = geometry.getCoordinatesData();
		elements = data.getData();
		sb = new StringBuilder();
		sb.append("<b>Geometry</b> ").append("(").append(geometry.hashCode()).append(")").
				append("<br>").append("<b>").append(elements.length/3).append(" vertices</b>, of type: <b>").
				append(geometry.getClass()).append("</b><br>");
		
		// the vertex listing is skipped for SuperShapes
		if (!(shape3D instanceof SuperShape))
		{
			String elemStr = getElementsString(elements, 3);
			sb.append(elemStr);
		}
		appearanceNode.add(new VisualGroupNode(sb.toString(), depth));
		
		// normals
		data = geometry.getNormalsData();
		if (data != null)
		{
			int vertSize = data.getElemSize();
			elements = data.getData();
			String elemStr = getElementsString(elements, vertSize);
			sb = new StringBuilder("<b>Normals</b>");
			sb.append("<br>");
			sb.append(elements.length/3).append(" normals, of type: ").append(geometry.getClass()).append("<br>");
			sb.append(elemStr);
			appearanceNode.add(new VisualGroupNode(sb.toString(), depth));
		}
		
		// colors
		data = geometry.getColorData();
		if (data != null)
		{
			int vertSize = data.getElemSize();
			elements = data.getData();
			Colorf color;
			ArrayList<Colorf> colorArray  = new ArrayList<Colorf>();
			
			// colors of the first three vertices
			int vertices = 0;
			// The colors of up to the first three vertices are read through the geometry and handed
			// to the node alongside the raw data text.
			while (vertices < 3 && vertices < elements.length / vertSize)
			{
				color = new Colorf();
				geometry.getColor(vertices++, color);
				colorArray.add(color);
			}
			
			String elemStr = getElementsString(elements, vertSize);
			sb = new StringBuilder("<b>Colors</b>");
			sb.append("<br>");
			sb.append(elements.length/3).append(" colors, of type: ").append(geometry.getClass()).append("<br>");
			sb.append(elemStr);
			appearanceNode.add(new VisualGroupNode(sb.toString(), depth, colorArray));
		}
	}
	
	private static VisualGroupNode createVisualGroupNodeForAppearance(Appearance appearance, int depth)
	{
		StringBuilder sb = new StringBuilder("<b>Appearance</b>");
		sb.append(" (").append(appearance.hashCode()).append(")");
		sb.append("<br>");
		
		TransparencyAttributes transparencyAttributes = appearance.getTransparencyAttributes();
		if (transparencyAttributes != null)
		{
			sb.append(" transparency=").append(transparencyAttributes.getTransparency());
			sb.append(" sort=").append(transparencyAttributes.isSortEnabled());
			sb.append(" dst blnd=").append(transparencyAttributes.getDstBlendFunction());
			sb.append(" src blnd=").append(transparencyAttributes.getSrcBlendFunction());
			sb.append(" mode=").append(transparencyAttributes.getMode());
			sb.append(" enabled=").append(transparencyAttributes.isEnabled());
		}
		else
		{
			sb.append(" no transparency attributes.");
		}
		sb.append("<br>");
		
		RenderingAttributes renderingAttributes = appearance.getRenderingAttributes();
		if (renderingAttributes != null)
		{
			sb.append(" rendering attr: alphaFunc=").append(renderingAttributes.getAlphaTestFunction()).append(",");
			sb.append(" alpha=").append(renderingAttributes.getAlphaTestValue()).append(",");
			sb.append(" Uses Depth buf:").append(renderingAttributes.isDepthBufferEnabled()).append(",");
			sb.append(" Writes to Depth buf:").append(renderingAttributes.isDepthBufferWriteEnabled());
			
			sb.append(" Stencil enabled: ").append(renderingAttributes.isStencilEnabled()).append("<br>");
			
			// these values only matter when stenciling is enabled
			sb.append(" Stencil Test Func: ").append(renderingAttributes.getStencilTestFunction());
			sb.append(" Stencil Ref: ").append(renderingAttributes.getStencilRef());
			sb.append(" Stencil Op Fail: ").append(renderingAttributes.getStencilOpFail());
			sb.append(" Stencil Op Z Fail: ").append(renderingAttributes.getStencilOpZFail());
			sb.append(" Stencil Op Z Pass: ").append(renderingAttributes.getStencilOpZPass());
		}
		else
		{
			sb.append(" no render attributes.");
		}

		sb.append("<br>");
		ColoringAttributes coloringAttributes = appearance.getColoringAttributes();
		if (coloringAttributes != null)
		{
			sb.append(" color=").append(coloringAttributes.getColor());
		}
		else
		{
			sb.append(" no color attributes.");
		}
		
		Material material = appearance.getMaterial();
		if (material != null)
		{
			sb.append(" material: ambient=").append(material.getAmbientColor()).append(",");
			sb.append("<br>");	// span off the line
			sb.append(" diffuse=").append(material.getDiffuseColor()).append(",");
			sb.append(" emissive=").append(material.getEmissiveColor());
 		}
		else
		{
			sb.append(" no material");
		}
		
		sb.append("<br>");
		PolygonAttributes polygonAttributes = appearance.getPolygonAttributes();
		if (polygonAttributes != null)
		{
			DrawMode drawMode = polygonAttributes.getDrawMode();
			sb.append(" poly attr: draw mode=").append(drawMode);
			FaceCullMode cullMode = polygonAttributes.getFaceCullMode();
			sb.append(" cull mode=").append(cullMode);
			float offset = polygonAttributes.getPolygonOffset();
			float offsetFactor = polygonAttributes.getPolygonOffsetFactor();
			sb.append(" poly offset=").append(offset);
			sb.append(" offset factor=").append(offsetFactor);
		}
		else
		{
			sb.append(" no polygon attributes");
		}
				
		// application/advanced
		String fxFinish = appearance.getFxFinish();
		if (fxFinish != null)
		{
			sb.append("<br>").append(" ").append(fxFinish);
		}
		
		return new VisualGroupNode(sb.toString(), depth, coloringAttributes);
	}
	
	private static VisualGroupNode createVisualGroupNodeForContext(GLSLContext context, int depth)
	{
		StringBuilder sb = new StringBuilder("<b>GLSLContext</b>");
		sb.append(" (").append(context.hashCode()).append(")<br>");
		sb.append("<br> ");
		// The context node is created before the program is inspected, so a context without a
		// program still shows as one node. The program node sits one level deeper and its shaders
		// two levels deeper.
		VisualGroupNode visContext = new VisualGroupNode(sb.toString(), depth);
		GLSLShaderProgram program = context.getProgram();
		if (program != null)
		{
			sb = new StringBuilder("<b>GLSLShaderProgram</b>");					
			sb.append(" (").append(program.hashCode()).append(")");
			sb.append(" <b><font size=+1>").append(program.getName()).append("</font><br>");
			sb.append("<br> ");
			VisualGroupNode progNode = new VisualGroupNode(sb.toString(), depth + 1);
			visContext.add(progNode);
			VisualGroupNode shaderNode;
			// vertex shaders
			for (int i = 0; i < program.getNumVertexShaders(); i++)
			{
				GLSLShader glsl = (GLSLShader) program.getVertexShader(i);
				if ((shaderNode = createVisualGroupNodeForShader(glsl, depth + 2)) != null)
					progNode.add(shaderNode);
			}
			// frag shaders
			for (int i = 0; i < program.getNumFragmentShaders(); i++)
			{
				GLSLShader glsl = (GLSLShader) program.getFragmentShader(i);
				if ((shaderNode = createVisualGroupNodeForShader(glsl, depth + 2)) != null)
					progNode.add(shaderNode);
			}
		}
		
		return visContext;
	}
	
	private static VisualGroupNode createVisualGroupNodeForShader(GLSLShader shader, int depth)
	{
		StringBuilder sb = new StringBuilder("<b>GLSLShader</b>");
		sb.append(" (").append(shader.hashCode()).append(")");
		sb.append("<br>");
		sb.append("<br>");
		sb.append("type: ");
		Shader.ShaderType shaderType = shader.getType();
		boolean compileError = shader.hasCompilationError();
		switch (shaderType)
		{
			case VERTEX:
				sb.append("vertex<br>");
				sb.append("<br>");
				break;
			case FRAGMENT:
				sb.append("fragment<br>");
				sb.append("<br>");
				break;
		}
		
		if (compileError)
		{
			sb.append(openFontColor(Color.red));
			sb.append("Compile Failed<br>");
			sb.append("<br>");
			sb.append(closeFontColor());
		}
		else
		{
			sb.append(openFontColor(Color.green));
			sb.append("Compile Successful<br>");
			sb.append("<br>");
			sb.append(closeFontColor());
		}
		
		// escape html special characters first, then keep the code layout
		String asHTML = shader.getShaderCode();
		// Ampersands must be escaped before the angle brackets. Otherwise the "&" of each inserted
		// "&lt;" or "&gt;" would itself become "&amp;" and show up literally. Newlines, tabs and
		// spaces are converted afterwards so the label keeps the code's line breaks and
		// indentation. None of the replacement strings contain a space, so the last step leaves
		// them alone.
		asHTML = asHTML.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		asHTML = asHTML.replaceAll("\n", "<br>");
		asHTML = asHTML.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
		asHTML = asHTML.replaceAll(" ", "&nbsp;");
		
		sb.append("<b>code</b><br> ").append(asHTML).append("<br>");
		
		return new VisualGroupNode(sb.toString(), depth);
	}
	
	private static VisualGroupNode createVisualGroupNodeForTexture(TextureUnit tex, int texCoordChannel, Geometry geometry, int depth)
	{
		VisualGroupNode matchingNode = null;

		Texture texture = tex.getTexture();
		
		// a missing texture or one without images gets an error node
		if(texture == null || texture.getImagesCount() <= 0)
		{
			// An absent texture, or one with no images, gets an error node with "0 x 0" and is not
			// cached.
			matchingNode = new VisualGroupNode("0 x 0<br>" + 
							"<b><font color=\"red\">ERROR:null texture! </font></b>", depth);
			return matchingNode;
		}
		
		// nodes are cached per texture unit for the duration of one investigation
		if (texture instanceof Texture2D || texture instanceof TextureCubeMap || texture instanceof Texture3D)
		{
			// Only 2D, cube map and 3D textures reach this point. For any other texture type the
			// method returns null and the caller adds nothing.
			TextureUnit key = tex;
			
			matchingNode = tempVisualGroupPool.get(key);
			// The first time a unit is seen, its full node is built and cached. Later occurrences
			// of the same unit in this investigation get a new node built from the cached one,
			// because a Swing tree node can have only one parent.
			if (matchingNode == null)
			{
				// The "(Lightmap)" label depends only on the unit's position in the appearance:
				// unit 0 always gets it.
				StringBuilder sb = new StringBuilder();
				// into string, add the texture class and the texture name
				sb.append("<b>").append(texture.getClass().getName()).
						append(" [").append(texCoordChannel).append("]").
						append(texCoordChannel == 0 ? " (Lightmap)" : "").
						append("(").append(tex.hashCode()).append(")").
						append("</b>").
						append("<br>");
				
				TexCoordGeneration texCoordGeneration = tex.getTexCoordGeneration();
				
				// next append the attributes
				TextureAttributes texAttrs = tex.getTextureAttributes();
				
				if (texAttrs != null)
				{
					sb.append(" tex mode = ").append(texAttrs.getTextureMode()).append(",");
					sb.append("<br>");
					if (texAttrs.getTextureMode() == TextureMode.COMBINE)
					{
						sb.append(" blend = ").append(texAttrs.getTextureBlendColor()).append(",");
						sb.append("<br>");
						sb.append(" combine rgb mode = ").append(texAttrs.getCombineRGBMode());
						sb.append("<br>");
						sb.append(" combine rgb src = ").append(texAttrs.getCombineRGBSource(0)).append(","). 
										append(texAttrs.getCombineRGBSource(1)).append(","). 
										append(texAttrs.getCombineRGBSource(2));
						sb.append("<br>");
						sb.append(" combine rgb func = ").append(texAttrs.getCombineRGBFunction(0)).append(","). 
										append(texAttrs.getCombineRGBFunction(1)).append(","). 
										append(texAttrs.getCombineRGBFunction(2));
						
						sb.append(" combine alpha mode = ").append(texAttrs.getCombineAlphaMode());
						sb.append("<br>");
						sb.append(" combine alpha src = ").append(texAttrs.getCombineAlphaSource(0)).append(","). 
										append(texAttrs.getCombineAlphaSource(1)).append(","). 
										append(texAttrs.getCombineAlphaSource(2));
						sb.append("<br>");
						sb.append(" combine alpha func = ").append(texAttrs.getCombineAlphaFunction(0)).append(","). 
										append(texAttrs.getCombineAlphaFunction(1)).append(","). 
										append(texAttrs.getCombineAlphaFunction(2));
					}
					if (texAttrs.getTextureTransform() != null)
					{
						// In Java source "\\\\n" is the regex \\n. That pattern matches a literal
						// backslash followed by n, not a newline character.
						sb.append("<br>").append(texAttrs.getTextureTransform().toString().replaceAll("\\\\n", "<br>"));
					}
				}
				else
				{
					sb.append(" no texture attrs.");
				}
				
				/**
				 * set up how many images to fetch based on texture type
				 */
				int total = 1;
				// A cube map contributes six previews, one per face. 2D and 3D textures contribute
				// one.
				if (texture instanceof Texture2D)
				{
					// a single image
					total = 1;
				}
				else if (texture instanceof TextureCubeMap)
				{
					// fetch the 6 face textures
					total = 6;
				}
				else if (texture instanceof Texture3D)
				{
					// only the first layer is shown
					total = 1;
				}
				
				BufferedImage[] images = null;

				
				// fetch the image(s) set up above
				for(int i = 0; i < total; i++)
				{
					BufferedImage image = null;
					
					// fetch this image
					image = getBufferedImageFromTexture(texture, i);
					
					// if the image was found, do processing to it
					if (image != null)
					{
						// The array is created only when the first image is found. If no image
						// could be fetched, images stays null and the error node below is built
						// instead. Slots for faces that returned no image stay null.
						if(images==null)
						{
							images = new BufferedImage[total];
						}
						
						String toAppend = getScaledImageAndUvsText(image, images, i, texAttrs, geometry, texCoordChannel, texCoordGeneration, texture);
						sb.append(toAppend);
					}
				}

				// finally create the visual node
				if (images != null)
				{
					matchingNode = new VisualGroupNode(sb.toString(), depth, images);
				}
				else
				{
					StringBuilder newString = new StringBuilder();
					newString.append("0 x 0<br>");
					newString.append(sb);
					newString.append("<br><b><font color=\"red\">ERROR:null image in texture, ").append(texture.getName()).append("</font></b>");

					matchingNode = new VisualGroupNode(newString.toString(), depth);
					
				}
				
				tempVisualGroupPool.put(key, matchingNode);	
			}
			else
			{
				// or just create a new node that points to the existing node for it's own render/highlights
				// plus we need the text node for this separate branch
				matchingNode = new VisualGroupNode(matchingNode);
			}
		}
			
		return matchingNode;
	}
	

	/**
	 * getScaledImageAndUvsText, stores a scaled preview of the image with the uv bounds drawn on it
	 * and returns the describing text
	 * 
	 * @param image
	 * @param images receives the preview at index textureImageNum
	 * @param textureImageNum
	 * @param texAttrs
	 * @param geometry
	 * @param textureChannel 
	 * @param texCoordGeneration
	 * @param texture
	 * @return
	 */
	private static String getScaledImageAndUvsText(BufferedImage image, BufferedImage[] images, int 
			textureImageNum, TextureAttributes texAttrs,
			Geometry geometry, int textureChannel, TexCoordGeneration texCoordGeneration,
			Texture texture)
	{
		StringBuilder retval = new StringBuilder();
		
		if (image != null)
		{
			int w = image.getWidth();
			int h = image.getHeight();
			
			// scaled preview image for the tree
			BufferedImage preview = ImageUtilities.scaleImageWithCheckeredAlpha(image, PREVIEW_IMAGE_DIM, PREVIEW_IMAGE_DIM);
			// This graphics context draws onto the stored preview, so the rectangle drawn below
			// ends up in images[textureImageNum].
			Graphics g = preview.getGraphics();
			images[textureImageNum] = preview;
			Transform3D texTransform = null;
			
			if(texAttrs != null)
			{
				texTransform = texAttrs.getTextureTransform();
			}
			Transform3D idTransform = Transform3D.IDENTITY;
			// The transform counts as on only when it is present and differs from the identity. An
			// identity transform skips the per-coordinate transform.
			boolean texTransformOn = texTransform != null && !(texTransform.getMatrix4f().equals(idTransform.getMatrix4f()));
			
			/** grab the texture coordinates for the geometry */
            Point3f p = new Point3f();
            GeomNioFloatData texCoordsData = geometry.getTexCoordsData(textureChannel);
				
			
			float[] uvs = null;
            if (texCoordsData != null)
            	uvs = texCoordsData.getData();
			
			if (texCoordsData != null && uvs != null)
			{
				// uv bounding box
				float UMin = Float.MAX_VALUE;
				// The maxima start at -Float.MAX_VALUE, not Float.MIN_VALUE. Float.MIN_VALUE is
				// the smallest positive float and would stop a negative coordinate from ever
				// becoming the maximum. With the minima starting at Float.MAX_VALUE, the first
				// pair always sets all four bounds.
				float UMax = -Float.MAX_VALUE;
				float VMin = Float.MAX_VALUE;
				float VMax = -Float.MAX_VALUE;

				// Texture coordinates are read as (u, v) pairs, the first two floats of each
				// vertex. Each pair goes through the texture transform when that transform is on,
				// so the box shows where sampling actually lands.
				int uvStride = texCoordsData.getElemSize();
				for(int i = 0; i + 1 < uvs.length; i+=uvStride)
				{
					float u = uvs[i];
					float v = uvs[i + 1];
					p.set(u, v, 0f);
					
					if(texTransformOn)
					{
						texTransform.transform(p);
					}
				
					if (UMin > p.getX())
						UMin = p.getX();
					
					if (VMin > p.getY())
						VMin = p.getY();
						
					if (UMax < p.getX())
						UMax = p.getX();
						
					if (VMax < p.getY())
						VMax = p.getY();
				}
				
				float UScale	= (UMax - UMin);
				float VScale	= (VMax - VMin);
				
				// scale the uv bounding box to fit within the image aspect ratio
				int scaledUVWidth;
				int scaledUVHeight;
				
				// The longer image side always maps to PREVIEW_IMAGE_DIM and the cast truncates
				// the shorter one. Example: a 256 x 128 image gives wOverH 2, so the box is 96 x
				// 48. A 64 x 256 image gives 0.25, so the box is 24 x 96.
				float wOverH = (float)w/(float)h;
				if (wOverH >= 1.0f)
				{
					scaledUVWidth = PREVIEW_IMAGE_DIM;
					scaledUVHeight = (int)(scaledUVWidth / wOverH);
				}
				else
				{
					scaledUVHeight = PREVIEW_IMAGE_DIM;
					scaledUVWidth = (int)(scaledUVHeight * wOverH);
				}

				g.setColor(Color.red);
                // UV 0..1 maps onto the scaled box. Example: bounds (0.25, 0) to (0.75, 1) on a 96
                // x 48 box draw at x 24, y 0, with width (int)(48 + 0.5) - 1 = 47 and height
                // (int)(48 + 0.5) - 1 = 47. The -1 is there because drawRect covers width + 1
                // pixels.
                g.drawRect((int)((UMin) * scaledUVWidth), 
						(int)((VMin) * scaledUVHeight), 
						(int)((UScale) * scaledUVWidth + .5f) - 1, 
						(int)((VScale) * scaledUVHeight + .5f) - 1);
				
				if(textureImageNum == 0)		// only put one text block
				{
					retval.append("<br>");
					
					retval.append("uvs").append("(").append(UMin).append(",").append(VMin).append(") (")
					.append(UMax).append(",").append(VMax).append(")");
					
					retval.append("<br>");
					
					// Ranges lying wholly above 1 or below 0, or spanning less than 0.3 on either
					// axis, are only flagged in the text. The rectangle above is drawn either way.
					if (UMin > 1 || VMin > 1 ||
							UMax < 0 || VMax < 0 ||
							(UMax - UMin) < 0.3 ||
							(VMax - VMin) < 0.3)
					{
						retval.append("<font color='red'><b>possibly BAD uvs</b></font><br>");
					}
				}
			}
			else
			{
				if(textureImageNum == 0)		// only put one text block
				{
					if(texCoordGeneration != null)
					{
						retval.append("<br>");
						retval.append("auto tex coord generation: " + 
								texCoordGeneration.getGenMode() + ", " +
								texCoordGeneration.getFormat());
						retval.append("<br>");
					}
					else
					{
						retval.append("<br><font color='red'><b>null texture coords!</b></font><br>");
					}
				}
			}
			
			if(textureImageNum == 0)		// only put one text block
			{
				StringBuilder builder = new StringBuilder();
				builder.append(w).append(" x ").append(h);
				builder.append("<br>");
				builder.append(texture.getName());
				builder.append("<br>");
				
				// The size and name heading is computed last but inserted at the front, so it
				// reads first. Like the uv text it is added only for image 0, so a cube map shows
				// one heading for its six previews.
				retval.insert(0, builder);
	
			}
		}
		
		return retval.toString();
	}
	
	
	/**
	 * getBufferedImageFromTexture is a helper to dig through various levels of a Texture,
	 * extract one or more images for use in the UI.
	 * 
	 * @param texture
	 * @param textureImageNum face index for cube maps
	 * @return BufferedImage (always currently level 0 image)
	 */
	private static BufferedImage getBufferedImageFromTexture(Texture texture, int textureImageNum)
	{
        BufferedImage image = null;

        TextureImage2D textureImg2D = null;
		if (texture instanceof Texture2D)
		{
			// For 2D textures textureImageNum is ignored and image 0 is used.
			textureImg2D = ((Texture2D)texture).getImage0();
		}
		else if (texture instanceof TextureCubeMap)
		{
			// Cube faces are read from level 0, with textureImageNum as the face index. A face
			// that is not a TextureImage2D leaves textureImg2D null and yields no image.
			TextureImage textureImage = ((TextureCubeMap)texture).getImage(0, textureImageNum);
			// we currently don't support figuring out cube maps without using 2D based images
			if(textureImage instanceof TextureImage2D)
			{
				textureImg2D = (TextureImage2D)textureImage;
			}
		}
		else if (texture instanceof Texture3D)
		{
			// level 0 image, first layer
			TextureImage textureImage = texture.getImage(0);
			TextureImage3D textureImage3D = (TextureImage3D)textureImage;
			
			// For 3D textures only layer 0 of level 0 is taken, whatever textureImageNum is.
			image = textureImage3D.getBufferedImage(0);
		}
		
		// The fallback order is the image's own BufferedImage, then one rebuilt from its buffer,
		// then one loaded from the texture's file. Each is tried only if the previous one produced
		// null.
		if(textureImg2D != null)
		{
			image = textureImg2D.getBufferedImage();

			if(image == null)
			{
				image = TextureUtilities.createBufferedImageFromBuffer(textureImg2D);
			}
			if(image == null)
			{
				image = TextureUtilities.createBufferedImageFromTextureFile(texture);
			}
		}
		
		return image;
	}
	
	// returning boolean says if there were any nodes below because if there aren't, we can just delete this node
	private static boolean traverseAndAdd(DefaultMutableTreeNode parent, Node node, 
			int index, int parentActive, int depth, 
			boolean onlySelectedEntities, boolean currentFiltering)
	{
		// whether anything visible was added below this node
		boolean childVisible = false;
		
		// while filtering, groups are only processed if they belong to no entity or a selected one
		if (node instanceof GroupNode)
		{
			DefaultMutableTreeNode groupNode;
			
			GroupNode group = (GroupNode) node;
			
			boolean currentlyFiltering = currentFiltering;
			boolean keepProcessing = true;
			// While filtering, a group passes only when it belongs to no entity or to a selected
			// one. Reaching a selected entity turns filtering off for its whole subtree, so
			// everything beneath it is shown. A group with no entity keeps filtering on for its
			// children.
			if (onlySelectedEntities && currentlyFiltering)
			{
				keepProcessing = false;
				Paintable entGroup = Utility3D.getEntityFromNode(group);
				if (entGroup == null || entGroup.isSelected())
				{
					keepProcessing = true;
					if (entGroup != null)
						currentlyFiltering = false;
					
				}
			}
			if (keepProcessing)
			{
				int[] outputActiveIndex = new int[1];
				// every group is a parent to something, make one with all the text related to a GroupNode
				groupNode = createVisualGroupParent(group, depth, parentActive, index, outputActiveIndex);

				ArrayList<Node> children = new ArrayList<Node>();
				group.getChildren(children);
				int j = 0;					// start index for children
				// j advances with i, so each child receives its position in the child list. A
				// Switch's active index is compared against that position.
				for (int i = 0; i < children.size(); j++, i++)
				{
					node = children.get(i);
					if (traverseAndAdd(groupNode, node, j, outputActiveIndex[0], depth + 1, onlySelectedEntities, currentlyFiltering))
						childVisible = true;
				}
				
				// With filtering requested, a group is attached only when some shape was shown
				// beneath it, so branches without selected content drop out. Without filtering,
				// every processed group is attached.
				if (!onlySelectedEntities || (onlySelectedEntities && childVisible))
				{
					parent.add(groupNode);
				}
			}
		}
		else if (node instanceof Shape3D)
		{
			boolean keepProcessing = true;
			// A shape met while still filtering has no selected entity above it, so it is dropped
			// and childVisible stays false.
			if (onlySelectedEntities && currentFiltering)
			{
				keepProcessing = false;
			}

			if (keepProcessing)
			{
				childVisible = true;
				Shape3D shape3D = (Shape3D)node;
				
				// the shape node gets the geometry, appearance, texture and shader nodes as children
				DefaultMutableTreeNode shapeNode;
				shapeNode = createVisualGroupNodeForShape(shape3D, depth, parentActive, index);
				
				
				parent.add(shapeNode);

				Geometry geometry = shape3D.getGeometry();
				
				// Geometry nodes hang directly under the shape node, ahead of the appearance node.
				createVisualGroupNodesForGeometry(shape3D, shapeNode, geometry, depth);
				
				Appearance appearance = shape3D.getAppearance();
				if (appearance != null)
				{
					VisualGroupNode appearanceVisual = createVisualGroupNodeForAppearance(appearance, depth);
					shapeNode.add(appearanceVisual);
					DefaultMutableTreeNode appearanceNode = appearanceVisual;
					
					// one node per texture unit
					TextureUnit[] texture3DArray = appearance.getTextureUnits();
					if (texture3DArray != null)
					{		
						for (int i = 0; i < texture3DArray.length; i++)
						{
							// The array index is also the texture coordinate channel read from the
							// geometry and the channel number shown in the label.
							VisualGroupNode texNode = createVisualGroupNodeForTexture(texture3DArray[i], i, geometry, depth);

							if(texNode != null)
							{
								appearanceNode.add(texNode);
							}
							
						}
					}
					
					// fetch and set if it exists
					if (appearance.getShaderProgramContext() != null)
					{
						// Only GLSL contexts are described. Any other shader context adds no node.
						if (appearance.getShaderProgramContext() instanceof GLSLContext)
						{
							VisualGroupNode contextNode =  createVisualGroupNodeForContext(appearance.getShaderProgramContext(), depth);
							if (contextNode != null)
							{
								appearanceNode.add(contextNode);
							}
						}
					}
				}
			}
		}
		return childVisible;
	}
	
	
	// helper for make indentation easy
	private static String buildSpaceString(int depth)
	{
		StringBuilder buffer = new StringBuilder("");
		// Each level adds "-   ", so depth 2 gives "-   -   ".
		for (int i = 0; i < depth; i++)
			buffer.append("-   ");
		
		return buffer.toString();
	}


	private static String tableOpenString()
	{
		// The table width is fixed at 900 pixels, 100 less than the frame width.
		return "<table width='" + 900 + "' border='0' cellspacing='2' cellpadding='1'>\n";
	}
	private static String tableCloseString()
	{
		return "</table>\n";
	}
	private static String tableRowOpenString()
	{
		return "<tr>\n";
	}
	private static String tableRowCloseString()
	{
		return "</tr>\n";
	}
	private static String tableDataString(String data, int colspan)
	{
		// colspan is written only when it is above 1. tableDataString("x", 1) gives "<td>x</td>"
		// and tableDataString("x", 3) gives "<td colspan='3'>x</td>".
		return "<td" + (colspan > 1? " colspan='" + colspan + "'":"") + ">" + data + "</td>";
	}
}
