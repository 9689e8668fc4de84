/*
 * Connects to neuron position data through UnigineLibrary and keeps the latest frame for each
 * avatar index, with all state held in static fields. initializeAndConnectNeuron connects and, on
 * success, starts a daemon thread that polls the library about every 5 ms. The thread stores each
 * frame in a map keyed by avatar index, and on the first frame for a new index it schedules a
 * command that adds a matching avatar entity to the current solution. stopPerceptionNeuron sets a
 * flag the thread checks on each loop, and on exit the thread disconnects and clears the map.
 */
package com.dalmedex.icebox.engine3d.neuron;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.UnigineLibrary;
import com.dalmedex.icebox.engine3d.neuron.interaction.NeuronEvents;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

public class PerceptionNeuron {

    private static final int LARGE_BUFFER = 600;

    /**
     * Holds the running polling thread, or null. A thread is launched only while this is null, and
     * the thread sets it back to null as it exits.
     */
    private static Thread thread = null;

    private static boolean connected = false;

    /**
     * Checked at the top of each polling loop. stopPerceptionNeuron sets it, and a successful
     * connect clears it before a thread is launched.
     */
    private static boolean requestStop = false;

    /**
     * A 600-float scratch buffer that the polling thread refills on each cycle. The per-avatar
     * copies always take the whole array.
     */
    private static float[] neuronData = new float[600];
    private static int neuronDataLength = 0;

    private static final String PERCEPTION_NEURON_TYPE = "PerceptionNeuron_Type";
    private static String ipAddress = "";
    static {
        // Runs at class load: it defaults ipAddress to this machine's address and registers
        // NeuronEvents. If the local host cannot be resolved, the crash handler is called.
        try {
            setIpAddress(InetAddress.getLocalHost().getHostAddress());
            NeuronEvents.register();
        } catch (final UnknownHostException e) {
            e.printStackTrace();
            IceExceptionHandler.handleCrash("Perception Neuron requires IP address.", e);
        }
    }
    private static int port = 7011;

    static void setConnected(final boolean connected) {
        PerceptionNeuron.connected = connected;
        //Update the 3D view controls for the new connection state
        ControlView3D.setPerceptionNeuronAnimatingState();
    }

    /**
     * Holds the latest frame for each avatar index. An entry is created on the first frame for its
     * index, and all entries are cleared after a successful disconnect.
     */
    private static HashMap<Integer, float[]> avatarNeuronData = new HashMap<Integer, float[]>();

    public static void stopPerceptionNeuron() {
        requestStop = true;
    }

