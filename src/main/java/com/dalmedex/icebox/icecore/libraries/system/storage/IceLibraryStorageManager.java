package com.dalmedex.icebox.icecore.libraries.system.storage;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.implemenation.BasicIceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.storage.async.workers.ReadLibraryItemsFromZipWorker;
import com.dalmedex.icebox.icecore.libraries.system.storage.async.workers.ReadLocalLibraryItemsWorker;
import com.dalmedex.icebox.icecore.libraries.system.storage.async.workers.RemoveLocalLibraryItemsWorker;
import com.dalmedex.icebox.icecore.libraries.system.storage.async.workers.WriteLibraryItemsToZipWorker;
import com.dalmedex.icebox.icecore.libraries.system.storage.async.workers.WriteLocalLibraryItemsWorker;
import com.dalmedex.icebox.util.async.AsyncProcess;
import com.dalmedex.icebox.util.async.SwingWorkerProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.Path;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.NullArgumentException;

/**
 * This class provides convenience functions for reading and writing ICE library items to local storage.
 */
public abstract class IceLibraryStorageManager {

    /**
     * These destination names are passed unchanged to itemsToWriteProvider, which decides which
     * items each one receives.
     */
    public static final String ICE_FILE_DESTINATION = "ICE File";
    public static final String EXPORT_FILE_DESTINATION = "Export File";

    public static final String INVALID_FILE_NAME_CHARACTERS = "[:*?\"<>|]";
    public static final String INVALID_FILE_NAME_CHARACTER_REPLACEMENT = "_";

    /**
     * This extension names item files and also filters the local directory listing, where it is
     * matched case-insensitively.
     */
    protected static final String ZIPPED_ITEM_FILE_EXTENSION = ".ili";

    private static final String ICE_LIBRARIES_DIRECTORY_NAME = "IceLibraries";
    /**
     * Ends with Path.SLASH so the escaped library ID can be appended directly.
     */
    private static final String ICE_LIBRARIES_LOCAL_APPLICATION_DATA_FOLDER = Path.ICE_BOX_LOCAL_APPLICATION_DATA_FOLDER + ICE_LIBRARIES_DIRECTORY_NAME + Path.SLASH;

    private final IceLibrary library;

    private final Function<String, List<? extends IceLibraryItemShell>> itemsToWriteProvider;

    private final String libraryZipDirectoryPath;
    private final String libraryLocalDirectoryPath;

    /**
     * Instantiates an ice library storage manager for the given library.
     * @param library The library to manage storage for.
     * @param itemsToWriteProvider Method that provides items for writing based on the destination. See {@link IceLibraryStorageManager#getLibraryItemsToWrite(String)}.
     */
    public IceLibraryStorageManager(IceLibrary library, Function<String, List<? extends IceLibraryItemShell>> itemsToWriteProvider) {

        if(library == null) {
            throw new NullArgumentException("library");
        }

        this.library = library;

        if(itemsToWriteProvider == null) {
            throw new NullArgumentException("itemsToWriteProvider");
        }

        this.itemsToWriteProvider = itemsToWriteProvider;

        // The library must be assigned before this call, because getEscapedLibraryId reads it
        // through getLibrary. A subclass overriding either method runs here, before the subclass's
        // own fields are set.
        String libraryID = getEscapedLibraryId();

        // Zip paths always use "/". The trailing slash keeps prefix matching exact: library "abc"
        // gives "IceLibraries/abc/", which does not match entries under "IceLibraries/abcd/".
        libraryZipDirectoryPath = ICE_LIBRARIES_DIRECTORY_NAME + "/" + libraryID + "/";

        // Local paths use Path.SLASH and end with it, so getItemLocalFile can append a file name
        // directly.
        libraryLocalDirectoryPath = ICE_LIBRARIES_LOCAL_APPLICATION_DATA_FOLDER + libraryID + Path.SLASH;

    }

