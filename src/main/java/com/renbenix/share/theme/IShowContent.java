/*
 * Contract for an object that is handed a theme record and reports a boolean result.
 */
package com.renbenix.share.theme;

public interface IShowContent {
    public boolean show(final ThemeXMLStruct xmlStruct);
}
