/*
 * Hands ExoPlayer the same DefaultDrmSessionManager for every media item, so all items share one
 * DRM session manager instance.
 */
package com.torlavio.tv

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider

class DrmSessionProvider(
    private val sessionManager: DefaultDrmSessionManager
) : DrmSessionManagerProvider {
    override fun get(mediaItem: MediaItem): DrmSessionManager {
        return sessionManager
    }
}