    /**
     * Writes the item to the given file.
     * @param icELibraryItemShell The item to write to local storage.
     * @param file The file to write the item to.
     * @throws IOException If an error occurs writing the content to file storage.
     */
    public void writeItem(IceLibraryItemShell icELibraryItemShell, File file) throws IOException {

        OutputStream outputStream = null;

        try {

            // If opening the file throws, outputStream stays null and nothing is closed.
            outputStream = new FileOutputStream(file);

            writeItem(icELibraryItemShell, outputStream);

        }
        finally {

            if(outputStream != null) {

                try {
                    // Close errors are swallowed, so they never replace an exception thrown by the
                    // write itself.
                    outputStream.close();
                }
                catch (IOException ignored) {
                } //just an attempt to clean up at the end.. can't really handle any failures

            }

        }

    }

    /**
     * Writes the item to the output stream.
     * @param icELibraryItemShell The item to write to stream.
     * @param outputStream The stream to write the item to.
     * @throws IOException If an error occurs writing the content to the stream.
     */
    public void writeItem(IceLibraryItemShell icELibraryItemShell, OutputStream outputStream) throws IOException {

        // finish writes the zip trailer without closing the caller's stream, which stays open and
        // remains the caller's to close. If writeItemInternal throws, finish is never reached.
        ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);

        writeItemInternal(icELibraryItemShell, zipOutputStream);

