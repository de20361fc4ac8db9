/*
 * Builds search-result nodes with SearchFormatUtils and inspects the Label tree they produce.
 * formatTitle and addAttributeIfMatching get the same tokens. The helpers walk the node tree for
 * labels that carry the match style class. A Scene with the client's base stylesheet is attached
 * so CSS can be applied and the highlight background read back.
 */
package com.ralvanex.yam.tech.jfx.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.Fx;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A search result as an application screen builds it: a clickable title and the matching
 * attributes, with the matched tokens highlighted.
 */
class SearchFormatUtilsTest {

    @BeforeAll
    static void start() throws Exception {
        Fx.start();
    }

    @Test
    void matchedTokensAreHighlighted() throws Exception {
        Fx.run(() -> {
            String[] tokens = {"smith", "12"};
            List<Event> clicks = new ArrayList<>();
            Region icon = new Region();
            // Of the two tokens, only "12" occurs in "Invoice 12". With true passed, the last
            // child is a " Deleted " label, and clicks::add receives the click events.
            Node title = SearchFormatUtils.formatTitle(icon, "Invoice 12", tokens, true, clicks::add);
            assertEquals(List.of("12"), highlighted(title));
            List<Node> parts = ((FlowPane) title).getChildren();
            assertEquals(icon, parts.get(0));
            assertEquals(" Deleted ", ((Label) parts.get(parts.size() - 1)).getText());
            assertTrue(title.getStyleClass().contains(SearchFormatUtils.SR_CLICKABLE));
            // A synthetic single click with the primary button down is fired straight at the title
            // node and must reach the handler exactly once.
            Event.fireEvent(title, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, null, 1,
                    false, false, false, false, true, false, false, false, false, false, null));
            assertEquals(1, clicks.size());

            VBox details = new VBox();
            // Matching ignores case: "smith" finds "SMITH" and the "Smith" inside "Smithers", and
            // each keeps the text's own case. "Perth" holds no token, so nothing is added and
            // false is returned.
            assertTrue(SearchFormatUtils.addAttributeIfMatching(details, "Notes", "Paid by Mr SMITH\nlate, Smithers", tokens));
            assertFalse(SearchFormatUtils.addAttributeIfMatching(details, "City", "Perth", tokens));
            assertEquals(1, details.getChildren().size());
            List<String> texts = labels(details).stream().map(Label::getText).collect(Collectors.toList());
            assertEquals("Notes: ", texts.get(0));
            assertEquals(List.of("SMITH", "Smith"), highlighted(details));
            // the client's base stylesheet (JfxFactory) makes the matches visible
            new Scene(details).getStylesheets().add(getClass().getResource("/css/base.css").toExternalForm());
            details.applyCss();
            Label match = labels(details).stream().filter(l -> l.getText().equals("SMITH")).findFirst().get();
            assertEquals(Color.web("#fff3a0"), match.getBackground().getFills().get(0).getFill());
            // one row per line of the value
            VBox rows = (VBox) ((FlowPane) details.getChildren().get(0)).getChildren().get(1);
            assertEquals(2, rows.getChildren().size());
            assertEquals("late,", ((Label) ((FlowPane) rows.getChildren().get(1)).getChildren().get(0)).getText());
        });
    }

    /**
     * Keeps the text of labels that carry the match style class, in tree order, and drops the
     * blank ones.
     */
    private static List<String> highlighted(Node node) {
        return labels(node).stream().filter(l -> l.getStyleClass().contains(SearchFormatUtils.TOKEN_MATCH_CSS_CLASS))
                .map(Label::getText).filter(t -> !t.isBlank()).collect(Collectors.toList());
    }

    /**
     * Collects labels depth-first. A Label is taken as a leaf, so nodes nested inside a Label's
     * own children are never visited.
     */
    private static List<Label> labels(Node node) {
        List<Label> ret = new ArrayList<>();
        if (node instanceof Label) {
            ret.add((Label) node);
        } else if (node instanceof Parent) {
            ((Parent) node).getChildrenUnmodifiable().forEach(n -> ret.addAll(labels(n)));
        }
        return ret;
    }
}
