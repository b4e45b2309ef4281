/*
 * Builds the uninstall step of a wizard, where a background task removes local components and
 * back-end data and reports its progress. The constructor assembles nested panels that store their
 * progress labels, bar and checkboxes in static fields, which the worker and progress listener
 * read later. startUninstall prepares temporary files and then starts ProgressSwingWorker, which
 * runs each uninstall command, deletes the uninstall folder and calls
 * B1OdataServices.removeRouter, moving progress from 0 to 100. MyProgressListener copies each
 * progress change into the bar and percent label, and done() enables the navigation buttons only
 * when the task returned 1.
 */
package com.sap.support.connectivity.b1.uninstall;

import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.CMDCommands;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InstallAndUninstall;
import com.sap.support.connectivity.b1.wizard.EditorPanel;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.Navigator;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import org.apache.olingo.odata2.api.ep.entry.ODataEntry;
import org.apache.olingo.odata2.api.exception.ODataException;

@SuppressWarnings("serial")
public class UninstallScreen extends MessagePanel {
	private final static Logger LOGGER = Logger.getLogger("global");
	/**
	 * These components are static and are assigned while the nested panels are constructed, so
	 * they hold whatever the most recently built screen created.
	 */
	private static B1Panel panel;
	private static B1Label progressPercent;
	private static B1Label progressText;
	private static JProgressBar progressBar;
	/**
	 * The worker is created once per screen, and a SwingWorker runs its task at most once, so each
	 * screen can start one uninstall.
	 */
	private ProgressSwingWorker worker = new ProgressSwingWorker();
	private static final JList<String> listCMD = new JList<>();
	private static JCheckBox jcbxSAProuter;
	private static JCheckBox jcbxBackEnd;

	public UninstallScreen() throws UnsupportedEncodingException {
		super();
		setAlignmentX(LEFT_ALIGNMENT);
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setButtonInformation();
		setName(Context.GUIi18n.getString("Uninstall"));
		add(panel = new Panel());
		add(new CheckBoxPanel());
		// The listener is attached here, before startUninstall can call execute, so no progress
		// event is missed.
		worker.addPropertyChangeListener(new MyProgressListener());
	}

	private final class Panel extends B1Panel {
		Panel() {
			setAlignmentX(LEFT_ALIGNMENT);
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			add(new EditPanel());
			add(new ProgressAndTextPanel());
		}

		private final class EditPanel extends B1Panel {
			public EditPanel() {
				setBorder(BorderFactory.createEmptyBorder(25, 5, 25, 5));
				setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
				add(new EditorPanel());
			}
		}

		private final class ProgressAndTextPanel extends B1Panel {
			public ProgressAndTextPanel() {
				setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
				setAlignmentX(CENTER_ALIGNMENT);
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				add(new ProgressPanel());
				add(new ProgressTextPanel());
				add(new TextPanel());
			}

			private final class ProgressPanel extends B1Panel {
				public ProgressPanel() {
					setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
					add(progressPercent = new Procent());
					add(progressBar = new ProgressBar());
				}

				private final class Procent extends B1Label {
					public Procent() {
						super("0%");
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
						// Fixed width of 40 keeps the label from resizing as the text grows from
						// 0% to 100%.
						return new Dimension(40, super.getPreferredSize().height);
					}
				}

				private final class ProgressBar extends JProgressBar {
					public ProgressBar() {
						super(0, 100);
					}
				}
			}

			private final class ProgressTextPanel extends B1Panel {
				public ProgressTextPanel() {
					add(progressText = new ProcessText());
				}

				private final class ProcessText extends B1Label {
					public ProcessText() {
						// The blank text gives the label a starting width, which getPreferredSize
						// widens by 10 pixels and then holds as both minimum and maximum.
						super("                                                 ");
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
						return new Dimension((super.getPreferredSize().width + 10), super.getPreferredSize().height);
					}
				}
			}

			private final class TextPanel extends B1Panel {
				public TextPanel() {
					setBorder(getEmptyBorder5555());
					setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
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
					// Width is pinned to 300 while the height follows the content.
					return new Dimension(300, super.getPreferredSize().height);
				}
			}
		}

	}

