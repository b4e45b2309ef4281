/*
 * Stand-in for the remote OData v2 backend B1SERVICESRV01 (the remote support
 * backend that books, opens and tracks support services). A small working
 * replacement: HTTPS on 127.0.0.1 only, Basic authentication against the users
 * of the seed file or a client certificate of its test CA whose CN is the user,
 * the X-CSRF token and session cookie, $metadata, JSON feeds, entries by key
 * (the client's function calls) and POST create, all written and read with
 * Olingo. The state starts from the seed file and is kept in a state
 * file, so it survives a restart.
 *
 * java -cp target/B1Tools.jar stubs/backend/B1Backend.java PORT KEYSTORE.p12 SEED.json STATE.json CA.cer
 * Support side: GET /admin/phonecode?sysnr=N issues a phone code for system N.
 */
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;

import org.apache.olingo.odata2.api.edm.Edm;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmSimpleTypeKind;
import org.apache.olingo.odata2.api.edm.FullQualifiedName;
import org.apache.olingo.odata2.api.edm.provider.*;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.ep.EntityProviderReadProperties;
import org.apache.olingo.odata2.api.ep.EntityProviderWriteProperties;
import org.apache.olingo.odata2.api.ep.entry.ODataEntry;

public class B1Backend {

	static final String NS = "B1SERVICESRV01";
	static final String JSON = "application/json";
	/** closed window of the client: both dates */
	static final String CLOSED = "20150101010100";

	/** entity types: properties, ':I' Int32, ':D' DateTime, ':B' Boolean, else String; the first is the key */
	static final String[][] TYPES = {
		{"CheckEXTIP", "Sysnr", "Routername", "Extip", "Rc"},
		{"B1Version", "Sysnr", "Name", "Version", "CurrentVersion", "Sendlog"},
		{"DownloadZip", "Sysnr", "Partner", "Zip", "Distinguishedname"},
		{"DownloadZipCar", "Sysnr", "Psefile", "Zip", "Distinguishedname"},
		{"E2ECheck", "Sysnr", "Routername", "Result"},
		{"CertificateRequest", "Sysnr", "Certificaterequest", "Distinguishedname", "Psefile"},
		{"Eudp", "Sysnr", "EvRestriction", "EvRestrictiontext", "EvAuthority"},
		{"Phonecode", "Sysnr", "Valid:D", "Code"},
		{"GetSaprouter", "Sysnr", "Pw", "Ip"},
		{"SetSaprouter", "Sysnr", "Routername", "Password", "Rc"},
		{"PartnerSaprouter", "Sysnr", "Kunzk", "Password", "Referenz", "Rc"},
		{"SystemDataHostIP", "Sysnr", "Hostname", "Ipaddress", "Rc"},
		{"GtauSecArea", "Sysnr", "Hostname", "Domainuser", "Secure", "Rc"},
		{"ServiceUpdate", "Sysnr", "Service", "Booked", "Port1:I", "Port2:I", "Port3:I", "Port4:I", "Http", "Rc"},
		{"ServiceOpen", "Sysnr", "Service", "Vondatum", "Bisdatum", "Serviceuser", "Servicepw", "Routerpw", "Rc"},
		{"ServiceOpenEUDP", "Sysnr", "Service", "Vondatum", "Bisdatum", "Serviceuser", "Servicepw", "Routerpw", "Eudp", "Rc"},
		{"Cert", "Sysnr", "Certificate", "UserDomain", "Psefile"},
		{"Logupdate", "Sysnr", "Tool", "Log"},
		{"Urls", "Objname", "Sysnr", "Title", "UrlDirectDownload"},
		{"SupportedServices", "Service", "Sysnr", "Servtext"},
		{"ServicesList", "Service", "Sysnr", "Servtext", "Booked", "Http", "Port1:I", "Port2:I", "Port3:I", "Port4:I", "Portname1", "Portname2", "Portname3", "Portname4"},
		{"SystemDataHostIPList", "Hostname", "Sysnr", "Ipaddress"},
		{"PartnerCheckSysData", "Sysnr", "Rc", "Name1"},
		{"PartnerSystemList", "Sysnr", "IvSaprouter", "Booked", "Kndnrpar", "Referenz:B", "Name", "Kunzk", "Sysid", "Insnr", "Type", "Descr", "Routname"},
		{"RemoveRouter", "String1", "Sysnr", "String2"},
		{"ServiceOpenList", "Service", "Sysnr", "Servicename", "Routerpw", "Serviceuser", "Servicepw", "VonDatum", "BisDatum"},
		{"ServiceOpenListEUDP", "Service", "Sysnr", "Servicename", "Routerpw", "Serviceuser", "Servicepw", "VonDatum", "BisDatum", "Eudp"},
	};
	/** fields the client URL-encodes before it sends them */
	static final Set<String> ENCODED = Set.of("Password", "Serviceuser", "Servicepw", "Routerpw", "Eudp", "Http", "Psefile", "UserDomain", "Log", "Certificate", "Secure");

