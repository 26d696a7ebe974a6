/*
 * Client for an identity SOAP service: it gets a token, user details, permissions, user
 * properties, an encryption key and a password expiry time, and it changes passwords. Each public
 * method follows the same order: fill in a call object, wrap it with newRequest, register the
 * reply types on that envelope, and then execute a ServiceCall with the call's SOAP action. The
 * constructor passes the URL, keep-alive flag, user name and auth token on to SoapClientBase. Most
 * readers pick their own fallback when execute returns null: an empty string, null or an empty
 * list.
 */
package com.renvaro.services.identity;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceCall;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.SoapClientBase;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class IdentityService extends SoapClientBase
{
    public IdentityService(URL baseUrl, boolean keepAlive, String userName,
            String authToken)
    {
        super(baseUrl, keepAlive, userName,
                authToken);
    }

    /**
     * Returns the token text from the authenticate reply, or an empty string when no reply object
     * comes back.
     */
    public String getToken(String userName, String password)
            throws ServiceFaultException, NonRetryableAuthException
    {
        try
        {

            AuthenticateUser call = new AuthenticateUser();
            call.setUserName(userName);
            call.setPassword(password);

            RequestEnvelope request = newRequest(call);
            // Reply types are registered on this same envelope before execute is called, which is
            // the order every method here follows.
            AuthenticateUserResponse.registerTypes(request);

            return readToken(request, call.getSoapAction());
        }
        catch (ServiceFaultException e)
        {
            // A fault with code 54004 is not worth retrying
            if ((e.getFault() != null) && (e.getFault().getCode() == 54004))
            {
                throw new NonRetryableAuthException(e);
            }
            else
            {
                // A fault with no detail, or with any other code, is rethrown unchanged.
                throw e;
            }
        }
    }

    private String readToken(RequestEnvelope request, String soapAction) throws ServiceFaultException
    {
        AuthenticateUserResponse response;

        // A null reply yields "" rather than null, so callers always get a string back.
        if ((response = execute(new ServiceCall<AuthenticateUserResponse>(request, soapAction))) == null) return "";
        else
            return response.getResult();
    }

    public GetUserResult getUser(String userName)
    {
        final GetUser call = new GetUser();
        call.setUserName(userName);

        RequestEnvelope request = newRequest(call);
        // Only GetUserResponse.register is needed, because it also registers GetUserResult.
        GetUserResponse.register(request);

        return readUser(request, call.getSoapAction());
    }

    private GetUserResult readUser(RequestEnvelope request,
            String soapAction)
    {
        GetUserResponse response;

        // Unlike readToken, a null reply here yields null.
        if ((response = execute(new ServiceCall<GetUserResponse>(request, soapAction))) == null) return null;
        else
            return response.getResult();
    }

    public List<Permission> getPermissions(String userName)
    {
        final GetUserPermissions call = new GetUserPermissions();
        call.setUserName(userName);

        RequestEnvelope request = newRequest(call);
        GetUserPermissionsResponse.registerTypes(request);

        return readPermissions(request, call.getSoapAction());
    }

    private List<Permission> readPermissions(RequestEnvelope request,
            String soapAction)
    {
        GetUserPermissionsResponse response;

        // A null reply yields a null list, not an empty one.
        if ((response = execute(new ServiceCall<GetUserPermissionsResponse>(request, soapAction))) == null) return null;
        else return response.getPermissions();
    }

    public List<NameValuePair> getUserProperties(String userName)
    {
        final GetUserProperties call = new GetUserProperties();
        call.setUserName(userName);

        RequestEnvelope request = newRequest(call);
        GetUserPropertiesResponse.registerTypes(request);

        return readUserProperties(request, call.getSoapAction());
    }

    private List<NameValuePair> readUserProperties(
            RequestEnvelope request, String soapAction)
    {
        GetUserPropertiesResponse response;

        // A null reply gives a new empty list, so callers can iterate without a null check. A
        // non-null reply passes on whatever getProperties returns.
        if ((response = execute(new ServiceCall<GetUserPropertiesResponse>(request, soapAction))) == null) return new ArrayList<NameValuePair>();
        else return response.getProperties();
    }

    public byte[] getEncryptionKey()
    {
        // No fields are set on this call before it is sent.
        final GetEncryptionKey call = new GetEncryptionKey();

        RequestEnvelope request = newRequest(call);
        GetEncryptionKeyResponse.registerTypes(request);

        return readEncryptionKey(request, call.getSoapAction());
    }

    private byte[] readEncryptionKey(RequestEnvelope request, String soapAction)
    {
        GetEncryptionKeyResponse response;

        // Returns null when no reply object comes back.
        if ((response = execute(new ServiceCall<GetEncryptionKeyResponse>(request, soapAction))) == null) return null;
        else return response.getEncryptionKey();
    }

    public void changePassword(String userName, String currentPassword,
            String newPassword)
    {
        final ChangePassword call = new ChangePassword();
        call.setUserName(userName);
        call.setOldPassword(currentPassword);
        call.setNewPassword(newPassword);

        RequestEnvelope request = newRequest(call);
        ChangePasswordResponse.registerTypes(request);

        sendChangePassword(request, call.getSoapAction());
    }

    public void sendChangePassword(RequestEnvelope request, String soapAction)
    {
        // The reply object from execute is not read, so nothing is returned to the caller.
        execute(new ServiceCall<ChangePasswordResponse>(request, soapAction));
    }

    public DateTime getPasswordExpiryTime(String userName)
    {
        final GetPasswordExpiryTime call = new GetPasswordExpiryTime();
        call.setUserName(userName);

        RequestEnvelope request = newRequest(call);
        GetPasswordExpiryTimeResponse.registerTypes(request);

        return readPasswordExpiryTime(request, call.getSoapAction());
    }

    public DateTime readPasswordExpiryTime(RequestEnvelope request, String soapAction)
    {
        GetPasswordExpiryTimeResponse response;

        response = execute(new ServiceCall<GetPasswordExpiryTimeResponse>(request, soapAction));

        return response.getExpiryTime();
    }
}
