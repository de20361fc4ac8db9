/*
 * Turns each TemplateDefinition's file into a Template entity and persists it. Resources are
 * resolved on the calling thread, where a missing file is skipped for yamTemplates members and
 * halts the migration otherwise. Building and checkState run on a three-thread pool. Persisting
 * then happens back on the calling thread, because a JPA EntityManager is not thread-safe.
 */
package com.ralvanex.yam.db.helper;

import com.ralvanex.util.lang.ResourceUtils;
import com.ralvanex.yam.model.template.Template;
import com.ralvanex.yam.model.template.definitions.TemplateDefinition;
import com.docmosis.SystemManager;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.persistence.EntityManager;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YamTemplateMigrator extends AbstractTemplateMigrator {

    private static final Logger log = LoggerFactory.getLogger(YamTemplateMigrator.class);

    static {
        // Unlike the DMS migrator, this calls initialise on class load without first checking
        // isInitialized.
        SystemManager.initialise();
    }

    @Override
    public void migrate(@NonNull EntityManager em, @NonNull List<TemplateDefinition> appTemplateDefinitions, Class resourceLoader) throws Exception {
        List<Callable<Template>> tasks = new ArrayList<>();//this is our list of callables
        for (final TemplateDefinition td : appTemplateDefinitions) {
            String location = "/templates/" + td.getFileName();
            URL u;
            if (resourceLoader != null) {
                u = resourceLoader.getResource(location);
            } else {
                u = ResourceUtils.getResource(location);
            }
            if (u == null) {                
                if (yamTemplates.contains(td)) {
                    log.warn("Could not find yam template: " + location + ". Migration will continue ");
                    continue;
                } else {
                    log.error("Could not find app template: " + location + ". Migration halted");
                    throw new RuntimeException("Could not find app template: " + location + " using ResourceUtils. Migration halted");
                }
            }
            // The lambda captures u and td, so each task reads its own file. A failure in
            // checkState surfaces only later, through future.get.
            tasks.add(() -> {
                File f = new File(u.toURI());
                Template t = new Template();
                t.setType(td.getType());
                t.setId(td.getId());
                t.setName(td.getName());
                t.setContent(f);
                log.info("calling template.checkState(): {} ", t.getName());
                t.checkState();
                log.info("Inserting template: {} ", t.getName());                
                return t;
            });
        }
        log.debug("Migrating {} templates in parallel", tasks.size());
        ExecutorService pool = Executors.newFixedThreadPool(3);
        List<Future<Template>> list;
        try {
            // invokeAll blocks until every task has finished or failed. The futures come back in
            // the same order as tasks.
            list = pool.invokeAll(tasks);
        } finally {
            // Shutting down in finally releases the pool threads even if invokeAll is interrupted.
            pool.shutdown();
        }
        for (Future<Template> future : list) {
            // get rethrows a task failure as ExecutionException, which stops the loop before later
            // templates are persisted.
            em.persist(future.get());
        }
    }
}
