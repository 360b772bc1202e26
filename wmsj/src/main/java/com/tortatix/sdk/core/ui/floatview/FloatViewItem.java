package com.tortatix.sdk.core.ui.floatview;

/**
 * An entry a channel adds to the core's float view (SDKBase.getFloatViewItemImpl). The evdavan
 * channel adds none.
 */
public class FloatViewItem {
}
