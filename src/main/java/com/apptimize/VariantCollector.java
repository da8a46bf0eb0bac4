/*
 * Visitor that appends every ObjectNode and ActionBatch it visits to the caller's list, in visit
 * order, and returns true from both methods.
 */
package com.apptimize;

import java.util.List;

class VariantCollector extends NodeVisitor {
    final ElementNode node;
    final List variants;

    VariantCollector(ElementNode node, List variants) {
        this.node = node;
        this.variants = variants;
    }

    @Override
    public boolean visitObjectNode(ObjectNode variant) {
        variants.add(variant);
        return true;
    }

    @Override
    public boolean visitActionBatch(ActionBatch actionBatch) {
        variants.add(actionBatch);
        return true;
    }
}
