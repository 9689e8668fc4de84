/*
 * Unpacks a 7z data package and streams each archive entry that has a registered importer through
 * that importer, line by line. processFile takes a version from the file name using the subclass's
 * file name pattern and copies the virtual file to a temp file in the subclass's temp directory.
 * It then opens the archive, with a password if the credential handler supplies one, and for each
 * matching entry calls startImport, then process with batches of lines, then finishImport. The
 * importers map is filled by registerImporter and read both by processFile and by
 * handleFileUnavailable, which asks every registered importer to carry over its existing data
 * instead. Library errors are wrapped in DataUpdateException, and the temp file is removed in the
 * finally block.
 */
package com.dalmedex.icebox.icecore.io.data.cache.dataimport;

import com.dalmedex.icebox.icecore.io.data.cache.dataimport.importers.DataUpdateImportContext;
import com.dalmedex.icebox.icecore.io.data.cache.dataimport.importers.DataUpdateImporter;
import com.dalmedex.vfs.credentials.MissingCredentialException;
import com.dalmedex.vfs.credentials.VFSCredentialHandler;
import com.dalmedex.vfs.exceptions.ResourceNotFoundException;
import com.dalmedex.vfs.exceptions.ResourceRetrievalException;
import com.dalmedex.vfs.file.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

/**
 * 7Z file handler.
 *
 */
public abstract class DataUpdateSevenZFileHandler extends BaseDataUpdateFileHandler {

    private final static int KILOBYTE = 1024;
    /**
     * Caps the read buffer at 100 KB; a smaller entry gets a buffer of exactly its size.
     */
    private final static int MAX_BUFFER_SIZE = 100 * KILOBYTE;
    /**
     * Matches LF or CRLF, so Windows line ends leave no trailing carriage return on a line.
     */
    private final static String LINE_END_REGEX = "\\r?\\n";
    private final static String DEFAULT_ENCODING = "UTF-8";

    private final VFSCredentialHandler credentialHandler;

    /**
     * Keyed by the exact entry name inside the archive; registering the same name again replaces
     * the earlier importer.
     */
    private final Map<String, DataUpdateImporter> importers;

    private String encoding;

    /**
     * Constructor.
     * @param credentialHandler Credential handler for reading password-protected 7Z files
     * @param encoding File encoding scheme
     */
    public DataUpdateSevenZFileHandler( VFSCredentialHandler credentialHandler, String encoding ) {
        this.credentialHandler = credentialHandler;
        this.encoding = ( encoding == null ) ? DEFAULT_ENCODING : encoding;
        this.importers = new HashMap<>();
    }

    @Override
    public void processFile( VirtualFile file ) throws DataUpdateException {

        File tempFile = null;

        try {
            // parseVersion returns null when the name does not match the pattern, and that null is
            // passed on in the import context.
            String packageVersion = parseVersion( file.getName() );
            // getArchive opens the archive from a java.io.File, so the virtual file's stream is
            // copied to local disk first.
            tempFile = createTempFile( file );

            try ( SevenZFile archive = getArchive( tempFile )) {

                SevenZArchiveEntry entry;

                while (( entry = archive.getNextEntry() ) != null ) {

                    // Entries without a registered importer are skipped, and their data is never
                    // read.
                    DataUpdateImporter importer = importers.get( entry.getName() );

                    if ( importer != null ) {
                        importEntry( archive, entry, importer, packageVersion );
                    }
                }
            }
        }
        catch ( IOException e ) {
            throw new DataUpdateException( "Error reading the 7z file", e );
        }
        catch ( MissingCredentialException e ) {
            throw new DataUpdateException( "Failed to obtain the 7z password", e );
        }
        catch ( ResourceNotFoundException e ) {
            throw new DataUpdateException( "Cant find the package: " + file.getPath(), e );
        }
        catch ( ResourceRetrievalException e ) {
            throw new DataUpdateException( "Cant read the package: " + file.getPath(), e );
        }
        finally {
            cleanup( tempFile );
        }
    }

