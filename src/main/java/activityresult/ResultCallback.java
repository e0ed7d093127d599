/*
 * Single-method callback that receives its result as a plain Object.
 */
package activityresult;

public interface ResultCallback {
    void onActivityResult(Object arg);
}
