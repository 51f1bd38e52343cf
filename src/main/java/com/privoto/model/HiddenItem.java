/*
 * Data holder for one hidden file's record, filled through setters. Only a few fields are readable
 * here: original path, duration, modified date and hide state. Equality and hash use fileName
 * alone, so records with the same file name count as one item in lists and sets even when every
 * other field differs.
 */
package com.privoto.model;

import android.text.TextUtils;

public class HiddenItem {
    /**
     * fileName is the identity key. Changing it after the item has been placed in a hash-based
     * collection leaves the item under its old hash.
     */
    private String fileName;
    private String originalPath;
    private String duration;
    private String dateModified;
    private String dateTaken;
    private int hideState;
    private String mediaType;
    private int rotation;
    private String bucketName;
    private String bucketId;
    private String resolution;
    private String title;
    private String mimeType;
    private String displayName;
    private String size;
    private String durationText;
    private int index;

    public HiddenItem() {
    }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public String getOriginalPath() { return originalPath; }
    public void setOriginalPath(String originalPath) { this.originalPath = originalPath; }

    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }

    public String getDateModified() { return dateModified; }
    public void setDateModified(String dateModified) { this.dateModified = dateModified; }

    public void setDateTaken(String dateTaken) { this.dateTaken = dateTaken; }

    public int getHideState() { return hideState; }

    public void setMediaType(String mediaType) { this.mediaType = mediaType; }

    public void setRotation(int rotation) { this.rotation = rotation; }

    public void setBucketName(String bucketName) { this.bucketName = bucketName; }

    public void setBucketId(String bucketId) { this.bucketId = bucketId; }

    public void setResolution(String resolution) { this.resolution = resolution; }

    public void setTitle(String title) { this.title = title; }

    public void setMimeType(String mimeType) { this.mimeType = mimeType; }

    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public void setSize(String size) { this.size = size; }

    public void setDurationText(String durationText) { this.durationText = durationText; }

    public void setIndex(int index) { this.index = index; }

    /**
     * Two records whose fileName is null compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof HiddenItem && TextUtils.equals(fileName, ((HiddenItem) o).fileName);
    }

    /**
     * Hashes only fileName, null as 0, so it agrees with equals; the two must change together.
     */
    @Override
    public int hashCode() {
        return fileName == null ? 0 : fileName.hashCode();
    }
}
