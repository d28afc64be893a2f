/*
 * Keeps a session with an exchange server through ExchangeClient. login gets a session id, loads
 * the stored own position, contacts, their positions, messages and shared locations, then starts a
 * poll thread that runs run(). Each poll cycle sends the own position if it moved, then asks
 * pollState which data to fetch again. Results go to the three listener arrays as callbacks.
 * setEmail and setPassword must come before login. logout clears sessionId and pollThread, which
 * ends the loop. contacts and contactPositions are parallel arrays that refreshContacts rebuilds
 * together.
 */
package unnamed;

import java.io.IOException;

public final class ExchangeService 
    implements ExchangeAccess, PrimaryExchangeAccess, SecondaryExchangeAccess, Runnable {
    
    
    /**
     * Volatile because logout() clears it from another thread. A poll thread keeps looping only
     * while it is the value stored here.
     */
    private volatile Thread             pollThread;    
    /**
     * Stays null if its constructor throws in the service constructor, since that error is only
     * logged.
     */
    private ExchangeClient              exchangeClient;
    
    /**
     * Returned by login and passed with every server call; null or empty counts as not connected.
     */
    private String                      sessionId;
    private String                      email;
    private String                      password;

    /**
     * Index i here matches index i in contactPositions; refreshContacts replaces both arrays
     * together to keep that.
     */
    private ContactRecord[]             contacts;
    /**
     * Last accepted position per contact; updateContactPositions replaces an entry only with a
     * valid, different position.
     */
    private LocationFix[]               contactPositions;
    
    /**
     * Updated field by field in setOwnPosition, but replaced as a whole by the server's copy at
     * login.
     */
    private LocationFix                 ownPosition;
    /**
     * What the server was last given or returned; hasPositionChanged compares ownPosition against
     * it to decide whether to send.
     */
    private LocationFix                 lastSentPosition;
    
    /**
     * Milliseconds from the start of one poll cycle to the start of the next. setPollInterval
     * replaces it.
     */
    private int                         pollInterval;

    /**
     * Listener arrays grow by copying on each add; nothing removes entries, and the same listener
     * added twice is called twice.
     */
    private ExchangeListener[]          exchangeListeners;
    private MessageManagerPlugin[]      messageListeners;
    private PositionReceiver[]          locationListeners;

    public ExchangeService() {
        messageListeners = new MessageManagerPlugin[0];
        locationListeners = new PositionReceiver[0];
        exchangeListeners = new ExchangeListener[0];
        contacts = new ContactRecord[0];
        contactPositions = new LocationFix[0];
        try {
            exchangeClient = new ExchangeClient();
        } catch (Exception e) {
            Services.getLogger().logError("Exchange Service: Failed to init service!!!");
            e.printStackTrace();
        }
        // The default poll period is 5000 ms, that is 5 seconds per cycle.
        pollInterval = 5000;
        ownPosition = new LocationFix();
        lastSentPosition = new LocationFix();
    }
    
    public void acceptContact(String email) throws ExchangeException {
        try {
            exchangeClient.acceptContact(
                sessionId, email
            );
        } catch (IOException e) {
            throw new ExchangeException(e.getMessage());
        }
    }
    
    public void addExchangeListener(ExchangeListener listener) {
        
        // Copies into an array one longer and swaps it in, so adding a listener costs one copy of
        // the old array.
        ExchangeListener[] newArray = new ExchangeListener[exchangeListeners.length +1];
        for (int i = 0; i < exchangeListeners.length; i++) {
            newArray[i] = exchangeListeners[i];
        }
        newArray[exchangeListeners.length] = listener;
        exchangeListeners = newArray;        
    }
    
    public void addMessageListener(MessageManagerPlugin listener) {

        MessageManagerPlugin[] newArray = new MessageManagerPlugin[messageListeners.length +1];
        for (int i = 0; i < messageListeners.length; i++) {
            newArray[i] = messageListeners[i];
        }
        newArray[messageListeners.length] = listener;
        messageListeners = newArray;        
    }
    
    public void addLocationListener(PositionReceiver listener) {

        PositionReceiver[] newArray = new PositionReceiver[locationListeners.length +1];
        for (int i = 0; i < locationListeners.length; i++) {
            newArray[i] = locationListeners[i];
        }
        newArray[locationListeners.length] = listener;
        locationListeners = newArray;        
    }
    
    public String getEmail() {
        return email;
    }
    
    /**
     * Returns a new copy. The satellites field of ownPosition carries PositionState.type, matching
     * the mapping in setOwnPosition.
     */
    public PositionState getOwnPosition() throws ExchangeException {
        
        PositionState pos = new PositionState();
        pos.altitude     = ownPosition.altitude;
        pos.latitude     = ownPosition.latitude;
        pos.longitude    = ownPosition.longitude;
        pos.type         = ownPosition.satellites;
        pos.timestamp    = ownPosition.timestamp;
        
        return pos;
    }

    public String getPassword() {
        return password;
    }

    public boolean isConnected() {
        // An empty session id counts as disconnected, the same as null.
        return (sessionId != null && sessionId.length() > 0);
    }

    /**
     * Logs in with the stored email and password, with clientInfo as the third argument. Then it
     * loads state and starts polling, in that order.
     */
    public void login(String clientInfo) throws ExchangeException {
        
        try {
        
            // A thrown IOException becomes a generic connectivity message, and the server's own
            // text is dropped.
            sessionId = exchangeClient.login(
                email, password, clientInfo
            );

            // Notify that we're on-line
            Services.getLogger().logInfo("Exchange Service: Logged in");
            // The id is checked only after the info message is logged. On a null or empty id, the
            // ExchangeException from here is not caught below, so sessionId stays as returned.
            if (sessionId == null || sessionId.length() == 0) {
                throw new ExchangeException("Login failed, check your e-mail / password");
            }
            
        } catch (IOException e) {
            throw new ExchangeException(
                "Login failed. Please make sure you can connect to the internet."
            );
        }
        
        try {

            // Loads the position the server holds for this user, so the first poll only sends
            // again if the local position differs.
            ContactRecord self  = exchangeClient.getSelf(sessionId);
            ownPosition = exchangeClient.getPosition(sessionId, self.name);
            // Copies the fields rather than sharing the object, because ownPosition is later
            // changed in place by setOwnPosition.
            lastSentPosition.satellites = ownPosition.satellites;
            lastSentPosition.latitude    = ownPosition.latitude;
            lastSentPosition.longitude   = ownPosition.longitude;
            lastSentPosition.altitude    = ownPosition.altitude;
            lastSentPosition.timestamp   = ownPosition.timestamp;
            for (int i = 0; i < exchangeListeners.length; i++) {
                exchangeListeners[i].onLoginStatus(this, 1);
            }
            
            // Query for the contacts, and positions
            refreshContacts();
            // Fetches positions for contacts with status 1 first, then status 0; contacts with any
            // other status get no position here.
            updateContactPositions(1);
            updateContactPositions(0);
            
            // Download the messages and locations
            receiveMessages();
            receiveLocations();
            
            // Start the polling thread
            pollThread = new Thread(this);
            // The thread loops in run() for as long as pollThread still refers to it.
            pollThread.start();

        } catch (IOException e) {
            // The session ends again, so no login without its poll thread is left.
            try { logout(); } catch (ExchangeException e2) {}
            throw new ExchangeException(e.getMessage());
        }
    }

    public void logout() throws ExchangeException {

        IOException failure = null;
        try {

            // With no session, there is no server call and no status-0 notice, but a running poll
            // thread is still stopped.
            if (sessionId != null) {
                // A failed logout still ends the session here and stops the poll thread; its
                // error is thrown at the end.
                try {
                    exchangeClient.logout(sessionId);
                } catch (IOException e) {
                    failure = e;
                }
                sessionId = null;
                for (int i = 0; i < exchangeListeners.length; i++) {
                    exchangeListeners[i].onLoginStatus(this, 0);
                }
            }

            // Clears the field before interrupting. The poll thread then sees that it is no longer
            // pollThread and exits once its current call returns.
            Thread ref = pollThread;
            pollThread = null;
            if (ref == null) {
                // Already stopped, nuthin' to do
            } else {
                // Interrupting cuts the thread's sleep short, so it leaves without waiting out the
                // rest of pollInterval.
                ref.interrupt();
            }
            if (failure != null) {
                throw failure;
            }

        } catch (IOException e) {
            throw new ExchangeException(e.getMessage());
        }
    }

    public void rejectContact(String email) throws ExchangeException {

        try {
            exchangeClient.rejectContact(
                sessionId, email
            );
        } catch (IOException e) {
            throw new ExchangeException(e.getMessage());
        }
    }

    public void removeContact(String email) throws ExchangeException {
        
        try {
            exchangeClient.removeContact(
                sessionId, email
            );
        } catch (IOException e) {
            throw new ExchangeException(e.getMessage());
        }
    }

    public void requestContact(String email) throws ExchangeException {
        
        try {
            exchangeClient.requestContact(
                sessionId, email
            );
        } catch (IOException e) {
            throw new ExchangeException(e.getMessage());
        }
    }

    /**
     * Sends an e-mail invitation to address, built from the stored email.
     */
    public void invite(String address) throws ExchangeException {
        
        // Send an invite via e-mail
        String subject = "Waypointer";
        // The body names the stored email, so setEmail should be called before inviting.
        String body = this.email + " wants to add you as a Waypointer contact.\n\n";
        body += "You do not know what Waypointer is you say? ";
        body += "Well, you can read all about it here: http://waypointer.example\n\n";
        body += "It is seriously cool stuff!\n\n";
        body += "Best Regards!\n\nThe Waypointer e-mail guy (on behalf of " +this.email +")";
         
        try {
            exchangeClient.sendInvitation(
                sessionId, address, subject, body
            );
        } catch (IOException e) {
            throw new ExchangeException(e.getMessage());
        }
    }

    // Polling thread entry point
    public void run() {

        long startTime;
        long waitTime;
        
        boolean status = false;
        boolean locations = false;
        boolean messages = false;
        
        // Each cycle starts only while this thread is still the registered poll thread; logout or
        // a newer login ends it.
        while (pollThread == Thread.currentThread()) {
            
            startTime = System.currentTimeMillis();
            try {

                // The same check before each step lets a logout in the middle of a cycle skip the
                // remaining server calls.
                if (hasPositionChanged() && pollThread == Thread.currentThread()) {
                    sendOwnPosition();
                }

                // Query state for any service messages
                PollState flags = exchangeClient.pollState(sessionId);
                status = flags.contactsChanged;
                if (status && pollThread == Thread.currentThread()) {
                    Services.getLogger().logInfo("Exchange Service: Login Changed!");
                    refreshContacts();
                }

                locations = flags.positionsChanged;
                if (locations && pollThread == Thread.currentThread()) {
                    Services.getLogger().logInfo("Exchange Service: position changed!");
                    updateContactPositions(1);
                }

                messages = flags.messagesWaiting;
                if (messages && pollThread == Thread.currentThread()) {
                    Services.getLogger().logInfo("Exchange Service: message available!");
                    receiveMessages();
                }

                // The locations variable is reused here for the locationsWaiting flag.
                locations = flags.locationsWaiting;
                if (locations && pollThread == Thread.currentThread()) {
                    Services.getLogger().logInfo("Exchange Service: location available!");
                    receiveLocations();                    
                }
                
            } catch (Exception e) {
                Services.getLogger().logInfo(
                    "Exchange Service: Error: " + e.toString() + ": " + e.getMessage()
                );
                e.printStackTrace();
            }
            
            if (pollThread == Thread.currentThread()) {
                // The wait subtracts the time the cycle took. With a 5000 ms interval, a 1200 ms
                // cycle sleeps 3800 ms; a 6000 ms cycle gives -1000, which is raised to 1 ms.
                long elapsed = System.currentTimeMillis() - startTime;
                waitTime = pollInterval - elapsed;
                if (waitTime < 1) {
                    waitTime = 1;
                }
                try {            
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    // Nothing to do
                }
            }
        }
    }

    public String[] searchUsers(String email) throws ExchangeException {
        
        try {

            ContactHolder holder = exchangeClient.searchUsers(
                sessionId, email
            );
            // A null holder yields an empty result instead of failing.
            ContactRecord[] all = holder == null ? new ContactRecord[0] : holder.contacts;
            String[] result = new String[all.length];
            for (int i = 0; i < all.length; i++) {
                // Only the address of each match is returned.
                result[i] = all[i].address;
            }
            
            return result;

        } catch (IOException e) {
            throw new ExchangeException(e.getMessage());
        }
    }

    public void sendLocation(ContactInfo info, Waypoint entry) throws ExchangeException {

        LocationMessage message = new LocationMessage();
        message.latitude = entry.latitude;
        message.longitude = entry.longitude;
        message.name = entry.name;
        message.email = entry.email;
        message.note = entry.note;
        message.group = entry.group;
        // The timestamp is the send time, not any time carried by the waypoint.
        message.timestamp = System.currentTimeMillis();

        try {
            // info.name is the recipient; the entry's enabled flag is not sent.
            exchangeClient.sendLocation(
                sessionId, info.name, message
            );
        } catch (IOException e) {
            throw new ExchangeException(e.getMessage());
        }
    }

    public void sendMessage(String to, String body) throws ExchangeException {

        long timestamp = System.currentTimeMillis();
        try {
            exchangeClient.sendMessage(
                sessionId, to, timestamp, body
            );
        } catch (IOException e) {
            throw new ExchangeException(e.getMessage());
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOwnPosition(PositionState position) throws ExchangeException {
        // Writes into the shared ownPosition object without sending it. The poll thread sends it
        // next cycle if latitude or longitude differ from lastSentPosition.
        ownPosition.altitude     = position.altitude;
        ownPosition.latitude     = position.latitude;
        ownPosition.longitude    = position.longitude;
        ownPosition.satellites   = position.type;
        ownPosition.timestamp    = position.timestamp;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPollInterval(int interval) {
        // Takes effect at the next wait calculation in run().
        pollInterval = interval;
    }
   
    // Private implementation
    private void updateContactPositions(int contactStatus) throws SyncException {
        
        if (contactPositions.length < 0) {
            // No positions to get
            return;
        }
        
        for (int i = 0; i < exchangeListeners.length; i++) {
            exchangeListeners[i].onStatus("Receiving...");
        }
        
        // Rechecks sessionId on every step, so a logout during the loop stops further requests.
        for (int i = 0; sessionId != null && i < contactPositions.length; i++) {
            
            // Relies on contacts and contactPositions having the same length and order, as
            // refreshContacts leaves them.
            if (contacts[i].status == contactStatus) {
            
                LocationFix position = exchangeClient.getPosition(
                    sessionId, contacts[i].name
                );
                Services.getLogger().logInfo(
                    "Exchange Service: " + contacts[i].address +": ("
                    +position.latitude +", " +position.longitude
                    +") was (" +contactPositions[i].latitude +", " +contactPositions[i].longitude +")"
                );
                // Listeners hear only about positions that pass the range check and differ from
                // the stored one, as judged by LocationFix.equals.
                if (isValidPosition(position) && !position.equals(contactPositions[i])) {
                    contactPositions[i] = position;
                    ContactInfo contact = new ContactInfo();
                    // The contact's address, not its name, is what listeners receive as the name.
                    contact.name = contacts[i].address;
                    contact.status = contacts[i].status;
                    PositionState location = new PositionState();
                    location.altitude =  position.altitude;
                    location.latitude =  position.latitude;
                    location.longitude =  position.longitude;
                    location.type =  position.satellites;
                    location.timestamp = position.timestamp;
                    for (int j = 0; j < locationListeners.length; j++) {
                        locationListeners[j].onPositionReceived(contact, location);
                    }
                }
            }
        }
        
        // After a logout, the Idle status is not reported, so logout's status-0 notice is not
        // followed by a stale Idle.
        if (sessionId != null) {
            for (int i = 0; i < exchangeListeners.length; i++) {
                exchangeListeners[i].onStatus("Idle...");
            }
        }
    }

    private void receiveMessages() throws SyncException {
                
        Services.getLogger().logInfo("Exchange Service: Receiving messages...");

        if (exchangeListeners != null) {
            for (int i = 0; i < exchangeListeners.length; i++) {
                exchangeListeners[i].onStatus("Receiving...");
            }
        }

        // Each message goes to every message listener in arrival order, with its timestamp, sender
        // and text.
        ReceivedMessage[] messages = exchangeClient.getMessages(sessionId).messages;
        Services.getLogger().logInfo( 
            "Exchange Service: " + messages.length +" messages received."
        );
        for (int i = 0; i < messages.length; i++) {
            for (int j = 0; j < messageListeners.length; j++) {
                messageListeners[j].notifyMessage(
                    messages[i].timestamp, messages[i].sender, messages[i].text
                );
            }
        }

        if (sessionId != null) {
            //
            // Stop to twiddle fingers ...
            //
            if (exchangeListeners != null) {
                if (exchangeListeners != null) {
                    for (int i = 0; i < exchangeListeners.length; i++) {
                        exchangeListeners[i].onStatus("Idle.");
                    }
                }
            }
        }
    }
    
    private void receiveLocations() throws SyncException {
        
        Services.getLogger().logInfo("Exchange Service: Receiving locations...");

        if (exchangeListeners != null) {
            for (int i = 0; i < exchangeListeners.length; i++) {
                exchangeListeners[i].onStatus("Receiving...");
            }
        }
        // Each received location becomes a new Waypoint that is passed to every location listener,
        // together with the sender.
        ReceivedLocation[] locations = exchangeClient.getLocations(sessionId).locations;
        Services.getLogger().logInfo( 
            "Exchange Service: " + locations.length +" locations received."
        );
        for (int i = 0; i < locations.length; i++) {
            // The location's name, email, note and group go into the entry's.
            // Entries are always enabled.
            Waypoint entry = new Waypoint();
            entry.latitude = locations[i].latitude;
            entry.longitude = locations[i].longitude;
            entry.name = locations[i].name;
            entry.email = locations[i].email;
            entry.note = locations[i].note;
            entry.group = locations[i].group;
            entry.enabled = true;
            for (int j = 0; j < locationListeners.length; j++) {
                locationListeners[j].onLocationReceived(locations[i].sender, entry);
            }
        }

        if (sessionId != null) {
            // Stop to twiddle fingers ...
            if (exchangeListeners != null) {
                if (exchangeListeners != null) {
                    for (int i = 0; i < exchangeListeners.length; i++) {
                        exchangeListeners[i].onStatus("Idle.");
                    }
                }
            }
        }
    }
    
    private void sendOwnPosition() throws SyncException {
            
        for (int i = 0; i < exchangeListeners.length; i++) {
            exchangeListeners[i].onStatus("Transmitting...");
        }       
        Services.getLogger().logInfo(
            "Exchange Service: Sending own position: " +ownPosition.latitude +"," +ownPosition.longitude +")"
        );
        // If sending throws, lastSentPosition keeps its old values, so hasPositionChanged stays
        // true and the next cycle tries again.
        exchangeClient.sendPosition(sessionId, ownPosition);

        // Records what was sent, so hasPositionChanged returns false until ownPosition moves
        // again.
        lastSentPosition.satellites = ownPosition.satellites;
        lastSentPosition.latitude = ownPosition.latitude;
        lastSentPosition.longitude = ownPosition.longitude;
        lastSentPosition.altitude = ownPosition.altitude;
        lastSentPosition.timestamp = ownPosition.timestamp;

        if (sessionId != null) {
            //
            // Stop to twiddle fingers ...
            //
            for (int i = 0; i < exchangeListeners.length; i++) {
                exchangeListeners[i].onStatus("Idle.");
            }
        }
    }
    
    private void refreshContacts() throws SyncException {
        
        for (int i = 0; i < exchangeListeners.length; i++) {
            exchangeListeners[i].onStatus("Refreshing...");
        }
        
        ContactRecord[] newContacts;
        LocationFix[] newContactPositions;
        // A null holder is treated as an empty contact list.
        ContactHolder holder = exchangeClient.getContacts(sessionId);
        newContacts = holder == null ? new ContactRecord[0] : holder.contacts;
        newContactPositions = new LocationFix[newContacts.length];
        for (int i = 0; i < newContacts.length; i++) {
            Services.getLogger().logInfo(
                "Exchange Service: Updating contact status: " +newContacts[i].address +": " +newContacts[i].status
            );
            // Finds the contact's old index by address so its known position is kept. If an
            // address appears twice in the old list, the last match wins.
            int index = -1;
            for (int j = 0; j < contacts.length; j++) {
                if (newContacts[i].address.equals(contacts[j].address)) {
                    index = j;
                }
            }
            // For example, old list [a, b] and new list [b, c] give positions [old position of b,
            // a new empty LocationFix].
            newContactPositions[i] = index >= 0 ? contactPositions[index] : new LocationFix();
        }
        // Both arrays are replaced together, which keeps them parallel for updateContactPositions.
        contacts = newContacts;
        contactPositions = newContactPositions;
        ContactInfo[] contactList = new ContactInfo[contacts.length];
        for (int i = 0; i < contacts.length; i++) {
            contactList[i] = new ContactInfo();
            contactList[i].name = contacts[i].address;
            contactList[i].status = contacts[i].status;
        }

        if (sessionId != null) {
            //
            // Stop to twiddle fingers ...
            //
            for (int i = 0; i < exchangeListeners.length; i++) {
                exchangeListeners[i].onStatus("Idle.");
                // Each listener gets Idle and then the full list, with each contact's address as
                // its name.
                exchangeListeners[i].onContacts(this, contactList);
            }
        }

        // Contact requests are reported through onContactRequest after the full list has been
        // delivered.
        ContactRecord[] recent = exchangeClient.getContactRequests(sessionId).contacts;
        // Each pending request address is reported to every listener.
        for (int i = 0; i < recent.length; i++) {
            for (int j = 0; j < exchangeListeners.length; j++) {
                exchangeListeners[j].onContactRequest(this, recent[i].address);
            }
        }
    }
    
    private boolean hasPositionChanged() {
        // Minimum detection ...
        if (ownPosition == null) {
            return false;
        }
        // A position of exactly (0, 0) is treated as not yet known and is never sent. A change in
        // altitude alone does not count as a move.
        if ( ownPosition.latitude  != 0 || ownPosition.longitude   != 0 ) {
            if (ownPosition.latitude  != lastSentPosition.latitude 
                || ownPosition.longitude != lastSentPosition.longitude) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bounds are inclusive. For example, latitude 90 and longitude -180 are accepted, while
     * latitude 90.5 is rejected.
     */
    private static boolean isValidPosition(LocationFix location) {
        
        if (location == null) {
            return false;
        }
        if (location.latitude < -90) {
            return false;
        }
        if (location.latitude > 90) {
            return false;
        }
        if (location.longitude < -180) {
            return false;
        }
        if (location.longitude > 180) {
            return false;
        }
        return true;
    }
}
