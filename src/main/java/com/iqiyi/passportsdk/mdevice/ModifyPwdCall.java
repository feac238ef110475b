package com.iqiyi.passportsdk.mdevice;

/** Where a password change was started from (from) and which way it goes (modifyPwdType). */
public class ModifyPwdCall {
    public int from;
    public int modifyPwdType;

    public static ModifyPwdCall create(int from) {
        ModifyPwdCall call = new ModifyPwdCall();
        call.from = from;
        return call;
    }

    public static ModifyPwdCall obtain(int from) {
        return create(from);
    }
}
