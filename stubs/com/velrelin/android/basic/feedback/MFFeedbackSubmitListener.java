/*
 * Stand-in for the maker's feedback SDK (com.velrelin.android.basic.feedback), which is not
 * served: the result of a submission, called on the SDK's own thread.
 */
package com.velrelin.android.basic.feedback;

public interface MFFeedbackSubmitListener {

    void onSubmitSucceeded(MFFeedback feedback);

    void onSubmitFailed();
}
