/*
 * Drives the app's positioning screens end to end. Each @Test sets system properties for the
 * file-fed JSR-179 provider (feed file, record interval in ms, follow, mode), then Phone.run
 * starts an edition in a fresh class loader and runs one of the nested Runnable scenarios inside
 * it. Scenarios read form values through value and text, and check state the screens don't show
 * through Phone.field and Services. Where two runs share a home folder, the second sees what the
 * first stored. The @After method clears the jsr179 properties so one test's feed or mode cannot
 * reach the next.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

/** My Position, Set Position and Positioning Settings, with fixes fed through the JSR-179 stand-in. */
public class PositioningTest {

    /**
     * Text of the form item whose label starts with label; a TextField is read with getString and
     * any other item is cast to StringItem, so other item types fail with ClassCastException.
     */
    static String value(String label) {
        Object item = Phone.item(label);
        return item instanceof TextField ? ((TextField) item).getString() : ((StringItem) item).getText();
    }

    static boolean markerAt(double lat, double lon) {
        // Reads MapPlugin's private myPosition marker reflectively and compares with ==, so
        // coordinates must match exactly, with no tolerance.
        GeoPoint p = ((ContactMarker) Phone.field(MapPlugin.getInstance(), "myPosition")).location;
        return p.latitude == lat && p.longitude == lon;
    }

    /**
     * Wraps the checked ExchangeException so own() can be used inside check expressions.
     */
    static PositionState own() {
        try {
            return Services.getExchangeService().getOwnPosition();
        } catch (ExchangeException e) {
            throw new AssertionError(e);
        }
    }

    static void text(String label, String s) {
        ((TextField) Phone.item(label)).setString(s);
    }

    /**
     * The feed holds two fixes 100 ms apart; the scenario waits for the second (59.34) before
     * reading the rows, so the first fix (59.33) cannot be checked by mistake.
     */
    public static class Fix implements Runnable {
        public void run() {
            Phone.mainMenu();
            Phone.select("My Position");
            Phone.waitFor("My Position");
            Phone.until(() -> value("Latitude:").equals("59.34000000"), "second fix shown: " + value("Latitude:"));
            String rows = value("Longitude:") + "|" + value("Horizontal Accuracy:") + "|" + value("Altitude:") + "|"
                    + value("Vertical Accuracy:") + "|" + value("Speed:") + "|" + value("Course:") + "|"
                    + value("Source:") + "|" + value("Status:") + "|" + value("Additional Info:");
            // Worked from the second feed line: speed 1.5 m/s times 3.6 gives 5.4 km/h, course 90
            // shows as 90.0, vertical accuracy 8 as 8.00 m, and the 08 in the GGA sentence becomes
            // the satellite count.
            Phone.check(rows.equals("18.07000000|5.00 m|21 m|8.00 m|5.4 km/h|90.0|Auto.|Available|Satellites in view: 08\n"), rows);
            Phone.check(!value("Time:").equals("N/A"), "time");
            Phone.check(markerAt(59.34, 18.07), "marker moved");
            // The first info-bar icon of the map overlay must be the very object held in
            // locationAvailableIcon; it is compared by identity.
            Object icons = Phone.field(Phone.field(MapPlugin.getInstance().view, "overlay"), "infoBarIcons");
            Phone.check(((Object[]) icons)[0] == Phone.field(MapPlugin.getInstance(), "locationAvailableIcon"), "available icon");
            // A fix from the device is expected as type 1; the manual position in SetPosition is
            // expected as type 0.
            Phone.check(own().latitude == 59.34 && own().longitude == 18.07 && own().type == 1, "own position for upload");
        }
    }

    /**
     * In the Basic edition the My Position entry opens the Set Position form.
     */
    public static class SetPosition implements Runnable {
        public void run() {
            Phone.mainMenu();
            Phone.select("My Position");
            Phone.waitFor("Set Position");
            text("Latitude", "59.5");
            text("Longitude", "18.25");
            Phone.command("Apply");
            Phone.until(() -> markerAt(59.5, 18.25), "marker follows the manual position");
            Phone.check(own().latitude == 59.5 && own().type == 0, "own position");
            // Apply rewrites the field with eight decimals, so 59.5 reads back as 59.50000000.
            Phone.check(value("Latitude").equals("59.50000000"), "field rewritten: " + value("Latitude"));
            // The view center is set directly, so Use Map Center has a known value to copy.
            MapPlugin.getInstance().view.setCenter(new GeoPoint(47.0, 8.5));
            Phone.command("Use Map Center");
            Phone.check(value("Latitude").equals("47.00000000") && value("Longitude").equals("8.50000000"), "map center");
            Phone.command("Locations...");
            // With no stored locations, Locations... raises an Error alert; answer returns its
            // text and dismisses it.
            Phone.check(Phone.answer("Error", "OK").equals("You have no locations."), "no locations");
            Waypoint home = new Waypoint();
            home.name = "Home";
            home.email = home.note = home.group = "";
            home.latitude = 40.25;
            home.longitude = -3.5;
            // beginAddLocation opens a screen titled with the location's name, and Add stores it,
            // so Home becomes the one location to pick.
            LocationManagerPlugin.getInstance().beginAddLocation(home);
            Phone.waitFor("Home");
            Phone.command("Add");
            Phone.waitFor("Set Position");
            Phone.command("Locations...");
            Phone.waitFor("Select Location");
            // Cancel on the picker must leave the map-center values from before in the fields.
            Phone.command("Cancel");
            Phone.waitFor("Set Position");
            Phone.check(value("Latitude").equals("47.00000000"), "Cancel leaves the fields");
            Phone.command("Locations...");
            Phone.waitFor("Select Location");
            Phone.command("OK");
            Phone.waitFor("Set Position");
            Phone.check(value("Latitude").equals("40.25000000") && value("Longitude").equals("-3.50000000"), "location");
            // Leaves through Exit so the next run on the same home starts from what this run
            // stored.
            Phone.command("Back");
            Phone.mainMenu();
            Phone.select("Exit");
        }
    }

