package org.velreren.video.module.icommunication;

import android.support.annotation.Nullable;

/**
 * Contract every module exposes for receiving beans, either fire-and-forget, with a callback, or
 * with a direct return value.
 */
public interface Communication<T extends ModuleBean> {

    /**
     * 将bean发送给对应的module.
     *
     * @param bean 被处理的bean.
     */
    void sendMessage(T bean);

    /**
     * 将bean发送给对应的module, 结果通过回调返回.
     *
     * @param <V>      泛型.
     * @param bean     被处理的bean.
     * @param callback 结果回调, 如果不关心返回值, 可以传null.
     */
    <V> void sendMessage(T bean, CommunicationCallback<V> callback);

    /**
     * 将bean发送给对应的module并直接取得结果.
     *
     * @param <V>  泛型.
     * @param bean 被处理的bean.
     * @return 返回接收方传回的对象.
     */
    @Nullable
    <V> V getMessage(T bean);

    /**
     * 发送bean且不关心返回值.
     *
     * @param bean 被处理的bean.
     */
    void sendMessageAsync(final T bean);

}
