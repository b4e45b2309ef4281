/*
 * Talks to a backend OData service. The entity data model is loaded once into static state. Each
 * public method then sends one or more requests to a named entity set and copies chosen reply
 * properties into the shared Context or into one-row Swing table models. Most calls go through
 * updateEntry, which packs a key map into the URL of a GET, or through readFeed, which lists a set
 * with an optional $filter. createEntry posts a serialized entry instead. All traffic passes
 * through execute or writeEntity, and the static edm must be loaded, by the constructor or
 * readSystemList, before any other request method runs.
 */
package com.sap.support.connectivity.b1.odataservices;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1RedGreenButton;
import com.sap.support.connectivity.b1.UI.B1SystemSelectionPanel;
import com.sap.support.connectivity.b1.connection.DomainCookieStore;
import com.sap.support.connectivity.b1.connection.RCConnection;
import com.sap.support.connectivity.b1.connection.SAPPassportKeyManager;
import com.sap.support.connectivity.b1.unattended.LoginUGTA;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.ContextHTMLMessageType;
import com.sap.support.connectivity.b1.util.Converter;
import com.sap.support.connectivity.b1.util.DateDurationConverter;
import com.sap.support.connectivity.b1.util.PrintHelper;
import com.sap.support.connectivity.b1.util.StringHelper;
import com.sap.support.connectivity.b1.util.UriBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509KeyManager;
import javax.swing.JRadioButton;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.olingo.odata2.api.commons.HttpStatusCodes;
import org.apache.olingo.odata2.api.edm.Edm;
import org.apache.olingo.odata2.api.edm.EdmEntityContainer;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmEntitySetInfo;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.ep.EntityProviderException;
import org.apache.olingo.odata2.api.ep.EntityProviderReadProperties;
import org.apache.olingo.odata2.api.ep.EntityProviderWriteProperties;
import org.apache.olingo.odata2.api.ep.entry.ODataEntry;
import org.apache.olingo.odata2.api.ep.feed.ODataFeed;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.processor.ODataResponse;

/**
 * All state and nearly all members are static, so every instance shares one model, one service map
 * and one set of cached values. Creating an instance mainly refreshes that shared state.
 */
public class B1OdataServices {

	/**
	 * The global logger is used by every method here. Passwords are masked through
	 * uriWithoutPassword before request URIs are logged.
	 */
	public final static Logger				LOGGER							= Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

	/**
	 * Localized placeholder shown in the duration column of an open-connection row when the
	 * backend reports no open window for that service.
	 */
	private static final String				EMPTYDURATIONSTRING				= Context.GUIi18n.getString("EMPTYDURATIONSTRING");
	private static final String				DOMAIN_USER_NAME				= System.getenv("USERDOMAIN") + "\\" + System.getenv("USERNAME");
	private static final String				HTTP_METHOD_PUT					= "PUT";
	private static final String				HTTP_METHOD_POST				= "POST";
	final static String						HTTP_METHOD_GET					= "GET";
	private static final String				HTTP_METHOD_DELETE				= "DELETE";
	private static final String				HTTP_HEADER_CONTENT_TYPE		= "Content-Type";
	private static final String				HTTP_HEADER_ACCEPT				= "Accept";
	private static final String				APPLICATION_JSON				= "application/json";
	private static final String				APPLICATION_XML					= "application/xml";
	final static String						APPLICATION_FORM				= "application/x-www-form-urlencoded";
	/**
	 * Path segment appended to a service URL, as in serviceUrl + "/" + "$metadata". It is used
	 * both to load the model and as the SAML authentication target.
	 */
	final static String						METADATA						= "$metadata";
	private static final String				CERTIFICATENAME					= "sap";
	/**
	 * Column layout of the open-connection table: 0 toggle button, 1 service name, 2 service user,
	 * 3 service password, 4 router password (char[]), 5 start date, 6 duration. The row getters
	 * further down read these columns by index, so reordering this header breaks them.
	 */
	private static final String[]			OPENSERVCIETABLEHEADER			= { "", "Service", Context.GUIi18n.getString("HUserService"), Context.GUIi18n.getString("HPasswordService"), Context.GUIi18n.getString("HPasswordSAProuter"), Context.GUIi18n.getString("HStartDateTime"), Context.GUIi18n.getString("HDuration") };
	/**
	 * Same layout as the plain header plus column 7, the localized restriction label. It is used
	 * when Context.isRestrictedSystem() is true.
	 */
	private static final String[]			OPENSERVCIEEUDPTABLEHEADER		= { "", "Service", Context.GUIi18n.getString("HUserService"), Context.GUIi18n.getString("HPasswordService"), Context.GUIi18n.getString("HPasswordSAProuter"), Context.GUIi18n.getString("HStartDateTime"), Context.GUIi18n.getString("HDuration"), Context.GUIi18n.getString("HRestriction") };
	/**
	 * Classpath resource opened by createCertificateStream when Context has no certificate path
	 * configured.
	 */
	private final static String				CERTIFICATERESOURCEPATH			= "/resources/sap.cer";
	private static final String				URLSEPARATOR					= "/";
	/**
	 * Schema namespace in which the constructor looks up each entity type by the base name of its
	 * entity set.
	 */
	private static final String			NAMESPACE						= "B1SERVICESRV01";
	private static final char				SEP								= File.separatorChar;
	public static final boolean				PRINT_RAW_CONTENT				= true;
	/**
	 * Maps each entity set base name (the set name minus its last three characters) to the
	 * property names of its entity type. It is rebuilt from scratch on every constructor call.
	 */
	private static Map<String, List<String>>	serviceMap;
	/**
	 * Captured once at class initialization. The constructor, checkCryptolibSIW and setEdm use
	 * this copy, while most request methods call Context.getServiceURL() each time, so a later
	 * change in Context reaches only the latter.
	 */
	private static String				 			serviceUrl						= Context.getServiceURL();
	/* Common variables */
	private static Edm							edm;
	private static ODataFeed					feed;
	/**
	 * Content type for feed reads via the getEntriesFrom* helpers. updateEntry always requests
	 * JSON regardless of this field.
	 */
	private static String						usedFormat						= APPLICATION_JSON;
	private static String						setCookieValueString;
	/**
	 * Restriction code to localized label: "" for none, "I" and "X" for the other two. Reading
	 * looks a code up to show its label in column 7. Writing goes backwards through getKeyByValue,
	 * so the three labels must differ for the reverse lookup to find the right code.
	 */
	private static final Map<String, String>	restrictionMap					= new HashMap<String, String>() {{
		put("", Context.GUIi18n.getString("EUDP7"));
		put("I", Context.GUIi18n.getString("EUDP8"));
		put("X", Context.GUIi18n.getString("EUDP9"));
	}};
	/**
	 * Captures the name attribute in group 1 and the value attribute in group 2 of an HTML input
	 * tag. This only works when name appears before value and both are quoted.
	 */
	private final static Pattern			FORM_FIELD_PATTERN				= Pattern.compile("<input .*?name=[\"']([^\"']*?)[\"'] .*?value=[\"']([^\"']*)[\"']");

	/**
	 * Constructor reads the entity data model and builds the private static
	 * service map of entity sets and their property names.
	 **/


	public B1OdataServices() throws IOException, ODataException, RuntimeException {
		// SAML systems must authenticate against the metadata URL before the metadata itself can
		// be read by setEdm.
		if (Context.isSAMLConnection()) {
			RCConnection.samlAuthentication(serviceUrl + URLSEPARATOR + METADATA);
		}
		// Loads the model from the certificate URL when a certificate connection was set up,
		// otherwise from serviceUrl.
		setEdm();
		List<EdmEntitySetInfo> entitySetInfos = edm.getServiceMetadata().getEntitySetInfos();
		serviceMap = new HashMap<String, List<String>>();
		for (EdmEntitySetInfo edmEntitySetInfo : entitySetInfos) {
			String setName = edmEntitySetInfo.getEntitySetName();
			// Drops a three-character suffix to get the type name, e.g. "UrlsSet" becomes "Urls".
			// Every set name must be at least three characters long, or substring throws
			// StringIndexOutOfBoundsException.
			setName = setName.substring(0, setName.length() - 3);
			// Pairs each set with the entity type of the same base name in NAMESPACE. A set whose
			// type is named differently is not matched by this lookup.
			serviceMap.put(setName, edm.getEntityType(NAMESPACE, setName).getPropertyNames());
		}
	}


	/**
	 * Set certificate from Windows-MY repository to connection resources
	 */

	public static void setCertificateToSSLContext() {
		// Client-certificate setup. On success all later HTTPS connections in the JVM present a
		// key from the OS certificate store; on failure a dialog names the selected certificate
		// and the certificate-connection flag stays as it was.
		try {
			// The personal store of the current Windows user, read through the JDK's SunMSCAPI
			// provider. The store is backed by the OS, so load takes null stream and password.
			KeyStore keyStore = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
			keyStore.load(null, null);

			String kalg = KeyManagerFactory.getDefaultAlgorithm();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(kalg);
			// A null password is passed because the OS store manages key access itself.
			kmf.init(keyStore, null);

			SSLContext sslContext = SSLContext.getInstance("SSL");
			// Only the first key manager from the factory is wrapped. Null trust managers and a
			// null random source make the context use the JDK defaults for both.
			sslContext.init(new KeyManager[] { new SAPPassportKeyManager((X509KeyManager) kmf.getKeyManagers()[0]) }, null, null);

			// Static setter: it replaces the socket factory for every HttpsURLConnection created
			// after this call, including those opened by RCConnection.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			// The SAML flag is determined only after the new default socket factory is in place.
			Context.setSAMLConnection(RCConnection.isSAMLSystem());
		} catch (KeyStoreException | NoSuchProviderException | NoSuchAlgorithmException | CertificateException | IOException | UnrecoverableKeyException | KeyManagementException e) {
			// Any key store, algorithm or key error ends up here. The method then returns before
			// setting the certificate-connection flag.
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			B1OptionPane.showInformationDialog("Odata10", Context.getSelectedCertName());
			return;
		}
		// Reached only when every step above succeeded.
		Context.setCertificateConnection(true);
	}


	/**
	 * Method calls OData request /SPN/ODATA_IP_NAMESPACHE_CHECK on backend system to check the
	 * IP address and namespace and get a return code.
	 *
	 * @return return code of the check
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final String checkIPAddressSIW() throws IOException, ODataException {
		LOGGER.log(Level.INFO, "Check IP address and namespace. /SPN/ODATA_IP_NAMESPACHE_CHECK ");
		// Partner mode sends empty Sysnr and Routername, so the check runs on the external IP
		// alone. updateEntry turns the map into a key predicate on a GET to CheckEXTIPSet.
		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "CheckEXTIPSet", buildDataMap("Sysnr", Context.isPartner() ? "" : Context.getSystemNumber(), "Routername", Context.isPartner() ? "" : Context.getRouterName(), "Extip", Context.getIPAddressSIW()));
		String rc = "";
		// The reply key is matched case-insensitively. rc stays "" when the entry has no Rc
		// property.
		for (Entry<String, Object> propertyEntry : entry.getProperties().entrySet()) {
			if (propertyEntry.getKey().equalsIgnoreCase("Rc")) {
				rc = propertyEntry.getValue().toString();
			}
		}
		LOGGER.log(Level.INFO, "Return Code checkIPAddressSIW: " + rc);
		return rc;
	}

	/**
	 * Method calls OData request /SPN/ODATA_VERSION to check whether local version
	 * is identical with backend version.
	 * 
	 * @return true if local version equals current backend version
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final boolean checkB1Version() throws IOException, ODataException {
		LOGGER.log(Level.INFO, "Read version information. /SPN/ODATA_VERSION");
		// Sends the local system number, application name and version as key values of a GET on
		// B1VersionSet.
		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "B1VersionSet", buildDataMap("Sysnr", Context.getSystemNumber(), "Name", Context.getAppName(), "Version", Context.getVersion()));
		String rc = "";
		for (Entry<String, Object> propertyEntry : entry.getProperties().entrySet()) {
			if (propertyEntry.getKey().equalsIgnoreCase("CurrentVersion")) {
				String cv = propertyEntry.getValue().toString().trim();
				LOGGER.log(Level.FINEST, "CurrentVersion:" + cv);
				// A reply of a single digit 1 to 5 shows an error dialog and returns true at once.
				// The version is then not stored and Sendlog is not read from any later property.
				if (cv.matches("1|2|3|4|5")) {
					B1OptionPane.showErrorDialog("Odata3", " " + Context.getSystemNumber());
					return true;
				}
				// Stored in Context only for replies that are not such a digit. The final
				// comparison reads it back from there.
				Context.setCurrentVersion(cv);
			} if (propertyEntry.getKey().equalsIgnoreCase("Sendlog") && !propertyEntry.getValue().toString().equals("")) {
				Context.setSendLog(propertyEntry.getValue().toString());
			}
		}
		// Compared case-insensitively. If the reply carried no CurrentVersion, whatever Context
		// held from an earlier call is compared instead.
		return Context.getCurrentVersion().equalsIgnoreCase(Context.getVersion());
	}

	/**
	 * Method calls OData request /SPN/ODATA_CRYPTROLIB_CHECK on backend system to check whether
	 * a download link for the cryptolibrary is provided.
	 *
	 * @return true if cryptro lib is provided
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final boolean checkCryptolibSIW() throws IOException, ODataException {
		LOGGER.log(Level.INFO, "Check Cryptolibrary. /SPN/ODATA_CRYPTROLIB_CHECK");
		String cryptolibURL = "";
		// SAML systems re-authenticate before the URL list is read.
		if (Context.isSAMLConnection()) {
			RCConnection.samlAuthentication(serviceUrl + URLSEPARATOR + METADATA);
		}
		for (ODataEntry entry : getEntriesFromListSetWithSystemNumberFilter("UrlsSet")) {
			// The first entry whose title contains "CRYPTO" in any case decides the result, and
			// the loop breaks after it.
			if (getFirstValue(entry, "Title").toUpperCase().contains("CRYPTO")) {
				cryptolibURL = getFirstValue(entry, "UrlDirectDownload");
				if (cryptolibURL.isEmpty()) {
					LOGGER.log(Level.SEVERE, "No cryptolib provided by ODATA UrlsSet.");
					return false;
				}
				break;
			}
		};
		// Also returns true when no entry mentions CRYPTO at all. False comes only from a matching
		// entry with an empty direct-download URL.
		return true;
	}

	/**
	 * Method calls OData request /SPN/ODATA_GETURLS on backend system to get the object names
	 * of the cryptolibrary and the SAProuter.
	 *
	 * @return object names of cryptolibrary and SAProuter
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final String[] checkDownloadUrls() throws IOException, ODataException {
		// Slot 0 receives the crypto object name and slot 1 the router object name. A later
		// matching entry overwrites an earlier one, and a slot stays "" when nothing matches.
		String[] data = {"",""};
		LOGGER.log(Level.INFO, "Check Download urls. /SPN/ODATA_GETURLS");
		for (ODataEntry entry : getEntriesFromListSetWithSystemNumberFilter("UrlsSet")) {
			if (getFirstValue(entry, "Title").toUpperCase().contains("CRYPTO")) {
				data[0] = getFirstValue(entry, "Objname");
			}
			// Lower-casing the title makes the "saprouter" match case-insensitive, just as
			// upper-casing does for CRYPTO above.
			if (getFirstValue(entry, "Title").toLowerCase().contains("saprouter")) {
				data[1] = getFirstValue(entry, "Objname");
			}
		};
		return data;

	}

	/**
	 * Method calls OData request to
	 * /SPN/ODATA_GETURLS to retrieve links for
	 * saprouter cryptolibrary and SAPCAR and download them to installation path.
	 *
	 * @return true if links for saprouter, cryptolibrary and SAPCAR were found
	 * @throws IOException
	 * @throws ODataException
	 * @throws InterruptedException
	 */

