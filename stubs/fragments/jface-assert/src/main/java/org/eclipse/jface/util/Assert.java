// Stand-in for JFace's assertion helper, which JFace 4.19 no longer has and GEF 3.2 (the only GEF
// served) calls; shipped by the launch as a fragment of org.eclipse.jface.
package org.eclipse.jface.util;

public final class Assert {

    private Assert() {
    }

    public static void isNotNull(Object object) {
        isNotNull(object, "");
    }

    public static void isNotNull(Object object, String message) {
        if (object == null)
            throw new AssertionFailedException("null argument:" + message);
    }

    public static boolean isTrue(boolean expression) {
        return isTrue(expression, "");
    }

    public static boolean isTrue(boolean expression, String message) {
        if (!expression)
            throw new AssertionFailedException("assertion failed: " + message);
        return expression;
    }

    public static class AssertionFailedException extends RuntimeException {
        public AssertionFailedException(String detail) {
            super(detail);
        }
    }
}
