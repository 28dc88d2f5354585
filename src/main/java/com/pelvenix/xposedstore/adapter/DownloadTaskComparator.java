/*
 * Orders download tasks newest first by timestamp; PinnedDownloadAdapter sorts its finished group
 * with it.
 */
package com.pelvenix.xposedstore.adapter;

import com.pelvenix.xposedstore.download.DownloadTask;

import java.util.Comparator;

class DownloadTaskComparator implements Comparator {
	
	final PinnedDownloadAdapter adapter;
	
	DownloadTaskComparator(PinnedDownloadAdapter adapter){
		this.adapter =adapter;
	}

	public int compareTasks(DownloadTask arg0, DownloadTask arg1) {

		long start1 = arg0.getTimestamp();
		long start2 = arg1.getTimestamp();

		// The larger timestamp sorts earlier: 200 against 100 returns -1, so the task at 200 comes
		// first, and equal timestamps keep their order under the stable Collections.sort.
		if (start1 == start2)
			return 0;
		else
			return (start1 > start2) ? -1 : 1;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareTasks((DownloadTask) arg0, (DownloadTask) arg1);
	}

}
