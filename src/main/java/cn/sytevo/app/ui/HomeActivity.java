/*
 * Runs the main screen: a DragLayout holds a side menu ListView and a container in which menu rows
 * swap fragments. The fields fragment, oldFragment and isMenuSelected hold the menu state. Rows 0,
 * 2 and 3 hide the old fragment and show the new one; row 1 starts ProductListActivity instead.
 * onResume sets the header from the login state, and on the first run it lays a two-step overlay
 * image over the root layout. Back removes that overlay, or opens the menu, or exits if pressed
 * twice within 1500 ms while the menu is open.
 */
package cn.sytevo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.bean.UserBean;
import cn.sytevo.app.common.APPUtils;
import cn.sytevo.app.common.StringUtil;
import cn.sytevo.app.common.UpdateManager;
import cn.sytevo.app.widget.DragLayout;

import com.sytevo.hk.R;

/**
 * 主界面
 * 
 */
public class HomeActivity extends BaseActivity {

	private ListView listView;
	private ViewSwitcher viewSwitcher;
	private TextView loginTextView;
	private TextView registerTextView;
	private TextView unameTextView;
	private DragLayout dl;
	/**
	 * True for 1500 ms after a back press while the menu is open; a second press in that window
	 * finishes the activity and exits the process.
	 */
	private boolean backOnced = false;
	private MenuListAdapter adapter;

	protected final static int LOCATION_PERSIONSPACE = 2;
	private MainFragment mainFragment; // 主界面
	private SettingFragment settingFragment; // 设置
	private HomeFragment homeFragment; // 首页
	private CountryListIndexFragment countryListIndexFragment;
	private PersionalSpaceFragment persionalSpaceFragment; // 个人空间

