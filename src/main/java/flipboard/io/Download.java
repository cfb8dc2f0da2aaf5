/*
 * A single fetch's result, shared between DownloadManager's worker and any number of observers.
 * Observers added before finish are queued under the object's lock. finish records the status,
 * copies and empties the queue in one locked step, then posts one notification pass to the main
 * thread. Observers added after finish are answered at once instead, so each observer hears the
 * outcome at most once. A Ready outcome comes with a new Data for the same file.
 */
package flipboard.io;

import flipboard.service.FlipboardManager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * One file being fetched by DownloadManager; its observers hear, on the main thread, when it is
 * Ready or Failed (an observer added after that hears it at once, on the thread that adds it).
 */
public class Download {
    public enum Status { Ready, Failed }

    /** Hears a download's status; it stops listening when the download has not finished within its time. */
    public abstract static class Observer {
        final int timeoutMillis;

        public Observer(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
        }

        /** sender is the Download, status its Status, arg its Data when Ready. */
        public abstract void notify(Object sender, Object status, Object arg);
    }

    /** The fetched content. */
    public static class Data {
        final File file;

        Data(File file) {
            this.file = file;
        }

        public byte[] getBytes() throws IOException {
            // Reads the whole file into memory on every call.
            return Files.readAllBytes(file.toPath());
        }
    }

    public final String url;
    final File file;
    /**
     * Null until finish runs; finish is the only code that writes it.
     */
    private Status status;
    private final List<Observer> observers = new ArrayList<>();

    Download(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public void addObserver(final Observer observer) {
        final Status current;
        synchronized (this) {
            current = status;
            // The check and the add happen under the same lock finish uses, so an observer cannot
            // be added between finish copying the list and setting the status.
            if (current == null) {
                observers.add(observer);
            }
        }
        if (current != null) {
            // A finished download (one taken from the cache) answers at once, on the caller's thread.
            observer.notify(this, current, current == Status.Ready ? new Data(file) : null);
        } else if (observer.timeoutMillis > 0) {
            // If the download finishes first, the observer is already out of the list and this
            // removal does nothing.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeObserver(observer);
                }
            }, observer.timeoutMillis);
        }
    }

    public synchronized void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    void finish(final Status result) {
        final List<Observer> toNotify;
        synchronized (this) {
            status = result;
            // The copy is notified outside the lock, so an observer may add or remove observers
            // without changing the list being walked.
            toNotify = new ArrayList<>(observers);
            observers.clear();
        }
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (Observer observer : toNotify) {
                    observer.notify(Download.this, result, result == Status.Ready ? new Data(file) : null);
                }
            }
        });
    }
}
