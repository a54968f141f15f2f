/*
 * Opens a plain TCP session to a camera's text interface at a stored host and port, writes fixed
 * keystroke sequences, and either scrapes the network settings from the reply lines or types new
 * ones in. Addresses are packed into ints with the first octet in the top byte, and the netmask
 * travels as a count of zero low bits. Each call opens and closes its own socket.
 */
package com.tallarix.camera.device;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TelnetToCamera {

    private String host;
    private int port;

    /**
     * Only stores the address; no connection is made until a method is called.
     */
    public TelnetToCamera(String host, int port) throws IOException {
        this.host = host;
        this.port = port;
    }
    
    /**
     * Returns {ip, mask, gateway} in that order; connects within 5000 ms, and a read blocking
     * longer than 1000 ms throws a socket timeout.
     */
    public int[] getIPSettings() throws IOException {
        Socket socket = null;
        try {
            socket = new Socket();
            socket.setSoTimeout(1000);
            socket.setReceiveBufferSize(8000);
            socket.connect(new InetSocketAddress(host, port), 5000);
            InputStream is = new BufferedInputStream(socket.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            OutputStream os = new BufferedOutputStream(socket.getOutputStream());
            // All keystrokes are written and flushed once before any reply line is read.
            os.write("\r\n0\r\n".getBytes());
            os.write("\r\n\r\n\r\n\r\n".getBytes());
            os.write("y\r\n\r\n\r\n\r\n".getBytes());
            os.write("\r\n".getBytes());
            os.flush();

            Integer ip = null;
            Integer gateway = null;
            Integer mask = null;
            // Ends only once IP address, gateway and netmask have all been parsed; other lines are
            // ignored. The camera closing the connection before that is an error.
            while ((ip == null) || (gateway == null) || (mask == null)) {
                String str = reader.readLine();
                if (str == null) {
                    throw new EOFException("Connection closed before the network settings were read");
                }
                // indexOf equal to 0 means the line starts with the label.
                if (str.indexOf("IP Address") == 0) {
                    int bracket = str.indexOf("(");
                    if (bracket > 0) {
                        str = str.substring(bracket);
                        // After the first "(" the text is split on ")"; the first part drops its
                        // "(", the next three drop their first three characters.
                        String[] parts = str.split("\\Q)\\E");
                        // Octets 192, 168, 1, 20 give 0xC0A80114; a first octet over 127 makes the
                        // int negative, but the bits are what matter.
                        ip = Integer.parseInt(parts[0].substring(1)) << 24;
                        ip |= Integer.parseInt(parts[1].substring(3)) << 16;
                        ip |= Integer.parseInt(parts[2].substring(3)) << 8;
                        ip |= Integer.parseInt(parts[3].substring(3));
                    }
                } else if (str.indexOf("Gateway IP ") == 0) {
                    int bracket = str.indexOf("(");
                    if (bracket > 0) {
                        str = str.substring(bracket);
                        String[] parts = str.split("\\Q)\\E");
                        gateway = Integer.parseInt(parts[0].substring(1)) << 24;
                        gateway |= Integer.parseInt(parts[1].substring(3)) << 16;
                        gateway |= Integer.parseInt(parts[2].substring(3)) << 8;
                        gateway |= Integer.parseInt(parts[3].substring(3));
                    }
                } else if (str.indexOf("Netmask:") == 0) {
                    int bracket = str.lastIndexOf("(");
                    if (bracket > 0) {
                        // Reads the number between the last "(" and the final two characters of
                        // the line.
                        int numBits = Integer.parseInt(str.substring(bracket+1, str.length()-2));
                        int maskValue = 0;
                        for (int i = numBits; i < 32; i++) {
                            maskValue |= 1 << i;
                        }
                        mask = maskValue;
                    }
                } else if (str.indexOf("existing without") == 0) {
                    
                } 
            }
            
            return new int[]{ip, mask, gateway};
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Writes only; no reply is read and no read timeout is set.
     */
    public boolean setIPAddress(int ipAddress, int subnet, int gateway) throws IOException {
        Socket socket = null;
        try {
            socket = new Socket();
            socket.setReceiveBufferSize(8000);
            socket.connect(new InetSocketAddress(host, port), 5000);
            OutputStream os = new BufferedOutputStream(socket.getOutputStream());
            os.write("\r\n0\r\n".getBytes());
            os.flush();
            StringBuilder sb = new StringBuilder();
            // Unpacks the top byte first, so 0xC0A80114 is sent as 192.168.1.20.
            sb.append(Integer.toString((ipAddress >> 24) & 0xFF));
            sb.append(".");
            sb.append(Integer.toString((ipAddress >> 16) & 0xFF));
            sb.append(".");
            sb.append(Integer.toString((ipAddress >> 8) & 0xFF));
            sb.append(".");
            sb.append(Integer.toString(ipAddress & 0xFF));
            sb.append("\r\n");
            os.write(sb.toString().getBytes());
            os.flush();
            // The gateway line is sent with a leading "y".
            sb = new StringBuilder("y");
            sb.append(Integer.toString((gateway >> 24) & 0xFF));
            sb.append(".");
            sb.append(Integer.toString((gateway >> 16) & 0xFF));
            sb.append(".");
            sb.append(Integer.toString((gateway >> 8) & 0xFF));
            sb.append(".");
            sb.append(Integer.toString(gateway & 0xFF));
            sb.append("\r\n");
            os.write(sb.toString().getBytes());
            os.flush();
            int numBits = 0;
            while ((subnet & (1 << numBits)) == 0) {
                ++numBits;
            }
            os.write(Integer.toString(numBits).getBytes());
            os.write("\r\nnn9\r\n".getBytes());
            os.flush();
            // Waits one second after the last write before the socket is closed in finally.
            Thread.sleep(1000);

            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            socket.close();
        }

        return false;
    }
    
}
