package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.api.request.ResponseCallback;

/** The lite nickname dialog's save: UserApi's profile update. */
public final class PassportProfileApi {
    private PassportProfileApi() {
    }

    public static void updateProfile(String nickname, String realName, String birthday, String gender,
                                     String province, String city, String work, String education,
                                     String industry, String selfIntro, String email, ResponseCallback<String> callback) {
        UserApi.updatePersonalInfo(nickname, realName, birthday, gender, province, city, work, education, industry,
                selfIntro, email, callback);
    }
}
