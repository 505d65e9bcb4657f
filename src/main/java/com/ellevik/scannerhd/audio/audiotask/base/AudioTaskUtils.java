/*
 * Declares a final class with no members.
 */
package com.ellevik.scannerhd.audio.audiotask.base;

public final class AudioTaskUtils {}
