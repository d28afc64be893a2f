/*
 * Stand-in for a JSR-179 positioning device (test/run classpath only, not in the app jar).
 * It reads fixes from a text file and hands them to the registered LocationListener on a daemon
 * thread. Each getInstance and setLocationListener call, and each callback, is logged to
 * System.out with the prefix "[jsr179]".
 *
 * System properties (read at each call, so a run's -D values apply):
 *   jsr179.feed=PATH       the feed file (no feed: a provider is still returned, it sends nothing)
 *   jsr179.mode=none       getInstance returns null; =error: getInstance throws LocationException
 *   jsr179.lacks=LIST      comma list of what the device cannot give: altitude, speed (speed and
 *                          course), free (fixes without cost); getInstance returns null when the
 *                          criteria require it
 *   jsr179.intervalMs=N    the time between records in ms, instead of the interval asked for
 *   jsr179.follow=true     at the end of the file, wait for appended lines (tail)
 *   jsr179.loop=true       at the end of the file, start again from the top
 *
 * Feed lines ('#' comments and blank lines skipped), one record each:
 *   lat,lon[,alt[,hAcc[,vAcc[,speed[,course[,NMEA...]]]]]]   empty field = NaN; the rest of the
 *                                line after the 7th comma is the NMEA text (getExtraInfo)
 *   STATE AVAILABLE|TEMPORARILY_UNAVAILABLE|OUT_OF_SERVICE      providerStateChanged
 *   INVALID                      a fix with NaN coordinates
 *   WAIT ms                      pushes the next record back by ms
 * The interval is in seconds (-1: 1 s; 0: state changes only, fix lines are skipped). A record is
 * delivered one interval after the previous one (the first one interval after the listener is
 * set); the timestamp is the delivery time. Each setLocationListener with a listener starts the
 * feed again from its first line; setLocationListener(null, ...) stops it. Listener exceptions
 * are logged and the feed goes on.
 */
package javax.microedition.location;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

final class FileLocationProvider extends LocationProvider {

    private static final long POLL_MS = 100;
    private static FileLocationProvider instance;

    /** Raised by every setLocationListener; a feeder whose number is older stops calling back. */
    private int generation;
    private Thread feeder;

    static synchronized LocationProvider obtain(Criteria c) throws LocationException {
        String mode = System.getProperty("jsr179.mode", "");
        String lacks = "," + System.getProperty("jsr179.lacks", "").replace(" ", "") + ",";
        String line = "getInstance power=" + c.getPreferredPowerConsumption()
                + " alt=" + c.isAltitudeRequired() + " speed=" + c.isSpeedAndCourseRequired()
                + " cost=" + c.isCostAllowed();
        if ("error".equals(mode)) {
            log(line + " -> LocationException (jsr179.mode=error)");
            throw new LocationException("positioning unit failed (jsr179.mode=error)");
        }
        String missing = null;
        if ("none".equals(mode)) {
            missing = "jsr179.mode=none";
        } else if (c.isAltitudeRequired() && lacks.contains(",altitude,")) {
            missing = "no altitude";
        } else if (c.isSpeedAndCourseRequired() && lacks.contains(",speed,")) {
            missing = "no speed and course";
        } else if (!c.isCostAllowed() && lacks.contains(",free,")) {
            missing = "fixes cost";
        }
        if (missing != null) {
            log(line + " -> null (" + missing + ")");
            return null;
        }
        if (instance == null) {
            instance = new FileLocationProvider();
        }
        log(line + " -> provider");
        return instance;
    }

