package LanneLin;

import java.util.Iterator;

/**
 * Adapts an Iterator to Enumerator: moveNext advances and caches the element, and getCurrent
 * returns it, or null before the first move.
 */
class IteratorCursor implements Enumerator
{
    IteratorCursor (Iterator iterator)
    {
        super();
        this.iter = null;
        this.current = null;
        this.iter = iterator;
    }

    private Iterator iter = null;
    private Object current = null;

    @Override
    public boolean moveNext()
    {
        if (this.iter.hasNext())
        {
            this.current = this.iter.next();
            return true;
        }
        // At the end, current keeps the last element returned.
        return false;
    }

    @Override
    public Object getCurrent()
    {
        return this.current;
    }
}
