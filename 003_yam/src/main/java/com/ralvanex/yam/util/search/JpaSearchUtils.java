package com.ralvanex.yam.util.search;

import com.ralvanex.util.lang.RalvanexNumberUtils;
import com.ralvanex.yam.model.search.FullTextCriteria;
import com.ralvanex.yam.model.search.SearchToken;
import com.ralvanex.yam.service.search.PojoSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.Bindable;
import javax.persistence.metamodel.EmbeddableType;
import javax.persistence.metamodel.EntityType;
import javax.persistence.metamodel.ManagedType;
import javax.persistence.metamodel.PluralAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.Type;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities to assist with performing searches using JPA.
 * 
 * 
 */
public class JpaSearchUtils {

    private static final Logger log = LoggerFactory.getLogger(JpaSearchUtils.class);
    
    /**
     * Builds a list of {@link Predicate} objects from the specified from and the collection
     * of tokens.
     *
     * <p>The following cases will be expanded:
     *
     * <ul>
     *   <li>Any searchable attribute that is declared directly on the <code>from</code> entity</li>
     *   <li>Any searchable attribute declared in a {@link javax.persistence.Embeddable}
     *       declared on the <code>from</code></li>
     *   <li>Any searchable attribute of any {@link javax.persistence.ManyToOne}
     *       or {@link javax.persistence.OneToOne} singular association joined on the
     *       <code>from</code> entity</li>
     *   <li>Any searchable attribute of any element in a {@link javax.persistence.ManyToMany}
     *       or {@link javax.persistence.OneToMany} plural association joined on the
     *       <code>from</code> entity</li>
     * </ul>
     *
     * Searchable attributes will not include any attributes rejected by
     * {@link PojoSearch#isSearchableType(java.lang.Class) }.
     *
     * @param cb builder to create the predicates, must not be null
     * @param from join to create the predicates for, must not be null
     * @param tokens tokens to use for likes or equals, at least one must be provided
     * @param recurseJoins if true then the joins of <code>from</code> will be expanded recursively
     * @return the predicates, one or more per searchable attribute and token
     */
    public static List<Predicate> buildFullTextPredicates(CriteriaBuilder cb, From from, List<SearchToken> tokens, boolean recurseJoins) {
        // An empty token list is rejected with IllegalArgumentException, so callers passing primal
        // tokens must supply at least one.
        Validate.notNull(cb, "cb is required");
        Validate.notNull(from, "from is required");
        Validate.notNull(tokens, "tokens is required");
        Validate.isTrue(tokens.size() > 0, "tokens must contain at least one token ");

        List<Predicate> ret = new ArrayList<Predicate>();
        // The model decides where attributes come from: an entity root, the element type of a
        // collection join, or the target of a singular join. Any other model adds no predicates
        // and only logs a warning.
        Bindable model = from.getModel();
        ManagedType managedType = null;

        if (model instanceof EntityType) {
            managedType = (EntityType) model;
        } else if (model instanceof PluralAttribute) {
            PluralAttribute pluralAttribute = (PluralAttribute) model;
            if (pluralAttribute.getElementType() instanceof ManagedType) {
                managedType = (ManagedType) pluralAttribute.getElementType();
            } else {
                log.warn("Could not determine ManagedType for PluralAttribute from model: " + from.getModel());
            }
        } else if (model instanceof SingularAttribute) {
            SingularAttribute singularAttribute = (SingularAttribute) model;
            managedType = (ManagedType) singularAttribute.getType();
        } else {
            log.warn("Could not determine ManagedType from model: " + from.getModel());
        }

        if (managedType != null) {
            //add predicate for each attribute to
            for (Attribute att : (Set<Attribute>) managedType.getAttributes()) {
                addPredicates(cb, from, att, tokens, ret);
            }

            //predicate each joinable attribute
            if (recurseJoins) {
                 // Only joins the caller already created on from are followed. Associations that
                 // were never joined are not searched.
                 for (Object joinObject : from.getJoins()) {
                    Join join = (Join) joinObject;
                    // Embedded attributes are already expanded in addPredicates through path.get,
                    // so recursing into their join would add the same predicates twice.
                    if (join.getAttribute().getPersistentAttributeType() == Attribute.PersistentAttributeType.EMBEDDED) {
                        //ignore embedded as it was predicated in the for loop above
                        continue;
                    }
                    // This passes true, so once recurseJoins is set the whole join graph below
                    // from is walked.
                    ret.addAll(buildFullTextPredicates(cb, join, tokens, true));
                }
            }                         
        }

        return ret;
    }

