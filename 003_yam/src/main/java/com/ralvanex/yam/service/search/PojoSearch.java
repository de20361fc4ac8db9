package com.ralvanex.yam.service.search;

import com.ralvanex.util.formatting.Displayable;
import com.ralvanex.yam.model.search.ExpandSearch;
import com.ralvanex.yam.model.search.FullTextCriteria;
import com.ralvanex.yam.model.search.SearchToken;
import com.ralvanex.yam.model.search.Searchable;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.Embeddable;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Full-text search over objects in memory, matching the way
 * {@link com.ralvanex.yam.util.search.JpaSearchUtils} matches in the database: a text value
 * matches a token it contains, ignoring case, and a number matches a token equal to it.
 */
public final class PojoSearch {

    private static final Logger log = LoggerFactory.getLogger(PojoSearch.class);

    /**
     * Whether values of the type take part in a full-text search: text, numbers, {@link Searchable}
     * types and embeddables (the last two through their own properties). Primitive types are not
     * searchable, only their wrappers, so that a numeric attribute is always compared as a
     * number. Dates, booleans, enums, arrays and entities are not searchable.
     */
    public static boolean isSearchableType(Class<?> type) {
        if (type == null || type.isPrimitive()) {
            return false;
        }
        return CharSequence.class.isAssignableFrom(type)
                || Number.class.isAssignableFrom(type)
                || Searchable.class.isAssignableFrom(type)
                || type.isAnnotationPresent(Embeddable.class);
    }

    /**
     * Removes in place every item of the list that does not match the criteria, then sorts the
     * rest if a comparator is given. With matchAllTokens every token must match one of an item's
     * values, otherwise one token is enough. A criteria without tokens removes nothing; null items
     * never match.
     * <p>
     * An item's values are the item itself if it is text or a number, otherwise its bean
     * properties of a searchable type. Searchable and embeddable values are searched through their
     * own properties. With expandSearch, other objects the item refers to are searched one level
     * deep through their properties, unless their class is annotated {@code @ExpandSearch(false)}.
     *
     * @param list items to filter, must not be null
     * @param criteria the query, must not be null
     * @param properties names of the item properties to search; null searches all of them
     * @param matchDisplayValue if true then the text the item is shown with is searched too:
     * {@link Displayable#getDisplayValue()} for a Displayable, toString() otherwise
     * @param comparator order of the remaining items; null keeps the list order
     */
    public static <T> void processList(List<T> list, FullTextCriteria criteria, Collection<String> properties,
            boolean matchDisplayValue, Comparator<? super T> comparator) {
        Validate.notNull(list, "list is required");
        Validate.notNull(criteria, "criteria is required");

        List<SearchToken> tokens = criteria.getSearchTokens().getPrimalTokens();
        if (!tokens.isEmpty()) {
            list.removeIf(item -> !matches(item, tokens, criteria, properties, matchDisplayValue));
        }
        if (comparator != null) {
            list.sort(comparator);
        }
    }

    private static boolean matches(Object item, List<SearchToken> tokens, FullTextCriteria criteria,
            Collection<String> properties, boolean matchDisplayValue) {
        if (item == null) {
            return false;
        }
        List<Object> values = new ArrayList<>();
        if (matchDisplayValue) {
            values.add(item instanceof Displayable ? ((Displayable) item).getDisplayValue() : item.toString());
        }
        if (item instanceof CharSequence || item instanceof Number) {
            values.add(item);
        } else {
            collectValues(item, properties, criteria.isExpandSearch(), values);
        }

        for (SearchToken token : tokens) {
            boolean found = false;
            for (Object value : values) {
                if (matches(value, token)) {
                    found = true;
                    break;
                }
            }
            if (criteria.isMatchAllTokens() && !found) {
                return false;
            }
            if (!criteria.isMatchAllTokens() && found) {
                return true;
            }
        }
        return criteria.isMatchAllTokens();
    }

    /**
     * Text contains the token, ignoring case ("Smith" matches "mit"). A number equals the token
     * read as a number ("12.0" matches 12); a token that is no number matches no number.
     */
    private static boolean matches(Object value, SearchToken token) {
        if (value == null) {
            return false;
        }
        if (value instanceof Number) {
            try {
                return new BigDecimal(token.getToken()).compareTo(new BigDecimal(value.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return value.toString().toLowerCase(Locale.ROOT).contains(token.getToken());
    }

    /**
     * Adds the searchable values among the bean's readable properties (all, or only the named
     * ones) to the buffer.
     */
    private static void collectValues(Object bean, Collection<String> properties, boolean expand, List<Object> buffer) {
        PropertyDescriptor[] descriptors;
        try {
            descriptors = Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors();
        } catch (IntrospectionException e) {
            log.warn("Could not read the properties of {}", bean.getClass(), e);
            return;
        }
        for (PropertyDescriptor pd : descriptors) {
            if (pd.getReadMethod() == null || (properties != null && !properties.contains(pd.getName()))) {
                continue;
            }
            Object value;
            try {
                value = pd.getReadMethod().invoke(bean);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // A detached entity can refuse to load a lazy attribute; that property is left out.
                log.debug("Could not read property {} of {}", pd.getName(), bean.getClass(), e);
                continue;
            }
            if (value != null) {
                addValue(value, expand, buffer);
            }
        }
    }

    private static void addValue(Object value, boolean expand, List<Object> buffer) {
        Class<?> type = value.getClass();
        if (value instanceof CharSequence || value instanceof Number) {
            buffer.add(value);
        } else if (isSearchableType(type)) {
            collectValues(value, null, false, buffer);
        } else if (expand && isExpandable(type)) {
            collectValues(value, null, false, buffer);
        }
    }

    /**
     * Objects of the application's own classes can be expanded; JDK types, arrays, enums,
     * collections and maps cannot, nor classes annotated {@code @ExpandSearch(false)}.
     */
    private static boolean isExpandable(Class<?> type) {
        if (type.isArray() || Enum.class.isAssignableFrom(type) || Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)
                || type.getName().startsWith("java.") || type.getName().startsWith("javax.")) {
            return false;
        }
        ExpandSearch expandSearch = type.getAnnotation(ExpandSearch.class);
        return expandSearch == null || expandSearch.value();
    }

    private PojoSearch() {
    }
}
