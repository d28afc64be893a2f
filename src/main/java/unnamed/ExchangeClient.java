package unnamed;

/**
 * The exchange server's web service, as a JSR-172 style stub. Each call describes its request
 * element {urn:veltatra:exchange}operation and its reply element operationResponse (children
 * qualified in the same namespace) and runs them as one Settings operation: SOAP 1.1
 * document/literal over HTTP POST with SOAPAction "urn:veltatra:exchange#operation" (see
 * StorageSettings).
 *
 * The server's address is the app property Exchange-URL, read once when this is made. A fault,
 * or a failed connection, is thrown as SyncException with the fault string or the failure as its
 * message. Replies are never null and their arrays never null. Holds nothing but the address, so
 * any thread may call it.
 */
public final class ExchangeClient {

    private static final String NS = "urn:veltatra:exchange";

    // Simple types by Status.value: 0 boolean, 2 double, 4 int, 5 long, 7 string.
    private static final Status BOOLEAN = Status.NONE;
    private static final Status DOUBLE = new Status(2);
    private static final Status INT = Status.READY;
    private static final Status LONG = new Status(5);
    private static final Status STRING = Status.CANCELLED;

    private static final ModelGroupParticle[] NONE = new ModelGroupParticle[0];
    private static final ModelGroupParticle SID = text("sid");
    private static final ModelGroupParticle EMAIL = text("email");

    /** ContactRecord: name, address, status. */
    private static final ContactItemList CONTACT = type(new ModelGroupParticle[] {
        text("name"), text("address"), value("status", INT) });

    /** LocationFix. */
    private static final ContactItemList POSITION = type(new ModelGroupParticle[] {
        value("latitude", DOUBLE), value("longitude", DOUBLE), value("altitude", DOUBLE),
        value("timestamp", LONG), value("satellites", INT), value("type", INT), text("text") });

    /** Received message: CacheRecord timestamp, url = sender, path = text. */
    private static final ContactItemList MESSAGE = type(new ModelGroupParticle[] {
        value("timestamp", LONG), text("sender"), text("text") });

    /** LocationMessage. */
    private static final ContactItemList LOCATION = type(new ModelGroupParticle[] {
        value("latitude", DOUBLE), value("longitude", DOUBLE), text("name"), text("email"),
        text("note"), text("group"), value("timestamp", LONG) });

    /** Received location: Placemark name = from, street/city/state/zip = name/email/note/group. */
    private static final ContactItemList PLACEMARK = type(new ModelGroupParticle[] {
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
                new ModelGroupParticle[] { EMAIL, text("password"), text("client") },
                new Object[] { email, password, clientInfo },
                new ModelGroupParticle[] { SID });
        return (String) reply[0];
    }

    public void logout(String sid) throws SyncException {
        call("logout", sid);
    }

    public ContactRecord getSelf(String sid) throws SyncException {
        Object[] reply = call("getSelf", new ModelGroupParticle[] { SID }, new Object[] { sid },
                new ModelGroupParticle[] { value("contact", CONTACT) });
        return contact(reply[0]);
    }

    /**
     * A contact with no known position has a latitude outside -90..90.
     */
    public LocationFix getPosition(String sid, String name) throws SyncException {
        Object[] reply = call("getPosition", new ModelGroupParticle[] { SID, text("name") },
                new Object[] { sid, name },
                new ModelGroupParticle[] { value("position", POSITION) });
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
        call("sendPosition", new ModelGroupParticle[] { SID, value("position", POSITION) },
                new Object[] { sid, new Object[] { new Double(position.latitude),
                    new Double(position.longitude), new Double(position.altitude),
                    new Long(position.timestamp), new Integer(position.satellites),
                    new Integer(position.type), position.text } },
                NONE);
    }

    /**
     * enabled = contacts changed, visible = positions changed, selected = messages waiting,
     * locked = locations waiting.
     */
    public StateFlags pollState(String sid) throws SyncException {
        Object[] reply = call("pollState", new ModelGroupParticle[] { SID }, new Object[] { sid },
                new ModelGroupParticle[] { value("contactsChanged", BOOLEAN),
                    value("positionsChanged", BOOLEAN), value("messagesWaiting", BOOLEAN),
                    value("locationsWaiting", BOOLEAN) });
        StateFlags flags = new StateFlags();
        flags.enabled = ((Boolean) reply[0]).booleanValue();
        flags.visible = ((Boolean) reply[1]).booleanValue();
        flags.selected = ((Boolean) reply[2]).booleanValue();
        flags.locked = ((Boolean) reply[3]).booleanValue();
        return flags;
    }

    /**
     * The contacts, status 1 online, 0 offline, -1 requested and not yet accepted.
     */
    public ItemHolder getContacts(String sid) throws SyncException {
        return contacts(call("getContacts", new ModelGroupParticle[] { SID },
                new Object[] { sid }, new ModelGroupParticle[] { list("contact", CONTACT) }));
    }

    /**
     * The users whose e-mail is the query.
     */
    public ItemHolder getContacts(String sid, String query) throws SyncException {
        return contacts(call("searchUsers", new ModelGroupParticle[] { SID, text("query") },
                new Object[] { sid, query },
                new ModelGroupParticle[] { list("contact", CONTACT) }));
    }

    /**
     * The users who asked to become contacts and have no answer yet.
     */
    public ItemHolder getChangedContacts(String sid) throws SyncException {
        return contacts(call("getContactRequests", new ModelGroupParticle[] { SID },
                new Object[] { sid }, new ModelGroupParticle[] { list("contact", CONTACT) }));
    }

