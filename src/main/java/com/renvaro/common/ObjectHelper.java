package com.renvaro.common;

/**
 * Helper class for checking null values
 */
@SuppressWarnings("PointlessBooleanExpression")
public class ObjectHelper {
    /**
     * Compare two objects irrespective of null value
     *
     * @param firstObject  The first object to compare against
     * @param secondObject The second object make the comparison
     * @return true if both objects are equal or are both null, false otherwise
     */
    public static boolean nullSafeEquals(Object firstObject, Object secondObject) {
        boolean firstChecker = (firstObject == null);
        boolean secondChecker = (secondObject == null);

        // Exactly one null means unequal, and both null means equal. Otherwise the result comes
        // from firstObject.equals, so swapped arguments depend on that equals being symmetric.
        if (firstChecker == secondChecker) {
            if (firstChecker == true && secondChecker == true) {
                return true;
            } else {
                return firstObject.equals(secondObject);
            }
        } else {
            return false;
        }
    }
}
