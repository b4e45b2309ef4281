package com.sap.support.connectivity.b1;

import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.StartApp;
import com.sap.support.connectivity.b1.wizard.WizardDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

/** Starts the apps and the backend stand-in as the README does, and works their windows as a user would. */
public final class Apps {

	private static Process backend;
	private static String url;
	/** the project folder; the tests run in the test home's run/ folder, as stubs/run.sh starts the program */
	public static final String BASEDIR = System.getProperty("basedir", ".");
	private static boolean home;

	private Apps() {
	}

	/** the backend stand-in of stubs/ on a free port with a fresh state; returns its service URL */
	public static synchronized String backend() throws Exception {
		if (url == null) {
			int port;
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			File home = new File(System.getenv("B1_HOME"));
			new File(home, "backend-state.json").delete();
			// its output to a file: a backend left by a halted test JVM holds no pipe of the build
			ProcessBuilder pb = new ProcessBuilder(BASEDIR + "/stubs/backend.sh").redirectErrorStream(true).redirectOutput(new File(home, "backend.log"));
			pb.environment().put("B1_PORT", String.valueOf(port));
			backend = pb.start();
			Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
			for (int i = 0; i < 600 && !answers(port); i++) {
				Thread.sleep(100);
			}
			System.setProperty("javax.net.ssl.trustStore", new File(home, "truststore.p12").getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			url = "https://localhost:" + port + "/B1SERVICESRV01";
		}
		return url;
	}

	/** waits until the backend stand-in's state file holds all the texts; returns it */
	public static String waitForBackendState(String... texts) throws Exception {
		java.nio.file.Path state = new File(System.getenv("B1_HOME"), "backend-state.json").toPath();
		for (int i = 0; i < 300; i++) {
			String s = java.nio.file.Files.exists(state) ? new String(java.nio.file.Files.readAllBytes(state)) : "";
			if (java.util.Arrays.stream(texts).allMatch(s::contains)) {
				return s;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("backend state lacks " + java.util.Arrays.toString(texts));
	}

	private static boolean answers(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** StartApp.main with the given parameters; returns the window once it is shown */
	public static WizardDialog start(String... args) throws Exception {
		if (!home) {
			// a fresh Windows for each test class: no router service, registry or router folder left
			new ProcessBuilder(BASEDIR + "/stubs/sc.exe", "stop", "SAPRouter").start().waitFor();
			new ProcessBuilder("rm", "-rf", System.getenv("B1_HOME") + "/windows", System.getenv("ProgramFiles") + "/saprouter").start().waitFor();
			home = new ProcessBuilder(BASEDIR + "/stubs/home.sh").inheritIO().start().waitFor() == 0;
		}
		StartApp.main(args);
		waitFor(() -> Context.getWizardDialog() != null && Context.getWizardDialog().isShowing());
		return Context.getWizardDialog();
	}

	/** waits up to 90 s for the condition, asked on the event dispatch thread */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 900; i++) {
			boolean[] done = new boolean[1];
			EventQueue.invokeAndWait(() -> {
				try {
					done[0] = condition.call();
				} catch (Exception e) {
					done[0] = false;
				}
			});
			if (done[0]) {
				return;
			}
			Thread.sleep(100);
		}
		StringBuilder windows = new StringBuilder();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				windows.append(w.getClass().getSimpleName()).append(' ');
				collect(w, windows);
			}
		}
		try {
			javax.imageio.ImageIO.write(new java.awt.Robot().createScreenCapture(new java.awt.Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize())), "png", new File(BASEDIR, "target/timeout.png"));
		} catch (Exception e) {
			// no picture
		}
		throw new AssertionError("condition not met in time; showing: " + windows);
	}

	/** the first component of that class inside the container */
	public static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** the showing page of the wizard is one of that class */
	public static <T> T page(Class<T> type) throws Exception {
		Object[] found = new Object[1];
		waitFor(() -> (found[0] = find(Context.getWizardDialog().getContentPane(), type)) != null);
		return type.cast(found[0]);
	}

	/** clicks the enabled button with that text, later on the event dispatch thread (it may open a modal dialog) */
	public static void click(Container c, String text) throws Exception {
		AbstractButton[] button = new AbstractButton[1];
		waitFor(() -> (button[0] = button(c, text)) != null);
		EventQueue.invokeLater(button[0]::doClick);
	}

	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()) && child.isShowing() && child.isEnabled()) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** every button and label with a text lies whole in the window, at least as wide as its text (content that scrolls aside) */
	public static void assertWhole(Window window) throws Exception {
		StringBuilder cut = new StringBuilder();
		EventQueue.invokeAndWait(() -> cut(window, cut));
		if (cut.length() > 0) {
			throw new AssertionError("not shown whole: " + cut);
		}
	}

	private static void cut(Container c, StringBuilder cut) {
		for (Component child : c.getComponents()) {
			if (!child.isShowing() || child instanceof javax.swing.JViewport) {
				continue;
			}
			if (child instanceof AbstractButton || child instanceof javax.swing.JLabel) {
				javax.swing.JComponent j = (javax.swing.JComponent) child;
				String text = j instanceof AbstractButton ? ((AbstractButton) j).getText() : ((javax.swing.JLabel) j).getText();
				if (text != null && !text.isEmpty() && (j.getWidth() < j.getUI().getPreferredSize(j).width || !j.getVisibleRect().equals(new java.awt.Rectangle(j.getSize())))) {
					cut.append(text).append("; ");
				}
			} else if (child instanceof Container) {
				cut((Container) child, cut);
			}
		}
	}

	/** waits for a message dialog, answers it with the button of that text and returns its text */
	public static String answer(String buttonText) throws Exception {
		JDialog[] dialog = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && button((JDialog) w, buttonText) != null) {
					dialog[0] = (JDialog) w;
					return true;
				}
			}
			return false;
		});
		StringBuilder text = new StringBuilder();
		EventQueue.invokeAndWait(() -> collect(dialog[0], text));
		click(dialog[0], buttonText);
		waitFor(() -> !dialog[0].isShowing());
		return text.toString();
	}

	/** chooses the item with that label in the menu of this program's tray icon */
	public static void tray(String label) throws Exception {
		java.awt.MenuItem[] item = new java.awt.MenuItem[1];
		waitFor(() -> (item[0] = trayItem(label)) != null);
		EventQueue.invokeLater(() -> {
			for (java.awt.event.ActionListener l : item[0].getActionListeners()) {
				l.actionPerformed(new java.awt.event.ActionEvent(item[0], java.awt.event.ActionEvent.ACTION_PERFORMED, label));
			}
		});
	}

	/** the item with that label in the menu of this program's tray icon, or null */
	public static java.awt.MenuItem trayItem(String label) {
		for (java.awt.TrayIcon icon : java.awt.SystemTray.getSystemTray().getTrayIcons()) {
			for (int i = 0; i < icon.getPopupMenu().getItemCount(); i++) {
				if (label.equals(icon.getPopupMenu().getItem(i).getLabel())) {
					return icon.getPopupMenu().getItem(i);
				}
			}
		}
		return null;
	}

	/** the texts and button labels inside the container */
	public static String text(Container c) throws Exception {
		StringBuilder text = new StringBuilder();
		if (EventQueue.isDispatchThread()) {
			collect(c, text);
		} else {
			EventQueue.invokeAndWait(() -> collect(c, text));
		}
		return text.toString();
	}

	private static void collect(Container c, StringBuilder text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton) {
				text.append('[').append(((AbstractButton) child).getText()).append("] ");
			} else if (child instanceof JTextComponent) {
				text.append(((JTextComponent) child).getText()).append('\n');
			} else if (child instanceof javax.swing.JLabel) {
				text.append(((javax.swing.JLabel) child).getText()).append('\n');
			} else if (child instanceof Container) {
				collect((Container) child, text);
			}
		}
	}
}