	// ---- seed and state ----
	static class User { String user, password, customer; List<String> partnerOf = new ArrayList<>(); }
	static class SystemInfo { String sysnr, customer, sysid, insnr, type, descr, restriction = "", restrictionText = ""; }
	static class Service { String service, host, name, http = ""; List<String> portNames = new ArrayList<>(); List<Integer> ports = new ArrayList<>(); }
	static class Download { String title, objname; }
	static class Booking { boolean booked; String http = ""; int[] ports = new int[4]; }
	static class Window { String from, to, user, pw, routerPw, eudp = ""; }
	static class Router { String name = "", password = "", ip = ""; }
	static class State {
		List<User> users = new ArrayList<>();
		Map<String, String> customerNames = new HashMap<>();
		List<SystemInfo> systems = new ArrayList<>();
		List<Service> catalogue = new ArrayList<>();
		List<Download> downloads = new ArrayList<>();
		Map<String, String> versions = new HashMap<>();
		Map<String, String> sendLog = new HashMap<>();
		/** sysnr -> service -> booking, host -> ip, service -> open window */
		Map<String, Map<String, Booking>> bookings = new HashMap<>();
		Map<String, Map<String, String>> hostIps = new HashMap<>();
		Map<String, Map<String, Window>> windows = new HashMap<>();
		/** sysnr (or partner router name) -> router */
		Map<String, Router> routers = new HashMap<>();
		/** customer -> partner router name */
		Map<String, String> partnerRouters = new HashMap<>();
		Map<String, String[]> phoneCodes = new HashMap<>();
		Map<String, String[]> gtauSecure = new HashMap<>();
		List<String[]> logs = new ArrayList<>();
		List<String[]> certs = new ArrayList<>();
	}

