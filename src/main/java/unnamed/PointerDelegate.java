package unnamed;

/**
 * Receiver of pointer events from a canvas.
 */
public interface PointerDelegate {
}
