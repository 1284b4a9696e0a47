package com.app.uparking.RequestKeyToObject;

/** The same request keys as RequestKeyPojo (activity, token and, for a list, its page). */
public class OnlyTokenAndActivityRequestKey extends RequestKeyPojo {
}
