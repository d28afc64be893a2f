package unnamed;

/**
 * An interface for a connection to a store
 */
public interface Session {
	/**
	 * Open this session
	 */
	void open();

	/**
	 * Close this Session
	 */
	void close();

	/**
	 * Suspends this session
	 */
	void suspend();

	/**
	 * Resume this session
	 */
	void resume();

	/**
	 * Get the source of this session
	 * @return  A MenuItem, representing the source
	 */
	MenuItem getSource();

	/**
	 * Get the target of this session
	 * @return  A MenuItem, representing the target
	 */
	MenuItem getTarget();

	/**
	 * Get the current data of this session
	 * @return  A MenuItem object, representing the current data
	 */
	MenuItem getCurrent();

	/**
	 * Reset this Session
	 */
	void reset();

	/**
	 * Flush this Sessions changes
	 */
	void flush();

	/**
	 * Release cached data
	 */
	void release();

	/**
	 * Commit this Session's data to the underlying store
	 * @throws FileException  If the store could not be written
	 */
	void commit() throws ExchangeException;

}
