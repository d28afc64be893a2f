/*
 * Tests the Messages screens with the app running as a ContactsTest.Alice scenario while other
 * users send and read messages directly through the exchange client. A ContactsTest instance
 * starts the server before each test and stops it after. Helpers read a string item by label, type
 * and send a message, open a message box through the main menu, and poll until the current list
 * has a given number of rows. The receive test runs twice on one home directory so that the second
 * run sees what the first stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Messages jobs, with the app as alice and the other users through ExchangeClient. */
public class MessagesTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own ContactsTest for the
     * server.
     */
    final ContactsTest server = new ContactsTest();

    @Before
    public void startServer() throws Exception {
        server.startServer();
    }

    @After
    public void stopServer() {
        server.stopServer();
    }

    static String text(String label) {
        return ((StringItem) Phone.item(label)).getText();
    }

    /**
     * Types into the compose form's text field and sends; the form must be the current screen.
     */
    static void send(String text) {
        ((TextField) Phone.item("Message Text")).setString(text);
        Phone.command("Send");
    }

    static void open(String box) {
        Phone.mainMenu();
        Phone.select("Messages");
        Phone.waitFor("Messages");
        Phone.select(box);
        Phone.waitFor(box);
    }

    /** Waits until the list shown has this many rows. */
    static void rows(int n) {
        // Polls up to 50 times, 100 ms apart, then fails if the row count still differs.
        for (int i = 0; i < 50 && ((List) Phone.current()).size() != n; i++) {
            Phone.pause(100);
        }
        Phone.check(((List) Phone.current()).size() == n, "rows");
    }

    /**
     * The compose form starts with the first contact as recipient; ticking index 1 adds the
     * second, and the names are joined with " \n".
     */
    public static class Compose extends ContactsTest.Alice {
        void scenario() {
            ContactsTest.openContacts();
            ContactsTest.waitRows("bob@example.com offlineIcon;carol@example.com offlineIcon;");
            Phone.command("Compose Message");
            Phone.waitFor("Compose Message");
            Phone.check(text("Recipients").equals("bob@example.com"), text("Recipients"));
            Phone.command("Recipients");
            Phone.waitFor("Recipients");
            ((ChoiceGroup) Phone.item("")).setSelectedIndex(1, true);
            Phone.command("OK");
            Phone.waitFor("Compose Message");
            Phone.check(text("Recipients").equals("bob@example.com \ncarol@example.com"), text("Recipients"));
            send("hello");
            Phone.answer("Error Log", "OK");
            Phone.waitFor("My Contacts");
            Phone.command("Back");
            open("Sent Messages");
            Phone.select("carol@example.com");
            Phone.waitFor("Sent Message");
            Phone.check(text("To").equals("carol@example.com") && text("Message").equals("hello"), text("To"));
        }
    }

    @Test
    public void composeSendsToEachRecipientAndStoresInSent() throws Throwable {
        ContactsTest.link("bob");
        ContactsTest.link("carol");
        ContactsTest.alice(Phone.home("messages-compose"), Compose.class);
        // Each recipient's first message reads "hello", so the app sent one copy per recipient.
        assertEquals("hello", ContactsTest.client().getMessages(ContactsTest.login("bob")).messages[0].text);
        assertEquals("hello", ContactsTest.client().getMessages(ContactsTest.login("carol")).messages[0].text);
    }

    public static class Receive extends ContactsTest.Alice {
        void scenario() throws Exception {
            Phone.mainMenu();
            String bob = ContactsTest.login("bob");
            // Times are given in milliseconds, so 1000 and 2000 both fall on the first day of 1970
            // as the Time check expects.
            ContactsTest.client().sendMessage(bob, "alice@example.com", 1000L, "first");
            ContactsTest.client().sendMessage(bob, "alice@example.com", 2000L, "second\nline");
            Phone.answer("Error Log", "OK");
            Phone.waitFor("Received Message");
            // Both messages arrive one after the other; this waits up to 5 seconds until the
            // second one is shown.
            for (int i = 0; i < 50 && !text("Message").equals("second\nline"); i++) {
                Phone.pause(100);
            }
            Phone.check(text("From").equals("bob@example.com") && text("Time").startsWith("1970.01.01 "), text("Time"));
            Phone.command("Reply");
            Phone.waitFor("Compose Message");
            Phone.check(text("Recipients").equals("bob@example.com"), text("Recipients"));
            send("re");
            Phone.answer("Error Log", "OK");
            open("Received Messages");
            Phone.command("Delete Selected");
            String text = Phone.answer("Confirm!", "Yes");
            // Delete Selected acts on the first row, the message "first", and the confirmation
            // quotes its text; one row is left.
            Phone.check(text.equals("Delete message: \"first\"..?"), text);
            rows(1);
        }
    }

    public static class Restarted extends ContactsTest.Alice {
        void scenario() {
            open("Sent Messages");
            // After the restart the store holds two records, "1" and the XML of the remaining
            // message with its sender, time and text.
            String[] r = CoreMenuTest.records("Received Messages");
            Phone.check(r.length == 2 && r[0].equals("1") && r[1].equals("<message><senderOrReceiver>bob@example.com"
                    + "</senderOrReceiver><time>2000</time><text>second\nline</text></message>"), r[r.length - 1]);
            Phone.select("bob@example.com");
            Phone.waitFor("Sent Message");
            Phone.command("Forward");
            Phone.waitFor("Compose Message");
            // Forward keeps the text but starts with no recipients.
            Phone.check(text("Recipients").equals("None Selected") && ((TextField) Phone.item("Message Text"))
                    .getString().equals("re"), text("Recipients"));
            Phone.command("Cancel");
            Phone.command("Back");
            Phone.waitFor("Messages");
            Phone.select("Received Messages");
            rows(1);
            Phone.command("Delete All");
            Phone.answer("Confirm!", "Yes");
            rows(0);
            Phone.check(CoreMenuTest.records("Received Messages").length == 0, "not deleted");
        }
    }

    @Test
    public void receivedMessagesAreShownAnsweredAndDeletedAcrossARestart() throws Throwable {
        ContactsTest.link("bob");
        File home = Phone.home("messages-receive");
        ContactsTest.alice(home, Receive.class);
        // This second run goes straight through Phone.run, passing the server's address as the
        // Exchange-URL setting.
        Phone.run("com.veltatra.BasicClient", home, Restarted.class, "Exchange-URL", ContactsTest.url);
    }
}
