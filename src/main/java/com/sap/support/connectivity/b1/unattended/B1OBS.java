/*
 * Hidden dialog that works as a watchdog listener: it accepts one local connection on the
 * configured observer port, sends ".observ" to it once a second and reads one reply line per
 * round. A ".close" reply locks the screen and disposes the dialog. Any failure also locks the
 * screen and disposes it, for example no connection within five minutes or the peer's stream
 * ending. Any other reply keeps the loop going.
 */
package com.sap.support.connectivity.b1.unattended;

import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InstallAndUninstall;
import com.sap.support.connectivity.b1.wizard.WizardDialog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class B1OBS extends WizardDialog
{
    private static final Logger LOGGER = Logger.getLogger("global");

    public B1OBS(String[] args)
    {
        super(args, "OBS");
        // The dialog never shows; all of its work runs inside this constructor, which blocks until
        // the loop ends.
        setVisible(false);
        Scanner in = null;
        try
        {
            // Openup socket
            ServerSocket server = new ServerSocket(Context.getObsPort());
            LOGGER.log(Level.INFO, "Create Server on Port: " + Context.getObsPort());
            // This timeout applies to accept only, so a peer that never connects raises a timeout
            // exception after 300000 ms and lands in the catch, which locks the screen.
            server.setSoTimeout(300000);// waits 5 minutes
            Socket client = server.accept();
            LOGGER.log(Level.INFO, "Server Accepted");
            // forever loop
            while (true)
            {
                // read incoming message
                in = new Scanner(client.getInputStream());
                PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                out.println(".observ");
                LOGGER.log(Level.INFO, "Send observer string");
                // Blocks until the peer sends a line; if the peer's stream ends, Scanner throws
                // and the catch below locks the screen.
                String servString = in.nextLine();
                LOGGER.log(Level.INFO, "get server string: " + servString);
                // handle command
                if (servString.equals(".close"))
                {
                    LOGGER.log(Level.INFO, "close - dispose");
                    InstallAndUninstall.lockScreen();
                    this.dispose();
                    return;
                }
                // Any reply other than ".close" counts as a sign of life, and the next probe goes
                // out after this one-second pause.
                TimeUnit.SECONDS.sleep(1);
            }

        } catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            try
            {
                InstallAndUninstall.lockScreen();
                LOGGER.log(Level.INFO, "Observer exception! Screen locked");
                this.dispose();
            } catch (IOException e1)
            {
                LOGGER.log(Level.SEVERE, "Screen lock fails");
                LOGGER.log(Level.SEVERE, e1.getMessage(), e1);
            }
        }
        finally
        {
            try{
                if (in != null)
                {
                    in.close();
                }
            }
            catch(IllegalStateException ie)
            {
                // Ignore exception
                LOGGER.log(Level.FINE, "Closing Scanner failed. B1OBS");
            }
            this.dispose();
        }
        this.dispose();
    }

    /**
     * No wizard panels are added, because the dialog stays hidden.
     */
    @Override
    protected void applyWizardPanels() throws UnsupportedEncodingException
    {
    }
}
