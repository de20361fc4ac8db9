package com.ralvanex.jfx.bind.table;

import com.ralvanex.jfx.bind.Bind;
import com.ralvanex.jfx.bind.Binding;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.util.metamodel.MetaModelProperty;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

import lombok.Getter;

/**
 * Drives a {@link BindTable} table: the items come from the model's list, each row is a
 * {@link BindingTableRow} made through CDI, and each column whose id names a
 * {@link BindTableColumn} field of the row shows that field's node and sorts on its bound
 * property.
 */
public class BindingTableView {

    private static final String KEY = BindingTableView.class.getName();

    @Getter
    private final TableView<Object> table;
    private final Set<BindingTableRow<?>> rows = Collections.newSetFromMap(new WeakHashMap<>());

    @SuppressWarnings("unchecked")
    public BindingTableView(TableView<?> table, Class<? extends BindingTableRow> rowClass, Object parentController) {
        this.table = (TableView<Object>) table;
        table.getProperties().put(KEY, this);
        this.table.setRowFactory(t -> {
            BindingTableRow<Object> row = Cdi.get(rowClass);
            row.initRow(parentController);
            rows.add(row);
            return row;
        });
        Map<String, MetaModelProperty> columns = new HashMap<>();
        for (Class<?> c = rowClass; c != BindingTableRow.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(BindTableColumn.class)) {
                    Bind bind = f.getAnnotation(Bind.class);
                    columns.put(f.getName(), bind == null ? null : Binding.instanceOf(bind.property()));
                }
            }
        }
        setColumns(this.table.getColumns(), columns);
    }

    @SuppressWarnings("unchecked")
    private static void setColumns(List<TableColumn<Object, ?>> tableColumns, Map<String, MetaModelProperty> columns) {
        for (TableColumn<Object, ?> column : tableColumns) {
            setColumns(column.getColumns(), columns);
            String id = column.getId();
            if (id == null || !columns.containsKey(id)) {
                continue;
            }
            TableColumn<Object, Object> col = (TableColumn<Object, Object>) column;
            col.setCellFactory(c -> new RowNodeCell(id));
            MetaModelProperty property = columns.get(id);
            if (property != null) {
                col.setCellValueFactory(cd -> new ReadOnlyObjectWrapper<>(property.get(cd.getValue())));
            }
        }
    }

    /**
     * @return the helper of a {@link BindTable} table, or null
     */
    public static BindingTableView get(TableView<?> table) {
        return (BindingTableView) table.getProperties().get(KEY);
    }

    /**
     * Shows the model again in the row showing an item equal to the given one.
     *
     * @return true if a row shows that item
     */
    public boolean bindFromModel(Object item) {
        boolean found = false;
        for (BindingTableRow<?> row : new ArrayList<>(rows)) {
            if (row.getModel() != null && row.getModel().equals(item)) {
                row.getBinder().bindFromModel();
                found = true;
            }
        }
        return found;
    }

    /**
     * Shows the items of a list or set (null shows none), keeping the sort order, and shows the
     * model again in the rows that keep their item.
     */
    public void setItems(Object items) {
        List<Object> list = items == null ? new ArrayList<>() : new ArrayList<>((Collection<?>) items);
        if (table.getItems() == null) {
            table.setItems(FXCollections.observableArrayList(list));
        } else {
            table.getItems().setAll(list);
        }
        table.sort();
        for (BindingTableRow<?> row : new ArrayList<>(rows)) {
            if (row.getModel() != null) {
                row.getBinder().bindFromModel();
            }
        }
    }

    /**
     * Shows the row's node for its column.
     */
    private static class RowNodeCell extends TableCell<Object, Object> {

        private final String column;

        RowNodeCell(String column) {
            this.column = column;
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        }

        @Override
        protected void updateItem(Object item, boolean empty) {
            super.updateItem(item, empty);
            TableRow<Object> row = getTableRow();
            setText(null);
            setGraphic(!empty && row instanceof BindingTableRow ? ((BindingTableRow<?>) row).getColumnNode(column) : null);
        }
    }
}
