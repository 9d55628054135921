/*
 * Shows a capped list of recommended apps and drives each app's download from row clicks. Binding
 * maps each app's installed flag and its DownloadManager entry status onto the row's badge, dark
 * overlay, status text and progress bar. Row clicks come back from holders and either launch the
 * installed app, start a new download, toggle pause and resume, or install a finished file. The
 * context is captured when a holder is created and reused by binding and clicks, and the up-key
 * listener is handed to each holder at creation, so it must be set before holders are made.
 */
package com.norsavan.rubbish.view.cleanEnd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dalsaria.phrike.core.DownloadManager;
import com.dalsaria.phrike.entity.DownloadEntry;
import com.norsavan.R;
import com.norsavan.rubbish.view.cleanEnd.bean.RecommendAppBean;
import com.norsavan.rubbish.view.cleanEnd.util.AppUtil;
import com.norsavan.rubbish.view.cleanEnd.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RecommendListAdapter extends RecyclerView.Adapter<RecommendListViewHolder> implements RecommendListViewHolder.OnRecommendListViewHolderClickListener {
    private Context context;
    /**
     * Must be non-null when set, since setAppList logs its size; setting it does not notify the
     * adapter, so the caller must refresh the list.
     */
    private List<RecommendAppBean.ApplistBean> appList;
    private RecommendListViewHolder.OnRecommendListViewHolderUpListener listenerUp;

    public void setAppList(List<RecommendAppBean.ApplistBean> appList) {
        this.appList = appList;
        LogUtil.e("xcc", "appList:" + appList.size());
    }

    public void setUpListener(RecommendListViewHolder.OnRecommendListViewHolderUpListener listener) {
        this.listenerUp = listener;
    }

    public List<RecommendAppBean.ApplistBean> getAppList() {
        return appList;
    }

    @Override
    public RecommendListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taken from the parent and kept for Glide, AppUtil and analytics calls later.
        this.context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_list_item, parent, false);
        RecommendListViewHolder viewHolder = new RecommendListViewHolder(view);
        viewHolder.setOnRecommendListViewHolderClickListener(this);
        viewHolder.setUpListener(listenerUp);

        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecommendListViewHolder holder, final int position) {
        RecommendAppBean.ApplistBean bean = appList.get(position);
        holder.nameTv.setText(bean.getTitle());
        // Glide loads the icon URL asynchronously into the row and cross-fades it in.
        Glide.with(context)
                .load(bean.getAppico())
                .crossFade()
                .into(holder.iconIv);
        if (bean.isInstall()) {
            holder.cornerIv.setVisibility(View.VISIBLE);
            holder.blackBg.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.cornerIv.setVisibility(View.GONE);
            // Entries are looked up by app id; null means no download has been started for this
            // app.
            DownloadEntry entry = DownloadManager.getInstance().queryDownloadEntry(bean.getAppid());
            if (entry != null) {
                // Branches that do not set a view, such as pauseding and resumed, leave whatever
                // state the reused holder last showed.
                switch (entry.status) {
                    case idle://下载没开始
                        holder.blackBg.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        break;
                    case waiting://下载前显示
                        holder.blackBg.setVisibility(View.VISIBLE);
                        holder.statusTv.setText("等待中");
                        break;
                    case downloading://下载中显示
                    case start:
                    case connecting:
                        holder.blackBg.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        // Progress is truncated to an int for the bar.
                        holder.progressBar.setProgress((int) entry.progress);
                        break;
                    case pauseding:
                        break;
                    case paused:
                        holder.blackBg.setVisibility(View.VISIBLE);
                        holder.statusTv.setText("已暂停");
                        break;
                    case resumed:
                        break;
                    case completed:
                        holder.blackBg.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(100);
                        holder.statusTv.setText("安装");
                        break;
                    default:
                        break;
                }

            } else {
                holder.blackBg.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // Shows at most AppUtil.MAX_LIST_SIZE rows: a longer list shows only its first
        // MAX_LIST_SIZE apps, a shorter one all of them, and null shows none.
        return appList == null ? 0 : (appList.size() >= AppUtil.MAX_LIST_SIZE) ? AppUtil.MAX_LIST_SIZE : appList.size();
    }

    @Override
    public void onRecommendListViewHolderClick(RecommendListViewHolder holder, int position) {
        // The position comes from the holder's layout position, which lies within the capped row
        // range.
        RecommendAppBean.ApplistBean bean = appList.get(position);
        if (bean.isInstall()) {
            AppUtil.runApp(context, bean.getPackname());
        } else {
            DownloadEntry entry = DownloadManager.getInstance().queryDownloadEntry(bean.getAppid());
            if (entry == null) {
                // The analytics event is logged only when a download is first created, not on
                // resume or pause.
                MobclickAgent.onEvent(context, "tuijian_download");
                // The content length is narrowed to an int for the entry, so it must be non-null.
                entry = new DownloadEntry(
                        bean.getAppid()
                        , bean.getUrl()
                        , bean.getPackname()
                        , bean.getMd5v()
                        , bean.getContentLength().intValue()
                        , bean.getDownloadReUrl()
                        , bean.getDownloadReUrl2()
                        , bean.getTitle()
                        , bean.getAppico()
                        , bean.getBanben()
                        , bean.getAppcode()
                );
                entry.setExtraInfo(position + "");
                DownloadManager.getInstance().add(entry);
            } else {
                // Existing entries also get the current row position, refreshed on every click.
                entry.setExtraInfo(position + "");
                LogUtil.e("xcc", "entry.status:" + entry.status);
                // One click toggles the download: idle and paused states resume, active or waiting
                // states pause, and a completed one installs.
                switch (entry.status) {
                    case idle://下载没开始
                    case paused:
                    case pauseding:
                        DownloadManager.getInstance().resume(entry);
                        break;
                    case downloading://下载中 等待中 恢复中显示
                    case waiting:
                    case start:
                    case connecting:
                    case resumed:
                        DownloadManager.getInstance().pause(entry);
                        break;
                    case completed://点击安装
                        // A completed entry without a file path is left alone.
                        if (!TextUtils.isEmpty(entry.filePath)) {
                            AppUtil.install(context, entry.filePath);
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }

}
