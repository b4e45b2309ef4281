/*
 * Holds the program's configuration and session state in static fields, loaded from the
 * resources.remoteconnection bundle and the process environment when the class first initializes.
 * Command-line options arrive one at a time through setBaseParameters, which dispatches each flag
 * to a setter. Service flags fill per-service value arrays and tri-state Boolean switches, which
 * applyCMDServiceParameters later copies into the table models supplied through setServices.
 * Lookup maps translate between long service names, host name keys and three-digit service
 * numbers. A shared StringBuffer collects HTML table rows for a report; addMessage and the file
 * readers fill it and getHTMLMessage wraps it. Because all state is static, every caller in the
 * JVM reads and changes one shared copy, and no method is synchronized.
 */
package com.sap.support.connectivity.b1.util;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.connection.DomainCookieStore;
import com.sap.support.connectivity.b1.unattended.CustomerServer;
import com.sap.support.connectivity.b1.wizard.WizardDialog;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JRadioButton;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableModel;

/**
 * Every field and method except the constructor is static, so constructing an instance only has
 * the side effect of setAppName, and callers may use the class without an instance.
 */
public class Context {

	/**
	 * Uses the global logger rather than a class-specific one, so its level and handlers are those
	 * of the global logger.
	 */
	private final static Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME); //$NON-NLS-1$
	/* ==========================================================================
	 * Starting of the Context initialization. Needs to be BEFORE the static vars
	 * ==========================================================================
	 */
	public final static char SEP = File.separatorChar;
	/**
	 * Static fields initialize in textual order, so this bundle must come before every field that
	 * reads a property from it; a missing bundle or key throws while the class loads, and the
	 * class is then unusable.
	 */
	public static final ResourceBundle B1PROPERTIES = ResourceBundle.getBundle("resources.remoteconnection"); //$NON-NLS-1$
	/**
	 * The bundle's base name and locale are themselves read from B1PROPERTIES, e.g.
	 * bundle.message=messages with language de and country DE loads resources.messages for that
	 * locale, falling back by the usual ResourceBundle rules.
	 */
	public static final ResourceBundle MESSAGES = ResourceBundle.getBundle("resources." + B1PROPERTIES.getString("bundle.message"), new Locale(B1PROPERTIES.getString("locale.language"), B1PROPERTIES.getString("locale.country"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final ResourceBundle GUIi18n = ResourceBundle.getBundle("resources." + B1PROPERTIES.getString("bundle.gui"), new Locale(B1PROPERTIES.getString("locale.language"), B1PROPERTIES.getString("locale.country"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * If JAVA_HOME is unset, getenv returns null and string concatenation makes JAVABIN begin with
	 * the text null.
	 */
	public static final String JAVAHOME = System.getenv("JAVA_HOME"); //$NON-NLS-1$
	public static final String JAVABIN = JAVAHOME + SEP + "bin"; //$NON-NLS-1$
	public static final String PROGRAMFILESPATH = System.getenv("ProgramFiles") + SEP; //$NON-NLS-1$
	public static final String SAPROUTERPATH = PROGRAMFILESPATH != null ? PROGRAMFILESPATH + "saprouter" + SEP
			: "C:" + SEP + "Program Files" + SEP + "saprouter" + SEP; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final String INSTALLPATH = SAPROUTERPATH;
	/**
	 * SECPATH and BINPATH follow the running JVM's java.home property, not the JAVA_HOME variable,
	 * so keytool and the cacerts file are those of the JVM executing this code.
	 */
	public static final String SECPATH = System.getProperty("java.home") + SEP + "lib" + SEP + "security" + SEP; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String BINPATH = System.getProperty("java.home") + SEP + "bin" + SEP; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Used as given; later concatenations such as ADDCERTTOKEYSTORESTMNT add no separator after
	 * it.
	 */
	public static final String TMPPATH = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
	/**
	 * Log folder under the ProgramData folder; setAppName tries to create it and falls back to the
	 * working directory when it does not exist.
	 */
	public static final String LOGPATH = System.getenv("ProgramData") + SEP + "SAP" + SEP + "SAP Business One" + SEP
			+ "Log" + SEP + "Remote Support Platform" + SEP + "RemoteConnection" + SEP;

	/* ==========================================================================
	 * switch the logging from the temp path to the SAP B1 log path
	 * ==========================================================================
	 */
	public static final boolean logPathToB1logPath = true;

	/**
	 * Column layout of a booked-service table: column 0 holds the Boolean selection, 1 the long
	 * service name, 2 the address and 3 to 5 ports; applyCMDServiceParameters and isServiceBooked
	 * use these columns by fixed index, so the order must not change.
	 */
	public static final String[] BOOKEDSERVCIETABLEHEADER = { "",
			"Service", "IPAddress", "Port",
			"Port", "Port" };

	// The alias for the b1 certificate in the cacerts file.
	public static final String CERTIFICATENAME = "sap"; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * keytool command lines kept as single strings, with the executable and keystore paths in
	 * quotes so that paths containing spaces stay one argument; both act on the CERTIFICATENAME
	 * alias in the cacerts file under SECPATH.
	 */
	public static final String DELETECERTFROMKEYSTORESTMNT = "\"" + BINPATH + "keytool.exe\" -delete -noprompt -alias " //$NON-NLS-1$ //$NON-NLS-2$
			+ CERTIFICATENAME + " -keystore \"" + SECPATH + "cacerts\" -storepass changeit -trustcacerts"; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The import reads the file CERTIFICATENAME plus .cer directly under TMPPATH, so the
	 * certificate must be written there before this command runs.
	 */
	public static final String ADDCERTTOKEYSTORESTMNT = "\"" + BINPATH + "keytool.exe\" -import -alias " + CERTIFICATENAME + " -file \"" //$NON-NLS-1$ //$NON-NLS-2$
			+ TMPPATH + CERTIFICATENAME + ".cer\" -keystore \"" + SECPATH + "cacerts\" -storepass changeit -trustcacerts -noprompt"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String VERSION = "1.0.0"; //$NON-NLS-1$
	/**
	 * Colored status labels built once at class load by buildTag, so their localized text stays
	 * fixed for the life of the JVM.
	 */
	public static final String BOOKEDTAG = buildTag("BOOKED", new Color(0, 128, 0)); //$NON-NLS-1$
	public static final String BOOKEDOUTTAG = buildTag("BOOKEDOUT", Color.RED); //$NON-NLS-1$
	public static final String OPENTAG = buildTag("OPEN", new Color(0, 128, 0)); //$NON-NLS-1$
	public static final String CLOSEDTAG = buildTag("CLOSED", Color.red); //$NON-NLS-1$
	/**
	 * Opens a font tag and a bold tag; their closing tags are not part of this string.
	 */
	public static final String HEADERTAGBEGIN = "<font face=\"" + getHtmlfont() + "\" size=\"6\"><b>"; //$NON-NLS-1$	
		
	public static final String CERTALIAS = "sap-b1";//$NON-NLS-1$
  /**
   * Opening font tag with the configured HTML face; its size attribute comes out empty because
   * HTMLFONTSIZE is an empty string.
   */
  public static final String HTMLDEFAULTFONTSIZE = "<font face=\"" + Context.getHtmlfont() + "\" size=\"" + Context.getHtmlfontsize() + "\">";		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
  /**
   * Closes the table, PRE, BODY and HTML elements that getHTMLHeader and getHTMLMessageNoHeader
   * open, so every report ends with it.
   */
  private final static String HTMLMESSAGEEND = "</table></PRE></BODY></HTML>\n";   //$NON-NLS-1$
    
  
  /* ==========================================================================
   * 
   * FONT SETTINGS
   * 
   * ==========================================================================
   */
  public static final Font B1Font = new FontUIResource(B1PROPERTIES.getString("b1.ui.font"), Font.PLAIN, Integer.parseInt(B1PROPERTIES.getString("b1.ui.font.size"))); //$NON-NLS-1$ //$NON-NLS-2$  
  /**
   * All six fonts share the family from b1.ui.font and differ only in style and in which size
   * property they read; a non-numeric size makes Integer.parseInt throw during class
   * initialization. As FontUIResource objects they are marked as UI resources, which a look and
   * feel may replace when it is installed.
   */
  public static final Font B1FontLarge = new FontUIResource(B1PROPERTIES.getString("b1.ui.font"), Font.PLAIN, Integer.parseInt(B1PROPERTIES.getString("b1.ui.font.size.large"))); //$NON-NLS-1$ //$NON-NLS-2$
  public static final Font B1FontSmall = new FontUIResource(B1PROPERTIES.getString("b1.ui.font"), Font.PLAIN, Integer.parseInt(B1PROPERTIES.getString("b1.ui.font.size.small"))); //$NON-NLS-1$ //$NON-NLS-2$
  
  public static final Font B1FontBold = new FontUIResource(B1PROPERTIES.getString("b1.ui.font"), Font.BOLD, Integer.parseInt(B1PROPERTIES.getString("b1.ui.font.size"))); //$NON-NLS-1$ //$NON-NLS-2$  
  public static final Font B1FontLargeBold = new FontUIResource(B1PROPERTIES.getString("b1.ui.font"), Font.BOLD, Integer.parseInt(B1PROPERTIES.getString("b1.ui.font.size.large"))); //$NON-NLS-1$ //$NON-NLS-2$
  public static final Font B1FontSmallBold = new FontUIResource(B1PROPERTIES.getString("b1.ui.font"), Font.BOLD, Integer.parseInt(B1PROPERTIES.getString("b1.ui.font.size.small"))); //$NON-NLS-1$ //$NON-NLS-2$

  public static final Map<String, Font> B1Fonts;
  static {
    // Built in a static block placed after the six font fields, so it stores their initialized
    // values; keys are the field names, e.g. get("B1FontLargeBold") returns B1FontLargeBold, and
    // the map itself stays mutable despite the final field.
    B1Fonts = new HashMap<String, Font>() {{
      put("B1Font", B1Font); //$NON-NLS-1$
      put("B1FontLarge", B1FontLarge); //$NON-NLS-1$
      put("B1FontSmall", B1FontSmall);  //$NON-NLS-1$
      
      put("B1FontBold", B1FontBold); //$NON-NLS-1$
      put("B1FontLargeBold", B1FontLargeBold); //$NON-NLS-1$
      put("B1FontSmallBold", B1FontSmallBold);  //$NON-NLS-1$
    }};
  }

  public static final String B1JARNAME = "B1Tools.jar";  //$NON-NLS-1$

  /**
   * Setting if a new root certificate is used by the SAP router
   */
  final static boolean newRouterCertificate = B1PROPERTIES.getString("sap.router.certificate.new").equals("true"); //$NON-NLS-1$ //$NON-NLS-2$ 

  /**
   * ==========================================================================
   * defining installer variables. 
   * ==========================================================================
   */
  private static WizardDialog wizardDialog;
  /**
   * Filled by setWindowsVersion, which checkWindowsVersion calls first; false until then.
   */
  private static boolean is64bit = false;
  // B1 Keystore
  private static final String KEYSTORE = SECPATH + "testcacerts"; //$NON-NLS-1$
  /**
   * Font face written into the generated HTML font tags, read from b1.ui.font.html.
   */
  private final static String HTMLFONT = B1PROPERTIES.getString("b1.ui.font.html"); //$NON-NLS-1$ 
  private static final String HTMLFONTSIZE = ""; //$NON-NLS-1$
  /**
   * Never null after a set: setXsrfTokenValue maps null to an empty string.
   */
  private static String xsrfTokenValue = ""; //$NON-NLS-1$
	/**
	 * Whether WMIC is used.
	 */
  private final static boolean WMIC = true;

	private static DomainCookieStore OLD_COOKIE_STORE;
	/**
	 * Captured once at class load; later changes to the JVM's default cookie handler do not update
	 * this field.
	 */
	public final static CookieHandler OLD_COOKIEHANDLER = CookieHandler.getDefault();

	/**
	 * SERVICE SELECTION AND BOOKING VARIABLES
	 */
	/**
	 * MAP_SERVICE_SERVICENAME
	 * 
	 * maps a service name to its service
	 */
  private static Map<String, String> MAP_SERVICE_SERVICENAME = new HashMap<String, String>();

  /**
   * Long service name to host name key; MAP_HOSTNAME_SERVICELONG holds the same pairs inverted,
   * and the setters replace either map wholesale, so both must be kept in step for lookups in the
   * two directions to agree.
   */
  private static Map<String, String> MAP_SERVICELONG_HOSTNAME = new HashMap<String, String>() {
    {
      put("SAP HANA Database", "B1HANA"); //$NON-NLS-1$ //$NON-NLS-2$
      put("Windows Terminal Server", "B1WTS"); //$NON-NLS-1$ //$NON-NLS-2$
      put("WTS Connect with NLA", "B1WTSNLA");//$NON-NLS-1$  //$NON-NLS-2$
      put("JDBC/ODBC Connection", "B1MSSQL"); //$NON-NLS-1$  //$NON-NLS-2$
      put("Windows Remote Debug", "B1WDG"); //$NON-NLS-1$  //$NON-NLS-2$
      put("HTTP Connect - URLAccess", "B1HTTP"); //$NON-NLS-1$  //$NON-NLS-2$
      put("GoToAssist Full Control", "B1GTA"); //$NON-NLS-1$  //$NON-NLS-2$
      put("GoToAssist Unattended", "B1GTAU"); //$NON-NLS-1$  //$NON-NLS-2$
    }
  };

  /**
   * Keyed by three-digit strings with leading zeros, so "038" finds its entry but "38" does not;
   * this map has no number for the "B1GTA" key that the other two maps contain, so
   * getHostNameByNumber never returns that key.
   */
  private static Map<String, String> MAP_SERVICENUMBER_HOSTNAME = new HashMap<String, String>() {
    {
      put("038", "B1HANA"); //$NON-NLS-1$  //$NON-NLS-2$
      put("590", "B1WTS"); //$NON-NLS-1$  //$NON-NLS-2$
      put("591", "B1WTSNLA");//$NON-NLS-1$  //$NON-NLS-2$
      put("039", "B1MSSQL"); //$NON-NLS-1$  //$NON-NLS-2$
      put("035", "B1WDG"); //$NON-NLS-1$ //$NON-NLS-2$
      put("585", "B1HTTP"); //$NON-NLS-1$  //$NON-NLS-2$
      put("202", "B1GTAU");//$NON-NLS-1$  //$NON-NLS-2$
    }
  };

  /**
   * Read by applyCMDServiceParameters, isServiceBooked, isServiceOpen and getServiceLongName to
   * turn a host name key into the long name found in column 1 of a service table.
   */
  private static Map<String, String> MAP_HOSTNAME_SERVICELONG = new HashMap<String, String>() {
    {
      put("B1HANA", "SAP HANA Database"); //$NON-NLS-1$  //$NON-NLS-2$
      put("B1WTS", "Windows Terminal Server"); //$NON-NLS-1$  //$NON-NLS-2$
      put("B1WTSNLA", "WTS Connect with NLA");//$NON-NLS-1$  //$NON-NLS-2$
      put("B1MSSQL", "JDBC/ODBC Connection"); //$NON-NLS-1$  //$NON-NLS-2$
      put("B1WDG", "Windows Remote Debug"); //$NON-NLS-1$  //$NON-NLS-2$
      put("B1HTTP", "HTTP Connect - URLAccess"); //$NON-NLS-1$ //$NON-NLS-2$
      put("B1GTA", "GoToAssist Full Control"); //$NON-NLS-1$ //$NON-NLS-2$
      put("B1GTAU", "GoToAssist Unattended"); //$NON-NLS-1$ //$NON-NLS-2$
    }
  };  

  private static boolean SUserEmpty = true;
  private static boolean pwEmpty = true;
  /**
   * Supplied by setSystemData; isSystemData dereferences it, so it must be set before that call.
   */
  private static Map<String, String> mapHostnameIP;
  /**
   * Accumulated report rows: the add methods append, resetHTMLmessage and setHTMLMessage replace
   * the whole buffer, and getHTMLMessage wraps it without changing it.
   */
  private static StringBuffer HTMLMessage = new StringBuffer();
  /**
   * Replaced by setAppName with the full path of the HTML log file.
   */
  private static String logFile = "default"; //$NON-NLS-1$
  /**
   * Compared by isRCSC, isGTAU, isSIW and isRCIW; the default B1SIW matches none of them until
   * setAppName stores another name.
   */
  private static String Appname = "B1SIW"; //$NON-NLS-1$
  private static String scrambleKey = ""; //$NON-NLS-1$
  /**
   * Created on first use by setSupportedService and only ever appended to.
   */
  private static List<String> supportedServices;
  private static String certificatePath = TMPPATH;
  private static String keystorePath = ""; //$NON-NLS-1$
  private static String ipAddressSIW = ""; //$NON-NLS-1$

  /**
   * Replaced by the decoded and scrambled value when a -keystore option is processed.
   */
  private static char[] keystorePW = new char[] { 'c', 'h', 'a', 'n', 'g', 'e', 'i', 't' };
  private static String SAProuterZipString = "";	 //$NON-NLS-1$
  /**
   * Five zeros, so getProxyPortInt yields 0 until a valid -proxy port is stored.
   */
  private static String proxyPort = "00000"; //$NON-NLS-1$  
  private static String proxyHost = ""; //$NON-NLS-1$
  private static String proxyUser = ""; //$NON-NLS-1$
  private static char[] proxyPassword = "".toCharArray(); //$NON-NLS-1$
  private static char[] sapRouterPW = "".toCharArray(); //$NON-NLS-1$

  /**
   * Both service URLs start from the bundle; -url overwrites both with the same value, and
   * switchToCertURL copies the certificate URL into serviceUrl.
   */
  private static String serviceUrl = B1PROPERTIES.getString("url.service"); //$NON-NLS-1$
  private static String serviceUrlCert = B1PROPERTIES.getString("url.service.cert"); //$NON-NLS-1$

  private static String SMPUrl = B1PROPERTIES.getString("url.smp"); //$NON-NLS-1$
  private static String ip4 = "0.0.0.0"; //$NON-NLS-1$
  private static String ip6 = "0000:0000:0000:0000:0000:0000:0000:0000"; //$NON-NLS-1$
  /** 
   * LEVEL log levels
   * the default log level is ALL 
   */
  private static Level logLevel = Level.ALL;
  /**
   * Set once either -mssql or -hana is accepted; from then on setBaseParameters rejects the other
   * database option and any repeat of the same one.
   */
  private static boolean dbSet = false;
  private static String sUser = ""; //$NON-NLS-1$
  private static char[] B1pw;
  private static String httpUrl = "";	 //$NON-NLS-1$
  /**
   * Eighteen spaces, which getSystemNumber trims to an empty string until setLogin or
   * setSystemNumber stores a value.
   */
  private static String systemNumber = "                  ";	 //$NON-NLS-1$
  /**
   * Tri-state switches, one per service: null means the command line did not mention it, true
   * means it was enabled with the values in the matching array, and false means an -x option
   * turned it off; applyCMDServiceParameters leaves a service untouched while its switch is null.
   */
  private static Boolean hanaCmdPara = null;
  private static Boolean msSqlCmdPara = null;
  private static Boolean wtsCmdPara = null;
  private static Boolean wdgCmdPara = null;
  private static Boolean httpCmdPara = null;
  private static Boolean gtaCmdPara = null;
  private static Boolean wtsNlaCmdPara = null;
  private static Boolean sshCmdPara = null;
  /**
   * Per-service command-line values: index 0 is the IP address, empty when it failed validation,
   * and the later slots are ports, with defaults of 1433, 3389 and 4018/4019 where given; hana
   * holds one address and three ports.
   */
  private static String[] hana = new String[] { "", "", "", "" }; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
  private static String[] msSql = new String[] { "", "1433" };		 //$NON-NLS-1$  //$NON-NLS-2$
  private static String[] wts = new String[] { "", "3389" };	 //$NON-NLS-1$  //$NON-NLS-2$
  private static String[] wtsNla = new String[] { "", "3389" };	 //$NON-NLS-1$  //$NON-NLS-2$
  private static String[] wdg = new String[] { "", "4018", "4019" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  /**
   * One table model per service, each read and written only at row 0 by the booking and parameter
   * methods.
   */
  private static List<DefaultTableModel> services;
  /**
   * Rows keep a JRadioButton in column 0, which isServiceOpen casts and queries.
   */
  private static DefaultTableModel openServices;
  private static String keystoreKey;
  private static String routerName;
  private static String certRequest;
  private static Object certificate;
  private static String distinguishedName;
  private static String pseFileName = "";	 //$NON-NLS-1$

  private static String CurrentVersion;
  private static boolean saveIt = false;

  private static boolean useProxy = false;

  private static ArrayList<String> installList = new ArrayList<String>();

  private static String cryptoLibURL;
  private static String sapRouterURL;
  private static String sapCarURL;

  private static String cryptolibFilePath;
  private static String sapRouterFilePath;
  /**
   * Defaults to SAPCAR.EXE inside the router install folder until setSapCarFilePath replaces it.
   */
  private static String sapCarFilePath = SAPROUTERPATH + "SAPCAR.EXE"; //$NON-NLS-1$

  private static String sapRouterDownloadPath;
  private static String cryptoLibDownloadPath;

  private static boolean checkIp = true;

  private static ArrayList<String[]> installListDirect;

  private static boolean userPwRequired = true;

  private final static boolean testing = false;

	private static final boolean UACcmd = false;

  private final static boolean readonlyStartDateTime = true; 

  private static String unInstallPath;
  private static boolean isWindowService = true;
  private static boolean isEventLogRegEntry = true;
  private static String cryptoLibFileName = ""; //$NON-NLS-1$
  private static String saprouterFileName = "";	 //$NON-NLS-1$

  private static boolean restrictionAuthority = false;
  private static String restrictionText = "";	 //$NON-NLS-1$
  private static String restriction = "";	 //$NON-NLS-1$
  private static String certName;
  private static String selectedCertName = "";	 //$NON-NLS-1$
// ==================================================
// SAML and SCC
// =============
  private static Map<String, String> samlFields;
  private static boolean runSCC = false;
  private static boolean sendLog = false;
  
//==================================================
// Partner Certificate Connection
// ==============  
  private static boolean isCertificateConnection = false;
  private static boolean SAMLConnection;

//==================================================
// Partner fields for the RCSC
// =============
  private static boolean partner = false;
  private static String[][] systemList = { { "111111111", "222222222" }, { "333333333", "444444444" }, { "555555555", "66666666" } }; //$NON-NLS-1$  //$NON-NLS-2$   //$NON-NLS-3$    //$NON-NLS-4$    //$NON-NLS-5$    //$NON-NLS-6$
  private static String customerNumberPartner;
  private static String partnerCustomerNumber;
//==================================================
// UGTA Special
// =============  
  private static boolean uGTASAPSide = false;
  private static DefaultTableModel checkedSystemModel;
  private static boolean update = false;
    
  private static String urlDownloadSysnr;

  /**
   * default port for the unattended G2A connection
   */
  private static int UGTAPort = 24842;

  /**
   * phone code for the UGTA translator
   */
  private static String phoneCode = ""; //$NON-NLS-1$
  private static Map<String, String> GTAUHostnameIP;
  private static int obsPort;
  private static CustomerServer customerServer;
  /**
  -----------------------------------------------------------------------------------------------------------------------------------
  Timeout values in milliseconds
  -----------------------------------------------------------------------------------------------------------------------------------
  */
	private final static int readTimeout = 120000;      // 2 minutes
	/**
	 * Both timeouts are 120000 milliseconds and are exposed through getConnectionTimeout and
	 * getReadTimeout.
	 */
	private final static int connectionTimeout = 120000; // 2 minutes
  
  /* flag for direct download or not
   */
	private final static boolean isDirectDownload = true; 
 
  /**
   * Attempt limit returned by getMaxDownloadAttempts.
   */
  private final static int MaxSMPDownloadAttempts = 3;



  /**
   * ==========================================================================
   * MethodName: Context 
   * 
   * initialize appname variable
   * 
   * Parameters:
   * ===========
   * @param appname
   *    
   * ==========================================================================
   */
  public Context(String appname) {
    super();
    // Only the static application name and log-file path change; there is no per-instance state.
    setAppName(appname);
  }




	/**
	 * Builds a bold HTML font span with the configured face and size, a color, and the text stored
	 * under key in GUIi18n; a key missing from that bundle throws MissingResourceException, which
	 * at class load prevents Context from initializing.
	 */
	private final static String buildTag(String key, Color color) {
		StringBuilder sb = new StringBuilder();
		sb.append("<font face=\""); //$NON-NLS-1$
		sb.append(getHtmlfont());
		sb.append("\" size=\""); //$NON-NLS-1$
		sb.append(getHtmlfontsize());
		sb.append("\" color=\""); //$NON-NLS-1$
		// The color is written as # plus the low 24 bits of its hash code formatted by %06X, which
		// pads to six uppercase hex digits, e.g. a value of 0x8000 gives #008000; masking with
		// 0xFFFFFF drops the top byte so no more than six digits appear.
		sb.append(String.format("#%06X", 0xFFFFFF & color.hashCode())); //$NON-NLS-1$
		sb.append("\"><b>"); //$NON-NLS-1$
		sb.append(GUIi18n.getString(key));
		sb.append(" </b>"); //$NON-NLS-1$
		sb.append("</font>"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Copies command-line service choices into the service tables. For each model it reads the
	 * long name from row 0 of the column headed Service and compares it, ignoring case, with the
	 * long name of each host key; the first matching branch whose switch is non-null sets the
	 * Boolean in column 0, and only a true switch also writes the address and ports to column 2
	 * onward. A false switch unticks the service but leaves its earlier address in place.
	 */
	public static void applyCMDServiceParameters() {
		// Before setServices has run there is nothing to update, so a null list is a no-op.
		if (services == null ) {
			return;
		}
		for (DefaultTableModel service : services) {
			// findColumn returns -1 when no column is named Service and getValueAt then throws; a
			// non-String value in that cell throws ClassCastException.
			String servicename = (String) service.getValueAt(0, service.findColumn("Service")); //$NON-NLS-1$
			if (servicename.equalsIgnoreCase(MAP_HOSTNAME_SERVICELONG.get("B1MSSQL")) && msSqlCmdPara != null) { //$NON-NLS-1$
				service.setValueAt(msSqlCmdPara, 0, 0);
				if (msSqlCmdPara) {
					service.setValueAt(msSql[0], 0, 2);
					service.setValueAt(msSql[1], 0, 3);
				}
			} else if (servicename.equalsIgnoreCase(MAP_HOSTNAME_SERVICELONG.get("B1HANA")) && hanaCmdPara != null) { //$NON-NLS-1$
				service.setValueAt(hanaCmdPara, 0, 0);
				if (hanaCmdPara) {
					// The four hana values fill columns 2 to 5; a port that failed testProxyPort
					// is written as null.
					service.setValueAt(hana[0], 0, 2);
					service.setValueAt(hana[1], 0, 3);
					service.setValueAt(hana[2], 0, 4);
					service.setValueAt(hana[3], 0, 5);
				}
			} else if (servicename.equalsIgnoreCase(MAP_HOSTNAME_SERVICELONG.get("B1HTTP")) && httpCmdPara != null) { //$NON-NLS-1$
				service.setValueAt(httpCmdPara, 0, 0);
				if (httpCmdPara) {
					// The HTTP service takes only its URL, placed in the address column.
					service.setValueAt(httpUrl, 0, 2);
				}
			} else if (servicename.equalsIgnoreCase(MAP_HOSTNAME_SERVICELONG.get("B1WDG")) && wdgCmdPara != null) { //$NON-NLS-1$
				service.setValueAt(wdgCmdPara, 0, 0);
				if (wdgCmdPara) {
					service.setValueAt(wdg[0], 0, 2);
					service.setValueAt(wdg[1], 0, 3);
					service.setValueAt(wdg[2], 0, 4);
				}
			} else if (servicename.equalsIgnoreCase(MAP_HOSTNAME_SERVICELONG.get("B1WTS")) && wtsCmdPara != null) { //$NON-NLS-1$
				service.setValueAt(wtsCmdPara, 0, 0);
				if (wtsCmdPara) {
					service.setValueAt(wts[0], 0, 2);
					service.setValueAt(wts[1], 0, 3);
				}
			} else if (servicename.equalsIgnoreCase(MAP_HOSTNAME_SERVICELONG.get("B1WTSNLA")) && wtsNlaCmdPara != null) { //$NON-NLS-1$
				service.setValueAt(wtsNlaCmdPara, 0, 0);
				if (wtsNlaCmdPara) {
					service.setValueAt(wtsNla[0], 0, 2);
					service.setValueAt(wtsNla[1], 0, 3);
				}
			} else if (servicename.equalsIgnoreCase(MAP_HOSTNAME_SERVICELONG.get("B1GTA")) && gtaCmdPara != null) { //$NON-NLS-1$
				// These two services are only ticked or unticked; no address is kept for them.
				service.setValueAt(gtaCmdPara, 0, 0);
			} else if (servicename.equalsIgnoreCase(MAP_HOSTNAME_SERVICELONG.get("B1SSH")) && sshCmdPara != null) { //$NON-NLS-1$
				service.setValueAt(sshCmdPara, 0, 0);
			}
		}
	}




	public static void setProxyUser(String proxyuser) {
    proxyUser = proxyuser;
  }

  /**
   * Stores the caller's array itself, so later changes to that array show through
   * getProxyPassword.
   */
  public static void setProxyPassword(char[] proxypassword) {
    proxyPassword = proxypassword;
  }

  private static void setUrl(String serviceurl) {
    serviceUrl = serviceurl;
  }

  public static void setIp4(String ip4) {
    Context.ip4 = ip4;
  }

  public static void setIp6(String ip6) {
    Context.ip6 = ip6;
  }

  public static String getIp4() {
    return ip4;
  }

  public static String getIp6() {
    return ip6;
  }

  public static String getServiceURL() {
    return serviceUrl;
  }

  public static String getSUser() {
    // A null user is normalized to an empty string and stored, so callers such as log can call
    // isEmpty without a null check.
    if (sUser == null) {
      sUser = ""; //$NON-NLS-1$
    }
    return sUser;
  }

	/**
	 * Runs SYSTEMINFO, keeps the value part of each output line that splits into exactly two parts
	 * around a colon, and takes the third such value as the OS version. Its first two
	 * dot-separated numbers are compared with the supported-version property, and a lower major,
	 * or an equal major with a lower minor, shows the LoginSIW1 dialog.
	 */
	public static final void checkWindowsVersion() {
		final String command = "SYSTEMINFO"; //$NON-NLS-1$
		CMDCommands cmd;
		try {
			// Refreshes the 64-bit flag as a side effect before the check.
			setWindowsVersion();
			String supportedVersion = B1PROPERTIES.getString("sap.supported.windows.version"); //$NON-NLS-1$
			String[] supportedWindowsVersion = supportedVersion.split("\\."); //$NON-NLS-1$
			cmd = new CMDCommands(command, true, true);
			cmd.executeAll();
			// version    10
			// windows version    10.0.17134          // first number major version, second number minor version
			List<String> systemInfoMap = new ArrayList<>();
			for (String line: cmd.getCmdLogList(command)) {
				// A line containing a second colon splits into three or more parts and is dropped,
				// so it never counts toward the index used below.
				String[] pairs = line.split (" *: *"); //$NON-NLS-1$
				if (pairs.length == 2) {
					systemInfoMap.add(pairs[1].trim());
				}
			}
			// Fewer than three two-part lines make get(2) throw IndexOutOfBoundsException, and a
			// non-numeric part makes parseInt throw NumberFormatException; neither is caught by
			// this method.
			String version = systemInfoMap.get(2);
			String[] versionNumber = version.split(" *\\. *"); //$NON-NLS-1$			
			boolean supported = true;
			// Example: version 10.0.17134 against a supported 10.0 gives major 10 equal to 10 and
			// minor 0 not below 0, so it passes; 6.3 against 10.0 fails on the major.
			if (Integer.parseInt(versionNumber[0]) < Integer.parseInt(supportedWindowsVersion[0])) { //$NON-NLS-1$
				supported = false;
			} else if (Integer.parseInt(versionNumber[0]) == Integer.parseInt(supportedWindowsVersion[0])) {
				// Reached only on equal majors; a version with no dot then throws
				// ArrayIndexOutOfBoundsException here.
				if (Integer.parseInt(versionNumber[1]) < Integer.parseInt(supportedWindowsVersion[1])) {
					supported = false;
				}
			}
			if (!supported){
				B1OptionPane.showInformationDialog("LoginSIW1");
			} 
		} catch (IOException | InterruptedException e) {
			// Only failures to run the command land here, as a logged error and an error dialog.
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			B1OptionPane.showErrorDialog("MessageIDString", e.getMessage()); //$NON-NLS-1$
		}
	}

  /**
   * On Windows the presence of the ProgramFiles(x86) variable decides 64-bit; elsewhere os.arch
   * must contain 64, e.g. amd64 gives true and x86 false. With os.name missing the flag keeps its
   * value.
   */
  public static void setWindowsVersion() {
    if (System.getProperty("os.name") != null) { //$NON-NLS-1$
      if (System.getProperty("os.name").contains("Windows")) { //$NON-NLS-1$ //$NON-NLS-2$
    	  setIs64bit(System.getenv("ProgramFiles(x86)") != null);  //$NON-NLS-1$
      } else if (System.getProperty("os.arch") != null) { //$NON-NLS-1$
        is64bit = (System.getProperty("os.arch").indexOf("64") != -1); //$NON-NLS-1$ //$NON-NLS-2$
      }
    } 
  }
  
  public static boolean getIs64Bit() {
	  return is64bit;
  }

  /**
   * Returns its argument so it can be stored and used in one expression; unlike getSUser it keeps
   * a null as given.
   */
  public static String setSUser(String user) {
    sUser = user;
    return user;
  }

  public static String getSystemNumber() {
    return systemNumber.trim();
  }

  public static String getProxyHost() {
    return proxyHost;
  } 

  public static String getProxyPort() {
    return proxyPort.trim();
  }  

	/**
	 * Parses the trimmed port: the default 00000 gives 0, and an unparsable value is logged and
	 * rethrown as RuntimeException naming the value.
	 */
	public final static int getProxyPortInt() {
		try {
			return Integer.parseInt(getProxyPort());
		} catch (Exception e) {
			LOGGER.log(Level.FINEST, "Invalid proxy port value."); //$NON-NLS-1$
			throw new RuntimeException("Invalid proxy port value '" + getProxyPort() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

  /**
   * Trims on every read, so a null stored through setProxyUser makes this throw
   * NullPointerException.
   */
  public static String getProxyUser() {
    return proxyUser.trim();
  }  

  public static char[] getProxyPassword() {
    return proxyPassword;
  }    

  public static List<DefaultTableModel> getServices() {
    return services;
  }

  /**
   * The list is kept by reference; Context and its callers share the same models.
   */
  public static void setServices(List<DefaultTableModel> services) {
    Context.services = services;
  }    

  public static DefaultTableModel getOpenServices() {
    return openServices;
  }

  public static void setOpenServices(DefaultTableModel openServices) {
    Context.openServices = openServices;
  }    

  public static String getHostName(String key) {
    // Exact, case-sensitive match that returns null for an unknown name, unlike the
    // case-insensitive getServiceNameByHostname.
    return MAP_SERVICELONG_HOSTNAME.get(key);
  }

  public static String getHostNameByNumber(String key) {
    // Returns null for a number not in the map.
    return MAP_SERVICENUMBER_HOSTNAME.get(key);
  }

  public static String getAppNameShortName(String key) {
    // Throws MissingResourceException for a missing key rather than returning null.
    return GUIi18n.getString(key);
  }

  public static String getAppName() {
     return Appname;
  }

  /**
   * Stores the name and derives the log file from it: LOGPATH when that folder exists after an
   * attempt to create it, otherwise the working directory, e.g. app SIW gives LOGPATH followed by
   * SIW.log.html.
   */
  public static void setAppName(String appname) {
    Appname = appname;
		try {
			// mkdirs returns false both when the folder already exists and when creation fails, so
			// the choice is left to the Files.exists check below; exceptions here are only logged
			// at FINEST.
			if (new File(LOGPATH).mkdirs()) {
			}
		} catch (Exception e) {
			LOGGER.log(Level.FINEST, e.getMessage());
		}
	  logFile = Files.exists(Paths.get(LOGPATH)) ? LOGPATH : "./"; //$NON-NLS-1$
      logFile += appname + ".log.html"; //$NON-NLS-1$
  }

  public static String getLogfile() {
      return logFile;
  }

  /**
   * Appends the name in column 1 of row 0 of each model; nothing is cleared or deduplicated, so
   * repeated calls add the same names again.
   */
  public static void setSupportedService(List<DefaultTableModel> services) {
      if (Context.supportedServices == null) {
          Context.supportedServices = new ArrayList<String>();
      }
      for (DefaultTableModel service : services) {
          Context.supportedServices.add((String) service.getValueAt(0, 1));
      }
  }	

  public static Level getLogLevel() {
	  return logLevel;
  }

  public static final String getKeystorename() {
    // Resolved through the default file system so separators follow the platform; the file is
    // testcacerts inside SECPATH.
    return FileSystems.getDefault().getPath(KEYSTORE).toString();
  }

  public static final char[] getKeystorePassword() {
    return keystorePW;
  }

  public static final String getCERTIFICATEPATH() {
    // certificatePath starts as TMPPATH and is replaced by the first value of a -keystore option.
    return FileSystems.getDefault().getPath(certificatePath).toString();
  }

  public final static String getKEYSTOREPATH() {
    return keystorePath;
  }

  /**
   * Reverse lookup over MAP_SERVICELONG_HOSTNAME that ignores case, e.g. b1mssql returns JDBC/ODBC
   * Connection; it returns null when nothing matches and throws NullPointerException for a null
   * value.
   */
  public final static String getServiceNameByHostname(String value) {
    for (Map.Entry<String, String> entry : MAP_SERVICELONG_HOSTNAME.entrySet()) {
      if (value.equalsIgnoreCase(entry.getValue())) {
        return entry.getKey();
      }
    }
    return null;
  }

  public final static String getHTMLMessage() {
    // Builds the full report on each call from a header stamped with the current date, the
    // accumulated rows and the closing tags; the buffer itself is not changed.
    return getHTMLHeader() + HTMLMessage.toString() + HTMLMESSAGEEND;
  }

  public final static String getHTMLMessageNoHeader() {
    // The same rows, opened by a bare table tag instead of the dated header.
    return "<table border=\"1\">\n\n" + HTMLMessage.toString() + HTMLMESSAGEEND; //$NON-NLS-1$
  }


  /**
   * Each message becomes one table row in a header cell; the text is appended as is, so HTML
   * inside it is rendered rather than escaped.
   */
  public final static void addHTMLMessage(String s) {
    HTMLMessage.append(" <tr><th> "); //$NON-NLS-1$
    HTMLMessage.append(s);
    HTMLMessage.append(" </th></tr>"); //$NON-NLS-1$
  } 

  public final static void setHTMLmessage(String fileName, String error) throws IOException {
    // Appends the file's lines to the current rows, one row per line; the buffer is not cleared
    // first.
    fileToHTMLMessage(fileName, error);
  }

  private static void addFailedMessage(String string) {
    addHTMLMessage("<font face=\"" + Context.getHtmlfont() + "\" size=\"" + Context.getHtmlfontsize() + "\" color=\"red\">" + string + "</font>");      //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
  }

  private static void addErrorMessage(String string) {
    // Wraps the text in a nested table whose cell has an orange background; fileToHTMLMessage uses
    // it for lines containing the error text.
    addHTMLMessage("<table><tr><td style=\"background-color:orange;\"" + "<font face=\"" + Context.getHtmlfont() + "\" size=\"" + Context.getHtmlfontsize() + "\" color=\"back\">" + string + "</font></td></tr></table>");      //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
  }

  private static void addSuccessMessage(String string) {
    addHTMLMessage("<font face=\"" + Context.getHtmlfont() + "\" size=\"" + Context.getHtmlfontsize() + "\" color=\"black\">" + string + "</font>");      //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
  }

  private static void addBoldMessage(String string) {
    addHTMLMessage("<b>" + string + "</b>");     //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
  }

  public final static void addMessage(ContextHTMLMessageType type, String message) {
    // Each listed type maps to one formatting helper and any other value adds nothing; a null type
    // makes the switch throw NullPointerException.
    switch (type) {
      case DEFAULT:
        addHTMLMessage(message);
        break;
      case SUCCESS :
        addSuccessMessage(message);
        break;
      case FAILED :
        addFailedMessage(message);
        break;
      case BOLD :
        addBoldMessage(message);
        break;
      default:
        break;
    }
  }

  public static void resetHTMLmessage() {
    resetHTMLmessage(true);
  }

  public static void resetHTMLmessage(boolean header) {
    // The old buffer is discarded with all its rows; true seeds the new one with a dated header,
    // false starts it empty.
    HTMLMessage = new StringBuffer(header ? getHTMLHeader() : ""); //$NON-NLS-1$
  }

  /**
   * 
   * @return the content of the log file, or an empty string if it is too large
   * @throws IOException
   */
  public final static String getLogAsString() throws IOException {		
    return new StringBuffer(fileToString(getLogfile())).toString();
  }

  /**
   * Returns an empty string without reading when the file on disk is larger than the byte limit in
   * b1.file.log.max.send; a file absent from disk has length 0 and passes this check. Lines are
   * joined with their line breaks removed, and a read error stops the loop, is logged, and leaves
   * the text read so far as the result.
   */
  private final static String fileToString(String fileName) throws IOException {		
		// The limit property is parsed on every call; a non-numeric value throws
		// NumberFormatException.
		if (new File(fileName).length() > Integer.parseInt(B1PROPERTIES.getString("b1.file.log.max.send"))) { //$NON-NLS-1$
      return ""; //$NON-NLS-1$
    }
    StringBuilder contentBuilder = new StringBuilder();
    BufferedReader in = createFileToStringBufferReader(fileName);
    try {
      String str;
      while ((str = in.readLine()) != null) {
        contentBuilder.append(str);
      }
    } catch (IOException e) {
      LOGGER.log(Level.FINE, "IOException. fileToString"); //$NON-NLS-1$
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        LOGGER.log(Level.FINE, "Failed to close BufferedReader. fileToString"); //$NON-NLS-1$
      }
    }
    
    return contentBuilder.toString();			
  }
	
	/**
	 * Unlike fileToString it applies no size limit and lets read errors propagate after closing
	 * the reader; a null error adds every line as a plain row.
	 */
	private final static void fileToHTMLMessage(String fileName, String error) throws IOException {
    BufferedReader in = createFileToStringBufferReader(fileName);
    try {
      String str;
      while ((str = in.readLine()) != null) {
				if (error != null && str.contains(error)) {
					addErrorMessage(str);
				} else {
					addHTMLMessage(str);
				}
			}
		} finally {
      try {
        in.close();
      } catch (IOException e) {
        LOGGER.log(Level.FINE, "Failed to close BufferedReader. fileToString"); //$NON-NLS-1$
      }
    }
    
	}
  
	/**
	 * Prefers a class-path resource named by the separator character followed by fileName, and
	 * only when none exists opens fileName on disk, throwing FileNotFoundException if that fails
	 * too. Both readers decode with the platform default charset.
	 */
	private final static BufferedReader createFileToStringBufferReader(String fileName) throws FileNotFoundException {
    InputStream getHtml = Context.class.getResourceAsStream(SEP + fileName);
    
    if (getHtml == null) {
      InputStream getnewHtml = new FileInputStream(fileName);
      return new BufferedReader(new InputStreamReader(getnewHtml));
    } 
    return new BufferedReader(new InputStreamReader(getHtml));
  }

  public static boolean isGTAServiceBooked() {
    for (DefaultTableModel model : services) {
			if (!(model.getValueAt(0, 1)).equals(MAP_HOSTNAME_SERVICELONG.get("B1GTA")))
				if ((Boolean) model.getValueAt(0, 0)) {
					return true;
				}
		}
		return false;
  }

  /**
   * Scans every model whose column 1 equals the long name for serviceName; each match first
   * overwrites UGTAPort from column 3 and then returns true if its column 0 is ticked. Column 3
   * must hold an Integer here, so a String port throws ClassCastException; an unknown serviceName
   * looks up null and matches no row, and a null services list throws NullPointerException.
   */
  public static boolean isServiceBooked(String serviceName) {
		for (DefaultTableModel model : services) {
			if ((model.getValueAt(0, 1)).equals(MAP_HOSTNAME_SERVICELONG.get(serviceName))) {
				setUGTAPort((Integer) model.getValueAt(0, 3));
				if ((Boolean) model.getValueAt(0, 0)) {
					return true;
				}
			}
      }
      return false;
  }	

	private static void setUGTAPort(int port) {
		// Logged at INFO on every change, including when the value stays the same.
		LOGGER.log(Level.INFO, "Unattended G2A Port set to: " + port);
		UGTAPort = port;
	}

	public static boolean isServiceOpen(String serviceName) {
		// Returns the selection of the first row whose column 1 matches the long name, ignoring
		// later duplicates; openServices must have been set first.
		for (int row = 0; row < openServices.getRowCount(); row++) {
			if ((openServices.getValueAt(row, 1)).equals(MAP_HOSTNAME_SERVICELONG.get(serviceName))) {
				return ((JRadioButton) (openServices.getValueAt(row, 0))).isSelected();
      }
		}        
      return false;
  }    

  public static boolean isSystemData(){
    // True when setSystemData supplied a non-empty map; throws NullPointerException if it was
    // never called.
    return !mapHostnameIP.isEmpty();
  }	

  public static String getIPAddressSIW() {
    return ipAddressSIW;
  }

  public static void setIPAddressSIW(String ipAddress) {
    ipAddressSIW = ipAddress;
  }

  public static String getRouterName() {        
      return routerName;
  }

  public static void setSAProuterZipString(String string) {
      SAProuterZipString = string;
  }

  public static String getSAProuterZipString() {
      return SAProuterZipString;
  }

  public static String getTmpDir() {
      return TMPPATH;
  }

  private static void setLog(String level){
      // An unrecognized level turns logging OFF after showing a dialog.
      logLevel = testLogLevel(level);
  }

  public static void setScrambleKey(String key) {
    // A null key is stored as an empty string, so getScrambleKey never returns null.
    if (key == null) {
      key = ""; //$NON-NLS-1$
    }
      scrambleKey = key;
  }

  public static String getScrambleKey() {
      return scrambleKey;
  }

  private static String getKeystoreKey() {
      return keystoreKey;
  }

  private static void setHttpUrl(String url) {
	  // Giving a URL also enables the HTTP service, so no separate switch is needed.
	  httpCmdPara = true;
      httpUrl = url;
  }	

  /**
   * The password arrives in hex; it is converted to characters and passed with the keystore key to
   * PWScramble.scramble, and the result becomes the keystore password.
   */
  private static final void setKeystore(String certificatePath, String keyStorePath, String keyStoreKey,
      String keyStorePassword) throws UnsupportedEncodingException {
      Context.certificatePath = certificatePath;
      keystorePath = keyStorePath;
      // Must be stored before the next line, because getKeystoreKey supplies this key to the
      // scramble call.
      keystoreKey = keyStoreKey;
      keystorePW = PWScramble.scramble(Converter.convertHexToCharArray(keyStorePassword), getKeystoreKey());
  }

  public final static void setProxy(String host, String port){
      // The host is kept even when the port is rejected.
      proxyHost = host;
      // A null port throws here, and an invalid one keeps the port held before, after a dialog.
      String checkedPort = testProxyPort(port.trim());
      proxyPort = checkedPort == null ? proxyPort : checkedPort;
  }	

  public final static void setLogin(String sUser, String systemNumber){
      // Assigned first, so a null system number throws NullPointerException before sUser changes;
      // the user is stored untrimmed.
      Context.systemNumber = systemNumber.trim();
      Context.sUser = sUser;        
  }

  /**
   * Accepts any integer from 0 to 65535 inclusive and returns the string unchanged, so 080 stays
   * 080; 65536, -1 or text show a dialog and give null. Nothing is trimmed here, so a port with
   * spaces passed by the service setters fails to parse.
   */
  private final static String testProxyPort(String port){
    try{
      Integer.parseInt(port);
				if (new Integer(port).intValue() <= 65535 && new Integer(port).intValue() >= 0) {
          return port;
      } else {
					LOGGER.log(Level.INFO, "Invalid proxy port number in parameter list: '" + port + "'"); //$NON-NLS-1$  //$NON-NLS-2$
					B1OptionPane.showInformationDialog("Context1", port); //$NON-NLS-1$
          // setProxy keeps its port held before when it gets this null.
          return null;
      }
    } catch (NumberFormatException e) {
			LOGGER.log(Level.INFO, "Invalid proxy port number in parameter list: '" + port + "'", e ); //$NON-NLS-1$  //$NON-NLS-2$
			B1OptionPane.showInformationDialog("Context2", port); //$NON-NLS-1$
      return null;
    }
  }	

  private final static Level testLogLevel(String level){
    try{
        // Level.parse accepts a name in any case after upper-casing, e.g. fine becomes FINE, and
        // also a number such as 800, which gives INFO; a null level throws NullPointerException,
        // which is not caught.
        return Level.parse(level.toUpperCase());
    } catch (IllegalArgumentException e){
			LOGGER.log(Level.INFO, "Invalid log level in parameter list: '" + level + "'", e ); //$NON-NLS-1$  //$NON-NLS-2$
			B1OptionPane.showInformationDialog("Context3", level); //$NON-NLS-1$
      return Level.OFF;
    }
  }	

	private final static void setMssql(String... args) {
		// -mssql 172.25.0.243 1433 -hana
		msSqlCmdPara = true;// msSql //$NON-NLS-1$
		hanaCmdPara = false;
		msSql[0] = IPValidator.isValidIP(args[0]) ? args[0] : ""; //$NON-NLS-1$
		msSql[1] = args[1];
		dbSet = true;
	}
	 
	/**
	 * Also switches msSql off and marks the database as chosen; each of the three ports passes
	 * through testProxyPort, so an out-of-range one shows a dialog and is stored as null.
	 */
	private final static void setHana(String... args) {
		// two ip addresses -hana 172.25.0.243 31040 31041
		// in one line example: "-hana 172.25.0.243 31040 31041 -sUser B1_ADMIN -log
		hanaCmdPara = true; // hana //$NON-NLS-1$
		msSqlCmdPara = false;

		hana[0] = IPValidator.isValidIP(args[0]) ? args[0] : ""; //$NON-NLS-1$
		hana[1] = testProxyPort(args[1]);
		hana[2] = testProxyPort(args[2]);
		hana[3] = testProxyPort(args[3]);
		dbSet = true;
	}
	 
	/**
	 * Unlike the database options the remaining service setters leave dbSet alone, so they combine
	 * with either database, and a repeat overwrites the earlier values.
	 */
	private final static void setWdg(String... args) {
		// -wdg 172.25.0.243 4018 4019
		// port 1 defualt 4018, port 2 default 4019
		wdgCmdPara = true; // Windows Remote Debugging //$NON-NLS-1$
		wdg[0] = IPValidator.isValidIP(args[0]) ? args[0] : ""; //$NON-NLS-1$
		wdg[1] = testProxyPort(args[1]);
		wdg[2] = testProxyPort(args[2]);
	}
	 
	private final static void setWts(String... args) {
		// -wts 172.25.0.243 3389
		wtsCmdPara = true;// wts //$NON-NLS-1$
		wts[0] = IPValidator.isValidIP(args[0]) ? args[0] : ""; //$NON-NLS-1$
		wts[1] = testProxyPort(args[1]);
	}
	 
	private final static void setWtsNla(String... args) {
		// -wtsnla 172.25.0.243 3389
		wtsNlaCmdPara = true;// wtsnla //$NON-NLS-1$
		wtsNla[0] = IPValidator.isValidIP(args[0]) ? args[0] : ""; //$NON-NLS-1$
		wtsNla[1] = testProxyPort(args[1]);
	}

  /**
   * Handles one option per call: arg is the flag and args the values after it. Most flags are
   * accepted only with their exact value count, e.g. -proxy host 8080 with two values; a wrong
   * count, an unknown flag or a second database option reaches the warning dialog. The FINE log
   * line is written on every call, accepted or not, and -ObsPort with a non-numeric value throws
   * NumberFormatException to the caller.
   */
  public final static void setBaseParameters(String arg, String... args)
      throws UnsupportedEncodingException, NumberFormatException {
    try {
			// "ON" is treated the same as "ALL"; any other value is a level name such as FINE, and
			// an unknown one turns logging OFF.
			if (arg.equals("-log") && args.length == 1) { //$NON-NLS-1$
				setLog("ALL"); //$NON-NLS-1$
				if (args[0].equals("ON")) { //$NON-NLS-1$
					setLog("ALL"); //$NON-NLS-1$
				} else {
					setLog(args[0]);
				}
			} else if (arg.equals("-app") && args.length == 1) { //$NON-NLS-1$
				setAppName(args[0]);
			} else if (arg.equals("-ObsPort") && args.length == 1) { //$NON-NLS-1$
				setObsPort(Integer.parseInt(args[0]));
			} else if (arg.equals("-login") && args.length == 2) { //$NON-NLS-1$
				setLogin(args[0], args[1]);// s-user, system number
			} else if (arg.equals("-keystore") && args.length == 4) { //$NON-NLS-1$
				setKeystore(args[0], args[1], args[2], args[3]);// certificate path, keystore path, key, password
			} else if (arg.equals("-url") && args.length == 1) { //$NON-NLS-1$
				setUrl(args[0]);
				// The certificate URL is replaced too, so a later switchToCertURL keeps the same
				// address.
				setServiceUrlCert(args[0]);
			} else if (arg.equals("-smpurl") && args.length == 1) { //$NON-NLS-1$
				setSMPUrl(args[0]);
			} else if (arg.equals("-proxy") && args.length == 2) { //$NON-NLS-1$
				setProxy(args[0], args[1]);// host, port
			} else if (arg.equals("-gta")) { //$NON-NLS-1$
				// -gta needs no values and is accepted with any number of them.
				gtaCmdPara  = true;
			} else if (arg.equals("-mssql") && !dbSet && args.length == 2) { //$NON-NLS-1$
				setMssql(args);
			} else if (arg.equals("-hana") && !dbSet && args.length == 4) { //$NON-NLS-1$
				setHana(args);
			} else if (arg.equals("-http") && args.length == 1) { //$NON-NLS-1$
				setHttpUrl(args[0]);
			} else if (arg.equals("-wdg") && args.length == 3) { //$NON-NLS-1$
				setWdg(args);
			} else if (arg.equals("-wts") && args.length == 2) { //$NON-NLS-1$
				setWts(args);
			} else if (arg.equals("-ssh") && args.length == 1) { //$NON-NLS-1$
				setSsh(args);
			} else if (arg.equals("-wtsnla") && args.length == 2) { //$NON-NLS-1$
				setWtsNla(args);
			} else if (arg.equals("-mssqlx")) { //$NON-NLS-1$
				// The -x forms only set their switch to false and accept any number of values.
				msSqlCmdPara = false;
			} else if (arg.equals("-hanax")) { //$NON-NLS-1$
				hanaCmdPara = false;
			} else if (arg.equals("-wtsx")) { //$NON-NLS-1$
				wtsCmdPara = false;
			} else if (arg.equals("-wtsnlax")) { //$NON-NLS-1$
				wtsNlaCmdPara = false;
			} else if (arg.equals("-wdgx")) { //$NON-NLS-1$
				wdgCmdPara = false;
			} else if (arg.equals("-httpx")) { //$NON-NLS-1$
				httpCmdPara = false;
			} else if (arg.equals("-gtax")) { //$NON-NLS-1$
				gtaCmdPara = false;
			} else if (arg.equals("-sshx")) { //$NON-NLS-1$
				sshCmdPara = false;
			} else if (arg.equals("-ip4") && args.length == 1) { //$NON-NLS-1$
				setIp4(args[0]);
			} else if (arg.equals("-ip6") && args.length == 1) { //$NON-NLS-1$
				setIp6(args[0]);
			} else {
				LOGGER.log(Level.FINEST, "Setting parameter '" + arg + "' faild. Please verify parameter list" ); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
				B1OptionPane.showWarningDialog("Context4", arg, MESSAGES.getString("HELPSTRING")); //$NON-NLS-1$  //$NON-NLS-2$
			}
			LOGGER.log(Level.FINE, "parameter " + arg + " found"); //$NON-NLS-1$ //$NON-NLS-2$
    } catch (ArrayIndexOutOfBoundsException e){
      // Any ArrayIndexOutOfBoundsException from the handlers above ends here as an error dialog
      // instead of propagating.
      B1OptionPane.showErrorDialog("Context5"); //$NON-NLS-1$
    }
  }	
 
	private static void setSsh(String[] args) {
		// Only switches SSH on; the value passed is accepted but not stored.
		sshCmdPara = true;// ssh
	}

  private static void setObsPort(int parseInt) {
    obsPort = parseInt;
  }

  public static int getObsPort() {
    return obsPort;
  }

  public static String getServiceLongName(String sName){
    // Returns an empty string instead of null for an unknown key.
    String lName = MAP_HOSTNAME_SERVICELONG.get(sName) == null ? "" : MAP_HOSTNAME_SERVICELONG.get(sName); //$NON-NLS-1$
    return lName;
  }

  public static void setSystemData(Map<String, String> mapHostnameIP) {
      Context.mapHostnameIP = mapHostnameIP;
  }

  /**
   * Builds the router name from a prefix, B1P for partners and B1 otherwise, plus a number padded
   * with zeros or cut to exactly 12 characters. Example: system number 12345 gives B1, seven zeros
   * and 12345, that is B10000000012345; a 14-digit partner number 12345678901234 keeps its last 12
   * digits, giving B1P345678901234. A partner needs a number from setPartnerCustomerNumber first,
   * or length() throws NullPointerException.
   */
  public static void createRouterName() {

		String prefix =  (isPartner()  ? "B1P" : "B1");		 //$NON-NLS-1$ //$NON-NLS-2$
    /**
    fill with 0 for up to 12 characters (sysnr)
     */
    int maxFromSysnr = 12;
    int sysNrLen = isPartner() ? getPartnerCustomerNumber().length() : getSystemNumber().length();
		String number = isPartner() ? getPartnerCustomerNumber() : getSystemNumber();
    // new char[n] holds n NUL characters, and replace turns each into a zero, giving exactly n
    // padding digits.
    routerName = (sysNrLen <= maxFromSysnr) ? (prefix + new String(new char[maxFromSysnr - sysNrLen]).replace('\0', '0') + number) : (prefix + number.substring(sysNrLen - maxFromSysnr));     
  }
  
  public static String getMethodName(){
    Thread.currentThread().getStackTrace();
    String name =Thread.currentThread().getStackTrace()[1].getMethodName() + "() : "; //$NON-NLS-1$
    return name;
  }


  /**
   * Lists every declared field as name: value, one per line; get(null) needs no instance because
   * every field is static. Arrays print as their type and identity hash rather than their
   * contents, an IllegalAccessException is logged and leaves that value off its line, and the
   * whole text is HTML-escaped.
   */
  private static String getVariables() {
    StringBuilder result = new StringBuilder();
		String newLine = System.getProperty("line.separator"); //$NON-NLS-1$

    Field[] declaredFields = Context.class.getDeclaredFields();
    for (Field field : declaredFields) {
      result.append("  "); //$NON-NLS-1$
      try {
        result.append(field.getName());
        result.append(": "); //$NON-NLS-1$
        result.append(field.get(null));
			} catch (IllegalAccessException ex) {
				LOGGER.log(Level.SEVERE, ex.toString(), "getVariables"); //$NON-NLS-1$
      }
      result.append(newLine);
    }
    return StringHelper.escapeHTML(result.toString());
  }

  public static void log() {
    // When no user is set, the selected certificate name is logged in its place.
    String sUser = !getSUser().isEmpty() ? getSUser() : "CertificateName " + getSelectedCertName(); //$NON-NLS-1$
    LOGGER.log(Level.INFO, getMethodName() + "S-User:" + sUser);     //$NON-NLS-1$
    LOGGER.log(Level.INFO, "SysNr:" + getSystemNumber());     //$NON-NLS-1$
    LOGGER.log(Level.INFO, "Porxy Host: " + getProxyHost());     //$NON-NLS-1$
    LOGGER.log(Level.INFO, "Proxy Port: " + getProxyPort());     //$NON-NLS-1$
    LOGGER.log(Level.INFO, "Service Url: " + getServiceURL());     //$NON-NLS-1$
  }

	public static String getHtmlfont() {
		return HTMLFONT;
	}

	public static String getHtmlfontsize() {
		return HTMLFONTSIZE;
  }

  public static void setCertificateRequest(String cr) {
    certRequest = cr;
  }

  public static String getCertificateRequest() {
    return certRequest;
  }

  public static Object getCertificate() {
    // Held as a plain Object, so callers must cast it back to the type they stored.
    return certificate;
  }

  public static void setCertificate(Object cert) {
    certificate = cert;
  }

  public static String getDistinguishedName() {
    return distinguishedName;
  }

  public static void setDistinguishedName(String dn) {
    distinguishedName = dn;
  }

  public static String getXsrfTokenValue() {
    return xsrfTokenValue;
  }

  public static void setXsrfTokenValue(String xsrfTokenValue) {
    Context.xsrfTokenValue = xsrfTokenValue == null ? "" : xsrfTokenValue; //$NON-NLS-1$
  }

  public static void setPseFileName(String fileName) {
    pseFileName = fileName;
  }

  public static String getPseFileName() {
    return pseFileName;
  }

	public static String getVersion() {
		return VERSION;
  }

  public static String getCurrentVersion() {
    return CurrentVersion;
  }

  public static void setCurrentVersion(String v) {
    CurrentVersion = v;
  }

  public static void setSaveIt(boolean saveIt) {
    Context.saveIt = saveIt;
  }

  public static Map<String, String> getMapServiceServicename() {
    return MAP_SERVICE_SERVICENAME;
  }

  public static void putMapServiceServicename(String service, String serviceName) {
    // serviceName becomes the key and service the value, so
    // getServiceMapServiceServicename(serviceName) returns service.
    MAP_SERVICE_SERVICENAME.put(serviceName, service);
  }

  public static String getServiceMapServiceServicename(String serviceName) {
    return MAP_SERVICE_SERVICENAME.get(serviceName);
  }

  public static String getServiceNameMapServiceServicename(String service) {
    // Reverse lookup by value: with duplicate values the first in hash order wins, an absent value
    // gives an empty string, and a null value stored in the map throws NullPointerException.
    for (Map.Entry<String, String> entry : MAP_SERVICE_SERVICENAME.entrySet()) {
      String key = entry.getValue();
      if(key.equals(service)) {
      return entry.getKey();
        }
    }
    return ""; //$NON-NLS-1$
  }

  public static void setUseProxy(boolean selected) {
    useProxy = selected;
  }

  public static boolean getUseProxy() {
    return useProxy;
  }

  public static char[] getSapRouterPW() {
    return sapRouterPW;
  }

  public static void setSapRouterPW(char[] sapRouterPW) {
    // Stores the caller's array itself, so later changes to it show through getSapRouterPW.
    Context.sapRouterPW = sapRouterPW;
  }

  public static String getCryptoLibURL() {
    return cryptoLibURL;
  }

  public static String getSapRouterURL() {
    return sapRouterURL;
  }

  public static String getSapCarURL() {
    return sapCarURL;
  }

  public static String getCryptolibFilePath() {
    return cryptolibFilePath;
  }

  public static String getSapRouterFilePath() {
    return sapRouterFilePath;
  }

  public static String getSapCarFilePath() {
    return sapCarFilePath;
  }

  public static void setSapRouterFilePath(String sapRouterFilePat) {
    // This and the following path and URL setters also log the new value at INFO.
    sapRouterFilePath = sapRouterFilePat;
    LOGGER.log(Level.INFO, "SapRouterFilePath: " + sapRouterFilePat);
  }

  public static void setCryptoLibURL(String cryptoLibURL) {
    Context.cryptoLibURL = cryptoLibURL;
    LOGGER.log(Level.INFO, "cryptoLibURL: " + cryptoLibURL);
  }

  public static void setSapRouterURL(String sapRouterURL) {
    Context.sapRouterURL = sapRouterURL;
    LOGGER.log(Level.INFO, "sapRouterURL: " + sapRouterURL);
  }

  public static void setSapCarURL(String sapCarURL) {
    Context.sapCarURL = sapCarURL;
    LOGGER.log(Level.INFO, "sapCarURL: " + sapCarURL);
  }

  public static void setCryptolibFilePath(String cryptolibFilePath) {
    Context.cryptolibFilePath = cryptolibFilePath;
    LOGGER.log(Level.INFO, "cryptolibFilePath: " + cryptolibFilePath);
  }

  public static void setSapCarFilePath(String sapCarFilePath) {
    Context.sapCarFilePath = sapCarFilePath;
    LOGGER.log(Level.INFO, "sapCarFilePath: " + sapCarFilePath);
  }

  public static WizardDialog getWizardDialog() {
    return wizardDialog;
  }

  public final static void setWizardDialog(WizardDialog wd) {
    wizardDialog = wd;
  }

  public final static boolean isIs64bit() {
      return is64bit;
  }

  public final static void setIs64bit(boolean bit) {
      is64bit = bit;
  }

	public final static boolean isLogCDM() {
		// True only at level ALL, so FINEST or any other level counts as off here.
		return Level.ALL.equals(logLevel);
  }

  public final static ArrayList<String> getInstallList() {
    return installList;
  }

  public final static void setInstallList(ArrayList<String> installList) {
    Context.installList = installList;
  }

  public final static boolean isSaveIt() {
    return saveIt;
  }

  public final static void setRouterName(String routerName) {
    Context.routerName = routerName;
  }

  public static char[] getB1pw() {
    return B1pw;
  }

  public static void setB1pw(char[] pw) {
    B1pw = pw;
  }

  public static String getSapRouterDownloadPath() {
    return sapRouterDownloadPath;
  }

  public static void setSapRouterDownloadPath(String sapRouterDownloadPath) {
    Context.sapRouterDownloadPath = sapRouterDownloadPath;
  }

  public static String getCryptoLibDownloadPath() {
    return cryptoLibDownloadPath;
  }

  public static void setCryptoLibDownloadPath(String cryptoLibDownloadPath) {
    Context.cryptoLibDownloadPath = cryptoLibDownloadPath;
  }

  public static void setSendLog(String level) {
    // The level goes through setLog, so an unknown one turns logging OFF, and the log is marked
    // for sending either way.
    setLog(level);
    Context.sendLog = true;
  }

  public static boolean isSendLog() {
    return sendLog;
  }

  public static boolean isTesting() {
    // Decided by a substring of the current service URL, so the answer can change after -url or
    // switchToCertURL.
    return getServiceURL().contains("i7d");
  }

  /**
   * @return the wmic
   */
	public static boolean isWmic() {
		return WMIC;

  }

  public static boolean isCheckIp() {
    return checkIp;
  }

  public static boolean isLogPathToB1LogPath() {
		return logPathToB1logPath;
  }  

	public static boolean isUACcmd() {
		return UACcmd;
  }

  public static void setInstallListDirect(ArrayList<String[]> installListDirect) {
    Context.installListDirect = installListDirect;
  }

  public static boolean isReadOnlyStartDateTime() {
	  // Returns true regardless of the readonlyStartDateTime field.
	  return true;
  }

  public static String getLOGPATH() {
    return LOGPATH;
  }

  public static String getSMPUrl() {
    return SMPUrl;
  }

  public static void setSMPUrl(String sMPUrl) {
    SMPUrl = sMPUrl;
  }

  public static void setMapServiceNumberHostName(Map<String, String> map) {
    // Replaces the whole map; getHostNameByNumber reads the new one from then on.
    MAP_SERVICENUMBER_HOSTNAME = map;
  }

  public static void setMapHostNameServiceLong(Map<String, String> map) {
    // Replacing this map without also replacing MAP_SERVICELONG_HOSTNAME can make the two lookup
    // directions disagree.
    MAP_HOSTNAME_SERVICELONG = map;
  }

  public static void setMapServiceLongHostName(Map<String, String> map) {
    MAP_SERVICELONG_HOSTNAME = map;
  }

  public static boolean isUserPwRequired() {
    return userPwRequired;
  }

  public static void setUninstallPath(String uPath) {
    unInstallPath = uPath;
  }

  public static String getUninstallPath() {
    return unInstallPath;
  }

  public static void setWindowsService(boolean b) {
    isWindowService = b;        
  }

  public static boolean isWindowsService() {
    return isWindowService;
  }

  public static void setEventLogRegEntry(boolean b) {
    isEventLogRegEntry = b;        
  }

  public static boolean isEventLogRegEntry() {
    return isEventLogRegEntry;
  }

  /**
   * Get the number of attempts to download files from SMP
   * @return
   */
	public static int getMaxDownloadAttempts() {
		return MaxSMPDownloadAttempts;
  }
  
  /**
   * Get the connection timeout
   * @return
   */
  public static int getConnectionTimeout() {
	  return connectionTimeout;
  }

  /**
   * Get the Read timeout
   * @return
   */
  public static int getReadTimeout() {
	  return readTimeout;
  }

  public static void setCryptoLibFileName(String fileName) {
    cryptoLibFileName = fileName;
  }

  public static void setSaprouterFileName(String fileName) {
    saprouterFileName = fileName;
  }

  public static String getCryptoLibFileName() {
    return cryptoLibFileName;
  }

  public static String getSaprouterFileName() {
    return saprouterFileName;
  }

  public static void setRestrictionAuthority(boolean ra) {
      restrictionAuthority = ra;        
  }

  public static void setRestrictionText(String restrictionText) {
      Context.restrictionText = restrictionText;
  }

  public static void setRestriction(String restriction) {
      Context.restriction = restriction;
  }

  public static boolean isRestrictionAuthority() {
      return restrictionAuthority;
  }

  public static String getRestrictionText() {
      return restrictionText;
  }

  public static String getRestriction() {
      return restriction;
  }

  public static boolean isRestrictedSystem() {
      // Any non-empty restriction marks the system as restricted; a null stored through
      // setRestriction throws NullPointerException here.
      return !restriction.isEmpty();
  }

  public static boolean isSUserEmpty() {
    return SUserEmpty;
  }

  public static void setSUserEmpty(boolean sUserEmpty) {
    SUserEmpty = sUserEmpty;
  }

  public static boolean isPwEmpty() {
    return pwEmpty;
  }

  public static void setPwEmpty(boolean pwEmpty) {
    Context.pwEmpty = pwEmpty;
  }

  public static String getSelectedCertName() {
    return selectedCertName;
  }

  public static String setSelectedCertName(String selectedCertName) {
    Context.selectedCertName = selectedCertName;
    return selectedCertName;
  }

  public static Map<String, String> getSamlFields() {
    return samlFields;
  }

  public static void setSamlFields(Map<String, String> samlFields) {
    Context.samlFields = samlFields;
  }

  public static boolean isRunSCC() {
    return runSCC;
  }

  private final static String getHTMLHeader() {
    // The date comes from new Date() at call time, so each report and each header-seeded reset
    // gets its own timestamp; the table opened here is closed by HTMLMESSAGEEND.
    return "<HTML><HEAD><H1> SAP Remote Connectivity </H1></HEAD><BODY>" + new Date() + "<PRE>\n<table border=\"1\">\n\n "; //$NON-NLS-1$ //$NON-NLS-2$
  }

  public static void setRunSCC(boolean runSCC) {
    Context.runSCC = runSCC;
  }

  public static void setCertificateConnection(boolean enable) {
    LOGGER.finest(enable ? "USE CERTIFICATE" : "NO CERTIFICATE"); //$NON-NLS-1$ //$NON-NLS-2$
    isCertificateConnection = enable;    
  }

  public static boolean isCertificateConnection() {
    return isCertificateConnection;
  }

  public static void setSAMLConnection(boolean b) {
    LOGGER.finest(b ? "SAML" : "BASIC"); //$NON-NLS-1$ //$NON-NLS-2$
    SAMLConnection = b;
  }

  public static boolean isSAMLConnection() {
		return SAMLConnection;
  }
 
  public static void setHTMLMessage(String htmlText) {
    // Replaces all rows with the given text, which getHTMLMessage still wraps with its header and
    // end tags.
    HTMLMessage = new StringBuffer(htmlText);
  }

  public static boolean isPartner() {
    return partner;
  }

  public static void setPartner(boolean partner) {
    // Set this before setPartnerCustomerNumber, because the router name built there depends on it.
    Context.partner = partner;
  }

  public static String[][] getSystemList() {
    return systemList;
  }

  public static void setSystemList(String[][] systemList) {
    Context.systemList = systemList;
  }

  public static void setSystemNumber(String systemNumber) {
    // Trimmed before storing; a null argument throws NullPointerException.
    Context.systemNumber = systemNumber.trim();
  }

  public static String getCustomerNumberPartner() {
    return customerNumberPartner;
  }

  public static void setCustomerNumberPartner(String customerNumberPartner) {
    Context.customerNumberPartner = customerNumberPartner;
  }

  public static boolean isRCSC() {
    // Exact, case-sensitive comparisons with the application name, so rcsc does not match; the
    // default B1SIW matches none of these four checks.
    return Appname.equals("RCSC");
  }

  /**
   * Returns True if new RCSC Certificate is used.
   * @return
   */
  public static boolean isNewRouterCertificate() {
    return newRouterCertificate;
  }

  public static boolean isGTAU() {
    return Appname.equals("UGTA");
  }

  public static boolean isSIW() {
    return Appname.equals("SIW");
  }
  public static boolean isRCIW() {
    return Appname.equals("RCIW");
  }


  public static String getPartnerCustomerNumber() {
    return partnerCustomerNumber;
  }

  public static void setPartnerCustomerNumber(String partnerCustomerNumber) {
    Context.partnerCustomerNumber = partnerCustomerNumber;
    // Rebuilds the router name immediately, using the partner flag as it stands at this moment.
    createRouterName();
  }

  public static boolean isuGTASAPSide() {
    return uGTASAPSide;
  }

  public static boolean isUpdate() {
    return update;
  }

  public static void setUpdate(boolean update) {
    Context.update = update;
  }

  public static void setUrlDownloadSysNr(String sysNr) {
    // setUrlDownloadSysNr and setUrlDownloadSysnr both write the same field.
    urlDownloadSysnr = sysNr;
  }

  public static String getUrlDownloadSysnr() {
    return Context.urlDownloadSysnr;
  }

  /**
   * @param urlDownloadSysnr
   *          the urlDownloadSysnr to set
   */
  public static void setUrlDownloadSysnr(String urlDownloadSysnr) {
    Context.urlDownloadSysnr = urlDownloadSysnr;
  }

  public static int getUGTAPort() {
	// Starts at 24842 and is overwritten whenever isServiceBooked matches a row.
	return UGTAPort;
  }



  public static boolean isGTAUStarted() {
    // Always false.
    return false;
  }

  /**
   * @param phoneCode
   */
  public static void setPhoneCode(String phoneCode) {
	Context.phoneCode = phoneCode;	  
  }

  public static String getPhoneCode() {
	  return Context.phoneCode;
  }



public static boolean containsServiceLongHostName(String sName) {
	// Exact, case-sensitive key test against the long-name map.
	return (MAP_SERVICELONG_HOSTNAME.get(sName) != null);
}



public static Map<String, String> getGTAUHostnameIP() {
	return GTAUHostnameIP;
}



/**
 * @param gTAUHostnameIP
 *          the gTAUHostnameIP to set
 */
public static void setGTAUHostnameIP(Map<String, String> gTAUHostnameIP) {
	GTAUHostnameIP = gTAUHostnameIP;
}
	/**
	 * Switches the service URL to the certificate service URL.
	 */

	public static void switchToCertURL() {
		// The previous service URL is overwritten and not kept, so it cannot be restored through
		// this class.
		Context.serviceUrl = getServiceURLCert();
	}
	
	public static String getServiceURLCert() {	
		// getServiceURLCert and getServiceUrlCert return the same field.
		return Context.serviceUrlCert;
	}

	public static String getServiceUrlCert() {
		return Context.serviceUrlCert;
	}

	public static void setServiceUrlCert(String serviceUrlCert) {
		Context.serviceUrlCert = serviceUrlCert;
	}


 /**
   * ==========================================================================
   * Object which contains the information of the booked system
   * ==========================================================================
   * @return
  */
 public static CustomerServer getCustomerServer() {
      return customerServer;
  }

	public static void setCustomerServer(CustomerServer customerServer) {
		Context.customerServer = customerServer;
	}

}
