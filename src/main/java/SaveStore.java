import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps numbered records in the record store of the given name, opening it for each call and
 * closing it again afterwards.
 */
public final class SaveStore {

    private String name;

    public SaveStore(String name) {
        this.name = name;
    }

    /**
     * Returns the bytes of record id, or null where the store has no such record.
     */
    public byte[] readRecord(int id) {
        RecordStore recordStore = null;
        byte[] data = null;
        try {
            recordStore = RecordStore.openRecordStore(this.name, true);
            if (id < recordStore.getNextRecordID()) {
                data = recordStore.getRecord(id);
            }
        } catch (RecordStoreException ex) {
            System.out.println("SaveStore error:" + ex);
        }
        this.close(recordStore);
        return data;
    }

    /**
     * Puts data into record id, adding records until id exists.
     */
    public void writeRecord(int id, byte[] data) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(this.name, true);
            if (id < recordStore.getNextRecordID()) {
                recordStore.setRecord(id, data, 0, data.length);
            }
            while (recordStore.getNextRecordID() <= id) {
                recordStore.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException ex) {
            System.out.println("SaveStore error:" + ex);
        }
        this.close(recordStore);
    }

    private void close(RecordStore recordStore) {
        if (recordStore == null) {
            return;
        }
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            System.out.println("SaveStore error:" + ex);
        }
    }
}
