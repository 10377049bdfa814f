/*
 * Receives RouteDiscovery's compressed-asset notice and the numbered events that DispatchRunnable
 * delivers.
 */
package app.runtime;

import java.io.Serializable;

public interface DiscoveryListener {
    void onCompressedAsset();

    void onEvent(int eventType, Serializable payload);
}
