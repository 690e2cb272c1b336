/*
 * Stand-in for the USB camera library's base activity (com.serenegiant.common.BaseActivity).
 * The real library is not served by any registry here; the app only passes it where an Activity
 * is wanted, so this is a plain AppCompatActivity.
 */
package com.serenegiant.common;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
