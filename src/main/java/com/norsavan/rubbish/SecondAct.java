/*
 * Runs a junk-clean screen laid out on a 1920x1080 design grid: after an optional splash ad it
 * scans memory, cache, APK and app files, totals the megabytes found, releases them, and then
 * shows a result panel with a message view and a list of recommended apps. Control passes through
 * one UI Handler. Each scan's listener posts progress messages that change curTotal, plus an end
 * message whose arg1 (0 to 3) picks the tile to recolor and the next step. The last end message
 * chains codes 2, 3, 5 and 10 to remove the scan views, grow the total text, release the files and
 * close. The "cleanning" preferences keep the last clean's time and date between launches, and
 * these set isGreen and isInOneMimute for the next run.
 */
package com.norsavan.rubbish;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.manager.OnAdDisplayListener;
import com.dalsaria.euthenia.ui.IAdContainer;
import com.dalsaria.flames.FlamesManager;
import com.dalsaria.flames.provider.bll.application.configuration.message.IFlamesMessageListener;
import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;
import com.dalsaria.flames.ui.main.view.MainMessageView;
import com.dalsaria.gonzalez.layout.GonRelativeLayout;
import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.gonzalez.view.GonView;
import com.dalsaria.msg.push.manager.DBPushManager;
import com.dalsaria.phrike.entity.DownloadEntry;
import com.dalsaria.update.Update;
import com.norsavan.R;
import com.norsavan.rubbish.adapter.LayoutInformation;
import com.norsavan.rubbish.adapter.ViewSizeAdapter;
import com.norsavan.rubbish.utils.AnimatUtils;
import com.norsavan.rubbish.utils.Axis;
import com.norsavan.rubbish.utils.ChannelUtils;
import com.norsavan.rubbish.utils.PermissionUtil;
import com.norsavan.rubbish.utils.SDPATH;
import com.norsavan.rubbish.utils.SDPermission;
import com.norsavan.rubbish.utils.TaskUtils;
import com.norsavan.rubbish.utils.Tool;
import com.norsavan.rubbish.view.AnswerTextView;
import com.norsavan.rubbish.view.AnswerTextView.TextUnit;
import com.norsavan.rubbish.view.AnswerTextView.TextUnit2;
import com.norsavan.rubbish.view.BuilderView;
import com.norsavan.rubbish.view.CountDownButton;
import com.norsavan.rubbish.view.Image;
import com.norsavan.rubbish.view.cleanEnd.adapter.RecommendListAdapter;
import com.norsavan.rubbish.view.cleanEnd.adapter.RecommendListViewHolder;
import com.norsavan.rubbish.view.cleanEnd.bean.RecommendAppBean;
import com.norsavan.rubbish.view.cleanEnd.http.UrlConnectionManager;
import com.norsavan.rubbish.view.cleanEnd.leanbacksource.HorizontalGridView;
import com.norsavan.rubbish.view.cleanEnd.util.AppUtil;
import com.norsavan.rubbish.view.cleanEnd.util.LogUtil;
import com.norsavan.rubbish.view.cleanEnd.util.PackageUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

public class SecondAct extends BaseActivity {

	/**
	 * Assigned in onCreate to the running activity. Background callbacks rely on this assignment
	 * when they call getInstance().runOnUiThread and build views with it.
	 */
	private static SecondAct instance = null;

	/**
	 * Tile artwork for the four scan categories, in tag order item-0 to item-3. initView uses the
	 * first array when Tool.isLunarSetting() is true and the _en array otherwise.
	 */
	private int[] imgs = {R.drawable.img_nc, R.drawable.img_hc, R.drawable.img_azb, R.drawable.img_cl};
	private int[] imgs_en = {R.drawable.img_nc_en, R.drawable.img_hc_en, R.drawable.img_azb_en, R.drawable.img_cl_en};
	/**
	 * Source width and height for each tile image, passed to Image.setSrcWH.
	 */
	private int[][] widthHeights = {{234, 234}, {234, 234}, {234, 234}, {234, 234}};

	private RelativeLayout rootView;
	private AnswerTextView textView;
	private boolean isStart;
	private ViewSizeAdapter viewAdapter;

	/**
	 * MSG_ADD_FILE raises the shown total and MSG_REDUCE_FILE lowers it. Each carries a size in MB
	 * in msg.obj.
	 */
	private final int MSG_ADD_FILE = 1;
	private final int MSG_REDUCE_FILE = 4;

	/**
	 * The scan-end codes work out to 106, 108, 110 and 111. These stay clear of the literal codes
	 * 2, 3, 5 and 10 used for the later stages.
	 */
	private final int MSG_SEARCH_MEMORY_END = 106;
	private final int MSG_SEARCH_CACHE_END = MSG_SEARCH_MEMORY_END + 2;
	private final int MSG_SEARCH_APK_END = MSG_SEARCH_CACHE_END + 2;
	private final int MSG_SEARCH_APP_END = MSG_SEARCH_APK_END + 1;


