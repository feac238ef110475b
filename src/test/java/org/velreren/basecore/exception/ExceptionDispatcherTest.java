package org.velreren.basecore.exception;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.basecore.exception.handler.SystemExceptionWrapper;
import org.velreren.net.error.NetworkFailure;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 7.8: exceptions dispatched by type to the handlers. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionDispatcherTest {
    private final ExceptionDispatcher<ExceptionInfo> dispatcher = new ExceptionDispatcher<>();

    private static ExceptionInfo info(Throwable t, boolean silent) {
        return new ExceptionInfoBuilder().setTag("feed").setModuleName("net")
                .setRange(1, 1).setThrowable(t, silent);
    }

    private String handlerOf(Throwable t) {
        ReportableException e = dispatcher.handle(info(t, true));
        assertSame(t, e.getThrowable());
        return ((Throwable) e).getMessage();
    }

    @Test
    public void silentExceptionsGoToTheHandlerOfTheirType() {
        assertEquals("network", handlerOf(new ConnectException()));
        assertEquals("timeout", handlerOf(new SocketTimeoutException()));
        assertEquals("socket", handlerOf(new SocketException()));
        assertEquals("json", handlerOf(new JSONException("x")));
        assertEquals("http", handlerOf(new NetworkFailure("500")));
        assertEquals("io", handlerOf(new EOFException()));
        assertEquals("ssl", handlerOf(new SSLHandshakeException("cert")));
        assertEquals("parse", handlerOf(new NumberFormatException()));
        assertEquals("fallback", handlerOf(new IllegalStateException()));
    }

    @Test
    public void reportedExceptionsAreWrappedWithTheReportMessage() {
        IllegalStateException cause = new IllegalStateException();
        ReportableException e = dispatcher.handle(info(cause, false));
        assertTrue(e instanceof SystemExceptionWrapper);
        assertSame(cause, ((Throwable) e).getCause());
        assertEquals("tag=feed, module=net, retry=3, url=null, range=1/1", e.getBizMessage());
    }

    @Test
    public void unsampledOrUnnamedExceptionsAreNotReported() {
        assertNull(dispatcher.handle(new ExceptionInfoBuilder().setModuleName("net")
                .setThrowable(new IllegalStateException(), true)));
        assertNull(dispatcher.handle(new ExceptionInfoBuilder().setTag("feed").setModuleName("net")
                .setRange(0, 100).setThrowable(new IllegalStateException(), true)));
    }
}
