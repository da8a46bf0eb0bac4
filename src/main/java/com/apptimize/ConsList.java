/*
 * Immutable singly linked list whose nodes hold a value and a link to the next node, with null
 * marking the end.
 */
package com.apptimize;

import java.util.List;

public class ConsList<E> {
    private final E value;
    private final ConsList<E> next;

    public ConsList(E value, ConsList<E> next) {
        this.value = value;
        this.next = next;
    }

    /**
     * Recurses once per element, so an empty list gives null and a long list uses stack depth in
     * proportion to its size.
     */
    private static <E> ConsList<E> buildFrom(List<E> list, int start) {
        if (start == list.size()) {
            return null;
        }
        return new ConsList<>(list.get(start), buildFrom(list, start + 1));
    }

    public static <E> ConsList<E> fromList(List<E> list) {
        return buildFrom(list, 0);
    }

    public E getValue() {
        return this.value;
    }

    public ConsList<E> getNext() {
        return this.next;
    }
}
