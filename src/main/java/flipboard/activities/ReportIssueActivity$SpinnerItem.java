/*
 * Pairs a display label with the value reported for it; the spinner shows toString, so the label
 * is what the user sees.
 */
package flipboard.activities;

/** A spinner choice: the label shown, and the value sent in the report. */
class ReportIssueActivity$SpinnerItem {
    final String label;
    final String value;

    ReportIssueActivity$SpinnerItem(ReportIssueActivity activity, String label, String value) {
        this.label = label;
        this.value = value;
    }

    /** What the spinner's adapter shows. */
    @Override
    public String toString() {
        return label;
    }
}
