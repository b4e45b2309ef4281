/*
 * Prepares a Windows SAPRouter service setup. It writes registry import files into Context.TMPPATH
 * and builds an ordered command list, which it stores with Context.setInstallList; later it
 * deletes the temporary files. create runs these steps, and the constructor only calls create,
 * since all state is static. The commands import S.reg, SD.reg and E.reg from Context.TMPPATH, so
 * those files must exist before the list is run.
 */
package com.sap.support.connectivity.b1.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HelperFiles {
	
	private final static Logger LOGGER = Logger.getLogger("global");
	/**
	 * Fixed file names under Context.TMPPATH; delete removes hide.vbs and the three .reg files.
	 */
	private final static String pathHideVBS = Context.TMPPATH +"hide.vbs";
	private final static String pathSapREGService =  Context.TMPPATH +"S.reg";
	private final static String pathSapREGEventlog =  Context.TMPPATH +"E.reg";
	private final static String pathSapREGSecudir =  Context.TMPPATH +"SD.reg";
	private final static String pathInstallSequence =  Context.TMPPATH +"install.txt";
	
	
	public HelperFiles() throws IOException, InterruptedException{
		create();
	}
	
	
	 /**
	  * Each file gets its own try, so a failure on one still lets the others be deleted.
	  * Files.delete throws for a missing file, and that case is logged as SEVERE like any other
	  * error.
	  */
	 private static void deleteRegFiles() {
		 try {
	            Files.delete(Paths.get(pathSapREGService));
	        } catch (IOException e) {
	        	LOGGER.log(Level.SEVERE, "Unable to delete S.reg");
	        }
		 try {
	            Files.delete(Paths.get(pathSapREGEventlog));
	        } catch (IOException e) {
	        	LOGGER.log(Level.SEVERE, "Unable to delete E.reg");
	        }
		 try {
	            Files.delete(Paths.get(pathSapREGSecudir));
	        } catch (IOException e) {
	        	LOGGER.log(Level.SEVERE, "Unable to delete SD.reg");
	        }
	}
    
    /** Write 'plines' into file 'fileName'.
	 * 'fileName' is the name of file written into.
	 * 'plines' is a collection of Strings. Note that this method
	 * appends the systems newLine character to each line.
    */
    private final static void writeToTmp(ArrayList<String> plines, String fileName) throws IOException
	 {
		// FileWriter replaces any existing file and writes in the platform default charset.
		BufferedWriter bfw = new BufferedWriter(new FileWriter(fileName));
	   	try {
	   		for (String s : plines) {
	   			bfw.write(s);
	   			bfw.newLine();        
	   		}
	   	} finally {
	   		try
	   		{
	   			bfw.close();
	   		}
	   		catch (IOException e)
	   		{
	   			LOGGER.log(Level.FINE, "Failed to close BufferedWriter. writeToTmp");
	   		}
	   	}
	 }
    
	/**
	 * Starts with InstallAndUninstall.createRegService, then writes SD.reg and E.reg, and finally
	 * stores the command list. Any exception stops the remaining steps.
	 */
	public final static void create() throws IOException, InterruptedException {
			InstallAndUninstall.createRegService("");
			createRegSECUDIR();
			createRegEventlog();
			createInstallSequence();
	}
	
	public final static void delete() {
		LOGGER.info("Remove Helper Files");
		deleteHideVBS();
		deleteRegFiles();
	}
	 
	 /**
	  * The list is only stored, not executed here. It stops and removes any existing SAPRouter
	  * service and imports SD.reg, then sets the crypto library variables machine-wide. It runs
	  * sapgenpse seclogin for the current user and for LocalService, and grants LocalService full
	  * access to the saprouter folder. Finally it recreates the service as auto-start under
	  * LocalService, imports S.reg and E.reg, then starts and queries the service.
	  */
	 private final static void createInstallSequence() throws IOException, InterruptedException {
		    ArrayList<String> lists = new ArrayList<String>();
		    lists.add("sc.exe stop SAPRouter");
			lists.add("sc.exe delete SAPRouter");
			lists.add("reg import " + Context.TMPPATH + "SD.reg");
			lists.add("setx SNC_LIB \"" + Context.SAPROUTERPATH + "sapcrypto.dll\" /m");
			lists.add("setx SNC_LIB_64 \"" + Context.SAPROUTERPATH + "sapcrypto.dll\" /m");
			lists.add("\""+Context.SAPROUTERPATH + "sapgenpse\" seclogin -x 1972 -p \"" + Context.SAPROUTERPATH + "local.pse\" -O " + System.getenv("USERDOMAIN") + "\\" + System.getProperty("user.name"));
			lists.add("\""+Context.SAPROUTERPATH + "sapgenpse\" seclogin -x 1972 -p \"" + Context.SAPROUTERPATH + "local.pse\" -O \"NT AUTHORITY\\LocalService\"");
			lists.add("\""+Context.SAPROUTERPATH + "sapgenpse\" get_my_name -v");
			lists.add("icacls \"" + Context.PROGRAMFILESPATH + "saprouter\" /grant \"NT AUTHORITY\\LocalService\":(CI)(OI)(F)");
			// Inside the binPath value, the executable and routing table paths are wrapped in
			// escaped quotes, so paths with spaces stay single arguments.
			lists.add("sc.exe create SAPRouter start= auto binPath= \"\\\"" + Context.SAPROUTERPATH + "saprouter.exe\\\" service -r -S 3299 -W 60000 -R \\\"" + Context.SAPROUTERPATH + "saprouttab\\\" -K\" start= auto obj= \"NT AUTHORITY\\LocalService\"");
			lists.add("reg import " + Context.TMPPATH + "S.reg");
			lists.add("reg import " + Context.TMPPATH + "E.reg");
			lists.add("sc.exe start SAPRouter");
			lists.add("sc.exe query SAPRouter");
			Context.setInstallList(lists);    
		 }
	 
	 private final static void createRegSECUDIR() throws IOException {
		    ArrayList<String> list = new ArrayList<String>();
		    String s = "";
			list.add("Windows Registry Editor Version 5.00");
			list.add("[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment]");
			// Registry string values need each backslash doubled. For C:\saprouter\ the root gives
			// C:\ plus one more backslash, and each name adds itself plus two, giving
			// C:\\saprouter\\. The trailing pair lets sapcrypto.dll be appended directly.
			Path spath = FileSystems.getDefault().getPath(Context.SAPROUTERPATH);
			s = spath.getRoot() + "\\";
			for (int i = 0; i < spath.getNameCount(); i++) {
				s+= spath.getName(i).toString() + "\\\\";
			}
			list.add("\"SECUDIR\"=\"" + s +"\"");
			list.add("\"SNC_LIB\"=\"" + s +"sapcrypto.dll\"");
			list.add("\"SNC_LIB_64\"=\"" + s +"sapcrypto.dll\"");
			writeToTmp(list, pathSapREGSecudir);		 
	 }
	 
	 private final static void createRegEventlog() throws IOException {
		    ArrayList<String> list = new ArrayList<String>();
			list.add("Windows Registry Editor Version 5.00");
			list.add("[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\EventLog\\Application\\saprouter]");
			list.add("\"EventMessageFile\"=\"" + Context.SAPROUTERPATH + "saprouter.exe\"");
			list.add("\"TypesSupported\"=dword:00000007");
			writeToTmp(list, pathSapREGEventlog);		 
	 }

	
	/**
	 * Uses deleteIfExists, so a missing file is not an error; every failure is logged at FINEST
	 * only.
	 */
	private final static void deleteHideVBS() {
		try
        {
        	Files.deleteIfExists(Paths.get(FileSystems.getDefault().getPath(pathHideVBS).toString()));
        }
        catch (NoSuchFileException x)
        {
        	LOGGER.log(Level.FINEST, "%s: no xxx such file or directory%n" + pathHideVBS, x);
        	LOGGER.log(Level.FINEST, x.getMessage(), x);
        }
        catch (DirectoryNotEmptyException x) 
        {
        	LOGGER.log(Level.FINEST, "%s not empty%n" + pathHideVBS, x);
        	LOGGER.log(Level.FINEST, x.getMessage(), x);
        }
        catch (IOException x)
        {
        	LOGGER.log(Level.FINEST, x.getMessage(), x);
        }
		
	}

}
