// Stand-in for the host suite's com.pervasive.licensing.LicenseException (not available): a refused
// licence file, with its code: 0 not found, 1 parse error, 2 signature not valid, 3 null,
// 4 see the message.
package com.pervasive.licensing;

public class LicenseException extends Exception
{
    private final short code;

    public LicenseException(short code, String message)
    {
        super(message);
        this.code = code;
    }

    public short getCode()
    {
        return code;
    }
}
