/*
 * Runs the standard client in the emulator with a memory card folder under the phone's home and
 * checks the File System screen's figures, cleanup of cached tiles, stored file system settings,
 * tile caching through a local tile server used as HTTP proxy, and the FileEntry, Directory and
 * FileSystem classes directly. Tests create files on disk before Phone.run and inspect them
 * afterwards; scenarios read screen values by label through value(). Two tests run two scenarios
 * on one home, so the second starts with what the first stored or cached.
 */
package unnamed;

import java.io.File;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The Standard Edition's memory card: the File System screen, its cleanup, its settings and the tile cache. */
public class FileSystemTest {

    static File card() {
        // Scenarios rely on user.home pointing at the home given to Phone.run, where the tests
        // build the same path.
        return new File(System.getProperty("user.home"), ".microemulator/filesystem/Memory card");
    }

    static File cache() {
        return new File(card(), "veltatra/cache");
    }

    /** The value of the item whose label starts with label, on the form with this title; null if none. */
    static String value(String title, String label) {
        javax.microedition.lcdui.Displayable d = Phone.waitFor(title);
        // A screen that is not a Form yields null; labels match by prefix and the first match
        // wins.
        for (int i = 0; d instanceof Form && i < ((Form) d).size(); i++) {
            Item item = ((Form) d).get(i);
            if (item.getLabel().startsWith(label)) {
                // Returns the text of a StringItem, and the label itself for any other kind of
                // item.
                return item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel();
            }
        }
        return null;
    }

    /** Main menu "File System", answering Yes when it asks to enable access; waits for the figures. */
    static void fileSystem() {
        Phone.mainMenu();
        Phone.select("File System");
        // The confirmation appears only while file system access is still off.
        if (Phone.current().getTitle().equals("Confirm!")) {
            Phone.answer("Confirm!", "Yes");
        }
        // The directory item reads "./" until the figures are computed.
        Phone.until(() -> !"./".equals(value("File System", "VeltaTra Directory")), "no figures");
        Phone.pause(300);
    }

    /** Changes a form item as the user would, which tells the form's item listener. */
    static void change(Item item) throws Exception {
        // MIDP notifies the item listener only for user changes, so the form's non-public fire
        // method is called by reflection on the current screen.
        java.lang.reflect.Method fire = Form.class.getDeclaredMethod("fireItemStateListener", Item.class);
        fire.setAccessible(true);
        fire.invoke(Phone.current(), item);
        Phone.pause(300);
    }

    static void write(File f, int size, long modified) throws Exception {
        f.getParentFile().mkdirs();
        // Zero-filled content of the given size; the modification time is what the cleanup orders
        // by.
        java.nio.file.Files.write(f.toPath(), new byte[size]);
        f.setLastModified(modified);
    }

    public static class Figures implements Runnable {
        public void run() {
            fileSystem();
            Phone.check("Memory card/veltatra/".equals(value("File System", "VeltaTra Directory")), "directory");
            // Nothing is stored yet, so usage must be zero.
            Phone.check("0 B".equals(value("File System", "VeltaTra Disk Usage")), "usage");
            Phone.check(!"0B".equals(value("File System", "Partition Size")), "size");
            Phone.check(!"0B".equals(value("File System", "Free Space")), "free");
            Phone.check(cache().isDirectory(), "cache folder");
            try {
                // One 1000-byte file added while the screen is open; reopening it must show the
                // new usage.
                write(new File(cache(), "T.png"), 1000, System.currentTimeMillis());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            Phone.command("Back");
            Phone.mainMenu();
            Phone.select("File System");
            Phone.until(() -> "1000 B".equals(value("File System", "VeltaTra Disk Usage")), "not refreshed");
        }
    }

    @Test
    public void fileSystemShowsItsFiguresOnceEnabled() throws Throwable {
        Phone.run("com.veltatra.StandardClient", Phone.home("fs-figures"), Figures.class);
    }