    /** After a restart the stored position is the own marker again, in Basic too. */
    public static class Restored implements Runnable {
        public void run() {
            Phone.mainMenu();
            // 59.5,18.25 is the only position applied in SetPosition; the map-center and location
            // values later only filled the fields without a second Apply.
            Phone.until(() -> markerAt(59.5, 18.25), "restored marker");
            Phone.select("Help");
            Phone.select("Positioning");
            Phone.waitFor("Positioning Help");
        }
    }

    /**
     * The expected provider log for these choices is checked from the outside in
     * settingsReachTheDeviceAndARefusalStoresNothing.
     */
    public static class Settings implements Runnable {
        public void run() {
            Phone.mainMenu();
            Phone.select("Settings");
            Phone.select("Positioning Settings");
            Phone.waitFor("Positioning Settings");
            ((ChoiceGroup) Phone.item("Power")).setSelectedIndex(2, true);
            ((ChoiceGroup) Phone.item("Optional Outputs")).setSelectedIndex(0, true);
            text("Update", "2");
            Phone.command("Apply");
            Phone.check(Phone.answer("Information", "OK").equals("Positioning Settings successfully stored."), "stored");
            // With mode none the provider's getInstance returns null, so this Apply, which also
            // turns on the Optional Outputs entry at index 2, must fail.
            System.setProperty("jsr179.mode", "none");
            ((ChoiceGroup) Phone.item("Optional Outputs")).setSelectedIndex(2, true);
            Phone.command("Apply");
            String msg = Phone.answer("Information", "OK");
            Phone.check(msg.startsWith("Failed to connect to positioning unit!"), msg);
            // Cleared before the next Apply so the provider is reachable again.
            System.clearProperty("jsr179.mode");
            String outputs;
            try {
                outputs = new String(Services.getRecordStoreAccess().readRecord("PositioningSettings", 2));
            } catch (ExchangeException e) {
                throw new AssertionError(e);
            }
            // Record 2 of PositioningSettings must still say costs are not allowed, so the refused
            // choice was not stored.
            Phone.check(outputs.contains("Allow Costs|false"), "failure stores nothing: " + outputs);
            // An empty period is the default 5 s again.
            ((ChoiceGroup) Phone.item("Optional Outputs")).setSelectedIndex(2, false);
            text("Update", "");
            Phone.command("Apply");
            Phone.check(Phone.answer("Information", "OK").equals("Positioning Settings successfully stored."), "empty period");
            // An emptied update period is stored and shown as 5.
            Phone.check(value("Update").equals("5"), "period " + value("Update"));
        }
    }

