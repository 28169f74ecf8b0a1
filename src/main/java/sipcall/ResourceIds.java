/*
 * Holds a single integer resource identifier, fixed once by a static initializer.
 */
package sipcall;

public final class ResourceIds {
   public static final int resourceId;
    static {
        resourceId = 2131689714;
    }

}
