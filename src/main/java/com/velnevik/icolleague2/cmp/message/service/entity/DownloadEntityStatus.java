package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * Stored download codes: -1 default, 0 failed, 1 succeeded, 2 downloading.
 */
public enum DownloadEntityStatus {
    DEFAULT(-1),
    DOWNLOAD_FAIL(0),
    DOWNLOAD_SUCCESS(1),
    DOWNLOADING(2);

    private int value;

    DownloadEntityStatus(int value) {
        this.value = value;
    }

    public int getVlaue() {
        return value;
    }
}
