/*
 * Holds one named file fetched from the content server and passes each fetch result on to the
 * registered observers. reload sets loading and asks FlipboardManager.fetchStaticFile for the
 * file. The answer arrives through a Flap.FileObserver: on success it stores the bytes and sets
 * ready, in every case it clears loading, and then it calls every observer. data, ready and
 * loading are volatile because that callback writes them while other threads read them.
 */
package flipboard.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A file the app keeps from the content server (config, content guide, library feeds). It loads
 * in the background and tells its observers each time it has loaded, failed or found the server
 * in maintenance.
 */
public class RemoteWatchedFile {
    public interface Observer {
        void onFileLoaded(String filename, byte[] bytes, boolean isFresh);

        void onFailure(String error);

        void onMaintenance(String html);
    }

    public final String name;
    public volatile boolean ready;
    /** True while a reload is under way: its answer, not the data held, goes to new observers. */
    volatile boolean loading;
    private volatile byte[] data;
    /**
     * The list is copy-on-write, so an observer can add or remove itself while a callback is
     * looping over the observers without causing a ConcurrentModificationException.
     */
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private final FlipboardManager fm;

    RemoteWatchedFile(FlipboardManager fm, String name) {
        this.fm = fm;
        this.name = name;
    }

    public byte[] getData() {
        return data;
    }

    public void addObserver(Observer observer) {
        if (observer != null) {
            observers.add(observer);
        }
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /** Fetches the file again from the content server. */
    public void reload() {
        loading = true;
        fm.fetchStaticFile(name, new Flap.FileObserver() {
            @Override
            public void onLoaded(byte[] bytes) {
                // data and ready are set before any observer runs, so an observer that calls
                // getData sees the new bytes; isFresh is always true on this path.
                data = bytes;
                ready = true;
                loading = false;
                for (Observer observer : observers) {
                    observer.onFileLoaded(name, bytes, true);
                }
            }

            @Override
            public void onMaintenance(String html) {
                loading = false;
                for (Observer observer : observers) {
                    observer.onMaintenance(html);
                }
            }

            @Override
            public void onFailure(String error) {
                loading = false;
                for (Observer observer : observers) {
                    observer.onFailure(error);
                }
            }
        });
    }
}
