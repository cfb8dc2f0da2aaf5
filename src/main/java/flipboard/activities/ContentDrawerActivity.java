package flipboard.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.personal.TocGridFragment;
import flipboard.service.Section;

/** The root screen of the TOC style: the table-of-contents grid; sections open from it. */
public class ContentDrawerActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new TocGridFragment()).commit();
        }
    }

    public void openSection(Section section, Bundle extras) {
        startActivity(section.createIntent(this, extras));
    }
}
