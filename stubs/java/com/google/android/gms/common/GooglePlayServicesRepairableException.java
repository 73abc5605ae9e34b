// Stand-in for the Play services "repairable" error (play-services-basement).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception
{
}
