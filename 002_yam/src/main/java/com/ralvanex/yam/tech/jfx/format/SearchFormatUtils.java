/*
 * Builds JavaFX nodes for search results, such as titles and field-value attributes, whose text is
 * broken into word labels; segments that HighlightUtils reports as matching the search tokens get
 * the match style class. Each public method goes through formatEntry, which calls formatParagraph
 * to turn the text into a VBox of FlowPane rows, one per newline-separated line. formatEntry then
 * appends an optional deleted marker and click handling, and the callers prepend an icon or
 * field-name label at index 0.
 */
package com.ralvanex.yam.tech.jfx.format;

import com.ralvanex.util.lang.RalvanexStringUtils;
import com.ralvanex.util.search.RalvanexSearchUtils;
import com.ralvanex.util.text.highlight.HighlightUtils;
import com.ralvanex.util.text.highlight.TextMatchToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

public class SearchFormatUtils {

    public static final String TOKEN_MATCH_CSS_CLASS = "searchResultTokenMatch";
    public static final String FIELD_NAME_LABEL_CSS_CLASS = "searchResultFieldName";
    public static final String SR_TITTLE_STYLE_CLASS = "searchResultTitle";
    public static final String SR_DETAILS_STYLE_CLASS = "searchResultDetails";
    public static final String SR_DELETED_STYLE_CLASS = "searchResultDeleted";
    public static final String SR_CLICKABLE = "searchResultClickable";
    public static final String SR_CLICKABLE_LABEL = "searchResultClickableLabel";

    /**
     * Left margin of 28 pixels that addIndented uses to nest a node under its parent entry.
     */
    public static final Insets INDENT_INSETS = new Insets(0, 0, 0, 28);

    public static void addIndented(VBox parent, Node children) {
        parent.getChildren().add(children);
        VBox.setMargin(children, INDENT_INSETS);
    }

    /**
     * The icon is inserted at index 0 so it comes before the text paragraph, with a 5-pixel right
     * gap; a null icon leaves just the entry.
     */
    public static Node formatTitle(Node icon, String text, String[] matchTokens, boolean deleted, EventHandler mouseClickedHandler) {
        FlowPane ret = SearchFormatUtils.formatEntry(text, matchTokens, deleted, mouseClickedHandler);

        if (icon != null) {
            ret.getChildren().add(0, icon);
            FlowPane.setMargin(icon, new Insets(0, 5, 0, 0));
        }
        return ret;
    }

    /**
     * Returns true and adds the node only when the value is non-null and
     * RalvanexSearchUtils.contains reports it as matching the tokens; otherwise parent is left
     * unchanged.
     */
    public static boolean addAttributeIfMatching(VBox parent, String fieldName, Object fieldValue, String[] matchTokens) {
        Node child = SearchFormatUtils.formatAttributeIfMatching(fieldName, fieldValue, matchTokens);
        if (child != null) {
            parent.getChildren().add(child);
            return true;
        }
        return false;
    }

    /**
     * Unlike addAttributeIfMatching, this always adds the node, showing a null value as empty
     * text, and returns it so the caller can adjust it further.
     */
    public static Node addAttribute(VBox parent, String fieldName, Node fieldValueIcon, Object fieldValue, String[] matchTokens) {
        Node child = SearchFormatUtils.formatAttribute(fieldName, fieldValueIcon, fieldValue, matchTokens);
        parent.getChildren().add(child);
        return child;
    }

