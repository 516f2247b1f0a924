/*
 * Empty subclass that exposes EntryActivity's behaviour under this package and class name.
 */
package cn.fenmedex.g.wxapi;

public class WXEntryActivity extends EntryActivity {
}
