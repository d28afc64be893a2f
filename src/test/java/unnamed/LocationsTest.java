/*
 * Drives the app's Locations screens on the emulated phone, with each scenario a Runnable that
 * Phone.run starts inside the app against a named home directory. Helpers walk the menus to a
 * list, read the current list's rows and the map's markers as bracketed strings, and fill the
 * editor's text fields, so most checks compare one string such as "[Home][Office]". Tests that run
 * two scenarios on the same home directory check that what the first run stored is read back after
 * a restart. The exchange test starts a server through ContactsTest and stops it in a finally
 * block.
 */
package unnamed;

import java.io.File;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Locations: the two lists, the editor, the map, sharing and received locations. */
public class LocationsTest {

    /**
     * Main class name passed to every Phone.run call in this class.
     */
    static final String APP = "com.veltatra.BasicClient";

    /**
     * Goes main menu, Locations, then the named list, waiting for each screen before acting on it
     * because select works on whatever screen is current; returns the list once its title shows.
     */
    static List open(String list) {
        Phone.mainMenu();
        Phone.select("Locations");
        Phone.waitFor("Locations");
        Phone.select(list);
        Phone.pause(300);
        return (List) Phone.waitFor(list);
    }

    /**
     * Joins the current list's rows, e.g. rows Home and Office give "[Home][Office]", and an empty
     * list gives "", which callers test with isEmpty; fails with a cast error if the current
     * screen is not a List.
     */
    static String entries() {
        List l = (List) Phone.current();
        String s = "";
        for (int i = 0; i < l.size(); i++) {
            s += "[" + l.getString(i) + "]";
        }
        return s;
    }

    /**
     * Looks up an item of the current form by its label and casts it, so it only works while an
     * editor form is shown.
     */
    static TextField field(String label) {
        return (TextField) Phone.item(label);
    }

    /** Fills the editor's fields in the order name, latitude, longitude. */
    static void fill(String name, String lat, String lon) {
        field("Name").setString(name);
        field("Latitude").setString(lat);
        field("Longitude").setString(lon);
    }

    /** Adds a location from the map's "Add Location" at the map centre moved by dLat; returns the latitude. */
    static double addOnMap(String name, double dLat, boolean visible) {
        Phone.command("Add Location");
        Phone.waitFor("My Location");
        // The form comes prefilled with the map centre's latitude, which is read before anything
        // is typed; with a centre of 48.1 and dLat 3 the stored latitude is 51.1.
        double lat = Double.parseDouble(field("Latitude").getString()) + dLat;
        field("Name").setString(name);
        field("Latitude").setString("" + lat);
        ((ChoiceGroup) Phone.item("Visibility")).setSelectedIndex(0, visible);
        Phone.command("Add");
        // Waiting for the map again lets the next addOnMap call start from the map's commands.
        Phone.waitFor("Map");
        return lat;
    }

    /** Paints the map and counts the pixels other than the background in the label box below the point. */
    static int labelPixels(double lat, double lon) {
        // The canvas is painted into an offscreen image of its own size, so the pixels can be read
        // back.
        CanvasAdapter c = (CanvasAdapter) Phone.waitFor("Map");
        Image img = Image.createImage(c.getWidth(), c.getHeight());
        c.paint(img.getGraphics());
        // The view turns the location into screen coordinates, so the box below is placed relative
        // to where the map drew it.
        Point p = MapPlugin.getInstance().view.toScreenPoint(new GeoPoint(lat, lon));
        int[] px = new int[60 * 14];
        // Reads a 60 by 14 box that starts 30 pixels left of the point and 2 below it, so it is
        // centred under the point; the box must lie inside the image.
        img.getRGB(px, 0, 60, p.x - 30, p.y + 2, 60, 14);
        int n = 0;
        for (int x : px) {
            // The mask drops the alpha byte; a pixel counts unless its RGB equals the background
            // colour.
            n += (x & 0xffffff) == 0xf2efe9 ? 0 : 1;
        }
        return n;
    }

