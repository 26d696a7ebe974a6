package com.renvaro.common;

/**
 * Class which contains two object values, for example values might be int value, int value
 *
 * @param <T1> The first pair type
 * @param <T2> The second pair type
 */
public class Pair<T1, T2> {
    private T1 first;
    private T2 second;

    /**
     * Creates a new instance of Pair with the values first and second
     *
     * @param first  The first Pair object
     * @param second The second Pair object
     */
    public Pair(T1 first, T2 second) {
        this.first = first;
        this.second = second;
    }

    public T1 getFirst() {
        return first;
    }

    public T2 getSecond() {
        return second;
    }

    /**
     * True when parameter object equals this object
     *
     * @param object The object to compare against
     * @return true when parameter object equals this object
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
        boolean returnValue = false;
        try {
            if (object != null) {
                // Any Pair passes the cast whatever its type arguments. Any other type throws
                // ClassCastException, which yields false.
                Pair<T1, T2> val = (Pair<T1, T2>) object;
                // first and second must not be null, since equals is called on them.
                returnValue = (first.equals(val.getFirst()) && second.equals(val.getSecond()));
            }
        } catch (ClassCastException ex) {
            //do nothing
        }
        return returnValue;
    }
}
