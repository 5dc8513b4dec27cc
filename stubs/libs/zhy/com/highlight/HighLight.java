/*
 * Stand-in for zhy.com.highlight.HighLight of a highlight-overlay library that no package registry
 * serves. This app only imports it and declares fields of this type (DeviceFragment,
 * BaseDeviceFragment) that are never assigned or used, so the class has no members.
 */
package zhy.com.highlight;

public class HighLight {
}
