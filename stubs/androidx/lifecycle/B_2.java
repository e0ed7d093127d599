package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for androidx lifecycle's live data holder: a value set now or posted to the main looper. */
public class B_2 {
    private volatile Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    public void postValue(Object value) {
        new Handler(Looper.getMainLooper()).post(() -> setValue(value));
    }

    public Object getValue() {
        return value;
    }
}
