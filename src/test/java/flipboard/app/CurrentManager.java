/*
 * Writes FlipboardManager.instance into the named static field of the given class; call it after
 * each new application has started, before the owner's code runs.
 */
package flipboard.app;

import flipboard.service.FlipboardManager;

import java.lang.reflect.Field;

/**
 * Robolectric starts a new application, and so a new FlipboardManager, for each test while
 * classes stay loaded: a class that keeps the manager in a static final field (as the app, which
 * has one manager per process, may) is pointed at the current one here.
 */
public final class CurrentManager {
    public static void set(Class<?> owner, String fieldName) {
        try {
            // Gets the JVM's Unsafe instance through its private field.
            Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            Field field = owner.getDeclaredField(fieldName);
            // Writing through the field's static base and offset also works on a final field,
            // where Field.set would refuse.
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), FlipboardManager.instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