    /**
     * Reads MapPlugin's private "locations" array by reflection and formats the titles like
     * entries(), so one check can compare the list and the map together.
     */
    static String markers() {
        try {
            java.lang.reflect.Field f = MapPlugin.class.getDeclaredField("locations");
            f.setAccessible(true);
            String s = "";
            for (LocationMarker m : (LocationMarker[]) f.get(MapPlugin.getInstance())) {
                s += "[" + m.title + "]";
            }
            return s;
        } catch (ReflectiveOperationException e) {
            // A reflection failure, such as a renamed field, becomes a test failure rather than a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    // ---- the menu and help ----

    public static class MenuAndHelp implements Runnable {
        /**
         * Checks that the Locations menu has exactly the two lists in this order and that each
         * list offers its own command, then backs out and opens the Locations page of Help.
         */
        public void run() {
            Phone.mainMenu();
            Phone.select("Locations");
            Phone.check(entries().equals("[My Locations][Received Locations]"), entries());
            Phone.select("Received Locations");
            Phone.check(Phone.hasCommand(Phone.waitFor("Received Locations"), "Move to My Locations"), "received");
            Phone.command("Back");
            Phone.select("My Locations");
            Phone.check(Phone.hasCommand(Phone.waitFor("My Locations"), "New Location"), "mine");
            Phone.command("Back");
            Phone.command("Back");
            Phone.mainMenu();
            Phone.select("Help");
            Phone.waitFor("Help");
            Phone.select("Locations");
            Phone.waitFor("Locations Help");
        }
    }

    @Test
    public void locationsMenuShowsBothListsAndHelp() throws Throwable {
        Phone.run(APP, Phone.home("loc-menu"), MenuAndHelp.class);
    }

    // ---- add, edit, delete; stored in RMS and on the map ----

    public static class AddEditDelete implements Runnable {
        /**
         * Adds Home with every field set and Work with only a name and coordinates, renames Work
         * to Office, then deletes it; after each change the list and the map markers must agree.
         */
        public void run() {
            open("My Locations");
            Phone.command("New Location");
            // A new location's editor is titled "Unnamed" until it is saved.
            Phone.waitFor("Unnamed");
            fill("Home", "59.5", "-18.25");
            field("Address").setString("Main St 1");
            field("Description").setString("Red door");
            field("Online Info").setString("http://home");
            ((ChoiceGroup) Phone.item("Visibility")).setSelectedIndex(0, false);
            Phone.command("Add");
            Phone.waitFor("My Locations");
            Phone.command("New Location");
            fill("Work", "1", "2");
            Phone.command("Add");
            Phone.waitFor("My Locations");
            Phone.select("Work");
            Phone.waitFor("Work");
            field("Name").setString("Office");
            Phone.command("Save");
            Phone.waitFor("My Locations");
            Phone.check(entries().equals("[Home][Office]") && markers().equals("[Home][Office]"), entries() + markers());
            ((List) Phone.current()).setSelectedIndex(1, true);
            Phone.command("Delete Selected");
            Phone.answer("Confirm!", "Yes");
            Phone.waitFor("My Locations");
            Phone.check(entries().equals("[Home]") && markers().equals("[Home]"), entries() + markers());
        }
    }

    /** After a restart the list and every field of the record are as stored. */
    public static class AfterRestart implements Runnable {
        /**
         * Runs on the same home directory as AddEditDelete, so it sees the stored record;
         * coordinates come back with eight decimals, so "59.5" reads back as "59.50000000".
         */
        public void run() {
            open("My Locations");
            Phone.check(entries().equals("[Home]") && markers().equals("[Home]"), entries() + markers());
            Phone.select("Home");
            Phone.waitFor("Home");
            String s = field("Name").getString() + "|" + field("Address").getString() + "|"
                    + field("Description").getString() + "|" + field("Online Info").getString() + "|"
                    + field("Latitude").getString() + "|" + field("Longitude").getString() + "|"
                    + ((ChoiceGroup) Phone.item("Visibility")).isSelected(0);
            Phone.check(s.equals("Home|Main St 1|Red door|http://home|59.50000000|-18.25000000|false"), s);
        }
    }

    @Test
    public void addEditAndDeleteChangeListMapAndStore() throws Throwable {
        // Both runs share one home directory, so the second run reads what the first stored.
        File home = Phone.home("loc-edit");
        Phone.run(APP, home, AddEditDelete.class);
        Phone.run(APP, home, AfterRestart.class);
    }

    // ---- visibility on the map ----

    public static class Visibility implements Runnable {
        public void run() {
            Phone.mainMenu();
            Phone.select("Map");
            // Offsets of plus and minus 3 degrees put the two locations on different screen rows
            // at the centre's longitude.
            double shown = addOnMap("Shown", 3, true);
            double hidden = addOnMap("Hidden", -3, false);
            // Both locations use the centre's longitude, since addOnMap only changes the latitude.
            double lon = MapPlugin.getInstance().view.getCenterWithOffset().longitude;
            ((CanvasAdapter) Phone.current()).keyPressed(48); // key 0: labels show the titles
            // The visible location must leave label pixels below its point and the hidden one
            // none.
            Phone.check(labelPixels(shown, lon) > 0, "shown location not drawn");
            Phone.check(labelPixels(hidden, lon) == 0, "hidden location drawn");
        }
    }

    @Test
    public void visibilityDecidesWhetherTheMapDrawsALocation() throws Throwable {
        Phone.run(APP, Phone.home("loc-visible"), Visibility.class);
    }

    // ---- the editor's coordinates ----

    public static class Coordinates implements Runnable {
        /**
         * Each rejected input raises an "Invalid Input" alert whose text Phone.answer returns; the
         * editor stays open, so the next fill writes into the same form.
         */
        public void run() {
            open("My Locations");
            Phone.command("New Location");
            fill("X", "-", "1");
            Phone.command("Add");
            // A lone "-" fails number parsing, and the alert shows the parse error's message.
            Phone.check(Phone.answer("Invalid Input", "OK").equals("For input string: \"-\""), "parse");
            fill("X", "90.5", "1");
            Phone.command("Add");
            Phone.check(Phone.answer("Invalid Input", "OK").startsWith("Latitude must be"), "latitude");
            // -90 is accepted as a latitude, so the alert can only come from the longitude -180.5.
            fill("X", "-90", "-180.5");
            Phone.command("Add");
            Phone.check(Phone.answer("Invalid Input", "OK").startsWith("Longitude must be"), "longitude");
            Phone.waitFor("Unnamed");
            Phone.command("Back");
            // None of the three attempts added a location.
            Phone.check(entries().isEmpty(), "added: " + entries());
            Phone.command("Back");
            Phone.command("Back");
            // Unit Preferences: degrees, minutes and seconds
            Phone.mainMenu();
            Phone.select("Settings");
            Phone.waitFor("Settings");
            Phone.select("Unit Preferences");
            Phone.waitFor("Unit Preferences");
            ((ChoiceGroup) Phone.item("Angle Format")).setSelectedIndex(1, true);
            Phone.command("Apply");
            Phone.answer("Information", "OK");
            Phone.command("Back");
            Phone.command("Back");
            open("My Locations");
            Phone.command("New Location");
            fill("X", "12x", "1");
            Phone.command("Add");
            // With the degrees, minutes and seconds format the editor parses angles itself, and
            // "12x" gives its own message.
            Phone.check(Phone.answer("Invalid Input", "OK").equals("12x is not a valid angle."), "dms parse");
            // -12 degrees 30 minutes 36 seconds is -12.51 degrees (30/60 = 0.5, 36/3600 = 0.01);
            // reopening shows the same text, with three-digit degrees and three decimals of
            // seconds.
            fill("X", "-012\u00b0 30' 36.000\"", "1");
            Phone.command("Add");
            Phone.waitFor("My Locations");
            Phone.select("X");
            Phone.waitFor("X");
            Phone.check(field("Latitude").getString().equals("-012\u00b0 30' 36.000\""), field("Latitude").getString());
        }
    }

    @Test
    public void editorRejectsBadCoordinatesAndUsesTheUnitFormat() throws Throwable {
        Phone.run(APP, Phone.home("loc-coords"), Coordinates.class);
    }

    // ---- sharing ----

    public static class ShareOffline implements Runnable {
        /**
         * Without a login, Share Selected must not share and shows an error alert instead.
         */
        public void run() {
            open("My Locations");
            Phone.command("New Location");
            fill("Home", "1", "2");
            Phone.command("Add");
            Phone.waitFor("My Locations");
            ((List) Phone.current()).setSelectedIndex(0, true);
            Phone.command("Share Selected");
            String text = Phone.answer("Error", "OK");
            Phone.check(text.equals("You have to log in to share a location with others!"), text);
        }
    }

    @Test
    public void shareNeedsALogin() throws Throwable {
        Phone.run(APP, Phone.home("loc-share"), ShareOffline.class);
    }

    // ---- received locations (as the exchange service hands them on) ----

    static void receive(final String name, final double lat) {
        final Waypoint e = new Waypoint();
        e.name = name;
        e.latitude = lat;
        new Thread() {
            public void run() {
                LocationManagerPlugin.getInstance().onLocationReceived("bob", e);
            }
        }.start();
        String text = Phone.answer("Information", "OK");
        Phone.check(text.equals("You have received a location (" + name + ") from bob."), text);
    }

    /**
     * Receives Home four times: the first is stored, the second replaces it, the third is stored
     * renamed as Home1 and the fourth is discarded, leaving "[Home][Home1]" with Home at latitude
     * 2.
     */
    public static class Received implements Runnable {
        public void run() {
            open("Received Locations");
            receive("Home", 1);
            receive("Home", 2);
            Phone.answer("Home Already exists", "Replace");
            Phone.waitFor("Received Locations");
            Phone.check(entries().equals("[Home]"), "replace: " + entries());
            receive("Home", 3);
            Phone.answer("Home Already exists", "Rename");
            Phone.check(Phone.answer("Information", "OK").endsWith("renamed to Home1"), "rename");
            receive("Home", 4);
            Phone.answer("Home Already exists", "Discard");
            Phone.waitFor("Received Locations");
            Phone.check(entries().equals("[Home][Home1]"), "discard: " + entries());
            Phone.select("Home");
            // A latitude of 2 shows that Replace kept the newer copy and Discard left it
            // unchanged.
            Phone.check(field("Latitude").getString().equals("2.00000000"), "replaced by the new one");
            Phone.command("Back");
            ((List) Phone.waitFor("Received Locations")).setSelectedIndex(1, true);
            Phone.command("Move to My Locations");
            Phone.check(entries().equals("[Home]"), "moved: " + entries());
        }
    }

    /**
     * After a restart, Received Locations still holds Home and My Locations holds the moved Home1.
     */
    public static class ReceivedAfterRestart implements Runnable {
        public void run() {
            open("Received Locations");
            Phone.check(entries().equals("[Home]"), "received: " + entries());
            Phone.command("Back");
            Phone.select("My Locations");
            Phone.waitFor("My Locations");
            Phone.check(entries().equals("[Home1]"), "mine: " + entries());
        }
    }

    @Test
    public void receivedLocationsReplaceRenameDiscardAndMove() throws Throwable {
        File home = Phone.home("loc-received");
        Phone.run(APP, home, Received.class);
        Phone.run(APP, home, ReceivedAfterRestart.class);
    }

    // ---- sharing between two users of the exchange stand-in ----

    /** Alice shares Home with bob; bob sends Spot, which the poll brings to Received Locations. */
    public static class ShareAndReceive extends ContactsTest.Alice {
        /**
         * Runs as a ContactsTest.Alice scenario with the app logged in; the other user is driven
         * directly through the exchange client.
         */
        void scenario() throws Exception {
            open("My Locations");
            Phone.command("New Location");
            fill("Home", "1.5", "2.5");
            Phone.command("Add");
            Phone.waitFor("My Locations");
            ((List) Phone.current()).setSelectedIndex(0, true);
            Phone.command("Share Selected");
            Phone.waitFor("Recipients");
            ((ChoiceGroup) Phone.item("")).setSelectedIndex(0, true);
            Phone.command("OK");
            String bob = ContactsTest.login("bob");
            ReceivedLocation[] got = new ReceivedLocation[1];
            // Polls the server as the other user until a location arrives; once got[0] is set the
            // condition stops calling the server.
            Phone.until(() -> got[0] != null || (got[0] = first(bob)) != null, "bob got nothing");
            Phone.check(got[0].sender.equals("alice@example.com") && got[0].name.equals("Home")
                    && got[0].latitude == 1.5 && got[0].longitude == 2.5, got[0].sender + " " + got[0].name);
            LocationMessage spot = new LocationMessage();
            spot.name = "Spot";
            spot.latitude = 3;
            spot.longitude = 4;
            // The location sent back reaches the app by its own poll, which raises the Information
            // alert answered below.
            ContactsTest.client().sendLocation(bob, "alice@example.com", spot);
            String text = Phone.answer("Information", "OK");
            Phone.check(text.equals("You have received a location (Spot) from bob@example.com."), text);
            Phone.command("Back");
            Phone.select("Received Locations");
            Phone.waitFor("Received Locations");
            Phone.check(entries().equals("[Spot]"), "received: " + entries());
            ((List) Phone.current()).setSelectedIndex(0, true);
            Phone.command("Move to My Locations");
            // After the move, Received Locations is empty and the map holds both locations, Home
            // first.
            Phone.check(entries().isEmpty() && markers().equals("[Home][Spot]"), entries() + markers());
        }

        /**
         * Returns the first location waiting for the given session, or null when there is none;
         * the checked SyncException becomes an AssertionError so it can be called from the polling
         * lambda.
         */
        static ReceivedLocation first(String sid) {
            try {
                ReceivedLocation[] p = ContactsTest.client().getLocations(sid).locations;
                return p.length == 0 ? null : p[0];
            } catch (SyncException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void aSharedLocationReachesTheContactAndOneSentBackCanBeMovedToMyLocations() throws Throwable {
        // The server is started through a ContactsTest instance and stopped in finally, even when
        // the scenario fails.
        ContactsTest t = new ContactsTest();
        t.startServer();
        try {
            ContactsTest.link("bob");
            ContactsTest.alice(Phone.home("loc-exchange"), ShareAndReceive.class);
        } finally {
            t.stopServer();
        }
    }
}
