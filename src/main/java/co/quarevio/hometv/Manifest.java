/*
 * Exposes the app's C2D_MESSAGE permission name as a constant.
 */
package co.quarevio.hometv;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.morescreens.prd_ott_eronet.permission.C2D_MESSAGE";
    }
}
