package unnamed;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

/**
 * Test helper: starts a MIDlet in MicroEmulator (headless) and works its screens as a user would.
 * Each start runs in a class loader of its own, so the app's singletons start fresh, as on a new
 * start of the phone; the record stores and the memory card live under the given home folder and
 * so survive a restart.
 */
public final class Phone {

    /**
     * Starts the MIDlet in a fresh world with its home in home, and runs the scenario there. The
     * app properties are the manifest's, with the given name/value pairs in place of theirs.
     */
    public static void run(String midlet, File home, Class<? extends Runnable> scenario, String... properties)
            throws Throwable {
        home.mkdirs();
        new File(home, ".microemulator/filesystem/Memory card").mkdirs();
        System.setProperty("user.home", home.getAbsolutePath());
        String path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<URL> urls = new ArrayList<URL>();
        for (String entry : path.split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        URLClassLoader world = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        ClassLoader before = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(world);
        try {
            String manifest = new String(java.nio.file.Files.readAllBytes(new File(world.getResource(
                    "META-INF/MANIFEST.MF").toURI()).toPath()), "UTF-8");
            for (int i = 0; i < properties.length; i += 2) {
                manifest = manifest.replaceAll("(?m)^" + properties[i] + ": .*$", properties[i] + ": " + properties[i + 1]);
            }
            File jad = new File(home, "app.jad");
            java.nio.file.Files.write(jad.toPath(), manifest.getBytes("UTF-8"));
            Method main = world.loadClass("org.microemu.app.Headless").getMethod("main", String[].class);
            main.invoke(null, (Object) new String[] { "--rms", "file", "--appclassloader", "system",
                    "--propertiesjad", jad.getPath(), midlet });
            Runnable r = (Runnable) world.loadClass(scenario.getName()).getDeclaredConstructor().newInstance();
            r.run();
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        } finally {
            Thread.currentThread().setContextClassLoader(before);
        }
    }

    /** An empty home folder for a phone, under target/phones. */
    public static File home(String name) throws java.io.IOException {
        File home = new File("target/phones/" + name);
        if (home.exists()) {
            java.nio.file.Files.walk(home.toPath()).sorted(java.util.Comparator.reverseOrder())
                    .forEach(p -> p.toFile().delete());
        }
        return home;
    }

    // ---- inside the world ----

    /** The screen now on the display, once the app has one. */
    public static Displayable current() {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            javax.microedition.midlet.MIDlet midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                Displayable d = Display.getDisplay(midlet).getCurrent();
                if (d != null) {
                    return d;
                }
            }
            check(System.currentTimeMillis() < end, "no screen");
            pause(50);
        }
    }

    /** Waits until the screen with this title is shown, and returns it. */
    public static Displayable waitFor(String title) {
        long end = System.currentTimeMillis() + 20000;
        String seen = null;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            seen = d.getTitle();
            if (title.equals(seen)) {
                return d;
            }
            pause(50);
        }
        throw new AssertionError("screen '" + title + "' not shown; showing '" + seen + "'");
    }

    /** Waits until the start is over and the main menu shown, answering the first-run wizard with No. */
    public static javax.microedition.lcdui.List mainMenu() {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if ("Main Menu".equals(d.getTitle()) && !starting()) {
                return (javax.microedition.lcdui.List) d;
            }
            if (d instanceof AlertBox && hasCommand(d, "No")) {
                command("No");
            }
            pause(100);
        }
        throw new AssertionError("main menu not shown: " + current().getTitle());
    }

    /** Whether this world's startup thread (BasicClient's) still runs. */
    public static boolean starting() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] st = e.getValue();
            if (st.length > 0 && st[st.length - 1].getClassName().equals("com.veltatra.BasicClient$1")
                    && e.getKey().getContextClassLoader() == Phone.class.getClassLoader()) {
                return true;
            }
        }
        return false;
    }

    /** Picks an entry of the list now shown. */
    public static void select(String entry) {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        for (int i = 0; i < list.size(); i++) {
            if (entry.equals(list.getString(i))) {
                list.setSelectedIndex(i, true);
                listener(list).commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
                pause(200);
                return;
            }
        }
        throw new AssertionError("no entry '" + entry + "' in " + list.getTitle());
    }

    /** Chooses a command of the screen now shown. */
    public static void command(String label) {
        Displayable d = current();
        Vector commands = (Vector) call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel())) {
                listener(d).commandAction(c, d);
                pause(200);
                return;
            }
        }
        throw new AssertionError("no command '" + label + "' on " + d.getTitle());
    }

    public static boolean hasCommand(Displayable d, String label) {
        Vector commands = (Vector) call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            if (label.equals(((Command) commands.elementAt(i)).getLabel())) {
                return true;
            }
        }
        return false;
    }

    /** The item of the form now shown whose label starts with label. */
    public static Item item(String label) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            String l = form.get(i).getLabel();
            if (l != null && l.startsWith(label)) {
                return form.get(i);
            }
        }
        throw new AssertionError("no item '" + label + "' on " + form.getTitle());
    }

    /** Answers the alert with this title by the command with this label, and returns its text. */
    public static String answer(String title, String label) {
        javax.microedition.lcdui.Alert alert = (javax.microedition.lcdui.Alert) waitFor(title);
        String text = alert.getString();
        command(label);
        return text;
    }

    public static void check(boolean ok, String what) {
        if (!ok) {
            throw new AssertionError(what);
        }
    }

    /** Waits up to 20 s until ok holds. */
    public static void until(java.util.function.BooleanSupplier ok, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (!ok.getAsBoolean()) {
            check(System.currentTimeMillis() < end, what);
            pause(50);
        }
    }

    /** A field of an object, for what the screens do not show. */
    public static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static CommandListener listener(Displayable d) {
        return (CommandListener) call(d, "getCommandListener");
    }

    private static Object call(Displayable d, String name) {
        try {
            Method m = Displayable.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(d);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
