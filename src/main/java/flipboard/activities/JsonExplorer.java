package flipboard.activities;

/** Shows the JSON of an item or section (debug builds). */
public class JsonExplorer extends FlipboardActivity {
}
