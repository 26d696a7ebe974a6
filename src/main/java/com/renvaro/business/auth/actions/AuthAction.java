/*
 * Contract for one auth step: run reports success, and getError explains the most recent failure.
 */
package com.renvaro.business.auth.actions;

public interface AuthAction {
    boolean run();
    Exception getError();
}
