/*
 * A plain pair of service name and author id, with no checks.
 */
package flipboard.model;

/** The author that a social action is aimed at, on the service that holds the author. */
public class UserState$TargetAuthor {
    public String serviceName;
    public String authorID;
}
