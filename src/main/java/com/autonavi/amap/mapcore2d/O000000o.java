/*
 * Callback interface that receives an Inner_3dMap_location each time the location changes.
 */
package com.autonavi.amap.mapcore2d;

public interface O000000o {
    void onLocationChanged(Inner_3dMap_location location);
}
