/*
 * Declares an empty public class that has no members or behavior.
 */
package com.pridalio.android.gamebase.noticepopup

class ImageNoticeUnused
