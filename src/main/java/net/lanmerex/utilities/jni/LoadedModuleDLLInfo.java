/*
 * Fetches a description of the modules loaded by this process through a native call, parses it
 * into one record per module and logs them on a background thread. The text is split on ';|' into
 * key=value entries. A 'Module Name' entry starts a new record, and the entries after it fill that
 * record in. The total size is logged in MB and passed to MemoryWatcher. Sorting goes through the
 * static flag sortByBytes, which compareTo reads, so the flag must be set before each logModules
 * call.
 */
package net.lanmerex.utilities.jni;

import java.util.ArrayList;
import java.util.Arrays;

import net.dalmedex.icebox.memory.MemoryWatcher;

import org.apache.log4j.Logger;

/**
 * This class provides information about the DLL modules loaded by this process.
 * <p>
 * This class uses the JNI (Java Native Interface).
 */
public class LoadedModuleDLLInfo
{
  private static Logger logger = Logger.getLogger(LoadedModuleDLLInfo.class);
  /**
   * Read by ModuleDLLInfo.compareTo to choose the sort key. Because it is static, it governs every
   * sort in this class.
   */
  private static boolean sortByBytes = true;


  static
  {
    WindowsUtils.loadLibrary();
  }

  private LoadedModuleDLLInfo()
  {
  }

  public static native String getLoadedModuleDLLInfo();

  public static void logLoadedModuleDLLInfo(final boolean top10Only)
  {
    new Thread("Loaded Module DLL Info")
    {
      public void run()
      {
        try
        {
          logger.info("Retrieving loaded module dll info from system OS for this process.");

          String info = LoadedModuleDLLInfo.getLoadedModuleDLLInfo();
          String[] lines = info.split("\\;\\|");
          ModuleDLLInfo dllInfo = null;
          ArrayList<ModuleDLLInfo> ary = new ArrayList<>();
          for(String str : lines)
          {
            // Entries without '=' are skipped. If a value itself contains '=', only the text
            // before that second '=' is kept.
            String[] parts = str.split("=");
            if(parts.length > 1)
            {
              if(parts[0].equals("Module Name"))
              {
                dllInfo = new ModuleDLLInfo(parts[1]);
                ary.add(dllInfo);
              }
              else if(parts[0].equals("Base Address"))
              {
                dllInfo.address = Long.parseLong(parts[1]);
              }
              else if(parts[0].equals("Size of Module (bytes)"))
              {
                dllInfo.bytes = Long.parseLong(parts[1]);
              }
              else if(parts[0].equals("Module Path"))
              {
                dllInfo.path = parts[1];
              }
              else
              {
                // Any key other than the four known ones is appended to other, with its ';|'
                // separator restored.
                dllInfo.other += str + ";|";
              }
            }
          }

          // The total size in bytes of all loaded modules.
          long totalBytes = 0;
          for(ModuleDLLInfo dll : ary)
          {
            totalBytes += dll.bytes;
          }

          // Integer division drops fractions. For example, 3,500,000 bytes / 1024 = 3417, and 3417
          // / 1024 = 3 MB.
          logger.info("Total Byte usage by DLLS : " + ((totalBytes / 1024) / 1024) + " MB");

          ModuleDLLInfo[] dlls = new ModuleDLLInfo[ary.size()];
          ary.toArray(dlls);

          // Full mode logs the list by address first and then by size. Top-10 mode skips the
          // address listing.
          if(!top10Only)
          {
            logger.info("DLLS sorted by ADDRESS:");
            // The flag has to be set before sorting, because Arrays.sort reads it through
            // compareTo.
            sortByBytes = false;
            logModules(dlls, top10Only);
          }

          if(top10Only)
          {
            logger.info("Top 10 dlls in memory usage:");
          }

          logger.info("DLLS sorted by SIZE:");
          sortByBytes = true;
          logModules(dlls, top10Only);

          logger.info("Total Byte usage by DLLS : " + ((totalBytes / 1024) / 1024) + " MB");

          // Passes the total in bytes, not MB.
          MemoryWatcher.setDllMemoryUsage(totalBytes);
        }
        catch(Exception e)
        {
          // Parse failures, such as a non-numeric size or address, end the whole run here, and
          // nothing further is logged.
          logger.error("Failed to record dll information.", e);
        }
      }

      private void logModules(ModuleDLLInfo[] dlls, boolean top10Only)
      {
        int count = 0;
        // Sorts the shared array in place, so the second call re-sorts the order left by the
        // first.
        Arrays.sort(dlls);

        for(ModuleDLLInfo dll : dlls)
        {
          logger.info("Module: " + dll.name);
          logger.info("Size: " + String.format("%,d KB", (dll.bytes / 1024)));
          logger.info("At mem location: " + String.format("%,d", dll.address));
          logger.info("path: " + dll.path);

          count++;
          // The loop stops after ten entries only in top-10 mode.
          if(top10Only && count >= 10)
          {
            break;
          }
        }
      }
    }.start();
  }

  private static class ModuleDLLInfo implements Comparable<ModuleDLLInfo>
  {
    String name;
    /**
     * Starts empty so that unknown entries can be appended with +=.
     */
    String other = "";
    long bytes;
    long address;
    String path;

    ModuleDLLInfo(String name)
    {
      this.name = name;
    }

    @Override public int compareTo(ModuleDLLInfo o)
    {
      // Both orders are descending, so the larger value comes first. For example, sizes 5 and 9
      // sort as 9, 5.
      if(sortByBytes)
      {
        if(bytes < o.bytes)
        {
          return 1;
        }
        else if(bytes > o.bytes)
        {
          return -1;
        }
      }
      else
      {
        if(address < o.address)
        {
          return 1;
        }
        else if(address > o.address)
        {
          return -1;
        }

      }
      // Equal keys compare as 0. Arrays.sort on objects is stable, so such records keep their
      // parse order.
      return 0;
    }
  }

}
