/*
 * Update check result: update flag, download link, message, force flag and version string.
 */
package com.belnenia.entity;

public class VersionInfo {

    public int update = 0;
    public String url = "";
    public String updateMsg = "";
    public boolean isForce = false;
    public String version;
}
