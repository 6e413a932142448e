/* Stand-in for the org.gardavan.base library (absent, not served by any registry): a doubly linked circular list. */
package org.gardavan.base.lang;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class BiCircularList<T> implements Iterable<T>, Serializable {
    private static final long serialVersionUID = 1L;

    protected static class Node<T> implements Serializable {
        private static final long serialVersionUID = 1L;
        T value;
        Node<T> prev;
        Node<T> next;

        Node(T value) {
            this.value = value;
        }
    }

    /** The first node; its prev is the last node. */
    protected Node<T> head;
    protected int size;

    public BiCircularList() {
    }

    /** Appends the value after the last node. */
    public void add(T value) {
        Node<T> node = new Node<T>(value);
        if (head == null) {
            node.prev = node;
            node.next = node;
            head = node;
        } else {
            Node<T> last = head.prev;
            node.prev = last;
            node.next = head;
            last.next = node;
            head.prev = node;
        }
        size++;
    }

    public T getFirst() {
        return head == null ? null : head.value;
    }

    public T getLast() {
        return head == null ? null : head.prev.value;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /** Goes once round the circle, from the first node to the last. */
    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private Node<T> node = head;
            private int count = 0;

            @Override
            public boolean hasNext() {
                return count < size;
            }

            @Override
            public T next() {
                if (count >= size) {
                    throw new NoSuchElementException();
                }
                T value = node.value;
                node = node.next;
                count++;
                return value;
            }
        };
    }
}
