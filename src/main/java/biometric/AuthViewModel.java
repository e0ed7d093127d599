package biometric;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import app.result.Pair;

/** The state of an authentication: whether a result is awaited, and its live data. */
public class AuthViewModel {
    public boolean awaitingResult;
    public MutableLiveData<Boolean> failureLiveData;
    public MutableLiveData<CharSequence> helpMessageLiveData;
    public MutableLiveData<AuthOutcome> resultLiveData;
    public MutableLiveData<Pair> errorLiveData;

    /** Sets the value on the main thread and posts it from any other. */
    public static <T> void postUpdate(MutableLiveData<T> liveData, T value) {
        if (Looper.myLooper() == Looper.getMainLooper())
            liveData.setValue(value);
        else
            liveData.postValue(value);
    }
}
