/*
 * An empty AppCompatActivity subclass that adds no members or behavior.
 */
package com.yf.smart.weloopx.module.goal;

public class HostActivity extends android.support.v7.app.AppCompatActivity {
}
