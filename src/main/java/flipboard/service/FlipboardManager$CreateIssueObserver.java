/*
 * The observer of CreateIssueCallback: onIssueStarted comes first, and each attempt then ends in
 * exactly one of onIssueSucceeded, onIssueCreatedWithoutScreenshot or onIssueError.
 */
package flipboard.service;

/** Hears how creating an issue on the issue tracker goes; called off the main thread. */
public interface FlipboardManager$CreateIssueObserver {
    /**
     * Comes before any network request is made.
     */
    void onIssueStarted();

    /** The tracker user the issue is filed as, when the reporter's address found one. */
    void onAssigneeSet(String user);

    /** The issue exists on the tracker under this key. */
    void onIssueCreated(String issueId);

    /** The issue and its screenshot, if any, are on the tracker. */
    void onIssueSucceeded();

    /** The issue was created, but its screenshot could not be attached. */
    void onIssueCreatedWithoutScreenshot(String reason);

    /** No issue was created. */
    void onIssueError(String message);
}
