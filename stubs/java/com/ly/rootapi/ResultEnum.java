// Stand-in for the root SDK's result codes (not served by any registry): the outcome a root attempt reports.
package com.ly.rootapi;

public enum ResultEnum {
    ROOT_GRANTED,
    ROOT_DENIED
}
