/*
 * Keeps parameters in insertion order and finds them by position or by name; name lookups scan the
 * list with a case-insensitive compare.
 */
package LanneLin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The parameters of a procedure or mutation in order; names ignore case.
 */
public class ParameterList implements Iterable<ParameterInfo> {

    private final List<ParameterInfo> parameters = new ArrayList<ParameterInfo>();

    public void add(ParameterInfo parameter) {
        parameters.add(parameter);
    }

    public int getCount() {
        return parameters.size();
    }

    public ParameterInfo get(int index) {
        return parameters.get(index);
    }

    public ParameterInfo get(String name) {
        int index = indexOf(name);
        // A name that is not found gives null rather than an exception.
        return index < 0 ? null : parameters.get(index);
    }

    public List<ParameterInfo> all() {
        // The backing list itself, so changes made through it show in this list.
        return parameters;
    }

    public boolean contains(String name) {
        return indexOf(name) >= 0;
    }

    public int indexOf(String name) {
        // Linear scan; with duplicate names the first match wins.
        for (int i = 0; i < parameters.size(); i++) {
            if (ConnectorUtils.equalsIgnoreCase(parameters.get(i).getName(), name))
                return i;
        }
        return -1;
    }

    @Override
    public Iterator<ParameterInfo> iterator() {
        return parameters.iterator();
    }

    public void set(int index, ParameterInfo parameter) {
        // Replaces in place; an index outside the list throws IndexOutOfBoundsException.
        parameters.set(index, parameter);
    }
}
