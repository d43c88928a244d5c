/*
 * Stores the security code string as given; a null code leaves the field at its default of null.
 */
package com.oblera.model.response;

public class SecurityCodeResponse extends Response {

    private String securityCode;

    public SecurityCodeResponse(String secCode) {

        if (secCode != null) {
            securityCode = secCode;
        }
    }

    public String getSecurityCode() {
        return securityCode;
    }

}
