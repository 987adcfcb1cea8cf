/*
 * Builds the settings screen: onCreateView inflates the layout and runs initViews, then sets the
 * header title and a left icon that opens the home activity's drag layout. initViews stores the
 * activity as mContext, which every row click and the update listener read later, and wires the
 * about, feedback, logout, update-check and cache-clearing rows. The logout row is shown only when
 * the app reports a logged-in user; logging out hides it again and, inside HomeActivity, switches
 * the view switcher back to its first child. An update listener set on the static agent lives as
 * long as the view and is removed in onDestroyView.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.DataUtil;
import cn.sytevo.app.common.UpdateManager;

import com.sytevo.hk.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingFragment extends BaseFragment {

	/**
	 * Shared application object; its login state decides whether the logout row is shown, and its
	 * logout is called from that row.
	 */
	SytevoApplication app = SytevoApplication.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private RelativeLayout logoutLayout;
	protected Context mContext;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.actvity_setting, container, false);
		initViews(view);
		TextView titleTextView = (TextView) view.findViewById(R.id.layout_header_2_top_title);
		titleTextView.setText("设置");
		TextView lefTextView = (TextView) view.findViewById(R.id.layout_header_2_left_view);
		Drawable leftDrawable;
		leftDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.open_left_side));
		// setCompoundDrawables draws a drawable at its own bounds, so without setBounds the icon
		// would not appear; the 28 by 18 dp size is turned into pixels for the current screen.
		leftDrawable.setBounds(0, 0, DataUtil.dp2Px(getActivity(),28f), DataUtil.dp2Px(getActivity(),18f));
		lefTextView.setCompoundDrawables(leftDrawable, null, null, null);
		lefTextView.setText("");
		
		lefTextView.setOnClickListener(new View.OnClickListener() {
			
			// The cast has no type check, so this icon only works while the fragment is hosted by
			// HomeActivity; any other host throws ClassCastException on tap.
			@Override
			public void onClick(View v) {
				((HomeActivity)getActivity()).getDragLayout().open(true);
			}
		});
	
		
		return view;
	}

	
	protected void initViews(View view) {
		logoutLayout = (RelativeLayout) view.findViewById(R.id.act_setting_rl_logout);
		// Only the logged-in case is handled here; when logged out, the row keeps whatever
		// visibility the layout gives it.
		if(app.isLogin())
		{
			logoutLayout.setVisibility(View.VISIBLE);
		}
		
		// Assigned before any click can happen; the listeners read mContext at click time, not
		// when they are created.
		mContext = getActivity();
		
		/** 关于 */
		view.findViewById(R.id.act_setting_rl_about).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								AboutSytevoActivity.class);
						startActivity(intent);
					}
				});

		/** 反馈 */
		view.findViewById(R.id.act_setting_rl_feedback).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						FeedbackAgent agent = new FeedbackAgent(mContext);
						agent.startFeedbackActivity();
					}
				});	
		
		/** 退出登录 */
		view.findViewById(R.id.act_setting_rl_logout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The session is ended first, then the row is hidden, so a second tap on a
						// hidden row is not possible.
						app.logout();
						logoutLayout.setVisibility(View.GONE);
						APPUtils.showToast(mContext, "你已经退出登录", Toast.LENGTH_SHORT);
						
						// Guarded with instanceof, unlike the header icon, so logging out from
						// another host only skips the screen switch.
						if(getActivity() instanceof HomeActivity)
						{
							((HomeActivity) getActivity()).getViewSwitcher().setDisplayedChild(0);
						}
						
					}
				});	
		
		/** 版本检测 */
		view.findViewById(R.id.act_setting_rl_update).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UpdateManager.getUpdateManager().checkAppUpdate(mContext,  true); 
					}
				});	
		
		/** 清除缓存 */
		view.findViewById(R.id.act_setting_rl_clear_cache).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    // 清除imageLoader缓存
		                imageLoader.clearDiskCache();
	                    // Both the disk and memory caches of the shared image loader are cleared,
	                    // then the two named databases are deleted; deleteDatabase just returns
	                    // false when a database does not exist, so a repeat tap still ends with
	                    // the same toast.
	                    imageLoader.clearMemoryCache();
	                    mContext.getCacheDir();
	                    mContext.getFilesDir();
	                    mContext.deleteDatabase("webview.db");
	                    mContext.deleteDatabase("webviewCache.db");
	                    APPUtils.showToast(mContext, "清理完成", Toast.LENGTH_SHORT);
					}
				});

		
		
		// The listener is set on the static agent and replaced each time these views are built;
		// onDestroyView takes it off again. Status values other than 0 to 3 show nothing.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					// Status 0 carries update details, which the agent's own dialog displays using
					// the stored context.
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT)
							.show();
					break;
				case 2: // none wifi
					Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
							.show();
					break;
				case 3: // time out
					Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		});


	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 静态的更新监听持有本界面的Context，界面销毁时取消
		UmengUpdateAgent.setUpdateListener(null);
	}
}