	/**
	 * The fragment last chosen from the menu; clicks compare against it so that picking the
	 * current row only closes the menu.
	 */
	private Fragment fragment = null;// 跳转页面
	/**
	 * The fragment now shown; the next switch hides it, and it is set equal to fragment after
	 * every switch.
	 */
	private Fragment oldFragment = null;
	/**
	 * One flag per menu row, indexed by row position; getView uses it to mark the row's title as
	 * selected, and onSaveInstanceState saves it for restore.
	 */
	private boolean[] isMenuSelected = { false, false, false, false };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_v2);
		// 左侧menu
		listView = (ListView) findViewById(R.id.listview);
		// headerview
		viewSwitcher = (ViewSwitcher) findViewById(R.id.vs);
		unameTextView = (TextView) findViewById(R.id.act_home_uname);
		registerTextView = (TextView) findViewById(R.id.act_home_register);
		loginTextView = (TextView) findViewById(R.id.act_home_login);

		initDragLayout();

		// 主页fragment
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				// This Runnable runs only after onCreate returns, so adapter, which is assigned
				// further down in onCreate, is already set when the restore branch refreshes it.
				FragmentTransaction transation = getSupportFragmentManager()
						.beginTransaction();
				// 重建（如旋转屏幕）时沿用系统恢复的fragment，其隐藏状态不恢复：只显示原先选中的一个
				if (savedInstanceState != null && getSupportFragmentManager().getFragments() != null) {
					// The restored flags pick the fragment to show: index 2 gives
					// persionalSpaceFragment, index 3 settingFragment, and anything else
					// homeFragment. For example, {false,false,true,false} shows the personal
					// space.
					isMenuSelected = savedInstanceState.getBooleanArray("isMenuSelected");
					for (Fragment f : getSupportFragmentManager().getFragments()) {
						if (f instanceof HomeFragment) {
							homeFragment = (HomeFragment) f;
						} else if (f instanceof PersionalSpaceFragment) {
							persionalSpaceFragment = (PersionalSpaceFragment) f;
						} else if (f instanceof SettingFragment) {
							settingFragment = (SettingFragment) f;
						}
						// The null check skips empty slots in the fragment manager's list before
						// hiding.
						if (f != null) {
							transation.hide(f);
						}
					}
					fragment = isMenuSelected[2] ? persionalSpaceFragment
							: isMenuSelected[3] ? settingFragment : homeFragment;
					oldFragment = fragment;
					adapter.notifyDataSetChanged();
					transation.show(fragment).commit();
					return;
				}

				// Fresh start: adds the home fragment as both current and old, and marks row 0 so
				// its title shows as selected.
				homeFragment = new HomeFragment();
				fragment = homeFragment;
				transation.add(R.id.act_home_container, homeFragment);
				oldFragment = fragment;
				transation.addToBackStack(null);
				transation.commit();
				isMenuSelected[0] = true;
			}
		});

		adapter = new MenuListAdapter(this);
		listView.setAdapter(adapter);

		registerTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						RegisterPhoneActivity.class);
				startActivity(intent);
			}
		});
		// A long press calls showInageOnlyInWifi(true) and confirms it with a toast; returning
		// true consumes the press, so the click listener above does not also fire.
		registerTextView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				SytevoApplication.getInstance().showInageOnlyInWifi(true);
				APPUtils.showToast(SytevoApplication.getInstance(), "open ok",
						Toast.LENGTH_SHORT);
				return true;
			}
		});
		loginTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		});

		// Tapping the header goes to LoginActivity when logged out, otherwise to UserInfoActivity.
		findViewById(R.id.act_home_uname_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!SytevoApplication.getInstance().isLogin()) {
							Intent intent = new Intent(HomeActivity.this,
									LoginActivity.class);
							startActivity(intent);
							return;
						}
						Intent intent = new Intent(HomeActivity.this,
								UserInfoActivity.class);
						startActivity(intent);
					}
				});

		UpdateManager.getUpdateManager().checkAppUpdate(this, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by the Runnable in onCreate to choose which restored fragment to show.
		outState.putBooleanArray("isMenuSelected", isMenuSelected);
	}

	public ViewSwitcher getViewSwitcher() {
		return viewSwitcher;
	}

	public DragLayout getDragLayout() {
		return dl;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Child 1 is shown while logged in with user info; child 0 is shown when logged out, or
		// when logged in but getUserInfo returns null.
		if (SytevoApplication.getInstance().isLogin()) {
			viewSwitcher.setDisplayedChild(1);
			UserBean userbean = SytevoApplication.getInstance().getUserInfo();
			if (userbean == null) {
				viewSwitcher.setDisplayedChild(0);
			} else {
				// The name is chosen in order: user name, else email, else phone; the phone is
				// appended to "" so that it becomes text.
				unameTextView.setText("");
				if (!StringUtil.isEmpty(userbean.getUser_name())) {
					unameTextView.setText(userbean.getUser_name());
				} else if (!StringUtil.isEmpty(userbean.getEmail())) {
					unameTextView.setText(userbean.getEmail());
				} else {
					unameTextView.setText("" + userbean.getPhone());
				}
			}
		} else {
			viewSwitcher.setDisplayedChild(0);
		}
		// The overlay runs once: while "home_mask" is empty, showMask is scheduled and "1" is
		// saved at once, so later resumes skip it.
		if (StringUtil.isEmpty(SytevoApplication.getInstance().getProperty(
				"home_mask"))) {
			// showMask reads homeFragment, which is set by the Runnable queued in onCreate with no
			// delay; that Runnable was queued earlier, so it runs before this one.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					showMask();
				}
			}, 80);
			SytevoApplication.getInstance().saveProperty("home_mask", "1");
		}
	}

	// 初始化菜单
	private void initDragLayout() {
		dl = (DragLayout) findViewById(R.id.dl);
		dl.setDragListener(new DragLayout.DragListener() {
			public void onOpen() {
			}

			public void onClose() {
			}

			public void onDrag(float percent) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Order of checks: an overlay present is removed first; otherwise a closed menu is opened;
		// otherwise the double-press exit applies.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.root);
		View maskView = layout.findViewWithTag("mask");
		if (maskView != null) {
			// Restores the icons that showMask hid, the same as tapping through the overlay's
			// second step.
			View leftView = homeFragment.getLeftIconView();
			View rightView = homeFragment.getRightIconView();
			layout.removeView(maskView);
			if (leftView != null) {
				leftView.setVisibility(View.VISIBLE);
			}
			if (rightView != null) {
				rightView.setVisibility(View.VISIBLE);
			}
		} else {
			// Trace: menu closed, back opens it. Menu open, the first press shows a toast and sets
			// backOnced for 1500 ms. A second press within that time calls finish and
			// System.exit(0).
			if (dl.getStatus() == DragLayout.Status.Open) {
				if (backOnced) {
					finish();
					System.exit(0);
				} else {
					Toast.makeText(this, "再一次退出程序", Toast.LENGTH_SHORT).show();
					backOnced = true;
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							backOnced = false;
						}
					}, 1500);
				}
			} else {
				dl.open(true);
			}
		}
	}

	@Override
	protected void onLeftViewClick() {
		// instanceof is false for null, so the menu opens only when the current fragment is one of
		// these four types.
		if (fragment != null && fragment instanceof SettingFragment
				|| fragment instanceof HomeFragment
				|| fragment instanceof PersionalSpaceFragment
				|| fragment instanceof CountryListIndexFragment) {
			dl.open(true);
		}
	}

	/**
	 * 关闭左边菜单
	 */
	private void closeDtagLayout() {
		// Every menu click closes the drawer through this 100 ms delayed post, including clicks on
		// the row that is already shown.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dl.close(true);
			}
		}, 100);
	}

	/**
	 * Supplies the four menu rows; getCount comes from imgids, and each row's title gets its own
	 * click listener bound to its position, so getItem and getItemId are not needed.
	 */
	class MenuListAdapter extends BaseAdapter {

		private Context context;

		// menu左边图标
		private int[] imgids = { R.drawable.left_drawer_main,
				R.drawable.left_drawer_dest, R.drawable.left_drawer_me,
				R.drawable.left_drawer_setting };
		// menu左边图标说明
		private String[] titles = { "首页", (char) 0x9999 + "" + (char) 0x6e2f
				+ "" + (char) 0x4ea7 + "" + (char) 0x54c1, (char) 0x6211 + ""
				+ (char) 0x7684 + "" + (char) 0x6d77 + "" + (char) 0x73a9,
				(char) 0x8bbe + "" + (char) 0x7f6e };

		public MenuListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return imgids.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 创建每个条目
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled convertView is rebound in full: text, icon, selected state and a new
			// listener for this position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.residemenu_item, parent, false);
			}
			// 获取图标对应的控件
			TextView title = (TextView) convertView
					.findViewById(R.id.tresidemenu_item_title);
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.residemenu_item_icon);
			// 根据对应的位置，设置图标和标题
			title.setText(titles[position]);
			iv.setImageResource(imgids[position]);

			if (isMenuSelected[position]) {
				title.setSelected(true);
			} else {
				title.setSelected(false);
			}

			// 注册监听事件
			title.setOnClickListener(new View.OnClickListener() {
				/**
				 * 图标点击事件，对应的跳转
				 */
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					switch (position) {
					case 0: // 首页
						if (fragment != null && fragment instanceof HomeFragment) {
							closeDtagLayout();
							return;
						} else {
							if (homeFragment == null) {
								homeFragment = new HomeFragment();
							}
							fragment = homeFragment;
						}
						break;
					// Row 1 starts an activity and returns before any selection change, so it is
					// never marked selected and the shown fragment stays.
					case 1: // 产品列表
						intent.setClass(HomeActivity.this,
								ProductListActivity.class);
						startActivity(intent);
						return;
					case 2: // 个人空间
						if (fragment != null
								&& fragment instanceof PersionalSpaceFragment) {
							closeDtagLayout();
							return;
						} else {
							if (persionalSpaceFragment == null) {
								persionalSpaceFragment = new PersionalSpaceFragment();
							}
							fragment = persionalSpaceFragment;
						}
						break;
					case 3: // 设置
						if (fragment != null
								&& fragment instanceof SettingFragment) {
							closeDtagLayout();
							return;
						} else {
							if (settingFragment == null) {
								settingFragment = new SettingFragment();
							}
							fragment = settingFragment;
						}
						break;
					default:
						return;
					}
					closeDtagLayout();
					if (fragment != null) {
						// Replaces all the flags so that only the clicked row is marked selected
						// after the refresh.
						isMenuSelected = new boolean[] { false, false, false,
								false, false };
						isMenuSelected[position] = true;
						adapter.notifyDataSetChanged();
						FragmentTransaction fTransation = getSupportFragmentManager()
								.beginTransaction();
						// A fragment is added on first use only; later switches just hide and show
						// the same instance. For example, home to setting adds setting and hides
						// home, and then setting back to home only hides setting and shows home.
						if (!getSupportFragmentManager().getFragments()
								.contains(fragment)) {
							fTransation.add(R.id.act_home_container, fragment);
						}
						fTransation.hide(oldFragment);
						fTransation.show(fragment);
						oldFragment = fragment;
						// onBackPressed here never calls super, so the back key does not pop these
						// entries.
						fTransation.addToBackStack(null);
						fTransation.commit();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * 0 while the overlay shows its first image, 1 after the first tap; it returns to 0 when the
	 * overlay is dismissed.
	 */
	private int mask_step = 0;

	/**
	 * Removes any earlier view tagged "mask" first, so at most one overlay exists. It adds a
	 * full-size image over the root and hides homeFragment's left and right icons. The first tap
	 * swaps the image; the second makes the view GONE and shows the icons again. A GONE overlay
	 * stays attached, so onBackPressed still finds it by its tag.
	 */
	public void showMask() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.root);
		View maskView = layout.findViewWithTag("mask");
		if (maskView != null) {
			layout.removeView(maskView);
		}
		final ImageView imageView = new ImageView(HomeActivity.this);
		imageView.setTag("mask");
		imageView.setImageResource(R.drawable.home_mask_1);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setVisibility(View.VISIBLE);
		final View leftView = homeFragment.getLeftIconView();
		final View rightView = homeFragment.getRightIconView();
		if (leftView != null) {
			leftView.setVisibility(View.INVISIBLE);
		}
		if (rightView != null) {
			rightView.setVisibility(View.INVISIBLE);
		}
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mask_step == 0) {
					imageView.setImageResource(R.drawable.home_mask_2);
					mask_step = 1;
				} else {
					if (leftView != null) {
						leftView.setVisibility(View.VISIBLE);
					}
					if (rightView != null) {
						rightView.setVisibility(View.VISIBLE);
					}
					v.setVisibility(View.GONE);
					mask_step = 0;
				}
			}
		});
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(imageView);
	}
}
