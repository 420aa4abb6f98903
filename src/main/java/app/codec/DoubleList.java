package app.codec;

/**
 * A growable list of doubles that the copy framework can duplicate.
 */
public class DoubleList extends ModelBase {
    private double[] m_values = new double[0];
    private int m_size;

    public DoubleList() {
    }

    public int getSize() {
        return m_size;
    }

    public double getValue(int index) {
        if (index >= m_size)
            throw new IndexOutOfBoundsException(index + " >= " + m_size);
        return m_values[index];
    }

    public void setValue(int index, double value) {
        if (index >= m_size)
            throw new IndexOutOfBoundsException(index + " >= " + m_size);
        m_values[index] = value;
    }

    /**
     * Sets the number of values; new slots hold 0. With forceSize the storage is cut to the size,
     * else it grows by half as values are added.
     */
    public void setSize(int size, boolean forceSize) {
        // Without forceSize the storage never shrinks; with it, the capacity becomes exactly size.
        int capacity = forceSize ? size : Math.max(size, m_values.length);
        if (capacity != m_values.length) {
            double[] a = new double[capacity];
            // Only values below both sizes survive; the new slots start at 0.
            System.arraycopy(m_values, 0, a, 0, Math.min(m_size, size));
            m_values = a;
        } else if (size < m_size) {
            // The dropped tail is zeroed, keeping every slot from m_size to the capacity at 0, so
            // a later grow reads 0.
            java.util.Arrays.fill(m_values, size, m_size, 0);
        }
        m_size = size;
    }

    /** Makes room for n more values without changing the size. */
    public void preAllocate(int n) {
        if (m_size + n > m_values.length) {
            double[] a = new double[m_size + n];
            System.arraycopy(m_values, 0, a, 0, m_size);
            m_values = a;
        }
    }

    public void add(double value) {
        if (m_size == m_values.length) {
            // Grows by half, at least 8: capacity goes 0, 8, 16, 24, 36.
            double[] a = new double[m_size + Math.max(8, m_size / 2)];
            System.arraycopy(m_values, 0, a, 0, m_size);
            m_values = a;
        }
        m_values[m_size++] = value;
    }

    public void clear() {
        m_values = new double[0];
        m_size = 0;
    }

    public Copyable newInstance(CopyContext context) {
        return new DoubleList();
    }

    public void copy(CopySource source, CopyContext context) {
        DoubleList src = (DoubleList) source;
        // Cloned, so the copy never shares storage with its source.
        m_values = src.m_values.clone();
        m_size = src.m_size;
    }
}
