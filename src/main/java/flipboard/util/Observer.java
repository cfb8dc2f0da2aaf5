/*
 * A single callback receives the sender, a message and its argument together.
 */
package flipboard.util;

/** Told of a change in what it observes: who sent it, what changed and the change's argument. */
public interface Observer<S, M, A> {
    void notify(S sender, M message, A argument);
}
