package unnamed;

/**
 * The exchange service's calls for one account. Logins, contact changes and searches throw
 * ExchangeException, while the account setters and getters declare none.
 */
public interface ExchangeAccess {

    void addExchangeListener(ExchangeListener listener);

    void acceptContact(String email) throws ExchangeException;

    boolean isConnected();

    void login(String clientInfo) throws ExchangeException;

    void logout() throws ExchangeException;

    void rejectContact(String email) throws ExchangeException;

    void removeContact(String email) throws ExchangeException;

    void requestContact(String email) throws ExchangeException;

    void invite(String address) throws ExchangeException;

    String[] searchUsers(String email) throws ExchangeException;

    void setEmail(String email);

    String getEmail();

    String getPassword();

    void setPassword(String password);

    void setPollInterval(int interval);
}
