/*
 * Receives FormRepository's form list, or a signal that none is available.
 */
package com.renvaro.business;

import java.util.List;

public interface FormsListListener {
    public void onFormsLoaded(List<FormDetails> details);
    public void onFormsEmpty();
}
