/*
 * Loads storage providers from the application properties at startup and persists any whose id is
 * not yet in the database. Bean construction hands the load to the container-managed self
 * reference so that it runs asynchronously. The load waits ten seconds, reads a comma-separated
 * list of provider ids under yam.dms.storage, creates each id's configured class, copies the id's
 * other properties onto it as bean properties, and persists it. Any failure stops the remaining
 * ids from being loaded.
 */
package com.ralvanex.yam.service.dms.storage.setup;

import com.ralvanex.util.config.internal.ApplicationPropertiesFactory;
import com.ralvanex.util.lang.ResourceUtils;
import com.ralvanex.util.props.StructuredProperties;
import com.ralvanex.util.props.StructuredPropertyEntry;
import com.ralvanex.yam.model.dms.storage.StorageProvider;
import com.ralvanex.yam.tech.Yam;

import java.beans.PropertyDescriptor;
import java.util.List;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.ejb.Asynchronous;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Startup
public class AppPropertiesStorageProviderLoader {
    private static final Logger log = LoggerFactory.getLogger(AppPropertiesStorageProviderLoader.class);

    @Inject
    private ApplicationPropertiesFactory appPropsFactory;

    @Inject
    @Yam
    private EntityManager em;

    //Self reference so load() goes through the container and runs asynchronously
    @EJB
    private AppPropertiesStorageProviderLoader self;

    @PostConstruct
    private void init() {
        // Calling load() on this instead of self would skip the container proxy, so the load would
        // run synchronously inside startup.
        self.load();
    }

    @Asynchronous
    public void load() {
        try {
            log.debug("Sleeping 10s to work around gf race condition on closed emf");
            // 10000 ms is ten seconds; any exception from the sleep, including interruption, is
            // ignored and loading goes on.
            Thread.sleep(10000l);
        } catch (Exception e) {
        }

        log.debug("Loading StorageProviders");
        Properties appProperties = appPropsFactory.getAppProperties();
        StructuredProperties props = new StructuredProperties(appProperties, "yam", "dms", "storage");

        // Without a providers property nothing is loaded. Ids are split on commas without
        // trimming, so 'a, b' yields ' b' as the second id.
        String list = props.getString("providers", null);

        if (list != null) {
            String[] ids = list.split(",");
            int count = 0;
            for (String id : ids) {
                try {
                    String type = props.getString("provider." + id + ".class");
                    log.debug("Processing '{}' type: {}", id, type);
                    Class<StorageProvider> clazz = (Class<StorageProvider>) Class.forName(type);
                    // The class needs a public no-argument constructor and must be a
                    // StorageProvider; a bad name or type throws here and is caught below.
                    StorageProvider sp = clazz.newInstance();

                    List<StructuredPropertyEntry<String>> attributes = props.getStringList("provider." + id);

                    // Download order is the id's position in the list: for 'a,b', a gets 0 and b
                    // gets 1, since count rises only after a provider is handled.
                    sp.setDownloadOrder(count);

                    for (StructuredPropertyEntry<String> entry : attributes) {
                        String propertyName = entry.getKey();
                        if (propertyName.equals("class")) {
                            continue;//skip
                        }
                        Object val = entry.getValue();

                        PropertyDescriptor[] pds = PropertyUtils.getPropertyDescriptors(sp.getClass());
                        for (PropertyDescriptor pd : pds) {
                            log.debug("pd= {}", pd);
                            log.debug("pd-name= {}", pd.getName());
                        }
                        log.debug("propertyName= {}", propertyName);
                        log.debug("entry-key= {}", entry.getKey());
                        String key = entry.getKey();
                        // A key such as 'template.file' names a resource: the suffix is dropped to
                        // give the property 'template', and below the value is replaced by that
                        // resource's text.
                        if (key.endsWith(".file")) {
                            key = key.substring(0, propertyName.lastIndexOf(".file"));
                        }
                        log.debug("key= {}", key);

                        //Rely on bean utils to coerce val into the right type
                        Class propType = PropertyUtils.getPropertyType(sp, key);

                        if (propertyName.endsWith(".file")) {
                            propertyName = propertyName.substring(0, propertyName.lastIndexOf(".file"));
                            log.debug("propName= {}, reading {} ", propertyName, val);
                            //need to get the resource
                            val = IOUtils.toString(ResourceUtils.getResource((String) val));
                        }
                        log.debug("setting {} ({}) = {}", new Object[]{propertyName, propType, val});

                        BeanUtils.setProperty(sp, propertyName, val);
                    }

                    Validate.isTrue(sp.getId() != null, "Id must be specified for storage provider %s ", sp);

                    //Check if it already exists in the DB, if it doesn't add it
                    StorageProvider existing = em.find(StorageProvider.class, sp.getId());
                    // An existing row is left unchanged and the newly built instance is discarded,
                    // so changed properties for a known id are not written.
                    if (existing == null) {
                        log.debug("Persisting: {}", sp);
                        em.persist(sp);
                    } else {
                        log.debug("{} already in db", sp);
                    }

                    count++;

                } catch (Exception e) {
                    log.warn("Exception adding storage providers");
                    // Rethrowing leaves the loop, so ids after the failing one are not processed.
                    throw new RuntimeException(e);
                }
            }
        }
    }

}
