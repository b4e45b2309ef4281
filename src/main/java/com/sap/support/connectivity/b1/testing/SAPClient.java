/*
 * Small socket client for the customer server. The constructor connects and opens data streams,
 * send writes a command as encoded text followed by a zero byte, read collects one reply and
 * prints it, and stop sends ".bye" and closes. Connection errors are logged and shown in a dialog
 * rather than thrown.
 */
package com.sap.support.connectivity.b1.testing;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.Converter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SAPClient {

	private static final Logger LOGGER = Logger.getLogger("global");
	private Socket socket = null;
	private DataOutputStream streamOut = null;
	private DataInputStream streamIn;


	public SAPClient(String serverNameOrIP, int serverPort) {

		try {

			// If the connection fails, both streams stay null.
			socket = new Socket(serverNameOrIP, serverPort);
			// Message out to the server
			streamOut = new DataOutputStream(socket.getOutputStream());
			streamIn = new DataInputStream(socket.getInputStream());
			
			if (socket == null || streamOut == null) {
				B1OptionPane.showErrorDialog("SAPClient1");
			}

		} catch (UnknownHostException uhe) {

			LOGGER.log(Level.SEVERE, uhe.getMessage(), "SAPClient");
			B1OptionPane.showErrorDialog("SAPClient1", uhe.getMessage() );

		} catch (IOException ioe) {

			LOGGER.log(Level.SEVERE, ioe.getMessage(), "SAPClient)");
			B1OptionPane.showErrorDialog("SAPClient1", ioe.getMessage() );

		}

	}

		public void send(String cmd) throws IOException, InterruptedException {
		
		try {
			// Send the command to GTAU
			// text up to a 0 byte, as the customer server reads and answers
			streamOut.write(cmd.getBytes(Context.B1PROPERTIES.getString("encoding")));
			streamOut.write(0);
			streamOut.flush();
						
		} catch (IOException ioe) {

			// Write errors are logged and swallowed, so callers get no IOException from this
			// method despite its throws clause.
			LOGGER.log(Level.SEVERE, ioe.getMessage(), "send()");

		}
	}
	
	public void read() {
		String version = "";
		try {
			// read from server
			version = Converter.streamToString(streamIn, new byte[1]);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			B1OptionPane.showErrorDialog("MessageIDString", e.getMessage());
		}
		System.out.println("Version: " + version);
	}

	public void stop() {

		// Close session to the server

		try {

			// Close socket
			if (streamOut != null) {
				// Unlike send, ".bye" is encoded with the platform default charset, not the
				// configured encoding.
				streamOut.write(".bye".getBytes());
				streamOut.write(0);
				// Closing a socket's output stream also closes the socket, so the close that
				// follows has no further effect.
				streamOut.close();
			}
			if (socket != null) {
				socket.close();
			}

		} catch (IOException ioe) {

			LOGGER.log(Level.SEVERE, ioe.getMessage(), "stop()");

		}

	}

}
