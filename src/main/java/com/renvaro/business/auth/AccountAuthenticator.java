package com.renvaro.business.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvaro.business.auth.actions.ActionRunner;
import com.renvaro.business.auth.actions.AuthenticateAction;

/**
 * The Android account authenticator of the app's accounts (served by AuthenticationService): new
 * accounts are added through the app's sign-in screen, and auth tokens are issued by the Identity
 * service for the account's stored password.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    private Bundle loginIntent(AccountAuthenticatorResponse response, String accountName) {
        Intent intent = new Intent(this.context, CredentialsManager.getInstance().getConfig().getLoginActivityClass());
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        if (accountName != null) {
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options) {
        return loginIntent(response, null);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        AccountManager accountManager = AccountManager.get(this.context);
        String token = accountManager.peekAuthToken(account, authTokenType);
        if (token == null) {
            String password = accountManager.getPassword(account);
            if (password != null) {
                AuthenticateAction authenticate = new AuthenticateAction(account.name, password);
                if (new ActionRunner().execute(authenticate)) {
                    token = authenticate.getToken();
                }
            }
        }
        if (token == null) {
            return loginIntent(response, account.name);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return loginIntent(response, account.name);
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        return loginIntent(response, account.name);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
