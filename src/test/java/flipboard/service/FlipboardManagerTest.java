package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import flipboard.app.TestFlipboardApplication;
import flipboard.app.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlipboardManagerTest {
    @Test
    public void startLoadsConfigAndUser() {
        FlipboardManager fm = FlipboardManager.instance;
        Wait.until(() -> fm.getConfigSetting().AppDownloadURL != null && fm.user.sections.size() == 2);
        assertEquals("https://store.example/apps/flipboard", fm.getConfigSetting().AppDownloadURL);
        assertTrue(fm.user.isAnonymous());
        assertNotNull(TestFlipboardApplication.server);
    }
}
