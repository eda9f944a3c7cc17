/*
 * Holds the version check's status and a nested DataBean with versionCode and versionName.
 * HomeFgTest answers versionCode 1 so that no update gets in the way of the home screen.
 */
package com.telnebex.tourist_culture2.infos;

/**
 * The version check's answer (App/index/getcode): status 200 with the newest APK's version.
 */
public class UploadInfo {
    private int status;
    /**
     * Stays null if never set, so a caller must check it before reading the version.
     */
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static, so it can be created on its own, without an enclosing UploadInfo.
     */
    public static class DataBean {
        private int versionCode;
        private String versionName;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }
    }
}
