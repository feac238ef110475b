/*
 * A serializable bean for a third-party account: nickname, token, source type, account id and
 * expiry, each behind a plain getter and setter.
 */
package com.iqiyi.passportsdk.model;

import java.io.Serializable;

public class SnsUserInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -6632686273932716798L;

	//用户昵称
	private String oUname;
	//token
	private String mAtoken;
	//SNS来源
	private int mSnstype;
	//第三方账号ID
	private String mOuid;
	//过期时间
	private String mExpire;

	public String getUname() {
		return oUname;
	}

	public void setUname(String oUname) {
		this.oUname = oUname;
	}

	public String getAtoken() {
		return mAtoken;
	}

	public void setAtoken(String mAtoken) {
		this.mAtoken = mAtoken;
	}

	public int getSnstype() {
		return mSnstype;
	}

	public void setSnstype(int mSnstype) {
		this.mSnstype = mSnstype;
	}

	public String getOuid() {
		return mOuid;
	}

	public void setOuid(String mOuid) {
		this.mOuid = mOuid;
	}

	public String getExpire() {
		return mExpire;
	}

	public void setExpire(String mExpire) {
		this.mExpire = mExpire;
	}

}
