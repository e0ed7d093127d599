/*
 * Read access to a single value through getValue.
 */
package app.result;

public interface LazyValue {
    Object getValue();
}
