package com.ralvanex.yam.service;

@SuppressWarnings({"checkstyle:javadocmethod", "checkstyle:javadoctype"})
public interface DomainService<T, I> {

    /**
     * Find the instance in the datastore identified by {@code id}
     *
     * @param id the ID of the instance to find
     * @return The instance or {@code null} if no such instance exists
     */
    T find(I id);

    /**
     * Save the instance.
     *
     * If the instance's PK is {@code null} then it will be created, if it's id
     * is not {@code null} then it will be updated.
     *
     * @param instance the instance to save
     * @return the saved instance.
     */
    T save(T instance);

}
