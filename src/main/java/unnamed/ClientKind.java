/*
 * An enum whose single constant is ANDROID_FIREBASE.
 */
package unnamed;

public enum ClientKind {
    ANDROID_FIREBASE
}
