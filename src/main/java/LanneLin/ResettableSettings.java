package LanneLin;

/**
 * Settings that clear() restores to their defaults.
 */
abstract class ResettableSettings {
    public abstract void clear();
}
