/*
 * Source that offers two separate lists of Condition objects, a primary and a secondary one.
 */
package com.apptimize;

import java.util.List;

public interface ItemListSource
{
    List<Condition> getPrimaryItems();
    
    List<Condition> getSecondaryItems();
}
