// Stand-in for the Play Core in-app review token (play:core).
package com.google.android.play.core.review;

public class ReviewInfo
{
}
