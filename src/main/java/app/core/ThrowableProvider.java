/*
 * Abstract base whose subclasses supply a Throwable via protected getThrowable.
 */
package app.core;

/**
 * 可提供 Throwable 的抽象契约。
 */
public abstract class ThrowableProvider {

    protected ThrowableProvider() {
    }

    protected abstract Throwable getThrowable();
}
