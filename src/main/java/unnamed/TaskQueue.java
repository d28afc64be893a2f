package unnamed;

/**
 * An elementary implementation of a queue.
 * Instances of <code>TaskQueue</code> carry a list of items, each of which can be
 * processed using process() at any time the queue is running. It maintains a 
 * status indicator and may inform any listeners (instances of
 * 'LoadProgressListener') about the progress it makes working off this list.
 */
public abstract class TaskQueue {
	
	/**
	 * pendingCount is set to items.size() after every enqueue or remove; drain treats equality
	 * with it as nothing processed yet.
	 */
	public ElementList items = Services.getObjectFactory().createList();
	public LoadProgressListener listeners[];
	public long bytesReceived = 0;
	public boolean running;
	public int pendingCount = 0;
	
	public TaskQueue() {
		listeners = new LoadProgressListener[0];
	}
	
	public void start() {
		running = true;
	}
	
	public void stop() {
		running = false;
	}

	/**
	 * Add a new LoadProgressListener to the list of observers.
	 * @param listener Instance of the new observer
	 */
	public final void addListener(LoadProgressListener listener) {
		// Copies into an array one longer, so listeners is never null and keeps the order of
		// addition.
		LoadProgressListener temp[] = listeners;
		listeners = new LoadProgressListener[1 + temp.length];
		for (int i = 0; i < temp.length; ++i) {
			listeners[i] = temp[i];
		}
		listeners[temp.length] = listener;
	}

	public final void enqueue(Tile item) {
		items.add(item);
		pendingCount = items.size();
	}
	
	public abstract boolean process(Tile item);
	
	public final void remove(Tile item) {
		items.remove(item);
		pendingCount = items.size();
	}
	
	public final void drain() {
		// stop() takes effect only between items; a running process call always finishes.
		while (running && items.size() > 0) {
			
			/* initialize the statuus line of the progress bar */
			if (items.size() == pendingCount) { // nothing processed yet
				// Example: after three enqueues pendingCount is 3, so only the first pass sends
				// 0.0; an enqueue during drain resets it and sends 0.0 again.
				for (int i = 0; i < listeners.length; ++i) { // inform all listeners
					listeners[i].onProgress(true, bytesReceived, 0.0);
				}
			}
			
			/* process the first element in the list of MapTiles */
			Tile item = (Tile) items.get(0);
			process(item);
			// The item is removed whatever process returns.
			items.remove(item);
			
			/* complete the statuus line of the progress bar */
			if (items.size()==0) {
				
				// At the end each listener gets 1.0 twice, first with true and then with false.
				for (int i = 0; i < listeners.length; ++i) {
					listeners[i].onProgress(true, bytesReceived, 1.0);
					listeners[i].onProgress(false, bytesReceived, 1.0);
				}
				pendingCount = 0;
			}
			
		}
	}
}