	public static final boolean downloadSMPFilesToInstallPath() throws IOException, ODataException, InterruptedException {
		// Uses PROGRAMFILESPATH when set, else a fixed Windows default. mkdir creates only the
		// last directory level. A failure is logged and the loop still runs, and files are
		// actually written under SAPROUTERPATH.
		File folder = Context.PROGRAMFILESPATH != null ? new File(Context.PROGRAMFILESPATH + "saprouter") : new File("C:" + SEP + "Program Files" + SEP + "saprouter");
		if (!folder.exists()) {
			if (!folder.mkdir()) {
				LOGGER.log(Level.SEVERE, "Unable to create directory", "downloadSMPFilesToInstallPath");
			}
		}
		// In partner mode the filter uses Context.getUrlDownloadSysnr(), which
		// mapSelectedSystemsToPartnerSAProuter sets, instead of the logged-in system number.
		for (ODataEntry entry : Context.isPartner() ? getEntriesFromListSetWithSystemNumberFilterPartnerURLSet("UrlsSet") : getEntriesFromListSetWithSystemNumberFilter("UrlsSet")) {
			String fileName = "";
			String url = "";
			String title = "";
			// Property names are compared case-insensitively. A property missing from the entry
			// leaves its local variable "".
			for (Entry<String, Object> propertyEntry : getPropertiesEntrySet(entry)) {
				if (propertyEntry.getKey().equalsIgnoreCase("Objname")) {
					fileName = propertyEntry.getValue().toString();
				}
				if (propertyEntry.getKey().equalsIgnoreCase("UrlDirectDownload")) {
					url = propertyEntry.getValue().toString();
				}
				if (propertyEntry.getKey().equalsIgnoreCase("Title")) {
					title = propertyEntry.getValue().toString();
				}
			}
			// Rejects a backend-supplied file name that resolves outside SAPROUTERPATH before any
			// path is stored or any download starts. The method then returns false for the whole
			// run.
			if (!fileName.isEmpty() && !isInsideFolder(Context.SAPROUTERPATH, fileName)) {
				LOGGER.log(Level.SEVERE, "File name outside of installation path: " + fileName);
				return false;
			}
			// The branches are tested in order. A title containing both "saprouter" and "SAPCAR"
			// is treated as the router, and a title matching none of the three is still downloaded
			// but not recorded in Context.
			if (title.toLowerCase().contains("saprouter")) {
				Context.setSapRouterFilePath(Context.SAPROUTERPATH + fileName);
				LOGGER.log(Level.INFO,"saprouter filename: " + Context.SAPROUTERPATH + fileName);
				Context.setSapRouterURL(url);
				LOGGER.log(Level.INFO,"saprouter url: " + url);
			} else if (title.toUpperCase().contains("SAPCRYPTOLIBP")) {
				Context.setCryptolibFilePath(Context.SAPROUTERPATH + fileName);
				LOGGER.log(Level.INFO,"SAPCRYPTOLIBP filename: " + Context.SAPROUTERPATH + fileName);
				Context.setCryptoLibURL(url);
				LOGGER.log(Level.INFO,"SAPCRYPTOLIBP url: " + url);
			} else if (title.toUpperCase().contains("SAPCAR")) {
				Context.setSapCarFilePath(Context.SAPROUTERPATH + fileName);
				LOGGER.log(Level.INFO,"SAPCAR filename: " + Context.SAPROUTERPATH + fileName);
				Context.setSapCarURL(url);
				LOGGER.log(Level.INFO,"SAPCAR url: " + url);
			}
			// The first entry lacking a URL or file name ends the method with false. Files already
			// downloaded and Context values already set in this run are kept.
			if (url.isEmpty() || fileName.isEmpty()) {
				return false;
			}
			// URLs containing the configured download-source marker go through the cookie- and
			// redirect-aware variant. All others use the plain download.
			if (url.contains(Context.B1PROPERTIES.getString("sap.download.source"))) {
				downloadAndWriteToFileNewSWDC(url, Context.SAPROUTERPATH + fileName);
			} else {
				downloadAndWriteToFile(url, Context.SAPROUTERPATH + fileName);
			}
		}
		// Reads the three URLs back from Context, so values left by an earlier call also count.
		// True requires all three to be non-empty.
		return !Context.getSapRouterURL().isEmpty() && !Context.getCryptoLibURL().isEmpty() && !Context.getSapCarURL().isEmpty();
	}

	/**
	 * Example with folderPath "C:\r\": "a.car" resolves to C:\r\a.car and passes, "..\a.car"
	 * resolves to C:\a.car and fails, and a name resolving to the folder itself fails.
	 * Path.startsWith compares whole name elements, so C:\r2 does not count as inside C:\r.
	 */
	private static boolean isInsideFolder(String folderPath, String fileName) throws IOException {
		File base = new File(folderPath).getCanonicalFile();
		File target = new File(folderPath + fileName).getCanonicalFile();
		return !target.equals(base) && target.toPath().startsWith(base.toPath());
	}

	/**
	 * Method calls OData request /SPN/ODATA_DOWNLOAD_CAR or /SPN/ODATA_DOWNLOAD on backend
	 * system to download the SAProuter configuration.
	 * 
	 * @throws IOException
	 * @throws ODataException
	 * @throws FileNotFoundException
	 * @throws InterruptedException
	 */

