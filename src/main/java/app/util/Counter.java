/*
 * Holds an int count starting at zero; instances order by their current value, smaller first.
 */
package app.util;

public class Counter implements Comparable {
    private int value;
    public int get() { return value; }
    public int increment() { return value++; }
    public int compareTo(Object o) {
        int vi = get();
        int vj = ((Counter)o).get();
        return vi >= vj ? (vi == vj ? 0 : 1) : -1;
    }
}
