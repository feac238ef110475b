/*
 * Gives the IM SDK a RequestExecutor that answers each user-info HttpRequest by calling
 * UserPageApi with the request's uid. A successful reply becomes an SDK User, which is handed to
 * the request's handler and broadcast on DataEventBus as ppq_on_user_update. Unsuccessful replies
 * and network failures go to the handler's onFailure. The executor is built on first use and then
 * reused.
 */
package com.velreren.papaqi.im;

import com.iqiyi.x_imsdk.core.client.common.http.ExecutorHolder;
import com.iqiyi.x_imsdk.core.client.common.http.HttpRequest;
import com.iqiyi.x_imsdk.core.client.common.http.RequestExecutor;
import com.iqiyi.x_imsdk.core.entity.User;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.userpage.api.UserPageApi;
import com.velreren.papaqi.userpage.entity.UserFullInfoEntity;
import com.velreren.papaqi.userpage.entity.UserInfoEntity;
import com.velreren.papaqi.utils.AppLogger;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

public class UserInfoLoader implements ExecutorHolder {

    private static final String TAG = UserInfoLoader.class.getSimpleName();

    /**
     * Cached executor, created on the first getExecutor call.
     */
    private RequestExecutor requestCallback = null;

    @Override
    public RequestExecutor getExecutor() {

        // Later calls return the instance built here.
        if(requestCallback == null) {
            requestCallback = new RequestExecutor() {
                @Override
                public void execute(final HttpRequest request) {
                    // Requests without params are dropped, so neither success nor failure reaches
                    // their handler.
                    if (request.getParams() != null) {
                        // The uid param must be a String, or this cast throws ClassCastException.
                        UserPageApi.requestUserInfo((String)request.getParams().get("uid"), TAG,
                                new ResponseCallback<ResponseEntity<UserFullInfoEntity>>() {
                                    @Override
                                    public void onResponse(ResponseEntity<UserFullInfoEntity> response) {
                                        AppLogger.logDebug(TAG, "onResponse ", response.getData());
                                        // Success needs both the success flag and non-null data;
                                        // anything else reports onFailure with a null argument.
                                        if(response.isSuccess() && response.getData() != null) {
                                            UserInfoEntity info = response.getData().getUser();
                                            // The second and fourth User fields are filled with an
                                            // empty string and 0; only uid, nickname and icon come
                                            // from the reply.
                                            User user = new User(info.getUid(), "", info.getNickName(), 0, info.getIcon());
                                            // The handler is called before the update event is
                                            // posted to DataEventBus.
                                            request.getHandler().onSuccess(user);
                                            DataReactEvent<User> event =
                                                    new DataReactEvent("ppq_on_user_update");
                                            event.setData(user);
                                            DataEventBus.post(event);
                                        }else {
                                            request.getHandler().onFailure(null);
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(NetworkFailure volleyError) {
                                        AppLogger.logVerbose(TAG, "onErrorResponse ", volleyError);
                                        // Forwards the failure's network response to the handler
                                        // when one is set.
                                        if(request.getHandler() != null){
                                            request.getHandler().onFailure(volleyError.getNetworkResponse());
                                        }
                                    }
                                });
                    }
                }
            };
        }

        return requestCallback;
    }
}
