package biometric;

import android.os.Looper;

import androidx.lifecycle.B_2;

/** The state of an authentication: whether a result is awaited, and its live data. */
public class AuthViewModel {
    public boolean awaitingResult;
    public B_2 failureLiveData;
    public B_2 helpMessageLiveData;
    public B_2 resultLiveData;
    public B_2 errorLiveData;

    /** Sets the value on the main thread and posts it from any other. */
    public static void postUpdate(B_2 liveData, Object value) {
        if (Looper.myLooper() == Looper.getMainLooper())
            liveData.setValue(value);
        else
            liveData.postValue(value);
    }
}