    public static class Cleanup implements Runnable {
        public void run() {
            fileSystem();
            // Four 1000-byte files are 4000 B, shown as 4000 / 1024 = 3.91 KB.
            Phone.check("3.91 KB".equals(value("File System", "VeltaTra Disk Usage")), "usage");
            Phone.command("Cleanup");
            Phone.waitFor("File System Cleanup");
            Phone.select("Remove old files");
            Phone.pause(300);
            // Choosing the option alone must delete nothing; only Start does.
            Phone.check(new File(cache(), "A.png").exists(), "deleted before Start");
            Phone.command("Start");
            Phone.until(() -> "Done.".equals(value("File System Cleanup", "Done.")) && !new File(cache(), "A.png").exists(), "old files");
            // Only A, the oldest at 40 s, must go; B and d/C.png must stay.
            Phone.check(new File(cache(), "B.png").exists() && new File(cache(), "d/C.png").exists(), "too many deleted");
            Phone.command("Back");
            Phone.select("Remove all cached files");
            Phone.pause(300);
            Phone.command("Start");
            // d must still exist as a folder, now empty.
            Phone.until(() -> "Done.".equals(value("File System Cleanup", "Done.")) && new File(cache(), "d").list().length == 0, "all files");
            Phone.command("Back");
            Phone.command("Back");
            // Back on the File System screen the usage must drop to zero.
            Phone.until(() -> "0 B".equals(value("File System", "VeltaTra Disk Usage")), "usage after");
        }
    }

    @Test
    public void cleanupDeletesOldOrAllCachedTiles() throws Throwable {
        File home = Phone.home("fs-cleanup");
        File cache = new File(home, ".microemulator/filesystem/Memory card/veltatra/cache");
        // Modification times of 40, 30, 20 and 10 seconds ago, oldest first.
        long now = System.currentTimeMillis();
        write(new File(cache, "A.png"), 1000, now - 40000);
        write(new File(cache, "B.png"), 1000, now - 30000);
        write(new File(cache, "d/C.png"), 1000, now - 20000);
        write(new File(cache, "D.png"), 1000, now - 10000);
        Phone.run("com.veltatra.StandardClient", home, Cleanup.class);
    }

    public static class Apply implements Runnable {
        public void run() {
            Phone.mainMenu();
            Phone.select("Settings");
            Phone.waitFor("Settings");
            Phone.select("File System Settings");
            Phone.waitFor("File System Settings");
            ChoiceGroup enabled = (ChoiceGroup) Phone.item("File System Access");
            // Index 0 turns access on, the value Restored later checks with isSelected(0).
            enabled.setSelectedIndex(0, true);
            try {
                change(enabled);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            ChoiceGroup roots = (ChoiceGroup) Phone.item("Partition");
            // The emulator offers exactly one root, the memory card.
            Phone.check(roots.size() == 1 && roots.getString(roots.getSelectedIndex()).equals("Memory card/"), "roots");
            ((TextField) Phone.item("MapMate Directory")).setString("tiles/");
            Phone.command("Apply");
            Phone.check(Phone.answer("Information", "OK").equals("File System Settings successfully stored."), "stored");
            // Applying creates the cache folder inside the new directory.
            Phone.check(new File(card(), "tiles/cache").isDirectory(), "cache folder");
        }
    }

    public static class Restored implements Runnable {
        public void run() {
            fileSystem();
            // A new run on the same home must show the directory stored by Apply.
            Phone.check("Memory card/tiles/".equals(value("File System", "VeltaTra Directory")), "directory");
            Phone.command("Settings");
            Phone.waitFor("File System Settings");
            Phone.check(((ChoiceGroup) Phone.item("File System Access")).isSelected(0), "enabled");
            ChoiceGroup roots = (ChoiceGroup) Phone.item("Partition");
            Phone.check(roots.getString(roots.getSelectedIndex()).equals("Memory card/"), "root");
        }
    }

    @Test
    public void settingsAreAppliedStoredAndRestored() throws Throwable {
        File home = Phone.home("fs-settings");
        Phone.run("com.veltatra.StandardClient", home, Apply.class);
        Phone.run("com.veltatra.StandardClient", home, Restored.class);
    }

    public static class Tiles implements Runnable {
        public void run() {
            fileSystem();
            Phone.command("Back");
            Phone.mainMenu();
            Phone.select("Map");
            Phone.until(() -> {
                // Follows the map canvas's paintDelegate, its tileLayer and its tiles array by
                // reflection; true only once every tile has an image.
                Tile[][] tiles = (Tile[][]) Phone.field(Phone.field(((CanvasAdapter) Phone.current()).paintDelegate, "tileLayer"), "tiles");
                for (Tile[] row : tiles) {
                    for (Tile t : row) {
                        if (t.image == null) {
                            return false;
                        }
                    }
                }
                return true;
            }, "tiles not shown");
        }
    }

