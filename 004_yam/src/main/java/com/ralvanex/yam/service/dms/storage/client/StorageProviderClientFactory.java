/*
 * Hands out one initialised storage client per storage provider and caches it. It picks the client
 * whose declared provider class matches the provider, and initialises it with that provider. It
 * discards the cached client once the provider's last-modified value changes. Calls are
 * synchronized, so lookup, eviction and creation happen as one step.
 */
package com.ralvanex.yam.service.dms.storage.client;

import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.yam.model.dms.storage.StorageProvider;

import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class StorageProviderClientFactory {

    private static final Logger log = LoggerFactory.getLogger(StorageProviderClientFactory.class);

    @Inject
    @Default
    private Instance<StorageProviderClient<? extends StorageProvider>> adapterFactory;

    /**
     * Keyed by the provider object, so lookup depends on the provider type's equals and hashCode;
     * entries are added only after init succeeds.
     */
    private final Map<StorageProvider, StorageProviderClient> services = new HashMap();

    /**
     * Example: a client cached when the provider's last-modified value was T1 is dropped when the
     * provider passed in carries T2, and a new one is built.
     */
    public synchronized <T extends StorageProvider> StorageProviderClient<T> getAdapter(@NonNull StorageProvider provider) throws Exception {
        StorageProviderClient existing = services.get(provider);
        if (existing != null) {
            // Cached client is stale once the provider has been modified
            if (!existing.getProvider().getLastModified().equals(provider.getLastModified())) {
                // Removed by the incoming provider, which matched the cached key when get found
                // the entry.
                services.remove(provider);
                existing = null;
            }
        }
        if (existing != null) {
            return existing;
        }
        return makeService(provider);
    }

    private StorageProviderClient makeService(StorageProvider sp) throws Exception {
        for (StorageProviderClient storageProviderService : adapterFactory) {
            // Exact class match: a subclass of a client's provider class does not match that
            // client.
            if (storageProviderService.getProviderClass().equals(sp.getClass())) {
                // The iterated bean only serves to find the type; the instance that gets
                // initialised and cached comes from Cdi.get by that class.
                StorageProviderClient instance = Cdi.get(storageProviderService.getClass());
                log.debug("Calling {}.init({})", instance, sp);
                // If init throws, nothing is cached and the exception reaches the caller, so the
                // next call tries again.
                instance.init(sp);
                log.debug("Completed {}.init({})", instance, sp);
                services.put(sp, instance);
                return instance;
            }
        }
        // Reached when no injected client declares the provider's exact class.
        throw new IllegalArgumentException("No service class found for " + sp);
    }
}
