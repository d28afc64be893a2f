/*
 * Drives the phone client's login, log-out, account settings, first-start wizard and own-position
 * flows end to end against a local ExchangeServer that is started fresh before each test. Each
 * test first prepares server-side state through an ExchangeClient (logins, contacts, positions,
 * messages, locations), then hands a Runnable scenario class to Phone.run, which runs it inside
 * the emulated phone with the server URL passed as the Exchange-URL property. Scenarios are passed
 * as classes and cannot see the test's fields, so they read shared data from System properties:
 * the URL, each user's session id under exchange.test.<user>, the expected error text and a stop
 * hook. Some tests run two scenarios on one home directory, so the second sees what the first
 * stored.
 */
package unnamed;

import java.io.File;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ExchangeServer;

/** Login, Log Out, Account Settings, the start and the own position, through the app against the stand-in. */
public class ExchangeLoginTest {

    /**
     * Created with port 0 and read back through getPort, so every test gets a new instance and no
     * user state carries over between tests.
     */
    private ExchangeServer server;
    private ExchangeClient client;

    @Before
    public void startServer() throws Exception {
        server = new ExchangeServer(0, "stubs/exchange-users.txt");
        server.start();
        // Set before the client and before any scenario reads it; the wrong-password test later
        // overwrites it with a dead address, and the next @Before sets it again.
        System.setProperty("exchange.test.url", "http://127.0.0.1:" + server.getPort() + "/exchange");
        // Used only by the test methods to seed state; scenarios build their own client through
        // world().
        client = new ExchangeClient(System.getProperty("exchange.test.url"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void run(File home, Class<? extends Runnable> scenario) throws Throwable {
        // The URL is read at call time, so a value changed just before a run is the one the app
        // gets.
        Phone.run("com.veltatra.BasicClient", home, scenario, "Exchange-URL", System.getProperty("exchange.test.url"));
    }

    /** Logs user in from the test, makes contacts with the others and leaves the session open. */
    private String linked(String user, String... others) throws Exception {
        // Every user in the users file logs in with their own name as password.
        String sid = client.login(user + "@example.com", user, "test");
        for (String other : others) {
            // Each other user logs in, asks to become a contact of user, user accepts, and the
            // other logs out again, so only user's session stays open.
            String o = client.login(other + "@example.com", other, "test");
            client.requestContact(o, user + "@example.com");
            client.acceptContact(sid, other + "@example.com");
            client.logout(o);
        }
        // Published so scenarios can act as this user through sid(); for linked("carol", "alice",
        // "bob") carol ends up with alice and then bob as accepted contacts.
        System.setProperty("exchange.test." + user, sid);
        return sid;
    }

    static LocationFix fix(double lat, double lon) {
        LocationFix f = new LocationFix();
        f.latitude = lat;
        f.longitude = lon;
        // Stamped with the current time; the other fields keep their defaults.
        f.timestamp = System.currentTimeMillis();
        return f;
    }

    // ---- inside the world ----

    static ExchangeClient world() {
        // A new client on each call, because scenarios have no access to the test's field.
        return new ExchangeClient(System.getProperty("exchange.test.url"));
    }

    static String sid(String user) {
        // Null when linked was never called for this user in the current test.
        return System.getProperty("exchange.test." + user);
    }

    /** Fills the Account Settings form now shown and applies it. */
    static void account(String email, String password, String seconds, boolean autoLogin) {
        // Items are found by their labels; the form must already be open, as openAccountSettings
        // leaves it.
        Phone.waitFor("Account Settings");
        ((TextField) Phone.item("Login (E-mail):")).setString(email);
        ((TextField) Phone.item("Password:")).setString(password);
        ((TextField) Phone.item("Refresh Interval (s):")).setString(seconds);
        ((CheckBoxItem) Phone.item("Startup Options:")).setChecked(autoLogin);
        Phone.command("Apply");
        String text = Phone.answer("Information", "OK");
        // Any other dialog text fails the scenario and is shown as the failure message.
        Phone.check(text.equals("Account Settings successfully stored."), text);
    }

    static void openAccountSettings() {
        Phone.mainMenu();
        Phone.select("Settings");
        Phone.waitFor("Settings");
        // Does not wait for the form itself; account() does that.
        Phone.select("Account Settings");
    }

    static List backToMainMenu() {
        // Presses Back as often as needed, so it works from any depth of submenu and returns the
        // main menu list.
        while (!"Main Menu".equals(Phone.current().getTitle())) {
            Phone.command("Back");
        }
        return Phone.mainMenu();
    }

    /** Picks the Login item under the label it has and waits until it shows the given one. */
    static void loginItem(String label, String then) {
        // Item 0 of the main menu is the login toggle; the caller passes the label it expects to
        // click and the label it should switch to.
        List menu = backToMainMenu();
        Phone.select(label);
        // menu is the live list, so each retry reads the current first entry.
        Phone.until(() -> menu.getString(0).equals(then), "login item: " + menu.getString(0));
    }

    static boolean listHas(String entry) {
        // The current screen must be a List; entries are compared exactly.
        List list = (List) Phone.current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                return true;
            }
        }
        return false;
    }

    static ContactMarker contactMarker(int i) {
        // Reads the map plugin's contacts array by reflection; index 0 is the only contact in
        // these scenarios.
        return ((ContactMarker[]) Phone.field(MapPlugin.getInstance(), "contacts"))[i];
    }

    public static class Login implements Runnable {
        public void run() {
            try {
                // A phone that has received messages before (a fresh one cannot yet restore the box).
                javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(
                        "Received Messages", true);
                rs.addRecord("0".getBytes(), 0, 1);
                rs.closeRecordStore();
                // Refresh interval "1" makes the poll thread ask the server every second.
                openAccountSettings();
                account("alice@example.com", "alice", "1", false);
                List menu = backToMainMenu();
                Phone.select("Login");
                // The first dialog after login is the notice for the Spot location bob sent before
                // the run.
                String text = Phone.answer("Information", "OK");
                Phone.check(text.equals("You have received a location (Spot) from bob@example.com."), text);
                Phone.until(() -> menu.getString(0).equals("Log Out"), "login item: " + menu.getString(0));
                // Latitude 10 is the position bob sent in the test before the phone started.
                Phone.check(contactMarker(0).title.equals("bob@example.com")
                        && contactMarker(0).location.latitude == 10, "bob's position on the map");
                backToMainMenu();
                Phone.select("Contacts");
                Phone.waitFor("My Contacts");
                Phone.check(listHas("bob@example.com"), "bob in the contacts");
                backToMainMenu();
                Phone.select("Messages");
                Phone.select("Received Messages");
                Phone.check(listHas("bob@example.com"), "bob's message received");
                // The poll thread, every second as the form set, picks up what bob sends now.
                world().sendPosition(sid("bob"), fix(11, 20));
                Phone.until(() -> contactMarker(0).location.latitude == 11, "bob's new position");
                loginItem("Log Out", "Log In");
                // Status 0 is also what carol sees for alice in the Account scenario once alice's
                // credentials are replaced; the message describes the failing case.
                Phone.check(world().getContacts(sid("bob")).contacts[0].status == 0, "alice still online");
            } catch (Exception e) {
                // Runnable.run cannot throw checked exceptions, so they are rethrown as assertion
                // failures.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void loginLoadsContactsPositionsMessagesAndLocationsAndPollsUntilLogOut() throws Throwable {
        // bob's session stays open so the scenario can later send a new position as bob.
        String bob = linked("bob", "alice");
        client.sendPosition(bob, fix(10, 20));
        client.sendMessage(bob, "alice@example.com", 1000L, "Hi Alice");
        LocationMessage spot = new LocationMessage();
        spot.name = "Spot";
        spot.latitude = 1;
        spot.longitude = 2;
        client.sendLocation(bob, "alice@example.com", spot);
        // Everything bob sent is waiting on the server before the phone logs alice in.
        run(Phone.home("exchange-login"), Login.class);
    }

    public static class Failed implements Runnable {
        public void run() {
            openAccountSettings();
            // Auto login is checked here, so FailedAtStart tests the login attempt the next start
            // makes with these same wrong credentials.
            account("carol@example.com", "wrong", "15", true);
            List menu = backToMainMenu();
            Phone.select("Login");
            String text = Phone.answer("Network Error", "OK");
            // The expected text depends on the case and is set by the test before each run.
            Phone.check(text.equals(System.getProperty("exchange.test.expect")), text);
            Phone.until(() -> menu.getString(0).equals("Log In"), "login item: " + menu.getString(0));
        }
    }

    public static class LogOutOffline implements Runnable {
        public void run() {
            openAccountSettings();
            account("alice@example.com", "alice", "1", false);
            loginItem("Login", "Log Out");
            // The exchange service's pollThread field is non-null only while polling runs.
            Phone.until(() -> Phone.field(Services.getExchangeService(), "pollThread") != null, "not polling");
            ((Runnable) System.getProperties().get("exchange.test.stop")).run();
            loginItem("Log Out", "Log In");
            Phone.check(Phone.field(Services.getExchangeService(), "pollThread") == null, "still polling");
        }
    }

    @Test
    public void logOutWithoutTheServerStillEndsTheSessionAndItsPolling() throws Throwable {
        // Stored with put because a Runnable is not a String and setProperty would not accept it.
        System.getProperties().put("exchange.test.stop", (Runnable) server::stop);
        run(Phone.home("exchange-logout-offline"), LogOutOffline.class);
    }

    public static class FailedAtStart implements Runnable {
        public void run() {
            List menu = Phone.mainMenu();
            // The main menu still shows Log In after the start-up attempt with the stored wrong
            // password.
            Phone.check(menu.getString(0).equals("Log In"), "login item: " + menu.getString(0));
        }
    }

    @Test
    public void aWrongPasswordOrNoServerLeavesTheUserLoggedOut() throws Throwable {
        System.setProperty("exchange.test.expect", "Login failed, check your e-mail / password");
        File home = Phone.home("exchange-wrong");
        run(home, Failed.class);
        // Same home as the run before, so the stored settings with auto login are used.
        run(home, FailedAtStart.class);
        System.setProperty("exchange.test.expect", "Login failed. Please make sure you can connect to the internet.");
        // Nothing is expected to listen on port 1, so the app hits a connection error with a
        // different message; @Before restores the URL for the next test.
        System.setProperty("exchange.test.url", "http://127.0.0.1:1/exchange");
        run(Phone.home("exchange-offline"), Failed.class);
    }

    public static class Account implements Runnable {
        public void run() {
            try {
                openAccountSettings();
                account("alice@example.com", "alice", "1", false);
                String[] r = CoreMenuTest.records("AccountSettings");
                // Joining the records with commas checks them all, in order, with one comparison
                // and shows the real content on failure.
                Phone.check(String.join(",", r).equals("alice@example.com,alice,1,1|Auto Login:|false|"), String.join(",", r));
                loginItem("Login", "Log Out");
                openAccountSettings();
                // Applying other credentials while logged in must end alice's session and start
                // bob's.
                account("bob@example.com", "bob", "1", false);
                ContactRecord[] seen = world().getContacts(sid("carol")).contacts;
                // Index 0 is alice and 1 is bob, the order in which linked made them carol's
                // contacts; the test relies on the server keeping that order.
                Phone.check(seen[0].status == 0 && seen[1].status == 1, "carol sees alice " + seen[0].status
                        + ", bob " + seen[1].status);
                loginItem("Log Out", "Log In");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void accountSettingsAreStoredAndChangedCredentialsLogInAgain() throws Throwable {
        linked("carol", "alice", "bob");
        run(Phone.home("exchange-account"), Account.class);
    }

    public static class Wizard implements Runnable {
        public void run() {
            // A fresh home has no settings, so the first start asks two confirmations before
            // opening the account form.
            String text = Phone.answer("Confirm!", "Yes");
            Phone.check(text.startsWith("You appear to be using the GeoBuddy client for the first time."), text);
            Phone.answer("Confirm!", "Yes");
            account("alice@example.com", "alice", "1", true);
        }
    }

    public static class AutoLogin implements Runnable {
        public void run() {
            List menu = Phone.mainMenu();
            // The stored auto-login flag logs in at start, so item 0 already reads Log Out without
            // selecting Login.
            Phone.check(menu.getString(0).equals("Log Out"), "login item: " + menu.getString(0));
            loginItem("Log Out", "Log In");
        }
    }

    @Test
    public void theFirstStartRunsTheWizardAndTheNextLogsInAutomatically() throws Throwable {
        File home = Phone.home("exchange-start");
        run(home, Wizard.class);
        run(home, AutoLogin.class);
    }

    public static class OwnPosition implements Runnable {
        public void run() {
            try {
                openAccountSettings();
                account("alice@example.com", "alice", "1", false);
                loginItem("Login", "Log Out");
                // Waits for a map marker at the position alice sent in the test before the run.
                Phone.until(() -> PositioningTest.markerAt(47, 8.5), "the server's position seeds the source");
                backToMainMenu();
                Phone.select("My Position");
                Phone.waitFor("Set Position");
                PositioningTest.text("Latitude", "59.5");
                PositioningTest.text("Longitude", "18.25");
                Phone.command("Apply");
                // Retries until bob's view of alice's position on the server shows the latitude
                // typed into the form.
                Phone.until(() -> bobSees(59.5), "the position uploaded");
                loginItem("Log Out", "Log In");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        static boolean bobSees(double lat) {
            try {
                // Compares exactly; a SyncException becomes an assertion failure because the
                // caller is a lambda that cannot throw it.
                return world().getPosition(sid("bob"), "alice@example.com").latitude == lat;
            } catch (SyncException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void theOwnPositionGoesToTheServerAndComesBackAtLogin() throws Throwable {
        linked("bob", "alice");
        // alice logs in from the test only to leave a last position of 47, 8.5 on the server, then
        // logs out before the phone logs her in.
        String alice = client.login("alice@example.com", "alice", "test");
        client.sendPosition(alice, fix(47, 8.5));
        client.logout(alice);
        run(Phone.home("exchange-position"), OwnPosition.class);
    }
}
