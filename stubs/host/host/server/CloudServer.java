// Stands in for the cloud backup server the app talks to (ServerURL): the SOAP 1.1 service
// Services/NewServicesGCloud.asmx and the plain HTTP pages (thumbnails, device pictures, expiry
// download links, the web gallery), served by the JDK's com.sun.net.httpserver on 127.0.0.1 from a
// folder of stored accounts, devices and files. Database links are served over TLS on a second port
// with a self-signed certificate that trustInThisJvm() makes this JVM trust.
package host.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CloudServer {

    public static final String HOST = "127.0.0.1";
    /** Where the upload database of each device is kept, as listed under path "100". */
    public static final String DEVICE_DATABASE_PATH = "100/upload_version5.db";

    static final int OK = 0;
    static final int NOT_AUTHORISED = 1007;
    static final int NO_ACCOUNT = 1014;
    static final int NO_DEVICE = 1015;
    static final int NOT_FOUND = 1036;

    private static final String NS = "Genie9";
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final long LINK_LIFETIME_MS = 24L * 60 * 60 * 1000;
    private static final String KEYSTORE_PROPERTY = "cloud.server.keystore";
    private static final char[] KEYSTORE_PASSWORD = "cloudserver".toCharArray();

    private final File storeDir;
    private final int port;
    private final int tlsPort;
    private final Map<String, Link> links = new ConcurrentHashMap<String, Link>();
    private final Map<String, String> webTokens = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    private static class Link {
        final File file;
        final long expiresAt;

        Link(File file, long expiresAt) {
            this.file = file;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * The ports come from the system properties cloud.server.port (default 18080, the port of
     * the app's ServerURL) and cloud.server.tlsPort (default 18443).
     */
    public CloudServer(File storeDir) {
        this.storeDir = storeDir;
        this.port = Integer.getInteger("cloud.server.port", 18080);
        this.tlsPort = Integer.getInteger("cloud.server.tlsPort", 18443);
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    public int getPort() {
        return port;
    }

    public int getTlsPort() {
        return tlsPort;
    }

    public File getStoreDir() {
        return storeDir;
    }

    /** http://127.0.0.1:port/ , what the app's ServerURL must be. */
    public String getBaseUrl() {
        return "http://" + HOST + ":" + port + "/";
    }

    public synchronized void start() throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        https = HttpsServer.create(new InetSocketAddress(HOST, tlsPort), 0);
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore(), KEYSTORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (Exception e) {
            throw new IOException("TLS setup failed", e);
        }
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/Services/NewServicesGCloud.asmx", guard(this::handleSoap));
            server.createContext("/Services/NewServicePage.ashx", guard(this::handleThumbnail));
            server.createContext("/Images/Devices/", guard(this::handleDevicePicture));
            server.createContext("/Account/Mobile/Login", guard(this::handleWebGallery));
            server.createContext("/Files/", guard(this::handleDownload));
            server.setExecutor(executor);
            server.start();
        }
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            executor.shutdownNow();
            http = null;
            https = null;
        }
    }

    /**
     * Makes HttpsURLConnection in this JVM trust the server's certificate (the host's part, like a
     * test CA installed on a phone).
     */
    public static synchronized void trustInThisJvm() {
        try {
            KeyStore keys = keyStore();
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("cloud", keys.getCertificate("cloud"));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot trust the cloud server certificate", e);
        }
    }

    /**
     * The self-signed key pair for 127.0.0.1, made once per JVM with keytool; its file is kept in a
     * system property so every class loader of the JVM uses the same certificate.
     */
    private static synchronized KeyStore keyStore() throws Exception {
        String path = System.getProperty(KEYSTORE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            File dir = Files.createTempDirectory("cloud-tls").toFile();
            File file = new File(dir, "cloud.p12");
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "cloud", "-keyalg", "RSA",
                    "-keysize", "2048", "-ext", "san=ip:127.0.0.1", "-dname", "CN=127.0.0.1",
                    "-keystore", file.getPath(), "-storetype", "PKCS12",
                    "-storepass", new String(KEYSTORE_PASSWORD), "-keypass", new String(KEYSTORE_PASSWORD),
                    "-validity", "3650")
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0 || !file.isFile()) {
                throw new IOException("keytool failed: " + output);
            }
            path = file.getPath();
            System.setProperty(KEYSTORE_PROPERTY, path);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, KEYSTORE_PASSWORD);
        }
        return store;
    }

    // ---------------------------------------------------------------------------------------
    // The store: accounts/<guid>/account.properties, accounts/<guid>/devices/<id>/device.properties,
    // accounts/<guid>/devices/<id>/files/<remote path>
    // ---------------------------------------------------------------------------------------

    public void addAccount(String guid, String password, String userName) throws IOException {
        Properties account = new Properties();
        account.setProperty("password", password);
        account.setProperty("userName", userName);
        writeProperties(new File(accountDir(guid), "account.properties"), account);
    }

    public void addDevice(String guid, String deviceId, String name, String model) throws IOException {
        if (readAccount(guid) == null) {
            throw new IllegalArgumentException("No account " + guid);
        }
        Properties device = new Properties();
        device.setProperty("deviceID", deviceId);
        device.setProperty("name", name);
        device.setProperty("model", model);
        device.setProperty("created", String.valueOf(System.currentTimeMillis()));
        Properties existing = readDevice(guid, deviceId);
        device.setProperty("order", existing != null ? existing.getProperty("order") : String.valueOf(listDevices(guid).size()));
        writeProperties(new File(deviceDir(guid, deviceId), "device.properties"), device);
        new File(deviceDir(guid, deviceId), "files").mkdirs();
    }

    /**
     * Stores a copy of source as the device's file at remotePath (e.g. "/1/50/dcim/camera/a.jpg";
     * a leading "/" is ignored) with the given modification time.
     */
    public File putFile(String guid, String deviceId, String remotePath, File source, long lastModifiedMs) throws IOException {
        File target = storedFile(guid, deviceId, remotePath);
        if (target == null) {
            throw new IllegalArgumentException("No device " + deviceId + " in account " + guid);
        }
        target.getParentFile().mkdirs();
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        target.setLastModified(lastModifiedMs);
        return target;
    }

    /** The device's upload_version5.db on the server (listed under path "100"). */
    public File getDeviceDatabase(String guid, String deviceId) {
        return storedFile(guid, deviceId, DEVICE_DATABASE_PATH);
    }

    Properties readAccount(String guid) {
        return guid == null || guid.isEmpty() ? null : readProperties(new File(accountDir(guid), "account.properties"));
    }

    Properties readDevice(String guid, String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return null;
        }
        return readProperties(new File(deviceDir(guid, deviceId), "device.properties"));
    }

    /** The account's devices, in the order they were added. */
    List<Properties> listDevices(String guid) {
        List<Properties> devices = new ArrayList<Properties>();
        File[] dirs = new File(accountDir(guid), "devices").listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                Properties device = readProperties(new File(dir, "device.properties"));
                if (device != null) {
                    devices.add(device);
                }
            }
        }
        devices.sort((a, b) -> Integer.compare(Integer.parseInt(a.getProperty("order")), Integer.parseInt(b.getProperty("order"))));
        return devices;
    }

    private File accountDir(String guid) {
        return new File(new File(storeDir, "accounts"), guid);
    }

    private File deviceDir(String guid, String deviceId) {
        return new File(new File(accountDir(guid), "devices"), deviceId);
    }

    /** null when the device is unknown or the path leaves the device's folder. */
    private File storedFile(String guid, String deviceId, String remotePath) {
        if (readDevice(guid, deviceId) == null) {
            return null;
        }
        File files = new File(deviceDir(guid, deviceId), "files");
        String path = remotePath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        File file = path.isEmpty() || path.equals("*") ? files : new File(files, path);
        try {
            if (!file.getCanonicalPath().startsWith(files.getCanonicalPath())) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    private static String relativePath(File root, File file) {
        return root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    private static Properties readProperties(File file) {
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        return properties;
    }

    private static void writeProperties(File file, Properties properties) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Credentials
    // ---------------------------------------------------------------------------------------

    /**
     * What GSUtilities.sGetUserPassword sends: Base64(HMAC-SHA1(key = Base64(SHA-256(password)),
     * guid + "\n" + timeStamp)).
     */
    static String passwordHash(String guid, String password, String timeStamp) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            String key = Base64.getEncoder().encodeToString(sha);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "HmacSHA1"));
            byte[] hmac = mac.doFinal((guid + "\n" + timeStamp).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hmac);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** OK, NO_ACCOUNT or NOT_AUTHORISED. */
    private int checkCredentials(String guid, String password, String timeStamp) {
        Properties account = readAccount(guid);
        if (account == null) {
            return NO_ACCOUNT;
        }
        if (password == null || timeStamp == null
                || !password.equals(passwordHash(guid, account.getProperty("password"), timeStamp))) {
            return NOT_AUTHORISED;
        }
        return OK;
    }

    // ---------------------------------------------------------------------------------------
    // SOAP
    // ---------------------------------------------------------------------------------------

    private void handleSoap(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            sendText(exchange, 405, "text/plain", "POST only");
            return;
        }
        String method;
        Map<String, Object> params = new HashMap<String, Object>();
        try (InputStream in = exchange.getRequestBody()) {
            method = readSoapRequest(in, params);
        } catch (Exception e) {
            sendFault(exchange, "soap:Client", "Malformed request: " + e.getMessage());
            return;
        }
        List<Object[]> result;
        switch (method) {
            case "GetFilesList":
                result = getFilesList(params);
                break;
            case "GenerateExpiryDownloadLinksDB":
                result = generateExpiryDownloadLinksDB(params);
                break;
            case "GenerateExpiryDownloadLinks":
                result = generateExpiryDownloadLinks(params);
                break;
            case "DeleteFile":
                result = deleteFile(params);
                break;
            case "GenerateOpenAuthorizationToken":
                result = generateOpenAuthorizationToken(params);
                break;
            default:
                sendFault(exchange, "soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: Genie9/" + method + ".");
                return;
        }
        sendSoapResult(exchange, method, result);
    }

    /**
     * Reads the Body's method element into params by local name: a leaf as its text (null for
     * xsi:nil), a nested element as the list of its items' texts. Returns the method name.
     */
    private static String readSoapRequest(InputStream in, Map<String, Object> params) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        String method = null;
        int depth = 0;
        String param = null;
        List<String> items = null;
        StringBuilder text = new StringBuilder();
        boolean nil = false;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                depth++;
                if (depth == 3) {
                    method = parser.getName();
                } else if (depth == 4) {
                    param = parser.getName();
                    items = null;
                    text.setLength(0);
                    nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
                } else if (depth == 5) {
                    if (items == null) {
                        items = new ArrayList<String>();
                    }
                    text.setLength(0);
                }
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                if (depth == 5) {
                    items.add(text.toString());
                    text.setLength(0);
                } else if (depth == 4) {
                    params.put(param, nil ? null : items != null ? items : text.toString());
                }
                depth--;
            }
        }
        if (method == null) {
            throw new IOException("no method element");
        }
        return method;
    }

    private static String param(Map<String, Object> params, String name) {
        Object value = params.get(name);
        return value instanceof String ? (String) value : null;
    }

    @SuppressWarnings("unchecked")
    private static List<String> paramList(Map<String, Object> params, String name) {
        Object value = params.get(name);
        return value instanceof List ? (List<String>) value : new ArrayList<String>();
    }

    private int checkCredentials(Map<String, Object> params) {
        return checkCredentials(param(params, "guid"), param(params, "password"), param(params, "timeStamp"));
    }

    private static List<Object[]> code(int code) {
        List<Object[]> result = new ArrayList<Object[]>();
        result.add(new Object[]{"ErrorCode", String.valueOf(code)});
        return result;
    }

    private static String decodeBase64(String value) {
        return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
    }

    /**
     * [0] code, [1] the listing as XML text: URL, Prefix, NextMarker, then one Item per entry. A
     * level listing gives the folder's children; otherwise every file under the folder, with its
     * full Path.
     */
    private List<Object[]> getFilesList(Map<String, Object> params) {
        int code = checkCredentials(params);
        if (code != OK) {
            return code(code);
        }
        String guid = param(params, "guid");
        String deviceId = param(params, "deviceID");
        if (readDevice(guid, deviceId) == null) {
            return code(NO_DEVICE);
        }
        String filePath = param(params, "filePath");
        File root = storedFile(guid, deviceId, "");
        File dir = filePath == null ? null : storedFile(guid, deviceId, filePath);
        if (dir == null || !dir.isDirectory()) {
            return code(NOT_FOUND);
        }
        List<File> entries = new ArrayList<File>();
        if ("true".equals(param(params, "isLevelList"))) {
            File[] children = dir.listFiles();
            if (children != null) {
                entries.addAll(List.of(children));
            }
        } else {
            collectFiles(dir, entries);
        }
        entries.sort((a, b) -> a.getPath().compareTo(b.getPath()));

        StringBuilder xml = new StringBuilder("<Listing>");
        xml.append("<URL>").append(escape(getBaseUrl() + "Services/NewServicePage.ashx")).append("</URL>");
        xml.append("<Prefix></Prefix><NextMarker></NextMarker>");
        for (File entry : entries) {
            xml.append("<Item Name=\"").append(escape(entry.getName()))
                    .append("\" Path=\"").append(escape(relativePath(root, entry)))
                    .append("\" IsFolder=\"").append(entry.isDirectory() ? "1" : "0")
                    .append("\" ModificationDate=\"").append(entry.lastModified())
                    .append("\" Size=\"").append(entry.isDirectory() ? 0 : entry.length())
                    .append("\" />");
        }
        xml.append("</Listing>");

        List<Object[]> result = code(OK);
        result.add(new Object[]{"Result", xml.toString()});
        return result;
    }

    private static void collectFiles(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    collectFiles(child, out);
                } else {
                    out.add(child);
                }
            }
        }
    }

    /**
     * A database link for the device in deviceID: [0] code, [1] the links ([0] is the one). The
     * link is given as http:// on the TLS port, as the client switches database links to https://.
     */
    private List<Object[]> generateExpiryDownloadLinksDB(Map<String, Object> params) {
        int code = checkCredentials(params);
        if (code != OK) {
            return code(code);
        }
        String guid = param(params, "guid");
        String deviceId = param(params, "deviceID");
        if (readDevice(guid, deviceId) == null) {
            return code(NO_DEVICE);
        }
        String key = param(params, "key");
        File file = key == null ? null : storedFile(guid, deviceId, decodeBase64(key));
        if (file == null || !file.isFile()) {
            return code(NOT_FOUND);
        }
        List<Object[]> result = code(OK);
        List<String> urls = new ArrayList<String>();
        urls.add(newLink(file, tlsPort));
        result.add(new Object[]{"Links", urls});
        return result;
    }

    /**
     * Links for keys ("deviceId|Base64(path)", an empty device id meaning authDeviceID), in the
     * order asked: [0] code (NOT_FOUND when any file is missing), [1] the links.
     */
    private List<Object[]> generateExpiryDownloadLinks(Map<String, Object> params) {
        int code = checkCredentials(params);
        if (code != OK) {
            return code(code);
        }
        String guid = param(params, "guid");
        String authDeviceId = param(params, "authDeviceID");
        List<String> urls = new ArrayList<String>();
        for (String key : paramList(params, "keys")) {
            File file = fileOfKey(guid, authDeviceId, key);
            if (file == null || !file.isFile()) {
                return code(NOT_FOUND);
            }
            urls.add(newLink(file, port));
        }
        List<Object[]> result = code(OK);
        result.add(new Object[]{"Links", urls});
        return result;
    }

    private File fileOfKey(String guid, String authDeviceId, String key) {
        int bar = key.indexOf('|');
        String deviceId = bar < 0 ? "" : key.substring(0, bar);
        String path = decodeBase64(key.substring(bar + 1));
        return storedFile(guid, deviceId.isEmpty() ? authDeviceId : deviceId, path);
    }

    private String newLink(File file, int linkPort) {
        String id = randomHex(16);
        links.put(id, new Link(file, System.currentTimeMillis() + LINK_LIFETIME_MS));
        String name = URLEncoder.encode(file.getName(), StandardCharsets.UTF_8).replace("+", "%20");
        return "http://" + HOST + ":" + linkPort + "/Files/" + id + "/" + name;
    }

    /**
     * Deletes each filePath entry ("deviceId|Base64(path)"; without a device id, authDeviceID's
     * file). [0] 0, [1] deleted count, [2] XML text with one File code per entry (0 deleted,
     * NOT_FOUND missing), [3] the account's used bytes, [4] the account's file count, [5] the
     * authorising device's used bytes, [6] its file count.
     */
    private List<Object[]> deleteFile(Map<String, Object> params) throws IOException {
        int code = checkCredentials(params);
        if (code != OK) {
            return code(code);
        }
        String guid = param(params, "guid");
        String authDeviceId = param(params, "authDeviceID");
        List<String> paths = paramList(params, "filePath");
        List<String> folders = paramList(params, "isFolder");
        int deleted = 0;
        StringBuilder xml = new StringBuilder("<Files>");
        for (int i = 0; i < paths.size(); i++) {
            File file = fileOfKey(guid, authDeviceId, paths.get(i));
            boolean isFolder = i < folders.size() && folders.get(i).equalsIgnoreCase("true");
            int fileCode = NOT_FOUND;
            if (file != null && (isFolder ? file.isDirectory() : file.isFile())) {
                deleteRecursively(file);
                deleted++;
                fileCode = OK;
            }
            xml.append("<File>").append(fileCode).append("</File>");
        }
        xml.append("</Files>");

        long accountBytes = 0;
        int accountCount = 0;
        for (Properties device : listDevices(guid)) {
            long[] usage = usage(guid, device.getProperty("deviceID"));
            accountBytes += usage[0];
            accountCount += (int) usage[1];
        }
        long[] deviceUsage = readDevice(guid, authDeviceId) == null ? new long[2] : usage(guid, authDeviceId);

        List<Object[]> result = code(OK);
        result.add(new Object[]{"DeletedCount", String.valueOf(deleted)});
        result.add(new Object[]{"Response", xml.toString()});
        result.add(new Object[]{"UserUsedSpace", String.valueOf(accountBytes)});
        result.add(new Object[]{"UserFilesCount", String.valueOf(accountCount)});
        result.add(new Object[]{"DeviceUsedSpace", String.valueOf(deviceUsage[0])});
        result.add(new Object[]{"DeviceFilesCount", String.valueOf(deviceUsage[1])});
        return result;
    }

    /** Bytes and count of the device's backed-up files (its database folder "100" left out). */
    private long[] usage(String guid, String deviceId) {
        File root = storedFile(guid, deviceId, "");
        List<File> files = new ArrayList<File>();
        collectFiles(root, files);
        long[] usage = new long[2];
        for (File file : files) {
            if (!relativePath(root, file).startsWith("100/")) {
                usage[0] += file.length();
                usage[1]++;
            }
        }
        return usage;
    }

    private static void deleteRecursively(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        Files.delete(file.toPath());
    }

    /** [0] code, [1] the token's expiry (ms), [2] a token for Account/Mobile/Login?oauth=. */
    private List<Object[]> generateOpenAuthorizationToken(Map<String, Object> params) {
        int code = checkCredentials(params);
        if (code != OK) {
            return code(code);
        }
        String token = randomHex(20);
        webTokens.put(token, param(params, "guid"));
        List<Object[]> result = code(OK);
        result.add(new Object[]{"ExpiryDate", String.valueOf(System.currentTimeMillis() + LINK_LIFETIME_MS)});
        result.add(new Object[]{"Token", token});
        return result;
    }

    /**
     * Body: <XResponse xmlns="Genie9"><XResult>(one element per result entry: text, or a list as
     * string items)</XResult></XResponse>.
     */
    private void sendSoapResult(HttpExchange exchange, String method, List<Object[]> result) throws IOException {
        StringBuilder body = new StringBuilder();
        body.append("<").append(method).append("Response xmlns=\"").append(NS).append("\">");
        body.append("<").append(method).append("Result>");
        for (Object[] entry : result) {
            body.append("<").append(entry[0]).append(">");
            if (entry[1] instanceof List) {
                for (Object item : (List<?>) entry[1]) {
                    body.append("<string>").append(escape(String.valueOf(item))).append("</string>");
                }
            } else {
                body.append(escape(String.valueOf(entry[1])));
            }
            body.append("</").append(entry[0]).append(">");
        }
        body.append("</").append(method).append("Result>");
        body.append("</").append(method).append("Response>");
        sendEnvelope(exchange, 200, body.toString());
    }

    private void sendFault(HttpExchange exchange, String faultCode, String faultString) throws IOException {
        sendEnvelope(exchange, 500, "<soap:Fault><faultcode>" + escape(faultCode) + "</faultcode><faultstring>"
                + escape(faultString) + "</faultstring></soap:Fault>");
    }

    private void sendEnvelope(HttpExchange exchange, int status, String body) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\" xmlns:xsi=\"" + XSI
                + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
        sendText(exchange, status, "text/xml; charset=utf-8", xml);
    }

    // ---------------------------------------------------------------------------------------
    // Plain HTTP
    // ---------------------------------------------------------------------------------------

    /**
     * Services/NewServicePage.ashx?path=Base64("0/zz/b/t" + path + "*M" + date + "*S" + size)
     * &type=s|l&DeviceID=..: the stored image scaled to a small (200px) or large (1024px) JPEG, for
     * requests carrying the user's Guid, Password and TimeStamp headers.
     */
    private void handleThumbnail(HttpExchange exchange) throws IOException {
        String guid = exchange.getRequestHeaders().getFirst("Guid");
        if (checkCredentials(guid, exchange.getRequestHeaders().getFirst("Password"),
                exchange.getRequestHeaders().getFirst("TimeStamp")) != OK) {
            sendText(exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String encoded = query.get("path");
        String decoded = encoded == null ? "" : decodeBase64(encoded);
        if (!decoded.startsWith("0/zz/b/t")) {
            sendText(exchange, 400, "text/plain", "Bad path");
            return;
        }
        String path = decoded.substring("0/zz/b/t".length());
        int mark = path.lastIndexOf("*M");
        if (mark >= 0) {
            path = path.substring(0, mark);
        }
        String deviceId = query.get("DeviceID");
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = exchange.getRequestHeaders().getFirst("DeviceID");
        }
        File file = null;
        if (deviceId != null && !deviceId.isEmpty()) {
            file = storedFile(guid, deviceId, path);
        } else {
            for (Properties device : listDevices(guid)) {
                File candidate = storedFile(guid, device.getProperty("deviceID"), path);
                if (candidate != null && candidate.isFile()) {
                    file = candidate;
                    break;
                }
            }
        }
        if (file == null || !file.isFile()) {
            sendText(exchange, 404, "text/plain", "Not Found");
            return;
        }
        BufferedImage image = ImageIO.read(file);
        if (image == null) {
            sendText(exchange, 415, "text/plain", "Not an image");
            return;
        }
        int max = "l".equals(query.get("type")) ? 1024 : 200;
        double scale = Math.min(1.0, (double) max / Math.max(image.getWidth(), image.getHeight()));
        int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        sendBytes(exchange, 200, "image/jpeg", jpeg(thumb));
    }

    /** Images/Devices/<W>X<H>/<MODEL>.jpg: a plain picture of that size. */
    private void handleDevicePicture(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/Images/Devices/".length()).split("/");
        String[] size = parts.length == 2 && parts[1].toLowerCase().endsWith(".jpg") ? parts[0].toUpperCase().split("X") : new String[0];
        int width;
        int height;
        try {
            width = Integer.parseInt(size[0]);
            height = Integer.parseInt(size[1]);
        } catch (RuntimeException e) {
            sendText(exchange, 404, "text/plain", "Not Found");
            return;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x607D8B));
        g.fillRect(0, 0, width, height);
        g.dispose();
        sendBytes(exchange, 200, "image/jpeg", jpeg(image));
    }

    /** Account/Mobile/Login?oauth=<token>: the web gallery's page for a token the service issued. */
    private void handleWebGallery(HttpExchange exchange) throws IOException {
        String token = parseQuery(exchange.getRequestURI().getRawQuery()).get("oauth");
        String guid = token == null ? null : webTokens.get(token);
        Properties account = guid == null ? null : readAccount(guid);
        if (account == null) {
            sendText(exchange, 401, "text/html; charset=utf-8",
                    "<html><head><title>Sign in</title></head><body><p>Please sign in.</p></body></html>");
            return;
        }
        StringBuilder html = new StringBuilder("<html><head><title>Gallery</title></head><body>");
        html.append("<h1>").append(escape(account.getProperty("userName"))).append("</h1><ul>");
        for (Properties device : listDevices(guid)) {
            long[] usage = usage(guid, device.getProperty("deviceID"));
            html.append("<li>").append(escape(device.getProperty("name"))).append(": ")
                    .append(usage[1]).append(" files</li>");
        }
        html.append("</ul></body></html>");
        sendText(exchange, 200, "text/html; charset=utf-8", html.toString());
    }

    /** Files/<id>/<name>: the bytes behind an expiry link, with their Content-Length. */
    private void handleDownload(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Link link = parts.length >= 3 ? links.get(parts[2]) : null;
        if (link == null || link.expiresAt < System.currentTimeMillis() || !link.file.isFile()) {
            sendText(exchange, 404, "text/plain", "Not Found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, link.file.length() == 0 ? -1 : link.file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(link.file.toPath(), out);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    /** Answers 500 when a handler fails, and always closes the exchange. */
    private static HttpHandler guard(Handler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                try {
                    sendText(exchange, 500, "text/plain", String.valueOf(e));
                } catch (Exception ignored) {
                }
            } finally {
                exchange.close();
            }
        };
    }

    /** Query parameters; '+' is kept as it is (the thumbnail path is raw Base64). */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name.replace("+", "%2B"), StandardCharsets.UTF_8),
                        URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static byte[] jpeg(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void sendText(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        sendBytes(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // 0 would mean a chunked body; -1 is an empty one.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
