/*
 * Reads, writes and deletes byte records in named MIDP record stores, addressing them by
 * zero-based slot. Each read or write opens the store, creating it if needed, does one operation
 * and closes it, and every failure is rethrown as an ExchangeException carrying the store name.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreAccess {
	public byte[] readRecord(String storeName, int slot) throws ExchangeException {
		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore(storeName, true);
			// RMS record IDs start at 1, so slot 0 is record 1.
			byte[] data = store.getRecord(slot+1);
			store.closeRecordStore();

			return data;
		}
		catch (RecordStoreFullException e) {
			// store is still null if opening failed; the inner try also swallows the exception
			// that causes.
			try { store.closeRecordStore(); }
			catch (Exception e2) {}

			throw new ExchangeException("Record '" + storeName + "' is full.");
		}
		catch (RecordStoreNotFoundException e) {
			try { store.closeRecordStore(); }
			catch (Exception e2) {}

			throw new ExchangeException("Record '" + storeName + "' not found.");
		}
		catch (Exception e) {
			try { store.closeRecordStore(); }
			catch (Exception e2) {}

			throw new ExchangeException("Failed to read slot " + slot + " of record '" + storeName + "': " + e.getMessage());
		}
	}

	public void writeRecord(String storeName, int slot, byte[] data) throws ExchangeException {
		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore(storeName, true);
			byte[] dummy = "placeholder".getBytes();

			// Pads with placeholder records until record slot+1 exists; writing slot 2 into an
			// empty store adds three records, IDs 1 to 3, then overwrites ID 3.
			while (store.getNumRecords() <= slot) {
				store.addRecord(dummy, 0, dummy.length);
			}

			store.setRecord(slot+1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (RecordStoreFullException e) {
			try { store.closeRecordStore(); }
			catch (Exception e2) {}

			throw new ExchangeException("Record '" + storeName + "' is full.");
		}
		catch (RecordStoreNotFoundException e) {
			try { store.closeRecordStore(); }
			catch (Exception e2) {}

			throw new ExchangeException("Record '" + storeName + "' not found.");
		}
		catch (Exception e) {
			try { store.closeRecordStore(); }
			catch (Exception e2) {}

			throw new ExchangeException("Failed to write slot " + slot + " of record '" + storeName + "': " + e.getMessage());
		}
	}

	/**
	 * Removes the whole store named storeName, not a single slot.
	 */
	public void deleteStore(String storeName) throws ExchangeException {
		try {
			RecordStore.deleteRecordStore(storeName);
		}
		catch (RecordStoreException e) {
			throw new ExchangeException("Failed to delete record '" + storeName + "': " + e.getMessage());
		}
	}
}
