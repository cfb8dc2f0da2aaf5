/*
 * Subclasses do their work in run through db, which they do not open themselves.
 */
package flipboard.service;

import android.database.sqlite.SQLiteDatabase;

/** A task run on one of the app's databases through FlipboardManager.accessDatabase. */
public abstract class DatabaseHandler {
    /** The open database, set before run is called. */
    protected SQLiteDatabase db;

    protected abstract void run();
}