    /**
     * Adds the predicates of a single searchable singular attribute for every token to the buffer.
     *
     * @param cb builder to create the predicates
     * @param path path the attribute belongs to
     * @param att attribute to create the predicates for
     * @param tokens tokens to use for likes or equals
     * @param buffer list the predicates are added to
     */
    private static void addPredicates(CriteriaBuilder cb, Path path, Attribute att, List<SearchToken> tokens, List<Predicate> buffer) {
        if (att instanceof SingularAttribute) {
            SingularAttribute sa = (SingularAttribute) att;
            // Version attributes hold optimistic-lock counters, not content worth matching.
            if (sa.isVersion()) {
                //ignore version attributes
                return;
            }

            Type.PersistenceType persistenceType = sa.getType().getPersistenceType();
            // Only basic values and embeddables are matched here. Associations are reached solely
            // through joins.
            if (PojoSearch.isSearchableType(sa.getJavaType())
                    && (persistenceType == Type.PersistenceType.BASIC || persistenceType == Type.PersistenceType.EMBEDDABLE)) {

                for (SearchToken token : tokens) {
                    //While i'm not sure the type is embeddable can be determined by cast,
                    //it seems safe because the persistence type was EMBEDDABLE
                    if (sa.getType() instanceof EmbeddableType) {
                        EmbeddableType et = (EmbeddableType) sa.getType();
                        for (Attribute embeddedAtt : (Set<Attribute>) et.getAttributes()) {
                            addPredicates(cb, path.get(sa), embeddedAtt, tokens, buffer);
                        }
                    } else {
                        String tokenValue = token.getToken();
                        // Numeric attributes get an equality test only when the token fits their
                        // type. Token "12" is compared against an Integer column, while "abc" adds
                        // nothing for that column.
                        if (Number.class.isAssignableFrom(att.getJavaType())) {
                            if (RalvanexNumberUtils.isAssignableToNumber(att.getJavaType(), tokenValue)) {
                                //only do comparisons with numeric tokens
                                buffer.add(cb.equal(path.get(sa), tokenValue));
                            }
                        } else {
                            // The column value is lower-cased and the token is wrapped in %
                            // wildcards, so "ab" becomes "%ab%" and matches anywhere in the value.
                            buffer.add(cb.like(cb.lower(path.get(sa)), "%" + tokenValue + "%"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a {@link Predicate} for the full text search using the AND or OR tokens in the
     * criteria.
     *
     * @param cb
     * @param from
     * @param criteria
     * @return non-null or throws exception
     */
    public static Predicate makeFullTextPredicate(CriteriaBuilder cb, From from, FullTextCriteria criteria) {
        Validate.notNull(cb, "cb is required");
        Validate.notNull(from, "from is required");
        Validate.notNull(criteria, "criteria is required");

        // With matchAll and two or more primal tokens, every token must hit at least one
        // attribute. Tokens "a" and "b" give (any attribute matches a) AND (any attribute matches
        // b).
        if (criteria.isMatchAllTokens() && criteria.getSearchTokens().getPrimalTokens().size() > 1) {
            //multiple tokens using AND
            List<Predicate> andsPredicate = new ArrayList<Predicate>();
            for (SearchToken token : criteria.getSearchTokens().getPrimalTokens()) {
                //for each token or's
                List<Predicate> predicates = buildFullTextPredicates(cb, from, Collections.singletonList(token), criteria.isExpandSearch());
                // A token that yields no predicates gives an OR of nothing, which JPA defines as
                // false, so the whole AND matches no rows.
                Predicate orsPredicate = cb.or(predicates.toArray(new Predicate[predicates.size()]));
                andsPredicate.add(orsPredicate);
            }

            //and all the tokens
            return cb.and(andsPredicate.toArray(new Predicate[andsPredicate.size()]));
        } else {
            //no match all tokens or only one primal token and so use or for single primal token as well
            List<Predicate> orsPredicate = buildFullTextPredicates(cb, from, criteria.getSearchTokens().getPrimalTokens(), criteria.isExpandSearch());
            return cb.or(orsPredicate.toArray(new Predicate[orsPredicate.size()]));
        }

    }

    private JpaSearchUtils() {
    }

}
