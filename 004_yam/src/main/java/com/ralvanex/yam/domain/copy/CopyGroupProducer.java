package com.ralvanex.yam.domain.copy;

import com.ralvanex.util.jpa.eclipselink.CopyGroupFactory2;
import com.ralvanex.util.jpa.eclipselink.TypedCopyGroup;
import com.ralvanex.yam.model.dms.Document_;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Folder_;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.Node_;
import com.ralvanex.yam.model.dms.Revision_;
import com.ralvanex.yam.model.dms.TemplateDocument_;
import com.ralvanex.yam.model.dms.mirror.Mirror_;
import com.ralvanex.yam.model.media.Media_;
import com.ralvanex.yam.tech.Yam;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses only refine the factory through customize; everything else is fixed here, and the
 * factory is built once per init run.
 */
@ApplicationScoped
public abstract class CopyGroupProducer {

    private static final Logger log = LoggerFactory.getLogger(CopyGroupProducer.class);
    
    @Inject @Yam private EntityManager em;

    private CopyGroupFactory2 factory;

    @PostConstruct
    private void postConstruct() {
        init();
    }
    
    /**
     * For use without injection: replaces the entity manager and rebuilds the factory, discarding
     * any earlier configuration.
     */
    public void initDefaults(EntityManager em) {
        this.em = em;
        init();
    }

    /**
     * customizeInternal must run before customize so that a subclass can override the type-based
     * defaults.
     */
    private void init() {
        log.debug("init: ENTRY");
        factory = new CopyGroupFactory2(em);

        // Unless the concrete namespace tells us otherwise we want the following attributes definitively excluded:
        customizeInternal(factory);

        // Allow concrete namespaces to further refine the behavior
        customize(factory);

        log.debug("init: EXIT");
    }

    /**
     * Obtains a copy group with the entity loading graph as specified by the factory
     *
     * @param entity the type for which the copy group should be returned
     * @return a TypedCopyGroup with the copy factory attributes
     */
    public TypedCopyGroup newDefaultCopyGroup(Class entity) {
        // newNodeNoChildren removes attributes from the group returned here, so callers may change
        // it.
        return factory.newInstance(entity);
    }

    /**
     * Returns a new copy group suitable fetching the complete node with all children
     */
    public TypedCopyGroup newNode() {
        return newDefaultCopyGroup(Node.class);
    }

    /**
     * Returns a new copy group suitable fetching the all revisions for the complete node. Children folders and
     * documents are not fetched recursively.
     */
    public TypedCopyGroup newRevisionNoChildren() {
        TypedCopyGroup nodeNoChildren = newNodeNoChildren();
        // The revisions group is nested inside the no-children node group, so it keeps that
        // group's exclusions.
        return nodeNoChildren.getGroup(Document_.revisions);
    }

    /**
     * Returns a new copy group suitable fetching the complete node. Children folders and documents are not
     * fetched.
     */
    public TypedCopyGroup newNodeNoChildren() {
        TypedCopyGroup noChildren = newDefaultCopyGroup(Node.class);
        // removeAttribute takes a name, hence getName on the metamodel attributes.
        noChildren.removeAttribute(Folder_.documents.getName());
        noChildren.removeAttribute(Folder_.folders.getName());
        return noChildren;
    }

    /**
     * Sets some exclusions that are only based on the types and does not depend on the point in the graph in which
     * attributes are found. Subclasses override {@link #customize} to further refine the copy group if this is not
     * deemed sufficiently granular.
     *
     * @param factory the factory instance to configure
     */
    private void customizeInternal(CopyGroupFactory2 factory) {
        // These are excluded by type, wherever the attribute appears in the graph.
        factory.excludeAttribute(Revision_.data)
                .excludeAttribute(Mirror_.revisionsPendingUpload)
                .excludeAttribute(Media_.content)
                .excludeAttribute(TemplateDocument_.docmosisAnalysis)
                .excludeAttribute(TemplateDocument_.docmosisWorkingCopy);


        // Must come back for folder path (ancestor titles and ids)
        TypedCopyGroup pathOnlyCopyGroup = new TypedCopyGroup(false,Folder.class);
        // The non-default group holds only the four attributes added below.
        pathOnlyCopyGroup.addAttribute(Folder_.id);
        pathOnlyCopyGroup.addAttribute(Folder_.title);
        pathOnlyCopyGroup.addAttribute(Folder_.quota);
        // The group refers to itself, so the parent chain is followed up to the root with the same
        // four attributes at every level.
        pathOnlyCopyGroup.addAttribute(Folder_.parent, pathOnlyCopyGroup);

        // Every node's parent gets the path-only group, not the full default graph.
        factory.getGroup(Node.class).addAttribute(Node_.parent, pathOnlyCopyGroup);
    }

    /**
     * Allows subclasses to override some of the attributes configuration set on {@link #customizeInternal}
     *
     * @param factory the factory instance to configure
     */
    protected void customize(CopyGroupFactory2 factory) {
    }

    public String getFactoryString() {
        return factory.toString();
    }

    public CopyGroupFactory2 getFactory() {
        return factory;
    }

    /**
     * The entity manager is set before init runs, so customize may use it.
     */
    protected EntityManager getEm() {
        return em;
    }
}
