/*
 * Request for the GetEncryptionKey operation. It sets only its element name and SOAP action and
 * declares no properties of its own.
 */
package com.renvaro.services.identity;

import com.renvaro.services.ServiceOperation;

public class GetEncryptionKey extends ServiceOperation {

    public GetEncryptionKey() {
        super("GetEncryptionKey");
    }

    @Override
    public String getSoapAction() {
        return "http://tempuri.org/IIdentityService/GetEncryptionKey";
    }
}
