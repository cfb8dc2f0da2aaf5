package flipboard.remoteservice;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import flipboard.app.TestFlipboardApplication;
import flipboard.app.Wait;
import flipboard.service.FlipboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserContentProviderTest {
    /**
     * Passes null for projection, selection, selection args and sort order, so the columns come in
     * the provider's own order. The index loop in signedInUserGivesOneRow relies on that order.
     */
    Cursor query() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://flipboard.auth/user"), null, null, null, null);
    }

    @Test
    public void signedInUserGivesOneRow() {
        Wait.until(() -> FlipboardManager.instance.user.sections.size() == 2);
        TestFlipboardApplication.server.seedUser("{\"success\":true,\"uid\":\"1234\",\"accounts\":[{\"service\":\"flipboard\",\"name\":\"Mia Stone\","
                + "\"userInfo\":{\"screenname\":\"mia\",\"imageURL\":\"https://img.example/mia.png\"},"
                + "\"credentials\":{\"accessToken\":\"at-1\",\"refreshToken\":\"rt-1\"}}],\"magazines\":[{\"remoteid\":\"m1\"},{\"remoteid\":\"m2\"}]}");
        // loadUser fetches the state just seeded; the wait on uid "1234" is what shows the load
        // has finished before the query runs.
        FlipboardManager.instance.loadUser();
        Wait.until(() -> "1234".equals(FlipboardManager.instance.user.uid));
        Cursor rows = query();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // Values from the seeded JSON in the provider's column order: screenname, name, imageURL,
        // "2", uid, accessToken, refreshToken.
        String[] expected = {"mia", "Mia Stone", "https://img.example/mia.png", "2", "1234", "at-1", "rt-1"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], rows.getString(i));
        }
    }

    @Test
    public void anonymousUserGivesNoRow() {
        Wait.until(() -> FlipboardManager.instance.user.sections.size() == 2);
        // Nothing is seeded here, so the user stays anonymous and the provider returns an empty
        // cursor.
        assertEquals(0, query().getCount());
    }
}
