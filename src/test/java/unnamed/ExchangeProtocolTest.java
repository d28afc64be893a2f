/*
 * Checks the SOAP layer under the app: XmlParser on well-formed and malformed documents, a
 * hand-built Operation that receives a server fault, and ExchangeClient calls that round-trip
 * contacts, positions, messages and locations through a local ExchangeServer. The server is
 * started once for the whole class, so all tests share its users and sessions.
 * roundTripsNestedElementsArraysAndText logs alice and bob out at its end, and loginErrorPaths
 * only tries failing logins.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ExchangeServer;

/** The SOAP stack (SoapOperation, XmlParser, ExchangeClient) against the stand-in. */
public class ExchangeProtocolTest {

    /**
     * Shared by every test in the class.
     */
    private static ExchangeServer server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ExchangeServer(0, "stubs/exchange-users.txt");
        server.start();
        url = "http://127.0.0.1:" + server.getPort() + "/exchange";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Records what the parser reports as [uri|local attr=value]text[/local]. */
    static class Recorder extends DefaultHandler {
        final StringBuffer out = new StringBuffer();

        /**
         * Reports the namespace URI and local name; of the attributes only x in namespace urn:a is
         * written, all others are left out.
         */
        public void startElement(String uri, String local, String qName, Attributes attributes) {
            out.append('[').append(uri).append('|').append(local);
            String a = attributes.getValue("urn:a", "x");
            if (a != null) {
                out.append(" x=").append(a);
            }
            out.append(']');
        }

        public void endElement(String uri, String local, String qName) {
            // End tags carry the local name only.
            out.append("[/").append(local).append(']');
        }

        public void characters(char[] chars, int start, int length) {
            // Chunks are appended as they come, so text split over several calls still reads as
            // one string.
            out.append(chars, start, length);
        }
    }

