/*
 * Saves a user's account fields and a data block to a named record store on its own thread, and
 * keeps any exception for the caller to read through getError.
 */
import javax.microedition.rms.RecordStore;

final class RecordSaver extends Thread {
    String userName, email, flag, token, version;
    byte[] data;
    private String url;
    private String storeName;

    private Exception error;

    public RecordSaver(String storeName, String url, String userName, String email,
                       String flag, String token, String version, byte[] data) {
        this.storeName = storeName;
        this.url = url;
        this.userName = userName;
        this.email = email;
        this.flag = flag;
        this.token = token;
        this.version = version;
        this.data = data;
    }

    public final void run() {
        // flag "0" means nothing is stored
        if ("0".equals(flag)) {
            return;
        }
        RecordStore store = null;
        try {
            // The store is created if absent, and fields are written under indexes 1 to 7 in a
            // fixed order; Thread.yield lets other threads run between the writes.
            store = RecordStore.openRecordStore(storeName, true);
            Thread.yield();
            Storage.writeField(store, 1, url);
            Storage.writeField(store, 2, userName);
            Storage.writeField(store, 3, email);
            Storage.writeField(store, 4, flag);
            Storage.writeField(store, 5, token);
            Storage.writeField(store, 6, version);
            Thread.yield();
            Storage.writeField(store, 7, data);
            // Dropping the reference once written lets the array be freed while this thread object
            // lives on.
            data = null;
        } catch (Exception ex) {
            error = ex;
        } finally {
            // The store is closed whether or not the writes succeeded.
            AppMain.closeStore(store);
        }
    }

    public final Exception getError() {
        // Null unless run caught an exception, so read it only after the thread has finished.
        return error;
    }

}
