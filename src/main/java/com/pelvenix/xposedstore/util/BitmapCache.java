/*
 * Keeps bitmaps keyed by picture URL inside soft references, so the runtime may reclaim them under
 * memory pressure. Both maps are synchronized wrappers.
 */
package com.pelvenix.xposedstore.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片cache
 */
public class BitmapCache {
        
    private Map<Integer,SoftReference<Bitmap>> idCache;
    private Map<String,SoftReference<Bitmap>> urlCache;

    public BitmapCache(){

	idCache  =  Collections.synchronizedMap(new HashMap<Integer,SoftReference<Bitmap>>());
	urlCache = Collections.synchronizedMap(new HashMap<String,SoftReference<Bitmap>>());
    }

    public Bitmap get(String pictureUrl){

	// An unknown URL returns null. A known URL whose bitmap was reclaimed also returns null,
	// because the reference then yields null.
	if(!urlCache.containsKey(pictureUrl))return null;
	SoftReference<Bitmap> b = urlCache.get(pictureUrl);
	return b.get();
    }

    public void clear (){

	if(idCache != null)idCache.clear();
	if(urlCache != null)urlCache.clear();

    }

    public void put(String pictureUrl, Bitmap bitmap){
	urlCache.put(pictureUrl, new SoftReference<Bitmap>(bitmap));
    }
}
