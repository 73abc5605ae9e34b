// Stand-in for the Play services "not available" error (play-services-basement).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception
{
}
