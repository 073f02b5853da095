/*
 * Static bridge returning a provider's Throwable via the protected getThrowable.
 */
package app.core;

/**
 * 在同包内读取 {@link ThrowableProvider#getThrowable()} 的静态入口。
 */
public final class ThrowableAccess {

    public static Throwable extractThrowable(ThrowableProvider provider) {
        return provider.getThrowable();
    }
}
