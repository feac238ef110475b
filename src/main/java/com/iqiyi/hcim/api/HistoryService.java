package com.iqiyi.hcim.api;

import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.SyncPacket;
import com.iqiyi.hcim.type.AppType;

import java.util.Map;

/**
 * Client for the history API; each call returns an ApiResponse, and invalid input yields a
 * response carrying only a message instead of a request.
 */
public interface HistoryService {
    /**
     * The map is keyed by session id and sent as a JSON object keyed by that id's decimal string.
     */
    ApiResponse setGroupViewed(String token, Map<Long, Long> storeids);

    ApiResponse setPrivateViewed(String token, Map<Long, Long> storeids);

    /**
     * 获取离线消息
     * @param atoken 用户验证信息，不能为空。
     * @param timestamp 起始时间， 可选字段
     * @param business 业务
     * @return 返回的数据，及返回码描述
     */
    ApiResponse<SyncPacket> getOfflineMessage(String atoken, String timestamp, AppType business);

    /**
     * 获取撤回消息离线列表
     * @param atoken 用户验证信息，不能为空。
     * @param timestamp 起始时间， 可选字段
     */
    ApiResponse<SyncPacket> getRevokeMessage(String atoken, String timestamp);
}
