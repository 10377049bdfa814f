/*
 * Serves two roles through one set of loosely typed fields, and the constructor decides which.
 * Built from a Context and a ProviderRegistry, it scans installed media route provider services
 * and keeps one ServiceProvider per service in routes. It binds new or still-present providers and
 * unregisters and unbinds ones that have gone, but updateRouteProviders does this only once
 * started is true. Built from an AssetManager, an Executor and a DiscoveryListener, it holds a
 * file, a string and an SDK-dependent byte array, opens assets as streams and posts numbered
 * events to the listener through the executor.
 */
package app.runtime;

import binding.ActionTarget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;

import common.IndexedTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import mediaroute.ProviderRecord;
import mediaroute.ProviderRegistry;
import mediaroute.Router;
import mediaroute.ServiceProvider;

public final class RouteDiscovery {
    /**
     * Holds either a Context or an Executor, depending on the constructor. postCallback needs the
     * Executor form and updateRouteProviders needs the Context form.
     */
    public final Object context;
    /**
     * Holds the ServiceProvider list in the Context form and a File in the asset form.
     */
    public final Serializable routes;
    public final Object callbacks;
    public final Object discoveryCallback;
    /**
     * updateRouteProviders uses this as a PackageManager, and only the Context constructor sets
     * it.
     */
    public Object packageManager;
    public Object refreshTask;
    public boolean started;
    /**
     * Holds a Handler in the Context form, or the byte array picked by SDK level in the asset
     * form.
     */
    public final Object signature;

    public RouteDiscovery(Context context, ProviderRegistry callbacks) {
        this.routes = new ArrayList<ServiceProvider>();
        this.discoveryCallback = new androidx.mediarouter.app.e_2(this, 3);
        this.refreshTask = new IndexedTask(this, 24);
        this.context = context;
        this.callbacks = callbacks;
        this.signature = new Handler();
        this.packageManager = context.getPackageManager();
    }

    public FileInputStream openAssetStream(AssetManager assetManager, String name)
            throws IOException {
        try {
            return assetManager.openFd(name).createInputStream();
        } catch (FileNotFoundException e) {
            // Only a not-found error whose message mentions compression notifies the listener.
            // Every not-found case returns null, while other IOExceptions propagate.
            if (e.getMessage() != null && e.getMessage().contains("compressed")) {
                ((DiscoveryListener) this.callbacks).onCompressedAsset();
            }
            return null;
        }
    }

    public void postCallback(int i, Serializable serializable) {
        // Kind 0 makes DispatchRunnable call callbacks.onEvent with i and serializable when the
        // executor runs it.
        DispatchRunnable runnable = new DispatchRunnable(this, i, serializable, 0);
        ((Executor) this.context).execute(runnable);
    }

