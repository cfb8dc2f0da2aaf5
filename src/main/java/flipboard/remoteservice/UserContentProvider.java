/*
 * Exposes the signed-in user's profile and tokens to other apps as a single-row cursor under the
 * flipboard.auth authority. query initialises the application, then reads the flipboard account
 * from FlipboardManager's user. Insert, update and delete do nothing, and getType always returns
 * user.
 */
package flipboard.remoteservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import flipboard.app.FlipboardApplication;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

public class UserContentProvider extends ContentProvider {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("flipboard.auth", "user", 1);
    }

    public boolean onCreate() {
        return true;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return uri;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public String getType(Uri uri) {
        return "user";
    }

    /**
     * query never consults uriMatcher, so any URI sent to this provider gets the same result.
     */
    public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        String[] columnNames = new String[]{"username", "displayName", "avatar", "numberOfMagazine", "uid", "accessToken", "refreshToken"};
        MatrixCursor cursor = new MatrixCursor(columnNames);
        FlipboardApplication.instance.ensureInitialized();
        // The application is initialised first, and this null check still covers a manager that is
        // absent.
        if (FlipboardManager.instance != null) {
            User user = FlipboardManager.instance.user;
            // A missing or anonymous user, or one with no flipboard account, yields an empty
            // cursor rather than an error.
            if (user != null && !user.isAnonymous()) {
                Account account = user.getAccount("flipboard");
                if (account != null) {
                    // Values follow the columnNames order; the magazine count and uid are turned
                    // into strings to fit this all-text row.
                    cursor.addRow(new String[]{account.userInfo.screenname, account.getName(), account.userInfo.getProfileImage(), String.valueOf(user.getMagazines().size()), String.valueOf(user.uid), account.credentials.accessToken, account.credentials.refreshToken});
                }
            }
        }
        return cursor;
    }
}
