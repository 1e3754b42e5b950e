package us.renbenix.prettifyengine;

import java.util.LinkedList;

/**
 * Keeps at most limit elements, newest first: add puts an element at index 0 and drops the
 * oldest from the end.
 */
public class LimitedLinkedList<T> extends LinkedList<T> {

    private final int limit;

    public LimitedLinkedList(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(T t) {
        addFirst(t);
        while (size() > limit) {
            removeLast();
        }
        return true;
    }
}