    public void updateRouteProviders() {
        if (!this.started) return;
        List<ServiceInfo> excludedServices = new ArrayList<>();
        // On API 30 and later, services that also declare the MediaRoute2 provider action are
        // collected here so they can be skipped below.
        if (Build.VERSION.SDK_INT >= 30) {
            Intent queryIntent = new Intent("android.media.MediaRoute2ProviderService");
            PackageManager pm = (PackageManager) this.packageManager;
            List<ResolveInfo> resolveInfos = pm.queryIntentServices(queryIntent, 0);
            excludedServices = new ArrayList<>();
            for (ResolveInfo resolveInfo : resolveInfos) {
                excludedServices.add(resolveInfo.serviceInfo);
            }
        }
        PackageManager pm2 = (PackageManager) this.packageManager;
        Intent providerIntent = new Intent("android.media.MediaRouteProviderService");
        List<ResolveInfo> services = pm2.queryIntentServices(providerIntent, 0);
        // Providers before this index are the ones confirmed present in this scan. Each new or
        // found provider is placed at this index, and the index then advances.
        int providerIndex = 0;
        ArrayList providers = (ArrayList) this.routes;
        ProviderRegistry listener = (ProviderRegistry) this.callbacks;
        for (ResolveInfo resolveInfo : services) {
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            if (serviceInfo == null) continue;

            // Services that are also found as MediaRoute2ProviderService are skipped when the flag is set
            boolean shouldSkip = false;
            // Skipping applies only when the router's global state exists and has route2Enabled
            // set.
            if (Router.globalState != null && Router.getGlobalState().route2Enabled && !excludedServices.isEmpty()) {
                for (ServiceInfo excluded : excludedServices) {
                    if (serviceInfo.packageName.equals(excluded.packageName)
                            && serviceInfo.name.equals(excluded.name)) {
                        shouldSkip = true;
                        break;
                    }
                }
                if (shouldSkip) continue;
            }

            String pkgName = serviceInfo.packageName;
            String serviceName = serviceInfo.name;
            // A linear search by package and class name, where -1 means the service has no
            // provider yet.
            int existingIndex = -1;
            for (int i = 0; i < providers.size(); i++) {
                ComponentName component = ((ServiceProvider) providers.get(i)).componentName;
                if (component.getPackageName().equals(pkgName)
                        && component.getClassName().equals(serviceName)) {
                    existingIndex = i;
                    break;
                }
            }

            // Providers still present are moved to the front of the list
            if (existingIndex < 0) {
                ComponentName component = new ComponentName(serviceInfo.packageName, serviceInfo.name);
                // A new provider gets an ActionTarget callback and is started before it is
                // inserted at providerIndex and registered with the listener.
                ServiceProvider provider = new ServiceProvider((Context) this.context, component);
                ActionTarget action = new ActionTarget(this, provider);
                provider.callback = action;
                if (!provider.running) {
                    provider.running = true;
                    provider.updateBinding();
                }
                providers.add(providerIndex, provider);
                listener.addProvider(provider, false);
                providerIndex++;
            } else if (existingIndex >= providerIndex) {
                ServiceProvider provider = (ServiceProvider) providers.get(existingIndex);
                if (!provider.running) {
                    provider.running = true;
                    provider.updateBinding();
                }
                if (provider.activeConnection == null) {
                    // A running provider with no active connection but with a discovery request or
                    // controllers is unbound and bound again.
                    boolean hasDynamicRoutes = provider.running
                            && (provider.discoveryRequest != null || !provider.controllers.isEmpty());
                    if (hasDynamicRoutes) {
                        provider.unbind();
                        provider.bind();
                    }
                }
                // Example: with providerIndex 1 and the match at 3, the provider moves to 1, the
                // entry at 1 moves to 3, and providerIndex becomes 2.
                Collections.swap(providers, existingIndex, providerIndex);
                providerIndex++;
            }
        }

        // Providers past the found ones are no longer present and get removed
        if (providerIndex < providers.size()) {
            // Walks from the end down to providerIndex, so removals do not shift the entries still
            // to be visited.
            for (int i = providers.size() - 1; i >= providerIndex; i--) {
                ServiceProvider provider = (ServiceProvider) providers.get(i);
                ProviderRecord existingDescriptor = listener.findRecord(provider);
                if (existingDescriptor != null) {
                    // A provider that has a registry record first has its descriptor cleared. Its
                    // record is then updated to null, message 514 is posted and the record is
                    // dropped.
                    Router.checkThread();
                    provider.owner = null;
                    provider.setDescriptor(null);
                    listener.updateRecord(existingDescriptor, null);
                    listener.handler.post(514, existingDescriptor);
                    listener.records.remove(existingDescriptor);
                }
                providers.remove(provider);
                provider.callback = null;
                if (provider.running) {
                    provider.running = false;
                    provider.updateBinding();
                }
            }
        }
    }

    public RouteDiscovery(AssetManager assetManager, Executor executor, DiscoveryListener callbacks,
            String discoveryCallback, File routes) {
        this.started = false;
        this.context = executor;
        this.callbacks = callbacks;
        this.discoveryCallback = discoveryCallback;
        this.routes = routes;
        // Byte sequence chosen by SDK level; none below 24
        byte[] signature = null;
        // Example: SDK 29 and 30 share the 28 array, SDK 31 and above take the 31 array, and below
        // 24 the signature stays null.
        if (Build.VERSION.SDK_INT >= 24) {
            if (Build.VERSION.SDK_INT >= 31) {
                signature = AppHelper.VERSION_31;
            } else {
                switch (Build.VERSION.SDK_INT) {
                    case 26: {
                        signature = AppHelper.VERSION_26;
                        break;
                    }
                    case 27: {
                        signature = AppHelper.VERSION_27;
                        break;
                    }
                    case 28:
                    case 29:
                    case 30: {
                        signature = AppHelper.VERSION_28;
                        break;
                    }
                    case 24:
                    case 25: {
                        signature = AppHelper.VERSION_24;
                        break;
                    }
                }
            }
        }
        this.signature = signature;
    }

}
