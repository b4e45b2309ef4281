/*
 * Drives a SAProuter Windows service by running console commands through CMDCommands: sc.exe to
 * stop, start and query the service, reg query to read its install location and ImagePath, and
 * saprouter switches for actions on the running router. The service ImagePath holds the start
 * options. getSaprouterSwitches parses it into a switch-to-value map, and every option setter
 * edits that string and passes it to startWithNewImagePath, which rewrites the service entry and
 * restarts the service. All state is static and is filled in declaration order when the class
 * loads, so several registry queries run as soon as the class is first used.
 */
package com.sap.support.connectivity.b1.util;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.olingo.odata2.api.exception.ODataException;

public class SAPRouterCommands{
	private static final Logger LOGGER = Logger.getLogger("global");
	
	/**
	 * Appended to each reg query so that a 64-bit system reads the 64-bit registry view; it is
	 * empty otherwise.
	 */
	private static final String regtype = Context.isIs64bit() ? " /reg:64" : "";
	private static final String STOP = "sc.exe stop SAPRouter";
	private static final String ERROR = "Exit value is:";
	private static final String START = "sc.exe start SAPRouter";
	private static final String QUERY = "sc.exe query SAPRouter";
	private static final String REG_QUERY_UNINSTALLLOCATION= "reg query HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows" +
														"\\CurrentVersion\\Uninstall\\SAPRouter /v InstallLocation"+regtype;
	/**
	 * Runs a registry query during class initialization, so it must stay below regtype and
	 * REG_QUERY_UNINSTALLLOCATION; declared above them, the method would read null. The result is
	 * used as a directory prefix with no separator added, as in READ_EXPIRE_DATE, LOGFILEPATH and
	 * TRACEFILEPATH.
	 */
	private static final String ROUTERPATH = getInstallLocationFromRegistry();
	
	
	
	private static final String REG_QUERY_IMAGEPATH = "reg query HKEY_LOCAL_MACHINE\\SYSTEM\\" +
														"CurrentControlSet\\Services\\SAPRouter /v ImagePath"+regtype;
	
	private static final String READ_EXPIRE_DATE = "\"" + ROUTERPATH	+"sapgenpse\"" + " get_my_name -n validity";
	
	private static final String SWITCHSTRING = " -";
	private static final String SAPROUTER = "saprouter";
	
	/**
	 * Parsing here also assigns SNC_Name, routfile and traceFile, and their own initializers
	 * further down then set them again from this same map.
	 */
	private static Map<String, String> ServiceOptionMap = getSaprouterSwitches();
	private static final Map<String, String>  OPTIONMAPWITHLABEL = getSaprouterSwitchesWithLabel();
	private static final String APPEND_TRACE_LOG_OPTION = " -E";
	private static String traceFile = ServiceOptionMap.get("T");	
	private static final String TRACELEVEL_OPTION = " -V";
	private static final String BLANK = " ";
	private static final String REG_SZ ="REG_SZ";
	private static final String REG_EXPAND_SZ ="REG_EXPAND_SZ";
	private static final String LOGFILEPATH = ROUTERPATH + "SAPRouter.log";
	private static final String TRACEFILEPATH = ROUTERPATH + "dev_rout";	
	private static final String IP6_COMMAND = " -6";
	private static final String LOGSIZE = "-J";
	/**
	 * isLog and enableLog match this exact text, so a -G switch that names any other file does not
	 * count as logging on.
	 */
	private static final String LOG_COMMAND = " -G " + "\"" + LOGFILEPATH+ "\"";
	/**
	 * Cached at class load and changed only by setTraceLevel, which compares against this value
	 * and does not re-read the registry.
	 */
	private static RouterTraceLevel traceLevel = getTraceLevelFromRegistry();
	/**
	 * These router commands use Context.SAPROUTERPATH, not the registry-derived ROUTERPATH used
	 * for sapgenpse and the log files.
	 */
	private static final String REREAD_ROUTTAB = Context.SAPROUTERPATH + SAPROUTER + SWITCHSTRING + "n";    //re-read the saprouttab
	private static final String STOP_SAPROUTER = Context.SAPROUTERPATH + SAPROUTER + SWITCHSTRING + "s";    //stop the saprouter
	private static final String CURRENT_CONNECTION_INFORMATION = Context.SAPROUTERPATH + SAPROUTER + SWITCHSTRING + "l";  //show the current connection information
	private static final String CLOSE_CONNECTION = Context.SAPROUTERPATH + SAPROUTER + SWITCHSTRING + "c";  //shut down the specified connection
	private static final String BUFFER_TO_TRACE = Context.SAPROUTERPATH + SAPROUTER + SWITCHSTRING + "d";   // write the current buffers to traces
	private static final String BUFFER_FLUSH = Context.SAPROUTERPATH + SAPROUTER + SWITCHSTRING + "f";  // flush  the internal first in first out io buffers
	private static final String DEFAULTPATH = Context.INSTALLPATH;
	private static String SNC_Name = ServiceOptionMap.get("K");
	private static String routfile = ServiceOptionMap.get("R");
	
	
	
