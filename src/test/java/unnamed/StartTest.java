/*
 * Starts each edition in its own home folder and checks that it reaches the main menu with the
 * expected entries. Phone.mainMenu answers the first-run wizard with No and waits until the
 * startup thread has ended.
 */
package unnamed;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Both editions start to the main menu with their items and no startup error. */
public class StartTest {

    /**
     * Basic expects exactly these nine entries in this order, then opens Settings and Help to
     * check that both screens appear.
     */
    public static class Basic implements Runnable {
        public void run() {
            List menu = Phone.mainMenu();
            String[] items = { "Login", "My Position", "Map", "Contacts", "Locations", "Messages", "Settings", "Help", "Exit" };
            Phone.check(menu.size() == items.length, "items: " + menu.size());
            for (int i = 0; i < items.length; i++) {
                Phone.check(items[i].equals(menu.getString(i)), "item " + i + ": " + menu.getString(i));
            }
            Phone.select("Settings");
            Phone.waitFor("Settings");
            Phone.command("Back");
            Phone.mainMenu();
            Phone.select("Help");
            Phone.waitFor("Help");
        }
    }

    public static class Standard implements Runnable {
        public void run() {
            List menu = Phone.mainMenu();
            // Standard has ten entries, with File System at index 6, where Basic has Settings.
            Phone.check(menu.size() == 10 && "File System".equals(menu.getString(6)), "File System item");
        }
    }

    @Test
    public void basicEditionReachesTheMainMenu() throws Throwable {
        Phone.run("com.veltatra.BasicClient", Phone.home("start-basic"), Basic.class);
    }

    @Test
    public void standardEditionAddsTheFileSystem() throws Throwable {
        Phone.run("com.veltatra.StandardClient", Phone.home("start-standard"), Standard.class);
    }
}