    public void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
        Thread old;
        Thread started = null;
        synchronized (this) {
            int gen = ++generation;
            old = feeder;
            feeder = null;
            String override = System.getProperty("jsr179.intervalMs");
            long period = interval > 0 ? interval * 1000L : 1000L;
            if (override != null && override.trim().length() > 0) {
                period = Long.parseLong(override.trim());
            }
            log("setLocationListener listener=" + (listener == null ? "null" : listener.getClass().getName())
                    + " interval=" + interval + " timeout=" + timeout + " maxAge=" + maxAge
                    + (listener == null ? " (stopped)" : " periodMs=" + period + (interval == 0 ? " states only" : "")));
            if (listener != null) {
                started = new Thread(new Feeder(gen, listener, period, interval != 0), "jsr179-feeder-" + gen);
                started.setDaemon(true);
                feeder = started;
            }
        }
        if (old != null) {
            old.interrupt();
        }
        if (started != null) {
            started.start();
        }
    }

    private synchronized boolean isCurrent(int gen) {
        return gen == generation;
    }

    static void log(String s) {
        System.out.println("[jsr179] " + s);
    }

    private static boolean flag(String name) {
        return "true".equalsIgnoreCase(System.getProperty(name));
    }

    private static float number(String[] f, int i) {
        if (i >= f.length || f[i].trim().length() == 0) {
            return Float.NaN;
        }
        return Float.parseFloat(f[i].trim());
    }

    private static int parseState(String s) {
        if ("AVAILABLE".equals(s)) return AVAILABLE;
        if ("TEMPORARILY_UNAVAILABLE".equals(s)) return TEMPORARILY_UNAVAILABLE;
        if ("OUT_OF_SERVICE".equals(s)) return OUT_OF_SERVICE;
        return Integer.parseInt(s);
    }

    /** One feeder thread: reads the feed and calls back while its generation is current. */
    private final class Feeder implements Runnable {
        private final int gen;
        private final LocationListener listener;
        private final long period;
        private final boolean fixes;
        private long due;

        Feeder(int gen, LocationListener listener, long period, boolean fixes) {
            this.gen = gen;
            this.listener = listener;
            this.period = period;
            this.fixes = fixes;
        }

        public void run() {
            String path = System.getProperty("jsr179.feed");
            if (path == null || path.length() == 0) {
                log("no feed (jsr179.feed not set): no records");
                return;
            }
            boolean follow = flag("jsr179.follow");
            boolean loop = flag("jsr179.loop");
            due = System.currentTimeMillis() + period;
            LineReader in = null;
            int lineNo = 0;
            boolean sentThisPass = false;
            try {
                while (isCurrent(gen)) {
                    if (in == null) {
                        File f = new File(path);
                        if (!f.isFile()) {
                            if (!follow) {
                                log("feed " + path + " not found: no records");
                                return;
                            }
                            Thread.sleep(POLL_MS);
                            continue;
                        }
                        in = new LineReader(f);
                        lineNo = 0;
                        sentThisPass = false;
                    }
                    String line = in.next(follow);
                    if (line == null) {
                        if (follow) {
                            Thread.sleep(POLL_MS);
                            continue;
                        }
                        in.close();
                        in = null;
                        if (!loop) {
                            log("end of feed");
                            return;
                        }
                        if (!sentThisPass) {
                            Thread.sleep(Math.max(period, POLL_MS));
                        }
                        continue;
                    }
                    lineNo++;
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    try {
                        sentThisPass |= record(line);
                    } catch (RuntimeException e) {
                        log("feed line " + lineNo + " skipped (" + e + "): " + line);
                    }
                }
            } catch (InterruptedException e) {
                // stopped by a newer setLocationListener
            } catch (IOException e) {
                log("feed " + path + " unreadable: " + e);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }

        /** Handles one feed record; true if something was delivered. */
        private boolean record(String line) throws InterruptedException {
            String[] words = line.split("\\s+");
            String key = words[0].toUpperCase();
            if ("WAIT".equals(key)) {
                due += Long.parseLong(words[1]);
                return false;
            }
            if ("STATE".equals(key)) {
                int state = parseState(words[1].toUpperCase());
                if (!waitTurn()) return false;
                log("providerStateChanged " + state + " (" + words[1] + ")");
                try {
                    listener.providerStateChanged(FileLocationProvider.this, state);
                } catch (RuntimeException e) {
                    log("listener threw from providerStateChanged: " + e);
                    e.printStackTrace(System.out);
                }
                return true;
            }
            Location loc;
            if ("INVALID".equals(key)) {
                loc = null;
            } else {
                String[] f = line.split(",", 8);
                if (f.length < 2) {
                    throw new IllegalArgumentException("needs lat,lon");
                }
                String nmea = f.length > 7 && f[7].trim().length() > 0 ? f[7].trim() : null;
                QualifiedCoordinates qc = new QualifiedCoordinates(
                        f[0].trim().length() == 0 ? Double.NaN : Double.parseDouble(f[0].trim()),
                        f[1].trim().length() == 0 ? Double.NaN : Double.parseDouble(f[1].trim()),
                        number(f, 2), number(f, 3), number(f, 4));
                loc = new Location(0, qc, number(f, 5), number(f, 6), nmea);
            }
            if (!fixes) {
                log("fix skipped (interval 0: state changes only): " + line);
                return false;
            }
            if (!waitTurn()) return false;
            long now = System.currentTimeMillis();
            if (loc == null) {
                loc = new Location(now, new QualifiedCoordinates(Double.NaN, Double.NaN, Float.NaN,
                        Float.NaN, Float.NaN), Float.NaN, Float.NaN, null);
            } else {
                QualifiedCoordinates q = loc.getQualifiedCoordinates();
                loc = new Location(now, q, loc.getSpeed(), loc.getCourse(),
                        loc.getExtraInfo(Location.NMEA_MIME));
            }
            QualifiedCoordinates q = loc.getQualifiedCoordinates();
            log("locationUpdated lat=" + q.getLatitude() + " lon=" + q.getLongitude()
                    + " alt=" + q.getAltitude() + " hAcc=" + q.getHorizontalAccuracy()
                    + " vAcc=" + q.getVerticalAccuracy() + " speed=" + loc.getSpeed()
                    + " course=" + loc.getCourse() + " time=" + now
                    + (loc.getExtraInfo(Location.NMEA_MIME) != null ? " nmea=" + loc.getExtraInfo(Location.NMEA_MIME) : ""));
            try {
                listener.locationUpdated(FileLocationProvider.this, loc);
            } catch (RuntimeException e) {
                log("listener threw from locationUpdated: " + e);
                e.printStackTrace(System.out);
            }
            return true;
        }

        /** Sleeps until this record is due; false if the feeder was replaced meanwhile. */
        private boolean waitTurn() throws InterruptedException {
            long wait = due - System.currentTimeMillis();
            if (wait > 0) {
                Thread.sleep(wait);
            }
            due = System.currentTimeMillis() + period;
            if (!isCurrent(gen)) {
                log("late record dropped (feeder " + gen + " replaced)");
                return false;
            }
            return true;
        }
    }

    /** Reads lines from a file that may still grow; an unfinished last line waits in follow mode. */
    private static final class LineReader {
        private final RandomAccessFile file;
        private final ByteArrayOutputStream part = new ByteArrayOutputStream();
        private final byte[] buf = new byte[4096];
        private int pos;
        private int len;

        LineReader(File f) throws IOException {
            file = new RandomAccessFile(f, "r");
        }

        String next(boolean follow) throws IOException {
            while (true) {
                while (pos < len) {
                    byte b = buf[pos++];
                    if (b == '\n') {
                        return take();
                    }
                    part.write(b);
                }
                pos = 0;
                len = file.read(buf);
                if (len <= 0) {
                    len = 0;
                    return !follow && part.size() > 0 ? take() : null;
                }
            }
        }

        private String take() {
            String s = new String(part.toByteArray(), StandardCharsets.UTF_8);
            part.reset();
            return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
        }

        void close() {
            try {
                file.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
