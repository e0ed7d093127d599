/*
 * Bridges authentication callbacks to AuthViewModel's live data. Each callback gets the model from
 * the weak reference, checks awaitingResult, creates the target MutableLiveData if it is absent,
 * and hands the value to postUpdate.
 */
package biometric;

import androidx.lifecycle.MutableLiveData;

import app.result.Pair;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Posts results to the view model while it is reachable and awaiting a result; otherwise drops them.
 */
public final class ViewModelAuthListener implements AuthListener {
    /**
     * Weak, so a pending authentication does not keep a discarded model alive; get() returns null
     * once the model has been collected.
     */
    public final Reference modelReference;

    public ViewModelAuthListener(AuthViewModel model) {
        this.modelReference = new WeakReference<>(model);
    }

    @Override
    public void onError(int errorCode, CharSequence errorMessage) {
        AuthViewModel model = (AuthViewModel) modelReference.get();
        if (model != null && model.awaitingResult) {
            // Created on first delivery, so the field stays null until a result arrives while the
            // model is awaiting one.
            if (model.errorLiveData == null)
                model.errorLiveData = new MutableLiveData<>();
            AuthViewModel.postUpdate(model.errorLiveData, new Pair(errorCode, errorMessage));
        }
    }

    @Override
    public void onSucceeded(AuthOutcome outcome) {
        AuthViewModel model = (AuthViewModel) modelReference.get();
        if (model != null && model.awaitingResult) {
            if (model.resultLiveData == null)
                model.resultLiveData = new MutableLiveData<>();
            AuthViewModel.postUpdate(model.resultLiveData, outcome);
        }
    }
}
