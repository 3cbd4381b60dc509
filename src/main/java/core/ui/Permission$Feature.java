/*
 * Four features, each bound to a platform permission string; toString returns that string instead
 * of the constant name, so CAMERA prints android.permission.CAMERA.
 */
package core.ui;

public enum Permission$Feature {
    ACCESS_NETWORK_STATE("android.permission.ACCESS_NETWORK_STATE"),
    CAMERA("android.permission.CAMERA"),
    INTERNET("android.permission.INTERNET"),
    POST_NOTIFICATIONS("android.permission.POST_NOTIFICATIONS");

    public final String permission;

    private Permission$Feature(String permission) {
        this.permission = permission;
    }

    public String toString() {
        return this.permission;
    }
}
