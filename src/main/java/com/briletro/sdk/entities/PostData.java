/*
 * Upload envelope holding an app_id and a list of data items.
 */
package com.briletro.sdk.entities;

import java.util.ArrayList;
import java.util.List;

public class PostData {

    public PostData() {
    }

    /**
     * Wraps one item in a new one-element list; the no-arg constructor leaves data null.
     */
    public PostData(Object obj) {
        data = new ArrayList<>();
        data.add(obj);
    }
    
    public String app_id;
    public List<Object> data;
}
