/*
 * Runs the customer-side listener for unattended sessions. A daemon server thread accepts one
 * connection at a time on the configured port, reads a single terminated command and answers it.
 * ".start" checks that the B1GTAU service is booked, polls an OData service for a phone code and
 * hands that code to a GTAThread that starts the client; ".version" writes back the version.
 * Alongside it, an ObserverThread launches a separate tool process with an observer port and
 * answers its ".observ" probes with ".alive", sending ".close" and locking the screen when the
 * link fails.
 */
package com.sap.support.connectivity.b1.unattended;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.CMDCommands;
import com.sap.support.connectivity.b1.util.CmdResult;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.Converter;
import com.sap.support.connectivity.b1.util.InstallAndUninstall;
import com.sap.support.connectivity.b1.util.Network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UTFDataFormatException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.olingo.odata2.api.exception.ODataException;

public class CustomerServer
{
    final static Logger LOGGER = Logger.getLogger("global");
    private static final String CRYOPTOLIB_NAME = "sapcrypto.dll";
    private static final String SECIDIR = "SECUDIR";
    private static final String SNC_LIB = "SNC_LIB";
    private static final String SNC_LIB64 = "SNC_LIB64";
    /**
     * Three NAME=value environment entries: the secure directory is the router path, and both
     * library entries point at the crypto library in that same directory.
     */
    private static final String[] ENVPARAMS = new String[] { SECIDIR + "=" + Context.SAPROUTERPATH, SNC_LIB + "=" + Context.SAPROUTERPATH + CRYOPTOLIB_NAME,
            SNC_LIB64 + "=" + Context.SAPROUTERPATH + CRYOPTOLIB_NAME };

    /**
     * Connection and listening socket of the current pass; the server thread replaces them on
     * every pass and closes them at the end of the pass or after an I/O error.
     */
    private Socket socket = null;
    private ServerSocket serverSocket = null;
    private DataInputStream streamIn = null;
    private DataOutputStream streamOut = null;
    private int port;
    private Thread server = null;
    private StatusPanel status;
    private ObserverThread observer;
    /**
     * Handle of the launched observer tool process, set by the ObserverThread constructor and
     * destroyed by observerProcessStop; it stays null when the launch fails.
     */
    Process processObserver;

    /**
     * Accept loop that handles one connection and one command per pass, repeating until the thread
     * is interrupted or a numeric property cannot be parsed.
     */
    private class ServerThread extends Thread
    {
        private GTAThread gtaThread = null;

        ServerThread()
        {
            // Marked as a daemon, so a pending accept does not keep the JVM alive on exit.
            this.setDaemon(true);
        }

