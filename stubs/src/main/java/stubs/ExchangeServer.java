/*
 * A stand-in for the exchange server. For runs and tests on this machine only; not part of the
 * app jar.
 *
 * It speaks the SOAP 1.1 that the app's ExchangeClient and SoapOperation send: a POST to
 * /exchange whose body holds one element {urn:veltatra:exchange}op, with SOAPAction
 * "urn:veltatra:exchange#op", answered with opResponse in the same namespace (children
 * qualified too). The operations: login, logout, getSelf, getPosition, sendPosition, pollState,
 * getContacts, searchUsers, getContactRequests, acceptContact, rejectContact, removeContact,
 * requestContact, invite, sendMessage, getMessages, sendLocation, getLocations.
 *
 * The work is done in memory: users come from a file of "email,password,name" lines (# starts
 * a comment; the name is shown nowhere, the app uses the e-mail), sessions, contacts, requests,
 * positions, and messages and shared locations that are handed out once. A wrong e-mail or
 * password gives an empty sid; an unknown sid, an unknown user and a bad request give a SOAP
 * fault. Faults come with HTTP 200: MicroEmulator's HttpConnection cannot read the body of a
 * 500 reply, and the fault string is what the user sees. Empty lists are never errors.
 *
 * A contact's status as seen by the other: 1 contact with a session, 0 contact without one, -1
 * asked by me and not answered yet. Each session has two flags, contacts changed (set on the
 * login, logout, request, accept, reject and remove of someone concerned) and positions changed
 * (set when a contact sends a position), both cleared by pollState; messagesWaiting and
 * locationsWaiting hold while something is undelivered. getPosition of a contact with no known
 * position gives latitude 999 (invalid, so the app does not draw it); one's own is 0,0 then.
 *
 * Start:  java -cp <stubs classes> stubs.ExchangeServer [port [users file]]
 *         (default -Dexchange.port or 8080, -Dexchange.users or stubs/exchange-users.txt; binds
 *         127.0.0.1). One line per call goes to stdout. Tests: new ExchangeServer(0, users),
 *         start(), getPort(), stop().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ExchangeServer {

    static final String NS = "urn:veltatra:exchange";
    static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** A fault to send back: Client (the request is wrong) or Server. */
    static final class Fault extends Exception {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class User {
        final String email, password;
        final Set<String> contacts = new TreeSet<String>();
        final Set<String> requestsFrom = new TreeSet<String>();     // asked me, not answered
        final List<String[]> messages = new ArrayList<String[]>();  // timestamp, sender, text
        final List<String[]> locations = new ArrayList<String[]>(); // from, name, email, note, group, lat, lon
        String[] position;   // latitude, longitude, altitude, timestamp, satellites, type, text

        User(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    static final class Session {
        final User user;
        boolean contactsChanged, positionsChanged;

        Session(User user) {
            this.user = user;
        }
    }

    private final Map<String, User> users = new TreeMap<String, User>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public ExchangeServer(int port, String usersFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(usersFile), StandardCharsets.UTF_8)) {
            BufferedReader lines = new BufferedReader(in);
            for (String line; (line = lines.readLine()) != null; ) {
                String[] f = line.trim().split(",");
                if (f.length >= 2 && !line.trim().startsWith("#")) {
                    users.put(f[0].trim().toLowerCase(), new User(f[0].trim().toLowerCase(), f[1].trim()));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 50);
        server.createContext("/exchange", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("exchange.port", 8080);
        String users = args.length > 1 ? args[1] : System.getProperty("exchange.users", "stubs/exchange-users.txt");
        ExchangeServer s = new ExchangeServer(port, users);
        s.start();
        System.out.println("ExchangeServer listening on http://127.0.0.1:" + s.getPort() + "/exchange, "
                + s.users.size() + " users from " + users);
    }

    // HTTP and SOAP

    void serve(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(405, -1);
            ex.close();
            return;
        }
        String op = "?";
        StringBuilder reply = new StringBuilder();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            DocumentBuilder b = f.newDocumentBuilder();
            Element envelope;
            try {
                envelope = b.parse(ex.getRequestBody()).getDocumentElement();
            } catch (Exception e) {
                throw new Fault("Client", "Not XML: " + e.getMessage());
            }
            Element body = child(envelope, ENVELOPE, "Body");
            Element request = body == null || !ENVELOPE.equals(envelope.getNamespaceURI())
                    || !"Envelope".equals(envelope.getLocalName()) ? null : firstChild(body);
            if (request == null || !NS.equals(request.getNamespaceURI())) {
                throw new Fault("Client", "No request in a SOAP 1.1 envelope");
            }
            op = request.getLocalName();
            String action = ex.getRequestHeaders().getFirst("SOAPAction");
            if (!('"' + NS + '#' + op + '"').equals(action)) {
                throw new Fault("Client", "SOAPAction " + action + " does not match " + op);
            }
            synchronized (this) {
                call(op, request, reply);
            }
            reply.insert(0, "<" + op + "Response xmlns=\"" + NS + "\">").append("</" + op + "Response>");
        } catch (Fault e) {
            reply.setLength(0);
            reply.append("<soap:Fault><faultcode>soap:").append(e.code).append("</faultcode><faultstring>");
            text(reply, e.getMessage());
            reply.append("</faultstring></soap:Fault>");
            op += " -> fault " + e.getMessage();
        } catch (Exception e) {
            reply.setLength(0);
            reply.append("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>");
            text(reply, e.toString());
            reply.append("</faultstring></soap:Fault>");
            op += " -> fault " + e;
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENVELOPE
                + "\" xmlns:xsi=\"" + XSI + "\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
        System.out.println(op);
    }

    static Element child(Element e, String ns, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI())) {
                return (Element) n;
            }
        }
        return null;
    }

    static Element firstChild(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The text of child name, null when it is absent or xsi:nil. */
    static String get(Element e, String name) {
        Element c = child(e, NS, name);
        return c == null || "true".equals(c.getAttributeNS(XSI, "nil")) ? null : c.getTextContent();
    }

    static String need(Element e, String name) throws Fault {
        String s = get(e, name);
        if (s == null) {
            throw new Fault("Client", "Missing " + name);
        }
        return s;
    }

    /** The number in child name, checked: whole for xsd:long and xsd:int, else xsd:double. */
    static String number(Element e, String name, boolean whole) throws Fault {
        String s = need(e, name).trim();
        try {
            if (whole) {
                Long.parseLong(s);
            } else if (!s.equals("INF") && !s.equals("-INF")) {
                Double.parseDouble(s);
            }
        } catch (NumberFormatException x) {
            throw new Fault("Client", "Not a number: " + name);
        }
        return s;
    }

    static void text(StringBuilder out, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '\r') {
                out.append("&#13;");
            } else if (c >= ' ' || c == '\n' || c == '\t') {
                out.append(c);
            }
        }
    }

    /** Appends <name>value</name>, or a nil element for null. */
    static void put(StringBuilder out, String name, Object value) {
        if (value == null) {
            out.append('<').append(name).append(" xsi:nil=\"true\"/>");
        } else {
            out.append('<').append(name).append('>');
            text(out, value.toString());
            out.append("</").append(name).append('>');
        }
    }

    // The exchange

    private User session(Element request, boolean remove) throws Fault {
        String sid = get(request, "sid");
        Session s = sid == null ? null : remove ? sessions.remove(sid) : sessions.get(sid);
        if (s == null) {
            throw new Fault("Client", "Not logged in (unknown session)");
        }
        return s.user;
    }

    private User user(String email) throws Fault {
        User u = email == null ? null : users.get(email.trim().toLowerCase());
        if (u == null) {
            throw new Fault("Client", "No such user: " + email);
        }
        return u;
    }

    private boolean online(User u) {
        for (Session s : sessions.values()) {
            if (s.user == u) {
                return true;
            }
        }
        return false;
    }

    /** Marks contacts changed for every session of the given users. */
    private void changed(User... who) {
        for (Session s : sessions.values()) {
            for (User u : who) {
                if (s.user == u) {
                    s.contactsChanged = true;
                }
            }
        }
    }

    private void changedForContacts(User u) {
        for (String c : u.contacts) {
            changed(users.get(c));
        }
    }

    private void contact(StringBuilder out, User u, int status) {
        out.append("<contact>");
        put(out, "name", u.email);
        put(out, "address", u.email);
        put(out, "status", status);
        out.append("</contact>");
    }

    private void call(String op, Element r, StringBuilder out) throws Fault {
        if (op.equals("login")) {
            String email = get(r, "email");
            User u = email == null ? null : users.get(email.trim().toLowerCase());
            if (u == null || !u.password.equals(get(r, "password"))) {
                put(out, "sid", "");
                return;
            }
            byte[] b = new byte[12];
            random.nextBytes(b);
            StringBuilder sid = new StringBuilder();
            for (byte x : b) {
                sid.append(Integer.toHexString((x & 0xFF) | 0x100).substring(1));
            }
            boolean wasOnline = online(u);
            sessions.put(sid.toString(), new Session(u));
            if (!wasOnline) {
                changedForContacts(u);
            }
            put(out, "sid", sid);
            return;
        }
        if (op.equals("logout")) {
            User u = session(r, true);
            if (!online(u)) {
                changedForContacts(u);
            }
            return;
        }
        User me = session(r, false);
        if (op.equals("getSelf")) {
            contact(out, me, 1);
        } else if (op.equals("getPosition")) {
            User u = user(need(r, "name"));
            String[] p = u.position;
            if (p == null) {
                double lat = u == me ? 0 : 999;
                p = new String[] {String.valueOf(lat), "0.0", "0.0", "0", "0", "0", null};
            } else if (u != me && !me.contacts.contains(u.email)) {
                p = new String[] {"999.0", "0.0", "0.0", "0", "0", "0", null};
            }
            String[] names = {"latitude", "longitude", "altitude", "timestamp", "satellites", "type", "text"};
            out.append("<position>");
            for (int i = 0; i < names.length; i++) {
                put(out, names[i], p[i]);
            }
            out.append("</position>");
        } else if (op.equals("sendPosition")) {
            Element p = child(r, NS, "position");
            if (p == null) {
                throw new Fault("Client", "Missing position");
            }
            me.position = new String[] {number(p, "latitude", false), number(p, "longitude", false),
                    number(p, "altitude", false), number(p, "timestamp", true), number(p, "satellites", true),
                    number(p, "type", true), get(p, "text")};
            for (Session s : sessions.values()) {
                if (me.contacts.contains(s.user.email)) {
                    s.positionsChanged = true;
                }
            }
        } else if (op.equals("pollState")) {
            Session s = sessions.get(get(r, "sid"));
            put(out, "contactsChanged", s.contactsChanged);
            put(out, "positionsChanged", s.positionsChanged);
            put(out, "messagesWaiting", !me.messages.isEmpty());
            put(out, "locationsWaiting", !me.locations.isEmpty());
            s.contactsChanged = false;
            s.positionsChanged = false;
        } else if (op.equals("getContacts")) {
            for (String c : me.contacts) {
                User u = users.get(c);
                contact(out, u, online(u) ? 1 : 0);
            }
            for (User u : users.values()) {
                if (u.requestsFrom.contains(me.email)) {
                    contact(out, u, -1);
                }
            }
        } else if (op.equals("searchUsers")) {
            String query = need(r, "query").trim().toLowerCase();
            User u = users.get(query);
            if (u != null) {
                contact(out, u, me.contacts.contains(u.email) ? (online(u) ? 1 : 0)
                        : u.requestsFrom.contains(me.email) ? -1 : 0);
            }
        } else if (op.equals("getContactRequests")) {
            for (String from : me.requestsFrom) {
                contact(out, users.get(from), -1);
            }
        } else if (op.equals("requestContact")) {
            User u = user(need(r, "email"));
            if (u == me) {
                throw new Fault("Client", "You cannot add yourself as a contact");
            }
            if (me.requestsFrom.contains(u.email)) {       // they asked first: that makes contacts
                link(me, u);
            } else if (!me.contacts.contains(u.email) && u.requestsFrom.add(me.email)) {
                changed(me, u);
            }
        } else if (op.equals("acceptContact")) {
            User u = user(need(r, "email"));
            if (me.requestsFrom.contains(u.email)) {
                link(me, u);
            }
        } else if (op.equals("rejectContact")) {
            User u = user(need(r, "email"));
            if (me.requestsFrom.remove(u.email)) {
                changed(me, u);
            }
        } else if (op.equals("removeContact")) {
            User u = user(need(r, "email"));
            boolean any = me.contacts.remove(u.email) | u.contacts.remove(me.email)
                    | me.requestsFrom.remove(u.email) | u.requestsFrom.remove(me.email);
            if (any) {
                changed(me, u);
            }
        } else if (op.equals("invite")) {
            System.out.println("invite to " + need(r, "to") + ": " + get(r, "subject"));
        } else if (op.equals("sendMessage")) {
            User u = user(need(r, "to"));
            String body = get(r, "body");
            u.messages.add(new String[] {number(r, "timestamp", true), me.email,
                    body == null ? "" : body});
        } else if (op.equals("getMessages")) {
            for (String[] m : me.messages) {
                out.append("<message>");
                put(out, "timestamp", m[0]);
                put(out, "sender", m[1]);
                put(out, "text", m[2]);
                out.append("</message>");
            }
            me.messages.clear();
        } else if (op.equals("sendLocation")) {
            User u = user(need(r, "to"));
            Element l = child(r, NS, "location");
            if (l == null) {
                throw new Fault("Client", "Missing location");
            }
            u.locations.add(new String[] {me.email, get(l, "name"), get(l, "email"), get(l, "note"),
                    get(l, "group"), number(l, "latitude", false), number(l, "longitude", false)});
        } else if (op.equals("getLocations")) {
            String[] names = {"from", "name", "email", "note", "group", "latitude", "longitude"};
            for (String[] l : me.locations) {
                out.append("<location>");
                for (int i = 0; i < names.length; i++) {
                    put(out, names[i], l[i]);
                }
                out.append("</location>");
            }
            me.locations.clear();
        } else {
            throw new Fault("Client", "Unknown operation " + op);
        }
    }

    /** Makes a and b contacts and drops the requests between them. */
    private void link(User a, User b) {
        a.requestsFrom.remove(b.email);
        b.requestsFrom.remove(a.email);
        a.contacts.add(b.email);
        b.contacts.add(a.email);
        changed(a, b);
    }
}
