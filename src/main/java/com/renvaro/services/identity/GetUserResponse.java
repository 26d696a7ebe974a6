/*
 * Wraps the one result element of a get-user reply as a single indexed property holding a
 * GetUserResult. register must be called on the request envelope before the reply is read, and it
 * registers GetUserResult as well.
 */
package com.renvaro.services.identity;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceResponse;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class GetUserResponse extends ServiceResponse
{

    static void register(RequestEnvelope envelope)
    {
        envelope.a("http://tempuri.org/",
                "GetUserResponse",
                GetUserResponse.class);

        // Registering the nested result type here means callers such as IdentityService.getUser
        // need to call only this method.
        GetUserResult.register(envelope);
    }

    private GetUserResult result;

    public GetUserResult getResult()
    {
        return result;
    }

    public GetUserResponse()
    {
        super("GetUserResponse");
    }

    @Override
    public Object getProperty(int i)
    {
        return result;
    }

    @Override
    public int getPropertyCount()
    {
        return 1;
    }

    
    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable ns, g info)
    {
        info.h = "GetUserResult";
        info.l = GetUserResult.class;
    }

    @Override
    public void setProperty(int index, Object value)
    {
        // The cast requires a GetUserResult, and null is stored as is.
        result = (GetUserResult) value;
    }

}
