package com.ralvanex.util.metamodel;

/**
 * Base of the client metamodels ({@code X_mm}): names the type whose properties the nested
 * {@link MetaModelProperty} classes describe.
 */
public abstract class MetaModel {

    private final Class<?> type;

    protected MetaModel(Class<?> type) {
        this.type = type;
    }

    /**
     * @return the described type
     */
    public Class<?> getType() {
        return type;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + type.getName() + "}";
    }
}
