package com.pelvenix.xposedstore.download;

import org.xutils.DbManager;
import org.xutils.x;

import java.lang.reflect.Field;

/** DownloadManager is a singleton over the "download" database; both outlive a test. */
public final class Downloads {
    public static final DbManager.DaoConfig DB = new DbManager.DaoConfig().setDbName("download").setDbVersion(1);

    private Downloads() {
    }

    /** Drops the manager: the next getInstance() reads the tasks back from the database, as after a restart. */
    public static void dropManager() throws Exception {
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Closes the database and drops the manager, so that a test's tasks reach no other test. */
    public static void reset() throws Exception {
        x.getDb(DB).close();
        dropManager();
    }
}