	/**
	 * Set in onCreate when the last clean was stored less than 30000 ms ago. It forces every tile
	 * to the item_bg2_1 background.
	 */
	private boolean isGreen = false;
	/**
	 * Running total in MB. Scan progress adds to it and release progress subtracts from it, and it
	 * is rendered with two decimals.
	 */
	private float curTotal;
	/**
	 * Snapshot of curTotal taken before release starts. The release counts curTotal down toward
	 * zero, so cleanOver reads the amount found from this copy.
	 */
	private float curTotalCopy;

	private float size = 0.0F;
	private SharedPreferences sp;
	private Editor mspEditor;
	private int resid;
	/**
	 * True when the stored end time falls in the same year, month, day and hour and its minute is
	 * at most one below now. When set, progress messages are ignored, tiles stay item_bg2_1, and
	 * the text grows from base size 70 with 55 ms steps.
	 */
	private boolean isInOneMimute;
	/**
	 * Set on the first Back or Home press. After that, handleMessage drops every message and
	 * doActivityEnd skips saving the end time.
	 */
	private boolean isBack;
	/**
	 * Counts Back and Home presses, so only the first one starts the closing fade.
	 */
	private int backNum = 0;

	private String channel;
	private MainMessageView mainMessageView;
	private RecommendListAdapter adapter;

	/**
	 * Returns the activity stored by onCreate. A new instance is made only if none has been stored
	 * yet.
	 */
	public static SecondAct getInstance() {
		synchronized (SecondAct.class) {
			if (instance == null) {
				instance = new SecondAct();
			}
		}
		return instance;
	}


	/**
	 * All stage transitions and number updates run here, on the UI thread. Listeners on other
	 * threads post messages here instead of touching views.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// After Back or Home, pending progress and stage messages are dropped so no view work
			// follows the closing fade.
			if (isBack) {
				return;
			}
			switch (msg.what) {
				case MSG_ADD_FILE:
				case MSG_REDUCE_FILE:

					// While isInOneMimute is set, the number stays frozen at 0.00, so curTotal
					// remains 0 and stage 3 takes the fadeOutText path.
					if (!isInOneMimute) {
						try {
							// msg.obj is a Float. For example, 5242880 bytes posts 5.0 and shows
							// "5.00". A null obj becomes the string "null", fails to parse and is
							// swallowed, which leaves the total unchanged.
							float f = Float.parseFloat(String.valueOf(msg.obj));
							if (msg.what == MSG_ADD_FILE) {
								curTotal += f;
							} else {
								curTotal -= f;
								// Amounts under half a megabyte snap to zero. For example, 0.3 MB
								// left after a reduction shows as 0.00.
								if (curTotal < 0.5) curTotal = 0.0f;
							}
							textView.setText(String.format("%.2f", curTotal));
						} catch (NullPointerException | IllegalFormatException | NumberFormatException e) {
						}
						textView.invalidate();
					}
					break;
				// Stage 2, reached 300 ms after the builder fades out. It plays the "out" layout
				// animation on the tiles, then queues stage 3 once the staggered animation has had
				// 1300 ms.
				case 2:
					View cRoot = rootView.findViewWithTag("childRoot");
					if (cRoot instanceof RelativeLayout) {
						LayoutAnimationController lac = new LayoutAnimationController(AnimationUtils.loadAnimation(SecondAct.this, R.anim.out));
						lac.setDelay(0.2f);
						lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
						((RelativeLayout) cRoot).setLayoutAnimation(lac);
						((RelativeLayout) cRoot).startLayoutAnimation();
						sendEmptyMessageDelayed(3, 1300);
					}

					// This clean time is what onCreate compares against the 30000 ms window to set
					// isGreen on the next launch.
					Editor editor = sp.edit();
					editor.putLong("time", System.currentTimeMillis());
					editor.apply();
					break;
				// Stage 3 removes the builder bar and the four tiles, disposing each Image before
				// removal. Then it either shows the "best" message (nothing found) or starts
				// growing the total before release.
				case 3:
					View v1 = rootView.findViewWithTag("builder");
					if (v1 != null) {
						rootView.removeView(v1);
					}
					View v2 = rootView.findViewWithTag("childRoot");
					if (v2 != null && v2 instanceof ViewGroup) {
						ViewGroup childRoot = (ViewGroup) v2;
						for (int i = 0; i < 4; i++) {
							View item = childRoot.findViewWithTag("item-" + i);
							if (item != null && item instanceof Image) {
								((Image) item).dispose();
								childRoot.removeView(item);
							}
						}
						rootView.removeView(v2);
					}
					if (curTotal == 0.0f) {
						fadeOutText();
					} else {
						// The copy is taken here because release messages will count curTotal back
						// down.
						curTotalCopy = curTotal;
						ScaleThread(curTotal, 0);
					}
					break;
				// Stage 5 is sent by ScaleThread when there is something to release.
				case 5:
					freeRubblish(500);
					break;
				// Stage 10 is sent 1300 ms after the "best" panel finishes fading in.
				case 10:
					doActivityEnd(800);
					break;
				// Each scan-end case reads its category size and picks a background. item_bg2_1 is
				// used when nothing was found or on a repeat run, item_bg2_2 for under 10, and
				// item_bg2_3 otherwise. For example, a size of 12.5 gives item_bg2_3.
				case MSG_SEARCH_MEMORY_END:
					size = TaskUtils.getInstance().getTaskMemory();
					if (size == 0.0f || isGreen || isInOneMimute) {
						resid = R.drawable.item_bg2_1;
					} else if (size > 0.0f && size < 10.0f) {
						resid = R.drawable.item_bg2_2;
					} else {
						resid = R.drawable.item_bg2_3;
					}
					loadAnima(msg, resid);
					break;
				case MSG_SEARCH_CACHE_END:
					size = TaskUtils.getInstance().getCache();
					// For the file categories, sizes of 0.04 or less count as nothing found,
					// unlike the memory case, which checks for exactly zero.
					if (!(size > 0.04) || isGreen || isInOneMimute) {
						resid = R.drawable.item_bg2_1;
					} else if (size > 0.04 && size < 10.0f) {
						resid = R.drawable.item_bg2_2;
					} else {
						resid = R.drawable.item_bg2_3;
					}
					loadAnima(msg, resid);
					break;
				case MSG_SEARCH_APK_END:
					size = TaskUtils.getInstance().getApk();
					if (!(size > 0.04) || isGreen || isInOneMimute) {
						resid = R.drawable.item_bg2_1;
					} else if (size > 0.04 && size < 10.0f) {
						resid = R.drawable.item_bg2_2;
					} else {
						resid = R.drawable.item_bg2_3;
					}
					loadAnima(msg, resid);
					break;
				case MSG_SEARCH_APP_END:
					size = TaskUtils.getInstance().getApp();
					if (!(size > 0.04) || isGreen || isInOneMimute) {
						resid = R.drawable.item_bg2_1;
					} else if (size > 0.04 && size < 10.0f) {
						resid = R.drawable.item_bg2_2;
					} else {
						resid = R.drawable.item_bg2_3;
					}
					loadAnima(msg, resid);
					break;
			}
		}

	};

	/**
	 * Startup order matters here. The preferences must be read before initData and the ad, because
	 * the scan stages depend on isGreen and isInOneMimute.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Axis.init(this);
		instance = this;
		isStart = false;
		setContentView(R.layout.main);
		sp = this.getSharedPreferences("cleanning", Context.MODE_PRIVATE);
		mspEditor = sp.edit();
		// A "time" value of -1 means no clean has finished stage 2 yet.
		if (sp.getLong("time", -1) != -1) {
			if ((System.currentTimeMillis() - sp.getLong("time", -1)) < 30000) {
				isGreen = true;
			}
		}
		// "flag" is 2 after the first launch. Only from then on is the stored end time compared by
		// IsTime.
		if (sp.getInt("flag", 0) == 2) {
			IsTime();
		} else {
			Editor editor2 = sp.edit();
			editor2.putInt("flag", 2);
			editor2.apply();
		}

		initData();
		// The scan UI is built only after the ad ends or is missing, so views from initView do not
		// exist until beginScanAndUpdate runs.
		openDalsariaAd();

	}

	/**
	 * 开始扫描和升级
	 */
	private void beginScanAndUpdate() {
		// Several ad callbacks may end the ad; only the first one starts.
		if (isStart) return;
		// initView must come first, because beginScanner looks up the childRoot view it adds to
		// rootView.
		initView();
		beginScanner();
		initUpdate();
	}

