/*
 * Records what an EntityChooserHandler passes to its listener when it handles an action event. A
 * handler built with an entity calls entityChosen(entity), and one built with a type and id calls
 * entityChosen(type, id).
 */
package com.ralvanex.yam.tech.jfx.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvanex.yam.model.user.User;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;

import org.junit.jupiter.api.Test;

/**
 * A chooser reports the chosen entity, or its type and id, to its listener.
 */
class EntityChooserHandlerTest {

    @Test
    void handlerReportsTheEntityOrItsTypeAndId() {
        List<Object> chosen = new ArrayList<>();
        EntityChooserListener listener = new EntityChooserListener() {
            @Override
            public void entityChosen(Object entity) {
                chosen.add(entity);
            }

            @Override
            public void entityChosen(Class entityType, Object entityId) {
                chosen.add(List.of(entityType, entityId));
            }
        };
        User alice = new User();
        new EntityChooserHandler(listener, alice).handle(new ActionEvent());
        new EntityChooserHandler(listener, User.class, 7L).handle(new ActionEvent());
        // The list holds both calls in firing order, the second as a [type, id] pair, so one
        // equality checks both paths.
        assertEquals(List.of(alice, List.of(User.class, 7L)), chosen);
    }
}
