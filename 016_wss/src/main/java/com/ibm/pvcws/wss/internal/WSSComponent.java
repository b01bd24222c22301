/*
 * Empty marker interface that the pluggable component interfaces extend so they share one common
 * type.
 */
package com.ibm.pvcws.wss.internal;

public interface WSSComponent {
}
