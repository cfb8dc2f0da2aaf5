package flipboard.activities;

import android.os.Bundle;
import android.widget.TextView;

import flipboard.service.Section;

/** Shows the section of the intent's "sid" (for now, its title). */
public class SectionTabletActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sid = getIntent().getStringExtra("sid");
        Section section = flipboardManager.user.getSection(sid);
        TextView title = new TextView(this);
        title.setText(section != null ? section.getTitle() : sid);
        setContentView(title);
    }
}
