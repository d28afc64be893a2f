package unnamed;

/**
 * The exchange server's web service, as a JSR-172 style stub. Each call describes its request
 * element {urn:veltatra:exchange}operation and its reply element operationResponse (children
 * qualified in the same namespace) and runs them as one Operation: SOAP 1.1
 * document/literal over HTTP POST with SOAPAction "urn:veltatra:exchange#operation" (see
 * SoapOperation).
 *
 * The server's address is the app property Exchange-URL, read once when this is made. A fault,
 * or a failed connection, is thrown as SyncException with the fault string or the failure as its
 * message. Replies are never null and their arrays never null. Holds nothing but the address, so
 * any thread may call it.
 */
public final class ExchangeClient {

    private static final String NS = "urn:veltatra:exchange";

    // The simple types that Type has no constant for, by Type.value: 2 double, 5 long.
    private static final Type DOUBLE = new Type(2);
    private static final Type LONG = new Type(5);

    private static final Element[] NONE = new Element[0];
    private static final Element SID = text("sid");
    private static final Element EMAIL = text("email");

    /** ContactRecord: name, address, status. */
    private static final ComplexType CONTACT = type(new Element[] {
        text("name"), text("address"), value("status", Type.INT) });

    /** LocationFix. */
    private static final ComplexType POSITION = type(new Element[] {
        value("latitude", DOUBLE), value("longitude", DOUBLE), value("altitude", DOUBLE),
        value("timestamp", LONG), value("satellites", Type.INT), value("type", Type.INT),
        text("text") });

    /** ReceivedMessage. */
    private static final ComplexType MESSAGE = type(new Element[] {
        value("timestamp", LONG), text("sender"), text("text") });

    /** LocationMessage. */
    private static final ComplexType LOCATION = type(new Element[] {
        value("latitude", DOUBLE), value("longitude", DOUBLE), text("name"), text("email"),
        text("note"), text("group"), value("timestamp", LONG) });

    /** ReceivedLocation. */
    private static final ComplexType RECEIVED_LOCATION = type(new Element[] {
        text("from"), text("name"), text("email"), text("note"), text("group"),
        value("latitude", DOUBLE), value("longitude", DOUBLE) });

    private final String endpoint;

    public ExchangeClient() {
        this(Services.getResources() == null ? null
                : Services.getResources().getProperty("Exchange-URL"));
    }