    @Test
    public void tilesAreCachedAndShownAgainWithoutTheServer() throws Throwable {
        File home = Phone.home("fs-tiles");
        // Binds port 0 to learn a free port number, then closes it so the tile server can take it.
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        String port = "" + free.getLocalPort();
        free.close();
        // The tile server runs in its own JVM, with output going to a log next to the home
        // directory.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "stubs.TileServer", port).redirectErrorStream(true).redirectOutput(new File(home.getParentFile(), "fs-tiles.log")).start();
        // Polls for up to 10 seconds until the port accepts connections.
        for (long end = System.currentTimeMillis() + 10000; !listening(port); ) {
            Phone.check(System.currentTimeMillis() < end, "no tile server");
        }
        // The tile server acts as HTTP proxy for the app's requests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        try {
            Phone.run("com.veltatra.StandardClient", home, Tiles.class);
            // The server is stopped before the second run, so that run can show tiles only from
            // the cache.
            server.destroy();
            server.waitFor();
            // At least 9 cached files are required after the first run.
            Phone.check(new File(home, ".microemulator/filesystem/Memory card/veltatra/cache").list().length >= 9, "cached");
            Phone.run("com.veltatra.StandardClient", home, Tiles.class);
        } finally {
            // Runs again in case a step above failed; port 1 keeps later requests in this JVM away
            // from the tile server's port.
            server.destroy();
            System.setProperty("http.proxyPort", "1");
        }
    }

    static boolean listening(String port) {
        // True as soon as a connection succeeds; the socket closes right away.
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", Integer.parseInt(port))) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Allows lambdas that throw checked exceptions.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Passes only on an ExchangeException whose message starts with message, so "" accepts any
     * message; other exceptions propagate.
     */
    static void fails(Step step, String message) throws Exception {
        try {
            step.run();
        } catch (ExchangeException e) {
            Phone.check(e.getMessage().startsWith(message), e.getMessage());
            return;
        }
        throw new AssertionError("no error: " + message);
    }

    public static class Files implements Runnable {
        public void run() {
            Phone.mainMenu();
            try {
                FileEntry f = new FileEntry("file:///Memory card/f/x.bin");
                // A path without the file URL form fails with the path as message prefix.
                fails(() -> new FileEntry("x.bin").open(100003), "x.bin: ");
                f.open(100003);
                // The f/ folder does not exist yet, so writing fails.
                fails(() -> f.writeBytes(new byte[1]), "");
                f.close();
                Directory dir = new Directory("file:///Memory card/f/");
                dir.open(100002);
                // Listing fails before the folder exists; ensureDirectory then creates it.
                fails(() -> dir.listFiles(true), "");
                dir.ensureDirectory();
                dir.close();
                f.open(100001);
                // The file does not exist yet, so reading fails.
                fails(f::readBytes, "");
                f.close();
                // Two writes of three bytes; the second must replace the first, so the read gives
                // 2, 2, 2.
                for (byte b = 1; b <= 2; b++) {
                    f.open(100003);
                    f.writeBytes(new byte[] { b, b, b });
                    f.close();
                }
                f.open(100001);
                Phone.check(java.util.Arrays.equals(f.readBytes(), new byte[] { 2, 2, 2 }), "read back");
                f.close();
                f.open(100003);
                f.delete();
                f.close();
                Phone.check(!new File(card(), "f/x.bin").exists(), "deleted");
                f.open(100003);
                // The file is already gone, so a second delete fails.
                fails(f::delete, "Could not delete file");
                f.close();
                // A new FileSystem with access never enabled refuses to open files.
                fails(() -> new FileSystem().openFile("cache/x.png"), "File system access disabled.");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    public static class NoRoot implements Runnable {
        public void run() {
            Phone.mainMenu();
            // The root returned when the emulator offers none.
            Phone.check("C:/".equals(Services.getFileSystem().getRoot()), "the fallback root");
        }
    }

    @Test
    public void aPhoneWithoutRootsFallsBackToC() throws Throwable {
        File home = Phone.home("fs-no-root");
        File card = new File(home, ".microemulator/filesystem/Memory card");
        card.getParentFile().mkdirs();
        // A plain file where the memory card folder would be, so the phone has no root directory.
        card.createNewFile();
        Phone.run("com.veltatra.StandardClient", home, NoRoot.class);
    }

    @Test
    public void filesAreWrittenReadAndDeletedOrFailWithAnError() throws Throwable {
        Phone.run("com.veltatra.StandardClient", Phone.home("fs-files"), Files.class);
    }
}
