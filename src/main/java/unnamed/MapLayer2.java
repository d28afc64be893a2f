package unnamed;

/**
 * Adds nothing to FileSystemAccess. Used as a distinct type.
 */
public interface MapLayer2 extends FileSystemAccess {

}
