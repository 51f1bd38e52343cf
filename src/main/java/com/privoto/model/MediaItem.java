/*
 * Serializable record of one photo or video as it is passed between screens: path, dates, bucket,
 * type, rotation, resolution, duration and size. Identity is the file path, because equals and
 * hashCode use path alone. The same file reached twice therefore counts as one item in contains,
 * remove and hash-based collections.
 */
package com.privoto.model;

import android.text.TextUtils;

import java.io.Serializable;

public class MediaItem implements Serializable {
    /**
     * A fixed UID keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String path;
    private String title;
    private String dateTaken;
    private String dateModified;
    private String bucketName;
    private String bucketId;
    /**
     * A text code compared as a string; ImagePagerAdapter treats "1" as video and anything else as
     * an image.
     */
    private String mediaType;
    /**
     * Degrees the image is turned for display; ImagePagerAdapter applies this with a Matrix
     * rotation and skips 0.
     */
    private int rotation;
    private String resolution;
    /**
     * Numeric duration kept apart from durationText, which holds display text; setting one never
     * updates the other.
     */
    private long duration;
    private String durationText;
    private String size;
    private int index;
    private int status;
    private int viewType;
    private String mimeType;
    private String displayName;

    public MediaItem() {
    }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDateTaken() { return dateTaken; }
    public void setDateTaken(String dateTaken) { this.dateTaken = dateTaken; }

    public String getDateModified() { return dateModified; }
    public void setDateModified(String dateModified) { this.dateModified = dateModified; }

    public String getBucketName() { return bucketName; }
    public void setBucketName(String bucketName) { this.bucketName = bucketName; }

    public String getBucketId() { return bucketId; }
    public void setBucketId(String bucketId) { this.bucketId = bucketId; }

    public String getMediaType() { return mediaType; }
    public void setMediaType(String mediaType) { this.mediaType = mediaType; }

    public int getRotation() { return rotation; }
    public void setRotation(int rotation) { this.rotation = rotation; }

    public String getResolution() { return resolution; }
    public void setResolution(String resolution) { this.resolution = resolution; }

    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }

    public String getDurationText() { return durationText; }
    public void setDurationText(String durationText) { this.durationText = durationText; }

    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }

    public void setStatus(int status) { this.status = status; }

    public int getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }

    public String getMimeType() { return mimeType; }

    public String getDisplayName() { return displayName; }

    @Override
    public boolean equals(Object o) {
        // Two items whose path is null compare equal; hashCode maps a null path to 0 to stay
        // consistent.
        return o instanceof MediaItem && TextUtils.equals(path, ((MediaItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
