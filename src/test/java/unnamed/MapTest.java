/*
 * Tests the map against a tile server started as a separate Java process before all tests and set
 * as this JVM's HTTP proxy, so tile downloads reach it. App scenarios read the view's private tile
 * grid, overlay and projection through Phone.field, wait until every tile holds an image at the
 * current zoom, and check the grid's size, layout and tile class. The settings test chains four
 * runs on one home directory: apply settings, pan and exit, delete the stored settings, then see
 * the defaults. The last two tests call the projection and tile classes directly, without the app.
 */
package unnamed;

import java.io.File;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The map: tiles from the tile stand-in, keys, Map Settings, and the rules the tiles rest on. */
public class MapTest {

    /**
     * Handle of the tile server process, set before all tests and destroyed after them.
     */
    private static Process tileServer;

    @BeforeClass
    public static void startTileServer() throws Exception {
        int port;
        // Binding port 0 makes the OS choose a free port; the socket is closed so the child
        // process can bind it.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Under Maven's test runner the first property holds the test class path; otherwise the
        // JVM's own class path is used.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        tileServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
                "stubs.TileServer", "" + port).redirectErrorStream(true)
                .redirectOutput(new File("target/map-test-tiles.log")).start();
        // Tries to connect up to 100 times, 100 ms apart, about 10 seconds in all, and fails the
        // setup if the server never accepts.
        for (int i = 0; ; i++) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException e) {
                Phone.check(i < 100, "tile server did not start");
                Phone.pause(100);
            }
        }
        // Sending all HTTP of this JVM through the local server lets tile URLs for any host be
        // answered by it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    @AfterClass
    public static void stopTileServer() throws Exception {
        // Later HTTP requests in this JVM go to port 1 instead of the stopped server's port.
        System.setProperty("http.proxyPort", "1");
        tileServer.destroy();
        // Waiting for the process means it has ended before this method returns.
        tileServer.waitFor();
    }

    // ---- inside the world ----

    static MapControl view() {
        return MapPlugin.getInstance().view;
    }

    /** The base layer's grid once every tile in it holds an image. */
    static Tile[][] loadedTiles() {
        // Gives the loader 20 seconds to fill the grid before the check fails.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The grid is read again on each pass because the view may replace it while loading.
            Tile[][] tiles = (Tile[][]) Phone.field(Phone.field(view(), "tileLayer"), "tiles");
            boolean all = true;
            for (Tile[] row : tiles) {
                for (Tile t : row) {
                    // A tile counts only with an image at the view's current zoom, so tiles left
                    // over from before a zoom change do not satisfy the wait.
                    all &= t.image != null && t.zoom == view().zoom;
                }
            }
            if (all) {
                return tiles;
            }
            Phone.check(System.currentTimeMillis() < end, "tiles not loaded");
            Phone.pause(100);
        }
    }

    /** The grid has the given size, is laid out from the centre tile, and that tile holds the centre. */
    static void checkGrid(Tile[][] tiles, int rows, int cols, Class<?> type) {
        Phone.check(tiles.length == rows && tiles[0].length == cols, "grid " + tiles.length + "x" + tiles[0].length);
        // The centre tile is at [rows/2][cols/2], e.g. [1][2] in a 3 by 4 grid.
        Tile c = tiles[rows / 2][cols / 2];
        Phone.check(c.contains(view().center), "centre tile " + c.coords + " holds " + view().center);
        for (int r = 0; r < rows; r++) {
            for (int k = 0; k < cols; k++) {
                Tile t = tiles[r][k];
                Phone.check(type.isInstance(t) && t.image.getWidth() == 256, "tile " + t);
                // Each tile's coordinates follow from the centre's: with centre (4,2) in a 3 by 3
                // grid, tiles[0][0] must be (3,1).
                Phone.check(t.coords.equals(new TilePoint(c.coords.tileX - cols / 2 + k, c.coords.tileY - rows / 2 + r)),
                        "tile [" + r + "][" + k + "] " + t.coords);
            }
        }
    }

    static CanvasAdapter openMap() {
        Phone.mainMenu();
        Phone.select("Map");
        return (CanvasAdapter) Phone.waitFor("Map");
    }

    public static class ShowsTiles implements Runnable {
        public void run() {
            openMap();
            // The defaults: Microsoft Road at zoom 3 around Munich, a 750 pixel minimum size.
            checkGrid(loadedTiles(), 3, 3, MicrosoftRoadMapTile.class);
            // At zoom 3 the centre tile has coordinates (4,2), the same tile whose cache file the
            // cache test writes.
            Phone.check(view().zoom == 3 && new TilePoint(4, 2).equals(loadedTiles()[1][1].coords), "Munich at zoom 3");
            long bytes = (Long) Phone.field(Phone.field(view(), "overlay"), "bytesReceived");
            // The overlay's byte counter must show more than 9000 bytes received.
            Phone.check(bytes > 9 * 1000, "progress seen by the map: " + bytes + " bytes");
        }
    }

    public static class Keys implements Runnable {
        public void run() {
            CanvasAdapter map = openMap();
            loadedTiles();
            GeoPoint before = view().center;
            // Key '2' only sets a pending offset of -10 and leaves the centre alone; fire (-5)
            // moves the centre and clears the offset, and the check expects a lower latitude with
            // an unchanged longitude.
            map.keyPressed('2');
            Phone.check(view().offset.y == -10 && view().center == before, "2 pans, pending");
            map.keyPressed(-5);
            Phone.check(view().offset.y == 0 && view().center.latitude < before.latitude
                    && view().center.longitude - before.longitude < 1e-9, "fire applies the pan: " + view().center);
            // '1' only previews a zoom change, while '5' applies it and a full grid loads again at
            // zoom 4.
            map.keyPressed('1');
            Phone.check(view().zoom == 3, "1 only previews");
            map.keyPressed('5');
            Phone.check(view().zoom == 4, "5 applies the zoom: " + view().zoom);
            checkGrid(loadedTiles(), 3, 3, MicrosoftRoadMapTile.class);
            map.keyPressed('3');
            Phone.check(view().zoom == 3, "3 zooms out: " + view().zoom);
            // A minimum size that stays the same keeps the tiles still to load in the queue.
            Services.getTileLoader().stop();
            view().setZoomLevel(4);
            view().setMinSize(view().minWidth, view().minHeight);
            Phone.check(Services.getTileLoader().items.size() == 9, "queued: " + Services.getTileLoader().items.size());
            // Restarting the loader lets the queued tiles load, so the grid completes.
            Services.getTileLoader().start();
            checkGrid(loadedTiles(), 3, 3, MicrosoftRoadMapTile.class);
        }
    }

    public static class Apply implements Runnable {
        public void run() {
            Phone.mainMenu();
            Phone.select("Settings");
            Phone.select("Map Settings");
            Phone.waitFor("Map Settings");
            // The zoom field reads 3 because the form shows the view's current values.
            TextField zoom = (TextField) Phone.item("Zoom Level");
            Phone.check("3".equals(zoom.getString()), "form mirrors the view");
            // An empty zoom keeps the view's; one past the last level is the last, for the projection too.
            zoom.setString("");
            Phone.command("Apply");
            Phone.answer("Information", "OK");
            Phone.check(view().zoom == 3 && "3".equals(zoom.getString()), "empty zoom: " + view().zoom);
            zoom.setString("25");
            Phone.command("Apply");
            Phone.answer("Information", "OK");
            Object size = Phone.field(Phone.field(view(), "projection"), "maxX");
            // Zoom 25 is capped at 19, and the projection's width becomes 256 * 2^19 = 134217728
            // pixels.
            Phone.check(view().zoom == 19 && size.equals(256.0 * (1 << 19)), "zoom 25: " + view().zoom + " " + size);
            ((ChoiceGroup) Phone.item("Map Provider")).setSelectedIndex(0, true);
            ((ChoiceGroup) Phone.item("Map Type")).setSelectedIndex(1, true);
            ((TextField) Phone.item("Zoom Level")).setString("5");
            ((TextField) Phone.item("Min. Width")).setString("1000");
            Phone.command("Apply");
            Phone.answer("Information", "OK");
            checkView();
            Phone.command("Back");
            Phone.command("Back");
            openMap();
            checkGrid(loadedTiles(), 3, 4, GoogleAerialMapTile.class);
        }
    }

    /**
     * The state Apply leaves; PanAndExit and DeleteSettings call it again to show the settings
     * were stored.
     */
    static void checkView() {
        MapControl v = view();
        Phone.check(v.provider == 0 && v.mapType == 1 && v.zoom == 5 && v.minWidth == 1000,
                "Google Aerial, zoom 5, 1000 wide: " + v.provider + " " + v.mapType + " " + v.zoom + " " + v.minWidth);
    }

    public static class PanAndExit implements Runnable {
        public void run() {
            CanvasAdapter map = openMap();
            checkView();
            map.keyPressed('6');
            map.keyPressed(-5);
            // A system property carries the longitude to the next run in this JVM.
            System.setProperty("map.test.longitude", "" + view().center.longitude);
            Phone.command("Main Menu");
            Phone.select("Exit");
            // Waits up to 5 seconds, 100 times 50 ms, for the app to stop being the current
            // MIDlet.
            for (int i = 0; i < 100 && org.microemu.MIDletBridge.getCurrentMIDlet() instanceof com.veltatra.BasicClient; i++) {
                Phone.pause(50);
            }
        }
    }

    public static class DeleteSettings implements Runnable {
        public void run() {
            Phone.mainMenu();
            checkView();
            // The centre read back after the restart must match the one saved at Exit within 1e-6
            // degrees.
            double lon = Double.parseDouble(System.getProperty("map.test.longitude"));
            Phone.check(Math.abs(view().center.longitude - lon) < 1e-6, "Exit kept the view: " + view().center);
            Phone.select("Settings");
            Phone.select("Delete Stored Settings");
            Phone.answer("Confirm!", "Yes");
            // Deletion is done once the MapSettings record store is gone; waits up to 5 seconds
            // for that.
            for (int i = 0; i < 100 && stored(); i++) {
                Phone.pause(50);
            }
        }
    }

    /**
     * listRecordStores returns null when no store exists, hence the null check.
     */
    static boolean stored() {
        String[] stores = javax.microedition.rms.RecordStore.listRecordStores();
        return stores != null && java.util.Arrays.asList(stores).contains("MapSettings");
    }

    public static class Defaults implements Runnable {
        public void run() {
            Phone.mainMenu();
            // The defaults come back: provider 1, zoom 3 and a minimum width of 750.
            Phone.check(view().provider == 1 && view().zoom == 3 && view().minWidth == 750, "defaults again");
        }
    }

    public static class Cache implements Runnable {
        public void run() {
            Phone.mainMenu();
            // File access has to be enabled for the app to read and write the tile cache.
            Services.getFileSystem().setAccessEnabled(true);
            openMap();
            Tile[][] tiles = loadedTiles();
            // The centre tile is the 16-pixel PNG written into the cache, while the others are 256
            // pixels wide and so were downloaded.
            Phone.check(tiles[1][1].image.getWidth() == 16, "the cached centre tile is used");
            Phone.check(tiles[0][0].image.getWidth() == 256, "the others are downloaded");
        }
    }

    @Test
    public void mapShowsTilesFromTheStandIn() throws Throwable {
        Phone.run("com.veltatra.BasicClient", Phone.home("map-tiles"), ShowsTiles.class);
    }

    @Test
    public void keysPanAndZoom() throws Throwable {
        Phone.run("com.veltatra.BasicClient", Phone.home("map-keys"), Keys.class);
    }

    @Test
    public void mapSettingsApplySurvivesARestartExitKeepsTheViewDeleteRemovesIt() throws Throwable {
        File home = Phone.home("map-settings");
        Phone.run("com.veltatra.BasicClient", home, Apply.class);
        Phone.run("com.veltatra.BasicClient", home, PanAndExit.class);
        Phone.run("com.veltatra.BasicClient", home, DeleteSettings.class);
        Phone.run("com.veltatra.BasicClient", home, Defaults.class);
    }

    @Test
    public void tilesComeFromTheCacheFirstAndDownloadsAreCached() throws Throwable {
        File home = Phone.home("map-cache");
        // The cache directory sits under the emulator's file system in the test's home directory.
        File cache = new File(home, ".microemulator/filesystem/Memory card/veltatra/cache");
        cache.mkdirs();
        // The file name is the one the zoom 3 tile (4,2) uses, so that tile is found in the cache.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 16, 2), "png", new File(cache, "MRMT_Z3_X4_Y2.png"));
        // This test runs StandardClient, unlike the others.
        Phone.run("com.veltatra.StandardClient", home, Cache.class);
        // A neighbouring tile was written with more than 1000 bytes, and nine files are present:
        // the one written above and eight downloads.
        Phone.check(new File(cache, "MRMT_Z3_X3_Y1.png").length() > 1000 && cache.list().length == 9, "downloads cached");
    }

    @Test
    public void mercatorRoundTrip() {
        MercatorProjection p = new MercatorProjection();
        // With coordinate mode 0 and a 2048 by 2048 area, latitude 0 and longitude 0 map to the
        // centre, (1024, 1024).
        p.setCoordinateMode(0);
        p.setBounds(0, 2048, 0, 2048);
        Coordinate origin = p.toCartesian(new GeoPoint(0, 0));
        Phone.check(Math.abs(origin.x - 1024) < 1e-6 && Math.abs(origin.y - 1024) < 1e-6, "origin " + origin);
        // A northern latitude gives a y above the centre, so y grows southward.
        Phone.check(p.toCartesian(new GeoPoint(48.137, 11.576)).y < 1024, "north is up");
        GeoPoint back = p.toGeodetic(p.toCartesian(new GeoPoint(-33.86, 151.21)));
        Phone.check(Math.abs(back.latitude + 33.86) < 1e-6 && Math.abs(back.longitude - 151.21) < 1e-6, "round trip " + back);
        // Longitude 181 must throw IllegalArgumentException; if nothing is thrown, the
        // AssertionError is raised outside the catch and fails the test.
        try {
            p.toCartesian(new GeoPoint(0, 181));
            throw new AssertionError("181 degrees east accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void tilesBuildUrlAndCacheNameFromTheirCoordinates() {
        // Built from a geographic point, the tile works out its own coordinates, (4,2) at zoom 3,
        // and marks itself valid.
        Tile t = new MicrosoftRoadMapTile(new GeoPoint(48.137, 11.576), 3);
        Phone.check(t.valid && new TilePoint(4, 2).equals(t.coords), "Munich at zoom 3: " + t.coords);
        // The file name joins the zoom and the tile's x and y, the name the cache test writes.
        Phone.check("http://r0.ortho.tiles.virtualearth.net/tiles/r120.png?g=22".equals(t.getUrl())
                && "MRMT_Z3_X4_Y2.png".equals(t.getFileName()), t.getUrl() + " " + t.getFileName());
        t = new ElevationMapTile(new TilePoint(4, 0), 4);
        Phone.check("http://203.0.113.6/mapmate/maps/elevation/z04/y0/NEMT_Z4_X4_Y0.png".equals(t.getUrl()), t.getUrl());
        // At zoom 3 the grid has 8 tiles per side, indices 0 to 7, so x = -1 and y = 8 both lie
        // outside it and give the fixed text instead of a URL.
        String road = new MicrosoftRoadMapTile(new TilePoint(-1, 2), 3).getUrl();
        String aerial = new GoogleAerialMapTile(new TilePoint(4, 8), 3).getUrl();
        Phone.check("out of this world".equals(road) && "out of this world".equals(aerial), "outside the grid: " + road + " " + aerial);
    }
}
