/*
 * Empty marker type for each push kind's parsed payload data.
 */
package com.renbenix.camera360.push;

public interface PushDataBean {
}
