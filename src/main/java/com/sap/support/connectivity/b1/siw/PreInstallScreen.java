/*
 * Runs the pre-install checks and downloads on a background SwingWorker and reports them in a
 * progress bar, a percent label and a text area. verifyAndDownload starts the OdataProgress
 * worker. The worker runs its steps in a fixed order, adds 5% and a localized line per completed
 * step, and stops at the first failure with -1 after showing a dialog. During the SAProuter
 * download, a second worker, DownloadProgress, keeps the bar moving. done then picks the navigator
 * buttons from the result. The widgets live in static fields filled by the nested panel
 * constructors and shared by both workers and the listener.
 */
package com.sap.support.connectivity.b1.siw;

import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1ScrollBarUI;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.CMDCommands;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InputValidator;
import com.sap.support.connectivity.b1.wizard.ButtonSetting;
import com.sap.support.connectivity.b1.wizard.EditorPanel;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.NoSuchFileException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;

import org.apache.olingo.odata2.api.exception.ODataException;

public class PreInstallScreen extends WizardPanel {

	private static final Logger LOGGER = Logger.getLogger("global");
	/**
	 * The static widget fields are assigned by the nested constructors (editor, progressPercent,
	 * progressBar, progressText, textarea). A Panel must therefore be built before any worker or
	 * listener uses them, and each new Panel repoints them.
	 */
	private static B1Panel panel;
	private static OdataProgress worker;
	private static JTextArea textarea;
	private static EditorPanel editor;
	private static B1Label progressPercent;
	private static JProgressBar progressBar;
	private static B1Label progressText;

	private static final class Panel extends B1Panel {
		private EditPanel ep = null;

		private static final class EditPanel extends B1Panel {
			public EditPanel() {
				setBorder(BorderFactory.createEmptyBorder(25, 5, 25, 5));
				setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
				// Assigns the shared editor field as a side effect, so renewEditPanel repoints it
				// to the new editor.
				add(editor = new EditorPanel(false));
				Context.resetHTMLmessage();
			}
		}

		private static final class ProgressPanel extends B1Panel {
			private static final class Procent extends B1Label {
				public Procent() {
					super("0%");
				}

				public final Dimension getMaximumSize() {
					return this.getPreferredSize();
				}

				public final Dimension getMinimumSize() {
					return this.getPreferredSize();
				}

				public final Dimension getPreferredSize() {
					return new Dimension(40, super.getPreferredSize().height);
				}
			}

			private static final class ProgressBar extends JProgressBar {
				public ProgressBar() {
					super(0, 100);
				}

			}

			public ProgressPanel() {
				setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
				this.add(progressPercent = new Procent());
				this.add(progressBar = new ProgressBar());
			}
		}

		private static final class ProgressTextPanel extends B1Panel {
			private static final class ProcessText extends B1Label {
				public ProcessText() {
				}

			}

			public ProgressTextPanel() {
				// Hidden, so the status texts the worker writes into progressText are not shown.
				// DownloadProgress still reads them to detect "Complete!".
				setVisible(false);
				this.add(progressText = new ProcessText());
			}

		}

		private static final class TextArea extends JTextArea {
			public TextArea() {
				this.setBorder(null);
				this.setOpaque(true);
				this.setEditable(false);
				this.setLineWrap(false);
				this.setWrapStyleWord(true);
				this.setVisible(true);
			}
		}
		private static final class TextPanel extends B1Panel {
			private static final class scrollPane extends JScrollPane {
				public scrollPane(JTextArea textarea) {
					super(textarea);
					// The vertical bar always shows; the horizontal one appears only as needed,
					// since lines are not wrapped.
					this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
					this.getVerticalScrollBar().setUI(new B1ScrollBarUI());
					this.getHorizontalScrollBar().setUI(new B1ScrollBarUI());
				}
			}

			public TextPanel() {

				setBorder(this.getEmptyBorder5555());
				setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
				this.add(new scrollPane(textarea = new TextArea()));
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
				// Fixed at 250x200 on every axis, so the log area never resizes with its content.
				return new Dimension(250, 200);
			}
		}

		private static final class ProgressAndTextPanel extends B1Panel {
			public ProgressAndTextPanel() {
				this.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
				this.setAlignmentX(Component.CENTER_ALIGNMENT);
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				// Unlike the message page, the hidden status label comes first here, above the bar
				// row.
				this.add(new ProgressTextPanel());
				this.add(new ProgressPanel());
				this.add(new TextPanel());
			}
		}

		Panel() {
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			this.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.add(this.ep = new EditPanel());
			this.add(new ProgressAndTextPanel());
		}

		public void renewEditPanel() {
			this.remove(this.ep);
			// Index 0 keeps the rebuilt messages above the progress block.
			this.add(this.ep = new EditPanel(), 0);
		}
	}