    /**
     * Splits the text into highlight segments and each segment into newline pieces. A newline
     * piece closes the current row, and any other piece becomes word labels carrying cssClasses
     * plus the match class when its segment matched.
     */
    private static Node formatParagraph(Object text, String[] matchTokens, List<String> cssClasses) {
        if (text == null) {
            return new VBox();
        }

        if (cssClasses == null) {
            cssClasses = Collections.EMPTY_LIST;
        }

        String sourceString = String.valueOf(text);

        VBox rowsVBox = new VBox();
        rowsVBox.setFillWidth(true);
        rowsVBox.setAlignment(Pos.TOP_LEFT);

        List<TextMatchToken> matched = HighlightUtils.textMatchTokens(sourceString, matchTokens);
        FlowPane row = new FlowPane();

        for (TextMatchToken tm : matched) {
            String tokenContent = tm.getString();

            for (String line : RalvanexStringUtils.split(tokenContent, "\n")) {
                // Relies on split returning each newline separator as its own piece, so that piece
                // ends the row instead of producing labels.
                if (line.equals("\n")) {
                    // A blank line would otherwise add an empty FlowPane, so a one-space label
                    // gives it content and keeps the blank line in the layout.
                    if (row.getChildren().isEmpty()) {
                        row.getChildren().add(new Label(" "));
                    }
                    rowsVBox.getChildren().add(row);
                    row = new FlowPane();
                } else {
                    // A fresh copy for each piece stops the match class from leaking into the
                    // shared cssClasses list, which may be the immutable Collections.EMPTY_LIST.
                    List<String> styles = new ArrayList<String>(cssClasses);
                    if (tm.isMatching()) {
                        styles.add(TOKEN_MATCH_CSS_CLASS);
                    }
                    List<Label> labels = toLabelArray(line, styles);
                    row.getChildren().addAll(labels);
                }
            }
        }

        // Flushes the last row when the text does not end with a newline; for "a\nb", row "a" is
        // added inside the loop and row "b" here.
        if (!row.getChildren().isEmpty()) {
            rowsVBox.getChildren().add(row);
        }

        return rowsVBox;
    }

    /**
     * Produces one Label per piece of the text split on spaces, each with all given style classes,
     * so the enclosing FlowPane can wrap between words.
     */
    private static List<Label> toLabelArray(Object text, List<String> styleClasses) {
        List<Label> ret = new ArrayList<Label>();

        if (text == null) {
            return Collections.EMPTY_LIST;
        }

        List<String> words = RalvanexStringUtils.split(text.toString(), " ");
        for (String word : words) {
            Label label = new Label(word);
            if (styleClasses != null) {
                label.getStyleClass().addAll(styleClasses);
            }

            ret.add(label);
        }

        return ret;
    }

    /**
     * A max width of -1 equals Region.USE_COMPUTED_SIZE, so the pane sizes itself from its
     * content.
     */
    private static FlowPane formatEntry(String text, String[] matchTokens, boolean deleted, EventHandler mouseClickedHandler) {
        FlowPane ret = new FlowPane();
        ret.setMaxWidth(-1);

        List<String> styles = new ArrayList<String>();
        // Clickable entries style each word label as clickable as well as the pane itself, which
        // also receives the handler.
        if (mouseClickedHandler != null) {
            styles.add(SR_CLICKABLE_LABEL);
        }

        Node paragraph = formatParagraph(text, matchTokens, styles);
        ret.getChildren().add(paragraph);

        if (deleted) {
            Label deletedLabel = new Label(" Deleted ");
            deletedLabel.getStyleClass().add(SR_DELETED_STYLE_CLASS);
            ret.getChildren().add(deletedLabel);
        }

        if (mouseClickedHandler != null) {
            ret.getStyleClass().add(SR_CLICKABLE);
            ret.setOnMouseClicked(mouseClickedHandler);
        }
        return ret;
    }

    private static Node formatAttribute(String fieldName, Object fieldValue, String[] matchTokens) {
        return formatAttribute(fieldName, null, fieldValue, matchTokens);
    }

    /**
     * A null value becomes empty text and null tokens become an empty array before formatting. The
     * icon and then the name label are each inserted at index 0, so the final order is name, icon,
     * value.
     */
    private static Node formatAttribute(String fieldName, Node icon, Object fieldValue, String[] matchTokens) {
        if (fieldValue == null) {
            fieldValue = "";
        }

        if (matchTokens == null) {
            matchTokens = new String[0];
        }

        FlowPane ret = formatEntry(fieldValue.toString(), matchTokens, false, null);

        if (icon != null) {
            ret.getChildren().add(0, icon);
        }

        if (fieldName != null) {
            Label fieldNameLabel = new Label(fieldName + ": ");
            fieldNameLabel.getStyleClass().add(FIELD_NAME_LABEL_CSS_CLASS);
            ret.getChildren().add(0, fieldNameLabel);
            return ret;
        } else {
            return ret;
        }
    }

    /**
     * Returns null for a null or non-matching value, so the caller adds nothing.
     */
    private static Node formatAttributeIfMatching(String fieldName, Object fieldValue, String[] matchTokens) {
        if (fieldValue == null) {
            return null;
        }

        if (RalvanexSearchUtils.contains(fieldValue, matchTokens)) {
            return formatAttribute(fieldName, fieldValue, matchTokens);
        } else {
            return null;
        }
    }
}