    private static String parse(String xml) throws Exception {
        Recorder r = new Recorder();
        // The string is encoded as UTF-8 bytes, so the parser decodes non-ASCII characters itself.
        new XmlParser(true).parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), r);
        return r.out.toString();
    }

    @Test
    public void parsesNamespacesEntitiesAndCdata() throws Exception {
        // Traced: the default namespace puts r in urn:d, p:e resolves to urn:p, q:x to urn:a with
        // value "1 < 2"; the five entities decode, &#233; gives é, &#x1D11E; a surrogate pair,
        // CDATA stays literal, the comment and processing instruction vanish and \r\n becomes \n.
        assertEquals("[urn:d|r][urn:p|e x=1 < 2]a&<>\"'\u00e9\u20ac\ud834\udd1e<b>\n[/e][/r]",
                parse("<?xml version='1.0'?><!-- c --><r xmlns='urn:d' xmlns:p='urn:p' xmlns:q='urn:a'>"
                        + "<p:e q:x='1 &lt; 2'>a&amp;&lt;&gt;&quot;&apos;&#233;\u20ac&#x1D11E;"
                        + "<![CDATA[<b>]]><?pi x?>\r\n</p:e></r>"));
        // In order: mismatched end tag, unclosed element, duplicate attribute, undeclared entity,
        // undeclared prefix, two root elements, text before the root, and a DOCTYPE.
        String[] bad = { "<a><b></a>", "<a>", "<a x='1' x='2'/>", "<a>&nope;</a>", "<p:a/>",
            "<a/><b/>", "text<a/>", "<!DOCTYPE a><a/>" };
        for (int i = 0; i < bad.length; i++) {
            try {
                parse(bad[i]);
                // Reached only if the input was accepted; each one must throw DataException
                // instead.
                fail("accepted " + bad[i]);
            } catch (DataException expected) {
                // not well-formed
            }
        }
    }

    private static Element text(String name) {
        // A string element in the exchange namespace.
        return new Element(new QualifiedName("urn:veltatra:exchange", name),
                Type.STRING, 1, 1, true);
    }

    private static Element element(String name, Element[] items) {
        // A complex type whose child elements are exactly items, in the given order.
        ComplexType type = new ComplexType();
        type.elements = items;
        return new Element(new QualifiedName("urn:veltatra:exchange", name), type);
    }

    @Test
    public void faultComesBackAsWrappedException() {
        // The input wraps a single sid; the response has no children.
        Operation op = Operation.newInstance(new QualifiedName("urn:veltatra:exchange", "logout"),
                element("logout", new Element[] { text("sid") }),
                element("logoutResponse", new Element[0]));
        op.setProperty(SoapOperation.ADDRESS, url);
        op.setProperty(SoapOperation.ACTION, "urn:veltatra:exchange#logout");
        try {
            // An unknown session makes the server answer with a fault instead of a logoutResponse.
            op.invoke(new Object[] { "no-such-session" });
            fail("no fault");
        } catch (WrappedException e) {
            // The fault string becomes the message and the parsed fault detail the cause.
            assertEquals("Not logged in (unknown session)", e.getMessage());
            assertTrue(e.cause instanceof FaultDetailException);
        }
    }

    @Test
    public void roundTripsNestedElementsArraysAndText() throws Exception {
        ExchangeClient client = new ExchangeClient(url);
        String alice = client.login("alice@example.com", "alice", "test");
        String bob = client.login("bob@example.com", "bob", "test");
        // A successful login returns a non-empty session id; failures return "" as loginErrorPaths
        // shows.
        assertTrue(alice.length() > 0 && bob.length() > 0);

        client.requestContact(alice, "bob@example.com");
        // Status -1 while the request waits for bob.
        assertEquals(-1, client.getContacts(alice).contacts[0].status);
        assertEquals("alice@example.com", client.getContactRequests(bob).contacts[0].address);
        client.acceptContact(bob, "alice@example.com");
        // Accepting twice must not add a second contact, as the count of one below confirms.
        client.acceptContact(bob, "alice@example.com");
        assertEquals(0, client.getContactRequests(bob).contacts.length);
        ContactRecord[] contacts = client.getContacts(alice).contacts;
        assertEquals(1, contacts.length);
        assertEquals(1, contacts[0].status);
        assertTrue(client.pollState(bob).contactsChanged);
        // The flag is reported once and cleared by that poll.
        assertTrue(!client.pollState(bob).contactsChanged);

        LocationFix fix = new LocationFix();
        fix.latitude = 59.5;
        fix.longitude = -17.25;
        fix.timestamp = 1234567890123L;
        // Timestamp and satellites must come back as well as the coordinates.
        fix.satellites = 1;
        client.sendPosition(alice, fix);
        assertTrue(client.pollState(bob).positionsChanged);
        LocationFix got = client.getPosition(bob, "alice@example.com");
        assertEquals(59.5, got.latitude, 0);
        assertEquals(-17.25, got.longitude, 0);
        assertEquals(1234567890123L, got.timestamp);
        assertEquals(1, got.satellites);
        // bob never sent a position, and the answer carries a latitude above 90, outside the valid
        // range.
        assertTrue(client.getPosition(alice, "bob@example.com").latitude > 90);

        // Markup characters, quotes, \r\n and non-ASCII text including a surrogate pair must all
        // come back equal, unlike raw \r\n in the parser test, which arrives as \n.
        String text = "a <b> & \"c\" 'd'\r\n\u00e9\u20ac\ud834\udd1e";
        client.sendMessage(alice, "bob@example.com", 42L, text);
        // An empty text is still delivered as a message.
        client.sendMessage(alice, "bob@example.com", 43L, "");
        assertTrue(client.pollState(bob).messagesWaiting);
        ReceivedMessage[] messages = client.getMessages(bob).messages;
        assertEquals(2, messages.length);
        assertEquals(text, messages[0].text);
        assertEquals("alice@example.com", messages[0].sender);
        assertEquals(43L, messages[1].timestamp);
        // Fetching the messages removes them, so a second fetch is empty.
        assertEquals(0, client.getMessages(bob).messages.length);

        LocationMessage m = new LocationMessage();
        m.latitude = 1.5;
        m.longitude = 2.5;
        m.name = "Home";
        m.email = "x@y";
        client.sendLocation(bob, "alice@example.com", m);
        ReceivedLocation[] places = client.getLocations(alice).locations;
        assertEquals(1, places.length);
        assertEquals("bob@example.com", places[0].sender);
        assertEquals("Home", places[0].name);
        // note was never set, so it comes back as null.
        assertEquals(null, places[0].note);
        assertEquals(2.5, places[0].longitude, 0);

        // The search finds bob although the query uses different case.
        assertEquals("bob@example.com", client.searchUsers(alice, "BOB@example.com").contacts[0].address);
        assertEquals(0, client.searchUsers(alice, "nobody@example.com").contacts.length);
        client.removeContact(alice, "bob@example.com");
        // Removal by alice also takes alice off bob's list.
        assertEquals(0, client.getContacts(bob).contacts.length);
        client.logout(alice);
        client.logout(bob);
        try {
            client.getContacts(alice);
            fail("session still valid");
        } catch (SyncException e) {
            // An old session id fails with the same fault text the raw operation test sees.
            assertEquals("Not logged in (unknown session)", e.getMessage());
        }
    }

    @Test
    public void loginErrorPaths() throws Exception {
        // A wrong password and an unknown user both return "" rather than throwing.
        assertEquals("", new ExchangeClient(url).login("carol@example.com", "wrong", "test"));
        assertEquals("", new ExchangeClient(url).login("nobody@example.com", "x", "test"));
        // A port with no server and a null URL must both end in SyncException.
        String[] dead = { "http://127.0.0.1:1/exchange", null };
        for (int i = 0; i < dead.length; i++) {
            try {
                new ExchangeClient(dead[i]).login("carol@example.com", "carol", "test");
                fail("no SyncException");
            } catch (SyncException expected) {
                // no server
            }
        }
    }
}
