package com.draterel.common;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives objects, by reference, ids that fit a file name and an HTML id.
 *
 */
public class IdentityManager<T> {

    private Map<T, String> ids = new IdentityHashMap<T, String>();
    private List<T> objects = new ArrayList<T>();

    /**
     * @return the id of the object, given to it on the first call
     */
    public String getId(T obj) {
        String id = ids.get(obj);
        if (id==null) {
            // Ids start at 1 and follow the order of first calls: the third new object gets id3.
            // They are never reused, because objects only grows.
            id = "id"+(objects.size()+1);
            ids.put(obj, id);
            objects.add(obj);
        }
        return id;
    }

    /**
     * @return the objects that have an id, in the order they got it; live list
     */
    public List<T> getObjects() {
        // Callers may walk this list by index while getId appends to it. An iterator would throw
        // ConcurrentModificationException.
        return objects;
    }

}