	public static final void downloadSAProuterZipSIW() throws IOException, ODataException, FileNotFoundException, InterruptedException {
		LOGGER.log(Level.INFO, "Download SAProuter Configuration files. /SPN/ODATA_DOWNLOAD_CAR /SPN/ODATA_DOWNLOAD");
		// With a new router certificate the partner-aware DownloadZipSet key map is used.
		// Otherwise DownloadZipCarSet is called with the system number and the URL-encoded PSE
		// file name.
		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), Context.isNewRouterCertificate() ? "DownloadZipSet" : "DownloadZipCarSet", Context.isNewRouterCertificate() ? getDownloadSetMap() : getSapRouterSetMap());
		Map<String, Object> properties = entry.getProperties();
		Set<Entry<String, Object>> entrySet = properties.entrySet();
		for (Entry<String, Object> propertyEntry : entrySet) {
			// The Zip property is kept as a string in Context; no decoding happens here.
			if (propertyEntry.getKey().equalsIgnoreCase("Zip")) {
				Context.setSAProuterZipString(propertyEntry.getValue().toString());
			}			
			// The distinguished name is taken only for a new certificate and only when this is not
			// an update. An empty value shows an error dialog but is still stored.
			if (Context.isNewRouterCertificate() && propertyEntry.getKey().equalsIgnoreCase("Distinguishedname") && !Context.isUpdate()) {
				if (propertyEntry.getValue().toString().isEmpty()) {
					B1OptionPane.showErrorDialog("Odata12", Context.getSystemNumber());
				}
				Context.setDistinguishedName(propertyEntry.getValue().toString());
			}
		}
	}

	/**
	 * Partner mode sends an empty Sysnr and Partner "X". Otherwise it sends the system number and
	 * an empty Partner flag.
	 */
	private static Map<String, Object> getDownloadSetMap() {
		return new HashMap<String, Object>() {{
			put("Sysnr", Context.isPartner() ? "" : Context.getSystemNumber());
			put("Partner", Context.isPartner() ? "X" : "");
		}};
	}
	
	/**
	 * Fixed "0" keys used for the partner end-to-end check instead of a real system and router
	 * name.
	 */
	private static Map<String, Object> getPartnerE2ESetMap() {
		return new HashMap<String, Object>() {{
			put("Sysnr", "0");
			put("Routername", "0");
		}};
	}

	/**
	 * Method calls OData request /SPN/ODATA_E2E_CHECK on backend system to check the
	 * connectivity from outside to the saprouter.
	 *
	 * @return result of the check or "" if no result was returned
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final String e2eCheck() throws IOException, ODataException {
		LOGGER.log(Level.INFO, "End To End Check. /SPN/ODATA_E2E_CHECK");
		// Partner mode uses the fixed map; otherwise the real system number and router name are
		// sent.
		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "E2ECheckSet", Context.isPartner() ? getPartnerE2ESetMap() : buildDataMap("Sysnr", Context.getSystemNumber(), "Routername", Context.getRouterName()));
		for (Entry<String, Object> propertyEntry : getPropertiesEntrySet(entry)) {
			// Returns the first Result property found. The method falls through to "" when the
			// entry has none.
			if (propertyEntry.getKey().equalsIgnoreCase("Result")) {
				return propertyEntry.getValue().toString();
			}
		}
		return "";
	}

	/**
	 * Method calls OData request /SPN/ODATA_CERTIFICATE_REQUEST on backend system to retrieve
	 * PSE data like certificate request, distinguished name and PSE file name.
	 *
	 * @return true if data could be retrieved for the specific system
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final boolean getPSECertificateRequestSIW() throws IOException, ODataException {
		LOGGER.log(Level.INFO, "Receive certificate request. /SPN/ODATA_CERTIFICATE_REQUEST");
		// One GET on CertificateRequestSet keyed by the system number; three reply properties are
		// copied into Context.
		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "CertificateRequestSet", buildDataMap("Sysnr", Context.getSystemNumber()));
		String rc = "";
		// Properties missing from the reply leave the Context values of an earlier call in place.
		// The final check may therefore pass on old data.
		for (Entry<String, Object> propertyEntry : entry.getProperties().entrySet()) {
			if (propertyEntry.getKey().equalsIgnoreCase("Certificaterequest")) {
				Context.setCertificateRequest(propertyEntry.getValue().toString());
			} else if (propertyEntry.getKey().equalsIgnoreCase("Distinguishedname")) {
				Context.setDistinguishedName(propertyEntry.getValue().toString());
			} else if (propertyEntry.getKey().equalsIgnoreCase("Psefile")) {
				Context.setPseFileName(propertyEntry.getValue().toString());
			}
		}
		LOGGER.log(Level.FINEST, Context.getCertificateRequest());
		LOGGER.log(Level.FINEST, Context.getDistinguishedName());
		LOGGER.log(Level.FINEST, Context.getPseFileName());
		// True only when request, distinguished name and PSE file name are all non-empty.
		return !Context.getCertificateRequest().isEmpty() && !Context.getDistinguishedName().isEmpty() && !Context.getPseFileName().isEmpty();
	}

	/**
	 * Method calls OData request /SPN/ODATA_CHECK_RESTRICTION on backend system to retrieve EUDP
	 * restriction, restriction text and authority.
	 *
	 * @throws IOException
	 * @throws ODataException
	 */

	public static void getEUDPRestrictions() throws IOException, ODataException {
		LOGGER.log(Level.INFO, "Get EUDP restrictions. /SPN/ODATA_CHECK_RESTRICTION");
		// The restriction code, its text and the authority flag are copied into Context for later
		// restricted-system handling.
		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "EudpSet", buildDataMap("Sysnr", Context.getSystemNumber()));
		for (Entry<String, Object> propertyEntry : entry.getProperties().entrySet()) {
			if (propertyEntry.getKey().equalsIgnoreCase("EvRestriction")) {
				Context.setRestriction(propertyEntry.getValue().toString());
			}
			if (propertyEntry.getKey().equalsIgnoreCase("EvRestrictiontext")) {
				Context.setRestrictionText(propertyEntry.getValue().toString());
			}
			if (propertyEntry.getKey().equalsIgnoreCase("EvAuthority")) {
				// Authority is granted only for the exact value "X"; any other value, including
				// "", yields false.
				Context.setRestrictionAuthority(propertyEntry.getValue().toString().equals("X"));
			}
		}
	}

	/**
	 * Method calls OData request /SPN/ODATA_SERVICES on
	 * backend system to set the maps between service numbers, host names and
	 * long names of the supported services.
	 * 
	 * @throws IOException
	 * @throws ODataException
	 */

	public static void getSupportedServices() throws IOException, ODataException {
		LOGGER.log(Level.INFO, "Get supported services. /SPN/ODATA_SERVICES ");
		// Three maps are filled: service number to host name from SupportedServicesSet, then host
		// name to long name and long name to host name from the booking list.
		Map<String, String> mapServiceHostName = new HashMap<String, String>();
		Map<String, String> mapHostNameLongName = new HashMap<String, String>();
		Map<String, String> mapLongNameHostname = new HashMap<String, String>();
		for (final ODataEntry oDataEntry : getEntriesFromListSetWithSystemNumberFilter("SupportedServicesSet")) {
			// Servtext of the supported-services set serves as the host name, keyed by the service
			// number.
			mapServiceHostName.put(getFirstValue(oDataEntry, "Service"), getFirstValue(oDataEntry, "Servtext"));
		}
		Context.setMapServiceNumberHostName(mapServiceHostName);
		// For each booked service, Servtext here is the long name. The host name is looked up by
		// service number, and a number missing from the first set gives a null key or value, which
		// HashMap accepts.
		for (ODataEntry entry : getBookingListEntries("ServicesListSet")) {
			String serviceNumber = getFirstValue(entry, "Service");
			String longName = getFirstValue(entry, "Servtext");
			String hostName = mapServiceHostName.get(serviceNumber);
			mapHostNameLongName.put(hostName, longName);
			mapLongNameHostname.put(longName, hostName);
		}
		Context.setMapHostNameServiceLong(mapHostNameLongName);
		Context.setMapServiceLongHostName(mapLongNameHostname);
		Context.setMapServiceNumberHostName(mapServiceHostName);
	}

	/**
	 * Method calls OData request /SPN/ODATA_PHONECODE on backend system to get phone code. Code is only
	 * valid for 9 minutes.
	 * 
	 * @return return phone code or ""
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final String getPhoneCode() throws UnsupportedEncodingException, IOException, ODataException {
		LOGGER.log(Level.INFO, "get SAProuter data. /SPN/ODATA_PHONECODE");
		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "PhonecodeSet", buildDataMap("Sysnr", Context.getSystemNumber()));
		// Valid must be a date-time property, since the value is cast to Calendar; a missing
		// property yields null here.
		Calendar systemUTC = getFirstValueCalendar(entry, "Valid");
		Calendar localUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long diff = localUTC.getTimeInMillis() - systemUTC.getTimeInMillis();
		// Integer minutes between now (UTC) and Valid. Example: Valid 10:00, now 10:08:59 gives 8
		// and the code is returned; now 10:09:00 gives 9 and "" is returned. A Valid time in the
		// future gives a negative difference and also returns the code.
		return (diff / (60 * 1000L) < 9L) ? getFirstValue(entry, "Code") : "";
	}

	/**
	 * Method calls OData request /SPN/ODATA_ROUTERDATA on backend system to retrieve current
	 * password and IP address for SAProuter.
	 * 
	 * @return array of strings containing PW and IP
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final String[] getSAProuterData() throws UnsupportedEncodingException, IOException, ODataException {
		LOGGER.log(Level.INFO, "get SAProuter data. /SPN/ODATA_ROUTERDATA");
		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "GetSaprouterSet", buildDataMap("Sysnr", Context.getSystemNumber()));
		// Index 0 holds the password and index 1 the IP. Each is "" when the reply lacks it.
		String[] sapdata = new String[2];
		sapdata[0] = getFirstValue(entry, "Pw");
		sapdata[1] = getFirstValue(entry, "Ip");
		// The password is also kept in Context as a char array for later router calls such as
		// writeSAProuterPW.
		Context.setSapRouterPW(sapdata[0].toCharArray());
		return sapdata;
	}

	

	/**
	 * Method calls OData request /SPN/ODATA_CERTIFICATE_IMPORT on backend system to import
	 * certificate into backend.
	 * 
	 * @throws IOException
	 * @throws ODataException
	 * @throws FileNotFoundException
	 * @throws URISyntaxException 
	 */

	public static final void importOwnCertificateSIW() throws IOException, ODataException, FileNotFoundException, URISyntaxException {
		LOGGER.log(Level.INFO, "Import Certifice. /SPN/ODATA_CERTIFICATE_IMPORT ");
		// Building the key map runs generateCertificate, which makes three web round trips, before
		// the POST on CertSet is sent. createEntry returns null unless the backend answers 201.
		ODataEntry entry = createEntry(edm, Context.getServiceURL(), APPLICATION_JSON, "CertSet", getCertificateImportMap());
		ODataEntry importedEntry = entry;
	}

	/**
	 * Method calls OData request /SPN/ODATA_LOG on backend system to update log of a
	 * system.
	 */

	public static void logUpdate() {
		LOGGER.log(Level.INFO, "Update Log. /SPN/ODATA_LOG");
		try {
			// Failures are only logged, so a missing log never stops the caller. The log text is
			// URL-encoded in getLogMap.
			ODataEntry entry = createEntry(edm, Context.getServiceURL(), APPLICATION_JSON, "LogupdateSet", getLogMap());
		} catch (EdmException | EntityProviderException | IOException | URISyntaxException e) {
			LOGGER.log(Level.SEVERE, "Unable to send log file to SAP \n" + e.getMessage());
		}
	}

	/**
	 * Builds one single-row table model per booked service, with a header that depends on which
	 * port and URL properties the backend filled.
	 */
	public static final void readBookingList() throws IOException, ODataException {
		LOGGER.log(Level.INFO, "Read booking list. /SPN/ODATA_BOOKED_SERVICES");
		Map<String, Object> mapFromSet = new HashMap<String, Object>();
		LOGGER.log(Level.INFO, "Read booking list.");
		List<DefaultTableModel> services = new ArrayList<>();
		// Without a system number the list is read unfiltered, else filtered by Sysnr.
		for (ODataEntry entry : getBookingListEntries("ServicesListSet")) {
			// Records service code to long name so that later writes can map a displayed long name
			// back to its code.
			Context.putMapServiceServicename(getFirstValue(entry, "Service"), getFirstValue(entry, "Servtext"));
			mapFromSet = new HashMap<String, Object>();
			for (Entry<String, Object> property : getEntryProperties(entry)) {
				String key = property.getKey();
				// The code itself is skipped because Servtext carries the displayed name.
				// getEntryProperties has already dropped Sysnr and empty values.
				if (key.equals("Service")) {
					continue;
				}
				mapFromSet.put(property.getKey(), property.getValue());
			}
			// Header and data come from the same map, so port columns line up only when Portname n
			// is present exactly when Port n is. getBookingListData issues one readSystemData
			// request per service.
			services.add(new DefaultTableModel(new Object[][] { getBookingListData(mapFromSet) }, getBookingListHeader(mapFromSet)));
		}
		// Without a system number the models become the supported-service list; otherwise they are
		// the booked services that readOpenConList and writeBookingList read.
		if (Context.getSystemNumber() == null || Context.getSystemNumber().isEmpty()) {
			Context.setSupportedService(services);
		} else {
			Context.setServices(services);
		}
	}

	/**
	 * Builds the open-connection table from the booked services read earlier by readBookingList.
	 * That method must have run first, or Context.getServices() has nothing to match against.
	 */
	public static final void readOpenConList() throws IOException, ODataException, ParseException {
		LOGGER.log(Level.INFO, "Read open connection list.");
		// Restricted systems read the EUDP variant set and get the eight-column layout; others get
		// seven columns.
		Object[][] data = Context.isRestrictedSystem() ? getReadOpenConEUDPDataObject(Context.getServices()) : getReadOpenConDataObject(Context.getServices());
		Context.setOpenServices(new DefaultTableModel(data, Context.isRestrictedSystem() ? OPENSERVCIEEUDPTABLEHEADER : OPENSERVCIETABLEHEADER));
	}

	/**
	 * Method calls OData request /SPN/ODATA_SYSTEM_DATA_SERVERS on backend system to read system
	 * data hostname ipadress list.
	 * 
	 * @return map of service names to IP addresses
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final Map<String, String> readSystemData() throws IOException, ODataException {
		LOGGER.log(Level.INFO, "Read system data hostname IP address list. /SPN/ODATA_SYSTEM_DATA_SERVERS");
		// Host names known to Context map to their service name and go to the first map. Unknown
		// host names keep their raw name and go to the second map.
		Map<String, String> mapHostnameIP = new HashMap<String, String>();
		Map<String, String> GTAUHostnameIP = new HashMap<String, String>();
		for (ODataEntry entry : getEntriesFromListSetWithSystemNumberFilter("SystemDataHostIPListSet")) {
			String key = null;
			String value = null;
			String gtauHostname = null;
			for (Entry<String, Object> propertyEntry : getPropertiesEntrySet(entry)) {
				if (propertyEntry.getKey().equalsIgnoreCase("Hostname")) {
					key = Context.getServiceNameByHostname(propertyEntry.getValue().toString());
					// A null service name means the host is not one of the booked services, so the
					// raw host name is kept instead.
					if (key == null) {
						gtauHostname = propertyEntry.getValue().toString();
					}
				} else if (propertyEntry.getKey().equalsIgnoreCase("Ipaddress")) {
					value = propertyEntry.getValue().toString();
				}
			}
			// An entry without any Hostname property leaves both key and host name null and is
			// dropped. Value is null when Ipaddress is missing.
			if (key != null) {
				mapHostnameIP.put(key, value);
			} else if (gtauHostname != null) {
				GTAUHostnameIP.put(gtauHostname, value);
			}			
		}
		Context.setSystemData(mapHostnameIP);
		Context.setGTAUHostnameIP(GTAUHostnameIP);
		return mapHostnameIP;
	}

	/**
	 * Method calls OData request /SPN/ODATA_PART_CHECK_SYSDATA on backend partner system to
	 * check system data and shows an error dialog on failure.
	 * 
	 * @throws IOException
	 * @throws ODataException
	 */

	public static void partnerCheckSysData() throws IOException, ODataException {
		// The text starts with a two-column header and collects one line per entry. Property order
		// comes from the entry's map, so the tab after Sysnr and the newline after Name1 line up
		// only when Sysnr is visited first.
		String rc = "";
		String text = "\nSysNr\tCustomer\n";
		LOGGER.log(Level.INFO, "Check partner system data. /SPN/ODATA_PART_CHECK_SYSDATA");
		for (ODataEntry entry : getEntriesFromListSet("PartnerCheckSysDataSet")) {
			for (Entry<String, Object> propertyEntry : getPropertiesEntrySet(entry)) {
				// Rc is overwritten by each entry that has one, so the last entry decides which
				// dialog is shown.
				if (propertyEntry.getKey().equalsIgnoreCase("Rc")) {
					rc = propertyEntry.getValue().toString();
				}
				if (propertyEntry.getKey().equalsIgnoreCase("Name1")) {
					text = text + propertyEntry.getValue().toString() + "\n";
				}
				if (propertyEntry.getKey().equalsIgnoreCase("Sysnr")) {
					text = text + propertyEntry.getValue().toString() + "\t";
				}
			}
		}
		// "2" lists the collected systems in the dialog; "1" shows a fixed message; any other code
		// shows nothing.
		if (rc.equals("2")) {
			B1OptionPane.showErrorDialog("Odata13", text);
		} if (rc.equals("1")) {
			B1OptionPane.showErrorDialog("Odata14");
		}

	}



	/**
	 * Method calls OData request /SPN/ODATA_PARTNER_CUSTOMER on backend system to read system list.
	 * 
	 * @return table model of the system list
	 * @throws IOException
	 * @throws ODataException
	 * @throws NumberFormatException
	 */

	public static DefaultTableModel readSystemList(boolean onlyUnbooked) throws IOException, ODataException, NoDataException, NumberFormatException {
		// Without a checkbox column for non-SIW mode. The SIW layout adds a leading checkbox and a
		// Routname column, which mapSelectedSystemsToPartnerSAProuter reads by index.
		final String[] TABLEHEADER = { "Customer", "Cust. No.", "SID", "System", "Installation", "Type", "Description", "Booked" };
		final String[] TABLEHEADERCHECKBOX = { "", "Customer", "Cust. No.", "SID", "System", "Installation", "Type", "Description", "Routname", "Booked" };
		int size = 0;
		LOGGER.log(Level.INFO, "Read system list. /SPN/ODATA_PARTNER_CUSTOMER");
		// Reloads the model here, so this method can run before any constructor call.
		setEdm();
		// SIW mode filters the set on IvSaprouter 'X'; otherwise all partner systems are listed.
		List<ODataEntry> list = Context.isSIW() ? getEntriesFromListSetWithFilter("PartnerSystemListSet", "IvSaprouter", "X") : getEntriesFromListSet("PartnerSystemListSet");
		// The array is sized first, because the unbooked filter is applied again in the fill loop
		// below. Example: 5 entries with 2 booked "0" gives 2 rows when onlyUnbooked is set.
		if (onlyUnbooked) {
			for (ODataEntry oDataEntry : list) {
				if (getFirstValue(oDataEntry,"Booked").equals("0")) {
					size++;
				}
			}
		} else {
			size = list.size();
		}
		Object[][] data = Context.isSIW() ? new Object[size][TABLEHEADERCHECKBOX.length] : new Object[size][TABLEHEADER.length];
		// An empty backend list throws NoDataException. A non-empty list whose entries are all
		// booked, under onlyUnbooked, returns an empty model instead.
		if (list.size() > 0) {
			int i = 0;
			int j = 0;
			for (ODataEntry oDataEntry : list) {
				if (onlyUnbooked) {
					if (!(getFirstValue(oDataEntry, "Booked").equals("0"))) {
						continue;
					}
				}
				j = 0;
				// The partner customer number is taken from the first row that passes the filter.
				if (i == 0) {
					Context.setPartnerCustomerNumber(getFirstValue(oDataEntry, "Kndnrpar"));
				}
				if (Context.isSIW()) {
					// Unbooked systems start unchecked. Booked ones are checked only when Referenz
					// is the text "true".
					data[i][j++] = getFirstValue(oDataEntry, "Booked").equals("0") ? false : getFirstValue(oDataEntry, "Referenz").equals("true");
				}
				data[i][j++] = getFirstValue(oDataEntry, "Name");
				data[i][j++] = getFirstValue(oDataEntry, "Kunzk");
				data[i][j++] = getFirstValue(oDataEntry, "Sysid");
				// Strips leading zeros but keeps a lone zero: "0000123" becomes "123" and "000"
				// becomes "0".
				data[i][j++] = getFirstValue(oDataEntry, "Sysnr").replaceFirst("^0+(?!$)", "");
				data[i][j++] = getFirstValue(oDataEntry, "Insnr").replaceFirst("^0+(?!$)", "");
				data[i][j++] = getFirstValue(oDataEntry, "Type");
				data[i][j++] = getFirstValue(oDataEntry, "Descr");
				if (Context.isSIW()) {
					data[i][j++] = getFirstValue(oDataEntry, "Routname");					
				}
				data[i][j++] = getFirstValue(oDataEntry, "Booked");
				i++;
			}
			return new DefaultTableModel(data, Context.isSIW()? TABLEHEADERCHECKBOX : TABLEHEADER);
		} else {
			throw new NoDataException();
		}
	}

	/**
	 * Method reads RemoveRouterSet to remove SAProuter data in
	 * backend.
	 * 
	 * @return return entries of the set
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final List<ODataEntry> removeRouter() throws IOException, ODataException {
		// Reading the set is the whole operation; the entries returned are whatever the backend
		// sends back for the current system number.
		LOGGER.log(Level.INFO, "Remove SAProuter data from Backend.");
		return getEntriesFromListSetWithSystemNumberFilter("RemoveRouterSet");
	}

	/**
	 * Method to test connection to SMP
	 * 
	 * @return true if test succeeded
	 * @throws IOException
	 */

	public static final boolean testSMPConnection() throws IOException {
		// The cast requires an https SMP URL; a plain http connection would throw
		// ClassCastException. Only status 200 counts as success.
		HttpURLConnection connection = (HttpsURLConnection) RCConnection.initializeConnection(Context.getSMPUrl(), APPLICATION_FORM, HTTP_METHOD_GET, false);
		return connection.getResponseCode() == 200 ? true : false;
	}

	/**
	 * Method calls OData request /SPN/ODATA_SYSTEM_DATA_ROUTER to write the SAProuter pw
	 * of the open services to the system data.
	 * 
	 * @return true if value was successfully written
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final boolean writeSAProuterToSystemDataSIW() throws IOException, ODataException {
		LOGGER.log(Level.INFO, "Update system data SAProuter. /SPN/ODATA_SYSTEM_DATA_ROUTER");
		DefaultTableModel openServices = Context.getOpenServices();
		// Reads the router password as a char[] from row 0, column 4 of the open-services table,
		// so readOpenConList must have filled it. Success requires Rc "X" in any case.
		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "SetSaprouterSet", buildDataMap("Sysnr", Context.getSystemNumber(), "Routername", Context.getRouterName(), "Password", urlEncode(new String((char[]) openServices.getValueAt(0, 4)))));
		for (Entry<String, Object> propertyEntry : getPropertiesEntrySet(entry)) {
			if (propertyEntry.getKey().equalsIgnoreCase("Rc")) {
				LOGGER.log(Level.INFO, "addSAProuterToSystemDataSIW() RC: " + propertyEntry.getValue().toString());
				return propertyEntry.getValue().toString().equalsIgnoreCase("X");
			}
		}
		return false;
	}
	
	public static final void writeSAProuterPW() throws UnsupportedEncodingException, IOException, ODataException {
		LOGGER.log(Level.INFO, "Set SAProuter data. /SPN/ODATA_SYSTEM_DATA_ROUTER  /SPN/ODATA_PARTNER_SAPROUTER");
		// Partner systems use PartnerSaprouterSet without a router name. Others use
		// SetSaprouterSet with the router name; both send the URL-encoded stored password.
		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), Context.isPartner() ? "PartnerSaprouterSet" : "SetSaprouterSet", Context.isPartner() ? buildDataMap("Sysnr", Context.getSystemNumber(), "Password", urlEncode(new String(Context.getSapRouterPW()))) : buildDataMap("Sysnr", Context.getSystemNumber(), "Routername", Context.getRouterName(), "Password", urlEncode(new String(Context.getSapRouterPW()))));
		// Only an empty Rc counts as failure here; any non-empty code passes silently.
		if (getFirstValue(entry, "Rc").equals("")) {
			B1OptionPane.showErrorDialog("Odata8");
		}
	}

	/**
	 * Method calls OData request /SPN/ODATA_PARTNER_SAPROUTER to write entry
	 * within PartnerSaprouterSet to map selected systems to a specific
	 * SAProuter.
	 * 
	 * @return true if all requests succeeded
	 * @throws IOException
	 * @throws ODataException
	 */

	public static boolean mapSelectedSystemsToPartnerSAProuter() throws IOException, ODataException {
		LOGGER.log(Level.INFO, "Add all selected partner systems. /SPN/ODATA_PARTNER_SAPROUTER");

		// Column indices follow the checkbox layout from readSystemList: 0 checkbox, 2 customer
		// number, 4 system, 8 router name.
		TableModel systemTable = B1SystemSelectionPanel.getSystemTable().getModel();
		for (int i = 0; i < systemTable.getRowCount(); i++) {
			// Handles rows that are checked and rows already mapped to the current router. The
			// latter lets an unchecked row be unmapped.
			if (((Boolean) systemTable.getValueAt(i, 0)) || ((String) systemTable.getValueAt(i, 8)).equals(Context.getRouterName())) {		
				String Kunzk = (String) systemTable.getValueAt(i, 2);
				// Referenz "X" maps the system; an empty Referenz with an empty password removes
				// the mapping.
				String referenz =  ((Boolean) systemTable.getValueAt(i, 0)) ? "X" : "";
				// Remembers the system number so that a following partner download can filter the
				// URL set by it.
				Context.setUrlDownloadSysNr((String) systemTable.getValueAt(i, 4));
				ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "PartnerSaprouterSet", buildDataMap("Kunzk", Kunzk, "Password", referenz.isEmpty() ? "" : urlEncode(new String(Context.getSapRouterPW())), "Referenz", referenz));
				for (Entry<String, Object> propertyEntry : getPropertiesEntrySet(entry)) {
					if (propertyEntry.getKey().equalsIgnoreCase("Rc")) {
						LOGGER.log(Level.INFO, "mapSelectedSystemsToPartnerSAProuter() Customer: " + Kunzk + " RC:" + propertyEntry.getValue().toString());
						// The first reply without Rc "X" ends the loop with false. Mappings
						// written for earlier rows stay in place.
						if (!propertyEntry.getValue().toString().equalsIgnoreCase("X")) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Method to write system data within the sets SystemDataHostIPSet and GtauSecAreaSet.
	 * 
	 * @return always ""
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final String writeGTAUSystemAndSecureData() throws IOException, ODataException {
		LOGGER.log(Level.INFO, "Write system data via SystemDataHostIPSet. /SPN/ODATA_SYSTEM_DATA_SERVERS");
		
		// First request: registers the computer name for this system in the host/IP set with a
		// fixed all-zero address.
		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "SystemDataHostIPSet", buildDataMap("Sysnr", Context.getSystemNumber().trim(),"Hostname", LoginUGTA.getComputerName().trim(), "Ipaddress", "000.000.000.000".trim()));
			
		for (Entry<String, Object> propertyEntry : getPropertiesEntrySet(entry)) {				
			if (propertyEntry.getKey().equalsIgnoreCase("Rc")) {
				String rc = propertyEntry.getValue().toString();		
			}
		}
		LOGGER.log(Level.INFO, "Write PW and User via GtauSecAreaSet /SPN/ODATA_GTAU_SECAREA.");
		// Second request: sends the Windows domain user and URL-encoded password to the secure
		// area. The password is cleared right after the reply arrives, whatever the outcome.
		entry = updateEntry(edm, Context.getServiceURL(), "GtauSecAreaSet", buildDataMap("Sysnr", Context.getSystemNumber(), "Hostname", LoginUGTA.getComputerName(),"Domainuser", LoginUGTA.getWindowsUser(), "Secure", urlEncode(new String(LoginUGTA.getWindowsPassword().getPassword()))));
		String rc = getFirstValue(entry,"Rc");
		LoginUGTA.clearWindowPassword();
		if (!rc.equals("X")) {
			// Maps the return code to a message: "" means authority check failed, "E" secure area
			// read, "1" no service name, "2" not booked, "3" secure area update, anything else a
			// generic failure.
			String error = rc.isEmpty() ? "Authority check failed" : rc.equals("E") ? "Secure area read failed" : rc.equals("1") ? "No service name" :  rc.equals("2") ? "Service not booked" : rc.equals("3") ? "Secure area update failed" : "Open update failed";
			setContextAndLogger(Level.FINEST, "There was a problem. Error: " + error, ContextHTMLMessageType.FAILED);
		}		
		return "";
	}

	/**
	 * Method to write IP and host names of the booked services to the
	 * set SystemDataHostIPSet in the corresponding backend systems.
	 * 
	 * @return Return code of update Entry
	 * @throws IOException
	 * @throws ODataException
	 */

	public static final String writeSystemData(String service, String IP, Boolean booked) throws IOException, ODataException {
		LOGGER.log(Level.INFO, "Write system data. /SPN/ODATA_SYSTEM_DATA_SERVERS");
		// An unbooked service sends an empty address, so its host/IP entry is cleared. The host
		// name comes from Context by long name.
		ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "SystemDataHostIPSet", buildDataMap("Sysnr", Context.getSystemNumber(),"Hostname", Context.getHostName(service), "Ipaddress", booked ? IP : ""));
		for (Entry<String, Object> propertyEntry : getPropertiesEntrySet(entry)) {
			if (propertyEntry.getKey().equalsIgnoreCase("Rc")) {;
				return propertyEntry.getValue().toString();
			}
		}
		return "";
	}




	/**
	 * Method calls OData request /SPN/ODATA_BOOKED_SERVICES to book selected service on backend
	 * .
	 * @throws ODataException 
	 * @throws IOException 
	 */

	public static final void writeBookingList() throws ODataException, IOException  {
		LOGGER.log(Level.INFO, "Write booking list. /SPN/ODATA_BOOKED_SERVICES");
		// One ServiceUpdateSet request per booked-service model. Each model has a single row: 0
		// booked flag, 1 long name, 2 IP or URL, 3 to 6 ports.
		for (DefaultTableModel model : Context.getServices()) {
			String servicename = model.getValueAt(0, 1).toString();
			Map<String, Object> data = getRCIWBookingDefaultData(model);
			// The HTTP service sends its URL only when it is booked. An unbooked HTTP service
			// falls through both branches and keeps the default empty Http.
			if (isHttpService(servicename) && (boolean) model.getValueAt(0, 0) != false) {  // ask for is http service
				data = updateHttpData(data, model);
			} else if (isPortService(servicename)) {
				// A non-empty address is written to system data first. An "E" reply stops the
				// whole method, so later services are not processed.
				if (!model.getValueAt(0, 2).toString().isEmpty()) {
					if (writeSystemData(servicename, (String) model.getValueAt(0, 2), (boolean) model.getValueAt(0, 0)).equalsIgnoreCase("E")) {
						setContextAndLogger(Level.FINEST, "There was a problem to update system data during booking a service. Service: " + servicename + "/nFB /SPN/ODATA_SYSTEM_DATA_SERVERS return value E", ContextHTMLMessageType.FAILED);
						B1OptionPane.showErrorSupportDialog("Odata2");
						return;
					}
				}
				// Port columns are sent only for booked services; unbooked ones keep the default
				// zeros.
				if ((boolean) model.getValueAt(0, 0)) {
					data = updatePortData(data, model);
				}
			}
			ODataEntry entry = updateEntry(edm, Context.getServiceURL(), "ServiceUpdateSet", data);
			String rc = getFirstValue(entry, "Rc");
			String booked = getFirstValue(entry, "Booked");
			String servtext = Context.getServiceNameMapServiceServicename(getFirstValue(entry, "Service"));
			// An "E" reply is reported and the loop moves on to the next service.
			if (rc.equals("E")) {
				setContextAndLogger(Level.FINEST, "There was a problem to book or book out the service '" + servtext + "'. /nFB /SPN/ODATA_BOOKED_SERVICES", ContextHTMLMessageType.FAILED);
				continue;
			}
			// Booked "X" gives a success message with the booked tag; anything else is reported as
			// booked out.
			setContextAndLogger(Level.INFO, booked.equalsIgnoreCase("X") ? Context.BOOKEDTAG + servtext : Context.BOOKEDOUTTAG + servtext, booked.equalsIgnoreCase("X") ? ContextHTMLMessageType.SUCCESS : ContextHTMLMessageType.DEFAULT);
		}
	}

	/**
	 * Method to write open connection information to corresponding backend
	 * system.
	 * @throws ODataException 
	 * @throws ParseException 
	 * @throws IOException 
	 */

	public static final void writeOpenConList() throws IOException, ODataException, ParseException {
		// One request per table row. A row's outcome is recorded as a Context message and does not
		// stop the other rows.
		LOGGER.log(Level.INFO, "Write open connection list. /SPN/ODATA_OPEN_SERVICES /SPN/ODATA_OPEN_SERVICES_EUDP");
		DefaultTableModel openServices = Context.getOpenServices();
		ODataEntry entry;
		for (int row = 0; row < openServices.getRowCount(); row++) {
			// Restricted systems use the EUDP set, whose key map also carries the restriction
			// code.
			entry = updateEntry(edm, Context.getServiceURL(), Context.isRestrictedSystem() ? "ServiceOpenEUDPSet" : "ServiceOpenSet", getWriteOpenConDataMap(openServices, row));
			String rc = getFirstValue(entry, "Rc");
			if (!rc.equals("X")) {
				// Same code-to-message mapping as in writeGTAUSystemAndSecureData; "X" is the only
				// success.
				String error = rc.isEmpty() ? "Authority check failed" : rc.equals("E") ? "Secure area read failed" : rc.equals("1") ? "No service name" :  rc.equals("2") ? "Service not booked" : rc.equals("3") ? "Secure area update failed" : "Open update failed";
				setContextAndLogger(Level.FINEST, "There was a problem to open or close the service '" + openServices.getValueAt(row, 1) + "'. Error: " + error, ContextHTMLMessageType.FAILED);
			} else {
				setContextAndLogger(Level.INFO, getServiceText(rc, openServices, row), isServiceOpened(rc, row) ? ContextHTMLMessageType.SUCCESS : ContextHTMLMessageType.DEFAULT);
			}
		}
	}

	/**
	 * Example: an opened row reads OPENTAG + "HTTP" + " starting <start> for a duration of
	 * <duration>". A closed or deselected row reads CLOSEDTAG + name only.
	 */
	private static final String getServiceText(String rc, DefaultTableModel openServices, int row) {
		return (isServiceOpened(rc, row) ? Context.OPENTAG : Context.CLOSEDTAG) + openServices.getValueAt(row, 1) + (isServiceOpened(rc, row) ? " starting " + getStartdate(openServices, row) + " for a duration of " + getDuration(openServices, row) : "");
	}

	/**
	 * Reads the button from Context.getOpenServices(), the same model writeOpenConList iterates.
	 * Column 0 must hold a JRadioButton.
	 */
	private static final boolean isServiceOpened(String rc, int row) {
		return rc.equalsIgnoreCase("X") && ((JRadioButton) Context.getOpenServices().getValueAt(row, 0)).isSelected() ;
	}

	public static String getMethodName() {
		return Thread.currentThread().getStackTrace()[1].getMethodName() + "() : ";
	}

	/**
	 * Method downloads data from given URL.
	 *
	 * @param url
	 *            download url
	 * @param fileNamePath
	 *            of file to be written to
	 * @throws IOException
	 */

	public static final void downloadAndWriteToFile(String url, String fileNamePath) throws IOException {
		DomainCookieStore cst = null;
		InputStream ips = null;
		// Opened through RCConnection with the default authentication settings; a User-Agent
		// header is added before the response is read.
		HttpURLConnection connection = (HttpURLConnection) RCConnection.initializeConnection(url, APPLICATION_JSON, HTTP_METHOD_GET, false);
		connection.addRequestProperty("User-Agent", "Mozilla");
		LOGGER.log(Level.INFO, "Connection URL: " + url);
		// Only 200 streams the body to the file. 403 uses its own dialog key and every other
		// status the generic one, both showing the response message.
		if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			try {
				ips = connection.getInputStream();
				Converter.streamToFile(ips, fileNamePath);
			} finally {
				try {
					if (ips != null) {
						// The input stream is closed even if streamToFile throws. A close failure
						// is only logged.
						ips.close();
					}
				} catch (Exception e) {
					LOGGER.log(Level.FINE, "Failed to close Stream. downloadAndWriteToFile");
				}
			}
		} else {
			// No 200 response code: show an error dialog
			B1OptionPane.showErrorDialog(connection.getResponseCode() == 403 ? "Odata11" : "Odata1", " " + connection.getResponseMessage());
		}
	}
	
	public static final void downloadAndWriteToFileNewSWDC(String url, String fileNamePath) throws IOException {
		InputStream ips = null;
		InputStream fallbackStream = null;
		DomainCookieStore cst = null;
		// Installs a JVM-wide cookie handler that accepts all cookies, so every later
		// URLConnection in the process shares this store.
		CookieHandler.setDefault(new CookieManager(cst = new DomainCookieStore(), CookiePolicy.ACCEPT_ALL));
		// Static setter: it enables redirect following for all HttpURLConnections, not just this
		// one.
		HttpURLConnection.setFollowRedirects(true);
		LOGGER.log(Level.INFO,"Try to connect to URL: " + url);
		HttpURLConnection connection = (HttpURLConnection) RCConnection.initializeConnection(url, APPLICATION_JSON, HTTP_METHOD_GET, false);
		connection.setRequestProperty("Accept-Language", "en-US,en;q=0.8");
		connection.setRequestProperty("User-Agent", "Mozilla");
		try {
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The direct path: a 200 response is streamed to the file.
				ips = connection.getInputStream();
				Converter.streamToFile(ips, fileNamePath);
			} else {
				// No 200 response code: show an error dialog
				B1OptionPane.showErrorDialog(connection.getResponseCode() == 403 ? "Odata11" : "Odata1", " " + connection.getResponseMessage());
			}
		} catch (IOException e) {
			// Retry the redirected URL with the collected cookies
			String store = cst.getCookies().toString();
			// After redirects, getURL gives the final address reached. A final URL containing
			// "akall" is not retried and the exception is rethrown.
			String newurl = connection.getURL().toString();
			if (!newurl.contains("akall")) {
				// The retry is made without basic authentication and relies on the collected
				// cookies.
				HttpURLConnection fallbackConnection = (HttpURLConnection) RCConnection.initializeConnectionNoBasicAuth(newurl);
				// The cookie list's toString has the form "[a=1, b=2]". Stripping the brackets
				// gives "a=1, b=2" for the Cookie header.
				fallbackConnection.setRequestProperty("Cookie", store.substring(1, store.length() - 1));
				fallbackConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.8");
				fallbackConnection.setRequestProperty("User-Agent", "Mozilla");
				int status = fallbackConnection.getResponseCode();
				if (status == HttpURLConnection.HTTP_OK) {
					fallbackStream = fallbackConnection.getInputStream();
					Converter.streamToFile(fallbackStream, fileNamePath);
				} else {
					// No 200 response code: show an error dialog
					B1OptionPane.showErrorDialog(connection.getResponseCode() == 403 ? "Odata11" : "Odata1", " " + connection.getResponseMessage());
				}
			} else {
				throw e;
			}
		} finally {
			try {
				// Both streams are closed here. A failure while closing is logged at FINE and
				// swallowed.
				if (ips != null) {
					ips.close();
				}
				if (fallbackStream != null) {
					fallbackStream.close();
				}
			} catch (Exception e) {
				LOGGER.log(Level.FINE, "Failed to close Stream. downloadAndWriteToFileNewSWDC");
			}			
		}
	}

	/**
	 * Method returns key of a given value.
	 * 
	 * @param map
	 *            to search key
	 * @param value
	 *            to search
	 * @return key
	 */

	private static <T, E> T getKeyByValue(Map<T, E> map, E value) {
		// Returns the first key in map iteration order whose value equals the argument
		// (null-safe), or null when none does.
		for (Entry<T, E> entry : map.entrySet()) {
			if (Objects.equals(value, entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Method to get start date as UTC formatted string.
	 * 
	 * @param openServices
	 *            model containing data table information
	 * @param row
	 *            of the service
	 * @return UTC start date time
	 * @throws ParseException
	 */

	private static final String getOpenServiceSetFromDate(DefaultTableModel openServices, int row) throws ParseException {
		// DateDurationConverter keeps its result in static state, so it is recomputed from the row
		// right before being read back.
		DateDurationConverter.setFromDateAndDuration(getStartdate(openServices, row), getDuration(openServices, row));
		LOGGER.fine(DateDurationConverter.getFromDateUTC());
		return DateDurationConverter.getFromDateUTC();
	}

	/**
	 * Method to get end date as UTC formatted string.
	 * 
	 * @param openServices
	 *            model containing data table information
	 * @param row
	 *            of the service
	 * @return UTC end date time
	 * @throws ParseException
	 */

	private static final String getOpenServiceSetToDate(DefaultTableModel openServices, int row) throws ParseException {
		// Recomputed the same way as the start date; the end date comes from start plus duration.
		DateDurationConverter.setFromDateAndDuration(getStartdate(openServices, row), getDuration(openServices, row));
		LOGGER.fine(DateDurationConverter.getToDateUTC());
		return DateDurationConverter.getToDateUTC();
	}

	/**
	 * Method to check whether selection in checkbox was set.
	 * 
	 * @param openServices
	 *            model containing data table information
	 * @param row
	 *            to check open status
	 * @return true if checkbox selection was set.
	 */

	private static final boolean isSelectedService(DefaultTableModel openServices, int row) {
		// Column 0 must hold a JRadioButton (or a subclass); any other type throws
		// ClassCastException.
		return ((JRadioButton) openServices.getValueAt(row, 0)).isSelected();
	}

	/**
	 * Method to get start date or default.
	 * 
	 * @param openServices
	 *            model containing data table information
	 * @param row
	 *            to check open status
	 * @return data time default value "01.01.2015 01:01:00" or actual UTC
	 *         formated start date
	 * @throws ParseException
	 */

	private static final String getVonDatum(DefaultTableModel openServices, int row) throws ParseException {
		// Deselected rows send a fixed timestamp constant instead of a computed UTC start date.
		// getBisDatum does the same for the end date.
		return isSelectedService(openServices, row) ? getOpenServiceSetFromDate(openServices, row) : "20150101010100";
	}

	/**
	 * Method to get end date or default.
	 * 
	 * @param openServices
	 *            model containing data table information
	 * @param row
	 *            to check open status
	 * @return data time default value "01.01.2015 01:01:00" or actual UTC
	 *         formated end date
	 * @throws ParseException
	 */

	private static final String getBisDatum(DefaultTableModel openServices, int row) throws ParseException {
		return isSelectedService(openServices, row) ? getOpenServiceSetToDate(openServices, row) : "20150101010100";
	}

	/**
	 * Method to URL-encode with the configured encoding.
	 * 
	 * @param string
	 *            String to encode
	 * @return encoded string
	 * @throws UnsupportedEncodingException
	 */

	private static final String urlEncode(String string) throws UnsupportedEncodingException {
		// The encoding name comes from the url.encoding property. Spaces become "+" and "/"
		// becomes "%2F".
		return URLEncoder.encode(string, Context.B1PROPERTIES.getString("url.encoding"));
	}




	/**
	 * Method to get list of ODataEntry reading system specific filtered
	 * properties for customer from a entity set.
	 * 
	 * @param listSet
	 *            name filtering for specific set i.e. ServiceOpenListSet and
	 *            BookingListSet
	 * @return Return value is a list of ODataEntrys containing kay value pairs
	 *         of data from a special Entry
	 * 
	 * @throws IOException
	 * @throws ODataException
	 */

	private static final List<ODataEntry> getEntriesFromListSetWithSystemNumberFilterPartnerURLSet(String listSet) throws IOException, ODataException {
		// Same filter as below, but on the download system number set by
		// mapSelectedSystemsToPartnerSAProuter. This is used for partner URL downloads.
		return readFeed(edm, Context.getServiceURL(), usedFormat, listSet, "?$filter=Sysnr%20eq%20%27" + Context.getUrlDownloadSysnr() + "%27").getEntries();
	}
	
	private static final List<ODataEntry> getEntriesFromListSetWithSystemNumberFilter(String listSet) throws IOException, ODataException {
		// Example with system number "0001": the path becomes
		// UrlsSet?$filter=Sysnr%20eq%20%270001%27, which decodes to Sysnr eq '0001'.
		return readFeed(edm, Context.getServiceURL(), usedFormat, listSet, "?$filter=Sysnr%20eq%20%27" + Context.getSystemNumber() + "%27").getEntries();
	}
	
	private static final List<ODataEntry> getEntriesFromListSetWithFilter(String listSet, String keyName, String filter) throws IOException, ODataException {
		// Generic one-field equality filter. The value is inserted unescaped between encoded
		// quotes.
		return readFeed(edm, Context.getServiceURL(), usedFormat, listSet, "?$filter=" + keyName + "%20eq%20%27" + filter  + "%27").getEntries();
	}
	
	private static final List<ODataEntry> getEntriesFromListSet(String listSet) throws IOException, ODataException {
		// An empty filter string is passed, because readFeed appends the filter text to the set
		// name as is.
		return readFeed(edm, Context.getServiceURL(), usedFormat, listSet, "").getEntries();
	}
	
	private static final Set<Entry<String, Object>> getPropertiesEntrySet(ODataEntry entry) {
		return entry.getProperties().entrySet();
	}

	/**
	 * Method to get Map of default data to set ODATA booking hash map
	 * ODATA_BOOKED_SERVICES.
	 *
	 * @param model
	 *            of inner table
	 * @return map with default data to modify
	 */

	private static final Map<String, Object> getRCIWBookingDefaultData(DefaultTableModel model) {
		// Defaults for ServiceUpdateSet: Booked "X" or "", four ports at 0, empty Http. Integer
		// ports end up unquoted in the key predicate. The service code is found by reverse lookup
		// of the long name in column 1.
		return buildDataMap("Sysnr", Context.getSystemNumber(), "Service", Context.getServiceMapServiceServicename(model.getValueAt(0, 1).toString()), "Booked", (boolean) model.getValueAt(0, 0) ? "X" : "", "Port1", new Integer(0), "Port2", new Integer(0), "Port3", new Integer(0), "Port4", new Integer(0), "Http", "");
	}

	/**
	 * Method to update port data in ODATA booking hash map
	 * ODATA_BOOKED_SERVICES.
	 *
	 * @param data
	 *            to update
	 * @param model
	 *            data from booking list
	 * @return updated map
	 */

	private static final Map<String, Object> updatePortData(Map<String, Object> data, DefaultTableModel model) {
		// Columns 3 to 6 map to Port1 to Port4 when present and non-empty. Example: a five-column
		// row with "3299" in column 3 sets Port1=3299, and Port3 and Port4 stay 0. A non-numeric
		// cell throws NumberFormatException.
		if (model.getColumnCount() >= 4) {
			if (!model.getValueAt(0, 3).toString().isEmpty()) {
				data.replace("Port1", new Integer(model.getValueAt(0, 3).toString()));
			}
		}
		if (model.getColumnCount() >= 5) {
			if (!model.getValueAt(0, 4).toString().isEmpty()) {
				data.replace("Port2", new Integer(model.getValueAt(0, 4).toString()));
			}
		}
		if (model.getColumnCount() >= 6) {
			if (!model.getValueAt(0, 5).toString().isEmpty()) {
				data.replace("Port3", new Integer(model.getValueAt(0, 5).toString()));
			}
		}
		if (model.getColumnCount() >= 7) {
			if (!model.getValueAt(0, 6).toString().isEmpty()) {
				data.replace("Port4", new Integer(model.getValueAt(0, 6).toString()));
			}
		}
		return data;
	}

	/**
	 * Method to get check service is port service.
	 *
	 * @param servicename
	 *            string service name
	 * @return true if not http or GoToAssist service
	 */

	private static final boolean isPortService(String servicename) {
		// Anything other than the B1HTTP and B1GTA long names counts as a port service, including
		// the B1GTAU service.
		return (!servicename.equalsIgnoreCase(Context.getServiceLongName("B1HTTP")) && !servicename.equalsIgnoreCase(Context.getServiceLongName("B1GTA")));
	}

	/**
	 * Method to get check service is http.
	 *
	 * @param servicename
	 *            string service name
	 * @return true if http service
	 */

	private static final boolean isHttpService(String servicename) {
		return (servicename.equalsIgnoreCase(Context.getServiceLongName("B1HTTP")));
	}

	/**
	 * Method to get check service is GoToASsist Service
	 *
	 * @param servicename
	 *            string service name
	 * @return true if GoToAssist Service
	 */

	private static final boolean isGoToAssistService(String servicename) {
		// Matches either the B1GTA or the B1GTAU long name, case-insensitively.
		return (servicename.equalsIgnoreCase(Context.getServiceLongName("B1GTA")) || (servicename.equalsIgnoreCase(Context.getServiceLongName("B1GTAU"))));
	}

	/**
	 * Method to update HTTP url information within booking Map for OData update
	 * request.
	 *
	 * @param data
	 *            to update
	 * @param model
	 *            data from booking list
	 * @return updated map
	 * @throws UnsupportedEncodingException
	 */

	private static final Map<String, Object> updateHttpData(Map<String, Object> data, DefaultTableModel model) throws UnsupportedEncodingException {
		data.replace("Http", (urlEncode(model.getValueAt(0, 2).toString())));
		return data;
	}

	/**
	 * Method to log message.
	 *
	 * @param level
	 *            of message
	 * @param message
	 *            to be set to log.
	 */

	private static final void setContextAndLogger(Level level, String message, ContextHTMLMessageType type) {
		// Adds the message to Context first, then logs it at the given level.
		Context.addMessage(type, message);
		LOGGER.log(level, message);
	}

	/**
	 * Method to return first value of Entry property with specific key.
	 *
	 * @param entry
	 *            of read OData request
	 * @param key
	 *            within entry
	 * @return first matching value
	 */

	private static final String getFirstValue(ODataEntry entry, String key) {
		// Keys are matched case-insensitively and the first match in the entry's map order is
		// returned. A missing key gives "", which the callers treat as "no value".
		for (Entry<String, Object> propertyEntry : getPropertiesEntrySet(entry)) {
			if (propertyEntry.getKey().equalsIgnoreCase(key)) {
				return propertyEntry.getValue().toString();
			}
		}
		return "";
	}

	/**
	 * The value is cast to Calendar, so only date-time properties may be read here. A missing key
	 * returns null.
	 */
	private static final Calendar getFirstValueCalendar(ODataEntry entry, String key) {
		for (Entry<String, Object> propertyEntry : getPropertiesEntrySet(entry)) {
			if (propertyEntry.getKey().equalsIgnoreCase(key)) {
				propertyEntry.getValue();
				return (Calendar) propertyEntry.getValue();
			}
		}
		return null;
	}

	/**
	 * Method to get data map to write ODATA_OPEN_SERVICES or ODATA_OPEN_SERVICES_EUDP.
	 *
	 * @param openServices
	 *            model
	 * @param row
	 *            of inner table
	 * @return map to be send to ODATA_OPEN_SERVICES or ODATA_OPEN_SERVICES_EUDP
	 * @throws ParseException
	 * @throws UnsupportedEncodingException
	 */

	private static final Map<String, Object> getWriteOpenConDataMap(DefaultTableModel openServices, int row) throws ParseException, UnsupportedEncodingException {
		// Example for a selected row: Sysnr, service code, UTC start/end, and encoded user and
		// password go into the map. Eudp is added only for restricted systems, and Routerpw
		// always. buildOdataSetData then turns the map into the key predicate.
		Map<String, Object> data = buildDataMap("Sysnr", Context.getSystemNumber(), "Service", getService(openServices, row), "Vondatum", getVonDatum(openServices, row), "Bisdatum", getBisDatum(openServices, row), "Serviceuser", getServiceUser(openServices, row), "Servicepw", getServicePassword(openServices, row));
		if (Context.isRestrictedSystem()) {
			data.put("Eudp", getEudp(openServices, row));
		}
		data.put("Routerpw", getRouterpw(openServices, row));
		return data;
	}

	private static final String getService(DefaultTableModel openServices, int row) {
		// Column 1 holds the long name; the map turns it back into the service code the backend
		// expects.
		return Context.getServiceMapServiceServicename(openServices.getValueAt(row, 1).toString());
	}

	private static final String getServiceUser(DefaultTableModel openServices, int row) throws UnsupportedEncodingException {
		return urlEncode(openServices.getValueAt(row, 2).toString());
	}

	private static final String getServicePassword(DefaultTableModel openServices, int row) throws UnsupportedEncodingException {
		return urlEncode(openServices.getValueAt(row, 3).toString());
	}

	private static final String getRouterpw(DefaultTableModel openServices, int row) throws UnsupportedEncodingException {
		// Column 4 must hold a char[], as built by the read methods below, or the cast fails.
		return urlEncode(new String((char[]) openServices.getValueAt(row, 4)));
	}

	private static final String getStartdate(DefaultTableModel openServices, int row) {
		return (String) openServices.getValueAt(row, 5);
	}

	private static final String getDuration(DefaultTableModel openServices, int row) {
		return (String) openServices.getValueAt(row, 6);
	}

	private static final String getEudp(DefaultTableModel openServices, int row) throws UnsupportedEncodingException {
		// Looks up the restriction code for the label shown in column 7, e.g. the EUDP8 label
		// gives "I", then URL-encodes it.
		return urlEncode(getKeyByValue(restrictionMap, openServices.getValueAt(row, 7).toString()));
	}

	/**
	 * Same computation as the row-based variant above, but takes the start date and duration
	 * strings directly.
	 */
	private static final String getOpenServiceSetFromDate(String startDate, String duration) throws ParseException {
		DateDurationConverter.setFromDateAndDuration(startDate, duration);
		return DateDurationConverter.getFromDateUTC();
	}

	private static final String getOpenServiceSetToDate(String startDate, String duration) throws ParseException {
		DateDurationConverter.setFromDateAndDuration(startDate, duration);
		return DateDurationConverter.getToDateUTC();
	}

	private static final boolean isBookedAndNotGoToAssist(DefaultTableModel bookedService) {
		// Booked means column 0 is true. The exclusion compares column 1 with the service name
		// Context resolves for "B1GTA".
		return (boolean) bookedService.getValueAt(0, 0) && (!Context.getServiceNameByHostname("B1GTA").equalsIgnoreCase((String) bookedService.getValueAt(0, 1)));
	}

	/**
	 * Eight-column default row: an inactive button, empty texts, today's date, the empty-duration
	 * placeholder and an empty restriction label.
	 */
	private static final Object[] getEmptyReadOpenEUDODataObject() {
		return new Object[] { new B1RedGreenButton(false), "", "", "", "", getToday(), EMPTYDURATIONSTRING, "" };
	}

	private static final Object[][] getReadOpenConEUDPDataObject(List<DefaultTableModel> bookedServices) throws IOException, ODataException, ParseException {
		// First pass counts qualifying services to size the array; second pass fills the default
		// rows.
		int i = 0;
		for (DefaultTableModel bookedService : bookedServices) {
			if (isBookedAndNotGoToAssist(bookedService)) {
				i++;
			}
		}
		Object[][] data = new Object[i][8];
		i = 0;
		for (DefaultTableModel bookedService : bookedServices) {
			if (isBookedAndNotGoToAssist(bookedService)) {
				data[i] = getEmptyReadOpenEUDODataObject();
				data[i][1] = bookedService.getValueAt(0, 1);
				// Default restriction label is the one for code "", i.e. no restriction.
				data[i][7] = restrictionMap.get("");
				i++;
			}
		}
		List<ODataEntry> openServiceList = getEntriesFromListSetWithSystemNumberFilter("ServiceOpenListEUDPSet");
		String openname, longname, bookedname ;
		for (int j = 0; j < data.length; j++) {
			for (int row = 0; row < openServiceList.size(); row++) {
				ODataEntry entry = openServiceList.get(row);
				openname = getFirstValue(entry, "Servicename");
				longname = getFirstValue(entry, "Service");
				// This runs for every open entry visited in every row, so Context's router
				// password ends as that of the last entry seen. The service-name map is also
				// filled here.
				Context.setSapRouterPW(getFirstValue(entry, "Routerpw").toCharArray());
				Context.putMapServiceServicename(longname, openname);
				bookedname = (String) data[j][1];
				// An open entry matching a booked service replaces its default row. The button is
				// active only while the open window has not expired.
				if (openname.equals(bookedname)) {
					DateDurationConverter.setFromDateToDate(getFirstValue(entry, "VonDatum"), getFirstValue(entry, "BisDatum"));
					// The restriction code from the reply is turned into its label. A code not in
					// restrictionMap gives null.
					data[j] = new Object[] { new B1RedGreenButton(!DateDurationConverter.isOutOfDate()), getFirstValue(entry, "Servicename"), getFirstValue(entry, "Serviceuser"), getFirstValue(entry, "Servicepw"), getFirstValue(entry, "Routerpw"), DateDurationConverter.getStartDate(), DateDurationConverter.getDuration(), restrictionMap.get(getFirstValue(entry, "Eudp")) };
					break;
				}
			}
		}
		return data;
	}

	private static final Object[][] getReadOpenConDataObject(List<DefaultTableModel> bookedServices) throws IOException, ODataException, ParseException {
		int i = 0;
		for (DefaultTableModel bookedService : bookedServices) {
			if (isBookedAndNotGoToAssist(bookedService)) {
				i++;
			}
		}
		// Seven-column variant of the EUDP method above, with the same two passes and the same
		// per-entry side effects on Context.
		Object[][] data = new Object[i][7];
		i = 0;
		for (DefaultTableModel bookedService : bookedServices) {
			if (isBookedAndNotGoToAssist(bookedService)) {
				data[i] = getEmptyReadOpenDataObject();
				data[i][1] = bookedService.getValueAt(0, 1);
				i++;
			}
		}
		List<ODataEntry> openServiceList = getEntriesFromListSetWithSystemNumberFilter("ServiceOpenListSet");
		String longname, bookedname, openname;
		for (int j = 0; j < data.length; j++) {
			for (int row = 0; row < openServiceList.size(); row++) {
				ODataEntry entry = openServiceList.get(row);
				openname = getFirstValue(entry, "Servicename");
				longname = getFirstValue(entry, "Service");
				Context.setSapRouterPW(getFirstValue(entry, "Routerpw").toCharArray());				
				Context.putMapServiceServicename(longname, openname);
				bookedname = (String) data[j][1];
				if (openname.equals(bookedname)) {
					// The converter receives the backend's from/to dates and derives the start
					// date and duration shown in columns 5 and 6.
					DateDurationConverter.setFromDateToDate(getFirstValue(entry, "VonDatum"), getFirstValue(entry, "BisDatum"));
					data[j] = new Object[] { new B1RedGreenButton(!DateDurationConverter.isOutOfDate()), getFirstValue(entry, "Servicename"), getFirstValue(entry, "Serviceuser"), getFirstValue(entry, "Servicepw"), getFirstValue(entry, "Routerpw"), DateDurationConverter.getStartDate(), DateDurationConverter.getDuration() };
					break;
				}
			}
		}
		return data;
	}

	private static final Object[] getEmptyReadOpenDataObject() {
		// Seven-column default row for a booked service with no open connection.
		return new Object[] { new B1RedGreenButton(false), "", "", "", "", getToday(), EMPTYDURATIONSTRING };
	}

	private static final String getToday() {
		// Local time in dd-MM-yyyy HH:mm:ss. A new formatter is created on each call.
		SimpleDateFormat sdf= new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		return sdf.format(Calendar.getInstance().getTime());
	}

	private static final Set<Entry<String, Object>> getEntryProperties(ODataEntry entry) {
		// Skips empty values and Sysnr. A numeric 0 is kept, since only an empty string form is
		// dropped.
		Set<Entry<String, Object>> properties = new HashSet<Entry<String, Object>>();
		for (Entry<String, Object> propertyEntry : getPropertiesEntrySet(entry)) {
			if (propertyEntry.getValue().toString().equals("") || propertyEntry.getKey().toString().equals("Sysnr")) {
				continue;
			}
			properties.add(propertyEntry);
		}
		return properties;
	}

	/**
	 * Starts with checkbox, service and address columns. The address header becomes "URL" when
	 * Http is present, and port names are appended in order.
	 */
	private static final Object[] getBookingListHeader(Map<String, Object> mapFromSet) {
		List<Object> header = new ArrayList<Object>();
		header.add("");
		header.add("Service");
		header.add("IP Address");
		if (mapFromSet.get("Http") != null) {
			header.set(2, "URL");
		} if (mapFromSet.get("Portname1") != null) {
			header.add(3, mapFromSet.get("Portname1"));
		} if (mapFromSet.get("Portname2") != null) {
			header.add(4, mapFromSet.get("Portname2"));
		} if (mapFromSet.get("Portname3") != null) {
			header.add(5, mapFromSet.get("Portname3"));
		} if (mapFromSet.get("Portname4") != null) {
			header.add(6, mapFromSet.get("Portname4"));
		}
		return header.toArray();
	}

	private static final Object[] getBookingListData(Map<String, Object> mapFromSet) throws IOException, ODataException {
		List<Object> data = new ArrayList<Object>();
		// The booked flag is true only for the string "X"; a missing Booked gives false.
		data.add(mapFromSet.get("Booked") != null && ((String) mapFromSet.get("Booked")).equals("X") ? true : false);
		// Servtext must be present, or toString on the missing value throws NullPointerException.
		String servicename = mapFromSet.get("Servtext").toString();
		data.add(servicename);
		// Issues a full system-data request for each service row and also refreshes the
		// system-data maps in Context.
		Map<String, String> systemData = readSystemData();
		// A known IP address wins over the Http URL; a service with neither shows "".
		if (systemData.containsKey(servicename)) {
			data.add(systemData.get(servicename));
		} else if (mapFromSet.get("Http") != null) {
			data.add(mapFromSet.get("Http"));
		} else {
			data.add("");
		}
		if (mapFromSet.get("Port1") != null ) {
			data.add(mapFromSet.get("Port1"));
		} if (mapFromSet.get("Port2") != null) {
			data.add(mapFromSet.get("Port2"));
		} if (mapFromSet.get("Port3") != null) {
			data.add(mapFromSet.get("Port3"));
		} if (mapFromSet.get("Port4") != null) {
			data.add(mapFromSet.get("Port4"));
		}
		LOGGER.finest(data.toString());
		return data.toArray();
	}

	private static final List<ODataEntry> getBookingListEntries(String listSet) throws IOException, ODataException {
		// Without a system number the set is read unfiltered, e.g. before any system has been
		// chosen.
		return (Context.getSystemNumber() == null || Context.getSystemNumber().isEmpty()) ? getEntriesFromListSet(listSet) : getEntriesFromListSetWithSystemNumberFilter(listSet);
	}

	// Registration requests

	private static final Map<String, Object> getCertificateImportMap() throws IOException {
		// The instance initializer runs generateCertificate when the map is created, so its web
		// requests happen before the POST that uses this map.
		return new HashMap<String, Object>() {{
			String certificate = generateCertificate(Context.getCertificateRequest(), Context.getDistinguishedName());
			put("Sysnr", Context.getSystemNumber());
			LOGGER.log(Level.FINEST, Context.getSystemNumber());
			put("Certificate", certificate);
			LOGGER.log(Level.FINEST, certificate);
			put("UserDomain", urlEncode(DOMAIN_USER_NAME));
			LOGGER.log(Level.FINEST, urlEncode(DOMAIN_USER_NAME));
			put("Psefile", urlEncode(Context.getPseFileName()));
			LOGGER.log(Level.FINEST, urlEncode(Context.getPseFileName()));
		}};
	}

	/**
	 * Method to get ODATA hash map with system number and PSE file name to download the SAProuter configuration.
	 * 
	 * @return data map for OData request
	 * @throws IOException
	 */

	private static final Map<String, Object> getSapRouterSetMap() throws IOException {
		// Used for the older DownloadZipCarSet download; the PSE file name is URL-encoded.
		return new HashMap<String, Object>() {{
			put("Sysnr", Context.getSystemNumber());
			put("Psefile", urlEncode(Context.getPseFileName()));
		}};
	}



	/**
	 * Method create BufferedInputStream to sap.cer certificate.
	 * 
	 * @return InputStream as BufferedInputStream
	 * @throws FileNotFoundException
	 */

	private static final BufferedInputStream createCertificateStream() throws FileNotFoundException {
		// An empty configured path falls back to the bundled certificate resource.
		String path = Context.getCERTIFICATEPATH();
		if (path.isEmpty()) {
			return new BufferedInputStream(B1OdataServices.class.getResourceAsStream(CERTIFICATERESOURCEPATH));
		}
		return new BufferedInputStream(new FileInputStream(path));
	}

	/**
	 * Method create FileInputStream to the keystore.
	 * 
	 * @return InputStream as FileInputStream
	 * @throws FileNotFoundException
	 */

	private static final FileInputStream createKeystoreStream() throws FileNotFoundException {
		// Both branches open the key store file named by Context.getKeystorename().
		return Context.getKEYSTOREPATH().isEmpty() ? new FileInputStream(new File(Context.getKeystorename())) : new FileInputStream(Context.getKeystorename());
	}
	
	/**
	 * Method to search for specific service within open connection data.
	 *
	 * @param data
	 *            of service open connection list.
	 * @param servicename
	 *            long name of service.
	 * @return true if service was found
	 */

	private static final boolean hasService(Object[][] data, String servicename) {
		// Scans column 1 of every row and returns true on the first exact, case-sensitive match;
		// null cells are skipped.
		for (int j = 0; j < data.length; j++) {
			if ((data[j][1] != null) && data[j][1].toString().equals(servicename)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Method remove password string from uri for logging output.
	 * @param uri
	 * @return uri without password. Only XXXXXXXX!
	 */

	public static final String uriWithoutPassword(String uri) {
		// GTAU mode masks the Windows password; other modes mask the connection password. Every
		// occurrence of the trimmed password is replaced.
		if (Context.isGTAU()) {
			return uri.replace(new String(LoginUGTA.getWindowsPassword().getPassword()).trim(), "XXXXXXXXX");
		}
		return uri.replace(new String(RCConnection.getPassword()).trim(), "xxxxxxxx");
	}

	/**
	 * Method to update an entry of an OData set by a GET request with key data.
	 * 
	 * @param edm
	 * @param serviceUrl
	 * @param odataSet
	 * @param data
	 * @return read entry
	 * @throws IOException
	 * @throws ODataException
	 */

	private static final ODataEntry updateEntry(Edm edm, String serviceUrl, String odataSet, Map<String, Object> data) throws IOException, ODataException {
		// Despite the name, this sends a GET: the key map becomes a predicate, e.g.
		// PhonecodeSet(Sysnr='0001'), and the single JSON entry of the reply is parsed against the
		// set's metadata.
		EdmEntityContainer entityContainer = edm.getDefaultEntityContainer();
		InputStream content = null;
		// buildOdataSetData empties the map while building the predicate, so the map cannot be
		// reused after this call.
		String absoluteUri = createUri(serviceUrl, odataSet) + buildOdataSetData(data);
		LOGGER.log(Level.FINE, "updateEntry: " + uriWithoutPassword(absoluteUri));
		try {
			content = execute(absoluteUri, APPLICATION_JSON, HTTP_METHOD_GET);
			// Always read as JSON, independent of usedFormat.
			return EntityProvider.readEntry(APPLICATION_JSON, entityContainer.getEntitySet(odataSet), content, EntityProviderReadProperties.init().build());

		} finally {
			try {
				if (content != null) {
					// The stream is closed even when parsing throws. A close failure is only
					// logged.
					content.close();
				}
			} catch (IOException e) {
				LOGGER.log(Level.FINE, "Closing InputStream failed. updateEntry");
			}
		}
	}
	
	/**
	 * Example: {Sysnr="0001", Port1=3299} gives (Sysnr='0001',Port1=3299), with keys in HashMap
	 * iteration order. Strings are quoted with spaces written as %20 and "/" as %2F. Integers are
	 * written bare, and other types leave "key=" with no value.
	 */
	private static final String buildOdataSetData(Map<String, Object> data) {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		Iterator it = data.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, Object> pair = (Map.Entry<String, Object>)it.next();
			sb.append(pair.getKey());
			sb.append("=");
			if (pair.getValue() instanceof Integer) {
				sb.append(pair.getValue());
			} else if (pair.getValue() instanceof String) {
				String value = (String) pair.getValue();
				sb.append("'");
				value = value.replaceAll(" ", "%20");
				value = value.replaceAll("/", "%2F");
				sb.append(value);
				sb.append("'");
			}
			StringBuilder logsb = new StringBuilder();
			if (pair.getKey().toString() != null) {
				logsb.append(pair.getKey().toString());
			}
			logsb.append(" = ");
			if (pair.getValue().toString() != null) {
				logsb.append(pair.getValue().toString());
			}
			// Each visited entry is removed from the caller's map, which is left empty after the
			// call.
			it.remove();
			// A comma is added only when more entries follow, so no trailing separator appears.
			if (it.hasNext()) {
				sb.append(",");
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Method to check HTTP status codes of the URL connection.
	 *
	 * @param connection - URL connection.
	 *
	 * @throws IOException
	 */
	private static final HttpStatusCodes checkStatus(URLConnection connection) throws IOException, RuntimeException {
		// For HTTPS connections, missing server certificates or peer principal are only logged at
		// FINEST; neither stops the request.
		if (connection.getURL().toString().contains("https:")) {
			Certificate[] serverCertificates = ((HttpsURLConnection) connection).getServerCertificates();
			if (serverCertificates == null) {
				LOGGER.log(Level.FINEST, "Server Certificate is missing");
			}
			Principal peerPrincipal = ((HttpsURLConnection) connection).getPeerPrincipal();
			if (peerPrincipal == null) {
				LOGGER.log(Level.FINEST, "Peer Principal is missing");
			}
		}

		// The status is read after the response is already open. 4xx and 5xx responses have their
		// error body logged at INFO.
		HttpStatusCodes httpStatusCode = HttpStatusCodes.fromStatusCode(((HttpURLConnection) connection).getResponseCode());
		LOGGER.log(Level.INFO, ("connection.getResponseMessage(): " + ((HttpURLConnection) connection).getResponseMessage()));

		if (400 <= httpStatusCode.getStatusCode() && httpStatusCode.getStatusCode() <= 599) {
			InputStream errorStream = ((HttpURLConnection) connection).getErrorStream();
			try {
				String error = Converter.streamToString(errorStream);
				LOGGER.log(Level.INFO, ("Server Error Information: \n" + error));
			} finally {
				try {
					errorStream.close();
				} catch (IOException ie) {
					LOGGER.log(Level.FINE, "Closing Stream failed. checkStatus()");
				}
			}
		}
		return httpStatusCode;
	}

	private static final String getServerNameFromDistinguishedName(String distName) {
		// Takes the text between "CN=" and the first ", OU=". Example: "CN=host1, OU=0000123,
		// OU=SAProuter, O=X" gives "host1". If either marker is missing, substring gets a negative
		// index and throws.
		return distName.substring(distName.indexOf("CN=") + 3, distName.indexOf(", OU="));
	}

	private static final String getCustomerNumberFromDistinguishedName(String distName) {
		// Same example: the text from the first "OU=" to ", OU=SAProuter" gives "0000123", used as
		// the customer number.
		return distName.substring(distName.indexOf("OU=") + 3, distName.indexOf(", OU=SAProuter"));
	}

	/**
	 * Builds the form body for the first certificate step. serverName is inserted raw, while
	 * distName and certRequest are already URL-encoded by generateCertificate.
	 */
	private static final String getHTTPBodyForSAPSCR(String serverName, String distName, String certRequest) {
		StringBuilder sb = new StringBuilder();
		sb.append("POSTURL=https%3A%2F%2Fwebsmp.example%2F%7Eform%2Fhandler&");
		sb.append("_APP=YOUR_APP_ID&");
		sb.append("_EVENT=SAVE&");
		sb.append("CERTTYPE=SAPROUTER&");
		sb.append("OU=0000000001&");
		sb.append("USER=S0000000001&");
		sb.append("cn=");
		sb.append(serverName);
		sb.append("&");
		sb.append("dn=");
		sb.append(distName);
		sb.append("&");
		sb.append("P_SERVICE=WRK&");
		sb.append("P_SERVICETYP=2&");
		sb.append("P_THEMKEXT=2001E117&");
		sb.append("P_CERT_DN=");
		sb.append(distName);
		sb.append("&");
		sb.append("P_ATTR28=");
		sb.append(serverName);
		sb.append("&");
		sb.append("P_ATTR07=SAProuter&");
		sb.append("P_ATTR24=S0000000001&");
		sb.append("P_ATTR26=0000000001&");
		sb.append("P_ATTR04=CUSTOMER&");
		sb.append("P_ATTR05=20150923&");
		sb.append("P_ATTR01=20160923&");
		sb.append("P_STATUS=9&request=");
		sb.append(certRequest);
		sb.append("&CERTREQ=");
		sb.append(certRequest);
		return sb.toString();
	}


	/**
	 * GETs the SMP URL only to learn where redirects end. The body is logged and discarded, and
	 * the final URL is returned.
	 */
	private static final String getCertificateUrlString() throws IOException {
		InputStream ips;
		String response = "";
		String url = "";
		LOGGER.log(Level.FINEST, "START getCertificateUrlString ");

		// Requires an https SMP URL, since the connection is cast to HttpsURLConnection.
		HttpURLConnection connection = (HttpsURLConnection) RCConnection.initializeConnection(Context.getSMPUrl(), APPLICATION_FORM, HTTP_METHOD_GET, false);

		ips = connection.getInputStream();
		try {
			response = Converter.streamToString(ips);
			LOGGER.log(Level.FINEST, "getCertificateUrlString responds:" + response);
		} finally {

			try {
				ips.close();
			} catch (IOException ie) {
				LOGGER.log(Level.FINE, "Closing Stream failed. getCertificateUrlString()");
			}
		}

		url = connection.getURL().toString();
		LOGGER.log(Level.FINEST, "getCertificateUrlString url:" + url);

		LOGGER.log(Level.FINE, "DISCONNECT: getCertificateUrlString");
		connection.disconnect();

		LOGGER.log(Level.FINEST, "END getCertificateUrlString ");

		return url;
	}

	private static final void writeBodyToOutput(OutputStream ops, String body) throws IOException {
		// Uses the platform default charset. Content-Length in getSAPSCR counts characters, so it
		// matches the bytes written only for ASCII bodies.
		OutputStreamWriter writer = new OutputStreamWriter(ops);
		try {
			writer.write(body);
			writer.flush();
		} finally {
			try {
				writer.close();
			} catch (IOException ie) {
				LOGGER.log(Level.FINE, "Closing Stream failed. writeBodyToOutput()");
			}
		}
	}

	private static final String getSAPSCR(String certRequest, String distName, String serverName, String url) throws IOException, UnsupportedEncodingException {
		OutputStream ops;
		LOGGER.log(Level.FINEST, "getSAPSCR: ");

		// Posts to the address from getCertificateUrlString with "handler" replaced by
		// "certificate".
		HttpURLConnection connection = (HttpURLConnection) RCConnection.initializeConnection(url.replace("handler", "certificate"), APPLICATION_FORM, HTTP_METHOD_POST, false);

		String body = getHTTPBodyForSAPSCR(serverName, distName, certRequest);
		LOGGER.log(Level.FINEST, "getSAPSCR body: " + body);
		InputStream ips;
		String sapscr = "";

		connection.setRequestMethod(HTTP_METHOD_POST);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty(HTTP_HEADER_CONTENT_TYPE, APPLICATION_FORM);
		connection.setRequestProperty("Content-Length", String.valueOf(body.length()));
		ops = connection.getOutputStream();
		try {
			writeBodyToOutput(ops, body);
		} finally {
			try {
				ops.close();
			} catch (IOException ie) {
				LOGGER.log(Level.FINE, "Closing Stream failed.  getSAPSCR");
			}
		}

		ips = connection.getInputStream();
		try {
			// "<" is escaped so the logged HTML shows as text. The extraction markers contain no
			// "<", so the escaping does not affect them.
			String sapscrstream = Converter.streamToString(ips).replaceAll("<", "&lt;");
			LOGGER.log(Level.FINEST, "getSAPSCR sapscrstream: <pre>" + sapscrstream + "</pre>");
			// Takes the value attribute of the SAPSCR field between the two quoted markers.
			sapscr = StringHelper.getStringBetween(sapscrstream, "NAME=\"SAPSCR\" value =\"", "\">");
		} finally {
			try {
				ips.close();
			} catch (IOException ie) {
				LOGGER.log(Level.FINE, "Closing Stream failed.  getSAPSCR");
			}
		}
		if (sapscr.isEmpty()) {
			LOGGER.log(Level.FINEST, "ERROR: SAPCAR is empty");
		}
		connection.disconnect();
		// URL-encoded so it can be placed directly into the next form body.
		return urlEncode(sapscr);
	}

	private static final String getCertificateFromTCS(String sapscr, String serverName, String kndnr, String url) throws IOException, UnsupportedEncodingException {
		LOGGER.log(Level.FINEST, "START getCertificateFromTCS");

		HttpURLConnection connection;
		String body = getHttpBodyForTCS(sapscr, serverName, kndnr, url);
		LOGGER.log(Level.FINEST, "getCertificateFromTCS body:" + body);
		OutputStream ops;
		InputStream ips;
		String cert;
		// In testing mode a proxy-enabled connection overload is used; otherwise a direct one is
		// opened. Both use empty credentials.
		if (Context.isTesting()) {
			connection = (HttpURLConnection) RCConnection.initializeConnection("https://tcs.example/invoke/tc/srcert", APPLICATION_FORM, HTTP_METHOD_POST, "", "".toCharArray(), "proxy", 8080, false);
		}
		else {
			connection = RCConnection.initializeConnection("https://tcs.example/invoke/tc/srcert", APPLICATION_FORM, HTTP_METHOD_POST, "", "".toCharArray(), false);
		}
		ops = connection.getOutputStream();
		try {
			OutputStreamWriter writer = new OutputStreamWriter(ops);
			writer.write(body);
			writer.flush();
		} finally {
			try {
				ops.close();
			} catch (IOException ie) {
				LOGGER.log(Level.FINE, "Closing Stream failed. getCertificateFromTCS");
			}
		}

		ips = connection.getInputStream();
		try {
			String response = Converter.streamToString(ips);
			LOGGER.log(Level.FINEST, "getCertificateFromTCS responds:" + response);
			// Takes the text between the PEM begin and end markers and URL-encodes it for the
			// CertSet POST.
			cert = StringHelper.getStringBetween(response, "-----BEGIN CERTIFICATE-----\n", "-----END CERTIFICATE-----");
			cert = urlEncode(cert);
			LOGGER.log(Level.FINEST, "getCertificateFromTCS cert:" + cert);
		} finally {
			try {
				ips.close();
			} catch (IOException ie) {
				LOGGER.log(Level.FINE, "Closing Stream failed. getCertificateFromTCS");
			}
		}
		connection.disconnect();
		// A null certificate is replaced by "" after a support dialog, so the caller still
		// receives a string.
		if (cert == null) {
			cert = "";
			B1OptionPane.showErrorSupportDialog("Odata5");
		}
		LOGGER.log(Level.FINEST, "END getCertificateFromTCS");
		LOGGER.log(Level.FINEST, "END generateCertificate");
		return cert;
	}

	/**
	 * Second-step form body: the SAPSCR value, the redirect URL, the encoded distinguished name,
	 * server name, user and customer number.
	 */
	private static final String getHttpBodyForTCS(String sapscr, String serverName, String kndnr, String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append("SAPSCR=");
		sb.append(sapscr);
		sb.append("&");
		sb.append("_APP=YOUR_APP_ID&");
		sb.append("_EVENT=SAVE&");
		sb.append("POSTURL=" + urlEncode(url));
		sb.append("&");
		sb.append("P_SERVICE=WRK&");
		sb.append("P_SERVICETYP=2&");
		sb.append("P_THEMKEXT=2001E117&");
		sb.append("P_CERT_DN=");
		sb.append(urlEncode(Context.getDistinguishedName()));
		sb.append("&");
		sb.append("P_ATTR28=");
		sb.append(serverName);
		sb.append("&");
		sb.append("P_ATTR07=SAProuter&");
		sb.append("P_ATTR24=");
		sb.append(Context.getSUser());
		sb.append("&");
		sb.append("P_ATTR26=");
		sb.append(kndnr);
		sb.append("&");

		sb.append("P_ATTR04=CUSTOMER&");
		sb.append("P_ATTR05=20150923&");
		sb.append("P_ATTR01=20160923&");
		sb.append("P_STATUS=9&");
		sb.append("P_CERTREQ=");
		return sb.toString();
	}

	/**
	 * Runs the whole certificate chain: parse the server name and customer number from the
	 * distinguished name, find the form URL, fetch SAPSCR, then post to the certificate service.
	 */
	private static final String generateCertificate(String certificateRequest, String distinguishedName) throws IOException {
		LOGGER.log(Level.FINEST, "START generateCertificate");
		LOGGER.log(Level.FINEST, "generateCertificate distinguishedName: " + distinguishedName);
		String serverName = getServerNameFromDistinguishedName(distinguishedName);
		LOGGER.log(Level.FINEST, "generateCertificate serverName: " + serverName);
		String kndnr = getCustomerNumberFromDistinguishedName(distinguishedName);
		LOGGER.log(Level.FINEST, "generateCertificate kndnr: " + kndnr);
		String distName = urlEncode(distinguishedName);
		LOGGER.log(Level.FINEST, "generateCertificate distName: " + distName);
		String certRequest = urlEncode(certificateRequest);
		LOGGER.log(Level.FINEST, "generateCertificate Request: " + certRequest);
		String url = getCertificateUrlString();
		// An empty URL or SAPSCR shows a support dialog but does not stop the chain; the following
		// requests still run.
		if (url.isEmpty() || url == null) {
			B1OptionPane.showErrorSupportDialog("Odata6");
		}
		LOGGER.log(Level.FINEST, "generateCertificate url: " + url);
		String sapscr = getSAPSCR(certRequest, distName, serverName, url);
		if (sapscr.isEmpty() || sapscr == null) {
			B1OptionPane.showErrorSupportDialog("Odata7");
		}
		LOGGER.log(Level.FINEST, "generateCertificate sapscr: " + sapscr);
		return getCertificateFromTCS(sapscr, serverName, kndnr, url);
	}

	private static final Map<String, Object> getSetSAProuterPWMap() throws UnsupportedEncodingException {
		return buildDataMap("Sysnr", Context.getSystemNumber(), "Routername", Context.getRouterName(), "Password", urlEncode(new String(Context.getSapRouterPW())));
	}

	/**
	 * Method to get ODATA hash map to write log message in SIW systems.
	 * 
	 * @return data map for OData request
	 * @throws IOException
	 */

	private static final Map<String, Object> getLogMap() throws IOException {
		// The whole log text is URL-encoded into one key value, so a large log makes a long
		// request body.
		return buildDataMap("Sysnr", Context.getSystemNumber(), "Tool",	Context.getAppName(), "Log", urlEncode(Context.getLogAsString()));
	}

	/**
	 * Methods builds dataMap by key value pairs
	 *
	 * @param args - key - value pairs
	 * @return built map
	 */
	private static final Map<String, Object> buildDataMap(Object... args) {
		// Arguments alternate key, value: ("Sysnr","0001","Tool","x") gives two entries. An odd
		// count throws ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps
		// its last value.
		if (args == null) {
			return null;
		}
		Map<String, Object> data = new HashMap<String, Object>();
		for (int i = 0; i < args.length; i += 2) {
			data.put((String) args[i], args[i + 1]);
		}
		return data;
	}

	private static final ODataEntry createEntry(Edm edm, String serviceUri, String contentType, String entitySetName, Map<String, Object> data)
			throws EdmException, EntityProviderException, MalformedURLException, IOException, URISyntaxException {
		LOGGER.log(Level.FINE, "createEntry(Edm edm, String serviceUri, String contentType, String entitySetName, Map<String, Object> data)");
		// Posts to serviceUri/entitySet without a key; writeEntity returns null unless the backend
		// replies 201.
		String absoluteUri = createUri(serviceUri, entitySetName, null);

		return writeEntity(edm, absoluteUri, entitySetName, data, contentType, HTTP_METHOD_POST);
	}

	private static final String createUri(String serviceUri, String entitySetName, String id, String expand, String select) {
		UriBuilder uriBuilder;
		if (id == null) {
			uriBuilder = UriBuilder.serviceUri(serviceUri, entitySetName);
		} else {
			uriBuilder = UriBuilder.serviceUri(serviceUri, entitySetName, id);
		}
		// Delegates to UriBuilder, with and without a key, and adds $expand and $select query
		// options.
		return uriBuilder.addQuery("$expand", expand).addQuery("$select", select).build();
	}

	private static InputStream execute(String relativeUri, String contentType, String httpMethod) throws IOException, RuntimeException, SocketTimeoutException {
		// Opened through RCConnection with the fourth argument true, the same flag writeEntity
		// passes.
		URLConnection connection = RCConnection.initializeConnection(relativeUri, contentType, httpMethod, true);
		// The try-with-resources closes the original stream on exit. The returned stream is the
		// one PrintHelper.logRawContent produced from it.
		try (InputStream content = connection.getInputStream()) {
			checkStatus(connection);
			if (!Context.isSAMLConnection()) {
                // Token and cookie are captured from the response only for non-SAML connections.
                RCConnection.readTokenAndCookie(connection);
			}
			return PrintHelper.logRawContent(httpMethod + " request on uri '" + uriWithoutPassword(relativeUri) + "' with content:\n  ", content, "\n");

		} catch (IOException e) {
			LOGGER.log(Level.FINE, "Closing InputStream failed. execute()");
			// On IOException the input stream is requested again and returned. Any exception from
			// that second call propagates to the caller.
			return connection.getInputStream();
		}
	}

	/**
	 * Method to update an entry from the given entity set reference name with
	 * the given data map.
	 *
	 * @param edm
	 *            The Entity Data Model provides an abstract description of an
	 *            entity-relationship model.
	 * @param serviceUri
	 *            absolut URI
	 * @param entitySetName
	 *            name of entity set.
	 * @param id
	 *            of entity
	 * @param contentType
	 *            response.
	 * @param data
	 *            map to set key value pairs of the oData set.
	 * @return return current oData entity
	 * @throws ODataException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	private static final ODataEntry updateEntry(Edm edm, String serviceUri, String contentType, String entitySetName, String id, Map<String, Object> data) throws EdmException, EntityProviderException, MalformedURLException, IOException, URISyntaxException {
			// Sends a PUT with the serialized entry to serviceUri/entitySet(id) through
			// writeEntity.
			return writeEntity(edm, createUri(serviceUri, entitySetName, id), entitySetName, data, contentType, HTTP_METHOD_PUT);
	}


	private static final ODataEntry writeEntity(Edm edm, String absoluteUri, String entitySetName, Map<String, Object> data, String contentType, String httpMethod) throws EdmException, MalformedURLException, IOException, EntityProviderException, URISyntaxException {
		LOGGER.log(Level.FINE, "writeEntity(Edm edm, String absoluteUri, String entitySetName, Map<String, Object> data, String contentType, String httpMethod)");
		// httpConnection
		URLConnection connection = RCConnection.initializeConnection(absoluteUri, contentType, httpMethod, true);
		EdmEntityContainer entityContainer = edm.getDefaultEntityContainer();
		EdmEntitySet entitySet = entityContainer.getEntitySet(entitySetName);
		// more settings
		URI rootUri = new URI(entitySetName);
		EntityProviderWriteProperties properties = EntityProviderWriteProperties.serviceRoot(rootUri).build();
		// Fill a response
		ODataResponse response = EntityProvider.writeEntry(contentType, entitySet, data, properties);
		Object entity = response.getEntity();
		if (entity instanceof InputStream) {
			byte[] buffer = Converter.streamToArray((InputStream) entity);
			String content = new String(buffer);
			PrintHelper.print(httpMethod + "writeEntity responds on uri '" + absoluteUri + "' with content:\n  " + (content != null ? content : "\n"));
			OutputStream out = connection.getOutputStream();
			try {
				out.write(buffer);
			} finally {
				try {
					out.close();
				} catch (IOException ie) {
					LOGGER.log(Level.FINE, "Closing Stream failed. writeEntity");
				}
			}
		}
		ODataEntry entry = null;
		HttpStatusCodes statusCode = HttpStatusCodes.fromStatusCode(((HttpURLConnection) connection).getResponseCode());
		LOGGER.log(Level.FINE, ("HttpStatusCodes (" + statusCode.toString() + ") for writeEntity of uri: " + uriWithoutPassword(absoluteUri)));
		// Only 201 is parsed back into an entry. Any other status is logged and printed, and null
		// is returned.
		if (statusCode == HttpStatusCodes.CREATED) {
			InputStream content = connection.getInputStream();
			try {
				InputStream contentLog = PrintHelper.logRawContent(httpMethod + " request on uri '" + uriWithoutPassword(absoluteUri) + "' with content:\n  ", content, "\n");
				try {
					entry = EntityProvider.readEntry(contentType, entitySet, contentLog, EntityProviderReadProperties.init().build());
				} finally {
					try {
						contentLog.close();
					} catch (IOException ie) {
						LOGGER.log(Level.FINE, "Closing Stream failed. writeEntity");
					}
				}
			} finally {
				try {
					content.close();
				} catch (IOException ie) {
					LOGGER.log(Level.FINE, "Closing Stream failed. writeEntity");
				}
			}
		} else {
			LOGGER.log(Level.FINE, ("HttpStatusCodes (" + statusCode.toString() + ") for writeEntity of uri: " + uriWithoutPassword(absoluteUri)));
			PrintHelper.print(statusCode.toString());
		}
		LOGGER.log(Level.FINE, "DISCONNECT: writeEntity");
		return entry;
	}

	private static final String createUri(String serviceUri, String entitySetName) {
		return createUri(serviceUri, entitySetName, null, null);
	}

	private static final String createUri(String serviceUri, String entitySetName, String id) {
		return createUri(serviceUri, entitySetName, id, null);
	}

	private static final String createUri(String serviceUri, String entitySetName, String id, String expand) {
		StringBuilder absoluteUri = new StringBuilder(serviceUri).append(URLSEPARATOR).append(entitySetName);
		if (id != null) {
			absoluteUri.append("(").append(id).append(")");
		}
		if (expand != null) {
			absoluteUri.append("/?$expand=").append(expand);
		}
		return absoluteUri.toString();
	}

	/**
	 * Method to read the Entity Data Model from the service metadata.
	 *
	 * @return entity data model
	 * @throws IOException
	 * @throws ODataException
	 */
	static final Edm readEdm(String serviceUrl) throws IOException, ODataException {
		InputStream content = null;
		try {
			// Metadata is requested as XML and parsed without validation into the model kept in
			// edm.
			content = execute(serviceUrl + URLSEPARATOR + METADATA, APPLICATION_XML, HTTP_METHOD_GET);
			return EntityProvider.readMetadata(content, false);
		} finally {
			try {
				if (content != null) {
					content.close();
				}
			} catch (IOException e) {
				LOGGER.log(Level.FINE, "Closing InputStream failed. readFeed");
			}
		}
	}

	private static final ODataFeed readFeed(Edm edm, String serviceUri, String contentType, String entitySetName) throws IOException, ODataException {
		// Passes null expand and select to the six-argument overload, which takes no filter.
		return readFeed(edm, serviceUri, contentType, entitySetName, null, null);
	}

	private static final ODataFeed readFeed(Edm edm, String serviceUri, String contentType, String entitySetName, String filter) throws IOException, ODataException {
		return readFeed(edm, serviceUri, contentType, entitySetName, null, null, filter);
	}

	private static final ODataFeed readFeed(Edm edm, String serviceUri, String contentType, String entitySetName, String expand, String select, String filter) throws IOException, ODataException {
		EdmEntityContainer entityContainer = edm.getDefaultEntityContainer();
		InputStream content = null;
		// The filter is appended to the set name in the path, so it must be non-null ("" for
		// none). The unfiltered name is still used for the metadata lookup.
		String absoluteUri = createUri(serviceUri, entitySetName + filter, null, expand, select);
		LOGGER.log(Level.FINE, "readFeed : " + uriWithoutPassword(absoluteUri));
		try {
			content = execute(absoluteUri, contentType, HTTP_METHOD_GET);
			// The reply is parsed as a feed of the named set, in the content type the caller gave.
			return EntityProvider.readFeed(contentType, entityContainer.getEntitySet(entitySetName), content, EntityProviderReadProperties.init().build());
		} finally {
			try {
				if (content != null) {
					content.close();
				}
			} catch (IOException e) {
				LOGGER.log(Level.FINE, "Closing InputStream failed. readFeed");
			}
		}
	}

	private static final ODataFeed readFeed(Edm edm, String serviceUri, String contentType, String entitySetName, String expand, String select) throws IOException, ODataException {
		InputStream content = null;
		EdmEntityContainer entityContainer = edm.getDefaultEntityContainer();
		// Same as the filtered variant but without any filter text.
		String absoluteUri = createUri(serviceUri, entitySetName, null, expand, select);
		try {
			content = execute(absoluteUri, contentType, HTTP_METHOD_GET);
			return EntityProvider.readFeed(contentType, entityContainer.getEntitySet(entitySetName), content, EntityProviderReadProperties.init().build());
		} finally {
			try {
				if (content != null) {
					content.close();
				}
			} catch (IOException e) {
				LOGGER.log(Level.FINE, "Closing InputStream failed. readFeed");
			}
		}
	}

	private static final ODataEntry readEntry(Edm edm, String serviceUri, String contentType, String entitySetName, String keyValue) throws IOException, ODataException {
		return readEntry(edm, serviceUri, contentType, entitySetName, keyValue, null);
	}

	private static final ODataEntry readEntry(Edm edm, String serviceUri, String contentType, String entitySetName, String keyValue, String expandRelationName) throws IOException, ODataException {
		return readEntry(edm, serviceUri, contentType, entitySetName, keyValue, expandRelationName, null);
	}

	private static final ODataEntry readEntry(Edm edm, String serviceUri, String contentType, String entitySetName, String keyValue, String expandRelationName, String selection) throws IOException, ODataException {
		InputStream content = null;
		EdmEntityContainer entityContainer = edm.getDefaultEntityContainer();
		// Reads a single entry addressed by its key value, optionally with $expand and $select.
		String absoluteUri = createUri(serviceUri, entitySetName, keyValue, expandRelationName, selection);
		try {
			content = execute(absoluteUri, contentType, HTTP_METHOD_GET);
			return EntityProvider.readEntry(contentType, entityContainer.getEntitySet(entitySetName), content, EntityProviderReadProperties.init().build());
		} finally {
			try {
				if (content != null) {
					content.close();
				}
			} catch (IOException e) {
				LOGGER.log(Level.FINE, "Closing InputStream failed. readEntry");
			}
		}
	}

	private static void setEdm() throws IOException, ODataException {
		// Certificate connections read metadata from the certificate service URL; all others use
		// serviceUrl.
		edm = readEdm(Context.isCertificateConnection() ? Context.getServiceURLCert() : serviceUrl);
	}

}
