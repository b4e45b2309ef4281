/*
 * Runs the SAProuter install or update as a background task on a wizard page and shows its
 * progress in a status label, a percent label and a bar. The constructor builds the page, which
 * stores those components in static fields, so they exist before startInstall creates the
 * temporary files and executes the main worker. In update mode that worker stops the service,
 * waits for it to halt, extracts the router zip and starts the service again. Otherwise it
 * launches a second worker that animates the first 20 percent, then extracts the archives and runs
 * each command from the install list, warning on unexpected output. Both workers report through
 * MyProgressListener, and on a result of 1 done() enables the navigation buttons so that doNext
 * can hand over to the following SuccessScreen.
 */
package com.sap.support.connectivity.b1.siw;

import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1ScrollBarUI;
import com.sap.support.connectivity.b1.util.CMDCommands;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InstallAndUninstall;
import com.sap.support.connectivity.b1.util.SAPRouterCommands;
import com.sap.support.connectivity.b1.util.Uncar;
import com.sap.support.connectivity.b1.util.Unzip;
import com.sap.support.connectivity.b1.wizard.ButtonSetting;
import com.sap.support.connectivity.b1.wizard.EditorPanel;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.Navigator;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

public class InstallScreen extends MessagePanel {
    private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
    /**
     * These are static so that the static listener and UnzipProgressSwingWorker can reach them;
     * the Panel constructors assign them, and each new InstallScreen overwrites the ones from an
     * earlier instance.
     */
    private static B1Panel panel;
    private static B1Label progressPercent;
    private static B1Label progressText;
    private static JProgressBar progressBar;

    /**
     * Created once per screen; a SwingWorker runs doInBackground at most once, so a second
     * startInstall on the same screen does not repeat the install.
     */
    private ProgressSwingWorker worker = new ProgressSwingWorker();
    private static final JList<String> listCMD = new JList<String>();

    /**
     * The panel is built before anything can execute the worker, because the worker and the
     * listener use the static components that Panel assigns.
     */
    public InstallScreen() {
        this.setName(Context.GUIi18n.getString("Install"));
        this.add(panel = new Panel());
        worker.addPropertyChangeListener(new MyProgressListener());
    }

    @Override
    public void setButtonInformation() {
        // Only Cancel is offered while the install runs; done() changes the buttons after a
        // successful run.
        Navigator.setButtons(ButtonSetting.ONLY_CANCEL);
    }

    /**
     * The next wizard panel must be a SuccessScreen, otherwise the cast throws ClassCastException;
     * the method always returns true.
     */
    @Override
    protected boolean doNext() {
        ((SuccessScreen) getNextPanel()).showHTMLMessage();
        return true;
    }

    public void startInstall() {
        // If creating the temporary files fails, the error is shown and the worker does not start.
        try {
            InstallAndUninstall.create();
        } catch (IOException | InterruptedException e) {
            LOGGER.log(Level.FINEST, "Unable to create temporary files.", e);
            B1OptionPane.showErrorDialog("Uninstall10", e.getMessage());
            return;
        }
        // execute returns at once: doInBackground runs on a background thread and done() runs
        // afterwards on the event dispatch thread.
        worker.execute();
    }

    // ---------------------- worker ----------------------------------------------
    private final class ProgressSwingWorker extends SwingWorker<Integer, Integer> {

