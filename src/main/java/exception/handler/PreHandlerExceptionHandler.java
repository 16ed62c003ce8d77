/*
 * Forwards coroutine exceptions to the platform's uncaught-exception pre-handler, but only on
 * Android API 26 and 27. The first call to getPreHandler looks up Thread's public static
 * getUncaughtExceptionPreHandler by reflection and caches the result, which may be null.
 * handleException then invokes that method and passes the exception on if it returned an
 * UncaughtExceptionHandler. On any other API level the exception is dropped here.
 */
package exception.handler;

import android.os.Build;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class PreHandlerExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * Holds this object until the first lookup, then the found Method or null; using this as the
     * marker lets a null result stay cached. Concurrent first calls each do the same lookup and
     * store the same result.
     */
    private volatile Object _preHandler = this;

    public PreHandlerExceptionHandler() {
        // Registering under CoroutineExceptionHandler.Key lets a coroutine context find this
        // element as its exception handler.
        super(CoroutineExceptionHandler.Key);
    }

    public final Method getPreHandler() {
        Object cached = _preHandler;

        if (cached != this) {
            return (Method) cached;
        } else {
            Method m = null;

            Method declared;
            try {
                // The method is kept only if it is public and static, because it is later invoked
                // with a null receiver; any Throwable from the lookup leaves m null.
                declared = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                if (Modifier.isPublic(declared.getModifiers()) && Modifier.isStatic(declared.getModifiers()))
                    m = declared;
            } catch (Throwable ignored) {

            }

            declared = m;
            // Null is cached as well, so a failed lookup is not retried.
            _preHandler = declared;
            return declared;
        }
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        Thread.UncaughtExceptionHandler handler;
        Method method;
        // For example, SDK 28 skips the whole block and the exception goes nowhere.
        if (26 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 28) {
            method = this.getPreHandler();
            Object result;
            if (method != null) {
                // Exceptions from the reflective call propagate to the caller, wrapped unchecked.
                try {
                    result = method.invoke((Object) null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                result = null;
            }

            Object preHandler = result;

            // A null or non-handler result leaves handler null, and nothing is reported.
            if (preHandler instanceof Thread.UncaughtExceptionHandler)
                handler = (Thread.UncaughtExceptionHandler) preHandler;
            else
                handler = null;

            if (handler != null) {
                // The current thread is passed, which is whichever thread is running this handler.
                handler.uncaughtException(Thread.currentThread(), exception);


            }
        }
    }
}
