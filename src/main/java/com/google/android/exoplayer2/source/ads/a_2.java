package com.google.android.exoplayer2.source.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.source.chunk.BundledChunkExtractor;
import com.google.android.exoplayer2.source.chunk.ChunkExtractor;
import com.google.android.exoplayer2.source.chunk.MediaParserChunkExtractor;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaChunkExtractor;
import com.google.android.exoplayer2.source.hls.MediaParserHlsMediaChunkExtractor;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.util.DebugViewProvider;
import com.google.android.exoplayer2.util.TimestampAdjuster;
import com.google.android.exoplayer2.video.ColorInfo;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.torlavio.tv.PlayerActivity;
import com.torlavio.tv.SettingsActivity;
import com.torlavio.tv.Verificaciones;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * One shared dispatcher for many single-method callback interfaces; each instance is built with a
 * kind code that picks the target per interface, so the same code may mean different things in
 * different methods.
 */
public final class a_2 implements Bundleable.Creator, ChunkExtractor.Factory, HlsExtractorFactory, CacheKeyFactory, DebugViewProvider, LibraryVersionComponent.VersionExtractor, SuccessContinuation, ObjectConstructor, Response.ErrorListener, Response.Listener {
    // Selects which target each callback forwards to.
    public final int a;

    /**
     * The kind is fixed at construction and never changes, so one instance always routes each
     * callback the same way.
     */
    public a_2(int kind) {
        this.a = kind;
    }

    @Override // com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
    public String buildCacheKey(DataSpec dataSpec) {
        // Every kind builds cache keys the same way; the kind code is ignored here.
        return com.google.android.exoplayer2.upstream.cache.a_2.a(dataSpec);
    }

    @Override // com.google.gson.internal.ObjectConstructor
    public Object construct() {
        // Kinds 17 through 24 each map to one constructor; any other value, including kinds meant
        // for other interfaces, falls through to the last one instead of failing.
        switch (this.a) {
            case 17:
                return ConstructorConstructor.p();
            case 18:
                return ConstructorConstructor.c();
            case 19:
                return ConstructorConstructor.j();
            case 20:
                return ConstructorConstructor.a();
            case 21:
                return ConstructorConstructor.h();
            case 22:
                return ConstructorConstructor.b();
            case 23:
                return ConstructorConstructor.l();
            case 24:
                return ConstructorConstructor.r();
            default:
                return ConstructorConstructor.t();
        }
    }

    @Override // com.google.android.exoplayer2.source.hls.HlsExtractorFactory
    public HlsMediaChunkExtractor createExtractor(Uri uri, Format format, List list, TimestampAdjuster timestampAdjuster, Map map, ExtractorInput extractorInput, PlayerId playerId) throws IOException {
        // The kind is ignored, so every instance creates the same HLS chunk extractor.
        return MediaParserHlsMediaChunkExtractor.a(uri, format, list, timestampAdjuster, map, extractorInput, playerId);
    }

    @Override // com.google.android.exoplayer2.source.chunk.ChunkExtractor.Factory
    public ChunkExtractor createProgressiveMediaExtractor(int trackType, Format format, boolean enableEmsgTrack, List list, TrackOutput trackOutput, PlayerId playerId) {
        // Only kind 1 gets the bundled extractor; every other value, including 0, takes the
        // MediaParser path.
        switch (this.a) {
            case 1:
                return BundledChunkExtractor.a(trackType, format, enableEmsgTrack, list, trackOutput, playerId);
            default:
                return MediaParserChunkExtractor.a(trackType, format, enableEmsgTrack, list, trackOutput, playerId);
        }
    }

    @Override // com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor
    public String extract(Object obj) {
        // The cast to Context is unchecked, so a non-Context argument throws ClassCastException
        // before any branch runs.
        int kind = this.a;
        Context context = (Context) obj;
        // Kinds 10 to 12 pick specific version readers; anything else uses the remaining one.
        switch (kind) {
            case 10:
                return FirebaseCommonRegistrar.c(context);
            case 11:
                return FirebaseCommonRegistrar.b(context);
            case 12:
                return FirebaseCommonRegistrar.d(context);
            default:
                return FirebaseCommonRegistrar.a(context);
        }
    }

    @Override // com.google.android.exoplayer2.Bundleable.Creator
    public Bundleable fromBundle(Bundle bundle) {
        // Kinds 0, 4, 5 and 8 select a type; any unlisted kind decodes the bundle as a VideoSize,
        // so a wrong kind yields a wrong type rather than an error.
        switch (this.a) {
            case 0:
                return AdPlaybackState.AdGroup.a(bundle);
            case 4:
                return Cue.a(bundle);
            case 5:
                return CueGroup.a(bundle);
            case 8:
                return ColorInfo.a(bundle);
            default:
                return VideoSize.a(bundle);
        }
    }

    @Override // com.google.android.exoplayer2.util.DebugViewProvider
    public SurfaceView getDebugPreviewSurfaceView(int width, int height) {
        // The kind is ignored; width and height are passed through unchanged.
        return com.google.android.exoplayer2.util.b_2.a(width, height);
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError volleyError) {
        // Kind 26 only prints the stack trace; all other kinds log the error text at debug level
        // under the tag "Error".
        switch (this.a) {
            case 26:
                // This read only touches the field; the value is never used.
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                volleyError.printStackTrace();
                break;
            default:
                int noFlags = SettingsActivity.NO_FLAGS;
                Log.d("Error", volleyError.toString());
                break;
        }
    }

    @Override // com.android.volley.Response.Listener
    public void onResponse(Object obj) {
        int kind = this.a;
        // The cast expects a String response; any other payload type throws ClassCastException.
        String str = (String) obj;
        // Both branches log the same message under the same tag; only the unused field read
        // differs.
        switch (kind) {
            case 27:
                int noFlags = SettingsActivity.NO_FLAGS;
                Log.d("Usuario eliminado", str);
                break;
            default:
                int defaultCode = Verificaciones.DEFAULT_CODE;
                Log.d("Usuario eliminado", str);
                break;
        }
    }

    @Override // com.google.android.gms.tasks.SuccessContinuation
    public Task then(Object obj) {
        // Kinds 14 and 15 are explicit, and any other kind treats the argument as a fetch
        // response, so the argument's type must match the kind or the cast fails.
        switch (this.a) {
            case 14:
                return FirebaseRemoteConfig.g((ConfigFetchHandler.FetchResponse) obj);
            case 15:
                return FirebaseRemoteConfig.d((ConfigContainer) obj);
            default:
                return FirebaseRemoteConfig.f((ConfigFetchHandler.FetchResponse) obj);
        }
    }
}
