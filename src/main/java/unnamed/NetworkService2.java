package unnamed;

/**
 * Adds no members to FileSystemAccess.
 */
public interface NetworkService2 extends FileSystemAccess {
}
