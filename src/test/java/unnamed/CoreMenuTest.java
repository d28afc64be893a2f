/*
 * Tests the main menu's own features in phone runs, most as two runs on one home directory, so
 * that what the first run stores is read back when the second starts. records reads a record store
 * directly, so the tests can check the stored format: a choice item is a count followed by label
 * and selected pairs, as in 2|Metric|false|Imperial|true|. One test calls Format directly without
 * a phone run.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The main menu's own jobs: Unit Preferences, Delete Stored Settings, About, Exit, and the logger. */
public class CoreMenuTest {

    /**
     * The angle in degrees, minutes and seconds; it equals 12.34985805 degrees, since 12 + 20/60 +
     * 59.489/3600 = 12 + 0.3333333 + 0.0165247 = 12.3498580.
     */
    static final String DMS = "12\u00b0 20' 59.489\"";

    /** The records of a store, as text; none when the store is missing. */
    static String[] records(String store) {
        try {
            // openRecordStore with createIfNecessary false throws for a missing store, so that
            // case returns an empty array first.
            if (!stores().contains(store)) {
                return new String[0];
            }
            RecordStore rs = RecordStore.openRecordStore(store, false);
            String[] r = new String[rs.getNumRecords()];
            for (int i = 0; i < r.length; i++) {
                // Record IDs start at 1 in the record store API, and a record with no data comes
                // back as null, read here as an empty string.
                byte[] b = rs.getRecord(i + 1);
                r[i] = b == null ? "" : new String(b);
            }
            rs.closeRecordStore();
            return r;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static List<String> stores() {
        String[] s = RecordStore.listRecordStores();
        // listRecordStores returns null when the suite owns no stores.
        return s == null ? Arrays.asList() : Arrays.asList(s);
    }

    static void openUnitPreferences() {
        Phone.mainMenu();
        Phone.select("Settings");
        Phone.waitFor("Settings");
        Phone.select("Unit Preferences");
        Phone.waitFor("Unit Preferences");
    }

    public static class ApplyUnits implements Runnable {
        public void run() {
            openUnitPreferences();
            ((ChoiceGroup) Phone.item("Units:")).setSelectedIndex(1, true);
            ((ChoiceGroup) Phone.item("Angle Format:")).setSelectedIndex(1, true);
            Phone.command("Apply");
            String text = Phone.answer("Information", "OK");
            Phone.check(text.equals("Unit Preferences successfully stored."), text);
            String[] r = records("UnitPreferences");
            // Here that is 2 entries with Imperial selected; the angle record holds the decimal
            // and DMS labels of one angle, with DMS selected.
            Phone.check(r[0].equals("2|Metric|false|Imperial|true|"), r[0]);
            Phone.check(r[1].equals("2|12.34985805|false|" + DMS + "|true|"), r[1]);
        }
    }

    public static class UnitsApplied implements Runnable {
        public void run() {
            openUnitPreferences();
            // The second run must have loaded the stored choices into Format before the form
            // opens.
            Phone.check(Format.imperialUnits == 1 && Format.dmsFormat == 1, "units not applied at start");
            Phone.check(((ChoiceGroup) Phone.item("Units:")).getSelectedIndex() == 1, "form not loaded");
            // An input of 10 gives 22.4 mph, matching 10 m/s: 10 x 2.23694 = 22.37, shown with one
            // decimal.
            Phone.check(Format.formatSpeed(10).equals("22.4 mph"), Format.formatSpeed(10));
        }
    }

    @Test
    public void unitPreferencesAreStoredAndAppliedOnTheNextStart() throws Throwable {
        File home = Phone.home("core-units");
        Phone.run("com.veltatra.BasicClient", home, ApplyUnits.class);
        Phone.run("com.veltatra.BasicClient", home, UnitsApplied.class);
    }

    public static class BadChoiceRecord implements Runnable {
        public void run() {
            Phone.mainMenu();
            try {
                RecordStore rs = RecordStore.openRecordStore("UnitPreferences", true);
                // This record stops before Imperial's selected flag, so its choice cannot be
                // restored; the second record is well formed.
                byte[] bad = "2|Metric|false|Imperial".getBytes();
                byte[] dms = ("2|12.34985805|false|" + DMS + "|true|").getBytes();
                rs.addRecord(bad, 0, bad.length);
                rs.addRecord(dms, 0, dms.length);
                rs.closeRecordStore();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    public static class BadChoiceLogged implements Runnable {
        public void run() {
            // The second run opens with an Error Log alert whose text ends with the bad record.
            String text = Phone.answer("Error Log", "OK");
            Phone.check(text.startsWith("Default Form Serailizer: Failed to restore RadioButtonGroup: ")
                    && text.endsWith(" 2|Metric|false|Imperial"), text);
            Phone.mainMenu();
            // Units keep the default 0 because their record failed, yet the angle record after it
            // still gives 1.
            Phone.check(Format.imperialUnits == 0 && Format.dmsFormat == 1, "the angle record not loaded");
        }
    }

    @Test
    public void aMalformedChoiceRecordIsLoggedAndTheRestStillLoads() throws Throwable {
        File home = Phone.home("core-bad-record");
        Phone.run("com.veltatra.BasicClient", home, BadChoiceRecord.class);
        Phone.run("com.veltatra.BasicClient", home, BadChoiceLogged.class);
    }

    /** Every item kind of a settings form, saved, read back by a second form, and as records. */
    public static class RecordFormat implements Runnable {
        /**
         * build replaces these fields, so the second build gives load fresh items that hold none
         * of the saved values.
         */
        FormScreen form;
        EditableField text;
        RadioButtonGroup choice;
        CheckBox box;
        CheckList list;

        void build() {
            WidgetFactory f = Services.getWidgetFactory();
            form = f.createForm("T");
            text = f.createTextField("Name", "", 20, 0);
            choice = f.createRadioButtonGroup("Choice");
            choice.append("A");
            choice.append("B");
            box = f.createCheckBox("Box", "On");
            list = f.createCheckList("List");
            list.append("X");
            list.append("Y");
            form.appendItem(f.createStringField("Note", "n"));
            form.appendItem(text);
            form.appendItem(choice);
            form.appendItem(box);
            form.appendItem(list);
        }

        public void run() {
            Phone.mainMenu();
            build();
            text.setText("abc");
            choice.select(1);
            box.setChecked(true);
            list.setSelected(0, true);
            try {
                FormSerializer.save(form, "FormRecords");
                build();
                // The form is rebuilt before load, so the values checked next can come only from
                // the store.
                Phone.check(FormSerializer.load(form, "FormRecords"), "the note's empty record ends the load");
                Phone.check(text.getText().equals("abc") && choice.getSelectedIndex() == 1 && box.isChecked()
                        && list.isSelected(0) && !list.isSelected(1), "not loaded");
            } catch (ExchangeException e) {
                throw new AssertionError(e);
            }
            String[] r = records("FormRecords");
            // There is one record per item, in the order the items were appended: the string field
            // stores an empty record, the text field stores its text, and the other three use the
            // count|label|selected form; box is a single-entry group.
            Phone.check(Arrays.asList(r).equals(Arrays.asList("", "abc", "2|A|false|B|true|", "1|On|true|",
                    "2|X|true|Y|false|")), Arrays.toString(r));
        }
    }

    @Test
    public void formSerializerWritesOneRecordPerItem() throws Throwable {
        Phone.run("com.veltatra.BasicClient", Phone.home("core-records"), RecordFormat.class);
    }

    public static class DeleteSettings implements Runnable {
        static final List<String> SETTINGS = Arrays.asList("AccountSettings", "PositioningSettings", "MapSettings",
                "FileSysSettings", "UnitPreferences");

        public void run() {
            Phone.mainMenu();
            Phone.select("Settings");
            Phone.waitFor("Settings");
            Phone.select("Delete Stored Settings");
            // Answering No must leave every store in place, which the check below confirms.
            String text = Phone.answer("Confirm!", "No");
            Phone.check(text.equals("All your stored settings will be deleted. Do you want to continue?"), text);
            Phone.waitFor("Settings");
            Phone.check(stores().containsAll(SETTINGS), "No deleted: " + stores());
            Phone.select("Delete Stored Settings");
            Phone.answer("Confirm!", "Yes");
            Phone.waitFor("Settings");
            for (String s : SETTINGS) {
                Phone.check(!stores().contains(s), "left: " + stores());
            }
            // A second time the stores are missing: each failure shows the error text.
            Phone.select("Delete Stored Settings");
            Phone.answer("Confirm!", "Yes");
            text = Phone.answer("Error Log", "OK");
            Phone.check(text.startsWith("Failed to delete stored settings: unnamed.ExchangeException: Failed to delete record 'AccountSettings'"), text);
            // There is one Error Log per store: the first, for AccountSettings, is answered above,
            // and this loop answers the other four.
            for (int i = 1; i < SETTINGS.size(); i++) {
                Phone.answer("Error Log", "OK");
            }
        }
    }

    @Test
    public void deleteStoredSettingsAsksThenDeletesEveryStore() throws Throwable {
        Phone.run("com.veltatra.StandardClient", Phone.home("core-delete"), DeleteSettings.class);
    }

    public static class About implements Runnable {
        public void run() {
            Phone.mainMenu();
            Phone.select("Help");
            Phone.waitFor("Help");
            Phone.select("About VeltaTra");
            // The title ends in a newline, and the expected text below joins each item's label and
            // text with nothing between them.
            Phone.waitFor("About MapApp\n");
            String all = "";
            Form form = (Form) Phone.current();
            for (int i = 0; i < form.size(); i++) {
                all += form.get(i).getLabel() + ((StringItem) form.get(i)).getText();
            }
            Phone.check(all.equals("Edition:Standard Edition\nVersion:2.5.1\nDevice:MicroEmulator-2.0\n\n"
                    + "Contact:info@mapapp.example\nwww.mapapp.example"), all);
        }
    }

    @Test
    public void aboutShowsEditionVersionDeviceAndContact() throws Throwable {
        // The last two arguments set the MIDlet-Version property that the Version line shows.
        Phone.run("com.veltatra.StandardClient", Phone.home("core-about"), About.class, "MIDlet-Version", "2.5.1");
    }

    public static class Exit implements Runnable {
        public void run() {
            javax.microedition.lcdui.List menu = Phone.mainMenu();
            MapPlugin.getInstance().view.zoom = 6; // as the user left the map
            Phone.select("Exit");
            // Polls every 50 ms while the client MIDlet is still current, and fails after 10 s.
            long end = System.currentTimeMillis() + 10000;
            while (org.microemu.MIDletBridge.getCurrentMIDlet() instanceof com.veltatra.BasicClient) {
                Phone.check(System.currentTimeMillis() < end, "the MIDlet did not end");
                Phone.pause(50);
            }
            // After Exit is chosen, the main menu's last entry reads Exiting....
            Phone.check(menu.getString(menu.size() - 1).equals("Exiting..."), menu.getString(menu.size() - 1));
        }
    }

    public static class MapSettingsKept implements Runnable {
        public void run() {
            Phone.mainMenu();
            Phone.select("Settings");
            Phone.waitFor("Settings");
            Phone.select("Map Settings");
            Phone.waitFor("Map Settings");
            // The zoom set just before Exit in the first run must be what this run's Map Settings
            // form shows.
            String zoom = ((TextField) Phone.item("Zoom Level")).getString();
            Phone.check(zoom.equals("6"), "zoom " + zoom);
        }
    }

    @Test
    public void exitRunsTheExitHooksAndEndsTheMidlet() throws Throwable {
        File home = Phone.home("core-exit");
        Phone.run("com.veltatra.BasicClient", home, Exit.class);
        Phone.run("com.veltatra.BasicClient", home, MapSettingsKept.class);
    }

    public static class LoggerLevels implements Runnable {
        public void run() {
            Phone.mainMenu();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            java.io.PrintStream before = System.out;
            // Only the logger's output lands in this buffer, and the finally puts System.out back
            // even if a call throws.
            System.setOut(new java.io.PrintStream(out, true));
            try {
                Services.getLogger().logTrace("trace-line");
                Services.getLogger().logInfo("info-line");
                Services.getLogger().logWarning("warning-line");
            } finally {
                System.setOut(before);
            }
            // Only the warning line is printed: a time of day with fractional seconds, a space,
            // the text and one line break. So trace and info are below the logger's level here.
            Phone.check(out.toString().matches("\\d\\d:\\d\\d:\\d\\d\\.\\d+ warning-line\\R"), out.toString());
            // logError runs on its own thread because it raises an Error Log alert that this
            // thread has to answer.
            Thread t = new Thread(() -> Services.getLogger().logError("boom"));
            t.start();
            Phone.check(Phone.answer("Error Log", "OK").equals("boom"), "error text");
            Phone.check(((javax.microedition.lcdui.Alert) Phone.waitFor("Evil Error")).getString().equals("boom"), "alert");
            Phone.pause(300);
            // 300 ms after both alerts have been handled, the logging thread must have returned.
            Phone.check(!t.isAlive(), "logError still blocks");
        }
    }

    @Test
    public void formatFixedWritesLargeValuesInFull() {
        // Both values are at least 10^7, where Double.toString switches to exponent form such as
        // 1.5E7; formatFixed must still give plain digits with one decimal.
        String a = Format.formatFixed(1.5e7, 1), b = Format.formatFixed(12345678.9, 1);
        Phone.check(a.equals("15000000.0") && b.equals("12345678.9"), a + " " + b);
    }

    @Test
    public void loggerKeepsTheLevelOfThePlatformAndShowsErrors() throws Throwable {
        Phone.run("com.veltatra.BasicClient", Phone.home("core-logger"), LoggerLevels.class);
    }
}
