/*
 * Exposes the two-argument inflation constructor of PRelativeLayout and adds nothing else.
 */
package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.util.AttributeSet;

public class AccountResizeLayout extends PRelativeLayout{
	public AccountResizeLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}
}
