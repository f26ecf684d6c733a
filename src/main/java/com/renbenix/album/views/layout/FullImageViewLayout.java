/*
 * Empty type with no fields or methods.
 */
package com.renbenix.album.views.layout;

public class FullImageViewLayout {
}
