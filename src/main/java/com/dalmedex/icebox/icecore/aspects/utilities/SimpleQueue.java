/*
 * Singly linked FIFO queue: enqueue appends a node at the tail and dequeue removes the head, with
 * head and tail both null when the queue is empty. Null elements can be stored, since emptiness is
 * judged by the head node, not by its object.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import java.util.NoSuchElementException;

public class SimpleQueue<T> {
  final class Node {
    private T object;
    private Node next;

    public final Node getNext() {
      return next;
    }

    public final T getObject() {
      return object;
    }

    public final void setNext(Node next) {
      this.next = next;
    }

    public Node(T object, Node next) {
      this.object = object;
      this.next = next;
    }
  }
  private Node head;
  private Node tail;

  public T dequeue() {
    if (head==null) {
      throw new NoSuchElementException("Cannot dequeue from an empty queue.");
    }
    T object = head.getObject();
    Node toDelete = head;
    head = head.getNext();
    // Unlinks the removed node from the rest of the chain.
    toDelete.setNext(null);
    // Clearing tail when the last node leaves keeps head and tail null together; otherwise tail
    // would still point at the removed node.
    if (head == null) {
      tail = null;
    }
    return object;
  }
  
  public void enqueue(T object) {
    // On an empty queue the new node becomes both head and tail.
    if (head==null) {
      head=tail=new Node(object,null);
    } else {
      tail.setNext(new Node(object,null));
      tail=tail.getNext();
    }
  }
  
  public T getFirstObject() {
    if (head==null) {
      throw new NoSuchElementException("Cannot getFirstObject from an empty queue.");
    }
    return head.getObject();
  }
  
  public boolean isEmpty() {
    return head==null;
  }
}
