package com.iqiyi.passportsdk.multiaccount;

import java.util.ArrayList;
import java.util.List;

/** Other accounts of this user (same phone or device) that the login may switch to. */
public class MultiAccountResult {
    public String code;
    public String msg;
    public boolean success;
    public boolean hasAccounts;
    public boolean isMultiAccount;
    public final List<AccountItem> accounts = new ArrayList<>();

    /** One account: its shown name, the phone it is known by, and the token that logs it in. */
    public static class AccountItem {
        public String uid;
        public String name;
        public String accountName;
        public String displayName;
        public String phone;
        public String phoneNumber;
        public String authToken;
    }

    public static class AccountInfo extends AccountItem {
    }

    public static class AccountEntry extends AccountItem {
    }
}