    public static class Delete implements Runnable {
        public void run() {
            Phone.mainMenu();
            Phone.select("Settings");
            Phone.select("Delete Stored Settings");
            Phone.command("Yes");
            Phone.waitFor("Settings");
            try {
                String[] stores = javax.microedition.rms.RecordStore.listRecordStores();
                // After deletion the PositioningSettings record store must no longer be listed.
                Phone.check(!java.util.Arrays.asList(stores).contains("PositioningSettings"), "deleted");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records what the service tells its listeners, while the stand-in plays an appended feed. */
    public static class Rules implements Runnable, PositionListener {
        /**
         * Appended from the provider's feeder thread and read from the scenario thread, hence a
         * synchronized StringBuffer.
         */
        final StringBuffer seen = new StringBuffer();

        public void onStatusChanged(int status) {
            seen.append("S").append(status).append(' ');
        }

        public void onPositionUpdate(PositionState p) {
            seen.append("P").append(p.latitude).append(',').append(p.longitude).append(',').append(p.altitude).append(' ');
        }

        static PositionState fix(long time, double lat, double lon, double alt) {
            PositionState p = new PositionState();
            p.timestamp = time;
            p.latitude = lat;
            p.longitude = lon;
            p.altitude = alt;
            return p;
        }

        public void run() {
            Phone.mainMenu();
            PositionSource gps = Services.getPositionSource();
            gps.addListener(this);
            // Appended after addListener; with follow on, the feeder tails the file and delivers
            // these lines in order, one every 100 ms.
            String feed = "STATE OUT_OF_SERVICE\n59.5,18.5,,5\nINVALID\n0,18.75\nSTATE AVAILABLE\nSTATE TEMPORARILY_UNAVAILABLE\n";
            try {
                Files.write(new File(System.getProperty("jsr179.feed")).toPath(), feed.getBytes(), StandardOpenOption.APPEND);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            // Expected trace: the empty altitude of 59.5,18.5,,5 is reported as 0.0, INVALID
            // repeats the last fix, and 0,18.75 keeps latitude 59.5.
            String fixes = "P0.0,0.0,0.0 S0 S2 S1 P59.5,18.5,0.0 P59.5,18.5,0.0 P59.5,18.75,0.0 S2 ";
            Phone.until(() -> seen.toString().equals(fixes), "fixes: " + seen);
            // Of these four outside positions the test expects two reports, a repeat of 59.5,18.75
            // and 48,11 with its NaN altitude shown as 0.0.
            gps.setPosition(fix(1, 10, 10, 0));
            gps.setPosition(fix(System.currentTimeMillis(), 0, 5, 0));
            gps.setPosition(fix(System.currentTimeMillis(), 1, Double.NaN, 0));
            gps.setPosition(fix(System.currentTimeMillis(), 48, 11, Double.NaN));
            String all = fixes + "P59.5,18.75,0.0 P48.0,11.0,0.0 ";
            // Checked at once, without until, so each setPosition is expected to notify listeners
            // before returning.
            Phone.check(seen.toString().equals(all), "outside positions: " + seen);
        }
    }

    /**
     * Writes lines to a temp file, points jsr179.feed at it and sets a 100 ms record interval
     * instead of whole seconds.
     */
    static File feed(String lines) throws Exception {
        File feed = File.createTempFile("feed", ".txt");
        feed.deleteOnExit();
        Files.write(feed.toPath(), lines.getBytes());
        System.setProperty("jsr179.feed", feed.getPath());
        System.setProperty("jsr179.intervalMs", "100");
        return feed;
    }

    @After
    public void clear() {
        for (String p : new String[] { "feed", "intervalMs", "follow", "mode" }) {
            System.clearProperty("jsr179." + p);
        }
    }

    @Test
    public void fixesReachMyPositionTheMapAndTheExchange() throws Throwable {
        // Starts with speed and course, so appended to lat,lon,alt,hAcc,vAcc it fills fields six
        // and seven; split with limit 8 leaves the GGA sentence, commas and all, as the NMEA text.
        String gga = ",1.5,90,$GPGGA,120000,5920.0,N,01803.6,E,1,08,0.9,20,M,,,,*47\n";
        feed("59.33,18.06,20,5,8" + gga + "59.34,18.07,21,5,8" + gga);
        Phone.run("com.veltatra.StandardClient", Phone.home("pos-fix"), Fix.class);
    }

    @Test
    public void setPositionAppliesAndIsRestoredAfterExit() throws Throwable {
        File home = Phone.home("pos-set");
        Phone.run("com.veltatra.BasicClient", home, SetPosition.class);
        Phone.run("com.veltatra.BasicClient", home, Restored.class);
    }

    @Test
    public void settingsReachTheDeviceAndARefusalStoresNothing() throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Copies every byte both to the console and to log, because the provider reports
        // getInstance calls on System.out; autoflush makes lines visible at once.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                log.write(b);
            }
        }, true));
        try {
            File home = Phone.home("pos-settings");
            Phone.run("com.veltatra.StandardClient", home, Settings.class);
            String first = log.toString();
            // The stored Power and Optional Outputs choices must reach the Criteria, and the
            // update period of 2 the listener interval.
            Phone.check(first.contains("getInstance power=1 alt=true speed=false cost=false -> provider")
                    && first.contains("interval=2 "), "settings passed to the device");
            // The Apply run with mode none must show cost=true refused with null.
            Phone.check(first.contains("cost=true -> null"), "refusal");
            // Reset so the next check sees only the restart's log, where startup reads the stored
            // settings before Delete removes them.
            log.reset();
            Phone.run("com.veltatra.StandardClient", home, Delete.class);
            Phone.check(log.toString().contains("getInstance power=1 alt=true speed=false cost=false -> provider"),
                    "started with the stored settings");
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void serviceFiltersFixesAndReportsStatusChanges() throws Throwable {
        // An empty feed with follow on makes the feeder wait for the lines Rules appends after
        // registering its listener.
        feed("");
        System.setProperty("jsr179.follow", "true");
        Phone.run("com.veltatra.StandardClient", Phone.home("pos-rules"), Rules.class);
    }
}
