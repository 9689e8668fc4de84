package net.dalmedex.icebox.socket.server;

import event.EventObject;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Stack;
import java.util.Vector;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.IceCommandThreadRegistry;
import net.lanmerex.icelib.main.commandmodules.OpenCommand;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.socket.gui.Console;
import net.dalmedex.icebox.socket.server.utilities.Connection;
import net.dalmedex.icebox.socket.server.utilities.ObjectHandler;

import org.apache.log4j.Logger;

import sun.awt.shell.ShellFolder;

/**
 *  * @docgen class SocketServer - A class demonstrating a simple receiving server for a socket including validation and notification.
 *
 */
public class SocketServer implements ObjectHandler {
    private Logger logger = Logger.getLogger(SocketServer.class);
    public static SocketServer socketServer;
    private static Console console;

    private File currentFile;
    public Vector<File> paths;

    private SocketServer() {
        // The receiver's thread changes the plan as a command thread does, under the plan's lock.
        Solution solution = IceApp.getCurrentSolution();
        IceCommandThreadRegistry.registerThread(Thread.currentThread());
        solution.getWriteLock();
        try {
            solution.addToTree(PIMManager.getPIMManager());
        } finally {
            solution.releaseWriteLock();
        }
        console = Console.getConsole("ICEBox Receiver");
        new Thread(this::initServer).start();
    }

    public static SocketServer getSocketServer() {
        if (socketServer == null) {
            socketServer = new SocketServer();
        }

        console.setVisible(true);
        return socketServer;
    }


    /**
     * This method sets up a server socket on port 8764 and, while it stays bound, accepts connections
     * and hands each one to a new Connection.
     */
    private void initServer() {
        try {
            ServerSocket serverSocket = new ServerSocket(8764);
            console.print("Server bound to port " + serverSocket.getLocalPort());
            Socket socket;
            while (serverSocket.isBound()) {
                socket = serverSocket.accept();
                Connection c = new Connection(true, socket, this);
                c.start();
            }
        } catch (IOException e) {
            IceExceptionHandler.handleRecoverableException("Problem initializing server", e);
        }
    }

    /**
     *  This method fires when an object is received from the server connection in the Connection class. Validation then occurs with
     *  the received object to ensure that the object is of the EventObject class.
     *  Upon location of a valid file and EventObject it is added to the PIMManager and flagged with a warning message in the model.
     *  
     *  @param msg Reference to the received object.
     *  
     */
    @Override
    public void handleObject(Object msg) {
        console.print(msg.toString());
        if (msg instanceof EventObject) {
            EventObject event = (EventObject) msg;
            // Check current loaded ice file
            if (validateFile(event)) {
                // The plan is changed by a command, under the plan's lock.
                new Command(IceApp.getCurrentSolution(), true) {
                    @Override
                    protected boolean doAction() {
                        flagEntity(event);
                        return false;
                    }
                }.scheduleExecuteAndWait(null);
            } else {
                console.print("Ice file not loaded, discarding event.");
            }
        }
    }

    /**
     * Finds the entity that the event names in the PIM manager's plan and flags it, or clears its
     * flag when the event has no colour.
     */
    private void flagEntity(EventObject event) {
        // Locate entity
        EntityObject entityToFlag = PIMManager.getPIMManager().getSolution();
        Stack<EntityObject> eStack = new Stack<EntityObject>();
        eStack.push(entityToFlag);
        while (entityToFlag.getUniqueId().longValue() != event.getEntityId() && eStack.size() != 0) {
            entityToFlag = eStack.pop();
            eStack.addAll(entityToFlag.getChildrenVector());
        }

        if (entityToFlag != null && entityToFlag.getUniqueId().longValue() == event.getEntityId()) {
            console.print("Entity located");
            if (event.getColor() != null) {
                PIMManager.getPIMManager().add(event, entityToFlag);
            } else {
                PIMManager.getPIMManager().remove(entityToFlag);
            }
            PIMManager.getPIMManager().setModified(true);
            PIMManager.getPIMManager().getSolution().reSolveSolution();
            PIMManager.getPIMManager().getSolution().fireModelEvents();
        } else {
            console.print("Unable to find entity.");
        }
    }

    /**
     * This method validates whether or not a current model is loaded that corresponds to the file name sent through the EventObject,
     * offering to load it if not.
     * @param event - The received EventObject
     * @return true if the required file is loaded.
     */
    public boolean validateFile(EventObject event) {
        if ((currentFile == null) || !currentFile.getName().equalsIgnoreCase(event.getFile().getName())) {
            boolean opened = false;
            // Find .ice file
            console.print("Required Ice file not loaded.");
            int result = IceOptionPane.showConfirmDialog(null, "Event received requires a new .ice file.\nLoad " + event.getFile().getName() + "?", "Auto load " + event.getFile().getName() + " file",
                    IceOptionPane.YES_NO_OPTION);

            if (result == IceOptionPane.YES_OPTION) {
                opened = loadFile(event.getFile());
            }

            // Open .ice manually if not loaded
            if (!opened) {
                console.print("Ice was unable to locate the file " + event.getFile());
                // Prompt for .ice location
                IceFileChooser fc = new IceFileChooser();
                console.print("Please direct Ice to " + event.getFile());
                // Show the file chooser.
                int choice = fc.showOpenDialog(null);
                if (choice == IceFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    opened = loadFile(file);
                    if (opened == true) {
                        currentFile = event.getFile();
                    }
                } else {
                    return false;
                }
            }
            return opened;
        }
        return true;
    }

    /**
     * This method loads the given full path file and if the file is not detected, searches the local file structure for a file with the same name.
     * The search paths are computed only once.
     * @param fileToLoad - the File that is the original path
     * @return true if the file loaded successfully, false otherwise.
     */
    public boolean loadFile(File fileToLoad) {
        // Determine if the correct ice file in located in the supplied location.
        if (!fileToLoad.exists()) {
            // The old path wasn't valid, let's find a new one.
            if (paths == null) {
                // Collect the folders beside the default file chooser folder, plus the working directory
                paths = new Vector<File>();
                File defaultFileChooserFolder = new File(((File) ShellFolder.get("fileChooserDefaultFolder")).getAbsolutePath());
                File parentPath = defaultFileChooserFolder.getParentFile();
                File testPath;
                for (int i = 0; i < parentPath.list().length; i++) {
                    testPath = new File(parentPath.getAbsolutePath() + "/" + parentPath.list()[i]);
                    if (testPath.isDirectory()) {
                        paths.add(testPath);
                    }
                }
                paths.add(new File("./"));
            }

            // Do a quick search for the ice file in all of the different paths.
            for (File path : paths) {
                if (path.exists()) {
                    File testPath = new File(path.getAbsolutePath() + "/" + fileToLoad.getName());
                    if (testPath.exists() && (IceOptionPane.showConfirmDialog(null, testPath.getAbsolutePath() + " \nLoad this file?", "File found", IceOptionPane.YES_NO_OPTION) == IceOptionPane.YES_OPTION)) {
                        fileToLoad = testPath;
                        break;
                    }
                }
            }

        }

        // Open the ice file
        Solution.OPENING_NEW_FILE = false;
        OpenCommand com = new OpenCommand(IceBoxApp.getMainPanel(), IceBoxApp.getMainPanel().getParent(), fileToLoad, false, null, true, true, true);
        if (fileToLoad.exists() && com.scheduleExecuteAndWait(null)) {
            currentFile = fileToLoad;
            return true;
        } else {
            return false;
        }
    }



}
