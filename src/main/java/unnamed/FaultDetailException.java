/*
 * A checked exception that carries no message, cause or fault detail.
 */
package unnamed;

public final class FaultDetailException extends java.lang.Exception {
 
    // Both arguments are ignored.
    public FaultDetailException(QualifiedName faultDetailName, Object faultDetail) {
    }
    
}
