package net.dalmedex.utils.export;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.dalmedex.common.io.FileUtilities;
import net.dalmedex.common.io.zip.Archiver;
import net.dalmedex.i3d.I3dProgressBarInterface;
import net.dalmedex.i3d.I3dWriter;
import net.dalmedex.i3d.model.I3dExportableTexture;

import org.apache.log4j.Logger;

/**
 * Writes an i3Dx file: a zip archive holding the model as NAME.i3d and its texture images in the
 * folder NAME.textures beside it, where the i3Dx reader looks for them.
 */
public final class I3dExporter
{
	private static Logger logger = Logger.getLogger(I3dExporter.class);

	private I3dExporter()
	{
	}

	/**
	 * @param host supplies the model, its textures and options.
	 * @param file the i3Dx file to write (replaced when it exists).
	 * @param forceZeroWorld when true, the geometry is indexed again from the root before it is
	 *            written, so the model is written in the root's own space.
	 * @param debugGeom when true, the textures written are logged.
	 * @param progress told of the shapes written (may be null).
	 * @param doDebugSave when true, the unpacked i3d file and textures are kept beside the i3Dx
	 *            file.
	 */
	public static void exportI3DX(I3dExporterHost host, File file, boolean forceZeroWorld, boolean debugGeom, I3dProgressBarInterface progress,
			boolean doDebugSave) throws IOException
	{
		if (forceZeroWorld)
		{
			host.reIndexI3dGeometryFromRoot();
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0)
		{
			name = name.substring(0, dot);
		}

		File folder = doDebugSave ? file.getAbsoluteFile().getParentFile() : Files.createTempDirectory("ICE_i3dx_export_").toFile();
		File i3dFile = new File(folder, name + ".i3d");
		File textureFolder = new File(folder, name + ".textures");
		try
		{
			List<I3dExportableTexture> textures = host.getTextureList() == null ? new ArrayList<I3dExportableTexture>() : host.getTextureList();
			OutputStream out = new BufferedOutputStream(new FileOutputStream(i3dFile));
			try
			{
				new I3dWriter(host.getDataHeadder()).write(out, host.getRoot(), textures, null, progress);
			}
			finally
			{
				out.close();
			}

			List<File> entries = new ArrayList<File>();
			entries.add(i3dFile);
			if (copyTextures(textures, textureFolder, debugGeom))
			{
				entries.add(textureFolder);
			}
			if (file.exists() && !file.delete())
			{
				throw new IOException("Cannot replace " + file.getAbsolutePath());
			}
			if (!Archiver.zipFilesOrFolder(entries, null, false, file.getAbsolutePath()))
			{
				throw new IOException("Cannot write " + file.getAbsolutePath());
			}
		}
		finally
		{
			if (progress != null)
			{
				progress.endStatusDisplay();
			}
			if (!doDebugSave)
			{
				FileUtilities.deleteAllFilesTree(folder);
			}
		}
	}

	/**
	 * Copies the texture images into the folder; false when there is none to copy.
	 */
	private static boolean copyTextures(List<I3dExportableTexture> textures, File textureFolder, boolean debugGeom) throws IOException
	{
		boolean any = false;
		for (I3dExportableTexture texture : textures)
		{
			File image = texture.getFile();
			if (image == null || !image.isFile())
			{
				logger.warn("Texture without image file: " + texture);
				continue;
			}
			textureFolder.mkdirs();
			File target = new File(textureFolder, image.getName());
			Files.copy(image.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			any = true;
			if (debugGeom)
			{
				logger.info("i3Dx texture " + image.getAbsolutePath());
			}
		}
		return any;
	}
}
