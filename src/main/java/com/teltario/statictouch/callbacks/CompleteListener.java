/*
 * Callback with no arguments, run when some work has finished.
 */
package com.teltario.statictouch.callbacks;

/**
 * 完成时回调
 */
public interface CompleteListener {

    void onComplete();
}
