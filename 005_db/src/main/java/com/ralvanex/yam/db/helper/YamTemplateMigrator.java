/*
 * Builds Template entities from template files in parallel and persists them through the given
 * EntityManager. Resources are resolved on the calling thread, where missing built-in files are
 * skipped and missing application files abort before any task runs. File loading and checkState
 * run in a pool of three threads, while every persist happens back on the calling thread.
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
        SystemManager.initialise();
    }

    @Override
    public void migrate(@NonNull EntityManager em, @NonNull List<TemplateDefinition> appTemplateDefinitions, Class resourceLoader) throws Exception {
        if (em == null) {
            throw new NullPointerException("em");
        }
        if (appTemplateDefinitions == null) {
            throw new NullPointerException("appTemplateDefinitions");
        }

        // Tasks only build and check a Template and never touch the EntityManager, which is not
        // meant to be shared across threads.
        List<Callable<Template>> tasks = new ArrayList<>();
        for (TemplateDefinition td : appTemplateDefinitions) {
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

            // u and td are effectively final within each iteration, so each lambda captures its
            // own resource and definition.
            tasks.add(() -> {
                File f = new File(u.toURI());

                //create the template
                Template t = new Template();

                t.setType(td.getType());
                t.setId(td.getId());
                t.setName(td.getName());
                t.setContent(f);
                log.info("calling template.checkState(): {} ", t.getName());
                // An exception here is rethrown by future.get below, wrapped in
                // ExecutionException. That stops the persisting loop at that template.
                t.checkState();
                log.info("Inserting template: {} ", t.getName());
                return t;
            });
        }
        log.debug("Migrating {} templates in parallel", tasks.size());
        ExecutorService pool = Executors.newFixedThreadPool(3);
        try {
            // invokeAll blocks until every task finishes and returns the futures in task order, so
            // templates are persisted in definition order.
            List<Future<Template>> list = pool.invokeAll(tasks);

            for (Future<Template> future : list) {
                em.persist(future.get());
            }
        } finally {
            // The pool's threads would otherwise keep the JVM alive after the migration.
            pool.shutdown();
        }

    }

}
