/*
 * Builds the general settings tab of the control pane in three columns. The left column shows the
 * SAProuter service state with check and start/stop buttons, the certificate expiry date, the
 * IPv6, append and log options, and the buffer buttons. The middle column holds the new-software
 * check period, and the right column holds the logon-on-close and autorun boxes. Any click on
 * these boxes or radio buttons marks the pane not changeable and updates the navigator buttons.
 * applyUpdateAction then writes every selection out and reschedules the background download check,
 * while undoAction reloads the boxes from their sources. The widgets live in static fields, so the
 * static accessors and statusSync see the most recently constructed GeneralPane.
 */
package com.sap.support.connectivity.b1.rcsc.pane;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1CheckBoxBorderPanel;
import com.sap.support.connectivity.b1.UI.B1ConnectionButtonPanel;
import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1RedGreenButton;
import com.sap.support.connectivity.b1.UI.InstallButtonPanel;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.rcsc.SAProuterTrayIcon;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InstallAndUninstall;
import com.sap.support.connectivity.b1.util.SAPRouterCommands;
import com.sap.support.connectivity.b1.wizard.ButtonSetting;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.NavigatorTabAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.text.ParseException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class GeneralPane extends ControlPane implements NavigatorTabAction {

	/**
	 * Check period in days chosen by the radio buttons; it starts at 31 (Monthly) and reaches the
	 * scheduler only when setScheduler runs on apply.
	 */
	private static int days = 31;
	/**
	 * These static widget fields are assigned inside the nested panel constructors, so they stay
	 * null until a GeneralPane is built.
	 */
	private static NewSoftwarePanel nwp;
	private static AppendCheckBox appendCbx;
	private static B1CheckBox ip6Cbx;
	private static B1CheckBox logCbx;
	private static RButton buttons[];

	public static final int LEFTPANELWIDTH = 390;
	public static final int MIDDLEPANELWIDTH = 200;

	/**
	 * Adding the buttons to one ButtonGroup makes them mutually exclusive; the group instance
	 * itself is not stored by the caller.
	 */
	private final static class Group extends ButtonGroup {

		public Group(AbstractButton buttons[]) {
			for (int i = 0; i != buttons.length; i++) {
				this.add(buttons[i]);
			}
		}
	}

	/**
	 * Owns a single-thread scheduled executor and the one current future; cancel and newSchedule
	 * act on that future, while stop ends the executor itself.
	 */
	private final class NewVersionScheduler {

		ScheduledExecutorService scheduler;
		private ScheduledFuture<?> future;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				String[] newFileNames = null;
				LOGGER.log(Level.INFO, "check for new SAProuter Version");
				try {
					// The lookup is caught so a failure only shows warning Config5 and skips this
					// run; an exception thrown out of a fixed-rate task would stop all its later
					// runs.
					newFileNames = B1OdataServices.checkDownloadUrls();
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, e.getMessage());
					SAProuterTrayIcon.displayWarningMessage("Config5");
					return;
				}
				// Element 0 is compared with the crypto library file name and element 1 with the
				// SAProuter file name. Config1 is shown when either differs.
				if (!Context.getCryptoLibFileName().equals(newFileNames[0])
						|| !Context.getSaprouterFileName().equals(newFileNames[1])) {
						SAProuterTrayIcon.displayInfoMessage("Config1");
				}
			}
		};

		/**
		 * With an initial delay of 0 the first check runs at once; with 31 and DAYS it then
		 * repeats at 31, 62, 93 days and so on.
		 */
		public NewVersionScheduler(int days, TimeUnit tu) {
			scheduler = Executors.newScheduledThreadPool(1);
			future = scheduler.scheduleAtFixedRate(runnable, 0, days, tu);
		}

		/**
		 * cancel(false) lets a check that is already running finish; a false result (already done
		 * or cancelled) is only logged.
		 */
		public final void cancel() {
			if (!future.cancel(false)) {
				LOGGER.log(Level.INFO, "can not cancel");
			}
		}

		/**
		 * shutdownNow interrupts a running check and drops pending runs, then this waits up to 30
		 * seconds for the thread to end.
		 */
		public final void stop() {
			scheduler.shutdownNow();
			try {
				scheduler.awaitTermination(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				LOGGER.log(Level.SEVERE, "Scheduler Interrupted:" + e.getMessage());
			}
		}

		/**
		 * Blocks on this object's monitor until notified; an interruption or monitor-state error
		 * is logged instead of thrown.
		 */
		public final void hold() {
			try {
				this.wait();
			} catch (InterruptedException | IllegalMonitorStateException e) {
				LOGGER.log(Level.SEVERE, "Scheduler Interrupted:" + e.getMessage());
			}
		}

		/**
		 * Reuses the same executor: the old future is cancelled and a new one runs a check
		 * immediately, e.g. days = 7 gives checks at 0, 7, 14 days.
		 */
		public final void newSchedule(int days, TimeUnit tu) {
			future.cancel(false);
			LOGGER.log(Level.SEVERE, "new Scheduled to " + new Integer(days).toString() + " Days");
			future = scheduler.scheduleAtFixedRate(runnable, 0, days, tu);
		}
	}

	/**
	 * Action command set on every B1CheckBox.
	 */
	private static final String CHECK = "Check Action";
	/**
	 * Period lengths counted in REPEAT_TIME_UNIT (days).
	 */
	private static final int DAILY = 1;
	private static final int WEEKLY = 7;
	private static final int MONTHLY = 31;
	private static final String DAILY_ACTION = "DAILY";
	private static final String WEEKLY_ACTION = "WEEKLY";
	private static final String MONTHLY_ACTION = "MONTHLY";

	private static final TimeUnit REPEAT_TIME_UNIT = TimeUnit.DAYS;
	private static final Logger LOGGER = Logger.getLogger("global");

	private static NewVersionScheduler versionScheduler;
	/**
	 * Check box labelled from the GUIi18n key; any click marks the enclosing GeneralPane as not
	 * changeable until applyUpdateAction or undoAction sets it back.
	 */
	private static class B1CheckBox extends JCheckBox {

		public B1CheckBox(String key, boolean checked) {
			super(Context.GUIi18n.getString(key), checked);
			setActionCommand(CHECK);
			setFocusPainted(false);
			addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// getAncestorOfClass yields null when the box is not inside a GeneralPane, and
					// the null check skips setChangeable in that case.
					Container cp = SwingUtilities.getAncestorOfClass(GeneralPane.class, (Component) e.getSource());
					if (cp != null) {
						((ControlPane) cp).setChangeable(false);
					}
					Navigator.setButtonsEnable(2, false, true, false, true);
				}
			});
		}
	}

	/**
	 * Initial state comes from the current SAPRouterCommands append setting.
	 */
	private final static class AppendCheckBox extends B1CheckBox {

		public AppendCheckBox() {
			super("SCC4", SAPRouterCommands.isAppend());
		}
	}

	/**
	 * Initial state comes from the current SAPRouterCommands IPv6 setting.
	 */
	private final static class IP6CheckBox extends B1CheckBox {

		public IP6CheckBox() {
			super("SCC5", SAPRouterCommands.isIp6());
		}
	}

	/**
	 * Initial state comes from the current SAPRouterCommands log setting.
	 */
	private final static class LogCheckBox extends B1CheckBox {

		public LogCheckBox() {
			super("SCC6", SAPRouterCommands.isLog());
		}
	}

	private final static class SAPRouterSettingsPanel extends B1Panel {

		public SAPRouterSettingsPanel() {

			super(Context.GUIi18n.getString("SCC7"));
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setAlignmentX(Component.LEFT_ALIGNMENT);
			// Storing the boxes in static fields is what lets applyUpdateAction and undoAction
			// read and reset them.
			add(ip6Cbx = new IP6CheckBox());
			add(appendCbx = new AppendCheckBox());
			add(logCbx = new LogCheckBox());
		}

		/**
		 * Maximum and minimum both return the preferred size, so BoxLayout neither stretches nor
		 * shrinks the panel.
		 */
		@Override
		public final Dimension getMaximumSize() {
			return getPreferredSize();
		}

		@Override
		public final Dimension getMinimumSize() {
			return getPreferredSize();
		}

		@Override
		public final Dimension getPreferredSize() {
			// Width is pinned to LEFTPANELWIDTH (390) while the height comes from the panel's own
			// layout.
			return new Dimension(LEFTPANELWIDTH, super.getPreferredSize().height);
		}

	}

	private static final class CertPanel extends B1Panel {

		/**
		 * The expiry date is read once at construction; any exception from reading it propagates
		 * up through LeftPanel to the GeneralPane constructor.
		 */
		public CertPanel() throws NoSuchFileException, IOException, InterruptedException, ParseException {
			super(Context.GUIi18n.getString("Cert"));
			final B1Label lab = new B1Label(Context.GUIi18n.getString("Expire") + " " + SAPRouterCommands.getCertificateEndDate());
			lab.setFont(Context.B1FontLargeBold);
			lab.setBorder(getEmptyBorder5555());
			add(lab);
		}

		@Override
		public final Dimension getMaximumSize() {
			return getPreferredSize();
		}

		@Override
		public final Dimension getMinimumSize() {
			return getPreferredSize();
		}

		@Override

		public final Dimension getPreferredSize() {
			return new Dimension(LEFTPANELWIDTH, super.getPreferredSize().height);

		}

	}

	private static B1CheckBox sccLogonCbx;
	private static B1CheckBox sccServiceCbx;
	private static boolean oldLogonSetting;

	private final static class RightPanel extends B1Panel {

		public RightPanel() {

			super(Context.GUIi18n.getString("SCC23"), Context.B1FontLargeBold);
			boolean autoRunSelected = false;
			// The logon box starts unchecked; setLogonOnCloseXbx later sets it and its undo
			// baseline.
			add(sccLogonCbx = new B1CheckBox("SCC9", false));
			add(sccServiceCbx = new B1CheckBox("SCC24", true));
			try {
				// If the autorun lookup fails, autoRunSelected stays false and the service box
				// ends up unchecked.
				autoRunSelected = InstallAndUninstall.isAutorunRCSC();
			} catch (IOException | InterruptedException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), "RightPanel()");
			}
			sccServiceCbx.setSelected(autoRunSelected);
		}

		@Override
		public final Dimension getMaximumSize() {
			return getPreferredSize();
		}

		@Override
		public final Dimension getMinimumSize() {
			return getPreferredSize();
		}

		@Override
		public final Dimension getPreferredSize() {
			// Width comes from getTitleBorderWidth instead of a fixed constant; height from the
			// layout.
			return new Dimension(getTitleBorderWidth(), super.getPreferredSize().height);
		}
	}

	private static SoftwarePanel swp;

	private final static class MiddlePanel extends B1Panel {

		public MiddlePanel() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			add(swp = new SoftwarePanel());
		}
	}

	private final static class BufferPanel extends B1Panel {

		private final static class ButtonPanel extends B1Panel {

			/**
			 * Command "d" sends buffers to trace and "f" flushes them; any other command only
			 * toggles the cursor.
			 */
			public ButtonPanel(String label, final String command) {
				super("");
				setLayout(new FlowLayout());
				B1Button button;
				add(button = new B1Button(label));
				button.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent ae) {
						setCursorWait();
						if (command.equals("f")) {
							SAPRouterCommands.flushBuffers();
						}
						if (command.equals("d")) {
							SAPRouterCommands.buffersToTrace();
						}
						setCursorDefault();
					}
				});
			}
		}

		public BufferPanel() {
			super(Context.GUIi18n.getString("SCC20"));
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setAlignmentX(Component.LEFT_ALIGNMENT);
			add(new ButtonPanel(Context.GUIi18n.getString("SCC21"), "d"));
			add(new ButtonPanel(Context.GUIi18n.getString("SCC22"), "f"));
		}

		@Override
		public final Dimension getMaximumSize() {
			return getPreferredSize();
		}

		@Override
		public final Dimension getMinimumSize() {
			return getPreferredSize();
		}

		@Override
		public final Dimension getPreferredSize() {
			return new Dimension(LEFTPANELWIDTH, super.getPreferredSize().height);
		}

	}

	private final static class SoftwarePanel extends B1Panel {

		public SoftwarePanel() {
			super(Context.GUIi18n.getString("SCC13"), Context.B1FontLargeBold);
			// Keeps nwp so undoAction and setScheduler can reach the radio buttons.
			add(nwp = new NewSoftwarePanel());
			add(new InstallButtonPanel(Context.GUIi18n.getString("SCC12")));
		}
	}

	private final static class LeftPanel extends B1Panel {

		private static B1RedGreenButton button;

		private final static class StatusPanel extends B1Panel {

			private static B1Button startstop;

			public StatusPanel() {
				super(Context.GUIi18n.getString("SCC16"));
				setLayout(new FlowLayout());
				// The indicator starts from the current service state and is disabled so the user
				// cannot toggle it; the disabled icons are set to the normal ones so it keeps its
				// colors.
				add(button = new B1RedGreenButton(SAPRouterCommands.isServiceRunning()));
				button.setEnabled(false);
				button.setDisabledIcon(button.getIcon());
				button.setDisabledSelectedIcon(button.getSelectedIcon());
				button.setText(button.isSelected() ? Context.GUIi18n.getString("SCC17") : Context.GUIi18n.getString("SCC18"));
				// Two 5-pixel empty borders add up to 10 pixels of padding on each side.
				button.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
				B1Button check;
				add(check = new B1Button(Context.GUIi18n.getString("SCC19")));
				check.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent ae) {
						checkStatus();
					}
				});
				// Label SCC26 is shown while the service runs and SCC25 while it is stopped; the
				// handler and statusSync keep that pairing.
				add(startstop = new B1Button(Context.GUIi18n.getString(SAPRouterCommands.isServiceRunning() ? "SCC26" : "SCC25")));
				startstop.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						setCursorWait();
						// The state is queried again at click time, so the action follows the real
						// service state rather than the label.
						if (SAPRouterCommands.isServiceRunning()) {
							SAPRouterCommands.stopService();
							startstop.setText(Context.GUIi18n.getString("SCC25"));
						} else {
							SAPRouterCommands.startService();
							startstop.setText(Context.GUIi18n.getString("SCC26"));
						}
						// After the start or stop, the tray status is synced and the indicator
						// refreshed from the new state.
						SAProuterTrayIcon.statusSync();
						status.checkStatus();
						setCursorDefault();
					}
				});

			}

			/**
			 * Re-reads the service state into the indicator and sets its text to SCC17 when
			 * running or SCC18 otherwise.
			 */
			private final void checkStatus() {
				setCursorWait();
				button.setSelected(SAPRouterCommands.isServiceRunning());
				button.setText(button.isSelected() ? Context.GUIi18n.getString("SCC17") : Context.GUIi18n.getString("SCC18"));
				setCursorDefault();
			}

			/**
			 * Works through the static startstop and status fields, so a StatusPanel must have
			 * been constructed first; GeneralPane.statusSync checks lp for that.
			 */
			public static final void statusSync() {
				startstop.setText(Context.GUIi18n.getString(SAPRouterCommands.isServiceRunning() ? "SCC26" : "SCC25"));
				status.checkStatus();
			}

			@Override
			public final Dimension getMaximumSize() {
				return getPreferredSize();
			}

			@Override
			public final Dimension getMinimumSize() {
				return getPreferredSize();
			}

			@Override
			public final Dimension getPreferredSize() {
				return new Dimension(LEFTPANELWIDTH, super.getPreferredSize().height);
			}
		}

		/**
		 * Most recently constructed StatusPanel, used by the static sync methods.
		 */
		private static StatusPanel status;

		public LeftPanel() throws NoSuchFileException, IOException, InterruptedException, ParseException {
			super(Context.GUIi18n.getString("SCC14"), Context.B1FontLargeBold);
			add(status = new StatusPanel());
			add(new CertPanel());
			add(new SAPRouterSettingsPanel());
			add(new B1ConnectionButtonPanel());
			add(new BufferPanel());
		}

		public static final void statusSync() {
			StatusPanel.statusSync();
			status.checkStatus();
		}
	}

	/**
	 * Radio button with a keyboard mnemonic that never takes focus.
	 */
	private static class RButton extends JRadioButton {

		public RButton(String name, int key) {
			super(name);
			setMnemonic(key);
			setFocusable(false);
		}
	}

	/**
	 * Panel with three period radio buttons; setScheduler reads its isSelected() to choose between
	 * rescheduling and cancelling the check.
	 */
	private static class NewSoftwarePanel extends B1CheckBoxBorderPanel {

		private int oldButtonIndex;

		public NewSoftwarePanel() {
			super("SCC2", true, 3, 3, 3, 3);
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setAlignmentX(Component.LEFT_ALIGNMENT);
			// Index order is 0 Daily, 1 Weekly, 2 Monthly; oldButtonIndex indexes this array.
			buttons = new RButton[3];
			buttons[0] = new RButton(Context.GUIi18n.getString("Daily"), KeyEvent.VK_D);
			buttons[0].setActionCommand(DAILY_ACTION);
			buttons[1] = new RButton(Context.GUIi18n.getString("Weekly"), KeyEvent.VK_W);
			buttons[1].setActionCommand(WEEKLY_ACTION);
			buttons[2] = new RButton(Context.GUIi18n.getString("Monthly"), KeyEvent.VK_M);
			buttons[2].setActionCommand(MONTHLY_ACTION);
			buttons[2].setSelected(true);
			oldButtonIndex = 2;
			new Group(buttons);
			for (int i = 0; i < buttons.length; i++) {
				add(buttons[i]);
				buttons[i].addActionListener(this);
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			((ControlPane) SwingUtilities.getAncestorOfClass(GeneralPane.class, this)).setChangeable(false);
			Navigator.setButtonsEnable(2, false, true, false, true);
			// Maps the action command to a period, e.g. WEEKLY gives 7; any command other than
			// DAILY or WEEKLY gives 31.
			days = e.getActionCommand().equalsIgnoreCase(DAILY_ACTION) ? DAILY : e.getActionCommand().equalsIgnoreCase(WEEKLY_ACTION) ? WEEKLY : MONTHLY;
		}

		@Override
		public final Dimension getMaximumSize() {
			return getPreferredSize();
		}

		@Override
		public final Dimension getMinimumSize() {
			return getPreferredSize();
		}

		@Override
		public final Dimension getPreferredSize() {
			return new Dimension(MIDDLEPANELWIDTH, super.getPreferredSize().height);
		}

		/**
		 * Reselects buttons[oldButtonIndex], which the shown code sets only in the constructor, to
		 * 2 (Monthly).
		 */
		public void undo() {
			buttons[oldButtonIndex].setSelected(true);
		}

	}

	public GeneralPane() throws NoSuchFileException, IOException, InterruptedException, ParseException {

		// The scheduler is created before the panels, so the first download check starts even
		// while the UI is still being built.
		versionScheduler = new NewVersionScheduler(MONTHLY, REPEAT_TIME_UNIT);
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		add(lp = new LeftPanel());
		add(mp = new MiddlePanel());
		add(rp = new RightPanel());
		// Top alignment makes the three columns line up at the top in the line-axis BoxLayout.
		mp.setAlignmentY(Component.TOP_ALIGNMENT);
		lp.setAlignmentY(Component.TOP_ALIGNMENT);
		rp.setAlignmentY(Component.TOP_ALIGNMENT);
	}

	/**
	 * Records the state as the undo baseline, checks the box to match and marks the pane as
	 * changed.
	 */
	public void setLogonOnCloseXbx(boolean state) {
		oldLogonSetting = state;
		sccLogonCbx.setSelected(state);
		setChangeable(false);
		Navigator.setButtonsEnable(2, false, true, false, true);
	}

	@Override
	public final void applyUpdateAction() {
		// Reschedules or cancels the check before the autorun setting is written.
		setScheduler();
		try {
			InstallAndUninstall.setAutorunRCSC(sccServiceCbx.isSelected());
		} catch (IOException | InterruptedException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), "applyUpdateAction()");
		}
		// Becomes the new baseline that undoAction restores.
		oldLogonSetting = sccLogonCbx.isSelected();
		SAPRouterCommands.setIP6(ip6Cbx.isSelected());
		SAPRouterCommands.appendLogAndTrace(appendCbx.isSelected());
		SAPRouterCommands.enableLog(logCbx.isSelected());
		// Resets the navigator buttons and marks the pane changeable again once everything is
		// written.
		Navigator.setButtonsEnable(2, false, false, false, true);
		setChangeable(true);
	}

	@Override
	public final void undoAction() {
		// Each box is reset from its source: the logon box from the saved baseline, the others
		// from InstallAndUninstall and SAPRouterCommands.
		nwp.undo();
		sccLogonCbx.setSelected(oldLogonSetting);
		try {
			sccServiceCbx.setSelected(InstallAndUninstall.isAutorunRCSC());
		} catch (IOException | InterruptedException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			B1OptionPane.showErrorDialog("RCSC4");
		}
		ip6Cbx.setSelected(SAPRouterCommands.isIp6());
		appendCbx.setSelected(SAPRouterCommands.isAppend());
		logCbx.setSelected(SAPRouterCommands.isLog());
		Navigator.setButtonsEnable(2, false, false, false, true);
		setChangeable(true);

	}

	@Override
	public void prevAction() {
	}

	@Override
	public void refreshRetrieveAction() {
		if (!isChangeable()) {
			return;
		}
	}

	@Override
	public void closeAction() {
		if (!isChangeable()) {
			return;
		}
	}

	@Override
	public void initTab() {
		Navigator.setButtons(ButtonSetting.INIT_TAB_NO_REFRESH);
	}

	@Override
	public void getFocus() {
	}

	private static LeftPanel lp;
	private static MiddlePanel mp;
	private static RightPanel rp;

	/**
	 * If the panel is selected, the check is rescheduled with the current days value; otherwise
	 * the current future is cancelled but the executor keeps running.
	 */
	private final void setScheduler() {
		if (nwp.isSelected()) {
			versionScheduler.newSchedule(days, REPEAT_TIME_UNIT);
			LOGGER.log(Level.INFO, "New schedule for SAProuter software look up.");
		} else {
			versionScheduler.cancel();
			LOGGER.log(Level.INFO, "Scheduler stoped.");
		}
	}

	/**
	 * Reads the static log box, so a GeneralPane must have been constructed first.
	 */
	public final static boolean isLogging() {
		return logCbx.isSelected();
	}

	/**
	 * Reads the static logon box, so a GeneralPane must have been constructed first.
	 */
	public final static boolean isLogoutOnClose() {
		return sccLogonCbx.isSelected();
	}

	public final static void statusSync() {
		// B1SYSTRAY's tray has no control center, so no General pane
		if (lp != null)
			LeftPanel.statusSync();
	}

	public static final void stopVersionSearch() {
		// versionScheduler is set only once a GeneralPane has been constructed.
		if (versionScheduler != null) {
			versionScheduler.stop();
		}
	}

}
