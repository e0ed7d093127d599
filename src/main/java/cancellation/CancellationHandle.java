package cancellation;

import android.os.CancellationSignal;

/** A cancel that may come before FingerprintHelper makes the platform signal. */
public final class CancellationHandle {
    public Object platformSignal;
    public boolean isCanceled;

    public void cancel() {
        synchronized (this) {
            isCanceled = true;
            if (platformSignal != null) ((CancellationSignal) platformSignal).cancel();
        }
    }
}