        zipOutputStream.finish();

    }

    /**
     * Writes the items to the zip stream.
     * @param iceLibraryItems The items to write.
     * @param zipOutputStream The stream to write the items to.
     * @throws IOException If an error occurs writing the items to the stream.
     */
    public void writeItemsToZip(List<? extends IceLibraryItemShell> iceLibraryItems, ZipOutputStream zipOutputStream) throws IOException {

        // Blocks until the worker completes. Any failure surfaces as an IOException carrying this
        // message.
        runWorkerSynchronously(writeItemsToZipAsync(iceLibraryItems, zipOutputStream), "Error occurred while writing items to a zip file");

    }

    /**
     * Creates a process that can be executed to write the items to the zip stream.
     * @param iceLibraryItems The items to write.
     * @param zipOutputStream The stream to write the items to.
     * @return A process that can be executed to write the library items.
     */
    public AsyncProcess<Void> writeItemsToZipAsync(List<? extends IceLibraryItemShell> iceLibraryItems, ZipOutputStream zipOutputStream) {

        return new SwingWorkerProcess<>(new WriteLibraryItemsToZipWorker(iceLibraryItems, zipOutputStream, this));

    }

    /**
     * Saves the items to client locations where they can be loaded later per their save settings.
     * @param iceLibraryItems The items to save.
     * @throws IOException If an error occurs writing items to local storage.
     */
    public void writeLocalItems(List<IceLibraryItemShell> iceLibraryItems) throws IOException {

        runWorkerSynchronously(writeLocalItemsAsync(iceLibraryItems), "Error occurred while writing local items");

    }

    /**
     * Creates a process that can be executed to save the library items to local storage.
     * @param iceLibraryItems The items to save.
     * @return A process that can be executed to save the library items.
     */
    public AsyncProcess<Void> writeLocalItemsAsync(List<IceLibraryItemShell> iceLibraryItems) {
        return new SwingWorkerProcess<>(new WriteLocalLibraryItemsWorker(iceLibraryItems, libraryLocalDirectoryPath, this));
    }

    /**
     * Gets the list of items that should be written when the library items is written to the given destination.
     * @param destination A string identifying one of ICE_FILE_DESTINATION or EXPORT_FILE_DESTINATION
     * @return The items that can be written to the destination.
     */
    public List<? extends IceLibraryItemShell> getLibraryItemsToWrite(String destination) {
        // The destination is passed through unchecked, so handling of unknown or null values is up
        // to the provider.
        return itemsToWriteProvider.apply(destination);
    }

    /**
     * Method to do the actual item writing within the stream handler.
     * @param icELibraryItemShell The item to write.
     * @param zipOutputStream The stream to write the item to.
     * @throws IOException If an error occurs writing the content to the stream.
     */
    protected abstract void writeItemInternal(IceLibraryItemShell icELibraryItemShell, ZipOutputStream zipOutputStream) throws IOException;

    /**
     * Gets the name of the file that would store the given item on disk.
     * @param iceLibraryItemShell The item that will be written to the file.
     * @return The name of the file that would store the given item on disk.
     */
    public String getItemFileName(IceLibraryItemShell iceLibraryItemShell) {
        // For example, item ID "abc" gives "abc.ili".
        return getEscapedItemId(iceLibraryItemShell) + ZIPPED_ITEM_FILE_EXTENSION;
    }

    /**
     * Loads the ICE library item from the given file.
     * @param file The file to load into an library item.
     * @return The ICE library item.
     * @throws IOException If an error occurs reading and loading content to the library item.
     */
    public abstract IceLibraryItemShell loadItem(File file) throws IOException;

    /**
     * Extracts a zip entry to a temporary file, named after the escaped library ID, and returns it.
     * @param inputStream The input stream to extract to a temporary file.
     * @param extension The extension that the temporary file shall be created with.
     * @return File containing just the extracted entry from the zip file.
     * @throws IOException If an error occurs copying the stream to a file.
     */
    private File extractEntryToTempFile(InputStream inputStream, String extension) throws IOException {

        // Normalizes the suffix, for example "xml" becomes ".xml". Null and empty are passed on as
        // they are, and createTempFile uses ".tmp" for a null suffix.
        if(extension != null && !extension.isEmpty() && !extension.startsWith(".")) {
            extension = "." + extension;
        }

        // createTempFile needs a prefix of at least three characters, so an escaped library ID
        // shorter than two characters makes it throw IllegalArgumentException.
        File tmpFile = File.createTempFile(getEscapedLibraryId() + "_", extension);
        // The temporary file remains on disk until the JVM exits.
        tmpFile.deleteOnExit();

        // REPLACE_EXISTING is required because createTempFile has already created the empty file.
        // Without it, Files.copy throws FileAlreadyExistsException.
        Files.copy(inputStream, tmpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

        return tmpFile;

    }

    /**
     * Processes the zip entry to see if the entry represents an item in the library to load and loads it.
     * @param zipEntry The entry that should be processed.
     * @param inputStream The input stream for the entry.
     * @return An optional item shell that may have been loaded.
     * @throws IOException If an error occurs reading the entry.
     */
    public Optional<IceLibraryItemShell> loadItem(ZipEntry zipEntry, InputStream inputStream) throws IOException {

        IceLibraryItemShell iceLibraryItemShell = null;

        // Directory entries, including the library's own folder entry that isLibraryEntry accepts,
        // yield an empty Optional.
        if(!zipEntry.isDirectory()) {

            String entryExtension = FilenameUtils.getExtension(zipEntry.getName());

            // Entries without an extension are skipped. Keeping the entry's extension on the
            // temporary file lets loadItem(File) choose a format by file name, such as ".xml" for
            // legacy files.
            if(entryExtension != null && !entryExtension.isEmpty()) {

                File tmpFile = extractEntryToTempFile(inputStream, entryExtension);

                // The entry stream is read to its end here but not closed, so it stays the
                // caller's to close.
                iceLibraryItemShell = loadItem(tmpFile);

            }

        }

        // An empty Optional covers skipped entries and a null returned by loadItem(File).
        return Optional.ofNullable(iceLibraryItemShell);

    }

    /**
     * Loads items from the zip file.
     * @param zipFile The file to load items from.
     * @return A list of items loaded from the file.
     * @throws IOException If an error occurs reading the file.
     */
    public List<IceLibraryItemShell> loadItemsFromZip(ZipFile zipFile) throws IOException {
        return runWorkerSynchronously(loadItemsFromZipAsync(zipFile), "Error loading library items from zip.");
    }

    /**
     * Creates a process that can be executed to load items from a zip file.
     * @param zipFile The file to load from.
     * @return A process that can be executed to load from a zip file.
     */
    public AsyncProcess<List<IceLibraryItemShell>> loadItemsFromZipAsync(ZipFile zipFile) {
        return new SwingWorkerProcess<>(new ReadLibraryItemsFromZipWorker(zipFile, this));
    }

    /**
     * Creates a process that can be executed to load items from their local file storage locations.
     * @return A process that can be executed to load items from their local storage locations.
     */
    public AsyncProcess<List<IceLibraryItemShell>> loadLocalItemsAsync() {
        // The worker receives getLocalItemFilesToLoad as a function, so the file list reflects the
        // library's items when the worker calls it.
        return new SwingWorkerProcess<>(new ReadLocalLibraryItemsWorker(this, this::getLocalItemFilesToLoad));
    }

    /**
     * Loads items from their local file storage locations.
     * @return The items loaded from local storage.
     * @throws IOException If an error occurs reading the content from their files.
     */
    public List<IceLibraryItemShell> loadLocalItems() throws IOException {
        return runWorkerSynchronously(loadLocalItemsAsync(), "Error loading local library items.");
    }

    /**
     * Creates a process that can be executed to remove items from their local storage locations.
     * @param iceLibraryItems The items to remove.
     * @return A process that can be executed to delete items from local file storage.
     */
    public AsyncProcess<Void> removeLocalItemsAsync(List<IceLibraryItemShell> iceLibraryItems) {
        return new SwingWorkerProcess<>(new RemoveLocalLibraryItemsWorker(iceLibraryItems, this));
    }

    /**
     * Deletes data for the given item in local file storage.
     * @param iceLibraryItem The item to remove from local file storage.
     * @throws IOException If an error occurs deleting the files.
     */
    public void removeLocalItem(IceLibraryItemShell iceLibraryItem) throws IOException {
        removeLocalItems(Arrays.asList(iceLibraryItem));
    }

    /**
     * Deletes data for the given items in local file storage.
     * @param iceLibraryItems The items to remove from local file storage.
     * @throws IOException If an error occurs deleting the files.
     */
    public void removeLocalItems(List<IceLibraryItemShell> iceLibraryItems) throws IOException {
        runWorkerSynchronously(removeLocalItemsAsync(iceLibraryItems), "Error deleting local library items.");
    }

    /**
     * Gets the item ID escaped for an item file name.
     * @param iceLibraryItemShell The item to get the escaped ID for.
     * @return The item ID escaped for an item file name.
     */
    private String getEscapedItemId(IceLibraryItemShell iceLibraryItemShell) {
        return FileUtilities.replaceInvalidCharactersForFilename(iceLibraryItemShell.getItemID(), INVALID_FILE_NAME_CHARACTER_REPLACEMENT);
    }

    /**
     * Gets the library ID escaped for a file name.
     * @return The library ID escaped for a file name.
     */
    protected String getEscapedLibraryId() {
        // Reads the ID through getLibrary, so this ID drives both the zip and the local directory
        // paths.
        return FileUtilities.replaceInvalidCharactersForFilename(getLibrary().getLibraryID(), INVALID_FILE_NAME_CHARACTER_REPLACEMENT);
    }

    /**
     * Gets the library that is having data managed.
     * @return The library that is having data managed.
     */
    protected IceLibrary getLibrary() {
        return library;
    }

    /**
     * Gets the location in the zip file where items for this library should be written.
     * @return The location in the zip file where items for this library should be written.
     */
    public String getLibraryDirectoryZipPath() {
        return libraryZipDirectoryPath;
    }

    /**
     * Determines if this zip entry is an entry that represents content for this library.
     * @param zipEntry The entry to determine if it's an entry for this library.
     * @return TRUE if this zip entry is an entry that represents content for this library.
     */
    public boolean isLibraryEntry(ZipEntry zipEntry) {

        // Entry names are normalized before being compared with a prefix built with "/"
        // separators.
        String normalizedName = IceFileUtilities.normalizePath(zipEntry.getName());

        return normalizedName.startsWith(getLibraryDirectoryZipPath());

    }

    /**
     * Gets the file where the content of the item should be saved locally.
     * @param iceLibraryItemShell The item to the get the local file path of.
     * @return The file where the content of the item should be saved locally.
     */
    public File getItemLocalFile(IceLibraryItemShell iceLibraryItemShell) {

        // libraryLocalDirectoryPath already ends with Path.SLASH, so plain concatenation gives a
        // valid path.
        String fileShellPath = libraryLocalDirectoryPath + getItemFileName(iceLibraryItemShell);

        return new File(fileShellPath);

    }

    /**
     * Runs a worker process synchronously, handling errors properly.
     * @param process A process that can be run.
     * @param errorMessage The message to use for an error should one occur.
     * @param <T> The type of data that will be returned from the worker execution.
     * @return The result if any returned.
     * @throws IOException If an error occurs running the process.
     */
    private <T> T runWorkerSynchronously(AsyncProcess<T> process, String errorMessage) throws IOException {

        // The result is read only after runSynchronously has returned.
        process.runSynchronously();

        try {
            return process.getResult();
        }
        catch (InterruptedException interruptedException) {
            // Interruption reaches callers as an IOException carrying the given message.
            throw new IOException(errorMessage, interruptedException);
        }
        catch (ExecutionException executionException) {
            // Turns the execution failure's cause into an IOException carrying the same message.
            IOException ioException = AsyncProcess.extractExecutionExceptionCause(executionException, cause -> new IOException(errorMessage, cause));
            // When no exception is extracted, a plain IOException is thrown, so a failed worker
            // always surfaces to the caller.
            if(ioException == null) {
                ioException = new IOException(errorMessage);
            }
            throw ioException;
        }
    }

    /**
     * Gets the local files that should be loaded for the library.
     * @return The local files that should be loaded for the library.
     */
    protected List<File> getLocalItemFilesToLoad() {

        List<File> localFilesToLoad = new ArrayList<>();

        // Only basic items saved for all sessions are collected here. Paths are lowercased so the
        // comparison below ignores case.
        List<String> savedItemPaths = getLibrary().getItems().stream()
                .filter(iceLibraryItemShell -> iceLibraryItemShell instanceof BasicIceLibraryItemShell) //only basic items can be saved to local files
                .map(iceLibraryItemShell -> (BasicIceLibraryItemShell)iceLibraryItemShell) //cast for convenience
                .filter(BasicIceLibraryItemShell::isSavedForAllSessions)
                .map(iceLibraryItemShell -> getItemLocalFile(iceLibraryItemShell).getAbsolutePath().toLowerCase())
                .collect(Collectors.toList());

        File localItemDirectory = new File(libraryLocalDirectoryPath);

        // A missing directory, or a path that is a plain file, gives an empty list rather than an
        // error.
        if(localItemDirectory.exists() && localItemDirectory.isDirectory()) {

            // Keeps ".ili" files in any case and drops files whose paths match an item already
            // saved for all sessions.
            localFilesToLoad.addAll(Arrays.asList(localItemDirectory.listFiles((dir, name) -> name.toLowerCase().endsWith(ZIPPED_ITEM_FILE_EXTENSION)))
                    .stream().filter(itemFile -> !savedItemPaths.contains(itemFile.getAbsolutePath().toLowerCase()))
                    .collect(Collectors.toList()));

        }

        return localFilesToLoad;

    }

}
