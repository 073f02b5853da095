package com.garralin.cloudquery_leader.app;

/**
 * An app named by the server's list of virtual-location apps: its package and, once found on the
 * device, its label.
 */
public class AppInfo {
    private String packagename;
    private String apkname;

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getApkname() {
        return apkname;
    }

    public void setApkname(String apkname) {
        this.apkname = apkname;
    }
}