        @Override
        public void run()
        {
            status.addMessage(Context.GUIi18n.getString("GTA1"));
            new GTAU();
            status.addMessage(Context.GUIi18n.getString("GTA2") + " " + GTAU.getVersion());
            // The observer is started once, before the first pass; the outer constructor has
            // already created it.
            observer.start();
            while (!this.isInterrupted())
            {
                try
                {
                    // Both values are read on every pass, so property changes apply to the next
                    // connection; a non-numeric value ends the whole loop through the
                    // NumberFormatException handler.
                    int iterations = Integer.parseInt(Context.B1PROPERTIES.getString("gta.unattended.customer.odata.phonecode.interations"));
                    int sleepTime = Integer.parseInt(Context.B1PROPERTIES.getString("gta.unattended.customer.odata.phonecode.sleep"));
                    socket = null;
                    byte[] terminator = new byte[1];
                    // A new listening socket is bound to the same port on every pass; the previous
                    // one was closed at the end of the last pass.
                    serverSocket = new ServerSocket(port);
                    status.addMessage(Context.GUIi18n.getString("GTA3") + " " + port + " ...");
                    socket = serverSocket.accept();
                    serverSocket.setSoTimeout(Integer.parseInt(Context.B1PROPERTIES.getString("b1.socket.sockettimeout")));
                    // Reads on the connection time out after the configured milliseconds;
                    // SocketTimeoutException is an IOException, so a timeout ends the command with
                    // the GTA10 message.
                    socket.setSoTimeout(Integer.parseInt(Context.B1PROPERTIES.getString("b1.socket.sockettimeout")));
                    streamIn = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    streamOut = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                    status.addMessage(Context.GUIi18n.getString("GTA4"));
                    // handle a single command per connection
                    command:
                    if (!this.isInterrupted())
                    {
                        try
                        {
                            String phoneCode = "";
                            // Reads the command up to the terminator byte; the same one-byte
                            // terminator also ends every reply written below.
                            String line = Converter.streamToString(streamIn, terminator);
                            // interrupt running GTA-Thread
                            if (this.gtaThread != null && this.gtaThread.isAlive())
                            {
                                // Any client start still running from an earlier command is
                                // interrupted before a new command is handled, whatever that
                                // command is.
                                this.gtaThread.interrupt();
                            }

                            // process command from the connected client
                            if (line.equals(".start"))
                            {
                                try
                                {
                                    // The booking list is refreshed before isServiceBooked is
                                    // asked. A failure to read it is logged only at FINEST, and
                                    // the command is dropped without a reply.
                                    B1OdataServices.readBookingList();
                                    LOGGER.log(Level.INFO, "Read booked services");
                                    if (!Context.isServiceBooked("B1GTAU"))
                                    {
                                        LOGGER.log(Level.SEVERE, "GTAU is not booked. GTA start command abborted");
                                        break command;
                                    }
                                } catch (IOException | ODataException e)
                                {
                                    LOGGER.log(Level.FINEST, e.getMessage(), e);
                                    break command;
                                }
                                LOGGER.log(Level.INFO, "read PhoneCode");
                                // The client gets an acknowledgement before polling starts,
                                // because polling can take a while.
                                streamOut.write(("read PhoneCode").getBytes());
                                streamOut.write(terminator);
                                streamOut.flush();
                                // Polls at most iterations times, sleeping sleepTime milliseconds
                                // after each empty result; for example, 10 iterations of 3000 ms
                                // wait about 30 seconds. The first non-empty code is stored in
                                // Context, a GTAThread is started and the loop ends.
                                for (int j = 0; j < iterations; j++)
                                {
                                    phoneCode = B1OdataServices.getPhoneCode();
                                    if (phoneCode.isEmpty())
                                    {
                                        LOGGER.log(Level.INFO, "Waiting for Phonecode");
                                        sleep(sleepTime);
                                        continue;
                                    }
                                    Context.setPhoneCode(phoneCode);
                                    status.addMessage(Context.GUIi18n.getString("GTA5") + " " + phoneCode);
                                    LOGGER.log(Level.INFO, Context.GUIi18n.getString("GTA5") + " " + phoneCode);
                                    gtaThread = new GTAThread();
                                    gtaThread.start();
                                    break;
                                }
                                // The code is still empty here only if every poll came back empty
                                // or iterations was zero or less.
                                if (phoneCode.isEmpty())
                                {
                                    LOGGER.log(Level.SEVERE, "No phone code read from ODATA service!");
                                }
                            } else if (line.equals(".version"))
                            {
                                LOGGER.log(Level.INFO, "get Version");
                                streamOut.write(GTAU.getVersion().getBytes());
                                streamOut.write(terminator);
                                streamOut.flush();
                                status.addMessage(Context.GUIi18n.getString("GTA6"));
                            } else
                            {
                                // Unknown commands get no reply; the connection is simply closed
                                // below.
                                status.addMessage(Context.GUIi18n.getString("GTA7"));
                                // ignore all other commands
                            }
                        } catch (EOFException e)
                        {
                            status.addMessage(Context.GUIi18n.getString("GTA8"));
                            LOGGER.log(Level.SEVERE, e.getMessage(), e);
                        } catch (UTFDataFormatException e)
                        {

                            status.addMessage(Context.GUIi18n.getString("GTA9"));
                            LOGGER.log(Level.SEVERE, e.getMessage(), e);
                        } catch (IOException e)
                        {
                            status.addMessage(Context.GUIi18n.getString("GTA10"));
                            LOGGER.log(Level.SEVERE, e.getMessage(), e);
                        } catch (ODataException e)
                        {
                            B1OptionPane.showErrorDialog("CustServer10", e.getMessage());
                        } catch (InterruptedException e)
                        {
                            B1OptionPane.showErrorDialog("CustServer11", e.getMessage());
                            // A stop that came while waiting for the phone code ends the loop.
                            this.interrupt();
                        }

                    }
                    if (socket != null)
                    {
                        socket.close();
                    }
                    if (streamIn != null)
                    {
                        streamIn.close();
                    }
                    serverSocket.close();
                    // Waits until the listening socket reports closed, so the next pass can bind
                    // the port again.
                    while (!serverSocket.isClosed())
                    {
                    }
                    status.addMessage("------------------------");
                } catch (NumberFormatException e)
                {
                    B1OptionPane.showErrorDialog("CustServer13", e.getMessage());
                    // A bad property value is not retried: the server thread stops.
                    break;
                } catch (IOException ioe)
                {
                    B1OptionPane.showErrorDialog("CustServer12", ioe.getMessage());
                    // Sockets left open by the failed step are closed, so the next pass can bind.
                    try
                    {
                        if (socket != null)
                        {
                            socket.close();
                        }
                        if (serverSocket != null)
                        {
                            serverSocket.close();
                        }
                    } catch (IOException e)
                    {
                        LOGGER.log(Level.SEVERE, e.getMessage(), e);
                    }
                } finally
                {
                    // Runs after every pass, whether it succeeded or failed, and also when the
                    // loop is left by the break above.
                    observer.interrupt();
                }
            }
        }
    }