	/*
	* Get the SNC cert end date from command -n Validity
	*/	
	public static final String getCertificateEndDate() throws NoSuchFileException, IOException, InterruptedException{
		// Keeps the text between NotAfter and "(" and then drops the first colon, so "NotAfter :
		// <weekday> <month> <day> <time> <year> (" becomes "<weekday> <month> <day> <time>
		// <year>".
		String startDateString = StringHelper.getStringBetween(CMDCommands.run(READ_EXPIRE_DATE).getOutput(),
															 "NotAfter", "(").trim();
		startDateString = startDateString.replaceFirst(":", "").trim();
		// The English date text is parsed and then reformatted in the default format locale as a
		// long date with a medium time; on a ParseException the trimmed raw text is returned.
		SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd hh:mm:ss yyyy", Locale.US);
		DateFormat dfl = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Locale
		        .getDefault(Locale.Category.FORMAT));
		try {
			return startDateString == null ? "" : dfl.format(df.parse(startDateString));
		} catch (ParseException e) {
			return startDateString;
		}
	}
	
	private static Map<String, String> getSaprouterSwitchesWithLabel(){
		return null;
		
	}
	
	
	private static Map<String, String> getSaprouterSwitches(){
		Map<String, String> optionMap = new HashMap<String, String>();
		
		// Splitting on " -" turns an ImagePath like <exe> -K "p:CN=x, O=y" -E -V2 into "<exe>", "K
		// \"p:CN=x, O=y\"", "E" and "V2". The first part is skipped because its first word is
		// longer than one character.
		String[] args =  getImagePath().split(SWITCHSTRING);
		for(int i = 0; i<args.length; i++){
			
				String[] option	= args[i].split(BLANK);
			// Trace levels have no space before the digit, so V1 to V3 are matched whole and
			// stored under key V as "1", "2" or "3".
			if(option[0].equals("V1") || option[0].equals("V2") || option[0].equals("V3")){
				optionMap.put("V",option[0].equals("V1")? "1":
								  option[0].equals("V2")? "2":
								  "3");
			}else{
				// Any other one-character switch becomes a key whose value is everything after the
				// first space. A quoted value with spaces stays whole, a flag such as E maps to
				// "", and a repeated switch keeps its last value.
				if(option.length>0 && option[0].length() == 1){
				String value ="";
				String key = option[0];
				if(option.length>1){
					value =  args[i].substring(args[i].indexOf(' ')+1);
				}
				optionMap.put(key, value);
				}
			}
		}
		// Refreshes the cached fields read by getSNCName, getRoutfile and getTracefile; each is
		// null when its switch is absent.
		SNC_Name = optionMap.get("K");
		routfile = optionMap.get("R");
		traceFile = optionMap.get("T");
		return optionMap;
	}
	
	private static String getSncName(){
		return null;
	}
	
	private static String queryFromRegistry(String query, String split){
		// reg query prints the type name between the value name and the data, so whatever follows
		// the first occurrence of the type is the data. When the type is not in the output, the
		// output is logged and "" is returned.
		String[] value = CMDCommands.run(query).getOutput().split(split);
		if(value.length>1){
			return value[1].trim(); 
		}else{
			LOGGER.info(value[0]);
			return "";
		}
	}
	
	
	//Query SAP Router Install Path
	public static String getInstallLocationFromRegistry(){
		String uninstallPath = queryFromRegistry(REG_QUERY_UNINSTALLLOCATION, REG_SZ);
		// An empty registry result falls back to Context.INSTALLPATH.
		return uninstallPath.isEmpty()?Context.INSTALLPATH:uninstallPath;
	}
	
	//Query SAP Router Image Path
	public static final String getImagePath(){
		return queryFromRegistry(REG_QUERY_IMAGEPATH, REG_EXPAND_SZ);
	}
	
	
	private static final RouterTraceLevel getTraceLevelFromRegistry(){
		String ip = getImagePath();
		// The first match in the order V1, V2, V3 wins; with none present the level is V0.
		return ip.contains(SWITCHSTRING + RouterTraceLevel.V1.toString())?RouterTraceLevel.V1:
			   ip.contains(SWITCHSTRING + RouterTraceLevel.V2.toString())?RouterTraceLevel.V2:
			   ip.contains(SWITCHSTRING + RouterTraceLevel.V3.toString())?RouterTraceLevel.V3:RouterTraceLevel.V0;
	}
	
	public static final void reStartService(){
		// A failed stop is not checked; startService reports its own failure.
		stopService();
		startService();
	}
	
	public static final String testConnection(){
		try {
            return B1OdataServices.e2eCheck();
        } catch (IOException | ODataException e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            B1OptionPane.showErrorDialog("SuccessScreen2");
        }
        return "";
	}
	
	
	public static final void stop(){
		// Stops the router through saprouter -s, unlike stopService, which stops the Windows
		// service.
		CMDCommands.run(STOP_SAPROUTER);
	}
	
	public static CmdResult reReadRoutTab(){
	    return CMDCommands.run(REREAD_ROUTTAB);
	}
	
	public static final String getCurrentConnectionInformation(){
		// On failure a warning is shown and "" is returned, so callers cannot tell a failure from
		// empty output.
		CmdResult result = CMDCommands.run(CURRENT_CONNECTION_INFORMATION);
		if(result.succeed()){
		    return result.getOutput();
		}else{
		    B1OptionPane.showWarningDialog("SAProuter1");
		    return "";
		}
	}
	
	public static final void closeConnection(int connectionNumber){
		// The number becomes the argument of -c, so 5 gives "...saprouter -c 5".
		CMDCommands.run( CLOSE_CONNECTION + " " + connectionNumber);
	}
	
	public static final void buffersToTrace(){
		CMDCommands.run( BUFFER_TO_TRACE);
	}
	
	public static final void flushBuffers(){
		CMDCommands.run( BUFFER_FLUSH);
	}
	
	

	public static final void stopService(){
		CMDCommands.run(STOP);
	}
	
	public static final void startService(){
	        if(!CMDCommands.run(START).succeed()){
	        	B1OptionPane.showErrorDialog("CMDCommands1",START);
	        }
	}
	
	public static CmdResult queryService(){
        return CMDCommands.run(QUERY);
	}
	
	
	public static final boolean isServiceRunning(){
		// True only when the query output contains RUNNING; a failed query or any other state
		// gives false.
		return CMDCommands.run(QUERY).getOutput().contains("RUNNING");
	}
	
	
	private static final void startWithNewImagePath(String imagePath){
		try{
			// The service is stopped before its registry entry is rewritten and imported, and
			// started only after that. If a step throws, the later steps, including startService,
			// are skipped and only a warning is shown.
			stopService();
			InstallAndUninstall.createRegService(imagePath);
			InstallAndUninstall.importRegService();
			startService();
			queryService();
			InstallAndUninstall.delete();
			LOGGER.log(Level.INFO,imagePath);
		}catch (NumberFormatException | IOException e) {
			LOGGER.log(Level.SEVERE, e.getMessage());
			B1OptionPane.showWarningDialog("Uninstall11");
		}
	}
	
	
	public static final void insertSAPsapRouter() throws IOException{
		FileWriter fr = null;
		try {
			// Opens saprouttab in append mode and adds a blank line, a header comment and four KT
			// entries that share one SNC partner name and allow any service. Existing entries are
			// not checked, so each call appends the block again.
			BufferedWriter f = new BufferedWriter(fr = new FileWriter(Context.SAPROUTERPATH+"saprouttab", true));
			String newLine = System.getProperty("line.separator");
			f.append(newLine);
			f.append("# SAP SAProuter " + newLine);		
			f.append("KT " + "\"p:CN=sapserv2, OU=SAProuter, O=SAP, C=DE\"" +" 10.67.40.72" + " *" + newLine);
			f.append("KT " + "\"p:CN=sapserv2, OU=SAProuter, O=SAP, C=DE\"" +" 10.67.40.76" + " *" + newLine);
			f.append("KT " + "\"p:CN=sapserv2, OU=SAProuter, O=SAP, C=DE\"" +" 10.67.41.74" + " *" + newLine);
			f.append("KT " + "\"p:CN=sapserv2, OU=SAProuter, O=SAP, C=DE\"" +" 10.67.41.75" + " *" + newLine);
			f.close();
	} finally{
		try {
			if(fr != null){
				fr.close();
			}
		} catch (IOException e) {
			LOGGER.log(Level.FINE, "Failed to close Stream. insertSAPsapRouter");
		}
	}
}
	
	
	
	public static final void setTraceLevel(RouterTraceLevel levelNew){
		// This test guards only the branch below, and traceLevel is reassigned either way. Going
		// to V0 removes " -V<old>", leaving V0 appends " -V<new>", and between two nonzero levels
		// the first " -V<old>" is replaced: for example, " -V1" becomes " -V3".
		if(levelNew!=traceLevel)	
		if(levelNew == RouterTraceLevel.V0){
			setImagePathCommand(false, SWITCHSTRING + traceLevel.toString());
		}else{
			if(traceLevel == RouterTraceLevel.V0){
				setImagePathCommand(true, SWITCHSTRING + levelNew.toString());			
			}else{
			   startWithNewImagePath(getImagePath().replaceFirst(SWITCHSTRING + traceLevel.toString(), 
						  SWITCHSTRING + levelNew.toString()));
			}
		}
		traceLevel = levelNew;
	}
	
	public static RouterTraceLevel getTraceLevel(){
		return traceLevel;
	}
	
	public static int getTraceLevelAsInt(){
		switch(traceLevel){
		case V0:
			return 0;
		case V1:
			return 1;
		case V2:
			return 2;
		case V3:
			return 3;
		}
		// Needed because the switch has no default branch.
		return 0;
	}
	
	/*
	 * @param command parameter of SAProuter
	 * 
	 */
	private static void setImagePathCommand(boolean setOption, String command){
		// Reads the ImagePath afresh. Setting appends the switch only when it is absent, and
		// clearing removes every occurrence only when it is present. Only a change restarts the
		// service; for example, enableLog(true) appends -G with the quoted log path.
		String ip = getImagePath();
		if(setOption){
					if(!ip.contains(command))
					startWithNewImagePath(ip+command);
		}else{
					if(ip.contains(command))
					startWithNewImagePath(ip.replace(command, ""));
		}
	}
	
	public static void appendLogAndTrace(boolean append) {
		setImagePathCommand(append, SWITCHSTRING + "E");
	}
	public static boolean isAppend(){
		// Any ImagePath containing " -E" counts as append mode.
		return  getImagePath().contains(APPEND_TRACE_LOG_OPTION) ? true :false;
	}
	
	
	public static boolean isIp6(){
		return getImagePath().contains(IP6_COMMAND);
	}
	
	public static void setIP6(boolean selected) {
		setImagePathCommand(selected, IP6_COMMAND);
	}
	
	
	
	
	public static void enableLog(boolean logging){
		setImagePathCommand(logging, LOG_COMMAND);
	}
	
	
	
	public static String getLogFilePath(){
		return LOGFILEPATH;		
	}
	
	public static boolean isLog(){
		return getImagePath().contains(LOG_COMMAND);
		
	}
	
	public static String getSNCName(){
		// Strips the "p:" prefix and all quotes, e.g. "\"p:CN=x, O=y\"" → "CN=x, O=y". Without a
		// -K switch the name is empty.
		return SNC_Name == null ? "" : SNC_Name.replace("\"p:", "").replaceAll("\"", "");	
	} 
	
	public static String getTracefile(){
		// Null when the last parse found no -T switch.
		return traceFile;
	}
	
	public static String getRoutfile(){
		// Null when the last parse found no -R switch.
		return routfile;
	}
	
	public static List<String[]> getStartOptions(){
		// Re-reads the registry on every call. Each row is {switch, label, input type, current
		// value}: value switches give their text or null, flags give "true" or "false" by
		// presence, and V gives "1" to "3", or null at level V0.
		ServiceOptionMap = getSaprouterSwitches();
		List<String[]> OptionList = new ArrayList<String[]>(){{
			add(new String[]{"G", "Log Path [-G]","text",ServiceOptionMap.get("G")});
			add(new String[]{"K", "SNC Name [-K]","text",ServiceOptionMap.get("K")});
			add(new String[]{"R", "Saprouttab File [-R]","text",ServiceOptionMap.get("R")});
			add(new String[]{"J", "Max. Log File Size (Bytes) [-J]","long",ServiceOptionMap.get("J")});
			add(new String[]{"V", "Trace Level [-V]","int",ServiceOptionMap.get("V")});
			add(new String[]{"T", "Trace File [-T]","text",ServiceOptionMap.get("T")});
			add(new String[]{"E", "Extend Trace and Log File [-E]","boolean",new Boolean(ServiceOptionMap.containsKey("E")).toString()});
			add(new String[]{"S", "Service Port [-S]","int",ServiceOptionMap.get("S")});
			add(new String[]{"C", "Maximum Clients [-C]","int",ServiceOptionMap.get("C")});
			add(new String[]{"D", "Deactivate DNS reverse lookup [-D]","boolean",new Boolean(ServiceOptionMap.containsKey("D")).toString()});
			add(new String[]{"6", "IP v6 Support [-6]","boolean",new Boolean(ServiceOptionMap.containsKey("6")).toString()});
			add(new String[]{"Z", "Suppress Exact Error Message [-Z]","boolean",new Boolean(ServiceOptionMap.containsKey("Z")).toString()});
			add(new String[]{"I", "Local Interface Address [-I]","text",ServiceOptionMap.get("I")});
			add(new String[]{"Y", "Automatic Restarts [-Y]","text",ServiceOptionMap.get("Y")});
			add(new String[]{"H", "Host [-H]","text",ServiceOptionMap.get("H")});
			add(new String[]{"P", "Password [-P]","text",ServiceOptionMap.get("P")});
			add(new String[]{"M", "Port Area [-M]","int int",ServiceOptionMap.get("M")});
		}};
		return OptionList;
		
	}
	
	
	
}
