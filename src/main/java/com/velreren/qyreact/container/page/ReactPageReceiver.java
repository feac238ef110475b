/*
 * Turns the two card broadcast actions into delegate calls. A loading-dismiss broadcast hides the
 * loading and error views. A report-issue broadcast passes its "rctPageId" extra to showErrorPage,
 * which acts only when the id matches that page. Other actions are ignored.
 */
package com.velreren.qyreact.container.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velreren.qyreact.utils.QYReactLog;

/**
 * ReactPageDelegate对应的广播处理
 */
public class ReactPageReceiver extends BroadcastReceiver {

    public static final String ACTION_CARD_LOADING_DISMISS = "action.card.loading.dismiss";
    public static final String ACTION_CARD_REPORT_ISSUE    = "action.card.report.issue";
    public ReactPageDelegate mReactPageAgency;

    public ReactPageReceiver(ReactPageDelegate reactPageAgency) {
        mReactPageAgency = reactPageAgency;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CARD_LOADING_DISMISS.equals(intent.getAction())) {
            if (mReactPageAgency != null) {
                mReactPageAgency.dismissLoading();
                QYReactLog.d("react page dismiss loading!");
            }
        } else if (ACTION_CARD_REPORT_ISSUE.equals(intent.getAction())) {
            // A report-issue intent with no extras is dropped without a call.
            if (mReactPageAgency != null && intent.getExtras() != null) {
                String rctPageId = intent.getExtras().getString("rctPageId");
                mReactPageAgency.showErrorPage(rctPageId);
                QYReactLog.d("react page show error page!");
            }
        }
    }
}
