/*
 * First-in, first-out queue built on Vector; enqueueFirst puts an item ahead of everything already
 * waiting.
 */
package network;

import java.util.Vector;

public class Queue extends Vector {
	
	public void enqueue (Object o) {
		add(o);
	}
	
	public void enqueueFirst(Object o) {
		add(0,o);
	}
	
	/**
	 * On an empty queue firstElement throws NoSuchElementException before anything is removed.
	 */
	public Object dequeue () {
		Object o = firstElement();
		remove(0);
		return o;
	}
	
	public Object peek() {
		return firstElement();
	}
}