	static class MyProgressListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent e) {
			// Forwards only the SwingWorker "progress" property to the shared bar. Both workers
			// register one, so the bar shows whichever value was published last.
			if ("progress".equals(e.getPropertyName())) {
				int progress = (Integer)e.getNewValue();
				progressBar.setValue(progress);
			}
		}

	}

	PreInstallScreen() {
		setName(Context.GUIi18n.getString("Pre-Install"));
		setAlignmentX(0.f);
		// The panel is built before the worker so the static widgets exist when the worker runs.
		add(PreInstallScreen.panel = new Panel());
		worker = new OdataProgress();
		worker.addPropertyChangeListener(new MyProgressListener());
		// The validator returns "1" on every call, whatever the state of the page.
		addInputValidator(new InputValidator() {
			@Override
			public String validate() {

				return "1";
			}
		});
	}

	public void renewEditPanel() {
		((Panel)PreInstallScreen.panel).renewEditPanel();
	}

	public final void verifyAndDownload() {

		// Returns at once while the checks run on a worker thread. A SwingWorker runs
		// doInBackground only on its first execute, and this worker is created once per screen.
		worker.execute();
	}

	protected final boolean doNext() {

		// The next panel must be an InstallScreen; installation starts from here with the wait
		// cursor set.
		setCursorWait();
		((InstallScreen)getNextPanel()).startInstall();
		return true;
	}

	public final void showHTMLMessage() {
		remove(editor);
		add(editor = new EditorPanel(), 1);

	}

	public static final void addHTMLMessage(String htmlMessage) {
		Context.addHTMLMessage(htmlMessage);
	}

	public static final void addFailedMessage(String htmlMessage) {
		// Wraps the text in a red font tag with the configured face and size; for example "x"
		// becomes the font tag, " x ", then the closing tag.
		addHTMLMessage("<font face=\"" + Context.getHtmlfont() + "\" size=\"" + Context.getHtmlfontsize() + "\" color=\"red\"> " + htmlMessage + " </font> ");
	}

	public static final void addSuccessMessage(String htmlMessage) {
		// Same as addFailedMessage but green and bold.
		addHTMLMessage("<font face=\"" + Context.getHtmlfont() + "\" size=\"" + Context.getHtmlfontsize() + "\" color=\"green\"><b>" + htmlMessage + " </b></font> ");
	}

	// ----------------------------------------------------------------------------------------------------------------------------
	private class OdataProgress extends SwingWorker<Integer, Integer> {

		/**
		 * With at most ten counted steps (50%) before the final jump to 100, the value stays
		 * within SwingWorker's 0 to 100 progress range.
		 */
		final int progressStep = 5;

		protected Integer doInBackground() throws IOException, InterruptedException {

			// Clears the log and progress so the run starts from 0%.
			textarea.setText("");
			progressBar.setValue(0);
			setProgress(0);
			progressPercent.setText(Integer.toString(this.getProgress()) + "%");

			// step 1 _______________________________________________________________ check cryptolib
			try {
				// A failed cryptolib check stops the run only outside update mode, while an
				// exception stops it in both modes.
				if (!B1OdataServices.checkCryptolibSIW() && !Context.isUpdate()) {
					B1OptionPane.showErrorSupportDialog("PreInstallScreen1");
					return -1;
				}
			} catch (IOException | ODataException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showErrorSupportDialog("PreInstallScreen2", e.getMessage());
				return -1;
			}
			nextStep("PreInst10");

			// step 2 _______________________________________________________________ check IP Address
			progressText.setText("Verify IP Address");

			// Runs only when IP checking is enabled and this is not an update.
			if (Context.isCheckIp() && !Context.isUpdate()) {
				try {
					String rc = B1OdataServices.checkIPAddressSIW();

					// Only "X" passes. "E" shows the PreInstallScreen3 warning, and any other code
					// shows PreInstallScreen4.
					if (!rc.equals("X")) {
						LOGGER.log(Level.FINEST, "Check IP Address return code: " + rc);
						String messageCode = rc.equals("E") ? "PreInstallScreen3" : "PreInstallScreen4";
						B1OptionPane.showWarningDialog(messageCode, Context.getIPAddressSIW());
						return -1;
					}

				} catch (IOException | ODataException e) {
					LOGGER.log(Level.FINEST, e.getMessage(), e);
					B1OptionPane.showErrorSupportDialog("PreInstallScreen5");
					return -1;
				}
			}
			nextStep("PreInst12");

			// step 3 _______________________________________________________________ check Redistributable package
			progressText.setText("search Microsoft Visial C++ Redistributables");

			// A missing redistributable only warns and the run continues. PreInst14 is logged only
			// when this branch runs, and testing skips the probe.
			if (!Context.isUpdate() && Context.isWmic()) {
				if (!Context.isTesting()) {
					if (!isRedistributableInstalled()) {
						B1OptionPane.showWarningDialog("PreInstallScreen6");
					}
				}
				nextStep("PreInst14");
			}

			// step 4 _______________________________________________________________ write SAProuter to system data
			progressText.setText("add SAProuter to system data");
			try {
				// Partners skip writing the SAProuter to system data.
				if (!Context.isPartner()) {
					if (!B1OdataServices.writeSAProuterToSystemDataSIW()) {
						B1OptionPane.showErrorSupportDialog("PreInstallScreen7", Context.getRouterName());
						return -1;
					}
				}
			} catch (IOException | ODataException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showErrorSupportDialog("PreInstallScreen8");
				return -1;
			}

			nextStep("PreInst16");

			// step 5 _______________________________________________________________ check booking list
			try {
				if (!Context.isPartner()) {
					// Fills Context, which the booking flag below is read from.
					B1OdataServices.readBookingList();
					if (!Context.isGTAServiceBooked()) {
						B1OptionPane.showErrorSupportDialog("PreInstallScreen9", Context.getSystemNumber());
						return -1;
					}
				}
			} catch (IOException | ODataException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showErrorSupportDialog("PreInstallScreen10");
				return -1;
			}

			nextStep("PreInst18");
			// Partners instead map their selected systems to the partner SAProuter, adding the
			// extra PreInst27 step.
			if (Context.isPartner()) {
				progressText.setText("add all systems to this SAProuter intallation");
				try {

					if (!B1OdataServices.mapSelectedSystemsToPartnerSAProuter()) {
						B1OptionPane.showErrorSupportDialog("PreInstallScreen20", Context.getRouterName());
						return -1;
					}
				} catch (IOException | ODataException e) {
					LOGGER.log(Level.FINEST, e.getMessage(), e);
					B1OptionPane.showErrorSupportDialog("PreInstallScreen21");
					return -1;
				}
				nextStep("PreInst27");
			}

			// step 6 _______________________________________________________________ read system data
			try {
				if (Context.isPartner()) {
					// For partners the system data call result is not checked; only an exception
					// stops the run.
					B1OdataServices.partnerCheckSysData();
				} else {
					B1OdataServices.readSystemData();
					if (!Context.isSystemData()) {
						B1OptionPane.showErrorSupportDialog("PreInstallScreen11", Context.getSystemNumber());
						return -1;
					}
				}
			} catch (IOException | ODataException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showErrorSupportDialog("PreInstallScreen12");
				return -1;
			}

			// step 7 _______________________________________________________________ own SAProuter certificate
			if (!Context.isNewRouterCertificate()) {
				// Runs only when no new router certificate is flagged: it requests, then imports
				// the own certificate, and either failure ends with -1.
				nextStep("PreInst21");
				try {

					if (!B1OdataServices.getPSECertificateRequestSIW()) {

						B1OptionPane.showErrorSupportDialog("PreInstallScreen13");
						return -1;
					}
				} catch (IOException | ODataException e) {
					LOGGER.log(Level.FINEST, e.getMessage(), e);
					B1OptionPane.showErrorSupportDialog("PreInstallScreen14");
					return -1;
				}

				nextStep("PreInst22");
				try {
					B1OdataServices.importOwnCertificateSIW();
				} catch (IOException | ODataException | URISyntaxException e) {
					LOGGER.log(Level.FINEST, e.getMessage(), e);
					B1OptionPane.showErrorSupportDialog("PreInstallScreen15");
					return -1;
				}
				nextStep("PreInst24");
			}

			// step 8 __________________________________________________________________________ download SAProuter zip
			DownloadProgress dpworker = new DownloadProgress();
			// Started before the blocking download so the bar keeps moving meanwhile. It stops
			// when progressText reads "Complete!" or its own count reaches 100.
			dpworker.addPropertyChangeListener(new MyProgressListener());
			dpworker.execute();

			try {
				B1OdataServices.downloadSAProuterZipSIW();
			} catch (IOException | ODataException | InterruptedException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showErrorSupportDialog("PreInstallScreen16");
				return -1;
			}

			// step 9 __________________________________________________________________________ download SMP files to Install Path
			if (!Context.isUpdate()) {
				try {
					// Skipped in update mode.
					if (!B1OdataServices.downloadSMPFilesToInstallPath()) {
						B1OptionPane.showErrorSupportDialog("PreInstallScreen17");
						return -1;
					}
				} catch (IOException | ODataException | InterruptedException e) {
					LOGGER.log(Level.SEVERE, "Download Car Files to Install Path failed: " + e.getMessage());
					B1OptionPane.showErrorSupportDialog("PreInstallScreen18", e.getMessage());
					return -1;
				}
			}

			// End
			nextStep(Context.isUpdate() ? "PreInst29" : "PreInst25");
			// Jumps to 100 whatever the counted steps reached. The "Complete!" text set next also
			// tells DownloadProgress to stop.
			setProgress(100);
			progressPercent.setText(Integer.toString(this.getProgress()) + "%");
			progressText.setText("Complete!");

			textarea.append(Context.GUIi18n.getString(Context.isUpdate() ? "PreInst31" : "PreInst26"));
			return 1;
		}

		final private void nextStep(String messageCode) {
			// Appends the localized line and adds 5; for example 15% becomes 20% and the label
			// shows "20%".
			textarea.append(Context.GUIi18n.getString(messageCode));
			this.setProgress(this.getProgress() + this.progressStep);
			progressPercent.setText(Integer.toString(this.getProgress()) + "%");
			LOGGER.log(Level.FINEST, Context.GUIi18n.getString(messageCode));
		}

		private final boolean isRedistributableInstalled() throws NoSuchFileException, IOException, InterruptedException {

			// Lists installed product names through wmic and scans the logged output lines of that
			// command.
			String command = "wmic product get name";
			CMDCommands cmd = new CMDCommands(command, true, true);
			cmd.executeAll();
			boolean isinstalledx64 = false;
			boolean isinstalledx86 = false;
			for (String programName : cmd.getCmdLogList(command)) {
				// Each line is tested on its own: it must name a Visual C++ Redistributable and
				// the x64 or x86 architecture.
				if (programName.contains("Microsoft Visual C++") && programName.contains("Redistributable") && programName.contains("x64")) {
					isinstalledx64 = true;
				}
				if (programName.contains("Microsoft Visual C++") && programName.contains("Redistributable") && programName.contains("x86")) {
					isinstalledx86 = true;
				}
			}
			// True only when both an x64 and an x86 entry were seen; one alone gives false and the
			// warning.
			return isinstalledx64 && isinstalledx86;
		}

		@Override
		protected void done() {
			try {
				// get() does not block here, since done() runs after doInBackground finishes. If
				// doInBackground threw, the user is told and the check ends as a refused one.
				if (get() == 1) {
					// Success picks the install button set; partners get separate sets for update
					// and new install.
					Navigator.setButtons(Context.isPartner() ? (Context.isUpdate() ? ButtonSetting.PARTNER_UPDATE : ButtonSetting.PARTNER_INSTALL) : ButtonSetting.INSTALL);
				} else {
					// Any other result, the -1 from a failed step, clicks navigator button 0 and
					// then uses the same enable call as the exception path.
					Navigator.doButtonClick(0);
					Navigator.setButtonsEnable(4, true, false, false, true);
				}

				PreInstallScreen.this.setCursorDefault();

			} catch (InterruptedException | ExecutionException e) {
				// An exception thrown in doInBackground arrives here wrapped. The cursor is reset
				// so the wait cursor set by doNext does not stay.
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showErrorDialog("MessageIDString", e.getMessage());
				Navigator.setButtonsEnable(4, true, false, false, true);
				PreInstallScreen.this.setCursorDefault();
			}
		}

	}

	// --------------------------------------------------------------------------------------------------------------------------------------------

	final class DownloadProgress extends SwingWorker<Integer[], Integer> {
		public DownloadProgress() {

			// The fake progress starts at 40.
			this.setProgress(40);
		}

		@Override
		protected final Integer[] doInBackground() {
			// Each round sleeps, then adds 2 to progress; the sleep starts at 500 ms and grows by
			// 200 ms. Thirty rounds from 40 to 100 take about 102 s in total.
			int progress = 40;
			long sleep = 500;
			while (progress < 100) {
				// Checked only at the top of a round, so stopping can lag by up to one sleep.
				if (progressText.getText().equals("Complete!")) {
					progressPercent.setText("100%");
					setProgress(100);
					break;
				}
				// wait a little longer on each round
				try {
					Thread.sleep(sleep);
					sleep = sleep + 200;
				} catch (InterruptedException ignore) {
				}
				// The bar gets the value before the first increment and the label the value after
				// it. Round one sets the bar to 40 and the label to "41%", and ends at 42.
				setProgress(Math.min(progress, 99));
				progress++;
				// Capped at 99, so only the "Complete!" branch shows "100%".
				progressPercent.setText(new Integer(Math.min(progress, 99)).toString().trim() + "%");
				progress++;

			}
			return null;
		}

	}

	@Override
	public void setButtonInformation() {
		// While the checks run, non-partners can only cancel.
		Navigator.setButtons(Context.isPartner() ? ButtonSetting.PARTNER_NEW_UPDATE_DISABLED : ButtonSetting.ONLY_CANCEL);
	}
}
