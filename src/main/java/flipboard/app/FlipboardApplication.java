/*
 * Sets the app going when its process starts. onCreate records the instance, loads the section
 * page templates and notes whether the screen is tablet-sized. It then calls ensureInitialized,
 * which builds FlipboardManager and the network, download and usage managers. After that it
 * applies the stored app mode and text size and starts the manager. The mode and size are applied
 * after the managers exist and before start().
 */
package flipboard.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.io.UsageManagerV1;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.SectionPageTemplate;
import flipboard.service.FlipboardManager;
import flipboard.util.AppStateHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FlipboardApplication extends Application {
    public static FlipboardApplication instance;
    /** The device's screen is a tablet's (600dp wide or more). */
    public boolean isTablet;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sectionPageTemplates = loadSectionPageTemplates();
        isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        ensureInitialized();
    }

    /** Creates the app's managers once and sets going what the manager runs. */
    public synchronized void ensureInitialized() {
        // Returns early when a manager already exists for this application context, so repeated
        // calls build nothing twice; synchronized keeps two callers from racing past this check.
        if (FlipboardManager.instance != null && FlipboardManager.instance.appContext == getApplicationContext()) {
            return;
        }
        registerActivityLifecycleCallbacks(AppStateHelper.getInstance());
        FlipboardManager manager = new FlipboardManager(this);
        NetworkManager.instance = new NetworkManager(this);
        DownloadManager.instance = new DownloadManager(this);
        UsageManagerV1.instance = new UsageManagerV1(this, manager);
        updateAppMode(manager.appMode);
        updateFontSize();
        manager.start();
    }

    /** The page layouts sections are shown in, from res/raw/section_page_templates.json. */
    public List<SectionPageTemplate> sectionPageTemplates;
    /** App mode "3": the app shows itself as for screenshots. */
    public boolean screenshotMode;
    /** The text size setting as a factor of the normal size. */
    public float fontScale = 1f;

    private List<SectionPageTemplate> loadSectionPageTemplates() {
        // The stream is closed by try-with-resources; a resource that cannot be read becomes an
        // IllegalStateException, which stops start-up.
        try (InputStream in = getResources().openRawResource(R.raw.section_page_templates)) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Copied into an ArrayList because Arrays.asList gives a fixed-size list that cannot
            // be added to.
            return new ArrayList<>(Arrays.asList(JsonSerializationWrapper.fromJson(json, SectionPageTemplate[].class)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the app's screens and starts again with the intent's screen. */
    public static void restart(Context context, Intent intent) {
        // NEW_TASK lets a non-activity context start it, and CLEAR_TASK ends every screen of the
        // old task so the intent's screen is left alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Takes the app mode "pref_app_mode" ("0" phone, "1" tablet, "2" automatic, "3" screenshots). */
    public void updateAppMode(String mode) {
        FlipboardManager.instance.appMode = mode;
        // Only "3" turns screenshot mode on; null or any other value turns it off.
        screenshotMode = "3".equals(mode);
    }

    /** Takes the stored "pref_font_size", a factor of the normal text size. */
    public void updateFontSize() {
        // A stored value such as "1.25" gives 1.25; a value that is not a number throws
        // NumberFormatException.
        fontScale = Float.parseFloat(FlipboardManager.instance.prefs.getString("pref_font_size", "1.0"));
    }
}
