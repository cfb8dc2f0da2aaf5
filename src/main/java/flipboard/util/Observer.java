package flipboard.util;

/** Told of a change by what it watches: the sender, the kind of change and its argument. */
public interface Observer<S, M, A> {
    void notify(S sender, M message, A arg);
}
