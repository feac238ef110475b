package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.api.request.ResponseCallback;

/** The personal-info page's save: UserApi's profile update, gender before birthday. */
public final class ProfileApi {
    private ProfileApi() {
    }

    public static void updatePersonalInfo(String nickname, String realName, String gender, String birthday,
                                          String province, String city, String work, String education,
                                          String industry, String selfIntro, String email, ResponseCallback callback) {
        UserApi.updatePersonalInfo(nickname, realName, birthday, gender, province, city, work, education, industry,
                selfIntro, email, callback);
    }
}
