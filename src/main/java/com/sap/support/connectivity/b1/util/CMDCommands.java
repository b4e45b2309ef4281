/*
 * Runs operating-system commands one at a time and collects each command's output from a log file
 * in the temporary directory. A plain run starts the command directly with a fixed three-variable
 * environment. It writes the command, its output, its error output and, for a nonzero exit, a
 * marker line to the log. An elevated run writes the command to a temporary .cmd file and a
 * VBScript that starts it with the runas verb, sending its output to the log. executeAll then
 * polls and reads every log into a map keyed by command text, and the static run and runAll
 * helpers turn the presence of the exit marker into a success flag.
 */
package com.sap.support.connectivity.b1.util;

import com.sap.support.connectivity.b1.UI.B1OptionPane;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class CMDCommands {

	private static final Logger LOGGER = Logger.getLogger("global");
	/**
	 * Marker written before a nonzero exit code in plain-run logs; run, runAll and CmdResultMap
	 * search output for this exact text.
	 */
	private static final String ERROR = "Exit value is:";
	private static final String CRYOPTOLIB_NAME = "sapcrypto.dll";
	private static final String SECIDIR = "SECUDIR";
	private static final String SNC_LIB = "SNC_LIB";
	private static final String SNC_LIB64 = "SNC_LIB64";
	/**
	 * Runtime.exec with a non-null environment gives the child only these three variables, not the
	 * parent's. The DLL name is appended straight to Context.SAPROUTERPATH, so that path needs a
	 * trailing separator for SNC_LIB to name a file inside it.
	 */
	private static final String[] ENVPARAMS = { SECIDIR + "=" + Context.SAPROUTERPATH,
			SNC_LIB + "=" + Context.SAPROUTERPATH + CRYOPTOLIB_NAME,
			SNC_LIB64 + "=" + Context.SAPROUTERPATH + CRYOPTOLIB_NAME };

	/**
	 * Controls only whether getCmdLogStrings sends each command and its output to the logger.
	 */
	private boolean isloglogging = true;
	/**
	 * When false, elevated runs skip output redirection, and getCmdLogStrings and the getCmdLog
	 * methods return empty results, even though plain runs still write a log.
	 */
	private boolean islogging = false;
	/**
	 * Used only by elevated runs: true passes window style 0 (hidden) to ShellExecute, false
	 * passes 1.
	 */
	private boolean ishiding = false;

	private ArrayList<String> cmdList = new ArrayList<String>();
	/**
	 * Hold the most recently created temporary files; writeToVbsFile reads tmpCmdPath, so
	 * writeToCmdFile must run first for the same command.
	 */
	private Path tmpCmdPath;
	private Path tmpVbsPath;
	/**
	 * Maps command text to its log file name; a command listed twice keeps only the later run's
	 * log.
	 */
	private Map<String, String> logFileMap = new HashMap<String, String>();
	private ArrayList<String> errorCmdList = new ArrayList<String>();

	/**
	 * Keeps the caller's list itself, not a copy, so changes the caller makes before executeAll
	 * alter what runs.
	 */
	public CMDCommands(ArrayList<String> commands, boolean hide, boolean logging) {

		cmdList = commands;

		setLogging(logging);
		setHideCMD(hide);

	}

	public CMDCommands(String command, boolean hide, boolean logging, boolean execute) throws NoSuchFileException,
			IOException, InterruptedException {

		this(command, hide, logging, true, true);

	}

	public CMDCommands(String command, boolean hide, boolean logging) throws NoSuchFileException, IOException,
			InterruptedException {

		this(command, hide, logging, true, false);

	}

	public CMDCommands(String command, boolean hide, boolean logging, boolean loglogging, boolean execute)
			throws NoSuchFileException, IOException, InterruptedException {

		isloglogging = loglogging;

		cmdList.add(command);
		setLogging(logging);
		setHideCMD(hide);

		if (execute) {
			executeAll();
		}

	}

	/**
	 * Runs every command with the window hidden and logging on, which getCmdLogStrings needs in
	 * order to return any output. Success turns false when any output holds the exit marker.
	 * Elevated logs have no marker line, so there only an exception clears it, and then the output
	 * map is null.
	 */
	public static final CmdResultMap runAll(ArrayList<String> cmds) {
		Map<String, String> cmdReturnOutput = null;
		boolean success = true;

		try {
			cmdReturnOutput = new CMDCommands(cmds, true, true).executeAll();
			if (!Context.isUACcmd()) {

				for (String cmd : cmds) {
					if (cmdReturnOutput.get(cmd).contains(ERROR)) {
						success = false;
						break;
					}
				}
			}
		} catch (NumberFormatException | IOException | InterruptedException e) {
			LOGGER.log(Level.SEVERE, e.getMessage());
			B1OptionPane.showWarningDialog("CMDCommands1", e.getMessage());
			success = false;
		}

		return new CmdResultMap(success, cmdReturnOutput);
	}

	/**
	 * Same as runAll for one command; on a nonzero exit it returns at once with that command's
	 * full log text as output.
	 */
	public static final CmdResult run(String cmd) {
		Map<String, String> cmdReturnOutput = null;
		boolean success = true;

		try {
			cmdReturnOutput = new CMDCommands(cmd, true, true).executeAll();
			if (!Context.isUACcmd()) {

				if (cmdReturnOutput.get(cmd).contains(ERROR)) {
					success = false;
					return new CmdResult(success, cmdReturnOutput.get(cmd));
				}
			}
		} catch (NumberFormatException | IOException | InterruptedException e) {
			LOGGER.log(Level.SEVERE, e.getMessage());
			B1OptionPane.showWarningDialog("CMDCommands1", e.getMessage());
			success = false;
		}

		return new CmdResult(success, cmdReturnOutput == null ? null : cmdReturnOutput.get(cmd));
	}

	private final void setLogging(boolean logging) {
		islogging = logging;
	}

	private final void setHideCMD(boolean hide) {
		ishiding = hide;
	}

	/**
	 * The per-command return values are discarded; results come only from the log files read
	 * afterwards.
	 */
	public final Map<String, String> executeAll() throws NoSuchFileException, IOException, InterruptedException {

		for (int i = 0; i < cmdList.size(); i++) {
			String s = Context.isUACcmd() ? runUACcommand(i) : runCommand(i);
		}

		return getCmdLogStrings();
	}

	public Map<String, String> executeAll(boolean asUAC) throws NoSuchFileException, IOException, InterruptedException {

		for (int i = 0; i < cmdList.size(); i++) {
			String s = asUAC ? runUACcommand(i) : runCommand(i);
		}

		return getCmdLogStrings();
	}

	private final Path getTmpCmdPath() {
		return tmpCmdPath;
	}

	private final Path getTmpVbsPath() {
		return tmpVbsPath;
	}

	/**
	 * For a script at C:\Temp\tmp1.vbs this yields cmd /c wscript "C:\Temp\tmp1.vbs" & exit.
	 */
	private final String getExecuteCommand() {
		return "cmd /c wscript \"" + getTmpVbsPath().toString() + "\" & exit";
	}

	/**
	 * Each elevated command gets a new file of its own, created with a unique name, so neither a
	 * later command nor another process can replace it before the elevated start runs it.
	 */
	private final File tmpCmdFile() throws IOException {

		File file = (tmpCmdPath = Files.createTempFile("tmp", ".cmd")).toFile();
		file.deleteOnExit();
		return file;
	}

	private final File tmpVbsFile() throws IOException {

		File file = (tmpVbsPath = Files.createTempFile("tmp", ".vbs")).toFile();
		file.deleteOnExit();
		return file;

	}

	/**
	 * Joins the temporary directory, B1_CMD, the index, a random int that may be negative and a
	 * timestamp to the second. Two runs of the same index within one second therefore still get
	 * different names unless the random values collide.
	 */
	private static final String createLogFileString(int index) {

		SecureRandom rand = new SecureRandom();

		return (System.getProperty("java.io.tmpdir") + "B1_CMD" + (new Integer(index)).toString()
				+ rand.nextInt() +
				new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date()) + ".log");

	}

	private final void writeToCmdFile(int index) throws IOException {

		BufferedWriter tmpcmd = new BufferedWriter(new FileWriter(tmpCmdFile()));
		try {
			tmpcmd.write(cmdList.get(index));
			tmpcmd.newLine();
		} finally {
			try {
				tmpcmd.close();
			} catch (IOException ie) {
				LOGGER.log(Level.FINEST, "Closing Stream failed. writeToCmdFile");
			}
		}
	}

	private final void writeToVbsFile(int index) throws IOException {

		// The log name is registered even when logging is off, though no redirection then writes
		// to it.
		String defaultLog = createLogFileString(index);
		logFileMap.put(cmdList.get(index), defaultLog);

		BufferedWriter tmpvbs = new BufferedWriter(new FileWriter(tmpVbsFile()));

		// These fragments close and reopen the string literals of the ShellExecute call. With
		// logging on the script line becomes UAC.ShellExecute "<cmd file> ", ">> <log> 2>&1 & exit
		// ", "", "runas", 0, so the elevated cmd appends both output streams to the log and exits.
		// The last argument is the window style.
		String hiding = ishiding ? " 2>&1 & exit \", \"\", \"runas\", 0" : " 2>&1 & exit \", \"\", \"runas\", 1";
		String loging = islogging ? " \", \">> " + defaultLog : " \", \" ";

		try {

			tmpvbs.write("Set UAC = CreateObject(\"Shell.Application\") ");
			tmpvbs.newLine();

			tmpvbs.write("UAC.ShellExecute \"" + getTmpCmdPath().toString() + loging + hiding);
			tmpvbs.newLine();
		} finally {
			try {
				tmpvbs.close();
			} catch (IOException ie) {
				LOGGER.log(Level.FINEST, "Closing Stream failed. writeToVbsFile");
			}
		}

	}

	public final String execute() throws IOException, InterruptedException {

		String output = "";

		// Runs nothing and returns an empty string unless exactly one command is held.
		if (cmdList.size() == 1) {
			output = Context.isUACcmd() ? runUACcommand(0) : runCommand(0);
		}

		return output;

	}

	public final String execute(boolean asUAC) throws IOException, InterruptedException {

		String output = "";

		if (cmdList.size() == 1) {
			output = asUAC ? runUACcommand(0) : runCommand(0);
		}

		return output;

	}

	private final String runCommand(int index) throws IOException, InterruptedException {

		String line = "";

		// The log file is created here even if exec then fails, and is removed only when the JVM
		// exits.
		String logFileName = createLogFileString(index);
		File logFile = new File(logFileName);
		logFile.deleteOnExit();
		FileWriter fw;
		BufferedWriter bf;

		index = index > cmdList.size() ? cmdList.size() : index;
		index = index < 0 ? 0 : index;
		fw = new FileWriter(logFile);
		bf = new BufferedWriter(fw);
		logFileMap.put(cmdList.get(index), logFileName);

		// exec(String, envp) splits the command on whitespace and starts it without a shell, so
		// pipes or redirection work only if the command itself starts a shell.
		Process process = Runtime.getRuntime().exec(cmdList.get(index), ENVPARAMS);
		// Log layout: the command line first, then all standard output, then all standard error,
		// then a blank line and the exit marker if the code was nonzero; the two streams are not
		// interleaved.
		bf.write(cmdList.get(index));
		bf.newLine();
		try (Reader r = new InputStreamReader(process.getInputStream()); BufferedReader in = new BufferedReader(r);
				Reader rError = new InputStreamReader(process.getErrorStream());
				BufferedReader inError = new BufferedReader(rError)) {

			// Standard error is read beside standard output, so a child that fills either pipe
			// is not left waiting.
			CompletableFuture<List<String>> errorLines = CompletableFuture.supplyAsync(() -> inError.lines().collect(Collectors.toList()));
			while ((line = in.readLine()) != null) {
				bf.write(line);
				bf.newLine();
			}

			for (String errorLine : errorLines.join()) {
				bf.write(errorLine);
				bf.newLine();
			}

			int exitVal = 0;

			// Waiting only after both streams reach end of file keeps the child from blocking on a
			// full pipe.
			exitVal = process.waitFor();

			if (exitVal != 0) {
				bf.newLine();
				bf.write(ERROR + (new Integer(exitVal)).toString());
			}

		} finally {
			try {
				bf.close();
				fw.close();

			} catch (IOException ie) {
				LOGGER.log(Level.FINEST, "Closing Stream failed. writeToVbsFile");
			}
		}

		return line;
	}

	private final String runUACcommand(int index) throws IOException, InterruptedException {

		String line = "";

		index = index > cmdList.size() ? cmdList.size() : index;
		index = index < 0 ? 0 : index;
		writeToCmdFile(index);
		writeToVbsFile(index);

		// waitFor below waits only for the wscript launcher; ShellExecute returns without waiting
		// for the elevated command, which is why getCmdLogStrings polls the log.
		Process process = Runtime.getRuntime().exec(getExecuteCommand());

		try (Reader r = new InputStreamReader(process.getInputStream()); BufferedReader in = new BufferedReader(r)) {

			// Anything the launcher prints goes to the logger, not to the command's log.
			while ((line = in.readLine()) != null) {
				LOGGER.info(line);
			}

			int exitVal = 0;

			exitVal = process.waitFor();

			if (exitVal != 0) {
				LOGGER.log(Level.FINEST, "Process exitValue: " + (new Integer(exitVal)).toString());
			}

		} catch (IOException e) {
			LOGGER.log(Level.FINEST, "Failed to close InputStream. writeEntityHTTPS");
		}

		return line;
	}

	/**
	 * Reads the i-th command's whole log; returns an empty string when logging is off or the read
	 * fails.
	 */
	public String getCmdLog(int i) {

		byte[] bytes = "".getBytes();

		if (islogging) {
			Path p = Paths.get(logFileMap.get(cmdList.get(i)));
			try {
				bytes = Files.readAllBytes(p);
			} catch (IOException e) {
				LOGGER.log(Level.FINEST, "Files.readAllBytes failed in getCmdLog");
			}
		}

		return new String(bytes);
	}

	/**
	 * With logging off, returns an empty list without opening any file.
	 */
	public ArrayList<String> getCmdLogList(String cmd) throws FileNotFoundException, IOException {

		ArrayList<String> list = new ArrayList<String>();

		if (islogging) {

			list = new FileLineReader(logFileMap.get(cmd)).getArrayList();
		}

		return list;
	}

	/**
	 * Gives one entry per distinct command text, so repeated commands appear once.
	 */
	public Map<String, ArrayList<String>> getCmdLogList() throws FileNotFoundException, IOException {

		Map<String, ArrayList<String>> m = new HashMap<String, ArrayList<String>>();

		if (islogging) {
			for (String cmd : cmdList) {
				String file = logFileMap.get(cmd);
				m.put(cmd, new FileLineReader(file).getArrayList());
			}
		}

		return m;
	}

	/**
	 * Returns an empty map when logging is off, so run and runAll rely on logging being on.
	 */
	private final Map<String, String> getCmdLogStrings() {

		Map<String, String> m = new HashMap<String, String>();
		Path p;

		if (islogging) {
			try {
				Thread.sleep(500);
			} catch (final InterruptedException ex) {
				Thread.currentThread().interrupt();
			}

			for (String cmd : cmdList) {
				p = Paths.get(logFileMap.get(cmd));
				byte[] bytes = "".getBytes();
				// i counts read attempts: after the 500 ms pause each command gets at most 21
				// one-second attempts (i from 1 to 21). A log that stays empty or missing
				// therefore costs about 21.5 seconds and is stored as an empty string.
				int i = 0;
				try {
					// The log may be written asynchronously; poll until it has content or attempts run out.
					do {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}

						bytes = Files.exists(p) ? Files.readAllBytes(p) : bytes;
						i++;
					} while (bytes.length == 0 && i <= 20);
					// A count above 1 means at least one read found the file empty or not yet there.
					if (i > 1) {
						LOGGER.log(Level.FINEST,
								"Number of loops in getCmdLogStrings > 1 !: " + (new Integer(i)).toString());
					}
					m.put(cmd, new String(bytes));
				} catch (IOException e) {
					LOGGER.log(Level.SEVERE, e.getMessage());
					// A failed read stores the exception message in place of the output.
					m.put(cmd, e.getMessage());
				}

				if (isloglogging) {
					LOGGER.log(Level.FINEST, "CMD command: " + cmd + " \n\nRETURNED >>>> \n " + m.get(cmd));
				}
			}

		}
		return m;
	}
}
