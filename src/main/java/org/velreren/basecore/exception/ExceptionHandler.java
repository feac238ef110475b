/*
 * Contract for one link in the dispatcher's handler chain. dispatch asks shouldReport first, then
 * isIgnored for a matching info. It calls createException with the info's throwable and message
 * only when the handler claims the exception without ignoring it.
 */
package org.velreren.basecore.exception;

import android.support.annotation.NonNull;

public interface ExceptionHandler<T extends ExceptionInfo> {

    /**
     * 由具体异常处理者来判断当前异常，是否是自己所需要处理的异常
     *
     * @param info 异常信息
     * @return 返回 true 表示，需要对此异常进行处理；
     * 否则，表示此异常不需要处理
     */
    boolean shouldReport(@NonNull T info);

    /**
     * 是否应该忽略某种类型的异常{@link ReportableException}
     *
     * @param info 异常信息
     * @return 返回 true 表示，应该忽略此种异常；
     * 否则，表示可以交给给外部处理。
     */
    boolean isIgnored(@NonNull T info);

    /**
     * 构建异常对象
     *
     * @param throwable 系统异常
     * @param message   自定义异常信息
     */
    ReportableException createException(@NonNull Throwable throwable,
                                        String message);
}
