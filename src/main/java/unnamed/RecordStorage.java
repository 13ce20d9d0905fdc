package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Each store holds its data as record 1.
 */
public final class RecordStorage {
	/**
	 * Returns the record, or null when the store or the record does not exist.
	 */
	public static byte[] load(String store, int recordId) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			try {
				return rs.getRecord(recordId);
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			return null;
		}
	}

	public static void save(String store, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, true);
			try {
				if (rs.getNumRecords() == 0)
					rs.addRecord(data, 0, data.length);
				else
					rs.setRecord(1, data, 0, data.length);
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