	/**
	 * 打开当贝广告
	 */
	private void openDalsariaAd() {
		// With no splash container, scanning starts at once. Otherwise it starts from the ad
		// listener.
		IAdContainer adContainer = DalsariaAdManager.getInstance().createSplashAdContainer(this);
		if (adContainer != null) {
			setADListener(adContainer);
		} else {
			beginScanAndUpdate();
		}
	}

	/**
	 * 设置广告加载监听
	 */
	private void setADListener(IAdContainer adContainer) {
		// Every ending callback (failed, finished, closed, terminated, skipped, triggered) starts
		// the scan. onFetch and onDisplaying only report progress and leave the scan waiting.
		adContainer.setOnAdDisplayListener(new OnAdDisplayListener() {
			@Override
			public void onFetch() {
				//数据拉取完成-待呈现
			}

			@Override
			public void onDisplaying() {
				//展示中
			}

			@Override
			public void onFailed(Throwable throwable) {
				//展示失败
				beginScanAndUpdate();
			}

			@Override
			public void onFinished() {
				//展示完成
				beginScanAndUpdate();
			}

			@Override
			public void onClosed() {
				//关闭处理
				beginScanAndUpdate();
			}

			@Override
			public void onTerminated() {
				//被终止
				beginScanAndUpdate();
			}

			@Override
			public void onSkipped() {
				//用户手动跳过
				beginScanAndUpdate();
			}

			@Override
			public void onTriggered() {
				beginScanAndUpdate();
			}
		});
		adContainer.open();
	}

