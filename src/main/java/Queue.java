/*
 * FIFO queue over Vector; enqueueFirst jumps ahead of waiting items, and dequeue or peek throw
 * when empty.
 */
import java.util.Vector;

public class Queue extends Vector
{
	public Queue()
	{
		super();
	}
	
	public void enqueue(Object o)
	{
		add(o);
	}

	public void enqueueFirst(Object o)
	{
		add(0, o);
	}
	
	public Object dequeue()
	{
		Object o = firstElement();
		remove(0);
		return o;
	}
	
	public Object peek()
	{
		return firstElement();
	}
}
