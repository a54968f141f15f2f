/*
 * Sends camera parameter requests as ASCII-hex frames over a GenericConnection and decodes frames
 * arriving on it. Requests pass through a coalescing ParamChangeQueue; sendParamChange schedules a
 * drain task on the sender thread, which takes each request and writes it with sendBytesToWire. A
 * frame that needs acknowledgment holds ackLock and waits on it for up to one second, and
 * readAndProcessCommand notifies that lock whenever it decodes any frame. connected() stores the
 * output stream, drops queued requests and queues the full inquiry sequence, whose last entry
 * flags the device initialized. Once close() sets closed, sending, reading and new connections
 * stop.
 */
package com.tallarix.camera.device;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.util.GenericConnection;
import com.tallarix.common.connection.util.QueueThread;
import com.tallarix.common.util.IMustBeClosed;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

public class CommandSender implements GenericConnection.ICommandProcessor, IMustBeClosed {

    private CameraDevice cameraDevice;

    private GenericConnection connection;

    /**
     * Runs the drain task; the same object is the lock that guards inProgress and the hand-off
     * between sendParamChange and the draining loop.
     */
    private QueueThread sender = new QueueThread("Camera Sender", 1, true, 60000);

    /**
     * True from the moment a drain task is scheduled until it finds the queue empty or the
     * connection stops; applyIPParameters polls it to wait for queued frames.
     */
    private volatile boolean inProgress = false;

    private volatile boolean closed = false;

    private Socket socket;

    private DataOutputStream dos;

    private long lastTxTime;

    /**
     * Set by connected() and cleared by disconnected() and close(); heartbeat queues nothing while
     * it is false.
     */
    private boolean connected = false;

    private ParamChangeQueue pcq = new ParamChangeQueue();

    /**
     * Serializes whole frame writes across callers and is the monitor a writer waits on for an
     * acknowledgment.
     */
    private Object ackLock = new Object();

    /**
     * Registering as processor routes the connection's connected, read and disconnected callbacks
     * to this object.
     */
    public CommandSender(CameraDevice device, GenericConnection connection) {
        this.cameraDevice = device;
        this.connection = connection;
        connection.setProcessor(this);
    }

    /**
     * Sums the length and each byte taken as unsigned, then complements the total and keeps 16
     * bits. Example: length 2 with bytes 0x1B, 0x09 gives 2 + 27 + 9 = 38, so the result is
     * 0xFFD9.
     */
    private short getChecksum(int length, byte[] dataBytes) {
        int chksm = length;
        for (byte b : dataBytes) {
            chksm += b & 255;
        }
        return (short) (~chksm);
    }

