/*
 * Request parameters for the "topic" command, with a page number that starts at zero.
 */
package com.pelvenix.xposedstore.http;

public class TopicParams extends CommonParams {
    private int page;

    public TopicParams() {
        super("topic");
        this.page = 0;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
