package com.draterel.common;

/**
 * Holds the objects that the parts of one run share, and the class loader that they load
 * resources with.
 *
 */
public interface Context {

    /**
     * @param type the type of the wanted object
     * @return the object of that type that this context, or its parent, holds
     */
    <T> T lookup(Class<T> type);

    /**
     * @return the class loader that the context was made with
     */
    ClassLoader getClassLoader();

}
