package com.renvaro.business.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;

import com.renvaro.android.app.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's accounts in Android's AccountManager: each holds the user's stored password (the
 * Identity service token), its auth token and the cached user data.
 */
public class AccountStore {
    private final AuthConfig config;

    public AccountStore(AuthConfig config) {
        this.config = config;
    }

    private AccountManager getAccountManager() {
        return AccountManager.get(AppContext.getContext());
    }

    public Iterable<AuthAccount> listAccounts() {
        List<AuthAccount> accounts = new ArrayList<AuthAccount>();
        for (Account account : getAccountManager().getAccountsByType(this.config.getAccountType())) {
            accounts.add(new AuthAccount(account));
        }
        return accounts;
    }

    public Account findAccount(String userName) {
        for (AuthAccount account : listAccounts()) {
            if (account.getName().equals(userName)) {
                return account.getAccount();
            }
        }
        return null;
    }

    public String getPassword(String userName) {
        Account account = findAccount(userName);
        return account == null ? null : getAccountManager().getPassword(account);
    }

    public void clearPassword(Account account) {
        getAccountManager().clearPassword(account);
    }

    public Account createAccount(String password, String userName, String userToken) {
        Account account = new Account(userName, this.config.getAccountType());
        AccountManager accountManager = getAccountManager();
        accountManager.addAccountExplicitly(account, password, null);
        accountManager.setAuthToken(account, this.config.getAuthTokenType(), userToken);
        return account;
    }

    public void removeAccount(AuthAccount account, AccountManagerCallback<Boolean> callback) {
        getAccountManager().removeAccount(account.getAccount(), callback, null);
    }
}
