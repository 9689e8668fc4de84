package net.lanmerex.icebox.log.reporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingWorker;

/**
 * Utility class to zip a list of files
 *
 */
public final class ZipUtil extends SwingWorker<Void, Void>
{

   /**
    * The files
    */
   private List<File> files;
   /**
    * The OutputStream
    */
   private OutputStream outputStream;
   /**
    * The ZipOutputStream
    */
   private ZipOutputStream zipOutputStream;
   /**
    * Current uploaded bytes
    */
   private long currentUploadedBytes = 0;
   /**
    * Total size of the files to zip
    */
   private long totalSize = 0;
   /**
    * Names of the entries written so far
    */
   private final Set<String> entryNames = new HashSet<String>();
   /**
    * 1KB
    */
   public static final int KILO_BITS = 1024;

   /**
    * @return List of files
    */
   public List<File> getFiles()
   {
      return files;
   }

   /**
    * set List of files
    * 
    * @param _files
    *           List of files
    */
   public void setFiles(final List<File> _files)
   {
      this.files = _files;
   }

   /**
    * @return OutputStream
    */
   public OutputStream getOutputStream()
   {
      return outputStream;
   }

   /**
    * set the OutputStream
    * 
    * @param _outputStream
    *           OutputStream
    */
   public void setOutputStream(final OutputStream _outputStream)
   {
      this.outputStream = _outputStream;
   }

   /**
    * @return total size of the files to zip
    */
   public long getTotalSize()
   {
      // Computed once and then cached. Since 0 marks "not computed", a list whose files are all
      // empty is summed again on every call.
      if (totalSize == 0)
      {
         for (final File file : files)
         {
            totalSize += file.length();
         }
      }
      return totalSize;
   }

   /**
    * @return current progress in percent
    */
   public int getCurrentProgress()
   {
      final long _totalSize = getTotalSize();
      // Integer percent, e.g. 1000 of 1024 bytes gives 100000 / 1024 = 97. A total of 0 makes this
      // division throw ArithmeticException.
      int _currentUpload = (int) (100 * currentUploadedBytes / _totalSize);
      // 100 means finished to listeners, so it is reported only once every byte is counted.
      if (_currentUpload == 100 && currentUploadedBytes < _totalSize)
      {
         _currentUpload = 99;
      }
      // Files can grow after the total is cached. setProgress rejects values above 100 with
      // IllegalArgumentException.
      if (_currentUpload > 100)
      {
         _currentUpload = 100;
      }

      return _currentUpload;
   }

   /**
    * Create the zip file
    * 
    * @throws IOException
    */
   public void zip() throws IOException
   {
      zipOutputStream = new ZipOutputStream(outputStream);

      for (int i = 0; i < files.size(); i++)
      {
         final File _file = files.get(i);
         // Unreadable files are skipped but still count in the total, so progress can stay below
         // 100 until the final call.
         if (_file.canRead())
         {
            zip(_file);
         }
      }

      // Forces completion, which is what closes the progress dialog, even when skipped files kept
      // the ratio lower.
      setProgress(100);

      zipOutputStream.close();
      outputStream.close();
   }

   /**
    * Zip single file
    * 
    * @param files
    *           zipped file
    * @throws FileNotFoundException
    * @throws IOException
    */
   private void zip(final File files) throws FileNotFoundException, IOException
   {
      final byte[] buffer = new byte[KILO_BITS];
      zip(buffer, zipOutputStream, files);
      zipOutputStream.closeEntry();
   }

   /**
    * Write the zip entry
    * 
    * @param buffer
    *           byte
    * @param out
    *           OutputStream
    * @param zippedFile
    *           zipped file
    * @return int number of bytes
    * @throws FileNotFoundException
    * @throws IOException
    */
   private int zip(final byte[] buffer, final ZipOutputStream out, final File zippedFile) throws FileNotFoundException,
           IOException
   {
      int _bytes = 0;
      final FileInputStream _in = new FileInputStream(zippedFile);
      final String _fileName = zippedFile.getName();

      // Entries are named by file name; a name already in the archive (a file of the same name in
      // another directory) gets a number in front, as putNextEntry rejects a duplicate entry.
      String _entryName = _fileName;
      for (int _n = 2; !entryNames.add(_entryName); _n++)
      {
         _entryName = _n + "_" + _fileName;
      }
      final ZipEntry _entry = new ZipEntry(_entryName);
      _entry.setComment(_fileName);
      out.putNextEntry(_entry);

      final long _len = zippedFile.length();
      // Copying stops once progress reaches 100. A single read larger than the length measured
      // above also ends this entry, and that chunk is not written.
      while ((_bytes = _in.read(buffer)) > 0 && getCurrentProgress() < 100)
      {
         if (_bytes > _len)
         {
            break;
         }
         out.write(buffer, 0, _bytes);
         currentUploadedBytes += _bytes;
         setProgress(getCurrentProgress());
      }

      out.closeEntry();

      _in.close();
      // The last read count: -1 at end of file, or the size of the chunk that ended the loop.
      return _bytes;
   }

   @Override
   protected Void doInBackground() throws Exception
   {
      zip();
      return null;
   }
}
