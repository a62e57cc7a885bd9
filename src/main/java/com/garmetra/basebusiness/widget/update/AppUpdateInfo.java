/*
 * Holds one app update description that fastjson maps through its annotated fields.
 * UpdateDialogFragment reads it to fill its title and text, and compares the running version code
 * with minVersionCode to decide whether the update can be skipped.
 */
package com.garmetra.basebusiness.widget.update;

import com.alibaba.fastjson.annotation.JSONField;

public class AppUpdateInfo {

    /**
     * 应用更新下载地址
     */
    @JSONField
    private String downloadUrl;

    /**
     * 最低需要更新的版本号，不高于这个版本号无法再使用
     */
    @JSONField
    private int minVersionCode;
    /**
     * 是否可以忽略升级
     */
    @JSONField
    private boolean ignorable;

    /**
     * 应用内部版本号
     */
    @JSONField
    private int versionCode;

    /**
     * 应用版本名
     */
    @JSONField
    private String versionName;

    /**
     * 版本更新内容
     */
    @JSONField
    private String content;

    /**
     * A public no-argument constructor lets fastjson create the object and then fill it.
     */
    public AppUpdateInfo() {
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }

    public void setMinVersionCode(int minVersionCode) {
        this.minVersionCode = minVersionCode;
    }

    public boolean isIgnorable() {
        return ignorable;
    }

    public void setIgnorable(boolean ignorable) {
        this.ignorable = ignorable;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}