    private void importEntry( SevenZFile archive, SevenZArchiveEntry entry, DataUpdateImporter importer,
                              String packageVersion ) throws IOException, DataUpdateException {

        importer.startImport( new DataUpdateImportContext( packageVersion ));

        long bytesRemaining = entry.getSize();
        // An entry of 250,000 bytes gets a 102,400-byte buffer, and one of 3,000 bytes gets 3,000.
        // A zero-size entry skips the loop but still gets startImport and finishImport.
        int bufferSize = (int) Math.min( MAX_BUFFER_SIZE, bytesRemaining );
        byte[] buffer = new byte[bufferSize];
        String leftOver = "";
        // Malformed or unmappable bytes become replacement characters instead of throwing.
        CharsetDecoder decoder = Charset.forName( encoding ).newDecoder()
                .onMalformedInput( CodingErrorAction.REPLACE )
                .onUnmappableCharacter( CodingErrorAction.REPLACE );
        ByteBuffer byteBuffer = ByteBuffer.wrap( buffer );
        // Sized so that a full byte buffer always decodes in one call; for UTF-8 maxCharsPerByte
        // is 1.0, giving 102,400 chars.
        CharBuffer charBuffer = CharBuffer.allocate( (int) Math.ceil( bufferSize * (double) decoder.maxCharsPerByte() ));

        while ( bytesRemaining > 0 ) {

            int readBytes;

            // Reads into the free tail of the buffer, after any undecoded bytes that compact kept
            // from the previous pass.
            if (( readBytes = archive.read( buffer, byteBuffer.position(), byteBuffer.remaining() )) > 0 ) {

                byteBuffer.position( byteBuffer.position() + readBytes );
                byteBuffer.flip();
                // endOfInput is true only on the read that finishes the entry, so a multibyte
                // character split across reads stays in the byte buffer until its remaining bytes
                // arrive.
                decoder.decode( byteBuffer, charBuffer, bytesRemaining == readBytes );
                if ( bytesRemaining == readBytes ) {
                    decoder.flush( charBuffer );
                }
                // Moves undecoded bytes to the front and sets the position after them for the next
                // read.
                byteBuffer.compact();
                charBuffer.flip();

                String s = leftOver + charBuffer.toString();
                charBuffer.clear();
                // A limit of -1 keeps trailing empty strings. For example, leftOver "ab" plus
                // "c\nde" gives ["abc","de"]: "abc" is passed on and "de" is carried. A chunk
                // ending in a newline leaves "" to carry.
                String[] lines = s.split( LINE_END_REGEX, -1 );

                List<String> passLines = new ArrayList<>();
                if ( lines.length > 1 ) {
                    passLines = Arrays.stream( lines, 0, lines.length - 1 ).collect( Collectors.toList() );
                    leftOver = lines[lines.length - 1];
                }
                else {
                    passLines.add( lines[0] );
                    leftOver = "";
                }

                importer.process( passLines );
                bytesRemaining -= readBytes;
            }
        }

        // The final piece without a line end is sent on its own, but an empty remainder is not
        // sent when the file ends with a newline.
        if ( leftOver != null && !leftOver.isEmpty() ) {
            importer.process( Arrays.asList( leftOver ));
        }

        importer.finishImport();
    }

    private File createTempFile( VirtualFile file ) throws IOException, ResourceNotFoundException, ResourceRetrievalException {

        File tempFile = File.createTempFile( "package", ".7z", getTempDirectory() );
        // Removes the file at JVM exit if cleanup never deleted it.
        tempFile.deleteOnExit();

        try ( InputStream packageData = file.stream() ) {
            Files.copy( packageData, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING );
        }

        return tempFile;
    }

    private void cleanup( File tempFile ) {
        if ( tempFile != null ) {
            tempFile.delete();
        }
    }

    /**
     * Creates the archive object, reading password from the credential handler (if available).
     * @param archiveFile Archive file
     * @return SevenZFile
     * @throws IOException In case of an I/O error
     * @throws MissingCredentialException In case the password was not found
     */
    protected SevenZFile getArchive( File archiveFile ) throws IOException, MissingCredentialException {

        SevenZFile archive = null;

        if ( credentialHandler != null ) {
            // Credentials are requested with an empty map; a null password falls back to opening
            // the archive without one.
            String password = credentialHandler.getCredentials( Collections.emptyMap() ).getPassword();
            if ( password != null ) {
                archive = new SevenZFile( archiveFile, password.toCharArray() );
            }
        }

        if ( archive == null ) {
            archive = new SevenZFile( archiveFile );
        }

        return archive;
    }

    /**
     * Returns the temporary directory for storing the file being processed.
     * @return Directory
     */
    protected abstract File getTempDirectory();

    /**
     * Registers a new importer.
     * @param entryName File entry name
     * @param importer Importer
     */
    public void registerImporter( String entryName, DataUpdateImporter importer ) {
        importers.put( entryName, importer );
    }

    @Override
    public void handleFileUnavailable() throws DataUpdateException {
        // Each registered importer gets a full start, transfer and finish cycle with a null
        // package version.
        for ( DataUpdateImporter importer : importers.values() ) {
            importer.startImport( new DataUpdateImportContext( null ));
            importer.transferExistingData();
            importer.finishImport();
        }
    }

    private String parseVersion( String fileName ) {

        String version = null;
        Pattern pattern = Pattern.compile( getFileNamePattern() );
        Matcher matcher = pattern.matcher( fileName );
        if ( matcher.matches() ) {
            // Group 1 is taken as the version, so the pattern needs a capturing group; for
            // example, "data_(\\d+)\\.7z" on "data_42.7z" gives "42".
            version = matcher.group( 1 );
        }

        return version;
    }
}