    /**
     * Starts the client with the phone code stored in Context, using the method that the
     * gta.unattended.start.type property names; any value other than "C#" or "COM" does nothing.
     */
    private class GTAThread extends Thread
    {
        GTAThread()
        {
            this.setDaemon(true);
        }

        @Override
        public void run()
        {
            LOGGER.log(Level.INFO, "Start GTA");
            if (Context.B1PROPERTIES.getString("gta.unattended.start.type").equals("C#"))
            { // Use C# GTA-Start
                LOGGER.log(Level.INFO, "Start GTAU Client by C#");
                CmdResult ret;
                String fileName = "GTAUSTART.exe";
                try
                {
                    // Copies the launcher out of the jar; a failure is only logged, and the run
                    // below is still tried.
                    InstallAndUninstall.extractFileFromJar(fileName);
                } catch (IOException | URISyntaxException e1)
                {
                    LOGGER.log(Level.SEVERE, e1.getMessage(), e1);
                }

                ret = CMDCommands.run(fileName + " " + Context.getPhoneCode());
                // An empty command result is treated as a failed start and reported.
                if (ret.toString().isEmpty())
                {
                    B1OptionPane.showErrorDialog("GTAThread1", "");
                }
            } else if (Context.B1PROPERTIES.getString("gta.unattended.start.type").equals("COM"))
            {
                try
                {
                    LOGGER.log(Level.INFO, "Lock Screen");
                    // The COM path locks the screen first, then starts the client, then turns
                    // screen blanking on; an IOException at any step skips the remaining steps and
                    // shows the error.
                    CmdResult ret = InstallAndUninstall.lockScreen();
                    LOGGER.log(Level.INFO, "Start GTAU Client by COM");
                    LOGGER.log(Level.INFO, ret.getOutput());
                    ret = InstallAndUninstall.startGTA(Context.getPhoneCode());
                    LOGGER.log(Level.INFO, ret.getOutput());
                    if (ret.toString().isEmpty())
                    {
                        LOGGER.log(Level.SEVERE, "GTAThread1", "");
                        B1OptionPane.showErrorDialog("GTAThread1", "");
                    }
                    LOGGER.log(Level.INFO, "Enable Screenblanking");
                    ret = InstallAndUninstall.enableScreenBlanking(true);
                    LOGGER.log(Level.INFO, ret.getOutput());
                } catch (IOException e)
                {
                    LOGGER.log(Level.SEVERE, e.getMessage(), e);
                    B1OptionPane.showErrorDialog("GTAThread1", e.getMessage());
                }
            }
        }
    }

