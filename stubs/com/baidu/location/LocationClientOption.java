// Stand-in for the Baidu location request options; the stand-in client ignores them all.
package com.baidu.location;

public class LocationClientOption {
    /**
     * Baidu's LocationMode also has Battery_Saving and Device_Sensors; only Hight_Accuracy exists
     * here.
     */
    public enum LocationMode { Hight_Accuracy }

    public void setLocationMode(LocationMode mode) { }
    public void setCoorType(String coorType) { }
    public void setScanSpan(int scanSpan) { }
    public void setIsNeedAddress(boolean needAddress) { }
    public void setOpenGps(boolean openGps) { }
    public void setLocationNotify(boolean locationNotify) { }
    public void setIgnoreKillProcess(boolean ignoreKillProcess) { }
}
