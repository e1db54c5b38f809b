/*
 * Shows download jobs in a RecyclerView, one row per DownloadListItem. Each row has the media file
 * name, a progress bar with a percent label, a state text and a cancel button. The list is held by
 * reference, and cancel clicks go with the row position to a listener set by the owner.
 */
package com.tortetec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.Bean.DownloadListItem;
import com.tortetec.Bean.MediaFile;
import com.tortetec.bkcam.R;

import java.util.List;

/** 下载列表适配器  RecyclerView */
public class DownloadAdapter2 extends RecyclerView.Adapter<DownloadAdapter2.ViewHolder> {

    private Context context;
    private List<DownloadListItem> mListData;

    public DownloadAdapter2(Context context, List<DownloadListItem> mListData) {
        this.context = context;
        this.mListData = mListData;
    }

    /**
     * Only swaps the list reference and notifies nothing, so the caller must call a notify method
     * afterwards.
     */
    public void setData(List<DownloadListItem> listData) {
        this.mListData = listData;
    }

    /**
     * Callback for the cancel button; it receives the position captured when the row was bound.
     */
    public interface OnDownloadCancelListener {
        void onCancel(int position);
    }

    private OnDownloadCancelListener mOnDownloadCancelListener;

    public void setOnDownloadCancelListener(OnDownloadCancelListener onDownloadCancelListener) {
        this.mOnDownloadCancelListener = onDownloadCancelListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.download, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        DownloadListItem listItem = mListData.get(position);
        MediaFile mediaFile = listItem.getMediaFile();
        holder.tvName.setText(mediaFile.getName());

        // The progress value drives both the bar and the label; for example, 42 shows "42%".
        holder.progressBar.setProgress(listItem.getProgress());
        holder.textView.setText(listItem.getProgress() + "%");

        holder.down_cancel.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                // With no listener set, the cancel click does nothing.
                if (mOnDownloadCancelListener != null) {
                    mOnDownloadCancelListener.onCancel(position);
                }
            }
        });
        // State 0 shows wait_download and state 1 shows downloding_download, both with cancel
        // visible. States 2, 3 and 4 show their own texts and hide cancel. Any other value keeps
        // the text and visibility from this holder's previous bind.
        switch (listItem.getState()) {
            case 0:
                holder.down_start.setText(context.getString(R.string.wait_download));
                holder.down_cancel.setVisibility(View.VISIBLE);
                break;

            case 1:
                holder.down_start.setText(context.getString(R.string.downloding_download));
                holder.down_cancel.setVisibility(View.VISIBLE);
                break;

            case 2:
                holder.down_start.setText(context.getString(R.string.cancel_dd));
                holder.down_cancel.setVisibility(View.GONE);
                break;

            case 3:
                holder.down_start.setText(context.getString(R.string.finish_download));
                holder.down_cancel.setVisibility(View.GONE);
                break;

            case 4:
                holder.down_start.setText(context.getString(R.string.download_failure));
                holder.down_cancel.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mListData != null ? mListData.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is never reused for a different
        // position.
        return position;
    }

    /**
     * Holds the row's views from R.layout.download, looked up once when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView tvName,down_start,down_cancel;
        ProgressBar progressBar;

        ViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.down_progress);
            textView = view.findViewById(R.id.down_current);
            tvName = view.findViewById(R.id.down_name);
            down_start = view.findViewById(R.id.down_start);
            down_cancel = view.findViewById(R.id.down_cancel);
        }
    }

}
