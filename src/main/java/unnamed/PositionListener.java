/*
 * Callback interface for position-source status changes and position updates.
 */
package unnamed;

public interface PositionListener {
	void onStatusChanged(int newStatus);
	void onPositionUpdate(PositionState position);
}
