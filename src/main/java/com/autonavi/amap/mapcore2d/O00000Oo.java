/*
 * Location source contract: set an option and a listener, start and stop updates, then destroy.
 */
package com.autonavi.amap.mapcore2d;

public interface O00000Oo {
    void destroy();

    void setLocationListener(O000000o locationListener);

    void setLocationOption(Inner_3dMap_locationOption option);

    void startLocation();

    void stopLocation();
}
