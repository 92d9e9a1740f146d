// Stand-in for the Baidu location SDK (a device service, not served by any registry).
package com.baidu.location;

/** Options are kept for the caller's sake; the stand-in reads the device's last fix whatever they are. */
public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int span) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
