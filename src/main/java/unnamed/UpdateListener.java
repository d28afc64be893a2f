package unnamed;

/**
 * Receives status changes as int codes, plus position updates.
 */
public interface UpdateListener {
	void onStatusChanged(int newStatus);
	void onPositionUpdate(PositionState status);
}
