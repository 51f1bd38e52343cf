/*
 * Plain holder for one album row: bucket identity, display name, cover path, counts and other
 * fields filled by callers. Identity is the bucket id alone, because equals and hashCode both use
 * it. Lists and hash collections therefore treat two items with the same id as one album, whatever
 * their names or covers.
 */
package com.privoto.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class AlbumItem {
    private String bucketId;
    private String bucketName;
    /**
     * Holds either a media file's path or, for an album with no files, the folder path;
     * AlbumAdapter2 tells the two apart with isDirectory.
     */
    private String coverPath;
    private String date;
    private int mediaCount;
    private String mediaType;
    private int rowType;
    private ArrayList<MediaItem> mediaList;
    private String size;
    private String status;
    private int orientation;

    public AlbumItem() {
    }

    public String getBucketId() { return bucketId; }
    public void setBucketId(String bucketId) { this.bucketId = bucketId; }

    public String getBucketName() { return bucketName; }
    public void setBucketName(String bucketName) { this.bucketName = bucketName; }

    public String getCoverPath() { return coverPath; }
    public void setCoverPath(String coverPath) { this.coverPath = coverPath; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public int getMediaCount() { return mediaCount; }
    public void setMediaCount(int mediaCount) { this.mediaCount = mediaCount; }

    public String getMediaType() { return mediaType; }
    public void setMediaType(String mediaType) { this.mediaType = mediaType; }

    public int getRowType() { return rowType; }
    public void setRowType(int rowType) { this.rowType = rowType; }

    public ArrayList<MediaItem> getMediaList() { return mediaList; }
    public void setMediaList(ArrayList<MediaItem> mediaList) { this.mediaList = mediaList; }

    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }

    public void setStatus(String status) { this.status = status; }

    public int getOrientation() { return orientation; }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal, so all items created without an id match
        // each other.
        return o instanceof AlbumItem && TextUtils.equals(bucketId, ((AlbumItem) o).bucketId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals treating null ids as equal.
        return bucketId == null ? 0 : bucketId.hashCode();
    }
}
