/*
 * Delegates each getCategories call to the CategorySource given at construction, holding no state
 * beyond that reference.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

public class CategoryAccessor {
    final CategorySource source;

    public CategoryAccessor(CategorySource source) {
        this.source = source;
    }

    public Map<String,Set<String>> getCategories() {
        return source.getCategories();
    }
}
