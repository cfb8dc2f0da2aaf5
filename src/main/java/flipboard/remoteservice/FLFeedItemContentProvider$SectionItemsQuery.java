/*
 * A DatabaseHandler task. Once db is set, it runs the given SQL and parses column 1 of each row as
 * section metadata. For rows whose remoteid matches sectionId, it parses column 0 as a FeedItem
 * array and appends one MatrixCursor row per item. The cursor is filled in place.
 */
package flipboard.remoteservice;

import android.database.Cursor;
import android.database.MatrixCursor;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.service.DatabaseHandler;
import flipboard.service.Section;

/**
 * Runs the provider's query on the sections database and adds a cursor row for each item of the
 * section with the given id, in the provider's columns.
 */
class FLFeedItemContentProvider$SectionItemsQuery extends DatabaseHandler {
    final FLFeedItemContentProvider provider;
    final String query;
    final String sectionId;
    final FLFeedItemContentProvider$ContentType type;
    final MatrixCursor cursor;

    FLFeedItemContentProvider$SectionItemsQuery(FLFeedItemContentProvider provider, String query, String sectionId, FLFeedItemContentProvider$ContentType type, MatrixCursor cursor) {
        this.provider = provider;
        this.query = query;
        this.sectionId = sectionId;
        this.type = type;
        this.cursor = cursor;
    }

    @Override
    protected void run() {
        Cursor sections = db.rawQuery(query, null);
        try {
            while (sections.moveToNext()) {
                Section.Meta meta = JsonSerializationWrapper.fromJson(sections.getString(1), Section.Meta.class);
                // Compares against sectionId first, so a null remoteid in the metadata is simply
                // no match. Every matching database row adds its items.
                if (sectionId.equals(meta.remoteid)) {
                    for (FeedItem item : JsonSerializationWrapper.fromJson(sections.getString(0), FeedItem[].class)) {
                        // The first column is the cursor's row count before this row is added, so
                        // ids run 0, 1, 2 across all matching rows. The type column is the enum
                        // name in upper case.
                        cursor.addRow(new Object[]{cursor.getCount(), item.title, item.text, item.authorDisplayName, type.toString(), item.sourceURL, item.pageKey, item.dateCreated});
                    }
                }
            }
        } finally {
            // Closed in finally, so a JSON parse failure does not leave the query cursor open.
            sections.close();
        }
    }
}
