/*
 * Entity row pairing a MAC prefix with a vendor name, read and written by
 * WifiDeviceMacInfoDaoHelper. The id is a boxed Long and stays null after the two-argument
 * constructor, which is the one insertData uses. The three-argument constructor sets every column
 * at once.
 */
package com.cylerix.android.keepwifi.data.model;

public class WifiDeviceMacInfo {

    public Long id;
    public String macHead;
    public String deviceCompanyName;

    public WifiDeviceMacInfo(String macHead, String deviceCompanyName) {
        this.macHead = macHead;
        this.deviceCompanyName = deviceCompanyName;
    }

    public String getDeviceCompanyName() {
        return deviceCompanyName;
    }

    public Long getId() {
        return id;
    }

    public String getMacHead() {
        return macHead;
    }

    public void setDeviceCompanyName(String deviceCompanyName) {
        this.deviceCompanyName = deviceCompanyName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMacHead(String macHead) {
        this.macHead = macHead;
    }

    public WifiDeviceMacInfo(Long id, String macHead, String deviceCompanyName) {
        this.id = id;
        this.macHead = macHead;
        this.deviceCompanyName = deviceCompanyName;
    }

    public WifiDeviceMacInfo() {
    }
}