    ExchangeClient(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Returns the session id, "" for a wrong e-mail or password.
     */
    public String login(String email, String password, String clientInfo) throws SyncException {
        Object[] reply = call("login",
                new Element[] { EMAIL, text("password"), text("client") },
                new Object[] { email, password, clientInfo },
                new Element[] { SID });
        return (String) reply[0];
    }

    public void logout(String sid) throws SyncException {
        call("logout", sid);
    }

    public ContactRecord getSelf(String sid) throws SyncException {
        Object[] reply = call("getSelf", new Element[] { SID }, new Object[] { sid },
                new Element[] { value("contact", CONTACT) });
        return contact(reply[0]);
    }

    /**
     * A contact with no known position has a latitude outside -90..90.
     */
    public LocationFix getPosition(String sid, String name) throws SyncException {
        Object[] reply = call("getPosition", new Element[] { SID, text("name") },
                new Object[] { sid, name },
                new Element[] { value("position", POSITION) });
        Object[] v = (Object[]) reply[0];
        LocationFix fix = new LocationFix();
        fix.latitude = ((Double) v[0]).doubleValue();
        fix.longitude = ((Double) v[1]).doubleValue();
        fix.altitude = ((Double) v[2]).doubleValue();
        fix.timestamp = ((Long) v[3]).longValue();
        fix.satellites = ((Integer) v[4]).intValue();
        fix.type = ((Integer) v[5]).intValue();
        fix.text = (String) v[6];
        return fix;
    }

    public void sendPosition(String sid, LocationFix position) throws SyncException {
        call("sendPosition", new Element[] { SID, value("position", POSITION) },
                new Object[] { sid, new Object[] { new Double(position.latitude),
                    new Double(position.longitude), new Double(position.altitude),
                    new Long(position.timestamp), new Integer(position.satellites),
                    new Integer(position.type), position.text } },
                NONE);
    }

    /**
     * Which of contacts, positions, messages and locations have news.
     */
    public PollState pollState(String sid) throws SyncException {
        Object[] reply = call("pollState", new Element[] { SID }, new Object[] { sid },
                new Element[] { value("contactsChanged", Type.BOOLEAN),
                    value("positionsChanged", Type.BOOLEAN),
                    value("messagesWaiting", Type.BOOLEAN),
                    value("locationsWaiting", Type.BOOLEAN) });
        PollState flags = new PollState();
        flags.contactsChanged = ((Boolean) reply[0]).booleanValue();
        flags.positionsChanged = ((Boolean) reply[1]).booleanValue();
        flags.messagesWaiting = ((Boolean) reply[2]).booleanValue();
        flags.locationsWaiting = ((Boolean) reply[3]).booleanValue();
        return flags;
    }

    /**
     * The contacts, status 1 online, 0 offline, -1 requested and not yet accepted.
     */
    public ContactHolder getContacts(String sid) throws SyncException {
        return contacts(call("getContacts", new Element[] { SID },
                new Object[] { sid }, new Element[] { list("contact", CONTACT) }));
    }

    /**
     * The users whose e-mail is the query.
     */
    public ContactHolder searchUsers(String sid, String query) throws SyncException {
        return contacts(call("searchUsers", new Element[] { SID, text("query") },
                new Object[] { sid, query },
                new Element[] { list("contact", CONTACT) }));
    }

    /**
     * The users who asked to become contacts and have no answer yet.
     */
    public ContactHolder getContactRequests(String sid) throws SyncException {
        return contacts(call("getContactRequests", new Element[] { SID },
                new Object[] { sid }, new Element[] { list("contact", CONTACT) }));
    }

    /** Accepts the contact request of email. */
    public void acceptContact(String sid, String email) throws SyncException {
        call("acceptContact", sid, email);
    }

    /** Rejects the contact request of email. */
    public void rejectContact(String sid, String email) throws SyncException {
        call("rejectContact", sid, email);
    }

    /** Removes the contact email, on both sides. */
    public void removeContact(String sid, String email) throws SyncException {
        call("removeContact", sid, email);
    }

    /** Asks email to become a contact. */
    public void requestContact(String sid, String email) throws SyncException {
        call("requestContact", sid, email);
    }

    public void sendInvitation(String sid, String to, String subject, String body)
            throws SyncException {
        call("invite", new Element[] { SID, text("to"), text("subject"), text("body") },
                new Object[] { sid, to, subject, body }, NONE);
    }

    public void sendMessage(String sid, String to, long timestamp, String body)
            throws SyncException {
        call("sendMessage",
                new Element[] { SID, text("to"), value("timestamp", LONG), text("body") },
                new Object[] { sid, to, new Long(timestamp), body }, NONE);
    }

    /**
     * The messages not fetched before.
     */
    public MessageHolder getMessages(String sid) throws SyncException {
        Object[] all = (Object[]) call("getMessages", new Element[] { SID },
                new Object[] { sid }, new Element[] { list("message", MESSAGE) })[0];
        MessageHolder holder = new MessageHolder();
        holder.messages = new ReceivedMessage[all.length];
        for (int i = 0; i < all.length; i++) {
            Object[] v = (Object[]) all[i];
            ReceivedMessage message = new ReceivedMessage();
            message.timestamp = ((Long) v[0]).longValue();
            message.sender = (String) v[1];
            message.text = (String) v[2];
            holder.messages[i] = message;
        }
        return holder;
    }

    public void sendLocation(String sid, String to, LocationMessage m) throws SyncException {
        call("sendLocation",
                new Element[] { SID, text("to"), value("location", LOCATION) },
                new Object[] { sid, to, new Object[] { new Double(m.latitude),
                    new Double(m.longitude), m.name, m.email, m.note, m.group,
                    new Long(m.timestamp) } },
                NONE);
    }

    /**
     * The locations not fetched before, each with its sender.
     */
    public LocationHolder getLocations(String sid) throws SyncException {
        Object[] all = (Object[]) call("getLocations", new Element[] { SID },
                new Object[] { sid }, new Element[] { list("location", RECEIVED_LOCATION) })[0];
        LocationHolder holder = new LocationHolder();
        holder.locations = new ReceivedLocation[all.length];
        for (int i = 0; i < all.length; i++) {
            Object[] v = (Object[]) all[i];
            ReceivedLocation location = new ReceivedLocation();
            location.sender = (String) v[0];
            location.name = (String) v[1];
            location.email = (String) v[2];
            location.note = (String) v[3];
            location.group = (String) v[4];
            location.latitude = ((Double) v[5]).doubleValue();
            location.longitude = ((Double) v[6]).doubleValue();
            holder.locations[i] = location;
        }
        return holder;
    }

    // The operation

    private void call(String operation, String sid) throws SyncException {
        call(operation, new Element[] { SID }, new Object[] { sid }, NONE);
    }

    private void call(String operation, String sid, String email) throws SyncException {
        call(operation, new Element[] { SID, EMAIL }, new Object[] { sid, email }, NONE);
    }

    /**
     * Runs one operation: in describes the request's children and values holds theirs; returns
     * the reply's children as out describes them.
     */
    private Object[] call(String operation, Element[] in, Object[] values,
            Element[] out) throws SyncException {
        if (endpoint == null) {
            throw new SyncException("No exchange server is set (app property Exchange-URL)");
        }
        Operation call = Operation.newInstance(q(operation),
                new Element(q(operation), type(in)),
                new Element(q(operation + "Response"), type(out)));
        call.setProperty(SoapOperation.ADDRESS, endpoint);
        call.setProperty(SoapOperation.ACTION, NS + '#' + operation);
        try {
            return (Object[]) call.invoke(values);
        } catch (WrappedException e) {
            throw new SyncException(e.getMessage());
        }
    }

    private static ContactHolder contacts(Object[] reply) {
        Object[] all = (Object[]) reply[0];
        ContactHolder holder = new ContactHolder();
        holder.contacts = new ContactRecord[all.length];
        for (int i = 0; i < all.length; i++) {
            holder.contacts[i] = contact(all[i]);
        }
        return holder;
    }

    private static ContactRecord contact(Object value) {
        Object[] v = (Object[]) value;
        ContactRecord contact = new ContactRecord();
        contact.name = (String) v[0];
        contact.address = (String) v[1];
        contact.status = ((Integer) v[2]).intValue();
        return contact;
    }

    // Element descriptions

    private static QualifiedName q(String name) {
        return new QualifiedName(NS, name);
    }

    /** A string element; null travels as xsi:nil. */
    private static Element text(String name) {
        return new Element(q(name), Type.STRING, 1, 1, true);
    }

    private static Element value(String name, Type type) {
        return new Element(q(name), type);
    }

    /** A repeated element, none or more. */
    private static Element list(String name, Type type) {
        return new Element(q(name), type, 0, -1, false);
    }

    private static ComplexType type(Element[] items) {
        ComplexType type = new ComplexType();
        type.elements = items;
        return type;
    }
}
