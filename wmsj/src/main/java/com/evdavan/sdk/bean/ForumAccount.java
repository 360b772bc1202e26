package com.evdavan.sdk.bean;

/**
 * The forum login of the current account (kept by AppPreferences.ForumPreferences).
 */
public class ForumAccount {
}