        /**
         * Returns 1 on success and 0 after a handled failure; exceptions not caught here, such as
         * an IOException in the update branch other than FileNotFoundException or ZipException,
         * end the task and reappear in done() as an ExecutionException from get().
         */
        @Override
        protected final Integer doInBackground() throws InterruptedException, NoSuchFileException, IOException {

            if (Context.isUpdate()) {
                try {
                 // stop SAProuter service
                    SAPRouterCommands.stopService();
                    // Progress moves in fixed steps in this branch: 30 after the stop request, 40
                    // after extraction and 100 once the service is started again.
                    this.setProgress(30);
                  // wait to stop SAProuter service
                    while (SAPRouterCommands.isServiceRunning()) {
                    }
                    // extract SAProuter
                    Unzip unZip = new Unzip(Context.getSAProuterZipString(), Context.INSTALLPATH);
                    // save() runs before extractToDisk only when sap.routtab.save is exactly
                    // "true"; the comparison is case-sensitive, so "TRUE" skips it.
                    if (Context.B1PROPERTIES.getString("sap.routtab.save").equals("true")) {
                        unZip.save();
                    }
                    unZip.extractToDisk();
                    this.setProgress(40);
                    // start SAProuter service
                    SAPRouterCommands.startService();
                    this.setProgress(100);
                } catch (FileNotFoundException | SecurityException | ZipException | IllegalArgumentException e) {                    
                    LOGGER.log(Level.FINE, e.getMessage());
                    B1OptionPane.showErrorSupportDialog("InstallScreen1");
                    return 0;
                }
                return 1;
            } else {
           
                ArrayList<String> cmdList = Context.getInstallList();

                int result = 20;
                // The remaining 80 percent is split evenly over the commands. Each command adds
                // delta - 1 points below, so with 8 commands delta is 10, each adds 9, and the bar
                // reaches 92 before the final jump to 100. More than 80 commands make delta 0, so
                // no steps are added, and an empty list makes this division throw
                // ArithmeticException.
                final int delta = 80 / cmdList.size();

                Map<String, String> cmdReturnOutput;

                // This second worker animates 0 to 20 percent while the stop and extraction steps
                // below block this thread; it stops once the status text reads "Configure
                // SAProuter" or "Complete!", or after its own twenty steps.
                UnzipProgressSwingWorker dpworker = new UnzipProgressSwingWorker();
                dpworker.addPropertyChangeListener(new MyProgressListener());
                dpworker.execute();

                try {
                    // Stop SAProuter
                    progressText.setText(Context.GUIi18n.getString("Instal6"));
                    // The service is stopped with a direct sc.exe call, and the returned output is
                    // not inspected.
                    new CMDCommands("sc.exe stop SAPRouter", true, true).executeAll();

                    // Extract SAP Cryptolib and SAProuter
                    Unzip unZip = new Unzip(Context.getSAProuterZipString(), Context.INSTALLPATH);
                    // An extraction failure is only reported here; the install continues with the
                    // uncar steps and the command list.
                    try {
                        if (Context.B1PROPERTIES.getString("sap.routtab.save").equals("true")) {
                            unZip.save();
                        }
                        unZip.extractToDisk();
                    } catch (SecurityException | IOException e) {
                        LOGGER.log(Level.FINEST, e.getMessage(), e);
                        B1OptionPane.showErrorDialog("InstallScreen1");
                    }

                    // Both calls use the same SAPCAR executable path: the first unpacks the
                    // cryptolib file and the second the router file.
                    Uncar.unCar(Context.getSapCarFilePath(), Context.getCryptolibFilePath());
                    Uncar.unCar(Context.getSapCarFilePath(), Context.getSapRouterFilePath());

                    // the control center's jar beside the router, where the control center and its
                    // autostart entry start it
                    try {
                        InstallAndUninstall.copyControlCenter();
                    } catch (URISyntaxException e) {
                        LOGGER.log(Level.FINEST, e.getMessage(), e);
                    }

                    // saprouttab
                    if (Context.B1PROPERTIES.getString("sap.routtab.server").equals("true")) {
                        SAPRouterCommands.insertSAPsapRouter();
                    }

                    CMDCommands command = new CMDCommands(cmdList, true, true);
                    progressText.setText(Context.GUIi18n.getString("Instal5"));
                    // Each command runs on its own, and its output map is looked up by the exact
                    // command string, which the checks below expect to be a key.
                    for (String cmd : cmdList) {
                        command = new CMDCommands(cmd, true, true);

                        cmdReturnOutput = command.executeAll();

                        // All output checks are skipped when isUACcmd() is true. Each check
                        // matches the command by substring and shows a warning dialog without
                        // stopping the loop, for example when the sapgenpse seclogin output
                        // contains "Exit value is:" or the get_my_name output lacks either
                        // certificate line.
                        if (!Context.isUACcmd()) {
                            if (cmd.contains("seclogin -x 1972 -p") && cmd.contains("sapgenpse") && cmdReturnOutput.get(cmd).contains("Exit value is:")) {
                                B1OptionPane.showWarningDialog("InstallScreen2", cmdReturnOutput.get(cmd));
                            }

                            if (cmd.contains("get_my_name -v") && !cmdReturnOutput.get(cmd).contains("MY Certificate:")) {
                                B1OptionPane.showWarningDialog("InstallScreen3", cmdReturnOutput.get(cmd));
                            }
                            if (cmd.contains("get_my_name -v") && !cmdReturnOutput.get(cmd).contains("Root Certificate:")) {
                                B1OptionPane.showWarningDialog("InstallScreen4", cmdReturnOutput.get(cmd));
                            }

                            if (cmd.contains("sc.exe create SAPRouter") && cmdReturnOutput.get(cmd).contains("Exit value is:")) {
                                B1OptionPane.showWarningDialog("InstallScreen5", cmdReturnOutput.get(cmd));
                            }

                            if (cmd.contains("reg import") && cmdReturnOutput.get(cmd).contains("Exit value is:")) {
                                B1OptionPane.showWarningDialog("InstallScreen6", cmdReturnOutput.get(cmd));
                            }

                            // This is the only check whose warning does not pass the command
                            // output along.
                            if (cmd.contains("sc.exe query SAPRouter") && !cmdReturnOutput.get(cmd).contains("RUNNING")) {
                                B1OptionPane.showWarningDialog("InstallScreen7");
                            }
                        }

                        // Runs delta - 1 times with a 150 ms pause each, so with delta 10 each
                        // command is followed by about 1.35 s of pacing. Math.min keeps the value
                        // within the 0 to 100 range that SwingWorker accepts, and a swallowed
                        // interrupt still counts as a step.
                        for (int i = 1; i < delta; i++) {
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException ignore) {
                            }
                            result++;
                            setProgress(Math.min(result, 100));
                        }
                    }
                } catch (NoSuchFileException e) {
                    LOGGER.log(Level.FINEST, e.getMessage(), e);
                    B1OptionPane.showErrorSupportDialog("InstallScreen8");
                    return 0;
                } catch (IOException e) {
                    LOGGER.log(Level.FINEST, e.getMessage(), e);
                    B1OptionPane.showErrorSupportDialog("InstallScreen9");
                    return 0;
                }

                // Reached only when no handled exception occurred, which includes the case where
                // extraction failed and was only reported.
                progressText.setText(Context.GUIi18n.getString("Instal4"));
                setProgress(100);
                return 1;
            }
        }

