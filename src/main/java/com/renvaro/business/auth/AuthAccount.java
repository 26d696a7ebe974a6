package com.renvaro.business.auth;

import android.accounts.Account;

/**
 * An Android account of the app's account type.
 */
public class AuthAccount {
    private final Account account;

    public AuthAccount(Account account) {
        this.account = account;
    }

    public String getName() {
        return this.account.name;
    }

    public Account getAccount() {
        return this.account;
    }
}
