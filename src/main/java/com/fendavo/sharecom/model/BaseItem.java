/*
 * Declares a marker interface with no members.
 */
package com.fendavo.sharecom.model;

public interface BaseItem {
}
