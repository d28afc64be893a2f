package unnamed;

/**
 * File operations for one connection. Changes and listings throw FileException, while navigation
 * and getters declare none.
 */
public interface FileSystemAccess {

    void setCallback(ResultListener listener);

    void open(String path) throws ExchangeException;

    boolean isConnected();

    void delete(String name) throws ExchangeException;

    void close() throws ExchangeException;

    void create(String name) throws ExchangeException;

    void rename(String nameData) throws ExchangeException;

    void copyTo(String filePath) throws ExchangeException;

    void remove(String name) throws ExchangeException;

    String[] list(String nameData) throws ExchangeException;

    void changeDirectory(String name);

    String getCurrentPath();

    String getRoot();

    void setLabel(String str);

    void setMode(int mode);
}