	/**
	 * 初始化升级
	 */
	private void initUpdate() {
		// The channel is kept in a field because requestRecommendApp sends it later. It stays null
		// when the update step is skipped.
		if (!ChannelUtils.isRemoveUpdate(this)) {
			channel = ChannelUtils.getChannel(this);
			Update update = new Update(SecondAct.this, "YOUR_UPDATE_APP_KEY");
			if (channel != null) {
				update.setChannel(channel);
			}
			update.startUpdate(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DBPushManager.get().onActivityStart(this);
		//获取写入设置权限
		boolean permissionWriteSettings = PermissionUtil.hasPermission(this, Manifest.permission.WRITE_SETTINGS);
		//获取读取电话状态权限
		boolean permissionReadPhoneState = PermissionUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE);
		// Each missing permission is requested separately, and this check runs again on every
		// onStart.
		if (permissionReadPhoneState == false) {
			PermissionUtil.requestPermission(this, new String[]{Manifest.permission.READ_PHONE_STATE});
		}
		if (permissionWriteSettings == false) {
			PermissionUtil.requestPermission(this, new String[]{Manifest.permission.WRITE_SETTINGS});
		}
	}

	private void initData() {
		// Files go to a "cleaning" folder on external storage only when it is mounted and a write
		// check passes. Otherwise they go to the app cache directory, and the folder is created if
		// absent.
		SDPATH.sdcardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		SDPATH.sdCardPer = SDPermission.checkFsWritable();
		if (SDPATH.sdcardExit) {//如果外置SD卡存在
			if (!SDPATH.sdCardPer) {
				SDPATH.SD_PATH = getCacheDir().toString();
			} else {
				SDPATH.SD_PATH = Environment.getExternalStorageDirectory().getPath() + "/cleaning/";
			}
		} else {
			SDPATH.SD_PATH = getCacheDir().toString();
		}
		File f = new File(SDPATH.SD_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
		MobclickAgent.setDebugMode(false);
	}

	private void initView() {
		rootView = (RelativeLayout) findViewById(R.id.myRelativeLayout);

		// Layout values below are in a 1920x1080 design space that ViewSizeAdapter scales to the
		// screen.
		viewAdapter = new ViewSizeAdapter(this, 1920, 1080);
		ArrayList<LayoutInformation> infoList = new ArrayList<LayoutInformation>();

		// The "answ" text shows the running MB total with its unit labels. It starts at "0.00" and
		// text size 140.
		textView = new AnswerTextView(this);
		textView.setTag("answ");
		textView.setText("0.00");
		textView.setUnit(TextUnit.MB);
		textView.setUnit2(TextUnit2.CAN_CLEAR);
		textView.setTextSize(viewAdapter.setTextSize(140));
		textView.setGravity(Gravity.CENTER);
		rootView.addView(textView);
		LayoutInformation txInfo = new LayoutInformation(textView, 1920, 200, 0, 210, LayoutInformation.R);
		infoList.add(txInfo);

		// The tile row starts invisible with an "in" layout animation attached. beginScanner
		// reveals it and starts that animation.
		RelativeLayout childRoot = new RelativeLayout(this);
		childRoot.setTag("childRoot");
		childRoot.setVisibility(View.INVISIBLE);
		LayoutAnimationController lac = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.in));
		lac.setDelay(0.2f);
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		childRoot.setLayoutAnimation(lac);
		rootView.addView(childRoot);
		LayoutInformation childInfo = new LayoutInformation(childRoot, 1920, 580, 0, 500, LayoutInformation.R);
		infoList.add(childInfo);

		// Views are found later by their tags, "item-0" to "item-3", because handler stages look
		// them up by tag.
		for (int i = 0; i < 4; i++) {
			Image img = new Image(this);
			if (Tool.isLunarSetting()) {
				img.setImgID(imgs[i]);
			} else {
				img.setImgID(imgs_en[i]);
			}
			img.setTag("item-" + i);
			img.setSrcWH(widthHeights[i][0], widthHeights[i][1]);
			img.setBackgroundResource(R.drawable.item_bg1);
			childRoot.addView(img);
			// The tiles step by 274, giving left offsets 432, 706, 980 and 1254. The last tile
			// ends at 1488, so each side has a 432 margin in the 1920 width.
			LayoutInformation info = new LayoutInformation(img, 234, 234, i * 274 + 432, 0, LayoutInformation.R);
			infoList.add(info);
		}

		// The builder bar sweeps over the tiles during scanning. Stage 3 removes it by its
		// "builder" tag.
		BuilderView iv = new BuilderView(this);

		iv.setVisibility(View.INVISIBLE);
		iv.setTag("builder");
		rootView.addView(iv);
		LayoutInformation info = new LayoutInformation(iv, 1562, 65, 179, 500, LayoutInformation.R);
		infoList.add(info);
		viewAdapter.setViewLayout(infoList);
		// These views belong to the end screen from the layout file and are shown by cleanOver and
		// showRecommendList.
		cleanEndRl = (GonRelativeLayout) findViewById(R.id.activity_main_end_view);
		msgRl = (GonRelativeLayout) findViewById(R.id.activity_main_end_view_msg);
		cleanSizeTv = (GonTextView) findViewById(R.id.activity_main_end_view_clean_size);
		exitFocus = (GonView) findViewById(R.id.activity_main_end_view_exit_focus);
		exitBt = (CountDownButton) findViewById(R.id.activity_main_end_view_exit);
		exitBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		exitBt.requestFocus();
		exitBt.setName(getResources().getString(R.string.exit));
		topRl = (GonRelativeLayout) findViewById(R.id.activity_main_clean_top);
		cleanIconIv = (GonImageView) findViewById(R.id.activity_main_clean_icon);
		msgSizeRl = (GonRelativeLayout) findViewById(R.id.activity_main_end_view_msg_size);
		noDataTx = (GonTextView) findViewById(R.id.activity_main_end_view_msg_no_data);
		recommendRl = (GonRelativeLayout) findViewById(R.id.activity_main_end_view_recommend);
		recommendListView = (HorizontalGridView) findViewById(R.id.activity_main_end_view_recommend_list);
		recommendListView.setHorizontalSpacing(-Axis.scaleX(60));
		recommendListView.setFocusable(true);
		// Losing focus stops the exit button's countdown and hides its focus frame.
		exitBt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					exitBt.setStop(true);
					exitFocus.setVisibility(View.GONE);
				} else {
					exitFocus.setVisibility(View.VISIBLE);
				}
			}
		});

		mainMessageView = (MainMessageView) findViewById(R.id.mainmessageview);
		LogUtil.setDebug(true);
		// Message data fills mainMessageView when it arrives. A request error leaves the view
		// unchanged.
		FlamesManager.getInstance().getMessageDataList(new IFlamesMessageListener() {
			@Override
			public void onRequestAllMessage(ALLMessagePageData allMessagePageData) {
				mainMessageView.setMessageData(allMessagePageData);
			}

			@Override
			public void onRequestAllMessageError() {

			}
		});
		//设置焦点焦点流轉
		mainMessageView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A D-pad Down press on the message view moves focus to the recommendation list
				// and consumes the key. Other keys pass through.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						recommendListView.requestFocus();
						recommendListView.requestFocusFromTouch();
						return true;
					}
				}
				return false;
			}
		});
	}

	private void beginScanner() {
		if (isStart) return;
		// isStart is set at the end, so repeated calls after the first return at the guard.
		View v = rootView.findViewWithTag("childRoot");
		if (v != null && v instanceof RelativeLayout) {
			v.setVisibility(View.VISIBLE);
			((RelativeLayout) v).startLayoutAnimation();
		}
		// The 600 ms delay lets the tile "in" animation begin before the builder bar slides in.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				translateInBuilderAndBegin();
			}
		}, 600);
		isStart = true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home with repeat count 0 are consumed. Each one also asks TaskUtils to break
		// off work, but only the first starts the 1000 ms fade. Other keys go to the default
		// handling.
		if (event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
			isBack = true;
			TaskUtils.getInstance().doBreak();
			backNum++;
			if (backNum == 1) {
				doActivityEnd(1000);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	private void translateInBuilderAndBegin() {
		final View vc = rootView.findViewWithTag("builder");
		Animation an = AnimationUtils.loadAnimation(this, R.anim.in2);
		an.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// Once the "in2" animation ends, the bar bounces down by 3.6 times its height and back
			// every 400 ms, without end, until stage 3 removes it. Then the memory scan starts.
			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is looked up again because the activity may have cleared rootView
				// before the animation ended.
				if (rootView == null) {
					return;
				}
				View vc = rootView.findViewWithTag("builder");
				if (vc == null) {
					return;
				}
				int height = vc.getHeight();
				TranslateAnimation ta = new TranslateAnimation(0, 0, 0, height * 3.6f);
				ta.setDuration(400);
				ta.setFillAfter(true);
				ta.setRepeatCount(Animation.INFINITE);
				ta.setRepeatMode(Animation.REVERSE);
				vc.startAnimation(ta);

				taskScanMemory();
			}
		});
		vc.startAnimation(an);
	}

	//遍历进程
	private void taskScanMemory() {
		// Memory progress is already in MB. The end message carries arg1 0, which lets loadAnima
		// recolor item-0 and start the three file scans.
		TaskUtils.getInstance().doSanMemory(new TaskUtils.SearchMemoryListener() {
			@Override
			public void onSearchEnd() {
				Message msg = handler.obtainMessage();
				msg.what = MSG_SEARCH_MEMORY_END;
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onProgerss(float taskMem) {
				handler.sendMessage(handler.obtainMessage(MSG_ADD_FILE, taskMem));
			}
		});
	}

	//遍历缓存
	private void taskGetCacheFiles(long delayTime) {
		TaskUtils.getInstance().doScanCacheTask(new TaskUtils.SearchFileListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(long fileLength) {
				// Bytes are converted to MB by dividing by 1024 twice before posting.
				handler.sendMessage(handler.obtainMessage(MSG_ADD_FILE, fileLength / 1024f / 1024f));
			}

			@Override
			public void onEnd() {
				// arg1 1 recolors item-1.
				handler.sendMessage(handler.obtainMessage(MSG_SEARCH_CACHE_END, 1, 0));
			}
		}, delayTime);
	}

	//遍历APK文件
	private void taskGetAPkFiles(long delayTime) {
		TaskUtils.getInstance().doScanFiles(new TaskUtils.SearchFileListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(long fileLength) {
				handler.sendMessage(handler.obtainMessage(MSG_ADD_FILE, fileLength / 1024f / 1024f));
			}

			@Override
			public void onEnd() {
				// arg1 2 recolors item-2.
				handler.sendMessage(handler.obtainMessage(MSG_SEARCH_APK_END, 2, 0));
			}
		}, TaskUtils.FileParse.apk, delayTime);
	}

	private void taskGetAPPFiles(long delayTime) {
		TaskUtils.getInstance().doScanFiles(new TaskUtils.SearchFileListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(long fileLength) {
				handler.sendMessage(handler.obtainMessage(MSG_ADD_FILE, fileLength / 1024f / 1024f));
			}

			@Override
			public void onEnd() {
				// arg1 3 recolors item-3 and ends the scan phase. The extra 900 ms delay holds the
				// last result on screen first.
				handler.sendMessageDelayed(handler.obtainMessage(MSG_SEARCH_APP_END, 3, 0), 900);

			}
		}, TaskUtils.FileParse.app, delayTime);
	}

	//清理缓存文件
	private void freeRubblish(long delayTime) {
		// Release progress, in bytes and memory MB, comes back as MSG_REDUCE_FILE so the number
		// counts down. When release ends, the text fades out over 400 ms and cleanOver shows the
		// result screen.
		TaskUtils.getInstance().doRelease(new TaskUtils.ReleaseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(long fileLength) {
				float length = fileLength / 1024f / 1024f;
				handler.sendMessage(handler.obtainMessage(MSG_REDUCE_FILE, length));
			}

			@Override
			public void onEnd() {
				getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final AlphaAnimation alpa = new AlphaAnimation(1, 0);
						alpa.setDuration(400);
						alpa.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								cleanOver();
							}
						});
						textView.startAnimation(alpa);
					}
				});

			}

			@Override
			public void onMemory(float memSize) {
				handler.sendMessage(handler.obtainMessage(MSG_REDUCE_FILE, memSize));
			}
		}, delayTime);
	}

	private GonRelativeLayout cleanEndRl;
	private GonTextView cleanSizeTv;
	private GonView exitFocus;
	private CountDownButton exitBt;
	private GonRelativeLayout topRl;
	private GonImageView cleanIconIv;

	@SuppressLint("DefaultLocale")
	private void cleanOver() {
		// The end panel shows curTotalCopy, the amount found before release. curTotal has counted
		// down by this point.
		cleanEndRl.setVisibility(View.VISIBLE);
		rootView.removeView(textView);
		requestRecommendApp();//请求推荐数据
		cleanSizeTv.setText(String.format("%.2f", curTotalCopy));
	}

	private GonRelativeLayout msgRl;
	private GonRelativeLayout msgSizeRl;
	private GonTextView noDataTx;
	private GonRelativeLayout recommendRl;
	private HorizontalGridView recommendListView;

	//推荐内容请求
	private void requestRecommendApp() {

		// Device, brand, channel and version details are sent as request parameters. The channel
		// is null when the update step was skipped.
		Map<String, String> param = new HashMap<>();
		param.put("model", PackageUtil.getDeviceName().replace(" ", ""));
		param.put("trans", "0");
		param.put("brand", Build.BRAND);
		param.put("chanel", channel);
		param.put("vcode", "" + PackageUtil.getverCode(instance, getPackageName()));
		param.put("sdkinfo", "" + PackageUtil.getSDKRelease());
		param.put("vname", PackageUtil.getClientVersionName(this));
		param.put("packagename", getPackageName());

		// Only a non-null parsed result is shown. Failure, error and raw response are only logged.
		UrlConnectionManager.request("http://api.appstore.example/dbapinew/tjyy_tools.php", param, new UrlConnectionManager.Callback<RecommendAppBean>() {
			@Override
			public void onSuccess(final RecommendAppBean result) {
				if (result != null) {
					showRecommendList(result);
				}
			}

			@Override
			public void onFail(String msg) {
				LogUtil.e("xcc", "msg:" + msg);
			}

			@Override
			public void onErr(String err) {
				LogUtil.e("xcc", "err:" + err);
			}


			@Override
			public void onResponse(String response) {
				LogUtil.e("xcc", "response:" + response);
			}
		}, RecommendAppBean.class);
	}

	private void showRecommendList(final RecommendAppBean appBean) {
		// An empty or missing app list leaves the recommendation area untouched.
		if (appBean.getApplist() == null || appBean.getApplist().size() == 0) {
			return;
		}
		// The list is prepared before switching to the UI thread, where it is handed to the
		// adapter.
		final List<RecommendAppBean.ApplistBean> showList = AppUtil.disposeList(instance, appBean.getApplist());
		//回到主线程
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The server flag isdisplay equal to 1 shows the list. Any other value hides the
				// panel.
				if (appBean.getIsdisplay() == 1) {
					adapter = new RecommendListAdapter();
					// An Up press from a list item returns focus to the message view, but only
					// while that view is visible.
					adapter.setUpListener(new RecommendListViewHolder.OnRecommendListViewHolderUpListener() {
						@Override
						public void onRecommendListViewHolderUpClick() {
							if (mainMessageView.getVisibility() == View.VISIBLE) {
								mainMessageView.requestFocus();
								mainMessageView.requestFocusFromTouch();
							}
						}
					});
					recommendRl.setVisibility(View.VISIBLE);
					//播放动画
					adapter.setAppList(showList);
					recommendListView.setAdapter(adapter);
					// Raising the top area and exit controls makes room for the recommendation
					// panel as it animates in. All offsets go through Axis scaling.
					AnimatUtils.translation(topRl, 0, -Axis.scaleY(120), 1000);
					AnimatUtils.translation(exitBt, 0, -Axis.scaleY(225), 1000);
					AnimatUtils.translation(exitFocus, 0, -Axis.scaleY(225), 1000);
					AnimatUtils.translation(mainMessageView, 0, -Axis.scaleY(225), 1000);
					AnimatUtils.enlargeOrShrink(cleanIconIv, 0.8f, 0.5f, 1f, 0.8f, 1f, 0.8f, 1000);
					AnimatUtils.translation(recommendRl, (int) Axis.scaleY(400), 0, 1000);
				} else {
					recommendRl.setVisibility(View.GONE);
				}
			}
		});


	}

	/**
	 * Posted to the UI thread because ScaleThread calls it from a background thread.
	 */
	private void updateLayout(final int muteHeight, final int textSizeMute) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The text size is the base (70 on a repeat run, 140 otherwise) plus the growth
				// step.
				textView.setTextSize(viewAdapter.setTextSize((isInOneMimute ? 70 : 140) + textSizeMute));
				ArrayList<LayoutInformation> list = new ArrayList<LayoutInformation>();
				// The box grows by muteHeight, and its top moves down by a third of it. At the
				// last step, 200, the height is 400 and the top is 200/3 + 210 = 276.
				LayoutInformation info = new LayoutInformation(textView, 1920, muteHeight + 200, 0, muteHeight / 3 + 210, LayoutInformation.R);
				list.add(info);
				viewAdapter.setViewLayout(list);
				textView.textSizeToZero();
				textView.invalidate();
			}
		});
	}

	private void ScaleThread(final float total, final long delayTime) {
		// This runs off the UI thread so the sleeps do not block drawing. The text is stepped 8
		// times by 25 in height and 5 in size when there is something to release, or by 3 in size
		// otherwise.
		final boolean needRelease = total > 0.0f;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (delayTime > 0) {
					try {
						Thread.sleep(delayTime);
					} catch (InterruptedException e1) {
					}
				}
				final int MAX = 8;
				int _MUTE_HEIGHT = 0;
				int _SIZE_MUTE = 0;
				// At the end, the totals are a height of 200 and a size gain of 40, or 24 when
				// nothing is to be released. With 35 ms sleeps, 8 steps take about 280 ms.
				for (int i = 0; i < MAX; i++) {
					_MUTE_HEIGHT += 25;
					_SIZE_MUTE += needRelease ? (5) : (3);
					updateLayout(_MUTE_HEIGHT, _SIZE_MUTE);
					try {
						Thread.sleep(isInOneMimute ? 55 : 35);
					} catch (InterruptedException e) {
					}
				}
				// A positive total goes on to release through stage 5. Otherwise the activity
				// closes after an 800 ms fade.
				if (needRelease) {
					handler.sendEmptyMessage(5);
				} else {
					doActivityEnd(800);
				}
			}
		}).start();
	}

	private void doActivityEnd(final long fadeTime) {
		// Scan tasks are disposed before the fade so no more progress arrives while the views are
		// being removed.
		TaskUtils.getInstance().onDispose();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlphaAnimation aout = new AlphaAnimation(1, 0);
				aout.setDuration(fadeTime);
				aout.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rootView.setVisibility(View.GONE);
						rootView.removeAllViews();
						// The end time is saved only when closing was not caused by Back or Home,
						// so an interrupted run does not count for IsTime.
						if (!isBack) {
							Time t = new Time();
							t.setToNow(); // 取得系统时间。
							int year = t.year;
							int month = t.month;
							int date = t.monthDay;
							int hour = t.hour; // 0-23
							int minute = t.minute;
							Editor editor = sp.edit();
							editor.putInt("year", year);
							editor.putInt("month", month);
							editor.putInt("date", date);
							editor.putInt("hour", hour);
							editor.putInt("minute", minute);
							editor.commit();
						}
						finish();
					}
				});
				rootView.startAnimation(aout);
			}
		});
	}

	/**
	 * Compares the current time with the end time saved by doActivityEnd. For example, a stored
	 * 10:15 with a current 10:16 gives 16 - 15 = 1, which sets isInOneMimute. Missing keys default
	 * to 0.
	 */
	private void IsTime() {
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		int year = t.year;
		int month = t.month;
		int date = t.monthDay;
		int hour = t.hour; // 0-23
		int minute = t.minute;
		//在一分钟之内
		if (year == sp.getInt("year", 0) && month == sp.getInt("month", 0)
				&& date == sp.getInt("date", 0) && hour == sp.getInt("hour", 0)
				&& minute - sp.getInt("minute", 0) <= 1) {
			isInOneMimute = true;
		} else {
			// Any other time keeps "flag" at 2, so the check runs again next launch.
			Editor editor3 = sp.edit();
			editor3.putInt("flag", 2);
			editor3.commit();
		}
	}

	/**
	 * The "nothing to clean" path fades the number out over 400 ms. It then swaps in a panel with
	 * the equipment_its_best text, fades that in over 800 ms, and queues stage 10 after 1300 ms.
	 */
	private void fadeOutText() {
		getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlphaAnimation alpa = new AlphaAnimation(1, 0);
				alpa.setDuration(400);
				alpa.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rootView.removeView(textView);
						RelativeLayout childRoot = new RelativeLayout(getInstance());
						childRoot.setBackgroundResource(R.drawable.best_bg);
						rootView.addView(childRoot);
						AnswerTextView textV = new AnswerTextView(getInstance());
						textV.setText(getInstance().getResources().getString(
								R.string.equipment_its_best));
						textV.setTextSize(viewAdapter.setTextSize(45));
						textV.textSizeToZero();
						textV.setUnit(TextUnit.nll);
						textV.setUnit2(TextUnit2.NO_DATA);
						childRoot.addView(textV);
						ArrayList<LayoutInformation> infoList = new ArrayList<LayoutInformation>();
						// The panel is 754 by 675 at design position 583, 202. The text inside is
						// placed relative to the panel.
						LayoutInformation info1 = new LayoutInformation(childRoot, 754, 675, 583, 202,
								LayoutInformation.R);
						LayoutInformation info = new LayoutInformation(textV, 754, 440, 140, 465,
								LayoutInformation.R);
						infoList.add(info1);
						infoList.add(info);
						viewAdapter.setViewLayout(infoList);
						AlphaAnimation alpa = new AlphaAnimation(0, 1);
						alpa.setDuration(800);
						alpa.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								handler.sendEmptyMessageDelayed(10, 1300);
							}
						});
						childRoot.startAnimation(alpa);
					}
				});
				textView.startAnimation(alpa);
			}
		});
	}


	/**
	 * The tile tag comes from msg.arg1, so arg1 0 to 3 maps to item-0 to item-3.
	 */
	private void loadAnima(Message msg, final int resid) {
		final View v = rootView.findViewWithTag(String.format("%s%d", "item-", msg.arg1));
		if (v != null) {
			AlphaAnimation aout = new AlphaAnimation(1, 0.9f);
			aout.setDuration(100);
			aout.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The background swaps while the tile is dimmed, then fades from 0.4 back to
					// full.
					v.setBackgroundResource(resid);
					AlphaAnimation ain = new AlphaAnimation(0.4f, 1);
					ain.setDuration(150);
					v.startAnimation(ain);
				}
			});
			v.startAnimation(aout);
		}
		// After memory (arg1 0), the cache, APK and app scans are started at 300, 400 and 500 ms.
		// After the app scan (arg1 3), the builder fades out, and its callback queues stage 2.
		switch (msg.arg1) {
			case 0:
				taskGetCacheFiles(300);
				taskGetAPkFiles(400);
				taskGetAPPFiles(500);
				break;
			case 3:
				final View vc = rootView.findViewWithTag("builder");
				if (vc != null) {
					((BuilderView) vc).fadeOutThread(new BuilderView.AlpaCallback() {

						@Override
						public void onBack() {
							handler.sendEmptyMessageDelayed(2, 300);
						}
					}, 500);
				}
				break;
		}
	}

	@Override
	public void onPhrikeUpdate(DownloadEntry downloadEntry) {
		super.onPhrikeUpdate(downloadEntry);
		// extraInfo holds the adapter position of the app being downloaded. Only that row is
		// refreshed.
		if (adapter != null && !TextUtils.isEmpty(downloadEntry.extraInfo)) {
			int position = Integer.parseInt(downloadEntry.extraInfo);
			adapter.notifyItemChanged(position);
		}
	}

	@Override
	public void installSuccess(String packageName) {
		super.installSuccess(packageName);
		// The first entry whose package name matches is marked installed and its row refreshed.
		// Then the search stops.
		if (adapter != null) {
			List<RecommendAppBean.ApplistBean> list = adapter.getAppList();
			if (list != null && list.size() != 0) {
				for (int i = 0; i < list.size(); i++) {
					if (packageName.equals(list.get(i).getPackname())) {
						list.get(i).setInstall(true);
						adapter.notifyItemChanged(i);
						return;
					}
				}
			}
		}
	}
}