        public ProgressSwingWorker() {
            super();
        }

        @Override
        protected void done() {
            LOGGER.log(Level.FINE, "ProgressSwingWorker done()");
            try {
                // get() returns the value from doInBackground. Only 1 changes the buttons, while 0
                // keeps the Cancel-only setting, and setCursorDefault is skipped when get()
                // throws.
                if (get() == 1) {
                    Navigator.setButtonsEnable(3, false, false, true, true);
                }
                setCursorDefault();
            } catch (InterruptedException | ExecutionException e) {
                LOGGER.log(Level.FINEST, e.getMessage(), e);
                B1OptionPane.showErrorSupportDialog("InstallScreen10", e.getMessage());
            }
        }
    }

    // -------------------------------- MyProgressListener
    static class MyProgressListener implements PropertyChangeListener {
        /**
         * Handles progress events from both workers and ignores other property changes such as the
         * state events. For a new value of 45, the bar moves to 45 and the label reads "45%".
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if ("progress".equals(evt.getPropertyName())) {
                progressBar.setValue((Integer) evt.getNewValue());
                progressPercent.setText(new Integer((Integer) evt.getNewValue()).toString().trim() + "%");
            }
        }
    }

    static final class UnzipProgressSwingWorker extends SwingWorker<Integer[], Integer> {

        @Override
        protected final Integer[] doInBackground() {
            int progress = 0;

            long sleep = 100;
            // Each waiting pass sleeps 100 ms longer than the last and reports the counter before
            // it is incremented. Values 0 to 19 are sent over 20 passes, with 21 s of sleep in
            // total, before the loop ends on its own.
            while (progress < 20) {
                // The status text is compared with fixed strings; "Complete!" sets 100 and ends
                // the loop at once.
                if (progressText.getText().equals("Configure SAProuter")) {
                    this.setProgress(20);
                    progress = 20;
                } else if (progressText.getText().equals("Complete!")) {
                    this.setProgress(100);
                    progress = 100;
                } else {
                    try {
                        Thread.sleep(sleep);
                        sleep += 100;
                    } catch (InterruptedException ignore) {
                    }
                    setProgress(Math.min(progress++, 20));
                }
            }
            return null;
        }

        public UnzipProgressSwingWorker() {
            super();
            // Progress starts at 0, so the first report from the loop, also 0, fires no change
            // event.
            setProgress(0);
        }

        @Override
        protected final void done() {
            LOGGER.log(Level.FINE, "UnzipProgressSwingWorker done()");
        }
    }

    // -------------------------------- B1Panel
    private final class Panel extends B1Panel {

        public Panel() {
            // Reserves 197 px of empty space below the content, and BoxLayout stacks the children
            // top to bottom.
            this.setBorder(BorderFactory.createEmptyBorder(5, 5, 197, 5));
            this.setAlignmentX(LEFT_ALIGNMENT); // move panel to the left
            this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

            // The message area comes first, followed by the row holding the status text, percent
            // and bar.
            this.add(new EditPanel());
            this.add(new ProgressAndTextPanel());
        }

        private final class ProgressAndTextPanel extends B1Panel {
            public ProgressAndTextPanel() {
                this.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
                this.setAlignmentX(CENTER_ALIGNMENT);
                this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

                this.add(new ProgressTextPanel());
                this.add(new ProgressPanel());
            }

            private final class ProgressTextPanel extends B1Panel {
                public ProgressTextPanel() {
                    this.setBorder(getEmptyBorder5555());
                    this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
                    // Assigns the static status label that the main worker writes to and
                    // UnzipProgressSwingWorker polls.
                    progressText = new ProcessText();
                    this.add(progressText);
                }

                private final class ProcessText extends B1Label {
                    public ProcessText() {
                        // Starts with a single space instead of empty text, so the label already
                        // has a line height before the first status arrives.
                        super(" ");
                    }

                    /**
                     * Minimum and maximum both return the preferred size, so BoxLayout neither
                     * stretches nor shrinks the label.
                     */
                    @Override
                    public final Dimension getMaximumSize() {
                        return this.getPreferredSize();
                    }

                    @Override
                    public final Dimension getMinimumSize() {
                        return this.getPreferredSize();
                    }

                    @Override
                    public final Dimension getPreferredSize() {
                        // Adds 10 px to the natural text width and keeps the natural height.
                        return new Dimension(super.getPreferredSize().width + 10, super.getPreferredSize().height);
                    }
                }
            }

            private final class ProgressPanel extends B1Panel {
                public ProgressPanel() {
                    this.setBorder(getEmptyBorder5555());
                    this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
                    // Assigns the static percent label and bar that MyProgressListener updates.
                    this.add(progressPercent = new Procent());
                    this.add(progressBar = new ProgressBar());
                }

                private final class ProgressBar extends JProgressBar {
                    public ProgressBar() {
                        // The range 0 to 100 matches the SwingWorker progress values that
                        // MyProgressListener passes in.
                        super(0, 100);
                    }
                }

                private final class Procent extends B1Label {
                    public Procent() {
                        super("0%");
                    }

                    @Override
                    public final Dimension getMaximumSize() {
                        return this.getPreferredSize();
                    }

                    @Override
                    public final Dimension getMinimumSize() {
                        return this.getPreferredSize();
                    }

                    @Override
                    public final Dimension getPreferredSize() {
                        // The fixed 40 px width keeps the bar from shifting as the text grows from
                        // "0%" to "100%".
                        return new Dimension(40, super.getPreferredSize().height);
                    }
                }
            }
        }

        private final class TextPanel extends B1Panel {
            public TextPanel() {
                // 5px top and left and bottom and right
                this.setBorder(getEmptyBorder5555());
                this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

                /** text area for message **/
                this.add(new textArea());
            }

            private final class textArea extends JTextArea {
                public textArea() {
                    this.setBorder(null);
                    this.setOpaque(true);
                    this.setEditable(false);
                    this.setLineWrap(false);
                    this.setWrapStyleWord(true);

                    // The scroll pane takes this area as its view, shows the vertical bar at all
                    // times and gives both bars B1ScrollBarUI.
                    new scrollPane(this);
                }

                private final class scrollPane extends JScrollPane {
                    public scrollPane(textArea textArea) {
                        super(textArea);
                        this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                        this.getVerticalScrollBar().setUI(new B1ScrollBarUI());
                        this.getHorizontalScrollBar().setUI(new B1ScrollBarUI());
                    }
                }
            }

            @Override
            public final Dimension getMaximumSize() {
                return this.getPreferredSize();
            }

            @Override
            public final Dimension getMinimumSize() {
                return this.getPreferredSize();
            }

            @Override
            public final Dimension getPreferredSize() {
                // Fixed 300 px width with the natural height; because minimum and maximum return
                // the same size, BoxLayout keeps it.
                return new Dimension(300, super.getPreferredSize().height);
            }
        }

        private final class EditPanel extends B1Panel {
            public EditPanel() {
                this.setBorder(BorderFactory.createEmptyBorder(25, 5, 25, 5));
                this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
                addMessage();

                this.add(new EditorPanel());
            }

            private final void addMessage() {
                // Clears the shared HTML message before adding a title, a blank line and two text
                // lines, each taken from the update or the install resource keys depending on
                // Context.isUpdate().
                Context.resetHTMLmessage(false);

                addHTMLMessage(Context.GUIi18n.getString(Context.isUpdate() ? "Instal8" : "Instal1"));
                addHTMLMessage("");
                addHTMLMessage(Context.GUIi18n.getString(Context.isUpdate() ? "Instal7" : "Instal2"));
                addHTMLMessage(Context.GUIi18n.getString(Context.isUpdate() ? "Instal9" : "Instal3"));

            }
        }

        private final class CMDPanel extends B1Panel {

            public CMDPanel() {
                this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
                this.setBorder(BorderFactory.createEmptyBorder(5, 25, 5, 5));
                this.add(new ScrollPane());
            }

            private final class ScrollPane extends JScrollPane {
                public ScrollPane() {
                }
            }

            @Override
            public final Dimension getMaximumSize() {
                return this.getPreferredSize();
            }

            @Override
            public final Dimension getMinimumSize() {
                return this.getPreferredSize();
            }

            @Override
            public final Dimension getPreferredSize() {
                // The preferred size equals the default one; pinning minimum and maximum to it
                // stops BoxLayout from resizing this panel.
                return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
            }
        }
    }
}
