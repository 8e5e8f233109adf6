import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The user's fields in the record store that RecordSaver writes: slot 2 user name, 3 e-mail, 4
 * flag. Strings are stored as UTF, a null as an empty record.
 */
final class Storage {

    static final String STORE = "user";

    static void writeField(RecordStore store, int id, String value) throws IOException, RecordStoreException {
        // Sized for an ASCII string: two length bytes written by writeUTF, plus one per character.
        BufferStream out = new BufferStream(value == null ? 0 : value.length() + 2);
        if (value != null) {
            new DataOutputStream(out).writeUTF(value);
        }
        write(store, id, out.getBuffer(), out.getCount());
    }

    static void writeField(RecordStore store, int id, byte[] data) throws RecordStoreException {
        if (data == null) {
            data = new byte[0];
        }
        write(store, id, data, data.length);
    }

    /** Adds empty records until record id exists, then sets it. */
    private static void write(RecordStore store, int id, byte[] data, int length) throws RecordStoreException {
        // Record ids start at 1 and must exist before setRecord. In a new store, id 3 adds records
        // 1, 2 and 3, then sets 3.
        while (store.getNextRecordID() <= id) {
            store.addRecord(null, 0, 0);
        }
        store.setRecord(id, data, 0, length);
    }

    /** User name, e-mail and flag, or null when no user is stored. */
    static String[] getUserInfo() {
        RecordStore store = null;
        try {
            // false: a store that does not exist throws, which gives null.
            store = RecordStore.openRecordStore(STORE, false);
            String[] info = new String[3];
            for (int i = 0; i < 3; i++) {
                // Records 2, 3 and 4. An empty record leaves its field null.
                byte[] data = store.getRecord(i + 2);
                if (data != null && data.length > 0) {
                    info[i] = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
                }
            }
            // Without a user name, the result is null even when an e-mail is stored.
            return info[0] == null ? null : info;
        } catch (Exception ex) {
            return null;
        } finally {
            AppMain.closeStore(store);
        }
    }
}
