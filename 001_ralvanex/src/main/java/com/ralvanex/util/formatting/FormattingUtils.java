/*
 * Renders a collection of beans as a boxed ASCII table. Column names come from introspecting the
 * first element's class, and every cell is read by name through PropertyUtils. Column widths are
 * found from all rows, header included, before any text is written.
 */
package com.ralvanex.util.formatting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Text formatting helpers.
 */
public final class FormattingUtils {

    private FormattingUtils() {
    }

    /**
     * An ASCII table with one row per bean and one column per readable property of the first
     * bean's class (except {@code class}).
     *
     * @return the table, "" for a null or empty collection
     */
    public static String collectionToTableString(Collection<?> beans) {
        if (beans == null || beans.isEmpty()) {
            return "";
        }
        List<String> names = new ArrayList<>();
        for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(beans.iterator().next().getClass())) {
            if (pd.getReadMethod() != null && !"class".equals(pd.getName())) {
                names.add(pd.getName());
            }
        }
        List<String[]> rows = new ArrayList<>();
        // The header goes in as the first row, so the column widths take the property names into
        // account.
        rows.add(names.toArray(new String[0]));
        for (Object bean : beans) {
            String[] row = new String[names.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = readProperty(bean, names.get(i));
            }
            rows.add(row);
        }
        int[] widths = new int[names.size()];
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                // Each width is the longest cell in its column. For example, a column named "name"
                // with values "Al" and "Beatrice" gets width 8.
                widths[i] = Math.max(widths[i], row[i].length());
            }
        }
        StringBuilder separator = new StringBuilder("+");
        for (int w : widths) {
            // The +2 covers the single space on each side of a cell, so width 8 gives 10 dashes.
            separator.append(StringUtils.repeat('-', w + 2)).append('+');
        }
        StringBuilder sb = new StringBuilder();
        sb.append(separator).append('\n');
        for (int r = 0; r < rows.size(); r++) {
            String[] row = rows.get(r);
            sb.append('|');
            for (int i = 0; i < row.length; i++) {
                sb.append(' ').append(StringUtils.rightPad(row[i], widths[i])).append(" |");
            }
            sb.append('\n');
            // A separator line follows only the header row.
            if (r == 0) {
                sb.append(separator).append('\n');
            }
        }
        sb.append(separator).append('\n');
        return sb.toString();
    }

    private static String readProperty(Object bean, String name) {
        try {
            // String.valueOf prints a null value as "null". Runs of whitespace, newlines included,
            // collapse to one space, so each row stays on a single line.
            return String.valueOf(PropertyUtils.getProperty(bean, name)).replaceAll("\\s+", " ");
        } catch (Exception e) {
            // a bean of another class in the collection may lack the property
            return "";
        }
    }
}
