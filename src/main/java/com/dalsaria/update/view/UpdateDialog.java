/*
 * Shows an update prompt as a dialog-sized activity built from the ApkInfo passed in the intent,
 * where the forced and market flags decide which of the skip, update and market buttons and the
 * forced-update note appear. Clicks either start a download through DownloadHelper, record a skip
 * in shared preferences, or open the market app. The download observer turns downloader callbacks
 * into a progress value and integer messages for the handler, which swaps the buttons for the
 * progress bar and back. A completed download is handed to ApkInstaller after a short delay. The
 * receiver and observer registered in onCreate are released in onDestroy.
 */
package com.dalsaria.update.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaria.update.R;
import com.dalsaria.update.UpdateLauncher;
import com.dalsaria.update.bean.ApkInfo;
import com.dalsaria.update.receiver.InstallReceiver;
import com.dalsaria.update.util.ApkInstaller;
import com.dalsaria.update.util.DownloadHelper;
import com.dalsaria.update.util.LayoutUtil;
import com.dalsaria.update.util.ScreenUtil;
import com.dalvino.downloader.DownloadConfig;
import com.dalvino.downloader.DownloadManager;
import com.dalvino.downloader.model.DownloadEntry;
import com.dalvino.downloader.cache.EntryObserver;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * Implements both listener interfaces itself, so onClick and onFocusChange tell the views apart by
 * id or by reference.
 */
