/*
 * Launches an external helper executable on a background thread, passing it two named-pipe paths,
 * and then opens the first pipe for writing so callers can send data through getPipe.
 * startCommunicationLink must run first. It starts the worker thread, which sets processStarted
 * once the process is launched, and blocks the caller until that flag is set or the thread dies.
 * connectToCommunicationLink then retries opening the pipe until it succeeds, the process stops,
 * or the timeout passes. processStarted, connected and outputPipe are shared between the caller
 * and the worker thread, whose finally block clears them when the process ends.
 */
package net.dalmedex.icecore.interprocess;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IceTalk {

    /**
     * These defaults are Windows named-pipe paths, but the only constructor replaces both of them.
     */
    private String namedPipeName1 = "\\\\.\\pipe\\ICEtest";
    private String namedPipeName2 = "\\\\.\\pipe\\ICEtestB";

    private boolean processStarted = false;
    private boolean connected = false;
    private BufferedOutputStream outputPipe = null;
    private Thread processThread = null;

    public IceTalk(String namedPipeS1, String namedPipeS2) {
        namedPipeName1 = namedPipeS1;
        namedPipeName2 = namedPipeS2;
    }

    public void startCommunicationLink() {
        // Start ICEtalk.exe:
        if (!processStarted && (processThread != null && processThread.isAlive()) == false) {
            processThread = new Thread() {
                public void run() {
                    String filename;
                    File iceTalkFile;
                    try {
                        // The executable is looked up under libs\dlls relative to the working
                        // directory first, and then in the working directory itself.
                        filename = "libs\\dlls\\ICEtalk.exe";
                        iceTalkFile = new File(filename);
                        if (!iceTalkFile.exists()) {
                            filename = "ICEtalk.exe";
                            iceTalkFile = new File(filename);
                        }

                        if (iceTalkFile.exists()) {
                            // Runtime.exec(String) splits the command on whitespace, so the
                            // executable path and both pipe names must not contain spaces.
                            String cmd = filename + " " + namedPipeName1 + " " + namedPipeName2;
                            Process process = Runtime.getRuntime().exec(cmd);

                            // The flag is set as soon as exec returns and before waitFor, which
                            // releases the polling loop in startCommunicationLink while the
                            // process is still running.
                            processStarted = true;

                            process.waitFor();
                            int exitValue = process.exitValue();
                            if (exitValue != 0)
                                System.err.println("ICEbox: ICEtalk exited abnormally.");
                            else System.out.println("ICEbox: ICEtalk finished normally.");
                        } else
                            System.err.println("ICEbox: ICEtalk.exe is missing from the ICE folder.");
                    } catch (IOException e) {
                        System.err.println("ICEbox: Cannot run ICEtalk.exe: " + e.getMessage());
                    } catch (InterruptedException e) {
                        System.err.println("ICEbox: ICEtalk.exe was interrupted unexpectedly: " + e.getMessage());
                    } finally {
                        // This runs on a normal exit, a failed launch or an interrupt, so
                        // isProcessStarted turns false, the connect loop stops, and any open pipe
                        // is closed.
                        processStarted = false;

                        // Disconnect from named pipe:
                        disconnect();
                    }
                }
            };
            processThread.setName("IceTalkThread");
            processThread.start();
        } else
            System.out.println("ICEbox: Communication link process already started, skip restart.");

        // Block until ICEtalk.exe has started up and created its named pipes:
        while (!processStarted) {
            // If the worker ended without setting the flag, because the executable was missing or
            // exec threw, the flag can never be set, so the loop breaks instead of waiting
            // forever.
            if (processThread.isAlive()) {
                System.out.println("ICEbox: Waiting for creation of communication link ...");
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    System.err.println("ICEbox: Interrupted while waiting for creation of communication link ...");
                }
            } else {
                System.err.println("ICEbox: ICEtalk.exe failed to start.");

                break;
            }
        }
    }

    public void connectToCommunicationLink(long timeoutSeconds) {
        // Connect to named pipe:
        long start = System.nanoTime();
        if (!processStarted || processThread == null || processThread.isAlive() == false)
            System.out.println("ICEbox: Communication link process not started.");
        else {
            int i = 0;
            while (!connected && isProcessStarted()) {
                try {
                    // Connect to first named pipe:
                    File file = new File(namedPipeName1);
                    FileOutputStream fos = new FileOutputStream(file);
                    outputPipe = new BufferedOutputStream(fos);
                    connected = true;
                } catch (FileNotFoundException e) {
                    // At 250 ms per attempt, this message appears roughly every 25 seconds.
                    if (i % 100 == 0)
                        System.out.println("ICEbox: Trying to connect to communication link ...");

                    long end = System.nanoTime();
                    // Elapsed nanoseconds are scaled to seconds as a float. With timeoutSeconds 5,
                    // the loop gives up after about 20 failed attempts, and with a timeout of 0 it
                    // stops after the first failure.
                    if ((end - start) * 0.000000001f > timeoutSeconds) {
                        break;
                    }
                }

                // The sleep also runs after a successful open, so a successful connect returns
                // about 250 ms later.
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) { }

                i++;
            }
        }
    }

    public BufferedOutputStream getPipe() {
        return outputPipe;
    }

    /**
     * Close errors are ignored, and the pipe and flag are reset either way, so with no pipe open
     * this only clears the state.
     */
    public void disconnect() {
        if (outputPipe != null) {
            try {
                outputPipe.close();
            } catch (IOException e) { }
        }
        outputPipe = null;
        connected = false;
    }

    public boolean isProcessStarted() {
        int b = 0;
        return processStarted && processThread != null && processThread.isAlive();
    }

    public boolean isConnected() {
        int b = 0;
        // b becomes 1 for the first true condition and 10 for a second true one. It reaches 11
        // only when connected is true and outputPipe is non-null, while outputPipe alone gives 1
        // and returns false.
        b += ((connected == true) ? ((b == 0) ? 1 : 10) : 0);
        b += ((outputPipe != null) ? ((b == 0) ? 1 : 10) : 0);

        return (b == 11);
    }
}
