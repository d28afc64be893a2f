/*
 * End-to-end tests of the contacts features, which run scenarios as alice in a phone run against a
 * stub exchange server started before every test and stopped after it. Other users act only
 * through ExchangeClient sessions, which set up links and requests before a run and check the
 * server's state after it. alice() runs Account first on the same home directory, so the
 * scenario's run starts from the stored account settings. The server url reaches the phone runs
 * and client() through static fields and the exchange.url System property.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ExchangeServer;

/** The Contacts jobs, with the app as alice and the other users through ExchangeClient. */
public class ContactsTest {

    static ExchangeServer server;
    static String url;

    @Before
    public void startServer() throws Exception {
        // The url below takes its port from getPort rather than the 0 passed here.
        server = new ExchangeServer(0, "stubs/exchange-users.txt");
        server.start();
        url = "http://127.0.0.1:" + server.getPort() + "/exchange";
        // client() reads this property, so calls made inside phone runs and in the test body reach
        // the same server.
        System.setProperty("exchange.url", url);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the account of System property exchange.user, auto login, a 1 s refresh. */
    public static class Account extends Alice {
        void scenario() throws Exception {
            Phone.mainMenu();
            String user = System.getProperty("exchange.user");
            // One record per slot, in this order: the e-mail address, the password (the user
            // name), the 1 s refresh, and the Auto Login check box in the count|label|checked|
            // form that CoreMenuTest also checks.
            String[] slots = { user + "@example.com", user, "1", "1|Auto Login:|true|" };
            for (int i = 0; i < slots.length; i++) {
                Services.getRecordStoreAccess().writeRecord("AccountSettings", i, slots[i].getBytes());
            }
        }
    }

    /** A scenario in a phone; it logs out at its end, to stop the poll thread. */
    public abstract static class Alice implements Runnable {
        abstract void scenario() throws Exception;

        public void run() {
            try {
                scenario();
                Services.getExchangeService().logout();
            } catch (Exception e) {
                // run cannot throw checked exceptions, so a failure is rethrown unchecked with its
                // cause kept; when the scenario throws, the logout is skipped.
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the scenario in alice's phone, logged in at its start. */
    static void alice(File home, Class<? extends Alice> scenario) throws Throwable {
        // Account reads this property, so it must be set before the first run.
        System.setProperty("exchange.user", "alice");
        Phone.run("com.veltatra.BasicClient", home, Account.class, "Exchange-URL", url);
        // Both runs share home, so the AccountSettings records written by the first run are there
        // when this one starts.
        Phone.run("com.veltatra.BasicClient", home, scenario, "Exchange-URL", url);
    }

    /** A session of user (whose password is the name) on the test's server. */
    static String login(String user) throws Exception {
        return client().login(user + "@example.com", user, "test");
    }

    static ExchangeClient client() {
        return new ExchangeClient(System.getProperty("exchange.url"));
    }

    /** Makes alice and the user contacts, both offline. */
    static void link(String user) throws Exception {
        // The user requests alice and alice accepts; logging out both sessions leaves the pair
        // linked but offline.
        String them = login(user);
        String alice = login("alice");
        client().requestContact(them, "alice@example.com");
        client().acceptContact(alice, user + "@example.com");
        client().logout(them);
        client().logout(alice);
    }

    /** The rows of My Contacts as "label icon-field;". */
    static String rows() {
        Object plugin = ContactManagerPlugin.getInstance();
        ListMenu list = (ListMenu) Phone.field(plugin, "contactList");
        String[] icons = { "onlineMobileIcon", "onlineStationaryIcon", "offlineIcon", "pendingIcon" };
        String s = "";
        for (int i = 0; i < list.size(); i++) {
            s += list.getItem(i).getLabel();
            for (int j = 0; j < icons.length; j++) {
                s += list.getItem(i).getIcon() == Phone.field(plugin, icons[j]) ? " " + icons[j] : "";
            }
            s += ";";
        }
        return s;
    }

    /** Waits until My Contacts holds these rows. */
    static void waitRows(String expected) {
        // Polls at most 100 times with 100 ms pauses, about 10 s, since the list changes in the
        // background; the check then fails with the rows as last read.
        for (int i = 0; i < 100 && !rows().equals(expected); i++) {
            Phone.pause(100);
        }
        Phone.check(rows().equals(expected), rows());
    }

    static void openContacts() {
        Phone.mainMenu();
        Phone.select("Contacts");
        Phone.waitFor("My Contacts");
    }

    public static class StatesAndLogout extends Alice {
        void scenario() throws Exception {
            openContacts();
            // bob is online because the test keeps his login session open, and carol is pending
            // because alice asked her and she has not answered.
            waitRows("bob@example.com onlineMobileIcon;carol@example.com pendingIcon;");
            Phone.command("Back");
            Phone.select("Log Out");
            waitRows("bob@example.com offlineIcon;carol@example.com offlineIcon;");
        }
    }

    @Test
    public void myContactsShowTheStatesAndLogoutShowsThemOffline() throws Throwable {
        link("bob");
        // alice's request to carol stays unanswered, and bob logs in again without logging out, so
        // he is online while the scenario runs.
        client().requestContact(login("alice"), "carol@example.com");
        login("bob");
        alice(Phone.home("contacts-states"), StatesAndLogout.class);
    }

    static void search(String email) {
        ((TextField) Phone.item("Contact e-mail")).setString(email);
        Phone.command("Search");
    }

    public static class SearchAndRequest extends Alice {
        void scenario() throws Exception {
            Phone.mainMenu();
            Phone.select("Messages");
            Phone.waitFor("Messages");
            Phone.select("Compose Message");
            // With no contacts yet, Compose Message gives an error alert instead of a compose
            // screen.
            String text = Phone.answer("Error", "OK");
            Phone.check(text.equals("You have no contacts to which you can send messages."), text);
            Phone.command("Back");
            openContacts();
            Phone.command("Add Contacts");
            Phone.waitFor("Search For Contacts");
            search("bob@example.com");
            text = ((StringItem) Phone.item("Search Results")).getText();
            Phone.check(text.startsWith("Found contact: \"bob@example.com\"."), text);
            Phone.command("Request");
            waitRows("bob@example.com pendingIcon;");
            search("bob@example.com");
            text = Phone.answer("Error", "OK");
            Phone.check(text.equals("User \"bob@example.com\" already requested as contact!"), text);
            // An unknown address gives two alerts in turn: a confirm that no user matched, then a
            // note that an invite e-mail went out.
            search("dave@example.com");
            text = Phone.answer("Confirm!", "OK");
            Phone.check(text.startsWith("No matching users found."), text);
            text = Phone.answer("Information", "OK");
            Phone.check(text.equals("dave@example.com was notified via e-mail."), text);
            // The one service refuses the request: that is reported, not shown as requested.
            search("alice@example.com");
            Phone.command("Request");
            text = Phone.answer("Error", "OK");
            Phone.check(text.startsWith("Request failed: You cannot add yourself as a contact"), text);
        }
    }

    @Test
    public void searchRequestsAKnownUserAndInvitesAnUnknownOne() throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The invite line checked below is printed to System.out during the run, so it is captured
        // here; the finally restores the real stream even if the scenario fails.
        System.setOut(new PrintStream(log, true));
        try {
            alice(Phone.home("contacts-search"), SearchAndRequest.class);
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("invite to dave@example.com: Waypointer"));
        ContactRecord[] asked = client().getContactRequests(login("bob")).contacts;
        assertEquals("alice@example.com", asked[0].address);
    }

    /** Answers the request and checks that it is not asked again. */
    static void answer(String command) {
        // Pausing 1.5 s after answering gives the app time to raise the same request again if it
        // was not cleared; the title check then fails with asked twice.
        Phone.answer("New Contact Request", command);
        Phone.pause(1500);
        Phone.check(!"New Contact Request".equals(Phone.current().getTitle()), "asked twice");
    }

    public static class Requests extends Alice {
        void scenario() throws Exception {
            openContacts();
            // bob's request is sent while alice's phone is already running, so it must reach her
            // as a New Contact Request alert.
            client().requestContact(login("bob"), "alice@example.com");
            answer("Accept");
            waitRows("bob@example.com onlineMobileIcon;");
            // Rejecting carol leaves the list unchanged: she gets no row, not even a pending one.
            client().requestContact(login("carol"), "alice@example.com");
            answer("Reject");
            waitRows("bob@example.com onlineMobileIcon;");
        }
    }

    @Test
    public void anIncomingRequestIsAskedOnceAcceptLinksAndRejectDrops() throws Throwable {
        alice(Phone.home("contacts-requests"), Requests.class);
        assertEquals("alice@example.com", client().getContacts(login("bob")).contacts[0].address);
        String carol = login("carol");
        assertEquals(0, client().getContacts(carol).contacts.length);
        assertEquals(0, client().getContactRequests(login("alice")).contacts.length);
    }

    public static class Delete extends Alice {
        void scenario() throws Exception {
            openContacts();
            // bob is offline because link logged both users out, and his is the only row.
            waitRows("bob@example.com offlineIcon;");
            Phone.command("Delete Selected");
            Phone.answer("Confirm!", "Yes");
            waitRows("");
            Phone.check(Services.getExchangeService().isConnected(), "logged out");
        }
    }

    @Test
    public void deleteSelectedRemovesTheContactOnTheServer() throws Throwable {
        link("bob");
        alice(Phone.home("contacts-delete"), Delete.class);
        assertEquals(0, client().getContacts(login("bob")).contacts.length);
    }

    public static class Positions extends Alice {
        void scenario() throws Exception {
            Phone.mainMenu();
            LocationFix fix = new LocationFix();
            // 59.5 and 17.25 are exact in binary floating point, so the equality checks below need
            // no rounding.
            fix.latitude = 59.5;
            fix.longitude = 17.25;
            fix.timestamp = System.currentTimeMillis();
            fix.satellites = 1;
            client().sendPosition(login("bob"), fix);
            // bob, the only contact, is the first marker; the loop waits up to 50 times 100 ms,
            // about 5 s, for his fix to arrive.
            LocationMarker bob = ((LocationMarker[]) Phone.field(MapPlugin.getInstance(), "contacts"))[0];
            for (int i = 0; i < 50 && bob.location.latitude != 59.5; i++) {
                Phone.pause(100);
            }
            Phone.check(bob.title.equals("bob@example.com") && bob.location.latitude == 59.5
                    && bob.location.longitude == 17.25, bob.title + " " + bob.location);
        }
    }

    @Test
    public void contactPositionsReachTheMap() throws Throwable {
        link("bob");
        alice(Phone.home("contacts-map"), Positions.class);
    }

    public static class Help implements Runnable {
        public void run() {
            // Each pair is a topic entry and the title its screen must show; the last title has no
            // Help suffix.
            String[][] topics = { { "Contact Status", "Contact Status Help" },
                { "Adding Contacts", "Adding Contacts Help" }, { "Deleting Contacts", "Deleting Contacts Help" },
                { "Incoming Contact Requests", "Incoming Contact Requests" } };
            Phone.mainMenu();
            Phone.select("Help");
            Phone.select("Contacts");
            for (int i = 0; i < topics.length; i++) {
                Phone.waitFor("Contacts Help");
                Phone.select(topics[i][0]);
                Phone.waitFor(topics[i][1]);
                Phone.check(((StringItem) Phone.item("")).getText().length() > 100, topics[i][0]);
                Phone.command("Back");
            }
            Phone.command("Back");
            Phone.command("Back");
            Phone.select("Contacts");
            Phone.command("Compose Message");
            String text = Phone.answer("Error", "OK");
            Phone.check(text.equals("You must log in before you can send and receive messages."), text);
        }
    }

    @Test
    public void helpShowsTheContactsTopicsAndComposeAsksForALogin() throws Throwable {
        // No Account run comes before this one, so nothing is stored and the phone is not logged
        // in, which the Compose Message error needs.
        Phone.run("com.veltatra.BasicClient", Phone.home("contacts-help"), Help.class);
    }

    @Test
    public void contactListsAllowAndBlockRules() {
        // Status 1 marks an entry active and -1 inactive, as the checks below show: bob, blocked
        // with status 1, is actively blocked, while carol, allowed with status -1, is allowed but
        // not actively.
        ContactInfo bob = new ContactInfo();
        bob.name = "bob@example.com";
        bob.status = 1;
        ContactInfo carol = new ContactInfo();
        carol.name = "carol@example.com";
        carol.status = -1;
        ContactLists.setBlockList(new ContactInfo[] { bob, carol });
        ContactLists.setAllowList(new ContactInfo[] { carol });
        assertTrue(ContactLists.isBlockedActive(bob.name) && !ContactLists.isAllowed(bob.name));
        assertTrue(ContactLists.isAllowed(carol.name) && !ContactLists.isAllowedActive(carol.name));
        assertTrue(!ContactLists.isBlocked("BOB@example.com"));
        // Of the two blocked entries, only bob is active; the one allowed entry, carol, is
        // inactive.
        assertEquals(1, ContactLists.getActiveBlockList().length);
        assertEquals(0, ContactLists.getActiveAllowList().length);
    }
}
