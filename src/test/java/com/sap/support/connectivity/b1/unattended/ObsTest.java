/*
 * Starts the observer as its own process on a free port and connects to it as the customer server
 * would. It checks the ".observ" greeting and the reply to ".alive", then drops the connection. It
 * expects the process to end and the lock record to change.
 */
package com.sap.support.connectivity.b1.unattended;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sap.support.connectivity.b1.util.InstallAndUninstall;
import com.sap.support.connectivity.b1.util.Network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** B1OBS, the observer the customer server starts: when the server's connection is lost it locks the screen and ends. */
public class ObsTest {

	@Test
	public void lostConnectionLocksTheScreenAndEndsTheObserver() throws Exception {
		int port = Network.findFreePort();
		Process observer = InstallAndUninstall.startToolWithArgs(new String[] { "-app", "OBS", "-ObsPort", Integer.toString(port) });
		Socket server = null;
		// Retries every 100 ms, up to 300 times (about 30 s), while the process has not yet opened
		// its port; only a refused connect is retried, and if every try fails, server stays null.
		for (int i = 0; i < 300 && server == null; i++) {
			try {
				server = new Socket("127.0.0.1", port);
			} catch (java.net.ConnectException e) {
				Thread.sleep(100);
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()));
		PrintWriter out = new PrintWriter(server.getOutputStream(), true);
		assertEquals(".observ", in.readLine());
		out.println(".alive");
		assertEquals(".observ", in.readLine());
		// The lock record is read before the connection drops, so a change afterwards comes from
		// the lost connection; an absent file reads as empty.
		String locks = UgtaTest.windows("locks.json");
		server.close();
		observer.waitFor(60, TimeUnit.SECONDS);
		assertFalse(observer.isAlive());
		assertFalse(locks.equals(UgtaTest.windows("locks.json")));
	}
}