	static State state;
	static Path statePath;
	static Edm edm;
	static byte[] metadata;
	static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	static final Map<String, String> tokens = new HashMap<>();
	static String baseUrl;

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		statePath = Paths.get(args[3]);
		state = GSON.fromJson(Files.readString(Files.exists(statePath) ? statePath : Paths.get(args[2])), State.class);
		buildEdm();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[1])) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		// client certificates are those of the test CA; the handshake asks for one, Basic authentication serves without
		KeyStore ca = KeyStore.getInstance("PKCS12");
		ca.load(null, null);
		try (InputStream in = new FileInputStream(args[4])) {
			ca.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ca);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
				parameters.setWantClientAuth(true);
				params.setSSLParameters(parameters);
			}
		});
		baseUrl = "https://localhost:" + port;
		server.createContext("/", B1Backend::handle);
		server.start();
		System.out.println("B1 backend stand-in listening on " + baseUrl);
	}

	static void buildEdm() throws Exception {
		List<EntityType> types = new ArrayList<>();
		List<EntitySet> sets = new ArrayList<>();
		for (String[] t : TYPES) {
			List<Property> props = new ArrayList<>();
			for (int i = 1; i < t.length; i++) {
				String[] p = t[i].split(":");
				EdmSimpleTypeKind kind = p.length == 1 ? EdmSimpleTypeKind.String : p[1].equals("I") ? EdmSimpleTypeKind.Int32 : p[1].equals("D") ? EdmSimpleTypeKind.DateTime : EdmSimpleTypeKind.Boolean;
				props.add(new SimpleProperty().setName(p[0]).setType(kind).setFacets(new Facets().setNullable(i != 1)));
			}
			types.add(new EntityType().setName(t[0]).setProperties(props)
					.setKey(new Key().setKeys(List.of(new PropertyRef().setName(t[1].split(":")[0])))));
			sets.add(new EntitySet().setName(t[0] + "Set").setEntityType(new FullQualifiedName(NS, t[0])));
		}
		EntityContainer container = new EntityContainer().setName(NS + "_Entities").setDefaultEntityContainer(true).setEntitySets(sets);
		Schema schema = new Schema().setNamespace(NS).setEntityTypes(types).setEntityContainers(List.of(container));
		metadata = EntityProvider.writeMetadata(List.of(schema), null).getEntityAsStream().readAllBytes();
		edm = EntityProvider.readMetadata(new java.io.ByteArrayInputStream(metadata), false);
	}

	// ---- HTTP ----
	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			if (path.startsWith("/download/")) {
				reply(ex, 200, "application/octet-stream", download(path.substring(10)));
				return;
			}
			if (path.startsWith("/admin/phonecode")) {
				String sysnr = norm(query(ex).getOrDefault("sysnr", ""));
				String code = String.format("%09d", new SecureRandom().nextInt(1000000000));
				state.phoneCodes.put(sysnr, new String[] { code, String.valueOf(System.currentTimeMillis()) });
				save();
				reply(ex, 200, "text/plain", code.getBytes(StandardCharsets.UTF_8));
				return;
			}
			User user = authenticate(ex);
			if (user == null) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"B1\"");
				reply(ex, 401, "text/plain", "Unauthorized".getBytes());
				return;
			}
			if ("Fetch".equalsIgnoreCase(ex.getRequestHeaders().getFirst("X-CSRF-Token"))) {
				String token = tokens.computeIfAbsent(user.user, u -> UUID.randomUUID().toString());
				ex.getResponseHeaders().add("x-csrf-token", token);
				ex.getResponseHeaders().add("Set-Cookie", "SAP_SESSIONID_B1_000=" + token + "; path=/");
			}
			String segment = path.substring(path.lastIndexOf('/') + 1);
			if (path.endsWith("/smp/") || segment.equals("smp")) {
				reply(ex, 200, "text/plain", "OK".getBytes());
				return;
			}
			if (segment.equals("$metadata")) {
				reply(ex, 200, "application/xml", metadata);
				return;
			}
			int paren = segment.indexOf('(');
			String setName = paren < 0 ? segment : segment.substring(0, paren);
			EdmEntitySet set = edm.getDefaultEntityContainer().getEntitySet(setName);
			if (set == null) {
				reply(ex, 404, "text/plain", ("No entity set " + setName).getBytes());
				return;
			}
			synchronized (B1Backend.class) {
				if (ex.getRequestMethod().equals("POST")) {
					if (!Objects.equals(tokens.get(user.user), ex.getRequestHeaders().getFirst("X-CSRF-Token"))) {
						ex.getResponseHeaders().add("x-csrf-token", "Required");
						reply(ex, 403, "text/plain", "CSRF token required".getBytes());
						return;
					}
					ODataEntry in = EntityProvider.readEntry(JSON, set, ex.getRequestBody(), EntityProviderReadProperties.init().build());
					Map<String, String> data = new HashMap<>();
					in.getProperties().forEach((k, v) -> data.put(k, ENCODED.contains(k) ? decode(String.valueOf(v)) : String.valueOf(v)));
					create(user, setName, data);
					save();
					reply(ex, 201, JSON, EntityProvider.writeEntry(JSON, set, fill(setName, new HashMap<>(data)), props()).getEntityAsStream().readAllBytes());
				} else if (paren < 0) {
					Map<String, String> filter = filter(ex);
					if (filter == null) {
						reply(ex, 400, "text/plain", "Only $filter=<Property> eq '<value>' is served".getBytes());
						return;
					}
					List<Map<String, Object>> rows = new ArrayList<>();
					for (Map<String, Object> row : feed(user, setName, filter)) {
						rows.add(fill(setName, row));
					}
					save();
					reply(ex, 200, JSON, EntityProvider.writeFeed(JSON, set, rows, props()).getEntityAsStream().readAllBytes());
				} else {
					Map<String, String> keys = keys(segment.substring(paren + 1, segment.length() - 1));
					Map<String, Object> result = new HashMap<>(keys);
					result.putAll(call(user, setName, keys));
					save();
					reply(ex, 200, JSON, EntityProvider.writeEntry(JSON, set, fill(setName, result), props()).getEntityAsStream().readAllBytes());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(ex, 500, "text/plain", String.valueOf(e).getBytes());
			} catch (Exception ignored) {
			}
		}
	}

	static EntityProviderWriteProperties props() throws Exception {
		return EntityProviderWriteProperties.serviceRoot(new java.net.URI(baseUrl + "/" + NS + "/")).build();
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	static User authenticate(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			return certificateUser((HttpsExchange) ex);
		}
		String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
		for (User u : state.users) {
			if (u.user.equalsIgnoreCase(up[0]) && up.length == 2 && u.password.equals(up[1])) {
				return u;
			}
		}
		return null;
	}

	/** the user named by the CN of the client certificate, which the handshake has checked against the test CA */
	static User certificateUser(HttpsExchange ex) {
		try {
			String cn = ((X509Certificate) ex.getSSLSession().getPeerCertificates()[0]).getSubjectX500Principal().getName().replaceFirst("^CN=([^,]*).*", "$1");
			for (User u : state.users) {
				if (u.user.equalsIgnoreCase(cn)) {
					return u;
				}
			}
		} catch (SSLPeerUnverifiedException e) {
			// no certificate: no user
		}
		return null;
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	/** only "Prop eq 'value'"; null for anything else */
	static Map<String, String> filter(HttpExchange ex) {
		String f = query(ex).get("$filter");
		Map<String, String> m = new HashMap<>();
		if (f == null) {
			return m;
		}
		// Only a single Property eq 'value' filter is accepted. Any other form gives null, which
		// handle answers with 400. The OData v2 $filter grammar also allows and, or, not and the
		// other comparison operators.
		Matcher mt = Pattern.compile("(\\w+) eq '(.*)'").matcher(f);
		if (!mt.matches()) {
			return null;
		}
		m.put(mt.group(1), mt.group(2));
		return m;
	}

	static final Pattern KEY = Pattern.compile("(\\w+)=(?:'((?:[^']|'')*)'|(-?\\d+))(?:,|$)");

	static Map<String, String> keys(String raw) {
		Map<String, String> m = new HashMap<>();
		Matcher mt = KEY.matcher(raw);
		while (mt.find()) {
			String v = mt.group(2) != null ? mt.group(2) : mt.group(3);
			// a field the client URL-encoded is decoded once, as a form value ('+' a blank)
			m.put(mt.group(1), ENCODED.contains(mt.group(1)) ? decode(v) : percentDecode(v));
		}
		return m;
	}

	static String percentDecode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** every property of the type gets a value: the client calls toString on each */
	static Map<String, Object> fill(String setName, Map<String, ?> values) {
		Map<String, Object> row = new HashMap<>();
		for (String[] t : TYPES) {
			if ((t[0] + "Set").equals(setName)) {
				for (int i = 1; i < t.length; i++) {
					String[] p = t[i].split(":");
					Object v = values.get(p[0]);
					if (p.length == 1) {
						row.put(p[0], v == null ? "" : v.toString());
					} else if (p[1].equals("I")) {
						row.put(p[0], v == null || v.toString().isEmpty() ? 0 : Integer.valueOf(v.toString()));
					} else if (p[1].equals("B")) {
						row.put(p[0], v != null && Boolean.parseBoolean(v.toString()));
					} else {
						row.put(p[0], v instanceof Calendar ? v : new GregorianCalendar(1970, 0, 1));
					}
				}
			}
		}
		return row;
	}

	static void save() throws Exception {
		Files.writeString(statePath, GSON.toJson(state));
	}

	// ---- the business ----
	static String norm(String sysnr) {
		return sysnr == null ? "" : sysnr.trim().replaceFirst("^0+(?!$)", "");
	}

	static SystemInfo system(String sysnr) {
		for (SystemInfo s : state.systems) {
			if (norm(s.sysnr).equals(norm(sysnr))) {
				return s;
			}
		}
		return null;
	}

	/** the system, if it belongs to the user's customer or to one the partner serves */
	static SystemInfo allowed(User u, String sysnr) {
		SystemInfo s = system(sysnr);
		return s != null && (s.customer.equals(u.customer) || u.partnerOf.contains(s.customer)) ? s : null;
	}

	static Service service(String numberOrHost) {
		for (Service s : state.catalogue) {
			if (s.service.equals(numberOrHost) || s.host.equals(numberOrHost) || s.name.equals(numberOrHost)) {
				return s;
			}
		}
		return null;
	}

	static Booking booking(String sysnr, Service s) {
		return state.bookings.computeIfAbsent(norm(sysnr), k -> new HashMap<>()).get(s.service);
	}

	/** the router serving a system: the partner router of its customer, else its own */
	static Router router(SystemInfo s) {
		String partnerRouter = state.partnerRouters.get(s.customer);
		return state.routers.computeIfAbsent(partnerRouter != null ? partnerRouter : norm(s.sysnr), k -> new Router());
	}

	static String routerName(SystemInfo s) {
		String partnerRouter = state.partnerRouters.get(s.customer);
		return partnerRouter != null ? partnerRouter : "B1R" + String.format("%012d", Long.parseLong(norm(s.sysnr)));
	}

	static String partnerRouterName(User u) {
		return "B1P" + String.format("%012d", Long.parseLong(u.customer.replaceAll("\\D", "0")));
	}

	static List<Map<String, Object>> feed(User u, String setName, Map<String, String> filter) {
		List<Map<String, Object>> rows = new ArrayList<>();
		String sysnr = filter.getOrDefault("Sysnr", "");
		SystemInfo sys = allowed(u, sysnr);
		switch (setName) {
		case "PartnerSystemListSet":
			for (SystemInfo s : state.systems) {
				if (u.partnerOf.contains(s.customer)) {
					int booked = 0;
					for (Booking b : state.bookings.getOrDefault(norm(s.sysnr), Map.of()).values()) {
						booked += b.booked ? 1 : 0;
					}
					String pr = state.partnerRouters.get(s.customer);
					rows.add(new HashMap<>(Map.of("Sysnr", s.sysnr, "Booked", String.valueOf(booked), "Kndnrpar", u.customer,
							"Referenz", String.valueOf(partnerRouterName(u).equals(pr)), "Name", state.customerNames.getOrDefault(s.customer, s.customer),
							"Kunzk", s.customer, "Sysid", s.sysid, "Insnr", s.insnr, "Type", s.type, "Descr", s.descr)));
					rows.get(rows.size() - 1).put("Routname", pr == null ? "" : pr);
				}
			}
			break;
		case "SupportedServicesSet":
			for (Service s : state.catalogue) {
				rows.add(new HashMap<>(Map.of("Service", s.service, "Sysnr", sysnr, "Servtext", s.host)));
			}
			break;
		case "ServicesListSet":
			if (!sysnr.isEmpty() && sys == null) {
				break;
			}
			for (Service s : state.catalogue) {
				Booking b = sys == null ? null : booking(sysnr, s);
				Map<String, Object> row = new HashMap<>(Map.of("Service", s.service, "Sysnr", sysnr, "Servtext", s.name, "Booked", b != null && b.booked ? "X" : ""));
				row.put("Http", b != null && !b.http.isEmpty() ? b.http : s.http);
				for (int i = 0; i < 4; i++) {
					row.put("Portname" + (i + 1), i < s.portNames.size() ? s.portNames.get(i) : "");
					row.put("Port" + (i + 1), b != null && b.ports[i] != 0 ? b.ports[i] : i < s.ports.size() ? s.ports.get(i) : 0);
				}
				rows.add(row);
			}
			break;
		case "SystemDataHostIPListSet":
			if (sys != null) {
				state.hostIps.getOrDefault(norm(sysnr), Map.of()).forEach((h, ip) -> rows.add(new HashMap<>(Map.of("Sysnr", sysnr, "Hostname", h, "Ipaddress", ip))));
			}
			break;
		case "ServiceOpenListSet":
		case "ServiceOpenListEUDPSet":
			if (sys != null) {
				state.windows.getOrDefault(norm(sysnr), Map.of()).forEach((number, w) -> rows.add(new HashMap<>(Map.of("Service", number, "Sysnr", sysnr,
						"Servicename", service(number).name, "Routerpw", w.routerPw, "Serviceuser", w.user, "Servicepw", w.pw,
						"VonDatum", w.from, "BisDatum", w.to, "Eudp", w.eudp))));
			}
			break;
		case "UrlsSet":
			for (Download d : state.downloads) {
				rows.add(new HashMap<>(Map.of("Objname", d.objname, "Sysnr", sysnr, "Title", d.title, "UrlDirectDownload", baseUrl + "/download/" + d.objname)));
			}
			break;
		case "PartnerCheckSysDataSet":
			for (SystemInfo s : state.systems) {
				if (u.partnerOf.contains(s.customer) && partnerRouterName(u).equals(state.partnerRouters.get(s.customer))
						&& state.hostIps.getOrDefault(norm(s.sysnr), Map.of()).isEmpty()) {
					rows.add(new HashMap<>(Map.of("Sysnr", s.sysnr, "Rc", "2", "Name1", state.customerNames.getOrDefault(s.customer, s.customer))));
				}
			}
			if (rows.isEmpty()) {
				rows.add(new HashMap<>(Map.of("Sysnr", "", "Rc", "0", "Name1", "")));
			}
			break;
		case "RemoveRouterSet":
			if (sys == null) {
				rows.add(new HashMap<>(Map.of("String1", "SAProuter", "Sysnr", sysnr, "String2", "No Data Removed")));
				break;
			}
			Router removed = state.routers.remove(norm(sys.sysnr));
			Map<String, Window> closed = state.windows.remove(norm(sys.sysnr));
			rows.add(new HashMap<>(Map.of("String1", "SAProuter", "Sysnr", sysnr, "String2", removed == null ? "No Data Removed" : "Removed " + removed.name)));
			rows.add(new HashMap<>(Map.of("String1", "Open services", "Sysnr", sysnr, "String2", closed == null ? "No Data Removed" : "Removed " + closed.size())));
			break;
		default:
			break;
		}
		for (Map.Entry<String, String> f : filter.entrySet()) {
			if (!f.getKey().equals("Sysnr") && !f.getKey().equals("IvSaprouter")) {
				rows.removeIf(r -> !f.getValue().equals(String.valueOf(r.get(f.getKey()))));
			}
		}
		return rows;
	}

	static Map<String, Object> call(User u, String setName, Map<String, String> k) throws Exception {
		Map<String, Object> r = new HashMap<>();
		SystemInfo sys = allowed(u, k.get("Sysnr"));
		switch (setName) {
		case "B1VersionSet":
			String current = state.versions.getOrDefault(k.get("Name"), "*");
			r.put("CurrentVersion", !k.getOrDefault("Sysnr", "").trim().isEmpty() && sys == null ? "1" : current.equals("*") ? k.get("Version") : current);
			r.put("Sendlog", state.sendLog.getOrDefault(k.get("Name"), ""));
			break;
		case "EudpSet":
			r.put("EvRestriction", sys == null ? "" : sys.restriction);
			r.put("EvRestrictiontext", sys == null ? "" : sys.restrictionText);
			r.put("EvAuthority", "X");
			break;
		case "GetSaprouterSet":
			if (sys != null) {
				r.put("Pw", router(sys).password);
				r.put("Ip", router(sys).ip);
			}
			break;
		case "SetSaprouterSet":
			if (sys != null) {
				Router router = router(sys);
				router.name = k.getOrDefault("Routername", "").isEmpty() ? routerName(sys) : k.get("Routername");
				router.password = k.get("Password");
				r.put("Rc", "X");
			} else {
				r.put("Rc", "");
			}
			break;
		case "PartnerSaprouterSet":
			String pr = partnerRouterName(u);
			if (k.containsKey("Kunzk")) {
				if (!u.partnerOf.contains(k.get("Kunzk"))) {
					r.put("Rc", "");
					break;
				}
				if (k.get("Referenz").equals("X")) {
					state.partnerRouters.put(k.get("Kunzk"), pr);
					Router router = state.routers.computeIfAbsent(pr, x -> new Router());
					router.name = pr;
					router.password = k.get("Password");
				} else {
					state.partnerRouters.remove(k.get("Kunzk"), pr);
				}
				r.put("Rc", "X");
			} else if (sys != null) {
				router(sys).password = k.get("Password");
				r.put("Rc", "X");
			} else {
				r.put("Rc", "");
			}
			break;
		case "CheckEXTIPSet":
			String ip = k.getOrDefault("Extip", "").replaceAll("(^|\\.)0+(\\d)", "$1$2");
			boolean valid = ip.matches("(\\d{1,3}\\.){3}\\d{1,3}") || ip.contains(":");
			if (valid && !ip.contains(":")) {
				for (String part : ip.split("\\.")) {
					valid &= Integer.parseInt(part) < 256;
				}
			}
			if (!valid) {
				r.put("Rc", "E");
			} else if (sys != null) {
				router(sys).ip = ip;
				r.put("Rc", "X");
			} else if (u.partnerOf.isEmpty()) {
				r.put("Rc", "");
			} else {
				state.routers.computeIfAbsent(partnerRouterName(u), x -> new Router()).ip = ip;
				r.put("Rc", "X");
			}
			break;
		case "E2ECheckSet":
			Router router = sys != null ? router(sys) : state.routers.get(partnerRouterName(u));
			if (router == null || router.ip.isEmpty()) {
				r.put("Result", "No SAProuter address is stored");
				break;
			}
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(router.ip, 3299), 3000);
				r.put("Result", "X");
			} catch (Exception e) {
				r.put("Result", "SAProuter " + router.ip + ":3299 does not answer: " + e.getMessage());
			}
			break;
		case "DownloadZipSet":
		case "DownloadZipCarSet":
			if (sys == null && u.partnerOf.isEmpty()) {
				break;
			}
			String name = sys != null ? routerName(sys) : partnerRouterName(u);
			Router rt = sys != null ? router(sys) : state.routers.computeIfAbsent(name, x -> new Router());
			String dn = "CN=" + name + ", OU=" + (sys != null ? sys.customer : u.customer) + ", OU=SAProuter, O=SAP, C=DE";
			r.put("Zip", routeTableZip(rt, sys != null ? List.of(sys) : partnerSystems(u, name), dn));
			r.put("Distinguishedname", dn);
			break;
		case "CertificateRequestSet":
			if (sys != null) {
				// The request only wraps the Base64 of the router name in the PEM markers; a real
				// certificate request under these markers holds a DER-encoded PKCS#10 structure.
				r.put("Certificaterequest", "-----BEGIN CERTIFICATE REQUEST-----\n" + Base64.getEncoder().encodeToString(routerName(sys).getBytes()) + "\n-----END CERTIFICATE REQUEST-----");
				r.put("Distinguishedname", "CN=" + routerName(sys) + ", OU=" + sys.customer + ", OU=SAProuter, O=SAP, C=DE");
				r.put("Psefile", "local.pse");
			}
			break;
		case "SystemDataHostIPSet":
			if (sys == null) {
				r.put("Rc", "E");
				break;
			}
			Map<String, String> hosts = state.hostIps.computeIfAbsent(norm(sys.sysnr), x -> new HashMap<>());
			if (k.getOrDefault("Ipaddress", "").isEmpty()) {
				hosts.remove(k.get("Hostname"));
			} else {
				hosts.put(k.get("Hostname"), k.get("Ipaddress"));
			}
			r.put("Rc", "X");
			break;
		case "ServiceUpdateSet":
			Service svc = service(k.getOrDefault("Service", ""));
			if (sys == null || svc == null) {
				r.put("Rc", "E");
				break;
			}
			Booking b = state.bookings.computeIfAbsent(norm(sys.sysnr), x -> new HashMap<>()).computeIfAbsent(svc.service, x -> new Booking());
			b.booked = "X".equals(k.get("Booked"));
			b.http = k.getOrDefault("Http", "");
			for (int i = 0; i < 4; i++) {
				int p = Integer.parseInt(k.getOrDefault("Port" + (i + 1), "0"));
				if (p != 0) {
					b.ports[i] = p;
				}
			}
			r.put("Rc", "X");
			r.put("Booked", b.booked ? "X" : "");
			break;
		case "ServiceOpenSet":
		case "ServiceOpenEUDPSet":
			Service open = service(k.getOrDefault("Service", ""));
			if (sys == null) {
				r.put("Rc", "");
			} else if (open == null) {
				r.put("Rc", "1");
			} else if (booking(sys.sysnr, open) == null || !booking(sys.sysnr, open).booked) {
				r.put("Rc", "2");
			} else {
				Window w = new Window();
				w.from = k.get("Vondatum");
				w.to = k.get("Bisdatum");
				w.user = k.getOrDefault("Serviceuser", "");
				w.pw = k.getOrDefault("Servicepw", "");
				w.routerPw = k.getOrDefault("Routerpw", "");
				w.eudp = k.getOrDefault("Eudp", "");
				state.windows.computeIfAbsent(norm(sys.sysnr), x -> new HashMap<>()).put(open.service, w);
				r.put("Rc", "X");
			}
			break;
		case "PhonecodeSet":
			String[] code = sys == null ? null : state.phoneCodes.get(norm(sys.sysnr));
			Calendar issued = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			issued.setTimeInMillis(code == null ? 0 : Long.parseLong(code[1]));
			r.put("Valid", issued);
			r.put("Code", code == null ? "" : code[0]);
			break;
		case "GtauSecAreaSet":
			Service gtau = service("B1GTAU");
			if (sys == null) {
				r.put("Rc", "");
			} else if (booking(sys.sysnr, gtau) == null || !booking(sys.sysnr, gtau).booked) {
				r.put("Rc", "2");
			} else {
				state.gtauSecure.put(norm(sys.sysnr), new String[] { k.get("Hostname"), k.get("Domainuser"), k.get("Secure") });
				r.put("Rc", "X");
			}
			break;
		default:
			break;
		}
		return r;
	}

	static void create(User u, String setName, Map<String, String> data) {
		if (setName.equals("LogupdateSet")) {
			state.logs.add(new String[] { u.user, data.get("Sysnr"), data.get("Tool"), data.get("Log") });
		} else if (setName.equals("CertSet")) {
			state.certs.add(new String[] { u.user, data.get("Sysnr"), data.get("Certificate"), data.get("UserDomain"), data.get("Psefile") });
		}
	}

	static List<SystemInfo> partnerSystems(User u, String router) {
		List<SystemInfo> list = new ArrayList<>();
		for (SystemInfo s : state.systems) {
			if (u.partnerOf.contains(s.customer) && router.equals(state.partnerRouters.get(s.customer))) {
				list.add(s);
			}
		}
		return list;
	}

	/**
	 * hex text of a zip with the route table (the support line with the router password, one P line a port of
	 * each open window) and the router's PSE, valid for a year, in the text form of the sapgenpse stand-in
	 */
	static String routeTableZip(Router router, List<SystemInfo> systems, String dn) throws Exception {
		StringBuilder tab = new StringBuilder("# saprouttab of " + router.name + "\n");
		tab.append("KT \"p:CN=sapserv2, OU=SAProuter, O=SAP, C=DE\" 194.39.131.34 * ").append(router.password).append("\n");
		String now = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		for (SystemInfo s : systems) {
			for (Map.Entry<String, Window> e : state.windows.getOrDefault(norm(s.sysnr), Map.of()).entrySet()) {
				Window w = e.getValue();
				String ip = state.hostIps.getOrDefault(norm(s.sysnr), Map.of()).getOrDefault(service(e.getKey()).host, "");
				Booking b = booking(s.sysnr, service(e.getKey()));
				if (w.from.compareTo(now) <= 0 && w.to.compareTo(now) > 0 && b != null) {
					for (int p : b.ports) {
						if (p != 0) {
							tab.append("P \"p:CN=sapserv2, OU=SAProuter, O=SAP, C=DE\" ").append(ip).append(' ').append(p).append('\n');
						}
					}
				}
			}
		}
		tab.append("D * * *\n");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("saprouttab"));
			zip.write(tab.toString().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry("local.pse"));
			Calendar until = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			until.add(Calendar.YEAR, 1);
			java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			zip.write(("Subject: " + dn + "\nIssuer: CN=SAProuter CA, O=SAP, C=DE\nNotAfter: " + utc.format(until.getTime()) + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		StringBuilder hex = new StringBuilder();
		for (byte x : bytes.toByteArray()) {
			hex.append(String.format("%02X", x));
		}
		return hex.toString();
	}

	/** the files UrlsSet names: archives in the format of the SAPCAR stand-in */
	static byte[] download(String name) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		String inner = name.replaceAll("(?i)\\.(sar|car)$", "").toLowerCase().contains("crypto") ? "sapcrypto.dll" : name.toLowerCase().contains("saprouter") ? "saprouter.exe" : name;
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(inner));
			zip.write(("stand-in file " + inner + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}
}