public class UpdateDialog extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Static, so it is shared by every instance in the process. onCreate assigns it from forcedFlag
     * ("1" forced, any other value not), and initViews unboxes it.
     */
    private static Boolean isForced;//是否为强制更新
    /**
     * Static like isForced; true only when the market flag is "0", and read by initViews and by
     * the failure and completion messages to decide whether the market button comes back.
     */
    private static Boolean hideMarketButton;//是否隐藏应用市场按钮
    /**
     * Set in onCreate from the market flag, so each dialog shows the buttons its own update asks
     * for.
     */
    private static Boolean showLeftButton = true;//左按钮是否显示
    /**
     * Public and static, so it holds the URL of the most recently created dialog; onCreate copies
     * it from apkInfo.
     */
    public static String downloadUrl;

    /**
     * Alias of this, used where inner classes need the activity as a Context.
     */
    private UpdateDialog activity;
    private UpdateProgressBar progressBar;
    private Button skipButton, leftButton, marketButton;
    private TextView contentText;

    /**
     * Records which button started the current download, so installApk and the failure message
     * choose market or in-app handling; onClick sets it again before each download.
     */
    private Boolean isMarketDownload = false;//是否为应用市场下载

    //下载进度
    private int progress;

    //安装广播
    private InstallReceiver installReceiver = new InstallReceiver();

    //软件更新信息
    private ApkInfo apkInfo = new ApkInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        // Scales 672 by 730 through ScreenUtil and applies it as the window size, replacing the
        // layout's own size.
        getWindow().setLayout(ScreenUtil.scaleWidth(672), ScreenUtil.scaleHeight(730));
        activity = this;
        // If the intent has no "apkMessage" extra this is null and the next line throws
        // NullPointerException.
        apkInfo = (ApkInfo) getIntent().getSerializableExtra("apkMessage");
        downloadUrl = apkInfo.getDownloadUrl();
        // A switch on a String throws on null, so getForcedFlag must be non-null. Any value other
        // than "1" is not forced.
        switch (apkInfo.getForcedFlag()) {
            default:
            case "0":
                isForced = false;
                break;
            case "1":
                isForced = true;
                break;
        }
        // Market flag "0" hides the market button, "1" shows both buttons, and any other value
        // shows only the market button; as with the forced flag, a null value throws here.
        switch (apkInfo.getMarketFlag()) {
            case "0":
                hideMarketButton = true;
                showLeftButton = true;
                break;
            case "1":
                hideMarketButton = false;
                showLeftButton = true;
                break;
            default:
                hideMarketButton = false;
                showLeftButton = false;
                break;
        }
        //增加安装广播监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        // The package-added broadcast carries a package: data URI, so the filter needs this scheme
        // or it never matches.
        intentFilter.addDataScheme("package");
        activity.registerReceiver(installReceiver, intentFilter);
        // Views are bound before the observer is registered, since its callbacks write to
        // progressBar, which stays null until initViews runs.
        initViews();
        // 注册下载监听
        DownloadManager.getInstance(activity).registerObserver(downloadListener);
    }

    //初始化视图
    @SuppressLint("SetTextI18n")
    private void initViews() {
        RelativeLayout.LayoutParams rlp;//Relative
        LinearLayout.LayoutParams llp;//Linear

        // Every size below goes through ScreenUtil scaling, and the RelativeLayout rules stack the
        // views as title, divider, content title, content, version, size, then the skip button and
        // forced note both under size.
        RelativeLayout rlUp = findViewById(R.id.rl_top);
        LinearLayout llDown = findViewById(R.id.rl_bottom);
        LinearLayout tvDivider = findViewById(R.id.tv_divider);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvContentTitle = findViewById(R.id.content_title);
        contentText = findViewById(R.id.tv_content);
        TextView tvVersion = findViewById(R.id.tv_version);
        TextView tvSize = findViewById(R.id.tv_size);
        TextView tvTS = findViewById(R.id.tv_ts);
        skipButton = findViewById(R.id.btn_gone);
        leftButton = findViewById(R.id.btn_left);
        marketButton = findViewById(R.id.btn_right);
        progressBar = findViewById(R.id.update_progress_bar);

        //主布局
        rlUp.setLayoutParams(LayoutUtil.createLayoutParams(0, 0, RelativeLayout.LayoutParams.WRAP_CONTENT, 596));
        //下面的按钮布局
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.scaleHeight(163));
        // Places the button row directly under the top block.
        rlp.addRule(RelativeLayout.BELOW, R.id.rl_top);
        llDown.setLayoutParams(rlp);
        //标题
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvTitle.setTextSize(ScreenUtil.scaleDp(39));
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(0, ScreenUtil.scaleHeight(36), 0, 0);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvTitle.setLayoutParams(rlp);
        //分割线
        rlp = new RelativeLayout.LayoutParams(ScreenUtil.scaleWidth(548), 1);
        rlp.addRule(RelativeLayout.BELOW, R.id.tv_title);
        rlp.setMargins(0, 10, 0, 0);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvDivider.getBackground().setAlpha(80);
        tvDivider.setLayoutParams(rlp);
        //更新内容标题
        tvContentTitle.setTextSize(ScreenUtil.scaleDp(31));
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.BELOW, R.id.tv_divider);
        rlp.setMargins(ScreenUtil.scaleWidth(54), ScreenUtil.scaleHeight(22), ScreenUtil.scaleWidth(54), 0);
        tvContentTitle.setLayoutParams(rlp);
        tvContentTitle.setText("更新内容");
        //更新内容
        contentText.setTextSize(ScreenUtil.scaleDp(31));
        // Fixed scaled 548 by 255 box; the scrolling movement method plus focusability let a
        // remote scroll long text inside it, and the focus listener highlights it.
        rlp = new RelativeLayout.LayoutParams(ScreenUtil.scaleWidth(548), ScreenUtil.scaleHeight(255));
        rlp.addRule(RelativeLayout.BELOW, R.id.content_title);
        rlp.setMargins(ScreenUtil.scaleWidth(54), ScreenUtil.scaleHeight(5), ScreenUtil.scaleWidth(54), 0);
        contentText.setLayoutParams(rlp);
        contentText.setText(apkInfo.getContent());
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentText.setPadding(ScreenUtil.scaleWidth(18), ScreenUtil.scaleHeight(10), ScreenUtil.scaleWidth(22), ScreenUtil.scaleHeight(10));
        contentText.setFocusable(true);
        contentText.setOnFocusChangeListener(this);
        //版本
        tvVersion.setTextSize(ScreenUtil.scaleDp(30));
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.BELOW, R.id.tv_content);
        rlp.setMargins(ScreenUtil.scaleWidth(54), ScreenUtil.scaleHeight(5), ScreenUtil.scaleWidth(45), 0);
        tvVersion.setLayoutParams(rlp);
        tvVersion.setText("版本：" + apkInfo.getVersion());
        //大小
        tvSize.setTextSize(ScreenUtil.scaleDp(30));
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.BELOW, R.id.tv_version);
        rlp.setMargins(ScreenUtil.scaleWidth(54), 0, ScreenUtil.scaleWidth(45), 0);
        tvSize.setLayoutParams(rlp);
        tvSize.setText("大小：" + apkInfo.getSize());
        //跳过更新按钮
        skipButton.setTextSize(ScreenUtil.scaleDp(26));
        rlp = new RelativeLayout.LayoutParams(ScreenUtil.scaleWidth(226), ScreenUtil.scaleHeight(114));
        rlp.addRule(RelativeLayout.BELOW, R.id.tv_size);
        // The negative top margin pulls the skip button 13 scaled units up into the space under
        // the size line.
        rlp.setMargins(ScreenUtil.scaleWidth(31), ScreenUtil.scaleHeight(-13), ScreenUtil.scaleWidth(45), 0);
        skipButton.setLayoutParams(rlp);
        skipButton.setOnClickListener(this);
        skipButton.setOnFocusChangeListener(this);
        //如果是强制更新，隐藏跳过更新按钮
        if (isForced) {
            skipButton.setVisibility(View.GONE);
        }
        //强制更新标记
        tvTS.setTextSize(ScreenUtil.scaleDp(26));
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.BELOW, R.id.tv_size);
        rlp.setMargins(0, ScreenUtil.scaleHeight(48), 0, 0);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvTS.setLayoutParams(rlp);
        tvTS.setText("更新至最新版才能使用");
        // Raised in z-order because it sits under the size line in the same area as the skip
        // button.
        tvTS.bringToFront();
        //如果不是强制更新，隐藏强制更新标记
        if (!isForced) {
            tvTS.setVisibility(View.GONE);
        }

        //左下立即更新按钮
        leftButton.setTextSize(ScreenUtil.scaleDp(30));
        // Both bottom buttons get the same scaled 318 by 126 size inside the LinearLayout row.
        llp = new LinearLayout.LayoutParams(ScreenUtil.scaleWidth(318), ScreenUtil.scaleHeight(126));
        leftButton.setLayoutParams(llp);
        leftButton.setOnClickListener(this);
        leftButton.setOnFocusChangeListener(this);
        //右下到应用市场更新按钮
        marketButton.setTextSize(ScreenUtil.scaleDp(30));
        llp = new LinearLayout.LayoutParams(ScreenUtil.scaleWidth(318), ScreenUtil.scaleHeight(126));
        marketButton.setLayoutParams(llp);
        marketButton.setOnClickListener(this);
        marketButton.setOnFocusChangeListener(this);
        // Only market flag "0" sets hideMarketButton, so only that case removes the market button
        // here.
        if (!hideMarketButton) {
            marketButton.setVisibility(View.VISIBLE);
        } else {
            marketButton.setVisibility(View.GONE);
        }
        // Initial focus goes to the update button when shown and otherwise to the market button,
        // which the flag table keeps visible in that case.
        if (showLeftButton) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.requestFocus();
        } else {
            leftButton.setVisibility(View.GONE);
            marketButton.requestFocus();
        }
        //进度条
        llp = new LinearLayout.LayoutParams(ScreenUtil.scaleWidth(568), ScreenUtil.scaleHeight(28));
        progressBar.setLayoutParams(llp);
        // Replaces the text size that UpdateProgressBar.initPaint set.
        progressBar.setProgressTextSize(ScreenUtil.scaleDp(30));
    }

    //按钮点击事件
    @Override
    public void onClick(View v) {
        // Dispatches on view id, so each button's layout id must stay distinct.
        int id = v.getId();
        if (id == R.id.btn_left) {
            //立即更新/重试
            MobclickAgent.onEvent(activity, "click_gengxin_download");
            // Marks an in-app download, which later routes completion to message 55555 and failure
            // to the retry branch.
            isMarketDownload = false;
            startDownload(isMarketDownload);
        } else if (id == R.id.btn_gone) {
            MobclickAgent.onEvent(activity, "click_gengxin_skip");
            // Appends ",<id>" to the comma-joined skip list; starting empty, skipping ids 7 then 9
            // stores ",7,9", and skipping the same id twice adds it twice.
            SharedPreferences sharedPreferences = getSharedPreferences("isSkip", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("skip", sharedPreferences.getString("skip", "") + "," + apkInfo.getId());
            editor.apply();
            finish();
        } else if (id == R.id.btn_right) {
            //到应用市场更新/重试
            MobclickAgent.onEvent(activity, "click_gengxin_market");
            // When the market app is absent, its package is downloaded instead through the same
            // download path with isMarketDownload set.
            boolean open = isPackageInstalled(activity, "com.dalvino");
            if (!open) {
                isMarketDownload = true;
                startDownload(isMarketDownload);
                Toast.makeText(activity, "正在下载当贝市场", Toast.LENGTH_SHORT).show();
                return;
            }
            // Otherwise asks the market app, addressed by explicit package, to open its detail
            // screen for this update's download URL.
            Intent intent = new Intent();
            intent.setAction("com.dalvino.action.act.detail");
            intent.putExtra("url", apkInfo.getDownloadUrl());
            intent.putExtra("transfer", "DBUpdate");
            intent.setPackage("com.dalvino");
            startActivity(intent);
        }
    }

    /**
     * Focused buttons get black text and unfocused ones white; the content text shows the focus
     * drawable while focused, and resource 0 clears its background.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == leftButton) {
            if (hasFocus) {
                leftButton.setTextColor(Color.BLACK);
            } else {
                leftButton.setTextColor(Color.WHITE);
            }
        } else if (v == marketButton) {
            if (hasFocus) {
                marketButton.setTextColor(Color.BLACK);
            } else {
                marketButton.setTextColor(Color.WHITE);
            }
        } else if (v == skipButton) {
            if (hasFocus) {
                skipButton.setTextColor(Color.BLACK);
            } else {
                skipButton.setTextColor(Color.WHITE);
            }
        } else if (v == contentText) {
            if (hasFocus) {
                contentText.setBackgroundResource(R.drawable.app_list_focus);
            } else {
                contentText.setBackgroundResource(0);
            }

        }
    }

    //判断是否已经安装该应用
    private boolean isPackageInstalled(Context context, String packageName) {
        // Linear scan of every installed package with a case-insensitive name match; returns false
        // when the list is empty or nothing matches.
        boolean flag = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pi = pm.getInstalledPackages(0);
        for (int i = 0; i < pi.size(); i++) {
            String name = pi.get(i).packageName;
            if (name.equalsIgnoreCase(packageName)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread constructing the
     * activity; msg.what selects a UI state: 555 download started, 55 failed, 5555 market app
     * downloaded, 55555 update downloaded, and 5 redraws the stored progress.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 5://下载中
                    // Reads the progress field that the observer writes.
                    progressBar.setProgress(progress);
                    break;
                case 55://下载失败
                    // Undoes the 555 state: hides and resets the bar, then restores the buttons the
                    // flags allow. After a market failure the market button is relabelled and focused.
                    contentText.setFocusable(true);
                    skipButton.setFocusable(true);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                    if (isMarketDownload) {
                        Toast.makeText(activity, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        if (showLeftButton) {
                            leftButton.setVisibility(View.VISIBLE);
                        }

                        marketButton.setVisibility(View.VISIBLE);
                        marketButton.setText("前往当贝市场更新");
                        marketButton.requestFocus();
                    } else {
                        Toast.makeText(activity, "更新失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        if (!hideMarketButton) {
                            marketButton.setVisibility(View.VISIBLE);
                        }
                        if (showLeftButton) {
                            leftButton.setVisibility(View.VISIBLE);
                            leftButton.setText("重试");
                            leftButton.requestFocus();
                        } else {
                            marketButton.requestFocus();
                        }
                    }
                    break;
                case 555://开始下载
                    // Hides both action buttons and shows the bar, and content and skip stop
                    // taking focus until a later message restores them.
                    contentText.setFocusable(false);
                    skipButton.setFocusable(false);
                    progressBar.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.GONE);
                    marketButton.setVisibility(View.GONE);
                    break;
                case 5555://应用市场下载完成

                    // Resets the bar to 0 and brings the buttons back, relabelling and focusing
                    // the market button.
                    contentText.setFocusable(true);
                    skipButton.setFocusable(true);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                    if (showLeftButton) {
                        leftButton.setVisibility(View.VISIBLE);
                    }

                    marketButton.setVisibility(View.VISIBLE);
                    marketButton.setText("前往当贝市场更新");
                    marketButton.requestFocus();
                    break;
                case 55555://立即更新 下载完成
                    // Restores the buttons the flags allow and sets the update button's label back
                    // from the "重试" a failure may have left.
                    contentText.setFocusable(true);
                    skipButton.setFocusable(true);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                    if (!hideMarketButton) {
                        marketButton.setVisibility(View.VISIBLE);
                    }
                    if (showLeftButton) {
                        leftButton.setVisibility(View.VISIBLE);
                    }

                    leftButton.setText("立即更新");
                    leftButton.requestFocus();
                    break;
            }
        }
    };

    //下载改变
    private EntryObserver downloadListener = new EntryObserver() {
        @Override
        public void onEntryChanged(final DownloadEntry entry) {

            if (entry != null) {
                switch (entry.status) {
                    case downloading:
                    case idle:
                    case waiting:
                    case connecting:
                    case pauseding:
                    case resumed:
                        // Progress changes only when both lengths are non-zero, so a zero total
                        // never divides and the bar keeps its last value; the product is a long,
                        // so 30,000,000 bytes times 100 does not overflow int. Example: 3,000 of
                        // 12,000 gives 25.
                        if (entry.totalLength != 0 && entry.currentLength != 0) {
                            progress = (int) ((long) entry.currentLength * 100 / entry.totalLength);
                        }
                        progressBar.setProgress(progress);
                        break;
                    case completed://下载成功
                        // Shows 100 at once, then installs after 200 ms.
                        progressBar.setProgress(100);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the entry's own file path when present, otherwise the file
                                // DownloadConfig derives from the URL.
                                if (entry.filePath != null) {
                                    installApk(new File(entry.filePath));
                                } else {
                                    File file = DownloadConfig.getInstance().getDownloadFile(entry.url, activity);
                                    installApk(file);
                                }
                            }
                        }, 200);
                        break;
                    default:
                        //若发生错误，则直接删除
                        DownloadManager.getInstance(activity).removeDownload(true, entry.url, entry.id);
                        // Any status not listed above counts as failure: the entry is removed and
                        // message 55 restores the buttons for a retry.
                        Message message55 = new Message();
                        message55.what = 55;
                        handler.sendMessage(message55);
                        break;
                }
            }
        }

    };

    /**
     * 开始下载
     */
    protected void startDownload(boolean downloadMarket) {
        // Only a true return from DownloadHelper switches the UI to the downloading state; on
        // false the buttons stay as they were.
        if (DownloadHelper.startDownload(activity, apkInfo, downloadMarket)) {
            Message msg = new Message();
            msg.what = 555;
            handler.sendMessage(msg);
        }
    }

    /**
     * 安装Apk
     *
     * @param file 要安装的文件
     */
    private void installApk(File file) {
        // Picks the completion state by which button started the download, 55555 for an in-app
        // update and 5555 for the market app; the message is queued rather than handled inline,
        // and the installer is called right after.
        if (!isMarketDownload) {
            Message message = new Message();
            message.what = 55555;
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 5555;
            handler.sendMessage(message);
        }
        ApkInstaller.install(activity, file);
    }

    //返回按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is handled, so a held key does not finish twice, and the event
        // is consumed in both branches.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!isForced) {
                finish();
            } else {
                // For a forced update the activity still finishes, and UpdateLauncher.launch is
                // called 100 ms later.
                finish();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UpdateLauncher.launch();
                    }
                }, 100L);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver and observer registered in onCreate; the anonymous observer holds
        // a reference to this activity until it is unregistered.
        activity.unregisterReceiver(installReceiver);
        DownloadManager.getInstance(activity).unregisterObserver(downloadListener);
    }
}
