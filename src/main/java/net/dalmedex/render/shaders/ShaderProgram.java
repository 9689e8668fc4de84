package net.dalmedex.render.shaders;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumMap;

import javax.media.opengl.GL;

import org.apache.log4j.Logger;

/**
 * The GLSL programs of the post-process effects. initProgram loads a program's two shader sources
 * (from the class path, else from the file system) and registers them under the program's name;
 * compiling them is the renderer's part.
 */
public class ShaderProgram
{
	private static Logger logger = Logger.getLogger(ShaderProgram.class);

	public enum ShaderProgramEnum
	{
		POST_PROCESS_DOF_LITE_BLUR
	}

	private static final EnumMap<ShaderProgramEnum, ShaderProgram> programs = new EnumMap<ShaderProgramEnum, ShaderProgram>(ShaderProgramEnum.class);

	private final String fragmentSource;
	private final String vertexSource;

	private ShaderProgram(String fragmentSource, String vertexSource)
	{
		this.fragmentSource = fragmentSource;
		this.vertexSource = vertexSource;
	}

	/**
	 * @param replace whether an already registered program of that name is replaced
	 * @return whether the program is registered afterwards
	 */
	public static synchronized boolean initProgram(GL gl, boolean replace, ShaderProgramEnum name, String fragmentPath, String vertexPath)
	{
		if (!replace && programs.containsKey(name))
		{
			return true;
		}
		try
		{
			programs.put(name, new ShaderProgram(load(fragmentPath), load(vertexPath)));
			return true;
		}
		catch (IOException e)
		{
			logger.error("Could not load shader program " + name, e);
			return false;
		}
	}

	public static synchronized ShaderProgram getProgram(ShaderProgramEnum name)
	{
		return programs.get(name);
	}

	public String getFragmentSource()
	{
		return fragmentSource;
	}

	public String getVertexSource()
	{
		return vertexSource;
	}

	private static String load(String path) throws IOException
	{
		InputStream in = ShaderProgram.class.getClassLoader().getResourceAsStream(path);
		if (in != null)
		{
			try
			{
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			finally
			{
				in.close();
			}
		}
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}
}
