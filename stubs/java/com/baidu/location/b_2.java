// Stand-in for the location SDK (a third-party service, not rebuilt), answering no location: its location type.
package com.baidu.location;

/** A located position; the stand-in client never makes one. */
public abstract class b_2 {

    /** The city. */
    public abstract String j();

    /** The district. */
    public abstract String k();
}
