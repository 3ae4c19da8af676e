/*
 * Holds one shared Volley request queue and an image loader built on top of it. getInstance
 * creates the object on the first call and returns that same object afterwards. The queue and the
 * loader are each built lazily on first use, and the loader sends its image requests through the
 * same queue.
 */
package com.elvera.aiko

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.Volley

class MySingleton constructor(context: Context) {
    /*
* Basic patron singleton for RequestQueue
*/

    companion object {
        @Volatile
        private var INSTANCE: MySingleton? = null
        /**
         * The first read takes no lock, which keeps later calls cheap. The second read inside the
         * lock stops two threads that both saw null from each building an instance. Any context
         * passed after the first call is ignored.
         */
        fun getInstance(context: Context) =
            INSTANCE ?: synchronized(this) {
                INSTANCE
                    ?: MySingleton(context).also {
                        INSTANCE = it
                    }
            }
    }

    private val requestQueue: RequestQueue by lazy {
        // applicationContext is key, it keeps you from leaking the
        // Activity or BroadcastReceiver if someone passes one in.
        Volley.newRequestQueue(context.applicationContext)
    }

    val imageLoader: ImageLoader by lazy {
        ImageLoader(requestQueue,
            object : ImageLoader.ImageCache {
                // Android's LruCache counts entries by default, so this keeps at most 20 bitmaps
                // keyed by URL and drops the least recently used one first.
                private val cache = LruCache<String, Bitmap>(20)
                override fun getBitmap(url: String): Bitmap? {
                    return cache.get(url)
                }

                override fun putBitmap(url: String, bitmap: Bitmap) {
                    cache.put(url, bitmap)
                }
            })
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        requestQueue.add(req)
    }
}
