/*
 * Shows a social-account binding list with a single Weibo entry, and lets the user bind or unbind
 * it. When the view is created, and whenever the page is shown again, it shows a loading bar and
 * asks the passport account API for the bind state, passing a BindListHandler. Messages to that
 * handler refresh the button label and close the loading bar. A click reads the bindMap of the
 * cached UserInfo: an unbound platform opens the SNSBIND page with a BindConfig, and a bound one
 * asks for confirmation before sending the unbind request, whose outcome is shown as a message.
 */
package org.velreren.android.video.ui.account.sns;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.model.BindConfig;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;

import java.lang.ref.WeakReference;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.view.ThemeUtil;
import org.velreren.video.module.icommunication.ModuleManager;

public class PhoneSNSBindList extends A_BaseUIPage implements OnClickListener{
	@Override
	protected int getLayoutId() {
		return R.layout.psdk_sns_bind_list;
	}
	public final String pageName = this.getClass().getSimpleName();
	/**
	 * Titles are indexed by bind_type minus one, and there is only one entry, so the unbind
	 * messages need a bind_type of 1.
	 */
	private static final int[] snsTitleIds = {R.string.psdk_sns_title_weibo};
	private View rootView = null;
	private TextView bindWeiboView;
	/**
	 * Created together with the page, so every queryBindState call reuses the same handler, which
	 * holds the page only through a weak reference.
	 */
	private BindListHandler handler = new BindListHandler(this);
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Stored first because findBindButton and bindClickListener both look up views through it.
		this.rootView = view;
		findBindButton();
		initBindButton();
		// Runs after findBindButton so that a reply can already update bindWeiboView.
		requestBindState();
		ThemeUtil.applyTheme(activity);
	}
	
    @Override
    public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads the bind state when the page becomes visible again, such as after returning from
		// the bind page, so the label matches the latest bindMap.
		if(hidden == false)
			requestBindState();
    }
    
	public boolean initBindButton(){
		bindClickListener(R.id.btn_bind_weibo);
		return false;
	}
	/**
	 * Does nothing if the root view is not set yet or the layout has no view with this id.
	 */
	private void bindClickListener(int id){
		if(this.rootView != null && this.rootView.findViewById(id) != null){
			this.rootView.findViewById(id).setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View v){
		if(v.getId() == R.id.btn_bind_weibo){
			handleBindClick(v.getId());
		}
	}
	
	
	private void handleBindClick(final int id){
		// Only the Weibo id fills in the config, so any other id would leave its fields at their
		// defaults.
		final BindConfig bindConfig = new BindConfig();
		if(id == R.id.btn_bind_weibo){
			bindConfig.config_name = "weibo";
			bindConfig.bind_type = BindConfig.SnsPlatform.SINA.ordinal();
			bindConfig.login_type = 2;
		}
		UserInfo userInfo = (UserInfo) ModuleManager.getInstance().getPassportModule().getMessage(PassportExBean.obtain(101));
		// bindMap keys are bind types written as strings, so Weibo is looked up under the string
		// form of SINA's ordinal; a null map counts as nothing bound.
		if(userInfo.bindMap == null || userInfo.bindMap.containsKey(bindConfig.bind_type + "") == false){
			activity.navigateToPage(PhoneAccountActivity.PageType.SNSBIND.ordinal(), bindConfig);
		}else{	//已经绑定，将显示解绑对话框
			showUnbindConfirm(bindConfig);
		}
	}
	
	private void showUnbindConfirm(final BindConfig config){
		// Only the confirm button gets a listener; the cancel button passes null and just closes.
		AccountDialogs.createTwoButtonDialog(this.activity, getString(R.string.psdk_sns_unbind_msg), getString(R.string.psdk_sns_unbind_btn_ok), new OnClickListener(){
			@Override
			public void onClick(View v) {
				unbindThirdparty(config);
			}
		}, getString(R.string.psdk_sns_unbind_btn_cancel), null);
	}
	
	private void unbindThirdparty(final BindConfig config){
		activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_data));
		ThirdPartyLogin.createAuthUrl(config.bind_type, new ResponseCallback() {
			
			@Override
			public void onSuccess(Object data) {
				String result = (String) data;
				handleResult(result);
			}
			public void handleResult(String result){
				// The loading bar is closed before any message, on both success and failure.
				activity.dismissLoadingBar();
				// Only the exact string "A00000" counts as success; null or any other string shows
				// the failure message.
				if(result == null) {
					PassportManager.getDialogs().showMessage(activity, activity.getString(R.string.psdk_sns_unbind_fail, activity.getString(snsTitleIds[config.bind_type - 1])));
				}else{
					if("A00000".equals(result)){
						PassportManager.getDialogs().showMessage(activity, activity.getString(R.string.psdk_sns_unbind_success, activity.getString(snsTitleIds[config.bind_type - 1])));
						// Redraws the label from UserInfo, which changes it only once bindMap no
						// longer holds the Weibo key.
						updateBindText();
					}else {
						PassportManager.getDialogs().showMessage(activity, activity.getString(R.string.psdk_sns_unbind_fail, activity.getString(snsTitleIds[config.bind_type - 1])));
					}
				}
			}

			@Override
			public void onFailure(Object data) {
				activity.dismissLoadingBar();
				PassportManager.getDialogs().showMessage(activity, activity.getString(R.string.psdk_sns_unbind_fail, activity.getString(snsTitleIds[config.bind_type - 1])));
			}
		});
	}
	
	private void  findBindButton(){
		this.bindWeiboView = (TextView) this.rootView.findViewById(R.id.btn_bind_weibo);
	}
	private void  requestBindState(){
		activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_data));
		PassportManager.getAccountApi().queryBindState(activity, handler);
	}
	private void dismissLoading(){
		activity.dismissLoadingBar();
	}
	/**
	 * Needs both a bindMap and the button; if either is missing, the label stays as it was.
	 */
	private void updateBindText(){	//绑定状态都存在UserInfo中了
		UserInfo userInfo = (UserInfo) ModuleManager.getInstance().getPassportModule().getMessage(PassportExBean.obtain(101));
		if(userInfo.bindMap != null && bindWeiboView != null){
			bindWeiboView.setText(userInfo.bindMap.containsKey(BindConfig.SnsPlatform.SINA.ordinal() + "") ? R.string.psdk_snslist_bound : R.string.psdk_snslist_bind);
		}
	}
	private static class BindListHandler extends Handler{
		private WeakReference<PhoneSNSBindList> listRef;
		public BindListHandler(PhoneSNSBindList list){
			listRef = new WeakReference<PhoneSNSBindList>(list);
		}
		
        @Override
        public void handleMessage(Message msg){
        	// The page may have been garbage-collected since the request was sent, and then the
        	// message is dropped.
        	PhoneSNSBindList list = listRef.get();
        	// Only a what of -1 refreshes the label, but any message closes the loading bar while
        	// the page is still alive.
        	if(list != null && msg.what == -1){
    			list.updateBindText();
        	}
        	if(list != null){
        		list.dismissLoading();
        	}
        	
        }
	}
}
