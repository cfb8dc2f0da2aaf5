/*
 * A single-method callback, so callers can pass a lambda or an anonymous class that receives a
 * typed result.
 */
package flipboard.util;

/** Hands on the result of work that ends later. */
public interface Callback<T> {
    void onResult(T result);
}