	private final class CheckBoxPanel extends B1Panel {
		public CheckBoxPanel() {
			setBorder(getEmptyBorder5555());
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			setAlignmentX(LEFT_ALIGNMENT);
			add(jcbxSAProuter = new checkBox(Context.GUIi18n.getString("Uninstal6")));
			add(jcbxBackEnd = new checkBox(Context.GUIi18n.getString("Uninstal7")));
		}

		/**
		 * These checkboxes are disabled and unfocusable, so they only display the choices passed
		 * in through setCheckBoxes.
		 */
		private final class checkBox extends JCheckBox {
			public checkBox(String s) {
				super(s);
				setFocusable(false);
				setEnabled(false);
			}
		}
	}

	/**
	 * Call only after an UninstallScreen has been constructed, because the checkbox fields are
	 * assigned in its CheckBoxPanel.
	 */
	public static final void setCheckBoxes(boolean saprouter, boolean backend) {
		jcbxSAProuter.setSelected(saprouter);
		jcbxBackEnd.setSelected(backend);
	}

	private void readInstallCommands() {
	}

	/**
	 * Deletes the folder's contents depth first and returns false as soon as a file cannot be
	 * deleted; listFiles returns null for a path that is not a directory, so the loop is skipped.
	 */
	private static boolean deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFolder(f);
				} else {
					if (!f.delete())
						return false;
				}
			}
		}
		// The folder itself goes last, because File.delete removes a directory only when it is
		// empty.
		if (!folder.delete())
			return false;
		return true;
	}

	/**
	 * The Integer result is 1 when every selected step completes and -1 when a step aborts the
	 * uninstall.
	 */
	private final class ProgressSwingWorker extends SwingWorker<Integer, Integer> {
		@Override
		protected final Integer doInBackground() throws InterruptedException, NoSuchFileException, IOException {
			final ArrayList<String> uninstallSeq = InstallAndUninstall.createUninstallSequence();
			int x = 0;
			MessagePanel.addBoldMessage(Context.GUIi18n.getString("Uninstal6"));
			// leave room in the progress bar for the back-end cleanup if it follows
			int maxValueFrontEnd = jcbxBackEnd.isSelected() ? 45 : 95;
			int delta = maxValueFrontEnd / uninstallSeq.size();
			if (jcbxSAProuter.isSelected()) {
				progressText.setText(Context.GUIi18n.getString("Uninstal4"));
				for (String cmd : uninstallSeq) {
					CMDCommands command = new CMDCommands(cmd, true, true);
					Map<String, String> cmdReturnOutput = command.executeAll();
					// Output containing "Exit value is:" marks a failed command, but this check is
					// skipped when Context.isUACcmd() is true.
					if (!Context.isUACcmd() && cmdReturnOutput.get(cmd).contains("Exit value is:")) {
						// A failing sc.exe command only warns and the sequence continues; any
						// other failure shows an error and ends the task with -1.
						if (cmd.contains("sc.exe")) {
							B1OptionPane.showWarningDialog("Uninstall5", cmdReturnOutput.get(cmd));
							MessagePanel.addFailedMessage(
									Context.MESSAGES.getString("Uninstall5") + cmdReturnOutput.get(cmd));

						} else {
							B1OptionPane.showErrorSupportDialog("Uninstall4", cmdReturnOutput.get(cmd));
							return -1;
						}
					}
					// Each command advances progress by delta - 1 steps, pausing 150 ms per step;
					// with delta 9, five commands reach 40, and the later +5 brings it to 45.
					for (int i = 1; i < delta; i++) {
						try {
							Thread.sleep(150);
						} catch (InterruptedException ignore) {
						}
						x++;
						// Math.min keeps the value at or below maxValueFrontEnd, and setProgress
						// rejects any value above 100.
						setProgress(Math.min(x, maxValueFrontEnd));
					}
				}
				if (!deleteFolder(new File(Context.getUninstallPath()))) {
					B1OptionPane.showWarningDialog("Uninstall7");
					MessagePanel.addFailedMessage(Context.MESSAGES.getString("Uninstall7"));
				} else {
					MessagePanel.addSuccessMessage(Context.GUIi18n.getString("Uninstal8"));
				}
				// Adds the last 5 percent of the front-end share, so progress reaches 45 or 95
				// here at most.
				setProgress(getProgress() + 5);
				progressText.setText(Context.GUIi18n.getString("Uninstal5"));
			}
			if (jcbxBackEnd.isSelected()) {
				try {
					MessagePanel.addBoldMessage(Context.GUIi18n.getString("Uninstal7"));

					List<ODataEntry> entryList = B1OdataServices.removeRouter();
					// Back-end progress continues from wherever the front end stopped, which is 0
					// if that part was not selected.
					x = getProgress();
					// Starting at 45 with three entries, delta is 55 / 3 = 18, so each entry adds
					// 17 steps and the last one ends at 96 before the final jump to 100.
					delta = (100 - x) / entryList.size();
					for (ODataEntry entry : entryList) {
						String key = null;
						String value = null;
						// Each entry returned by removeRouter carries a label in property String1
						// and a result text in property String2, matched without regard to case.
						for (Map.Entry<String, Object> entrySet : entry.getProperties().entrySet()) {
							if (entrySet.getKey().equalsIgnoreCase("String1")) {
								key = entrySet.getValue().toString();
							} else if (entrySet.getKey().equalsIgnoreCase("String2")) {
								value = entrySet.getValue().toString();
							}

						}
						for (int i = 1; i < delta; i++) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException ignore) {
							}
							x++;
							setProgress(Math.min(x, 100));
						}
						// A result containing "No Data Removed" is reported as a failure; any
						// other result counts as a success.
						if (value.contains("No Data Removed")) {
							MessagePanel.addFailedMessage(key + ": " + value);
						} else {
							MessagePanel.addSuccessMessage(key + ": " + value);
						}
					}

				} catch (ODataException e) {
					LOGGER.log(Level.SEVERE, e.getMessage(), e);
					B1OptionPane.showErrorSupportDialog("Uninstall6");
					return -1;
				}
			}
			// Progress always ends at 100, even when neither checkbox was selected.
			setProgress(100);
			progressText.setText("Complete!");
			return 1;
		}

		@Override
		protected void done() {
			LOGGER.log(Level.FINE, "ProgressSwingWorker done()");
			try {
				// get() returns the value from doInBackground, or throws ExecutionException that
				// wraps any exception it raised, such as an IOException from the command steps.
				if (get() == 1) {
					Navigator.setButtonsEnable(3, false, false, true, true);
				}
				setCursorDefault();
			} catch (InterruptedException | ExecutionException ex) {
				LOGGER.log(Level.FINEST, ex.getMessage(), ex);
				B1OptionPane.showErrorSupportDialog("Uninstall9", ex.getMessage());
			}
		}
	}

	static class MyProgressListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent e) {
			// SwingWorker also fires "state" events; only progress values are shown.
			if ("progress".equals(e.getPropertyName())) {
				progressBar.setValue((Integer) e.getNewValue());
				progressPercent.setText(new Integer((Integer) e.getNewValue()).toString().trim() + '%');
			}
		}
	}

	@Override
	public final void setButtonInformation() {
		Navigator.setButtonsEnable(4, false, false, false, true);
		Navigator.setButtonsText(2, new String[] { null, "Uninstall", null, null });
	}

	/**
	 * Assumes the next wizard panel is a MessagePanel; any other type makes the cast throw
	 * ClassCastException.
	 */
	@Override
	protected boolean doNext() {
		((MessagePanel) getNextPanel()).showHTMLMessage();
		return true;
	}

	/**
	 * Clears earlier messages, creates the temporary files the uninstall sequence relies on, and
	 * only then starts the background task.
	 */
	public void startUninstall() {
		MessagePanel.removeMessage();
		try {
			InstallAndUninstall.create();
		} catch (IOException | InterruptedException e) {
			LOGGER.log(Level.FINEST, "Unable to create temporary files.", e);
			B1OptionPane.showErrorDialog("InstallScreen11", e.getMessage());
			// Without its temporary files the uninstall does not start.
			return;
		}
		// Runs doInBackground on a worker thread, and done() is called on the event dispatch
		// thread when it finishes.
		worker.execute();
	}
}
