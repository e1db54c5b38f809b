package com.tortetec.Bean;

/**
 * One download: its file, progress in percent and state (0 waiting, 1 downloading, 2 cancelled,
 * 3 finished, 4 failed).
 */
public class DownloadListItem {

    private final MediaFile mediaFile;
    private int progress;
    private int state;

    public DownloadListItem(MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    public MediaFile getMediaFile() {
        return mediaFile;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
