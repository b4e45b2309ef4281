/*
 * Sends strings to a server over a TCP socket opened in the constructor. Each string is written
 * with writeUTF, which puts a two-byte length before the modified UTF-8 bytes. stop sends ".bye"
 * and then closes. A failed connect is only printed and leaves both fields null.
 */
package com.sap.support.connectivity.b1.unattended;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class SAPClient {
	
	private Socket socket = null;
	private DataOutputStream streamOut = null;
	
	public SAPClient(String serverNameOrIP, int serverPort) {

		System.out.println("Establishing connection. Please wait ...");
		try {
			socket = new Socket(serverNameOrIP, serverPort);
			streamOut = new DataOutputStream(socket.getOutputStream());
			System.out.println("Connected: " + socket);

		} catch (UnknownHostException uhe) {
			System.out.println("Host unknown: " + uhe.getMessage());
		} catch (IOException ioe) {
			System.out.println("Unexpected exception: " + ioe.getMessage());
		}
	}

	/**
	 * Throws only when there was never a connection; write errors are printed and swallowed.
	 */
	public void send(String phoneCode) throws IOException, InterruptedException {
		// The constructor could not connect.
		if (streamOut == null)
			throw new IOException("Not connected");
		try {
			System.out.println("Write: " + phoneCode);
			streamOut.writeUTF(phoneCode);
			streamOut.flush();
		} catch (IOException ioe) {
			System.out.println("Sending error: " + ioe.getMessage());		
		}
	}

	/**
	 * The null checks let this run after a failed constructor; ".bye" is written before the stream
	 * closes so the server sees it.
	 */
	public void stop() {

		try {
			System.out.println("Write: .bye");
			if (streamOut != null) {
				streamOut.writeUTF(".bye");
				streamOut.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ioe) {
			System.out.println("Error closing ...");
		}	
	}
}