    private class ObserverThread extends Thread
    {
        /**
         * Field initializers run before the constructor body, so the free port is already known
         * when the tool is launched with it.
         */
        private final int obsPort = Network.findFreePort();
        private static final int TIMEOUT = 60000;

        /**
         * Launches the observer tool with "-app OBS -ObsPort <port>". Only the launch happens
         * here; the connection is made in run, once the server thread starts this thread.
         */
        public ObserverThread() throws URISyntaxException, IOException
        {
            LOGGER.log(Level.INFO, "Start ObserverThread for port:" + obsPort);
            String[] args = new String[] { "-app", "OBS", "-ObsPort", Integer.toString(obsPort) };
            processObserver = InstallAndUninstall.startToolWithArgs(args);
            if (processObserver == null)
            {
                LOGGER.log(Level.SEVERE, "ObserverThread not started.");
                return;
            }
            LOGGER.log(Level.INFO, "ObserverThread started");
        }

        @Override
        public void run()
        {

            LOGGER.log(Level.INFO, "Observer started.");
            Scanner in = null;
            Socket server = null;
            PrintWriter out = null;
            try
            {
                server = new Socket();
                // Waits up to TIMEOUT ms (one minute) for the tool to accept; if it does not, the
                // catch below locks the screen.
                server.connect(new InetSocketAddress("localhost", obsPort), TIMEOUT);
                in = new Scanner(server.getInputStream());
                out = new PrintWriter(server.getOutputStream(), true);
                LOGGER.log(Level.INFO, "enter send alive loop");

                // Answers each ".observ" probe with ".alive" and ignores all other lines; the loop
                // ends only through an exception, for example when the stream ends.
                while (true)
                {
                    if (in.nextLine().equals(".observ"))
                    {
                        out.println(".alive");
                    }
                }
            } catch (Exception e)
            {
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
                try
                {
                    if (out != null)
                    {
                        // Tells the peer to close before the screen is locked here.
                        out.println(".close");
                    }
                    InstallAndUninstall.lockScreen();
                } catch (IOException e1)
                {
                    LOGGER.log(Level.SEVERE, e1.getMessage(), e1);
                }
            } finally
            {
                if (server != null)
                {
                    try
                    {
                        if (out != null)
                        {
                            out.println(".alive");
                            out.close();
                        }
                        server.close();
                    } catch (IOException e)
                    {
                        // Ignore exception
                    }
                }
            }

        }

    }

    public CustomerServer(StatusPanel status) throws URISyntaxException, IOException
    {
        this.port = Context.getUGTAPort();
        this.status = status;
        // The observer is created before the server thread starts, because ServerThread.run calls
        // observer.start() as its first step.
        observer = new ObserverThread();
        this.server = new ServerThread();
        this.server.start();
    }

     public void stop()
     {
     // Only sets the server thread's interrupt flag, which the loop checks between passes and
     // before handling a command; a blocking accept or socket read is not ended by it.
     this.server.interrupt();
     }

    /**
     * Stops the server thread, waits until it is interrupted and then destroys the observer process.
     */
    public void observerProcessStop()
    {
        stop();
        while (true)
        {
            // Polls the server thread's interrupt flag once a second; an interruption of this
            // waiting thread also ends the wait.
            if (!server.isInterrupted())
            {
                try
                {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e)
                {
                    LOGGER.log(Level.SEVERE, e.getMessage(), e);
                    break;
                }
            } else
            {
                break;
            }
        }
        LOGGER.log(Level.INFO, "Observer will stop");
        if (processObserver != null)
        {
            // The observer tool process is ended only after the server thread has been flagged to
            // stop.
            processObserver.destroy();
        }
    }
}
