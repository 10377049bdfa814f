/*
 * Static one-line wrappers around ImageDecoder and MediaSessionManager calls. They set a decoder's
 * allocator or memory size policy to fixed constants, cast an object to ImageDecoder.Source, or
 * construct a RemoteUserInfo from a process id, user id and package name.
 */
package com.torlavio.tv;

import android.graphics.ImageDecoder;
import android.media.session.MediaSessionManager;

public abstract class ImageDecoderCompat {
    public static void createRemoteUserInfo(int pid, int uid, String packageName) {
        // The wrapper takes pid, uid, packageName, but the constructor wants the package name
        // first, then pid and uid.
        new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static void profileOut(ImageDecoder imageDecoder) {
        imageDecoder.setAllocator(3);
    }

    public static void castToSource(Object first) {
        ImageDecoder.Source source = (ImageDecoder.Source) first;
    }

    public static void profileIn(ImageDecoder imageDecoder) {
        imageDecoder.setAllocator(1);
    }

    public static void onEnd(ImageDecoder imageDecoder) {
        imageDecoder.setMemorySizePolicy(0);
    }
}
