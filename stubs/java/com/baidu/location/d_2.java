// Stand-in for the location SDK (a third-party service, not rebuilt), answering no location: its listener.
package com.baidu.location;

public interface d_2 {

    /** Called with the location found, or null when none is known. */
    void onReceiveLocation(b_2 location);
}
