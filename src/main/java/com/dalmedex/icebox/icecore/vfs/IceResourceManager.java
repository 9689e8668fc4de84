/*
 * Resolves legacy file-system paths through one lazily built virtual resource manager, falling
 * back to plain java.io.File wrappers when a lookup fails. The first call to instance() builds the
 * manager and registers local providers for the working directory, the ICE root, the catalog root
 * and several fixed folder mounts. Every lookup first normalises the path with convertLegacyPath
 * so Windows or relative paths match the slash-prefixed mount keys. The manager is held in one
 * static field shared by all callers.
 */
package com.dalmedex.icebox.icecore.vfs;

import com.dalmedex.vfs.ResourceManager;
import com.dalmedex.vfs.exceptions.ResourceNotFoundException;
import com.dalmedex.vfs.exceptions.ResourceRetrievalException;
import com.dalmedex.vfs.file.VirtualDirectory;
import com.dalmedex.vfs.file.VirtualFile;
import com.dalmedex.vfs.handlers.CombinedVFSResourceProviderDuplicateHandler;
import com.dalmedex.vfs.providers.LocalFileResourceProvider;
import com.dalmedex.vfs.util.VFSUtilities;

import java.io.File;
import java.net.URISyntaxException;

import net.lanmerex.icebox.IceBoxApp;

import org.apache.log4j.Logger;

public class IceResourceManager {
	/**
	 * Stays null until the first instance() call, which builds and registers it; later calls reuse
	 * it.
	 */
	private static ResourceManager internalResourceManager = null;
	private static Logger logger = Logger.getLogger(IceResourceManager.class);

	public static ResourceManager instance() {
		if (internalResourceManager == null) {
			// Providers are registered right after construction, so any caller of instance() sees
			// the full set of mounts.
			internalResourceManager = new ResourceManager(new CombinedVFSResourceProviderDuplicateHandler());
			registerIceCoreProviders(internalResourceManager);
		}
		return internalResourceManager;
	}

	private static void registerIceCoreProviders(ResourceManager resourceManager) {
		logger.info("Registering ICE file Providers");

		// An empty path resolved absolutely gives the process working directory.
		File rootDirectory = new File("").getAbsoluteFile();
		File iceBoxDirectory = new File(IceBoxApp.ICE_ROOT).getAbsoluteFile();
		File catalogDirectory = new File(IceBoxApp.CATALOG_ROOT).getAbsoluteFile();

		LocalFileResourceProvider roorProvider = new LocalFileResourceProvider(rootDirectory);
		LocalFileResourceProvider iceBoxProvider = new LocalFileResourceProvider(iceBoxDirectory);
		LocalFileResourceProvider catalogBuildProvider = new LocalFileResourceProvider(catalogDirectory);

		// The working directory is mounted both at "/" and at its own normalised absolute path, so
		// relative and absolute legacy paths into it both resolve; for example C:\work becomes the
		// key "/C:/work/".
		resourceManager.addProvider("/", roorProvider);
		resourceManager.addProvider(convertLegacyPath(rootDirectory.getAbsolutePath()) + "/", roorProvider);
		resourceManager.addProvider(convertLegacyPath(IceBoxApp.ICE_ROOT) + "/", iceBoxProvider);
		resourceManager.addProvider(convertLegacyPath(IceBoxApp.CATALOG_ROOT) + "/", catalogBuildProvider);

		// The four folder mounts below resolve their folder names against the working directory,
		// not against the ICE root.
		registerProvider(resourceManager, IceResourceConstants.RESOURCES_MOUNT, IceResourceConstants.RESOURCES_FOLDER_NAME, "ICE resources");
		registerProvider(resourceManager, IceResourceConstants.PROPERTY_FILES_MOUNT, IceResourceConstants.PROPERTY_FILES_FOLDER_NAME, "ICE Property_Files");
		registerProvider(resourceManager, IceResourceConstants.STYLES_MOUNT, IceResourceConstants.STYLES_FOLDER_NAME, "ICE styles");
		registerProvider(resourceManager, IceResourceConstants.WORLD_MOUNT, IceResourceConstants.WORLD_FOLDER_NAME, "ICE World");

		logger.info("Finished registering ICE file providers");
	}

	private static void registerProvider(ResourceManager resourceManager, String mountPoint, String folderName, String description) {
		File dir = new File(folderName).getAbsoluteFile();
		resourceManager.addProvider(mountPoint, new LocalFileResourceProvider(dir));
	}

	/**
	 * Never throws on a failed lookup: a missing or unreadable resource yields a
	 * LegacyVirtualDirectory over the raw, unconverted path, whose exists() reports whether it is
	 * really there.
	 */
	public static VirtualDirectory getDirectory(String legacyPath) {
		try {
			return instance().getDirectory(convertLegacyPath(legacyPath));
		} catch (ResourceNotFoundException | ResourceRetrievalException e) {
			return new LegacyVirtualDirectory(new File(legacyPath));
		}
	}

	public static VirtualFile getFile(String legacyPath) {
		try {
			// Files are looked up with the trailing slash stripped, unlike directories, which keep
			// it.
			return instance().getFile(convertLegacyPath(legacyPath, true));
		} catch (ResourceNotFoundException | ResourceRetrievalException e) {
			return new LegacyVirtualFile(new File(legacyPath));
		}
	}
	
	/**
	 * Unlike getDirectory, this variant lets lookup failures reach the caller instead of wrapping
	 * the raw path.
	 */
	public static VirtualDirectory getDirectoryResource(String legacyPath) throws ResourceNotFoundException, ResourceRetrievalException {
		return instance().getDirectory(convertLegacyPath(legacyPath));
	}
	
	public static VirtualFile getFileResource(String legacyPath) throws ResourceNotFoundException, ResourceRetrievalException {
		return instance().getFile(convertLegacyPath(legacyPath, true));
	}

	public static String convertLegacyPath(String path) {
		return convertLegacyPath(path, false);
	}

	/**
	 * Example with removeTrailingSlash true: "res\img\" gets a leading slash, giving "/res\img\",
	 * then becomes "/res/img/" and finally "/res/img". A lone "/" is kept because the length must
	 * exceed one before the slash is stripped.
	 */
	public static String convertLegacyPath(String path, boolean removeTrailingSlash) {
		if (!path.startsWith("/")) path = "/" + path;
		String newPath = path.replace("\\", "/");
		if (removeTrailingSlash && newPath.length() > 1) if (newPath.endsWith("/")) newPath = newPath.substring(0, newPath.length() - 1);
		return newPath;
	}

	/**
	 * Returns the folder that contains the class's code source, such as a jar or class directory.
	 * If the location URL is not a valid URI, its raw path string is used instead.
	 */
	public static File getExplodedPluginCompiledPath(Class<?> someClass) {
		File f;
		try {
			f = new File(someClass.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (URISyntaxException e) {
			f = new File(someClass.getProtectionDomain().getCodeSource().getLocation().getPath());
		}
		return f.getParentFile();		
	}
	
	public static File convertVirtualFileToLegacy(VirtualFile file) {
		// Legacy wrappers already hold a File, so it is returned directly; every other kind is
		// converted by the library utility.
		if (file instanceof LegacyVirtualFile)
			return ((LegacyVirtualFile)file).getFile();
		
		return VFSUtilities.convertVirtualFileToLegacy(file);
	}
}
