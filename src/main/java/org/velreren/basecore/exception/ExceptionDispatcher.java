/*
 * Turns an ExceptionInfo into a ReportableException, or into null when the info is missing or
 * disabled. Non-silent infos go through the tryHandle hook and otherwise become a
 * SystemExceptionWrapper. Silent infos go through tryHandleLater, then the shared handler chain,
 * and finally a BizRuntimeException. Subclasses plug in by overriding the two hooks, which return
 * null here, and can flag a deliberately ignored exception through the HandlerContext they
 * receive.
 */
package org.velreren.basecore.exception;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.exception.handler.SystemExceptionWrapper;
import org.velreren.basecore.exception.handler.network.NetworkExceptionHandler;
import org.velreren.basecore.exception.handler.timeout.TimeoutExceptionHandler;
import org.velreren.basecore.exception.handler.socket.SocketExceptionHandler;
import org.velreren.basecore.exception.handler.io.IoExceptionHandler;
import org.velreren.basecore.exception.handler.json.JsonExceptionHandler;
import org.velreren.basecore.exception.handler.http.HttpExceptionHandler;
import org.velreren.basecore.exception.handler.ssl.SslExceptionHandler;
import org.velreren.basecore.exception.handler.parse.ParseExceptionHandler;
import org.velreren.basecore.exception.handler.fallback.UnknownExceptionHandler;

public class ExceptionDispatcher<T extends ExceptionInfo> {

    /**
     * 实际异常处理者
     */
    protected static LinkedList<ExceptionHandler> handlers = new LinkedList<ExceptionHandler>();

    static {
        // Order decides priority: dispatch stops at the first handler whose shouldReport is true,
        // so UnknownExceptionHandler, added last, is reached only when every earlier handler
        // declines. The list is static, so all dispatchers share it.
        handlers.add(new NetworkExceptionHandler());
        handlers.add(new TimeoutExceptionHandler());
        handlers.add(new SocketExceptionHandler());
        handlers.add(new JsonExceptionHandler());
        handlers.add(new HttpExceptionHandler());
        handlers.add(new IoExceptionHandler());
        handlers.add(new SslExceptionHandler());
        handlers.add(new ParseExceptionHandler());
        handlers.add(new UnknownExceptionHandler());
    }

    /**
     * 异常处理调度方法
     *
     * @param info 异常信息
     */
    @Nullable
    public final ReportableException handle(T info) {
        // For ExceptionInfoBuilder, isEnabled is cached after its first call, so this check
        // matches any earlier check made by the caller.
        if (info == null || !info.isEnabled()) {
            return null;
        }
        return !info.isSilent() ? handleNoRetry(info)
                : handleWithRetry(info);
    }


    @NonNull
    private ReportableException handleNoRetry(@NonNull T info) {
        HandlerContext context = new HandlerContext();
        ReportableException e = tryHandle(info, context);
        // The raw throwable is wrapped only when the hook neither produced an exception nor marked
        // the context handled.
        if (e == null && !context.isHandled()) {
            e = handleUnknown(info);
        }
        return e;
    }

    @NonNull
    private ReportableException handleWithRetry(@NonNull T info) {
        HandlerContext context = new HandlerContext();
        ReportableException e = tryHandleLater(info, context);
        // The shared handler chain runs only when tryHandleLater neither returned an exception nor
        // marked the context handled.
        if (e == null && !context.isHandled()) {
            e = handleWithFallback(info, context);
        }
        return e;
    }

    /**
     * 构建上报异常信息
     *
     * @param info 异常信息
     */
    @NonNull
    private ReportableException handleUnknown(@NonNull T info) {
        // Wraps the info's throwable unchanged and attaches the message the info builds, which
        // ExceptionInfoBuilder assembles lazily on first use.
        ReportableException e = new SystemExceptionWrapper(info.getThrowable());
        e.setBizMessage(info.getMessage());
        return e;
    }

    /**
     * 采取兜底方式，封装上报异常信息
     *
     * @param info    异常信息
     * @param context 异常处理时的上下文信息
     */
    @NonNull
    private ReportableException handleWithFallback(@NonNull T info,
                                                   HandlerContext context) {
        ReportableException e = dispatch(info, handlers, context);
        // Null here means no handler produced an exception, so the original throwable is wrapped
        // in a BizRuntimeException carrying the info's message.
        if (e == null) {
            Throwable throwable = info.getThrowable();
            String message = info.getMessage();
            e = new BizRuntimeException(throwable);
            e.setBizMessage(message);
        }
        return e;
    }

    /**
     * 尝试处理异常
     *
     * @param info    异常信息
     * @param context 异常处理过异常的上下文信息
     */
    @Nullable
    protected ReportableException tryHandle(@NonNull T info,
                                            HandlerContext context) {
        return null;
    }

    /**
     * 尝试处理静默异常
     *
     * @param info    异常信息
     * @param context 异常处理时的上下文信息
     */
    @Nullable
    protected ReportableException tryHandleLater(@NonNull T info,
                                                 HandlerContext context) {
        return null;
    }

    /**
     * 遍历所有异常处理者，由具体处理者判断并处理异常
     *
     * @param info     异常信息
     * @param handlers 异常处理 列表
     * @param context  异常处理过异常的上下文信息
     */
    @Nullable
    protected final ReportableException dispatch(T info,
                                                 List<ExceptionHandler> handlers,
                                                 HandlerContext context
    ) {
        if (info == null || handlers == null || handlers.isEmpty()) {
            return null;
        }
        // Each handler is asked shouldReport, then isIgnored, then createException; the first
        // matching handler ends the loop, whether it ignores the exception or builds one.
        for (ExceptionHandler handler : handlers) {
            try {
                if (handler.shouldReport(info)) {
                    if (handler.isIgnored(info)) {
                        context.markHandled();
                        return null;
                    }
                    return handler.createException(info.getThrowable(), info.getMessage());
                }
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    throw e;
                }
            }
        }
        return null;
    }

    /**
     * Mutable flag handed to the hooks and to dispatch so they can tell the caller an exception
     * was deliberately ignored; each handle call creates a fresh one.
     */
    public static class HandlerContext {

        private boolean handled = false;

        public void markHandled() {
            this.handled = true;
        }

        public boolean isHandled() {
            return this.handled;
        }

    }

}
