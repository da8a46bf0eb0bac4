/*
 * Passes only events of the bound class to identity and sends a Node result on to the target.
 */
package com.apptimize;

/**
 * A pipeline step bound to one node class: it maps each node of that class and hands the result, if it is a
 * node, to its target visitor (when it has one).
 */
abstract class ClassBoundMapper<S, T> {
    static int flag;

    private final Class<S> type;
    private final Visitor target;

    ClassBoundMapper(Class<S> type, Visitor target) {
        this.type = type;
        this.target = target;
    }

    protected abstract T identity(S o);

    /**
     * A null event fails isInstance and is ignored. A result that is not a Node, or a null target,
     * stops the event here.
     */
    void handleEvent(Node event) {
        if (type.isInstance(event)) {
            T result = identity(type.cast(event));
            if (target != null && result instanceof Node) {
                ((Node) result).accept(target);
            }
        }
    }
}