    /**
     * The request is queued under the sender lock. A new drain task is scheduled when the sender
     * thread is not working or no drain is flagged; otherwise the running drain picks the request
     * up.
     */
    public void sendParamChange(CameraParamChangeRequest req) {
        if (closed) {
            return;
        }
        synchronized (sender) {
            pcq.put(req);
            if ((!sender.isWorking()) || (!inProgress)) {
                inProgress = true;
                sender.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Stopping the connection, closing or a failed write leaves the
                            // remaining entries in pcq. connected() clears them on the next
                            // connection.
                            while ((connection.isStarted()) && (!closed)) {
                                // A 600 ms timeout with nothing queued ends the loop. inProgress
                                // is then cleared under the sender lock so the next
                                // sendParamChange starts a new drain; a request queued just
                                // before the lock is taken keeps the loop going.
                                CameraParamChangeRequest req = pcq.get(600);
                                if (req == null) {
                                    synchronized (sender) {
                                        if (pcq.size() == 0) {
                                            inProgress = false;
                                            return;
                                        }
                                    }
                                    continue;
                                }
                                ObjectID oid;
                                // The marker queued last by refreshAll is never written to the
                                // wire; reaching it only flags the device as initialized.
                                if (((oid = req.getOid()) != null) && (oid.toString().equals("markDeviceInit"))) {
                                    cameraDevice.setDeviceInitialized(true);
                                } else {
                                    sendMessage(req);
                                }
                            }
                            synchronized (sender) {
                                inProgress = false;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * The length field is one byte, hence the 255 limit. A payload of n bytes yields 8 + 2n frame
     * bytes; {0x1B, 0x09} becomes STX "021B09D9FF" ETX, twelve bytes, with checksum 0xFFD9 sent as
     * D9 then FF.
     */
    public void sendBytesToWire(OutputStream dos, byte[] bytes, boolean ackRequired) throws IOException {
        if (closed) {
            throw new IOException("Closed");
        }
        if (bytes.length > 255) {
            throw new IOException("Message too long for protocol");
        }
        // Holding ackLock from write through wait keeps frames from different callers from
        // interleaving; wait releases the lock so the reading thread can notify it.
        synchronized (ackLock) {
            try {
                // STX, hex length, hex payload, hex checksum (low byte first), ETX
                byte[] outBytes = new byte[8 + (bytes.length) * 2];
                int offset = 0;
                outBytes[offset++] = 2;
                byte[] oneByte = byteToString((byte) bytes.length);
                outBytes[offset++] = oneByte[0];
                outBytes[offset++] = oneByte[1];
                for (byte b : bytes) {
                    oneByte = byteToString(b);
                    outBytes[offset++] = oneByte[0];
                    outBytes[offset++] = oneByte[1];
                }
                short chksm = getChecksum(bytes.length, bytes);
                oneByte = byteToString((byte) (chksm & 255));
                outBytes[offset++] = oneByte[0];
                outBytes[offset++] = oneByte[1];
                oneByte = byteToString((byte) ((chksm >> 8) & 255));
                outBytes[offset++] = oneByte[0];
                outBytes[offset++] = oneByte[1];
                outBytes[offset++] = 3;
                dos.write(outBytes);
                dos.flush();

                if (ackRequired) {
                    // Returns on the next decoded frame, on close(), or after 1000 ms; the caller
                    // carries on in every case, and an interrupt is swallowed.
                    ackLock.wait(1000);
                }
            } catch (InterruptedException e) {

            }
        }
    }

    /**
     * lastTxTime is stamped before the write, so heartbeat counts idle time from the last
     * attempted send.
     */
    private void sendMessage(CameraParamChangeRequest req) throws IOException {
        // Before the first connection there is no stream; connected() drops such requests too.
        if (closed || dos == null) {
            return;
        }
        byte[] bytes = req.getMessageBytes();
        boolean ack = req.isAckRequired();
        lastTxTime = System.currentTimeMillis();
        sendBytesToWire(dos, bytes, ack);
    }

    /**
     * Returns two uppercase hex ASCII digits for the unsigned value, padded with a leading zero:
     * 10 gives "0A", -1 gives "FF".
     */
    public static byte[] byteToString(byte b) {
        int val = b & 0xFF;
        if (val < 0x10) {
            return ("0" + Integer.toHexString(val).toUpperCase()).getBytes();
        } else {
            return Integer.toHexString(val).toUpperCase().getBytes();
        }
    }

    public void applyIPParameters() {
        ConnectionSettings cameraSettings = cameraDevice.getConnectionSettings();

        int ipAddress = ((Number) cameraDevice.getParam(OIDUtils.getFrom("params.ethernet.ip")).getValue(0)).intValue();
        int subnet = ((Number) cameraDevice.getParam(OIDUtils.getFrom("params.ethernet.subnet")).getValue(0)).intValue();
        int gateway = ((Number) cameraDevice.getParam(OIDUtils.getFrom("params.ethernet.gateway")).getValue(0)).intValue();

        byte cmdType = (byte) 0xE8;

        byte[] sendBytes = new byte[] { cmdType, ProtocolParamAdapter.BYTE_ETHERNET_IP, (byte) (0xFF & (ipAddress >> 24)),
            (byte) (0xFF & (ipAddress >> 16)), (byte) (0xFF & (ipAddress >> 8)), (byte) (0xFF & (ipAddress)) };
        sendParamChange(new CameraParamChangeRequest(OIDUtils.getFrom("params.ethernet.ip"), 0, sendBytes, false, true));

        sendBytes = new byte[] { cmdType, ProtocolParamAdapter.BYTE_ETHERNET_SUBNET, (byte) (0xFF & (subnet >> 24)),
            (byte) (0xFF & (subnet >> 16)), (byte) (0xFF & (subnet >> 8)), (byte) (0xFF & (subnet)) };
        sendParamChange(new CameraParamChangeRequest(OIDUtils.getFrom("params.ethernet.subnet"), 0, sendBytes, false, true));

        sendBytes = new byte[] { cmdType, ProtocolParamAdapter.BYTE_ETHERNET_GATEWAY, (byte) (0xFF & (gateway >> 24)),
            (byte) (0xFF & (gateway >> 16)), (byte) (0xFF & (gateway >> 8)), (byte) (0xFF & (gateway)) };

        sendParamChange(new CameraParamChangeRequest(OIDUtils.getFrom("params.ethernet.gateway"), 0, sendBytes, false, true));

        sendBytes = new byte[] { cmdType, ProtocolParamAdapter.BYTE_ETHERNET_APPLY, 0, 0, 0, 0 };

        sendParamChange(new CameraParamChangeRequest(OIDUtils.getFrom("params.ethernet.apply"), 0, sendBytes, false, true));

        // The saved address is part of cameraSettings, which connect receives, so the new
        // connection targets the address just sent.
        cameraSettings.setPersistentSetting("address", Integer.toString(0xFF & (ipAddress >> 24)) + "." + Integer.toString(0xFF & (ipAddress >> 16))
                + "." + Integer.toString(0xFF & (ipAddress >> 8)) + "." + Integer.toString(0xFF & (ipAddress)));

        // connect closes this sender, so the frames queued above are let out first (at most 2 s).
        long deadline = System.currentTimeMillis() + 2000;
        while (inProgress && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        cameraDevice.connect(cameraSettings);
    }

    /**
     * Queues one 0xEB frame per BYTES_E8 entry with four 0xFF data bytes; the OID carries the
     * unsigned value, such as "INIT_E8_138" for 0x8A, so the entries stay distinct in the queue.
     */
    public void refreshIPParameters() {
        for (byte b : ProtocolParamAdapter.BYTES_E8) {
            sendParamChange(new CameraParamChangeRequest(OIDUtils.getFrom("INIT_E8_" + (0xFF & b)), 0, new byte[] { (byte) 0xEB, b, (byte) 0xff,
                (byte) 0xff, (byte) 0xff, (byte) 0xff }, true, false));
        }
    }

    /**
     * Queues, in this order, the two 0x08 frames when demandControl is set, the EB frames, 0x1B
     * 0x09, then the 0x13, 0x33, 0x57 and 0x23 groups, then the marker. Each OID within one call
     * differs, so ParamChangeQueue.put merges none of them with each other.
     */
    public void refreshAll(boolean demandControl) {
        if (demandControl) {
            sendParamChange(new CameraParamChangeRequest(OIDUtils.getFrom("INIT_REMOTE_CONTROL"), 0, new byte[] { 0x08, (byte) 0, (byte) 0xff }, true, true));

            sendParamChange(new CameraParamChangeRequest(OIDUtils.getFrom("INIT_REMOTE_IRIS"), 0,
                    new byte[] { 0x08, 0x02, (byte) 0 }, true, true));
        }

        refreshIPParameters();

        sendParamChange(new CameraParamChangeRequest(OIDUtils.getFrom("INIT_1B_09"), 0, new byte[] { 0x1B, 0x09 }, true, true));

        byte[] BYTES_13 = new byte[] { 0x00, 0x01, 0x02, 0x0E, 0x13, 0x22 };

        for (byte b : BYTES_13) {
            sendParamChange(new CameraParamChangeRequest(OIDUtils.getFrom("INIT_13_" + (0xFF & b)), 0, new byte[] {
                0x13, b }, true, true));
        }

        for (byte b : ProtocolParamAdapter.BYTES_30) {
            sendParamChange(new CameraParamChangeRequest(OIDUtils.getFrom("INIT_33_" + (0xFF & b)), 0, new byte[] {
                0x33, b }, true, true));
        }

        for (byte b : ProtocolParamAdapter.BYTES_54) {
            sendParamChange(new CameraParamChangeRequest(OIDUtils.getFrom("INIT_54_" + (0xFF & b)), 0, new byte[] {
                0x57, b }, true, true));
        }

        // BYTES_20 may contain duplicates; inquire each only once
        Set<Byte> checked = new HashSet<Byte>();
        for (byte b : ProtocolParamAdapter.BYTES_20) {
            if (checked.add(b)) {
                sendParamChange(new CameraParamChangeRequest(OIDUtils.getFrom("INIT_23_" + (0xFF & b)), 0, new byte[] {
                    0x23, b }, true, true));
            }
        }

        // The empty payload is never framed; the drain loop handles this OID itself.
        sendParamChange(new CameraParamChangeRequest(OIDUtils.getFrom("markDeviceInit"), 0, new byte[] {}, false, false));
    }

    /**
     * Ignored once the connection is stopped or this sender closed. Clearing the queue first drops
     * requests left from an earlier connection before the fresh inquiry sequence is queued.
     */
    @Override
    public void connected(Socket s, DataInputStream dis, DataOutputStream dos) {
        if ((!connection.isStarted()) || (closed)) {
            return;
        }
        connected = true;
        pcq.clear();
        socket = s;
        this.dos = dos;
        cameraDevice.setOnline(true);

        refreshAll(true);
    }

    /**
     * Only the two length digits and the payload digits are decoded; the checksum digits that
     * follow are not read. Example: "021B09D9FF" yields {0x1B, 0x09}.
     */
    public byte[] readBytesFromWire(InputStream dis) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int read;
        boolean started = false;
        // Bytes before the first STX (2) are dropped and ETX (3) ends the frame. End of stream
        // throws EOFException, which ends the connection; a stop before any STX returns null.
        while ((socket.isConnected()) && (connection.isStarted())) {
            read = dis.read();

            if (read < 0) {
                throw new EOFException("Connection closed by the other side");
            } else if (!started) {
                if (read == 2) {
                    started = true;
                }
            } else if (read == 3) {
                break;
            } else {
                baos.write(read);
            }
        }

        if (started) {
            String text = new String(baos.toByteArray());
            if (text.length() < 2) {
                return null;
            }
            try {
                int length = Integer.parseInt(text.substring(0, 2), 16);
                // A frame with fewer digits than its length declares returns null; "05" followed
                // by only four digits is one such case.
                if ((length < 0) || (text.length() < 2 + length * 2)) {
                    return null;
                }
                byte[] inBytes = new byte[length];
                int offset = 2;
                for (int i = 0; i < inBytes.length; i++) {
                    String substr = "" + text.charAt(offset) + text.charAt(offset + 1);
                    offset += 2;
                    // Two hex digits parse to 0 through 255, and the cast stores values above 127
                    // as negative bytes.
                    inBytes[i] = (byte) Integer.parseInt(substr, 16);
                }
                return inBytes;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean readAndProcessCommand(Socket socket, DataInputStream dis, DataOutputStream dos) throws IOException {
        if (closed) {
            return false;
        }
        byte[] inBytes = readBytesFromWire(dis);
        if (inBytes != null) {
            // Any decoded frame counts as the acknowledgment, waking a writer blocked in
            // sendBytesToWire.
            synchronized (ackLock) {
                ackLock.notifyAll();
            }
            // The adapter gets a copy of the bytes, so anything it does to its array cannot reach
            // the array passed to messageReceived.
            ProtocolParamAdapter.getDefault().processIncomingMessage(cameraDevice, inBytes.clone());
            cameraDevice.messageReceived(inBytes);
        }
        // Returns true even when no frame was decoded, so only closing or the end of the stream
        // ends processing here.
        return true;
    }

    @Override
    public void disconnected(Socket socket) {
        // Only flags change here; dos still holds the old stream, and requests still queued stay
        // until connected() clears them.
        connected = false;
        cameraDevice.setOnline(false);
    }

    /**
     * Queues the 0x23 0x22 inquiry once nothing has been sent for 5000 ms; sendMessage then resets
     * lastTxTime, so on an idle link heartbeats go out about every five seconds, given heartbeat
     * is called often enough.
     */
    public void heartbeat() {
        if (!isConnected()) {
            return;
        }
        long delay = System.currentTimeMillis() - getLastTxTime();
        if (delay >= 5000) {
            sendParamChange(new CameraParamChangeRequest(OIDUtils.getFrom("heartbeat"), 0, new byte[] { 0x23, 0x22 }, true, true));
        }
    }

    public long getLastTxTime() {
        return lastTxTime;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void close() {
        // closed is set first so the drain loop, sendBytesToWire and readAndProcessCommand stop
        // taking work; the final notify releases a writer still waiting for an acknowledgment.
        closed = true;
        connection.destroyConnection();
        connected = false;
        sender.close();
        synchronized (ackLock) {
            ackLock.notifyAll();
        }
    }
}
