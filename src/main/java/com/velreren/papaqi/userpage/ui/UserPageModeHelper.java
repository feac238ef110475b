package com.velreren.papaqi.userpage.ui;

import com.velreren.papaqi.login.LoginManager;

/**
 * Which mode a user page is in. The page opened from the home navigation ("me" tab) is the
 * logged-in user's own page; from anywhere else it shows the given user.
 */
public class UserPageModeHelper {

    private static final String HOME_NAVI_SOURCE = "from_source_home_navi";

    public static boolean isNotHomeNaviSource(String fromSource) {
        return !HOME_NAVI_SOURCE.equals(fromSource);
    }

    /** The own page, or a page whose user is the one logged in. */
    public static boolean isCurrentLoginUser(String uid, String fromSource) {
        if (!isNotHomeNaviSource(fromSource)) {
            return true;
        }
        return uid != null && LoginManager.isLoggedIn() && uid.equals(LoginManager.getUserUid());
    }

    /**
     * The draft cell leads the works list of the own page (page type 0) while a draft thumbnail
     * is there.
     */
    public static boolean shouldShowOnFirstPage(String fromSource, int pageType, boolean hasDraft) {
        return !isNotHomeNaviSource(fromSource) && pageType == 0 && hasDraft;
    }
}