    private static void launchPerceptionNeuronThread() {
        if (thread == null) {
            thread = new Thread("PerceptionNeuronThread") {
                @Override
                public void run() {
                    // A one-element out parameter that the library fills with the frame's avatar
                    // index. While it holds -1, the frame is not stored.
                    final int [] avatarIndex = new int[] {-1};
                    while (!requestStop) {
                        neuronDataLength = UnigineLibrary.getNeuronPositionData(neuronData, avatarIndex);
                        if (avatarIndex[0] != -1) {
                            float[] thisAvatarsData = avatarNeuronData.get(avatarIndex[0]);
                            // On the first frame for this index, allocate its buffer and schedule
                            // creation of a matching avatar entity.
                            if (thisAvatarsData == null) {
                                thisAvatarsData = new float[neuronData.length];
                                avatarNeuronData.put(avatarIndex[0], thisAvatarsData);
                                createNewAvatar(avatarIndex[0]);
                            }
                            System.arraycopy(neuronData, 0, thisAvatarsData, 0, neuronData.length);
                        }
                        try {
                            // Pauses about 5 ms between polls. An interrupt ends the loop just as
                            // a stop request does, so the disconnect below still runs.
                            Thread.sleep(5);
                        } catch (final InterruptedException e) {
                            break;
                        }
                    }
                    // The connected flag and the stored avatar data are cleared only when the
                    // disconnect reports success.
                    if (UnigineLibrary.disconnectNeuron()) {
                        setConnected(false);
                        avatarNeuronData.clear();
                    }
                    thread = null;
                }
            };
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Schedules a command that adds an entity for avatarIndex to the current solution unless one
     * with that index already exists. Nothing happens while disconnected.
     */
    protected static void createNewAvatar(final int avatarIndex) {
        if (isConnected()) {
            final Command command = new Command(IceApp.getCurrentSolution(), true) {

                @Override
                protected boolean doAction() throws CommandException {
                    //Create the new perception neuron avatar if it hasn't already been created
                    boolean foundAvatar = false;
                    // Scans the solution's PerceptionNeuronEntity children so that a repeated
                    // schedule for the same index does not add a second entity.
                    for (final Iterator<?> iterator = NodeAspectUtilities.getFilteredChildren(solution, new EntityClassFilter(
                            PerceptionNeuronEntity.class)).iterator(); iterator.hasNext();) {
                        final PerceptionNeuronEntity p = (PerceptionNeuronEntity) iterator.next();
                        if (p.getAvatarIndex() == avatarIndex) {
                            foundAvatar = true;
                            break;
                        }
                    }
                    if (!foundAvatar) {
                        final TypeObject abstractPerceptionNeuronType = Solution.typeObjectByName(PERCEPTION_NEURON_TYPE);
                        // If no type is named PERCEPTION_NEURON_TYPE, no entity is created and the
                        // command still returns true.
                        if (abstractPerceptionNeuronType != null) {
                            final PerceptionNeuronEntity neuron = (PerceptionNeuronEntity) EntityObject.createNewEntity(PERCEPTION_NEURON_TYPE,
                                    abstractPerceptionNeuronType,
                                    abstractPerceptionNeuronType.getDefaultOption());
                            solution.addToTree(neuron);
                            neuron.setAvatarIndex(avatarIndex);
                            //Update current avatar in scenegraph transmitter
                            SceneGraphTransmitter.addPerceptionNeuronEntity(neuron);
                            //Initialize the calibration dialog with the new avatar
                            PerceptionNeuronDialog.setCalibrationAvatar(avatarIndex);
                            //Resolve
                            solution.solve();
                            solution.fireModelEvents();
                        }
                    }
                    return true;
                }
            };
            // The command is handed to the console from the ICE event queue, not from the polling
            // thread that called this method.
            ICEEventQueue.scheduleEvent(new IceQueueExecutable("PerceptionNeuronCreateAction") {
                @Override
                public void executeTask() {
                    command.scheduleExecute(CommandModule.getIceConsole());
                }
            });
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    private static float[] cloneArray = null;

    /**
     * Copies the stored frame for avatarIndex into one shared array and returns it, or returns
     * null if no frame has arrived for that index. Every caller gets the same array, and the next
     * call overwrites it, so a caller must copy the data to keep it.
     */
    public static float[] getPositionData(final int avatarIndex) {
        final float[] thisAvatarsData = avatarNeuronData.get(avatarIndex);
        if (thisAvatarsData != null) {
            if (cloneArray == null) {
                cloneArray = new float[thisAvatarsData.length];
            }
            System.arraycopy(thisAvatarsData, 0, cloneArray, 0, thisAvatarsData.length);
            return cloneArray;
        }
        return null;
    }

    public enum PerceptionNeuronId {
        NEURON_HIPS_POSITION,
        NEURON_HIPS,
        NEURON_RIGHT_UP_LEG,
        NEURON_RIGHT_LEG,
        NEURON_RIGHT_FOOT,
        NEURON_LEFT_UP_LEG,
        NEURON_LEFT_LEG,
        NEURON_LEFT_FOOT,
        NEURON_SPINE,
        NEURON_SPINE_1,
        NEURON_SPINE_2,
        NEURON_SPINE_3,
        NEURON_NECK,
        NEURON_HEAD,
        NEURON_RIGHT_SHOULDER,
        NEURON_RIGHT_ARM,
        NEURON_RIGHT_FORE_ARM,
        NEURON_RIGHT_HAND,
        NEURON_RIGHT_HAND_THUMB_1,
        NEURON_RIGHT_HAND_THUMB_2,
        NEURON_RIGHT_HAND_THUMB_3,
        NEURON_RIGHT_IN_HAND_INDEX,
        NEURON_RIGHT_HAND_INDEX_1,
        NEURON_RIGHT_HAND_INDEX_2,
        NEURON_RIGHT_HAND_INDEX_3,
        NEURON_RIGHT_IN_HAND_MIDDLE,
        NEURON_RIGHT_HAND_MIDDLE_1,
        NEURON_RIGHT_HAND_MIDDLE_2,
        NEURON_RIGHT_HAND_MIDDLE_3,
        NEURON_RIGHT_IN_HAND_RING,
        NEURON_RIGHT_HAND_RING_1,
        NEURON_RIGHT_HAND_RING_2,
        NEURON_RIGHT_HAND_RING_3,
        NEURON_RIGHT_IN_HAND_PINKY,
        NEURON_RIGHT_HAND_PINKY_1,
        NEURON_RIGHT_HAND_PINKY_2,
        NEURON_RIGHT_HAND_PINKY_3,
        NEURON_LEFT_SHOULDER,
        NEURON_LEFT_ARM,
        NEURON_LEFT_FORE_ARM,
        NEURON_LEFT_HAND,
        NEURON_LEFT_HAND_THUMB_1,
        NEURON_LEFT_HAND_THUMB_2,
        NEURON_LEFT_HAND_THUMB_3,
        NEURON_LEFT_IN_HAND_INDEX,
        NEURON_LEFT_HAND_INDEX_1,
        NEURON_LEFT_HAND_INDEX_2,
        NEURON_LEFT_HAND_INDEX_3,
        NEURON_LEFT_IN_HAND_MIDDLE,
        NEURON_LEFT_HAND_MIDDLE_1,
        NEURON_LEFT_HAND_MIDDLE_2,
        NEURON_LEFT_HAND_MIDDLE_3,
        NEURON_LEFT_IN_HAND_RING,
        NEURON_LEFT_HAND_RING_1,
        NEURON_LEFT_HAND_RING_2,
        NEURON_LEFT_HAND_RING_3,
        NEURON_LEFT_IN_HAND_PINKY,
        NEURON_LEFT_HAND_PINKY_1,
        NEURON_LEFT_HAND_PINKY_2,
        NEURON_LEFT_HAND_PINKY_3
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    public static void setIpAddress(final String ipAddress) {
        PerceptionNeuron.ipAddress = ipAddress;
    }

    public static int getPort() {
        return port;
    }

    public static void setPort(final int port) {
        PerceptionNeuron.port = port;
    }

    /**
     * Connects through the library and publishes the result via setConnected. Only on success is
     * the stop flag cleared and the polling thread launched. A thread that is still running is
     * left as it is.
     */
    public static void initializeAndConnectNeuron(final String ipAddress, final int port) {
        setConnected(UnigineLibrary.initializeAndConnectNeuron(ipAddress, port));
         if (isConnected()) {
             requestStop = false;
             launchPerceptionNeuronThread();
         }
    }
}
