// Stand-in for the host suite's com.pervasive.licensing.FeatureCode (not available): one feature of
// a licence. The licensing stand-in never accepts a licence, so no FeatureCode is ever made; the
// getters exist only for the callers.
package com.pervasive.licensing;

import java.util.Date;

public class FeatureCode
{
    private FeatureCode()
    {
    }

    public boolean getBooleanValue()
    {
        return false;
    }

    public boolean isExpired()
    {
        return true;
    }

    public Date getExpirationDate()
    {
        return null;
    }

    public String getDescription()
    {
        return null;
    }
}
