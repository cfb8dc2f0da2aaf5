/*
 * Serves feed items to other apps as a read-only cursor. query checks four selection arguments
 * (category, language, country, content type) and resolves them to a section id through
 * RemoteServiceUtil.getSectionId. It then sends a usage event and hands the sections database a
 * SectionItemsQuery, which is given the cursor to fill. Insert, update and delete change nothing.
 * getType and query share the matcher codes: 1 for the feed-items collection, 2 for one numbered
 * item.
 */
package flipboard.remoteservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import flipboard.io.UsageEventV1;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;
import flipboard.util.Log;

import java.util.Locale;

public class FLFeedItemContentProvider extends ContentProvider {
    public static final Log log = Log.getLog("Content provider");
    public static final Uri contentUri = Uri.parse("content://flipboard.remoteservice.feeds/feeditems");
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("flipboard.remoteservice.feeds", "feeditems", 1);
        uriMatcher.addURI("flipboard.remoteservice.feeds.china", "feeditems", 1);
        uriMatcher.addURI("flipboard.remoteservice.feeds.debug", "feeditems", 1);
        uriMatcher.addURI("flipboard.remoteservice.feeds", "feeditems/#", 2);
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
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.flipboard.feeditems";
            case 2:
                return "vnd.android.cursor.item/vnd.flipboard.feeditems";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        // The columns are fixed whatever projection is passed, and every early return below hands
        // back this empty cursor rather than null.
        String[] columnNames = new String[]{"_id", "title", "text", "author", "type", "sourceurl", "pagekey", "time"};
        MatrixCursor cursor = new MatrixCursor(columnNames);
        String query = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                query = "SELECT items, descriptor FROM sections";
                break;
            case 2:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
        // Exactly four non-null arguments are needed, read in the order below; anything else
        // yields an empty cursor, not an exception.
        if (selectionArgs == null || selectionArgs.length != 4 || selectionArgs[0] == null || selectionArgs[1] == null || selectionArgs[2] == null || selectionArgs[3] == null) {
            log.logMessage("Invalid selection parameters - selection parameters are required");
            return cursor;
        }
        String categoryId = selectionArgs[0];
        String languageCode = selectionArgs[1];
        String countryCode = selectionArgs[2];
        FLFeedItemContentProvider$ContentType type;
        try {
            // valueOf needs the exact constant name, so differently cased input is logged and
            // returns the empty cursor.
            type = FLFeedItemContentProvider$ContentType.valueOf(selectionArgs[3]);
        } catch (IllegalArgumentException e) {
            Log.defaultLog.logException(e);
            return cursor;
        }
        Locale deviceLocale;
        try {
            deviceLocale = new Locale(languageCode, countryCode);
        } catch (Exception e) {
            Log.defaultLog.logException(e);
            return cursor;
        }
        String sectionId = RemoteServiceUtil.getSectionId(categoryId, deviceLocale, type);
        // A null id (no matching key, feeds file not ready, empty category) skips both the usage
        // event and the database query.
        if (sectionId != null) {
            UsageEventV1 event = new UsageEventV1("get");
            event.setField("what", "items");
            event.setField("sectionIdentifier", sectionId);
            // The raw country code is used here, so for category news and country US the value
            // starts news_us_, while an empty country is not replaced by unknown as it is in
            // getSectionId.
            event.setField("sectionType", Format.format("%s_%s_%s", categoryId, countryCode, type.toString()).toLowerCase(Locale.US));
            event.send();
            if (query != null) {
                FlipboardManager.instance.accessDatabase("sections", new FLFeedItemContentProvider$SectionItemsQuery(this, query, sectionId, type, cursor));
            }
        }
        return cursor;
    }
}
