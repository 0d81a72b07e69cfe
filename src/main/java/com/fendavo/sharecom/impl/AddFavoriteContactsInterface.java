/*
 * Declares a callback that adds a favorite contact by name.
 */
package com.fendavo.sharecom.impl;

public interface AddFavoriteContactsInterface
{
	public void addFavoriteContacts(String name);
}
