package flipboard.util;

/** Hears the messages a sender (a section, the manager, ...) sends about its changes. */
public interface Observer<S, M, A> {
    void notify(S sender, M message, A arg);
}
