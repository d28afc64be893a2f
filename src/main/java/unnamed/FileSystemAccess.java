package unnamed;

/**
 * File operations for one connection. Changes and listings throw FileException, while navigation
 * and getters declare none.
 */
public interface FileSystemAccess {

    void setCallback(ResultListener listener);

    void open(String path) throws FileException;

    boolean isConnected();

    void delete(String name) throws FileException;

    void close() throws FileException;

    void create(String name) throws FileException;

    void rename(String nameData) throws FileException;

    void copyTo(String filePath) throws FileException;

    void remove(String name) throws FileException;

    String[] list(String nameData) throws FileException;

    void changeDirectory(String name);

    String getCurrentPath();

    String getRoot();

    void setLabel(String str);

    void setMode(int mode);
}
