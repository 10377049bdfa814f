/*
 * Lazily creates one object per instance using double-checked locking on the volatile diskCache
 * field. Both getDiskCache and get fill that field, so whichever runs first decides what both
 * return. getDiskCache builds a cache in a named subdirectory of the app cache directory and falls
 * back to a second object when no directory is available. get takes the value from the wrapped
 * factory.
 */
package disk.cache;

import android.content.Context;

import androidx.recyclerview.widget.k_2;

import i1.c_2;

import java.io.File;
import java.util.concurrent.CopyOnWriteArraySet;

import z1.f_2;
import z1.g_2;

public final class LazyDiskCache implements g_2 {
    public volatile Object diskCache;
    public final Object factory;

    public LazyDiskCache(Object factory) {
        this.factory = factory;
    }

    public i1.a_2 getDiskCache() {
        if ((i1.a_2) this.diskCache == null) {
            synchronized (this) {
                if ((i1.a_2) this.diskCache == null) {
                    k_2 cacheFactory = (k_2) this.factory;
                    B1.a_2 dirSource = (B1.a_2) cacheFactory.c;
                    File cacheDir = ((Context) dirSource.b).getCacheDir();
                    File directory;
                    // A missing cache directory, or a path that is not a directory and cannot be
                    // created, leads to the fallback below.
                    if (cacheDir == null) {
                        directory = null;
                    } else {
                        directory = new File(cacheDir, (String) dirSource.c);
                    }

                    this.diskCache = directory != null && (directory.isDirectory() || directory.mkdirs())
                            ? new c_2(directory, cacheFactory.b) : null;
                }

                // This second check keeps the field from staying null after the first call.
                if ((i1.a_2) this.diskCache == null) {
                    this.diskCache = new com.bumptech.glide.manager.a_2(19);
                }
            }
        }

        return (i1.a_2) this.diskCache;
    }

    @Override
    public Object get() {
        if (this.diskCache == null) {
            synchronized (this) {
                if (this.diskCache == null) {
                    Object value = ((g_2) this.factory).get();
                    f_2.c(value, "Argument must not be null");
                    this.diskCache = value;
                }
            }
        }

        return this.diskCache;
    }

    public LazyDiskCache() {
        this.factory = new CopyOnWriteArraySet<>();
    }
}
