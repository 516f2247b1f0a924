/*
 * Stand-in for the lock maker's SDK (not served by any registry): the base of the SDK's device APIs.
 * The meter API uses nothing of it.
 */
package com.ttlock.bl.sdk.base;

public abstract class BaseSDKApi {
}
