// Stand-in for the location SDK (a third-party service, not rebuilt), answering no location: its listener.
package com.baidu.location;

public interface BDLocationListener {

    /** Called with the location found, or null when none is known. */
    void onReceiveLocation(BDLocation location);
}
