/*
 * Gathers details about the local host: its name from the hostname command run through CMDCommands
 * or from InetAddress, and its address as text or raw bytes. It can also report a free TCP port.
 * To find one, it binds a server socket to port 0 so the system picks an unused port, closes the
 * socket and returns that port number, or -1 when binding fails.
 */
package com.sap.support.connectivity.b1.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Network {
    private static final Logger LOGGER = Logger.getLogger("global");

    public static final String getHostNameFromWindowsOS() throws IOException, InterruptedException {
        return new CMDCommands("hostname", true, true).execute();
    }

    public static final String getLocalIPAddress() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostAddress();
    }

    public static final String getHostName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }

    public static final byte[] getLocalRawIPAddress() throws UnknownHostException {
        // The array holds four bytes for IPv4 or sixteen for IPv6, in network byte order.
        return InetAddress.getLocalHost().getAddress();
    }

    public static final void displayInterfaceInformation() throws SocketException {
        final Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
        for (NetworkInterface netint : Collections.list(nets)) {
            final Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
            for (InetAddress address : Collections.list(inetAddresses)) {
            }
        }
    }

    public static int findFreePort() {
        ServerSocket s = null;
        try {
            // Port 0 asks the system to assign any unused port.
            s = new ServerSocket(0);
        } catch (IOException e) {
            return -1;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                // A failed close is only logged at FINE, and the port number is still returned.
                LOGGER.log(Level.FINE, "Failed to close Serversocket. findFreePort");
            }
        }
        // A ServerSocket that was bound keeps reporting its port after being closed.
        return s.getLocalPort();
    }
}
