/*
 * When enabled, serves a GenericServer on a port and relays traffic between each client socket and
 * the CameraDevice found at the chosen slot of the GearFrame. Bytes read from a client go to
 * ProtocolParamAdapter and then out through the device's CommandSender, while device messages for
 * the matching slot are written back to each client by a per-socket listener kept in listeners.
 * passThrough only records slot and port while disabled, and setEnabled(true) applies them later.
 * Disabling or close destroys the server and detaches every listener.
 */
package com.tallarix.camera.device;

import com.tallarix.common.connection.util.GenericConnection;
import com.tallarix.common.connection.util.GenericServer;
import com.tallarix.common.util.IMustBeClosed;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.GearFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Lets an RCP connected to this server talk to the camera in a given frame slot
// instead of communicating with the frame itself.
public class RCPPassThrough implements IMustBeClosed {
    /**
     * Starts false, so passThrough calls made before enabling only store slot and port.
     */
    private boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Acts only on a change of state; enabling replays passThrough with the stored slot and port,
     * which are 0 if never set.
     */
    public void setEnabled(boolean enabled) throws IOException {
        if (enabled != isEnabled()) {
            // Must be set before passThrough, because passThrough returns early while disabled.
            this.enabled = enabled;
            if (enabled) {
                passThrough(slot, port);
            } else {
                clearCurrentDevice();
            }
        }
    }

    private int slot;
    private int port;
    private GearFrame frame;
    private GenericServer server;
    private CameraDevice currentDevice;
    /**
     * One listener per client socket; a concurrent map because it is changed by server callbacks
     * and by clearCurrentDevice.
     */
    private Map<Socket, CameraDevice.ICameraMessageListener> listeners = new ConcurrentHashMap<Socket, CameraDevice.ICameraMessageListener>();

    public RCPPassThrough(GearFrame frame) {
        this.frame = frame;
    }

    protected void clearCurrentDevice() {
        if (server != null) {
            server.destroyConnection();
            server = null;
        }

        if (currentDevice != null) {
            // Iterates over an array copy of the values, so removal from the device does not run
            // over the live map view.
            for (CameraDevice.ICameraMessageListener l : listeners.values().toArray(new CameraDevice.ICameraMessageListener[0])) {
                currentDevice.removeMessageListener(l);
            }
        }
        // Cleared even when there is no device, so stale sockets never carry over to the next
        // device.
        listeners.clear();
    }

    /**
     * Uses port 10001 by default.
     */
    public void passThrough(int slot) throws IOException {
        passThrough(slot, 10001);
    }

    public void passThrough(int slot, int port) throws IOException {
        if (!isEnabled()) {
            this.slot = slot;
            this.port = port;
            return;
        }

        // Nothing to do when the same slot and port are already served by a started server.
        if (this.slot == slot && this.port == port && server != null && server.isStarted()) {
            return;
        }

        Device d = frame.getDevices().get(slot);

        // Switching to another device destroys the server and listeners, so a fresh server is
        // built below.
        if (currentDevice != null && currentDevice != d) {
            clearCurrentDevice();
        }

        this.slot = slot;

        // A slot without a camera leaves no current device and starts no server.
        if (!(d instanceof CameraDevice)) {
            currentDevice = null;
            return;
        }
        currentDevice = (CameraDevice)d;

        if (server == null) {
            this.port = port;
            server = new GenericServer(port, new InFromRCP());
        } else if (this.port != port) {
            this.port = port;
            this.slot = slot;
            server.setPort(port);
        }
        // Also runs when the server exists on the same port but had not started.
        server.startWithRetry();
    }

    public void close() {
        clearCurrentDevice();
    }

    public class InFromRCP implements GenericConnection.ICommandProcessor {

        @Override
        public void connected(final Socket socket, final DataInputStream dis, final DataOutputStream dos) {
            // A socket reported again keeps its first listener.
            if (!listeners.containsKey(socket)) {
                CameraDevice.ICameraMessageListener cl = new CameraDevice.ICameraMessageListener() {
                    @Override
                    public void messageReceived(int slot, byte[] inBytes) {
                        // The listener writes to the dos captured for its socket, and only for
                        // messages from the current slot.
                        if (RCPPassThrough.this.slot == slot && currentDevice != null) {
                            CommandSender cs = currentDevice.getCommandSender();
                            if (cs != null) {
                                try {
                                    cs.sendBytesToWire(dos, inBytes, false);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                };
                listeners.put(socket, cl);
                // With no device at connect time the listener is stored but attached to nothing.
                if (currentDevice != null) {
                    currentDevice.addMessageListener(cl);
                }
            }
        }

        @Override
        public boolean readAndProcessCommand(Socket socket, DataInputStream dis, DataOutputStream dos) throws IOException {
            // With no device or no sender, nothing is read and true is returned.
            if (currentDevice != null) {
                CommandSender cs = currentDevice.getCommandSender();
                if (cs != null) {
                    byte[] b = cs.readBytesFromWire(dis);

                    // A null read is passed back as false.
                    if (b == null) {
                        return false;
                    }

                    // The adapter gets a copy, so changes it makes to that array never reach the
                    // bytes sent next.
                    ProtocolParamAdapter.getDefault().processIncomingMessage(currentDevice, b.clone());

                    cs.sendParamChange(new CameraParamChangeRequest(null, 0, b, false, false));
                }
            }
            return true;
        }

        @Override
        public void disconnected(Socket socket) {
            // Detaches the socket's listener so the device stops writing to a closed stream.
            CameraDevice.ICameraMessageListener l = listeners.remove(socket);
            if (l != null && currentDevice != null) {
                currentDevice.removeMessageListener(l);
            }
        }
    }

}