    /** Accepts the contact request of email. */
    public void open(String sid, String email) throws SyncException {
        call("acceptContact", sid, email);
    }

    /** Rejects the contact request of email. */
    public void create(String sid, String email) throws SyncException {
        call("rejectContact", sid, email);
    }

    /** Removes the contact email, on both sides. */
    public void rename(String sid, String email) throws SyncException {
        call("removeContact", sid, email);
    }

    /** Asks email to become a contact. */
    public void copyTo(String sid, String email) throws SyncException {
        call("requestContact", sid, email);
    }

    public void sendInvitation(String sid, String to, String subject, String body)
            throws SyncException {
        call("invite", new ModelGroupParticle[] { SID, text("to"), text("subject"), text("body") },
                new Object[] { sid, to, subject, body }, NONE);
    }

    public void sendMessage(String sid, String to, long timestamp, String body)
            throws SyncException {
        call("sendMessage",
                new ModelGroupParticle[] { SID, text("to"), value("timestamp", LONG), text("body") },
                new Object[] { sid, to, new Long(timestamp), body }, NONE);
    }

    /**
     * The messages not fetched before: timestamp, url = sender, path = text.
     */
    public TileHolder getMessages(String sid) throws SyncException {
        Object[] all = (Object[]) call("getMessages", new ModelGroupParticle[] { SID },
                new Object[] { sid }, new ModelGroupParticle[] { list("message", MESSAGE) })[0];
        TileHolder holder = new TileHolder();
        holder.tiles = new CacheRecord[all.length];
        for (int i = 0; i < all.length; i++) {
            Object[] v = (Object[]) all[i];
            CacheRecord message = new CacheRecord();
            message.timestamp = ((Long) v[0]).longValue();
            message.url = (String) v[1];
            message.path = (String) v[2];
            holder.tiles[i] = message;
        }
        return holder;
    }

    public void sendLocation(String sid, String to, LocationMessage m) throws SyncException {
        call("sendLocation",
                new ModelGroupParticle[] { SID, text("to"), value("location", LOCATION) },
                new Object[] { sid, to, new Object[] { new Double(m.latitude),
                    new Double(m.longitude), m.name, m.email, m.note, m.group,
                    new Long(m.timestamp) } },
                NONE);
    }

    /**
     * The locations not fetched before: name = sender, street/city/state/zip = the location's
     * name/email/note/group.
     */
    public BlockHolder getPlacemarks(String sid) throws SyncException {
        Object[] all = (Object[]) call("getLocations", new ModelGroupParticle[] { SID },
                new Object[] { sid }, new ModelGroupParticle[] { list("location", PLACEMARK) })[0];
        BlockHolder holder = new BlockHolder();
        holder.blocks = new Placemark[all.length];
        for (int i = 0; i < all.length; i++) {
            Object[] v = (Object[]) all[i];
            Placemark p = new Placemark();
            p.name = (String) v[0];
            p.street = (String) v[1];
            p.city = (String) v[2];
            p.state = (String) v[3];
            p.zip = (String) v[4];
            p.latitude = ((Double) v[5]).doubleValue();
            p.longitude = ((Double) v[6]).doubleValue();
            holder.blocks[i] = p;
        }
        return holder;
    }

    // The operation

    private void call(String operation, String sid) throws SyncException {
        call(operation, new ModelGroupParticle[] { SID }, new Object[] { sid }, NONE);
    }

    private void call(String operation, String sid, String email) throws SyncException {
        call(operation, new ModelGroupParticle[] { SID, EMAIL }, new Object[] { sid, email }, NONE);
    }

    /**
     * Runs one operation: in describes the request's children and values holds theirs; returns
     * the reply's children as out describes them.
     */
    private Object[] call(String operation, ModelGroupParticle[] in, Object[] values,
            ModelGroupParticle[] out) throws SyncException {
        if (endpoint == null) {
            throw new SyncException("No exchange server is set (app property Exchange-URL)");
        }
        Settings call = Settings.create(q(operation),
                new ModelGroupParticle(q(operation), type(in)),
                new ModelGroupParticle(q(operation + "Response"), type(out)));
        call.setValue(StorageSettings.ADDRESS, endpoint);
        call.setValue(StorageSettings.ACTION, NS + '#' + operation);
        try {
            return (Object[]) call.getValue(values);
        } catch (WrappedException e) {
            throw new SyncException(e.getMessage());
        }
    }

    private static ItemHolder contacts(Object[] reply) {
        Object[] all = (Object[]) reply[0];
        ItemHolder holder = new ItemHolder();
        holder.items = new ContactRecord[all.length];
        for (int i = 0; i < all.length; i++) {
            holder.items[i] = contact(all[i]);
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
    private static ModelGroupParticle text(String name) {
        return new ModelGroupParticle(q(name), STRING, 1, 1, true);
    }

    private static ModelGroupParticle value(String name, Status type) {
        return new ModelGroupParticle(q(name), type);
    }

    /** A repeated element, none or more. */
    private static ModelGroupParticle list(String name, Status type) {
        return new ModelGroupParticle(q(name), type, 0, -1, false);
    }

    private static ContactItemList type(ModelGroupParticle[] items) {
        ContactItemList type = new ContactItemList();
        type.items = items;
        return type;
    }
}
